/*
 * Static theme colors. Four are read from app resources when the class initializes and two are
 * fixed ARGB values. primaryColor, backgroundColor, cardColor and accentColor can be reassigned.
 */
package com.welritor.rhealth.library.session;

import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.LibApplication;

public class ThemeColors {
    /**
     * LibApplication.applicationContext must be set before this class is first used, because these
     * initializers dereference it.
     */
    public static final int errorColor = LibApplication.applicationContext.getResources().getColor(AppResources.ColorResources.md_red_500);
    public static int primaryColor = LibApplication.applicationContext.getResources().getColor(AppResources.ColorResources.theme_primary);
    public static int backgroundColor = 0xFFEEEEEE;
    public static int cardColor = 0xFFEEEEEE;
    public static int accentColor = LibApplication.applicationContext.getResources().getColor(AppResources.ColorResources.theme_accent);
    public static final int textColor = LibApplication.applicationContext.getResources().getColor(AppResources.ColorResources.text_primary);
}
