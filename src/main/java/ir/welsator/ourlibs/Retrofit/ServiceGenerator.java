package ir.welsator.ourlibs.Retrofit;

import android.content.Context;

import ir.welsator.ourlibs.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The base URL is the string resource ourlibs_base_url, read by
 * init(Context), which the fragments call before their first request.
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
                .build();
        return retrofit.create(serviceClass);
    }
}
