/*
 * Shows a read-only RecyclerView summary of per-day allowances. For each entry of the list it
 * shows the day name, the daily allowance and the maximum daily allowance, formatted from seconds.
 * The list is fixed when the adapter is constructed; there is no setter and no click handling.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.TimeUtils;

import java.util.ArrayList;

public class FinalizeAdapter extends RecyclerView.Adapter<FinalizeAdapter.FinalizeItemHolder> {

    private Context mContext;
    private ArrayList<JsonModels.DailyTimeLogModel> mDeviceDataList;

    public FinalizeAdapter(Context context, ArrayList<JsonModels.DailyTimeLogModel> data) {
        this.mContext = context;
        this.mDeviceDataList = data;
    }

    @Override
    public FinalizeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_finalize, parent, false);
        return new FinalizeItemHolder(view);
    }

    @Override
    public void onBindViewHolder(FinalizeItemHolder holder, int position) {
        holder.day.setText(TimeUtils.getDayFromDate(mDeviceDataList.get(position).date,true));
        // Both allowance strings must hold whole second counts; there is no "--" or temp_ handling
        // here, so Long.parseLong throws on any other text.
        holder.dailyLimit.setText(TimeUtils.parseSeconds(Long.parseLong(mDeviceDataList.get(position).daily_allowance)));
        holder.maxDailyLimt.setText(TimeUtils.parseSeconds(Long.parseLong(mDeviceDataList.get(position).max_daily_allowance)));
    }

    @Override
    public int getItemCount() {
       // A null list gives zero rows, so onBindViewHolder is never called without data.
       if(mDeviceDataList == null)
           return 0;
        return mDeviceDataList.size();
    }

    public static class FinalizeItemHolder extends RecyclerView.ViewHolder {

        TextView dailyLimit;
        TextView maxDailyLimt;
        TextView day;
        View divider;

        public FinalizeItemHolder(View view) {
            super(view);
            this.divider = view.findViewById(R.id.divider_view);
            dailyLimit = (TextView) view.findViewById(R.id.text_daily_allowance);
            maxDailyLimt = (TextView) view.findViewById(R.id.text_max_allowance);
            day = (TextView) view.findViewById(R.id.text_day);
        }
    }
}
