/*
 * List summary of a news item, built from a JSON object by fromJson or from a Parcel, or filled by
 * chained setters that return this. fromJson shapes values on the way in: it prefixes the picture
 * with a stored base URL and converts the publish date through PersianCalendar.
 */
package com.jalnevik.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevik.application;
import com.jalnevik.utile.PersianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * News-list row and related-item summary; the parcel order is id, type, title, picture, date, views
 * and differs from field declaration order. lead and banner are not parcelled.
 */
public class newsListModel implements Parcelable{
    private String id,title,picture,type,date;
    private  int views;
    private String lead;
    private boolean banner;

    /**
     * Empty constructor that fromJson fills through the setters.
     */
    public newsListModel(){}

    public newsListModel(String id){
        this.id = id;
    }

    /**
     * getString, getJSONObject and getInt throw JSONException when a key such as id, title,
     * picture, type, publishDate.date or visits is absent, so one missing key fails the whole
     * item.
     */
    public static newsListModel fromJson(JSONObject jsonObject) throws JSONException {
        newsListModel rln=new newsListModel();
        rln.setId(jsonObject.getString("id"));
        rln.setTitle(jsonObject.getString("title"));
        // The stored base value is prepended as-is: with base B and picture p.jpg, the field
        // becomes Bp.jpg, so any separator must already be in one of them.
        rln.setPicture(application.preferences.getString("basePicUrl")+jsonObject.getString("picture"));
        rln.setType(jsonObject.getString("type"));
        // The field keeps the converted string from publishDate.date, not the raw value.
        rln.setDate(PersianCalendar.getPersianDateTime(jsonObject.getJSONObject("publishDate").getString("date")));
        rln.setViews(jsonObject.getInt("visits"));
        return rln;
    }

    /**
     * Reads back only the six parcelled fields, so after a round trip lead stays null and banner
     * false.
     */
    protected newsListModel(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        picture = in.readString();
        date = in.readString();
        views = in.readInt();
    }

    public static final Creator<newsListModel> CREATOR = new Creator<newsListModel>() {
        @Override
        public newsListModel createFromParcel(Parcel in) {
            return new newsListModel(in);
        }

        @Override
        public newsListModel[] newArray(int size) {
            return new newsListModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public newsListModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getType() {
        return type;
    }

    public newsListModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public newsListModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPicture() {
        return picture;
    }

    public newsListModel setPicture(String picture) {
        this.picture = picture;
        return this;
    }

    public String getDate() {
        return date;
    }

    public newsListModel setDate(String date) {
        this.date = date;
        return this;
    }

    public int getViews() {
        return views;
    }

    public newsListModel setViews(int views) {
        this.views = views;
        return this;
    }

    public newsListModel setLead(String lead) {
        this.lead = lead;
        return this;
    }

    public newsListModel setBanner(boolean banner) {
        this.banner = banner;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(picture);
        dest.writeString(date);
        dest.writeInt(views);
    }
}
