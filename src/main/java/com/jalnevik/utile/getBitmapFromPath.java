/*
 * Loads an image file as a Bitmap of about 1.2 megapixels at most. It first reads only the
 * dimensions, finds the smallest integer factor that brings the pixel count within the limit,
 * decodes with one step less subsampling, then scales that result to the limit's area keeping the
 * aspect ratio. Images already within the limit are decoded at full size, and an unreadable or
 * undecodable file gives null.
 */
package com.jalnevik.utile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.jalnevik.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class getBitmapFromPath {

    public Bitmap getBitmap(String path) {

        Uri uri = Uri.fromFile(new File(path));
        InputStream in;
        try {
            final int IMAGE_MAX_SIZE = 1200000; // 1.2MP
            in = application.context.getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            // The stream is spent by the bounds pass, so it is closed and a fresh one is opened
            // for the real decode.
            in.close();


            int scale = 1;
            // Finds the first scale with width*height/scale² within the limit; e.g. 4000x3000 =
            // 12,000,000 pixels needs scale 4, since 12,000,000/9 ≈ 1,333,333 is still over and
            // 12,000,000/16 = 750,000 is not.
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
                scale++;
            }
            Log.d("", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            Bitmap b = null;
            in = application.context.getContentResolver().openInputStream(uri);
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);
                if (b == null) {
                    in.close();
                    return null;
                }

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d("", "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Solves width*height = limit with the decoded aspect ratio; e.g. any 4:3 decode
                // gives y = sqrt(1,200,000/1.333) ≈ 948.7 and x ≈ 1264.9, truncated to 1264x948.
                double y = Math.sqrt(IMAGE_MAX_SIZE
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                // The intermediate bitmap is recycled once the scaled copy exists, releasing its
                // pixels before returning.
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                b = BitmapFactory.decodeStream(in);
            }
            in.close();
            // A file that is not an image, or a corrupt one, decodes to null.
            if (b == null)
                return null;

            Log.d("", "bitmap size - width: " + b.getWidth() + ", height: " +
                    b.getHeight());
            return b;
        } catch (IOException e) {
            // Missing files and read errors are logged and turned into null.
            Log.e("", e.getMessage(), e);
            return null;
        }
    }
}
