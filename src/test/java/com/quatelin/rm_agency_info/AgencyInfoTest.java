/*
 * Exercises the agency-info lookups against the local platform server that PlatformRule starts for
 * each test and points the service's base URL at. Synchronous calls are checked directly. Async
 * calls report through callbacks that fill an AtomicReference, and Host.waitFor runs the main
 * looper until it is set, because ShadowRetrofitPlatform posts Retrofit callbacks to that looper.
 * The last test sends an OkHttp call through AgencyInfoUrlInterceptor, which replaces FILLER_URL
 * with the agency's resolved URL.
 */
package com.quatelin.rm_agency_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatelin.payment.host.Host;
import com.quatelin.payment.host.PlatformRule;
import com.quatelin.rm_agency_info.model.AgencyInfoModel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgencyInfoTest {

    @Rule
    public final PlatformRule platform = new PlatformRule();

    @Test
    public void agencyAndItsUrlAreLookedUpByAbbreviation() throws Exception {
        assertEquals("pay", AgencyInfo.getAgency("pay").getAgency().getAgencyAbbreviation());
        // For agency pay in the preprod config, the resolved URL is the local server's URL.
        assertEquals(platform.server().getUrl(), AgencyInfo.getAgencyUrl("pay", Config.CONFIG_PREPROD));

        AtomicReference<String> url = new AtomicReference<>();
        AgencyInfo.getAgencyUrlAsync("pay", Config.CONFIG_PREPROD, new AgencyInfo.GotAgencyUrlCallback() {
            @Override
            public void gotAgencyURL(String agencyURL) {
                url.set(agencyURL);
            }

            @Override
            public void failed(String reason) {
                // Failure sets a marker instead of leaving the reference null, so the wait ends
                // and the assertion below fails on a wrong value rather than timing out.
                url.set("failed");
            }
        });
        Host.waitFor("the agency URL", () -> url.get() != null);
        assertEquals(platform.server().getUrl(), url.get());
    }

    @Test
    public void agencyListKeepsTheAppsAgenciesAndDemoOnlyWhenAsked() throws Exception {
        // For the payment app the list holds only pay when the flag is false; with the flag true,
        // trial is added, giving two agencies.
        assertEquals(Arrays.asList("pay"), AgencyInfo.getAllAgencyAbbrs(false, "payment"));
        assertEquals(2, AgencyInfo.getAllAgencies(true, "payment").size());

        AtomicReference<List<String>> abbrs = new AtomicReference<>();
        AgencyInfo.getAllAgencyAbbrsAsync(true, "payment", new AgencyInfo.GotAgencyAbbrsCallback() {
            @Override
            public void gotAgencyAbbrs(List<String> agencyAbbrs) {
                abbrs.set(agencyAbbrs);
            }

            @Override
            public void failed(String reason) {
            }
        });
        Host.waitFor("the abbreviations", () -> abbrs.get() != null);
        assertEquals(Arrays.asList("pay", "trial"), abbrs.get());

        AtomicReference<List<AgencyInfoModel>> agencies = new AtomicReference<>();
        // The app name filters the list: asking for dispatch gives the dispatch agency first.
        AgencyInfo.getAllAgenciesAsync(false, "dispatch", new AgencyInfo.GotAgenciesCallback() {
            @Override
            public void gotAgencies(List<AgencyInfoModel> agencyURLs) {
                agencies.set(agencyURLs);
            }

            @Override
            public void failed(String reason) {
            }
        });
        Host.waitFor("the agencies", () -> agencies.get() != null);
        assertEquals("dispatch", agencies.get().get(0).getAgency().getAgencyAbbreviation());
    }

    @Test
    public void unknownAgencyIsNotFound() throws Exception {
        try {
            AgencyInfo.getAgency("nowhere");
            // Reaching this line means the unknown abbreviation was found, which fails the test.
            throw new AssertionError("an unknown agency was found");
        } catch (AgencyNotFoundException expected) {
        }
        AtomicReference<String> reason = new AtomicReference<>();
        // The async lookup must report the unknown agency through failed; if gotAgencyURL were
        // called instead, the reference would stay null and the wait would time out.
        AgencyInfo.getAgencyUrlAsync("nowhere", Config.CONFIG_PREPROD, new AgencyInfo.GotAgencyUrlCallback() {
            @Override
            public void gotAgencyURL(String agencyURL) {
            }

            @Override
            public void failed(String failure) {
                reason.set(failure);
            }
        });
        Host.waitFor("the failure", () -> reason.get() != null);
    }

    @Test
    public void interceptorSendsFillerUrlCallsToTheAgency() throws Exception {
        AgencyInfoUrlInterceptor interceptor = AgencyInfoUrlInterceptor.getInstance("pay", Config.CONFIG_PREPROD,
                RuntimeEnvironment.getApplication());
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        // The filler host is rewritten to pay's URL, so the local server answers with its business
        // rules, which include ALLOWABLE_PAY_NEGATIVE.
        Response response = client.newCall(new Request.Builder()
                .url(AgencyInfoUrlInterceptor.FILLER_URL + "/businessrules/api/v1/rules?agency=pay").build()).execute();
        assertEquals(200, response.code());
        assertTrue(response.body().string().contains("ALLOWABLE_PAY_NEGATIVE"));
        assertEquals(platform.server().getUrl(), interceptor.getAgencyUrl());

        // Pay's interceptor now holds an unreachable URL. The 200 below shows that the interceptor
        // got for trial uses its own resolved URL and does not keep this one.
        interceptor.setAgencyUrl("http://localhost:1/");
        OkHttpClient trial = new OkHttpClient.Builder().addInterceptor(AgencyInfoUrlInterceptor.getInstance("trial",
                Config.CONFIG_PREPROD, RuntimeEnvironment.getApplication())).build();
        assertEquals(200, trial.newCall(new Request.Builder()
                .url(AgencyInfoUrlInterceptor.FILLER_URL + "/businessrules/api/v1/rules?agency=trial").build()).execute().code());
    }
}
