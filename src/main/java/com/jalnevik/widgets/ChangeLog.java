package com.jalnevik.widgets;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.utile.Magic;

/**
 * "What's new" dialog with this version's change log (R.string.changelog_text). Showing it marks
 * the change log of this version as seen, under the preference key MainActivity checks.
 */
public class ChangeLog {

    private final Context context;

    public ChangeLog(Context context) {
        this.context = context;
    }

    public void show() {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.changelog_title, Magic.getAppVersionName()))
                .content(R.string.changelog_text)
                .positiveText(R.string.changelog_ok)
                .typeface("isLight.ttf", "isLight.ttf")
                .show();
        application.preferences.setBoolean("show changeLog ver : " + Magic.getAppVersionName(), true);
    }
}
