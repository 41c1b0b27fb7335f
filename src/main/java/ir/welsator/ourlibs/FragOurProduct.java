package ir.welsator.ourlibs;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import ir.welsator.ourlibs.Connection.Const;
import ir.welsator.ourlibs.Model.ModelAut;
import ir.welsator.ourlibs.Model.ModelOur;
import ir.welsator.ourlibs.Model.ModelTime;
import ir.welsator.ourlibs.OurServices.ProductObject;
import ir.welsator.ourlibs.Retrofit.MyClient;
import ir.welsator.ourlibs.Retrofit.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the same token chain as FragOurBazbin, but caches under Const.ourProduct and hands the JSON
 * to ProductObject to render.
 */
public class FragOurProduct extends Fragment {
    ProductObject productObject;
    View loading;

    public FragOurProduct() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_frag_our_product, container, false);
        loading = v.findViewById(R.id.loading);
        // Prefs has to be built before the token check below reads it.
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

        // This is assigned after the requests are enqueued. Callbacks arrive later on the main
        // thread, so it is set before generateData uses it.
        productObject = v.findViewById(R.id.productObject);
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
                    // The time token is built from the server's date and this device's id.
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
                // body), the chain restarts from a fresh time token.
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
                // A response without services restarts the chain from the time request; an HTTP
                // error status has no body and ends in the alert.
                if (response.body() == null) {
                    showAlert();
                } else if (response.body().getServices() != null) {
                    Prefs.putString(Const.ourProduct, new Gson().toJson(response.body()));
                    Log.v("OurLibs", "service : " + Prefs.getString(Const.ourProduct, ""));
                    // It reads back the value just stored, so the screen and the offline cache
                    // show the same string.
                    generateData(Prefs.getString(Const.ourProduct, ""));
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
     * Every network failure in the chain ends here, and so do an HTTP error status of the time or
     * services request and a refused time request; nothing is shown once the user has left the
     * screen. Retry resumes at the main-token step with the stored time token.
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
        // The offline option is offered only once a product response has been cached.
        if (Prefs.contains(Const.ourProduct)) {
            builder.setNeutralButton("استفاده افلاین", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    generateData(Prefs.getString(Const.ourProduct, ""));

                }
            });
        }
        builder.show();

    }

    public void generateData(String jsonStr) {
        loading.setVisibility(View.GONE);
        // Rendering is delegated to ProductObject, which gets the activity's fragment manager
        // along with the raw JSON.
        productObject.setData(getActivity().getSupportFragmentManager(),jsonStr);
    }

}
