/*
 * Stand-in for the HSP SDK's UI theme: the items a game sets to restyle HSP's views.
 */
package com.ixrorio.hsp.ui.view;

import android.widget.ImageView;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HSPUiTheme {

    private static final Map<String, String> sItems = new ConcurrentHashMap<String, String>();

    public static void setUiThemeItem(String key, String value) {
        sItems.put(key, value);
    }

    /**
     * Null when the game has not set the item.
     */
    public String getUiThemeItem(String key) {
        return sItems.get(key);
    }

    /**
     * The ImageView.ScaleType of that name in any case, such as "center_crop", or null.
     */
    public static ImageView.ScaleType getScaleType(String name) {
        try {
            return ImageView.ScaleType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
