/*
 * filter rebuilds results from suggestions and the adapter shows only results; setSuggestionsList
 * reruns the last query over the new list, so the shown rows always match the stored query. A tap
 * on a row reports its position within results, not within the full suggestions list.
 */
package com.jalnevik.widgets.searchview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnevik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion list of the SearchView: the suggestions whose text contains the typed query (all of
 * them for an empty query). Each row (layout search_item) shows the text in R.id.search_text.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> {

    public interface OnSearchItemClickListener {
        void onSearchItemClick(View view, int position);
    }

    private final Context context;
    private List<SearchItem> suggestions;
    private final List<SearchItem> results = new ArrayList<>();
    /**
     * Starts empty so the constructor's first filter keeps every suggestion.
     */
    private CharSequence query = "";
    private OnSearchItemClickListener listener;

    public SearchAdapter(Context context, List<SearchItem> suggestions) {
        this.context = context;
        this.suggestions = suggestions;
        filter(query);
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        this.listener = listener;
    }

    void setSuggestionsList(List<SearchItem> suggestions) {
        this.suggestions = suggestions;
        filter(query);
    }

    /** Keeps the suggestions that contain query, ignoring case. */
    void filter(CharSequence query) {
        this.query = query;
        // The query is trimmed and both sides are lowercased in the default locale, so "  Bar "
        // matches "foobar".
        String key = query.toString().trim().toLowerCase(Locale.getDefault());
        results.clear();
        for (SearchItem item : suggestions) {
            if (item.getText().toString().toLowerCase(Locale.getDefault()).contains(key)) {
                results.add(item);
            }
        }
        // A full refresh, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        holder.text.setText(results.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Non-static so the row's click handler can reach the adapter's current listener.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ResultViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.search_text);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at tap time, so it follows rows moved by later
                    // filtering.
                    listener.onSearchItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
