package com.quatelin.payment.host;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.quatelin.payment.util.CustomerService;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the driver's app: sends CustomerService its commands as intents and keeps the result its
 * receiver gets.
 */
public class Caller extends ResultReceiver {

    public Integer resultCode;
    public Bundle resultData;

    public Caller() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    /** Logs in with "Login Data" (null leaves the extra out) and waits for the answer. */
    public Caller login(String loginData) {
        Intent intent = command("login").putExtra("receiver", this);
        if (loginData != null) {
            intent.putExtra("Login Data", loginData);
        }
        run(intent);
        Host.waitFor("the login result", () -> resultCode != null);
        return this;
    }

    public static void syncManifest(String... manifests) {
        run(command("manifest sync").putStringArrayListExtra("MUW Data", new ArrayList<>(Arrays.asList(manifests))));
    }

    public static void logoff() {
        run(command("logoff"));
    }

    private static Intent command(String command) {
        return new Intent(RuntimeEnvironment.getApplication(), CustomerService.class).putExtra("command", command);
    }

    private static void run(Intent intent) {
        Robolectric.buildIntentService(CustomerService.class, intent).create().handleIntent();
    }
}
