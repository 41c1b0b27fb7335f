/*
 * Parcelable news article made of ids, titles, text, media, counters, ad flags, related items and
 * an attached AdModel. The public constructor sets only newsId; setters or the Parcel constructor
 * fill the rest. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. That order differs from declaration order, so the two methods must change together.
 */
package com.jalnevik.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewsModel implements Parcelable {

    /**
     * The text fields stay null unless set; newsPicture is parcelled right after newsHeading, not
     * next to newsText.
     */
    private String newsId, newsUpTitle,newsSoTitle,newsLead, newsHeading, newsGroups, newsDate, newsUrl, newsType;

    private String newsText,newsPicture;

    private String newsFile;

    private String newsChannel,platform;

    /**
     * Related items; the getter and setter return and replace this list by reference.
     */
    private ArrayList<newsListModel>relatedNewsList;

    /**
     * The counters default to 0, and the float rate is parcelled between newsLikes and newsViews.
     */
    private int newsLikes,newsViews,newsComment;
    private float newsRate;

    private ArrayList<String>newsImages;

    /**
     * Both flags start false, and each travels as a single byte, 1 or 0.
     */
    private boolean isAdNews=false;
    private boolean isAdBanner=false;

    private String resName, resLogo,src;

    /**
     * The field has the same name as its type and stays null unless setAdModel or the parcel
     * supplies one.
     */
    private AdModel AdModel;

    public NewsModel(String newsId){
        this.newsId=newsId;
    }

    /**
     * How the pairing works: the seventeenth value is newsLikes as an int, then newsRate as a
     * float. If only one side swapped them, the int's four bytes would be read as the float.
     */
    protected NewsModel(Parcel in) {
        newsId = in.readString();
        newsUpTitle = in.readString();
        newsSoTitle = in.readString();
        newsLead = in.readString();
        newsHeading = in.readString();
        newsPicture = in.readString();
        newsGroups = in.readString();
        newsDate = in.readString();
        newsUrl = in.readString();
        newsType = in.readString();
        newsText = in.readString();
        newsFile = in.readString();
        newsChannel = in.readString();
        resName = in.readString();
        resLogo = in.readString();
        src = in.readString();
        newsLikes = in.readInt();
        newsRate = in.readFloat();
        newsViews = in.readInt();
        newsComment = in.readInt();
        isAdNews = in.readByte() != 0;
        isAdBanner = in.readByte() != 0;
        // createStringArrayList matches the writeStringList call on the write side.
        newsImages = in.createStringArrayList();
        // Elements are read with newsListModel's class loader, so the list must only hold newsListModel
        // or other types that loader can find.
        relatedNewsList = in.readArrayList(newsListModel.class.getClassLoader());
        AdModel = in.readParcelable(AdModel.class.getClassLoader());
        // platform comes last in both methods, after the AdModel parcel.
        platform = in.readString();
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsUpTitle() {
        return newsUpTitle;
    }

    public void setNewsUpTitle(String newsUpTitle) {
        this.newsUpTitle = newsUpTitle;
    }

    public String getNewsSoTitle() {
        return newsSoTitle;
    }

    public void setNewsSoTitle(String newsSoTitle) {
        this.newsSoTitle = newsSoTitle;
    }

    public String getNewsLead() {
        return newsLead;
    }

    public void setNewsLead(String newsLead) {
        this.newsLead = newsLead;
    }

    public String getNewsHeading() {
        return newsHeading;
    }

    public void setNewsHeading(String newsHeading) {
        this.newsHeading = newsHeading;
    }

    public String getNewsPicture() {
        return newsPicture;
    }

    public void setNewsPicture(String newsPicture) {
        this.newsPicture = newsPicture;
    }

    public String getNewsGroups() {
        return newsGroups;
    }

    public void setNewsGroups(String newsGroups) {
        this.newsGroups = newsGroups;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getNewsText() {
        return newsText;
    }

    public void setNewsText(String newsText) {
        this.newsText = newsText;
    }

    /**
     * The getter is named getNewsLike, while the field and setter use newsLikes.
     */
    public int getNewsLike(){return newsLikes;}

    public float getNewsRate(){return newsRate;}

    public void setNewsRate(float rate){this.newsRate = rate;}

    public void setNewsLikes(int newsLike){this.newsLikes = newsLike;}

    public int getNewsViews(){return newsViews;}

    public void setNewsViews(int newsViews){this.newsViews = newsViews;}

    public int getNewsComment(){return newsComment;}

    public void setNewsComment(int newsComment){this.newsComment = newsComment;}

    public ArrayList<String> getNewsImages() {
        return newsImages;
    }

    public void setNewsImages(ArrayList<String> newsImages) {
        this.newsImages = newsImages;
    }

    public String getNewsFile() {
        return newsFile;
    }

    public void setNewsFile(String newsFile) {
        this.newsFile = newsFile;
    }

    public String getNewsChannel() {
        return newsChannel;
    }

    public void setNewsChannel(String newsChannel) {
        this.newsChannel = newsChannel;
    }

    public boolean isAdBanner() {
        return isAdBanner;
    }

    /**
     * Setter for isAdBanner; it is named setAdBannerState, unlike setAdNews for the other flag.
     */
    public void setAdBannerState(boolean adBanner) {
        isAdBanner = adBanner;
    }

    public boolean isAdNews() {
        return isAdNews;
    }

    public void setAdNews(boolean adNews) {
        isAdNews = adNews;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResLogo() {
        return resLogo;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public ArrayList<newsListModel> getRelatedNewsList() {
        return relatedNewsList;
    }

    /**
     * Only setRelatedNewsList and setAdModel return this; every other setter returns void.
     */
    public NewsModel setRelatedNewsList(ArrayList<newsListModel> relatedNewslist) {
        this.relatedNewsList = relatedNewslist;
        return this;
    }

    public AdModel getAdModel() {
        return AdModel;
    }

    public NewsModel setAdModel(AdModel AdModel) {
        this.AdModel = AdModel;
        return this;
    }

    /**
     * Writes sixteen strings, then three ints with the float between them, two flag bytes, the
     * image list, the related list, the ad parcel and platform. The Parcel constructor must read
     * them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(newsUpTitle);
        dest.writeString(newsSoTitle);
        dest.writeString(newsLead);
        dest.writeString(newsHeading);
        dest.writeString(newsPicture);
        dest.writeString(newsGroups);
        dest.writeString(newsDate);
        dest.writeString(newsUrl);
        dest.writeString(newsType);
        dest.writeString(newsText);
        dest.writeString(newsFile);
        dest.writeString(newsChannel);
        dest.writeString(resName);
        dest.writeString(resLogo);
        dest.writeString(src);
        dest.writeInt(newsLikes);
        dest.writeFloat(newsRate);
        dest.writeInt(newsViews);
        dest.writeInt(newsComment);
        dest.writeByte((byte) (isAdNews ? 1 : 0));
        dest.writeByte((byte) (isAdBanner ? 1 : 0));
        dest.writeStringList(newsImages);
        // writeList parcels each newsListModel by its class name, which is why the reader needs that
        // class loader.
        dest.writeList(relatedNewsList);
        // writeParcelable records AdModel's class along with its data, and the reader resolves
        // that class with AdModel's loader.
        dest.writeParcelable(AdModel, flags);
        dest.writeString(platform);
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel calls createFromParcel, which hands off to the protected reading constructor.
     */
    public static final Creator<NewsModel> CREATOR = new Creator<NewsModel>() {
        @Override
        public NewsModel createFromParcel(Parcel in) {
            return new NewsModel(in);
        }

        @Override
        public NewsModel[] newArray(int size) {
            return new NewsModel[size];
        }
    };
}
