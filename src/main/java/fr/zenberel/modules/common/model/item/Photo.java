package fr.zenberel.modules.common.model.item;

/**
 * A picture: an image of the device's media store (by id) or at an address.
 */
public class Photo extends BaseItem {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
