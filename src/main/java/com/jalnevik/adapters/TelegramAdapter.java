/*
 * Binds Telegram posts into rows from the layout passed to the constructor. Each row shows the
 * caption, the post date as a Persian date-time, and an image only for posts whose type is
 * "photo". Images are loaded with Glide and cached on disk in both source and transformed forms.
 */
package com.jalnevik.adapters;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnevik.R;
import com.jalnevik.models.Telegram;
import com.jalnevik.utile.PersianCalendar;

public class TelegramAdapter extends BaseQuickAdapter<Telegram, BaseViewHolder> {


    /**
     * @param layoutResId The layout resource id of each item.
     */
    public TelegramAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Telegram item) {

        helper.setText(R.id.textItemTelegramCaption, item.caption);
        helper.setText(R.id.textItemTelegramTime, PersianCalendar.getPersianDateTime(item.date));

        // type must not be null. Any type other than "photo" hides the image with GONE, so a
        // recycled row drops the picture and its space.
        if (item.type.equals("photo")) {

            helper.getView(R.id.imageItemTelegram).setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(item.image)
                    .apply(RequestOptions.centerInsideTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into((ImageView) helper.getView(R.id.imageItemTelegram));
        } else helper.getView(R.id.imageItemTelegram).setVisibility(View.GONE);

    }
}
