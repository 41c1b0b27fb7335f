package com.jalnevik.adapters;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnevik.R;
import com.jalnevik.models.TweetsCat;

/**
 * Tweet categories, each with a name and an optional image.
 */
public class TweetsCatAdapter extends BaseQuickAdapter<TweetsCat, BaseViewHolder> {


    /**
     * @param layoutResId The layout resource id of each item.
     */
    public TweetsCatAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, TweetsCat item) {

        helper.setText(R.id.textItemTweetsCat, item.name);

        // An empty image loads nothing and clears the view, so a recycled row does not keep a
        // previous category's image.
        if (!item.image.isEmpty()) Glide.with(mContext)
                .load(item.image)
                .apply(RequestOptions.centerInsideTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into((ImageView) helper.getView(R.id.imageItemTweetsCat));
        else Glide.with(mContext).clear((ImageView) helper.getView(R.id.imageItemTweetsCat));

    }
}
