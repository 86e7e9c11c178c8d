/*
 * Tests getting into the app. It covers IntroActivity's auto-advancing pages and GuideActivity's
 * back handling, and SignInActivity with a wrong password, the right one and no reachable server.
 * It also checks where the intro leads after the family sync (to the first-run profile or to the
 * dashboard) and how that profile checks and saves its values. tapNext and signInFromIntro chain
 * intro → sign-in → intro by handing the sign-in result back by hand, since Robolectric does not
 * route it. ownServer runs before each test and leave() after.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.welritor.rhealth.R;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.SyncDao;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.SyncEntity;
import com.welritor.rhealth.library.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Getting in from the launcher: intro and guide pages, sign-in, the route after the family sync
 * and the first-run profile.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.ownServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.leave();
    }

    /** Taps the signed-out intro's next button; returns the sign-in screen it asks for. */
    private static Intent tapNext(IntroActivity intro) {
        intro.findViewById(R.id.next).performClick();
        // The intro starts sign-in for a result. The wrapper returned holds the intent that
        // started it.
        return shadowOf(intro).getNextStartedActivityForResult().intent;
    }

    /** Signs in from the intro as a user would; returns the screen the intro opens after the sync. */
    private static Intent signInFromIntro() {
        IntroActivity intro = AppTestSupport.open(IntroActivity.class);
        Intent forSignIn = tapNext(intro);
        SignInActivity signIn = AppTestSupport.signIn(forSignIn, "13800000001", "123456");
        // Passes the sign-in's result code back to the intro, which then syncs and finishes.
        shadowOf(intro).receiveResult(forSignIn, shadowOf(signIn).getResultCode(), null);
        AppTestSupport.advanceUntil(intro::isFinishing);
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void introPlaysItsPagesAndBackOnTheFirstGuidePageCancels() {
        IntroActivity intro = AppTestSupport.open(IntroActivity.class);
        assertTrue(intro.findViewById(R.id.next).isShown());
        ViewPager pages = (ViewPager) ((ViewGroup) intro.findViewById(R.id.intro_view_pager)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        // After 2100 idle, the pager has advanced by itself from page 0 to page 1.
        AppTestSupport.idleFor(2100);
        assertEquals(1, pages.getCurrentItem());

        GuideActivity guide = AppTestSupport.open(GuideActivity.class);
        AppTestSupport.click(guide, "下一步");
        AppTestSupport.idleFor(400);
        assertTrue(AppTestSupport.texts(guide).contains("体脂测量"));
        // The first back returns to the first guide page without finishing.
        guide.onBackPressed();
        AppTestSupport.idleFor(400);
        assertFalse(AppTestSupport.texts(guide).contains("体脂测量"));
        assertFalse(guide.isFinishing());
        // Back on the first page finishes the guide with RESULT_CANCELED.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).getResultCode());
    }

    @Test
    public void signInRefusesAWrongPasswordAndTheRightOneGoesOnToTheFamilySync() {
        Intent forSignIn = tapNext(AppTestSupport.open(IntroActivity.class));
        assertEquals(SignInActivity.class.getName(), forSignIn.getComponent().getClassName());
        // A wrong password keeps the sign-in screen open with an error, and no session becomes
        // ready.
        SignInActivity refused = AppTestSupport.signIn(forSignIn, "13800000001", "wrong");
        assertFalse(refused.isFinishing());
        assertTrue(AppTestSupport.texts(refused).contains("用户名或密码错误"));
        assertFalse(UserSession.isReady());

        // The account has no own member yet, so the sync ends in the first-run profile.
        Intent next = signInFromIntro();
        assertTrue(UserSession.isReady());
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        // The profile is opened with key_from_login set, marking it as part of the first run.
        assertTrue(next.getBooleanExtra("key_from_login", false));
        SyncEntity mark = DBInterface.instance().openReadableDb().getSyncDao().queryBuilder().where(SyncDao.Properties.key.eq("sync_home_user")).unique();
        // The sync mark for the family is stored with progress 0.
        assertEquals(0, mark.getProgress());
    }

    @Test
    public void backingOutOfSignInClosesTheIntro() {
        IntroActivity intro = AppTestSupport.open(IntroActivity.class);
        Intent forSignIn = tapNext(intro);
        SignInActivity signIn = AppTestSupport.open(SignInActivity.class, forSignIn);
        signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
        // The canceled sign-in result makes the intro finish as well.
        shadowOf(intro).receiveResult(forSignIn, shadowOf(signIn).getResultCode(), null);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void signInTellsWhenTheServerCannotBeReached() {
        // leave() runs here, before sign-in, and the test then expects the network-failure
        // message.
        AppTestSupport.leave();
        SignInActivity signIn = AppTestSupport.signIn(null, "13800000001", "123456");
        assertFalse(signIn.isFinishing());
        assertTrue(AppTestSupport.texts(signIn).contains("登录失败，请检查网络连接"));
    }

    @Test
    public void firstRunProfileChecksNameAndHeightThenIsSavedAndShown() {
        UserInfoActivity profile = AppTestSupport.open(UserInfoActivity.class, signInFromIntro());
        // An empty name brings up the infoComplete dialog.
        AppTestSupport.input(profile, R.id.user_name_input, "");
        AppTestSupport.click(profile, "保存");
        assertTrue(AppTestSupport.dialogTexts().contains(profile.getString(R.string.infoComplete)));
        AppTestSupport.dialog().dismiss();
        AppTestSupport.input(profile, R.id.user_name_input, "王芳");
        // A height of 30 is refused as out of range, and nothing is stored, as hasMyInfo shows.
        AppTestSupport.input(profile, R.id.user_height_input, "30");
        AppTestSupport.click(profile, "保存");
        assertTrue(AppTestSupport.dialogTexts().contains("身高数值超出范围!"));
        AppTestSupport.dialog().dismiss();
        assertFalse(DBInterface.instance().hasMyInfo());

        AppTestSupport.input(profile, R.id.user_height_input, "165");
        AppTestSupport.input(profile, R.id.user_weight_input, "52");
        AppTestSupport.click(profile, "保存");
        // Saving shows progress. The wait lasts until it ends, when the profile has finished and
        // stored the own member.
        AppTestSupport.idleWhileProgress();
        assertTrue(profile.isFinishing());
        FamilyMember self = new FamilyMember(DBInterface.instance().loadMy().getId());
        assertEquals("王芳", self.getUserName());
        assertEquals("165", self.getHeight());
        assertEquals("52", self.getWeight());

        // After the first-run profile, the next screen is the dashboard, whose drawer shows the
        // new name.
        Intent main = shadowOf(profile).getNextStartedActivity();
        MainActivity home = AppTestSupport.open(MainActivity.class, main);
        List<String> drawer = AppTestSupport.openDrawer(home);
        assertTrue(drawer.toString(), drawer.contains("王芳"));
    }

    @Test
    public void openingAgainWhileSignedInGoesToTheProfileOrTheDashboard() {
        AppTestSupport.signIn(null, "13800000001", "123456");
        IntroActivity intro = AppTestSupport.open(IntroActivity.class);
        // While signed in, the intro hides its next button and routes by itself.
        assertFalse(intro.findViewById(R.id.next).isShown());
        AppTestSupport.advanceUntil(intro::isFinishing);
        // Signed in but with no own member stored, the route is the profile screen.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.signInWithSelf("张伟");
        IntroActivity again = AppTestSupport.open(IntroActivity.class);
        AppTestSupport.advanceUntil(again::isFinishing);
        // Once an own member exists, the route is the dashboard.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
