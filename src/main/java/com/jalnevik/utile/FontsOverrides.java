/*
 * Swaps a font bundled with the app into Android's Typeface internals by reflection, so text that
 * uses the affected defaults renders in it.
 */
package com.jalnevik.utile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FontsOverrides {
    /**
     * Set default font
     * @param context Android Context
     * @param staticTyfaceFielName static typeface
     * @param fontAssetName font file name
     */
    public static void setDefaultFont(Context context, String staticTyfaceFielName, String fontAssetName) {
        // The asset is loaded once and handed to replaceFont; a missing asset makes
        // createFromAsset throw before any field is touched.
        Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTyfaceFielName, regular);
    }
    private static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the private sSystemFontMap is replaced by a map with the single
            // entry sans-serif, and the field-name argument is ignored.
            Map<String, Typeface> newMap = new HashMap();
            newMap.put("sans-serif", newTypeface);
            try {
                Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                staticField.set(null, newMap);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
        } else {
            try {
                // Below Lollipop, the named static Typeface field itself is overwritten;
                // reflection failures are swallowed, and only a missing field is printed.
                Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
                staticField.setAccessible(true);
                staticField.set(null, newTypeface);
            } catch (NoSuchFieldException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException e) {
            }
        }
    }
}
