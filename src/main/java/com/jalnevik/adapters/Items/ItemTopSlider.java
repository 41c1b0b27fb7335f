/*
 * Holds four strings that are fixed once built, since the class offers getters but no setters.
 */
package com.jalnevik.adapters.Items;

/**
 * One top-slider entry: news id, image URL, description (title) and top description (up-title).
 */
public class ItemTopSlider {

    private String id;
    private String imageLink;
    private String description;
    private String topDescription;

    /**
     * Each argument is stored as given, with no null or empty check, so a null passed here comes
     * back unchanged from its getter.
     */
    public ItemTopSlider(String id, String imageLink, String description, String topDescription) {
        this.id = id;
        this.imageLink = imageLink;
        this.description = description;
        this.topDescription = topDescription;
    }

    public String getId() {
        return id;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getDescription() {
        return description;
    }

    public String getTopDescription() {
        return topDescription;
    }
}
