/*
 * Binds CategoryModel entries as image tiles with titles, sized from the screen width. The tile
 * whose category id matches the selected id is painted in the primary colour, and the background
 * of every other tile is cleared.
 */
package com.jalnevik.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;

import java.util.List;

public class AdapterDrawerMenuSmall extends RecyclerView.Adapter<AdapterDrawerMenuSmall.MyViewHolder> {

    /**
     * The selected category id given at construction, compared with each row's id during binding.
     */
    private String selected;
    private List<CategoryModel> mList;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        FrameLayout holder;

        /**
         * String form of the bound category id, kept on the holder for the selected check.
         */
        String catId;

        MyViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv1);
            title = itemView.findViewById(R.id.tvTitle);
            holder = itemView.findViewById(R.id.flholder);
        }
    }

    public AdapterDrawerMenuSmall(List<CategoryModel> model, String SelectedId) {
        this.mList = model;
        this.selected = SelectedId;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.nav_item_image_base, parent, false);

        // Screen metrics are captured when a holder is created and reused by onBindViewHolder,
        // which only runs after at least one creation.
        displayMetrics = application.context.getResources().getDisplayMetrics();

        return new MyViewHolder(itemView);
    }

    private DisplayMetrics displayMetrics;

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final CategoryModel rowItem = mList.get(position);
        holder.title.setText(rowItem.getCatName());
        holder.catId = String.valueOf(rowItem.getCatId());

        // Each tile image is a square of the screen width divided by 3.2, rounded; a 1080 px
        // screen gives 337.5, stored as 338.
        holder.image.getLayoutParams().height = Math.round((float) displayMetrics.widthPixels / (float) 3.2);
        holder.image.getLayoutParams().width = Math.round((float) displayMetrics.widthPixels / (float) 3.2);

        Glide.with(application.context)
                .load(Magic.fixUrl(rowItem.getCatImage()))
                .apply(new RequestOptions()
                        .fitCenter()
                        .placeholder(Constants.day_night_square()))
                .into(holder.image);

        // Here matches treats the selected id as a regex, which works for plain numeric ids.
        if (holder.catId.matches(selected)) {
            // Both branches are needed so that a reused holder loses the highlight of a previous
            // row.
            holder.holder.setBackgroundColor(ContextCompat.getColor(application.context, R.color.primaryColor));
        } else {
            holder.holder.setBackground(null);
        }

        //end bind data
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
