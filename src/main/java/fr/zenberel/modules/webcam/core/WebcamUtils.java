package fr.zenberel.modules.webcam.core;

import fr.zenberel.modules.webcam.core.model.WebcamItem;

public class WebcamUtils {

    /**
     * The picture's address in high definition when asked and given, else in standard definition.
     */
    public static String getDefinition(WebcamItem webcam, boolean highDefinition) {
        // Only a null hdUrl falls back to url; an empty hdUrl is still returned.
        return highDefinition && webcam.getHdUrl() != null ? webcam.getHdUrl() : webcam.getUrl();
    }
}
