/*
 * Checks what MainApplication.onCreate sets up, run through TestMainApplication, and that a second
 * start in the same process reuses the encrypted store. The first start builds the Realm key, the
 * event bus, the logger, the report tree, a repeating alarm and the reader service binding. The
 * second start must read back the same key and keep the stored rows.
 */
package com.quatelin.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ServiceConnection;
import android.os.Looper;

import com.quatelin.payment.models.Driver;
import com.quatelin.payment.util.KeyStoreFactory;
import com.quatelin.payment.util.SmartCardReaderConnection;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsUpStoreAlarmAndReaderAndReusesTheKeyOnASecondStart() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Runs the work the first start posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        byte[] key = new KeyStoreFactory(app).getEncryptedRealmKey();
        assertEquals(64, key.length);
        assertNotNull(MainApplication.getBusInstance());
        assertNotNull(MainApplication.getLoggerInstance());
        assertTrue(Timber.forest().contains(MainApplication.getReportObj()));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The next alarm repeats every 300000 ms, which is five minutes.
        assertEquals(300000, alarms.getNextScheduledAlarm().interval);

        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        assertTrue(((SmartCardReaderConnection) connection).isBound());

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // One driver is stored before the restart; the count below stays at 1, so the second start
        // neither wipes nor loses the store.
        realm.copyToRealmOrUpdate(new Driver("pay", 7L, "secret"));
        realm.commitTransaction();

        app.onCreate();
        assertArrayEquals(key, new KeyStoreFactory(app).getEncryptedRealmKey());
        assertEquals(1, Realm.getDefaultInstance().where(Driver.class).findAll().size());
    }
}
