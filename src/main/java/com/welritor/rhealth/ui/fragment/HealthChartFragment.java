/*
 * Shows one health metric for the current user as a chart inside a card, with a start-to-end date
 * strip above it. The host sets a range type (last week, last thirty days or last twelve months)
 * and a metric index before the view is built. onViewCreated then runs an Rx chain that loads the
 * user, builds x-axis captions, fills entry lists from the stats stores and binds the data on the
 * main thread. buildBarData resets the shared entry lists and hands off to one of three loaders by
 * period. Metric 7 also fills SBP and DBP line series and is drawn on a CombinedChart instead of a
 * BarChart, and a user-switch notification triggers refreshChart, which rebuilds the data off the
 * main thread and swaps the chart view when the chart kind must change.
 */
package com.welritor.rhealth.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.util.DateUtils2;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.stats.HealthInfoRepository;
import com.welritor.rhealth.stats.HealthStats;
import com.welritor.rhealth.ui.cell.MarkerViewCell;
import com.welritor.rhealth.ui.components.StartAndEndDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Listens for user-switch events between onCreate and onDestroy. Most fields below are written on
 * Rx background threads and read on the main thread, so each step that reads them depends on the
 * step before it having run.
 */
public class HealthChartFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Its id keys every loader query. It is null until the first step of onViewCreated runs, and a
     * user-switch notification with two arguments replaces it.
     */
    private HomeUserEntity user;
    /**
     * Either a BarChart or a CombinedChart; refreshChart may remove it from cardView and put a new
     * instance in its place, so a reference kept elsewhere can point at a view no longer shown.
     */
    private BarLineChartBase chart;
    /**
     * Result of the latest buildBarData, written on an io thread and read by the main-thread step
     * that follows; it carries no x labels, so callers wrap its first set in a BarData built with
     * xLabels.
     */
    private BarData barData;
    /**
     * Holds the line series and the bar data for metric 7 under the shared x labels.
     */
    private CombinedData combinedData;
    private StartAndEndDataView dateRangeView;
    /**
     * Axis captions for the current rangeType, computed once in onViewCreated; refreshChart reuses
     * them because it changes only the metric.
     */
    private List<String> xLabels;
    private CardView cardView;
    /**
     * 1 is the last seven days, 2 the last thirty days and 3 the last twelve months, as getXLabels
     * and updateDateRange treat it; it must be set before the view is created.
     */
    private int rangeType;
    /**
     * Metric index 0 to 8; it picks the store key in each loader and the legend from labels, and 7
     * switches to a combined chart with extra line series.
     */
    private int dataType;
    /**
     * Period code derived from rangeType in onViewCreated: 7 for rangeType 1, 6 for 2, 12 for 3.
     * It stays null for any other rangeType, and passing it to buildBarData then fails while
     * unboxing, which the chain's error action logs.
     */
    private Integer chartDataType = null;
    /**
     * Serves the daily-week, thirty-day and monthly-average queries; only the weekly queries for
     * metrics 7 and 8 go to healthInfoLoader instead.
     */
    HealthStats healthInfoStore = new HealthStats();
    HealthInfoRepository healthInfoLoader = new HealthInfoRepository();
    /**
     * Guards Float.parseFloat in the record loaders: any stored value it rejects is charted as 0
     * instead of throwing NumberFormatException.
     */
    NumberValidator numericChecker = new NumberValidator();
    /**
     * Filled by the loaders and recreated at the start of every buildBarData call; an entry's x
     * index is its position in the loader's result list.
     */
    private ArrayList<BarEntry> barEntries;
    private ArrayList<Entry> systolicEntries;
    private ArrayList<Entry> diastolicEntries;
    /**
     * Legend captions indexed by dataType, so entry k must describe the metric the loaders read
     * for dataType k.
     */
    private static String[] labels = {"体重", "脂肪", "水分","肌肉","骨骼","卡路里","BMI","心率","血糖"};


    /**
     * chart setup functions
     */

    private void setupChart(BarLineChartBase chart) {
        // Styles a chart, after its data is set or, for a new CombinedChart in refreshChart,
        // before; it runs again on every newly created chart because a replaced chart loses these
        // settings.
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        // Touch stays on so a tap can highlight a value and show the marker set below, while drag,
        // scale and pinch zoom are off so the view cannot be panned or zoomed.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        // Background, grid, border and description colours have zero or near-zero alpha, so the
        // white card shows through.
        chart.setBackgroundColor(Color.parseColor("#01000000"));
        chart.setGridBackgroundColor(Color.parseColor("#00000000"));
        chart.setBorderColor(Color.parseColor("#00000000"));
        chart.setDescriptionColor(Color.parseColor("#00000000"));
        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        // One-second vertical animation; refreshChart's paths that skip this method call animateY
        // on their own.
        chart.animateY(1000);

        // Inflating the marker needs an attached activity, so this method must run while the
        // fragment is attached.
        MarkerViewCell marker = new MarkerViewCell(getActivity(), R.layout.markerview_layout);
        chart.setMarkerView(marker);
    }

    /**
     * Wraps systolicEntries and diastolicEntries as two coloured line series. It reads whatever
     * lists the last buildBarData left, which are empty unless that call loaded metric 7, and
     * calls getResources, which needs the fragment attached.
     */
    private LineData buildLineData() {
        LineDataSet systolic = new LineDataSet(systolicEntries, "收缩压");
        systolic.setColor(getResources().getColor(R.color.md_orange_300));
        systolic.setCircleColor(getResources().getColor(R.color.md_orange_300));
        systolic.setHighLightColor(getResources().getColor(R.color.md_orange_300));
        LineDataSet diastolic = new LineDataSet(diastolicEntries, "舒张压");
        diastolic.setColor(getResources().getColor(R.color.md_green_300));
        diastolic.setCircleColor(getResources().getColor(R.color.md_green_300));
        diastolic.setHighLightColor(getResources().getColor(R.color.md_green_300));
        LineData lineData = new LineData();
        lineData.addDataSet(systolic);
        lineData.addDataSet(diastolic);
        return lineData;
    }

    /**
     * Turns the calendar values from DateUtils2 into captions for time 1 to 3; any other time
     * yields an empty list. Each value adds at most one caption in the helper's order, and a value
     * no case matches adds nothing, so the list can be shorter than the value list.
     */
    private List<String> getXLabels(int time) {
        List<String> labels = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        List<Integer> days = new ArrayList<>();
        if (time == 1) {
            days = DateUtils2.getRecentCalendarValues(-7, 7);
            for (int i : days) {
                switch (i) {
                    // Values follow java.util.Calendar DAY_OF_WEEK numbering, where SUNDAY is 1
                    // and SATURDAY is 7; a value 4 becomes the Wednesday string.
                    case 1:
                        labels.add(getString(R.string.Sunday));
                        break;
                    case 2:
                        labels.add(getString(R.string.Monday));
                        break;
                    case 3:
                        labels.add(getString(R.string.Tuesday));
                        break;
                    case 4:
                        labels.add(getString(R.string.Wednesday));
                        break;
                    case 5:
                        labels.add(getString(R.string.Thursday));
                        break;
                    case 6:
                        labels.add(getString(R.string.Friday));
                        break;
                    case 7:
                        labels.add(getString(R.string.Saturday));
                        break;
                }
            }

        } else if (time == 2) {
            days = DateUtils2.getRecentCalendarValues(-30, 5);
            for (int i : days) {
                // Thirty-day captions are the numbers as text, so 17 becomes "17".
                labels.add("" + i);
            }
        } else if (time == 3) {
            days = DateUtils2.getRecentCalendarValues(-12, 2);
            for (int i : days) {
                switch (i) {
                    // Values follow Calendar.MONTH numbering, where JANUARY is 0, so a value 9
                    // becomes the oct string.
                    case 0:
                        labels.add(getString(R.string.jan));
                        break;
                    case 1:
                        labels.add(getString(R.string.feb));
                        break;
                    case 2:
                        labels.add(getString(R.string.mar));
                        break;
                    case 3:
                        labels.add(getString(R.string.apr));
                        break;
                    case 4:
                        labels.add(getString(R.string.may));
                        break;
                    case 5:
                        labels.add(getString(R.string.jun));
                        break;
                    case 6:
                        labels.add(getString(R.string.jul));
                        break;
                    case 7:
                        labels.add(getString(R.string.aug));
                        break;
                    case 8:
                        labels.add(getString(R.string.sep));
                        break;
                    case 9:
                        labels.add(getString(R.string.oct));
                        break;
                    case 10:
                        labels.add(getString(R.string.nov));
                        break;
                    case 11:
                        labels.add(getString(R.string.dec));
                        break;
                }
            }
        }
        return labels;
    }

    /**
     * Synchronized on the fragment so two callers, such as onViewCreated and a notification-driven
     * refreshChart, do not interleave resetting and filling the shared lists. Period code 7 goes
     * to the weekly loader, 12 to the monthly averages and 6 to the thirty-day loader; any other
     * code leaves barEntries empty and yields an empty set.
     */
    private synchronized BarData buildBarData(int chartDataType) {
        // Fresh lists on every call keep entries from a previous metric or period out of the
        // chart; buildLineData later reads the two line lists.
        systolicEntries = new ArrayList<>();
        diastolicEntries = new ArrayList<>();
        barEntries = new ArrayList<>();

        if(chartDataType==7){
            loadHealthInfo(dataType);
        }else if(chartDataType==12){
            loadHealthAverages(dataType);
        }else if(chartDataType==6){
            loadHealthValues(dataType);
        }

        // The legend comes from labels[dataType], so dataType must be 0 to 8. The returned data
        // has no x labels; callers attach xLabels when they wrap it.
        BarDataSet barDataSet = new BarDataSet(barEntries, labels[dataType]);
        barDataSet.setBarShadowColor(Color.parseColor("#01000000"));
        barDataSet.setValueTextColor(Color.parseColor("#FF8F9D"));
        barDataSet.setDrawValues(true);
        BarData barData = new BarData();
        barData.addDataSet(barDataSet);
        return barData;
    }

    /**
     * Shows the start and end of the visible range, and the end is always today. Code 1 goes back
     * 6 days, so the range covers 7 days counting today. Code 2 goes back 29 days, covering 30
     * days. Code 3 goes back 11 months and shows only year and month. Any other code leaves
     * the view unchanged.
     */
    public void updateDateRange(int timeIndex) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Taken before calendar.add, because add moves this same Calendar and the end would
        // otherwise equal the start.
        Date endDate = calendar.getTime();
        if (timeIndex == 1) {
            calendar.add(Calendar.DAY_OF_YEAR, -6);
            Date startDate = calendar.getTime();
            // The pattern comes from the mm_dd string resource, so changing that resource changes
            // both ends of the strip.
            SimpleDateFormat mdformat = new SimpleDateFormat(getString(R.string.mm_dd));
            String strStartDate = mdformat.format(startDate);
            String strEndDate = mdformat.format(endDate);
            dateRangeView.setStartDate(strStartDate);
            dateRangeView.setEndDate(strEndDate);
        } else if (timeIndex == 2) {
            calendar.add(Calendar.DAY_OF_YEAR, -29);
            Date startDate = calendar.getTime();
            SimpleDateFormat mdformat = new SimpleDateFormat(getString(R.string.mm_dd));
            String strStartDate = mdformat.format(startDate);
            String strEndDate = mdformat.format(endDate);
            dateRangeView.setStartDate(strStartDate);
            dateRangeView.setEndDate(strEndDate);
        } else if (timeIndex == 3) {
            // 11 months are subtracted, so the start month together with the current one spans
            // twelve months whatever leap day falls in between.
            calendar.add(Calendar.MONTH, -11);
            Date startDate = calendar.getTime();
            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy年MM月");
            String strStartDate = mdformat.format(startDate);
            String strEndDate = mdformat.format(endDate);
            dateRangeView.setStartDate(strStartDate);
            dateRangeView.setEndDate(strEndDate);
        }
    }

    /**
     * Applies the Gregorian rule to the year after the current one: a multiple of 100 is leap only
     * when it is also a multiple of 400, any other year when it is a multiple of 4. For 300, 300 %
     * 100 == 0 and 300 % 400 == 300, so false; for 404, 404 % 100 == 4 and 404 % 4 == 0, so true.
     */
    public boolean isNextYearLeap() {
        int year = (Calendar.getInstance().get(Calendar.YEAR)) + 1;
        if ((year % 100) == 0) {
            boolean leap = ((year % 400) == 0);
            return leap;
        } else {
            boolean leap = ((year % 4) == 0);
            return leap;
        }
    }

    /**
     * Only stores the code; it takes effect when onViewCreated next runs, so call it before the
     * fragment's view is created.
     */
    public void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * Only stores the index; onCreateView reads it to choose BarChart or CombinedChart, and a
     * later change needs refreshChart, which sets this field itself.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     *  调用数据库读取: 7天数据
     */


    public void loadHealthInfo(int dataType) {
        // Appends one entry per record returned for the last week, into lists buildBarData has
        // just reset. user must already be set, since each branch reads user.getId(), and any
        // dataType outside 0 to 8 adds nothing.
        if (dataType == 0) {
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getDailyRecordsForWeek("WEIGHT", user.getId());
            for (int i = 0; i < healthDataEntries.size(); i++) {
                String stringValue = healthDataEntries.get(i).getValue();
                // A value the checker rejects is replaced by "0", so a bad record becomes a zero
                // bar instead of making parseFloat throw.
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                // The loop index is the x position, so the i-th record lines up with the i-th
                // caption in xLabels.
                barEntries.add(new BarEntry(value, i));
            }
        }else if (dataType == 1) {
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getDailyRecordsForWeek("FAT", user.getId());
            for (int i = 0; i < healthDataEntries.size(); i++) {
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value, i));
            }
        }else if(dataType==2){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getDailyRecordsForWeek("WATER", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==3){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getDailyRecordsForWeek("MUSCLE", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==4){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getDailyRecordsForWeek("BONES", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==5){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getDailyRecordsForWeek("CALORIE", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==6){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getDailyRecordsForWeek("BMI", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==7){
            // Metric 7 reads its weekly series from healthInfoLoader rather than healthInfoStore
            // and fills three lists: PULSE bars plus SBP and DBP line entries, each numbered from
            // 0, so the three series share x positions only by list order.
            List<HealthInfoEntity> healthDataEntries = healthInfoLoader.getWeeklyValues("PULSE", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }

            List<HealthInfoEntity> healthDataEntries2 = healthInfoLoader.getWeeklyValues("SBP", user.getId());
            for(int i=0;i<healthDataEntries2.size();i++){
                String stringValue = healthDataEntries2.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                systolicEntries.add(new Entry(value,i));
            }

            List<HealthInfoEntity> healthDataEntries3 = healthInfoLoader.getWeeklyValues("DBP", user.getId());
            for(int i=0;i<healthDataEntries3.size();i++){
                String stringValue = healthDataEntries3.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                diastolicEntries.add(new Entry(value,i));
            }
        }else if(dataType==8){
            // Metric 8 also uses healthInfoLoader's weekly query.
            List<HealthInfoEntity> healthDataEntries = healthInfoLoader.getWeeklyValues("GLU", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }

    }

    /**
     * Reacts only to user-switch events. args[0] is parsed from its string form as the new metric
     * index, so it must print as an int or parseInt throws; exactly two arguments replace the
     * user, any other count keeps the current one. The period is not changed, so the chart reloads
     * the same range for the new metric or user.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.NOTIFICATION_USER_SWITCHED) {
            if (args.length == 2) {
                user = (HomeUserEntity) args[1];
            }
            refreshChart(Integer.parseInt(args[0].toString()));
        }
    }

    /**
     * 调用数据库读取每月平均值
     * 如 7,8,9月的体重平均值等等
     */
    public void loadHealthAverages(int dataType) {

        // Same dispatch as loadHealthInfo, but each store result is already a Float average per
        // month, so no text check is done; the list index becomes the x position, paired with a
        // month caption by order.
        if (dataType == 0) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("WEIGHT",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }
        } else if (dataType == 1) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("FAT",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }
        } else if (dataType == 2) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("WATER",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }
        } else if (dataType == 3) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("MUSCLE",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }
        } else if (dataType == 4) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("BONES",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }
        } else if (dataType == 5) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("CALORIE",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }
        } else if (dataType == 6) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("BMI",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }

        } else if (dataType == 7) {
            // Here all three series for metric 7 come from healthInfoStore, unlike the weekly
            // loader.
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("PULSE",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }

            List<Float> averageValues2 = healthInfoStore.getMonthlyAverages("SBP",user.getId());
            for (int i = 0; i < averageValues2.size(); i++) {
                systolicEntries.add(new Entry(averageValues2.get(i), i));
            }

            List<Float> averageValues3 = healthInfoStore.getMonthlyAverages("DBP",user.getId());
            for (int i = 0; i < averageValues3.size(); i++) {
                diastolicEntries.add(new Entry(averageValues3.get(i), i));
            }
        } else if (dataType == 8) {
            List<Float> averageValues = healthInfoStore.getMonthlyAverages("GLU",user.getId());
            for (int i = 0; i < averageValues.size(); i++) {
                barEntries.add(new BarEntry(averageValues.get(i), i));
            }
        }
    }

    /**
     * 调用数据库读取: 30天数据
     */
    public void loadHealthValues(int dataType) {
        // Thirty-day counterpart of loadHealthInfo; every branch, including 7 and 8, queries
        // healthInfoStore, and values the checker rejects are charted as 0.
        if (dataType == 0) {
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("WEIGHT", user.getId());
            for (int i = 0; i < healthDataEntries.size(); i++) {
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value, i));
            }
        }else if (dataType == 1) {
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("FAT", user.getId());
            for (int i = 0; i < healthDataEntries.size(); i++) {
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value, i));
            }
        }else if(dataType==2){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("WATER", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==3){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("MUSCLE", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==4){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("BONES", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==5){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("CALORIE", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==6){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("BMI", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }else if(dataType==7){
            // Metric 7 fills the bar list with PULSE and the two line lists with SBP and DBP,
            // which buildLineData turns into line series.
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("PULSE", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }

            List<HealthInfoEntity> healthDataEntries2 = healthInfoStore.getThirtyDayRecords("SBP", user.getId());
            for(int i=0;i<healthDataEntries2.size();i++){
                String stringValue = healthDataEntries2.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                systolicEntries.add(new Entry(value,i));
            }

            List<HealthInfoEntity> healthDataEntries3 = healthInfoStore.getThirtyDayRecords("DBP", user.getId());
            for(int i=0;i<healthDataEntries3.size();i++){
                String stringValue = healthDataEntries3.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                diastolicEntries.add(new Entry(value,i));
            }
        }else if(dataType==8){
            List<HealthInfoEntity> healthDataEntries = healthInfoStore.getThirtyDayRecords("GLU", user.getId());
            for(int i=0;i<healthDataEntries.size();i++){
                String stringValue = healthDataEntries.get(i).getValue();
                if (!numericChecker.isDecimal(stringValue)) {
                    stringValue = "0";
                }
                float value = Float.parseFloat(stringValue);
                barEntries.add(new BarEntry(value,i));
            }
        }
    }




    /**
     * Rebuilds the chart for a new metric with the current period and captions. It writes dataType
     * first so buildBarData, run on an io thread, reads the new index; chartDataType and xLabels
     * must already have been set by onViewCreated. Errors from either step reach the error action,
     * which only logs them.
     */
    public void refreshChart(int dataType) {
        this.dataType = dataType;
        RxObservable.just(null).observeOn(Schedulers.io()).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                // Runs on an io thread; the result reaches the main-thread step through the
                // barData field.
                barData = buildBarData(chartDataType);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Wraps the single bar set with xLabels, because buildBarData's data carries none.
                BarData data = new BarData(xLabels);
                data.addDataSet(barData.getDataSetByIndex(0));
                // Reads the field, which was set from the parameter at the top of refreshChart.
                if(HealthChartFragment.this.dataType!=7){
                    // A CombinedChart left from metric 7 is replaced by a new BarChart that needs
                    // setupChart again; the early return skips the final animateY, but setupChart
                    // animates the new chart itself.
                    if (!(chart instanceof BarChart)) {
                        cardView.removeView(chart);
                        chart = new BarChart(getActivity());
                        cardView.addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 360, Gravity.CENTER));
                        chart.setData(data);
                        setupChart(chart);
                        return;
                    }else{
                        // An existing BarChart keeps its styling, gets the new data and is
                        // redrawn.
                        chart.setData(data);
                        chart.notifyDataSetChanged();
                        chart.refreshDrawableState();
                        chart.invalidate();
                    }
                } else {
                    // Metric 7 gets a fresh CombinedChart even when the current chart is already
                    // combined, and it is styled before its data is set.
                    cardView.removeView(chart);
                    chart = new CombinedChart(getActivity());
                    cardView.addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 360, Gravity.CENTER));
                    setupChart(chart);
                    // Line and bar data share xLabels, so both series align by x index.
                    combinedData = new CombinedData(xLabels);
                    combinedData.setData(buildLineData());
                    combinedData.setData(barData);
                    ((CombinedChart) chart).setData(combinedData);
                }

                chart.animateY(1000);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only logs; the chart stays as the failed step left it.
                Log.e("ChangeChart", throwable.toString());
            }
        });
    }

    /**
     * Registers for user switches, paired with the removal in onDestroy; the registration lasts
     * longer than the view, so events can arrive while no view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.NOTIFICATION_USER_SWITCHED);

    }

    /**
     * Builds the layout in code: a vertical column with the date strip on top and a white card
     * holding the chart. The chart kind is fixed here from dataType, and onViewCreated relies on
     * that choice because it picks bar or combined data by the chart's class. The chart has no
     * data until onViewCreated's chain finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xfff0f0f0);
        dateRangeView = new StartAndEndDataView(getActivity());
        linearLayout.addView(dateRangeView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));

        if(dataType!=7){
            chart = new BarChart(getActivity());
        }else{
            chart = new CombinedChart(getActivity());
        }
        cardView = new CardView(getActivity());
        cardView.setRadius(AndroidUtilities.dp(2));
        cardView.setCardBackgroundColor(0xffffffff);
        cardView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8),
                AndroidUtilities.dp(8), AndroidUtilities.dp(16));
        cardView.addView(chart, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 360, Gravity.CENTER));

        linearLayout.addView(cardView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 368, 8, 0, 8, 8));

        return linearLayout;
    }

    /**
     * Removes the observer added in onCreate so no further switch events reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.NOTIFICATION_USER_SWITCHED);
    }

    /**
     * Loads and binds the first chart in four steps that pass data on through fields. The current
     * user is read on an io thread, captions and chartDataType are derived on a computation
     * thread, and the entry lists are filled on io. The chart is then bound and styled, and the
     * date range shown, on the main thread. Each step reads what the previous one wrote, so the
     * order must be kept.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RxObservable.just(null).observeOn(Schedulers.io()).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                user = CurrentUser.getInstance().getCurrentUser();
            }
        }).observeOn(Schedulers.computation()).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                xLabels = HealthChartFragment.this.getXLabels(rangeType);

                // Maps the range to the period code that buildBarData dispatches on; any other
                // rangeType leaves chartDataType unchanged.
                if(rangeType==1){
                    chartDataType =7;
                }else if(rangeType==2){
                    chartDataType =6;
                }else if(rangeType==3){
                    chartDataType =12;
                }
            }
        }).observeOn(Schedulers.io()).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                barData = buildBarData(chartDataType);
                // A chart that is not a BarChart means dataType was 7 when onCreateView ran.
                if(!(chart instanceof BarChart)){
                    combinedData = new CombinedData(xLabels);
                    combinedData.setData(buildLineData());
                    combinedData.setData(barData);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The bar path wraps the set with xLabels; the combined path builds a new
                // CombinedData from line and bar data before setting it.
                if (chart instanceof BarChart) {
                    BarData data = new BarData(xLabels);
                    data.addDataSet(barData.getDataSetByIndex(0));
                    chart.setData(data);
                } else {
                    combinedData = new CombinedData(xLabels);
                    combinedData.setData(buildLineData());
                    combinedData.setData(barData);
                    ((CombinedChart) chart).setData(combinedData);
                }
                // Styling runs after setData on both paths, then the date strip shows the span for
                // the same rangeType.
                setupChart(chart);
                updateDateRange(rangeType);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e("ShowChart", throwable.toString());
            };
        });
    }
}
