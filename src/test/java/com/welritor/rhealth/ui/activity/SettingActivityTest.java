package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welritor.rhealth.SessionFixture;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings from the dashboard's drawer: the update check and the two ways to change the password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SessionFixture.start();
    }

    @After
    public void tearDown() {
        SessionFixture.stop();
    }

    /** Drawer → 设置, then the row with the text; returns the screen that row opens. */
    private static <T extends Activity> T openFromSettings(String row, Class<T> type) {
        MainActivity home = SessionFixture.home("张伟");
        SessionFixture.openDrawer(home);
        SessionFixture.click(home, "设置");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SessionFixture.click(settings, row);
        return type == null ? null : Robolectric.buildActivity(type, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static boolean signsIn(String password) {
        return SessionFixture.signIn(null, "13800000001", password).isFinishing();
    }

    @Test
    public void checkingForUpdatesTellsOfTheServersNewerVersion() {
        openFromSettings("检查更新", null);
        SessionFixture.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发现新版本 1.8.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCodeChangesThePasswordAfterRefusingAnEmptyCodeAndAShortPassword() {
        SmsChangePwdActivity screen = openFromSettings("修改密码", SmsChangePwdActivity.class);
        SessionFixture.click(screen, "发送短信");
        SessionFixture.clickInDialog("确定");
        SessionFixture.idleWhileProgress();
        String code = server.getSmsCode("13800000001");
        SessionFixture.type(screen, "新密码(最少六个字符)", "12345");
        SessionFixture.type(screen, "确认新密码", "12345");
        SessionFixture.tapActionBar(screen, 0);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        SessionFixture.type(screen, "短信验证码", code);
        SessionFixture.tapActionBar(screen, 0);
        assertEquals("新密码最少六个字符", ShadowToast.getTextOfLatestToast());

        SessionFixture.type(screen, "新密码(最少六个字符)", "newpass1");
        SessionFixture.type(screen, "确认新密码", "newpass1");
        SessionFixture.type(screen, "短信验证码", code.equals("000000") ? "000001" : "000000");
        SessionFixture.tapActionBar(screen, 0);
        SessionFixture.idleWhileProgress();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        SessionFixture.type(screen, "短信验证码", code);
        SessionFixture.tapActionBar(screen, 0);
        SessionFixture.idleWhileProgress();
        assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(UserSession.isReady());
        assertFalse(signsIn("123456"));
        assertTrue(signsIn("newpass1"));
    }

    @Test
    public void oldPasswordChangesThePasswordAfterRefusingAWrongOne() {
        SmsChangePwdActivity sms = openFromSettings("修改密码", SmsChangePwdActivity.class);
        SessionFixture.click(sms, "使用原密码改密");
        assertTrue(sms.isFinishing());
        Intent next = shadowOf(sms).getNextStartedActivity();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        SessionFixture.type(screen, "原密码", "654321");
        SessionFixture.type(screen, "新密码(最少六个字符)", "newpass2");
        SessionFixture.type(screen, "确认新密码", "newpass2");
        SessionFixture.tapActionBar(screen, 0);
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());

        SessionFixture.type(screen, "原密码", "123456");
        SessionFixture.tapActionBar(screen, 0);
        SessionFixture.idleUntil(screen::isFinishing);
        assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isReady());
        assertTrue(signsIn("newpass2"));
    }
}
