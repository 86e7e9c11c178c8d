/*
 * Lays out a 36dp image and one line of text in a row, and draws a divider along the bottom edge.
 * The image comes either from a drawable resource or from a path loaded through CloudImageView,
 * which is then given a round shape and a placeholder.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SimpleTextView;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;

public class IconTextCell extends LinearLayout {

    private CloudImageView imgView;
    private SimpleTextView textView;

    public IconTextCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        imgView = new CloudImageView(context);
        imgView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imgView, LayoutHelper.createLinear(36, 36, 16, 8, 16, 8));

        textView = new SimpleTextView(context);
        textView.setTextSize(17);
        textView.setTextColor(0xff000000);
        textView.setGravity(Gravity.LEFT);
        addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, 20,
                Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        // Needed so that onDraw runs and the divider gets painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is created on every draw. The 1dp stroke is centred on y = height, so only
        // its upper half falls inside the view.
        Paint paint = new Paint();
        paint.setStrokeWidth(AndroidUtilities.dp(1));
        paint.setColor(getResources().getColor(R.color.list_dropdown_divider_color));
        canvas.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight(), paint);
    }

    public void setIconAndText(int resId, String text) {
        imgView.setImageResource(resId);
        textView.setText(text);
    }

    /**
     * The rounding and placeholder stay set on imgView afterwards, so a later call to the resource
     * overload keeps them.
     */
    public void setIconAndText(String imagePath, String text) {
        imgView.setRound(AndroidUtilities.dp(56));
        imgView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        imgView.setImagePath(imagePath);
        textView.setText(text);
    }
}
