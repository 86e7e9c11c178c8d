/*
 * Shows one health measurement card (weight, blood pressure or blood glucose) for a chosen
 * weekday: a title with a coloured status, a chart of that day's values, per-indicator rows with
 * latest value, trend arrow and average, and a detail dialog. setValues picks the indicator keys,
 * title, icon and measure activity for the type, then loads readings through HealthStats on the io
 * scheduler. Back on the main thread, getCharData turns the loaded lists into chart series, fills
 * NormsView and a fresh LatestResultView, and rebuilds the dialog that the title click opens.
 * setValues must run before any click or data result matters, because keys, title and intent only
 * exist after it.
 */
package com.welritor.rhealth.ui.cell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.library.ui.components.SimpleChart;
import com.welritor.rhealth.library.ui.components.SimpleChartData;
import com.welritor.rhealth.ui.activity.BPMeasureActivity;
import com.welritor.rhealth.ui.activity.GluMeasureActivity;
import com.welritor.rhealth.ui.activity.WeightMeasureActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Card view whose isEmpty and getType answers depend on the last completed load started by
 * setValues; until one completes, isEmpty stays true and getType returns 0.
 */
public class HealthInfoCell extends FrameLayout implements HealthInfoBaseCell {

    /**
     * Selects the indicator group set in setValues: 0 uses key WEIGHT, 1 uses SBP and DBP, 2 uses
     * GLU; getCharData branches on the same values.
     */
    private int type;
    private String title;
    private ImageView iconImageView;
    private TextView healthInfoText;
    private TextView measureNowText;
    private NormsView normsView;

    /**
     * Indicator keys for the current type, in the same order as the loaded lists, the value lists
     * and the chart series; index j refers to the same indicator in all of them.
     */
    private List<String> keys;
    /**
     * Latest stored value per key, either the entity's raw value string or NODATA; replaced as a
     * whole list only when a load result is accepted.
     */
    private List<String> lastValues;
    /**
     * Value measured before the latest one, per key, kept the same way as lastValues and used for
     * the trend arrow.
     */
    private List<String> preValues;
    /**
     * Placeholder shown in place of a missing measurement; it fails NumberValidator.isDecimal, so
     * every numeric step treats it as absent.
     */
    public static final String NODATA = "----";

    private SimpleChart chart;
    /**
     * Detail dialog holding the LatestResultView; rebuilt by every getCharData run and left null
     * when that run had no numeric latest value.
     */
    private AlertDialog dialog;
    /**
     * One-decimal format shared by the averages and by the differences in LatestResultView, e.g.
     * 70.56 becomes "70.6".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * True until a load result yields at least one chart series with points.
     */
    private boolean ifEmpty = true;
    /**
     * Text the chart shows when it has no data, chosen in setValues from whether the weekday is
     * today.
     */
    private String chartNoDataInfo = "未测量";

    /**
     * Activity launched by the measure-now button, set per type in setValues; stays null until a
     * known type is set.
     */
    Intent intent = null;

    public HealthInfoCell(Context context) {
        super(context);
        initView(context);
    }

    public HealthInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HealthInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds one chart series per key from infoLists and, as side effects, clears and refills
     * normsView, sets the coloured title text and replaces the dialog. It reads keys, lastValues
     * and preValues, so those must already match infoLists in order and size.
     */
    private List<SimpleChartData> getCharData(List<List<HealthInfoEntity>> infoLists) {
        // NormsView is filled by addNormRow on every run, so old rows must go first or repeated
        // loads would stack them.
        normsView.removeAllViews();
        List<SimpleChartData> chartData = new ArrayList<>();
        int listCount = infoLists.size();
        LatestResultView latestResultView = new LatestResultView(getContext());
        List<String> textValues = new ArrayList<String>();

        // If the key count and list count differ, the loop does nothing and the result is an empty
        // series list with no norm or result rows.
        for (int j = 0; j < listCount && keys.size() == listCount; j++) {
            List<HealthInfoEntity> entityList = infoLists.get(j);
            List<Float> listValues = new ArrayList<Float>();
            String key = keys.get(j);
            String shownKey = HealthIndicator.getDisplayName(key);

            float standardValue = HealthIndicator.getDefaultValue(key);

            //需要通过数据对象去判断
            String lastValue = NODATA;
            // Only numeric latest values reach textValues, so its size counts how many indicators
            // have a real latest measurement, which drives the status branch below.
            if (lastValues.size() > j && NumberValidator.isDecimal(lastValues.get(j))) {
                lastValue = lastValues.get(j);
                textValues.add(lastValue);
            }
            //需要通过数据对象去判断
            String preValue = NODATA;
            if (preValues.size() > j && NumberValidator.isDecimal(preValues.get(j))) {
                preValue = preValues.get(j);
            }

            latestResultView.addResultRow(shownKey, key, lastValue, standardValue);
            int entitySize = entityList.size();
            float sum = 0f;
            int count = 0;
            // Non-numeric entity values are skipped entirely: they add no chart point and do not
            // count toward the average.
            for (int i = 0; i < entitySize; i++) {
                HealthInfoEntity healthInfoEntity = entityList.get(i);
                String value = healthInfoEntity.getValue();
                if (NumberValidator.isDecimal(value)) {
                    float tempValue = Float.parseFloat(value);
                    listValues.add(tempValue);
                    count++;
                    sum += tempValue;
                }
            }
            // With values 70.2, 70.5 and 71 the sum 211.7 over 3 gives 70.566, formatted "70.6";
            // with no numeric values the average stays "0".
            String average = "0";
            if (count > 0) {
                average = decimalFormat.format(sum / count);
            }


            normsView.addNormRow(shownKey, key, lastValue, average, preValue);

            SimpleChartData simpleChartData = new SimpleChartData(listValues, shownKey);
            simpleChartData.setStandardData(standardValue);
            simpleChartData.setColor(HealthIndicator.getColor(key));
            chartData.add(simpleChartData);
        }

        // A status needs at least one latest value, and type 1 needs both blood-pressure values;
        // otherwise only the title is shown.
        if (textValues.size() > 0 && (type != 1 || textValues.size() > 1)) {
            HomeUserEntity currentUser = CurrentUser.getInstance().getCurrentUser();
            FamilyMember familyMember = new FamilyMember(currentUser.getId());
            String advice;
            String state;
            int level;
            if (type == 0) {
                float weight = Float.valueOf(textValues.get(0));
                float height = Float.parseFloat(familyMember.getHeight());
                // Weight over height squared times 10000 is BMI for height in centimetres: weight
                // 70 and height 175 give 70 / 30625 * 10000, about 22.86. The height string from
                // FamilyMember is parsed as a float.
                float bmi = weight / (height * height) * 10000;

                state = HealthIndicator.getStatus(HealthIndicator.BMI.getKey(), bmi, familyMember);
                level = HealthIndicator.getLevel(HealthIndicator.BMI.getKey(), bmi, familyMember);
                advice = HealthIndicator.getAdvice(HealthIndicator.BMI.getKey(), bmi, familyMember);
            } else if (type == 1) {
                int sbpLevel = HealthIndicator.getLevel(HealthIndicator.SBP.getKey(), Float.valueOf(textValues.get(0)), familyMember);
                int dbpLevel = HealthIndicator.getLevel(HealthIndicator.DBP.getKey(), Float.valueOf(textValues.get(1)), familyMember);

                // The worse of the two blood-pressure levels decides level, state and advice; on
                // equal levels the DBP reading is used.
                level = sbpLevel > dbpLevel ? sbpLevel : dbpLevel;
                state = sbpLevel > dbpLevel ? HealthIndicator.getStatus(HealthIndicator.SBP.getKey(), Float.valueOf(textValues.get(0)), familyMember) : HealthIndicator.getStatus(HealthIndicator.DBP.getKey(), Float.valueOf(textValues.get(1)), familyMember);
                advice = sbpLevel > dbpLevel ? HealthIndicator.getAdvice(HealthIndicator.SBP.getKey(), Float.valueOf(textValues.get(0)), familyMember) : HealthIndicator.getAdvice(HealthIndicator.DBP.getKey(), Float.valueOf(textValues.get(1)), familyMember);
            } else if (type == 2) {
                state = HealthIndicator.getStatus(HealthIndicator.GLU.getKey(), Float.valueOf(textValues.get(0)), familyMember);
                level = HealthIndicator.getLevel(HealthIndicator.GLU.getKey(), Float.valueOf(textValues.get(0)), familyMember);
                advice = HealthIndicator.getAdvice(HealthIndicator.GLU.getKey(), Float.valueOf(textValues.get(0)), familyMember);
            } else {
                state = "";
                advice = "";
                level = 5;//以正常逻辑处理

            }
            // Level 5 counts as normal: above it the status is red, below it blue, exactly 5
            // green.
            int color;
            if (level > 5)
                color = getResources().getColor(R.color.md_red_400);
            else if (level < 5)
                color = getResources().getColor(R.color.md_blue_300);
            else
                color = getResources().getColor(R.color.md_green_400);

            // With title "血压" and state "X", info is "血压 X " of length 5, and the span from 3 to 4
            // colours only the state, leaving title and spaces in the default colour.
            String info = title + " " + state + " ";
            SpannableString spannableString = new SpannableString(info);
            spannableString.setSpan(new ForegroundColorSpan(color), title.length() + 1, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            healthInfoText.setText(spannableString);

            latestResultView.addTextPair("您的" + title + "属于：" + state, color, advice);
        } else {
            healthInfoText.setText(title + " ");
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(latestResultView);
        // Without a measurement there is no dialog, and the info click shows the toast instead.
        dialog = textValues.size() > 0 ? dialogBuilder.create() : null;

        // The close icon dismisses the dialog built just above; the listener is only reachable
        // from inside that dialog, which exists whenever it was shown.
        latestResultView.setCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return chartData;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Builds the fixed child views once; their contents and listeners are set later by setValues
     * and getCharData. The frame margins stack the title row at the top, the chart below it and
     * the norm rows below the chart.
     */
    public void initView(Context context) {
        setBackgroundResource(R.drawable.corner_background);

        //设置图片View
        iconImageView = new ImageView(context);
        iconImageView.setId(R.id.drag_handle);
        int iconWidth = -2;
        int iconHeight = -2;
        addView(iconImageView, LayoutHelper.createFrame(iconWidth, iconHeight, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        //测量项目名称
        healthInfoText = new TextView(context);
        healthInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        healthInfoText.setTextColor(getResources().getColor(R.color.md_grey_900));
        healthInfoText.setGravity(Gravity.CENTER_VERTICAL);
        healthInfoText.setBackgroundResource(R.drawable.list_selector);
        healthInfoText.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        Drawable d = getResources().getDrawable(R.drawable.ic_info_white_24dp);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        // Multiplying by 0x0000ff keeps only the source blue channel before the fixed colour is
        // added, so the info icon is drawn in a tinted colour instead of its own white.
        d.setColorFilter(new LightingColorFilter(0x0000ff, 0x64b5f6));
        healthInfoText.setCompoundDrawables(null, null, d, null);

        addView(healthInfoText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.LEFT | Gravity.TOP, 64, 4, 0, 0));

        //点我测量项
        measureNowText = new TextView(context);
        measureNowText.setText("点我测量");
        measureNowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        measureNowText.setGravity(Gravity.CENTER);
        measureNowText.setClickable(true);
        measureNowText.setTextColor(getResources().getColor(R.color.text_primary));
        measureNowText.setBackgroundResource(R.drawable.list_selector);
        measureNowText.setVisibility(View.GONE);
        measureNowText.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

        addView(measureNowText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.RIGHT | Gravity.TOP, 0, 4, 0, 0));

        chart = new SimpleChart(context);

        addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 80, Gravity.LEFT | Gravity.TOP, 72, 42, 8, 0));

        normsView = new NormsView(context);
        addView(normsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 80, 118, 16, 0));
    }

    @Override
    public boolean isEmpty() {
        return ifEmpty;
    }

    /**
     * Starts a load for the given type, user and weekday and rewires both click listeners. The
     * result arrives later on the main thread, so the card keeps showing the previous data until
     * then.
     */
    public void setValues(int type, final String userID, final int weekday) {
        //如果点击了当天则显示“点我测量”否则隐藏
        if (weekday == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            measureNowText.setVisibility(View.VISIBLE);
            chartNoDataInfo = "今日未测量";
        } else {
            measureNowText.setVisibility(View.GONE);
            chartNoDataInfo = "未测量";
        }

        this.type = type;
        // A new list object on each call is what lets the subscriber detect that a newer call has
        // replaced it.
        keys = new ArrayList<String>();

        if (this.type == 0) {
            title = "体重";
            keys.add("WEIGHT");
            iconImageView.setImageResource(R.drawable.icon_weight_48);
            intent = new Intent(getContext(), WeightMeasureActivity.class);
        } else if (this.type == 1) {
            title = "血压";
            keys.add("SBP");
            keys.add("DBP");
            iconImageView.setImageResource(R.drawable.icon_bp_48);
            intent = new Intent(getContext(), BPMeasureActivity.class);
        } else if (this.type == 2) {
            title = "血糖";
            keys.add("GLU");
            iconImageView.setImageResource(R.drawable.icon_glu_48);
            intent = new Intent(getContext(), GluMeasureActivity.class);
        }
        // The listener reads the dialog field when clicked, so it always opens the dialog from the
        // latest getCharData run.
        healthInfoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.show();
                else
                    Toast.makeText(getContext(), "尚未进行" + title + "测量，请测量后再进行查看！", Toast.LENGTH_SHORT).show();
            }
        });

        measureNowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent != null)
                    getContext().startActivity(intent);
            }
        });

        // The map step runs on the io scheduler and fills this call's own value lists there.
        // They are stored in lastValues and preValues on the main thread before getCharData reads
        // them, so it has to stay in the subscribe callback behind observeOn(mainThread).
        final List<String> callKeys = keys;
        // Each call collects into its own lists so a slower earlier load cannot write into the
        // lists a newer load or getCharData is using.
        final List<String> callLastValues = new ArrayList<>();
        final List<String> callPreValues = new ArrayList<>();
        RxObservable.just(new Object[]{userID, Integer.valueOf(weekday)})
                .observeOn(Schedulers.io())
                .map(new Func1<Object, List<List<HealthInfoEntity>>>() {
                    @Override
                    public List<List<HealthInfoEntity>> call(Object object) {
                        Object[] params = (Object[]) object;
                        HealthStats healthStats = new HealthStats();
                        List<List<HealthInfoEntity>> infoList = new ArrayList<List<HealthInfoEntity>>();
                        for (int i = 0; i < callKeys.size(); i++) {
                            String key = callKeys.get(i);
                            // The returned list must have at least two slots, the latest and the
                            // one before it; either slot may be null and then NODATA is stored.
                            List<HealthInfoEntity> latestTowHealthInfo = healthStats.getLatestTwoHealthInfos(weekday, userID, key);
                            HealthInfoEntity healthInfoEntity = latestTowHealthInfo.get(0);
                            HealthInfoEntity preHealthInfoEntity = latestTowHealthInfo.get(1);
                            if (healthInfoEntity != null)
                                callLastValues.add(healthInfoEntity.getValue());
                            else
                                callLastValues.add(NODATA);

                            if (preHealthInfoEntity != null)
                                callPreValues.add(preHealthInfoEntity.getValue());
                            else
                                callPreValues.add(NODATA);

                            List<HealthInfoEntity> entityList = healthStats.getHealthInfos(weekday, userID, key);

                            // When the day has readings, the latest reading before it is put first
                            // so the chart starts from the previous value; a day with a single
                            // reading and nothing before it gets that reading twice so the series
                            // has two points. An empty day stays empty.
                            if (entityList.size() > 0) {
                                HealthInfoEntity preHealthInofEntity = healthStats.getLatestBefore(weekday, userID, key);
                                if (preHealthInofEntity != null)
                                    entityList.add(0, preHealthInofEntity);
                                if (entityList.size() == 1)
                                    entityList.add(entityList.get(0));
                            }

                            infoList.add(entityList);
                        }
                        return infoList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<HealthInfoEntity>>>() {
                    @Override
                    public void call(List<List<HealthInfoEntity>> infoLists) {
                        // If setValues ran again before this result arrived, keys now points at a
                        // newer list and this stale result is dropped without touching the view.
                        if (keys != callKeys)
                            return;
                        lastValues = callLastValues;
                        preValues = callPreValues;
                        // Reset before deciding, so a card that had data and now loads an empty
                        // day reports empty again.
                        ifEmpty = true;
                        List<SimpleChartData> simpleChartDatas = getCharData(infoLists);
                        chart.setData(simpleChartDatas);
                        chart.setNoDataInfo(chartNoDataInfo);

                        // One series with at least one point is enough to mark the card as not
                        // empty.
                        for (SimpleChartData simpleData : simpleChartDatas) {
                            if (simpleData.size() > 0) {
                                ifEmpty = false;
                                break;
                            }
                        }
                    }
                });
    }

    // Lists each indicator's latest value, its trend against the previous measurement and the average
    class NormsView extends LinearLayout {

        public NormsView(Context context) {
            super(context);
            setVertical();
        }

        private void setVertical() {
            this.setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * Adds one row of colour dot, label, latest value with trend arrow, and average with a
         * grey marker. Missing or non-numeric latest and previous values both count as 0 for the
         * arrow.
         */
        public void addNormRow(String label, String key, String measure, String average, String preMeasure) {
            int color = HealthIndicator.getColor(key);

            LinearLayout normRow = new LinearLayout(getContext());
            normRow.setOrientation(LinearLayout.HORIZONTAL);

            View v = new View(getContext());
            v.setBackgroundColor(getResources().getColor(color));

            TextView labelText = new TextView(getContext());
            labelText.setText(label);
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            labelText.setTextColor(getResources().getColor(color));
            labelText.setGravity(Gravity.CENTER_VERTICAL);


            TextView labelMeasure = new TextView(getContext());
            labelMeasure.setGravity(Gravity.CENTER_VERTICAL);
            labelMeasure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            labelMeasure.setText(" " + (NumberValidator.isDecimal(measure) ? measure : "0"));

            // With latest "----" and previous "120", the values are 0 and 120, so the down arrow
            // is chosen and the text shows " 0"; a first measurement with no previous value always
            // shows an up arrow.
            float measureValue = NumberValidator.isDecimal(measure) ? Float.parseFloat(measure) : 0.0f;
            float preMeasureValue = NumberValidator.isDecimal(preMeasure) ? Float.parseFloat(preMeasure) : 0.0f;
            int level = HealthIndicator.getLevel(key, measureValue);
            Drawable measureStatus;

            // Direction comes from comparing latest with previous; colour comes from the latest
            // level: red above 5, green at 5, blue below 5. Blood-pressure keys at level 6 still
            // get green.
            if (measureValue > preMeasureValue) {
                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6)
                        measureStatus = getResources().getDrawable(R.drawable.ic_tend_up_green);
                    else
                        measureStatus = getResources().getDrawable(R.drawable.ic_tend_up_red);
                } else if (level == 5) {
                    measureStatus = getResources().getDrawable(R.drawable.ic_tend_up_green);
                } else {
                    measureStatus = getResources().getDrawable(R.drawable.ic_tend_up_blue);
                }
            } else if (measureValue < preMeasureValue) {
                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6)
                        measureStatus = getResources().getDrawable(R.drawable.ic_tend_down_green);
                    else
                        measureStatus = getResources().getDrawable(R.drawable.ic_tend_down_red);
                } else if (level == 5) {
                    measureStatus = getResources().getDrawable(R.drawable.ic_tend_down_green);
                } else {
                    measureStatus = getResources().getDrawable(R.drawable.ic_tend_down_blue);
                }
            } else {
                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6)
                        measureStatus = getResources().getDrawable(R.drawable.ic_tend_flat_green);
                    else
                        measureStatus = getResources().getDrawable(R.drawable.ic_tend_flat_red);
                } else if (level == 5) {
                    measureStatus = getResources().getDrawable(R.drawable.ic_tend_flat_green);
                } else {
                    measureStatus = getResources().getDrawable(R.drawable.ic_tend_flat_blue);
                }
            }

            measureStatus.setBounds(0, 0, measureStatus.getMinimumWidth(), measureStatus.getMinimumHeight());
            labelMeasure.setCompoundDrawables(measureStatus, null, null, null);

            TextView averageText = new TextView(getContext());
            averageText.setGravity(Gravity.CENTER_VERTICAL);
            averageText.setText(" " + average);
            averageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            Drawable remove = getResources().getDrawable(R.drawable.ic_remove_white_24dp);
            remove.setBounds(0, 0, remove.getMinimumWidth(), remove.getMinimumHeight());
            // A multiply of 0 discards the icon's own colour, so the marker is drawn in the flat
            // added grey wherever the icon is opaque.
            remove.setColorFilter(new LightingColorFilter(0, 0xC9C9C9));
            averageText.setCompoundDrawables(remove, null, null, null);


            normRow.addView(v, LayoutHelper.createLinear(10, 10, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
            normRow.addView(labelText, LayoutHelper.createLinear(80, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            normRow.addView(labelMeasure, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            normRow.addView(averageText, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

            addView(normRow, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 4));
        }

    }

    /**
     * Content of the detail dialog: a header with a close icon, one result row per indicator from
     * addResultRow, then the optional status and advice pair from addTextPair. A new instance is
     * built on every getCharData run.
     */
    private class LatestResultView extends LinearLayout {
        private ImageView closeIcon;

        public LatestResultView(Context context) {
            super(context);
            initHeader(context);
        }

        private void initHeader(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setBackgroundResource(R.drawable.actionbar_border_blue);
            TextView resultText = new TextView(context);
            resultText.setText("最新测量");
            resultText.setTextColor(Color.WHITE);
            resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            resultText.setGravity(Gravity.CENTER_VERTICAL);
            header.addView(resultText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f, 16, 0, 0, 0));
            ImageView close = new ImageView(context);
            close.setImageResource(R.drawable.ic_close_white);
            close.setBackgroundResource(R.drawable.list_selector);
            close.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            header.addView(close, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
            // Kept so setCloseListener can attach the dismiss action after the dialog is created.
            this.closeIcon = close;
            addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }

        /**
         * Adds the status line and the advice line, both in the status colour chosen by
         * getCharData.
         */
        private void addTextPair(String label1, int color, String label2) {
            TextView label1View = new TextView(getContext());
            label1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            label1View.setText(label1);
            label1View.setTextColor(color);
            addView(label1View, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));

            TextView label2View = new TextView(getContext());
            label2View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            label2View.setText(label2);
            label2View.setTextColor(color);
            addView(label2View, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));
        }

        public void setCloseListener(OnClickListener closeListener) {
            closeIcon.setOnClickListener(closeListener);
        }

        /**
         * Adds a row with label, "测量值：" plus the raw value, and the difference from the standard
         * value with its status, followed by a divider line. A non-numeric value, such as NODATA,
         * shows brown "未测量" instead of a difference.
         */
        public void addResultRow(String label, String key, String value, float standardValue) {
            LinearLayout rowContainner = new LinearLayout(getContext());
            rowContainner.setOrientation(LinearLayout.HORIZONTAL);
            TextView rowLabel = new TextView(getContext());
            rowLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            rowLabel.setGravity(Gravity.CENTER_VERTICAL);

            TextView rowValue = new TextView(getContext());
            rowValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            rowValue.setGravity(Gravity.CENTER_VERTICAL);

            TextView rowStandard = new TextView(getContext());
            rowStandard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            rowStandard.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            rowLabel.setText(label);
            rowValue.setText("测量值：" + value);

            rowContainner.addView(rowLabel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.3f));
            rowContainner.addView(rowValue, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            rowContainner.addView(rowStandard, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));
            addView(rowContainner, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));

            View lineView = new View(getContext());
            lineView.setBackgroundColor(0xFFD9D9D9);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            lineView.setLayoutParams(layoutParams);
            addView(lineView);

            // Set the text colors and standard value of the measurement
            if (NumberValidator.isDecimal(value)) {
                float val = Float.parseFloat(value);
                int level = HealthIndicator.getLevel(key, val);
                String status = HealthIndicator.getStatus(key, val);
                // Same level colouring as the trend arrows, plus brown for negative levels;
                // blood-pressure keys at level 6 stay green.
                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6)
                        rowStandard.setTextColor(getResources().getColor(R.color.md_green_400));
                    else
                        rowStandard.setTextColor(getResources().getColor(R.color.md_red_400));
                } else if (level == 5) {
                    rowStandard.setTextColor(getResources().getColor(R.color.md_green_400));
                } else if (level < 5 && level >= 0) {
                    rowStandard.setTextColor(getResources().getColor(R.color.md_blue_300));
                } else {
                    rowStandard.setTextColor(getResources().getColor(R.color.md_brown_300));
                }

                // With value 130 and standard 120 the text is "+10.0 " plus the status; below the
                // standard the format already carries the minus sign; exactly on the standard only
                // the status is shown.
                String tmp = decimalFormat.format(val - standardValue);
                tmp = val - standardValue > 0 ? "+" + tmp : tmp;
                String txt = (val - standardValue) == 0 ? status : tmp + " " + status;
                rowStandard.setText(txt);
            } else {
                rowStandard.setTextColor(getResources().getColor(R.color.md_brown_300));
                rowStandard.setText("未测量");
            }
        }
    }
}
