package com.quatelin.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.SummaryActivity;
import com.quatelin.payment.activities.payment.SmartCardPaymentActivity;
import com.quatelin.payment.host.Caller;
import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.host.ReaderRule;
import com.quatelin.payment.host.Screens;
import com.quatelin.payment.models.SmartCard;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import routematch.payment.R;

/**
 * Starts the app in Robolectric as its caller, the driver's app, would, and prints what each
 * screen shows. Not part of the test run; see the README for the command. With the platform
 * stand-in running, driver 42 logs in. With the system property "payData" its trip is synced,
 * Home opens for it, the fare is paid in cash (or, with "payBy" = "card", with the rider's card on
 * the card reader stand-in) and finished, and the result extras are printed; a trip Home refuses
 * has its warning printed and confirmed instead. Without it Home sends the driver to Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final PlatformRule platform = new PlatformRule();
    private final ReaderRule reader = new ReaderRule();

    @Rule
    public final RuleChain rules = RuleChain.outerRule(platform).around(reader);

    @Test
    public void launch() {
        String payData = System.getProperty("payData");
        if (payData == null) {
            Caller caller = new Caller().login("rm,42,secret");
            System.out.println("== login: " + caller.resultData.getString("StatusCode"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
            Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            show(home);
            show(Screens.next(home).get());
            return;
        }
        ActivityController<HomeActivity> home = Screens.openHome(payData, null);
        System.out.println("== logged in, trip " + payData.split(",")[2] + " synced");
        show(home.get());
        Dialog warning = ShadowDialog.getLatestDialog();
        if (warning != null && warning.isShowing() && warning.findViewById(R.id.alert_msg) != null) {
            System.out.println("== warning: " + ((TextView) warning.findViewById(R.id.alert_msg)).getText());
            warning.findViewById(R.id.alert_ok).performClick();
            printResult(home.get());
            return;
        }
        if ("card".equals(System.getProperty("payBy"))) {
            payByCard(home);
        } else {
            Screens.payCash(home, payData.split(",")[3]);
        }
        show(home.get());
        home.get().findViewById(R.id.active_finish_btn).performClick();
        SummaryActivity summary = Screens.<SummaryActivity>next(home.get()).get();
        show(summary);
        summary.findViewById(R.id.next).performClick();
        Screens.returnResult(home.get(), summary);
        printResult(home.get());
    }

    /** Prints the result Home answers its caller with, and its extras. */
    private static void printResult(HomeActivity home) {
        Intent result = shadowOf(home).getResultIntent();
        System.out.println("== result " + (shadowOf(home).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED"));
        for (String key : result.getExtras().keySet()) {
            Object value = result.getExtras().get(key);
            System.out.println("  " + key + " = " + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
        }
    }

    /** Pays with the rider's card, laid on the card reader stand-in. */
    private void payByCard(ActivityController<HomeActivity> home) {
        Host.waitFor("the rider's card", () -> Realm.getDefaultInstance().where(SmartCard.class).findFirst() != null);
        SmartCardPaymentActivity card = Screens.choose(home, "SmartCard");
        Host.waitFor("the verified card", () -> card.findViewById(R.id.smart_card_verified_layout).isShown());
        show(card);
        System.out.println("== reader display: " + reader.reader().getDisplay());
        card.findViewById(R.id.next).performClick();
        Screens.backHome(home, card);
    }

    /** Prints the screen's visible texts, one a line, after the work it has queued. */
    static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Checkable) {
            System.out.println("  " + (((Checkable) view).isChecked() ? "[on]" : "[off]"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
