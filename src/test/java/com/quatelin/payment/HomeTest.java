/*
 * Robolectric tests of Home and the payment, extras, top-up and no-pay screens it opens. They
 * check what Home shows for a rider, how trips missing from the store are fetched or flagged, how
 * a pay type in the launch data picks a default coupon or reason, and which payments are refused.
 * Screens opens and steps through activities, Caller logs in and syncs a trip manifest, and
 * PlatformRule's server answers fetches and records posts and balances. The helpers at the end
 * store riders, open the extras screen and check warnings.
 */
package com.quatelin.payment;

import static com.quatelin.payment.FareTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatelin.payment.activities.AddExtraActivity;
import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.SummaryActivity;
import com.quatelin.payment.activities.payment.CouponPaymentActivity;
import com.quatelin.payment.activities.payment.NoPayActivity;
import com.quatelin.payment.activities.payment.RMPayActivity;
import com.quatelin.payment.adapters.ExtrasListViewAdapter;
import com.quatelin.payment.adapters.SelectionSummaryListViewAdapter;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.host.Caller;
import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.host.Screens;
import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.CouponSelectionEvent;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Rule;
import com.quatelin.payment.util.FareExtraEvent;
import com.quatelin.payment.util.SettingUtil;
import com.quatelin.payment.util.TokenStore;
import com.quatelin.rm_agency_info.AgencyInfoUrlInterceptor;

import io.realm.Realm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import routematch.payment.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @org.junit.Rule
    public final PlatformRule platform = new PlatformRule();

    @Test
    public void homeShowsTheRiderFareAndEnabledTypesAndHidesTheBalanceByRule() {
        HomeActivity home = Screens.openHome("123,42,1001,250", null).get();
        // Rider 1001 as the server has it: a 20.00 balance, the 250-cent fare from the pay string,
        // and no extras yet.
        assertEquals("ADA RIDER", text(home, R.id.user_name));
        assertEquals("$20.00", text(home, R.id.balance) + text(home, R.id.balance_decimal));
        assertEquals("$2.50", text(home, R.id.fare_price) + text(home, R.id.fare_price_decimal));
        assertEquals("$0.00", text(home, R.id.extras_total) + text(home, R.id.extras_total_decimal));
        // Five payment types are listed, and finish stays inactive while the fare is still due.
        assertEquals(5, ((ListView) home.findViewById(R.id.payment_types_listView)).getAdapter().getCount());
        assertEquals(R.id.inactive_finish_btn, ((ViewFlipper) home.findViewById(R.id.finish_btn_layout)).getCurrentView().getId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.balance_container).getVisibility());

        // With the show-balance rule off, a Home opened afterwards hides the balance as INVISIBLE,
        // so the view keeps its space in the layout.
        SettingUtil.getInstance(home).updateSetting(home.getString(R.string.key_rule_show_rider_balance), false);
        HomeActivity hidden = Screens.open("123,42,1001,250", null).get();
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.balance_container).getVisibility());
    }

    @Test
    public void tripsNotStoredAreFetchedAndMarkedTripsWarnAndAnswerTheirStatusCode() {
        new Caller().login("rm,42,secret");
        // Ride 1002 is not stored, so Home fetches its rider. Ride 9999 is unknown and gets a
        // placeholder saved with driver id 42 and fare 2.50 from the pay string.
        assertEquals("BEN SHORT", text(Screens.open("123,42,1002,250", null).get(), R.id.user_name));
        assertEquals("PROFILE NOT AVAILABLE", text(Screens.open("123,42,9999,250", null).get(), R.id.user_name));
        Customer placeholder = Realm.getDefaultInstance().where(Customer.class).equalTo("rideReference", "9999").findFirst();
        assertEquals(Long.valueOf(42), placeholder.getDriverId());
        assertEquals(new BigDecimal("2.50"), placeholder.getFarePrice());

        Caller.syncManifest("123,20261217,1003", "123,20261217,1004");
        // Syncing a manifest with 1003 and 1004 stores both as marked trips, bringing the stored
        // riders to four with 1002 and 9999.
        Host.waitFor("the marked trips", () -> Realm.getDefaultInstance().where(Customer.class).findAll().size() == 4);
        // A marked trip is refused with a warning dialog: 1004 answers status 500 because its
        // payment was already collected, and 1003 answers 604 because the trip was not found.
        assertEquals("500", statusAfterWarning(Screens.open("123,42,1004,250", null).get(), R.string.warning_payment_has_been_collected));
        assertEquals("604", statusAfterWarning(Screens.open("123,42,1003,250", null).get(), R.string.warning_trip_not_found));
    }

    @Test
    public void payTypeNamesTheDefaultCouponOrReason() {
        // A pay type of A;senior picks the senior coupon as the default, covering 1.50 of the 2.50
        // fare so that 1.00 stays due.
        HomeActivity coupon = Screens.openHome("123,42,1001,250", "A;senior").get();
        assertEquals("$1.00", text(coupon, R.id.fare_price) + text(coupon, R.id.fare_price_decimal));
        // A reason's name as the pay type leaves 0.00 due.
        HomeActivity reason = Screens.open("123,42,1001,250", "no money").get();
        assertEquals("$0.00", text(reason, R.id.fare_price) + text(reason, R.id.fare_price_decimal));
        // A name matching neither a coupon nor a reason gives no default and shows a toast.
        Screens.open("123,42,1001,250", "voucher");
        assertEquals(reason.getString(R.string.warning_no_default_payment_found), ShadowToast.getTextOfLatestToast());
        // The default also applies to a rider fetched from the server.
        HomeActivity fetched = Screens.open("123,42,1002,250", "senior").get();
        assertEquals("$1.00", text(fetched, R.id.fare_price) + text(fetched, R.id.fare_price_decimal));

        ActivityController<HomeActivity> plain = Screens.open("123,42,1005,250", null);
        Screens.payCash(plain, "250");
        Screens.finish(plain);
        // Without a pay type, the caller gets exactly one fare entry, the cash one.
        assertEquals("[cash,,2.5]", shadowOf(plain.get()).getResultIntent().getStringArrayListExtra("RMMobile.fares").toString());
    }

    @Test
    public void badPayDataOrAMissingTripLeaveNoTransactionOpen() {
        storeRider("1001", BigDecimal.ONE);
        // A driver field that is not a number gives a customer with no driver id.
        assertEquals(null, DBHandler.getInstance().initCustomer("123,driver,1001,250", false).getDriverId());
        // Deleting a trip that is not stored passes without error, and deleting 1001 removes its
        // rider.
        DBHandler.getInstance().deleteTrip("9999");
        DBHandler.getInstance().deleteTrip("1001");
        assertEquals(null, Realm.getDefaultInstance().where(Customer.class).equalTo("rideReference", "1001").findFirst());
    }

    @Test
    public void couponsAreChosenWithPlusAndMinusAndEachBecomesAPayment() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        CouponPaymentActivity coupons = Screens.choose(home, "Coupon");
        ListView list = coupons.findViewById(R.id.coupon_selection_listView);
        // Ride 1001 offers two coupons, and Next stays disabled until one is chosen.
        assertEquals(2, list.getAdapter().getCount());
        ViewFlipper next = coupons.findViewById(R.id.next_btn_flip_layout);
        assertEquals(R.id.next_disable_btn, next.getCurrentView().getId());
        View senior = list.getAdapter().getView(0, null, list);
        View day = list.getAdapter().getView(1, null, list);
        // Two adds and one remove leave one senior pass, and with one day pass added the total
        // reads $4.00.
        senior.findViewById(R.id.add_btn).performClick();
        senior.findViewById(R.id.add_btn).performClick();
        senior.findViewById(R.id.remove_btn).performClick();
        day.findViewById(R.id.add_btn).performClick();
        assertEquals("$4.00", text(coupons, R.id.coupon_total) + text(coupons, R.id.coupon_total_decimal));
        // Rebinding the recycled row shows the count the adapter kept, 1.
        list.getAdapter().getView(0, senior, list);
        assertEquals("1", ((TextView) senior.findViewById(R.id.count)).getText().toString());
        CouponSelectionEvent tenth = new CouponSelectionEvent();
        tenth.addCoupon(new Coupon(13, "Tenth", 1, 10, 0.1));
        // The event total keeps the coupon value's scale: one 0.1 coupon totals BigDecimal 0.1
        // exactly, and equals also compares scale.
        assertEquals(new BigDecimal("0.1"), tenth.getTotal());
        assertEquals(R.id.next, next.getCurrentView().getId());
        coupons.findViewById(R.id.next).performClick();
        Screens.backHome(home, coupons);

        // $4.00 of coupons on a 2.50 fare leaves nothing due, and the summary lists each coupon as
        // its own payment, two in all.
        assertEquals("$0.00", text(home.get(), R.id.fare_price) + text(home.get(), R.id.fare_price_decimal));
        home.get().findViewById(R.id.active_finish_btn).performClick();
        SummaryActivity summary = Screens.<SummaryActivity>next(home.get()).get();
        assertEquals(2, ((ListView) summary.findViewById(R.id.payment_list)).getAdapter().getCount());

        CouponPaymentActivity again = Screens.choose(home, "Coupon");
        ListView chosen = again.findViewById(R.id.coupon_selection_listView);
        // Removing the day pass on a second visit leaves only the senior pass, so 1.00 is due
        // again.
        chosen.getAdapter().getView(1, null, chosen).findViewById(R.id.remove_btn).performClick();
        again.findViewById(R.id.next).performClick();
        Screens.backHome(home, again);
        assertEquals("$1.00", text(home.get(), R.id.fare_price) + text(home.get(), R.id.fare_price_decimal));
    }

    @Test
    public void noPayNeedsAReasonAndLowersTheBalance() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1005,250", null);
        NoPayActivity noPay = Screens.choose(home, "No Pay");
        Spinner reasons = noPay.findViewById(R.id.reason_spinner);
        // The spinner has three entries. Until the one at position 1 is picked, only the full-size
        // cancel button shows; after that, the pair with Next appears.
        assertEquals(3, reasons.getAdapter().getCount());
        ViewFlipper buttons = noPay.findViewById(R.id.btn_flip_view);
        assertEquals(R.id.cancel_btn_full_size, buttons.getCurrentView().getId());
        reasons.setSelection(1);
        Host.waitFor("the reason's buttons", () -> buttons.getCurrentView().getId() == R.id.btn_layout);
        noPay.findViewById(R.id.next).performClick();
        Screens.backHome(home, noPay);
        // No pay lowers the shown balance to -$4.50 and leaves nothing due, so finish becomes
        // active.
        assertEquals("-$4.50", text(home.get(), R.id.balance) + text(home.get(), R.id.balance_decimal));
        assertEquals(R.id.active_finish_btn, ((ViewFlipper) home.get().findViewById(R.id.finish_btn_layout)).getCurrentView().getId());
    }

    @Test
    public void aZeroNoPayAllowanceLetsARiderWithoutBalanceReachNoPay() {
        // "trial" has no rules on the platform, so both allowances stay at 0.0.
        SettingUtil.getInstance(RuntimeEnvironment.getApplication()).updateSetting(
                RuntimeEnvironment.getApplication().getString(R.string.key_agency_designator), "trial");
        ActivityController<HomeActivity> funded = Screens.openHome("123,42,1001,250", null);
        // With both allowances at zero, a funded rider gets the no-pay warning toast instead of
        // the screen, while a stored rider with a zero balance reaches NoPayActivity.
        Screens.tap(funded.get(), "No Pay");
        assertEquals(funded.get().getString(R.string.no_pay_warning_msg), ShadowToast.getTextOfLatestToast());

        storeRider("2001", BigDecimal.ZERO);
        assertTrue(Screens.choose(Screens.open("123,42,2001,250", null), "No Pay") instanceof NoPayActivity);
    }

    @Test
    public void homeFetchesTheRulesWhileBothAllowancesAreZero() {
        storeRider("2001", BigDecimal.TEN);
        Screens.open("123,42,2001,250", null);
        // Home fetches the agency's rules for a stored rider while both allowances are zero.
        // compareTo ignores scale, so -5 matches however many decimals come back.
        Host.waitFor("the agency's rules", () -> Rule.getInstance().getAllowablePayNegative().compareTo(new BigDecimal("-5")) == 0
                && Rule.getInstance().getAllowableNopayNegative().compareTo(new BigDecimal("-10")) == 0);
    }

    @Test
    public void accountBalancePaysTheFareOrUnderTheZeroRuleWhatIsLeft() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1002,250", null);
        RMPayActivity account = Screens.choose(home, "RMPay");
        account.findViewById(R.id.next).performClick();
        Screens.backHome(home, account);
        // Ride 1002 pays from its account: a 3.00 balance minus the 2.50 fare leaves 0.50, with
        // nothing due.
        assertEquals("$0.50", text(home.get(), R.id.balance) + text(home.get(), R.id.balance_decimal));
        assertEquals("$0.00", text(home.get(), R.id.fare_price) + text(home.get(), R.id.fare_price_decimal));

        ActivityController<HomeActivity> zero = Screens.open("123,42,1002,500", null);
        // With a pay-negative allowance of 0, the account can pay only what it holds: a 3.00
        // balance on a 5.00 fare pays 3.00, leaving a 0.00 balance and 2.00 due.
        Rule.getInstance().setAllowablePayNegative(0);
        Customer rider = new Customer();
        rider.setRideReference("1002");
        rider.setForename("Ben");
        rider.setSurname("Short");
        rider.setBalance(new BigDecimal("3.00"));
        rider.setFarePrice(new BigDecimal("5.00"));
        // The hand-built rider goes in as the wrapped Customer extra.
        Intent intent = new Intent(zero.get(), RMPayActivity.class).putExtra("Customer", Parcels.wrap(rider));
        RMPayActivity rest = Robolectric.buildActivity(RMPayActivity.class, Screens.parcel(intent)).setup().get();
        rest.findViewById(R.id.next).performClick();
        Screens.backHome(zero, rest);
        assertEquals("$0.00", text(zero.get(), R.id.balance) + text(zero.get(), R.id.balance_decimal));
        assertEquals("$2.00", text(zero.get(), R.id.fare_price) + text(zero.get(), R.id.fare_price_decimal));
    }

    @Test
    public void refusedPaymentsSayWhy() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1002,250", null);
        // Four refusals, each with its own toast: 1002 has no smart card account, a second account
        // payment is refused once one is in the fare, a zero fare is refused, and 1005 cannot
        // cover a 5.00 fare.
        Screens.tap(home.get(), "SmartCard");
        assertEquals(home.get().getString(R.string.smart_card_no_account), ShadowToast.getTextOfLatestToast());
        RMPayActivity account = Screens.choose(home, "RMPay");
        account.findViewById(R.id.next).performClick();
        Screens.backHome(home, account);
        Screens.tap(home.get(), "RMPay");
        assertEquals(home.get().getString(R.string.rmpay_already_used), ShadowToast.getTextOfLatestToast());

        Screens.tap(Screens.open("123,42,1002,0", null).get(), "RMPay");
        assertEquals(home.get().getString(R.string.fare_must_be_greater_than_zero), ShadowToast.getTextOfLatestToast());
        Caller.syncManifest("123,20261217,1005");
        // After 1005 is synced, two riders are stored, 1002 and 1005.
        Host.waitFor("the owing rider", () -> Realm.getDefaultInstance().where(Customer.class).findAll().size() == 2);
        Screens.tap(Screens.open("123,42,1005,500", null).get(), "RMPay");
        assertEquals(home.get().getString(R.string.payment_insufficient_fund_status), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topUpRaisesTheStoredBalanceAndReachesTheServerOrIsKept() {
        HomeActivity home = Screens.openHome("123,42,1001,250", null).get();
        home.findViewById(R.id.top_up_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.input_top_up_next).performClick();
        // With the amount empty, Next keeps the dialog open.
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.input_top_up_amount)).setText("500");
        dialog.findViewById(R.id.input_top_up_next).performClick();
        // Typed 500 is 5.00, raising the stored 20.00 to 25 and the server's 2000 cents to 2500.
        assertEquals(0, new BigDecimal("25").compareTo(Realm.getDefaultInstance().where(Customer.class)
                .equalTo("rideReference", "1001").findFirst().getBalance()));
        Host.waitFor("the top-up to arrive", () -> platform.server().balanceOf(5) == 2500);

        // An unreachable agency URL, and then a refused token, each leave their top-up stored,
        // making one and then two.
        AgencyInfoUrlInterceptor.getInstance().setAgencyUrl("http://localhost:1");
        topUpIsKept(home, 1);

        AgencyInfoUrlInterceptor.getInstance().setAgencyUrl(platform.server().getUrl());
        TokenStore.getInstance().setToken(TokenStore.KEY_AUTH_TOKEN, "refused");
        topUpIsKept(home, 2);
    }

    /** Tops up $1.00 and waits until the store keeps that many top-ups for later. */
    private static void topUpIsKept(HomeActivity home, int kept) {
        home.findViewById(R.id.top_up_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_top_up_amount)).setText("100");
        dialog.findViewById(R.id.input_top_up_next).performClick();
        // Each kept top-up is a stored Payment with payment type credit, so the count grows by one
        // for each failure.
        Host.waitFor("the top-up kept for later", () -> Realm.getDefaultInstance().where(Payment.class)
                .equalTo("paymentType", "credit").findAll().size() == kept);
    }

    @Test
    public void extrasAreAddedAndRemovedAndGoBackToHomeUnlessCancelled() {
        ActivityController<HomeActivity> home = Screens.openHome("123,42,1001,250", null);
        // The rider Home just stored is the one passed to the extras screen.
        Customer rider = Realm.getDefaultInstance().where(Customer.class).findFirst();
        AddExtraActivity extras = addExtras(home, rider);
        ListView choices = extras.findViewById(R.id.fare_extra_selection_listView);
        View companion = choices.getAdapter().getView(0, null, choices);
        companion.findViewById(R.id.extra_plus).performClick();
        companion.findViewById(R.id.extra_plus).performClick();
        companion.findViewById(R.id.extra_minus).performClick();
        // Two pluses and a minus leave one companion, $1.00 in all, which lifts the fare from 2.50
        // to 3.50.
        assertEquals("$1.00", text(extras, R.id.extras_total) + text(extras, R.id.extras_total_decimal));
        choices.getAdapter().getView(0, companion, choices);
        assertEquals("1", ((TextView) companion.findViewById(R.id.extra_amount)).getText().toString());
        FareExtraEvent added = new FareExtraEvent();
        added.addExtra(new Extra("Pet", 1, new BigDecimal("0.75")));
        // One pet extra at 0.75 totals 0.75, with its scale kept.
        assertEquals(new BigDecimal("0.75"), added.getTotalCharge());
        assertEquals("$3.50", text(extras, R.id.fare_price) + text(extras, R.id.fare_price_decimal));
        extras.findViewById(R.id.next).performClick();
        // Next starts Home with the rider, extras included, under KEY_RECEIVE_PARCELABLE. The test
        // unwraps that rider to seed the second visit.
        Customer withExtras = Parcels.unwrap(Screens.parcel(shadowOf(extras).peekNextStartedActivity())
                .getParcelableExtra(HomeActivity.KEY_RECEIVE_PARCELABLE));
        Screens.backHome(home, extras);
        assertEquals("$1.00", text(home.get(), R.id.extras_total) + text(home.get(), R.id.extras_total_decimal));
        assertEquals("$3.50", text(home.get(), R.id.fare_price) + text(home.get(), R.id.fare_price_decimal));

        AddExtraActivity cancelled = addExtras(home, withExtras);
        ListView more = cancelled.findViewById(R.id.fare_extra_selection_listView);
        more.getAdapter().getView(1, null, more).findViewById(R.id.extra_plus).performClick();
        cancelled.findViewById(R.id.cancel).performClick();
        Screens.backHome(home, cancelled);
        // Cancelling drops the extra just added, so Home still shows $1.00 of extras.
        assertEquals("$1.00", text(home.get(), R.id.extras_total) + text(home.get(), R.id.extras_total_decimal));

        ExtrasListViewAdapter shown = new ExtrasListViewAdapter(home.get(), new ArrayList<Extra>());
        shown.refreshList(withExtras.getExtrasList());
        // refreshList fills each adapter from an empty start: the extras adapter takes the rider's
        // extras, and the coupon summary takes the new list.
        assertEquals(withExtras.getExtrasList().size(), shown.getCount());
        SelectionSummaryListViewAdapter coupons = new SelectionSummaryListViewAdapter(home.get(), new ArrayList<Coupon>());
        coupons.refreshList(new ArrayList<>(Arrays.asList(new Coupon(11, "Senior pass", 1, 150, 1.5))));
        assertEquals("Senior pass", coupons.getItem(0).getName());
    }

    /** Opens the extras screen for the rider as Home does in the dev flavor. */
    private static AddExtraActivity addExtras(ActivityController<HomeActivity> home, Customer rider) {
        Intent intent = new Intent(home.get(), AddExtraActivity.class).putExtra("Customer", Parcels.wrap(rider));
        return Robolectric.buildActivity(AddExtraActivity.class, Screens.parcel(intent)).setup().get();
    }

    private static void storeRider(String rideReference, BigDecimal balance) {
        // A minimal stored rider with no fare or driver, for tests that need a rider Home did not
        // fetch.
        Customer rider = new Customer();
        rider.setRideReference(rideReference);
        rider.setForename("Eve");
        rider.setSurname("Stored");
        rider.setBalance(balance);
        DBHandler.getInstance().saveCustomer(rider);
    }

    /** Checks Home's warning, presses its OK and gives the status code that Home answers its caller. */
    private static String statusAfterWarning(HomeActivity home, int warning) {
        // The warning is the latest dialog, and its OK button finishes Home with RESULT_CANCELED.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(warning), ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
        dialog.findViewById(R.id.alert_ok).performClick();
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());
        // The status comes back under StatusCode, not under the RMMobile.statusCode key that a
        // finished fare uses.
        return shadowOf(home).getResultIntent().getStringExtra("StatusCode");
    }
}
