/*
 * Wraps a TextInputLayout and an EditText into a form field that checks its own input and shows a
 * mark icon for the result. After construction, init picks the keyboard type, hint and checking
 * watcher for one of the type strings. Each watcher rewrites the mark glyph and the shared valid
 * flag on every edit, and shows or hides the mark with a bounce. isFillCorrectly reads valid,
 * applies extra length rules for name and userName, and flashes the mark and empty field when the
 * check fails. getText returns the text, or null when the field is empty.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.jalnevik.R;
import com.jalnevik.utile.CustomTypefaceSpan;

/**************
 * Types are given by the public static strings below.
 */
public class MyEditText extends RelativeLayout{
    /**
     * These are type keys for init, which switches on their literal values.
     */
    public static String NAME="name";
    public static String USERNAME="userName";
    public static String TEL="tel";
    public static String EMAIL="email";
    public static String LONGTEXT="longText";
    public static String PASS="pass";

    Context context;
    View container;
    TextInputLayout tilHint;
    public EditText editText;
    fiTextView mark;
    String type;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Accepts 09 and two digits from the listed groups, then seven digits with optional dashes.
     * TelWatcher also demands length 11, so 09123456789 passes and 0912-345-6789 fails.
     */
    String mobilePattern = "09(1[0-9]|3[1-9]|2[1-9]|0[0-9])-?[0-9]{3}-?[0-9]{4}";
    String numberPattern = "[0-9]+";
    String letterPatter = "[a-zA-Z]+";
    /**
     * Holds the result of the latest check. init seeds it true for optional fields and false for
     * required ones, and each watcher overwrites it after every edit.
     */
    boolean valid = false;
    String notForced="( اختیاری )";

    public MyEditText(Context context)
    {
        super(context);
        ini(context);
    }

    public MyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public void ini(Context context)
    {
        this.context=context;
        View view=View.inflate(this.context, R.layout.my_edittext,this);
        tilHint=view.findViewById(R.id.tilHint);
        editText=view.findViewById(R.id.input);
        mark=view.findViewById(R.id.fiMark);
        container=view.findViewById(R.id.rlContainer);
        // The mark starts hidden, because hideIcon sets it INVISIBLE when its bounce-out stops.
        hideIcon();
    }

    /**
     * Must run before isFillCorrectly, which reads type. It should run once, as each call for tel,
     * email, pass or longText adds another watcher. A null type throws in the switch. The hint
     * argument is used only by the default case; the named types set fixed Persian hints, the same
     * whether forced or not.
     */
    public void init(String type,boolean forced,String hint)
    {
        this.type=type;
        this.valid=!forced;

        switch (type)
        {
            // name and userName get no watcher, so their valid flag stays as seeded and
            // isFillCorrectly applies their length rules.
            case "name":
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                if(forced)
                {
                    tilHint.setHint("نام");
                }
                else
                {
                    tilHint.setHint("نام");
                }
                break;
            case "userName":
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                if(forced)
                {
                    tilHint.setHint("نام کاربری");
                }
                else
                {
                    tilHint.setHint("نام کاربری");
                }
                break;
            case "tel":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                if(forced)
                {
                    tilHint.setHint("شماره تلفن");
                    TelWatcher();
                }
                else
                {
                    tilHint.setHint("شماره تلفن");
                    TelWatcher();
                }
                break;
            case "email":
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if(forced)
                {
                    tilHint.setHint("ایمیل");
                    EmailWatcher();
                }
                else
                {
                    tilHint.setHint("ایمیل");
                    EmailWatcher();
                }
                break;
            case "pass":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tilHint.setHint("رمز عبور");
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                PassWatcher();
                break;
            // longText hides the mark, and its watcher sets only valid, so no icon shows for it.
            case "longText":
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                tilHint.setHint("نظر شما...");
                editText.setMinLines(5);
                editText.setMaxLines(10);
                editText.setSingleLine(false);
                editText.setGravity(Gravity.TOP);
                mark.setVisibility(GONE);
                LongTextWatcher();
                break;
            // Unknown types get the caller's hint, a single line and no watcher.
            default:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tilHint.setHint(hint);
                editText.setSingleLine(true);
                break;
        }
    }

    /**
     * Visibility is set before the bounce-in so the animation can be seen.
     */
    public void showIcon()
    {
        mark.setVisibility(VISIBLE);
        ViewAnimator.animate(mark).interpolator(new AccelerateDecelerateInterpolator()).duration(300).bounceIn().start();
    }

    public void hideIcon()
    {
        // Visibility changes only when the 300 ms bounce-out stops, so the mark stays visible
        // while it plays.
        ViewAnimator.animate(mark).interpolator(new AccelerateDecelerateInterpolator()).bounceOut().duration(300).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                mark.setVisibility(INVISIBLE);
            }
        }).start();
    }

    public void EmailWatcher()
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Emptying the field sets valid false even when init seeded it true, because an
                // empty string never matches the pattern.
                if(editText.getText().toString().matches(emailPattern) && s.length() > 0)
                {
                    mark.setText(getResources().getString(R.string.fi_tik));
                    valid = true;
                }
                else
                {
                    mark.setText(getResources().getString(R.string.fi_close));
                    valid = false;
                }
                if(s.toString().length()>0)
                {
                    showIcon();
                }
                else
                {
                    hideIcon();
                }
            }
        });
    }

    public void TelWatcher()
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if(editText.getText().toString().matches(mobilePattern) && s.length()==11)
                {
                    mark.setText(getResources().getString(R.string.fi_tik));
                    valid = true;
                }
                else
                {
                    mark.setText(getResources().getString(R.string.fi_close));
                    valid = false;
                }
                if(s.toString().length()>0)
                {
                    showIcon();
                }
                else
                {
                    hideIcon();
                }
            }
        });
    }

    public void NameWatcher()
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Text made only of digits or only of ASCII letters is rejected, while mixed text
                // such as Ali2 or non-Latin text passes. An empty string matches neither pattern,
                // so it counts as valid while the mark is hidden.
                if(s.toString().matches(numberPattern) || s.toString().matches(letterPatter))
                {
                    mark.setText(getResources().getString(R.string.fi_close));
                    valid = false;
                }
                else
                {
                    mark.setText(getResources().getString(R.string.fi_tik));
                    valid = true;
                }
                if(s.toString().length()>0)
                {
                    showIcon();
                }
                else
                {
                    hideIcon();
                }
            }
        });
    }

    public void PassWatcher()
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Six or more characters pass: abc123 passes and abc12 fails.
                if(s.toString().length()>5)
                {
                    mark.setText(getResources().getString(R.string.fi_tik));
                    valid = true;
                }
                else
                {
                    mark.setText(getResources().getString(R.string.fi_close));
                    valid = false;
                }
                if(s.toString().length()>0)
                {
                    showIcon();
                }
                else
                {
                    hideIcon();
                }
            }
        });
    }

    public void LongTextWatcher()
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any non-empty text, even spaces alone, counts as filled.
                valid = !s.toString().matches("");
            }
        });
    }

    public boolean isFillCorrectly()
    {
        boolean state;
        if(valid)
        {
            state = true;
        }
        else
        {
            // Without a passing watcher, name needs one character and userName at least four, e.g.
            // abc fails and abcd passes.
            if(type.equals("name") && editText.getText().length() > 0)
            {
                state = true;
            }
            else if(type.equals("userName") && editText.getText().length() > 3)
            {
                state = true;
            }
            else
            {
                // The failure cue tints the mark primaryDark for a 300 ms bounce-in and resets it
                // to gray when that stops. An empty field also flashes the whole container for
                // 1000 ms.
                mark.setTextColor(getResources().getColor(R.color.primaryDark));
                ViewAnimator.animate(mark).interpolator(new AccelerateDecelerateInterpolator()).duration(300).bounceIn().onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        mark.setTextColor(getResources().getColor(R.color.gray));
                    }
                }).start();
                if(editText.getText().length()==0)
                    ViewAnimator.animate(container).interpolator(new AccelerateDecelerateInterpolator()).flash().duration(1000).start();
                // Reached only when valid is false, so this always returns false.
                state = valid;
            }
        }
        return state;
    }

    private SpannableString fixFont(String text) {
        // Loads the typeface from assets on every call and spans it over the whole text.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/isLight.ttf");
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(typeface);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(customTypefaceSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public String getText()
    {
        // matches("") is true only for empty text, so text of spaces alone is returned as it is,
        // not as null.
        if(editText.getText().toString().matches(""))
        {
            return null;
        }
        else
        {
            return editText.getText().toString();
        }
    }
}
