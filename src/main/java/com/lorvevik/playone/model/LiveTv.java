/*
 * A titled group of channels. The title has a setter, while the channel list has none and is only
 * read.
 */
package com.lorvevik.playone.model;

import java.util.List;

public class LiveTv {
    private String title;
    private List<Channel> channels;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
