/*
 * Holds one agency's record as read from JSON: an outer object wrapping an Agency with its
 * abbreviation, its apps, a demo flag and its data-centre URLs per configuration name, kept as a
 * raw JsonObject.
 */
package com.quatelin.rm_agency_info.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The agency-info service's answer for one agency.
 */
public class AgencyInfoModel {

    private Agency agency;

    public Agency getAgency() {
        return agency;
    }

    public static class Agency {
        private String agencyAbbreviation;
        /**
         * One URL per configuration name (see Config), e.g. "preproduction".
         */
        private JsonObject dataCentreURL;
        private List<String> availableApps;
        /**
         * Like any Java boolean field, it is false until set.
         */
        private boolean demoMode;

        public String getAgencyAbbreviation() {
            return agencyAbbreviation;
        }

        public JsonObject getDataCentreURL() {
            return dataCentreURL;
        }

        public List<String> getAvailableApps() {
            return availableApps;
        }

        public boolean isDemoMode() {
            return demoMode;
        }
    }
}
