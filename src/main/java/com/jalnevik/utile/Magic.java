package com.jalnevik.utile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.jalnevik.BuildConfig;
import com.jalnevik.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Small helpers shared by the screens: hashing, URL clean-up, version text, sharing, view sizing
 * and collapsing, cache size and clean-up, and bitmap conversions.
 */
public class Magic {

    private static final long COLLAPSE_DURATION = 300;

    /**
     * @return the MD5 of the UTF-8 bytes of text as 32 lower-case hex digits
     */
    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cleans a remote image URL: trims it, turns backslashes into slashes, drops doubled slashes
     * in the path (a base URL ending in '/' joined to a path starting with '/') and
     * percent-encodes spaces and non-ASCII characters. Characters that are legal in a URL, and
     * existing %xx escapes, are left as they are. A null URL (an item with no image) stays null.
     */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        String fixed = url.trim().replace('\\', '/');
        int pathStart = fixed.indexOf("://");
        pathStart = pathStart < 0 ? 0 : pathStart + 3;
        // Slashes are collapsed only up to the query, which may itself hold a URL.
        int queryStart = fixed.indexOf('?', pathStart);
        queryStart = queryStart < 0 ? fixed.length() : queryStart;
        fixed = fixed.substring(0, pathStart) + fixed.substring(pathStart, queryStart).replaceAll("/{2,}", "/")
                + fixed.substring(queryStart);
        return Uri.encode(fixed, ":/?#[]@!$&'()*+,;=%-._~");
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * @return the version label, e.g. "نسخه 1.0.22 (54)"
     */
    public static String getVerNameCode() {
        return "نسخه " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    /**
     * Opens the system chooser to share text as plain text.
     */
    public void shareText(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "اشتراک گذاری با..."));
    }

    /**
     * Makes the view a square whose side is the screen width times ratio.
     */
    public static void resizeLayout(Context context, float ratio, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int side = Math.round(displayMetrics.widthPixels * ratio);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = side;
        params.height = side;
        view.setLayoutParams(params);
    }

    /**
     * Makes the view as wide as the screen and ratio times that width high.
     */
    public static void resizeLayoutFullWidth(Activity activity, float ratio, View view) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = Math.round(displayMetrics.widthPixels * ratio);
        view.setLayoutParams(params);
    }

    /**
     * Shrinks the view to zero height, then hides it (GONE) and gives it back a wrap_content
     * height, so children added later stay hidden until expandViewFull.
     */
    public static void collapseViewFull(final View view) {
        animateHeight(view, view.getMeasuredHeight(), 0, View.GONE);
    }

    /**
     * Shows the view and grows it from zero to its full (wrap_content) height.
     */
    public static void expandViewFull(final View view) {
        View parent = (View) view.getParent();
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, height, View.VISIBLE);
    }

    /** Animates the view's height, then leaves it with the given visibility and a wrap_content height. */
    private static void animateHeight(final View view, int from, int to, final int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(COLLAPSE_DURATION);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * @return the size of the app's internal and external cache folders in whole megabytes
     */
    public static long getAppCacheSize(Context context) {
        long bytes = folderSize(context.getCacheDir());
        // getExternalCacheDir is null while external storage is unavailable.
        if (context.getExternalCacheDir() != null) {
            bytes += folderSize(context.getExternalCacheDir());
        }
        return bytes / (1024 * 1024);
    }

    /**
     * Deletes everything in the app's cache folders (the image cache included), then leaves the
     * cache screen by popping the fragment back stack.
     */
    public static void deleteCache(Context context, FragmentManager fragmentManager) {
        deleteContents(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteContents(context.getExternalCacheDir());
        }
        fragmentManager.popBackStack();
    }

    private static long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteContents(child);
                }
                child.delete();
            }
        }
    }

    /**
     * @return the drawable's own bitmap, or the drawable drawn onto a new bitmap of its intrinsic
     * size (1x1 when it has none, as for a colour)
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the image a content or file Uri points at.
     *
     * @return the bitmap, or null when the Uri is null or cannot be read or decoded
     */
    public static Bitmap getBitmapFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = application.context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return a copy of the bitmap turned clockwise by angle degrees
     */
    public static Bitmap rotateImage(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * @param packageName the app to look for
     * @param unused      not read; every caller passes ""
     * @return whether an app with that package name is installed
     */
    public static boolean isAppAvailable(Context context, String packageName, String unused) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
