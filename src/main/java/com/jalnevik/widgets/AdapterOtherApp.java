/*
 * Binds a list of ItemOtherData rows into a RecyclerView, each row showing one or two news cards
 * with a title, time, date, view count and an image scaled to the screen width. onCreateViewHolder
 * inflates the row and stores the parent's context, which onBindViewHolder then uses for display
 * metrics, Glide loads and starting NewsDetailAct. Binding therefore relies on a holder having
 * been created first. A row shows its bottom card only when the item's oneLine flag is false. add
 * appends items to the same backing list and tells the RecyclerView exactly which range grew.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.activities.NewsDetailAct;
import com.jalnevik.utile.Constants;

import java.util.List;

class AdapterOtherApp extends RecyclerView.Adapter<AdapterOtherApp.MyViewHolder> {
    /**
     * Held by reference, not copied, so add grows the list the caller passed to the constructor.
     */
    private List<ItemOtherData> mList;
    Context context;
    int lasPosition;

    AdapterOtherApp(List<ItemOtherData> itemList) {
        this.mList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapt_related_news, parent, false);
        // Kept for binding and the click listeners; every bind follows at least one create, so it
        // is set before onBindViewHolder reads it.
        context = parent.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final ItemOtherData item = mList.get(position);

        holder.name.setText(item.getTitle());
        holder.time.setText(item.getTime());
        holder.date.setText(item.getDate());
        holder.views.setText(item.getViews());

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Width is the screen width divided by 1.7 and rounded; height is that width minus a third
        // of it, using integer division. On a 1080 px wide screen: 1080 / 1.7 = 635.29, rounded to
        // 635, then 635 - 211 = 424.
        holder.image.getLayoutParams().width = Math.round(displayMetrics.widthPixels / 1.7f);
        holder.image.getLayoutParams().height = (holder.image.getLayoutParams().width) - (holder.image.getLayoutParams().width / 3);

        // An empty link skips the load and clears the image, so a recycled holder does not keep
        // the image it showed before. A null link would throw here.
        if (!item.getImageLink().isEmpty()) {
            Glide.with(context).load(item.getImageLink()).apply(new RequestOptions().fitCenter()
                    .placeholder(Constants.day_night_square())
                    .error(Constants.day_night_square())).into(holder.image);
        } else {
            Glide.with(context).clear(holder.image);
        }

        // Two-card rows fill the second set of views. One-card rows hide the bottom card with
        // GONE, so it takes no space and a recycled holder shows no stale second-card data.
        if (!item.oneLine) {
            holder.cardBottom.setVisibility(View.VISIBLE);

            holder.name2.setText(item.getTitle2());
            holder.time2.setText(item.getTime2());
            holder.date2.setText(item.getDate2());
            holder.views2.setText(item.getViews2());

            holder.image2.getLayoutParams().width = Math.round(displayMetrics.widthPixels / 1.7f);
            // Reads the first image's width, which was just set to the same rounded value, so both
            // images end up the same size.
            holder.image2.getLayoutParams().height = (holder.image.getLayoutParams().width) - (holder.image.getLayoutParams().width / 3);

            if (!item.getImageLink2().isEmpty()) {
                Glide.with(context).load(item.getImageLink2()).apply(new RequestOptions().fitCenter()
                        .placeholder(Constants.day_night_square())).into(holder.image2);
            } else {
                Glide.with(context).clear(holder.image2);
            }
        } else {
            holder.cardBottom.setVisibility(View.GONE);
        }

        // The position is looked up when the click happens rather than captured at bind time, so
        // the id still matches after items are inserted. With no network only a short toast
        // appears; otherwise the detail screen starts with action fromList and the top card's id
        // as newsId.
        holder.cardTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constants.isConnectingToNetwork())
                    Toast.makeText(AdapterOtherApp.this.context, "عدم اتصال به اینترنت!", Toast.LENGTH_SHORT).show();
                else {
                    AdapterOtherApp.this.context
                            .startActivity(new Intent(context, NewsDetailAct.class)
                                    .setAction("fromList")
                                    .putExtra("newsId", mList.get(holder.getAdapterPosition()).getId()));
                }
            }
        });

        // Works like the top card's listener but passes the row's second id.
        holder.cardBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constants.isConnectingToNetwork())
                    Toast.makeText(AdapterOtherApp.this.context, "عدم اتصال به اینترنت!", Toast.LENGTH_SHORT).show();
                else {
                    AdapterOtherApp.this.context
                            .startActivity(new Intent(context, NewsDetailAct.class)
                                    .setAction("fromList")
                                    .putExtra("newsId", mList.get(holder.getAdapterPosition()).getId2()));
                }
            }
        });
    }

    public void add(List<ItemOtherData> items) {
        // Read before addAll, so it is the index of the first new item; with 10 items and 5 added,
        // positions 10 to 14 are reported as inserted.
        int previousDataSize = mList.size();
        mList.addAll(items);
        notifyItemRangeInserted(previousDataSize, items.size());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds both cards' views once per inflated row, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, views, time, date;
        TextView name2, views2, time2, date2;
        ImageView image, image2;
        CardView cardTop, cardBottom;

        MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.tvTitle);
            image = view.findViewById(R.id.ivImage);
            time = view.findViewById(R.id.tvSrc);
            date = view.findViewById(R.id.tvDate);
            views = view.findViewById(R.id.tvView);
            cardTop = view.findViewById(R.id.cardTop);

            name2 = view.findViewById(R.id.tvTitle2);
            image2 = view.findViewById(R.id.ivImage2);
            time2 = view.findViewById(R.id.tvTime2);
            date2 = view.findViewById(R.id.tvDate2);
            views2 = view.findViewById(R.id.tvView2);
            cardBottom = view.findViewById(R.id.cardBottom);
        }
    }
}
