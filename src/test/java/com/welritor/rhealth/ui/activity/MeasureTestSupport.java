package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.contec.jar.ContecFrame;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.android.ui.Components.Switch;
import com.welritor.ble.device.BleSession;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.session.SessionToken;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.library.ui.components.ValueGridView;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.cell.HealthInfoBaseCell;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shared by the measuring tests: a signed-in account with a member to measure, devices played
 * through Robolectric's Bluetooth shadows, and what the screens show.
 */
final class MeasureTestSupport {

    /** Screens opened by a test, destroyed after it so none of them reacts in the next test. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private MeasureTestSupport() {
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Destroys the screens the test opened and signs out, so nothing carries into the next test. */
    static void leave() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        opened.clear();
        UserSession.logout();
    }

    /**
     * Signs in, makes sure the account has its own member (family sync, as the user-info screen
     * does), adds a member with the given profile and switches to it; returns its id.
     */
    static String signInWithMember(String height, String weight, String sex, String birthday) {
        Activity screen = AppTestSupport.signIn("13800000001", "123456");
        syncFamily(screen, null);
        if (DBInterface.instance().loadMy() == null) {
            syncFamily(screen, new FamilyMember.NewBuilder().withUserName("张伟").withRelationShip("0")
                    .withOnlySelf(true).addLabel(label("BIRTHDAY", "1980-01-01")).build());
        }
        JsonNode member = new FamilyMember.NewBuilder().withUserName("测量者").withRelationShip("1")
                .withOnlySelf(false).addLabel(label("HEIGHT", height)).addLabel(label("HEIGHT_UNIT", "CM"))
                .addLabel(label("WEIGHT", weight)).addLabel(label("WEIGHT_UNIT", "KG"))
                .addLabel(label("SEX", sex)).addLabel(label("BIRTHDAY", birthday)).addLabel(label("AVATAR", "0"))
                .build();
        syncFamily(screen, member);
        String id = member.get("ID").asText();
        CurrentUser.getInstance().switchUser(id);
        return id;
    }

    private static HomeUserLabelEntity label(String key, String value) {
        return new HomeUserLabelEntity.Builder().withAutoGuid().buildKey(key).buildValue(value).build();
    }

    private static void syncFamily(Activity screen, JsonNode member) {
        final boolean[] done = new boolean[1];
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
            HealthDataSync.getInstance().syncFamilyUsers(screen, callback);
        } else {
            HealthDataSync.getInstance().syncFamilyUsers(screen, member, callback);
        }
        AppTestSupport.idleUntil(() -> done[0], 10000);
    }

    /** The member's stored rows of the key, oldest first. */
    static List<HealthInfoEntity> rows(String userId, String key) {
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key))
                .orderAsc(HealthInfoDao.Properties.createdate).list();
    }

    /** Whether the stand-in server holds the member's row, asked as another device of the account would. */
    static boolean serverHas(String userId, String key, String value) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl()
                    + "index.php/Health/GetFamily_User_Health").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("X-Token", SessionToken.getInstance().getToken());
            http.getOutputStream().write("{\"LASTTIME\":0,\"HEALTHDATA\":\"[]\"}".getBytes(StandardCharsets.UTF_8));
            for (JsonNode row : new ObjectMapper().readTree(http.getInputStream())) {
                if (row.path("USERID").asText().equals(userId) && row.path("KEY").asText().equals(key)
                        && row.path("VALUE").asText().equals(value)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A device in range that advertises the given name. */
    static BluetoothDevice device(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Plays the device's side of the GATT link the app opened last: offers the service with a
     * notifying and a writable characteristic (the same one when both are equal) and connects.
     * Returns the notifying characteristic.
     */
    static BluetoothGattCharacteristic connectGatt(BluetoothDevice device, UUID service, UUID notify, UUID write) {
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
        return notifying;
    }

    static BluetoothGatt lastGatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The device sends one frame as a notification. */
    static void send(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] frame) {
        BluetoothGatt gatt = lastGatt(device);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, frame);
        AppTestSupport.idleUntil(() -> true, 0);
    }

    /**
     * The device's end of the serial link the app opens next (Robolectric hands out one shared
     * socket): reads the app's commands and writes the device's replies, ContecFrame frames.
     */
    static final class SerialLink {
        private final BluetoothSocket socket;

        SerialLink(BluetoothDevice device) throws IOException {
            ShadowBluetoothDevice.reset();
            socket = device.createRfcommSocketToServiceRecord(BleSession.SPP_UUID);
        }

        /** The id of the next command the app writes. */
        int command() throws IOException, InterruptedException {
            PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
            long end = System.currentTimeMillis() + 10000;
            while (sink.available() == 0) {
                assertTrue("the app sent no command", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            DataInputStream in = new DataInputStream(sink);
            while (in.readUnsignedByte() != 0xAA) {
                // skips to a frame's start
            }
            int id = in.readUnsignedByte();
            in.skipBytes(in.readUnsignedShort() + 1);
            return id;
        }

        void reply(int id, int... payload) throws IOException {
            shadowOf(socket).getInputStreamFeeder().write(ContecFrame.build(id, payload));
        }
    }

    /** Follows the activity the screen started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppTestSupport.idleUntil(() -> true, 0);
    }

    /** Sets the screen's number pickers, in order, as a user would scroll them. */
    static void pick(Activity screen, int... values) {
        shown(screen);
        List<NumberPicker> pickers = views(screen.getWindow().getDecorView(), NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
    }

    /** Waits until the screen's device row shows the device connected. */
    static void awaitConnected(Activity screen) {
        AppTestSupport.idleUntil(() -> {
            shown(screen);
            return views(screen.getWindow().getDecorView(), Switch.class).get(0).isChecked();
        }, 10000);
    }

    /** Taps the "more" end of the screen's device row. */
    static void tapMore(Activity screen) {
        shown(screen);
        BTDeviceSwitchCell row = views(screen.getWindow().getDecorView(), BTDeviceSwitchCell.class).get(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        AppTestSupport.idleUntil(() -> true, 0);
    }

    /**
     * The search screen's LE scan finds the devices; returns the screen's list once it lists the
     * given number of them.
     */
    static ListView scan(Activity search, int listed, BluetoothDevice... found) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        AppTestSupport.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000);
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        for (BluetoothDevice device : found) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        ListView list = views(search.getWindow().getDecorView(), ListView.class).get(0);
        AppTestSupport.idleUntil(() -> list.getCount() == listed, 10000);
        return list;
    }

    /** Taps the listed row of the item. */
    static void tap(ListView list, Object item) {
        shown((Activity) list.getContext());
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(item)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                AppTestSupport.idleUntil(() -> true, 0);
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** Stores the device under the key as the search screens do, and waits for the cache. */
    static void saveDevice(String key, BluetoothDevice device) {
        DeviceManager.getInstance().saveDevice(DeviceManager.getInstance().createDeviceEntity(key, device));
        AppTestSupport.idleUntil(() -> DeviceManager.getInstance().getLatestDevice(key) != null
                && device.getAddress().equals(DeviceManager.getInstance().getLatestDevice(key).getDeviceAddress()), 10000);
    }

    /** The texts the screen shows after a layout pass (lists bind their rows in it). */
    static List<String> shown(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        root.draw(new Canvas(Bitmap.createBitmap(720, 2560, Bitmap.Config.ARGB_8888)));
        return AppTestSupport.texts(root);
    }

    /** Taps the dashboard card of the type (0 weight, 1 blood pressure, 2 glucose). */
    static void tapCard(MainActivity main, int type) {
        shown(main);
        for (ListView list : views(main.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child instanceof HealthInfoBaseCell && ((HealthInfoBaseCell) child).getType() == type) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(child, position, position);
                    return;
                }
            }
        }
        throw new AssertionError("no card of type " + type);
    }

    /** Clicks the shown view whose text is the given one. */
    static void click(Activity screen, String text) {
        for (TextView view : views(screen.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                view.performClick();
                AppTestSupport.idleUntil(() -> true, 0);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + AppTestSupport.texts(screen.getWindow().getDecorView()));
    }

    /** The value texts of every value grid on the screen, in order. */
    static List<String> gridValues(Activity screen) {
        List<String> out = new ArrayList<>();
        for (ValueGridView grid : views(screen.getWindow().getDecorView(), ValueGridView.class)) {
            List<ValueGridView.Value> values = ReflectionHelpers.getField(grid, "values");
            for (ValueGridView.Value value : values) {
                out.add(value.value.toString());
            }
        }
        return out;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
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
