package com.lorvevik.playone.view.fragments;

import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.VerticalGridPresenter;

/**
 * Grid of titles, the content of activity_item_saga and activity_item_provider.
 */
public class ItemGridFragment extends VerticalGridSupportFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VerticalGridSupportFragment builds its view from the grid presenter, so it must be set.
        setGridPresenter(new VerticalGridPresenter());
    }
}
