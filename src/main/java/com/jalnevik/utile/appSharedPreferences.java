/*
 * Keeps app settings, flags and Gson-serialized objects in one private preferences file. Simple
 * getters return defaults for missing keys: 0 for ints and false for booleans, with a fixed
 * default for strings. Object getters rebuild news maps, category lists and the user model from
 * stored JSON through Gson type tokens, and setters serialize the whole object again on each save.
 */
package com.jalnevik.utile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnevik.application;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.models.NewsModel;
import com.jalnevik.models.userModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper over the "JalneVik-v2" preferences file; every setter applies asynchronously through
 * one shared editor.
 */
public class appSharedPreferences {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public appSharedPreferences(Context context) {
        preferences = context.getSharedPreferences("JalneVik-v2", Context.MODE_PRIVATE);
        // One editor is reused by every setter; each put is followed by apply, so writes reach
        // disk asynchronously while later reads through preferences already see them.
        editor = preferences.edit();
        editor.apply();
    }

    //String values
    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    //int values
    public void setSizePickerPos(int value) {
        // The only int setter writes a fixed key; getInt can read any key and returns 0 when it is
        // absent.
        editor.putInt("sizePickerPos", value);
        editor.apply();
    }
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    //boolean values
    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    //news map stored as JSON
    public void strLst(Map<String, NewsModel> lst, String key){
        Gson gson = new Gson();
        // The whole map is serialized each time, so callers must pass the complete updated map;
        // entries missing from it are dropped from storage.
        String jsonText = gson.toJson(lst);
        editor.putString(key,jsonText);
        editor.apply();
    }
    public Map<String, NewsModel> getLst(String key){
        String jsonText = preferences.getString(key, "");
        Gson gson = new Gson();
        // The type token keeps the map's values as NewsModel instead of generic Gson objects.
        Type fooType = new TypeToken<HashMap<String, NewsModel>>() {}.getType();
        return gson.fromJson(jsonText,fooType);
    }

    public void saveCategory(ArrayList<CategoryModel> model){
        Gson gson = new Gson();
        String jsonText = gson.toJson(model);
        editor.putString("cat", jsonText);
        editor.apply();
    }
    public ArrayList<CategoryModel> getCategory(){
        String jsonText = preferences.getString("cat", "");
        Gson gson = new Gson();
        Type fooType = new TypeToken<List<CategoryModel>>() {}.getType();
        // Gson builds an ArrayList for a List type, which lets the result be returned as
        // ArrayList.
        return gson.fromJson(jsonText,fooType) ;
    }

    /**
     * Stores one of three strings per news id, with like winning when both flags are true, e.g.
     * (true, true) stores "like"; it writes through application.preferences rather than this
     * instance.
     */
    void setComment(String newsId, Boolean likeState, Boolean dislikeState){

        if (likeState)
            application.preferences.setString(newsId,"like");
        else if (dislikeState)
            application.preferences.setString(newsId,"unlike");
        else
            application.preferences.setString(newsId,"none");
    }
    public int getComment(String newsId){
        // matches is a full regex match, so only exactly "like" returns 1 and exactly "unlike"
        // returns 2; any other or missing value gives 0.
        if (getString(newsId).matches("like"))
            return 1;
        else if (getString(newsId).matches("unlike"))
            return 2;
        else
            return 0;
    }

    /**
     * Tells a stored key apart from one that only reads back as a default.
     */
    boolean contain(String str) {
        return preferences.contains(str);
    }

    public userModel getUserModel() {
        String jsonText = preferences.getString("userModel", "");
        Gson gson = new Gson();
        Type fooType = new TypeToken<userModel>() {}.getType();
        return gson.fromJson(jsonText, fooType);
    }

    public void setUserModel(userModel model) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(model);
        editor.putString("userModel", jsonText);
        editor.apply();
    }
}
