package com.jalnevik.adapters;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnevik.R;
import com.jalnevik.models.Tweet;

/**
 * Shows tweets with caption, raw date string and an optional image.
 */
public class TweetAdapter extends BaseQuickAdapter<Tweet, BaseViewHolder> {

    /**
     * @param layoutResId The layout resource id of each item.
     */
    public TweetAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Tweet item) {

        helper.setText(R.id.textItemTweetCaption, item.caption);
        // The date is displayed as received, without Persian date conversion.
        helper.setText(R.id.textItemTweetDate, item.date);

        // image must not be null. An empty value loads nothing and clears the ImageView, so a
        // recycled row does not show the earlier tweet's picture.
        if (!item.image.isEmpty())
            Glide.with(mContext)
                    .load(item.image)
                    .apply(RequestOptions.centerInsideTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into((ImageView) helper.getView(R.id.imageItemTweet));
        else
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.imageItemTweet));
    }
}
