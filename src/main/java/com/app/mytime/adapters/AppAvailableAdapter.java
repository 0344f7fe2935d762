/*
 * Lists apps that are currently marked always available, each with a switch that removes it from
 * that list. Binding shows the app name and icon. An app without an icon gets a default icon plus
 * a visible status text. Touching the switch clears the item's is_avaliable flag and passes the
 * item and its bound position to OnAppRemoved. The caller owns the list and any refresh after
 * removal.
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
import com.app.mytime.network.dataModels.AvailableAppsList;
import com.app.mytime.widgets.RobotoRegularTextView;

import java.util.ArrayList;

public class AppAvailableAdapter extends RecyclerView.Adapter<AppAvailableAdapter.ResponsibilitiesViewHolder> {
    private ArrayList<AvailableAppsList> mAlwaysAvailableApps;
    private Context mContext;
    private OnAppRemoved mOnAppRemoved;


    public AppAvailableAdapter(Context context, OnAppRemoved onAppRemoved, ArrayList<AvailableAppsList> availableApps) {
        mContext = context;
        // Kept by reference, so flag changes made in the listeners show up in the caller's list.
        mAlwaysAvailableApps = availableApps;
        mOnAppRemoved = onAppRemoved;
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

        if (mAlwaysAvailableApps != null && mAlwaysAvailableApps.size() > 0) {
            holder.appName.setText(mAlwaysAvailableApps.get(position).getAppName());
            Drawable drawable;
            // A null icon selects the default drawable and shows the status text; both branches
            // set visibility because holders are reused.
            if (mAlwaysAvailableApps.get(position).getIcon() == null) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_app);
                holder.appStatus.setVisibility(View.VISIBLE);
            } else {
                drawable = mAlwaysAvailableApps.get(position).getIcon();
                holder.appStatus.setVisibility(View.GONE);
            }
            holder.appIcon.setImageDrawable(drawable);
            // The switch is only set to checked; a false state leaves whatever state the reused
            // view already had.
            if (mAlwaysAvailableApps.get(position).getState())
                holder.switchCompat.setChecked(mAlwaysAvailableApps.get(position).getState());
        }
        // Returning true consumes every touch event, so the switch never toggles itself and the
        // removal fires as soon as the finger goes down.
        holder.switchCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mOnAppRemoved != null) {
                        // Uses the position captured when this row was bound.
                        mAlwaysAvailableApps.get(position).is_avaliable = false;
                        mOnAppRemoved.onAppRemoved(mAlwaysAvailableApps.get(position), position);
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

                if (mOnAppRemoved != null) {
                    mAlwaysAvailableApps.get(position).is_avaliable = false;
                    mOnAppRemoved.onAppRemoved(mAlwaysAvailableApps.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (mAlwaysAvailableApps != null && mAlwaysAvailableApps.size() > 0)
            return mAlwaysAvailableApps.size();
        else
            return 0;
    }


    public static class ResponsibilitiesViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private RobotoRegularTextView appName;
        private RobotoRegularTextView appStatus;
        private SwitchCompat switchCompat;


        public ResponsibilitiesViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            appStatus = itemView.findViewById(R.id.app_status);
            switchCompat = itemView.findViewById(R.id.anonymous_toggle);


        }
    }

    /**
     * Receives the removed item with its flag already cleared, plus the position it was bound at.
     */
    public interface OnAppRemoved {
        void onAppRemoved(AvailableAppsList availableApps, int pos);
    }
}
