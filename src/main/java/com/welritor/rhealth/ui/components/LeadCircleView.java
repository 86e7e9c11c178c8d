/*
 * Draws a 56dp circular button: a filled circle with a white forward arrow bitmap centred on it.
 * The circle's colour follows the touch state. A press switches it to the light colour and fires
 * the IOnClick callback at once. A release restores the dark colour. The two paints are static, so
 * all instances share them.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;
import com.welritor.rhealth.ui.cell.IOnClick;

public class LeadCircleView extends View implements View.OnTouchListener {

    /**
     * Created by the first instance and shared by all of them. The colour is set just before each
     * circle is drawn, so sharing is fine as long as drawing stays on one thread.
     */
    private static Paint circlePaint;
    private static Paint imagePaint;
    /**
     * True from ACTION_DOWN until ACTION_UP. ACTION_CANCEL falls to the default case and leaves it
     * unchanged.
     */
    boolean isClick = false;
    IOnClick iOnClick;

    public LeadCircleView(Context context) {
        super(context);
        init();
    }

    public LeadCircleView(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }
    public LeadCircleView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        init();
    }

    private void init(){
        if (circlePaint == null){
            circlePaint = new Paint();
            circlePaint.setDither(true);
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.FILL);
        }
        if (imagePaint == null){
            imagePaint = new Paint();
            imagePaint.setAntiAlias(true);
            imagePaint.setDither(true);
        }
        setOnTouchListener(this);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isClick){
            circlePaint.setColor(getResources().getColor(R.color.theme_primary_light));
        }else {
            circlePaint.setColor(getResources().getColor(R.color.theme_primary_dark));
        }
        // The radius is half the width, and onMeasure makes the view square, so the circle fills
        // it exactly.
        canvas.drawCircle(canvas.getWidth()/2 , canvas.getHeight()/2 , canvas.getWidth()/2 , circlePaint);
        // The bitmap is decoded again on every draw.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_forward_white_24dp);
        // The arrow is centred by offsetting it half the size difference. For example, at 3x
        // density the 56dp view is 168px and the 24dp icon is 72px, giving an offset of 48.
        canvas.drawBitmap(bitmap ,
                (canvas.getWidth()-bitmap.getWidth()) /2,
                (canvas.getHeight()-bitmap.getHeight())/2,
                imagePaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, which keeps ACTION_UP coming to this listener. It
        // also means the view's own click handling never runs.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                // The callback fires on press, not on release, and only if one has been set.
                if (iOnClick != null){
                    iOnClick.onClick();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                isClick = false;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public void setIOnClick(IOnClick iOnClick) {
        this.iOnClick = iOnClick;
    }
}
