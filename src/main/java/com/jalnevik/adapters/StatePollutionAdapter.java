/*
 * Shows plain strings in rows. Each string is written to the platform id android.R.id.text1, so
 * the layout passed in must contain a view with that id.
 */
package com.jalnevik.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class StatePollutionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    /**
     * @param layoutResId The layout resource id of each item.
     */
    public StatePollutionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        helper.setText(android.R.id.text1, item);
    }
}
