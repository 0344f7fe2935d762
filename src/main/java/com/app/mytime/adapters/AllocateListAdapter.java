/*
 * Shows one swipeable row per group of responsibility entries and ticks weekday boxes for the
 * dates in each group. Entries flagged any_day tick a separate box instead of a weekday. The
 * caller supplies the data as a SortedListHashMap through setList, and rows read it by position.
 * Checkbox taps and the swipe-revealed delete button both reach the outer listener through the
 * same callback with the row's layout position, so the caller tells them apart by the tapped
 * view's id. One swipe manager is shared by the adapter and every holder, so a delete can close
 * all open rows.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.ListenerClass.OnRecyclerClickListener;
import com.app.mytime.R;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;
import com.app.mytime.utils.TimeUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

import java.util.ArrayList;
import java.util.Calendar;

public class AllocateListAdapter extends RecyclerSwipeAdapter<AllocateListAdapter.SimpleViewHolder> {
    /**
     * Tracks which rows are swiped open; bindView at the end of onBindViewHolder ties that state
     * to the position rather than to the recycled view.
     */
    protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    private Context mContext;
    private OnRecyclerClickListener mListener;
    /**
     * Null until setList is called, and getItemCount then reports 0, so onBindViewHolder is not
     * reached with a null map.
     */
    private SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mHashMap;


    public AllocateListAdapter(Context mContext, OnRecyclerClickListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_allocate, parent, false);
        // Only plain clicks are forwarded; message and long-click callbacks are dropped, and the
        // null check lets the adapter work without an outer listener.
        return new SimpleViewHolder(mContext, mItemManger, v, new OnRecyclerClickListener() {
            @Override
            public void onRecyclerMsgClick(String msg) {

            }

            @Override
            public void onRecyclerClick(View view, int position) {
                if (mListener != null)
                    mListener.onRecyclerClick(view, position);
            }

            @Override
            public void onRecyclerLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder viewHolder, final int position) {

        // Only the last row hides its divider; INVISIBLE keeps the space so row heights match, and
        // the else branch restores it on reused holders.
        if (position == getItemCount() - 1) viewHolder.divider.setVisibility(View.INVISIBLE);
        else viewHolder.divider.setVisibility(View.VISIBLE);

        // Looked up by position in the sorted map, not by key.
        ArrayList<JsonModels.ResponsibilityModel> list = mHashMap.get(position);
        // The row name comes from the first entry; an empty group leaves the name text unchanged.
        if (list.size() != 0) viewHolder.name.setText(list.get(0).name);
        // All eight boxes are cleared first because holders are reused, so ticks from a previously
        // bound row would otherwise remain.
        viewHolder.mon.setChecked(false);
        viewHolder.tue.setChecked(false);
        viewHolder.wed.setChecked(false);
        viewHolder.thu.setChecked(false);
        viewHolder.fri.setChecked(false);
        viewHolder.sat.setChecked(false);
        viewHolder.sun.setChecked(false);
        viewHolder.anyDay.setChecked(false);

        // Ticks are only ever added here. For example, entries dated on a Monday and on a Thursday
        // tick mon and thu, while an entry with any_day set ticks anyDay and its date is ignored.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).any_day) {
                if (!TextUtils.isEmpty(list.get(i).date)) {
                    // Results other than Calendar's seven day constants fall to default and tick
                    // nothing.
                    switch (TimeUtils.getDayFromDate(list.get(i).date)) {
                        case Calendar.SUNDAY:
                            viewHolder.sun.setChecked(true);
                            break;
                        case Calendar.MONDAY:
                            viewHolder.mon.setChecked(true);
                            break;
                        case Calendar.TUESDAY:
                            viewHolder.tue.setChecked(true);
                            break;
                        case Calendar.WEDNESDAY:
                            viewHolder.wed.setChecked(true);
                            break;
                        case Calendar.THURSDAY:
                            viewHolder.thu.setChecked(true);
                            break;
                        case Calendar.FRIDAY:
                            viewHolder.fri.setChecked(true);
                            break;
                        case Calendar.SATURDAY:
                            viewHolder.sat.setChecked(true);
                            break;
                        default:
                            break;
                    }
                }
            } else viewHolder.anyDay.setChecked(list.get(i).any_day);
        }

        // Called after all view updates so the swipe manager sees the row's final state for this
        // position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // A null map and an empty map both give 0 rows.
        return mHashMap == null ? 0 : mHashMap.size();
    }

    /**
     * Only stores the reference; the RecyclerView shows the new data once the caller notifies the
     * adapter.
     */
    public void setList(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> list) {
        this.mHashMap = list;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    /**
     * Holds one row's views and acts as click listener for the eight day boxes and the delete
     * button.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView deleteView;
        SwipeLayout swipeView;
        CheckBox mon;
        CheckBox tue;
        CheckBox wed;
        CheckBox thu;
        CheckBox fri;
        CheckBox sat;
        CheckBox sun;
        CheckBox anyDay;
        OnRecyclerClickListener mInnerListener;
        SwipeItemRecyclerMangerImpl itemManager;
        Context context;
        View divider;


        public SimpleViewHolder(Context context, SwipeItemRecyclerMangerImpl manger, View itemView,
                                OnRecyclerClickListener listener) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider_view);
            itemManager = manger;
            name = itemView.findViewById(R.id.text_activity_name);
            deleteView = itemView.findViewById(R.id.delete_view);
            swipeView = itemView.findViewById(R.id.swipe_layout);
            mon = itemView.findViewById(R.id.monday_tick);
            tue = itemView.findViewById(R.id.tuesday_tick);
            wed = itemView.findViewById(R.id.wednesday_tick);
            thu = itemView.findViewById(R.id.thursday_tick);
            fri = itemView.findViewById(R.id.friday_tick);
            sat = itemView.findViewById(R.id.saturday_tick);
            sun = itemView.findViewById(R.id.sunday_tick);
            anyDay = itemView.findViewById(R.id.anyday_tick);
            this.context = context;
            mon.setOnClickListener(this);
            tue.setOnClickListener(this);
            wed.setOnClickListener(this);
            thu.setOnClickListener(this);
            fri.setOnClickListener(this);
            sat.setOnClickListener(this);
            sun.setOnClickListener(this);
            anyDay.setOnClickListener(this);
            mInnerListener = listener;
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_view:
                    // All swiped rows are closed before forwarding, so no row stays open while the
                    // caller removes an item and positions shift.
                    itemManager.closeAllItems();
                    // getLayoutPosition can be RecyclerView.NO_POSITION (-1) while a layout pass
                    // is pending.
                    this.mInnerListener.onRecyclerClick(v, getLayoutPosition());
                    break;
                case R.id.monday_tick:
                case R.id.friday_tick:
                case R.id.saturday_tick:
                case R.id.sunday_tick:
                case R.id.thursday_tick:
                case R.id.tuesday_tick:
                case R.id.wednesday_tick:
                case R.id.anyday_tick:
                    // A CheckBox toggles its own checked state before its click listener runs, so
                    // the caller sees the new state on v.
                    this.mInnerListener.onRecyclerClick(v, getLayoutPosition());
                    break;
                default:
                    break;
            }
        }
    }
}
