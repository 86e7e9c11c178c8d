/*
 * Draws two blood-pressure polylines on a white view fixed at 90dp tall: systolic from sbpList in
 * blue and diastolic from dbpList in green, with a three-slot legend below them. Each onDraw
 * resets the start point to the left edge at two-thirds of the height. It scales both series by
 * the largest systolic value seen, then joins one point per record, spaced at a twenty-fourth of
 * the width. The lists, paints and running maximum are shared state between getMaxValue,
 * getsbpBrokePoint and onDraw.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.HealthInfoEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BrokenLineView extends FrameLayout {
    //折现的起点坐标
    private float brokePointX = 0;
    private float brokePointsbpY = 0;
    private float brokePointdbpY = 0;
    //画笔
    private Paint paint;
    private Paint testPaint;
    private Paint dbpPaint;
    //上边的值
    private float sbpmaxValue = 0;
    private float dbpmaxValue = 0;
    //图标类型
    private String viewType;

    private List<HealthInfoEntity> sbpList = new ArrayList<>();
    private List<HealthInfoEntity> dbpList = new ArrayList<>();
    private List<HealthInfoEntity> gluList ;
    private List<HealthInfoEntity> weightList ;
    private List<HealthInfoEntity> heartRateList ;


    //得到血压最大值
    private void getMaxValue(List<HealthInfoEntity> list) {
        List<Float> floatList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            floatList.add(Float.parseFloat(list.get(i).getValue()));
        }
        sbpmaxValue = Math.max(sbpmaxValue, list.size() > 0 ? Collections.max(floatList) : 0);
    }

    //每条记录对应的小时
    public List getsbpBrokePoint(List<HealthInfoEntity> list) {
        List<Integer> brokePiontList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(list.get(i).getCreatedate() * 1000L));
            brokePiontList.add(cal.get(Calendar.HOUR_OF_DAY));
        }
        return brokePiontList;
    }

    public BrokenLineView(Context context) {
        super(context);
        initView(context);
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each paint is built once per instance. setWillNotDraw(false) is needed because a FrameLayout
     * otherwise skips onDraw.
     */
    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            paint.setColor(getResources().getColor(R.color.md_blue_400));
            paint.setAntiAlias(true);
        }
        if (testPaint == null) {
            testPaint = new Paint();
            testPaint.setTextSize(AndroidUtilities.dp(12));
            testPaint.setColor(getResources().getColor(R.color.md_grey_600));
            testPaint.setAntiAlias(true);
        }
        if (dbpPaint == null) {
            dbpPaint = new Paint();
            dbpPaint.setColor(getResources().getColor(R.color.md_green_500));
            dbpPaint.setStrokeWidth(AndroidUtilities.dp(2));
            dbpPaint.setAntiAlias(true);
        }
        setBackgroundColor(Color.WHITE);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        brokePointX = 0;
        // The baseline sits at two-thirds of the height using integer division. For example, h =
        // 270 gives 180.
        brokePointsbpY = (canvas.getHeight() * 2) / 3;
        brokePointdbpY = (canvas.getHeight() * 2) / 3;

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        float scale = 0;
        // scale maps the largest systolic value to the full height above the baseline, so that
        // value lands at y = 0. With h = 270 and a maximum of 180, scale is 1 and a value of 120
        // plots at y = 60. If the maximum is 0, scale stays 0 and every point lies on the
        // baseline.
        float scrollMax = (h * 2) / 3;
        getMaxValue(sbpList);
        if (sbpmaxValue > 0) {
            scale = scrollMax / sbpmaxValue;
        }

        // Integer division: with w = 1080 each step is 45. Record 23 ends at 1080, the right edge,
        // and any further records are drawn past it.
        float simple = w / 24;
        List newList = getsbpBrokePoint(sbpList);
        // dbpList is read with the same index as sbpList, so it must hold at least as many
        // records, or get throws IndexOutOfBoundsException. Both series use the systolic scale, so
        // they share one vertical axis.
        for (int i = 0; i < newList.size(); i++) {
            // The first segment of each series starts at the left edge on the baseline.
            canvas.drawLine(brokePointX,
                    brokePointsbpY,
                    simple  * (i + 1),
                    (h * 2) / 3 - (Float.parseFloat(sbpList.get(i).getValue() )*scale),
                    paint);

            canvas.drawLine(brokePointX,
                    brokePointdbpY,
                    simple  * (i + 1),
                    (h * 2) / 3 - (Float.parseFloat(dbpList.get(i).getValue() )*scale),
                    dbpPaint);
            // The end point of this record becomes the start of the next segment.
            brokePointX = simple  * (i + 1);
            brokePointsbpY = (h * 2) / 3 - (Float.parseFloat(sbpList.get(i).getValue() )*scale);
            brokePointdbpY = (h * 2) / 3 - (Float.parseFloat(dbpList.get(i).getValue() )*scale);
        }
        //图例
        float itemWidth = w / 3;
        float windowTop = (h * 5) / 6;
        float windowLeft = AndroidUtilities.dp(6);
        float windowRight = AndroidUtilities.dp(18);

        float textLeft = AndroidUtilities.dp(24);

        for (int i=0;i<3;i++){
            canvas.drawRect(i*itemWidth+windowLeft, windowTop - windowLeft, i*itemWidth+windowRight, windowTop + windowLeft, paint);
            canvas.drawText("舒张压",  i*itemWidth+textLeft,windowTop+AndroidUtilities.dp(4), testPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 90dp, so the two-thirds baseline and the five-sixths
        // legend line are fractions of that.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90), MeasureSpec.EXACTLY));
    }

    public void setViewType(String type) {
        this.viewType = type;
    }
}
