/*
 * Renders one comment with its author, date, avatar and like/unlike counts, and lets the user vote
 * on it. ini inflates my_comment and switches two backgrounds to night drawables when the
 * "isNight" preference is set, then caches the views. setInfo fills those views from a
 * CommentModel and wires the vote buttons. Votes are kept in the shared application preferences
 * keyed by the comment id, and both restoring and casting a vote go through
 * CommentNetwork.setThumbs.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.CommentModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.CommentNetwork;

public class MyComment extends RelativeLayout
{
    Context  context;
    TextView comment,name,date, tvLike,tvUnLike;
    LinearLayout report;
    ImageView avatar;
    fiTextView fiLike,fiUnlike;
    LinearLayout llLike,llUnlike;
    /**
     * Holds the id of the comment last bound. The vote listeners read this field at click time, so
     * they follow the latest setInfo call.
     */
    int id;

    public MyComment(Context context)
    {
        super(context);
        ini(context);
    }

    public MyComment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context context)
    {
        this.context=context;
        View view=View.inflate(this.context, R.layout.my_comment,this);
        if (application.preferences.getBoolean("isNight"))
        {
            view.findViewById(R.id.rlComment).setBackgroundResource(R.drawable.chatbubble_night);
            view.findViewById(R.id.llParent).setBackgroundResource(R.drawable.back_nav_item_night);
        }
        comment=view.findViewById(R.id.tvComment);
        name=view.findViewById(R.id.tvName);
        date=view.findViewById(R.id.tvDate);
        tvLike=view.findViewById(R.id.tvLike);
        // Looked up on this layout rather than on view; both are the same object, because inflate
        // with a root returns that root.
        tvUnLike=findViewById(R.id.tvUnLike);
        report=view.findViewById(R.id.llReport);
        llLike=findViewById(R.id.llLike);
        llUnlike=view.findViewById(R.id.llUnLike);
        avatar=view.findViewById(R.id.ivAvatar);
        fiLike=view.findViewById(R.id.fiLike);
        fiUnlike=view.findViewById(R.id.fiUnlike);

    }

    public void setInfo(CommentModel model)
    {
        id=model.getId();
        comment.setText(model.getText());
        name.setText(model.getName());
        date.setText(model.getDate());
        tvLike.setText(String.valueOf(model.getLike()));
        tvUnLike.setText(String.valueOf(model.getUnLike()));
        // The avatar is loaded only for a non-empty image string. matches("") is true just for the
        // empty string, and a null image would throw here.
        if(!model.getImage().matches(""))
        {
            RequestOptions options=new RequestOptions().fitCenter()
                    .placeholder(Constants.day_night_square()).error(Constants.day_night_square());
            Glide.with(context).load(model.getImage()).apply(options).into(avatar);
        }
        DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
        // The avatar becomes a square one fifteenth of the screen width, e.g. 72 by 72 pixels on a
        // screen 1080 pixels wide.
        avatar.getLayoutParams().width=displayMetrics.widthPixels/15;
        avatar.getLayoutParams().height=displayMetrics.widthPixels/15;

        final String savedVote=application.preferences.getString(String.valueOf(String.valueOf(id)));
        // A stored vote string is replayed into the thumb views with the first setThumbs flag
        // false and a null fourth argument. The click handlers instead pass true and "pos" or
        // "neg".
        if(!savedVote.isEmpty())
        {
            CommentNetwork.setThumbs(false,savedVote,String.valueOf(id),null,fiLike,llLike,fiUnlike,llUnlike);
        }
        llLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A like goes through only when getComment returns 2 or 0, and an unlike only on 1
                // or 0. So 1 blocks likes, 2 blocks unlikes, and any value other than 0, 1 or 2
                // blocks both.
                if(application.preferences.getComment(String.valueOf(id))==2 || application.preferences.getComment(String.valueOf(id))==0)
                {
                   CommentNetwork.setThumbs(true,"like",String.valueOf(id),"pos",fiLike,llLike,fiUnlike,llUnlike);
                }
            }
        });
        llUnlike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(application.preferences.getComment(String.valueOf(id))==1 || application.preferences.getComment(String.valueOf(id))==0)
                {
                    CommentNetwork.setThumbs(true,"unlike",String.valueOf(id),"neg",fiLike,llLike,fiUnlike,llUnlike);
                }

            }
        });

    }
}
