package com.lorvevik.playone.view.fragments;

import androidx.leanback.app.DetailsSupportFragment;

/**
 * Details of one title, the content of activity_video_details.
 */
public class VideoDetailsFragment extends DetailsSupportFragment {
    public static final String TRANSITION_NAME = "t_for_transition";
}
