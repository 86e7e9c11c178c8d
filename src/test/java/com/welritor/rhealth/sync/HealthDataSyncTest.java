/*
 * Runs both server syncs end to end through the app's own classes. Each test signs in and stores
 * data that a sync uploads. It then deletes the account's database file and signs in again, so the
 * fresh database can only be filled from what the server sends back. The marks in the sync table
 * are read back to check what each sync recorded. ownServer runs before every test and leave after
 * it.
 */
package com.welritor.rhealth.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.SyncDao;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.stats.HealthInfoRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The two syncs with the server, through the app's own classes: what one phone sends reaches a
 * second phone (here: the same account after its local database is gone).
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDataSyncTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.ownServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.leave();
    }

    /** Signs in again as on a new phone: the account's local database is gone. */
    private static void signInOnANewPhone() {
        // Closing first means the next sign-in opens a new file instead of keeping the old
        // connection.
        DBInterface.instance().close();
        // The file name carries the account, so deleting it empties that account's local rows
        // only.
        RuntimeEnvironment.getApplication().deleteDatabase("rhealth_u1001.db");
        AppTestSupport.signIn(null, "13800000001", "123456");
    }

    /**
     * unique() yields null when no row has this key, so a sync that never wrote its mark fails
     * here with a NullPointerException.
     */
    private static long mark(String key) {
        return DBInterface.instance().openReadableDb().getSyncDao().queryBuilder()
                .where(SyncDao.Properties.key.eq(key)).unique().getUpdated();
    }

    @Test
    public void familySyncStoresTheMembersTheServerReturns() {
        AppTestSupport.signInWithSelf("张伟");
        AppTestSupport.syncFamily(AppTestSupport.member("小明", "4", false, "BIRTHDAY", "1980-05-06"));

        signInOnANewPhone();
        // An empty member list here proves that the rows found later came from the server.
        assertEquals(0, DBInterface.instance().loadHomeUserByMe().size());
        AppTestSupport.syncFamily(null);
        List<HomeUserEntity> members = DBInterface.instance().loadHomeUserByMe();
        // Two members: the signed-in person and the child uploaded before the database was
        // deleted.
        assertEquals(2, members.size());
        assertEquals("张伟", DBInterface.instance().loadMy().getName());
        HomeUserEntity child = DBInterface.instance().loadHomeUserNotMe().get(0);
        assertEquals("小明", child.getName());
        // The relation code "4" sent with the child comes back shown as the child relation text.
        assertEquals("子女", child.getRelationShipText());
        assertEquals("1980-05-06", new FamilyMember(child.getId()).getBirthday());
        assertTrue(mark("sync_home_user") > 0 && mark("sync_home_user_label") > 0);
    }

    @Test
    public void healthSyncUploadsNewRowsAndMovesTheMark() {
        String self = AppTestSupport.signInWithSelf("张伟");
        new HealthInfoRepository().saveGlucose("6.4", self);
        // The stored row's update time is what the sync mark must equal once the upload is done.
        long saved = DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder().unique().getUpdatedate();
        sync();
        assertEquals(saved, mark("sync_health_data"));

        signInOnANewPhone();
        sync();
        HealthInfoEntity row = DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder().unique();
        assertEquals("6.4", row.getValue());
        assertEquals(self, row.getUserId());
        // After the download, the mark again equals the row's own update time.
        assertEquals(saved, mark("sync_health_data"));
    }

    private static void sync() {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but must still set a flag that the wait reads.
        boolean[] done = new boolean[1];
        Activity activity = AppTestSupport.open(Activity.class);
        HealthDataSync.getInstance().syncHealthData(activity, new HealthDataSync.SyncCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        // onFailure sets nothing, so only a successful sync can end this wait before its
        // ten-second limit.
        AppTestSupport.idleUntil(() -> done[0], 10000);
    }
}
