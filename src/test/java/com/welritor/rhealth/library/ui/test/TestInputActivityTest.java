/*
 * Drives the text-input screen under Robolectric. A tap on the list's first row opens an entry
 * step whose EditText hint asks for one to ten characters. The done menu item accepts a
 * two-character name, and the list then shows it. An eleven-character entry raises an alert
 * instead. Back is pressed twice: first it leaves the edited step without changing the stored
 * name, then, on the list itself, it finishes the activity.
 */
package com.welritor.rhealth.library.ui.test;

import static com.welritor.rhealth.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.welritor.rhealth.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TestInputActivityTest {

    @Test
    public void nameOfOneToTenCharactersIsTakenAndALongerOneRefused() {
        TestInputActivity input = Robolectric.buildActivity(TestInputActivity.class).setup().get();
        ListView items = AppTestSupport.views(input.getWindow().getDecorView(), ListView.class).get(0);
        EditText name = AppTestSupport.views(input.getWindow().getDecorView(), EditText.class).get(0);

        step(input, items);
        assertEquals("请输入1-10个字符", name.getHint().toString());
        name.setText("张三");
        // The done item (id 0) runs the shown step's own handler.
        AppTestSupport.menu(input, 0);
        AppTestSupport.idleFor(1000);
        AppTestSupport.layout(input);
        // The layout before this check lets the list redraw its rows with the new text before
        // their texts are read.
        assertTrue(texts(items).toString(), texts(items).contains("张三"));

        step(input, items);
        // Eleven characters is one more than the hint allows, so done shows the range alert
        // instead of storing the value.
        name.setText("12345678901");
        AppTestSupport.menu(input, 0);
        assertEquals("请输入规定范围内的内容长度",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Back (id -1) leaves the step unchanged, and on the list it closes the screen.
        AppTestSupport.back(input);
        AppTestSupport.idleFor(1000);
        AppTestSupport.layout(input);
        assertTrue(texts(items).toString(), texts(items).contains("张三"));
        assertTrue(!input.isFinishing());
        AppTestSupport.back(input);
        assertTrue(input.isFinishing());
    }

    /**
     * Lays out the window first so the ListView has a child at position 0 to click, then idles one
     * second so the step can open.
     */
    private static void step(TestInputActivity input, ListView items) {
        AppTestSupport.layout(input);
        items.performItemClick(items.getChildAt(0), 0, 0);
        AppTestSupport.idleFor(1000);
    }
}
