/*
 * Chooses white or black to stand out on a given colour, judged by weighted brightness with alpha
 * ignored.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White (-1) on a dark background, black on a light one. */
    public static int getContrastColor(int background) {
        // For 0xFF1B5E20: 0.299*27 + 0.587*94 + 0.114*32 ≈ 66.9, which is below 128, so the result
        // is white.
        double luminance = 0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background);
        return luminance < 128 ? Color.WHITE : Color.BLACK;
    }
}
