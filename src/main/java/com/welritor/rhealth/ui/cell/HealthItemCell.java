/*
 * Builds one horizontal row for a single body-composition indicator. The icon and title are picked
 * once from the key given to the constructor. A value text and a comparison text are filled later
 * by setValue. For most keys, setValue asks HealthIndicator for a level, a status and a standard
 * value for the given FamilyMember. It then colours the comparison text by level and puts the
 * signed difference from the standard before the status.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.metrics.HealthIndicator;
import com.welritor.rhealth.library.util.NumberValidator;

import java.text.DecimalFormat;

public class HealthItemCell extends LinearLayout {
    private String healthKey;
    private TextView valueView;
    private TextView standardView;

    public HealthItemCell(Context context, String healthKey) {
        super(context);

        this.healthKey = healthKey;
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        String title = HealthIndicator.getDisplayName(healthKey);
        // -1 means no icon. A key other than the six checked below leaves the ImageView empty, but
        // it still takes its 24dp slot and margins.
        int iconId = -1;

        if (healthKey.equals(HealthIndicator.FAT.getKey())) {
            iconId = R.drawable.fat;
        } else if (healthKey.equals(HealthIndicator.WATER.getKey())) {
            iconId = R.drawable.water;
        } else if (healthKey.equals(HealthIndicator.MUSCLE.getKey())) {
            iconId = R.drawable.muscle;
        } else if (healthKey.equals(HealthIndicator.BONES.getKey())) {
            iconId = R.drawable.bone;
        } else if (healthKey.equals(HealthIndicator.CALORIE.getKey())) {
            iconId = R.drawable.kcal;
        } else if (healthKey.equals(HealthIndicator.BMI.getKey())) {
            iconId = R.drawable.bmi;
        }

        ImageView imageView = new ImageView(context);
        this.addView(imageView, LayoutHelper.createLinear(24, 24, 16, 8, 16, 8));

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(getResources().getColor(R.color.md_grey_700));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 16, 0));

        if (iconId != -1) {
            imageView.setImageResource(iconId);
        }
        if (title != null) {
            textView.setText(title);
        }

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setTextColor(getResources().getColor(R.color.md_grey_700));
        valueView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(valueView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        standardView = new TextView(context);
        standardView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        standardView.setTextColor(getResources().getColor(R.color.md_grey_700));
        standardView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(standardView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 16, 0, 16, 0));
    }

    public String getHealthKey() {
        return healthKey;
    }

    /**
     * Only stores the key. The icon and title built in init stay as they were, while the next
     * setValue uses the new key for unit, level, status and standard.
     */
    public void setHealthKey(String healthKey) {
        this.healthKey = healthKey;
    }

    public void setValue(String value, FamilyMember familyMember) {
        // If NumberValidator does not accept the input as a decimal, both the value and comparison
        // texts stay unchanged, so Float.parseFloat below only sees accepted strings.
        if (NumberValidator.isDecimal(value)) {
            String unit = HealthIndicator.getUnit(healthKey);
            valueView.setText(value + " " + unit);
            // BONES and CALORIE readings show only value and unit. Their comparison text is never
            // written here and keeps its previous content.
            if (!healthKey.equals(HealthIndicator.BONES.getKey())
                    && !healthKey.equals(HealthIndicator.CALORIE.getKey())) {
                float fValue = Float.parseFloat(value);
                int level = HealthIndicator.getLevel(healthKey, fValue, familyMember);
                String status = HealthIndicator.getStatus(healthKey, fValue, familyMember);
                float stand = HealthIndicator.getStandardValue(healthKey, familyMember);
                // The level picks the colour: above 5 is md_red_400, exactly 5 is md_green_400, 0
                // to 4 is md_blue_300, and any negative level is md_grey_500.
                if (level > 5) {
                    standardView.setTextColor(getResources().getColor(R.color.md_red_400));
                } else if (level == 5) {
                    standardView.setTextColor(getResources().getColor(R.color.md_green_400));
                } else if (level < 5 && level >= 0) {
                    standardView.setTextColor(getResources().getColor(R.color.md_blue_300));
                } else {
                    standardView.setTextColor(getResources().getColor(R.color.md_grey_500));
                }
                DecimalFormat df = new DecimalFormat("0.00");
                float diff = fValue - stand;
                // DecimalFormat already adds a minus sign to negative differences, so only
                // positive ones need the explicit plus. For example, 22.5 against a standard of
                // 21.0 gives "+1.50", and 20.2 against 21.0 gives "-0.80".
                String result = diff > 0 ? ("+" + df.format(diff)) : df.format(diff);
                // An exact float match shows the status alone, without a "0.00" prefix.
                if (diff == 0) {
                    standardView.setText(status);
                } else {
                    standardView.setText(result + " " + status);
                }
            }
        }
    }
}
