/*
 * Holds the data for one adapter row: a first news entry and, optionally, a second one. The
 * five-argument constructor fills only the first entry and sets oneLine true; the ten-argument one
 * fills both and sets it false, which decides whether the adapter shows its bottom card. No
 * constructor sets the time fields, so they stay null unless setTime or setTime2 is called.
 */
package com.jalnevik.widgets;

class ItemOtherData {

    private String title;
    private String title2;

    private String imageLink;
    private String imageLink2;

    private String time;
    private String time2;

    private String date;
    private String date2;

    private String views;
    private String views2;

    private String id;
    private String id2;

    /**
     * Package-private so the adapter reads it directly; each constructor assigns it again, so the
     * initializer matters only as a default.
     */
    boolean oneLine = true;

    /**
     * The second-entry fields stay null here; the adapter reads them only when oneLine is false.
     */
    public ItemOtherData(String id, String title, String imageLink, String date, String views) {
        this.title = title;
        this.imageLink = imageLink;
        this.id = id;
        this.date = date;
        this.views = views;
        oneLine = true;
    }

    /**
     * Both ids come first, then each kind of value is given for the first entry and then the
     * second.
     */
    ItemOtherData(String id1, String id2, String title, String title2, String imageLink, String imageLink2, String date, String date2, String views, String views2) {
        this.title = title;
        this.imageLink = imageLink;
        this.id = id1;
        this.date = date;
        this.views = views;

        this.title2 = title2;
        this.imageLink2 = imageLink2;
        this.id2 = id2;
        this.date2 = date2;
        this.views2 = views2;

        oneLine = false;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    String getImageLink() {
        return imageLink;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    String getImageLink2() {
        return imageLink2;
    }

    String getTitle2() {
        return title2;
    }

    String getTime2() {
        return time2;
    }

    String getDate2() {
        return date2;
    }

    String getId2() {
        return id2;
    }

    String getViews() {
        return views;
    }

    String getViews2() {
        return views2;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setDate2(String date2) {
        this.date2 = date2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public void setImageLink2(String imageLink2) {
        this.imageLink2 = imageLink2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setViews2(String views2) {
        this.views2 = views2;
    }
}
