/*
 * Runs the startup screen. Each resume stores the device's Android ID, shows the version label and
 * starts a time check through Constants. CTimeResponse(true) then posts for the first-page
 * categories, and CTimeResponse(false) goes straight to checkCache. A good reply is cached under
 * mainCategories and passed to checkVersion. Any failure ends in checkCache, which opens
 * MainActivity from the cached copy or shows a server error, then closes the screen. checkVersion
 * either enters MainActivity or shows an update dialog that opens a store page or downloads and
 * installs an APK from a server link.
 */
package com.jalnevik.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.VolleyConnection;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.mToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAct extends AppCompatActivity{


    /**
     * Tag given to the categories request in the shared Volley queue; onStop cancels everything
     * queued under it.
     */
    public static final String TAG = SplashAct.class.getSimpleName();
    //region Variable

    AlertDialog.Builder builder ;
    /**
     * Kept as fields so onStop can cancel the categories request and the time-check request
     * returned by Constants.
     */
    StringRequest request,getCTimeRequest;
    /**
     * Target of the update button: the fixed store page for priorities 0 and 1, the server's own
     * url for priority 2.
     */
    String appLink = "";
    /**
     * True from builder.show() until the update button is pressed. While it is true, a new
     * categories reply skips checkVersion and goes to checkCache, so a second dialog is not
     * stacked on the first.
     */
    boolean isAlertShowing = false;
    /**
     * Update level from the server; kept as a field because the positive button reads it later.
     */
    int priority;

    /**
     * onResume hides the holder, and InstallApp shows it while the APK downloads.
     */
    ProgressBar downloadProgress;
    LinearLayout downloadProgressHolder;



    //endregion




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        findViewById(R.id.tvCat);
    }

    /**
     * Posts token and devid to baseUrl + /news/firstpage. A reply with result true is cached and
     * checked for a newer version. A false result, unparsable JSON or a network error all fall
     * back to checkCache, so the app can still start from the previous copy.
     */
    public void getCategories(){

        final appSharedPreferences sp=new appSharedPreferences(this);
        String url= sp.getString("baseUrl")+"/news/firstpage";
        request=new StringRequest(Request.Method.POST, url, response -> {
                    try {
                        JSONObject obj=new JSONObject(response);
                        if(obj.getBoolean("result")){
                            // Saved before the version check, so fresh categories are cached even
                            // if a mandatory update dialog then holds the user.
                            sp.setString("mainCategories",response);
                            if(!isAlertShowing&&obj.getBoolean("result")) {
                                checkVersion(response);
                            }
                            else {
                                checkCache();
                            }
                        }
                        else{
                            checkCache();

                        }
                    }
                    catch (JSONException e) {
                        checkCache();
                    }
                },
                error -> checkCache()){
            // Volley calls this to build the POST form body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("token", sp.getString("tkn"));
                params.put("devid", sp.getString("devid"));
                return params;
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(request,TAG);
    }

    /**
     * Fallback path. Non-empty cached categories open MainActivity; otherwise the progress wheel
     * is hidden and the error toast shown. Either way the screen finishes 3500 ms later, the same
     * value passed to the toast.
     */
    void checkCache(){
        if (!application.preferences.getString("mainCategories").isEmpty())
        {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
        else{
            findViewById(R.id.pwSplash).setVisibility(View.INVISIBLE);
            new mToast().showToast(getString(R.string.serverError), "error", 3500);
        }

        new Handler().postDelayed(this::finish, 3500);
    }

    public void CTimeResponse(boolean timeIsRealTime) {
        if(timeIsRealTime)
            getCategories();
        else
            checkCache();
    }

    /**
     * Runs on every return to the screen, so each resume issues a fresh time check and hides the
     * download bar again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // getCategories later posts the devid read from preferences under this key.
        application.preferences.setString("devid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        TextView tv=findViewById(R.id.tvVersion);
        tv.setText(Magic.getVerNameCode());

        getCTimeRequest = Constants.getInstance().getCTime(this);

        downloadProgressHolder = findViewById(R.id.downloadProgressHolder);
        downloadProgress = findViewById(R.id.pbDownload);
        downloadProgressHolder.setVisibility(View.GONE);
    }

    /**
     * Without a version object, or when its code is not above BuildConfig.VERSION_CODE, the reply
     * is cached and MainActivity opens. For example, code "42" against a build of 41 shows the
     * dialog, while "41" does not. A JSON error is logged and falls back to checkCache.
     */
    public void checkVersion(String response) {

        try {
            if(new JSONObject(response).has("version")){
                JSONObject jobj = new JSONObject(response).getJSONObject("version");

                builder = new AlertDialog.Builder(this);

                builder.setTitle("بروزرسانی");
                priority = jobj.getInt("priority");

                // server version code is newer than this build
                boolean isNewVersionFound = BuildConfig.VERSION_CODE < Integer.parseInt(jobj.getString("code"));
                if(isNewVersionFound){

                    // Priority 0 is optional: the negative button lets the user continue into
                    // MainActivity.
                    if (priority == 0) {
                        appLink = "https://cafebazaar.ir/app/com.jalnevik/?l=fa";
                        builder.setMessage("برای دسترسی به امکانات جدید برنامه ، لطفا برنامه را بروزرسانی کنید");
                        builder.setCancelable(false);
                        builder.setNegativeButton("فعلا نه", (dialog, which) -> {
                            startActivity(new Intent(SplashAct.this, MainActivity.class));
                            finish();
                        });
                    } else if (priority == 1) {
                        // Priority 1 has no negative button and cannot be cancelled, so the dialog
                        // is left only through the store link.
                        appLink = "https://cafebazaar.ir/app/com.jalnevik/?l=fa";
                        builder.setMessage("برنامه نیاز به بروزرسانی دارد");
                        builder.setCancelable(false);
                        findViewById(R.id.pwSplash).setVisibility(View.INVISIBLE);
                    } else if (priority == 2) {
                        // Priority 2 downloads the server's url and installs it in place, instead
                        // of opening the store.
                        appLink = jobj.getString("url");
                        builder.setMessage("برنامه نیاز به بروزرسانی دارد");
                        builder.setCancelable(false);
                        findViewById(R.id.pwSplash).setVisibility(View.INVISIBLE);
                    }

                    // The positive button is shared by all priorities. For priority 2, the
                    // download starts only if the write permission check passes.
                    builder.setPositiveButton("بروزرسانی", (dialog, which) -> {
                        isAlertShowing = false;
                        if(priority == 2){
                            if(Constants.checkWritePermission(this, Constants.getInstance().STORAGE_PERMISSION, getString(R.string.filePermission))){
                                InstallApp(application.context,appLink);
                            }
                        }else{
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                        }
                    });
                    builder.show();
                    isAlertShowing = true;
                }
                else{
                    application.preferences.setString("mainCategories",response);
                    startActivity(new Intent(SplashAct.this, MainActivity.class));
                    finish();
                }
            }
            else{
                application.preferences.setString("mainCategories",response);
                startActivity(new Intent(SplashAct.this, MainActivity.class));
                finish();
            }
        }
        catch (JSONException e) {
            Constants.setLog(e.toString());
            checkCache();
        }
    }

    /**
     * Prepares the update folder, shows the bar and downloads a non-empty link to
     * getDownloadLocation. Progress is truncated, so "42.7" sets the bar to 42. A failure toasts
     * and closes the screen; success opens the package installer on the saved file.
     */
    public void InstallApp(final Context context, final String downloadLink){

        // Runs first so the folder exists and old APKs are gone before the new file is written.
        makeFolder();
        downloadProgressHolder.setVisibility(View.VISIBLE);


        if(!downloadLink.matches(""))
            new VolleyConnection.DownloadFileFromURL(downloadLink, getDownloadLocation(downloadLink), new VolleyConnection.DownloadFileFromURL.downloadFileListener() {
                @Override
                public void onFailed() {
                    Toast.makeText(context, "دانلود ناموفق", Toast.LENGTH_SHORT).show();
                    finish();

                }



                @Override
                public void onDownload(String downloadPrecent) {
                    downloadProgress.setProgress((int) Float.parseFloat(downloadPrecent));

                }

                @Override
                public void response(String uri) {
                    downloadProgressHolder.setVisibility(View.INVISIBLE);
                    File file = new File(getDownloadLocation(downloadLink));
                    Intent installMe = new Intent(Intent.ACTION_VIEW);
                    installMe.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                    // Required because the context passed in is the application context, which
                    // cannot start an activity outside a task.
                    installMe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installMe);

                }
            }).execute();

    }

    /**
     * Creates <app_name>/<updatePath> under external storage one level at a time, since mkdir
     * makes no parents, then deletes the entries already there.
     */
    public void makeFolder(){
        String appName = getResources().getString(R.string.app_name);
        new File(Environment.getExternalStorageDirectory() + File.separator + appName).mkdir();

        String path = appName + File.separator + getResources().getString(R.string.updatePath);
        new File(Environment.getExternalStorageDirectory() + File.separator + path).mkdir();

        File[] children = new File(Environment.getExternalStorageDirectory() + File.separator + path).listFiles();
        //delete all old apps
        for (File child : children) {
            child.delete();
        }
    }

    /**
     * Appends the link's last segment with its leading slash; a link ending in /files/app.apk adds
     * "/app.apk". With no slash, lastIndexOf gives -1 and substring throws.
     */
    public String getDownloadLocation(String link){
        return Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name)
                + File.separator + getResources().getString(R.string.updatePath) + File.separator + link.substring( link.lastIndexOf("/"));
    }

    /**
     * Stops pending replies from reaching the screen once it leaves the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(request!=null)
            request.cancel();
        if(getCTimeRequest !=null)
            getCTimeRequest.cancel();
        VolleySingleton.getInstance().cancelAllRequest(SplashAct.TAG);
    }
}
