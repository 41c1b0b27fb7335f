/*
 * Lists province names in a RecyclerView, one text row per ProvinceModel. When the app-wide
 * preference "isNight" is true, rows get a dark background. add appends to the same list the
 * adapter holds and notifies only the inserted range.
 */
package com.jalnevik.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.ProvinceModel;

import java.util.List;

public class AdapterProvince extends RecyclerView.Adapter<AdapterProvince.MyViewHolder> {

    private List<ProvinceModel> mList;

    /**
     * Constructor
     */
    public AdapterProvince(List<ProvinceModel> list) {
        this.mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapt_province, parent, false);

        // Checked only when a holder is created, not when it is bound, so rows that already exist
        // keep their background if the preference changes later.
        if (application.preferences.getBoolean("isNight"))
            v.setBackgroundColor(Color.parseColor("#292B33"));
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ProvinceModel mListItem = mList.get(position);

        holder.name.setText(mListItem.getName());
    }

    /**
     * Appends to the list given to the constructor. For example, 3 existing plus 2 new items
     * notifies positions 3 and 4.
     */
    public void add(List<ProvinceModel> items) {
        int previousDataSize = mList.size();
        this.mList.addAll(items);
        notifyItemRangeInserted(previousDataSize, items.size());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        MyViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tvProvinceName);
        }
    }
}
