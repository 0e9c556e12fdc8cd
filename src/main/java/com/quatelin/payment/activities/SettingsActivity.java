/*
 * Settings screen for the agency designator, the card reader address, port and timeout, and a
 * per-payment-type on/off list. Values are loaded from SettingUtil into the views by initSettings,
 * and are written back only when OK is pressed. Reset reloads the fields after SettingUtil's
 * reset. Test connection runs the reader connection through the SmartCardReader service bound in
 * onCreate and unbound in onDestroy, but only while tethering is on. Back is disabled, so the
 * buttons are the only controls on this screen.
 */
package com.quatelin.payment.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.quatelin.payment.MainApplication;
import com.quatelin.payment.adapters.RecyclerPaytypeSettingsAdapter;
import com.quatelin.payment.models.ReportTree;
import com.quatelin.payment.network.NetworkConnectivity;
import com.quatelin.payment.util.DialogFactory;
import com.quatelin.payment.util.SettingUtil;
import com.quatelin.payment.util.SmartCardReader;
import com.quatelin.payment.util.SmartCardReaderConnection;
import com.quatelin.payment.util.ToastFactory;
import com.quatelin.rm_agency_info.AgencyInfoUrlInterceptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import routematch.payment.R;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Fields marked with Bind are null until ButterKnife.bind in onCreate runs the generated
     * binder that fills them.
     */
    @Bind(R.id.input_reader_addr) EditText readerAddrInput;
    @Bind(R.id.input_reader_port) EditText readerPortInput;
    @Bind(R.id.input_agency_designator) EditText agencyDesignatorInput;

    @Bind(R.id.spinner_reader_timeout) Spinner timeoutSpinner;
    @Bind(R.id.btn_setting_ok) Button okBtn;
    @Bind(R.id.btn_setting_reset) Button resetBtn;
    @Bind(R.id.btn_test_connection) Button testConnectionBtn;

    /**
     * Found with findViewById rather than bound; the OK handler reads its adapter back to get the
     * toggled flags.
     */
    ListView paytypeEnabler;

    private RecyclerPaytypeSettingsAdapter paytypesAdapter;

    private SettingUtil mSettings;
    /**
     * Created in onCreate just before bindService and passed to unbindService in onDestroy; the
     * connection test reaches the reader through it.
     */
    private SmartCardReaderConnection mReaderServiceConnection;
    /**
     * Replaced on each connection test and dismissed by whichever of its two callbacks runs.
     */
    private ProgressDialog mProgressDialog;
    private NetworkConnectivity mNetworkConnectivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must run before initSettings, which writes into the bound fields.
        ButterKnife.bind(this);

        mSettings = SettingUtil.getInstance(this);
        mNetworkConnectivity = NetworkConnectivity.getInstance(SettingsActivity.this);
        // Depends on mSettings being set on the line above.
        initSettings();
        MainApplication.verifyStoragePermissions(this);

        paytypeEnabler = (ListView)findViewById(R.id.paytype_enabler);

        // Each payment type name is used directly as its own settings key, and a type that was
        // never saved loads as enabled because the default is true.
        final List<String> paytypes = Arrays.asList((getResources().getStringArray(R.array.payment_types_menu)));
        Map<String, Boolean> paytypesMap = new HashMap<String, Boolean>();
        for(String paytype : paytypes){
            Boolean enabled = mSettings.getSettingBool(paytype, true);
            Timber.i("loading paytype setting: " + paytype + ", with boolean: " + enabled);
            paytypesMap.put(paytype, enabled);
        }

        // The adapter gets the same resource names plus the loaded map, so the map's keys match
        // the names it lists.
        paytypesAdapter = new RecyclerPaytypeSettingsAdapter(Arrays.asList(getResources().getStringArray(R.array.payment_types_menu)), getApplicationContext(), paytypesMap);
        paytypeEnabler.setAdapter(paytypesAdapter);



        // observe clicks of OK button
        RxView.clicks(okBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Each value is saved as text when present, including an empty string. The timeout
                // is saved as the selected item's text, which is what initSettings later matches
                // against the spinner's entries.
                if (agencyDesignatorInput.getText() != null)
                    mSettings.updateSetting(getString(R.string.key_agency_designator), agencyDesignatorInput.getText().toString());
                if (readerAddrInput.getText() != null)
                    mSettings.updateSetting(getString(R.string.key_card_reader_ip_addr), readerAddrInput.getText().toString());
                if (readerPortInput.getText() != null)
                    mSettings.updateSetting(getString(R.string.key_card_reader_port), readerPortInput.getText().toString());
                if (timeoutSpinner.getSelectedItem() != null)
                    mSettings.updateSetting(getString(R.string.key_card_reader_timeout), timeoutSpinner.getSelectedItem().toString());

                Map<String, Boolean> enabledPaytypes = ((RecyclerPaytypeSettingsAdapter) paytypeEnabler.getAdapter()).getEnabledMap();
                // When the adapter's map is empty, no payment-type flag is written; otherwise
                // every name from the resource array is saved with the flag the map holds for it.
                if (enabledPaytypes.size() > 0) {
                    for(String paytype : paytypes){
                        Boolean enabled = enabledPaytypes.get(paytype);
                        Timber.i("saving paytype: " + paytype + " as " + enabled);
                        mSettings.updateSetting(paytype, enabled.booleanValue());
                    }
                }
                Timber.i("Driver pressed 'OK', resetting url");
                // Every OK hands the designator to the platform services' URL interceptor and
                // clears its agency URL, even if no field changed, so the next platform call looks
                // up that agency's URL.
                AgencyInfoUrlInterceptor.getInstance(agencyDesignatorInput.getText().toString(), "preproduction", SettingsActivity.this).setAgencyUrl("");

                ToastFactory.createToast(SettingsActivity.this, "Settings have been applied");
            }
        });

        // reset button
        RxView.clicks(resetBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                mSettings.resetSetting();
                // initSettings reloads only the text fields, the agency string and the timeout
                // spinner. The payment-type list keeps whatever state it shows now.
                initSettings(); // reload settings to view
                ToastFactory.createToast(SettingsActivity.this, "Settings have been restored");
            }
        });

        // test connection button
        RxView.clicks(testConnectionBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The reader test runs only when NetworkConnectivity reports tethering on.
                // Otherwise a dialog is shown that carries an intent for the system tethering
                // settings screen.
                if (mNetworkConnectivity.isTetheringEnabled()) {
                    testCardReaderConnection();
                } else {
                    // offer to open the tethering settings page
                    Intent intent  = new Intent();
                    // Targets the settings app's tethering page by explicit package and class
                    // name.
                    intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                    DialogFactory.createParamsAlterDialog(SettingsActivity.this, getString(R.string.warning_turn_on_hotspot), intent).show();
                }
            }
        });

        // bind smartcard service
        mReaderServiceConnection = new SmartCardReaderConnection();
        // BIND_AUTO_CREATE starts the service if needed. The connection object is what
        // testCardReaderConnection later asks for the reader.
        bindService(new Intent(this, SmartCardReader.class), mReaderServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mReaderServiceConnection);
    }

    @Override
    public void onBackPressed() {
        // this is disabled to prevent driver leaving setting page
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch anywhere hides the soft keyboard of the focused view. The event is still
        // passed on to super, so views receive it as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wraps exist {@link Spinner} with helper to listen on item selections.
     * @param spinner Valid instance of {@link Spinner}.
     * @return Observable of items selection.
     */
    public static Observable<String> observeSelect(Spinner spinner) {
        // Emits only selections made after a subscriber attaches. Setting the listener replaces
        // any listener the spinner already had.
        final PublishSubject<String> selectSubject = PublishSubject.create();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item at the selected position is cast to String before it is emitted.
                // onNothingSelected emits nothing.
                String item = (String) parent.getItemAtPosition(position);
                selectSubject.onNext(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* do nothing */}
        });

        return selectSubject;
    }

    private void initSettings() {
        // The stored agency, or the resource default when nothing is stored, is shown in the field
        // and also pushed to ReportTree.
        String agency = mSettings.getSetting(getString(R.string.key_agency_designator), getString(R.string.agency_designator));
        agencyDesignatorInput.setText(agency);
        ReportTree.setAgencyString(agency);
        readerAddrInput.setText(mSettings.getSetting(getString(R.string.key_card_reader_ip_addr), getString(R.string.card_reader_ip_addr)));
        readerPortInput.setText(mSettings.getSetting(getString(R.string.key_card_reader_port), getString(R.string.card_reader_port)));

        // create adapter for the spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.smartcard_timeout, R.layout.timeout_spinner_item);
        adapter.setDropDownViewResource(R.layout.timeout_spinner_dropdown_item); // Specify the layout to use when the list of choices appears
        timeoutSpinner.setAdapter(adapter);
        // look for the matched item & select it
        String timeoutValue = mSettings.getSetting(getString(R.string.key_card_reader_timeout), getString(R.string.card_reader_timeout));
        // getPosition matches the stored string against the array entries by equality. For
        // example, if the stored text equals the array's third entry, position 2 is selected.
        int spinnerPosition = adapter.getPosition(timeoutValue);
        timeoutSpinner.setSelection(spinnerPosition);
        SettingsActivity.observeSelect(timeoutSpinner);
    }

    private void testCardReaderConnection() {
        // The dialog is indeterminate and cannot be cancelled, so the user waits until the
        // connection attempt ends.
        mProgressDialog = ProgressDialog.show(SettingsActivity.this, getString(R.string.title_dialog_waiting),
                getString(R.string.msg_dialog_smartcard_initialising), true);
        mProgressDialog.setCancelable(false);

        // Create card reader device connection
        mReaderServiceConnection.getSmartCardReader().connectCardReader().subscribe(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Timber.e("Connection Error, %s", throwable.getMessage());
                mProgressDialog.dismiss();
                ToastFactory.createToast(SettingsActivity.this, "Failed to connect to the card reader, check the setting, please");
            }
        }, new Action0() {
            @Override
            public void call() {
                mProgressDialog.dismiss();

                // set display reader in the ready state
                mReaderServiceConnection.getSmartCardReader().setDisplayToReady().subscribe();
            }
        });
    }
}
