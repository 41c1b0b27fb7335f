/*
 * Shows a list of CommentModel rows, with null entries drawn as a loading spinner, and lets the
 * user vote a comment up or down. The vote stored for a comment id in application.preferences
 * decides on bind which thumb is coloured and disabled. Any stored vote is also replayed through
 * CommentNetwork.setThumbs, and clicks go through the same call with the new vote. The Context
 * captured when a comment holder is created is reused during binding for Glide, colours and screen
 * metrics.
 */
package com.jalnevik.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.CommentModel;
import com.jalnevik.utile.CommentNetwork;
import com.jalnevik.utile.Constants;
import com.jalnevik.widgets.fiTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.MessageFormat;
import java.util.List;

public class AdapterComments extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CommentModel> mList;

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row (type 0); any other entry is a comment (type 1).
        return mList.get(position) == null ? 0 : 1;
    }

    /**
     * Holder for the loading layout, keeping a reference to its ProgressWheel.
     */
    private static class loadingHolder extends RecyclerView.ViewHolder {
        loadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_wheel);
        }

        ProgressWheel progressBar;


    }

    public AdapterComments(List<CommentModel> model) {
        mList = model;
    }

    /**
     * Set only when a comment holder is created. onBindViewHolder reads it, which works because
     * any commentHolder being bound came from that branch first.
     */
    private Context context;

    private class commentHolder extends RecyclerView.ViewHolder {
        TextView name, text, date, like, unlike;
        ImageView image;
        LinearLayout llLike, llUnlike;
        fiTextView fiLike, fiUnLike;


        commentHolder(View v) {
            super(v);

            image = v.findViewById(R.id.ivAvatar);
            name = v.findViewById(R.id.tvName);
            text = v.findViewById(R.id.tvComment);
            date = v.findViewById(R.id.tvDate);
            like = v.findViewById(R.id.tvLike);
            unlike = v.findViewById(R.id.tvUnLike);
            llLike = v.findViewById(R.id.llLike);
            llUnlike = v.findViewById(R.id.llUnLike);
            fiLike = v.findViewById(R.id.fiLike);
            fiUnLike = v.findViewById(R.id.fiUnlike);

        }

        ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            holder= new loadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false));
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_comment, parent, false);

            context = parent.getContext();

            context.getResources().getDisplayMetrics();

             holder = new commentHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every bound holder is kept out of recycling, so the colours and disabled states set
        // below stay with this row and are never carried to another comment.
        holder.setIsRecyclable(false);
        if (holder instanceof commentHolder) {
            final CommentModel rowItem = mList.get(position);

            commentHolder holder_ = ((commentHolder) holder);
            holder_.name.setText(rowItem.getName());
            holder_.text.setText(rowItem.getText());
            holder_.date.setText(rowItem.getDate());
            holder_.like.setText(MessageFormat.format("{0}", rowItem.getLike()));
            holder_.unlike.setText(MessageFormat.format("{0}", rowItem.getUnLike()));
            // matches("") is true only for an empty string, so an empty image address skips Glide;
            // a null address would throw here.
            if (!rowItem.getImage().matches(""))
                Glide.with(context)
                        .load(rowItem.getImage())
                        .apply(new RequestOptions()
                                .fitCenter()
                                .placeholder(Constants.day_night_square())
                                .error(Constants.day_night_square()))
                        .into(holder_.image);

            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The avatar is a square one fifteenth of the screen width; for example, a 1080 px
            // wide screen gives 72 px per side.
            holder_.image.getLayoutParams().width = displayMetrics.widthPixels / 15;
            holder_.image.getLayoutParams().height = displayMetrics.widthPixels / 15;

            // The stored string is "like" or "unlike" for a voted comment. The matching thumb
            // turns green or red and its container is disabled, while any other value leaves both
            // thumbs as inflated.
            if (application.preferences.getString(String.valueOf(rowItem.getId())).equals("like")) {

                holder_.fiLike.setTextColor(context.getResources().getColor(R.color.green));
                holder_.llLike.setEnabled(false);
            } else if (application.preferences.getString(String.valueOf(rowItem.getId())).equals("unlike")) {

                holder_.fiUnLike.setTextColor(context.getResources().getColor(R.color.redLikeColor));
                holder_.llUnlike.setEnabled(false);
            }

            String savedVote;
            // A non-empty stored vote is passed again to setThumbs with false as the first
            // argument and null as the fourth, together with all four thumb views.
            if (!(savedVote = application.preferences.getString(String.valueOf(rowItem.getId()))).isEmpty()) {
                CommentNetwork.setThumbs(false, savedVote,
                        String.valueOf(rowItem.getId()), null,
                        holder_.fiLike, holder_.llLike, holder_.fiUnLike, holder_.llUnlike);
            }

            holder_.llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like tap proceeds only when getComment for this id returns 2 or 0; any
                    // other value makes the tap do nothing.
                    if (application.preferences.getComment(String.valueOf(rowItem.getId())) == 2 ||
                            application.preferences.getComment(String.valueOf(rowItem.getId())) == 0) {

                        // The thumb views are taken by casting the bound holder inside the
                        // listener; the call passes true, "like" and "pos".
                        CommentNetwork.setThumbs(true, "like", String.valueOf(rowItem.getId()),
                                "pos", ((commentHolder) holder).fiLike, ((commentHolder) holder).llLike, ((commentHolder) holder).fiUnLike, ((commentHolder) holder).llUnlike);
                    }
                }
            });

            holder_.llUnlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the like rule: unlike proceeds only for stored values 1 or 0,
                    // sending "unlike" with "neg".
                    if (application.preferences.getComment(String.valueOf(rowItem.getId())) == 1 ||
                            application.preferences.getComment(String.valueOf(rowItem.getId())) == 0) {


                        CommentNetwork.setThumbs(true, "unlike", String.valueOf(rowItem.getId()),
                                "neg", ((commentHolder) holder).fiLike, ((commentHolder) holder).llLike, ((commentHolder) holder).fiUnLike, ((commentHolder) holder).llUnlike);
                    }
                }
            });

        }
        //end bind data
    }

    @Override
    public int getItemCount() {
        // The count includes null loading slots.
        return mList.size();
    }
}
