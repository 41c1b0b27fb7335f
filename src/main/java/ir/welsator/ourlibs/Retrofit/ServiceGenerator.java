package ir.welsator.ourlibs.Retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.welsator.ourlibs.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The base URL is the string resource ourlibs_base_url, read by
 * init(Context), which the fragments call before their first request. Callbacks are delivered on
 * the main thread, where the fragments touch their views (Retrofit does so by itself only when it
 * sees a Dalvik VM).
 */
public class ServiceGenerator {
    private static String baseUrl;

    public static void init(Context context) {
        baseUrl = context.getString(R.string.ourlibs_base_url);
    }

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(serviceClass);
    }
}
