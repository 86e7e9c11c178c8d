/*
 * Re-exports resource ids from the app's R under nested classes grouped by kind, in two spellings:
 * capitalised groups such as Drawables and ColorResources, and lowercase groups named like R's own
 * nested classes. Each field holds the same int as the R field it names, so it works with any
 * Resources or View call that takes that id. Some ids appear in both spellings, such as
 * btn_primary, text_primary and app_name.
 */
package com.welritor.rhealth.library;

import com.welritor.rhealth.R;

/**
 * The app resources that the library code uses, so that the library does not read R itself.
 */
public final class AppResources {

    /**
     * These are drawable ids, not drawables; resolve them through a Context or Resources before
     * use.
     */
    public static final class Drawables {
        public static final int actionbar_border_blue = R.drawable.actionbar_border_blue;
        public static final int avatar_man1 = R.drawable.avatar_man1;
        public static final int bottom_radius_background = R.drawable.bottom_radius_background;
        public static final int btn_normal = R.drawable.btn_normal;
        public static final int btn_primary = R.drawable.btn_primary;
        public static final int corner_background = R.drawable.corner_background;
        public static final int ic_arrow_drop_down_black_24dp = R.drawable.ic_arrow_drop_down_black_24dp;
        public static final int ic_arrow_drop_down_grey600_24dp = R.drawable.ic_arrow_drop_down_grey600_24dp;
        public static final int ic_check_circle_white_24dp = R.drawable.ic_check_circle_white_24dp;
        public static final int ic_chevron_right_black_24dp = R.drawable.ic_chevron_right_black_24dp;
        public static final int ic_date_range_black_24dp = R.drawable.ic_date_range_black_24dp;
        public static final int ic_done = R.drawable.ic_done;
        public static final int ic_help_white_24dp = R.drawable.ic_help_white_24dp;
        public static final int ic_more_vert_black_24dp = R.drawable.ic_more_vert_black_24dp;
        public static final int list_selector = R.drawable.list_selector;
        public static final int refresh_border = R.drawable.refresh_border;
        public static final int round_check2 = R.drawable.round_check2;
        public static final int square_input_selector = R.drawable.square_input_selector;
        public static final int toast_cell_states = R.drawable.toast_cell_states;
    }

    /**
     * Named like R.drawable, so AppResources.drawable.intro1 reads the way R.drawable.intro1 does.
     * btn_primary here equals Drawables.btn_primary.
     */
    public static final class drawable {
        public static final int btn_primary = R.drawable.btn_primary;
        public static final int intro1 = R.drawable.intro1;
        public static final int intro2 = R.drawable.intro2;
        public static final int intro3 = R.drawable.intro3;
    }

    /**
     * These are colour resource ids, not colour values; read the colour through Resources before
     * painting with it.
     */
    public static final class ColorResources {
        public static final int divider_1 = R.color.divider_1;
        public static final int md_blue_100 = R.color.md_blue_100;
        public static final int md_blue_600 = R.color.md_blue_600;
        public static final int md_green_300 = R.color.md_green_300;
        public static final int md_grey_300 = R.color.md_grey_300;
        public static final int md_grey_700 = R.color.md_grey_700;
        public static final int md_grey_900 = R.color.md_grey_900;
        public static final int md_red_500 = R.color.md_red_500;
        public static final int text_primary = R.color.text_primary;
        public static final int theme_accent = R.color.theme_accent;
        public static final int theme_primary = R.color.theme_primary;
        public static final int theme_primary_text = R.color.theme_primary_text;
    }

    /**
     * text_primary here holds the same id as ColorResources.text_primary.
     */
    public static final class color {
        public static final int md_grey_600 = R.color.md_grey_600;
        public static final int text_primary = R.color.text_primary;
    }

    /**
     * These are string ids; male and female become text only through getString.
     */
    public static final class Strings {
        public static final int app_name = R.string.app_name;
        public static final int male = R.string.male;
        public static final int female = R.string.female;
    }

    public static final class string {
        public static final int app_name = R.string.app_name;
    }

    /**
     * intro_layout and intro_layout_tablet are two separate layout ids, and this class chooses
     * neither.
     */
    public static final class layout {
        public static final int intro_layout = R.layout.intro_layout;
        public static final int intro_layout_tablet = R.layout.intro_layout_tablet;
        public static final int intro_view_layout = R.layout.intro_view_layout;
    }

    /**
     * View ids for findViewById on an inflated layout.
     */
    public static final class id {
        public static final int intro_icon = R.id.intro_icon;
        public static final int intro_view_pager = R.id.intro_view_pager;
        public static final int logoImageView = R.id.logoImageView;
        public static final int next = R.id.next;
        public static final int progress = R.id.progress;
    }

    /**
     * This is the id of a boolean resource, not its value. Read it with getResources().getBoolean,
     * which returns the value for the current configuration.
     */
    public static final class bool {
        public static final int large_layout = R.bool.large_layout;
    }
}
