package com.quatelin.payment.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.payment.CashPaymentActivity;
import com.quatelin.payment.models.Customer;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import routematch.payment.R;

/**
 * Plays the system between the app's screens: opens Home as the driver's app does, starts the
 * screen an activity asked for, and hands Home the intent or result a screen returns with, each
 * intent parcelled on the way as between Android's activities.
 */
public final class Screens {

    private Screens() {
    }

    /** Logs driver 42 in, syncs the pay data's trip and opens Home for it. */
    public static ActivityController<HomeActivity> openHome(String payData, String payType) {
        new Caller().login("rm,42,secret");
        final String trip = payData.split(",")[2];
        Caller.syncManifest("123," + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "," + trip);
        Host.waitFor("the trip's rider", () -> Realm.getDefaultInstance().where(Customer.class)
                .equalTo("rideReference", trip).findFirst() != null);
        return open(payData, payType);
    }

    /** Opens Home with the pay data, as the driver's app does. */
    public static ActivityController<HomeActivity> open(String payData, String payType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Pay Data", payData);
        if (payType != null) {
            intent.putExtra("Pay Type", payType);
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A trip that is not stored is fetched first, behind a progress dialog.
        Host.waitFor("the trip's data", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    /** Taps the payment type with this label in Home's list and opens the screen it asks for. */
    public static <T extends Activity> T choose(ActivityController<HomeActivity> home, String label) {
        tap(home.get(), label);
        return Screens.<T>next(home.get()).get();
    }

    /** Taps the payment type with this label in Home's list. */
    public static void tap(HomeActivity home, String label) {
        ListView types = home.findViewById(R.id.payment_types_listView);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (label.equals(types.getAdapter().getItem(i))) {
                shadowOf(types).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    /**
     * Starts the activity this one asks for, once it has asked; requests without a component (the
     * system's own screens, such as the permission request) are passed over.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(final Activity from) {
        final Intent[] started = new Intent[1];
        Host.waitFor("the next screen", () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        });
        Intent intent = parcel(started[0]);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Brings Home back with what the payment screen returned. */
    public static void backHome(ActivityController<HomeActivity> home, Activity from) {
        home.pause();
        home.newIntent(parcel(shadowOf(from).getNextStartedActivity()));
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands Home the result the screen it started for a result finished with. */
    public static void returnResult(HomeActivity home, Activity from) {
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), parcel(shadowOf(from).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent as the other side gets it: written to a parcel and read back, as Android does. */
    public static Intent parcel(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Presses Home's Finish, then Next on the summary, and hands Home the summary's result. */
    public static void finish(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.active_finish_btn).performClick();
        Activity summary = next(home.get()).get();
        summary.findViewById(R.id.next).performClick();
        returnResult(home.get(), summary);
    }

    /** Pays the typed amount (in cents) in cash and comes back to Home. */
    public static void payCash(ActivityController<HomeActivity> home, String cents) {
        CashPaymentActivity cash = choose(home, "Cash");
        EditText amount = cash.findViewById(R.id.input_cash_payment_amount);
        amount.setText(cents);
        cash.findViewById(R.id.next).performClick();
        backHome(home, cash);
    }
}
