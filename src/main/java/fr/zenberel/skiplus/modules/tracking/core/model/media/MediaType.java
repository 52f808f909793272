/*
 * Whether a ski-pass media item is a photo or a video.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.media;

public enum MediaType {
    Photo,
    Video
}
