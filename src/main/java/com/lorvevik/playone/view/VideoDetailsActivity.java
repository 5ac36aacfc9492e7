/*
 * Shows the activity_video_details layout when created and adds no behavior beyond the
 * FragmentActivity base.
 */
package com.lorvevik.playone.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playone.R;

public class VideoDetailsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
    }
}
