/*
 * One subtitle track of a Video: a label and a URL, set only at construction. It is Serializable
 * because Video travels inside PlaybackModel.
 */
package com.lorvevik.playone.model.movieDetails;

import java.io.Serializable;

public class Subtitle implements Serializable {
    private String label;
    private String url;

    public Subtitle(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
