/*
 * Verifies that NotificationCenter2 treats each row of EVENTS as one event known by several names.
 * The test registers one observer per row under every name in that row. It then posts each name in
 * turn and expects exactly one delivery, from that row's observer. This catches a name wired to
 * the wrong event, and also an observer called twice because it is registered under several
 * aliases of one event.
 */
package com.welritor.rhealth.device;

import static org.junit.Assert.assertEquals;

import com.welritor.android.core.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenter2Test {

    /** One event per row: what is posted under any of its names reaches the observers of all of them (jobs.md §5.2). */
    private static final int[][] EVENTS = {
            {NotificationCenter2.userSwitched, NotificationCenter2.currentUserChanged, NotificationCenter2.familyUsersSynced,
                    NotificationCenter2.homeUserChanged, NotificationCenter2.USER_CHANGED, NotificationCenter2.userInfoUpdated,
                    NotificationCenter2.userInfoChanged, NotificationCenter2.memberInfoUpdated},
            {NotificationCenter2.curveChanged, NotificationCenter2.NOTIFICATION_USER_SWITCHED},
            {NotificationCenter2.selectedDayChanged, NotificationCenter2.dayOfWeekChanged, NotificationCenter2.currentDayChanged,
                    NotificationCenter2.dayOfWeekSelected},
            {NotificationCenter2.healthDataChanged, NotificationCenter2.weightSaved, NotificationCenter2.weightUpdated,
                    NotificationCenter2.recordsUpdated},
            {NotificationCenter2.NOTIFY_MEASURE_SAVED, NotificationCenter2.healthDataSaved, NotificationCenter2.measureUpdated,
                    NotificationCenter2.bloodPressureUpdated},
            {NotificationCenter2.NOTIFICATION_GLU_UPDATED, NotificationCenter2.healthDataUpdated, NotificationCenter2.dataUpdated,
                    NotificationCenter2.glucoseUpdated},
            {NotificationCenter2.healthDataSynced, NotificationCenter2.dataLoaded, NotificationCenter2.reloadList},
            {NotificationCenter2.healthTypesChanged, NotificationCenter2.cellTypesChanged},
            {NotificationCenter2.deviceSaved, NotificationCenter2.devicesLoaded, NotificationCenter2.deviceListUpdated},
            {NotificationCenter2.physicalBillsLoaded, NotificationCenter2.physicalBillChanged},
    };

    @Test
    public void aNameReachesTheObserversOfAllNamesOfItsEventAndNoOtherEvents() {
        // a centre of its own: the app's one keeps the observers of screens other tests left open
        NotificationCenter2 center = new NotificationCenter2();
        // Collects the row index of each observer call. It is cleared after every post, so each
        // check sees only that post's deliveries.
        List<Integer> received = new ArrayList<>();
        List<NotificationCenter.NotificationCenterDelegate> observers = new ArrayList<>();
        for (int e = 0; e < EVENTS.length; e++) {
            // The row index is copied into a final local so the lambda can capture it, because the
            // loop variable itself keeps changing.
            final int event = e;
            observers.add((id, args) -> received.add(event));
            for (int name : EVENTS[e]) {
                // The same observer instance is added under every alias in its row.
                center.addObserver(observers.get(e), name);
            }
        }
        for (int e = 0; e < EVENTS.length; e++) {
            for (int name : EVENTS[e]) {
                // Each name is posted with no arguments, so observers receive only the name.
                center.postNotificationName(name);
                // The check runs straight after posting, so delivery must finish before
                // postNotificationName returns. A singleton list fails on zero calls, on two
                // calls, and on a call from another row.
                assertEquals(Collections.singletonList(e), received);
                received.clear();
            }
        }
    }
}
