package com.quatelin.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.host.Caller;
import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.payment.models.Customer;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as its caller, the driver's app, would, and prints what each
 * screen shows. Not part of the test run; see the README for the command. With the platform
 * stand-in running, driver 42 logs in; the pay data comes from the system property "payData",
 * whose trip is synced first; without it Home sends the driver to Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Rule
    public final PlatformRule platform = new PlatformRule();

    @Test
    public void launch() {
        Caller caller = new Caller().login("rm,42,secret");
        System.out.println("== login: " + caller.resultData.getString("StatusCode"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        String payData = System.getProperty("payData");
        if (payData != null) {
            String[] parts = payData.split(",");
            Caller.syncManifest(parts[0] + "," + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "," + parts[2]);
            Host.waitFor("the trip's rider", () -> Realm.getDefaultInstance().where(Customer.class)
                    .equalTo("rideReference", parts[2]).findFirst() != null);
            System.out.println("== manifest sync: trip " + parts[2]);
            intent.putExtra("Pay Data", payData);
        }
        Activity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        show(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            show(Robolectric.buildActivity(activityClass(next), next).setup().get());
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
