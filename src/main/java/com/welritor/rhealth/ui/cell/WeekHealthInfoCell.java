/*
 * Shows one titled segmented curve of a user's readings for the current week so far, one segment
 * per day. setValues picks the indicator keys for a group type and loads each day's readings on an
 * I/O thread. It shapes them with getCurveData and hands the result to the curve on the main
 * thread. Days 1 to today are queried, with today read once in init. setCurrentDay and the
 * currentDay argument both turn a one-based day into a zero-based stage.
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

public class WeekHealthInfoCell extends LinearLayout {
    private TextView titleView;
    /**
     * This single curve receives every key's data at once; getCurve also hands it out.
     */
    private SegmentalCurve curve;
    /**
     * Holds Calendar.DAY_OF_WEEK at construction, from 1 for Sunday to 7 for Saturday; it bounds
     * how many days setValues loads.
     */
    private int today;

    public WeekHealthInfoCell(Context context) {
        super(context);
        init(context);
    }

    public WeekHealthInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekHealthInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Turns entities nested as [key][day][reading] into curve data shaped [key][day]. Values that
     * fail isDecimal are dropped. The title, standard and colour of each day come from the list's
     * own key in keys, so a day with no entities gets them too.
     */
    private List<List<SegmentalCurveData>> getCurveData(List<String> keys, List<List<List<HealthInfoEntity>>> allEntities) {
        new NumberValidator();
        // The size check always passes, so the result is a list, empty when allEntities is empty.
        List<List<SegmentalCurveData>> datas = null;
        if (allEntities.size() >= 0) {
            datas = new ArrayList<>();
            // Index i of allEntities pairs with keys.get(i), so keys must hold at least as many
            // entries as allEntities.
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
                        // Readings whose value fails isDecimal are skipped; for example "120" and
                        // "118.5" yield [120.0, 118.5].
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

    public SegmentalCurve getCurve() {
        return curve;
    }

    public void init(Context context) {
        setBackgroundColor(0xffffffff);
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(getResources().getColor(R.color.md_grey_700));
        addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 6, 6, 6, 6));

        curve = new SegmentalCurve(context);
        addView(curve, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 112, 0, 0, 0, 6));
    }

    public void setCurrentDay(int day) {
        // The day is one-based like DAY_OF_WEEK and the stage is zero-based, so day 3 selects
        // stage 2.
        curve.setCurrentStage(day - 1);
    }

    public void setValues(int type, final String userId, final int currentDay) {
        final List<String> keys = new ArrayList<>();
        String title = HealthIndicator.getGroupName(type);
        // Type 0 loads WEIGHT, 1 loads SBP and DBP, and 2 loads GLU; any other type leaves keys
        // empty, and the curve receives an empty outer list.
        if (type == 0) {
            keys.add(HealthIndicator.WEIGHT.getKey());
        } else if (type == 1) {
            keys.add(HealthIndicator.SBP.getKey());
            keys.add(HealthIndicator.DBP.getKey());
        } else if (type == 2) {
            keys.add(HealthIndicator.GLU.getKey());
        }
        titleView.setText(title);
        // The map step runs on an I/O scheduler where HealthStats is queried; only the subscriber
        // touches views, after switching to the main thread.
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
                            // Queries days 1 to today. On a Tuesday today is 3, so each key gets
                            // three day lists, and empty lists are kept for days without readings.
                            for (int j = 1; j <= today; j++) {
                                List<HealthInfoEntity> entities = healthStats.getHealthInfos(j, userId, key);
                                if (entities.size() > 0) {
                                    // A day with readings gets the latest reading before it
                                    // prepended, so its segment starts from the previous value.
                                    HealthInfoEntity entity = healthStats.getLatestBefore(j, userId, key);
                                    if (entity != null) {
                                        entities.add(0, entity);
                                    }
                                    // A lone reading is duplicated, [x] becoming [x, x], so every
                                    // non-empty day holds at least two points.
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
                        curve.setDatas(curveDatas);
                        curve.setCurrentStage(currentDay - 1);
                    }
                });
    }
}
