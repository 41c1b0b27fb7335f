/*
 * Recycler view holder for a loading row; on construction it only looks up the progress wheel
 * inside the inflated row and keeps it in a private field.
 */
package com.jalnevik.adapters.staticHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnevik.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class loadingHolder extends RecyclerView.ViewHolder {

    private ProgressWheel progressBar;


    public loadingHolder(View itemView) {
        super(itemView);

        progressBar = itemView.findViewById(R.id.progress_wheel);
    }


}
