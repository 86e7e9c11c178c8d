package com.welritor.rhealth.ui.activity.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.ui.components.WeightRulerBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WeightRulerBarTestActivityTest {

    @Test
    public void rulerStartsAtThreeHundredAndMovesToOneHundredAfterThreeSeconds() {
        // Frames come as the clock moves on, as on a phone, not at once whenever one is asked for.
        ShadowChoreographer.setPaused(true);
        WeightRulerBarTestActivity screen = Robolectric.buildActivity(WeightRulerBarTestActivity.class).setup().get();
        WeightRulerBar ruler = AppTestSupport.views(screen.getWindow().getDecorView(), WeightRulerBar.class).get(0);
        AppTestSupport.layout(screen);
        ruler.draw(new Canvas());
        assertEquals(300f, ruler.getValue(), 0.01f);

        // The ruler moves a step a frame, so it is on its way a few frames after the three seconds.
        AppTestSupport.idleFor(3000);
        for (int frame = 0; frame < 5; frame++) {
            AppTestSupport.idleFor(16);
        }
        ruler.draw(new Canvas());
        assertTrue(String.valueOf(ruler.getValue()), ruler.getValue() > 100f && ruler.getValue() < 300f);
        for (int frame = 0; frame < 400; frame++) {
            AppTestSupport.idleFor(16);
        }
        ruler.draw(new Canvas());
        assertEquals(100f, ruler.getValue(), 0.01f);
    }
}
