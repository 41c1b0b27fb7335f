/*
 * Records a news item in the "pushNews" map in preferences once per news id, using an id +
 * "pushState" flag to skip items already stored. The map is read, updated in memory and written
 * back whole as JSON.
 */
package com.jalnevik.utile;

import android.content.Context;

import com.jalnevik.application;
import com.jalnevik.models.NewsModel;

import java.util.HashMap;
import java.util.Map;

public class PushNews {
    public void init(Context context, NewsModel model){
        appSharedPreferences preferences = application.preferences;
        Map<String, NewsModel> lst = application.preferences.getLst("pushNews");
        // Nothing is stored before the home screen first seeds the map.
        if (lst == null)
            lst = new HashMap<>();
        if(!preferences.getBoolean(model.getNewsId()+"pushState")){
            application.preferences.setBoolean(model.getNewsId()+"pushState",true);
            lst.put(model.getNewsId(),model);
            application.preferences.strLst(lst,"pushNews");
        }
    }
}
