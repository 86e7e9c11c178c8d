/*
 * Runs a bound Android service that connects to one BLE device over GATT, sends it fixed-layout
 * nine-byte commands and turns its notifications into app broadcasts. GATT callbacks do not act
 * directly: each one becomes an Intent limited to this package, and the service's own gattReceiver
 * handles the connection, discovery and notify actions. Service discovery finds the write
 * characteristic, enables notifications and starts the date sync. Each command method writes a
 * frame and then re-posts itself every 200 ms on its own Handler until the receiver sees a
 * response with the matching code in byte 1 and sets that command's done flag. Writes share one
 * 500 ms throttle and a busy flag that every broadcast helper and descriptor callback clears.
 */
package cn.drarebex.ble.sdk.grow;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import cn.drarebex.ble.sdk.BluetoothBuffer;
import cn.drarebex.ble.sdk.GrowMeasure;
import cn.drarebex.ble.sdk.LOG;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Call order matters: onBind creates the retry Handlers and registers the receiver, so no command
 * method may run before binding, and the static getters need initialize() to have set instance.
 */
public class BleGrowConnectService extends Service {
    // Command writes are skipped if the previous one was less than the interval ago
    private volatile boolean busy = false;
    /**
     * Shared by all six command methods, so a write by one command also delays the next write of
     * any other.
     */
    private long lastWriteMillis;
    /**
     * Retries fire every 200 ms but only pass this gate when more than 500 ms have passed, so a
     * command posted at t=0 is written at 0, skipped at 200 and 400, and written again at 600.
     */
    private final long commandIntervalMs = 500L;

    /**
     * Each flag is cleared when its command is prepared and set by gattReceiver when a
     * notification carries the matching code in byte 1; the retry Runnable stops once it reads
     * true.
     */
    private boolean addUserDone = false;
    private boolean deleUserDone = false;
    private boolean seleUserDone = false;
    private boolean deepDataDone = false;
    private boolean shallowDataDone = false;
    private boolean dateSyncDone = false;

    /**
     * Created in onBind with the no-argument constructor, so they post to the looper of the thread
     * that binds the service.
     */
    private Handler addUserHandler;
    private Handler deleUserHandler;
    private Handler seleUserHandler;
    private Handler deepSysHandler;
    private Handler shallowSysHandler;
    private Handler dateSyncHandler;

    /**
     * Null until handleServices finds a matching characteristic; while null, the command methods
     * only keep re-posting their retries and send nothing.
     */
    private BluetoothGattCharacteristic writeCharacteristicRef;

    /**
     * Sends the add-user frame with the user number in byte 2 and repeats every 200 ms until a
     * response with code 50 sets addUserDone.
     */
    public void AddUserBuffer(final int userNum) {
        // The retry is posted before the null check, so the loop keeps running until a connection
        // supplies writeCharacteristicRef.
        addUserHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!addUserDone) {
                    AddUserBuffer(userNum);
                }

            }
        }, 200);
        if (writeCharacteristicRef != null) {
            addUserDone = false;
            // Converting to hex and parsing it back gives the same number, e.g. 5 becomes "5" and
            // then 5; the byte cast keeps only the low 8 bits, so 300 ("12c") is stored as 0x2C.
            String hex = Long.toHexString(userNum);
            // The BluetoothBuffer array is written in place here, so bytes 2 and 8 keep their
            // values from the last call.
            byte[] buff = BluetoothBuffer.GrowAddUserBuffer;
            buff[2] = (byte) Integer.parseInt(hex, 16);
            // Byte 8 is the low 8 bits of byte 1 plus byte 2; for example, bytes 0x10 and 0x05
            // would give 0x15.
            buff[8] = (byte) (buff[1] + buff[2]);

            // A write refused by writeCharacteristic still counts, because lastWriteMillis is
            // updated no matter what the call returns.
            if (System.currentTimeMillis() - lastWriteMillis > commandIntervalMs) {
                writeCharacteristicRef.setValue(buff);
                writeCharacteristic(writeCharacteristicRef);
                lastWriteMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Same retry and encoding scheme as AddUserBuffer, using the deep-data frame; the loop stops
     * when a response with code 6A arrives.
     */
    public void DeepSysBuffer(final int userNum) {

        deepSysHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!deepDataDone) {
                    DeepSysBuffer(userNum);
                }
            }
        }, 200);

        if (writeCharacteristicRef != null) {
            deepDataDone = false;
            String hex = Long.toHexString(userNum);
            byte[] buff = BluetoothBuffer.GrowDataDeepBuffer;
            buff[2] = (byte) Integer.parseInt(hex, 16);
            buff[8] = (byte) (buff[1] + buff[2]);

            if (System.currentTimeMillis() - lastWriteMillis > commandIntervalMs) {
                writeCharacteristicRef.setValue(buff);
                writeCharacteristic(writeCharacteristicRef);
                lastWriteMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Same scheme with the delete-user frame; stops on response code 51.
     */
    public void DeleUserBuffer(final int userNum) {

        deleUserHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!deleUserDone) {
                    DeleUserBuffer(userNum);
                }

            }
        }, 200);
        if (writeCharacteristicRef != null) {
            deleUserDone = false;
            String hex = Long.toHexString(userNum);
            byte[] buff = BluetoothBuffer.GrowDeleUserBuffer;
            buff[2] = (byte) Integer.parseInt(hex, 16);
            buff[8] = (byte) (buff[1] + buff[2]);

            if (System.currentTimeMillis() - lastWriteMillis > commandIntervalMs) {
                writeCharacteristicRef.setValue(buff);
                writeCharacteristic(writeCharacteristicRef);
                lastWriteMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Same scheme with the select-user frame; stops on response code 52.
     */
    public void SeleUserBuffer(final int userNum) {
        seleUserHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!seleUserDone) {
                    SeleUserBuffer(userNum);
                }

            }
        }, 200);
        if (writeCharacteristicRef != null) {
            seleUserDone = false;
            String hex = Long.toHexString(userNum);
            byte[] buff = BluetoothBuffer.GrowSeleUserBuffer;
            buff[2] = (byte) Integer.parseInt(hex, 16);
            buff[8] = (byte) (buff[1] + buff[2]);

            if (System.currentTimeMillis() - lastWriteMillis > commandIntervalMs) {
                writeCharacteristicRef.setValue(buff);
                writeCharacteristic(writeCharacteristicRef);
                lastWriteMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Same scheme with the shallow-data frame; stops on response code 61.
     */
    public void ShallowSysBuffer(final int userNum) {
        shallowSysHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!shallowDataDone) {
                    ShallowSysBuffer(userNum);
                }
            }
        }, 200);
        if (writeCharacteristicRef != null) {
            shallowDataDone = false;
            String hex = Long.toHexString(userNum);
            byte[] buff = BluetoothBuffer.GrowDataShallowBuffer;
            buff[2] = (byte) Integer.parseInt(hex, 16);
			/* checksum */
            buff[8] = (byte) (buff[1] + buff[2]);

            if (System.currentTimeMillis() - lastWriteMillis > commandIntervalMs) {
                writeCharacteristicRef.setValue(buff);
                writeCharacteristic(writeCharacteristicRef);
                lastWriteMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sends the current local date and time and repeats every 200 ms until a response with code 60
     * sets dateSyncDone. It is started from service discovery, and a disconnect stops it by
     * setting that flag.
     */
    public void SynchronizeDateBuffer() {

        dateSyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dateSyncDone) {
                    SynchronizeDateBuffer();
                }
            }
        }, 200);

        if (writeCharacteristicRef != null) {
            dateSyncDone = false;
            Calendar calendar = Calendar.getInstance();// 取当时系统日期
            byte[] buff = BluetoothBuffer.GrowSynchronizeDateBuffer;
            int dat = calendar.get(Calendar.YEAR);
            // Keeps the last two decimal digits of the year, e.g. 2024 gives "24", and 24 is
            // stored in byte 2.
            int year = Integer.valueOf(String.valueOf(dat).substring(2));
            buff[2] = (byte) Integer.parseInt(Long.toHexString(year), 16);

            int day = calendar.get(Calendar.DAY_OF_YEAR);
            // The day of year is left-padded to four hex digits so it always splits into two
            // bytes, e.g. day 300 gives "12c" and then "012c".
            String dayHex = Long.toHexString(day);
            if (dayHex.length() == 1) {
                dayHex = "000" + dayHex;
            } else if (dayHex.length() == 2) {
                dayHex = "00" + dayHex;
            } else if (dayHex.length() == 3) {
                dayHex = "0" + dayHex;
            }
            // For "012c" the high byte is 0x01 and the low byte is 0x2C (44); these go in bytes 3
            // and 4.
            String dayHighHex = dayHex.substring(0, 2);
            buff[3] = (byte) Integer.parseInt(dayHighHex, 16);
            int dayHigh = Integer.valueOf(dayHighHex, 16);

            String dayLowHex = dayHex.substring(2, 4);
            buff[4] = (byte) Integer.parseInt(dayLowHex, 16);
            int dayLow = Integer.valueOf(dayLowHex, 16);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Hour, minute and second each make the hex round trip and come back unchanged, since
            // all are below 256.
            buff[5] = (byte) Integer.parseInt(Long.toHexString(hour), 16);

            int minute = calendar.get(Calendar.MINUTE);
            buff[6] = (byte) Integer.parseInt(Long.toHexString((minute)), 16);

            int second = calendar.get(Calendar.SECOND);
            buff[7] = (byte) Integer.parseInt(Long.toHexString(second), 16);
			/* checksum */
            String sumHex = Long.toHexString(96 + year + dayHigh + dayLow + hour + minute + second);
            // Only the last two hex digits are kept, i.e. the sum modulo 256. Because the sum is
            // at least 96, the string always has at least two characters.
            String checksumHex = sumHex.substring(sumHex.length() - 2, sumHex.length());
            buff[8] = (byte) Integer.parseInt(checksumHex, 16);

            if (System.currentTimeMillis() - lastWriteMillis > commandIntervalMs) {
                writeCharacteristicRef.setValue(buff);
                writeCharacteristic(writeCharacteristicRef);
                lastWriteMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Assigned only in initialize(), so the static getters return or dereference null before that
     * call.
     */
    private static BleGrowConnectService instance = null;
    private boolean connected = false;

    public static BluetoothGatt getBtGatt() {
        return instance.bluetoothGatt;
    }

    public static BluetoothManager getBtManager() {
        return instance.bluetoothManager;
    }

    public static BleGrowConnectService getInstance() {
        return instance;
    }

    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Assigned in connect() and set to null by close(), which the GATT callback also calls.
     */
    private volatile BluetoothGatt bluetoothGatt = null;

    /**
     * Every callback here either broadcasts or clears busy. Notifications reach gattReceiver as
     * ACTION_DATA_NOTIFY with the bytes encoded as a dash-separated hex string.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastCharacteristic("cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY", characteristic, BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcastCharacteristic("cn.drarebex.ble.sdk.ACTION_DATA_READ", characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            broadcastCharacteristic("cn.drarebex.ble.sdk.ACTION_DATA_WRITE", characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // After close() has nulled the field, late state callbacks from the old connection are
            // ignored.
            if (bluetoothGatt == null) {
                LOG.logE("BleGrowConnectService", "mBluetoothGatt not created!");
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            String address = device.getAddress();
            LOG.logD("BleGrowConnectService", "onConnectionStateChange (" + address + ") " + newState + " status: " + status);

            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // A connect reported with status 133 is torn down and reported exactly
                        // like a disconnect, so the receiver clears its connected state.
                        if (status == 133) {
                            disconnect();
                            close();
                            broadcastStatus("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED", address, status);
                        } else {
                            // The disconnect path left dateSyncDone set to true; resetting it lets
                            // the date-sync loop started after discovery keep retrying on this
                            // connection.
                            dateSyncDone = false;
                            broadcastStatus("cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED", address, status);
                            // The result comes back through onServicesDiscovered, which broadcasts
                            // to gattReceiver, and the receiver then calls handleServices.
                            bluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        disconnect();
                        close();
                        broadcastStatus("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED", address, status);
                        break;
                    default:
                        LOG.logE("BleGrowConnectService", "New state not processed: " + newState);
                        break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Clears the busy flag set by setCharacteristicNotification so that later writes pass
            // checkReady.
            busy = false;
            LOG.logI("BleGrowConnectService", "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completes the descriptor write from setCharacteristicNotification. Until it arrives,
            // busy makes the first date-sync writes fail, and the retry loop covers that.
            busy = false;
            LOG.logI("BleGrowConnectService", "onDescriptorWrite");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            broadcastStatus("cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED", device.getAddress(), status);
        }

    };

    /**
     * Encodes each byte as two uppercase hex digits followed by a dash, e.g. {0xFF, 0xA5, 0x01}
     * becomes "FF-A5-01-"; split("-") then drops the trailing empty field.
     */
    private void broadcastCharacteristic(String action, BluetoothGattCharacteristic characteristic, int status) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        byte[] data = characteristic.getValue();
        // Frames shorter than 8 bytes are broadcast without EXTRA_DATA, and the receiver's null
        // check then skips them.
        if (data != null && data.length >= 8) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X ", byteChar).trim() + "-");
            }
            intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", stringBuilder.toString());
        }
        sendBroadcast(intent);
        // Read and write completions also come through here, so this is where busy is released
        // after readCharacteristic or writeCharacteristic.
        busy = false;
    }

    /**
     * Sends a parsed GrowMeasure as an extra. The action is not in this service's filter, so only
     * other receivers in the package get it.
     */
    private void broadcastMeasure(String action, GrowMeasure model) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("cn.drarebex.ble.sdk.Measure_DATA", model);
        sendBroadcast(intent);
        busy = false;
    }

    /**
     * Reports the connect or disconnect result text to other receivers in the package; this
     * service does not listen for the action.
     */
    private void broadcastDisplay(String action, String data) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("cn.drarebex.ble.sdk.Display_DATA", data);
        sendBroadcast(intent);
        busy = false;
    }

    /**
     * Carries the device address and GATT status. All three connection actions are in
     * createIntentFilter, so gattReceiver handles them.
     */
    private void broadcastStatus(String action, String address, int status) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("cn.drarebex.ble.sdk.EXTRA_ADDRESS", address);
        intent.putExtra("cn.drarebex.ble.sdk.EXTRA_STATUS", status);
        sendBroadcast(intent);
        busy = false;
    }

    /**
     * Searches two known services. In the first, notifications are enabled on one characteristic
     * and writes go to another. In the second, one characteristic is used for both. If both
     * services are present, the later match in the list sets writeCharacteristicRef.
     */
    private void handleServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().toString().equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().trim().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                        setCharacteristicNotification(characteristic, true);
                    }
                    if (characteristic.getUuid().toString().trim().equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
                        writeCharacteristicRef = characteristic;
                    }
                }
            }
            if (gattService.getUuid().toString().equals("0000ffb0-0000-1000-8000-00805f9b34fb")) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().trim().equals("0000ffb2-0000-1000-8000-00805f9b34fb")) {
                        setCharacteristicNotification(characteristic, true);
                    }
                    if (characteristic.getUuid().toString().trim().equals("0000ffb2-0000-1000-8000-00805f9b34fb")) {
                        writeCharacteristicRef = characteristic;
                    }
                }
            }
        }
    }

    // 广播接收器
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED".equals(action)) {
                // The connected flag follows the broadcasts, not the GATT state, and ismConnect()
                // reports it.
                connected = true;
                broadcastDisplay("cn.drarebex.ble.sdk.ACTION_Display_DATA", "result-status-connect");
            } else if ("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED".equals(action)) {
                connected = false;
                broadcastDisplay("cn.drarebex.ble.sdk.ACTION_Display_DATA", "result-status-disconnect");
                // Setting this stops the date-sync retry loop after a disconnect. The other retry
                // loops are removed from their handlers here.
                dateSyncDone = true;
                removeRetries();
            } else if ("cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // handleServices must run first so that writeCharacteristicRef is set before the
                // date-sync write is attempted.
                handleServices(getSupportedGattServices());
                SynchronizeDateBuffer();
            } else if ("cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY".equals(action)) {
                String data = intent.getStringExtra("cn.drarebex.ble.sdk.EXTRA_DATA");
                if (data != null) {
                    LOG.logD("DIS", data);
                    // Each entry is one byte as two hex digits; index 1 holds the response code
                    // that chooses the branches below.
                    String[] bufferReturns = data.split("-");
                    if (bufferReturns[1].equals("50")) {
                        addUserDone = true;
                    }
                    if (bufferReturns[1].equals("51")) {
                        deleUserDone = true;
                    }
                    if (bufferReturns[1].equals("52")) {
                        seleUserDone = true;
                    }
                    if (bufferReturns[1].equals("60")) {
                        dateSyncDone = true;
                    }
                    if (bufferReturns[1].equals("61")) {
                        shallowDataDone = true;
                    }
                    if (bufferReturns[1].equals("6A")) {
                        deepDataDone = true;
                    }

                    if (bufferReturns[1].equals("A5")) {
                        GrowMeasure measureResultdata = new GrowMeasure();
                        // Values span two bytes, read high byte first, e.g. "01" and "F4" give
                        // 0x01F4 = 500.
                        measureResultdata.setWeightKg(Integer.valueOf((bufferReturns[2] + bufferReturns[3]), 16));
                        measureResultdata.setWeightLb(Integer.valueOf((bufferReturns[4] + bufferReturns[5]), 16));
                        measureResultdata.setHeightCm(Integer.valueOf((bufferReturns[6] + bufferReturns[7]), 16));
                        // Only A0 in byte 10 marks the reading as not stable; any other value
                        // counts as stable. This branch reads up to index 10, so the frame must
                        // have at least 11 bytes.
                        if (bufferReturns[10].equals("A0"))
                            measureResultdata.setIfStable(false);
                        else {
                            measureResultdata.setIfStable(true);
                        }
                        // Byte 8 sets both the unit and the symbol flag: 01/03 give kg and 02/04
                        // give lb, with 01 and 02 setting the flag to true. Any other value leaves
                        // both unset.
                        if (bufferReturns[8].equals("01")) {
                            measureResultdata.setUnitType(GrowMeasure.UnitTypeEnum.kgUnit);
                            measureResultdata.setSymbol(true);
                        } else if (bufferReturns[8].equals("03")) {
                            measureResultdata.setUnitType(GrowMeasure.UnitTypeEnum.kgUnit);
                            measureResultdata.setSymbol(false);
                        } else if (bufferReturns[8].equals("02")) {
                            measureResultdata.setUnitType(GrowMeasure.UnitTypeEnum.lbUnit);
                            measureResultdata.setSymbol(true);
                        } else if (bufferReturns[8].equals("04")) {
                            measureResultdata.setUnitType(GrowMeasure.UnitTypeEnum.lbUnit);
                            measureResultdata.setSymbol(false);
                        }
                        measureResultdata.setDataType(GrowMeasure.DataTypeEnum.DataTypeWeigh);
                        broadcastMeasure("cn.drarebex.ble.sdk.ACTION_Measure_DATA", measureResultdata);
                    }

                    if (bufferReturns[1].equals("75")) {
                        // History frames are parsed only when byte 0 is FF; frames with code 75
                        // and any other first byte are ignored.
                        if (bufferReturns[0].equals("FF")) {
                            GrowMeasure measureResultdata = new GrowMeasure();
                            // The year is stored as an offset from 2000, e.g. "18" is 24 and gives
                            // 2024.
                            int year = (Integer.valueOf(bufferReturns[2], 16) + 2000);
                            // Bytes 3 and 4 hold a two-byte day count, read high byte first as
                            // elsewhere.
                            int day = Integer.valueOf((bufferReturns[3] + bufferReturns[4]), 16);
                            Calendar mCalendar = Calendar.getInstance();
                            mCalendar.set(Calendar.YEAR, year);
                            mCalendar.set(Calendar.DAY_OF_YEAR, day);
                            mCalendar.set(Calendar.MONTH, (Calendar.JANUARY));
                            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                            mCalendar.set(Calendar.MINUTE, 0);
                            mCalendar.set(Calendar.SECOND, 0);
                            measureResultdata.setHistoryDate(mCalendar.getTime());

                            // Bytes 5 to 11 hold weight and height (two bytes each), then one byte
                            // each for the user number, the record number and the record count.
                            measureResultdata.setHistoryWeightKg(Integer.valueOf((bufferReturns[5] + bufferReturns[6]), 16));
                            measureResultdata.setHistoryHeightCm(Integer.valueOf((bufferReturns[7] + bufferReturns[8]), 16));
                            measureResultdata.setHistoryUserSerimal(Integer.valueOf(bufferReturns[9], 16));
                            measureResultdata.setHistoryDataSerimal(Integer.valueOf(bufferReturns[10], 16));
                            measureResultdata.setHistoryDataAmount(Integer.valueOf(bufferReturns[11], 16));
                            measureResultdata.setDataType(GrowMeasure.DataTypeEnum.DataTypeHistory);
                            broadcastMeasure("cn.drarebex.ble.sdk.ACTION_Measure_DATA", measureResultdata);
                        }

                    }
                }
            }
        }
    };

    /**
     * Only the connection, discovery and notify actions are handled here; read and write
     * completions are broadcast but this service does not receive them.
     */
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED");
        intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY");
        return intentFilter;
    }

    /**
     * busy is true from the start of a GATT operation until a callback clears it, so while one is
     * in flight, reads, writes and notification changes are refused.
     */
    private boolean checkReady() {
        if (bluetoothAdapter == null) {
            LOG.logW("BleGrowConnectService", "BluetoothAdapter not initialized");
            return false;
        } else if (bluetoothGatt == null) {
            LOG.logW("BleGrowConnectService", "BluetoothGatt not initialized");
            return false;
        } else if (busy) {
            LOG.logW("BleGrowConnectService", "LeService busy");
            return false;
        }
        return true;
    }

    /**
     * Releases the GATT client and nulls the field, which makes later state callbacks return early
     * and makes checkReady fail.
     */
    public void close() {
        if (bluetoothGatt != null) {
            LOG.logI("BleGrowConnectService", "close");
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Returns true only after a new connectGatt call has been started; the connection result
     * arrives later through onConnectionStateChange.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            LOG.logW("BleGrowConnectService", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // A new connection is only opened when the system reports the device as disconnected; in
        // any other state the method logs and returns false.
        int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            // A GATT object left over from an earlier link is shut down first, so only one client
            // object is open at a time.
            if (bluetoothGatt != null) {
                disconnect();
                close();
            }
            if (device == null) {
                LOG.logW("BleGrowConnectService", "Device not found.  Unable to connect.");
                return false;
            }
            LOG.logD("BleGrowConnectService", "Create a new GATT connection.");
            /*
             * We want to directly connect to the device, so we are setting the autoConnect parameter to false.
             */
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
            return true;
        } else {
            LOG.logW("BleGrowConnectService", "Attempt to connect in state: " + connectionState);
            return false;
        }
    }

    /**
     * Only requests the disconnect; the STATE_DISCONNECTED callback then closes the client and
     * broadcasts the event.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            LOG.logW("BleGrowConnectService", "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Returns null before connect() or after close(); handleServices treats null as nothing to do.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null)
            return null;
        return bluetoothGatt.getServices();
    }

    /**
     * Sets the static instance and fills in the manager and adapter; returns false if the system
     * Bluetooth service or its adapter is not available.
     */
    public boolean initialize() {
        LOG.logD("BleGrowConnectService", "initialize");
        instance = this;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LOG.logE("BleGrowConnectService", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LOG.logE("BleGrowConnectService", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Compares the locally cached value of the standard client characteristic configuration
     * descriptor (0x2902) and does not read it from the device.
     */
    public boolean isNotificationEnabled(BluetoothGattCharacteristic characteristic) {
        if (!checkReady())
            return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null)
            return false;
        return Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public boolean ismConnect() {
        return connected;
    }

    /**
     * Lets a client bound in the same process get the service object directly.
     */
    public class LocalBinder extends Binder {
        public BleGrowConnectService getService() {
            return BleGrowConnectService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Fetches the manager and adapter again here, so connect() works after binding even if
        // initialize() was never called; the static getters still need initialize().
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // From API 33 a receiver registered at runtime must declare whether it is exported; this
        // one is not exported, so only the broadcasts sent inside the app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(gattReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gattReceiver, createIntentFilter());
        }
        addUserHandler = new Handler();
        deleUserHandler = new Handler();
        seleUserHandler = new Handler();
        deepSysHandler = new Handler();
        shallowSysHandler = new Handler();
        dateSyncHandler = new Handler();
        return binder;
    }

    @Override
    public void onDestroy() {
        // Disconnects and closes directly, without waiting for the disconnect callback.
        super.onDestroy();
        LOG.logD("BleGrowConnectService", "onDestroy() called");
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.logI("BleGrowConnectService", "Received start id " + startId + ": " + intent);
        // Sticky: the service keeps running until it is explicitly stopped.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Undoes what onBind set up: the receiver is unregistered and pending retries are removed
        // before the GATT client is closed.
        unregisterReceiver(gattReceiver);
        removeRetries();
        close();
        return super.onUnbind(intent);
    }

    /**
     * Clears every pending retry Runnable, so no command loop continues until a command method is
     * called again.
     */
    private void removeRetries() {
        addUserHandler.removeCallbacksAndMessages(null);
        deleUserHandler.removeCallbacksAndMessages(null);
        seleUserHandler.removeCallbacksAndMessages(null);
        deepSysHandler.removeCallbacksAndMessages(null);
        shallowSysHandler.removeCallbacksAndMessages(null);
        dateSyncHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Marks the service busy until onCharacteristicRead broadcasts the result and clears it.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!checkReady())
            return;
        busy = true;
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enabling takes two steps: the local callback registration with Android, then a write of the
     * configuration descriptor to the device. Returns false if either step cannot start or the
     * descriptor is missing.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (!checkReady())
            return false;
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            LOG.logW("BleGrowConnectService", "setCharacteristicNotification failed");
            return false;
        }
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (clientConfig == null)
            return false;

        if (enabled) {
            LOG.logI("BleGrowConnectService", "enable notification");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            LOG.logI("BleGrowConnectService", "disable notification");
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        // Held busy until onDescriptorWrite, which blocks any other GATT operation from starting
        // meanwhile.
        busy = true;
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!checkReady())
            return false;
        // The volatile field is read once into a local, so a close() from the callback between the
        // check and the call cannot null the object in use.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null)
            return false;
        busy = true;
        return gatt.writeCharacteristic(characteristic);
    }
}
