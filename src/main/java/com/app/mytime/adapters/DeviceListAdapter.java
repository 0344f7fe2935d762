/*
 * Binds a child's logged-in devices to rows that show each device's name and a status line. The
 * status text and color depend on whether the adapter was built for the add-time screen or the
 * restriction screen. One DevicesLogged object supplies the rows through its devices list. Its
 * list-level flags combine with each device's applied flag to choose the status. setList swaps
 * that object and triggers a redraw, and rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private JsonModels.DevicesLogged mChildLoggedDevices;
    /**
     * Chooses the mode for every row: true shows add-time states in green, false shows restriction
     * states in red.
     */
    private boolean isAddTime;
    public DeviceListAdapter(Context context, JsonModels.DevicesLogged childLoggedDevices, boolean addTime) {
        this.mContext = context;
        this.mChildLoggedDevices = childLoggedDevices;
        this.isAddTime = addTime;
    }

    @Override
    public int getCount() {
        // A null object, a null list and an empty list all give zero rows, so getView is never
        // reached for them.
        if(mChildLoggedDevices != null && mChildLoggedDevices.devices != null && mChildLoggedDevices.devices.size() > 0)
        return mChildLoggedDevices.devices.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return mChildLoggedDevices.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // Inflates the row and looks up its three child views only for a new row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.device_logged_in, parent, false);
            viewHolder.name = (TextView) view.findViewById(R.id.device_logged);
            viewHolder.state = (TextView) view.findViewById(R.id.state);
            viewHolder.divider = view.findViewById(R.id.divider_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Hides the divider under the last row, and INVISIBLE keeps its space; the else branch is
        // needed because a recycled row may arrive with the divider hidden.
        if (position == getCount() - 1) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        if(mChildLoggedDevices != null) {
            ArrayList<JsonModels.Devices>devices = mChildLoggedDevices.devices;
            viewHolder.name.setText(devices.get(position).device_name);
            boolean isUsageRestricted = mChildLoggedDevices.is_usage_restricted;
            boolean isRestrictionApplied = devices.get(position).is_restricted_applied;
            // This local shadows the field of the same name: the field picks the mode, while this
            // local is the list-level add-time flag from the data.
            boolean isAddTime = mChildLoggedDevices.is_add_time;
            boolean isAddTimeApplied = devices.get(position).is_add_time_applied;
            int color = mContext.getResources().getColor(R.color.light_green);
            String state = "";
            if(this.isAddTime){
                color = mContext.getResources().getColor(R.color.light_green);
                // With the list-level flag off, state stays empty and the row shows no status
                // text.
                if(isAddTime && isAddTimeApplied){
                    state = mContext.getString(R.string.time_added);
                } else if (isAddTime && !isAddTimeApplied) {
                    state = mContext.getString(R.string.applying_change);
                }
            } else {
                color = mContext.getResources().getColor(R.color.red);
                // Cases for the restriction flag and the applied flag: true/true gives restricted,
                // true/false gives restrict_pending, false/false gives unrestrict_pending, and
                // false/true matches no branch, so the status is blank.
                if(isUsageRestricted && isRestrictionApplied) {
                    state = mContext.getString(R.string.restricted);
                } else if(isUsageRestricted && !isRestrictionApplied){
                    state = mContext.getString(R.string.restrict_pending);
                } else if(!isUsageRestricted && !isRestrictionApplied){
                    state = mContext.getString(R.string.unrestrict_pending);
                }
            }

            viewHolder.state.setText(state);
            viewHolder.state.setTextColor(color);
        }
        return view;
    }


    private class ViewHolder {
        TextView name;
        TextView state;
        View divider;
    }

    public void setList(JsonModels.DevicesLogged list) {
        this.mChildLoggedDevices = list;
        notifyDataSetChanged();
    }
}
