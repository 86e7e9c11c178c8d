/*
 * Shows one segmented curve per indicator key for the current week so far, stacked in a vertical
 * container above a shared legend. setValues picks the keys for a group type and loads each day's
 * readings on an I/O thread. It uses the same prepend-and-duplicate rules as the single-curve cell
 * and shapes the readings in getCurveData. On the main thread, addChart rebuilds the curves and
 * the legend from scratch. setCurrentDay then moves every curve in the container to the same
 * zero-based stage.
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
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.stats.HealthStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeightWeekTrendCell extends LinearLayout {
    private TextView titleView;
    private LinearLayout curveLayout;
    private LegendCell legendCell;
    /**
     * Holds Calendar.DAY_OF_WEEK when init ran, from 1 for Sunday to 7 for Saturday; it is the
     * number of days loaded.
     */
    private int today;

    public WeightWeekTrendCell(Context context) {
        super(context);
        init(context);
    }

    public WeightWeekTrendCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeightWeekTrendCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Turns [key][day][reading] into curve data shaped [key][day]. Non-decimal values are dropped.
     * Title, standard and colour use the list's own key from keys, so an empty day gets them too.
     */
    private List<List<SegmentalCurveData>> getCurveData(List<String> keys, List<List<List<HealthInfoEntity>>> allEntities) {
        new NumberValidator();
        List<List<SegmentalCurveData>> datas = null;
        if (allEntities.size() >= 0) {
            datas = new ArrayList<>();
            // keys.get(i) must exist for each outer index, so keys needs at least as many entries
            // as allEntities.
            for (int i = 0, count1 = allEntities.size(); i < count1; i++) {
                String key = keys.get(i);
                List<List<HealthInfoEntity>> entities = allEntities.get(i);
                List<SegmentalCurveData> curveDatas = new ArrayList<>();
                for (int j = 0, count2 = entities.size(); j < count2; j++) {
                    List<HealthInfoEntity> infoEntities = entities.get(j);
                    List<Float> infos = new ArrayList<>();
                    for (int k = 0, count3 = infoEntities.size(); k < count3; k++) {
                        HealthInfoEntity entity = infoEntities.get(k);
                        String value = entity.getValue();
                        // A day with "70.2" and "70.8" yields [70.2, 70.8]; values failing
                        // isDecimal are skipped.
                        if (NumberValidator.isDecimal(value)) {
                            infos.add(new Float(value));
                        }
                    }
                    String title = HealthIndicator.getDisplayName(key);
                    float standard = HealthIndicator.getDefaultValue(key);
                    SegmentalCurveData curveData = new SegmentalCurveData(infos);
                    curveData.setTitle(title);
                    curveData.setStandardData(standard);
                    curveData.setColor(HealthIndicator.getColor(key));
                    curveDatas.add(curveData);
                }
                datas.add(curveDatas);
            }
        }
        return datas;
    }

    public void init(Context context) {
        setBackgroundColor(0xffffffff);
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(getResources().getColor(R.color.md_grey_700));
        addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 6, 6, 6, 6));

        curveLayout = new LinearLayout(context);
        curveLayout.setOrientation(LinearLayout.VERTICAL);
        addView(curveLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The legend sits below the curves, and each addChart rewrites it.
        legendCell = new LegendCell(context);
        addView(legendCell, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 12, 6, 0, 8, 6));
    }

    public void setCurrentDay(int day) {
        int count = curveLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // The stage is zero-based, so day 4 selects stage 3 on every curve.
            SegmentalCurve curve = (SegmentalCurve) curveLayout.getChildAt(i);
            curve.setCurrentStage(day - 1);
        }
    }

    private void addChart(List<List<SegmentalCurveData>> curveDatas, int currentDay) {
        // Old curves are dropped first, so repeated loads replace the charts rather than stacking
        // them.
        curveLayout.removeAllViews();
        // empty is reassigned for each day checked, up to the first day with values. If a key has
        // no day lists at all, empty keeps the previous key's result.
        boolean empty = true;
        String[] legendTexts = new String[curveDatas.size()];
        int[] legendColors = new int[curveDatas.size()];
        for (int i = 0, count = curveDatas.size(); i < count; i++) {
            List<SegmentalCurveData> newCurveDatas = curveDatas.get(i);
            SegmentalCurve curve = new SegmentalCurve(getContext());
            curve.setData(newCurveDatas);
            curve.setCurrentStage(currentDay - 1);
            // Each curve's own legend is turned off; the shared legendCell shows one entry per key
            // instead.
            curve.setIfDrawLegend(false);
            // The first day with values supplies the key's legend title and colour. For example,
            // for WEIGHT on a Tuesday with Sunday empty and Monday filled, Monday's title and
            // colour go in slot i.
            for (SegmentalCurveData data : newCurveDatas) {
                empty = data == null || data.size() <= 0;
                if (!empty) {
                    legendTexts[i] = data.getTitle();
                    legendColors[i] = data.getColor();
                    break;
                }
            }
            // A key with data gets a curve 56 high, and the loop moves on to the next key.
            if (!empty) {
                curveLayout.addView(curve, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 56, 0, 0, 0, 8));
            } else {
                // A key with no values on any day gets a taller curve, 96 high. Both legend arrays
                // are reset to length zero and the loop stops, so later keys get no curve.
                curveLayout.addView(curve, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 96, 0, 0, 0, 8));
                legendTexts = new String[0];
                legendColors = new int[0];
                break;
            }
        }
        // When every key has data, the legend lists one text and one colour per key, in keys
        // order.
        legendCell.setLegendTexts(legendTexts);
        legendCell.setLegendColors(legendColors);
    }

    public void setValues(int type, final String userId, final int currentDay) {
        final List<String> keys = new ArrayList<>();
        String title = HealthIndicator.getGroupName(type);
        // Type 0 loads WEIGHT and BMI, 1 loads SBP and DBP, and 2 loads GLU. Any other type leaves
        // keys empty, so addChart shows no curve and an empty legend.
        if (type == 0) {
            keys.add(HealthIndicator.WEIGHT.getKey());
            keys.add(HealthIndicator.BMI.getKey());
        } else if (type == 1) {
            keys.add(HealthIndicator.SBP.getKey());
            keys.add(HealthIndicator.DBP.getKey());
        } else if (type == 2) {
            keys.add(HealthIndicator.GLU.getKey());
        }
        titleView.setText(title);
        // Queries run on an I/O scheduler; only the subscriber, back on the main thread, touches
        // views.
        RxObservable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<List<SegmentalCurveData>>>() {
                    @Override
                    public List<List<SegmentalCurveData>> call(String input) {
                        HealthStats healthStats = new HealthStats();
                        List<List<List<HealthInfoEntity>>> allEntities = new ArrayList<>();
                        for (int i = 0, size = keys.size(); i < size; i++) {
                            List<List<HealthInfoEntity>> items = new ArrayList<>();
                            String key = keys.get(i);
                            for (int j = 1; j <= today; j++) {
                                List<HealthInfoEntity> entities = healthStats.getHealthInfos(j, userId, key);
                                if (entities.size() > 0) {
                                    // Days with readings get the latest earlier reading prepended,
                                    // so the segment starts from the previous value.
                                    HealthInfoEntity entity = healthStats.getLatestBefore(j, userId, key);
                                    if (entity != null) {
                                        entities.add(0, entity);
                                    }
                                    // A single reading is doubled, [x] to [x, x], so each
                                    // non-empty day has at least two points.
                                    if (entities.size() == 1) {
                                        entities.add(entities.get(0));
                                    }
                                }
                                items.add(entities);
                            }
                            allEntities.add(items);
                        }
                        return getCurveData(keys, allEntities);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<SegmentalCurveData>>>() {
                    @Override
                    public void call(List<List<SegmentalCurveData>> curveDatas) {
                        // currentDay is the one-based value captured when setValues was called.
                        addChart(curveDatas, currentDay);
                    }
                });
    }
}
