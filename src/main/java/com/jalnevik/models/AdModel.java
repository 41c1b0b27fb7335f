/*
 * Parcelable ad record holding a title, a source, a link and a visibility flag. Its setters each
 * return this, so calls can be chained.
 */
package com.jalnevik.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AdModel implements Parcelable {
    private String title;
    private String src,link;
    private boolean visibility;

    public AdModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping two reads would
     * put one string into the other's field.
     */
    private AdModel(Parcel in) {
        title = in.readString();
        src = in.readString();
        link = in.readString();
        // The flag travels as a single byte: 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        visibility = in.readByte() != 0;
    }

    /**
     * Android's Parcel uses this static CREATOR to rebuild single instances and arrays on the
     * receiving side.
     */
    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel in) {
            return new AdModel(in);
        }

        @Override
        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public AdModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSrc() {
        return src;
    }

    public AdModel setSrc(String src) {
        this.src = src;
        return this;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public AdModel setVisibility(boolean visibility) {
        this.visibility = visibility;
        return this;
    }

    public String getLink() {
        return link;
    }

    public AdModel setLink(String link) {
        this.link = link;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(src);
        dest.writeString(link);
        dest.writeByte((byte) (visibility ? 1 : 0));
    }
}
