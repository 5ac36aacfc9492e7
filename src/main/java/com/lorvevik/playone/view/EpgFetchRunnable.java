/*
 * Captures a channel's name and id, an index and two pairs of start and end dates, then on run()
 * passes all seven to onEpgDataFetched on the given PlayerActivity, so posting it to a handler or
 * executor defers that callback. The Date objects are kept as references, so changes made to them
 * before run() show up in the call.
 */
package com.lorvevik.playone.view;

import java.util.Date;

/**
 * Runnable that hands the captured EPG parameters back to the PlayerActivity.
 */
public final class EpgFetchRunnable implements Runnable {
    private final PlayerActivity activity;
    private final String channelName;
    private final String channelId;
    private final int index;
    private final Date startDate;
    private final Date endDate;
    private final Date previousStartDate;
    private final Date previousEndDate;

    public EpgFetchRunnable(
        PlayerActivity activity,
        String channelName,
        String channelId,
        int index,
        Date startDate,
        Date endDate,
        Date previousStartDate,
        Date previousEndDate) {
        this.activity = activity;
        this.channelName = channelName;
        this.channelId = channelId;
        this.index = index;
        this.startDate = startDate;
        this.endDate = endDate;
        this.previousStartDate = previousStartDate;
        this.previousEndDate = previousEndDate;
    }

    /**
     * Runs on whichever thread executes this Runnable; onEpgDataFetched is called on that same
     * thread.
     */
    @Override
    public final void run() {
        this.activity.onEpgDataFetched(
            this.channelName, this.channelId, this.index,
            this.startDate, this.endDate,
            this.previousStartDate, this.previousEndDate
        );
    }
}
