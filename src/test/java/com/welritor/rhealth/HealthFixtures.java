package com.welritor.rhealth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.sync.HealthDataSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Shared by the dashboard, curve, history and report tests: a signed-in account with its own
 * member made through the app's family sync, measurement rows at given times, and views by type.
 */
public final class HealthFixtures {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private HealthFixtures() {
    }

    /**
     * Signs in with the seeded account these tests keep to themselves (the server is shared by the
     * JVM, and rows synced to one account reach every phone of it) and creates the own member
     * (male, 175 cm, born 1990) through the app's family sync; the member becomes current.
     */
    public static String signInWithOwnMember(String name) {
        AppTestSupport.signIn("13800000003", "wq123456");
        String id = syncMember(name, true);
        // Earlier tests made own members of the account too; this phone keeps only this one, so it
        // is the app's own member (loadMy) and the current one.
        for (HomeUserEntity user : DBInterface.instance().loadHomeUserByMe()) {
            if (user.getIsOnlySelf() == 1 && !user.getId().equals(id)) {
                DBInterface.instance().deleteHomeUser(user.getId());
            }
        }
        CurrentUser.getInstance().switchUser(id);
        return id;
    }

    /** A member made through HealthDataSync with the JSON UserInfoActivity builds; returns its id. */
    public static String syncMember(String name, boolean self) {
        JsonNode json = new FamilyMember.NewBuilder().withUserName(name).withRelationShip(self ? "0" : "4").withOnlySelf(self)
                .addLabel(label("AVATAR", "0")).addLabel(label("HEIGHT", "175")).addLabel(label("HEIGHT_UNIT", "CM"))
                .addLabel(label("WEIGHT", "70")).addLabel(label("WEIGHT_UNIT", "KG"))
                .addLabel(label("SEX", "1")).addLabel(label("BIRTHDAY", "1990-01-01")).build();
        final boolean[] done = {false};
        HealthDataSync.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), json, new HealthDataSync.SyncCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("family sync failed");
            }
        });
        AppTestSupport.idleUntil(() -> done[0], 10000);
        return json.get("ID").asText();
    }

    private static HomeUserLabelEntity label(String key, String value) {
        return new HomeUserLabelEntity.Builder().withAutoGuid().buildKey(key).buildValue(value).build();
    }

    /** Starts a screen; closeAll ends it, so it observes no notification of later tests. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    public static void close(Activity activity) {
        for (ActivityController<?> controller : OPEN) {
            if (controller.get() == activity) {
                OPEN.remove(controller);
                controller.pause().stop().destroy();
                return;
            }
        }
    }

    /** Ends the screens still open, newest first, and the session, which lives in statics. */
    public static void closeAll() {
        while (!OPEN.isEmpty()) {
            close(OPEN.get(OPEN.size() - 1).get());
        }
        UserSession.clearLoginInfo();
    }

    /** Local time in seconds, daysAgo days before today at hour:minute. */
    public static long at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** One measurement as the app stores it: rows of one health type sharing a time; keyValues "SBP", "130", … */
    public static void measure(String userId, String healthType, long seconds, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            DBInterface.instance().insertOrUpdateHealthInfo(row(userId, healthType, seconds, keyValues[i], keyValues[i + 1]));
        }
    }

    private static HealthInfoEntity row(String userId, String healthType, long seconds, String key, String value) {
        return new HealthInfoEntity.Builder().withAutoGuid().buildKey(key).buildHealthtype(healthType).buildValue(value)
                .buildUnit("").withCreateAndFrilter(seconds).buildUpdate(seconds).withUserId(userId).build();
    }

    /**
     * Puts a row on the stand-in server as another phone of the account would upload it; updated
     * is later than the rows earlier tests left there, so the app's sync mark is below it.
     */
    public static void uploadToServer(String userId, String healthType, long created, String key, String value, long updated)
            throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode row = json.createObjectNode().put("GUID", UUID.randomUUID().toString()).put("HEALTHTYPE", healthType)
                .put("KEY", key).put("VALUE", value).put("UNIT", "").put("CREATED", created).put("UPDATED", updated)
                .put("USERID", userId);
        String body = json.createObjectNode().put("LASTTIME", 0)
                .put("HEALTHDATA", json.createArrayNode().add(row).toString()).toString();
        HttpURLConnection http = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl()
                + "index.php/Health/GetFamily_User_Health").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("X-Token", UserSession.getInstance().getToken());
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (http.getResponseCode() != 200) {
            throw new AssertionError("upload refused: " + http.getResponseCode());
        }
        http.getInputStream().close();
    }

    /** Waits for what a screen loads off the main thread. */
    public static <T> void assertSoon(T expected, Supplier<T> actual) {
        try {
            AppTestSupport.idleUntil(() -> expected.equals(actual.get()), 5000);
        } catch (AssertionError late) {
            assertEquals(expected, actual.get());
        }
    }

    public static List<Float> values(DataSet<?> set) {
        List<Float> out = new ArrayList<>();
        for (Entry e : set.getYVals()) {
            out.add(e.getVal());
        }
        return out;
    }

    public static <T> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
