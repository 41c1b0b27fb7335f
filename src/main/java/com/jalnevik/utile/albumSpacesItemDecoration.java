/*
 * RecyclerView decoration that puts a fixed gap of mSpace pixels under every item and 150 pixels
 * above only the first adapter item.
 */
package com.jalnevik.utile;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class albumSpacesItemDecoration extends RecyclerView.ItemDecoration{
    private final int mSpace;

    public albumSpacesItemDecoration(int mSpace) {
        this.mSpace = mSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpace;

        // Add top margin only for the first item
        if(parent.getChildAdapterPosition(view) == 0)
            outRect.top = 150;
    }
}
