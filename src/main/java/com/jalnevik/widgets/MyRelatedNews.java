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

/**
 * Horizontal strip of related news, reversed so it runs from right to left. Each adapter row holds
 * two items, taken from the input arrays in pairs.
 */
public class MyRelatedNews extends RelativeLayout {

    public Context context;
    public RelativeLayout back;
    public RecyclerView list;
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

        list.setNestedScrollingEnabled(false);


    }


    /**
     * All five arrays are indexed together, so titles, img, id and type need at least as many
     * entries as des.
     */
    public void initialize(String[] titles,
                           String[] des,
                           String[] img,
                           String[] id,
                           String[] type) {
        mList = new ArrayList<>();

        list.setNestedScrollingEnabled(false);

        // des.length / 2 == 0 holds only for lengths 0 and 1, and the second test rules both out,
        // so this branch never runs. Every call goes through the else branch.
        if (des.length / 2 == 0 && des.length > 1) {

            for (int i = 0; i < des.length; i = i + 2) {

                mList.add(new ItemOtherData(
                        titles[i],
                        titles[i + 1],
                        des[i],
                        des[i + 1],
                        Magic.fixUrl(img[i]),
                        Magic.fixUrl(img[i + 1]),
                        id[i],
                        id[i + 1],
                        type[i],
                        type[i + 1]));

            }
        }
        else {

            // The pair loop stops before a trailing odd element. With 5 entries it builds two
            // pairs from indices 0 to 3 and drops the fifth item.
            for (int i = 0; i < des.length - 1; i = i + 2) {

                mList.add(new ItemOtherData(
                        titles[i],
                        titles[i + 1],
                        des[i],
                        des[i + 1],
                        Magic.fixUrl(img[i]),
                        Magic.fixUrl(img[i + 1]),
                        id[i],
                        id[i + 1],
                        type[i],
                        type[i + 1]));

            }
        }


        AdapterOtherApp adapter = new AdapterOtherApp(mList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        mLayoutManager.setReverseLayout(true);

        list.setLayoutManager(mLayoutManager);
        list.setAdapter(adapter);


    }


    public void setBackColor(int backColor){


        back.setBackgroundColor(backColor);

    }
}
