package com.quatelin.payment.host;

import com.quatelin.payment.util.SettingUtil;
import com.quatelin.rm_agency_info.rest.RetrofitManager;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;
import routematch.payment.R;

/**
 * Starts the platform stand-in on a free port for a test, points the agency-info service at it
 * and sets the agency designator "pay" in Settings.
 */
public class PlatformRule extends ExternalResource {

    private PlatformServer server;

    public PlatformServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server = new PlatformServer(0, new File(PlatformServer.DEFAULT_DATA_FILE));
        System.setProperty(RetrofitManager.BASE_URL_PROPERTY, server.getUrl() + "/");
        SettingUtil.getInstance(RuntimeEnvironment.getApplication()).updateSetting(
                RuntimeEnvironment.getApplication().getString(R.string.key_agency_designator), "pay");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(RetrofitManager.BASE_URL_PROPERTY);
    }
}
