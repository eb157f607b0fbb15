package info.done.nios4.utils.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A search box. The search starts from the keyboard's action key or, with search while typing,
 * a short delay after the last change of the text.
 */
public class SearchView extends FrameLayout {

    public interface OnSearchListener {
        void search(String query);
    }

    private final EditText textView;
    private OnSearchListener onSearchListener;
    private TextView.OnEditorActionListener customEditorActionListener;
    private boolean searchWhileTyping = false;
    private int searchWhileTypingDelay = 300;
    private final Runnable searchRunnable = () -> {
        if (onSearchListener != null) onSearchListener.search(getQuery());
    };

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new EditText(context);
        textView.setSingleLine(true);
        textView.setHint(android.R.string.search_go);
        textView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        textView.setOnEditorActionListener((v, actionId, event) -> {
            // A pending search runs now, so the action handler sees the results of the last text.
            removeCallbacks(searchRunnable);
            searchRunnable.run();
            return customEditorActionListener == null || customEditorActionListener.onEditorAction(v, actionId, event);
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchWhileTyping) {
                    removeCallbacks(searchRunnable);
                    postDelayed(searchRunnable, searchWhileTypingDelay);
                }
            }
        });
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchListener(OnSearchListener listener) {
        onSearchListener = listener;
    }

    public void setSearchWhileTyping(boolean searchWhileTyping) {
        this.searchWhileTyping = searchWhileTyping;
    }

    public void setSearchWhileTypingDelay(int milliseconds) {
        searchWhileTypingDelay = milliseconds;
    }

    /**
     * The keyboard shows imeOptions as action key instead of search, and its actions also go to
     * listener, after the search has run.
     */
    public void setCustomImeOptions(int imeOptions, TextView.OnEditorActionListener listener) {
        textView.setImeOptions(imeOptions);
        customEditorActionListener = listener;
    }

    public String getQuery() {
        return textView.getText().toString();
    }

    /**
     * Sets the text without starting a search: callers reload with the new query themselves.
     */
    public void setQuery(String query) {
        textView.setText(query);
        removeCallbacks(searchRunnable);
    }

    public TextView getTextView() {
        return textView;
    }
}
