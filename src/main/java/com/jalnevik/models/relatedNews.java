package com.jalnevik.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnevik.application;
import com.jalnevik.utile.PersianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Related-item summary; the parcel order is id, type, title, picture, date, views and differs from
 * field declaration order.
 */
public class relatedNews implements Parcelable{
    private String id,title,picture,type,date;
    private  int views;

    public relatedNews(){}

    /**
     * Builds one item from a JSON object; a missing or mistyped key throws JSONException and no
     * partial item is returned.
     */
    public static relatedNews setRLN(JSONObject jsonObject) throws JSONException {
        relatedNews rln=new relatedNews();
        rln.setId(jsonObject.getString("id"));
        rln.setTitle(jsonObject.getString("title"));
        // The stored relative path is prefixed with the saved base picture URL, giving a full
        // address.
        rln.setPicture(application.preferences.getString("basePicUrl")+jsonObject.getString("picture"));
        rln.setType(jsonObject.getString("type"));
        // Takes the date string inside publishDate and stores it converted to a Persian date-time.
        rln.setDate(PersianCalendar.getPersianDateTime(jsonObject.getJSONObject("publishDate").getString("date")));
        // Reads the visits key into views; getInt also accepts a numeric string.
        rln.setViews(jsonObject.getInt("visits"));
        return rln;
    }

    /**
     * Reads in the same order writeToParcel writes; type comes right after id.
     */
    protected relatedNews(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        picture = in.readString();
        date = in.readString();
        views = in.readInt();
    }

    public static final Creator<relatedNews> CREATOR = new Creator<relatedNews>() {
        @Override
        public relatedNews createFromParcel(Parcel in) {
            return new relatedNews(in);
        }

        @Override
        public relatedNews[] newArray(int size) {
            return new relatedNews[size];
        }
    };

    public String getId() {
        return id;
    }

    public relatedNews setId(String id) {
        this.id = id;
        return this;
    }

    public String getType() {
        return type;
    }

    public relatedNews setType(String type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public relatedNews setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPicture() {
        return picture;
    }

    public relatedNews setPicture(String picture) {
        this.picture = picture;
        return this;
    }

    public String getDate() {
        return date;
    }

    public relatedNews setDate(String date) {
        this.date = date;
        return this;
    }

    public int getViews() {
        return views;
    }

    public relatedNews setViews(int views) {
        this.views = views;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep in step with the Parcel constructor.
     */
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
