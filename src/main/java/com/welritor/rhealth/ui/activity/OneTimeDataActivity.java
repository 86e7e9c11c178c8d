/*
 * Shows one measurement's body-composition readings on a screen of six AllRateCell rows: fat,
 * water, bone, muscle, calorie and BMI. onCreate reads the measurement time from the launching
 * intent. It then looks up one HealthInfoEntity per indicator through HealthStats for the current
 * user and writes each raw value into its cell. The fat, water, muscle and BMI values are parsed
 * to floats and passed to the update methods. These pick a reference band from the member's age
 * and sex and set a standard, below or over label on the matching cell, while bone and calorie
 * show only their value.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.cell.AllRateCell;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OneTimeDataActivity extends BaseActionBarActivity{
    /**
     * The cell fields are assigned in onCreate and must be set before any update method runs,
     * because each update method writes straight to its own cell.
     */
    private AllRateCell fatRate;
    private AllRateCell waterRate;
    private AllRateCell boneRate;
    private AllRateCell muscleRate;
    private AllRateCell kcalRate;
    private AllRateCell bmiRate;
    /**
     * Set once in onCreate; the fat, water and muscle updates build a FamilyMember from its id, so
     * they can only run after onCreate has assigned it.
     */
    private HomeUserEntity user;
    /**
     * Formats each distance from a band bound with exactly two decimals, e.g. 17.1 - 15 gives
     * "2.10"; rounding is DecimalFormat's default half-even.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_time_data_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.Other_physical_indicators));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 is the only id handled, and it closes the screen; other ids go only
                // to the superclass call.
                if (id == -1) {
                    finish();
                }
            }
        });
        fatRate = (AllRateCell) findViewById(R.id.fat_rate);
        waterRate = (AllRateCell) findViewById(R.id.water_rate);
        boneRate = (AllRateCell) findViewById(R.id.bone_rate);
        muscleRate = (AllRateCell) findViewById(R.id.muscle_rate_rate);
        kcalRate = (AllRateCell) findViewById(R.id.kcal_rate);
        bmiRate = (AllRateCell) findViewById(R.id.bmi_rate);
        Intent intent=getIntent();
        // Falls back to -1 when the extra is absent, and that value is passed to findRecord
        // unchanged.
        long time=intent.getLongExtra("measureTime",-1);
        // CurrentUser must already hold a user here, because getId is called on the result without
        // a check.
        user = CurrentUser.getInstance().getCurrentUser();
        String userId=user.getId();
        fatRate.setImageAndName(R.drawable.fat, getString(R.string.body_fat));
        waterRate.setImageAndName(R.drawable.water, getString(R.string.hydration));
        boneRate.setImageAndName(R.drawable.bone, getString(R.string.bone));
        muscleRate.setImageAndName(R.drawable.muscle, getString(R.string.muscle));
        kcalRate.setImageAndName(R.drawable.kcal, getString(R.string.kcal));
        bmiRate.setImageAndName(R.drawable.bmi, getString(R.string.bmi));

        HealthStats healthStats=new HealthStats();
        // Each indicator is looked up with the same user id and time and a different type key;
        // getValue is then called without a null check, so every one of the six records must
        // exist.
        HealthInfoEntity fatEntity=healthStats.findRecord(userId,time,"FAT");
        HealthInfoEntity waterEntity=healthStats.findRecord(userId,time,"WATER");
        HealthInfoEntity boneEntity=healthStats. findRecord(userId,time,"BONES");
        HealthInfoEntity muscleEntity=healthStats.findRecord(userId,time,"MUSCLE");
        HealthInfoEntity kcalEntity=healthStats.findRecord(userId,time,"CALORIE");
        HealthInfoEntity bmiEntity=healthStats.findRecord(userId,time,"BMI");
        fatRate.setValueText(fatEntity.getValue());
        waterRate.setValueText(waterEntity.getValue());
        boneRate.setValueText(boneEntity.getValue());
        muscleRate.setValueText(muscleEntity.getValue());
        kcalRate.setValueText(kcalEntity.getValue());
        bmiRate.setValueText(bmiEntity.getValue());
        // Float.parseFloat needs a numeric string, so a non-numeric value throws and stops
        // onCreate part way. The BMI band uses the value alone, while fat, water and muscle also
        // read the member profile.
        updateBmi(Float.parseFloat(bmiEntity.getValue()));
        updateFatRate(Float.parseFloat(fatEntity.getValue()));
        updateWaterRate(Float.parseFloat(waterEntity.getValue()));
        updateMuscleRate(Float.parseFloat(muscleEntity.getValue()));


    }
    public void updateFatRate(float fat) {
        FamilyMember familyMember = new FamilyMember(user.getId());
        Integer height = Integer.parseInt(familyMember.getHeight());
        // Only the first four characters of the birthday are read, as the birth year; age is the
        // current year minus that year, ignoring month and day, so before this year's birthday it
        // is one higher than the exact age.
        Integer birthday = Integer.parseInt(familyMember.getBirthday().substring(0, 4));
        int nowTime = Calendar.getInstance().get(Calendar.YEAR);
        Integer sex = 1 - Integer.parseInt(familyMember.getSex()); // stored 1 is male; these bands use 0
        int ageNumber = nowTime - birthday;
        String str = "";
        boolean isStandard = true;
        // A zero reading counts as not measured: the cell gets a fixed label through the
        // one-argument setStandardText, and no band is checked.
        if(fat == 0){
            fatRate.setStandardText("未测量");
        }else {
            // Four bands are split by age (30 or less vs over 30) and by the flipped sex code: sex
            // 0 uses 17.1–22 and 19.1–24, sex 1 uses 23.1–28 and 23.1–30. Example: sex 0, age 25,
            // fat 25 is above 22, giving "+3.00" plus the over string.
            if (ageNumber <= 30 && sex == 0) {
                if (fat >= 17.1 && fat <= 22) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (fat < 17.1) {
                    // Below the band the label is the gap to the lower bound with a minus sign,
                    // e.g. fat 15 gives "-2.10".
                    str = "-" + decimalFormat.format(17.1 - fat) + getString(R.string.below);
                    isStandard = false;
                } else if (fat > 22) {
                    str = "+" + decimalFormat.format(fat - 22) + getString(R.string.over);
                    isStandard = false;
                } else {
                    // Reached only when fat is NaN, because every other value satisfies one of the
                    // comparisons above; str stays empty.
                    isStandard = false;
                }
            } else if (ageNumber > 30 && sex == 0) {
                if (fat >= 19.1 && fat <= 24) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (fat < 19.1) {
                    str = "-" + decimalFormat.format(19.1 - fat) + getString(R.string.below);
                    isStandard = false;
                } else if (fat > 24) {
                    str = "+" + decimalFormat.format(fat - 24) + getString(R.string.over);
                    isStandard = false;
                } else {
                    isStandard = false;
                }
            } else if (ageNumber <= 30 && sex == 1) {
                if (fat >= 23.1 && fat <= 28) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (fat < 23.1) {
                    str = "-" + decimalFormat.format(23.1 - fat) + getString(R.string.below);
                    isStandard = false;
                } else if (fat > 28) {
                    str = "+" + decimalFormat.format(fat - 28) + getString(R.string.over);
                    isStandard = false;
                } else {
                    isStandard = false;
                }
            } else if (ageNumber > 30 && sex == 1) {
                if (fat >= 23.1 && fat <= 30) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (fat < 23.1) {
                    str = "-" + decimalFormat.format(23.1 - fat) + getString(R.string.below);
                    isStandard = false;
                } else if (fat > 30) {
                    str = "+" + decimalFormat.format(fat - 30) + getString(R.string.over);
                    isStandard = false;
                } else {
                    isStandard = false;
                }
            } else {
                // Reached when the flipped sex code is neither 0 nor 1, meaning a stored sex other
                // than 0 or 1; the cell then gets an empty, non-standard label.
                isStandard = false;
            }
            // Runs for every nonzero reading, including the unmatched cases where str is still
            // empty.
            fatRate.setStandardText(isStandard, str);
        }
    }


    public void updateWaterRate(float water) {
        // Repeats the profile lookup and age calculation of updateFatRate, building a fresh
        // FamilyMember on each call.
        FamilyMember familyMember = new FamilyMember(user.getId());
        Integer height = Integer.parseInt(familyMember.getHeight());
        Integer birthday = Integer.parseInt(familyMember.getBirthday().substring(0, 4));
        int nowTime = Calendar.getInstance().get(Calendar.YEAR);
        Integer sex = 1 - Integer.parseInt(familyMember.getSex()); // stored 1 is male; these bands use 0
        int ageNumber = nowTime - birthday;
        String str = "";
        boolean isStandard = true;
        if(water == 0){
            waterRate.setStandardText("未测量");
        }else {

            // Water bands: sex 0 uses 53.6–57 up to age 30 and 52.3–55.6 above it, and sex 1 uses
            // 49.5–52.9 and 48.1–51.5. Example: sex 1, age 40, water 47 is below 48.1 and shows
            // "-1.10" plus the below string.
            if (ageNumber <= 30 && sex == 0) {
                if (water >= 53.6f && water <= 57) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (water < 53.6) {
                    str = "-" + decimalFormat.format(53.6 - water) + getString(R.string.below);
                    isStandard = false;
                } else if (water > 57) {
                    str = "+" + decimalFormat.format(water - 57) + getString(R.string.over);
                    isStandard = false;
                } else {
                    isStandard = false;
                }
            } else if (ageNumber > 30 && sex == 0) {
                if (water >= 52.3f && water <= 55.6) {
                    // 52.3-55.6
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (water < 52.3) {
                    str = "-" + decimalFormat.format(52.3 - water) + getString(R.string.below);
                    isStandard = false;
                } else if (water > 55.6) {
                    str = "+" + decimalFormat.format(water - 55.6) + getString(R.string.over);
                    isStandard = false;
                } else {
                    isStandard = false;
                }
            } else if (ageNumber <= 30 && sex == 1) {
                //49.5 - 52.9
                if (water >= 49.5 && water <= 52.9f) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (water < 49.5) {
                    str = "-" + decimalFormat.format(49.5 - water) + getString(R.string.below);
                    isStandard = false;
                } else if (water > 52.9) {
                    str = "+" + decimalFormat.format(water - 52.9) + getString(R.string.over);
                    isStandard = false;
                } else {
                    isStandard = false;
                }

            } else if (ageNumber > 30 && sex == 1) {
                //48.1 - 51.5

                if (water >= 48.1f && water <= 51.5) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (water < 48.1) {
                    str = "-" + decimalFormat.format(48.1 - water) + getString(R.string.below);
                    isStandard = false;
                } else if (water > 51.5) {
                    str = "+" + decimalFormat.format(water - 51.5) + getString(R.string.over);
                    isStandard = false;
                } else {
                    isStandard = false;
                }
            } else {
                isStandard = false;
            }

            waterRate.setStandardText(isStandard, str);
        }
    }

    /**
     * One band, 18.5–24.9, applies to every user, and no profile is read. There is no zero check,
     * so 0 lands in the below branch as "-18.50", and NaN matches no branch and leaves an empty
     * label. Example: 27 is over 24.9 and gives "+2.10" with the heavier string.
     */
    public void updateBmi(float bmi) {
        String str = "";
        boolean isStandard = false;
        if (bmi >= 18.5 && bmi <= 24.9) {
            str = getString(R.string.bmi_normal);
            isStandard = true;
        } else if (bmi < 18.5) {
            str = "-" + decimalFormat.format(18.5 - bmi) + getString(R.string.is_thiner);
            isStandard = false;
        } else if (bmi > 24.9) {
            str = "+" + decimalFormat.format(bmi - 24.9) + getString(R.string.is_heavier);
            isStandard = false;
        }


        bmiRate.setStandardText(isStandard, str);
    }

    public void updateMuscleRate(float muscle) {
        FamilyMember familyMember = new FamilyMember(user.getId());
        // Only the sex code is read here; age does not change the muscle band.
        Integer sex = 1 - Integer.parseInt(familyMember.getSex()); // stored 1 is male; these bands use 0
        String str = "";
        boolean isStandard = false;
        if(muscle==0){
            muscleRate.setStandardText("未测量");
        }else {

            // Sex 1 uses 25–28 and sex 0 uses 31–34. Example: sex 0 with muscle 30 is below 31 and
            // gives "-1.00" with the below string. Any other sex code matches neither branch, and
            // the cell gets an empty, non-standard label.
            if (sex == 1) {
                if (muscle <= 28 && muscle >= 25) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (muscle < 25) {
                    str = "-" + decimalFormat.format(25 - muscle) + getString(R.string.below);
                    isStandard = false;
                } else if (muscle > 28) {
                    str = "+" + decimalFormat.format(muscle - 28) + getString(R.string.over);
                    isStandard = false;
                }
            } else if (sex == 0) {
                if (muscle <= 34 && muscle >= 31) {
                    str = getString(R.string.standard);
                    isStandard = true;
                } else if (muscle < 31) {
                    str = "-" + decimalFormat.format(31 - muscle) + getString(R.string.below);
                    isStandard = false;
                } else if (muscle > 34) {
                    str = "+" + decimalFormat.format(muscle - 34) + getString(R.string.over);
                    isStandard = false;
                }
            }
            muscleRate.setStandardText(isStandard, str);
        }
    }
}
