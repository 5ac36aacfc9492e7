package com.lorvevik.playone.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playone.view.fragments.SearchFragment;

/**
 * Search screen, opened by the search affordance of the home browse screen.
 */
public class SearchActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SearchFragment()).commit();
        }
    }
}
