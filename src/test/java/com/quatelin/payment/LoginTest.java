package com.quatelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quatelin.payment.activities.SettingsActivity;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.host.Caller;
import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.models.Coupon;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Driver;
import com.quatelin.payment.models.Reason;
import com.quatelin.payment.models.Rule;
import com.quatelin.payment.models.SmartCard;
import com.quatelin.payment.models.TripManifest;
import com.quatelin.payment.util.DriverUtils;
import com.quatelin.payment.util.SettingUtil;
import com.quatelin.payment.util.TokenStore;

import io.realm.Realm;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import routematch.payment.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @org.junit.Rule
    public final PlatformRule platform = new PlatformRule();

    @Test
    public void loginStoresTheDriverTokenRulesCouponsAndReasons() {
        // A good login answers with both the success result code and StatusCode "200" in its
        // extras.
        Caller caller = new Caller().login("rm,42,secret");
        assertEquals(DriverUtils.RESPONSE_CODE_SUCCESS, (int) caller.resultCode);
        assertEquals("200", caller.resultData.getString("StatusCode"));

        Driver driver = DriverUtils.getInstance(RuntimeEnvironment.getApplication()).getCurrentDriver();
        assertTrue(driver.getStatus());
        assertEquals(driver.getAuthToken(), TokenStore.getInstance().getToken(TokenStore.KEY_AUTH_TOKEN));
        // Coupons, reasons and rules arrive after login returns, so the wait polls until two
        // coupons, two reasons and the rule are stored; compareTo is used because
        // BigDecimal.equals would tell -5 from -5.0 by scale.
        Host.waitFor("coupons, reasons and rules", () -> count(Coupon.class) == 2 && count(Reason.class) == 2
                && Rule.getInstance().getAllowablePayNegative().compareTo(new BigDecimal("-5")) == 0);
        // The same rule is also written to settings, where it reads back as the text "5.0" while
        // Rule gives -5.
        assertEquals("5.0", SettingUtil.getInstance(RuntimeEnvironment.getApplication())
                .getSetting(RuntimeEnvironment.getApplication().getString(R.string.key_rule_allowable_pay_negative), null));
    }

    @Test
    public void loginFailuresAnswerTheirStatusCodes() {
        // Input of the wrong shape fails with 602: no input at all, a blank middle field, only two
        // fields, or a word where 42 stands.
        assertEquals("602", new Caller().login(null).resultData.getString("StatusCode"));
        assertEquals("602", new Caller().login("rm, ,secret").resultData.getString("StatusCode"));
        assertEquals("602", new Caller().login("rm,42").resultData.getString("StatusCode"));
        assertEquals("602", new Caller().login("rm,driver,secret").resultData.getString("StatusCode"));

        // A wrong last field passes the shape checks but fails with the failure result code and
        // "500", and leaves the current driver's status false.
        Caller wrong = new Caller().login("rm,42,guess");
        assertEquals(DriverUtils.RESPONSE_CODE_FAILURE, (int) wrong.resultCode);
        assertEquals("500", wrong.resultData.getString("StatusCode"));
        assertFalse(DriverUtils.getInstance(RuntimeEnvironment.getApplication()).getCurrentDriver().getStatus());

        SettingUtil.getInstance(RuntimeEnvironment.getApplication()).updateSetting(
                RuntimeEnvironment.getApplication().getString(R.string.key_agency_designator), "");
        assertEquals("601", new Caller().login("rm,42,secret").resultData.getString("StatusCode"));
        SettingUtil.getInstance(RuntimeEnvironment.getApplication()).updateSetting(
                RuntimeEnvironment.getApplication().getString(R.string.key_agency_designator), "nowhere");
        assertEquals("500", new Caller().login("rm,42,secret").resultData.getString("StatusCode"));
    }

    @Test
    public void aDesignatorSetInSettingsReachesTheNextLogin() {
        SettingUtil.getInstance(RuntimeEnvironment.getApplication()).updateSetting(
                RuntimeEnvironment.getApplication().getString(R.string.key_agency_designator), "");
        assertEquals("601", new Caller().login("rm,42,secret").resultData.getString("StatusCode"));

        // The designator typed in Settings and saved with OK is the one the next login uses.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.input_agency_designator)).setText("pay");
        settings.findViewById(R.id.btn_setting_ok).performClick();

        assertEquals("200", new Caller().login("rm,42,secret").resultData.getString("StatusCode"));
        // Exactly one authenticate request arrives, because the 601 login above never reached the
        // platform.
        assertEquals(1, platform.server().received("/auth/api/V3/authenticate").size());
    }

    @Test
    public void syncWithADriverStoresRidersAndTheirCards() {
        new Caller().login("rm,42,secret");
        // With a driver logged in, each manifest's last field names a ride; two manifests give two
        // riders, and only one of them comes with a card.
        Caller.syncManifest("123,20261217,1001", "123,20261217,1002");
        Host.waitFor("riders and card", () -> count(Customer.class) == 2 && count(SmartCard.class) == 1);
        Customer rider = Realm.getDefaultInstance().where(Customer.class).equalTo("rideReference", "1001").findFirst();
        assertEquals(0, new BigDecimal("20").compareTo(rider.getBalance()));
        // The card is looked up by the rider's user id, 5.
        assertEquals("1000042000000017", DBHandler.getInstance().getSmartCard(5L).getId());
    }

    @Test
    public void syncWithoutADriverKeepsManifestsForTheNextLogin() {
        // Without a logged-in driver the manifest is only kept as a TripManifest row, and no rider
        // is stored.
        Caller.syncManifest("123,20261217,1001");
        assertEquals(1, count(TripManifest.class));
        assertEquals(0, count(Customer.class));

        // Login sends the kept manifest to the trips endpoint and drops the row once its rider is
        // stored; the request body is an array whose first object carries tripId "1001".
        new Caller().login("rm,42,secret");
        Host.waitFor("the kept manifest's rider", () -> count(Customer.class) == 1 && count(TripManifest.class) == 0);
        assertEquals("1001", platform.server().received("/auth/api/V2/view/trips").get(0)
                .getAsJsonArray().get(0).getAsJsonObject().get("tripId").getAsString());
    }

    @Test
    public void logoffMarksTheDriverOutAndDropsTheToken() {
        new Caller().login("rm,42,secret");
        // Logoff keeps the driver row but marks it logged out with a logout date, and removes the
        // auth token.
        Caller.logoff();
        Driver driver = Realm.getDefaultInstance().where(Driver.class).findFirst();
        assertFalse(driver.isLoggedIn());
        assertNotNull(driver.getLogoutDate());
        assertNull(TokenStore.getInstance().getToken(TokenStore.KEY_AUTH_TOKEN));
    }

    /**
     * Counts every row of the given type in the default Realm; the waits call it repeatedly, and
     * each call runs a fresh query.
     */
    private static long count(Class<? extends io.realm.RealmObject> type) {
        return Realm.getDefaultInstance().where(type).findAll().size();
    }
}
