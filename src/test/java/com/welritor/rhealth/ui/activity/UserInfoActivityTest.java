/*
 * Checks the own-profile screen reached from the dashboard drawer. It covers viewing the profile,
 * editing its fields, and setting the avatar either from the preset picker or from a gallery photo
 * that gets uploaded. setUp signs in as 张伟 and keeps the dashboard in home, so the drawer can be
 * reopened after a save to see the change there. Results are read back from the database through
 * the signed-in member's id and, for the photo, from the URL the backend serves. GraphicsMode
 * NATIVE gives real bitmap decoding, so drawables behave as on a device.
 */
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
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    /**
     * The dashboard from setUp; every profile screen is followed from it, and its drawer is
     * checked again after saving.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.ownServer();
        home = AppTestSupport.home("张伟");
    }

    @After
    public void tearDown() {
        AppTestSupport.leave();
    }

    /** Taps the drawer's header, the current member: the profile opens to be viewed. */
    private UserInfoActivity openOwnProfile() {
        AppTestSupport.openDrawer(home);
        // 本人 is the text of the drawer's header row for the signed-in member.
        AppTestSupport.click(home, "本人");
        return AppTestSupport.follow(home, UserInfoActivity.class);
    }

    /** The own profile with the pencil tapped. */
    private UserInfoActivity editOwnProfile() {
        UserInfoActivity profile = openOwnProfile();
        // Menu item 0 is the pencil; it turns the view-only profile into the edit form that shows
        // 保存.
        AppTestSupport.menu(profile, 0);
        return profile;
    }

    private static CloudImageView avatar(Activity screen, int parent) {
        // Takes the first CloudImageView found under the given parent, so that parent must hold
        // the avatar before any other view of that type.
        return AppTestSupport.views(screen.findViewById(parent), CloudImageView.class).get(0);
    }

    private static String storedAvatar() {
        // Builds the member from the id of the signed-in record and returns its avatar field as
        // stored: a preset index or a URL.
        return new FamilyMember(DBInterface.instance().loadMy().getId()).getAvatar();
    }

    private static void save(UserInfoActivity profile) {
        AppTestSupport.click(profile, "保存");
        // Waiting for the screen to finish makes the database reads that follow come after the
        // save.
        AppTestSupport.advanceUntil(profile::isFinishing);
    }

    @Test
    public void editingMyProfileSavesItAndTheDrawerShowsIt() {
        UserInfoActivity profile = openOwnProfile();
        assertTrue(AppTestSupport.texts(profile).contains("张伟"));
        // In view mode there is no save button, which shows the screen starts read-only.
        assertFalse(AppTestSupport.texts(profile).contains("保存"));
        AppTestSupport.menu(profile, 0);
        AppTestSupport.input(profile, R.id.user_name_input, "张维");
        AppTestSupport.input(profile, R.id.user_height_input, "181");
        save(profile);

        FamilyMember self = new FamilyMember(DBInterface.instance().loadMy().getId());
        assertEquals("张维", self.getUserName());
        assertEquals("181", self.getHeight());
        List<String> drawer = AppTestSupport.openDrawer(home);
        assertTrue(drawer.toString(), drawer.contains("张维"));
    }

    @Test
    public void aPresetAvatarIsStoredAsItsIndexAndShown() {
        UserInfoActivity profile = editOwnProfile();
        AppTestSupport.click(profile, "头像");
        AppTestSupport.clickInDialog("选择默认图片");
        Intent pick = shadowOf(profile).getNextStartedActivity();
        AvatarSelectActivity picker = AppTestSupport.open(AvatarSelectActivity.class, pick);
        RecyclerView grid = AppTestSupport.views(picker.getWindow().getDecorView(), RecyclerView.class).get(0);
        // The fourth tile is index 3; its index is what gets stored, and index 3 draws
        // avatar_woman2.
        grid.getChildAt(3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is delivered to the profile by hand, since Robolectric does not pass
        // results between activities on its own.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        save(profile);

        assertEquals("3", storedAvatar());
        AppTestSupport.openDrawer(home);
        ImageView shown = AppTestSupport.views(home.getWindow().getDecorView(), CloudImageView.class).get(0);
        assertEquals(R.drawable.avatar_woman2, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aGalleryPhotoIsUploadedAndItsUrlStoredAndShown() throws Exception {
        UserInfoActivity profile = editOwnProfile();
        AppTestSupport.click(profile, "头像");
        AppTestSupport.clickInDialog("从相册中选择");
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        File photo = File.createTempFile("photo", ".png");
        // A PNG from the app's own drawables is used as the gallery photo, and the temp file gives
        // it a file Uri like a picked image.
        Files.copy(Paths.get("src/main/res/drawable-xhdpi/avatar_man2.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload toast comes first, then the avatar's drawable becomes a
        // RoundedBitmapDrawable, which marks the photo as loaded into the form.
        AppTestSupport.advanceUntil(() -> "上传成功啦!".equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.advanceUntil(() -> avatar(profile, R.id.user_avatar_input).getDrawable() instanceof RoundedBitmapDrawable);
        save(profile);

        String url = storedAvatar();
        // The stored URL must point into the uploads folder: the API base URL with index.php/
        // replaced by uploads/.
        assertTrue(url, url.startsWith(System.getProperty("rhealth.api.url").replace("index.php/", "uploads/")));
        try (InputStream in = new URL(url).openStream()) {
            byte[] served = in.readAllBytes();
            // The served bytes open with the JPEG start-of-image marker, so what is served is a
            // JPEG, not the picked PNG's bytes.
            assertEquals((byte) 0xFF, served[0]);
            assertEquals((byte) 0xD8, served[1]);
        }
    }
}
