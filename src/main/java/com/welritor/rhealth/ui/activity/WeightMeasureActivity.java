/*
 * Runs a weight measurement screen that connects to a Bluetooth body-fat scale through BleSDK,
 * shows live and stable readings, and saves a WeightRecord. onCreate calls initMeasure, which
 * creates the SDK and registers its connection and measurement callbacks. It then calls
 * buildLayout, which creates the views and finally calls initDevice. Connection state lives in
 * connectStatus plus the sdkReady and sdkStarting flags, which connectDevice, disconnectDevice and
 * the callbacks keep consistent. Scale readings update weightKg and measureResults, which feed the
 * ruler panel, the health item rows and saveRecord.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarebex.ble.sdk.FatMeasure;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.rx.RxObservable;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.model.BTStatus;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.activity.base.HealthMeasureActivity;
import com.welritor.rhealth.ui.cell.BPUserSwitchCell;
import com.welritor.rhealth.ui.cell.HealthItemCell;
import com.welritor.rhealth.ui.components.WeightRulerBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeightMeasureActivity extends HealthMeasureActivity {
    /**
     * Tracks the no-connect, connecting and connected states. The device switch and the click
     * handling read it, and only the methods of this class move it between states.
     */
    private final BTStatus connectStatus = new BTStatus();
    private BPUserSwitchCell userSwitchCell;
    private BTDeviceSwitchCell deviceSwitchCell;
    private WeightRulerPanel weightRulerPanel;
    private HealthItemsView healthItemsView;
    private BluetoothAdapter bluetoothAdapter;
    private BleSDK bleSdk;
    private FamilyMember familyMember;
    private DecimalFormat bmiFormat;
    /**
     * Holds the last stable reading as six strings in a fixed order: BMI, fat, hydration, muscle,
     * bone, kcal. It stays empty until such a reading arrives, and saveRecord uses that emptiness
     * to choose between a full record and a weight-only record.
     */
    private List<String> measureResults;
    private SimpleDateFormat dateFormat;
    /**
     * Current weight in kilograms, seeded in onMemberLoaded and overwritten by each scale reading.
     * Delayed ruler animations read it when they run, not when they are posted.
     */
    private float weightKg;
    /**
     * Profile height in centimetres, used as the divisor in both BMI calculations.
     */
    private float heightCm;
    /**
     * Built on first use by showDisconnectDialog and reused for later taps.
     */
    private AlertDialog disconnectDialog = null;
    /**
     * True from the init-service callback until disconnectDevice runs. While it is true,
     * connectDevice calls Connect directly instead of initialising the SDK again.
     */
    private boolean sdkReady;
    /**
     * True while InitSDK has been called and its init-service callback has not fired yet.
     */
    private boolean sdkStarting;

    /**
     * Turns the switch on only when connectStatus is connected. While connecting, the switch
     * therefore shows off together with the connecting animation; passing false skips the
     * animation call.
     */
    private void updateDeviceSwitch(boolean connecting) {
        deviceSwitchCell.setSwitch(connectStatus.isConnected());
        if (connecting) {
            deviceSwitchCell.setConnectingAnimation(true);
        }
    }

    /**
     * Marks the state as connecting first so the switch shows progress. It then either connects at
     * once or starts the SDK and defers Connect to the init callback.
     */
    private void connectDevice(final DeviceEntity device) {
        connectStatus.onConnecting();
        updateDeviceSwitch(true);
        if (!sdkReady) {
            //初始化蓝牙秤sdk
            sdkStarting = true;
            bleSdk.InitSDK(this);
            // The callback is registered after InitSDK and checks sdkStarting. If disconnectDevice
            // ran during initialisation and cleared that flag, a late callback neither marks the
            // SDK ready nor connects.
            bleSdk.setOnInitService(new BleSDK.OnInitService() {
                @Override
                public void OnInitService() {
                    if (!sdkStarting) {
                        return;
                    }
                    sdkStarting = false;
                    sdkReady = true;
                    bleSdk.Connect(device.getDeviceAddress());
                }
            });
        } else {
            bleSdk.Connect(device.getDeviceAddress());
        }

    }

    /**
     * Must run before buildLayout, because WeightRulerPanel formats its title with dateFormat. The
     * SDK callbacks below are registered once here for the whole life of the activity.
     */
    private void initMeasure() {
        loadCurrentMember();
        dateFormat = new SimpleDateFormat(getString(R.string.cn_en_time));
        connectStatus.onNoConnect();
        bleSdk = new BleSDK();
        sdkReady = false;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        measureResults = new ArrayList<String>();
        // Locale.US forces a dot as the decimal separator, so the strings it produces can be read
        // back with Float.parseFloat in saveRecord.
        bmiFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        bleSdk.setOnConnectState(new BleSDK.OnConnectState() {
            @Override
            public void OnConnectState(boolean status) {
                // Every true report sends the user's profile to the scale, but the connected state
                // and switch are set only on the first one.
                if (status) {
                    int height = Integer.parseInt(familyMember.getHeight());
                    // The first four characters of the birthday are taken as the birth year.
                    String data = familyMember.getBirthday().substring(0, 4);
                    int birthday = Integer.parseInt(data);

                    int age = Calendar.getInstance().get(Calendar.YEAR) - birthday;
                    int sex = Integer.parseInt(familyMember.getSex());
                    // Age is clamped to 10..100: a computed age of 5 is sent as 10, and one of 120
                    // is sent as 100.
                    if (age > 100) {
                        age = 100;
                    }
                    if (age < 10) {
                        age = 10;
                    }
                    // Heights stored in inches are converted and truncated, so 70 IN becomes (int)
                    // 177.8 = 177 cm. The result is then clamped to 100..250.
                    if (familyMember.getHeightUnit().equals("IN")){
                        height = (int) (height*2.54);
                    }
                    if (height > 250) {
                        height = 250;
                    }
                    if (height < 100) {
                        height = 100;
                    }
                    //将当前用户的身高、年龄、性别发送给秤
                    bleSdk.SendTestFatInfo(height, age, sex, 1);

                    if (!connectStatus.isConnected()) {
                        connectStatus.onConnected();
                        updateDeviceSwitch(false);
                    }
                } else {
                    // A false report acts only when the activity thought it was connected. It
                    // stops the SDK, so the next connection reinitialises it.
                    if (connectStatus.isConnected()) {
                        Toast.makeText(WeightMeasureActivity.this, "设备蓝牙连接断开", Toast.LENGTH_SHORT).show();
                        disconnectDevice();
                        connectStatus.onNoConnect();
                        updateDeviceSwitch(false);
                    }
                }
            }
        });

        bleSdk.setOnMeasure(new BleSDK.OnMeasure() {
            @Override
            public void OnMeasure(FatMeasure measure) {
                // Each branch posts a ruler animation delayed by one second. Because the Runnable
                // reads weightKg when it runs, a later reading within that second makes it animate
                // to the newer value.
                switch (measure.getDataType().getValue()) {
                    case 0:
                        //实时体重测试
                        weightKg = measure.getWeightKg() / 10f;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRulerPanel.animateToValue(weightKg);
                            }
                        }, 1000);
                        break;
                    case 1:
                        // Only stable type-1 readings replace measureResults; unstable ones just
                        // animate the ruler.
                        if (measure.isIfStable()) {
                            measureResults.clear();
                            weightKg = measure.getWeightKg() / 10f;
                            // BMI uses kilograms and centimetres: 65.5 / (170 × 170) × 10000 ≈
                            // 22.664, which is formatted as "22.66".
                            String bmi = bmiFormat.format((weightKg / (heightCm * heightCm)) * 10000f);
                            measureResults.add(bmi);
                            // Body-composition values also arrive in tenths and are kept as float
                            // strings, so 235 becomes "23.5".
                            String fat = measure.getFat()/10f+"";
                            measureResults.add(fat);
                            String hydration = measure.getHydration()/10f+"";
                            measureResults.add(hydration);
                            String muscle = measure.getMuscle()/10f+"";
                            measureResults.add(muscle);
                            String bone = measure.getBone()/10f+"";
                            measureResults.add(bone);
                            // Kcal is the only value stored without dividing by ten.
                            String kcal = measure.getKcal()+"";
                            measureResults.add(kcal);
                            // The list order matches the order of the health item rows, so each
                            // value lands in its own row.
                            healthItemsView.setValues(measureResults);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRulerPanel.animateToValue(weightKg);
                            }
                        }, 1000);
                        break;
                    case 2:
                        //历史体重数据
                        weightKg = measure.getHistoryWeightKg() / 10f;
                        // The ruler jumps at once to the history weight, then animates to weightKg
                        // a second later. That is the same value unless another reading arrives in
                        // between.
                        weightRulerPanel.setValue2(measure.getHistoryWeightKg() / 10f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRulerPanel.animateToValue(weightKg);
                            }
                        }, 1000);
                        break;
                }
            }
        });
    }

    /**
     * Builds the view tree. The save button is added to the outer container rather than the scroll
     * view, so it stays below the scrolling content.
     */
    private void buildLayout() {
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        container.setBackgroundColor(0xfff0f0f0);

        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setTitle("体重测量");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // -1 is handled as the back item, and 0 as the help item added below with that id.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    Intent intent = new Intent(WeightMeasureActivity.this, WeightHelpInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        actionBar.createMenu().addItem(0, R.drawable.ic_help_white_24dp);

        ScrollView scrollView = new ScrollView(this);
        // A weight of 1 lets the scroll view take all the height left between the action bar and
        // the save button.
        container.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));
        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f));

        userSwitchCell = new BPUserSwitchCell(this);
        userSwitchCell.setIsBluetoothView(false);
        contentView.addView(userSwitchCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));

        deviceSwitchCell = new BTDeviceSwitchCell(this);
        RxViewAction.clickNoDouble(deviceSwitchCell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onDeviceSwitchClick();
            }
        });
        deviceSwitchCell.setMoreDelegate(new Action1() {
            @Override
            public void call(Object o) {
                openDeviceSearch();
            }
        });
        contentView.addView(deviceSwitchCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 8));

        weightRulerPanel = new WeightRulerPanel(this);
        weightRulerPanel.setBackgroundResource(R.drawable.corner_background);
        contentView.addView(weightRulerPanel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 8));

        healthItemsView = new HealthItemsView(this);
        healthItemsView.setBackgroundResource(R.drawable.corner_background);
        contentView.addView(healthItemsView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 0));

        TextView actionButton = new TextView(getApplicationContext());
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        actionButton.setTextColor(0xffffffff);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundResource(R.drawable.btn_primary);
        actionButton.setClickable(true);
        actionButton.setText("保存");
        container.addView(actionButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 8, 8, 8, 8));

        userSwitchCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFamilyGroupPicker();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });

        // initDevice runs last, once every view field that refreshDisplay and updateDeviceSwitch
        // dereference has been assigned.
        initDevice();
    }

    /**
     * Redraws the member, the device and the ruler from the current fields. A null device shows
     * fixed placeholder texts.
     */
    private void refreshDisplay() {
        if (familyMember != null) {
            String avatar = familyMember.getAvatar();
            // A numeric avatar is treated as an index into AvatarResources; any other value is
            // passed to the cell as it stands.
            if (NumberValidator.isInteger(avatar)) {
                userSwitchCell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)), familyMember.getUserName(), familyMember.getRelationShip());
            } else {
                userSwitchCell.setValue(avatar, familyMember.getUserName(), familyMember.getRelationShip());
            }
        }

        String deviceName = device == null ? "体重秤" : device.getName();
        String deviceAddress = device == null ? "暂无设备" : device.getDeviceName();
        deviceSwitchCell.bindContent(getResources().getDrawable(R.drawable.icon_weight_48), deviceName, deviceAddress);
        // Sets the ruler to the current weightKg without animation.
        weightRulerPanel.setValue2(weightKg);
    }

    /**
     * Does nothing unless the SDK was initialised or is initialising, so repeated calls have no
     * effect.
     */
    private void disconnectDevice() {
        if (sdkReady) {
            bleSdk.Disconnect();
            bleSdk.stopSDK(WeightMeasureActivity.this);
            sdkReady = false;
        } else if (sdkStarting) {
            bleSdk.stopSDK(WeightMeasureActivity.this);
        }
        sdkStarting = false;
    }

    /**
     * Request code 200 is the one onActivityResult checks to resume connecting after the user
     * enables Bluetooth.
     */
    private void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 200);
    }

    /**
     * Saves the weight shown on the ruler, so a record can be saved even without a scale reading.
     * A value of zero or less shows a toast instead.
     */
    private void saveRecord() {
        final float value = weightRulerPanel.getValue2();
        if (value > 0) {
            WeightRecord weightRecord = null;
            // After a stable reading, the six body values come from measureResults at indices
            // 0..5, while the weight still comes from the ruler. The weight is formatted to two
            // decimals, so 65.5 becomes "65.50".
            if (measureResults.size()>0){
                weightRecord= new WeightRecord.Builder()
                        .buildWeight(bmiFormat.format(value))
                        .buildBmi(Float.parseFloat(measureResults.get(0)))
                        .buildFat(Float.parseFloat(measureResults.get(1)))
                        .buildHydration(Float.parseFloat(measureResults.get(2)))
                        .buildMuscle(Float.parseFloat(measureResults.get(3)))
                        .buildBone(Float.parseFloat(measureResults.get(4)))
                        .buildKcal(Float.parseFloat(measureResults.get(5)))
                        .buildUserId(familyMember.getUserId())
                        .build();
            }else {
                // With no reading, BMI is computed from the ruler value and rounded through the
                // two-decimal format, so 22.664 is stored as 22.66.
                final float bmi = (value / (heightCm * heightCm)) * 10000f;
                final String bmiText = bmiFormat.format(bmi);
                weightRecord = new WeightRecord.Builder()
                        .buildWeight(bmiFormat.format(value))
                        .buildBmi(Float.parseFloat(bmiText))
                        .buildUserId(familyMember.getUserId())
                        .build();
            }

            final WeightRecord recordToSave=weightRecord;

            // The map step runs on the main thread: it finishes the activity, saves the record and
            // posts healthDataChanged. After that, the subscriber runs the sync on the io
            // scheduler.
            RxObservable.just(new Object[]{weightRecord}).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object[], Object>() {
                @Override
                public Object call(Object[] objects) {
                    finish();
                    new HealthStats().saveWeightRecord(recordToSave);
                    NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.healthDataChanged, 0);
                    return null;
                }
            }).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    HealthDataSync.getInstance().syncHealthData(WeightMeasureActivity.this);
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.save_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirming tears down the connection and resets the switch; cancelling leaves everything as
     * it is.
     */
    private void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage("确定要与设备取消连接吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        disconnectDevice();
                        connectStatus.onNoConnect();
                        updateDeviceSwitch(false);
                    }
                })
                .setNegativeButton("取消", null);
        disconnectDialog = builder.create();
        disconnectDialog.show();
    }

    /**
     * While connecting or connected, a tap asks whether to disconnect. Otherwise it checks
     * Bluetooth support and state before connecting the known device or opening the search screen.
     */
    private void onDeviceSwitchClick() {
        if (!connectStatus.isNoConnect()) {
            if (disconnectDialog == null) {
                showDisconnectDialog();
            } else {
                disconnectDialog.show();
            }
        } else {
            if (bluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
            } else if (!bluetoothAdapter.isEnabled()) {
                // With Bluetooth off, the state is reset first. Connecting resumes in
                // onActivityResult if the user turns Bluetooth on.
                disconnectDevice();
                connectStatus.onNoConnect();
                updateDeviceSwitch(false);
                requestBluetoothEnable();
            } else {
                if (device != null) {
                    connectDevice(device);
                } else {
                    Intent intent = new Intent(this, WeightBlueToothSearchActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Drops any current or pending connection before handing over to the search screen.
     */
    private void openDeviceSearch() {
        disconnectDevice();
        connectStatus.onNoConnect();
        updateDeviceSwitch(false);
        Intent intent = new Intent(this, WeightBlueToothSearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDeviceLoaded(DeviceEntity device) {
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            requestBluetoothEnable();
        } else {
            refreshDisplay();
            connectDevice(device);
        }
    }

    @Override
    protected String getDeviceAddress() {
        // Returns a fixed key rather than a real device address.
        return "MEASURE_WEIGHT";
    }

    @Override
    protected void onMemberLoaded() {
        familyMember = getCurrentMember();
        HealthStats stats = new HealthStats();
        HealthInfoEntity entity = stats.getLatestWeight(familyMember.getUserId());
        if (entity != null && NumberValidator.isDecimal(entity.getValue())) {
            weightKg = Float.parseFloat(entity.getValue());
        } else {
            weightKg = Float.parseFloat(familyMember.getWeight());
        }

        heightCm = Float.parseFloat(familyMember.getHeight());
        refreshDisplay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (device != null) {
                connectDevice(device);
            } else {
                Intent intent = new Intent(this, WeightBlueToothSearchActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMeasure();
        buildLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SDK when the screen is destroyed; disconnectDevice does nothing if the SDK
        // never started.
        disconnectDevice();
    }

    /**
     * Holds a title at child 0 and six HealthItemCell rows at children 1 to 6, in the same order
     * as measureResults.
     */
    private class HealthItemsView extends LinearLayout {
        public HealthItemsView(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(VERTICAL);

            TextView titleView = new TextView(context);
            titleView.setTextColor(0xff212121);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleView.setText("使用体脂称测量可以获取以下数据");
            addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 0));

            addView(new HealthItemCell(context, HealthIndicator.BMI.getKey()), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
            addView(new HealthItemCell(context, HealthIndicator.FAT.getKey()), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            addView(new HealthItemCell(context, HealthIndicator.WATER.getKey()), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            addView(new HealthItemCell(context, HealthIndicator.MUSCLE.getKey()), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            addView(new HealthItemCell(context, HealthIndicator.BONES.getKey()), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            addView(new HealthItemCell(context, HealthIndicator.CALORIE.getKey()), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 8));

        }

        /**
         * Child i receives list element i - 1, so the list needs one entry per row, six here.
         */
        public void setValues(List<String> list) {
            int x = getChildCount();
            for (int i = 1; i < x; i++) {
                ((HealthItemCell) getChildAt(i)).setValue(list.get(i-1), familyMember);
            }
        }
    }

    /**
     * Wraps a WeightRulerBar beneath a title showing the time the panel was created, formatted
     * with dateFormat.
     */
    private class WeightRulerPanel extends LinearLayout {
        private WeightRulerBar ruler;

        public WeightRulerPanel(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(LinearLayout.VERTICAL);

            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(titleLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_perm_contact_calendar_black_24dp);
            titleLayout.addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));

            TextView textView = new TextView(context);
            // Formatted only once, so the shown time does not update while the screen stays open.
            textView.setText(dateFormat.format(new Date()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(getResources().getColor(R.color.md_grey_900));
            titleLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 0, 16, 16, 16));

            ruler = new WeightRulerBar(context);
            ruler.setUnitType(4);
            addView(ruler, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 0, 8, 16));
        }

        public float getValue2() {
            return ruler.getValue();
        }

        public void setValue2(float value2) {
            ruler.setValue(value2);
        }

        public void animateToValue(float value2) {
            ruler.smoothToValue(value2);
        }
    }
}
