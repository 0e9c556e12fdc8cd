package com.quatelin.payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import androidkeystore.AndroidKeyStoreProvider;

import com.quatelin.payment.services.ServiceProvider;
import com.quatelin.payment.util.PreferenceHelper;
import com.quatelin.payment.util.SmartCardReader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The test host's part of starting the app, done around MainApplication.onCreate as Android would
 * have it: the keystore provider is installed, the process-wide singletons start empty as in a new
 * process, and binding to SmartCardReader hands out the binder of a created service. Named in
 * robolectric.properties, so every test and the launcher start through it.
 */
public class TestMainApplication extends MainApplication {

    private static final String[] SINGLETONS = {
            "com.quatelin.payment.MainApplication", "com.quatelin.payment.tasks.TaskScheduler",
            "com.quatelin.payment.util.SettingUtil", "com.quatelin.payment.util.DriverUtils",
            "com.quatelin.payment.util.RMPayLogger", "com.quatelin.payment.util.TransactionHelper",
            "com.quatelin.payment.util.CouponUtils", "com.quatelin.payment.util.NoPayUtils",
            "com.quatelin.payment.util.TokenStore", "com.quatelin.payment.network.NetworkConnectivity",
            "com.quatelin.payment.models.Rule", "com.quatelin.payment.data.DBHandler",
            "com.quatelin.payment.data.CustomerSyncHandler",
            "com.quatelin.rm_agency_info.AgencyInfoUrlInterceptor"};

    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        for (String name : SINGLETONS) {
            clearStatics(name);
        }
        try {
            Field services = ServiceProvider.class.getDeclaredField("sServiceMap");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The service runs once the app's preferences are there, as after onCreate on a device.
        PreferenceHelper.initPreference(this);
        SmartCardReader reader = Robolectric.buildService(SmartCardReader.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, SmartCardReader.class), reader.onBind(null));
        super.onCreate();
        // In a new process these classes load after the logger exists and keep that one.
        setStatic("com.quatelin.payment.models.ReportTree", "mLogger", getLoggerInstance());
        setStatic("com.quatelin.payment.util.DebugFileManager", "mLogger", getLoggerInstance());
    }

    private static void setStatic(String className, String name, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStatics(String className) {
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && !field.getType().isArray() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
