/*
 * Declares a Retrofit service whose three methods each send a form-encoded POST to an /apps path
 * and return a Call whose response body is converted into the named model type.
 */
package ir.welsator.ourlibs.Retrofit;

import ir.welsator.ourlibs.Model.ModelAut;
import ir.welsator.ourlibs.Model.ModelOur;
import ir.welsator.ourlibs.Model.ModelTime;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MyClient {
    /**
     * Only this endpoint sends devid along with token; the other two send the token alone.
     */
    @FormUrlEncoded
    @POST("/apps/authenticate")
    Call<ModelAut> getToken(@Field("devid") String devid, @Field("token") String token);

    @FormUrlEncoded
    @POST("/apps/time")
    Call<ModelTime> getTime(@Field("token") String token);

    @FormUrlEncoded
    @POST("/apps/services")
    Call<ModelOur> getServices(@Field("token") String token);

}
