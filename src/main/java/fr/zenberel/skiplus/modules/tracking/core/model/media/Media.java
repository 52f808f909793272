package fr.zenberel.skiplus.modules.tracking.core.model.media;

/**
 * A photo or video taken of the skier by a resort camera that read their ski pass.
 */
public class Media {

    /**
     * Compared with == by SkiPassManager.getMedia, so a null type matches neither Photo nor Video.
     */
    private MediaType type;
    private String url;
    /**
     * ISO date and time it was taken.
     */
    private String date;
    private String station;

    public MediaType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public String getStation() {
        return station;
    }
}
