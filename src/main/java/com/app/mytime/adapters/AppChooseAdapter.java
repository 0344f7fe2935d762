/*
 * Lists apps that are not yet available, each with a switch that makes the app available. It uses
 * the same row layout as AppAvailableAdapter but never uses the status text. Lifting a finger from
 * the switch sets the item's mState to true and passes the item and its bound position to
 * OnAppSelected. The caller owns the list and decides how to refresh it.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.R;
import com.app.mytime.network.dataModels.AppsList;
import com.app.mytime.widgets.RobotoRegularTextView;

import java.util.ArrayList;

public class AppChooseAdapter extends RecyclerView.Adapter<AppChooseAdapter.ResponsibilitiesViewHolder> {
    private ArrayList<AppsList> mAvailableApps;
    private Context mContext;
    private OnAppSelected mOnAppSelected;


    public AppChooseAdapter(Context context, OnAppSelected onAppSelected, ArrayList<AppsList> mAvailableApps) {
        mContext = context;
        // Kept by reference, so mState changes made in the listeners show up in the caller's list.
        this.mAvailableApps = mAvailableApps;
        mOnAppSelected = onAppSelected;
    }

    @NonNull
    @Override
    public ResponsibilitiesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.adapter_choose_app, parent, false);
        return new ResponsibilitiesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ResponsibilitiesViewHolder holder, final int position) {

        if (mAvailableApps != null && mAvailableApps.size() > 0) {
            holder.appName.setText(mAvailableApps.get(position).getAppName());
            Drawable drawable;
            // A null icon falls back to the bundled default app drawable.
            if (mAvailableApps.get(position).getIcon() == null) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_app);
            } else {
                drawable = mAvailableApps.get(position).getIcon();
            }
            holder.appIcon.setImageDrawable(drawable);
            // The switch is only set to unchecked; a true state leaves whatever state the reused
            // view already had.
            if (!mAvailableApps.get(position).getState())
                holder.switchCompat.setChecked(mAvailableApps.get(position).getState());
        }
        holder.switchCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Fires when the finger lifts, unlike the removal adapter, which fires on touch
                // down. Returning true still stops the switch from toggling itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mOnAppSelected != null) {
                        // Mutates the shared AppsList object before the caller is told.
                        mAvailableApps.get(position).mState = true;
                        mOnAppSelected.onAppAvailing(mAvailableApps.get(position), position);
                    }
                }

                return true;

            }
        });

        // Because touches are consumed above, this runs only for clicks that do not come from
        // touch, such as performClick.
        holder.switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAppSelected != null) {
                    mAvailableApps.get(position).mState = true;
                    mOnAppSelected.onAppAvailing(mAvailableApps.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (mAvailableApps != null && mAvailableApps.size() > 0)
            return mAvailableApps.size();
        else
            return 0;
    }


    public static class ResponsibilitiesViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private RobotoRegularTextView appName;
        private SwitchCompat switchCompat;

        public ResponsibilitiesViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            switchCompat = itemView.findViewById(R.id.anonymous_toggle);

        }
    }

    /**
     * Receives the chosen item with mState already true, plus the position it was bound at.
     */
    public interface OnAppSelected {
        void onAppAvailing(AppsList availableApps, int pos);
    }
}
