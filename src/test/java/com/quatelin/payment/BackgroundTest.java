/*
 * Robolectric tests of work done away from the payment screens: the alarm broadcast that resends
 * kept transactions and top-ups, refetches reasons and logs a stored driver back in; the
 * connectivity warning; log filtering; the seven-day purge; and token expiry. PlatformRule
 * supplies the server the app posts to, and the tests read its requests and balances.
 */
package com.quatelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.logentries.logger.AndroidLogger;
import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.host.Caller;
import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.models.Driver;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.Reason;
import com.quatelin.payment.models.ReportTree;
import com.quatelin.payment.models.Transaction;
import com.quatelin.payment.tasks.TaskSchedulerReceiver;
import com.quatelin.payment.util.CustomerService;
import com.quatelin.payment.util.DebugFileManager;
import com.quatelin.payment.util.DriverUtils;
import com.quatelin.payment.util.JWTUtil;
import com.quatelin.payment.util.PreferenceHelper;
import com.quatelin.payment.util.TokenStore;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Rule
    public final PlatformRule platform = new PlatformRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmResendsWhatWasKeptOnlyWithANetwork() throws Exception {
        new Caller().login("rm,42,secret");
        // Login fetches the no-pay reasons, and two must be stored before the test deletes them.
        // Seeing two again later therefore proves that the alarm fetched them again.
        Host.waitFor("the reasons", () -> count(Reason.class) == 2);
        RealmList<Payment> payments = new RealmList<>();
        payments.add(new Payment(2.5, "rmpay", "debit"));
        // Work kept for the alarm: one transaction paying 2.50 from rmpay for ride 1001, one 5.00
        // cash top-up stored as a credit payment, and no reasons.
        DBHandler.getInstance().saveTransaction(new Transaction(501L, 42L, "1001", "20261217", 2.5, payments, 5L));
        DBHandler.getInstance().saveTopUp(new Payment(501L, 5.0, "cash", "credit"));
        DBHandler.getInstance().deleteNoPayReasons();

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline, so the alarm must leave the transaction stored
        // and post nothing. The original NetworkInfo is kept so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        alarm();
        assertEquals(1, count(Transaction.class));
        assertTrue(platform.server().received("/payment/api/fare").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        alarm();
        // Resending is waited for rather than checked at once. Once sent, the transaction and
        // every credit payment leave the store, and the reasons return.
        Host.waitFor("the kept records sent and gone", () -> count(Transaction.class) == 0
                && Realm.getDefaultInstance().where(Payment.class).equalTo("paymentType", "credit").findAll().isEmpty()
                && count(Reason.class) == 2);
        assertEquals(1, platform.server().received("/payment/api/fare").size());
        // The server balance under 5, the value saved with the transaction, starts at 2000 cents.
        // The fare takes 250 and the top-up adds 500, giving 2250. A single fare post shows the
        // transaction went out only once.
        assertEquals(2000 - 250 + 500, platform.server().balanceOf(5));
    }

    @Test
    public void alarmLogsAStoredButUnauthenticatedDriverInAgain() {
        // The Driver preferences hold a driver id and a driver is stored, but there is no auth
        // token. The alarm must authenticate that driver and store a token.
        PreferenceHelper.getPreference("Driver").edit().putString(DriverUtils.SHARED_PREF_KEY_DRIVER_ID, "42").apply();
        CustomerService.saveDriver(new Driver("pay", 42L, "secret"));
        alarm();
        Host.waitFor("the driver authenticated", () -> DriverUtils.getInstance(app).getCurrentDriver().getStatus());
        assertNotNull(TokenStore.getInstance().getToken(TokenStore.KEY_AUTH_TOKEN));
    }

    @Test
    public void networkLossIsLogged() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network, the connectivity broadcast is answered by a WARN log in the same
        // Priority and Message layout the log files use.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor("the warning", () -> ShadowLog.getLogsForTag("WARN").stream()
                .anyMatch(log -> log.msg.contains("Message=Network disconnected.")));
    }

    @Test
    public void reportTreeWritesInfoToErrorToTheDayFileAndTheRemoteLogger() throws Exception {
        // Robolectric shows no permission dialog, so Home is set up and the storage permission
        // result is delivered directly.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onRequestPermissionsResult(MainApplication.REQUEST_EXTERNAL_STORAGE,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Timber.v("verbose line");
        Timber.d("debug line");
        Timber.i("info line");
        Timber.w("warn line");
        Timber.e("error line");

        File today = new File(ReportTree.DEFAULT_LOG_DIRECTORY,
                "logs" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt");
        String day = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        String remote = new String(Files.readAllBytes(new File(app.getFilesDir(), AndroidLogger.LOG_FILE).toPath()),
                StandardCharsets.UTF_8);
        // Both the day file and the remote log must hold the INFO, WARN and ERROR lines and
        // neither the verbose nor the debug one.
        for (String text : new String[]{day, remote}) {
            assertTrue(text.contains("Priority=INFO Message=info line"));
            assertTrue(text.contains("Priority=WARN Message=warn line"));
            assertTrue(text.contains("Priority=ERROR Message=error line"));
            assertFalse(text.contains("verbose line") || text.contains("debug line"));
        }
    }

    @Test
    public void logFilesOlderThanSevenDaysArePurged() throws Exception {
        File directory = new File(ReportTree.DEFAULT_LOG_DIRECTORY);
        directory.mkdirs();
        // Both file names carry day stamps, and only old's modification time is moved back, by
        // seven days plus one minute. The purge is therefore checked against modification time.
        File old = new File(directory, "logs2026-01-01.txt");
        File recent = new File(directory, "logs2026-01-09.txt");
        old.createNewFile();
        recent.createNewFile();
        old.setLastModified(System.currentTimeMillis() - DebugFileManager.sevenDays - 60000);
        DebugFileManager.purgeLogFilesBefore(DebugFileManager.sevenDays);
        assertFalse(old.exists());
        // delete returning true shows that the recent file survived, and it also removes the file.
        assertTrue(recent.delete());
    }

    @Test
    public void tokenIsValidUntilItsExpiry() {
        new Caller().login("rm,42,secret");
        assertTrue(JWTUtil.validateToken(TokenStore.getInstance().getToken(TokenStore.KEY_AUTH_TOKEN)));
        // A three-part token whose payload segment, URL-safe Base64 without padding, holds only an
        // exp claim long past, so validation must reject it.
        String expired = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"exp\":1500000000}".getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        assertFalse(JWTUtil.validateToken(expired));
    }

    /** The broadcast the TaskScheduler's alarm sends. */
    private void alarm() {
        app.sendBroadcast(new Intent(app, TaskSchedulerReceiver.class));
        // Idling the main looper runs the receiver, and anything it posted there, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count(Class<? extends io.realm.RealmObject> type) {
        return Realm.getDefaultInstance().where(type).findAll().size();
    }
}
