/*
 * Binds each PeopleWord into a row from the layout passed to the constructor, setting the person's
 * name and the content text in two TextViews.
 */
package com.jalnevik.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnevik.R;
import com.jalnevik.models.PeopleWord;

public class PeopleWordAdapter extends BaseQuickAdapter<PeopleWord, BaseViewHolder> {


    public PeopleWordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PeopleWord item) {

        helper.setText(R.id.textItemPeopleWordName, item.name);
        helper.setText(R.id.textItemPeopleWordContent, item.content);
    }
}
