package com.welritor.rhealth;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.sync.HealthDataSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shared by the tests of the screens nothing in the app opens: a signed-in account with a member
 * made through the family sync, a scale played through Robolectric's Bluetooth shadows, and the
 * views of a screen found by text or type.
 */
public final class OrphanScreens {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private OrphanScreens() {
    }

    /**
     * Signs in with the second seeded account, makes sure it has its own member, adds a member
     * with the given profile and switches to it; returns its id.
     */
    public static String signInWithMember(String sex, String height, String birthday) {
        AppTestSupport.signIn("13800000002", "abc12345");
        sync(null);
        if (DBInterface.instance().loadMy() == null) {
            sync(member(true, sex, height, birthday));
        }
        JsonNode member = member(false, sex, height, birthday);
        sync(member);
        String id = member.get("ID").asText();
        CurrentUser.getInstance().switchUser(id);
        return id;
    }

    private static JsonNode member(boolean self, String sex, String height, String birthday) {
        return new FamilyMember.NewBuilder().withUserName(self ? "李娜" : "测量者").withRelationShip(self ? "0" : "1")
                .withOnlySelf(self).addLabel(label("HEIGHT", height)).addLabel(label("HEIGHT_UNIT", "CM"))
                .addLabel(label("WEIGHT", "70")).addLabel(label("WEIGHT_UNIT", "KG")).addLabel(label("SEX", sex))
                .addLabel(label("BIRTHDAY", birthday)).addLabel(label("AVATAR", "0")).build();
    }

    private static HomeUserLabelEntity label(String key, String value) {
        return new HomeUserLabelEntity.Builder().withAutoGuid().buildKey(key).buildValue(value).build();
    }

    private static void sync(JsonNode member) {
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
            HealthDataSync.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), callback);
        } else {
            HealthDataSync.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), member, callback);
        }
        AppTestSupport.idleUntil(() -> done[0], 10000);
    }

    /** A device in range, Bluetooth on. */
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

    /** Plays the scale's side of the GATT link the app opened last; returns its notifying characteristic. */
    public static BluetoothGattCharacteristic connectGatt(BluetoothDevice device) {
        BluetoothGatt gatt = lastGatt(device);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        return notify;
    }

    public static BluetoothGatt lastGatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The device sends one frame as a notification, as BluetoothGatt hands it on. */
    public static void notify(BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] frame) {
        BluetoothGatt gatt = lastGatt(device);
        characteristic.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, frame);
        idle();
    }

    /** A frame 0xCF type len payload sum of the body-fat scale. */
    public static byte[] scaleFrame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xCF;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        int sum = type + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for delayed posts and animations. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Follows the activity the screen started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Measures and lays out the screen on a tall phone, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    public static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        return AppTestSupport.texts(view);
    }

    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(view, type, out);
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

    /** The shown text view with exactly this text. */
    public static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + AppTestSupport.texts(root));
    }

    /** Taps the shown row or view with the text as a user would: a list row through its list. */
    public static void click(Activity activity, String text) {
        View view = text(activity.getWindow().getDecorView(), text);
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
        view.performClick();
        idle();
    }

    /** Taps the action bar's back button, which reports id -1. */
    public static void back(Activity activity) {
        ActionBar bar = views(activity.getWindow().getDecorView(), ActionBar.class).get(0);
        ImageView button = views(bar, ImageView.class).get(0);
        button.performClick();
        idle();
    }

    /** Taps the action bar's menu item at the index. */
    public static void menu(Activity activity, int index) {
        views(activity.getWindow().getDecorView(), ActionBarMenuItem.class).get(index).performClick();
        idle();
    }
}
