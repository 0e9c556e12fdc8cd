package com.quatelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.payment.CashPaymentActivity;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.host.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import routematch.payment.R;

@RunWith(RobolectricTestRunner.class)
public class FareTest {

    @Rule
    public final PlatformRule platform = new PlatformRule();

    @Test
    public void cashIsFormattedAsTypedAndLeavesWhatIsLeftToPay() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        Screens.tap(home.get(), "Cash");
        CashPaymentActivity cash = Screens.<CashPaymentActivity>next(home.get()).get();
        EditText amount = cash.findViewById(R.id.input_cash_payment_amount);
        assertEquals("$2.50", amount.getText().toString());

        amount.setText("60000");
        assertEquals("$600.00", amount.getText().toString());
        cash.findViewById(R.id.next).performClick();
        assertTrue(((TextInputLayout) cash.findViewById(R.id.input_cash_payment_layout)).isErrorEnabled());

        amount.setText("");
        amount.append("1");
        amount.append("5");
        amount.append("0");
        assertEquals("$1.50", amount.getText().toString());
        cash.findViewById(R.id.next).performClick();
        Screens.backHome(home, cash);
        assertEquals("$1", text(home.get(), R.id.fare_price));
        assertEquals(".00", text(home.get(), R.id.fare_price_decimal));
        ViewFlipper finish = home.get().findViewById(R.id.finish_btn_layout);
        assertEquals(R.id.inactive_finish_btn, finish.getCurrentView().getId());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
