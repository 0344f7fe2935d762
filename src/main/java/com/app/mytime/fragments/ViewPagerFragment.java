/*
 * Renders one child's card for a pager. The card shows the name, a profile picture loaded through
 * ImageLoader or a placeholder drawable, a padlock for the restriction state, the remaining-time
 * text and a cancel control. The host calls setItem with the child, a callback and a position
 * before the activity is created. onActivityCreated then runs setData, which finds the views and
 * leaves the restriction display to checkRestriction. Tapping cancel hands the child model to the
 * OnRestrictUsage callback.
 */
package com.app.mytime.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

public class ViewPagerFragment extends BaseFragment implements View.OnClickListener {
    private CircularImageView mCircularImageView;
    private CircularImageView mCheckbox;
    private JsonModels.childModel mChildData;
    private TextView mName;
    private TextView mCancel;
    private TextView mRestrictTime;
    private OnRestrictUsage mRestrictUsage;
    private int mPosition;
    private boolean isFromAddTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adapter_restrict_child, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
    }

    /**
     * Only stores the values; nothing is drawn until setData, so call this before
     * onActivityCreated.
     */
    public void setItem(JsonModels.childModel mChildData, OnRestrictUsage mRestrictUsage, int pos, boolean isFromAddTime) {
        this.mChildData = mChildData;
        this.mRestrictUsage = mRestrictUsage;
        this.mPosition = pos;
        this.isFromAddTime = isFromAddTime;
    }

    public void setData() {
        mCancel = (TextView) getView().findViewById(R.id.cancel_btn);
        mCircularImageView = (CircularImageView) getView().findViewById(R.id.viewpager_image);
        mCheckbox = (CircularImageView) getView().findViewById(R.id.check_box_image);
        mName = (TextView) getView().findViewById(R.id.name_text_item);
        mRestrictTime = (TextView) getView().findViewById(R.id.restrict_timelimit);

        if (mChildData != null) {
            mName.setText(mChildData.first_name);

            // A child without an id gets no padlock.
            if(mChildData.id==null)
                mCheckbox.setVisibility(View.INVISIBLE);
            else
                mCheckbox.setVisibility(View.VISIBLE);

            if (mChildData.profile_picture != null)
                ImageLoader.getInstance().displayImage(mChildData.profile_picture, mCircularImageView);
            else
                mCircularImageView.setImageResource(R.drawable.profile_placeholder);

            checkRestriction(mChildData);
        }

        // Runs after checkRestriction, so in add-time mode cancel stays hidden whatever the
        // restriction state.
        if(isFromAddTime)
            mCancel.setVisibility(View.GONE);
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Cancel starts hidden. It is shown only for a restricted child whose restriction type is
     * TYPE_UNTIL_UNLOCK or whose current time has not passed today's allowance end. A disabled
     * timer hides it again at the end. A missing id hides the picture and detaches the click
     * handler.
     */
    private void checkRestriction(JsonModels.childModel data) {
        mCancel.setVisibility(View.INVISIBLE);
        if (data == null || data.id==null) {
            mCircularImageView.setVisibility(View.INVISIBLE);
            mCancel.setOnClickListener(null);
            return;
        }
        mCancel.setOnClickListener(this);
        mCircularImageView.setVisibility(View.VISIBLE);

        // With no allowance entry for today (pos -1), endTimeMillis stays 0. Any current time
        // exceeds it, so a timed restriction then shows no cancel.
        long endTimeMillis = 0;
        int pos = AppUtils.getTodayPosition(data.daily_allowance);
        if (pos != -1) {
            Date beginTime = TimeUtils.getDateTime(mChildData.daily_allowance.get(pos).start_time);
            long beginTimeMillis = beginTime.getTime();
            Date endTime = TimeUtils.getDateTime(mChildData.daily_allowance.get(pos).end_time);
            endTimeMillis = endTime.getTime();
        }

        // The current time is formatted and parsed back through TimeUtils.getDateTime, the same
        // parser used for the allowance times.
        String currentTime = TimeUtils.getLocalTimeString(Calendar.getInstance().getTime());
        Date currentTimeObj = TimeUtils.getDateTime(currentTime);
        long currentTimeMillis = currentTimeObj.getTime();

        if (data.is_usage_restricted) {
            if (data.type != null && data.type.equals(TYPE_UNTIL_UNLOCK))
                mCancel.setVisibility(View.VISIBLE);
            else if (currentTimeMillis > endTimeMillis)
                mCancel.setVisibility(View.INVISIBLE);
            else
                mCancel.setVisibility(View.VISIBLE);
        } else
            mCancel.setVisibility(View.INVISIBLE);

        // Element 0 is the restricted flag as a boolean string; element 1 is the time text shown
        // to the user.
        String[] restrictions = AppUtils.checkRestriction(mChildData, getActivity(), true);
        boolean isRestricted = Boolean.parseBoolean(restrictions[0]);
        String timeToUse = restrictions[1];

        int resId = R.drawable.padlock_green;
        if (isRestricted)
            resId = R.drawable.padlock_red;

        int color = getResources().getColor(R.color.white);
        // With the timer off, the padlock is green, the text reads timer_off_status in black and
        // cancel is hidden.
        if (mChildData.is_mytime_enabled) {
            color = getResources().getColor(R.color.white);
            mCheckbox.setImageResource(resId);
            mRestrictTime.setText(timeToUse);
        } else {
            color = getResources().getColor(R.color.black);
            mCheckbox.setImageResource(R.drawable.padlock_green);
            mRestrictTime.setText(getString(R.string.timer_off_status));
            mCancel.setVisibility(View.INVISIBLE);
        }
        mRestrictTime.setTextColor(color);
    }

    /**
     * Toggles only click handling and leaves visibility as checkRestriction set it.
     */
    public void setCancelListener(boolean status) {
        if (status)
            mCancel.setOnClickListener(this);
        else
            mCancel.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                // A null callback makes cancel taps do nothing.
                if (mRestrictUsage != null)
                    mRestrictUsage.onCancel(mChildData);
                break;
        }
    }

    /**
     * Implemented by the host to act on a cancel for the given child.
     */
    public interface OnRestrictUsage {
        void onCancel(JsonModels.childModel data);
    }


}
