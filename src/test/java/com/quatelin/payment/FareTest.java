/*
 * Robolectric tests of paying a fare from Home: cash typed into the formatted amount field,
 * finishing online and offline, and cancelling. Screens drives the activities, and PlatformRule's
 * server records what is posted. The third field of each pay string is the ride reference and the
 * fourth is the fare in cents, so 250 is shown as $2.50.
 */
package com.quatelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;

import com.google.gson.JsonObject;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.payment.CashPaymentActivity;
import com.quatelin.payment.activities.SummaryActivity;
import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Transaction;
import com.quatelin.payment.util.TokenStore;

import io.realm.Realm;
import com.quatelin.payment.host.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import routematch.payment.R;

@RunWith(RobolectricTestRunner.class)
public class FareTest {

    @Rule
    public final PlatformRule platform = new PlatformRule();

    @Test
    public void cashIsFormattedAsTypedAndLeavesWhatIsLeftToPay() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        CashPaymentActivity cash = Screens.choose(home, "Cash");
        EditText amount = cash.findViewById(R.id.input_cash_payment_amount);
        // The field opens filled with the whole fare of 250 cents.
        assertEquals("$2.50", amount.getText().toString());
        amount.setText("300");
        // Typed 300 reads as $3.00, and the change shown is 3.00 minus the 2.50 fare, 0.50, split
        // between a dollar view and a cents view.
        assertEquals("$0.50", text(cash, R.id.change_total) + text(cash, R.id.change_total_decimal));
        // Clearing the field leaves it empty rather than $0.00, and the change falls back to zero.
        amount.setText("");
        assertEquals("", amount.getText().toString());
        assertEquals("$0.00", text(cash, R.id.change_total) + text(cash, R.id.change_total_decimal));

        amount.setText("60000");
        // Digits are read as cents, so 60000 becomes $600.00.
        assertEquals("$600.00", amount.getText().toString());
        cash.findViewById(R.id.next).performClick();
        // Next refuses that amount and shows an error on the layout.
        assertTrue(((TextInputLayout) cash.findViewById(R.id.input_cash_payment_layout)).isErrorEnabled());

        amount.setText("");
        // Typing 1, 5 and 0 one digit at a time builds $1.50 just as a whole setText would, and
        // the error clears.
        amount.append("1");
        amount.append("5");
        amount.append("0");
        assertEquals("$1.50", amount.getText().toString());
        assertFalse(((TextInputLayout) cash.findViewById(R.id.input_cash_payment_layout)).isErrorEnabled());
        cash.findViewById(R.id.next).performClick();
        Screens.backHome(home, cash);
        // Home shows what is still due, 2.50 minus 1.50, and the finish button stays inactive
        // while anything is due.
        assertEquals("$1", text(home.get(), R.id.fare_price));
        assertEquals(".00", text(home.get(), R.id.fare_price_decimal));
        ViewFlipper finish = home.get().findViewById(R.id.finish_btn_layout);
        assertEquals(R.id.inactive_finish_btn, finish.getCurrentView().getId());
    }

    @Test
    public void finishSendsTheTransactionWithCashChangeAndAnswersTheCaller() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        Screens.payCash(home, "300");
        home.get().findViewById(R.id.active_finish_btn).performClick();
        SummaryActivity summary = Screens.<SummaryActivity>next(home.get()).get();
        // Paying 3.00 on a 2.50 fare leaves .50 of change on the summary.
        assertEquals(".50", text(summary, R.id.change_total_decimal));
        summary.findViewById(R.id.next).performClick();
        Screens.returnResult(home.get(), summary);

        // The test waits for the fare post, which carries the ride reference and two payments.
        Host.waitFor("the fare to arrive", () -> platform.server().received("/payment/api/fare").size() == 1);
        JsonObject fare = platform.server().received("/payment/api/fare").get(0).getAsJsonObject();
        assertEquals("1001", fare.get("rideReference").getAsString());
        assertEquals(2, fare.getAsJsonArray("payments").size());
        // 2050 is the starting 2000 cents plus the 50 cents of change, and the rider's stored trip
        // is removed once the fare is sent.
        assertEquals(2050, platform.server().balanceOf(5));
        assertEquals(null, Realm.getDefaultInstance().where(Customer.class).equalTo("rideReference", "1001").findFirst());
        Host.waitFor("nothing left to resend", () -> Realm.getDefaultInstance().where(Transaction.class).findAll().isEmpty());

        assertTrue(home.get().isFinishing());
        // Home finishes with RESULT_OK and answers the caller with status 200, the paid 250 cents,
        // the cash fare as cash,,2.5 and a coupon entry.
        assertEquals(Activity.RESULT_OK, shadowOf(home.get()).getResultCode());
        Intent result = shadowOf(home.get()).getResultIntent();
        assertEquals("200", result.getStringExtra("RMMobile.statusCode"));
        assertEquals("250", result.getStringArrayExtra("RMMobile.paidValue")[0]);
        assertTrue(result.getStringArrayListExtra("RMMobile.fares").contains("cash,,2.5"));
        assertTrue(result.getStringArrayListExtra("RMMobile.coupons").contains("11,Senior pass"));
    }

    @Test
    public void finishOfflineKeepsTheTransactionForLater() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        Screens.payCash(home, "250");
        NetworkInfo network = home.get().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(home.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, finishing still answers RESULT_OK, but the transaction is kept and nothing is
        // posted.
        Screens.finish(home);

        assertEquals(1, Realm.getDefaultInstance().where(Transaction.class).findAll().size());
        assertTrue(platform.server().received("/payment/api/fare").isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(home.get()).getResultCode());

        shadowOf(home.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        ActivityController<HomeActivity> refused = Screens.openHome("123,42,1002,250", null);
        Screens.payCash(refused, "250");
        // With the network back, a token the server refuses still makes one post, and that second
        // transaction is kept as well, giving two.
        TokenStore.getInstance().setToken(TokenStore.KEY_AUTH_TOKEN, "refused");
        Screens.finish(refused);
        Host.waitFor("the refused fare kept", () -> Realm.getDefaultInstance().where(Transaction.class).findAll().size() == 2);
        assertEquals(1, platform.server().received("/payment/api/fare").size());
    }

    @Test
    public void cancelAsksFirstThenAnswersCanceled() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        home.get().findViewById(R.id.cancel_btn).performClick();
        // The first press only opens a confirmation dialog. Home finishes with RESULT_CANCELED
        // only after its confirm button is pressed.
        assertFalse(home.get().isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(home.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(home.get()).getResultCode());
    }

    static String text(android.app.Activity activity, int id) {
        // Reads a TextView's text by view id, and HomeTest imports it as well.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
