package com.jalnevik.widgets.searchview;

/**
 * One search suggestion: a query from the search history.
 */
public class SearchItem {

    private final CharSequence text;

    public SearchItem(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
