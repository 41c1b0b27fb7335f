/*
 * Binds a list of AlbumModel entries to a RecyclerView. A null entry shows a loading row, and
 * every other entry shows an album card with title, time, date, author, like and visit counts, a
 * picture and an author avatar. Tapping the picture opens fullImageViewAct with the title and
 * picture address and also fires a "visit" ContentLikeRequest, while tapping the like icon fires a
 * "like" request. The liked state of each album is read from application.preferences on every
 * bind, so the icon follows that stored flag rather than anything held in the adapter.
 */
package com.jalnevik.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.activities.fullImageViewAct;
import com.jalnevik.adapters.staticHolders.loadingHolder;
import com.jalnevik.application;
import com.jalnevik.models.AlbumModel;
import com.jalnevik.utile.ContentLikeRequest;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.widgets.CircleImageView;
import com.jalnevik.widgets.fiTextView;

import java.util.List;

public class AdapterAlbum extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list are seen by every method here.
     */
    private List<AlbumModel> albumList;
    private Activity activity;

    private static class albumHolder extends RecyclerView.ViewHolder {
        AppCompatTextView like, visit, title ,userName , time , date;
        ImageView pic;
        fiTextView fiLike;
        RelativeLayout rlImage;
        CircleImageView userPic;
        private albumHolder(View itemView) {
            super(itemView);
            fiLike=itemView.findViewById(R.id.fiLike);
           title =itemView.findViewById(R.id.tvTitle);
           userName =itemView.findViewById(R.id.tvUserName);
           time =itemView.findViewById(R.id.tvTime);
           date =itemView.findViewById(R.id.tvDate);
            like=itemView.findViewById(R.id.tvLike);
            visit=itemView.findViewById(R.id.tvView);
            pic=itemView.findViewById(R.id.imgPic);
            userPic =itemView.findViewById(R.id.imgUserPic);
            rlImage = itemView.findViewById(R.id.rlImage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a null slot drawn as the loading row; type 1 marks a real album.
        return albumList.get(position) == null ? 0 :1;
    }

    public AdapterAlbum(Activity activity, List<AlbumModel> model) {
        albumList = model;
        this.activity = activity;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapt_album, parent, false);
            return  new albumHolder(view);
        }else{
            holder = new loadingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof albumHolder) {

            // Only position 0 gets new layout params here: a match-parent width and the dp145
            // dimension as height.
            if (position == 0){
                ((albumHolder)holder).rlImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) application.context.getResources().getDimension(R.dimen.dp145)));
            }

            albumHolder holderImg = (albumHolder) holder;
            holderImg.title.setText(albumList.get(position).getTitle());
            String time = albumList.get(position).getTime();
            // The time string must contain a space. For "A B" the date view gets "A" and the time
            // view gets " B", keeping the leading space because substring starts at the space
            // itself. With no space, indexOf gives -1 and substring(0, -1) throws.
            holderImg.time.setText(time.substring(time.indexOf(" ")));
            holderImg.date.setText(time.substring(0,time.indexOf(" ")));
            holderImg.userName.setText(albumList.get(position).getUserName());

            holderImg.like.setText(String.valueOf(albumList.get(position).getLike()));
            holderImg.visit.setText(String.valueOf(albumList.get(position).getVisit()));

            Glide.with(application.context)
                    .load(albumList.get(position).getPic())
                    .apply(new RequestOptions().placeholder(Constants.day_night_square()))
                    .into(holderImg.pic);

            holderImg.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(application.context, fullImageViewAct.class);
                    // The intent is started from the application context, not an Activity, which
                    // Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("singleImage");
                    // The item is looked up by getAdapterPosition at click time, so the click
                    // follows the row's current place in the list rather than the position
                    // captured at bind.
                    intent.putExtra("title", albumList.get(holder.getAdapterPosition()).getTitle());
                    intent.putExtra("imgSrc", Magic.fixUrl(albumList.get(holder.getAdapterPosition()).getPic()));
                    application.context.startActivity(intent);

                    // The same tap sends the "visit" operation to "/peoplepics/operations" with
                    // the row's like-count view, but passes no like icon, unlike the like click
                    // below.
                    new ContentLikeRequest(activity,null, albumList.get(holder.getAdapterPosition()),null,((albumHolder)holder).like,"/peoplepics/operations","visit");


                }
            });


            // With no user picture, Glide shows the placeholder avatar.
            Glide.with(application.context)
                    .load(albumList.get(position).getUserPic())
                    .apply(new RequestOptions().placeholder(R.drawable.small_avatar))
                    .into(holderImg.userPic);


            // Kept in a final local so the anonymous click listener can capture it.
            final fiTextView fiLikeView = holderImg.fiLike;

            // The liked state is kept locally under the key id + "liked".
            if (application.preferences.getBoolean( albumList.get(position).getId() +"liked")){
                // Both branches set the enabled state and colour, because a holder reused for
                // another album would otherwise keep the previous album's look; a liked album gets
                // a disabled red icon.
                fiLikeView.setEnabled(false);
                fiLikeView.setTextColor(ContextCompat.getColor(application.context, R.color.redLikeColor));
            }else {
                fiLikeView.setEnabled(true);
                fiLikeView.setTextColor(ContextCompat.getColor(application.context, R.color.fiGray));
            }

            holderImg.fiLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes fiLikeView and the like-count view together with the "like"
                    // operation.
                    new ContentLikeRequest(activity,null, albumList.get(holder.getAdapterPosition()),fiLikeView,((albumHolder)holder).like,"/peoplepics/operations","like");
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
