/*
 * Shows newspaper items in a RecyclerView as a title over a thumbnail, and opens a full-image
 * screen when the thumbnail is tapped. The adapter holds the list it is given and adds to that
 * same list through add, which notifies only the new range. Context and display metrics are stored
 * when a view holder is created, so binding depends on onCreateViewHolder having run first.
 */
package com.jalnevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.activities.fullImageViewAct;
import com.jalnevik.adapters.Items.ItemNewspaper;
import com.jalnevik.utile.Constants;

import java.util.List;

public class AdapterNewspaper extends RecyclerView.Adapter<AdapterNewspaper.MyViewHolder> {

	private List<ItemNewspaper> mList;
	private DisplayMetrics displayMetrics;
	private Context context;

	public AdapterNewspaper(List<ItemNewspaper> list) {
		this.mList = list;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.adapt_newspaper, parent, false);
		// Stored in fields because onBindViewHolder and the click listener both need the context
		// and the screen metrics.
		context = parent.getContext();
		displayMetrics = context.getResources().getDisplayMetrics();
		
		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		ItemNewspaper mListItem = mList.get(position);

		holder.title.setText(mListItem.getTitle());

		// Sets the image height to two-thirds of the screen width. For example, 1080 px wide gives
		// round(1080 / 1.5) = 720 px. fitCenter then scales the thumbnail to fit inside that box.
		holder.image.getLayoutParams().height = Math.round(displayMetrics.widthPixels / 1.5f);

		try {
			// The same day/night square drawable from Constants is used as both the placeholder
			// and the error image.
			Glide.with(context)
					.load(mListItem.getImageUrlThumb())
					.apply(new RequestOptions()
							.fitCenter()
							.placeholder(Constants.day_night_square())
							.error(Constants.day_night_square()))
					.into(holder.image);
		}catch (Exception e){}


		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The position is read at click time through getAdapterPosition, so the intent
				// carries the item now in this row even if add has shifted rows. The full image
				// URL is sent, not the thumbnail URL.
				Intent intent=new Intent(context, fullImageViewAct.class);
				intent.setAction("singleImage");
				intent.putExtra("title",mList.get(holder.getAdapterPosition()).getTitle());
				intent.putExtra("imgSrc",mList.get(holder.getAdapterPosition()).getImageUrl());
				context.startActivity(intent);

			}
		});
	}

	/**
	 * Adds to the list held by the adapter, then notifies from the old size. For example, 10
	 * existing items plus 5 new ones notifies positions 10 to 14.
	 */
	public void add(List<ItemNewspaper> items) {
		int previousDataSize = mList.size();
		this.mList.addAll(items);
		notifyItemRangeInserted(previousDataSize, items.size());
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView title;

		MyViewHolder(View itemView) {
			super(itemView);

			image = itemView.findViewById(R.id.ivImage);
			title = itemView.findViewById(R.id.tvTitle);
		}
	}
}
