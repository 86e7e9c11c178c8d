/*
 * Shows an icon beside a column holding a title and an info line; setData replaces all three.
 * Until setData runs, the icon is icon_history_48 and both texts are empty.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class IconTitleInfoCell extends LinearLayout {
    private ImageView icon;
    private TextView title;
    private TextView info;

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once per
     * instance.
     */
    public IconTitleInfoCell(Context context) {
        this(context, null);
    }

    public IconTitleInfoCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTitleInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);

        icon = new ImageView(context);
        icon.setImageResource(R.drawable.icon_history_48);
        this.addView(icon, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 16, 16, 8, 16));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT width lets the text column take the rest of the row after the icon and its
        // 16dp and 8dp side margins.
        this.addView(layout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(getResources().getColor(R.color.md_grey_900));
        layout.addView(title, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 8, 16, 16, 0));

        info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        info.setTextColor(getResources().getColor(R.color.body_text_2));
        // Bottom gravity and a 16dp bottom margin sit the info line under the title. The title's
        // 16dp top margin gives the column matching padding above and below.
        layout.addView(info, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 8, 0, 16, 16));
    }

    /**
     * iconId must be a drawable resource id. It replaces the default icon on every call.
     */
    public void setData(CharSequence titleText, CharSequence infoText, int iconId) {
        title.setText(titleText);
        info.setText(infoText);
        icon.setImageResource(iconId);
    }
}
