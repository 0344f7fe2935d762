/*
 * Shows each group of responsibilities as a row with a name and a status checkbox that is disabled
 * outside edit mode. Binding picks a status drawable for the group from the child and parent
 * statuses. In edit mode, checkIsInCurrentWeek then tags the checkbox with a week constant from
 * AppConstants, based on the entry date, the role and the finalized flag. The holder's onClick
 * reads that tag: blocked cases send a message string to the listener, and the others send a
 * normal click with the row position. setList and updateEditMode only store values, and the caller
 * refreshes the list.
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
import com.app.mytime.data.AppConstants;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.SortedListHashMap;
import com.app.mytime.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayResponsibilitiesAdapter extends RecyclerView.Adapter<DayResponsibilitiesAdapter.DayResponsibilityViewHolder> implements AppConstants {

    private ListenerClass.OnRecyclerClickListener mListener;
    private Context mContext;
    private SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mResponsibilityList;
    private boolean isEditingMode, mIsParent;

    /**
     * isParent selects the parent rules in checkIsInCurrentWeek.
     */
    public DayResponsibilitiesAdapter(Context mContext, ListenerClass.OnRecyclerClickListener mListener, boolean isParent) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mIsParent = isParent;
    }

    @Override
    public DayResponsibilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.adapter_day_responsibilities, parent, false);
        // The holder gets a wrapper that drops calls when no outer listener was given; long clicks
        // are ignored.
        return new DayResponsibilityViewHolder(mContext, mView, isEditingMode, new ListenerClass.OnRecyclerClickListener() {
            @Override
            public void onRecyclerClick(View view, int position) {
                if (mListener != null) {
                    mListener.onRecyclerClick(view, position);

                }
            }

            @Override
            public void onRecyclerMsgClick(String msg) {
                if (mListener != null) {
                    mListener.onRecyclerMsgClick(msg);
                }
            }

            @Override
            public void onRecyclerLongClick(View view, int position) {

            }

        });
    }

    @Override
    public void onBindViewHolder(DayResponsibilityViewHolder viewHolder, final int position) {


        int status;

        // The last row hides its divider; INVISIBLE keeps the divider's space in the layout.
        if (position == (getItemCount() - 1)) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        if (mResponsibilityList.get(position).size() > 0) {
            viewHolder.name.setText(mResponsibilityList.get(position).get(0).name);
        }
        // Each bind starts disabled with the light drawable. If every entry is disabled these
        // stay, and a recycled holder does not carry over the previous row's state.
        viewHolder.checkBox.setEnabled(false);
        viewHolder.checkBox.setButtonDrawable(R.drawable.responsibilty_light);


        // Each entry that is not disabled overwrites the drawable, enabled state and tag, so the
        // last such entry in the group decides what the row shows.
        for (int i = 0; i < mResponsibilityList.get(position).size(); i++) {
            // A non-empty temp status overrides the saved one, for both the child and the parent
            // status.
            String childStatus = (TextUtils.isEmpty(mResponsibilityList.get(position).get(i).temp_child_status)) ? mResponsibilityList.get(position).get(i).child_status : mResponsibilityList.get(position).get(i).temp_child_status;
            String parentStatus = (TextUtils.isEmpty(mResponsibilityList.get(position).get(i).temp_parent_status)) ? mResponsibilityList.get(position).get(i).parent_status : mResponsibilityList.get(position).get(i).temp_parent_status;
            status = getStatus(childStatus, parentStatus);

            String createdAt = mResponsibilityList.get(position).get(i).date;
            boolean isFinalized = mResponsibilityList.get(position).get(i).is_finalized;
            if (!mResponsibilityList.get(position).get(i).is_disabled) {


                viewHolder.checkBox.setButtonDrawable(status);
                // Day-specific entries are dated by date and any-day entries by created_at; a
                // day-specific entry with no date keeps the checkbox disabled.
                if (!mResponsibilityList.get(position).get(i).any_day) {
                    if (createdAt != null) {
                        if (isEditingMode) {
                            // checkIsInCurrentWeek always returns true, so in edit mode the box is
                            // enabled and the tag it sets decides what a click does.
                            viewHolder.checkBox.setEnabled(checkIsInCurrentWeek(createdAt, isFinalized, viewHolder.checkBox, status));
                        }
                    }
                } else {
                    String weekDate = mResponsibilityList.get(position).get(i).created_at;
                    if (isEditingMode) {
                        viewHolder.checkBox.setEnabled(checkIsInCurrentWeek(weekDate, isFinalized, viewHolder.checkBox, status));
                    }
                }
            }
        }
    }

    // The parent's status wins unless it is "0"; filled icons mean the parent has set a status.
    private int getStatus(String childStatus, String parentStatus) {
        // Values other than "0", "1" and "2" keep the unchecked icon, and parentStatus must be
        // non-null. Example: child "2" with parent "0" gives holo_ov_tick, while child "2" with
        // parent "1" gives fill_circle, because the parent's "1" wins and is filled.
        int status = R.drawable.responsibilty_unchecked;
        String resultStatus = (!parentStatus.equals("0")) ? parentStatus : childStatus;
        boolean isUnFilled = (parentStatus.equals("0")) ? true : false;
        switch (resultStatus) {
            case "0":
                // Both branches give the same icon, so a "0" looks the same whoever set it.
                status = (isUnFilled) ? R.drawable.responsibilty_unchecked : R.drawable.responsibilty_unchecked;
                break;
            case "1":
                status = (isUnFilled) ? R.drawable.holo_circle : R.drawable.fill_circle;
                break;
            case "2":
                status = (isUnFilled) ? R.drawable.holo_ov_tick : R.drawable.fill_ov_tick;
                break;

        }
        return status;
    }

    @Override
    public int getItemCount() {
        return (mResponsibilityList == null) ? 0 : mResponsibilityList.size();
    }


    public void setList(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mList) {
        this.mResponsibilityList = mList;
    }


    /**
     * Rows pick up the new mode on their next bind.
     */
    public void updateEditMode(boolean isEditingMode) {
        this.isEditingMode = isEditingMode;
    }

    private boolean checkIsInCurrentWeek(String createdDate, boolean isFinalized, CheckBox checkBox, int status) {

        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar mZeroCalender = TimeUtils.getZeroCalender();
        // The window runs from the zero calendar's time to six days later, reset by
        // TimeUtils.resetCalender, and the entry date is reset the same way before comparing.
        // Example: if the zero calendar falls on day D, an entry on D+3 is inside, D+7 is future
        // and D-1 is past.
        long firstDay = mZeroCalender.getTimeInMillis();
        mZeroCalender.add(Calendar.DAY_OF_MONTH, 6);
        long lastDay = TimeUtils.resetCalender(mZeroCalender).getTimeInMillis();

        Date mDate = null;
        try {
            mDate = mFormat.parse(createdDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar mCurrentCalender = Calendar.getInstance();

        mCurrentCalender.setTime(mDate);
        long createdDateMillis = TimeUtils.resetCalender(mCurrentCalender).getTimeInMillis();

        // Parents: FINALIZE_WEEK, FUTURE_WEEK, or PAST_PARENT_WEEK for any other week (editable).
        if (mIsParent) {
            // For parents the finalized flag is checked before the date, so a finalized future
            // entry is tagged FINALIZE_WEEK.
            if (isFinalized) {
                checkBox.setTag(FINALIZE_WEEK);
            } else if (createdDateMillis > lastDay) {
                checkBox.setTag(FUTURE_WEEK);

            } else {
                checkBox.setTag(PAST_PARENT_WEEK);

            }
        } else {
            // Children: in this week, ALREADY_APPROVED_WEEK when parent-set and not finalized,
            // FINALIZE_WEEK when finalized, CURRENT_WEEK when editable; otherwise FUTURE_WEEK or
            // PAST_CHILD_WEEK.
            if (firstDay <= createdDateMillis && createdDateMillis <= lastDay) {
                // getStatus returns the filled icons only when the parent status is not "0", so
                // this branch is the parent-set case.
                if (status == R.drawable.fill_circle || status == R.drawable.fill_ov_tick) {

                    if (isFinalized) {
                        checkBox.setTag(FINALIZE_WEEK);
                    } else {
                        checkBox.setTag(ALREADY_APPROVED_WEEK);
                    }

                } else {
                    checkBox.setTag(CURRENT_WEEK);
                }
            } else if (createdDateMillis > lastDay) {
                checkBox.setTag(FUTURE_WEEK);
            } else {
                checkBox.setTag(PAST_CHILD_WEEK);
            }

        }
        return true;
    }

    public static class DayResponsibilityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View divider;
        TextView name;
        CheckBox checkBox;
        private ListenerClass.OnRecyclerClickListener mListener;
        /**
         * The edit mode at holder creation sets the initial enabled state, and onBindViewHolder
         * sets it again on each bind.
         */
        boolean isEditMode;
        Context innerContext;

        public DayResponsibilityViewHolder(Context mContext, View view, boolean isEditMode, ListenerClass.OnRecyclerClickListener listener) {
            super(view);
            divider = view.findViewById(R.id.divider_view);
            name = (TextView) view.findViewById(R.id.name);
            checkBox = (CheckBox) view.findViewById(R.id.check_boxx);
            this.isEditMode = isEditMode;
            mListener = listener;
            this.innerContext = mContext;
            if (isEditMode) {
                checkBox.setEnabled(true);
            } else {
                checkBox.setEnabled(false);
            }
            // Android does not call this listener while the checkbox is disabled, so clicks arrive
            // only in edit mode.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener == null) {
                return;
            }
            if (mListener != null) {
                int tag = -1;
                // Tags are the int week constants set by checkIsInCurrentWeek; an untagged box
                // gives -1 and counts as a normal click.
                if (view.getTag() != null)
                    tag = (int) view.getTag();

                // PAST_CHILD_WEEK, FUTURE_WEEK, FINALIZE_WEEK and ALREADY_APPROVED_WEEK only show a
                // message; any other tag, or no tag (-1), is reported as a real click.
                switch (tag) {
                    case PAST_CHILD_WEEK:
                        mListener.onRecyclerMsgClick(innerContext.getString(R.string.edit_past_week));
                        break;
                    case FUTURE_WEEK:
                        mListener.onRecyclerMsgClick(innerContext.getString(R.string.edit_future_week));
                        break;
                    case FINALIZE_WEEK:
                        mListener.onRecyclerMsgClick(innerContext.getString(R.string.edit_finalize_week));
                        break;
                    case ALREADY_APPROVED_WEEK:
                        mListener.onRecyclerMsgClick(innerContext.getString(R.string.already_approved));
                        break;
                    default:
                        // The parent tag PAST_PARENT_WEEK and the child tag CURRENT_WEEK land
                        // here.
                        mListener.onRecyclerClick(view, getLayoutPosition());
                        break;
                }
            }
        }
    }
}
