/*
 * Holds one newspaper entry: a title, a full-size image URL and a thumbnail URL, all fixed at
 * construction and only read afterwards.
 */
package com.jalnevik.adapters.Items;

public class ItemNewspaper {

    private String title;
    private String imageUrl;
    private String imageUrlThumb;

    /**
     * Arguments come thumbnail first, then full image, then title; swapping the two URLs still
     * compiles but mixes up the image sizes.
     */
    public ItemNewspaper(String img_thumb, String img, String name) {

        this.imageUrl = img;
        this.imageUrlThumb = img_thumb;
        this.title = name;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlThumb() {
        return imageUrlThumb;
    }


}
