package com.welritor.rhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarebex.ble.sdk.fat.BleSDK;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.library.ui.cell.InputCell;
import com.welritor.rhealth.server.StandInServer;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.SignInActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Shared by the tests and the start runner: the stand-in server with the app's settings pointed at
 * it, accounts signed in with their members made through the family sync, screens opened and ended
 * after the test, views found and tapped as a user would, main-looper waiting, devices played
 * through Robolectric's Bluetooth shadows, and measurement rows on this phone and on the server.
 */
public final class AppTestSupport {
    /** The GATT service of the scales and the growth meter, with its notifying and its writable characteristic. */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private static final ObjectMapper JSON = new ObjectMapper();
    /** Screens opened by the test, ended by leave so none of them hears a later test's notifications. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();
    private static StandInServer server;
    private static StandInServer ownServer;

    private AppTestSupport() {
    }

    /** The server shared by the JVM, on 127.0.0.1, started once; the app's settings point at it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        pointAt(server);
        return server;
    }

    /**
     * A server of the test's own (so a family or password made by one test is not seen by another),
     * the app's settings pointed at it; leave stops it.
     */
    public static StandInServer ownServer() throws IOException {
        leave();
        ownServer = StandInServer.start(0);
        pointAt(ownServer);
        return ownServer;
    }

    private static void pointAt(StandInServer target) {
        System.setProperty("rhealth.api.url", target.getBaseUrl() + "index.php/");
        System.setProperty("rhealth.bill.url", target.getBaseUrl());
        System.setProperty("rhealth.doc.url", target.getBaseUrl());
    }

    // Screens

    /** Starts a screen (a null intent is the screen's own); leave ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** Opens the screen that the given one started last, which must be of the type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("nothing started from " + from, next);
        Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Ends a screen that open started. */
    public static void close(Activity activity) {
        for (ActivityController<?> controller : OPEN) {
            if (controller.get() == activity) {
                OPEN.remove(controller);
                controller.pause().stop().destroy();
                return;
            }
        }
    }

    /**
     * Ends what the test leaves behind in statics that outlive it: the screens it opened, newest
     * first, the observers of notifications, the session and its own server.
     */
    public static void leave() {
        while (!OPEN.isEmpty()) {
            close(OPEN.get(OPEN.size() - 1).get());
        }
        try {
            Field observers = NotificationCenter.class.getDeclaredField("observers");
            observers.setAccessible(true);
            ((SparseArray<?>) observers.get(NotificationCenter2.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        UserSession.clearLoginInfo();
        if (ownServer != null) {
            ownServer.stop();
            ownServer = null;
        }
    }

    // Waiting

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, moving its clock on by the given time (delayed posts, animations). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, its clock moving on 50 ms a step, until the condition holds (10 s). */
    public static void advanceUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            idleFor(50);
            return condition.getAsBoolean();
        }, 10000);
    }

    /** Runs the main looper, its clock moving on, while a progress dialog shows. */
    public static void idleWhileProgress() {
        advanceUntil(() -> !(dialog() instanceof ProgressDialog) || !dialog().isShowing());
    }

    /** Waits for what a screen loads off the main thread. */
    public static <T> void assertSoon(T expected, Supplier<T> actual) {
        try {
            idleUntil(() -> expected.equals(actual.get()), 5000);
        } catch (AssertionError late) {
            Assert.assertEquals(expected, actual.get());
        }
    }

    // Accounts and members

    /**
     * Signs in through SignInActivity as a user would (the seeded accounts of the stand-in server);
     * returns the screen once the server has answered: finished when it worked.
     */
    public static SignInActivity signIn(String phone, String password) {
        server();
        return signIn(null, phone, password);
    }

    /** Types the account into the sign-in screen (opened by the intent, if given) and taps sign-in. */
    public static SignInActivity signIn(Intent intent, String phone, String password) {
        SignInActivity screen = open(SignInActivity.class, intent);
        type(screen, "手机号", phone);
        type(screen, "密码", password);
        click(screen, "登录");
        idleWhileProgress();
        return screen;
    }

    /** A new member as the profile screen sends it; labels are key, value, key, value, … */
    public static JsonNode member(String name, String relationship, boolean self, String... labels) {
        FamilyMember.NewBuilder builder = new FamilyMember.NewBuilder().withUserName(name).withRelationShip(relationship)
                .withOnlySelf(self);
        for (int i = 0; i < labels.length; i += 2) {
            builder.addLabel(new HomeUserLabelEntity.Builder().withAutoGuid().buildKey(labels[i]).buildValue(labels[i + 1])
                    .build());
        }
        return builder.build();
    }

    /** The labels of a whole profile, as the profile screen sends them (sex 1 is a man). */
    public static String[] profile(String height, String weight, String sex, String birthday) {
        return new String[]{"HEIGHT", height, "HEIGHT_UNIT", "CM", "WEIGHT", weight, "WEIGHT_UNIT", "KG", "SEX", sex,
                "BIRTHDAY", birthday, "AVATAR", "0"};
    }

    /** Sends the member (or, for null, nothing) through the family sync and waits for the reply; returns its id. */
    public static String syncFamily(JsonNode member) {
        boolean[] done = new boolean[1];
        HealthDataSync.SyncCallback callback = new HealthDataSync.SyncCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("family sync failed");
            }
        };
        if (member == null) {
            HealthDataSync.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), callback);
        } else {
            HealthDataSync.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), member, callback);
        }
        idleUntil(() -> done[0], 10000);
        return member == null ? null : member.get("ID").asText();
    }

    /** Signs in with the first seeded account (on the test's own server) and stores its own member, born 1980-05-06. */
    public static String signInWithSelf(String name) {
        signIn(null, "13800000001", "123456");
        syncFamily(member(name, "0", true, "BIRTHDAY", "1980-05-06"));
        return DBInterface.instance().loadMy().getId();
    }

    /** The dashboard as the app opens it for signInWithSelf. */
    public static MainActivity home(String name) {
        signInWithSelf(name);
        MainActivity home = open(MainActivity.class);
        idle();
        return home;
    }

    /**
     * Signs in with the seeded account the health-data tests keep to themselves (the server is
     * shared by the JVM, and rows synced to one account reach every phone of it) and stores the own
     * member (male, 175 cm, born 1990); the member becomes current. Returns its id.
     */
    public static String signInWithOwnMember(String name) {
        signIn("13800000003", "wq123456");
        String id = syncFamily(member(name, "0", true, profile("175", "70", "1", "1990-01-01")));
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

    /**
     * Signs in, gives the account the own member when it has none, adds the member 测量者 (relationship
     * 1) with the profile's labels and makes it current; returns its id.
     */
    public static String signInWithMember(String phone, String password, JsonNode self, String... profile) {
        signIn(phone, password);
        syncFamily(null);
        if (DBInterface.instance().loadMy() == null) {
            syncFamily(self);
        }
        String id = syncFamily(member("测量者", "1", false, profile));
        CurrentUser.getInstance().switchUser(id);
        return id;
    }

    /**
     * Signs in with the second seeded account, which the tests of the older screens keep to, and
     * makes 测量者 (70 kg, of the sex, height and birthday) current; the own member, when the account
     * has none, is 李娜 with the same profile. Returns the id of 测量者.
     */
    public static String signInSecondAccount(String sex, String height, String birthday) {
        String[] profile = profile(height, "70", sex, birthday);
        return signInWithMember("13800000002", "abc12345", member("李娜", "0", true, profile), profile);
    }

    // Views

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The views of the type under the root, the root included, in layout order. */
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

    /** The shown views whose text (or, for a field, hint) is the given one, in layout order. */
    private static List<View> findAll(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || view instanceof EditText && text.equals(String.valueOf(((TextView) view).getHint())))) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
        return out;
    }

    public static View find(View root, String text) {
        List<View> all = findAll(root, text, new ArrayList<>());
        if (all.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        return all.get(0);
    }

    /**
     * Taps the shown view with the text as a user would: the first such view that takes clicks
     * itself, else the list row or the nearest parent that takes them.
     */
    public static void click(View root, String text) {
        View view = null;
        for (View candidate : findAll(root, text, new ArrayList<>())) {
            if (view == null && candidate.hasOnClickListeners()) {
                view = candidate;
            }
        }
        if (view == null) {
            view = find(root, text);
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    idle();
                    return;
                }
                view = (View) view.getParent();
            }
        }
        view.performClick();
        idle();
    }

    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Types into the shown field with the hint. */
    public static void type(View root, String hint, String text) {
        for (View view : findAll(root, hint, new ArrayList<>())) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return;
            }
        }
        throw new AssertionError("no field \"" + hint + "\" in " + texts(root));
    }

    public static void type(Activity activity, String hint, String text) {
        type(activity.getWindow().getDecorView(), hint, text);
    }

    /** Types into the text field of a profile's input cell. */
    public static void input(Activity screen, int cell, String text) {
        ((InputCell) screen.findViewById(cell)).getInputView().setText(text);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    public static void clickInDialog(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }

    /** Taps the action bar's back (or menu) button, which reports id -1. */
    public static void back(Activity activity) {
        ActionBar bar = views(activity.getWindow().getDecorView(), ActionBar.class).get(0);
        views(bar, ImageView.class).get(0).performClick();
        idle();
    }

    /** Taps the action bar's menu item at the index. */
    public static void menu(Activity activity, int index) {
        views(activity.getWindow().getDecorView(), ActionBarMenuItem.class).get(index).performClick();
        idle();
    }

    /** Opens the dashboard's drawer with the action bar's menu button; returns the drawer's texts. */
    public static List<String> openDrawer(MainActivity home) {
        back(home);
        return texts(settleDrawer(home));
    }

    /** No frames are drawn here, so the drawer's slide is stepped as frames would step it. */
    public static DrawerLayout settleDrawer(MainActivity home) {
        DrawerLayout drawer = views(home.getWindow().getDecorView(), DrawerLayout.class).get(0);
        for (int i = 0; i < 40; i++) {
            idleFor(16);
            drawer.computeScroll();
        }
        return drawer;
    }

    /** Measures, lays out and draws the screen on a tall phone, so lists make and bind their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        root.draw(new Canvas(Bitmap.createBitmap(720, 2560, Bitmap.Config.ARGB_8888)));
    }

    /** The texts the screen shows after a layout pass. */
    public static List<String> shown(Activity activity) {
        layout(activity);
        return texts(activity);
    }

    // Devices

    /** A device in range that advertises the name, Bluetooth on. */
    public static BluetoothDevice device(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The device answers every LE scan running now. */
    public static void advertise(BluetoothDevice device) {
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        idle();
    }

    /**
     * Plays the device's side of the GATT link the app opened last: offers the service with a
     * notifying and a writable characteristic (the same one when both are equal) and connects.
     * Returns the notifying characteristic.
     */
    public static BluetoothGattCharacteristic connectGatt(BluetoothDevice device, UUID service, UUID notify, UUID write) {
        BluetoothGatt gatt = lastGatt(device);
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | (notify.equals(write) ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattService.addCharacteristic(notifying);
        if (!notify.equals(write)) {
            gattService.addCharacteristic(new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        return notifying;
    }

    public static BluetoothGatt lastGatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The device sends one frame as a notification, as BluetoothGatt hands it on. */
    public static void send(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] frame) {
        BluetoothGatt gatt = lastGatt(device);
        characteristic.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, frame);
        idle();
    }

    /** A frame of the body-fat scale: 0xCF type len payload sum. */
    public static byte[] scaleFrame(int type, int... payload) {
        return BleSDK.frame(type, payload);
    }

    // Measurements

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
            DBInterface.instance().insertOrUpdateHealthInfo(new HealthInfoEntity.Builder().withAutoGuid()
                    .buildKey(keyValues[i]).buildHealthtype(healthType).buildValue(keyValues[i + 1]).buildUnit("")
                    .withCreateAndFrilter(seconds).buildUpdate(seconds).withUserId(userId).build());
        }
    }

    /** The member's stored rows of the key, oldest first. */
    public static List<HealthInfoEntity> rows(String userId, String key) {
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key))
                .orderAsc(HealthInfoDao.Properties.createdate).list();
    }

    /**
     * Puts a row on the shared server as another phone of the account would upload it; updated
     * is later than the rows earlier tests left there, so the app's sync mark is below it.
     */
    public static void uploadToServer(String userId, String healthType, long created, String key, String value, long updated) {
        postHealth(JSON.createArrayNode().add(JSON.createObjectNode().put("GUID", UUID.randomUUID().toString())
                .put("HEALTHTYPE", healthType).put("KEY", key).put("VALUE", value).put("UNIT", "").put("CREATED", created)
                .put("UPDATED", updated).put("USERID", userId)));
    }

    /** Whether the shared server holds the member's row, asked as another phone of the account would. */
    public static boolean serverHas(String userId, String key, String value) {
        for (JsonNode row : postHealth(JSON.createArrayNode())) {
            if (row.path("USERID").asText().equals(userId) && row.path("KEY").asText().equals(key)
                    && row.path("VALUE").asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The server's health sync with the signed-in account's token: sends the rows, returns all it holds. */
    private static JsonNode postHealth(ArrayNode rows) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server().getBaseUrl()
                    + "index.php/Health/GetFamily_User_Health").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("X-Token", UserSession.getInstance().getToken());
            try (OutputStream out = http.getOutputStream()) {
                out.write(JSON.createObjectNode().put("LASTTIME", 0).put("HEALTHDATA", rows.toString()).toString()
                        .getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != 200) {
                throw new AssertionError("health sync refused: " + http.getResponseCode());
            }
            try (InputStream in = http.getInputStream()) {
                return JSON.readTree(in);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The values of a chart's data set, in order. */
    public static List<Float> values(DataSet<?> set) {
        List<Float> out = new ArrayList<>();
        for (Entry e : set.getYVals()) {
            out.add(e.getVal());
        }
        return out;
    }
}
