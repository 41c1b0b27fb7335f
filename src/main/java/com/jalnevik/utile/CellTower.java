/*
 * Holds a cell tower's identifiers and, as soon as it is constructed, starts an AsyncTask that
 * looks up the tower's coordinates from a public cell-geolocation web service. The HTTP request
 * runs in doInBackground, and onPostExecute on the main thread parses the JSON reply and fills lat
 * and lng only when its result field is 200. Until that finishes, or if the request or parsing
 * fails, getLat and getLng return null.
 */
package com.jalnevik.utile;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CellTower {
    private String cid;
    private String lac;
    private String mcc;
    private String mnc;
    private String lat;
    private String lng;
    public CellTower(String cid ,String lac,String mcc,String mnc){
        this.cid=cid;
        this.lac=lac;
        this.mcc=mcc;
        this.mnc=mnc;
        GetTowerLatLng getTowerLatLng =new GetTowerLatLng();
        // Arguments go in the order lac, cid, mnc, mcc, matching the params[0..3] positions that
        // doInBackground passes to getTower.
        getTowerLatLng.execute(lac,cid,mnc,mcc);
    }

    class GetTowerLatLng extends AsyncTask<String,Integer,String> {
        String TAG = "devlog "+this.getClass().getSimpleName();
        public String getTower(String mlac, String mcid, String mmnc, String mmcc) throws IOException {
            String url = "https://api.mylnikov.org/geolocation/cell?v=1.1&data=open&mcc="+mmcc+"&mnc="+mmnc+"&lac="+mlac+"&cellid="+mcid;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            // execute blocks until the response arrives, so this must run off the main thread, as
            // doInBackground does.
            Response response = client.newCall(request).execute();
            Log.i("devlog",response.toString());
            return response.body().string();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG+" PreExceute",  "On pre Exceute......");
        }
        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG+" DoINBackGround", "On doInBackground...");
            try {
                return getTower(params[0],params[1],params[2],params[3]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On IOException the literal "error" comes back; it is not JSON, so the parse in
            // onPostExecute fails and lat and lng stay unset.
            return "error";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(TAG+" onPostExecute", ""+result );
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("result");
                if(status==200){
                    JSONObject data = jsonObject.getJSONObject("data");
                    lat = data.getString("lat");
                    // The service's longitude key is "lon".
                    lng = data.getString("lon");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public String getCid() {
        return cid;
    }

    public String getLac() {
        return lac;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    /**
     * Setters change the identifiers only; no new lookup starts, so lat and lng still reflect the
     * values passed to the constructor.
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }
}
