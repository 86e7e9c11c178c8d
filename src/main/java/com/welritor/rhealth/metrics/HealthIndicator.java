/*
 * Maps a measured value for one of twelve indicator keys to a grade on a 3–9 scale, then turns
 * that grade into a Chinese status label and advice text. Alongside this it supplies a group,
 * category, display name, unit, color and reference value for each key. Most lookups compare the
 * given string with the constants' keys, so callers pass key strings rather than enum constants.
 * Grading and reference values first load a profile (height, sex, age) into static fields, either
 * from the FamilyMember passed in or from the current user, and then read those fields to choose
 * thresholds. getStatus and getAdvice each call getLevel and switch on the same level numbers, so
 * the three must change together.
 */
package com.welritor.rhealth.metrics;

import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.library.util.NumberValidator;

import java.util.Calendar;

/**
 * Each constant's key is the same text as its name; the static methods below match input strings
 * against getKey(), so changing a key changes which strings are recognised.
 */
public enum HealthIndicator {
    WEIGHT("WEIGHT", 0), //体重
    BMI("BMI", 1), // BMI
    FAT("FAT", 2), // 脂肪
    WATER("WATER", 3), // 水分
    MUSCLE("MUSCLE", 4), // 肌肉
    BONES("BONES", 5), // 骨骼
    CALORIE("CALORIE", 6), // 卡路里
    SBP("SBP", 7), // 收缩压
    DBP("DBP", 8), //舒张压
    PULSE("PULSE", 9), // 心率
    MBP("MBP", 10), // 平均压
    GLU("GLU", 11); // 血糖


    private String key;
    private int index;

    HealthIndicator(String key, int index) {
        this.key = key;
        this.index = index;
    }

    /**
     * The string lookups compare against this value with equals, so matching is exact and
     * case-sensitive.
     */
    public String getKey() {
        return key;
    }

    // 获取分组类型，0表示体重，1表示血压，2表示血糖
    public static int getGroupType(HealthIndicator indicator) {
        // WEIGHT, FAT, WATER, MUSCLE, BONES, CALORIE and BMI map to 0, the four pressure and pulse
        // indicators map to 1, and GLU maps to 2; because every constant is listed, -1 comes back
        // only for a null argument.
        int groupType = -1;
        if (indicator == WEIGHT || indicator == FAT || indicator == WATER || indicator == MUSCLE || indicator == BONES || indicator == CALORIE
            || indicator == BMI) {
            groupType = 0;
        } else if (indicator == SBP || indicator == DBP || indicator == PULSE || indicator == MBP) {
            groupType = 1;
        } else if (indicator == GLU) {
            groupType = 2;
        } else {
            groupType = -1;
        }

        return groupType;
    }

    /**
     * 通过指标简码获取所在分组编号，0为体脂组，1为血压组，2为血糖组
     */
    public static int getGroupCode(String indicatorKey) {
        // Scans all constants for an exact key match and delegates to getGroupType; an unknown or
        // null key leaves code at -1, which getGroupName shows as its no-group label. Example:
        // "PULSE" gives 1.
        int code = -1;
        for (HealthIndicator i : HealthIndicator.values()) {
            if (i.getKey().equals(indicatorKey)) {
                code = getGroupType(i);
                break;
            }
        }
        return code;
    }

    public static String getGroupName(int groupCode) {
        // Codes follow getGroupType: 0, 1 and 2 each have a label, and -1 or any other number
        // falls to the default no-group label, the same text getCategory uses for unknown keys.
        String groupName = "暂无分组";
        switch (groupCode) {
            case 0:
                groupName = "体重";
                break;
            case 1:
                groupName = "血压";
                break;
            case 2:
                groupName = "血糖";
                break;
            default:
                groupName = "暂无分组";
                break;
        }
        return groupName;
    }

    // 健康规则引擎
    public static String getStatus(String indicatorKey, float value) {
        // Grades against the current user's profile, since a null member makes getLevel load the
        // current user.
        return getStatus(indicatorKey, value, null);
    }

    // 健康规则引擎
    public static String getStatus(String indicatorKey, float value, FamilyMember user) {
        // The level comes from getLevel with the same key and value, so the label always reflects
        // the thresholds there; if the profile cannot be parsed, the exception from
        // setMemberProfile propagates and no status is produced.
        int level = -1;
        if (user != null) {
            level = getLevel(indicatorKey, value, user);
        } else {
            level = getLevel(indicatorKey, value);
        }

        // Each branch maps only the levels getLevel can produce for that key, and -1 or any
        // unmapped level gives the not-measured label. Keys with no branch, such as MBP or an
        // unknown key, leave status null. A null key throws inside getLevel before reaching here.
        String status = null;
        if (indicatorKey.equals(WEIGHT.getKey())) {
            switch (level) {
                case 3:
                    status = "消瘦";
                    break;
                case 4:
                    status = "偏瘦";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "偏胖";
                    break;
                case 7:
                    status = "肥胖";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(FAT.getKey())) {
            switch (level) {
                case 3:
                    status = "消瘦";
                    break;
                case 4:
                    status = "偏瘦";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "偏胖";
                    break;
                case 7:
                    status = "肥胖";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(WATER.getKey())) {
            switch (level) {
                case 3:
                    status = "消瘦";
                    break;
                case 4:
                    status = "偏瘦";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "偏胖";
                    break;
                case 7:
                    status = "肥胖";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            // MUSCLE has no case 4 because getLevel never grades muscle as 4: every value from low
            // up to normalMax is level 5.
            switch (level) {
                case 3:
                    status = "低";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "偏高";
                    break;
                case 7:
                    status = "高";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(BONES.getKey())) {
            // BONES and CALORIE are always graded -1 by getLevel, so they report the not-measured
            // label whatever the value.
            status = "未测量";
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            status = "未测量";
        } else if (indicatorKey.equals(BMI.getKey())) {
            // getLevel never grades BMI as 3, so the lowest label here is for level 4, which
            // covers values below 18.5.
            switch (level) {
                case 4:
                    status = "偏瘦";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "偏胖";
                    break;
                case 7:
                    status = "肥胖";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(SBP.getKey())) {
            // Blood pressure uses the full 4–9 range; for example, an SBP of 150 is level 7, the
            // first hypertension grade, and a DBP of 85 is level 6.
            switch (level) {
                case 4:
                    status = "低血压";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "正常高压";
                    break;
                case 7:
                    status = "一级高血压";
                    break;
                case 8:
                    status = "二级高血压";
                    break;
                case 9:
                    status = "三级高血压";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(DBP.getKey())) {
            switch (level) {
                case 4:
                    status = "低血压";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "正常高压";
                    break;
                case 7:
                    status = "一级高血压";
                    break;
                case 8:
                    status = "二级高血压";
                    break;
                case 9:
                    status = "三级高血压";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(PULSE.getKey())) {
            // Pulse only yields levels 4, 5 and 6, which stand for below 60, 60 to 100, and above
            // 100.
            switch (level) {
                case 4:
                    status = "偏低";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "偏高";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(GLU.getKey())) {
            switch (level) {
                case 3:
                    status = "低血糖";
                    break;
                case 4:
                    status = "偏低";
                    break;
                case 5:
                    status = "正常";
                    break;
                case 6:
                    status = "偏高";
                    break;
                case 7:
                    status = "高血糖";
                    break;
                default:
                    status = "未测量";
                    break;
            }
        }
        return status;
    }

    /**
     * Profile shared by getLevel and getStandardValue. setMemberProfile overwrites it on every
     * call and the threshold code reads it, so the values belong to whichever member was loaded
     * last. Weight and BMI test gender == 0, while the fat, water and muscle tables test gender ==
     * 1, so a value other than 0 or 1 takes the male formula but the female tables.
     */
    private static float height;
    private static int gender;
    private static int age;

    // 给出标准值
    public static float getStandardValue(String indicatorKey, FamilyMember user) {
        // The profile is loaded first even for keys whose standard is a constant, so a bad height
        // or birthday throws for every key.
        if (user != null) {
            setMemberProfile(user);
        } else {
            loadCurrentUser();
        }
        float standard = 80f;
        if (indicatorKey.equals(WEIGHT.getKey())) {
            // Example: a man 175 tall gets (175 - 80) * 0.7 = 66.5, and a woman 160 tall gets (160
            // - 70) * 0.6 = 54.
            if (gender == 0) { // 0女1男
                standard = (height - 70) * 0.6f;
            } else {
                standard = (height - 80) * 0.7f;
            }
        } else if (indicatorKey.equals(FAT.getKey())) {
            standard = 23.0F;
        } else if (indicatorKey.equals(WATER.getKey())) {
            standard = 55.0F;
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            standard = 32.0F;
        } else if (indicatorKey.equals(BONES.getKey())) {
            standard = 10.0F;
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            standard = 2300f;
        } else if (indicatorKey.equals(BMI.getKey())) {
            if (gender == 0) { // 0女1男
                // Divides the standard weight by height squared and multiplies by 10000, so a
                // height in centimetres yields kg/m²; for the 175 male above, 66.5 / 30625 * 10000
                // ≈ 21.7.
                standard = ((height - 70) * 0.6f) / (height * height) * 10000;
            } else {
                standard = ((height - 80) * 0.7f) / (height * height) * 10000;
            }
        } else if (indicatorKey.equals(SBP.getKey())) {
            standard = 120;
        } else if (indicatorKey.equals(DBP.getKey())) {
            standard = 80;
        } else if (indicatorKey.equals(MBP.getKey())) {
            standard = 90;
        } else if (indicatorKey.equals(PULSE.getKey())) {
            standard = 75;
        } else if (indicatorKey.equals(GLU.getKey())) {
            standard = 5;
        } else {
            // Any key that matches no constant, MBP aside, returns -1 rather than a default
            // standard.
            standard = -1;
        }
        return standard;
    }

    // 通过用户属性设置身高、性别和年龄
    private static void setMemberProfile(FamilyMember user) {
        // Float.parseFloat throws NumberFormatException on non-numeric text and
        // NullPointerException on null, and nothing here catches either. A failure on a later line
        // leaves height updated but age and gender still set from the previous member.
        height = Float.parseFloat(user.getHeight());
        String userSex = user.getSex();
        String birthday = user.getBirthday();
        // Takes the year from the first four characters, so the birthday must start with a
        // four-digit year; a shorter string throws StringIndexOutOfBoundsException.
        int userBirthdayYear = Integer.parseInt(birthday.substring(0, 4));
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Age is a plain year difference that ignores month and day: a birth year two years before
        // the current year gives 2 even if the birthday has not yet come. Age matters only at the
        // 30-year split in the fat and water tables.
        age = currentYear - userBirthdayYear;
        // The sex text becomes the gender number only when NumberValidator.isDecimal accepts it;
        // otherwise gender is 1, which every table treats as male.
        if (NumberValidator.isDecimal(userSex)) {
            gender = new Integer(userSex);
        } else {
            gender = 1;
        }
    }

    // 根据指标简码获取对应展示颜色
    public static int getColor(String indicatorKey) {
        // Keys that match no constant keep this default, which is the same resource as SBP; the
        // result is an Android color resource id from R.color, not a packed color value.
        int color = R.color.md_blue_600;
        if (indicatorKey.equals(WEIGHT.getKey())) {
            color = R.color.md_pink_500;
        } else if (indicatorKey.equals(FAT.getKey())) {
            color = R.color.md_orange_A700;
        } else if (indicatorKey.equals(WATER.getKey())) {
            color = R.color.md_teal_500;
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            color = R.color.md_indigo_500;
        } else if (indicatorKey.equals(BONES.getKey())) {
            color = R.color.md_brown_500;
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            color = R.color.md_deep_orange_600;
        } else if (indicatorKey.equals(BMI.getKey())) {
            color = R.color.md_cyan_600;
        } else if (indicatorKey.equals(SBP.getKey())) {
            color = R.color.md_blue_600;
        } else if (indicatorKey.equals(DBP.getKey())) {
            color = R.color.md_orange_600;
        } else if (indicatorKey.equals(PULSE.getKey())) {
            color = R.color.md_red_500;
        } else if (indicatorKey.equals(MBP.getKey())) {
            color = R.color.md_green_500;
        } else if (indicatorKey.equals(GLU.getKey())) {
            color = R.color.md_purple_500;
        }
        return color;
    }


    // 健康建议引擎
    public static String getAdvice(String indicatorKey, float value) {
        // Uses the current user's profile, as getStatus(String, float) does.
        return getAdvice(indicatorKey, value, null);
    }

    // 健康建议引擎
    public static String getAdvice(String indicatorKey, float value, FamilyMember user) {

        // Level handling mirrors getStatus: the same getLevel call is made, -1 or an unmapped
        // level gives the not-measured text, and keys without a branch leave advice null.
        int level = -1;
        if (user != null) {
            level = getLevel(indicatorKey, value, user);
        } else {
            level = getLevel(indicatorKey, value);
        }

        String advice = null;
        if (indicatorKey.equals(WEIGHT.getKey())) {
            switch (level) {
                case 3:
                    advice = "请多吃点，增加热量摄入，适当运动";
                    break;
                case 4:
                    advice = "请按时吃饭，丰富饮食，并适当运动";
                    break;
                case 5:
                    advice = "您很健康，请保持良好生活习惯";
                    break;
                case 6:
                    advice = "请改善生活习惯，加强运动";
                    break;
                case 7:
                    advice = "请加强体育锻炼，控制热量摄入";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(FAT.getKey())) {
            // For FAT, WATER, MUSCLE and PULSE the advice text is the same short label that
            // getStatus returns for that level.
            switch (level) {
                case 3:
                    advice = "消瘦";
                    break;
                case 4:
                    advice = "偏瘦";
                    break;
                case 5:
                    advice = "正常";
                    break;
                case 6:
                    advice = "偏胖";
                    break;
                case 7:
                    advice = "肥胖";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(WATER.getKey())) {
            switch (level) {
                case 3:
                    advice = "消瘦";
                    break;
                case 4:
                    advice = "偏瘦";
                    break;
                case 5:
                    advice = "正常";
                    break;
                case 6:
                    advice = "偏胖";
                    break;
                case 7:
                    advice = "肥胖";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            switch (level) {
                case 3:
                    advice = "低";
                    break;
                case 5:
                    advice = "正常";
                    break;
                case 6:
                    advice = "偏高";
                    break;
                case 7:
                    advice = "高";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(BONES.getKey())) {
            advice = "未测量";
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            advice = "未测量";
        } else if (indicatorKey.equals(BMI.getKey())) {
            switch (level) {
                case 4:
                    advice = "请按时吃饭，丰富饮食，并适当运动";
                    break;
                case 5:
                    advice = "您很健康，请保持良好生活习惯";
                    break;
                case 6:
                    advice = "请改善生活习惯，加强运动";
                    break;
                case 7:
                    advice = "请加强体育锻炼，控制热量摄入";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(SBP.getKey())) {
            switch (level) {
                case 4:
                    advice = "请适当增加营养";
                    break;
                case 5:
                    advice = "您很健康，请保持良好生活习惯";
                    break;
                case 6:
                    advice = "请注意您的血压，减少盐摄入量";
                    break;
                case 7:
                    advice = "请关注您的血压健康，必要时进行药物治疗";
                    break;
                case 8:
                    advice = "请询问医生，药物治疗";
                    break;
                case 9:
                    advice = "请及时就医，谨遵医嘱，控制血压";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(DBP.getKey())) {
            switch (level) {
                case 4:
                    advice = "请适当增加营养";
                    break;
                case 5:
                    advice = "您很健康，请保持良好生活习惯";
                    break;
                case 6:
                    advice = "请注意您的血压，减少盐摄入量";
                    break;
                case 7:
                    advice = "请关注您的血压健康，必要时进行药物治疗";
                    break;
                case 8:
                    advice = "请询问医生，药物治疗";
                    break;
                case 9:
                    advice = "请及时就医，谨遵医嘱，控制血压";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(PULSE.getKey())) {
            switch (level) {
                case 4:
                    advice = "偏低";
                    break;
                case 5:
                    advice = "正常";
                    break;
                case 6:
                    advice = "偏高";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        } else if (indicatorKey.equals(GLU.getKey())) {
            switch (level) {
                case 3:
                    advice = "请及时就医，并增加营养";
                    break;
                case 4:
                    advice = "请及时补充营养，避免出现低血糖";
                    break;
                case 5:
                    advice = "您很健康，请保持良好生活习惯";
                    break;
                case 6:
                    advice = "请关注您的血糖健康，减少糖摄入量";
                    break;
                case 7:
                    advice = "请密切关注您的血糖健康，及时就医";
                    break;
                default:
                    advice = "未测量";
                    break;
            }
        }
        return advice;
    }

    // 装载当前用户的属性
    private static void loadCurrentUser() {
        // Builds a FamilyMember from the current user's id and passes it to setMemberProfile, so
        // the current user is parsed by the same rules as any member; getCurrentUser must return a
        // non-null user here.
        HomeUserEntity user=CurrentUser.getInstance().getCurrentUser();
        setMemberProfile(new FamilyMember(user.getId()));
    }


    //等级量表[3-9]
    // 3表示极低，4表示较低，5表示正常，6表示较高，7表示高，8表示更高，9表示极高
    public static int getLevel(String indicatorKey, float value) {
        // Delegates with a null member, which makes the graded profile the current user's.
        return getLevel(indicatorKey, value, null);
    }

    //等级量表[3-9]
    // 3表示极低，4表示较低，5表示正常，6表示较高，7表示高，8表示更高，9表示极高
    public static int getLevel(String indicatorKey, float value, FamilyMember user) {
        // Level 5 is only an initial value, since every branch assigns its own. -1 means the input
        // could not be graded: an unknown key, BONES, CALORIE, MBP, or a NaN value that fails
        // every comparison.
        int level = 5;
        // The profile is loaded before the key is examined, so even fixed-threshold keys such as
        // BMI or SBP need a parseable profile, and a null key throws only afterwards, at the first
        // equals below.
        if (user != null) {
            setMemberProfile(user);
        } else {
            loadCurrentUser();
        }
        if (indicatorKey.equals(WEIGHT.getKey())) {
            // The base is the standard weight of the member graded, or of the current user when
            // no member is given.
            float baseValue = getStandardValue(indicatorKey, user); // 标准值
            // Bands are relative to the standard weight, and both ends of the normal band count as
            // normal. With a base of 66.5, 59.85 to 73.15 is 5, up to 79.8 is 6 and above that is
            // 7; down to 53.2 is 4 and below that is 3.
            if (value <= baseValue * 1.1f && value >= baseValue * 0.9f) { // 正常区间
                level = 5;
            } else if (value > baseValue * 1.1f && value <= baseValue * 1.2f) { // 较高区间
                level = 6;
            } else if (value < baseValue * 0.9f && value >= baseValue * 0.8f) {// 较低区间
                level = 4;
            } else if (value > baseValue * 1.2f) { // 高区间
                level = 7;
            } else if (value < baseValue * 0.8f) { // 低区间
                level = 3;
            } else {
                // Reached only when value is NaN, since the five bands above cover every other
                // number.
                level = -1;
            }
        } else if (indicatorKey.equals(FAT.getKey())) {
            float high = 0;
            float normalMax = 0;
            float normalMin = 0;
            float low = 0;
            // Four threshold sets are chosen by sex and by age (30 or under, or above), and the
            // normal band includes both its limits. Example: a 25-year-old man with 22 is above
            // normalMax 20 but within high 24.5, so he gets level 6.
            if (gender == 1) {
                if (age <= 30) {
                    normalMax = 20.0f;
                    normalMin = 15.6f;
                    high = 24.5f;
                    low = 11.0f;
                } else {
                    normalMax = 24.0f;
                    normalMin = 19.6f;
                    high = 28.5f;
                    low = 15.1f;
                }
            } else {
                if (age <= 30) {
                    normalMax = 25.0f;
                    normalMin = 20.6f;
                    high = 30.5f;
                    low = 16.1f;
                } else {
                    normalMax = 30.0f;
                    normalMin = 25.1f;
                    high = 35.0f;
                    low = 20.1f;
                }
            }
            if (value >= normalMin && value <= normalMax) {
                level = 5;
            } else if (value > normalMax && value <= high) {
                level = 6;
            } else if (value < normalMin && value >= low) {
                level = 4;
            } else if (value > high) {
                level = 7;
            } else if (value < low) {
                level = 3;
            } else {
                level = -1;
            }

        } else if (indicatorKey.equals(WATER.getKey())) {
            float high = 0;
            float normalMax = 0;
            float normalMin = 0;
            float low = 0;
            // Tables are chosen by the same sex and age split as FAT.
            if (gender == 1) {
                if (age <= 30) {
                    normalMax = 58.0f;
                    normalMin = 55.0f;
                    high = 61.1f;
                    low = 51.9f;
                } else {
                    normalMax = 55.2f;
                    normalMin = 52.3f;
                    high = 58.3f;
                    low = 49.2f;
                }
            } else {
                if (age <= 30) {
                    normalMax = 54.6f;
                    normalMin = 51.6f;
                    high = 57.7f;
                    low = 47.8f;
                } else {
                    normalMax = 51.5f;
                    normalMin = 48.1f;
                    high = 54.9f;
                    low = 44.7f;
                }
            }
            if (value >= normalMin && value <= normalMax) {
                level = 5;
            } else if (value > normalMax && value <= high) {
                level = 4;
            } else if (value < normalMin && value >= low) {
                level = 6;
            } else if (value > high) {
                level = 3;
            } else if (value < low) {
                level = 7;
            } else {
                level = -1;
            }
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            float high = 0;
            float normalMax = 0;
            float low = 0;
            // Muscle has no lower-normal band: everything from low up to normalMax, limits
            // included, is 5. Example: a man with 33 falls within 30 to 35 and gets 5, and a woman
            // with 29 is above 28 but not above 30, so she gets 6.
            if (gender == 1) {
                normalMax = 35;
                high = 39;
                low = 30;
            } else {
                normalMax = 28;
                high = 30;
                low = 25;
            }

            if (value >= low && value <= normalMax) {
                level = 5;
            } else if (value > normalMax && value <= high) {
                level = 6;
            } else if (value > high) {
                level = 7;
            } else if (value < low) {
                level = 3;
            } else {
                level = -1;
            }
        } else if (indicatorKey.equals(BONES.getKey())) {
            // BONES and CALORIE are not graded, so their value is ignored.
            level = -1;
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            level = -1;
        } else if (indicatorKey.equals(BMI.getKey())) {
            // The BMI bands are fixed and do not use the loaded profile. 18.5 itself is normal;
            // the band 24–28 and the value 28 itself belong to the upper levels.
            if (value < 24 && value >= 18.5) {
                level = 5;
            } else if (value >= 24 && value < 28) {
                level = 6;
            } else if (value < 18.5) {
                level = 4;
            } else if (value >= 28) {
                level = 7;
            } else {
                level = -1;
            }
        } else if (indicatorKey.equals(SBP.getKey())) {
            // 90 and 120 both count as normal, and anything above 120 but below 140 is 6. Each
            // further band of 20 steps up one level, with 180 and above at 9, while under 90 is 4.
            // Example: 165 gives 8.
            if (value >= 90 && value <= 120) {
                level = 5;
            } else if (value > 120 && value < 140) {
                level = 6;
            } else if (value >= 140 && value < 160) {
                level = 7;
            } else if (value >= 160 && value < 180) {
                level = 8;
            } else if (value >= 180) {
                level = 9;
            } else if (value < 90) {
                level = 4;
            } else {
                level = -1;
            }
        } else if (indicatorKey.equals(DBP.getKey())) {
            // Same layout as SBP with bands of 10 above 80: 60 to 80 is 5, 95 gives 7, 110 and
            // above gives 9, and under 60 gives 4.
            if (value >= 60 && value <= 80) {
                level = 5;
            } else if (value > 80 && value < 90) {
                level = 6;
            } else if (value >= 90 && value < 100) {
                level = 7;
            } else if (value >= 100 && value < 110) {
                level = 8;
            } else if (value >= 110) {
                level = 9;
            } else if (value < 60) {
                level = 4;
            } else {
                level = -1;
            }
        } else if (indicatorKey.equals(PULSE.getKey())) {
            // Pulse ignores the profile, and 60 and 100 both count as normal.
            if (value > 100) {
                level = 6;
            } else if (value < 60) {
                level = 4;
            } else if (value >= 60 && value <= 100) {
                level = 5;
            } else {
                level = -1;
            }
        } else if (indicatorKey.equals(GLU.getKey())) {
            // 6.1 is still normal, 6.5 is 6, and 6.8 and up is 7; on the low side 3.0 is 4 and 2.5
            // is 3.
            if (value >= 3.9 && value <= 6.1) {
                level = 5;
            } else if (value > 6.1 && value < 6.8) {
                level = 6;
            } else if (value >= 6.8) {
                level = 7;
            } else if (value < 3.9 && value >= 2.9) {
                level = 4;
            } else if (value < 2.9) {
                level = 3;
            } else {
                level = -1;
            }
        } else {
            // Keys without a branch, including MBP, are ungraded.
            level = -1;
        }
        return level;
    }

    public static String getCategory(String indicatorKey) {
        // Uses the same grouping as getGroupType and the same labels as getGroupName, so a new
        // indicator must be added to both. An unknown key gives the no-group label, while a null
        // key throws at the first equals, unlike getGroupCode.
        String category = "暂无分组";
        if (indicatorKey.equals(WEIGHT.getKey())) {
            category = "体重";
        } else if (indicatorKey.equals(FAT.getKey())) {
            category = "体重";
        } else if (indicatorKey.equals(WATER.getKey())) {
            category = "体重";
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            category = "体重";
        } else if (indicatorKey.equals(BONES.getKey())) {
            category = "体重";
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            category = "体重";
        } else if (indicatorKey.equals(BMI.getKey())) {
            category = "体重";
        } else if (indicatorKey.equals(SBP.getKey())) {
            category = "血压";
        } else if (indicatorKey.equals(DBP.getKey())) {
            category = "血压";
        } else if (indicatorKey.equals(PULSE.getKey())) {
            category = "血压";
        } else if (indicatorKey.equals(MBP.getKey())) {
            category = "血压";
        } else if (indicatorKey.equals(GLU.getKey())) {
            category = "血糖";
        } else {
            category = "暂无分组";
        }
        return category;
    }

    public static String getDisplayName(String indicatorKey) {
        // Returns the Chinese display name, or null for a key that matches no constant.
        String displayName = null;
        if (indicatorKey.equals(WEIGHT.getKey())) {
            displayName = "体重";
        } else if (indicatorKey.equals(FAT.getKey())) {
            displayName = "脂肪";
        } else if (indicatorKey.equals(WATER.getKey())) {
            displayName = "水分";
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            displayName = "肌肉";
        } else if (indicatorKey.equals(BONES.getKey())) {
            displayName = "骨骼";
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            displayName = "卡路里";
        } else if (indicatorKey.equals(BMI.getKey())) {
            displayName = "BMI";
        } else if (indicatorKey.equals(SBP.getKey())) {
            displayName = "收缩压";
        } else if (indicatorKey.equals(DBP.getKey())) {
            displayName = "舒张压";
        } else if (indicatorKey.equals(PULSE.getKey())) {
            displayName = "心率";
        } else if (indicatorKey.equals(MBP.getKey())) {
            displayName = "平均压";
        } else if (indicatorKey.equals(GLU.getKey())) {
            displayName = "血糖";
        }
        return displayName;
    }

    public static String getUnit(String indicatorKey) {
        // Unknown keys give null; FAT, WATER, MUSCLE and BONES are all reported as percentages.
        String unit = null;
        if (indicatorKey.equals(WEIGHT.getKey())) {
            unit = "kg";
        } else if (indicatorKey.equals(FAT.getKey())) {
            unit = "%";
        } else if (indicatorKey.equals(WATER.getKey())) {
            unit = "%";
        } else if (indicatorKey.equals(MUSCLE.getKey())) {
            unit = "%";
        } else if (indicatorKey.equals(BONES.getKey())) {
            unit = "%";
        } else if (indicatorKey.equals(CALORIE.getKey())) {
            unit = "kcal";
        } else if (indicatorKey.equals(BMI.getKey())) {
            unit = "kg/m^2";
        } else if (indicatorKey.equals(SBP.getKey())) {
            unit = "mmHg";
        } else if (indicatorKey.equals(DBP.getKey())) {
            unit = "mmHg";
        } else if (indicatorKey.equals(MBP.getKey())) {
            unit = "mmHg";
        } else if (indicatorKey.equals(PULSE.getKey())) {
            unit = "bpm";
        } else if (indicatorKey.equals(GLU.getKey())) {
            unit = "mmol/L";
        }
        return unit;
    }

    // 获得当前用户默认的指标值
    public static float getDefaultValue(String indicatorKey) {
        // Gives the current user's reference value, for example 66.5 for WEIGHT with a 175 male
        // profile and -1 for an unknown key; like any getStandardValue call, it overwrites the
        // shared profile fields.
        return getStandardValue(indicatorKey, null);

    }

}
