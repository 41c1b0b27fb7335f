/*
 * Parcelable category carrying a name, an id, either an image string or an image resource id, two
 * tab arrays and an AdModel. The two public constructors differ only in which image form they
 * fill. The parcel constructor and writeToParcel move every field in the same order.
 */
package com.jalnevik.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryModel implements Parcelable {
    /**
     * tabName and tabSort keep the arrays that were passed in, and their getters return those same
     * arrays, so an edit through any reference is shared.
     */
    private String catName,catImage,tabName[],tabSort[];
    private int catId,catImageId;
    private AdModel AdModel;

    public CategoryModel(String catName, int catId, String catImage, String[] tabName, String[] tabSort,AdModel AdModel) {
        this.catName = catName;
        this.catId = catId;
        this.catImage = catImage;
        this.tabName = tabName;
        this.tabSort = tabSort;
        this.AdModel=AdModel;
    }

    /**
     * This constructor leaves catImage null, while the other leaves catImageId at 0; both values
     * are parcelled either way.
     */
    public CategoryModel(String catName, int catId, int catImageId, String[] tabName, String[] tabSort, AdModel AdModel) {
        this.catName = catName;
        this.catId = catId;
        this.catImageId = catImageId;
        this.tabName = tabName;
        this.tabSort = tabSort;
        this.AdModel=AdModel;
    }

    private CategoryModel(Parcel in) {
        catName = in.readString();
        catId = in.readInt();
        catImage = in.readString();
        catImageId = in.readInt();
        tabName = in.createStringArray();
        tabSort = in.createStringArray();
        // The field has the same name as its class, so the type is written fully qualified to get
        // its class loader.
        AdModel = in.readParcelable(com.jalnevik.models.AdModel.class.getClassLoader());
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };

    /**
     * setCatId returns this for chaining, while setCatName returns nothing.
     */
    public CategoryModel setCatId(int catId) {
        this.catId = catId;
        return this;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public int getCatId() {
        return catId;
    }

    public String getCatImage() {
        return catImage;
    }

    public int getCatImageId() {
        return catImageId;
    }

    public String getCatName() {
        return catName;
    }

    public String[] getTabName() {
        return tabName;
    }

    public String[] getTabSort() {
        return tabSort;
    }

    public com.jalnevik.models.AdModel getAdModel() {
        return AdModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catName);
        dest.writeInt(catId);
        dest.writeString(catImage);
        dest.writeInt(catImageId);
        dest.writeStringArray(tabName);
        dest.writeStringArray(tabSort);
        dest.writeParcelable(AdModel, flags);
    }
}
