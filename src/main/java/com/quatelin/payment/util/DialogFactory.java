/*
 * Builds the app's custom dialogs. Each one drops the title bar, sets its content, gives the
 * window the DialogAnimation style and a transparent background, and cannot be dismissed by
 * touching outside it. The alert and confirmation variants inflate their own layouts and wire
 * their buttons through RxView click streams; each button dismisses the dialog and then runs a
 * follow-up action. None of the returned dialogs is shown, so the caller must call show().
 */
package com.quatelin.payment.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;

import routematch.payment.R;

import rx.functions.Action1;

public class DialogFactory {

    /**
     * The caller supplies the inflated view, and the dialog sits at the top of the screen. Because
     * setCancelable is not called here, the back key can still cancel it.
     */
    public static Dialog createTopUpDialog(Context ctx, final View dialogView){
        Dialog dialog = new Dialog(ctx);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();

        // set attributes
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // getAttributes returns the window's own params object, so this sets the animation style
        // in place rather than on a copy.
        lp.windowAnimations = R.style.DialogAnimation;
        dialogWindow.setGravity(Gravity.TOP);
        // Replaces the default dialog background, so only what the content view draws itself is
        // visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows msg with a single OK button. The dialog cannot be cancelled by back or by an outside
     * touch, so OK is the only way out; it dismisses the dialog and finishes the given activity.
     */
    public static Dialog createParamsAlterDialog(Activity ctx, String msg){
        // Final copy so that the anonymous click handler can reach the activity.
        final Activity ctxF = ctx;

        // Inflated with a null parent because the dialog becomes the view's container through
        // setContentView.
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null);

        final Button okBtn = (Button) dialogView.findViewById(R.id.alert_ok);
        final TextView alertMsg = (TextView) dialogView.findViewById(R.id.alert_msg);
        alertMsg.setText(msg);
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();

        // set attributes
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.DialogAnimation;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Dismiss runs before finish, so the dialog window is not left attached to a finishing
        // activity.
        RxView.clicks(okBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dialog.dismiss();
                ctxF.finish();
            }
        });

        return dialog;

    }

    /**
     * Same dialog as the two-argument overload, except that OK starts the given intent from the
     * activity. The activity itself is not finished here.
     */
    public static Dialog createParamsAlterDialog(Activity ctx, String msg, final Intent intent){
        final Activity ctxF = ctx;

        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null);

        final Button okBtn = (Button) dialogView.findViewById(R.id.alert_ok);
        final TextView alertMsg = (TextView) dialogView.findViewById(R.id.alert_msg);
        alertMsg.setText(msg);
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();

        // set attributes
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.DialogAnimation;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        RxView.clicks(okBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dialog.dismiss();
                // The intent is used as given, so its own flags decide how the new screen relates
                // to this activity.
                ctxF.startActivity(intent);
            }
        });

        return dialog;

    }

    /**
     * Two-button variant that neither back nor an outside touch can close. Confirm dismisses the
     * dialog and then runs postDismissCallback if one was given; null is allowed. Deny only
     * dismisses.
     */
    public static Dialog createConfirmationDialog(Activity activity, String msg, Runnable postDismissCallback) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirmation, null);
        final Button confirmBtn = (Button) dialogView.findViewById(R.id.btn_confirm);
        final Button denyBtn = (Button) dialogView.findViewById(R.id.btn_deny);
        final TextView confirmMsg = (TextView) dialogView.findViewById(R.id.confirm_msg);
        confirmMsg.setText(msg);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        final Window dialogWindow = dialog.getWindow();

        // set attributes
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.DialogAnimation;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        RxView.clicks(confirmBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The callback runs only after dismiss, so anything it opens does not appear under
                // this dialog.
                dialog.dismiss();
                if (postDismissCallback != null) {
                    postDismissCallback.run();
                }
            }
        });

        // The deny path never runs the callback, so the caller gets no signal that the user
        // declined.
        RxView.clicks(denyBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
