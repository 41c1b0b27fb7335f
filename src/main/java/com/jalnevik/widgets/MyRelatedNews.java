/*
 * Shows related news as a horizontal list in which each entry holds two items. initialize pairs
 * neighbouring entries of the parallel arrays into ItemOtherData objects and hands that list to
 * AdapterOtherApp. The list is laid out with a reversed horizontal LinearLayoutManager.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnevik.R;
import com.jalnevik.utile.Magic;

import java.util.ArrayList;
import java.util.List;

public class MyRelatedNews extends RelativeLayout {

    public Context context;
    public RelativeLayout back;
    public RecyclerView list;
    /**
     * Rebuilt on every initialize call and null before the first one.
     */
    public List<ItemOtherData> mList;


    public MyRelatedNews(Context context) {
        super(context);

        ini(context);
    }


    public MyRelatedNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context mContext) {
        this.context = mContext;
        View view = inflate(context, R.layout.my_related_news, this);

        back = view.findViewById(R.id.rlBack);
        list = view.findViewById(R.id.rcNews);

        // Turns nested scrolling off so the list does not take part in a parent's nested
        // scrolling. initialize sets this again.
        list.setNestedScrollingEnabled(false);


    }


    /**
     * All five arrays are indexed together, so ids, pics, dates and views need at least as many
     * entries as titles.
     */
    public void initialize(String[] ids,
                           String[] titles,
                           String[] pics,
                           String[] dates,
                           String[] views) {
        mList = new ArrayList<>();

        list.setNestedScrollingEnabled(false);

        // titles.length / 2 == 0 holds only for lengths 0 and 1, and the second test rules both out,
        // so this branch never runs. Every call goes through the else branch.
        if (titles.length / 2 == 0 && titles.length > 1) {

            for (int i = 0; i < titles.length; i = i + 2) {

                mList.add(new ItemOtherData(
                        ids[i],
                        ids[i + 1],
                        titles[i],
                        titles[i + 1],
                        Magic.fixUrl(pics[i]),
                        Magic.fixUrl(pics[i + 1]),
                        dates[i],
                        dates[i + 1],
                        views[i],
                        views[i + 1]));

            }
        }
        else {

            // Steps two at a time and stops while i + 1 is still in range, so an odd final title
            // is dropped. Five titles give the pairs 0-1 and 2-3, and zero or one title gives an
            // empty list.
            for (int i = 0; i < titles.length - 1; i = i + 2) {

                mList.add(new ItemOtherData(
                        ids[i],
                        ids[i + 1],
                        titles[i],
                        titles[i + 1],
                        Magic.fixUrl(pics[i]),
                        Magic.fixUrl(pics[i + 1]),
                        dates[i],
                        dates[i + 1],
                        views[i],
                        views[i + 1]));

            }
        }


        AdapterOtherApp adapter = new AdapterOtherApp(mList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Reverse layout starts the first pair at the end edge of the horizontal row.
        mLayoutManager.setReverseLayout(true);

        list.setLayoutManager(mLayoutManager);
        list.setAdapter(adapter);


    }


    /**
     * Colours only the rlBack container, not the list.
     */
    public void setBackColor(int backColor){


        back.setBackgroundColor(backColor);

    }
}
