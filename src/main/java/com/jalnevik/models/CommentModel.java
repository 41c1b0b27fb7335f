package com.jalnevik.models;

/**
 * One comment: id, author name, Persian date text, comment text, avatar URL ("" when none), and
 * its like and dislike counts.
 */
public class CommentModel {
    private int id;
    private String name, date, text, image;
    private int like, unLike;

    public CommentModel(int id, String name, String date, String text, String image, int like, int unLike) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.text = text;
        // Callers test the avatar with matches(""), so a missing one is kept as "".
        this.image = image == null ? "" : image;
        this.like = like;
        this.unLike = unLike;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public int getLike() {
        return like;
    }

    public int getUnLike() {
        return unLike;
    }
}
