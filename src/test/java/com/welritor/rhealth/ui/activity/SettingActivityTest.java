/*
 * Drives the settings screen end to end through AppTestSupport. Each test signs in to the
 * dashboard, opens 设置 from the drawer and taps a row by its visible text. It then judges the
 * outcome from toasts, the session state and fresh sign-ins. The server field is the backend set
 * up for this test, and it is asked for the SMS code it issued. tearDown's leave resets the app
 * state shared between tests, so no test sees another's session or password. Password changes are
 * proved by signing in again, so both the new password working and the old one being refused come
 * from the backend.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings from the dashboard's drawer: the update check and the two ways to change the password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingActivityTest {
    /**
     * Kept so a test can read back the SMS code the backend sent to the account's phone.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.ownServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.leave();
    }

    /** Drawer → 设置, then the row with the text; returns the screen that row opens. */
    private static <T extends Activity> T openFromSettings(String row, Class<T> type) {
        // Every settings path starts signed in on the dashboard as 张伟, so each begins from the
        // same home screen.
        MainActivity home = AppTestSupport.home("张伟");
        AppTestSupport.openDrawer(home);
        AppTestSupport.click(home, "设置");
        SettingActivity settings = AppTestSupport.follow(home, SettingActivity.class);
        AppTestSupport.click(settings, row);
        // A null type means the row opens no screen and the caller gets null, as with the update
        // check, which only shows a toast.
        return type == null ? null : AppTestSupport.follow(settings, type);
    }

    private static boolean signsIn(String password) {
        // Sign-in success is read from the sign-in screen finishing; a refused password leaves it
        // open, so this returns false.
        return AppTestSupport.signIn(null, "13800000001", password).isFinishing();
    }

    @Test
    public void checkingForUpdatesTellsOfTheServersNewerVersion() {
        openFromSettings("检查更新", null);
        // The update check answers later, so the clock is advanced until some toast exists before
        // its text is compared.
        AppTestSupport.advanceUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发现新版本 1.8.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCodeChangesThePasswordAfterRefusingAnEmptyCodeAndAShortPassword() {
        SmsChangePwdActivity screen = openFromSettings("修改密码", SmsChangePwdActivity.class);
        AppTestSupport.click(screen, "发送短信");
        // Confirming the send dialog starts the SMS request; waiting out the progress dialog lets
        // the backend issue the code before it is read.
        AppTestSupport.clickInDialog("确定");
        AppTestSupport.idleWhileProgress();
        String code = server.getSmsCode("13800000001");
        // A five-character password with no code yet gets the missing-code refusal first, which
        // shows the code check runs before the length check.
        AppTestSupport.type(screen, "新密码(最少六个字符)", "12345");
        AppTestSupport.type(screen, "确认新密码", "12345");
        AppTestSupport.menu(screen, 0);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        AppTestSupport.type(screen, "短信验证码", code);
        AppTestSupport.menu(screen, 0);
        assertEquals("新密码最少六个字符", ShadowToast.getTextOfLatestToast());

        AppTestSupport.type(screen, "新密码(最少六个字符)", "newpass1");
        AppTestSupport.type(screen, "确认新密码", "newpass1");
        // Picks a code that surely differs from the real one: 000000, or 000001 when 000000
        // happens to be the real code.
        AppTestSupport.type(screen, "短信验证码", code.equals("000000") ? "000001" : "000000");
        AppTestSupport.menu(screen, 0);
        AppTestSupport.idleWhileProgress();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        AppTestSupport.type(screen, "短信验证码", code);
        AppTestSupport.menu(screen, 0);
        AppTestSupport.idleWhileProgress();
        assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // After the change the session is cleared, and only the new password signs in; 123456 was
        // the account's password before.
        assertFalse(UserSession.isReady());
        assertFalse(signsIn("123456"));
        assertTrue(signsIn("newpass1"));
    }

    @Test
    public void oldPasswordChangesThePasswordAfterRefusingAWrongOne() {
        SmsChangePwdActivity sms = openFromSettings("修改密码", SmsChangePwdActivity.class);
        // This button finishes the SMS screen and starts the old-password screen; Robolectric does
        // not start it by itself, so its intent is taken and opened by hand.
        AppTestSupport.click(sms, "使用原密码改密");
        assertTrue(sms.isFinishing());
        Intent next = shadowOf(sms).getNextStartedActivity();
        ChangePasswordActivity screen = AppTestSupport.open(ChangePasswordActivity.class, next);
        // 654321 is not the account's password, so the change is refused and the screen stays
        // open.
        AppTestSupport.type(screen, "原密码", "654321");
        AppTestSupport.type(screen, "新密码(最少六个字符)", "newpass2");
        AppTestSupport.type(screen, "确认新密码", "newpass2");
        AppTestSupport.menu(screen, 0);
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());

        // 123456 is the account's current password, the one the SMS test sees refused after its
        // change; the new-password fields still hold newpass2.
        AppTestSupport.type(screen, "原密码", "123456");
        AppTestSupport.menu(screen, 0);
        // The change goes through the backend, so time is advanced until the screen finishes
        // instead of checking right away.
        AppTestSupport.advanceUntil(screen::isFinishing);
        assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isReady());
        assertTrue(signsIn("newpass2"));
    }
}
