package com.welritor.rhealth.device;

import com.welritor.android.core.NotificationCenter;

/**
 * The app's notification centre. Where the posting code and the observing code use different
 * names for one event, the names share one id, so every observer of the event is reached.
 */
public class NotificationCenter2 extends NotificationCenter {

    // The current member switched (args: user id) or the family members were stored or edited
    // (no args). Observers re-read CurrentUser and the stored members.
    public static final int userSwitched = 1;
    public static final int currentUserChanged = userSwitched;
    public static final int familyUsersSynced = userSwitched;
    public static final int userInfoUpdated = userSwitched;
    public static final int userInfoChanged = userSwitched;
    public static final int memberInfoUpdated = userSwitched;
    public static final int USER_CHANGED = userSwitched;
    public static final int homeUserChanged = userSwitched;

    // Curve metric or member picked (args: int curve type, optional HomeUserEntity).
    public static final int curveChanged = 2;
    public static final int NOTIFICATION_USER_SWITCHED = curveChanged;
    public static final int weekCurveChanged = 3;

    // Dashboard day picked (args: Calendar.DAY_OF_WEEK, 1 = Sunday).
    public static final int selectedDayChanged = 4;
    public static final int dayOfWeekChanged = selectedDayChanged;
    public static final int currentDayChanged = selectedDayChanged;
    public static final int dayOfWeekSelected = selectedDayChanged;

    // A measurement was saved (args: health type 0 weight, 1 blood pressure, 2 glucose); one id
    // per type.
    public static final int healthDataChanged = 5;
    public static final int weightSaved = healthDataChanged;
    public static final int weightUpdated = healthDataChanged;
    public static final int recordsUpdated = healthDataChanged;
    public static final int NOTIFY_MEASURE_SAVED = 6;
    public static final int healthDataSaved = NOTIFY_MEASURE_SAVED;
    public static final int bloodPressureUpdated = NOTIFY_MEASURE_SAVED;
    public static final int measureUpdated = NOTIFY_MEASURE_SAVED;
    public static final int NOTIFICATION_GLU_UPDATED = 7;
    public static final int healthDataUpdated = NOTIFICATION_GLU_UPDATED;
    public static final int glucoseUpdated = NOTIFICATION_GLU_UPDATED;
    public static final int dataUpdated = NOTIFICATION_GLU_UPDATED;
    public static final int measureDataUpdated = 8;

    // The dashboard's health data sync ended (args: boolean success); the pages then reload.
    public static final int healthDataSynced = 9;
    public static final int dataLoaded = healthDataSynced;
    public static final int reloadList = healthDataSynced;

    // Dashboard health types edited (args: List<Integer> of shown types).
    public static final int healthTypesChanged = 10;
    public static final int cellTypesChanged = healthTypesChanged;

    // A device was stored (args: device key such as "MEASURE_BP") or the device list was loaded.
    public static final int deviceSaved = 11;
    public static final int devicesLoaded = deviceSaved;
    public static final int deviceListUpdated = deviceSaved;
    // A scanned device was picked (args: BluetoothDevice).
    public static final int deviceSelected = 12;
    public static final int DEVICE_SELECTED = deviceSelected;

    public static final int NOTIFICATION_MEASURE_EVENT = 13;
    public static final int NOTIFY_MEASURE_DATA = 14;

    // Physical bills were synced (no args).
    public static final int physicalBillsLoaded = 15;
    public static final int physicalBillChanged = physicalBillsLoaded;

    public static final int submitChangePassword = 16;
    public static final int userLoggedOut = 17;

    private static volatile NotificationCenter2 instance;

    protected NotificationCenter2() {
    }

    public static NotificationCenter2 getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter2.class) {
                if (instance == null) {
                    instance = new NotificationCenter2();
                }
            }
        }
        return instance;
    }
}
