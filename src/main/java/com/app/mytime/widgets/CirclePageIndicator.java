package com.app.mytime.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.app.mytime.R;
import com.app.mytime.data.PageIndicator;

/**
 * A row of dots, one per page, the current one filled. A single page shows no dot.
 */
public class CirclePageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        setViewPager(view, view.getCurrentItem());
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        if (mPager != null)
            mPager.removeOnPageChangeListener(this);
        mPager = view;
        mPager.addOnPageChangeListener(this);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mPager.setCurrentItem(item);
        notifyDataSetChanged();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
        int size = getResources().getDimensionPixelSize(R.dimen.indicator_size);
        for (int i = 0; count > 1 && i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == mPager.getCurrentItem() ? R.drawable.fill_circle : R.drawable.holo_circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null)
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        notifyDataSetChanged();
        if (mListener != null)
            mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null)
            mListener.onPageScrollStateChanged(state);
    }
}
