/*
 * Drives a blood pressure measuring screen that gets readings one of three ways and saves them for
 * the current family member. Devices flagged useContecBLE go through a BleSession running a
 * Contec08aDevice, which returns a batch of stored records. Devices flagged useBiolandBLE go
 * through BleManager, whose notifications are parsed into one live result. Manual entry takes
 * three values back from InputValueActivity. Every path writes into the shared text fields, and
 * refreshValues copies them into resultValues for the grid row. saveMeasure then persists them off
 * the main thread and finishes.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.ble.BleConnector;
import com.welritor.ble.data.PropertyBag;
import com.welritor.ble.manager.BleManager;
import com.welritor.ble.manager.protocol.BleMeasureRecord;
import com.welritor.ble.manager.protocol.BleProtocolParser;
import com.welritor.ble.manager.protocol.BpMeasureResult;
import com.welritor.ble.session.BleSession;
import com.welritor.ble.device.contec08a.Contec08aDevice;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.model.BTStatus;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.library.ui.cell.CaptionValueGridCell;
import com.welritor.rhealth.library.ui.components.ValueGridView;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.stats.HealthInfoRepository;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.activity.base.HealthMeasureActivity;
import com.welritor.rhealth.ui.cell.BPUserSwitchCell;
import com.welritor.rhealth.ui.cell.LastMeasureCell;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * device, deviceLoaded, initDevice, loadCurrentMember, stopTimer and runDelayed come from
 * HealthMeasureActivity; onDeviceLoaded and onMemberLoaded override its hooks.
 */
public class BPMeasureActivity extends HealthMeasureActivity {

    private MeasureAdapter adapter;
    private ListView listView;

    private BluetoothAdapter bluetoothAdapter;
    private BleManager bleManager;

    /**
     * Decodes raw notification bytes from the BleManager path into BleMeasureRecord objects; one
     * instance serves every notification.
     */
    private BleProtocolParser parser = new BleProtocolParser(1);

    private TextView startButton;
    private TextView saveButton;
    private TextView inputButton;
    private TextView cancelButton;

    /**
     * "----" is the placeholder until a reading arrives. saveMeasure accepts it for MBP only, so
     * the Bioland and manual paths, which never set mbpText, can still save.
     */
    private String sbpText = "----";
    private String dbpText = "----";
    private String mbpText = "----";
    private String pulseText = "----";

    /**
     * Formatted time of the previous pulse reading, shown in the last-measure row; empty when
     * there is none.
     */
    private String lastTimeText;
    /**
     * Used both to parse the time strings in Contec records and to format the previous reading's
     * time. Record times not in this minute-precision pattern fall back to a timestamp of 0.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Latest stored readings for the member, filled by loadLastValues; only the pulse entity
     * supplies lastTimeText.
     */
    private HealthInfoEntity lastSbpEntity, lastDbpEntity, lastPulseEntity;
    /**
     * Previous SBP, DBP and pulse at indices 0, 1 and 2, read by the last-measure row and passed
     * to InputValueActivity as "LastValue".
     */
    private ArrayList<String> lastValues;
    /**
     * Values returned from InputValueActivity, in the same index order as lastValues.
     */
    private ArrayList<String> inputValues;
    /**
     * Entries the grid row renders; refreshValues clears and refills this same list instance, so
     * the grid cell always binds the latest contents.
     */
    private List<ValueGridView.Value> resultValues;

    /**
     * Connection state of the device; its flags drive the switch cell, the connecting animation
     * and what the start button does.
     */
    private final BTStatus status = new BTStatus();

    /**
     * Created once in initData; connectDevice releases and reopens it for each Contec connection.
     */
    private BleSession session;
    /**
     * Raw records from the last Contec sync; the start button displays the last entry.
     */
    private List<PropertyBag> measureResults;
    /**
     * Entities built from synced Contec records, four per record, appended on each sync;
     * saveMeasure writes all of them on the Contec path.
     */
    private List<HealthInfoEntity> pendingEntities;
    /**
     * True when the last Contec sync returned at least one record; decides whether the start
     * button shows data or reports that there is none.
     */
    private boolean hasNewData;
    /**
     * Set while a manual entry is in progress; it hides the MBP grid entry and routes saveMeasure
     * to saveBloodPressure instead of the pending entities.
     */
    private boolean manualInput = false;
    /**
     * Guards the Bioland start button against a second start; see the check in the click handler.
     */
    private boolean biolandMeasuring = false;

    private FamilyMember currentMember;

    /**
     * Fires when BleManager's link is up, which happens only on the Bioland path; the view work is
     * posted with runOnUiThread.
     */
    private BleConnector.GattConnectCallback connectCallback = new BleConnector.GattConnectCallback() {
        @Override
        public void onConnected(BluetoothGatt gatt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marking connected before resetMeasure and the notify lets the switch cell
                    // show the connection and the start button return to its initial label.
                    status.onConnected();
                    resetMeasure();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };


    /**
     * Receives Bioland notifications and write confirmations.
     */
    private BleManager.BleManagerCallback bleCallback = new BleManager.BleManagerCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Parsing runs on the callback's own thread; only the view update is posted, with the
            // result captured as a final local.
            final BleMeasureRecord record = parser.parse(characteristic.getValue());
            // Type 3 records are cast to BpMeasureResult and fill SBP, DBP and pulse. mbpText is
            // left untouched, consistent with the grid showing MBP only for Contec devices.
            if (record.type == 3) {
                final BpMeasureResult result = (BpMeasureResult) record;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sbpText = result.getSystolic() + "";
                        dbpText = result.getDiastolic() + "";
                        pulseText = result.getPulse() + "";
                        refreshValues();

                        // Swaps the start button for save and clears biolandMeasuring so another
                        // measurement can begin later.
                        startButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);

                        adapter.notifyDataSetChanged();

                        biolandMeasuring = false;

                        Toast.makeText(getApplicationContext(), "测量完毕，请保存数据", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            // Checked for every parsed record, not only type 3; a finished record triggers
            // sendCommand(5) to the device.
            if (record.isFinished()) {
                bleManager.sendCommand(5);
            }
        }

        @Override
        public void onWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every successful write leads straight into startMeasuring; the start button also
            // calls startMeasuring directly.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //检测到写入命令成功，直接开启测量
                bleManager.startMeasuring();
            }
        }
    };

    /**
     * Starts a Contec sync: the previous session is released, the session reopened and a
     * Contec08aDevice started on it. Results come back through the callback below.
     */
    private void connectDevice(BluetoothDevice device) {
        if (session != null) {
            session.release();
        }
        session.open();
        session.start(new Contec08aDevice(this, device, new Contec08aDevice.Callback() {
            @Override
            public void onResult(Object result) {
                // Stops the base-class timer and resets the buttons with a sync label. Marking
                // connected makes the start button's next press show the synced data.
                stopTimer();

                resetMeasure();
                startButton.setText("同步数据");
                status.onConnected();

                refreshValues();
                adapter.notifyDataSetChanged();

                // Each record is a PropertyBag with SBP, DBP, PULSE and MBP entries and its time
                // as the bag's value. A null or empty list leaves hasNewData false.
                measureResults = (List<PropertyBag>) result;
                if (measureResults == null || measureResults.size() == 0) {
                    hasNewData = false;
                } else {
                    int total = measureResults.size();
                    String userId = currentMember.getUserId();
                    for (int i = 0; i < total; i++) {
                        PropertyBag content = measureResults.get(i);
                        String sbpsign = content.get("SBP");
                        String dbpsign = content.get("DBP");
                        String pulsesign = content.get("PULSE");
                        String mbpsign = content.get("MBP");
                        String time = content.getValue();

                        // The time is parsed with dateFormat and divided by 1000 to get seconds,
                        // e.g. 1,700,000,040,000 ms becomes 1,700,000,040. An unparsable time
                        // falls back to 0.
                        long timestamp;
                        try {
                            timestamp = dateFormat.parse(time).getTime() / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                            timestamp = 0;
                        }
                        // Each of the four entities gets its own guid, the "DEVICE_BLOOD_PRESSURE"
                        // type, the record's seconds for withCreateAndFrilter and buildUpdate, its
                        // indicator's unit and the member's user id.
                        HealthInfoEntity sbpEntity = new HealthInfoEntity.Builder().withAutoGuid().buildKey(HealthIndicator.SBP.getKey()).buildHealthtype("DEVICE_BLOOD_PRESSURE").buildValue(sbpsign).withCreateAndFrilter(timestamp).buildUpdate(timestamp).buildUnit(HealthIndicator.getUnit(HealthIndicator.SBP.getKey())).withUserId(userId).build();
                        HealthInfoEntity dbpEntity = new HealthInfoEntity.Builder().withAutoGuid().buildKey(HealthIndicator.DBP.getKey()).buildHealthtype("DEVICE_BLOOD_PRESSURE").buildValue(dbpsign).withCreateAndFrilter(timestamp).buildUpdate(timestamp).buildUnit(HealthIndicator.getUnit(HealthIndicator.DBP.getKey())).withUserId(userId).build();
                        HealthInfoEntity pulseEntity = new HealthInfoEntity.Builder().withAutoGuid().buildKey(HealthIndicator.PULSE.getKey()).buildHealthtype("DEVICE_BLOOD_PRESSURE").buildValue(pulsesign).withCreateAndFrilter(timestamp).buildUpdate(timestamp).buildUnit(HealthIndicator.getUnit(HealthIndicator.PULSE.getKey())).withUserId(userId).build();
                        HealthInfoEntity mbpEntity = new HealthInfoEntity.Builder().withAutoGuid().buildKey(HealthIndicator.MBP.getKey()).buildHealthtype("DEVICE_BLOOD_PRESSURE").buildValue(mbpsign).withCreateAndFrilter(timestamp).buildUpdate(timestamp).buildUnit(HealthIndicator.getUnit(HealthIndicator.MBP.getKey())).withUserId(userId).build();

                        // Entities are appended, not replaced, so a sync of two records adds eight
                        // entries to whatever is already pending.
                        pendingEntities.add(sbpEntity);
                        pendingEntities.add(dbpEntity);
                        pendingEntities.add(pulseEntity);
                        pendingEntities.add(mbpEntity);
                    }

                    // Set only after every record has been converted.
                    hasNewData = true;
                }
            }

            @Override
            public void onStateChanged(boolean state) {
            }

            @Override
            public void onError(final String error) {
                // The error is logged, then a delayed task calls onDeviceLoaded again with the
                // current device if deviceLoaded is still false, which repeats the connection
                // attempt.
                FileLog.e(error);
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!deviceLoaded) {
                            onDeviceLoaded(BPMeasureActivity.this.device);
                        }
                    }
                });
            }

        }));
    }


    private void requestBluetoothEnable() {
        // Request code 200 is matched in onActivityResult, which calls startConnection once the
        // user turns Bluetooth on.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 200);
    }

    /**
     * Creates the session, pending list and resultValues that later callbacks and refreshValues
     * rely on, so it runs first in onCreate; refreshValues here fills the grid with placeholders.
     */
    private void initData() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        loadCurrentMember();//加载当前用户

        hasNewData = false;
        session = new BleSession(this);
        pendingEntities = new ArrayList<>();
        resultValues = new ArrayList<>();
        refreshValues();
    }

    /**
     * Restores the initial buttons and placeholder text but leaves resultValues alone; the grid
     * changes only after refreshValues and notifyDataSetChanged.
     */
    private void resetMeasure() {
        startButton.setText("开始测量");
        startButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);

        inputButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);

        sbpText = "----";
        dbpText = "----";
        pulseText = "----";
        mbpText = "----";
        biolandMeasuring = false;
    }

    /**
     * SBP, DBP and pulse are always listed. MBP is added as a fourth entry only for a Contec
     * device outside manual input, so Contec shows four entries and Bioland or manual entry shows
     * three.
     */
    private void refreshValues() {
        resultValues.clear();
        resultValues.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.SBP.getKey()), sbpText, HealthIndicator.getUnit(HealthIndicator.SBP.getKey())));
        resultValues.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.DBP.getKey()), dbpText, HealthIndicator.getUnit(HealthIndicator.DBP.getKey())));
        resultValues.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.PULSE.getKey()), pulseText, HealthIndicator.getUnit(HealthIndicator.PULSE.getKey())));

        if (!manualInput && device != null && device.useContecBLE()) {
            resultValues.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.MBP.getKey()), mbpText, HealthIndicator.getUnit(HealthIndicator.MBP.getKey())));
        }
    }

    /**
     * Tears down both connection paths and marks no connection before opening the search screen,
     * so a newly chosen device starts disconnected.
     */
    private void openDeviceSearch() {
        stopMeasuring();
        bleManager.disconnect();
        bleManager.close();
        if (session != null) {
            session.release();
        }
        status.onNoConnect();
        adapter.notifyDataSetChanged();

        Intent intent = new Intent(this, BPBlueToothSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Acts as the switch: any state other than no-connection, including connecting, disconnects
     * and returns. Otherwise it checks Bluetooth support and power before connecting.
     */
    private void toggleConnection() {
        stopMeasuring();
        if (!status.isNoConnect()) {
            bleManager.disconnect();
            bleManager.close();
            status.onNoConnect();
            adapter.notifyDataSetChanged();

            if (session != null) {
                session.release();
            }

            Toast.makeText(getApplicationContext(), "血压计已断开连接", Toast.LENGTH_SHORT).show();
            return;
        }

        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
            return;
        }

        // With Bluetooth off, leftover connections are closed before asking the user to enable it;
        // the answer resumes in onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            bleManager.disconnect();
            bleManager.close();

            if (session != null) {
                session.release();
            }

            requestBluetoothEnable();
            return;
        }

        //连接已保存的设备，没有设备时打开搜索界面
        startConnection();
    }

    /**
     * Connects the saved device from the base class, or opens the search screen when there is
     * none. After either connect branch the status becomes connecting and the list refreshes, so
     * the switch cell animates.
     */
    private void startConnection() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (device != null) {
            String address = device.getDeviceAddress();
            if (device.useContecBLE()) {
                connectDevice(bluetoothAdapter.getRemoteDevice(address));
            } else if (device.useBiolandBLE()) {
                bleManager.connect(address, 1);
            }
            status.onConnecting();
            adapter.notifyDataSetChanged();

        } else {
            Intent intent = new Intent(this, BPBlueToothSearchActivity.class);
            startActivity(intent);
        }
    }


    @Override
    protected void onDeviceLoaded(DeviceEntity device) {
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            requestBluetoothEnable();
            return;
        }

        if (device.useContecBLE()) {
            connectDevice(bluetoothAdapter.getRemoteDevice(this.device.getDeviceAddress()));
        } else if (device.useBiolandBLE()) {
            bleManager.connect(device.getDeviceAddress(), 1);
        }
        status.onConnecting();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getDeviceAddress() {
        // Returns a fixed key rather than a hardware address; the device's own address comes from
        // DeviceEntity.getDeviceAddress.
        return "MEASURE_BP";
    }

    /**
     * Fetches the latest SBP, DBP and pulse for the member, passing today's day of week. Update
     * dates are in seconds and multiplied by 1000 for formatting; missing readings show as "----".
     */
    public void loadLastValues(String userId) {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        HealthInfoRepository healthInfoRepository = new HealthInfoRepository();
        lastSbpEntity = healthInfoRepository.getLatestHealthInfo(dayOfWeek, userId, HealthIndicator.SBP.getKey());
        lastDbpEntity = healthInfoRepository.getLatestHealthInfo(dayOfWeek, userId, HealthIndicator.DBP.getKey());
        lastPulseEntity = healthInfoRepository.getLatestHealthInfo(dayOfWeek, userId, HealthIndicator.PULSE.getKey());
        lastTimeText = lastPulseEntity != null ? dateFormat.format(lastPulseEntity.getUpdatedate() * 1000) : "";

        lastValues = new ArrayList<>();
        lastValues.add((lastSbpEntity != null) ? (lastSbpEntity.getValue()) : "----");
        lastValues.add((lastDbpEntity != null) ? (lastDbpEntity.getValue()) : "----");
        lastValues.add((lastPulseEntity != null) ? (lastPulseEntity.getValue()) : "----");
    }

    /**
     * Row positions in the list, assigned by resetRows; rowCount is the adapter's item count.
     */
    private int rowCount = 0;
    private int userRow;
    private int lastMeasureRow;
    private int bluetoothRow;
    private int gridRow;

    /**
     * Assigns positions in display order: user 0, bluetooth 1, grid 2 and last measurement 3,
     * which leaves rowCount at 4. The adapter must already exist because it is notified.
     */
    public void resetRows() {
        rowCount = 0;
        userRow = rowCount++;
        bluetoothRow = rowCount++;
        gridRow = rowCount++;
        lastMeasureRow = rowCount++;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMemberLoaded() {
        currentMember = getCurrentMember();
        loadLastValues(currentMember.getUserId());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
    }

    public void saveMeasure() {
        // SBP, DBP and pulse must pass NumberValidator.isDecimal, while MBP may also be the
        // placeholder. Systolic below diastolic is then rejected: 80 over 120 shows a toast and
        // nothing is saved.
        if (NumberValidator.isDecimal(sbpText) && NumberValidator.isDecimal(dbpText) && NumberValidator.isDecimal(pulseText) && (NumberValidator.isDecimal(mbpText) || mbpText.equals("----"))) {
            if (Float.parseFloat(sbpText) < Float.parseFloat(dbpText)) {
                Toast.makeText(getApplicationContext(), "收缩压不能小于舒张压！", Toast.LENGTH_SHORT).show();
                return;
            }

            // The write runs on an io thread; the notification and finish follow on the main
            // thread.
            RxObservable.just(null).observeOn(Schedulers.io()).doOnNext(new Action1<Object>() {
                @Override
                public void call(Object tab) {

                    // Manual entry takes priority. On the Contec path every pending entity is
                    // written, not just the values shown; other devices save the three text
                    // values.
                    if (manualInput) {
                        new HealthInfoRepository().saveBloodPressure(sbpText, dbpText, pulseText, currentMember.getUserId());
                    } else if (device != null && device.useContecBLE()) {
                        for (int i = 0; i < pendingEntities.size(); i++) {
                            DBInterface.instance().insertOrUpdateHealthInfo(pendingEntities.get(i));
                        }
                    } else {
                        new HealthInfoRepository().saveBloodPressure(sbpText, dbpText, pulseText, currentMember.getUserId());
                    }
                    // Sync starts after the local write, on the same io thread.
                    HealthDataSync.getInstance().syncHealthData(BPMeasureActivity.this);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {

                    // Posts NOTIFY_MEASURE_SAVED with argument 1 to observers, then closes the
                    // screen.
                    NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.NOTIFY_MEASURE_SAVED, 1);
                    finish();

                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "请输入正确的健康信息！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the manual entry started by inputButton, returning SBP, DBP and pulse at
        // indices 0, 1 and 2. A cancelled entry clears manualInput so the device paths apply
        // again.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                inputValues = data.getStringArrayListExtra("InputValue");
                sbpText = inputValues.get(0);
                dbpText = inputValues.get(1);
                pulseText = inputValues.get(2);
                refreshValues();

                adapter.notifyDataSetChanged();

                startButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);

                inputButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

            } else {
                manualInput = false;
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                startConnection();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData runs before the views, the adapter is set before resetRows
        // notifies it, and bleManager's callbacks are attached before initDevice.
        super.onCreate(savedInstanceState);
        initData();
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.NOTIFY_MEASURE_DATA);

        ActionBarLayout.LinearLayoutContainer content = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("血压测量");
        content.addView(actionBar);
        content.setBackgroundColor(0xfff0f0f0);
        setContentView(content, actionBar);

        FrameLayout frameLayout = new FrameLayout(this);

        this.listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        // The 56dp bottom margin keeps the list above the 48dp button bar pinned to the bottom.
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 8, 8, 8, 56));

        // Two equal-weight groups sit side by side. Start and save share the left slot and input
        // and cancel the right, with visibility deciding which button shows.
        LinearLayout linearLayout = new LinearLayout(this);
        {
            LinearLayout buttons = new LinearLayout(this);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            {
                startButton = new TextView(this);
                startButton.setGravity(Gravity.CENTER);
                startButton.setText("开始测量");
                startButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                startButton.setTextColor(Color.WHITE);
                startButton.setBackgroundResource(R.drawable.btn_primary);
                startButton.setClickable(true);
                startButton.setVisibility(View.VISIBLE);

                saveButton = new TextView(this);
                saveButton.setGravity(Gravity.CENTER);
                saveButton.setText("保存");
                saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                saveButton.setTextColor(Color.WHITE);
                saveButton.setBackgroundResource(R.drawable.btn_primary);
                saveButton.setClickable(true);
                saveButton.setVisibility(View.GONE);

                buttons.addView(startButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));
                buttons.addView(saveButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.f));
            }

            LinearLayout buttons2 = new LinearLayout(this);
            buttons2.setOrientation(LinearLayout.HORIZONTAL);
            {
                inputButton = new TextView(this);
                inputButton.setGravity(Gravity.CENTER);
                inputButton.setText("手动输入");
                inputButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                inputButton.setTextColor(Color.WHITE);
                inputButton.setBackgroundResource(R.drawable.btn_primary);
                inputButton.setClickable(true);

                cancelButton = new TextView(this);
                cancelButton.setGravity(Gravity.CENTER);
                cancelButton.setText("取消");
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                cancelButton.setTextColor(Color.WHITE);
                cancelButton.setBackgroundResource(R.drawable.btn_primary);
                cancelButton.setClickable(true);
                cancelButton.setVisibility(View.GONE);

                buttons2.addView(inputButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));
                buttons2.addView(cancelButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.f));
            }
            linearLayout.addView(buttons, LayoutHelper.createLinear(0, 40, 1.0f, Gravity.LEFT, 8, 0, 8, 0));
            linearLayout.addView(buttons2, LayoutHelper.createLinear(0, 40, 1.0f, Gravity.RIGHT, 8, 0, 8, 0));
        }
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));
        content.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));


        this.adapter = new MeasureAdapter(this);
        this.listView.setAdapter(adapter);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 is handled as the back action and closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
        resetRows();
        //蓝牙连接管理
        this.bleManager = new BleManager(this);
        // A failed initialize finishes the activity.
        if (!bleManager.initialize()) {
            finish();
        }
        bleManager.setConnectCallback(connectCallback);
        bleManager.setCallback(bleCallback);
        //获取连接设备
        initDevice();
        //开始测量按钮点击事件
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // On the Contec path only onResult marks the status connected, so a press here
                // follows a finished sync. With data, the last record is shown: three records
                // display index 2 while all three stay pending. Either way the status then drops
                // to no-connection.
                if (status.isConnected()) {
                    if (device.useContecBLE()) {
                        if (hasNewData) {
                            int total = measureResults.size();
                            PropertyBag lastResult = measureResults.get(total - 1); //取最后一组数据
                            sbpText = lastResult.get("SBP");
                            dbpText = lastResult.get("DBP");
                            mbpText = lastResult.get("MBP");
                            pulseText = lastResult.get("PULSE");
                            refreshValues();

                            startButton.setVisibility(View.GONE);

                            saveButton.setVisibility(View.VISIBLE);
                            inputButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);

                            Toast.makeText(getApplicationContext(),
                                    "数据同步完毕，血压计自动断开连接", Toast.LENGTH_SHORT).show();
                        } else {
                            resetMeasure();
                            refreshValues();
                            Toast.makeText(getApplicationContext(), "暂无新数据", Toast.LENGTH_SHORT).show();
                        }
                        status.onNoConnect();
                        adapter.notifyDataSetChanged();
                    } else if (device.useBiolandBLE()) {
                        // Blocks a second start while a measurement is running; the flag clears
                        // when a result arrives or the measurement is reset.
                        if (biolandMeasuring) {
                            Toast.makeText(getApplicationContext(), "测量中，请等待测量结果", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //检测蓝牙适配器
                        if (bluetoothAdapter == null) {
                            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //检测蓝牙是否开启
                        if (!bluetoothAdapter.isEnabled()) {
                            Toast.makeText(getApplicationContext(), "蓝牙连接中断，请重新开启蓝牙", Toast.LENGTH_SHORT).show();
                            status.onNoConnect();
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        //初始化测量状态
                        startButton.setText("正在测量...");
                        // The start label stays visible as a progress indicator and cancel is
                        // offered; the result arrives through bleCallback.
                        biolandMeasuring = true;
                        startButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.GONE);
                        inputButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        //开始测量
                        Toast.makeText(getApplicationContext(), "若长时间未开始测量，请重启血压计后再试", Toast.LENGTH_SHORT).show();
                        bleManager.startMeasuring();
                    }
                } else if (!status.isConnected()) {
                    Toast.makeText(BPMeasureActivity.this, "请先连接设备", Toast.LENGTH_LONG).show();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveMeasure();
            }
        });

        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // manualInput is set before launching, so refreshValues drops MBP when the values
                // come back; resetRows refreshes the list meanwhile.
                manualInput = true;
                Intent intent = new Intent(BPMeasureActivity.this, InputValueActivity.class);
                intent.putStringArrayListExtra("LastValue", lastValues);
                startActivityForResult(intent, 101);
                resetRows();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancelling disconnects a connected device and releases the session, then
                // restores the initial buttons and placeholder grid.
                manualInput = false;
                if (status.isConnected()) {
                    status.onNoConnect();
                    Toast.makeText(getApplicationContext(), "血压计已断开连接，测量时请重启后再连接", Toast.LENGTH_SHORT).show();
                    bleManager.disconnect();
                    bleManager.close();
                    if (session != null) {
                        session.release();
                    }
                }

                resetMeasure();
                refreshValues();

                resetRows();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only the user row reacts to taps, opening the family member picker.
                if (position == userRow) {
                    openFamilyGroupPicker();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the Contec session and closes BleManager before the base class teardown.
        if (session != null) {
            session.release();
        }
        bleManager.close();
        super.onDestroy();
    }

    /**
     * Maps the four row positions to cells, creating a cell when convertView is null and rebinding
     * it otherwise.
     */
    private class MeasureAdapter extends BaseAdapter {

        private Context context;

        public MeasureAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Four view types match the values 0 to 3 returned by getItemViewType.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position not matched here is the grid row, type 0.
            if (position == userRow) {
                return 1;
            } else if (position == lastMeasureRow) {
                return 2;
            } else if (position == bluetoothRow) {
                return 3;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 1) {
                if (convertView == null) {
                    convertView = new BPUserSwitchCell(context);
                }
                BPUserSwitchCell userCell = (BPUserSwitchCell) convertView;
                if (position == userRow) {
                    userCell.setIsBluetoothView(false);
                    if (currentMember != null) {
                        String avatarId = currentMember.getAvatar();
                        // A numeric avatar id is looked up in AvatarResources; any other string
                        // goes to setValue unchanged.
                        if (NumberValidator.isInteger(avatarId)) {
                            userCell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatarId)), currentMember.getUserName(), currentMember.getRelationShip());
                        } else {
                            userCell.setValue(avatarId, currentMember.getUserName(), currentMember.getRelationShip());
                        }
                    }
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = new LastMeasureCell(context);
                }
                // The cell stays unbound until loadLastValues has run.
                if (lastValues != null) {
                    LastMeasureCell cell = (LastMeasureCell) convertView;
                    cell.setSbpValue(lastValues.get(0), getResources().getColor(R.color.md_blue_600));
                    cell.setdbpValue(lastValues.get(1), getResources().getColor(R.color.md_orange_600));
                    cell.setPulseValue(lastValues.get(2), getResources().getColor(R.color.md_deep_orange_600));
                    cell.setTimeTitle(lastTimeText);
                }
            } else if (type == 0) {
                if (convertView == null) {
                    convertView = new CaptionValueGridCell(context);
                }
                CaptionValueGridCell cell = (CaptionValueGridCell) convertView;
                // Binds resultValues, so the grid shows whatever refreshValues last built.
                cell.setTitle("本次测量结果");
                cell.setBackgroundResource(R.drawable.corner_background);
                cell.setValues(resultValues);

            } else if (type == 3) {
                if (position == bluetoothRow) {
                    if (convertView == null) {
                        convertView = new BTDeviceSwitchCell(context);
                    }
                    BTDeviceSwitchCell btnCell = (BTDeviceSwitchCell) convertView;
                    // Without a saved device the cell shows fallback captions.
                    String account = device == null ? "血压计" : device.getName();
                    String title = device == null ? "暂无设备" : device.getDeviceName();

                    btnCell.bindContent(getResources().getDrawable(R.drawable.icon_bp_48), account, title);
                    // The switch and animation reflect status at bind time, so status changes
                    // appear only after notifyDataSetChanged.
                    btnCell.setSwitch(status.isConnected());
                    btnCell.setConnectingAnimation(status.isConnecting());

                    // A tap toggles the connection and the more action opens device search; both
                    // handlers are attached on every bind.
                    RxViewAction.clickNoDouble(btnCell).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            toggleConnection();
                        }
                    });
                    btnCell.setMoreDelegate(new Action1() {
                        @Override
                        public void call(Object o) {
                            openDeviceSearch();
                        }
                    });
                }
            }
            return convertView;

        }
    }
}
