package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.library.session.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessageAndTheRightOneSignsIn() {
        SignInActivity refused = AppTestSupport.signIn("13800000001", "wrong");
        assertTrue(!refused.isFinishing());
        assertTrue(AppTestSupport.texts(refused.getWindow().getDecorView()).toString(),
                AppTestSupport.texts(refused.getWindow().getDecorView()).contains("用户名或密码错误"));
        assertTrue(!UserSession.isReady());

        SignInActivity accepted = AppTestSupport.signIn("13800000001", "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertTrue(UserSession.isReady());
        assertEquals("u1001", UserSession.getInstance().getUserId());
    }
}
