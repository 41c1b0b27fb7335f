package ir.welsator.ourlibs.OurServices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app or game: picture url, name and link, as a bazbin item has. Parcelable so that lists of
 * it go into the FragProducts argument bundle.
 */
public class ModelProduct extends ModelBazbinDetaile implements Parcelable {

    public ModelProduct(String pic, String name, String url) {
        setPic(pic);
        setName(name);
        setUrl(url);
    }

    protected ModelProduct(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public static final Creator<ModelProduct> CREATOR = new Creator<ModelProduct>() {
        @Override
        public ModelProduct createFromParcel(Parcel in) {
            return new ModelProduct(in);
        }

        @Override
        public ModelProduct[] newArray(int size) {
            return new ModelProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPic());
        dest.writeString(getName());
        dest.writeString(getUrl());
    }
}
