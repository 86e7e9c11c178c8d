package com.welritor.rhealth.ui.activity.dev;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.ui.components.WeightRulerBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeightRulerBarTestActivityTest {

    @Test
    public void rulerStartsAtThreeHundredAndMovesToOneHundredAfterThreeSeconds() {
        WeightRulerBarTestActivity screen = Robolectric.buildActivity(WeightRulerBarTestActivity.class).setup().get();
        WeightRulerBar ruler = AppTestSupport.views(screen.getWindow().getDecorView(), WeightRulerBar.class).get(0);
        AppTestSupport.layout(screen);
        ruler.draw(new Canvas());
        assertEquals(300f, ruler.getValue(), 0.01f);

        AppTestSupport.idleFor(4000);
        ruler.draw(new Canvas());
        assertEquals(100f, ruler.getValue(), 0.01f);
    }
}
