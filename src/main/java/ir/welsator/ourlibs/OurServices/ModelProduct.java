package ir.welsator.ourlibs.OurServices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app or game: picture url, name and link. Parcelable so that lists of it go into the
 * FragProducts argument bundle.
 */
public class ModelProduct implements Parcelable {
    private String pic;
    private String name;
    private String url;

    public ModelProduct(String pic, String name, String url) {
        this.pic = pic;
        this.name = name;
        this.url = url;
    }

    protected ModelProduct(Parcel in) {
        pic = in.readString();
        name = in.readString();
        url = in.readString();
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

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic);
        dest.writeString(name);
        dest.writeString(url);
    }
}
