/*
 * Serializable pair of image strings, a full picture and a smaller one, read through getters only.
 */
package fr.zenberel.modules.photos.core.model;

import java.io.Serializable;

public class PhotoFrame implements Serializable {

    private String picture;

    private String minPicture;

    public String getPicture() {
        return picture;
    }

    public String getMinPicture() {
        return minPicture;
    }

}
