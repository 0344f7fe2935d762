/*
 * Binds one RecyclerView row per entry of a sorted map, showing a responsibility name, seven
 * weekday checkboxes and an any-day checkbox. Each entry's list of responsibility models is walked
 * in order, and each model's date or any-day flag picks the checkbox that gets its status icon.
 * setList must supply the map before binding, and updateEditMode decides whether binding enables
 * boxes and tags each one by where its date falls against the current week. The holder's single
 * click handler reads that tag and either forwards the click with the row position or sends a
 * message string to the outer listener. The static mIsParent flag is shared by binding and
 * clicking across every instance.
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

public class WeekResponsibilitiesAdapter extends RecyclerView.Adapter<WeekResponsibilitiesAdapter.WeekResponsibilitiesHolder> implements AppConstants {

    private Context mContext;
    private SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mResponsibilityList;
    private int mPosition;
    private ListenerClass.OnRecyclerClickListener mListener;
    /**
     * Starts false; onBindViewHolder reads the current value each time, while a holder only gets a
     * copy when it is created.
     */
    private boolean isEditingMode;
    /**
     * Static, so the most recently constructed adapter decides parent behaviour for every adapter
     * and holder in the process, including the holder's click handling.
     */
    private static boolean mIsParent;

    public WeekResponsibilitiesAdapter(Context mContext, int mPosition, ListenerClass.OnRecyclerClickListener mListener, boolean mIsParent) {
        this.mContext = mContext;
        this.mPosition = mPosition;
        this.mListener = mListener;
        WeekResponsibilitiesAdapter.mIsParent = mIsParent;
    }

    @Override
    public WeekResponsibilitiesAdapter.WeekResponsibilitiesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The holder keeps the map reference held at creation time. The wrapping listener forwards
        // clicks and messages only when an outer listener was given, and it drops long clicks.
        return new WeekResponsibilitiesAdapter.WeekResponsibilitiesHolder(mContext,inflater.inflate(R.layout.adapter_week_responsibilities, parent, false),isEditingMode,mResponsibilityList, new ListenerClass.OnRecyclerClickListener() {
            @Override
            public void onRecyclerClick(View view, int pos) {
                if (mListener != null) {
                    mListener.onRecyclerClick(view, pos);
                }
            }

            @Override
            public void onRecyclerLongClick(View view, int pos) {
            }

            @Override
            public void onRecyclerMsgClick(String mString) {
                if (mListener != null){
                    mListener.onRecyclerMsgClick(mString);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(WeekResponsibilitiesHolder holder, int i) {


        // INVISIBLE rather than GONE keeps the divider's space, so the last row has the same
        // height as the others.
        if (i == getItemCount() - 1){
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // An empty list sets no name, so a recycled holder keeps whatever name it showed before.
        if (mResponsibilityList.get(i).size() > 0) {
            holder.name.setText(mResponsibilityList.get(i).get(0).name);
        }

        // set checkbox enabled false
        holder.mon.setEnabled(false);
        holder.tue.setEnabled(false);
        holder.wed.setEnabled(false);
        holder.thu.setEnabled(false);
        holder.fri.setEnabled(false);
        holder.sat.setEnabled(false);
        holder.sun.setEnabled(false);
        holder.anyDay.setEnabled(false);

        // set Checkbox button drawable
        holder.mon.setButtonDrawable(R.drawable.responsibilty_light);
        holder.tue.setButtonDrawable(R.drawable.responsibilty_light);
        holder.wed.setButtonDrawable(R.drawable.responsibilty_light);
        holder.thu.setButtonDrawable(R.drawable.responsibilty_light);
        holder.fri.setButtonDrawable(R.drawable.responsibilty_light);
        holder.sat.setButtonDrawable(R.drawable.responsibilty_light);
        holder.sun.setButtonDrawable(R.drawable.responsibilty_light);
        holder.anyDay.setButtonDrawable(R.drawable.responsibilty_light);

        // Before this loop every box was reset to disabled with the light icon, because recycled
        // holders carry the previous row's state. A later model for the same day overwrites an
        // earlier one's icon and tag.
        for (int j = 0; j < mResponsibilityList.get(i).size(); j++) {

            String mDate = mResponsibilityList.get(i).get(j).date;
            boolean mIsFinalized = mResponsibilityList.get(i).get(j).is_finalized;
            // Temp statuses win over stored ones when non-empty, then a parent status other than
            // "0" wins over the child's. For example, child "1" and parent "0" give holo_circle,
            // while parent "2" gives fill_ov_tick whatever the child says.
            int drawable = getStatus(checkStatus(mResponsibilityList.get(i).get(j).child_status, mResponsibilityList.get(i).get(j).temp_child_status), checkStatus(mResponsibilityList.get(i).get(j).parent_status, mResponsibilityList.get(i).get(j).temp_parent_status));

            // A disabled model leaves its box light and disabled and does not get a position
            // assigned.
            if (mResponsibilityList.get(i).get(j).is_disabled) {
                  // do nothing
            } else if (mResponsibilityList.get(i).get(j).any_day) {
                String mCreatedDate = mResponsibilityList.get(i).get(j).created_at;
                // Writes back into the shared model, so the same objects held by the holder's list
                // carry the box type after binding.
                mResponsibilityList.get(i).get(j).position = TYPE_ANY;
                holder.anyDay.setButtonDrawable(drawable);
                // Outside edit mode the box stays disabled, so it produces no clicks and its tag
                // is not refreshed.
                if (isEditingMode) {
                    holder.anyDay.setEnabled(checkIsInCurrentWeek(mCreatedDate, mIsFinalized, holder.anyDay, drawable));
                }
            } else if (mDate != null) {
                // Only the seven Calendar day constants are handled. Any other result leaves every
                // box as reset.
                switch (TimeUtils.getDayFromDate(mDate)) {

                    case Calendar.MONDAY:
                        mResponsibilityList.get(i).get(j).position = TYPE_MONDAY;
                        holder.mon.setButtonDrawable(drawable);
                        if (isEditingMode) {
                            holder.mon.setEnabled(checkIsInCurrentWeek(mDate, mIsFinalized, holder.mon, drawable));
                        }
                        break;
                    case Calendar.TUESDAY:
                        mResponsibilityList.get(i).get(j).position = TYPE_TUESDAY;
                        holder.tue.setButtonDrawable(drawable);
                        if (isEditingMode) {
                            holder.tue.setEnabled(checkIsInCurrentWeek(mDate, mIsFinalized, holder.tue, drawable));
                        }
                        break;
                    case Calendar.WEDNESDAY:
                        mResponsibilityList.get(i).get(j).position = TYPE_WEDNESDAY;
                        holder.wed.setButtonDrawable(drawable);
                        if (isEditingMode) {
                            holder.wed.setEnabled(checkIsInCurrentWeek(mDate, mIsFinalized, holder.wed, drawable));
                        }
                        break;
                    case Calendar.THURSDAY:
                        mResponsibilityList.get(i).get(j).position = TYPE_THU;
                        holder.thu.setButtonDrawable(drawable);
                        if (isEditingMode) {
                            holder.thu.setEnabled(checkIsInCurrentWeek(mDate, mIsFinalized, holder.thu, drawable));
                        }
                        break;
                    case Calendar.FRIDAY:
                        mResponsibilityList.get(i).get(j).position = TYPE_FRI;
                        holder.fri.setButtonDrawable(drawable);
                        if (isEditingMode) {
                            holder.fri.setEnabled(checkIsInCurrentWeek(mDate, mIsFinalized, holder.fri, drawable));
                        }
                        break;
                    case Calendar.SATURDAY:
                        mResponsibilityList.get(i).get(j).position = TYPE_SAT;
                        holder.sat.setButtonDrawable(drawable);
                        if (isEditingMode) {
                            holder.sat.setEnabled(checkIsInCurrentWeek(mDate, mIsFinalized, holder.sat, drawable));
                        }
                        break;
                    case Calendar.SUNDAY:
                        mResponsibilityList.get(i).get(j).position = TYPE_SUN;
                        holder.sun.setButtonDrawable(drawable);
                        if (isEditingMode) {
                            holder.sun.setEnabled(checkIsInCurrentWeek(mDate, mIsFinalized, holder.sun, drawable));
                        }
                        break;

                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // No rows are reported until setList has given a map.
        return (mResponsibilityList == null) ? 0 : mResponsibilityList.size();
    }

    /**
     * Nothing is redrawn here. Holders created earlier keep the map they were built with.
     */
    public void setList(SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> mResponsibilityList) {
        this.mResponsibilityList = mResponsibilityList;
    }

    /**
     * Only rows bound after this call see the new mode. Holders keep the value they received at
     * creation.
     */
    public void updateEditMode(boolean isEdit) {
        this.isEditingMode = isEdit;
    }

    /**
     * All eight checkboxes share this holder as their click listener, so the view passed to
     * onClick identifies the day.
     */
    public static class WeekResponsibilitiesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        CheckBox mon, tue, wed, thu, fri, sat, sun, anyDay;
        private SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> list;
        private ListenerClass.OnRecyclerClickListener mListener;
        boolean isedit;
        Context innerContext;
        View divider;

        public WeekResponsibilitiesHolder(Context con, View itemView, boolean isedit, SortedListHashMap<String, ArrayList<JsonModels.ResponsibilityModel>> list, ListenerClass.OnRecyclerClickListener listener) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider_view);
            name= itemView.findViewById(R.id.text_activity_name);
            this.list = list;
            this.mListener = listener;
            this.innerContext = con;
            this.isedit = isedit;
            mon = itemView.findViewById(R.id.monday_tick);
            tue = itemView.findViewById(R.id.tuesday_tick);
            wed = itemView.findViewById(R.id.wednesday_tick);
            thu = itemView.findViewById(R.id.thursday_tick);
            fri = itemView.findViewById(R.id.friday_tick);
            sat = itemView.findViewById(R.id.saturday_tick);
            sun = itemView.findViewById(R.id.sunday_tick);
            anyDay = itemView.findViewById(R.id.anyday_tick);
            mon.setOnClickListener(this);
            tue.setOnClickListener(this);
            wed.setOnClickListener(this);
            thu.setOnClickListener(this);
            fri.setOnClickListener(this);
            sat.setOnClickListener(this);
            sun.setOnClickListener(this);
            anyDay.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mListener != null) {

                int mTag = -1;
                if (view.getTag() != null) {
                    // Tags are the int constants set by checkIsInCurrentWeek. A box never tagged,
                    // because it was not bound in edit mode, gives -1 and takes the default
                    // branch.
                    mTag = (int) view.getTag();
                }

                // PAST_CHILD_WEEK, PAST_PARENT_WEEK, CURRENT_WEEK and an untagged view all forward the
                // click; FUTURE_WEEK, FINALIZE_WEEK and ALREADY_APPROVED_WEEK only post a message.
                switch(mTag){
                    case PAST_CHILD_WEEK:
                        // getLayoutPosition is the row index, matching the entry order of the map
                        // this adapter binds.
                        mListener.onRecyclerClick(view,getLayoutPosition());
                        break;
                    case ALREADY_APPROVED_WEEK:
                        mListener.onRecyclerMsgClick(innerContext.getString(R.string.already_approved));
                        break;
                    case FUTURE_WEEK:
                        mListener.onRecyclerMsgClick(innerContext.getString(R.string.edit_future_week));
                        break;
                    case FINALIZE_WEEK:
                        // The same tag yields a different message depending on the shared parent
                        // flag.
                        if (mIsParent){
                            mListener.onRecyclerMsgClick(innerContext.getString(R.string.previous_week_completed));
                        } else {
                            mListener.onRecyclerMsgClick(innerContext.getString(R.string.edit_finalize_week));
                        }
                        break;
                    default:
                        mListener.onRecyclerClick(view,getLayoutPosition());
                        break;
                }

            }
        }
    }


    // Tags the checkbox according to where the date lies relative to the current week
    private boolean checkIsInCurrentWeek(String mDate, boolean isFinalized, CheckBox checkBox, int color) {

        // Dates come as yyyy-MM-dd, parsed with a fixed locale so digits and separators do not
        // depend on the device settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar zeroCalendar = TimeUtils.getZeroCalender();
        long startDate = zeroCalendar.getTimeInMillis();

        // The window runs from the zero calendar's start to six days later, and both ends are
        // compared inclusively. If the start is a Monday, a date on the following Sunday equals
        // endDate and counts as inside.
        zeroCalendar.add(Calendar.DATE, 6);
        long endDate = (TimeUtils.resetCalender(zeroCalendar)).getTimeInMillis();

        Date parsedDate = null;
        try {
            // A parse failure is only printed, and parsedDate stays null.
            parsedDate = format.parse(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(parsedDate);
        // The parsed date goes through the same reset as the window end, so the comparisons line
        // up day against day.
        long currentDateInLong = (TimeUtils.resetCalender(currentCalendar)).getTimeInMillis();

        // Parents get no lower bound check: a finalized item is tagged FINALIZE_WEEK, a date after
        // the window FUTURE_WEEK, and everything else, including past weeks, PAST_PARENT_WEEK.
        if (mIsParent){

            if (isFinalized){
                checkBox.setTag(FINALIZE_WEEK);
            } else if (currentDateInLong > endDate){
                checkBox.setTag(FUTURE_WEEK);
            } else {
                checkBox.setTag(PAST_PARENT_WEEK);
            }
        } else if (startDate <= currentDateInLong && currentDateInLong <= endDate){

            // A filled icon means a parent status is present, so the child sees FINALIZE_WEEK when
            // finalized and ALREADY_APPROVED_WEEK otherwise; any other icon gives CURRENT_WEEK.
            if (color == R.drawable.fill_circle || color == R.drawable.fill_ov_tick){
                if (isFinalized){
                    checkBox.setTag(FINALIZE_WEEK);
                } else {
                    checkBox.setTag(ALREADY_APPROVED_WEEK);
                }
            } else {
                checkBox.setTag(CURRENT_WEEK);
            }

        } else if (currentDateInLong > endDate){
            checkBox.setTag(FUTURE_WEEK);
        } else if (isFinalized){
            checkBox.setTag(FINALIZE_WEEK);
        } else {
            // PAST_CHILD_WEEK is only reached by a non-parent for a date before the window that is
            // not finalized.
            checkBox.setTag(PAST_CHILD_WEEK);
        }

        // This is true for every tag, so in edit mode every box that has a model is enabled. The
        // tag alone decides what a click then does.
        return true;

    }

    // Prefer the second status when it is set, else fall back to the first
    public String checkStatus(String status, String  tempStatus) {
        // TextUtils.isEmpty treats both null and "" as unset. For example, ("1", null) gives "1"
        // and ("1", "2") gives "2".
        return TextUtils.isEmpty(tempStatus) ? status : tempStatus;
    }

    // Get checkboxes icon according to status
    private int getStatus(String childStatus, String  parentStatus) {
        String status;
        boolean isParent = false;
        // Any parent status other than "0" takes over and marks the icon as a filled parent icon.
        // Otherwise the child status picks an outlined icon.
        if (!parentStatus.equals("0")){
            status = parentStatus;
            isParent = true;
        } else {
            status = childStatus;
        }
        // A status of "0", or any value other than "1" and "2", keeps the unchecked icon.
        int icon = R.drawable.responsibilty_unchecked;
        switch (status){
            case "0":
                break;
            case "1":
                icon = isParent ? R.drawable.fill_circle :  R.drawable.holo_circle;
                break;
            case "2":
                icon = isParent ? R.drawable.fill_ov_tick :  R.drawable.holo_ov_tick ;
                break;
        }
        return icon;
    }
}
