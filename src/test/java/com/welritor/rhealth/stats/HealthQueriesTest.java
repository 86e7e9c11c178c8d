/*
 * Checks the time-bucketed reading queries that HealthInfoRepository and HealthStats both provide,
 * writing readings through measure at times built by at, whose first argument counts days back
 * from today. Most tests feed both classes the same rows and expect equal lists, so their rules
 * must stay aligned: four-hour slots within a day, the newest value per slot or day, and monthly
 * averages. Empty buckets come back as the string "0". A month whose only values are not numbers
 * averages to NaN in the repository.
 */
package com.welritor.rhealth.stats;

import static com.welritor.rhealth.AppTestSupport.at;
import static com.welritor.rhealth.AppTestSupport.measure;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HealthInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthQueriesTest {

    @Before
    public void database() {
        // Its own database file, so rows from other classes cannot reach these buckets.
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), "rhealth_queries.db");
    }

    /**
     * Reduces rows to their value strings so list equality compares only what was read.
     */
    private static List<String> values(List<HealthInfoEntity> rows) {
        List<String> out = new ArrayList<>();
        for (HealthInfoEntity row : rows) {
            out.add(row.getValue());
        }
        return out;
    }

    @Test
    public void aDaysSlotsHoldTheNewestReadingOfTheMemberAndKeyInEachFourHours() {
        measure("u", "DEVICE_BLOOD_PRESSURE", at(0, 1, 0), "SBP", "110");
        measure("u", "DEVICE_BLOOD_PRESSURE", at(0, 3, 0), "SBP", "115", "DBP", "70");
        measure("other", "DEVICE_BLOOD_PRESSURE", at(0, 9, 0), "SBP", "150");
        measure("u", "DEVICE_BLOOD_PRESSURE", at(0, 20, 0), "SBP", "130");
        measure("u", "DEVICE_BLOOD_PRESSURE", at(1, 23, 0), "SBP", "140");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Slot 0 (00:00 to 04:00) holds 110 at 1:00 and 115 at 3:00, and the newer 115 wins; the
        // other member's 150 is left out, 20:00 falls in slot 5, and yesterday's 140 is outside
        // the weekday passed.
        List<String> slots = asList("115", "0", "0", "0", "0", "130");
        assertEquals(slots, values(new HealthInfoRepository().getHourlyValues(today, "u", "SBP")));
        assertEquals(slots, values(new HealthStats().getWeeklyRecords(today, "u", "SBP")));
    }

    @Test
    public void theLastSevenDaysEndToday() {
        measure("u", "DEVICE_WEIGHT", at(7, 20, 0), "WEIGHT", "69.0");
        measure("u", "DEVICE_WEIGHT", at(6, 8, 0), "WEIGHT", "70.0");
        measure("u", "DEVICE_WEIGHT", at(0, 8, 0), "WEIGHT", "71.0");
        measure("u", "DEVICE_WEIGHT", at(0, 9, 0), "WEIGHT", "72.0");
        // The reading seven days back is outside the window, six days back fills the first slot,
        // and today's two readings leave the newer 72.0 in the last slot.
        List<String> days = asList("70.0", "0", "0", "0", "0", "0", "72.0");
        assertEquals(days, values(new HealthStats().getDailyRecordsForWeek("WEIGHT", "u")));
        assertEquals(days, values(new HealthInfoRepository().getWeeklyValues("WEIGHT", "u")));
    }

    @Test
    public void monthlyAveragesLeaveOutValuesThatAreNoNumber() {
        measure("u", "DEVICE_WEIGHT", at(0, 7, 0), "WEIGHT", "70");
        measure("u", "DEVICE_WEIGHT", at(0, 8, 0), "WEIGHT", "x");
        measure("u", "DEVICE_WEIGHT", at(0, 9, 0), "WEIGHT", "74");
        measure("u", "DEVICE_BLOOD_GLUCOSE", at(0, 9, 0), "GLU", "x");
        List<Float> twelve = new HealthStats().getMonthlyAverages("WEIGHT", "u");
        assertEquals(12, twelve.size());
        // Index 11 is the current month, where "x" is skipped and (70 + 74) / 2 = 72; the month
        // before has no rows and reads 0.
        assertEquals(72f, twelve.get(11), 0f);
        assertEquals(0f, twelve.get(10), 0f);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        List<Float> sinceJanuary = new HealthInfoRepository().getMonthlyAverages("WEIGHT", "u");
        // Calendar.MONTH is zero-based, so the list runs from January to now; in March MONTH is 2
        // and the list has three entries.
        assertEquals(month + 1, sinceJanuary.size());
        assertEquals(72f, sinceJanuary.get(month), 0f);
        // With only a non-numeric value, the average is NaN rather than 0; assertEquals on floats
        // treats NaN as equal to NaN.
        assertEquals(Float.NaN, new HealthInfoRepository().getMonthlyAverages("GLU", "u").get(month), 0f);
    }
}
