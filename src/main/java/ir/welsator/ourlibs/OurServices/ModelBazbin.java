/*
 * Plain holder with getters and setters for the bazbin section: two header values plus the item
 * list that BazbinAdapter shows.
 */
package ir.welsator.ourlibs.OurServices;

import java.util.List;

/**
 * The bazbin part of the services answer: a main description and picture, then the items.
 */
public class ModelBazbin {
    private String mainDescription;
    private String mainImage;
    /**
     * Items use the base class that ModelProduct also extends, so one adapter serves both kinds.
     */
    private List<ModelBazbinDetaile> itemList;

    public String getMainDescription() {
        return mainDescription;
    }

    public void setMainDescription(String mainDescription) {
        this.mainDescription = mainDescription;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public List<ModelBazbinDetaile> getItemList() {
        return itemList;
    }

    public void setItemList(List<ModelBazbinDetaile> itemList) {
        this.itemList = itemList;
    }
}
