/*
 * Builds the splash view in code, with no layout inflated: an ImageView showing the logo drawable
 * on a black background becomes the fragment's whole view.
 */
package com.lorvevik.playone.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lorvevik.playone.R;

/**
 * Splash shown by MainActivity: the logo on black.
 */
public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView logo = new ImageView(getContext());
        logo.setImageResource(R.drawable.logo);
        logo.setBackgroundColor(Color.BLACK);
        return logo;
    }
}
