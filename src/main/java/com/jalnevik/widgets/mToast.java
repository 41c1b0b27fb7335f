/*
 * Shows a custom toast pinned full-width at the top of the screen and colored by message type. It
 * stays visible for a caller-given time because it is shown again every second until a countdown
 * cancels it.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevik.R;
import com.jalnevik.application;

public class mToast {
    /**
     * Type values that showToast accepts; a null or unrecognized type keeps the layout's own
     * background.
     */
    public  interface Message {
        String error = "error";
        String success = "success";
        String warning = "warning";
    }
    public Toast showToast(String message, @Nullable String messageType, final int duration) {
        LayoutInflater layoutInflater = (LayoutInflater)
                application.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Toast toast = new Toast(application.context);
        // If the inflater service is unavailable, the toast is returned without a view and never
        // shown.
        if (layoutInflater != null) {
            final View view = layoutInflater.inflate(R.layout.custom_toast, new LinearLayout(application.context), false);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
            final LinearLayout lnBG = view.findViewById(R.id.LnBG);
            if (messageType != null) {
                if (messageType.equals(Message.error))
                    lnBG.setBackgroundColor(ContextCompat.getColor(application.context, R.color.gPlus));
                else if (messageType.equals(Message.success))
                    lnBG.setBackgroundColor(ContextCompat.getColor(application.context, R.color.success));
                else if (messageType.equals(Message.warning))
                    lnBG.setBackgroundColor(ContextCompat.getColor(application.context, R.color.orange));
            }
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
            toast.setView(view);
            // duration is in milliseconds. Each one-second tick calls show again so the toast
            // outlives the standard Toast length, and onFinish cancels it; with 2500 the toast is
            // cancelled about 2.5 seconds after start.
            CountDownTimer countDownTimer = new CountDownTimer(duration, 1000) {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }

                public void onFinish() {
                    toast.cancel();
                }
            };
            toast.show();
            countDownTimer.start();
        }
        return toast;
    }
    /**
     * Shows the generic error message in the error color for 2500 ms.
     */
    public static void showErrorToast(){
        new mToast().showToast(application.context.getString(R.string.errorHasOccurred)
                , mToast.Message.error,2500);
    }
}
