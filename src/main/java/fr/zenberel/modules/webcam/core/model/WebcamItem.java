package fr.zenberel.modules.webcam.core.model;

import java.io.Serializable;

/**
 * A webcam and the addresses of its latest picture, in standard and high definition.
 */
public class WebcamItem implements Serializable {

    private String name;
    private String url;
    /**
     * Can be null; WebcamUtils.getDefinition then falls back to url.
     */
    private String hdUrl;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getHdUrl() {
        return hdUrl;
    }
}
