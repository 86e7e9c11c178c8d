/*
 * Checks HealthIndicator's standard values, band levels, status texts and advice texts for two
 * family members. The @Before method stores the members from a JSON array so that FamilyMember
 * lookups by id find each one's height, sex and birthday. Each band is probed with value and level
 * pairs on both sides of its edges, so a shifted edge fails with the key and value named.
 */
package com.welritor.rhealth.metrics;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.FamilyMemberTest;
import com.welritor.rhealth.db.entities.FamilyMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HealthIndicatorTest {
    private FamilyMember man;
    private FamilyMember woman;

    /** A man of 175 cm aged 31 and a woman of 160 cm aged 30, stored as the family sync stores them. */
    @Before
    public void members() {
        // A database file of its own keeps these members apart from rows written by other test
        // classes.
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), "rhealth_grades.db");
        // Birth years are derived from the current year, so the members' ages follow the run date
        // instead of a fixed year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        FamilyMember.handleDownloadData(new ObjectMapper().createArrayNode()
                .add(FamilyMemberTest.member("man", "甲", "0", 1, 1, "1", "a", "HEIGHT", "175", "b", "SEX", "1", "c", "BIRTHDAY", (year - 31) + "-06-01"))
                .add(FamilyMemberTest.member("woman", "乙", "3", 0, 2, "1", "d", "HEIGHT", "160", "e", "SEX", "0", "f", "BIRTHDAY", (year - 30) + "-06-01")));
        man = new FamilyMember("man");
        woman = new FamilyMember("woman");
    }

    /** Asserts the level of each value in turn: value, level, value, level … */
    private static void levels(String key, FamilyMember member, float... valueLevel) {
        // Steps by two because the varargs alternate value and expected level; an odd count would
        // throw ArrayIndexOutOfBoundsException on the last value.
        for (int i = 0; i < valueLevel.length; i += 2) {
            // The level is carried as a float in the varargs and cast back to int to match
            // getLevel's result.
            assertEquals(key + " " + valueLevel[i], (int) valueLevel[i + 1], HealthIndicator.getLevel(key, valueLevel[i], member));
        }
    }

    @Test
    public void standardWeightAndBmiFollowSexAndHeightAndWeightIsGradedAroundIt() {
        assertEquals(66.5f, HealthIndicator.getStandardValue("WEIGHT", man), 0.001f);
        assertEquals(54.0f, HealthIndicator.getStandardValue("WEIGHT", woman), 0.001f);
        // The BMI standard equals the standard weight over height squared: 66.5 / 1.75² ≈ 21.714
        // for the man and 54 / 1.6² ≈ 21.094 for the woman.
        assertEquals(21.714f, HealthIndicator.getStandardValue("BMI", man), 0.001f);
        assertEquals(21.094f, HealthIndicator.getStandardValue("BMI", woman), 0.001f);
        float s = HealthIndicator.getStandardValue("WEIGHT", woman);
        // Weight bands are relative to s: with s = 54, 43.2 (0.8·s) is level 4, 48.6 to 59.4 is
        // level 5, up to 64.8 is level 6, and the 0.1 steps show that each edge belongs to the
        // band nearer s.
        levels("WEIGHT", woman, s * 0.8f - 0.1f, 3, s * 0.8f, 4, s * 0.9f, 5, s * 1.1f, 5, s * 1.1f + 0.1f, 6, s * 1.2f, 6,
                s * 1.2f + 0.1f, 7);
        // BMI edges are fixed numbers: 18.5 starts level 5, 24 starts level 6 and 28 starts level
        // 7.
        levels("BMI", man, 18.4f, 4, 18.5f, 5, 23.9f, 5, 24f, 6, 27.9f, 6, 28f, 7);
        // 18.5 is the lowest level-5 BMI, so status and advice are those of the normal band.
        assertEquals("正常", HealthIndicator.getStatus("BMI", 18.5f, man));
        assertEquals("您很健康，请保持良好生活习惯", HealthIndicator.getAdvice("BMI", 18.5f, man));
    }

    @Test
    public void fatBandsDependOnSexAndAgeWithThirtyInTheYoungerBand() {
        assertEquals(23f, HealthIndicator.getStandardValue("FAT", man), 0f);
        // The man's bands centre on his standard of 23: level 5 runs from 19.6 to 24, and 28.6 is
        // the first level-7 value.
        levels("FAT", man, 15f, 3, 15.1f, 4, 19.6f, 5, 24f, 5, 24.1f, 6, 28.5f, 6, 28.6f, 7);
        // The woman's lower edges sit one point above the man's, and her level 7 starts at 30.6;
        // her age decides which age band these values pin down.
        levels("FAT", woman, 16f, 3, 16.1f, 4, 20.6f, 5, 25f, 5, 30.5f, 6, 30.6f, 7);
    }

    @Test
    public void bloodPressureAndGlucoseBandsAtTheirEdges() {
        // Each band's lowest value is probed; 180 systolic and 110 diastolic are the first level-9
        // values.
        levels("SBP", man, 89f, 4, 90f, 5, 120f, 5, 121f, 6, 140f, 7, 160f, 8, 180f, 9);
        levels("DBP", man, 59f, 4, 60f, 5, 80f, 5, 81f, 6, 90f, 7, 100f, 8, 110f, 9);
        levels("GLU", man, 2.8f, 3, 2.9f, 4, 3.9f, 5, 6.1f, 5, 6.2f, 6, 6.8f, 7);
        // 180 is level 9 and 2.8 is glucose level 3, so these are the status texts of those two
        // levels.
        assertEquals("三级高血压", HealthIndicator.getStatus("SBP", 180f, man));
        assertEquals("低血糖", HealthIndicator.getStatus("GLU", 2.8f, man));
        // These standards are constants that do not depend on the member.
        assertEquals(120f, HealthIndicator.getStandardValue("SBP", man), 0f);
        assertEquals(80f, HealthIndicator.getStandardValue("DBP", man), 0f);
        assertEquals(5f, HealthIndicator.getStandardValue("GLU", man), 0f);
    }
}
