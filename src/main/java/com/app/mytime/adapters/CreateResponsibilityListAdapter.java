/*
 * Shows a swipeable list of responsibilities, one row per group in a SortedListHashMap, using the
 * swipe library's RecyclerSwipeAdapter. Each row shows the first model of its group: its name, a
 * checkbox ticked when its effective status is "2", and swiping only for items the current user
 * created. Clicks are handled in SimpleViewHolder, which tags the clicked view with the adapter's
 * type and forwards it through an inner listener to the outer OnRecyclerClickListener; the edit
 * icon is forwarded as a long click. setList does not refresh the view, so callers must notify
 * after it.
 */
package com.app.mytime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.mytime.Database.ListenerClass;
import com.app.mytime.R;
import com.app.mytime.data.AppPreferences;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

import java.util.ArrayList;

public class CreateResponsibilityListAdapter extends RecyclerSwipeAdapter<CreateResponsibilityListAdapter.SimpleViewHolder> {
    /**
     * Tracks which swipe rows are open; bindView and closeAllItems both go through this one
     * manager, so it covers every row.
     */
    protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);
    private ListenerClass.OnRecyclerClickListener mListener;
    private String mType;
    private Context mContext;
    private SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mList;

    public CreateResponsibilityListAdapter(Context mContext, ListenerClass.OnRecyclerClickListener mListener, String type) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mType = type;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_child_responsibilities, parent, false);
        // The inner listener drops calls when no outer listener was given, and it ignores message
        // clicks.
        return new SimpleViewHolder(mType, mItemManger, v, mList, new ListenerClass.OnRecyclerClickListener() {
            @Override
            public void onRecyclerClick(View view, int position) {
                if (mListener != null) {
                    mListener.onRecyclerClick(view, position);
                }
            }

            @Override
            public void onRecyclerMsgClick(String msg) {

            }

            @Override
            public void onRecyclerLongClick(View view, int position) {
                if (mListener != null) {
                    mListener.onRecyclerLongClick(view, position);
                }
            }

        });
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, final int position) {
        viewHolder.name.setText(mList.get(position).get(0).name);
        // Example: is_selected "2" with an empty is_temp_selected gives "2", so the box is
        // checked; a temp value of "1" overrides it and leaves the box unchecked.
        String status = checkStatus(mList.get(position).get(0).is_selected, mList.get(position).get(0).is_temp_selected);

        boolean isSelected = status.equals("2");
        viewHolder.checkbox.setChecked(isSelected);
        // Swiping is turned on only when created_by matches the stored user id, so created_by must
        // not be null.
        if (mList.get(position).get(0).created_by.equals(AppPreferences.getPreferenceInstance(mContext).getUserId())) {
            viewHolder.swipeView.setSwipeEnabled(true);
        } else {
            viewHolder.swipeView.setSwipeEnabled(false);
        }
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    /**
     * A non-empty temp status wins over the saved one; a null or empty temp status falls back to
     * selectedStatus.
     */
    public String checkStatus(String selectedStatus, String tempSelectedStatus) {
        return (!TextUtils.isEmpty(tempSelectedStatus)) ? tempSelectedStatus : selectedStatus;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe library which child view of each row is the SwipeLayout.
        return R.id.swipe_layout;
    }

    public void setList(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mList) {

        this.mList = mList;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView name, deleteView, editIcon;
        CheckBox checkbox;
        SwipeLayout swipeView;
        SwipeItemRecyclerMangerImpl itemManager;
        SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> list;
        ListenerClass.OnRecyclerClickListener mInnerListener;
        String type;

        public SimpleViewHolder(String type, SwipeItemRecyclerMangerImpl itemManager, View view, SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> list, ListenerClass.OnRecyclerClickListener mListener) {
            super(view);
            this.itemManager = itemManager;
            this.list = list;
            this.type = type;
            mInnerListener = mListener;

            name = (TextView) view.findViewById(R.id.name);
            deleteView = (TextView) view.findViewById(R.id.delete_view);
            swipeView = (SwipeLayout) view.findViewById(R.id.swipe_layout);
            checkbox = (CheckBox) view.findViewById(R.id.check_box);
            editIcon = (TextView) view.findViewById(R.id.edit_icon);

            checkbox.setOnClickListener(this);
            name.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            editIcon.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Every forwarded click carries the row's layout position and, in the view's tag, the
            // adapter's type string.
            switch (view.getId()) {
                case R.id.check_box:
                    view.setTag(type);
                    mInnerListener.onRecyclerClick(view, getLayoutPosition());
                    break;
                case R.id.name:
                    // A tap on the name acts as a tap on the checkbox and runs the check_box case
                    // above.
                    checkbox.performClick();
                    break;
                case R.id.delete_view:
                    view.setTag(type);
                    // Open swipe rows are closed before the delete is reported.
                    itemManager.closeAllItems();
                    mInnerListener.onRecyclerClick(view, getLayoutPosition());
                    break;

                case R.id.edit_icon:
                    view.setTag(type);
                    // Edit is reported through onRecyclerLongClick, apart from check and delete
                    // clicks.
                    mInnerListener.onRecyclerLongClick(view, getLayoutPosition());

                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }
}
