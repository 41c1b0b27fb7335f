/*
 * Builds a settings screen whose rows toggle three notification flags, open dialogs for font, font
 * size and state choice, and navigate to cache and category-order screens. onCreateView binds the
 * profile header, the eight clickable rows and the three switches, and one onClick dispatches on
 * the tapped row's view id. Choices persist through application.preferences: switches write
 * booleans, the size dialog stores the picker position and pushes a derived offset to Constants,
 * and a state picked from the list cached under "mainCategories" is POSTed with Volley and saved
 * locally only after the server answers. Requests carry TAG so onStop can cancel pending ones, and
 * onResume refreshes the cache size label.
 */
package com.jalnevik.fragments;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.transition.AutoTransition;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.models.userModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.widgets.ProfileView;
import com.jalnevik.widgets.mToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements OnClickListener {

    private static final String TAG = "SettingFragment";
    /**
     * The index links a switch, its row and its preference key: 0 is llSetting1 and "getNotif", 1
     * is llSetting2 and "notifSound", 2 is llSetting3 and "notifVibration".
     */
    SwitchCompat[] switchCompat = new SwitchCompat[3];
    /**
     * The array length drives the lookup loop in onCreateView, so every id from llSetting1 up to
     * llSetting8 must exist in fragment_setting for each entry to be bound.
     */
    LinearLayout[] settingRow = new LinearLayout[8];
    TextView cacheShow;
    ProfileView profile;
    Resources res;

    /**
     * Passed to showFontDialog, which has only three radio buttons, so more than three names would
     * overrun its radioButton array.
     */
    String[] fontnames = {"yekan", "sans", "vazir"};
    /**
     * Labels shown by the size picker's formatter at index value - 1, so the four entries match
     * the picker range 1..4.
     */
    String[] fontSize = {"\u06a9\u0648\u0686\u06a9", "\u0645\u062a\u0648\u0633\u0637", "\u0628\u0632\u0631\u06af",
            "\u062e\u06cc\u0644\u06cc \u0628\u0632\u0631\u06af"};
    /**
     * Parallel to fontSize: picker value v previews the sample at size[v - 1] sp, e.g. value 3
     * gives 16.
     */
    int[] size = {13, 14, 16, 17};

    int number = 695;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Kept for the runtime id lookup of the setting rows below.
        res = getResources();

        profile = rootView.findViewById(R.id.profileView);
        profile.showCam(getActivity());
        profile.setBackgroundColor(ContextCompat.getColor(application.context, R.color.white));
        // With no saved user, the header gets a blank name and email and an empty image string,
        // with the same placeholder colour as a real user.
        if (application.preferences.getUserModel() != null) {
            userModel model = application.preferences.getUserModel();
            profile.setData(model.getName(), model.getEmail());
            profile.setImage(model.getPic(), ContextCompat.getColor(application.context, R.color.grayVeryLight), 2);
        } else {
            profile.setData("", "");
            profile.setImage("", ContextCompat.getColor(application.context, R.color.grayVeryLight), 2);
        }

        cacheShow = rootView.findViewById(R.id.tvCacheShow);

        // rows are looked up by name: llSetting1 .. llSetting8
        for (int i = 0; i < settingRow.length; i++) {
            String str = "llSetting" + (i + 1);
            // getIdentifier resolves the id by its resource name at runtime and returns 0 when no
            // such id exists.
            settingRow[i] = rootView.findViewById(res.getIdentifier(str, "id", getContext().getPackageName()));
            settingRow[i].setOnClickListener(this);
        }

        switchCompat[0] = rootView.findViewById(R.id.scGetNotif);
        switchCompat[1] = rootView.findViewById(R.id.scNotifSound);
        switchCompat[2] = rootView.findViewById(R.id.scNotifVibration);
        // Switches start from the saved flags; onClick writes them back after each toggle.
        switchCompat[0].setChecked(application.preferences.getBoolean("getNotif"));
        switchCompat[1].setChecked(application.preferences.getBoolean("notifSound"));
        switchCompat[2].setChecked(application.preferences.getBoolean("notifVibration"));
        return rootView;
    }


    /**
     * Rows 1-3 flip their switch first and then store the switch's new state, so the saved flag
     * always matches what is shown; rows 4-8 open a dialog or another screen, and any other id
     * falls through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSetting1:
                switchCompat[0].setChecked(!switchCompat[0].isChecked());
                application.preferences.setBoolean("getNotif", switchCompat[0].isChecked());
                break;
            case R.id.llSetting2:
                switchCompat[1].setChecked(!switchCompat[1].isChecked());
                application.preferences.setBoolean("notifSound", switchCompat[1].isChecked());
                break;
            case R.id.llSetting3:
                switchCompat[2].setChecked(!switchCompat[2].isChecked());
                application.preferences.setBoolean("notifVibration", switchCompat[2].isChecked());
                break;
            case R.id.llSetting4:
                showFontDialog(fontnames);
                break;
            case R.id.llSetting5:
                showFontSizeDialog();
                break;
            case R.id.llSetting6:
                showCache(false);
                break;
            case R.id.llSetting7:
                showChangeOrderCat(false);
                break;
            case R.id.llSetting8:


                showStateDialog();
                break;

        }
    }

    /**
     * id is the value sent to the server; state is the display name listed in the dialog and saved
     * locally.
     */
    private class State {
        private String id;
        private String state;
    }

    /**
     * Expects the cached JSON to hold a "states" array of objects with "id" and "name"; malformed
     * JSON or a missing key throws JSONException, which is only printed, so no dialog is shown.
     */
    private void showStateDialog() {
        try {
            // extract information about categories and states from local pref
            JSONObject jObj = new JSONObject(application.preferences.getString("mainCategories"));
            // states array extract
            List<State> states = new ArrayList<>();
            JSONArray jStatesArray = jObj.getJSONArray("states");
            for (int i = 0; i < jStatesArray.length(); i++) {
                JSONObject jobj = jStatesArray.getJSONObject(i);
                State temp = new State();
                temp.id = jobj.getString("id");
                temp.state = jobj.getString("name");

                states.add(temp);
            }

            // Built in the same order as states, so the position reported by the list callback
            // indexes states directly.
            List<String> sList = new ArrayList<>();
            for (int i = 0; i < states.size(); i++)
                sList.add(states.get(i).state);


            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("\u0627\u0633\u062a\u0627\u0646 \u062e\u0648\u062f \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f")
                    .items(sList)
                    .itemsGravity(GravityEnum.CENTER)
                    .titleGravity(GravityEnum.START)
                    .typeface("isLight.ttf", "isLight.ttf")
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // Sends the id to the server and keeps the name to save once the
                            // request succeeds.
                            sendState(states.get(position).id, states.get(position).state);
                        }
                    })
                    .show();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs baseUrl + "/addstate" as form parameters; "state" in preferences changes only in the
     * success listener, so a failed request leaves the previous name and only prints the error.
     */
    private void sendState(final String state, final String stateName) {
        String url = application.preferences.getString("baseUrl");
        url += "/addstate";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        application.preferences.setString("state", stateName);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", application.preferences.getString("tkn"));
                params.put("devid", application.preferences.getString("devid"));
                params.put("state", state);
                return params;
            }
        };
        // Tagged with TAG so onStop can cancel it if the screen stops before the response arrives.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * All three buttons are hidden, then only the first fontName.length are shown and labelled; OK
     * shows a toast with the checked button's name and closes the dialog.
     */
    public void showFontDialog(final String[] fontName) {
        final RadioButton[] radioButton = new RadioButton[3];
        final Dialog fontDialog = new Dialog(getContext());
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (fontDialog.getWindow() != null)
            fontDialog.getWindow().setGravity(Gravity.CENTER);
        fontDialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontDialog.setContentView(R.layout.dialog_font);

        final RadioGroup rgFont = fontDialog.findViewById(R.id.rgFont);
        radioButton[0] = fontDialog.findViewById(R.id.rb1);
        radioButton[1] = fontDialog.findViewById(R.id.rb2);
        radioButton[2] = fontDialog.findViewById(R.id.rb3);

        radioButton[0].setVisibility(View.GONE);
        radioButton[1].setVisibility(View.GONE);
        radioButton[2].setVisibility(View.GONE);

        final TextView okView = fontDialog.findViewById(R.id.tvOk);
        final TextView cancelView = fontDialog.findViewById(R.id.tvCancel);

        for (int i = 0; i < fontName.length; i++) {
            radioButton[i].setVisibility(View.VISIBLE);
            radioButton[i].setText(fontName[i]);
        }

        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns -1 when nothing is checked, which matches no case, so OK then only
                // closes the dialog.
                switch (rgFont.getCheckedRadioButtonId()) {
                    case R.id.rb1:
                        Toast.makeText(getContext(), (fontName[0]), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.rb2:
                        Toast.makeText(getContext(), (fontName[1]), Toast.LENGTH_SHORT).show();

                        break;
                    case R.id.rb3:
                        Toast.makeText(getContext(), (fontName[2]), Toast.LENGTH_SHORT).show();

                        break;
                }
                if (fontDialog.isShowing())
                    fontDialog.dismiss();
            }

        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // fontDialog is a final local assigned above, so the null check never fails here.
                if (fontDialog != null && fontDialog.isShowing())
                    fontDialog.dismiss();
            }
        });
        fontDialog.show();
    }

    /**
     * The picker runs from 1 to 4 with labels from fontSize and starts at the saved
     * "sizePickerPos"; OK saves the position and applies the offset, while Cancel closes without
     * saving anything.
     */
    public void showFontSizeDialog() {

        final Dialog fontDialog = new Dialog(getContext());
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontDialog.getWindow().setGravity(Gravity.CENTER);
        fontDialog.setCancelable(true);
        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontDialog.setContentView(R.layout.dialog_font_size);
        LinearLayout llContainer = fontDialog.findViewById(R.id.llContainer);

        MaterialNumberPicker.Builder builder = new MaterialNumberPicker.Builder(getContext());
        builder.minValue(1)
                .maxValue(4)
                .defaultValue(2)
                .separatorColor(ContextCompat.getColor(getContext(), R.color.primaryDark))
                .textColor(ContextCompat.getColor(getContext(), R.color.primaryDark))
                .textSize(16f)
                .formatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int i) {
                        return fontSize[i - 1];
                    }
                });
        // Held in a one-element array so the anonymous listener can update it; it starts from the
        // saved picker position and is only overwritten once the picker value changes.
        final int[] selectedFontSize = {application.preferences.getInt("sizePickerPos") - 2};

        final MaterialNumberPicker picker = builder.build();
        // Inserted as child 2 of llContainer, so the layout must already hold at least two
        // children; a larger index than the child count makes addView throw.
        llContainer.addView(picker, 2);

        final TextView okView = fontDialog.findViewById(R.id.tvOk);
        final TextView cancelView = fontDialog.findViewById(R.id.tvCancel);
        final TextView sample = fontDialog.findViewById(R.id.tvSample);

        // A value set in code does not fire the change listener, so the value seeded into
        // selectedFontSize stays until the user moves the picker.
        picker.setValue(application.preferences.getInt("sizePickerPos"));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // The picker value newVal runs 1..4 and the default position is 2, so the stored
                // offset is -1..2; doubled on OK it becomes -2, 0, 2 or 4 relative to the default
                // web view font size, e.g. picking 4 gives (4-2)*2 = 4.
                selectedFontSize[0] = newVal - 2; // -2 and *2 because size selector default is 2
                // Previews the chosen size on the sample text using the same 1-based value, so
                // size must keep four entries.
                sample.setTextSize(size[newVal - 1]);
            }
        });

        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the raw position lets the next opening restore the picker and seed the
                // offset as position - 2.
                application.preferences.setSizePickerPos(picker.getValue());
                // For example, picker value 1 gives an offset of -1 and a web view font size
                // change of -2, while value 2 gives 0.
                Constants.setWebViewFontSize(selectedFontSize[0]*2);
                fontDialog.dismiss();
            }
        });


        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fontDialog.dismiss();
            }
        });


        fontDialog.show();
    }

    /**
     * With a cache size of 0 or less it shows a 1500 ms toast and stays here; otherwise it swaps
     * SettingCacheFragment into fragContainer on the back stack, so Back returns here and onResume
     * refreshes the label.
     */
    public void showCache(boolean overlap) {
        if (Magic.getAppCacheSize(getContext()) > 0) {
            SettingCacheFragment fragment = new SettingCacheFragment();
            Slide enterTransition = null;
            // Slide and AutoTransition come from android.transition, added in API 21, so older
            // devices keep null transitions, which the setters accept.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                enterTransition = new Slide(Gravity.RIGHT);
                enterTransition.setDuration(500);
            }
            AutoTransition sharedEnterTransition = null;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                sharedEnterTransition = new AutoTransition();
                sharedEnterTransition.setDuration(500);
            }
            fragment.setEnterTransition(enterTransition);
            // The same flag governs both enter and return overlap; onClick always passes false.
            fragment.setAllowEnterTransitionOverlap(overlap);
            fragment.setAllowReturnTransitionOverlap(overlap);
            fragment.setSharedElementEnterTransition(sharedEnterTransition);


            getFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, fragment)
                    .addToBackStack("settingcache")
                    .commit();

        } else
            new mToast().showToast("\u062d\u0627\u0641\u0638\u0647 \u0645\u0648\u0642\u062a \u062e\u0627\u0644\u06cc \u200c\u0645\u06cc\u200c\u0628\u0627\u0634\u062f", null, 1500);

    }

    /**
     * Same transition setup as showCache but with no precondition, and the back stack entry is
     * named "settingorder".
     */
    public void showChangeOrderCat(boolean overlap) {
        OrderCatFragment fragment = new OrderCatFragment();
        Slide enterTransition = null;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = new Slide(Gravity.RIGHT);
            enterTransition.setDuration(500);
        }
        AutoTransition sharedEnterTransition = null;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            sharedEnterTransition = new AutoTransition();
            sharedEnterTransition.setDuration(500);
        }
        fragment.setEnterTransition(enterTransition);
        fragment.setAllowEnterTransitionOverlap(overlap);
        fragment.setAllowReturnTransitionOverlap(overlap);
        fragment.setSharedElementEnterTransition(sharedEnterTransition);

        getFragmentManager().beginTransaction()
                .replace(R.id.fragContainer, fragment)
                .addToBackStack("settingorder")
                .commit();
    }

    /**
     * Runs on first display and again after returning from the cache screen, so the label reflects
     * any cache cleared there.
     */
    public void onResume() {
        super.onResume();
        // MessageFormat formats the long with the default locale's number format, so large values
        // get grouping separators.
        cacheShow.setText(MessageFormat.format("{0} MB", calcCache()));

    }

    @Override
    public void onStop() {
        super.onStop();

        // Volley does not deliver responses for cancelled requests, so a state POST still pending
        // here never stores the new state name.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }

    /**
     * Reads the same size source that showCache checks, so the label shows 0 MB whenever that
     * check would show the empty toast.
     */
    public long calcCache() {
        return Magic.getAppCacheSize(getContext()); // in MB
    }
}
