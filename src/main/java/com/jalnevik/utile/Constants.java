/*
 * Collects app-wide helpers, reached through a lazily created singleton or as static methods:
 * turning server news JSON into NewsModel and newsListModel objects, sizing fonts, dialogs and
 * logos for the device, checking permissions and connectivity, and showing a blocking loading
 * dialog. getCTime runs the startup handshake: it posts to the server's time endpoint, stores the
 * returned base URL and a date-derived MD5 token, reports the outcome to SplashAct or
 * NewsDetailAct, then records analytics through setActiveUser. Much of the state is shared through
 * preference keys rather than return values.
 */
package com.jalnevik.utile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.activities.MainActivity;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.activities.SplashAct;
import com.jalnevik.application;
import com.jalnevik.layouts.llLoading;
import com.jalnevik.models.AdModel;
import com.jalnevik.models.NewsModel;
import com.jalnevik.models.newsListModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
    public static MainActivity mMainActivity;
    public AdModel globalAdModel;
    public String provinces;

    /**
     * Builds a full NewsModel from one server element; a missing required key makes getString,
     * getInt, getDouble or getBoolean throw JSONException, which propagates to the caller, so one
     * bad field aborts the whole model.
     */
    public NewsModel getNewsModel(JSONObject elm)throws JSONException {

        NewsModel newsModel;
        // News fields are read from the nested "item" object, while base URLs, attachments and
        // relations come from elm itself.
        JSONObject item = elm.getJSONObject("item");
        newsModel = new NewsModel(item.getString("id"));
        newsModel.setNewsId(item.getString("id"));
        newsModel.setNewsHeading(item.getString("heading"));


        // Both operands are fixed, differing values, so the else branch always runs.
        if(BuildConfig.APPLICATION_ID.equals("com.mashhadfori")) {
            newsModel.setNewsUpTitle("");
            newsModel.setNewsSoTitle("");
            newsModel.setNewsLead("");
            newsModel.setPlatform("");
        }else {
            newsModel.setNewsUpTitle(item.getString("uptitle"));
            newsModel.setNewsSoTitle(item.getString("subtitle"));
            newsModel.setNewsLead(item.getString("lead"));
            newsModel.setPlatform(item.getString("platform"));
        }

        newsModel.setNewsHeading(item.getString("heading"));


        // The picture path has one host name rewritten, is prefixed with elm's basePicUrl and
        // passed through Magic.fixUrl; the attachment handling below may later replace it.
        newsModel.setNewsPicture(Magic.fixUrl(elm.getString("basePicUrl")+item.getString("picture").replace("www.oldnews.example","www.newsapp.example")));
        newsModel.setNewsGroups(item.getString("category"));
        newsModel.setNewsDate(PersianCalendar.getPersianDateTime(item.getJSONObject("publish_date").getString("date")));
        newsModel.setNewsUrl(item.getString("url"));
        newsModel.setNewsType(item.getString("type"));
        newsModel.setNewsText(item.getString("text") != null ? item.getString("text") : "");

        // The channel name becomes a Telegram link by prefixing the Telegram base address.
        newsModel.setNewsChannel("https://telegram.me/" + item.getString("channel"));
        newsModel.setNewsLikes(item.getInt("likesCount"));
        newsModel.setNewsRate((float) item.getDouble("rate"));
        newsModel.setNewsViews(item.getInt("visitsCount"));
        newsModel.setNewsComment(item.getInt("commentsCount"));
        newsModel.setAdNews(item.getBoolean("isAd"));
        newsModel.setResName(item.getString("src"));
        // srcLogo is the only optional field here: optString yields an empty string when it is
        // absent.
        newsModel.setResLogo(item.optString("srcLogo"));
        newsModel.setSrc(item.getString("src"));

        String type = item.getString("type");
        // Text items skip attachments entirely; every other type requires an "attaches" array on
        // elm.
        if(!type.equals("text")){
            JSONArray attaches = elm.getJSONArray("attaches");
            if(type.equals("picture")){
                ArrayList<String> newsImages =new ArrayList<> ();
                for (int i=0;i<attaches.length();i++){
                    // Each file name is appended to picturesBaseUrl, so a base ending in /pics/
                    // and the file a.jpg give /pics/a.jpg.
                    newsImages.add(elm.getString("picturesBaseUrl") + attaches.getJSONObject(i).getString("file"));
                }
                newsModel.setNewsImages(newsImages);
                // بدون عکس اصلی، اولین عکس پیوست استفاده می‌شود
                if(item.getString("picture").isEmpty() && !newsImages.isEmpty()){
                    newsModel.setNewsPicture(newsImages.get(0));
                }
            }else{
                // Non-picture media read only the first attachment; an empty attaches array makes
                // getJSONObject(0) throw JSONException.
                JSONObject file=attaches.getJSONObject(0);

                // Types other than video and audio get no file URL but still reach the preview
                // check.
                switch (type) {
                    case "video":
                        newsModel.setNewsFile(elm.getString("videosBaseUrl") + file.getString("file"));
                        break;
                    case "audio":
                        newsModel.setNewsFile(elm.getString("audiosBaseUrl") + file.getString("file"));
                        break;
                }
                if(file.has("preview")){
                    // A non-empty preview overrides the main picture with basePicUrl plus preview,
                    // skipping the host rewrite and fixUrl used earlier.
                    if(!file.getString("preview").isEmpty()){
                        newsModel.setNewsPicture(elm.getString("basePicUrl") + file.getString("preview"));
                    }
                }
            }
        }

        // Relations are optional; when present, each entry becomes a newsListModel via fromJson,
        // and an empty array gives an empty list.
        if(elm.has("relations")){
            JSONArray rn= elm.getJSONArray("relations");
            ArrayList<newsListModel> relatedNewsList = new ArrayList<>();
            for (int i=0;i<rn.length();i++){
                relatedNewsList.add(newsListModel.fromJson(rn.getJSONObject(i)));
            }
            newsModel.setRelatedNewsList(relatedNewsList);
        }



        return newsModel;
    }

    /**
     * Builds the lighter list-item model from a flat object; unlike getNewsModel, the picture base
     * comes from the stored basePicUrl preference and the date sits under publishDate.date, so
     * that preference must be set before this runs.
     */
    public newsListModel getNewsListModel(JSONObject elm)throws JSONException{

        newsListModel newsListModel=new newsListModel(elm.getString("id"));
        newsListModel.setId(elm.getString("id"));
        newsListModel.setTitle(elm.getString("title"));
        newsListModel.setPicture(Magic.fixUrl(application.preferences.getString("basePicUrl")+elm.getString("picture").replace("www.oldnews.example","www.newsapp.example")));
        newsListModel.setType(elm.getString("type"));
        newsListModel.setDate(PersianCalendar.getPersianDateTime(elm.getJSONObject("publishDate").getString("date")));
        newsListModel.setViews(elm.getInt("visits"));
        return newsListModel;
    }

    public static void setLog(String value){
    }

    /**
     * Creates the single shared instance on first call; the null check sits inside the class lock
     * so two threads cannot both construct one.
     */
    public static Constants getInstance() {
        synchronized (Constants.class) {

            if (mInstance == null) {
                mInstance = new Constants();
            }
        }
        return mInstance;
    }

    private static Constants mInstance;

    /**
     * Formats with a Persian-language NumberFormat, then strips both the Arabic thousands
     * separator and the comma, so no digit grouping remains in the result.
     */
    static String farsiNumber(int number){
        String farsiNumber = NumberFormat.getInstance(new Locale("fa","EG")).format(number);
        return farsiNumber.replace("٬", "").replace(",","");
    }
    static String farsiNumberReplace(String str){
        // Maps each ASCII digit to its Persian form one at a time, e.g. "2019" becomes "۲۰۱۹"; the
        // order of replacements does not matter because the replacements contain no ASCII digits.
        return str.replace("0",  "۰")
                .replace("1",  "۱")
                .replace("2",  "۲")
                .replace("3",  "۳")
                .replace("4",  "۴")
                .replace("5",  "۵")
                .replace("6",  "۶")
                .replace("7",  "۷")
                .replace("8",  "۸")
                .replace("9",  "۹");
    }


    /**
     * Handle device's screen size and set font size
     */
    public static void setWebViewFontSize(final int adjustment){
        // These defaults, 15 and 25 plus adjustment, apply to normal and undefined screen sizes,
        // which the switch leaves unchanged.
        String FSize = (15 + adjustment) + "px";
        String HSize = (25 + adjustment) + "px";
        int screenSize = application.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Example: a small screen with adjustment 2 stores "12px" for text and "19px" for
        // headings; a negative adjustment can bring a size to zero or below.
        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                FSize = (10 + adjustment) + "px";
                HSize = (17 + adjustment) + "px";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                FSize = (25 + adjustment) + "px";
                HSize = (43 + adjustment) + "px";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                FSize = (27 + adjustment) + "px";
                HSize = (45 + adjustment) + "px";
                break;
            default:
                break;
        }

        application.preferences.setString("wvFSize", FSize);
        application.preferences.setString("wbHSize", HSize);
    }



    public static void makeFullScreen(Dialog dialog) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) application.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // The window's current attributes are copied first so only width and height change; both
        // are then set to the display's full pixel size.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            params.copyFrom(dialog.getWindow().getAttributes());
        }
        params.width = w;
        params.height = h;
        dialog.getWindow().setAttributes(params);
    }

    public String[] STORAGE_PERMISSION={Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public String[] CAMERA_STORAGE_PERMISSION={Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true only when every permission in type is already granted, and also for an empty
     * array. Otherwise it shows a cancelable dialog and returns false at once; the real outcome
     * arrives later through the activity's permission-result callback with request code 111.
     */
    public static boolean checkWritePermission(Activity activity, String[] type, String message) {
        boolean allHasGranted=true;
        for(String item :type){
            if(ContextCompat.checkSelfPermission(activity, item) != PackageManager.PERMISSION_GRANTED){
                allHasGranted=false;
            }
        }
        if (!allHasGranted) {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(message)
                    .setPositiveButton("تایید", (dialogInterface, i) -> ActivityCompat.requestPermissions(activity, type, 111)).create().show();
        }
        return allHasGranted;
    }

    /**
     * Refresh main menu
     */

    public static void RefreshMainMenu() {
        // A fresh AppObservable is made on each call with mMainActivity as its only observer,
        // which must already be set since addObserver rejects null; setValue delivers the map with
        // refreshMenu set to true.
        final AppObservable appObservable = new AppObservable();
        appObservable.addObserver(mMainActivity);
        Map<String, Object> data = new HashMap<>();
        data.put("refreshMenu", true);
        appObservable.setValue(data);
        // Written after notification; because notifyObservers runs synchronously, an observer that
        // reads userLoggedIn during the update sees the earlier value.
        application.preferences.setBoolean("userLoggedIn", true);
    }

    /**
     * Handle connectivity status
     */

    public static boolean isConnectingToNetwork() {
        // Stays false when there is no context, no ConnectivityManager, no active network, or a
        // network that is still connecting rather than CONNECTED.
        boolean networkStatus = false;
        if(application.context != null){
            ConnectivityManager manager = (ConnectivityManager) application.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager != null){
                NetworkInfo activeNetwork =manager.getActiveNetworkInfo();
                networkStatus = (activeNetwork != null) && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return networkStatus;
    }

    /**
     * Handle notification icon
     */

    public int getNotificationIcon() {
        int NotificationIcon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationIcon = R.mipmap.logo;
        } else {
            NotificationIcon = R.mipmap.logo;
        }

        return NotificationIcon;
    }



    /**
     * Handle Day/Night Icon
     */

    public static int day_night_square(){
        int Icon;

        // Any mode other than MODE_NIGHT_NO, including follow-system and auto, selects the night
        // logo.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            Icon = R.drawable.logo_square_day;
        } else {
            Icon = R.drawable.logo_square_night;
        }
        return Icon;
    }

    public static int day_night_wide(){
        int Icon;
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            Icon = R.drawable.logo_wide_day;
        } else {
            Icon = R.drawable.logo_wide_night;
        }
        return Icon;
    }


    /**
     * Shows and returns a full-screen, untitled dialog with a transparent window and a white
     * llLoading view; nothing here dismisses it.
     */
    public Dialog loadingDialog(Activity activity){
        Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow()!= null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        llLoading view=new llLoading(activity);
        view.setBackgroundColor(ContextCompat.getColor(application.context, R.color.white));
        dialog.setContentView(view,param);

        dialog.show();
        Constants.makeFullScreen(dialog);

        // Connectivity is checked once at creation; when offline, the no-internet text replaces
        // the loading image and does not change later.
        if(!Constants.isConnectingToNetwork()){
            view.findViewById(R.id.tvNoInternet).setVisibility(View.VISIBLE);
            view.findViewById(R.id.imgLoading).setVisibility(View.GONE);
        }

        // Every key event is consumed, so back never just closes the dialog; the back key instead
        // finishes the activity that owns it.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if(i == KeyEvent.KEYCODE_BACK){
                activity.finish();
            }
            return true;
        });
        return dialog;
    }

    /**
     * Logs usage analytics from the server date; preference flags make each event fire at most
     * once per day or once per install.
     */
    private static void setActiveUser(int year,int month,int day){

            /*daily*/
        if(!application.preferences.getString("ymd").equals(PersianCalendar.getPersianDateTime(year,month,day,"ymd"))) {
            Answers.getInstance().logCustom(new CustomEvent("کاربران فعال روزانه").putCustomAttribute("روزانه", PersianCalendar.getPersianDateTime(year,month,day,"ymd")));

            application.preferences.setString("ymd", PersianCalendar.getPersianDateTime(year,month,day,"ymd"));
            Answers.getInstance().logSignUp(new SignUpEvent());

        }

            /* Fabric Install*/
        if(!application.preferences.getBoolean("fabric installation")){
            Answers.getInstance().logCustom(new CustomEvent("تعداد کل نصب ها").putCustomAttribute("تعداد نصب", "تعداد نصب"));
            application.preferences.setBoolean("fabric installation",true);
        }
            /* FCM Install*/
        if(!application.preferences.getBoolean("fcm installation")){
            FirebaseAnalytics $Firebase = FirebaseAnalytics.getInstance(application.context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Number");
            $Firebase.logEvent("installations", bundle);
            application.preferences.setBoolean("fcm installation",true);
        }
    }

    /**
     * Builds a POST to baseURL/time and queues it straight away, so the returned request is
     * already in flight. Results reach the caller only through CTimeResponse, and only when the
     * activity is a SplashAct or NewsDetailAct; any other activity receives no callback.
     */
    public StringRequest getCTime(Activity mActivity){
        String app;
        // Both operands are fixed, identical values, so app is always "parsi".
        app = BuildConfig.APPLICATION_ID.equals("com.khabarparsi") ? "parsi":"fori";

        appSharedPreferences preferences =new appSharedPreferences(application.context);

        StringRequest $Request =new StringRequest(Request.Method.POST, application.context.getString(R.string.baseURL)+"/time", response -> {
            try{
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getBoolean("res")){
                    // The API base is stored with /api/v3 appended, e.g. a returned base X becomes
                    // X/api/v3.
                    preferences.setString("baseUrl",jsonObject.getString("baseUrl")+"/api/v3");
                    int sumA=Integer.parseInt(jsonObject.getString("day"));
                    int sumB=Integer.parseInt(jsonObject.getString("month"));
                    int sumC=Integer.parseInt(jsonObject.getString("year"));
                    // Example: day 5, month 3, year 2021 give 500 + 300 + 21000 = 21800, which is
                    // joined with the stored devid and MD5-hashed into tkn. Day and month share
                    // the factor 100, so 5/3 and 3/5 give the same value.
                    int sumD=(sumA*100)+(sumB*100)+((sumC-2000)*1000);
                    String toMD5=sumD+preferences.getString("devid");
                    preferences.setString("tkn",new Magic().md5(toMD5));

                    // Success is reported to the activity before setActiveUser logs analytics.
                    if (mActivity instanceof SplashAct){
                        ((SplashAct) mActivity).CTimeResponse(true);
                    }else if(mActivity instanceof NewsDetailAct){
                        ((NewsDetailAct)mActivity).CTimeResponse(true);
                    }
                    setActiveUser(Integer.parseInt(jsonObject.getString("year")),
                            Integer.parseInt(jsonObject.getString("month")),
                            Integer.parseInt(jsonObject.getString("day")));
                }else if (mActivity instanceof SplashAct){
                    ((SplashAct) mActivity).CTimeResponse(false);
                }else if(mActivity instanceof NewsDetailAct){
                    ((NewsDetailAct)mActivity).CTimeResponse(false);
                }
            }catch (JSONException e){
                // A malformed response or a missing field counts as failure and is reported the
                // same way as res being false.
                if (mActivity instanceof SplashAct){
                    ((SplashAct) mActivity).CTimeResponse(false);
                }else if(mActivity instanceof NewsDetailAct){
                    ((NewsDetailAct)mActivity).CTimeResponse(false);
                }
            }

        }, error -> {
            // Network and server errors are reported as failure in the same way.
            if (mActivity instanceof SplashAct){
                ((SplashAct)mActivity).CTimeResponse(false);
            }else if(mActivity instanceof NewsDetailAct){
                ((NewsDetailAct)mActivity).CTimeResponse(false);
            }

        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("token", new Magic().md5( "YOUR_API_SECRET" ) );
                map.put("app",app );
                return map;
            }
        };
        // Tagged with SplashAct.TAG, so cancelling that tag on the shared queue also cancels this
        // request.
        VolleySingleton.getInstance().addToRequestQueue($Request, SplashAct.TAG);
        return $Request;
    }
}
