/*
 * Persists the chosen text size as an index in shared preferences and maps it back to a FontSize
 * constant, each of which carries a fixed dimension number.
 */
package com.garlavo.collegesports.application.manager.impl;

import android.content.res.Resources;

import com.garlavo.collegesports.application.manager.CSBaseSettingsManager;
import com.garlavo.framework.application.BaseManager;

public class FontSizeManager extends CSBaseSettingsManager{
    public static FontSizeManager getDefault(){
        return (FontSizeManager) BaseManager.NLManagers.getManager("app.manager.font_size");
    }

    public FontSize getCurrentFontSize(){
        // With no stored value, the default MEDIUM index 2 is used.
        int fontIndex = getSharedPreferences().getInt("app.settings.font_size", FontSize.getDefault().index());
        return FontSize.get(fontIndex);
    }

    public boolean setCurrentFontSize(FontSize fontSize){
        if (fontSize == null){
            fontSize = FontSize.getDefault();
        }
        // Null is stored as MEDIUM; commit writes synchronously and returns whether it succeeded.
        return getSharedPreferences().edit().putInt("app.settings.font_size", fontSize.index()).commit();
    }

    public enum FontSize{
        SMALL(0, 8),
        SMALL_MEDIUM(1, 10),
        MEDIUM(2, 12),
        MEDIUM_LARGE(3, 18),
        LARGE(4, 22);

        private final int mIndex;
        private final int mDimension;

        private FontSize(int index, int dimension){
            mIndex = index;
            mDimension = dimension;
        }

        public int index(){
            return mIndex;
        }

        public int dimension(Resources res){
            return mDimension;
        }

        /**
         * Highest valid index, 4 with five constants; get relies on each mIndex matching its
         * position in values().
         */
        public static int max(){
            return values().length - 1;
        }

        public static FontSize get(int index){
            // Clamps out-of-range indexes: 7 gives min(7, 4) = 4, LARGE, and -3 gives max(-3, 0) =
            // 0, SMALL.
            return values()[Math.max(Math.min(index, max()), 0)];
        }

        public static FontSize getDefault(){
            return FontSize.MEDIUM;
        }
    }
}
