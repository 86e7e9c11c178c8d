package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;
import com.welritor.rhealth.SessionFixture;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The own profile opened from the dashboard: viewing and editing it, and its avatar, a preset or
 * an uploaded photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        SessionFixture.start();
        home = SessionFixture.home("张伟");
    }

    @After
    public void tearDown() {
        SessionFixture.stop();
    }

    /** Taps the drawer's header, the current member: the profile opens to be viewed. */
    private UserInfoActivity openOwnProfile() {
        SessionFixture.openDrawer(home);
        SessionFixture.click(home, "本人");
        return Robolectric.buildActivity(UserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The own profile with the pencil tapped. */
    private UserInfoActivity editOwnProfile() {
        UserInfoActivity profile = openOwnProfile();
        SessionFixture.tapActionBar(profile, 0);
        return profile;
    }

    private static CloudImageView avatar(Activity screen, int parent) {
        return SessionFixture.first(screen.findViewById(parent), CloudImageView.class);
    }

    private static String storedAvatar() {
        return new FamilyMember(DBInterface.instance().loadMy().getId()).getAvatar();
    }

    private static void save(UserInfoActivity profile) {
        SessionFixture.click(profile, "保存");
        SessionFixture.idleUntil(profile::isFinishing);
    }

    @Test
    public void editingMyProfileSavesItAndTheDrawerShowsIt() {
        UserInfoActivity profile = openOwnProfile();
        assertTrue(SessionFixture.texts(profile).contains("张伟"));
        assertFalse(SessionFixture.texts(profile).contains("保存"));
        SessionFixture.tapActionBar(profile, 0);
        SessionFixture.input(profile, R.id.user_name_input, "张维");
        SessionFixture.input(profile, R.id.user_height_input, "181");
        save(profile);

        FamilyMember self = new FamilyMember(DBInterface.instance().loadMy().getId());
        assertEquals("张维", self.getUserName());
        assertEquals("181", self.getHeight());
        List<String> drawer = SessionFixture.openDrawer(home);
        assertTrue(drawer.toString(), drawer.contains("张维"));
    }

    @Test
    public void aPresetAvatarIsStoredAsItsIndexAndShown() {
        UserInfoActivity profile = editOwnProfile();
        SessionFixture.click(profile, "头像");
        SessionFixture.clickInDialog("选择默认图片");
        Intent pick = shadowOf(profile).getNextStartedActivity();
        AvatarSelectActivity picker = Robolectric.buildActivity(AvatarSelectActivity.class, pick).setup().get();
        RecyclerView grid = SessionFixture.first(picker.getWindow().getDecorView(), RecyclerView.class);
        grid.getChildAt(3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        save(profile);

        assertEquals("3", storedAvatar());
        SessionFixture.openDrawer(home);
        ImageView shown = SessionFixture.first(home.getWindow().getDecorView(), CloudImageView.class);
        assertEquals(R.drawable.avatar_woman2, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aGalleryPhotoIsUploadedAndItsUrlStoredAndShown() throws Exception {
        UserInfoActivity profile = editOwnProfile();
        SessionFixture.click(profile, "头像");
        SessionFixture.clickInDialog("从相册中选择");
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        File photo = File.createTempFile("photo", ".png");
        Files.copy(Paths.get("src/main/res/drawable-xhdpi/avatar_man2.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        SessionFixture.idleUntil(() -> "上传成功啦!".equals(ShadowToast.getTextOfLatestToast()));
        SessionFixture.idleUntil(() -> avatar(profile, R.id.user_avatar_input).getDrawable() instanceof RoundedBitmapDrawable);
        save(profile);

        String url = storedAvatar();
        assertTrue(url, url.startsWith(System.getProperty("rhealth.api.url").replace("index.php/", "uploads/")));
        try (InputStream in = new URL(url).openStream()) {
            byte[] served = in.readAllBytes();
            assertEquals((byte) 0xFF, served[0]);
            assertEquals((byte) 0xD8, served[1]);
        }
    }
}
