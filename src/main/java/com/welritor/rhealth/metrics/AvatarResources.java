package com.welritor.rhealth.metrics;

import com.welritor.rhealth.R;

/**
 * The preset avatars. A member's AVATAR label stores an index into this list; 0 is the default.
 */
public class AvatarResources {
    private static final AvatarResources instance = new AvatarResources();

    private final int[] avatars = {
            R.drawable.avatar_man1, R.drawable.avatar_woman1,
            R.drawable.avatar_man2, R.drawable.avatar_woman2,
            R.drawable.avatar_man3, R.drawable.avatar_woman3
    };

    public static AvatarResources getInstance() {
        return instance;
    }

    /**
     * Drawable id for a stored index; an index out of range gives the default avatar.
     */
    public int getAvatar(int index) {
        return index >= 0 && index < avatars.length ? avatars[index] : avatars[0];
    }

    public int[] getAvatars() {
        return avatars.clone();
    }
}
