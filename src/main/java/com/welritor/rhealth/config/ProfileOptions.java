/*
 * Process-wide holder of the profile choice lists: relationship labels, and height and weight unit
 * codes with their display texts, all read once from string array resources. It also holds the
 * current user's chosen height and weight units. The constructor reads the arrays and then calls
 * loadUserUnits, so the first getInstance call needs the application context and the database to
 * be ready. The index getters map a stored unit to its array position, and the option getters turn
 * the first two codes and texts of each kind into dropdown items.
 */
package com.welritor.rhealth.config;

import android.content.res.Resources;
import android.text.TextUtils;

import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.ui.adapter.DropdownAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileOptions {

    /**
     * 关系
     */
    public final String[] relationships;
    /**
     * 身高单位
     */
    public final String[] heightUnits;
    public final String[] heightUnitTexts;
    /**
     * 体重单位
     */
    public final String[] weightUnits;
    public final String[] weightUnitTexts;
    private static volatile ProfileOptions instance = null;
    private String heightUnit;
    private String weightUnit;

    private ProfileOptions() {
        Resources resources = LibApplication.applicationContext.getResources();
        relationships = resources.getStringArray(R.array.user_relation_ship);
        heightUnits = resources.getStringArray(R.array.heightUnits);
        heightUnitTexts = resources.getStringArray(R.array.heightUnitsText);
        weightUnits = resources.getStringArray(R.array.weightUnits);
        weightUnitTexts = resources.getStringArray(R.array.weightUnitsText);
        loadUserUnits();
    }

    /**
     * Double-checked locking on the volatile field; copying it to a local keeps the common path to
     * a single volatile read.
     */
    public static ProfileOptions getInstance() {
        ProfileOptions localInstance = instance;
        if (localInstance == null) {
            synchronized (ProfileOptions.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ProfileOptions();
                }
            }
        }
        return localInstance;
    }

    /**
     * Reads units from the family member record of the user returned by loadMy. When that user is
     * null, the units already held are left unchanged, so both fields may stay null.
     */
    public void loadUserUnits() {
        HomeUserEntity userEntity = DBInterface.instance().loadMy();
        FamilyMember familyMember = userEntity != null ? new FamilyMember(userEntity.getId()) : null;
        if (familyMember != null) {
            heightUnit = familyMember.getHeightUnit();
            weightUnit = familyMember.getWeightUnit();

        }
    }

    public int getHeightUnitIndex() {
        if (!TextUtils.isEmpty(heightUnit)) {
            for (int i = 0; i < heightUnits.length; i++) {
                if (TextUtils.equals(heightUnits[i], heightUnit)) {
                    return i;
                }
            }
        }
        // A missing or unrecognised unit falls back to the first code and stores it, so later
        // calls return 0 without searching; e.g. a stored unit absent from heightUnits yields 0,
        // and heightUnit becomes heightUnits[0].
        heightUnit = heightUnits[0];
        return 0;
    }

    public int getWeightUnitIndex() {
        if (!TextUtils.isEmpty(weightUnit)) {
            for (int i = 0; i < weightUnits.length; i++) {
                if (TextUtils.equals(weightUnits[i], weightUnit)) {
                    return i;
                }
            }
        }
        weightUnit = weightUnits[0];
        return 0;
    }

    public List<DropdownAdapter.DropdownItem> getHeightOptions() {
        List<DropdownAdapter.DropdownItem> heightDropdownItemList = new ArrayList<>();
        // Only indexes 0 and 1 are read, so each code array and its text array must hold at least
        // two entries in matching order.
        heightDropdownItemList.add(new DropdownAdapter.DropdownItem(heightUnits[0], heightUnitTexts[0]));
        heightDropdownItemList.add(new DropdownAdapter.DropdownItem(heightUnits[1], heightUnitTexts[1]));
        return heightDropdownItemList;
    }

    public List<DropdownAdapter.DropdownItem> getWeightOptions() {
        List<DropdownAdapter.DropdownItem> weightDropdownItemList = new ArrayList<>();
        weightDropdownItemList.add(new DropdownAdapter.DropdownItem(weightUnits[0], weightUnitTexts[0]));
        weightDropdownItemList.add(new DropdownAdapter.DropdownItem(weightUnits[1], weightUnitTexts[1]));
        return weightDropdownItemList;
    }
}
