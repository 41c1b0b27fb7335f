/*
 * Static helpers that read the device's ANDROID_ID, hash a string to hex MD5, and turn JSON
 * response text into models for services, products and the bazbin screen. Each parser walks a
 * fixed JSON shape with getX calls, so any missing key or wrong type raises JSONException. On that
 * exception the service and product parsers return null, while the bazbin parser returns its model
 * with whatever fields were set before the failure.
 */
package ir.welsator.ourlibs.OurServices;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHelper {

    /**
     * This reads Settings.Secure.ANDROID_ID through the context's content resolver.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the input's UTF-8 bytes, or null when the MD5
     * algorithm is unavailable.
     */
    public static String stringtoMd5(String input) {
        String md5 = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // All the UTF-8 bytes are hashed, also for non-ASCII input, whose byte count is larger
            // than its char count.
            md.update(input.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest read as a positive number. toString(16) drops leading
            // zeros, so a digest whose first byte is 0x0a gives 31 characters, and the loop pads
            // it back to 32.
            md5 = new BigInteger(1, md.digest()).toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }


    /**
     * Expects {"services":[{name, description, picture, features:[strings],
     * contact:{tel:[{number}], mobile:[{number}], web:[{url}], email:[{address}]}}]}. An empty
     * array gives an empty list. Any failure drops the services already parsed and returns null.
     */
    public static List<ModelService> parseServiceResult(String result) {
        List<ModelService> mServiceList = new ArrayList<>();
        try {

            JSONObject jServices = new JSONObject(result);
            JSONArray jServiceList = jServices.getJSONArray("services");
            for (int i = 0; i < jServiceList.length(); i++) {
                JSONObject jService = jServiceList.getJSONObject(i);
                String name = jService.getString("name");
                String text = jService.getString("description");
                String img = jService.getString("picture");
                JSONArray jfeaturesList = jService.getJSONArray("features");

                List<String> features = new ArrayList<>();
                for (int j = 0; j < jfeaturesList.length(); j++) {
                    features.add(jfeaturesList.getString(j));
                }

                // The contact object itself is required, but each of its four arrays is optional
                // through has(). Contacts are appended grouped by type in the fixed order tel,
                // mobile, web, email, whatever the JSON order is. ServiceContact uses these type
                // strings to choose the icon and the action.
                JSONObject jContact = jService.getJSONObject("contact");
                List<ModelContact> contactList = new ArrayList<>();
                if (jContact.has("tel")) {
                    JSONArray jtelArray = jContact.getJSONArray("tel");
                    for (int j = 0; j < jtelArray.length(); j++) {
                        JSONObject jnumber = jtelArray.getJSONObject(j);
                        contactList.add(new ModelContact("tel", jnumber.getString("number")));
                        Log.v("tester", "tel add");
                    }
                }
                if (jContact.has("mobile")) {
                    JSONArray jmobileArray = jContact.getJSONArray("mobile");
                    for (int j = 0; j < jmobileArray.length(); j++) {
                        JSONObject jnumber = jmobileArray.getJSONObject(j);
                        contactList.add(new ModelContact("mobile", jnumber.getString("number")));
                        Log.v("tester", "mobile add");
                    }

                }
                if (jContact.has("web")) {
                    JSONArray jwebArray = jContact.getJSONArray("web");
                    for (int j = 0; j < jwebArray.length(); j++) {
                        JSONObject jnumber = jwebArray.getJSONObject(j);
                        // Web entries take their text from "url" and email entries from "address",
                        // while tel and mobile take it from "number".
                        contactList.add(new ModelContact("web", jnumber.getString("url")));
                        Log.v("tester", "web add");
                    }

                }
                if (jContact.has("email")) {
                    JSONArray jemailArray = jContact.getJSONArray("email");
                    for (int j = 0; j < jemailArray.length(); j++) {
                        JSONObject jnumber = jemailArray.getJSONObject(j);
                        contactList.add(new ModelContact("email", jnumber.getString("address")));
                        Log.v("tester", "email add");
                    }
                }
                ModelService modelService = new ModelService();
                modelService.setImage(img);
                modelService.setName(name);
                modelService.setText(text);
                modelService.setFeatures(features);
                modelService.setContact(contactList);
                mServiceList.add(modelService);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mServiceList;
    }

    /**
     * Type 1 reads products.games; any other value reads products.app. Each item needs name, pic
     * and url, which are passed to ModelProduct in the order pic, name, url. A failure returns
     * null, not a partial list.
     */
    public static ArrayList<ModelProduct> parseProductResult(String result, int type) {
        ArrayList<ModelProduct> list = new ArrayList<>();
        try {


            JSONObject jProducts = new JSONObject(result);
            JSONObject jType = jProducts.getJSONObject("products");
            if (type == 1) {
                JSONArray jgames = jType.getJSONArray("games");
                for (int i = 0; i <jgames.length(); i++) {
                    JSONObject jgame=jgames.getJSONObject(i);
                    String name =jgame.getString("name");
                    String pic =jgame.getString("pic");
                    String url =jgame.getString("url");
                    list.add(new ModelProduct(pic,name,url));

                }
            }else{
                JSONArray japps = jType.getJSONArray("app");
                for (int i = 0; i <japps.length(); i++) {
                    JSONObject japp=japps.getJSONObject(i);
                    String name =japp.getString("name");
                    String pic =japp.getString("pic");
                    String url =japp.getString("url");
                    list.add(new ModelProduct(pic,name,url));

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Expects {"bazbin":{"info":{description, picture}, "items":[{name, pic, url}]}}. The result
     * is never null.
     */
    public static ModelBazbin parseBazbinResult(String result) {
        ModelBazbin modelBazbin = new ModelBazbin();
        try {
            JSONObject jBazbinResult = new JSONObject(result);
            JSONObject jBazbin = jBazbinResult.getJSONObject("bazbin");
            JSONObject jMain = jBazbin.getJSONObject("info");
            JSONArray jitems = jBazbin.getJSONArray("items");

            modelBazbin.setMainDescription(jMain.getString("description"));
            modelBazbin.setMainImage(jMain.getString("picture"));

            List<ModelBazbinDetaile> list = new ArrayList<>();

            for (int i = 0; i < jitems.length(); i++) {
                ModelBazbinDetaile detaile = new ModelBazbinDetaile();
                JSONObject jItem = jitems.getJSONObject(i);
                detaile.setName(jItem.getString("name"));
                detaile.setPic(jItem.getString("pic"));
                detaile.setUrl(jItem.getString("url"));
                list.add(detaile);
            }
            // The item list is set only after every item has parsed. A failure inside the loop
            // leaves a model with description and image but no item list, and that model is still
            // returned.
            modelBazbin.setItemList(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return modelBazbin;
    }
}
