package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.model.item.article.ArticlePicture;

import java.util.List;

/**
 * A page of content: a shop, a restaurant, a point of interest...
 */
public class Article extends BaseItem {

    private String phoneNumber;
    private String mobilePhoneNumber;
    private String geoJson;
    private String imageURL;
    private List<ArticlePicture> pictures;
    /**
     * Integer rather than int, so a missing rating stays null instead of 0.
     */
    private Integer rankingValue;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public String getImageURL() {
        return imageURL;
    }

    public List<ArticlePicture> getPictures() {
        return pictures;
    }

    /**
     * The rating, or null when the article has none.
     */
    public Integer getRankingValue() {
        return rankingValue;
    }
}
