/*
 * A picture of an article, known only by its address.
 */
package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

public class ArticlePicture implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
