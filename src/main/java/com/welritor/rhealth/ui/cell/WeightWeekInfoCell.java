/*
 * Shows seven stacked segmented bar charts, one per key in KEYS, for the current week so far, with
 * a shared colour legend below. The static arrays are parallel: index i ties a key to its legend
 * text, chart, background, light colour and deep colour. setValues loads each key's readings for
 * days 1 to today on an I/O thread and converts them in getBarChartData. On the main thread it
 * gives chart i its data, its stage, its background and, when present, a standard value from
 * setStandardData.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.stats.HealthStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeightWeekInfoCell extends LinearLayout {

    /**
     * All five arrays have seven entries in the same order. Adding a key means extending every one
     * of them, because charts and colours are picked by the same index.
     */
    private final static String[] KEYS = {"WEIGHT", "BMI", "FAT", "BONES", "MUSCLE", "CALORIE", "WATER"};
    private final static String[] HEALTHNAME = {"体重", "BMI", "体脂", "骨骼", "肌肉", "卡路里", "水分"};
    private final static int[] BACKGROUNDCOLORS = {R.color.md_blue_50, R.color.md_orange_50, R.color.md_purple_50,
            R.color.md_brown_50, R.color.md_green_50, R.color.md_pink_50, R.color.md_teal_50};
    private final static int[] LIGHTCOLORS = {R.color.md_blue_100, R.color.md_orange_100, R.color.md_purple_100,
            R.color.md_brown_100, R.color.md_green_100, R.color.md_pink_100, R.color.md_teal_100};
    private final static int[] DEEPCOLORS = {R.color.md_blue_600, R.color.md_orange_600, R.color.md_purple_600,
            R.color.md_brown_600, R.color.md_green_600, R.color.md_pink_600, R.color.md_teal_600};
    private List<SegmentalBarChart> charts;
    private LegendCell legendCell;
    /**
     * Holds one standard value per chart index. It must be set before loaded data arrives, since
     * the subscriber reads its length.
     */
    private float[] standardData;
    private List<List<List<HealthInfoEntity>>> allEntities;
    /**
     * Holds DAY_OF_WEEK, read once in init, from 1 for Sunday to 7 for Saturday; it caps the days
     * loaded.
     */
    int today;
    private String title = "体重";

    public WeightWeekInfoCell(Context context) {
        super(context);
        init(context);
    }

    public WeightWeekInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeightWeekInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private List<List<SegmentalBarChartData>> getBarChartData(List<List<List<HealthInfoEntity>>> allEntities) {
        List<List<SegmentalBarChartData>> allBarChartDatas = null;
        int count = allEntities.size();
        // The check always passes; the result holds one entry per key list in allEntities.
        if (count >= 0) {
            allBarChartDatas = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                List<List<HealthInfoEntity>> entities = allEntities.get(i);
                List<SegmentalBarChartData> barChartDatas = new ArrayList<>();
                for (int j = 0, count2 = entities.size(); j < count2; j++) {
                    List<HealthInfoEntity> infoEntities = entities.get(j);
                    List<Float> barChartData = new ArrayList<>();
                    // Unlike the curve cells, no earlier reading is prepended and single readings
                    // are not doubled; bars use exactly the day's decimal values.
                    for (int k = 0, count3 = infoEntities.size(); k < count3; k++) {
                        String value = infoEntities.get(k).getValue();
                        // Values failing isDecimal are dropped before parsing, so parseFloat never
                        // sees them.
                        if (NumberValidator.isDecimal(value)) {
                            barChartData.add(Float.parseFloat(value));
                        }
                    }
                    SegmentalBarChartData chartData = new SegmentalBarChartData(barChartData);
                    // Colours are indexed by the key position i, so allEntities may hold at most
                    // seven key lists.
                    chartData.setLightColor(getResources().getColor(LIGHTCOLORS[i]));
                    chartData.setDeepColor(getResources().getColor(DEEPCOLORS[i]));
                    barChartDatas.add(chartData);
                }
                allBarChartDatas.add(barChartDatas);
            }
        }
        return allBarChartDatas;
    }

    public void init(Context context) {
        setBackgroundColor(0xffffffff);
        setOrientation(VERTICAL);
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(getResources().getColor(R.color.md_grey_700));
        addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 6, 6, 6, 6));
        charts = new ArrayList<>();
        // Adds one chart, 32 high, per legend name, seven in all, in KEYS order below the title.
        for (int i = 0; i < HEALTHNAME.length; i++) {
            SegmentalBarChart chart = new SegmentalBarChart(context);
            charts.add(chart);
            addView(chart, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 32, 0, 0, 0, 0));
        }
        legendCell = new LegendCell(context);
        legendCell.setLegendTexts(HEALTHNAME);
        legendCell.setLegendColors(DEEPCOLORS);
        addView(legendCell, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 11, 6, 6, 6, 6));
    }

    public void setCurrentDay(int day) {
        int count = charts.size();
        // Charts use zero-based stages, so day 1 maps to stage 0, and all seven charts move
        // together.
        int currentDay = day - 1;
        for (int i = 0; i < count; i++) {
            charts.get(i).setCurrentStage(currentDay);
        }
    }

    public void setStandardData(float[] standardData) {
        this.standardData = standardData;
    }

    public void setValues(final String userId, final int currentDay) {
        RxObservable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<List<SegmentalBarChartData>>>() {
                    @Override
                    public List<List<SegmentalBarChartData>> call(String input) {
                        HealthStats healthStats = new HealthStats();
                        List<List<List<HealthInfoEntity>>> allEntities = new ArrayList<>();
                        // Runs seven keys times today days: on a Thursday (today is 5) this
                        // queries HealthStats 35 times.
                        for (int i = 0, size = KEYS.length; i < size; i++) {
                            List<List<HealthInfoEntity>> items = new ArrayList<>();
                            String key = KEYS[i];
                            for (int j = 1; j <= today; j++) {
                                List<HealthInfoEntity> entities = healthStats.getHealthInfos(j, userId, key);
                                items.add(entities);
                            }
                            allEntities.add(items);
                        }
                        return getBarChartData(allEntities);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<SegmentalBarChartData>>>() {
                    @Override
                    public void call(List<List<SegmentalBarChartData>> barChartDatas) {
                        // barChartDatas has one entry per KEYS index, matching the charts one to
                        // one.
                        for (int i = 0, size = charts.size(); i < size; i++) {
                            SegmentalBarChart chart = charts.get(i);
                            chart.setData(barChartDatas.get(i));
                            chart.setCurrentStage(currentDay - 1);
                            chart.setBackgroundColor(getResources().getColor(BACKGROUNDCOLORS[i]));
                            // Charts beyond the supplied standard values keep whatever standard
                            // they already had.
                            if(i < standardData.length){
                                chart.setStandardData(standardData[i]);
                            }
                        }
                    }
                });
    }
}
