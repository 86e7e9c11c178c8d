package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.welritor.rhealth.SessionFixture;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.stats.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The dashboard's account jobs: switching the member it shows, logging out and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainActivityAccountTest {

    @Before
    public void setUp() throws Exception {
        SessionFixture.start();
    }

    @After
    public void tearDown() {
        SessionFixture.stop();
    }

    @Test
    public void switchingTheUserFromTheDrawerShowsThatMember() {
        SessionFixture.signInWithSelf("张伟");
        SessionFixture.sync(SessionFixture.member("小明", "4", false));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(SessionFixture.openDrawer(home).contains("张伟"));

        SessionFixture.click(home, "更换用户");
        assertTrue(SessionFixture.dialogTexts().contains("小明"));
        SessionFixture.clickInDialog("小明");
        SessionFixture.idleWhileProgress();
        List<String> drawer = SessionFixture.openDrawer(home);
        assertTrue(drawer.toString(), drawer.contains("小明") && drawer.contains("子女") && !drawer.contains("张伟"));
        String id = CurrentUser.getInstance().getCurrentUserId();
        assertEquals("小明", new FamilyMember(id).getUserName());
        assertEquals(id, home.getSharedPreferences("lastUserId", Context.MODE_PRIVATE).getString("lastUserId", null));
    }

    @Test
    public void loggingOutFromTheDrawerOpensTheGuideWhichSignsInAgain() {
        MainActivity home = SessionFixture.home("张伟");
        SessionFixture.openDrawer(home);
        SessionFixture.click(home, "退出登录");
        assertTrue(home.isFinishing());
        assertFalse(UserSession.isReady());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        for (String button : new String[]{"下一步", "下一步", "下一步", "开启示例智慧健康"}) {
            SessionFixture.click(guide, button);
            SessionFixture.idle(400);
        }
        Intent forSignIn = shadowOf(guide).getNextStartedActivityForResult().intent;
        SignInActivity signIn = SessionFixture.signIn(forSignIn, "13800000001", "123456");
        shadowOf(guide).receiveResult(forSignIn, shadowOf(signIn).getResultCode(), null);
        SessionFixture.idle(400);
        assertTrue(SessionFixture.texts(guide).contains("正在同步信息..."));
        SessionFixture.idleUntil(guide::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnlyWhenPressedTwice() {
        MainActivity home = SessionFixture.home("张伟");
        SessionFixture.openDrawer(home);
        home.onBackPressed();
        assertFalse(SessionFixture.settleDrawer(home).isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
