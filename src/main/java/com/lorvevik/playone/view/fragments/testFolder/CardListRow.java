/*
 * A ListRow that also keeps the HomeNewFragment.CardRow it was built from, so code that receives
 * the row can read its source back through getCardRow.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CardListRow extends ListRow {

    private HomeNewFragment.CardRow mCardRow;

    public CardListRow(HeaderItem header, ObjectAdapter adapter, HomeNewFragment.CardRow cardRow) {
        super(header, adapter);
        setCardRow(cardRow);
    }

    public HomeNewFragment.CardRow getCardRow() {
        return mCardRow;
    }


    public void setCardRow(HomeNewFragment.CardRow cardRow) {
        mCardRow = cardRow;
    }
}
