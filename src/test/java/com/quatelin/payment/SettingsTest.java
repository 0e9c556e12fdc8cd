package com.quatelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.activities.SettingsActivity;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.util.SettingUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import routematch.payment.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void homeWithoutPayDataOpensSettings() {
        // Built without extras, Home has no pay data and starts Settings as its next activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void okSavesEverySettingAndASwitchedOffTypeLeavesHome() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText agency = settings.findViewById(R.id.input_agency_designator);
        EditText address = settings.findViewById(R.id.input_reader_addr);
        EditText port = settings.findViewById(R.id.input_reader_port);
        Spinner timeout = settings.findViewById(R.id.spinner_reader_timeout);
        assertEquals("", agency.getText().toString());
        assertEquals("192.168.43.100", address.getText().toString());
        assertEquals("9000", port.getText().toString());
        assertEquals("5000", timeout.getSelectedItem());

        ListView paytypes = settings.findViewById(R.id.paytype_enabler);
        ListAdapter rows = paytypes.getAdapter();
        // The list holds five payment types; row 1 is Cash, as the stored "Cash" flag below
        // confirms.
        assertEquals(5, rows.getCount());
        agency.setText("pay");
        address.setText("127.0.0.1");
        port.setText("9100");
        // Selecting spinner item 0 saves the timeout as "1000".
        timeout.setSelection(0);
        ((Switch) rows.getView(1, null, paytypes).findViewById(R.id.enabler)).setChecked(false);
        settings.findViewById(R.id.btn_setting_ok).performClick();

        SettingUtil stored = SettingUtil.getInstance(settings);
        assertEquals("pay", stored.getSetting(settings.getString(R.string.key_agency_designator), null));
        assertEquals("127.0.0.1", stored.getSetting(settings.getString(R.string.key_card_reader_ip_addr), null));
        assertEquals("9100", stored.getSetting(settings.getString(R.string.key_card_reader_port), null));
        assertEquals("1000", stored.getSetting(settings.getString(R.string.key_card_reader_timeout), null));
        // The default true is passed so that a missing key would fail the assertion; false means
        // the switch state was saved.
        assertFalse(stored.getSettingBool("Cash", true));

        // Home needs the rider named by the pay data saved in Realm before it lists payment types.
        Customer rider = new Customer();
        rider.setRideReference("1001");
        rider.setForename("Ada");
        rider.setSurname("Rider");
        rider.setUserId(5L);
        rider.setBalance(BigDecimal.TEN);
        DBHandler.getInstance().saveCustomer(rider);
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("Pay Data", "123,42,1001,250");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, pay).setup().get();
        ListAdapter types = ((ListView) home.findViewById(R.id.payment_types_listView)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < types.getCount(); i++) {
            shown.add(types.getItem(i));
        }
        // Cash, switched off above, is missing, while Coupon stays listed.
        assertFalse(shown.contains("Cash"));
        assertTrue(shown.contains("Coupon"));
    }

    @Test
    public void resetRestoresDefaultsAndBackStays() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText port = settings.findViewById(R.id.input_reader_port);
        port.setText("9100");
        settings.findViewById(R.id.btn_setting_ok).performClick();
        // OK first saves port 9100, so reset has to overwrite both the field and the stored value
        // with 9000.
        settings.findViewById(R.id.btn_setting_reset).performClick();

        assertEquals("9000", port.getText().toString());
        assertEquals("9000", SettingUtil.getInstance(settings).getSetting(settings.getString(R.string.key_card_reader_port), null));
        // Pressing back does not finish Settings.
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
    }

    @Test
    public void testConnectionWithTetheringOffAsksForTheHotspot() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper runs the work setup queued before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btn_test_connection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Under Robolectric's default network state the test expects the hotspot warning in the
        // alert's message view.
        assertEquals(settings.getString(R.string.warning_turn_on_hotspot),
                ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
    }
}
