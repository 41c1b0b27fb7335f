/*
 * Builds the comment input bar: an EditText and a send icon whose glyph follows whether the field
 * holds text. ini inflates my_comment_sender and hooks a TextWatcher. After each edit, the watcher
 * swaps the icon between the fi_send and fi_comments strings with a short bounce, but only when
 * the shown glyph differs from the wanted one. Tapping the icon clears the field, which runs the
 * watcher again.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.jalnevik.R;

public class MyCommentSender extends RelativeLayout {
    Context context;
    View parent;
    int cx, cy, radius;
    public boolean open = false;
    fiTextView send;
    EditText input;
    LinearLayout container;
    boolean hidden = true;

    public MyCommentSender(Context context)
    {
        super(context);
        ini(context);
    }

    public MyCommentSender(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context context)
    {
        this.context = context;
        View view = View.inflate(this.context, R.layout.my_comment_sender, this);
        send = view.findViewById(R.id.btnSend);
        input = view.findViewById(R.id.etInput);
        parent = view.findViewById(R.id.parent);

        container = view.findViewById(R.id.reveal_items);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Non-empty text wants the send glyph. The comparison uses String.matches, which
                // treats the resource string as a regular expression that must cover the whole
                // glyph text.
                if (s.length() > 0) {
                    if (!send.getText().toString().matches(context.getResources().getString(R.string.fi_send))) {
                        // Bounce out for 150 ms, set the icon for the text then in the field when
                        // that stops, then bounce in for 150 ms, so the glyph changes while hidden.
                        ViewAnimator.animate(send).bounceOut().duration(150).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                send.setText(context.getResources().getString(input.length() > 0 ? R.string.fi_send : R.string.fi_comments));
                                ViewAnimator.animate(send).bounceIn().duration(150).interpolator(new AccelerateDecelerateInterpolator()).start();
                            }
                        }).start();
                    }


                } else if (!send.getText().toString().matches(context.getResources().getString(R.string.fi_comments))) {
                    // An empty field wants the comments glyph and runs the same bounce-out, swap
                    // and bounce-in sequence, 300 ms in all.
                    ViewAnimator.animate(send).bounceOut().duration(150).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            send.setText(context.getResources().getString(input.length() > 0 ? R.string.fi_send : R.string.fi_comments));
                            ViewAnimator.animate(send).bounceIn().duration(150).interpolator(new AccelerateDecelerateInterpolator()).start();
                        }
                    }).start();


                }

            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is all the click does here. The empty text fires afterTextChanged,
                // which swaps the glyph back to fi_comments.
                input.setText("");
            }
        });
    }
}
