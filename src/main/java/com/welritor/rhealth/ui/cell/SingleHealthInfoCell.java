/*
 * Builds one dashboard card for a single health measure (weight, blood pressure or blood glucose,
 * chosen by an integer type). The card shows a trend chart, one trend row per indicator, a
 * latest-reading section, and a colour-coded status headline with advice. setValues picks the
 * indicator keys, icon and measure activity, then runs the database queries on a background
 * scheduler and hands the results to getCharData on the main thread. getCharData rebuilds the
 * trend rows and value rows from scratch on every load and returns one chart series per key. The
 * keys, lastValues and preValues lists are index-aligned, one slot per indicator key, and the
 * pairing of rows with values depends on that alignment.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.library.ui.components.SimpleChart;
import com.welritor.rhealth.library.ui.components.SimpleChartData;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.stats.HealthStats;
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
 * getType reflects the latest setValues call at once, while isEmpty only changes when that call's
 * background load is delivered to the main thread.
 */
public class SingleHealthInfoCell extends LinearLayout implements HealthInfoBaseCell {

    /**
     * Placeholder recorded when a key has no latest or previous record; later steps only use a
     * value that NumberValidator.isDecimal accepts.
     */
    public static final String NODATA = "----";

    private SimpleChart chart;

    private int type;
    /**
     * Indicator keys of the current type, in display order; each setValues call assigns a new list
     * instance, and its identity tells a delivered result whether it is still current.
     */
    private List<String> keys;
    private String title;
    /**
     * Latest value per key, aligned by index with keys; assigned only by the subscriber of the
     * load that produced it.
     */
    private List<String> lastValues;
    /**
     * Value recorded before the latest one, per key, with the same alignment; getCharData uses it
     * only to choose the direction of the trend arrow.
     */
    private List<String> preValues;
    private ImageView iconImageView;

    private TextView healthInfoText;
    private TextView measureNowText;

    private NormsView normsView;

    private LatestInfoView infoView;
    /**
     * One decimal digit, used for averages here and for deviations in LatestInfoView; for example
     * 60.5 stays "60.5" and 70 becomes "70.0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Starts true, is reset to true at the start of each delivered load, and becomes false only if
     * at least one chart series has data.
     */
    private boolean ifEmpty = true;

    /**
     * Text the chart shows when it has no data; setValues switches it depending on whether the
     * shown day is today.
     */
    private String chartNoDataInfo = "未测量";

    /**
     * Activity opened by the measure button; left unchanged when setValues gets a type other than
     * 0, 1 or 2.
     */
    Intent intent = null;

    public SingleHealthInfoCell(Context context) {
        super(context);
        initView(context);
    }

    public SingleHealthInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SingleHealthInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Builds the fixed view tree once per construction: a rounded card holding the icon, headline,
     * measure button, chart and trend rows at fixed dp offsets, followed by the latest-reading
     * section below the card. Text, images and rows are filled in later by setValues.
     */
    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xfff0f0f0);

        FrameLayout contentLayout = new FrameLayout(context);
        contentLayout.setBackgroundResource(R.drawable.corner_background);
        addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        iconImageView = new ImageView(context);
        iconImageView.setId(R.id.drag_handle);
        contentLayout.addView(iconImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        healthInfoText = new TextView(context);
        healthInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        healthInfoText.setTextColor(getResources().getColor(R.color.md_grey_900));
        healthInfoText.setGravity(Gravity.CENTER_VERTICAL);
        healthInfoText.setPadding(AndroidUtilities.dp(16),
                0,
                AndroidUtilities.dp(16),
                0);
        contentLayout.addView(healthInfoText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.TOP | Gravity.LEFT, 64, 4, 0, 0));

        measureNowText = new TextView(context);
        measureNowText.setText("点我测量");
        measureNowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        measureNowText.setGravity(Gravity.CENTER);
        measureNowText.setClickable(true);
        measureNowText.setTextColor(getResources().getColor(R.color.text_primary));
        measureNowText.setBackgroundResource(R.drawable.list_selector);
        // Stays hidden until setValues finds that the shown day is today.
        measureNowText.setVisibility(View.GONE);
        measureNowText.setPadding(AndroidUtilities.dp(16),
                0,
                AndroidUtilities.dp(16),
                0);
        contentLayout.addView(measureNowText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.TOP | Gravity.RIGHT, 0, 4, 0, 0));

        chart = new SimpleChart(context);
        contentLayout.addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 80, Gravity.TOP | Gravity.LEFT,
                72, 42, 8, 0));

        normsView = new NormsView(context);
        contentLayout.addView(normsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP,
                80, 118, 16, 0));

        // Added to this outer vertical layout rather than the card, so it sits under the card with
        // an 8 dp gap.
        infoView = new LatestInfoView(context);
        addView(infoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
    }

    @Override
    public boolean isEmpty() {
        return ifEmpty;
    }

    /**
     * Loads and shows one indicator type for one day, and may be called again on the same cell.
     * day is compared with Calendar.DAY_OF_WEEK, so it is a weekday number where Sunday is 1. For
     * example, on a Tuesday, day 3 shows the measure button and the "today" no-data text. A type
     * other than 0, 1 or 2 adds no keys and leaves the title, icon and intent as they were, so the
     * chart ends up empty.
     */
    public void setValues(final int type, final String userSid, final int day) {
        // 当天显示点我测量按钮，否则隐藏
        if (day == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            measureNowText.setVisibility(View.VISIBLE);
            // chartNoDataInfo is applied to the chart only in the subscriber, so the text chosen
            // here appears once this load is delivered.
            chartNoDataInfo = "今日未测量";
        } else {
            measureNowText.setVisibility(View.GONE);
            chartNoDataInfo = "未测量";
        }
        // 设置类型
        this.type = type;

        // A fresh list per call: the background step captures loadKeys, and the subscriber
        // compares it by identity with the keys field.
        final List<String> loadKeys = new ArrayList<>();
        keys = loadKeys;

        // Key order matters: for blood pressure, SBP is index 0 and DBP index 1, and getCharData
        // reads lastInfos in that order.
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


        // The listener reads the intent field only when clicked, so it opens the activity chosen
        // by the latest setValues call. Registering it again on each call replaces the earlier
        // listener.
        measureNowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent != null) {
                    getContext().startActivity(intent);
                }
            }
        });

        // The queries run on the io scheduler and the views are updated on the main thread.
        // The latest and previous values are filled in the background step and assigned to
        // lastValues and preValues in the subscriber, which skips a load replaced by a later call.
        final List<String> loadLast = new ArrayList<>();
        final List<String> loadPre = new ArrayList<>();
        // For each key in order, the map step appends exactly one entry to loadLast, one to
        // loadPre and one to the returned list, which keeps all three aligned with loadKeys.
        RxObservable.just(new Object[]{userSid, day})
                .observeOn(Schedulers.io())
                .map(new Func1<Object[], List<List<HealthInfoEntity>>>() {
                    @Override
                    public List<List<HealthInfoEntity>> call(Object[] objects) {
                        // A new HealthStats per load; every query for every key runs in this step
                        // on the io scheduler.
                        HealthStats healthStats = new HealthStats();
                        List<List<HealthInfoEntity>> healthInfosList = new ArrayList<>();
                        for (int i = 0; i < loadKeys.size(); i++) {
                            String key = loadKeys.get(i);
                            // Expects at least two elements: index 0 is the latest record and
                            // index 1 the one before it. Either may be null, and a null is stored
                            // as NODATA.
                            List<HealthInfoEntity> twoHealthInfos = healthStats.getLatestTwoHealthInfos(day, userSid, key);
                            HealthInfoEntity lastEntity = twoHealthInfos.get(0);
                            HealthInfoEntity preEntity = twoHealthInfos.get(1);
                            if (lastEntity != null) {
                                loadLast.add(lastEntity.getValue());
                            } else {
                                loadLast.add(NODATA);
                            }
                            if (preEntity != null) {
                                loadPre.add(preEntity.getValue());
                            } else {
                                loadPre.add(NODATA);
                            }

                            // 在列表开头补上之前的一条数据；只有一个点时复制一份，以便画出折线
                            List<HealthInfoEntity> infoList = healthStats.getHealthInfos(day, userSid, key);
                            // A prior record is looked up only when the day has records of its
                            // own, so an empty day stays empty and the chart shows its no-data
                            // text.
                            if (infoList.size() > 0) {
                                HealthInfoEntity beforeFirstEntity = healthStats.getLatestBefore(day, userSid, key);
                                if (beforeFirstEntity != null) {
                                    infoList.add(0, beforeFirstEntity);
                                }
                                // Reached with one element only when no prior record was found;
                                // for example, a single reading of 65 becomes [65, 65], giving the
                                // chart two points for a flat line.
                                if (infoList.size() == 1) {
                                    infoList.add(infoList.get(0));
                                }
                            }
                            healthInfosList.add(infoList);
                        }
                        return healthInfosList;

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<HealthInfoEntity>>>() {
                    @Override
                    public void call(List<List<HealthInfoEntity>> lists) {
                        if (loadKeys != keys) {
                            return;
                        }
                        lastValues = loadLast;
                        preValues = loadPre;

                        // The cell counts as empty only if every key's series reports size 0.
                        ifEmpty = true;
                        // getCharData reads the lastValues and preValues assigned just above, so
                        // those assignments must come first.
                        List<SimpleChartData> chartData = getCharData(lists);
                        chart.setData(chartData);
                        chart.setNoDataInfo(chartNoDataInfo);

                        for (SimpleChartData data : chartData) {
                            if (data.size() > 0) {
                                ifEmpty = false;
                                break;
                            }
                        }

                    }
                });

    }

    /**
     * Rebuilds the trend rows and latest-value rows, returns one chart series per key, and then
     * sets the headline and advice. The loop runs only when keys and healthInfosList have the same
     * size. This holds for a delivered load because both come from the same loadKeys list;
     * otherwise no rows or series are produced. lastInfos collects only the numeric latest values,
     * in key order.
     */
    private List<SimpleChartData> getCharData(List<List<HealthInfoEntity>> healthInfosList) {
        normsView.removeAllViews();
        List<SimpleChartData> datas = new ArrayList<>();
        int size = healthInfosList.size();
        // Only the per-load rows are removed; the header and divider built in initLayout stay.
        infoView.clearRows();

        List<String> lastInfos = new ArrayList<>();
        for (int i = 0; i < size && keys.size() == size; i++) {
            List<HealthInfoEntity> healthInfos = healthInfosList.get(i);
            ArrayList<Float> chartDataList = new ArrayList<>();
            // 当天最新一个数据
            String key = keys.get(i);
            String displayName = HealthIndicator.getDisplayName(key);
            float standardValue = HealthIndicator.getDefaultValue(key);

            String lastValue = NODATA;
            // The size check guards against lists shorter than keys. A non-numeric entry such as
            // NODATA leaves the shown value at NODATA and keeps it out of lastInfos.
            if (lastValues.size() > i && NumberValidator.isDecimal(lastValues.get(i))) {
                lastValue = lastValues.get(i);
                lastInfos.add(lastValue);
            }

            String preValue = NODATA;
            if (preValues.size() > i && NumberValidator.isDecimal(preValues.get(i))) {
                preValue = preValues.get(i);
            }

            // 最新测量记录显示
            infoView.addValueRow(displayName, key, lastValue, standardValue);

            // 趋势视图数据
            int dataSize = healthInfos.size();
            float sum = 0f;
            int count = 0;
            // Non-numeric values are left out of both the chart and the average. Example: values
            // "60", "61" and "----" give count 2 and sum 121, so the average 60.5 is shown as
            // "60.5".
            for (int j = 0; j < dataSize; j++) {
                HealthInfoEntity info = healthInfos.get(j);
                String value = info.getValue();
                if (NumberValidator.isDecimal(value)) {
                    float v = Float.parseFloat(value);
                    chartDataList.add(v);
                    count++;
                    sum += v;
                }
            }

            // With no numeric value, the average text stays "0" rather than going through the
            // one-decimal format.
            String averageStr = "0";

            if (count > 0) {
                float average = sum / count;
                averageStr = decimalFormat.format(average);
            }
            normsView.addTrendRow(displayName, key, lastValue, averageStr, preValue);

            // 折线图设置
            SimpleChartData data = new SimpleChartData(chartDataList, displayName);
            // The chart's reference line uses the indicator default from HealthIndicator, the same
            // value LatestInfoView subtracts to get its deviation.
            data.setStandardData(standardValue);
            data.setColor(HealthIndicator.getColor(key));
            datas.add(data);
        }

        // 健康建议
        if (lastInfos.size() > (type == 1 ? 1 : 0)) {
            String status = "";
            String advise = "";
            int level = 5;

            if (type == 0) {
                float w = Float.valueOf(lastInfos.get(0));
                status = HealthIndicator.getStatus(HealthIndicator.WEIGHT.getKey(), w);
                level = HealthIndicator.getLevel(HealthIndicator.WEIGHT.getKey(), w);
                advise = HealthIndicator.getAdvice(HealthIndicator.WEIGHT.getKey(), w);
            } else if (type == 1) {
                int sbpLevel = HealthIndicator.getLevel(HealthIndicator.SBP.getKey(), Float.valueOf(lastInfos.get(0)));
                int dbpLevel = HealthIndicator.getLevel(HealthIndicator.DBP.getKey(), Float.valueOf(lastInfos.get(1)));
                // The reading with the higher level drives the level, status and advice; on a tie,
                // DBP is used. Example: SBP level 7 and DBP level 5 give level 7 with the SBP
                // status and advice.
                level = sbpLevel > dbpLevel ? sbpLevel : dbpLevel;
                status = (sbpLevel > dbpLevel ? HealthIndicator.getStatus(HealthIndicator.SBP.getKey(), Float.valueOf(lastInfos.get(0))) : HealthIndicator.getStatus(HealthIndicator.DBP.getKey(), Float.valueOf(lastInfos.get(1))));
                advise = (sbpLevel > dbpLevel ? HealthIndicator.getAdvice(HealthIndicator.SBP.getKey(), Float.valueOf(lastInfos.get(0))) : HealthIndicator.getAdvice(HealthIndicator.DBP.getKey(), Float.valueOf(lastInfos.get(1))));
            } else if (type == 2) {
                status = HealthIndicator.getStatus(HealthIndicator.GLU.getKey(), Float.valueOf(lastInfos.get(0)));
                level = HealthIndicator.getLevel(HealthIndicator.GLU.getKey(), Float.valueOf(lastInfos.get(0)));
                advise = HealthIndicator.getAdvice(HealthIndicator.GLU.getKey(), Float.valueOf(lastInfos.get(0)));
            }

            // Holds a resolved colour value, not a resource id, because getColor is applied here;
            // the span and addPairRow use it directly.
            int colorId;
            if (level > 5) {
                colorId = getResources().getColor(R.color.md_red_400);
            } else if (level < 5) {
                colorId = getResources().getColor(R.color.md_blue_300);
            } else {
                colorId = getResources().getColor(R.color.md_green_400);
            }

            String healthInfo = title + " " + status + " ";

            SpannableString spannableString = new SpannableString(healthInfo);
            ForegroundColorSpan span = new ForegroundColorSpan(colorId);
            // Colours only the status text: the title plus one space is skipped and the trailing
            // space is excluded. Example: a 2-character title and a 3-character status make a
            // 7-character string, coloured from index 3 up to 6.
            spannableString.setSpan(span, title.length() + 1, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            healthInfoText.setText(spannableString);
            // Added after the value rows of this load, so the status and advice pair appears below
            // them, at most once per load.
            infoView.addPairRow("您的" + title + "属于：" + status, colorId, advise);

        } else {
            // With no numeric latest value, or blood pressure missing one of its two, only the
            // title is shown and no advice row is added.
            healthInfoText.setText(title + " ");
        }
        return datas;
    }

    /**
     * Vertical list with one trend row per indicator: colour swatch, name, latest value with a
     * trend arrow, and the average with a grey dash icon. getCharData clears it and refills it on
     * each load.
     */
    class NormsView extends LinearLayout {

        public NormsView(Context context) {
            super(context);
            setupLayout();
        }

        private void setupLayout() {
            setOrientation(LinearLayout.VERTICAL);
        }

        /**
         * HealthIndicator.getColor(key) is passed to getResources().getColor here, so in this
         * method it is used as a colour resource id. Non-numeric latest text is shown as 0. The
         * arrow compares latest with previous after turning non-numeric text into 0, so a first
         * reading with no previous record gets an upward arrow.
         */
        public void addTrendRow(String nameText, String key, String lastValueText, String averageValueText, String preValueText) {
            int color = HealthIndicator.getColor(key);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);

            View lineView = new View(getContext());
            lineView.setBackgroundColor(getResources().getColor(color));

            TextView nameView = new TextView(getContext());
            nameView.setText(nameText);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameView.setTextColor(getResources().getColor(color));
            nameView.setGravity(Gravity.CENTER_VERTICAL);

            TextView lastValueView = new TextView(getContext());
            lastValueView.setGravity(Gravity.CENTER_VERTICAL);
            lastValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            lastValueView.setText(" " + (NumberValidator.isDecimal(lastValueText) ? lastValueText : "0"));

            // 趋势箭头按最新值与上一次测量值比较
            float lastValue = 0f;
            float preValue = 0f;
            if (NumberValidator.isDecimal(lastValueText)) {
                lastValue = Float.parseFloat(lastValueText);
            }

            if (NumberValidator.isDecimal(preValueText)) {
                preValue = Float.parseFloat(preValueText);
            }

            // The arrow colour follows the level: above 5 is red, except that level 6 for SBP or
            // DBP stays green; exactly 5 is green; below 5 is blue. For example, an SBP reading at
            // level 6 that is higher than the previous one gets the green up arrow.
            int level = HealthIndicator.getLevel(key, lastValue);
            Drawable drawable;

            if (lastValue > preValue) {
                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6) {
                        drawable = getResources().getDrawable(R.drawable.ic_tend_up_green);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.ic_tend_up_red);
                    }
                } else if (level == 5) {
                    drawable = getResources().getDrawable(R.drawable.ic_tend_up_green);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_tend_up_blue);
                }
            } else if (lastValue < preValue) {
                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6) {
                        drawable = getResources().getDrawable(R.drawable.ic_tend_down_green);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.ic_tend_down_red);
                    }
                } else if (level == 5) {
                    drawable = getResources().getDrawable(R.drawable.ic_tend_down_green);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_tend_down_blue);
                }
            } else {
                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6) {
                        drawable = getResources().getDrawable(R.drawable.ic_tend_flat_green);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.ic_tend_flat_red);
                    }
                } else if (level == 5) {
                    drawable = getResources().getDrawable(R.drawable.ic_tend_flat_green);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_tend_flat_blue);
                }
            }

            // setCompoundDrawables uses the bounds already set on the drawable, so they are set
            // first to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lastValueView.setCompoundDrawables(drawable, null, null, null);

            TextView averageValueView = new TextView(getContext());
            averageValueView.setGravity(Gravity.CENTER_VERTICAL);
            averageValueView.setText(" " + averageValueText);
            averageValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            drawable = getResources().getDrawable(R.drawable.ic_remove_white_24dp);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Multiplying by 0 and adding 0xc9c9c9 replaces each pixel's RGB with that light grey
            // while keeping its alpha, so the white icon draws grey.
            drawable.setColorFilter(new LightingColorFilter(0x000000, 0xc9c9c9));
            averageValueView.setCompoundDrawables(drawable, null, null, null);

            layout.addView(lineView, LayoutHelper.createLinear(10, 10, Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
            layout.addView(nameView, LayoutHelper.createLinear(80, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            layout.addView(lastValueView, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            layout.addView(averageValueView, LayoutHelper.createLinear(72, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

            addView(layout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 4));
        }
    }

    /**
     * Section under the card: a fixed header and divider built once, then rowContainer. The
     * container holds one value row and divider per key and, when a status is found, a coloured
     * status title with its advice text.
     */
    private class LatestInfoView extends LinearLayout {

        /**
         * The only part of this section that is cleared between loads.
         */
        private LinearLayout rowContainer;

        public LatestInfoView(Context context) {
            super(context);
            initLayout(context);
        }

        private void initLayout(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.bottom_radius_background);

            LinearLayout la = new LinearLayout(context);
            la.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(context);
            textView.setText("当日最新测量");
            textView.setTextColor(getResources().getColor(R.color.body_text_1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            la.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f, 16, 0, 0, 0));
            addView(la, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

            View divider = new View(getContext());
            divider.setBackgroundColor(0xffd9d9d9);
            LayoutParams lp = new LayoutParams(LayoutHelper.MATCH_PARENT, 1);
            lp.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            divider.setLayoutParams(lp);
            addView(divider);

            rowContainer = new LinearLayout(context);
            rowContainer.setOrientation(LinearLayout.VERTICAL);
            addView(rowContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }

        /**
         * colorId is a resolved colour value, applied to both the status title and the advice
         * text.
         */
        private void addPairRow(String title, int colorId, String info) {
            TextView titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setText(title);
            titleView.setTextColor(colorId);

            rowContainer.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));

            TextView infoView = new TextView(getContext());
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            infoView.setText(info);
            infoView.setTextColor(colorId);

            rowContainer.addView(infoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));
        }

        public void clearRows() {
            if (rowContainer != null) {
                rowContainer.removeAllViews();
            }
        }

        /**
         * Adds a name, value and status row followed by a divider. standardValue is the indicator
         * default passed by getCharData, and it is used for the signed deviation shown before the
         * status.
         */
        public void addValueRow(String nameText, String key, String value, float standardValue) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);

            TextView nameView = new TextView(getContext());
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            TextView valueView = new TextView(getContext());
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setGravity(Gravity.CENTER_VERTICAL);
            TextView statusView = new TextView(getContext());
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            statusView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            nameView.setText(nameText);
            valueView.setText("测量值：" + value);
            // The name takes 1.3 parts and the status 1 part of the width left over after the
            // wrap-content value column.
            layout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.3f));
            layout.addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            layout.addView(statusView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f));

            rowContainer.addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 16));

            // 分割线
            View divider = new View(getContext());
            divider.setBackgroundColor(0xffd9d9d9);
            LayoutParams lp = new LayoutParams(LayoutHelper.MATCH_PARENT, 1);
            lp.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            divider.setLayoutParams(lp);

            rowContainer.addView(divider);

            // The status colour uses the same level bands as the trend arrows, with one addition:
            // levels below 0 are shown brown.
            if (NumberValidator.isDecimal(value)) {
                float v = Float.parseFloat(value);
                int level = HealthIndicator.getLevel(key, v);
                String status = HealthIndicator.getStatus(key, v);

                if (level > 5) {
                    if ((key.equals(HealthIndicator.SBP.getKey()) || key.equals(HealthIndicator.DBP.getKey())) && level <= 6) {
                        statusView.setTextColor(getResources().getColor(R.color.md_green_400));
                    } else {
                        statusView.setTextColor(getResources().getColor(R.color.md_red_400));
                    }
                } else if (level == 5) {
                    statusView.setTextColor(getResources().getColor(R.color.md_green_400));
                } else {
                    if (level < 5 && level >= 0) {
                        statusView.setTextColor(getResources().getColor(R.color.md_blue_300));
                    } else {
                        statusView.setTextColor(getResources().getColor(R.color.md_brown_300));
                    }
                }

                // Example: a value of 72.5 with a standard of 70 shows "+2.5"; a value of 68 shows
                // "-2.0", the minus sign coming from the format. A deviation of exactly zero shows
                // the status alone.
                float deviation = v - standardValue;
                String devi = deviation > 0 ? "+" + decimalFormat.format(deviation) : decimalFormat.format(deviation);
                if (deviation == 0f) {
                    statusView.setText(status);
                } else {
                    statusView.setText(devi + " " + status);
                }
            } else {
                // Non-numeric values, including NODATA, get brown "not measured" text and no
                // deviation.
                statusView.setTextColor(getResources().getColor(R.color.md_brown_300));
                statusView.setText("未测量");
            }
        }
    }


}
