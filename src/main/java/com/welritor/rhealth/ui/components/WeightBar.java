/*
 * A horizontal ruler for picking a weight between 0 and maxWeight in 0.1 steps. A dark banner at
 * the top shows the current value, a 14-segment base line sits below it, and labels every 0.5
 * slide along the line so the value at the centre matches the banner. Dragging feeds onScroll,
 * which adds the pixel distance to mDistanceX. draw turns whole item widths of that distance into
 * 0.1 changes, clamps the result and stores it in weight. setFrame then places the labels, and
 * mFlingRunnable keeps redrawing while the Scroller runs.
 */
package com.welritor.rhealth.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeightBar extends View implements GestureDetector.OnGestureListener {
    float density;
    private float weight = 82.6f;
    private DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * The five paints are static and created by the first instance only, so their text sizes use
     * that instance's density for every later bar.
     */
    private static Paint mFontPaint;
    private static Paint mLinePaint;
    private static Paint mSpotPaint;
    private static Paint mShowPaint;
    private static Paint mTextPaint;
    private int maxWeight = 200;
    private int rectW = 30;
    private int rectH = 30;
    private GestureDetector detector;
    private int xMax;
    private int yMax;
    private float mDistanceX;
    /**
     * closetScaleIndex is the index in floats of the first label to draw. closeFrameNum is how
     * many item widths from the left edge that label sits.
     */
    private int closetScaleIndex = -1;
    private int closeFrameNum;
    private Scroller mScroller;
    private Handler mHandler = new Handler();
    private List<Float> floats = new ArrayList<>();

    public WeightBar(Context context) {
        super(context);
        initPaint(context);
    }

    public WeightBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public WeightBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        if (mFontPaint == null) {
            mFontPaint = new Paint();
            mFontPaint.setColor(getResources().getColor(R.color.colorGrey));
            mFontPaint.setTextSize(15 * density);
            mFontPaint.setDither(true);
        }

        if (mLinePaint == null) {
            mLinePaint = new Paint();
            mLinePaint.setColor(getResources().getColor(R.color.colorGrey));
            mLinePaint.setDither(true);
        }

        if (mSpotPaint == null) {
            mSpotPaint = new Paint();
            mSpotPaint.setColor(getResources().getColor(R.color.colorDeepGrey));
            mSpotPaint.setDither(true);
            mSpotPaint.setStyle(Paint.Style.FILL);
        }
        if (mShowPaint == null) {
            mShowPaint = new Paint();
            mShowPaint.setColor(0xff212121);
            mShowPaint.setDither(true);
            mShowPaint.setStyle(Paint.Style.FILL);
        }

        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(0xffffffff);
            mTextPaint.setDither(true);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setTextSize(20 * density);
        }

        detector = new GestureDetector(context, this);

        // scale values from 0 to maxWeight in steps of 0.5
        for (float b = 0; b < maxWeight + 0.5; b += 0.5) {
            floats.add(b);
        }
        mScroller = new Scroller(context);
    }

    /**
     * Splits curWeight into the half-step below it plus the tenths above, then places the labels
     * so curWeight lands at item 7 of 14, the centre. Trace for 82.6: the digit '6' gives v = 82.5
     * and modWeight 0.1, so closeFrameNum = 6. Since 6 >= 5, it steps back to the label 82.0 with
     * closeFrameNum 1. That draws 82.0 at item 1 and 82.5 at item 6, which puts 82.6 at item 7.
     */
    private void setFrame(float curWeight) {
        String reg = String.valueOf(curWeight);
        float v = curWeight;
        int i = reg.indexOf(".");
        // A tenths digit of exactly '5' takes this branch. So 82.5 gives v = 82.0 and
        // closeFrameNum 2, drawing 82.0 at item 2 and 82.5 at item 7.
        if (i != -1 && (reg.charAt(i + 1) >= '0' && reg.charAt(i + 1) <= '5')) {
            v = (int) curWeight + 0.0f;
        } else if (i != -1 && reg.charAt(i + 1) > '5') {
            if (reg.charAt(i + 1) <= '9') {
                v = (int) curWeight + 0.5f;
            } else {
                v = curWeight;
            }
        }

        float modWeight = Float.parseFloat(df.format(curWeight - v));
        closeFrameNum = 7 - (int) (modWeight * 10);
        if (v >= 0) {
            // For the weights draw passes in, v is a whole or half number, which a float holds
            // exactly, as it does the 0.5 steps in floats. That is why the exact match in indexOf
            // finds it.
            closetScaleIndex = floats.indexOf(v);
        }

        // Stepping back one label (0.5, five items) keeps the first label left of centre. At index
        // 0 there is no earlier label, so 0.0 stays at item 7.
        if (closetScaleIndex >= 0 && closeFrameNum >= 5) {
            if (closetScaleIndex - 1 >= 0) {
                --closetScaleIndex;
                closeFrameNum -= 5;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        xMax = canvas.getWidth();
        yMax = canvas.getHeight();
        int originX = canvas.getWidth() / 2;
        canvas.drawRect(originX - rectW * density - 5, 0, originX + rectW * density + 10, rectH * density + 10, mShowPaint);

        Path path = new Path();
        path.moveTo(originX - 5, rectH * density + 10 + 9);
        path.lineTo(originX - 10 - 5, rectH * density + 10);
        path.lineTo(originX + 10 - 5, rectH * density + 10);
        path.close();
        canvas.drawPath(path, mShowPaint);
        int itemWidth = canvas.getWidth() / 14;

        // Turns drag pixels into tenths, and dragging left makes distanceX positive and so raises
        // the weight. Example: with itemWidth 50 and mDistanceX 130, 2.6 rounds half up to 3, so
        // the weight rises by 0.3 and -20 carries over to the next frame.
        BigDecimal bigDecimal = new BigDecimal(mDistanceX / itemWidth).setScale(0, BigDecimal.ROUND_HALF_UP);
        float dis = Float.parseFloat(df.format(bigDecimal.intValue() * 0.1f));
        mDistanceX -= bigDecimal.intValue() * itemWidth;
        float curWeight = this.weight + dis;
        if (curWeight < 0) {
            curWeight = 0;
        }
        if (curWeight >= maxWeight) {
            curWeight = maxWeight + 0.0f;
        }
        canvas.drawText("" + Float.parseFloat(df.format(curWeight)), originX, mTextPaint.getTextSize() + 10, mTextPaint);
        float textWidth = mFontPaint.getTextSize();
        for (int i = 0; i < 14; i++) {
            canvas.drawLine(i * itemWidth, rectH * density + 10 + 30, (i + 1) * itemWidth, rectH * density + 10 + 30, mLinePaint);
            if (i != 0) {
                canvas.drawCircle(i * itemWidth, rectH * density + 10 + 30 + 1, 2, mSpotPaint);
            }
        }
        setFrame(curWeight);
        // With maxWeight 200, floats has 401 entries. Near the end only the remaining labels are
        // drawn, so floats.get stays in range: at 200.0 the index is 399, and only 199.5 and 200.0
        // are drawn.
        if (closetScaleIndex >= floats.size() - 3) {
            for (int i = 0; i < floats.size() - closetScaleIndex; i++) {
                canvas.drawText(String.valueOf(df.format(floats.get(closetScaleIndex + i))), itemWidth * 5 * i + closeFrameNum * itemWidth - textWidth, rectH * density + 10 + 30 + textWidth, mFontPaint);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                canvas.drawText(String.valueOf(df.format(floats.get(closetScaleIndex + i))), itemWidth * 5 * i + closeFrameNum * itemWidth - textWidth, rectH * density + 10 + 30 + textWidth, mFontPaint);
            }
        }
        // Draw writes the clamped value back; the distance applied above has been taken out of
        // mDistanceX, so later frames only apply what remains.
        weight = curWeight;
    }

    public float getWeight() {
        // Rounds to one decimal. df uses Locale.US symbols, so the decimal separator is the '.'
        // that parseFloat expects.
        return Float.parseFloat(df.format(weight));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true lets GestureDetector deliver the scroll or fling that follows. A new
        // touch also stops any running scroller and drops any drag distance left over.
        mDistanceX = 0;
        if (mScroller != null) {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
        return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling bounds are the last canvas size recorded in draw. A fling adds nothing to
        // mDistanceX, which only onScroll increases.
        mScroller.fling(mScroller.getCurrX(), mScroller.getCurrX(), (int) velocityX * -1, (int) velocityY * -1, 0, xMax, 0, yMax);
        mHandler.post(mFlingRunnable);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(96), View.MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mDistanceX += distanceX;
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), (int) distanceX, 0);
        mHandler.post(mFlingRunnable);
        invalidate();
        return true;
    }

    private Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                // While the scroller runs, this pins its end to x 0 and reposts itself so the bar
                // redraws each cycle. Once the scroller finishes, any drag distance not yet drawn
                // is dropped.
                mScroller.setFinalX(0);
                invalidate();
                mHandler.post(mFlingRunnable);
            } else {
                mDistanceX = 0;
            }
        }
    };

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void setWeight(float weight) {
        this.weight = weight;
        invalidate();
    }
}
