/*
 * Looks up each of the settings screen's seven required views by resource id in the given source
 * and stores it, cast to the field's type, in the matching field of the target activity. unbind
 * clears those same fields. The description string passed with each call names the field, so a
 * missing view or a view of the wrong widget class is reported against that field.
 */
package com.quatelin.payment.activities;

import android.view.View;

import butterknife.ButterKnife;

import routematch.payment.R;

public class SettingsActivity$$ViewBinder<T extends com.quatelin.payment.activities.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each find is followed by a cast into the field. castView takes its type from the field being
   * assigned, so the layout widget must be an instance of that field's declared class.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner_reader_timeout, "field 'timeoutSpinner'");
    target.timeoutSpinner = finder.castView(view, R.id.spinner_reader_timeout, "field 'timeoutSpinner'");
    view = finder.findRequiredView(source, R.id.input_agency_designator, "field 'agencyDesignatorInput'");
    target.agencyDesignatorInput = finder.castView(view, R.id.input_agency_designator, "field 'agencyDesignatorInput'");
    view = finder.findRequiredView(source, R.id.input_reader_addr, "field 'readerAddrInput'");
    target.readerAddrInput = finder.castView(view, R.id.input_reader_addr, "field 'readerAddrInput'");
    view = finder.findRequiredView(source, R.id.input_reader_port, "field 'readerPortInput'");
    target.readerPortInput = finder.castView(view, R.id.input_reader_port, "field 'readerPortInput'");
    view = finder.findRequiredView(source, R.id.btn_setting_ok, "field 'okBtn'");
    target.okBtn = finder.castView(view, R.id.btn_setting_ok, "field 'okBtn'");
    view = finder.findRequiredView(source, R.id.btn_setting_reset, "field 'resetBtn'");
    target.resetBtn = finder.castView(view, R.id.btn_setting_reset, "field 'resetBtn'");
    view = finder.findRequiredView(source, R.id.btn_test_connection, "field 'testConnectionBtn'");
    target.testConnectionBtn = finder.castView(view, R.id.btn_test_connection, "field 'testConnectionBtn'");
  }

  /**
   * Clears every field that bind filled, so the activity no longer holds its views. The fields
   * stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.timeoutSpinner = null;
    target.agencyDesignatorInput = null;
    target.readerAddrInput = null;
    target.readerPortInput = null;
    target.okBtn = null;
    target.resetBtn = null;
    target.testConnectionBtn = null;
  }
}
