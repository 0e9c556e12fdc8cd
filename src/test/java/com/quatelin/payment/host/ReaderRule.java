package com.quatelin.payment.host;

import com.quatelin.payment.util.SettingUtil;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;
import reader.CardReaderServer;
import routematch.payment.R;

/**
 * Starts the card reader stand-in on a free port with the rider's card (of trip 1001) on it,
 * points the reader settings at it and turns the hotspot on.
 */
public class ReaderRule extends ExternalResource {

    private CardReaderServer reader;

    public CardReaderServer reader() {
        return reader;
    }

    /** The card issued for this number with the rider's keys, as a card of another rider. */
    public static CardReaderServer.Card card(String cardNumber) throws Exception {
        return new CardReaderServer.Card(new byte[]{0x12, 0x34, 0x56, 0x78}, "A0 A1 A2 A3 A4 A5",
                "B0 B1 B2 B3 B4 B5", cardNumber, "QEFCQ0RFRkdISUpLTE1OT1BRUlNUVVZXWFlaW1xdXl8=",
                "AAECAwQFBgcICQoLDA0ODw==");
    }

    @Override
    protected void before() throws Throwable {
        reader = new CardReaderServer(0);
        reader.setCard(CardReaderServer.Card.issue(new File(PlatformServer.DEFAULT_DATA_FILE), null));
        SettingUtil settings = SettingUtil.getInstance(RuntimeEnvironment.getApplication());
        settings.updateSetting(RuntimeEnvironment.getApplication().getString(R.string.key_card_reader_ip_addr), "127.0.0.1");
        settings.updateSetting(RuntimeEnvironment.getApplication().getString(R.string.key_card_reader_port),
                String.valueOf(reader.getPort()));
        ShadowHotspotWifiManager.setHotspotOn(true);
    }

    @Override
    protected void after() {
        try {
            reader.stop();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
