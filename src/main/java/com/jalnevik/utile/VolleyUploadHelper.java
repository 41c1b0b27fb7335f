package com.jalnevik.utile;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Turns an image into bytes for a VolleyMultiPartRequest file part.
 */
public class VolleyUploadHelper {

    /**
     * @return the drawable's picture as JPEG bytes (quality 80)
     */
    public static byte[] getFileDataFromDrawable(Drawable drawable) {
        Bitmap bitmap = Magic.drawableToBitmap(drawable);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
