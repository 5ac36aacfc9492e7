/*
 * One programme of a schedule. The title can be renamed after construction, while the start and
 * end times are fixed then. The Date objects are stored and returned as given.
 */
package com.lorvevik.playone.model;

import java.util.Date;

public class EpgProgram {
    private String title;
    private final Date startTime;
    private final Date endTime;

    public EpgProgram(String title, Date startTime, Date endTime) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
