package com.jalnevik.widgets.searchview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalnevik.R;

import java.util.List;

/**
 * Search bar: navigation icon, query field, clear icon (while there is text) and voice icon
 * (while the field is empty and a voice listener is set), with a list of suggestions under it
 * that follows the typed text while the field has focus. The search key of the keyboard submits
 * the query to the OnQueryTextListener.
 */
public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * While false, text changes neither reach onQueryTextChange nor open the suggestions; callers
     * clear it before changing the text from code. It is set again when the field gains focus.
     */
    public boolean textWacherAllowed = true;

    private static final long ANIMATION_DURATION = 200;

    private EditText editText;
    private View clearIcon;
    private View voiceIcon;
    private RecyclerView suggestionsView;
    private SearchAdapter adapter;
    private List<SearchItem> suggestionsList;
    private OnQueryTextListener queryTextListener;
    private boolean voiceListenerSet;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Lets focus rest here when the query field gives it up.
        setFocusable(true);
        setFocusableInTouchMode(true);
        inflate(getContext(), R.layout.search_view, this);
        editText = findViewById(R.id.sv_edit_text);
        clearIcon = findViewById(R.id.sv_clear_icon);
        voiceIcon = findViewById(R.id.sv_voice_icon);
        suggestionsView = findViewById(R.id.sv_suggestions);
        suggestionsView.setLayoutManager(new LinearLayoutManager(getContext()));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcons();
                if (!textWacherAllowed) {
                    return;
                }
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
                showSuggestions();
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                textWacherAllowed = true;
                showSuggestions();
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                submit();
            }
            return true;
        });
        clearIcon.setOnClickListener(v -> {
            editText.setText("");
            addFocus();
        });
        updateIcons();
    }

    private void submit() {
        if (queryTextListener != null) {
            queryTextListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    private void updateIcons() {
        boolean empty = editText.getText().length() == 0;
        clearIcon.setVisibility(empty ? GONE : VISIBLE);
        voiceIcon.setVisibility(empty && voiceListenerSet ? VISIBLE : GONE);
    }

    /** Shows the suggestions matching the current text, if any, while the field has focus. */
    private void showSuggestions() {
        if (adapter == null || !editText.hasFocus()) {
            return;
        }
        adapter.filter(editText.getText());
        suggestionsView.animate().cancel();
        suggestionsView.setAlpha(1f);
        suggestionsView.setVisibility(adapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    public void hideSuggestions() {
        suggestionsView.animate().cancel();
        suggestionsView.setVisibility(GONE);
    }

    /** Focuses the query field and opens the keyboard. */
    public void addFocus() {
        editText.requestFocus();
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    /** Takes the focus from the query field and closes the keyboard. */
    public void removeFocus() {
        editText.clearFocus();
        hideKeyboard();
    }

    /** Ends the search: the keyboard is closed and the suggestions are hidden (faded out if animate). */
    public void close(boolean animate) {
        hideKeyboard();
        if (animate && suggestionsView.getVisibility() == VISIBLE) {
            suggestionsView.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(() -> {
                suggestionsView.setVisibility(GONE);
                suggestionsView.setAlpha(1f);
            }).start();
        } else {
            hideSuggestions();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        if (suggestionsList != null) {
            adapter.setSuggestionsList(suggestionsList);
        }
        suggestionsView.setAdapter(adapter);
        showSuggestions();
    }

    /** The items the suggestions are chosen from. */
    public void setSuggestionsList(List<SearchItem> suggestionsList) {
        this.suggestionsList = suggestionsList;
        if (adapter != null) {
            adapter.setSuggestionsList(suggestionsList);
            showSuggestions();
        }
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setNavigationIconClickListener(OnClickListener listener) {
        findViewById(R.id.sv_nav_icon).setOnClickListener(listener);
    }

    public void setVoiceIconClickListener(OnClickListener listener) {
        voiceIcon.setOnClickListener(listener);
        voiceListenerSet = listener != null;
        updateIcons();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    /** Puts query in the field and, if submit, passes it to onQueryTextSubmit. */
    public void setQuery(CharSequence query, boolean submit) {
        setTextOnly(query);
        if (submit) {
            submit();
        }
    }

    /** Puts text in the field without submitting it. */
    public void setTextOnly(CharSequence text) {
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(editText.getText().length());
        }
    }
}
