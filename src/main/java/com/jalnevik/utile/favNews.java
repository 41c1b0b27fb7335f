/*
 * Toggles a news item's favorite state: an id + "favState" flag decides the direction, the icon
 * turns orange or gray, and the item is added to or removed from the "fvdNews" map, which is then
 * written back whole.
 */
package com.jalnevik.utile;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.NewsModel;
import com.jalnevik.widgets.fiTextView;

import java.util.Map;

public class favNews {
    public void init(Context context, fiTextView textView, NewsModel model){
        appSharedPreferences preferences = application.preferences;
        // Unlike PushNews, no null check is made here, so the "fvdNews" map must already be stored
        // before the first toggle.
        Map<String, NewsModel> lst = application.preferences.getLst("fvdNews");
        if(!preferences.getBoolean(model.getNewsId()+"favState")){
            application.preferences.setBoolean(model.getNewsId()+"favState",true);
            textView.setTextColor(ContextCompat.getColor(context,R.color.orange));
            lst.put(model.getNewsId(),model);
            application.preferences.strLst(lst,"fvdNews");
        }
        else{
            preferences.setBoolean(model.getNewsId()+"favState",false);
            textView.setTextColor(ContextCompat.getColor(context,R.color.gray));
            lst.remove(model.getNewsId());
            application.preferences.strLst(lst,"fvdNews");
        }
    }
}
