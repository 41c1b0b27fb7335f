package ir.welsator.ourlibs;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;

import ir.welsator.ourlibs.Connection.Const;
import ir.welsator.ourlibs.Model.ModelAut;
import ir.welsator.ourlibs.Model.ModelOur;
import ir.welsator.ourlibs.Model.ModelTime;
import ir.welsator.ourlibs.OurServices.BazbinAdapter;
import ir.welsator.ourlibs.OurServices.ModelBazbin;
import ir.welsator.ourlibs.OurServices.ServiceHelper;
import ir.welsator.ourlibs.Retrofit.MyClient;
import ir.welsator.ourlibs.Retrofit.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the service list through a chain of requests: time token, then main token, then services.
 * The last good response is cached for the offline button.
 */
public class FragOurBazbin extends Fragment {
    RecyclerView list;
    BazbinAdapter adapter;
    TextView tvMainText;
    ImageView ivMainImage;
    ModelBazbin modelBazbin;
    View loading;

    public FragOurBazbin() {


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_frag_our_bazbin, container, false);
        loading = v.findViewById(R.id.loading);
        // Prefs has to be built before the token check below reads it. The package name is used as
        // the prefs file name.
        new Prefs.Builder()
                .setContext(getContext())
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getContext().getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        // The base URL of the requests is read from resources here, where a Context is at hand.
        ServiceGenerator.init(getContext());

        // With no stored time token the chain starts from the time request; otherwise it goes
        // straight to the main-token request.
        if (Prefs.getString(Const.timeToken, "").matches("")) {

            getTimeToken(Const.stringtoMd5("YOUR_TIME_SECRET"));
        } else {
            getToken(Const.getDeviceId(getContext()), Prefs.getString(Const.timeToken, ""));
        }

        // These views are assigned after the requests are enqueued. Retrofit delivers callbacks
        // later on the main thread, so the fields are already set when generateData runs.
        list = v.findViewById(R.id.list);
        tvMainText = v.findViewById(R.id.tvMainDescription);
        ivMainImage = v.findViewById(R.id.ivMainImageView);
        return v;
    }

    public void getTimeToken(String mdString) {
        Log.v("OurLibs", "time token called");
        MyClient myClient = ServiceGenerator.createService(MyClient.class);
        Call<ModelTime> modelTimeCall = myClient.getTime(mdString);
        modelTimeCall.enqueue(new Callback<ModelTime>() {
            @Override
            public void onResponse(Call<ModelTime> call, Response<ModelTime> response) {
                // An answer that comes after the user left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                // An HTTP error status has no body; it and a refused time request end in the alert.
                if (response.body() != null && response.body().getRes()) {
                    // The time token is built from the server's day, month and year together with
                    // this device's id.
                    Prefs.putString(Const.timeToken, Const.makeParseToken(response.body().getDay(), response.body().getMonth(), response.body().getYear(), Const.getDeviceId(getContext())));
                    Log.v("OurLibs", "timeToken : " + (Prefs.getString(Const.timeToken, "").isEmpty() ? "empty" : "set"));
                    getToken(Const.getDeviceId(getContext()), Prefs.getString(Const.timeToken, ""));
                } else {
                    showAlert();
                }
            }

            @Override
            public void onFailure(Call<ModelTime> call, Throwable t) {
                showAlert();
            }
        });
    }

    public void getToken(String deviceId, String timetoken) {
        Log.v("OurLibs", "main token called");
        final MyClient myClient = ServiceGenerator.createService(MyClient.class);
        Call<ModelAut> modelAutCall = myClient.getToken(deviceId, timetoken);

        modelAutCall.enqueue(new Callback<ModelAut>() {
            @Override
            public void onResponse(Call<ModelAut> call, Response<ModelAut> response) {
                // If the server rejects the token, with a refusal or with an HTTP error status (no
                // body), the chain restarts from a fresh time token, so a stale stored time token
                // gets replaced.
                if (response.body() != null && response.body().getRes()) {
                    Prefs.putString(Const.mainToken, response.body().getToken());
                    response.body().getToken();
                    Log.v("OurLibs", "mainToken : " + (Prefs.getString(Const.mainToken, "").isEmpty() ? "empty" : "set"));
                    getServices(Prefs.getString(Const.mainToken, ""));

                } else {
                    getTimeToken(Const.stringtoMd5("YOUR_TIME_SECRET"));
                }
            }

            @Override
            public void onFailure(Call<ModelAut> call, Throwable t) {
                showAlert();
            }
        });
    }

    public void getServices(final String token) {
        Log.v("OurLibs", "service called");
        Log.v("OurLibs", "timeToken : " + (Prefs.getString(Const.timeToken, "").isEmpty() ? "empty" : "set"));
        Log.v("OurLibs", "mainToken : " + (Prefs.getString(Const.mainToken, "").isEmpty() ? "empty" : "set"));


        final MyClient myClient = ServiceGenerator.createService(MyClient.class);
        Call<ModelOur> serviceCall = myClient.getServices(token);
        serviceCall.enqueue(new Callback<ModelOur>() {
            @Override
            public void onResponse(Call<ModelOur> call, Response<ModelOur> response) {
                // An answer that comes after the user left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                // The cached JSON is what the offline button in showAlert replays. A response
                // without services restarts the chain from the time request; an HTTP error status
                // has no body and ends in the alert.
                if (response.body() == null) {
                    showAlert();
                } else if (response.body().getServices() != null) {
                    Prefs.putString(Const.ourService, new Gson().toJson(response.body()));
                    Log.v("OurLibs", "service : " + Prefs.getString(Const.ourService, ""));
                    generateData(new Gson().toJson(response.body()));
                } else {
                    getTimeToken(Const.stringtoMd5("YOUR_TIME_SECRET"));
                }
            }

            @Override
            public void onFailure(Call<ModelOur> call, Throwable t) {
                showAlert();
            }
        });
    }

    /**
     * Any network failure in the chain ends here, and so do an HTTP error status of the time or
     * services request and a refused time request; nothing is shown once the user has left the
     * screen. The dialog can't be cancelled, so the user must pick one option. Retry resumes at
     * the main-token step, using the stored time token.
     */
    public void showAlert() {
        if (!isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("پیام سیستم");
        builder.setCancelable(false);
        builder.setMessage("دسترسی به اینترنت نیاز است.لطفا پس از اتصال به اینترنت دوباره تلاش کنید");
        builder.setPositiveButton("دوباره", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getToken(Const.getDeviceId(getContext()), Prefs.getString(Const.timeToken, ""));
            }
        });
        builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        // The offline option is offered only once a service response has been cached.
        if (Prefs.contains(Const.ourService)) {
            builder.setNeutralButton("استفاده افلاین", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    generateData(Prefs.getString(Const.ourService, ""));

                }
            });
        }
        builder.show();

    }

    public void generateData(String jsonStr) {
        // The loader is hidden before parsing, so it goes away whether or not a model comes back.
        loading.setVisibility(View.GONE);
        modelBazbin = ServiceHelper.parseBazbinResult(jsonStr);
        // A null model means the JSON didn't parse, and no view is updated.
        if (modelBazbin != null) {
            Prefs.getString(Const.ourService, jsonStr);

            tvMainText.setText(modelBazbin.getMainDescription());
            Picasso.get()
                    .load(modelBazbin.getMainImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.error)
                    .into(ivMainImage);
            adapter = new BazbinAdapter(getContext(), modelBazbin.getItemList());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
        }
    }
}
