/*
 * Holds one station's localized title and stream url and is Serializable. The no-argument
 * constructor leaves both fields null until the setters run.
 */
package fr.zenberel.modules.radio.core.model;

import fr.zenberel.modules.common.LocalizedString;

import java.io.Serializable;

public class Radio implements Serializable {
    private LocalizedString url;
    private LocalizedString title;

    public Radio() {
    }

    public Radio(LocalizedString title, LocalizedString url) {
        this.url = url;
        this.title = title;
    }

    public LocalizedString getTitle() {
        return title;
    }

    public void setTitle(LocalizedString title) {
        this.title = title;
    }

    public LocalizedString getUrl() {
        return url;
    }

    public void setUrl(LocalizedString url) {
        this.url = url;
    }
}
