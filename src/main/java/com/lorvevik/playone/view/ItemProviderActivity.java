/*
 * Shows the activity_item_provider layout as its whole screen, with no work beyond the standard
 * FragmentActivity creation.
 */
package com.lorvevik.playone.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playone.R;

public class ItemProviderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_provider);
    }
}
