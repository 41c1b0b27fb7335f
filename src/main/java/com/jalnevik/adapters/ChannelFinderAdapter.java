/*
 * Binds each ChannelFinder entry into a row built from the layout passed to the constructor. The
 * row shows an icon loaded with Glide, the name, an optional member count, and the last update as
 * a Persian date-time.
 */
package com.jalnevik.adapters;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnevik.R;
import com.jalnevik.models.ChannelFinder;
import com.jalnevik.utile.PersianCalendar;

import java.text.MessageFormat;

public class ChannelFinderAdapter extends BaseQuickAdapter<ChannelFinder, BaseViewHolder> {


    public ChannelFinderAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelFinder item) {

        // The app icon is the placeholder and the error image. DiskCacheStrategy.ALL keeps both
        // the source and the transformed image on disk.
        Glide.with(mContext)
                .load(item.image)
                .apply(RequestOptions.centerInsideTransform()
                        .error(R.drawable.icon)
                        .placeholder(R.drawable.icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into((ImageView) helper.getView(R.id.imageItemChannelFinder));

        helper.setText(R.id.textItemChannelFinderName, item.name);
        // member must not be null. An empty value hides the label, so a recycled row does not show
        // another channel's count. Otherwise "1200" becomes "1200 عضو".
        if (!item.member.isEmpty()) {
            helper.setVisible(R.id.textItemChannelFinderMember, true);
            helper.setText(R.id.textItemChannelFinderMember, MessageFormat.format("{0} عضو", item.member));
        } else helper.setVisible(R.id.textItemChannelFinderMember, false);

        helper.setText(R.id.textItemChannelFinderLastUpdate, PersianCalendar.getPersianDateTime(item.lastUpdate));
    }
}
