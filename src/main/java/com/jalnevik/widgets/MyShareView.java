/*
 * Row of share actions for one piece of content: a tweet, a message through a Telegram-family app,
 * a clipboard copy and a link that opens the content on the site. The setters only store the text
 * each button sends, so they must be called before the buttons are tapped. setTelegram also stores
 * the activity used to check which apps are installed. Each listener reads its string at tap time,
 * so a later setter call changes what the next tap sends.
 */
package com.jalnevik.widgets;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.utile.Magic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MyShareView extends LinearLayout {
    Context context;
    fiTextView tweet, telegram, copy;
    TextView showOnSite;
    /**
     * The texts the buttons send, each null until its matching setter runs.
     */
    String strTweet, strTelegram, strCopy, strShowOnSite;

    Activity activity;


    public MyShareView(Context context) {
        super(context);
        ini(context);
    }

    public MyShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context context) {
        this.context = context;
        View view = View.inflate(this.context, R.layout.my_share_view, this);

        showOnSite = view.findViewById(R.id.tvShowOnSite);
        showOnSite.setTypeface(Typeface.DEFAULT_BOLD);


        tweet = view.findViewById(R.id.fiTweet);
        telegram = view.findViewById(R.id.fiTelegram);
        copy = view.findViewById(R.id.fiCopy);


        tweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.putExtra(Intent.EXTRA_TEXT, strTweet);
                tweetIntent.setType("text/plain");
                PackageManager packManager = context.getPackageManager();
                // Searches the apps that accept a plain-text ACTION_SEND for one whose package
                // starts with com.twitter.android. If found, the intent targets that exact
                // activity, so no chooser appears.
                List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

                boolean resolved = false;
                for (ResolveInfo resolveInfo : resolvedInfoList) {
                    if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                        tweetIntent.setClassName(
                                resolveInfo.activityInfo.packageName,
                                resolveInfo.activityInfo.name);
                        resolved = true;
                        break;
                    }
                }
                if (resolved) {

                    context.startActivity(tweetIntent);
                } else {
                    // With no such app, this opens the web tweet URL carrying the encoded text and
                    // also shows a warning toast.
                    Intent i = new Intent();
                    i.putExtra(Intent.EXTRA_TEXT, strTweet);
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(strTweet)));
                    context.startActivity(i);


                    new mToast().showToast("برای اشتراک گذاری با توییتر ، باید این نرم افزار بر روی دستگاه شما نصب باشد", "warning", 2500);
                }


            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries three package names in a fixed order and sends to the first one installed,
                // still through a chooser. If none is installed, only a warning toast appears.
                // isAppAvailable receives the activity from setTelegram, which is null before that
                // call.
                if (Magic.isAppAvailable(activity, "org.telegram.messenger", "")) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("org.telegram.messenger");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, strTelegram);
                    context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری با..."));
                } else if (Magic.isAppAvailable(activity, "com.hanista.mobogram", "")) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.hanista.mobogram");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, strTelegram);
                    context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری با..."));
                } else if (Magic.isAppAvailable(activity, "ir.forigram.messenger", "")) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("ir.forigram.messenger");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, strTelegram);
                    context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری با..."));
                } else {
                    new mToast().showToast("برای اشتراک گذاری با تلگرام ، باید این نرم افزار بر روی دستگاه شما نصب باشد", "warning", 1500);
                }


            }
        });


        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies strCopy as plain text under a fixed label and confirms with a short
                // toast.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("کپی", strCopy);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "در حافظه دستگاه ذخیره شد", Toast.LENGTH_SHORT).show();


            }
        });

        // For one specific application id, the site button is hidden here. visibleButtonGoToSite
        // can still show it later.
        if (BuildConfig.APPLICATION_ID.equals("com.parsine")) {
            showOnSite.setVisibility(GONE);
        }
        showOnSite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens strShowOnSite with ACTION_VIEW, so setShowOnSite must be called before
                // this button is tapped.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strShowOnSite)));
            }
        });
    }

    public void setCopy(String staticData) {
        this.strCopy = staticData;
    }

    public void setTweet(String staticData) {
        this.strTweet = staticData;
    }

    /**
     * Also stores the activity that the telegram listener passes to Magic.isAppAvailable.
     */
    public void setTelegram(Activity activity, String staticData) {
        this.strTelegram = staticData;
        this.activity = activity;
    }

    public void setShowOnSite(String strShowOnSite) {
        this.strShowOnSite = strShowOnSite;
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its space in the row, unlike the GONE applied in
     * ini.
     */
    public void visibleButtonGoToSite(boolean isVisible) {
        if (isVisible) {
            showOnSite.setVisibility(VISIBLE);
        } else {
            showOnSite.setVisibility(INVISIBLE);
        }
    }


    /**
     * Encodes the text for a query parameter, turning spaces into '+', e.g. "a b" becomes "a+b".
     * The catch would return an empty string, but every Java platform must support UTF-8.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

}
