/*
 * Runs the blood glucose measuring screen: it takes a reading from a paired Bluetooth meter or
 * from manual entry, shows it in mmol/L and mg/dL, and saves it for the current family member. Two
 * Bluetooth paths feed the same state. A BleSession driving a ContecCmssxtDevice delivers a batch
 * of stored records, while a BleManager delivers parsed characteristic notifications. Both write
 * the shared glucoseValue and mgValue strings, update the BTStatus, and swap the bottom buttons
 * from sync/manual to save/cancel. A four-row list, driven by index fields and an inner adapter,
 * renders the member, device, current result and last stored reading. onCreate must run
 * initialize, build the views, create the adapter and attach the BleManager callbacks before
 * initDevice starts the connection flow.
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
import com.welritor.ble.manager.BleManager;
import com.welritor.ble.manager.protocol.BleMeasureRecord;
import com.welritor.ble.manager.protocol.BleProtocolParser;
import com.welritor.ble.manager.protocol.GlucoseRecord;
import com.welritor.ble.session.BleSession;
import com.welritor.ble.device.cmssxt.ContecCmssxtDevice;
import com.welritor.ble.data.PropertyBag;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.model.BTStatus;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.library.ui.cell.CaptionValueGridCell;
import com.welritor.rhealth.library.ui.components.ValueGridView;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.stats.HealthInfoRepository;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.activity.base.HealthMeasureActivity;
import com.welritor.rhealth.ui.cell.BPUserSwitchCell;
import com.welritor.rhealth.ui.cell.LastGluCell;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Uses device, deviceLoaded, runDelayed, stopTimer, initDevice, getCurrentMember and
 * openFamilyGroupPicker without declaring them, so they are inherited from HealthMeasureActivity.
 */
public class GluMeasureActivity extends HealthMeasureActivity {

    private MeasureAdapter adapter;
    /**
     * Row count for the adapter. resetItemIndexes sets it, together with the four row positions
     * below.
     */
    private int itemCount;
    private int userIndex;
    private int bluetoothIndex;
    private int resultIndex;
    private int lastGluIndex;
    private ListView listView;
    private TextView syncButton;
    private TextView saveButton;
    private TextView manualButton;
    private TextView cancelButton;

    /**
     * Reading in mmol/L as display text. "----" is the placeholder that resetButtons restores.
     * saveResult only stores this value when it parses as a decimal.
     */
    private String glucoseValue = "----";
    /**
     * The same reading converted to mg/dL, always derived from glucoseValue multiplied by 18.
     */
    private String mgValue = "----";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Decodes raw characteristic bytes from the BleManager path into BleMeasureRecord objects.
     */
    private BleProtocolParser dataParser = new BleProtocolParser(2);
    private BleManager deviceManager;
    private List<ValueGridView.Value> valueList;
    private BleSession connection;
    /**
     * Raw record list from the last ContecCmssxtDevice result. The sync button reads its first
     * entry.
     */
    private List<PropertyBag> measureResults;
    /**
     * Entities built from measureResults, one per record, stamped with the current member's id.
     */
    private List<HealthInfoEntity> healthInfos;
    /**
     * True only when the latest ContecCmssxtDevice result had at least one record. It gates the
     * sync button's Contec branch.
     */
    private boolean hasResult;
    /**
     * Values returned by the manual input screen. Only the first element is used.
     */
    private List<String> inputValues;
    /**
     * Parses record timestamps in month-day hour:minute form. initialize assigns a fresh instance
     * with the same pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * A one-element list holding the last stored glucose value or "----". It is handed to the
     * manual input screen.
     */
    private ArrayList<String> lastValues;
    private HealthInfoEntity lastInfo;
    /**
     * Connection state shared by the device cell (switch and animation), the sync button and the
     * cancel button.
     */
    private final BTStatus status = new BTStatus();

    /**
     * Receives notifications on the BleManager path, used for devices where useBiolandBLE is true.
     */
    private BleManager.BleManagerCallback notifyCallback = new BleManager.BleManagerCallback() {
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleMeasureRecord record = dataParser.parse(characteristic.getValue());
            // Only records of type 3 are treated as glucose readings and cast to GlucoseRecord.
            // Other records skip the display update but still reach the completion check below.
            if (record.type == 3) {
                GlucoseRecord glucoseRecord = (GlucoseRecord) record;
                glucoseValue = glucoseRecord.getGlucose() + "";
                // mg/dL is mmol/L times 18, formatted with one decimal. For example, 5.6 becomes
                // 100.8 and is shown as "100.8".
                mgValue = decimalFormat.format(glucoseRecord.getGlucose() * 18);
                // View changes must happen on the UI thread, so the refresh is posted there
                // instead of running inside the Bluetooth callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // valueList must be rebuilt before notifyDataSetChanged, because the
                        // result cell copies it when it is rebound.
                        refreshValueGrid();
                        syncButton.setVisibility(View.GONE);
                        manualButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Once the parser marks a record complete, command 5 is sent back through the
            // BleManager. This happens whether or not the record was glucose.
            if (record.isComplete()) {
                deviceManager.sendCommand(5);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }
    };

    /**
     * Formatter with pattern "0.0", created in initialize. It must exist before any reading is
     * converted to mg/dL.
     */
    private DecimalFormat decimalFormat;
    /**
     * Current family member, set in onMemberLoaded. Record creation and saving read its user id.
     */
    private FamilyMember member;

    /**
     * Connection callback for the BleManager path. On connect it marks the status connected and
     * returns the buttons to idle, which also clears the shown values.
     */
    private BleConnector.GattConnectCallback connectionCallback = new BleConnector.GattConnectCallback() {

        @Override
        public void onConnected(final BluetoothGatt gatt) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.onConnected();
                    resetButtons();
                    adapter.notifyDataSetChanged();
                }
            });
        }

    };

    /**
     * Contec path: closes any existing session, reinitializes it, and starts a ContecCmssxtDevice
     * whose callback fills measureResults and healthInfos.
     */
    private void connectBluetoothDevice(BluetoothDevice bluetoothDevice) {
        if (null != connection) {
            connection.disconnect();
        }

        connection.initialize();

        connection.start(new ContecCmssxtDevice(this, bluetoothDevice, new ContecCmssxtDevice.Callback() {
            @Override
            public void onResult(Object result) {

                // A result arrived, so the timer kept by the base class is stopped before the
                // state is updated.
                stopTimer();

                status.onConnected();
                // resetButtons puts the sync button back on screen, so the user can pull the first
                // record into the grid.
                resetButtons();
                adapter.notifyDataSetChanged();

                measureResults = (List<PropertyBag>) result;

                // A null or empty result only clears hasResult. healthInfos keeps whatever an
                // earlier result built.
                if ((null != measureResults) && 0 != measureResults.size()) {


                    healthInfos = new ArrayList<>();
                    int len = measureResults.size();
                    String index = member.getUserId();

                    for (int i = 0; i < len; i++) {
                        PropertyBag bag = measureResults.get(i);

                        String glu = bag.get("GLU");
                        // Each record carries its glucose value under "GLU" and its timestamp text
                        // as the bag's value.
                        String timeStr = bag.getValue();

                        long time = 0;

                        try {
                            // Parsed milliseconds are divided by 1000 to give epoch seconds. If
                            // parsing fails, the stack trace is printed and time stays 0.
                            time = dateFormat.parse(timeStr).getTime() / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Each record becomes a glucose HealthInfoEntity with a new guid. The
                        // parsed time is used as its create, filter and update time, and the unit
                        // comes from the GLU indicator.
                        HealthInfoEntity record = new HealthInfoEntity.Builder().withAutoGuid()
                                .buildKey(HealthIndicator.GLU.getKey())
                                .buildHealthtype("DEVICE_BLOOD_GLUCOSE")
                                .buildValue(glu)
                                .withCreateAndFrilter(time)
                                .buildUpdate(time)
                                .buildUnit(HealthIndicator.getUnit(HealthIndicator.GLU.getKey()))
                                .withUserId(index)
                                .build();
                        healthInfos.add(record);
                    }

                    // Lets the sync button copy measureResults' first record into the display.
                    hasResult = true;
                } else {
                    hasResult = false;
                }

            }

            @Override
            public void onStateChanged(boolean connected) {

            }

            @Override
            public void onError(String errorInfo) {
                FileLog.e(errorInfo);
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!deviceLoaded) {
                            onDeviceLoaded(device);
                        }
                    }
                });
            }
        }));
    }

    /**
     * Called at the very start of onCreate. valueList must be created here before refreshValueGrid
     * clears and fills it with the two placeholder entries the result cell shows.
     */
    private void initialize() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        loadCurrentMember();
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        decimalFormat = new DecimalFormat("0.0");
        hasResult = false;
        connection = new BleSession(this);
        status.onNoConnect();
        inputValues = new ArrayList<>();
        valueList = new ArrayList<>();
        refreshValueGrid();
    }

    /**
     * Returns the bottom bar to its idle pair (sync and manual) and resets both values to "----".
     * It does not rebuild valueList, so callers that need the grid cleared must call
     * refreshValueGrid afterwards.
     */
    private void resetButtons() {
        syncButton.setText("同步数据");
        syncButton.setVisibility(View.VISIBLE);
        manualButton.setText("手动输入");
        manualButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        glucoseValue = "----";
        mgValue = "----";
    }

    /**
     * Rebuilds the two result entries, mmol/L and mg/dL, from the current strings. The list object
     * is reused, so the adapter's result cell sees the new values on its next bind.
     */
    private void refreshValueGrid() {
        valueList.clear();
        valueList.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.GLU.getKey()) + "(摩尔/升)", glucoseValue, HealthIndicator.getUnit(HealthIndicator.GLU.getKey())));
        valueList.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.GLU.getKey()) + "(毫克/分升)", mgValue, "mg/dL"));
    }

    /**
     * Request code 200 is answered in onActivityResult, where a successful enable leads to
     * connectSelectedDevice.
     */
    private void requestEnableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 200);
    }

    /**
     * Runs when the device cell is tapped. Without an adapter it shows a toast. With Bluetooth off
     * it closes both connection paths and asks to enable it. Otherwise it connects the selected
     * device.
     */
    private void toggleBluetooth() {

        stopMeasuring();

        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            //需要开启蓝牙
            deviceManager.disconnect();
            deviceManager.close();
            if (connection != null) {
                connection.disconnect();
            }
            requestEnableBluetooth();
        } else {
            connectSelectedDevice();
        }
    }

    /**
     * With no device chosen, opens the search screen instead of connecting. A device that uses
     * neither BLE path is still marked as connecting.
     */
    private void connectSelectedDevice() {
        if (device != null) {
            String address = device.getDeviceAddress();
            status.onConnecting();
            if (device.useContecBLE()) {
                connectBluetoothDevice(bluetoothAdapter.getRemoteDevice(device.getDeviceAddress()));
            } else if (device.useBiolandBLE()) {
                deviceManager.connect(address, 2);
            }
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(GluMeasureActivity.this, GLUBlueToothSearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reached from the device cell's "more" action. It closes both BLE paths, marks the state
     * unconnected and opens the search screen so another meter can be chosen.
     */
    private void disconnectAndSearch() {
        stopMeasuring();
        deviceManager.disconnect();
        deviceManager.close();
        if (connection != null) {
            connection.disconnect();
        }
        status.onNoConnect();
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(GluMeasureActivity.this, GLUBlueToothSearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDeviceLoaded(DeviceEntity device) {
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            //需要开启蓝牙
            requestEnableBluetooth();
        } else {

            if (device.useContecBLE()) {
                connectBluetoothDevice(bluetoothAdapter.getRemoteDevice(this.device.getDeviceAddress()));
            } else if (device.useBiolandBLE()) {
                deviceManager.connect(device.getDeviceAddress(), 2);
            }
            status.onConnecting();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getDeviceAddress() {
        // Returns a fixed key for this measurement type instead of a hardware address.
        return "MEASURE_GLU";
    }

    /**
     * Loads the latest stored glucose entry through HealthInfoRepository, passing the day of the
     * week (1 to 7, Sunday being 1). It keeps the entry for the last-reading row and its value, or
     * "----", for the manual input screen.
     */
    public void loadLastInfo(String userId) {
        HealthInfoRepository repository = new HealthInfoRepository();
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        lastInfo = repository.getLatestHealthInfo(day, userId, HealthIndicator.GLU.getKey());
        lastValues = new ArrayList<>();
        lastValues.add(lastInfo != null ? lastInfo.getValue() : "----");
    }

    /**
     * Uses post-increment so the rows become user 0, device 1, result 2 and last reading 3,
     * leaving itemCount at 4. notifyDataSetChanged then makes the list pick up the count.
     */
    public void resetItemIndexes() {
        itemCount = 0;
        userIndex = itemCount++;
        bluetoothIndex = itemCount++;
        resultIndex = itemCount++;
        lastGluIndex = itemCount++;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMemberLoaded() {
        member = getCurrentMember();
        loadLastInfo(member.getUserId());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
    }

    /**
     * Saves only when glucoseValue parses as a decimal, so the "----" placeholder leads to the
     * toast instead.
     */
    public void saveResult() {
        NumberValidator validator = new NumberValidator();
        if (NumberValidator.isDecimal(glucoseValue)) {
            // The map step runs on the main thread. finish only schedules the close, so the save
            // and the update notification still run after it. The subscriber then starts
            // HealthDataSync on an io thread.
            RxObservable.just(new Object[]{glucoseValue, member.getUserId()})
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Object[], Object>() {
                        @Override
                        public Object call(Object[] measure) {
                            GluMeasureActivity.this.finish();
                            HealthInfoRepository repository = new HealthInfoRepository();
                            // Stores the field value, not the array passed into the chain; both
                            // hold the same string here.
                            repository.saveGlucose(GluMeasureActivity.this.glucoseValue, member.getUserId());
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.NOTIFICATION_GLU_UPDATED, 2);
                            return null;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            HealthDataSync.getInstance().syncHealthData(GluMeasureActivity.this);
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "请输入正确的健康信息！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the manual input screen. The first returned value becomes the mmol/L
        // reading and is converted to mg/dL as in the notification path, then the save/cancel pair
        // is shown.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                inputValues = data.getStringArrayListExtra("GluInputValue");
                glucoseValue = inputValues.get(0);
                mgValue = decimalFormat.format(new Double(glucoseValue) * 18);
                refreshValueGrid();
                adapter.notifyDataSetChanged();
                syncButton.setVisibility(View.GONE);
                manualButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                connectSelectedDevice();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.NOTIFICATION_MEASURE_EVENT);

        // Must precede view creation: it fills valueList and the status that the adapter reads
        // when the list first binds.
        initialize();
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.NOTIFICATION_MEASURE_EVENT);

        ActionBarLayout.LinearLayoutContainer v = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("血糖测量");
        v.addView(actionBar);

        v.setBackgroundColor(0xfff0f0f0);

        setContentView(v, actionBar);

        FrameLayout container = new FrameLayout(this);
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        // The 56 dp bottom margin keeps the list clear of the 48 dp button bar added at the bottom
        // of the same frame.
        container.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 8.0f, 8.0f, 8.0f, 56.0f));

        LinearLayout layout = new LinearLayout(this);

        // The left slot holds sync and save, and the right slot holds manual and cancel. Code
        // elsewhere shows exactly one of each pair, switching between the idle pair and the result
        // pair.
        LinearLayout syncLayout = new LinearLayout(this);
        syncLayout.setOrientation(LinearLayout.HORIZONTAL);
        syncButton = new TextView(this);
        syncButton.setGravity(Gravity.CENTER);
        syncButton.setText("同步数据");
        syncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        syncButton.setTextColor(Color.WHITE);
        syncButton.setBackgroundResource(R.drawable.btn_primary);
        syncButton.setClickable(true);
        syncButton.setVisibility(View.VISIBLE);

        saveButton = new TextView(this);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setText("保存");
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        saveButton.setTextColor(Color.WHITE);
        saveButton.setBackgroundResource(R.drawable.btn_primary);
        saveButton.setClickable(true);
        saveButton.setVisibility(View.GONE);

        syncLayout.addView(syncButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        syncLayout.addView(saveButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // Zero width with weight 1 gives the left and right slots equal halves of the bar.
        layout.addView(syncLayout, LayoutHelper.createLinear(0, 40, 1.0f, Gravity.LEFT, 8, 0, 8, 0));

        LinearLayout manualLayout = new LinearLayout(this);
        manualLayout.setOrientation(LinearLayout.HORIZONTAL);
        manualButton = new TextView(this);
        manualButton.setGravity(Gravity.CENTER);
        manualButton.setText("手动输入");
        manualButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        manualButton.setTextColor(Color.WHITE);
        manualButton.setBackgroundResource(R.drawable.btn_primary);
        manualButton.setClickable(true);

        cancelButton = new TextView(this);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText("取消");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setBackgroundResource(R.drawable.btn_primary);
        cancelButton.setClickable(true);
        cancelButton.setVisibility(View.GONE);

        manualLayout.addView(manualButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        manualLayout.addView(cancelButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        layout.addView(manualLayout, LayoutHelper.createLinear(0, 40, 1.0f, Gravity.RIGHT, 8, 0, 8, 0));

        container.addView(layout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM));

        v.addView(container, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new MeasureAdapter(this);
        listView.setAdapter(adapter);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        // Must come after the adapter is created, because it calls notifyDataSetChanged on it.
        resetItemIndexes();

        // Requires a connected status. A Contec device with a stored result shows its first record
        // at once. The BleManager path only requests a measurement, and the value arrives later
        // through notifyCallback.
        RxViewAction.clickNoDouble(syncButton)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        if (status.isConnected()) {
                            if (device.useContecBLE() && hasResult) {
                                PropertyBag bag = measureResults.get(0);
                                glucoseValue = bag.get("GLU");
                                mgValue = decimalFormat.format(new Double(glucoseValue) * 18);
                                refreshValueGrid();
                                adapter.notifyDataSetChanged();
                                syncButton.setVisibility(View.GONE);
                                manualButton.setVisibility(View.GONE);
                                saveButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.VISIBLE);
                            } else if (device.useBiolandBLE()) {
                                deviceManager.requestMeasure();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "请先连接设备", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        RxViewAction.clickNoDouble(saveButton)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        saveResult();
                    }
                });
        // Opens manual entry with the last stored value. The result comes back to onActivityResult
        // under request 101.
        RxViewAction.clickNoDouble(manualButton)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Intent intent = new Intent(GluMeasureActivity.this, GluInputValueActivity.class);
                        intent.putStringArrayListExtra("LastValue", lastValues);
                        startActivityForResult(intent, 101);
                    }
                });
        // Discards the current reading. If a connection exists or is being made, it also closes
        // both BLE paths and marks the state unconnected, then refreshes the rows.
        RxViewAction.clickNoDouble(cancelButton)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        resetButtons();
                        refreshValueGrid();
                        if (!status.isNoConnect()) {
                            status.onNoConnect();
                            deviceManager.disconnect();
                            deviceManager.close();
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        resetItemIndexes();
                    }
                });
        // Only the member row reacts to taps, opening the family member picker.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == userIndex) {
                    openFamilyGroupPicker();
                }
            }
        });

        // If the manager reports it is not ready, finish only schedules the close. The remaining
        // setup in this method still runs.
        deviceManager = new BleManager(this);
        if (!deviceManager.isReady()) {
            finish();
        }

        deviceManager.setConnectionCallback(connectionCallback);
        deviceManager.setCallback(notifyCallback);

        // Called only after both BleManager callbacks are attached, so events from the connection
        // it starts have a receiver.
        initDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceManager.disconnect();
        deviceManager.close();
        if (connection != null) {
            connection.disconnect();
        }
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.NOTIFICATION_MEASURE_EVENT);
    }

    /**
     * Renders the four rows. getCount follows itemCount, and each row's view type is picked by
     * comparing its position with the outer index fields.
     */
    private class MeasureAdapter extends BaseAdapter {
        private List<CharSequence> items = new ArrayList<>();
        private Context context;

        public MeasureAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == userIndex) {
                return 1;
            }
            if (position == lastGluIndex) {
                return 2;
            }
            if (position == bluetoothIndex) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the four values getItemViewType returns, so recycled views are only
            // reused for rows of the same type.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (convertView == null) {
                    convertView = new CaptionValueGridCell(context);
                }
                CaptionValueGridCell cell = (CaptionValueGridCell) convertView;
                // Only the result row is configured here. It receives the shared valueList that
                // refreshValueGrid maintains.
                if (position == resultIndex) {
                    cell.setTitle("本次测量结果");
                    cell.setBackgroundResource(R.drawable.corner_background);
                    cell.setValues(valueList);
                }
            } else if (viewType == 1) {
                if (convertView == null) {
                    convertView = new BPUserSwitchCell(context);
                }
                BPUserSwitchCell cell = (BPUserSwitchCell) convertView;
                if (position == userIndex) {
                    cell.setIsBluetoothView(false);
                    if (member != null) {
                        String avatar = member.getAvatar();
                        // A numeric avatar string is treated as an index into the built-in
                        // AvatarResources. Any other string is passed to the cell as is.
                        if (NumberValidator.isInteger(avatar)) {
                            cell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)), member.getUserName(), member.getRelationShip());
                        } else {
                            cell.setValue(avatar, member.getUserName(), member.getRelationShip());
                        }
                    }
                }
            } else if (viewType == 2) {
                if (convertView == null) {
                    convertView = new LastGluCell(context);
                }

                LastGluCell cell = (LastGluCell) convertView;
                // Shows "----" when there is no stored entry or its value is null.
                if (lastInfo != null) {
                    cell.setGluValue(lastInfo.getValue() == null ? "----" : lastInfo.getValue());
                } else {
                    cell.setGluValue("----");
                }
            } else if (viewType == 3) {
                if (position == bluetoothIndex) {
                    if (convertView == null) {
                        convertView = new BTDeviceSwitchCell(context);
                    }
                    BTDeviceSwitchCell cell = (BTDeviceSwitchCell) convertView;
                    // Without a selected device, the cell shows fixed default name and subtitle
                    // texts.
                    String name = device == null ? "血糖仪" : device.getName();
                    String version = device == null ? "暂无设备" : device.getDeviceName();
                    cell.bindContent(getResources()
                            .getDrawable(R.drawable.icon_bp_48), name, version);
                    // The switch mirrors the connected state, and the animation runs while
                    // connecting.
                    cell.setSwitch(status.isConnected());
                    cell.setConnectingAnimation(status.isConnecting());
                    // Tapping the cell goes through toggleBluetooth, while the "more" action
                    // disconnects and opens the device search.
                    RxViewAction.clickNoDouble(cell)
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    toggleBluetooth();
                                }
                            });
                    cell.setMoreDelegate(new Action1() {
                        @Override
                        public void call(Object o) {
                            disconnectAndSearch();
                        }
                    });
                }
            }
            return convertView;
        }
    }
}
