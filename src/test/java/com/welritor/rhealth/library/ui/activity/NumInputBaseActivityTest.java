/*
 * Opens NumInputBaseActivity at xhdpi and types an over-long number into its grid input. It then
 * checks what the display boxes show and the grid's layout parameters, and presses back.
 * AppTestSupport.views finds the views of a given class under a root view.
 */
package com.welritor.rhealth.library.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import com.jungly.gridpasswordview.GridPasswordView;
import com.welritor.rhealth.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NumInputBaseActivityTest {

    @Test
    public void idNumberFillsTheEighteenBoxesLaidOutAtTheirDpSize() {
        NumInputBaseActivity screen = Robolectric.buildActivity(NumInputBaseActivity.class).setup().get();
        GridPasswordView grid = AppTestSupport.views(screen.getWindow().getDecorView(), GridPasswordView.class).get(0);
        // Nineteen digits are typed but only the first eighteen are shown, so the grid drops the
        // last digit.
        AppTestSupport.views(grid, EditText.class).get(0).setText("1101051949123100234");
        StringBuilder shown = new StringBuilder();
        for (TextView box : AppTestSupport.views(grid, TextView.class)) {
            // EditText is itself a TextView, so it is skipped and only the display boxes are read.
            if (!(box instanceof EditText)) {
                shown.append(box.getText());
            }
        }
        assertEquals("110105194912310023", shown.toString());

        // LayoutHelper.createLinear(MATCH_PARENT, 30, 16, 0, 16, 16) at 2 px per dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid.getLayoutParams();
        // A width of -1 is MATCH_PARENT and is not scaled. At xhdpi, 30, 16 and 0 dp become 60, 32
        // and 0 px.
        assertEquals(Arrays.asList(-1, 60, 32, 0, 32, 32), Arrays.asList(params.width, params.height,
                params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        AppTestSupport.back(screen);
        // Pressing back is expected to finish the screen.
        assertTrue(screen.isFinishing());
    }
}
