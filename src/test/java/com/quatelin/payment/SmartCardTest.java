/*
 * Drives the smart card payment path end to end under Robolectric, against a local platform server
 * and a local card reader server. Screens logs driver 42 in, syncs the trip and opens Home, and
 * the test taps SmartCard so SmartCardPaymentActivity starts polling the reader. The ViewFlipper
 * child that is showing tells whether the card was verified or refused. Screens.backHome then
 * parcels the screen's returned intent into Home, so its balance and fare labels can be checked.
 * Host.waitFor runs the main looper while the test waits for reader or network results.
 */
package com.quatelin.payment;

import static com.quatelin.payment.FareTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.ViewFlipper;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.SettingsActivity;
import com.quatelin.payment.activities.payment.SmartCardPaymentActivity;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.host.ReaderRule;
import com.quatelin.payment.host.Screens;
import com.quatelin.payment.util.SettingUtil;
import com.quatelin.payment.util.SmartCardReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import routematch.payment.R;

@RunWith(RobolectricTestRunner.class)
public class SmartCardTest {

    private final PlatformRule platform = new PlatformRule();
    private final ReaderRule reader = new ReaderRule();

    /**
     * The platform server starts before the reader server and stops after it, and both are set up
     * again for every test.
     */
    @Rule
    public final RuleChain rules = RuleChain.outerRule(platform).around(reader);

    @Test
    public void settingsTestsTheReaderConnection() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.waitFor("the reader service", () -> true);
        settings.findViewById(R.id.btn_test_connection).performClick();
        // A reachable reader shows READY on its display and raises no toast.
        Host.waitFor("the ready display", () -> "READY".equals(reader.reader().getDisplay()));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The port setting is changed to 1, where the reader server does not listen, so the same
        // button now fails and shows a toast.
        SettingUtil.getInstance(settings).updateSetting(settings.getString(R.string.key_card_reader_port), "1");
        settings.findViewById(R.id.btn_test_connection).performClick();
        Host.waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aVerifiedCardPaysTheFareFromTheBalanceAtMostTheBalance() {
        // The last pay-data field reads as the fare in cents: 250 shows as a $2.50 fare in the
        // cancel test, where the balance is $20.00. So a 2500 fare takes the whole $20.00 balance
        // and leaves $5.00 due.
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,2500", null);
        SmartCardPaymentActivity card = startPolling(home);
        Host.waitFor("the verified card", () -> shown(card) == R.id.smart_card_verified_layout);
        card.findViewById(R.id.next).performClick();
        Screens.backHome(home, card);
        assertEquals("$0.00", text(home.get(), R.id.balance) + text(home.get(), R.id.balance_decimal));
        assertEquals("$5.00", text(home.get(), R.id.fare_price) + text(home.get(), R.id.fare_price_decimal));
    }

    @Test
    public void aWrongCardIsRefusedAndRetryReadsAgain() throws Exception {
        // This number is not the card the rider has stored, so verification fails and the retry
        // layout comes up.
        reader.reader().setCard(ReaderRule.card("1000042000000025"));
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        SmartCardPaymentActivity card = startPolling(home);
        Host.waitFor("the retry screen", () -> shown(card) == R.id.smart_card_unverified_layout);

        // The reader's card is swapped before Retry, so the next read finds the rider's card.
        reader.reader().setCard(ReaderRule.card("1000042000000017"));
        card.findViewById(R.id.retry_btn).performClick();
        Host.waitFor("the verified card", () -> shown(card) == R.id.smart_card_verified_layout);
    }

    @Test
    public void cancelStopsPollingAndReturnsHome() {
        // With no card on the reader, polling keeps going, so Cancel is pressed while it still
        // runs.
        reader.reader().setCard(null);
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        SmartCardPaymentActivity card = startPolling(home);
        card.findViewById(R.id.cancel).performClick();
        Screens.backHome(home, card);
        // Cancelling pays nothing: the balance and the 250-cent fare are unchanged.
        assertEquals("$20.00", text(home.get(), R.id.balance) + text(home.get(), R.id.balance_decimal));
        assertEquals("$2.50", text(home.get(), R.id.fare_price) + text(home.get(), R.id.fare_price_decimal));

        Screens.tap(home.get(), "SmartCard");
        // This is declared after the tap but before the screen is built, so the new payment screen
        // cannot bind to SmartCardReader. Cancelling and destroying it must still send Home back
        // with the fare unpaid.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), SmartCardReader.class));
        ActivityController<SmartCardPaymentActivity> unbound = Screens.next(home.get());
        unbound.get().findViewById(R.id.cancel).performClick();
        unbound.destroy();
        Screens.backHome(home, unbound.get());
        assertEquals("$2.50", text(home.get(), R.id.fare_price) + text(home.get(), R.id.fare_price_decimal));
    }

    /** Taps SmartCard once the rider's card is stored, and opens the card screen. */
    private static SmartCardPaymentActivity startPolling(ActivityController<HomeActivity> home) {
        // Polling starts only once the trip sync has put the rider's smart card in the local
        // database.
        Host.waitFor("the rider's card", () -> DBHandler.getInstance().getSmartCard(5L) != null);
        return Screens.choose(home, "SmartCard");
    }

    private static int shown(SmartCardPaymentActivity card) {
        // The id of the ViewFlipper's current child names the layout the payment screen shows,
        // such as the verified or the unverified one.
        return ((ViewFlipper) card.findViewById(R.id.view_flipper)).getCurrentView().getId();
    }
}
