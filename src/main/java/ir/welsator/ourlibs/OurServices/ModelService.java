/*
 * Mutable holder for one service entry. FragOurService makes one ServiceObject per parsed entry
 * and hands it this data. Every reference field stays null until its setter is called.
 */
package ir.welsator.ourlibs.OurServices;

import java.util.List;

/**
 * One service: name, text, picture, features and contacts.
 */
public class ModelService {
    private String name;
    private String text;
    private String image;
    /**
     * Features are plain strings, one per entry.
     */
    private List<String> features;
    /**
     * Each contact pairs a type with its text, the two values ModelContact holds.
     */
    private List<ModelContact> contact;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public List<ModelContact> getContact() {
        return contact;
    }

    public void setContact(List<ModelContact> contact) {
        this.contact = contact;
    }
}
