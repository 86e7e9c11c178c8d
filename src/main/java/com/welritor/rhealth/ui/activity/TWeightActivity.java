/*
 * Runs the weight-measurement screen. It shows the chosen family member, connects to a Bluetooth
 * body-fat scale through BleSDK, and turns scale readings into a weight ruler value plus six
 * body-composition cells with standard-range hints. A connection starts from the device card,
 * using either the last used scale or one picked in another screen. Readings arrive in the
 * OnMeasure callback registered in onCreate, and a stable composition reading fills the shared
 * string fields and valueList, which saveWeight later reads to build a WeightRecord. The
 * sdkInitialized flag is shared by connectDevice, onDestroy and the Bluetooth state receiver, so
 * the SDK is initialised once and stopped only if it was started.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarebex.ble.sdk.BleScan;
import cn.drarebex.ble.sdk.FatMeasure;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.ui.cell.AllRateCell;
import com.welritor.rhealth.ui.components.WeightRulerBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TWeightActivity extends BaseActionBarActivity {
    private BleSDK bleSdk = new BleSDK();
    private int mode = 1;
    /**
     * Body-composition readings as text, each a raw scale value divided by ten. They are set only
     * by a stable reading and parsed back to floats in saveWeight.
     */
    private String fatValue;
    /**
     * BMI text in two-decimal US format, overwritten by each stable reading and by the weight-only
     * save path.
     */
    private String bmiValue;
    private String hydrationValue;
    private String boneValue;
    private String kcalValue;
    private String muscleValue;
    private ImageView logoImage;
    private WeightRecord weightRecord;
    private TextView dateText;
    /**
     * Latest weight in kilograms. It is seeded from stored history in onCreate and replaced by
     * each scale reading. The delayed ruler animations read it when they run, so the newest
     * reading wins.
     */
    private float weightKg;
    private Handler uiHandler = new Handler();
    private BleScan bleScan = new BleScan();
    private CloudImageView avatarImage;
    private TextView userNameText;
    private HomeUserEntity currentUser;
    /**
     * Member height converted from the profile's centimetres, so 175 becomes 1.75. Every BMI
     * calculation here divides by its square, so it must be reset whenever the member changes.
     */
    private float heightMeters;
    private TextView saveText;
    private WeightRulerBar weightRuler;
    private TextView connectStateText;
    private TextView deviceNameText;
    private CardView addDeviceCard;
    /**
     * Non-empty only after a stable composition reading. saveWeight treats that as the signal that
     * the composition fields hold numbers, and a member switch replaces it with an empty list.
     */
    private List<String> valueList = new ArrayList<String>();
    private CardView cardListView;
    private AllRateCell waterRateCell;
    private AllRateCell fatRateCell;
    private AllRateCell boneRateCell;
    private AllRateCell muscleRateCell;
    private AllRateCell kcalRateCell;
    /**
     * All six cells, kept together so a member switch can blank them in one loop.
     */
    private List<AllRateCell> rateCells = new ArrayList<AllRateCell>();
    /**
     * US symbols keep the decimal point a dot whatever the device locale, which Float.parseFloat
     * needs when the BMI text is read back.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    private SimpleDateFormat timeFormat;
    private String deviceAddress;
    private AllRateCell bmiRateCell;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BluetoothStateReceiver stateReceiver;

    /**
     * Name and address of the scale to connect, filled from the last used device or from the
     * picker result before connectDevice runs.
     */
    private String deviceName;
    private String userId;

    /**
     * Builds a WeightRecord from the ruler value, plus the stored composition fields when a
     * reading exists, then saves it and asks for a sync. A ruler value of zero saves nothing and
     * only shows a toast.
     */
    private void saveWeight() {
        float value = weightRuler.getValue();

        if (value != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.cn_en_time));
            // With a composition reading, the record takes the ruler value as weight and the BMI
            // computed from the scale's own weight in that reading.
            if (valueList.size() > 0) {
                //判断是否有体成分测量值
                weightRecord = new WeightRecord.Builder()
                        .buildWeight(decimalFormat.format(weightRuler.getValue()))
                        .buildFat(Float.parseFloat(fatValue))
                        .buildHydration(Float.parseFloat(hydrationValue))
                        .buildKcal(Float.parseFloat(kcalValue))
                        .buildMuscle(Float.parseFloat(muscleValue))
                        .buildBone(Float.parseFloat(boneValue))
                        .buildBmi(Float.parseFloat(bmiValue))
                        .buildUserId(currentUser.getId())
                        .build();
            } else {
                // Weight-only path: BMI is the ruler value over height squared. For example, 70 kg
                // and 1.75 m give 70 / 3.0625 = 22.857, which is formatted to 22.86 and parsed
                // back.
                float bmi = weightRuler.getValue();
                bmiValue = decimalFormat.format(bmi / (heightMeters * heightMeters));
                weightRecord = new WeightRecord.Builder()
                        .buildWeight(decimalFormat.format(weightRuler.getValue()))
                        .buildBmi(Float.parseFloat(bmiValue))
                        .buildUserId(currentUser.getId())
                        .build();
            }

            // The map step, observed on the Android main-thread scheduler, closes the screen,
            // saves the record and posts weightSaved. The subscriber then runs the data sync on
            // the io scheduler. finish() only schedules the close, so the save and the
            // notification after it still run.
            RxObservable.just(new Object[]{weightRecord})
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Object[], Object>() {
                        @Override
                        public Object call(Object[] args) {
                            TWeightActivity.this.finish();
                            new HealthStats().saveWeightRecord(weightRecord);
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.weightSaved, 0);
                            return null;
                        }
                    }).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {

                @Override
                public void call(Object o) {
                    HealthDataSync.getInstance().syncHealthData(TWeightActivity.this);//同步数据
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.save_tip), Toast.LENGTH_SHORT).show();
        }

    }

    private void initTimeFormat() {
        timeFormat = new SimpleDateFormat(getResources().getString(R.string.tweight_time));
    }

    /**
     * Shows the chosen scale's name and a connecting label, then connects to deviceAddress. The
     * first call initialises the SDK and connects only from the OnInitService callback, so Connect
     * waits for the service; later calls connect at once. The connection listener is set again on
     * each call.
     */
    private void connectDevice() {
        deviceNameText.setText(deviceName);
        connectStateText.setText(getString(R.string.connecting));
        if (!sdkInitialized) {
            bleSdk.InitSDK(this);
            sdkInitialized = true;
            bleSdk.setOnInitService(new BleSDK.OnInitService() {
                @Override
                public void OnInitService() {
                    bleSdk.Connect(deviceAddress);
                }
            });
        } else {
            bleSdk.Connect(deviceAddress);
        }
        bleSdk.setOnConnectState(new BleSDK.OnConnectState() {
            @Override
            public void OnConnectState(boolean isConnected) {
                // On connect, the scale is sent the current member's profile: height as an integer
                // number of centimetres, age, and the stored sex value without the inversion used
                // by the standard bands.
                if (isConnected) {
                    connectStateText.setText(getString(R.string.connected));
                    FamilyMember familyMember = new FamilyMember(currentUser.getId());
                    int height = Integer.parseInt(familyMember.getHeight());
                    // Age is the current calendar year minus the birthday's first four characters
                    // read as a year, so month and day are ignored.
                    int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(familyMember.getBirthday().substring(0, 4));
                    int sex = Integer.parseInt(familyMember.getSex());
                    bleSdk.SendTestFatInfo(height, age, sex, 1);
                } else {
                    // A lost connection only changes the label; this listener does not reconnect.
                    connectStateText.setText(getString(R.string.reconnection));
                }
            }
        });
    }

    //更新脂肪率
    public void updateFatStandard(float fat) {
        // Picks the healthy body-fat band by age (30 or under, or over 30) and by sex, then sets
        // the fat cell to a standard label or to the signed distance from the nearest band edge.
        // For example, age 25 with stored sex 1 (sex 0 here) and fat 25.0 lies above 22.0 and
        // shows +3.00 followed by the over text. A sex other than 0 or 1 after inversion matches
        // no band, leaving empty text and a not-normal cell.
        FamilyMember familyMember1 = new FamilyMember(currentUser.getId());
        int height = Integer.parseInt(familyMember1.getHeight());
        int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(familyMember1.getBirthday().substring(0, 4));
        int sex = 1 - Integer.parseInt(familyMember1.getSex()); // stored 1 is male; these bands use 0
        boolean isNormal = false;
        String rateText = "";
        if (age <= 30 && sex == 0) {
            if (fat >= 17.1 && fat <= 22.0) {
                //标准
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (fat < 17.1) {
                rateText = "-" + decimalFormat.format(17.1 - fat) + getString(R.string.below);
            } else if (fat > 22.0) {
                rateText = "+" + decimalFormat.format(fat - 22.0) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 0) {
            if (fat >= 19.1 && fat <= 24.0) {
                //标准
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (fat < 19.1) {
                rateText = "-" + decimalFormat.format(19.1 - fat) + getString(R.string.below);
            } else if (fat > 24.0) {
                rateText = "+" + decimalFormat.format(fat - 24.0) + getString(R.string.over);
            }
        } else if (age <= 30 && sex == 1) {
            if (fat >= 23.1 && fat <= 28.0) {
                //标准
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (fat < 23.1) {
                rateText = "-" + decimalFormat.format(23.1 - fat) + getString(R.string.below);
            } else if (fat > 28.0) {
                rateText = "+" + decimalFormat.format(fat - 28.0) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 1) {
            // Both bands for sex 1 start at 23.1; only the upper edge changes with age.
            if (fat >= 23.1 && fat <= 30.0) {
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (fat < 23.1) {
                rateText = "-" + decimalFormat.format(23.1 - fat) + getString(R.string.below);
            } else if (fat > 30.0) {
                rateText = "+" + decimalFormat.format(fat - 30.0) + getString(R.string.over);
            }
        }
        fatRateCell.setStandardText(isNormal, rateText);
    }

    /**
     * Writes the already formatted strings into the six cells; the third argument goes to the
     * muscle cell.
     */
    public void showBodyValues(String fat, String water, String fesh, String bone, String kcal, String bmi) {
        fatRateCell.setValueText(fat);
        muscleRateCell.setValueText(fesh);
        waterRateCell.setValueText(water);
        kcalRateCell.setValueText(kcal);
        boneRateCell.setValueText(bone);
        bmiRateCell.setValueText(bmi);
    }

    //更新水分率
    public void updateWaterStandard(float water) {
        // Same scheme as the fat bands, with water-percentage edges. For example, stored sex 0
        // (sex 1 here), age 40 and water 47.0 fall below 48.1 and show -1.10 with the below text.
        FamilyMember familyMember1 = new FamilyMember(currentUser.getId());
        int height = Integer.parseInt(familyMember1.getHeight());
        int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(familyMember1.getBirthday().substring(0, 4));
        int sex = 1 - Integer.parseInt(familyMember1.getSex()); // stored 1 is male; these bands use 0
        boolean isNormal = false;
        String rateText = "";
        if (age <= 30 && sex == 0) {//男性30岁以下
            if (water >= 53.6f && water <= 57.0) {
                //标准
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (water < 53.6) {
                rateText = "-" + decimalFormat.format(53.6 - water) + getString(R.string.below);
            } else if (water > 57.0) {
                rateText = "+" + decimalFormat.format(water - 57.0) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 0) {//男性30岁以上
            if (water >= 52.3f && water <= 55.6) {
                //标准
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (water < 52.3) {
                rateText = "-" + decimalFormat.format(52.3 - water) + getString(R.string.below);
            } else if (water > 55.6) {
                rateText = "+" + decimalFormat.format(water - 55.6) + getString(R.string.over);
            }
        } else if (age <= 30 && sex == 1) {//女性30岁以下
            if (water >= 49.5 && water <= 52.9f) {
                //标准
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (water < 49.5) {
                rateText = "-" + decimalFormat.format(49.5 - water) + getString(R.string.below);
            } else if (water > 52.9) {
                rateText = "+" + decimalFormat.format(water - 52.9) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 1) {//女性30岁以上
            if (water >= 48.1f && water <= 51.5) {
                //标准
                rateText = getString(R.string.standard);
                isNormal = true;
            } else if (water < 48.1) {
                rateText = "-" + decimalFormat.format(48.1 - water) + getString(R.string.below);
            } else if (water > 51.5) {
                rateText = "+" + decimalFormat.format(water - 51.5) + getString(R.string.over);
            }
        }
        waterRateCell.setStandardText(isNormal, rateText);
    }

    //更新BMI
    public void updateBmiStandard(float bmi) {
        // Uses one range for everyone, 18.5 to 24.9 inclusive, with no age or sex lookup. For
        // example, 22.86 is normal, while 26.0 shows +1.10 with the heavier text.
        boolean isNormal = false;
        String rateText = "";
        if (bmi >= 18.5 && bmi <= 24.9) {
            isNormal = true;
            rateText = getString(R.string.bmi_normal);
        } else if (bmi < 18.5) {
            rateText = "-" + decimalFormat.format(18.5 - bmi) + getString(R.string.is_thiner);
        } else if (bmi > 24.9) {
            rateText = "+" + decimalFormat.format(bmi - 24.9) + getString(R.string.is_heavier);
        }
        bmiRateCell.setStandardText(isNormal, rateText);
    }

    //更新肌肉率
    public void updateMuscleStandard(float muscle) {
        // Bands depend only on sex: 25 to 28 for sex 1 here and 31 to 34 for sex 0. For example,
        // stored sex 1 (sex 0 here) with muscle 29.5 shows -1.50 with the below text.
        FamilyMember familyMember1 = new FamilyMember(currentUser.getId());
        int sex = 1 - Integer.parseInt(familyMember1.getSex()); // stored 1 is male; these bands use 0
        boolean isNormal = false;
        String rateText = "";
        if (sex == 1) {//女性
            if (muscle <= 28 && muscle >= 25) {
                isNormal = true;
                rateText = getString(R.string.standard);
            } else if (muscle < 25) {
                rateText = "-" + decimalFormat.format(25 - muscle) + getString(R.string.below);
            } else if (muscle > 28) {
                rateText = "+" + decimalFormat.format(muscle - 28) + getString(R.string.over);
            }
        } else if (sex == 0) {//男性
            if (muscle <= 34 && muscle >= 31) {
                isNormal = true;
                rateText = getString(R.string.standard);
            } else if (muscle < 31) {
                rateText = "-" + decimalFormat.format(31 - muscle) + getString(R.string.below);
            } else if (muscle > 34) {
                rateText = "+" + decimalFormat.format(muscle - 34) + getString(R.string.over);
            }
        }
        muscleRateCell.setStandardText(isNormal, rateText);
    }

    /**
     * Handles two kinds of result. Request 998 from the member picker switches the measured
     * person. A result code of 310 on any request other than 100 carries a scale address and name
     * to connect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 998) {
            if (resultCode == RESULT_OK) {
                // Old readings belong to the previous member, so the cells are blanked and
                // valueList emptied. Saving then takes the weight-only path until a new stable
                // reading arrives.
                for (AllRateCell rateCell : rateCells) {
                    rateCell.setValueText("");
                }
                valueList = new ArrayList<String>();
                userId = data.getStringExtra("key_user_id");
                currentUser = DBInterface.instance().loadHomeUser(userId);
                FamilyMember familyMember = new FamilyMember(userId);
                String imageUrl = familyMember.getAvatar();
                // An integer avatar value indexes the built-in avatar set; any other value is used
                // as an image path.
                if (NumberValidator.isInteger(imageUrl)) {
                    avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(imageUrl)));
                } else {
                    avatarImage.setImagePath(imageUrl);
                }

                userNameText.setText(currentUser.getName());
                // Height is recomputed so BMI for the new member uses their own height.
                heightMeters = Float.parseFloat(familyMember.getHeight()) / 100;
            }
        } else if (requestCode != 100 && resultCode == 310) {
            deviceAddress = data.getStringExtra("address");
            deviceName = data.getStringExtra("name");
            connectDevice();
        }

    }

    /**
     * True between InitSDK and stopSDK. connectDevice, onDestroy and the Bluetooth receiver all
     * read it, and the receiver clears it so the next connection initialises the SDK again.
     */
    private boolean sdkInitialized = false;

    /**
     * Loads the current member, registers for adapter state changes, builds the views and
     * listeners, and seeds the ruler. Every profile lookup below uses the id of the member taken
     * from the CurrentUser singleton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentUser = CurrentUser.getInstance().getCurrentUser();

        stateReceiver = new BluetoothStateReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(stateReceiver, intentFilter);//监听蓝牙状态

        initTimeFormat();
        setContentView(R.layout.tweight_layout, R.id.action_bar);
        final ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.measureWeight));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
        avatarImage = (CloudImageView) findViewById(R.id.userAvatar);
        avatarImage.setRound(AndroidUtilities.dp(56));
        avatarImage.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        userNameText = (TextView) findViewById(R.id.user_name);

        String imageUrl = new FamilyMember(currentUser.getId()).getAvatar();
        if (NumberValidator.isInteger(imageUrl)) {
            avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(imageUrl)));
        } else {
            avatarImage.setImagePath(imageUrl);
        }
        userNameText.setText(currentUser.getName());
        FamilyMember familyMember = new FamilyMember(currentUser.getId());

        heightMeters = Float.parseFloat(familyMember.getHeight()) / 100;//cm换成m

        saveText = (TextView) findViewById(R.id.saveText);
        saveText.setBackgroundResource(R.drawable.btn_primary);
        saveText.setClickable(true);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long startTime = System.currentTimeMillis();
                saveWeight();
                Log.e("time", "" + (System.currentTimeMillis() - startTime));
            }
        });
        logoImage = (ImageView) findViewById(R.id.logo);
        logoImage.setImageResource(R.drawable.ic_body_fat_scale_24dp);
        dateText = (TextView) findViewById(R.id.date);
        deviceNameText = (TextView) findViewById(R.id.device_name);
        addDeviceCard = (CardView) findViewById(R.id.add_device_card);
        connectStateText = (TextView) findViewById(R.id.connect_state);
        cardListView = (CardView) findViewById(R.id.cardListView);
        weightRuler = (WeightRulerBar) findViewById(R.id.weightRuler);
        waterRateCell = (AllRateCell) findViewById(R.id.water_rate);
        waterRateCell.setImageAndName(R.drawable.water, getString(R.string.hydration));
        fatRateCell = (AllRateCell) findViewById(R.id.fat_rate);
        fatRateCell.setImageAndName(R.drawable.fat, getString(R.string.body_fat));
        muscleRateCell = (AllRateCell) findViewById(R.id.muscle_rate_rate);
        muscleRateCell.setImageAndName(R.drawable.muscle, getString(R.string.muscle));
        boneRateCell = (AllRateCell) findViewById(R.id.bone_rate);
        boneRateCell.setImageAndName(R.drawable.bone, getString(R.string.bone));
        kcalRateCell = (AllRateCell) findViewById(R.id.kcal_rate);
        kcalRateCell.setImageAndName(R.drawable.kcal, getString(R.string.kcal));
        bmiRateCell = (AllRateCell) findViewById(R.id.bmi_rate);
        bmiRateCell.setImageAndName(R.drawable.bmi, getString(R.string.bmi));
        rateCells.add(waterRateCell);
        rateCells.add(fatRateCell);
        rateCells.add(muscleRateCell);
        rateCells.add(boneRateCell);
        rateCells.add(kcalRateCell);
        rateCells.add(bmiRateCell);

        HealthStats healthStats = new HealthStats();
        // The ruler starts at the latest stored weight. When there is none, weightKg stays 0 and
        // the profile weight is used instead.
        HealthInfoEntity latestWeight = healthStats.getLatestWeight(currentUser.getId());
        if (latestWeight != null) {
            weightKg = Float.parseFloat(latestWeight.getValue());
        }

        weightRuler.setUnitType(4);
        if (weightKg == 0) {
            weightRuler.setValue(Float.parseFloat(familyMember.getWeight()));
        } else {
            weightRuler.setValue(weightKg);
        }
        timeFormat = new SimpleDateFormat(getString(R.string.cn_en_time));
        // The date label shows the current time in the cn_en_time pattern.
        dateText.setText(timeFormat.format(new Date()));

        deviceNameText.setText(getResources().getString(R.string.click_to_connect));
        connectStateText.setText(getString(R.string.have_not_connect));
        addDeviceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The most recent device stored under MEASURE_WEIGHT is reused without asking.
                // Otherwise the picker opens with request 314, and its reply comes back through
                // onActivityResult.
                DeviceEntity deviceEntity = DeviceManager.getInstance().getLatestDevice("MEASURE_WEIGHT");
                if (deviceEntity != null) {
                    deviceAddress = deviceEntity.getDeviceAddress();
                    deviceName = deviceEntity.getDeviceName();
                    connectDevice();
                } else {

                    Intent intent = new Intent(TWeightActivity.this, BlueToothConnectActivity.class);
                    startActivityForResult(intent, 314);
                }

            }
        });

        // Scale callback where the data type value selects the case. Raw numbers are in tenths, so
        // a weight of 705 becomes 70.5 kg.
        bleSdk.setOnMeasure(new BleSDK.OnMeasure() {
            @Override
            public void OnMeasure(FatMeasure measure) {
                switch (measure.getDataType().getValue()) {
                    // Type 0 carries a weight only, and the ruler animates to it after one second.
                    case 0:
                        weightKg = measure.getWeightKg() / 10.0f;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRuler.smoothToValue(weightKg);
                            }
                        }, 1000);
                        break;
                    case 1:
                        // Type 1 fills the composition fields only when the reading is stable. An
                        // unstable one leaves weightKg unchanged and still schedules the animation
                        // to it.
                        if (measure.isIfStable()) {
                            hydrationValue = String.valueOf(measure.getHydration() / 10.0f);
                            fatValue = String.valueOf(measure.getFat() / 10.0f);
                            muscleValue = String.valueOf(measure.getMuscle() / 10.0f);
                            kcalValue = String.valueOf(measure.getKcal() / 10.0f);
                            boneValue = String.valueOf(measure.getBone() / 10.0f);
                            weightKg = measure.getWeightKg() / 10.0f;
                            // BMI here uses the scale's weight, not the ruler value.
                            bmiValue = decimalFormat.format(weightKg / (heightMeters * heightMeters));
                            // Setting valueList marks composition values as present for
                            // saveWeight. Arrays.asList gives a fixed-size list, and the shown
                            // code only reads its size or replaces it.
                            valueList = Arrays.asList(hydrationValue, kcalValue, muscleValue, boneValue, fatValue);
                            showBodyValues(fatValue, hydrationValue, muscleValue, boneValue, kcalValue, bmiValue);
                            updateFatStandard(measure.getFat() / 10.0f);
                            updateWaterStandard(measure.getHydration() / 10.0f);
                            updateBmiStandard(weightKg / (heightMeters * heightMeters));
                            updateMuscleStandard(measure.getMuscle() / 10.0f);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRuler.smoothToValue(weightKg);
                            }
                        }, 1000);
                        break;
                    // Type 2 is a history weight: the ruler jumps to it at once and then gets the
                    // same delayed animation.
                    case 2:
                        weightKg = measure.getHistoryWeightKg() / 10.0f;
                        weightRuler.setValue(measure.getHistoryWeightKg() / 10.0f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRuler.smoothToValue(weightKg);
                            }
                        }, 1000);
                        break;
                }


            }
        });

        // Opens the member picker in checkOut mode; the choice comes back as request 998.
        FrameLayout checkoutUserLayout = (FrameLayout) findViewById(R.id.checkoutUser);
        checkoutUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TWeightActivity.this, FamilyGroupActivity.class);
                intent.putExtra("CHECKOUTUSER", "checkOut");
                startActivityForResult(intent, 998);
            }
        });

    }

    /**
     * Unregisters the receiver, then stops the SDK only if it is still marked as started, since
     * the receiver may already have stopped it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        if (sdkInitialized) {
            bleSdk.stopSDK(this);
        }
    }

    /**
     * Follows adapter state broadcasts and acts only on completed on or off transitions.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // If both extras are missing, both default to STATE_OFF and neither branch below
                // runs.
                int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
                // Only a turning-on to on transition counts here, and it clears the status label.
                if (currentState == BluetoothAdapter.STATE_ON && previousState == BluetoothAdapter.STATE_TURNING_ON) {
                    connectStateText.setText("");
                    if (!TextUtils.isEmpty(deviceName)) {
                    }

                } else if (currentState == BluetoothAdapter.STATE_OFF && previousState == BluetoothAdapter.STATE_TURNING_OFF) {
                    // When the adapter finishes turning off, the SDK is stopped and the flag
                    // cleared, so a later connectDevice calls InitSDK again.
                    if (sdkInitialized) {
                        sdkInitialized = false;
                        bleSdk.stopSDK(TWeightActivity.this);
                    }
                    connectStateText.setText(getResources().getString(R.string.bluetooth_disopen));
                }
            }

        }
    }

}
