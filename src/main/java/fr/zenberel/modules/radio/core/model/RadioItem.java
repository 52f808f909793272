package fr.zenberel.modules.radio.core.model;

/**
 * One row of the radio list: a stream and what the service is doing with it.
 */
public class RadioItem {
    private final String title;
    private final String url;
    /**
     * playing and loading are independent flags. Nothing here stops both being true at once.
     */
    private boolean playing;
    /**
     * Not a constructor argument, so it starts false until setIsLoading is called.
     */
    private boolean loading;

    public RadioItem(String title, String url, boolean playing) {
        this.title = title;
        this.url = url;
        this.playing = playing;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
    }
}
