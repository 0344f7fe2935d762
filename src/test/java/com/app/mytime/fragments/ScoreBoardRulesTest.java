package com.app.mytime.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.app.mytime.R;
import com.app.mytime.adapters.DayResponsibilitiesAdapter;
import com.app.mytime.network.dataModels.JsonModels;
import com.app.mytime.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The scoreboard's rules held by BaseFragment and the day adapter. */
@RunWith(RobolectricTestRunner.class)
public class ScoreBoardRulesTest {
    private final BaseFragment rules = new BaseFragment();

    /** An entry of the week (-1 last, 0 this, 1 next) with the child's and the parent's status. */
    static JsonModels.ResponsibilityModel entry(int week, String child, String parent, boolean finalized) {
        Calendar calendar = TimeUtils.getZeroCalender();
        calendar.add(Calendar.DATE, week * 7 + 1);
        JsonModels.ResponsibilityModel entry = new JsonModels.ResponsibilityModel();
        entry.activity = "7";
        entry.name = "Read";
        entry.date = TimeUtils.parseDateObject(calendar.getTime());
        entry.child_status = child;
        entry.parent_status = parent;
        entry.is_finalized = finalized;
        return entry;
    }

    int summary(JsonModels.ResponsibilityModel... entries) {
        return rules.checkForFinalized(rules.getHashMap(new ArrayList<>(Arrays.asList(entries))));
    }

    /** A tap goes done (2), not done (1), unanswered (0); from 0 a parent takes the child's answer when there is one. */
    @Test
    public void statusCycle() {
        assertEquals("1", rules.setStatus("2", false, "2"));
        assertEquals("0", rules.setStatus("1", false, "1"));
        assertEquals("2", rules.setStatus("0", false, "0"));
        assertEquals("1", rules.setStatus("0", true, "1"));
        assertEquals("2", rules.setStatus("0", true, "0"));
    }

    /** 0: nothing to finalize (no answers, or all finalized); 1: answers missing; 2: every entry has the parent's answer. */
    @Test
    public void finalizeSummary() {
        assertEquals(0, summary());
        assertEquals(0, summary(entry(0, "0", "0", false)));
        assertEquals(1, summary(entry(0, "2", "0", false), entry(0, "0", "0", false)));
        assertEquals(2, summary(entry(0, "2", "2", false), entry(0, "0", "1", false)));
        assertEquals(0, summary(entry(0, "2", "2", true)));
    }

    int tag(boolean isParent, JsonModels.ResponsibilityModel entry) {
        DayResponsibilitiesAdapter adapter = new DayResponsibilitiesAdapter(RuntimeEnvironment.getApplication(), null, isParent);
        adapter.updateEditMode(true);
        adapter.setList(rules.getHashMap(new ArrayList<>(Arrays.asList(entry))));
        DayResponsibilitiesAdapter.DayResponsibilityViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        return (int) holder.itemView.findViewById(R.id.check_boxx).getTag();
    }

    /**
     * In edit mode each box carries why a tap counts or is refused: a parent may mark any week but a
     * finalized one (4) or next week (3); a child only this week (5), not once the parent has
     * answered (6), nor last week (1) or next week (3).
     */
    @Test
    public void editModeTags() {
        assertEquals(2, tag(true, entry(-1, "0", "0", false)));
        assertEquals(4, tag(true, entry(-1, "2", "2", true)));
        assertEquals(3, tag(true, entry(1, "0", "0", false)));
        assertEquals(5, tag(false, entry(0, "0", "0", false)));
        assertEquals(6, tag(false, entry(0, "0", "2", false)));
        assertEquals(1, tag(false, entry(-1, "0", "0", false)));
        assertEquals(3, tag(false, entry(1, "0", "0", false)));
    }
}
