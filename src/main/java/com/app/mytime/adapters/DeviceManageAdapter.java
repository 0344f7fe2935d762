/*
 * Shows the devices the user can rename as rows, each with the device name, a numbered label and
 * an edit icon. Tapping the icon asks the hosting activity to open an edit dialog for that row.
 * The list starts null, so the view shows nothing until setList supplies data and refreshes.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mytime.R;
import com.app.mytime.activities.ManageDeviceName;
import com.app.mytime.network.dataModels.JsonModels;

import java.util.ArrayList;

public class DeviceManageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<JsonModels.DeviceNameModel> mDeviceList;

    public DeviceManageAdapter(Context context) {
       this.mContext = context;
    }

    @Override
    public int getCount() {
        if (mDeviceList == null)
            return 0;
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_device, parent, false);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.deviceNumber = (TextView) view.findViewById(R.id.device_count);
            viewHolder.editIcon = (ImageView) view.findViewById(R.id.edit_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }


        viewHolder.deviceName.setText(mDeviceList.get(position).device_name);
        // The position is turned into a one-based string before formatting, so position 0 fills
        // the device string with "1".
        viewHolder.deviceNumber.setText(String.format(mContext.getString(R.string.device), position + 1 + "" ));
        // The listener is replaced on every bind so that a recycled icon reports the row it now
        // shows; the cast requires the adapter's context to be a ManageDeviceName activity.
        viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManageDeviceName)mContext).showEditDialog(position);
            }
        });
        return view;
    }


    private class ViewHolder {
        TextView deviceName;
        TextView deviceNumber;
        ImageView editIcon;
    }

    /**
     * Stores the caller's list reference rather than a copy, and the notify lets the ListView
     * redraw with the new rows.
     */
    public void setList(ArrayList<JsonModels.DeviceNameModel> list) {
        mDeviceList = list;

        notifyDataSetChanged();
    }
}
