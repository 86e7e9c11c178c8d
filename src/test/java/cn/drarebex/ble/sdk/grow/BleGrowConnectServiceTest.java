/*
 * Checks the growth-meter connect service end to end under Robolectric. A receiver collects
 * measure broadcasts, then the service is created, bound, initialised and told to connect to a
 * shadow device, and the device side of the GATT link offers its service and connects. One
 * notification frame is sent, and exactly one broadcast must arrive with a GrowMeasure whose
 * fields, read by reflection, hold the expected values.
 */
package cn.drarebex.ble.sdk.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.drarebex.ble.sdk.GrowMeasure;

import com.welritor.rhealth.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric supplies the framework and the Bluetooth shadows that the service and AppTestSupport
 * work through.
 */
@RunWith(RobolectricTestRunner.class)
public class BleGrowConnectServiceTest {

    @Test
    public void heightAndWeightFrameIsBroadcastAsTheDecodedMeasure() {
        List<GrowMeasure> measures = new ArrayList<>();
        // Registered before the frame is sent. Delivery happens on the main looper, which
        // AppTestSupport.send idles.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                measures.add((GrowMeasure) intent.getSerializableExtra("cn.drarebex.ble.sdk.Measure_DATA"));
            }
        }, new IntentFilter("cn.drarebex.ble.sdk.ACTION_Measure_DATA"), Context.RECEIVER_NOT_EXPORTED);
        BluetoothDevice meter = AppTestSupport.device("C8:FD:19:00:00:06", "Drarebex-Grow");
        ServiceController<BleGrowConnectService> controller = Robolectric.buildService(BleGrowConnectService.class).create();
        // Calls onBind directly on the created service instead of binding through a connection;
        // the LocalBinder hands back the service itself.
        BleGrowConnectService service = ((BleGrowConnectService.LocalBinder) controller.get().onBind(new Intent())).getService();
        // Both calls must succeed, so that the service has opened the GATT link which connectGatt
        // then takes as the device's latest one.
        assertTrue(service.initialize());
        assertTrue(service.connect(meter.getAddress()));
        BluetoothGattCharacteristic notify = AppTestSupport.connectGatt(meter, AppTestSupport.SERVICE,
                AppTestSupport.NOTIFY, AppTestSupport.WRITE);
        assertTrue(service.ismConnect());

        // A5: weight 65.0 kg (0x028A), 143.4 lb (0x059A), height 120.0 cm (0x04B0), kg shown, stable.
        AppTestSupport.send(meter, notify, new byte[]{(byte) 0xFD, (byte) 0xA5, 0x02, (byte) 0x8A, 0x05, (byte) 0x9A,
                0x04, (byte) 0xB0, 0x01, 0x00, (byte) 0xAA, 0x00});
        // Exactly one broadcast, so a single frame must not produce repeated measures.
        assertEquals(1, measures.size());
        GrowMeasure measure = measures.get(0);
        // Comparing two lists checks all seven fields in one assertion and prints both on a
        // mismatch. The weights and height are held in tenths, so 650 stands for 65.0 kg.
        assertEquals(Arrays.asList(650, 1434, 1200, true, true, GrowMeasure.UnitTypeEnum.kgUnit,
                GrowMeasure.DataTypeEnum.DataTypeWeigh), Arrays.asList(field(measure, "weightKg"),
                field(measure, "weightLb"), field(measure, "heightCm"), field(measure, "ifStable"),
                field(measure, "symbol"), field(measure, "unitType"), field(measure, "dataType")));
        // Unbinds and destroys the service so its connection does not outlive the test.
        controller.unbind().destroy();
    }

    private static Object field(GrowMeasure measure, String name) {
        // Reads the field by name through Robolectric's reflection helper, whatever its
        // visibility.
        return ReflectionHelpers.getField(measure, name);
    }
}
