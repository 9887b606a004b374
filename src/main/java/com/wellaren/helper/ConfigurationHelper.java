/*
 * Styles an activity's support action bar from the app config: a solid background colour, and a
 * title recoloured to contrast with it. BaseActivity and the sign-in screen call it during
 * onCreate.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;

public final class ConfigurationHelper {
    private ConfigurationHelper() {
    }

    /** The action bar takes ActionBarBgColor, and its title the colour that contrasts with it. */
    public static void apply(Activity activity) {
        ApplicationContext context = (ApplicationContext) activity.getApplicationContext();
        // The activity must be an AppCompatActivity or this cast throws; a theme without an action
        // bar gives null, and then nothing changes.
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        if (bar != null) {
            // Color.parseColor throws IllegalArgumentException on a value it cannot read, such as
            // an unknown colour name.
            int color = Color.parseColor(context.configManager.config.ActionBarBgColor);
            bar.setBackgroundDrawable(new ColorDrawable(color));
            // The title is read now, so a title set later is not recoloured; the span covers every
            // character from 0 to the title's length.
            SpannableString title = new SpannableString(activity.getTitle());
            title.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(color)), 0, title.length(), 0);
            bar.setTitle(title);
        }
    }
}
