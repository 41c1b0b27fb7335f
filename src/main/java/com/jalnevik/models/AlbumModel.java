/*
 * In-memory album entry: picture, user, time and title strings plus int like, visit and id values,
 * with no parcelling and no checks.
 */
package com.jalnevik.models;

public class AlbumModel {
    private String pic,userPic,userName,time,title;
    /**
     * The ints start at 0 and the strings at null until they are set.
     */
    private int like,visit,id;

    public int getId() {
        return id;
    }

    /**
     * Every setter returns this, so an album can be filled in one chained expression, for example
     * new AlbumModel().setId(3).setLike(10).
     */
    public AlbumModel setId(int id) {
        this.id = id;
        return this;
    }

    public String getPic() {
        return pic;
    }

    public AlbumModel setPic(String pic) {
        this.pic = pic;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AlbumModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTime() {
        return time;
    }

    public AlbumModel setTime(String time) {
        this.time = time;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public AlbumModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getUserPic() {
        return userPic;
    }

    public AlbumModel setUserPic(String userPic) {
        this.userPic = userPic;
        return this;
    }

    public int getLike() {
        return like;
    }

    public AlbumModel setLike(int like) {
        this.like = like;
        return this;
    }

    public int getVisit() {
        return visit;
    }

    public AlbumModel setVisit(int visit) {
        this.visit = visit;
        return this;
    }
}
