/*
 * Fills a RecyclerView grid with one row per day of a device's time settings: day name, start
 * time, end time, daily allowance and maximum daily allowance. For each field, a non-empty temp_
 * value overrides the stored one. A stored value of "--" stays "--" unless a temp value exists.
 * Taps on the four value cells go from the row holder, through an inner forwarding listener, to
 * the listener the adapter holds, along with the row position. setList only stores data, and
 * refreshing is left to the caller.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.AppUtils;
import com.app.mytime.utils.TimeUtils;

import java.util.ArrayList;

public class DeviceUsageGridAdapter extends RecyclerView.Adapter<DeviceUsageGridAdapter.DeviceUsageItemHolder> {

    private Context mContext;
    private ArrayList<JsonModels.DailyTimeLogModel> mDeviceDataList;
    /**
     * Read at click time, so a listener set through setOnRecyclerClickListener after rows exist
     * still receives taps; while it is null, taps are dropped.
     */
    private ListenerClass.OnRecyclerClickListener mListener;


    public DeviceUsageGridAdapter(ListenerClass.OnRecyclerClickListener listener, Context context) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public DeviceUsageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_usage_grid, parent, false);
        // Each holder gets a fresh forwarding listener that only relays plain clicks; the
        // long-click and message callbacks do nothing here.
        return new DeviceUsageItemHolder(view, new ListenerClass.OnRecyclerClickListener() {
            @Override
            public void onRecyclerClick(View v, int position) {
                if(mListener != null){
                    mListener.onRecyclerClick(v, position);
                }
            }

            @Override
            public void onRecyclerLongClick(View v, int position) {

            }

            @Override
            public void onRecyclerMsgClick(String msg) {

            }
        });
    }

    @Override
    public void onBindViewHolder(DeviceUsageItemHolder holder, int position) {
        // GONE on the last row removes the divider's space; the else branch restores it for
        // recycled holders.
        if (position == this.getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.day.setText(TimeUtils.getDayFromDate(mDeviceDataList.get(position).date,true));
        // Each of the four fields follows the same split: a "--" base goes through the local
        // helpers, which show the temp value if set and "--" otherwise; any other base is
        // formatted after checkStatus lets a temp value override it.
        if(mDeviceDataList.get(position).start_time.equals("--")){
            holder.startTime.setText(parseDateTime(mDeviceDataList.get(position).start_time,mDeviceDataList.get(position).temp_start_time));
        } else {
            holder.startTime.setText(TimeUtils.parseDateTime(checkStatus(mDeviceDataList.get(position).start_time,mDeviceDataList.get(position).temp_start_time)));
        }

        if(mDeviceDataList.get(position).end_time.equals("--")) {
            holder.endTime.setText(parseDateTime(mDeviceDataList.get(position).end_time,mDeviceDataList.get(position).temp_end_time));
        } else {
            holder.endTime.setText(TimeUtils.parseDateTime(checkStatus(mDeviceDataList.get(position).end_time,mDeviceDataList.get(position).temp_end_time)));
        }

        if(mDeviceDataList.get(position).daily_allowance.equals("--")) {
            holder.dailyLimit.setText(parseTime(mDeviceDataList.get(position).daily_allowance,mDeviceDataList.get(position).temp_daily_allowance));
        } else {
            // Allowances are second counts held as strings, so whichever value is chosen must
            // parse as a long, or Long.parseLong throws NumberFormatException.
            holder.dailyLimit.setText(TimeUtils.parseSeconds(Long.parseLong(checkStatus(mDeviceDataList.get(position).daily_allowance,mDeviceDataList.get(position).temp_daily_allowance))));
        }

        if(mDeviceDataList.get(position).max_daily_allowance.equals("--")) {
            holder.maxDailyLimt.setText(parseTime(mDeviceDataList.get(position).max_daily_allowance,mDeviceDataList.get(position).temp_max_daily_allowance));
        } else {
            holder.maxDailyLimt.setText(TimeUtils.parseSeconds(Long.parseLong(checkStatus(mDeviceDataList.get(position).max_daily_allowance,mDeviceDataList.get(position).temp_max_daily_allowance))));
        }

        // Without gold access the maximum allowance is drawn at half opacity, but it still
        // responds to taps.
        float alpha = AppUtils.isGoldAccessible(mContext) ? 1 : 0.5f;
        holder.maxDailyLimt.setAlpha(alpha);
    }

    /**
     * Returns tempValue unless it is null or empty, in which case value is returned.
     */
    public String checkStatus(String value, String tempValue) {
        if(!TextUtils.isEmpty(tempValue)) {
            return tempValue;
        } else {
            return value;
        }
    }

    /**
     * Called only with str equal to "--", so it returns "--" when temp is null or empty and
     * otherwise formats temp.
     */
    private String parseDateTime(String str, String temp){
        if(!TextUtils.isEmpty(temp) || !str.equals("--")){
            return TimeUtils.parseDateTime(temp);
        } else
            return str;
    }


    /**
     * Same rule as parseDateTime for second counts; a non-empty temp must hold a number.
     */
    private String parseTime(String str, String temp){
        if(!TextUtils.isEmpty(temp) || !str.equals("--")){
            return TimeUtils.parseSeconds(Long.parseLong(temp));
        } else
            return str;
    }

    @Override
    public int getItemCount() {
        if (mDeviceDataList == null)
            return 0;
        return mDeviceDataList.size();
    }


    /**
     * Caches a row's views and routes clicks on the four value cells, not on the day label, to the
     * listener given at creation.
     */
    public static class DeviceUsageItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView startTime;
        TextView endTime;
        TextView dailyLimit;
        TextView maxDailyLimt;
        TextView day;
        ListenerClass.OnRecyclerClickListener mInnerListener;
        View divider;

        public DeviceUsageItemHolder(View view, ListenerClass.OnRecyclerClickListener
                listener) {
            super(view);
            this.mInnerListener = listener;
            this.divider = view.findViewById(R.id.line_view);
            startTime = (TextView) view.findViewById(R.id.text_start_time);
            endTime = (TextView) view.findViewById(R.id.text_end_time);
            dailyLimit = (TextView) view.findViewById(R.id.text_daily_allowance);
            maxDailyLimt = (TextView) view.findViewById(R.id.text_max_allowance);
            day = (TextView) view.findViewById(R.id.text_day);
            startTime.setOnClickListener(this);
            endTime.setOnClickListener(this);
            dailyLimit.setOnClickListener(this);
            maxDailyLimt.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's index in the current layout, which is the index
            // the adapter's listener receives.
            mInnerListener.onRecyclerClick(view, getLayoutPosition());
        }
    }

    /**
     * Only stores the list, so rows already bound keep their old text until the adapter's
     * observers are notified, for example through notifyDataSetChanged.
     */
    public void setList(ArrayList<JsonModels.DailyTimeLogModel> data) {
        this.mDeviceDataList = data;
    }

    public void setOnRecyclerClickListener(ListenerClass.OnRecyclerClickListener listener){
        this.mListener = listener;
    }
}
