package com.quatelin.rm_agency_info.model;

/**
 * The agency-info service's answer listing every agency.
 */
public class AllAgencyModel {

    private AgencyInfoModel[] agencies;

    public AgencyInfoModel[] getAllAgencies() {
        return agencies;
    }
}
