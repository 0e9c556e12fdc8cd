package com.quatelin.payment.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quatelin.payment.MainApplication;
import com.quatelin.payment.adapters.ExtraSelectionListViewAdapter;
import com.quatelin.payment.adapters.ExtrasListViewAdapter;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.ExtraSelection;
import com.quatelin.payment.util.CurrencyFormatter;
import com.quatelin.payment.util.DataHelper;
import com.quatelin.payment.util.FareExtraEvent;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.Parcels;

import routematch.payment.R;

/**
 * Edits a customer's extras. Changes are written into the customer only on Next; Cancel returns
 * the customer with its original extras and total.
 */
public class AddExtraActivity extends Activity {

  private ArrayList<Extra> extraArrayList;
  private Customer mCustomer;
  private BigDecimal mTotalExtraCharge;
  private BigDecimal mFarePrice;

  @Bind(R.id.fare_extra_selection_listView)
  ListView mExtraSelectionListView;

  @Bind(R.id.next)
  Button mNext;

  @Bind(R.id.cancel)
  Button mCancel;

  @Bind(R.id.extras_list)
  ListView mExtraListView;

  @Bind(R.id.extras_total)
  TextView mExtraFareTotalCharge;

  @Bind(R.id.extras_total_decimal)
  TextView mExtraFareTotalChargeDecimal;

  @Bind(R.id.fare_price)
  TextView mFarePriceTV;

  @Bind(R.id.fare_price_decimal)
  TextView mFarePriceDecimalTV;

  private ExtraSelectionListViewAdapter mExtraSelectionAdapter;
  private ArrayList<ExtraSelection> mExtraSelections;

  private ExtrasListViewAdapter mExtraAdapter;
  private DataHelper mDataHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_extra);
    ButterKnife.bind(this);

    // Retrieving customer data from calling activity
    mCustomer = Parcels.unwrap(getIntent().getExtras().getParcelable("Customer"));
    // A copy, so extras edited through bus events leave the customer's own list untouched until
    // Next is pressed.
    extraArrayList = new ArrayList<>(mCustomer.getExtrasList());

    // Retrieving total fare and extra price from customer
    mFarePrice = mCustomer.getSummarizedFarePrice();
    mTotalExtraCharge = mCustomer.getTotalExtraPrice();

    mDataHelper = new DataHelper();

    // Setup fare price and extra price
    setFarePrice(mFarePrice);
    setFareExtraSelection();

    mCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        returnToHomeWithCustomerUpdate();
      }
    });

    mNext.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Next is the only place the edited list and total are stored on the customer.
        mCustomer.setExtrasList(extraArrayList);
        mCustomer.setTotalExtraPrice(mTotalExtraCharge);
        returnToHomeWithCustomerUpdate();
      }
    });

    initExtrasList();
  }

  @Override protected void onResume() {
    super.onResume();
    // The handler receives bus events only between onResume and onPause, while the screen is
    // visible.
    MainApplication.getBusInstance().register(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MainApplication.getBusInstance().unregister(this);
  }

  /**
   * Recomputes the displayed fare as fare minus paid plus extras, at two decimals with half-up
   * rounding. For example, fare 5.00, paid 2.00 and extras 1.50 give 4.50.
   */
  @Subscribe public void handleExtraListUpdated(FareExtraEvent event) {
    updateExtrasList(event.getExtraList());
    mTotalExtraCharge = event.getTotalCharge();
    // Setup the Extras Total Price
    String[] totalExtraChargeArr = CurrencyFormatter.convertToStringArr(mTotalExtraCharge);
    mExtraFareTotalCharge.setText(totalExtraChargeArr[0]);
    mExtraFareTotalChargeDecimal.setText(totalExtraChargeArr[1]);

    // Setup the updated Fare Price
    BigDecimal updatedFarePrice = mCustomer.getFarePrice().subtract(mCustomer.getPaidTotal()).add(mTotalExtraCharge).setScale(2, BigDecimal.ROUND_HALF_UP);
    // Overpayment is shown as zero. For example, fare 5.00, paid 7.00 and extras 1.50 give -0.50,
    // which is displayed as 0.00.
    if(updatedFarePrice.compareTo(BigDecimal.ZERO) < 0) {
      updatedFarePrice = BigDecimal.ZERO;
    }

    setFarePrice(updatedFarePrice);
  }

  /**
   * Prevents pressing the back button on the hardware
   */
  @Override public void onBackPressed() {}

  /**
   * Sets the total fare price to the view
   *
   * @param totalFarePrice The total fare price of the customer
   */
  private void setFarePrice(BigDecimal totalFarePrice) {

    String[] farePriceArr = CurrencyFormatter.convertToStringArr(totalFarePrice);

    mFarePriceTV.setText(farePriceArr[0]);
    mFarePriceDecimalTV.setText(farePriceArr[1]);
  }

  /**
   * Sets the view for the extras list. If there is no extras for this customer,
   * sets the default view for the extras
   */
  private void setFareExtraSelection() {
    // The selection adapter is given the customer's extras only when there are some; with none, it
    // gets the default selection list.
    if (extraArrayList.size() > 0) {
      mExtraSelections = mDataHelper.getExtraSelection(this, extraArrayList);
      mExtraSelectionAdapter = new ExtraSelectionListViewAdapter(this, mExtraSelections, extraArrayList);
    } else {
      mExtraSelections = mDataHelper.getExtraSelection(this);
      mExtraSelectionAdapter = new ExtraSelectionListViewAdapter(this, mExtraSelections);
    }

    mExtraSelectionListView.setAdapter(mExtraSelectionAdapter);
  }

  /**
   * Inits the extras list view with the extras of the customer
   */
  private void initExtrasList() {
    mExtraAdapter = new ExtrasListViewAdapter(this, extraArrayList);
    mExtraListView.setAdapter(mExtraAdapter);
    // Disabled because this list only displays the chosen extras.
    mExtraListView.setEnabled(false);

    // Setup the Extras Total Price
    String[] totalExtraChargeArr = CurrencyFormatter.convertToStringArr(mTotalExtraCharge);
    mExtraFareTotalCharge.setText(totalExtraChargeArr[0]);
    mExtraFareTotalChargeDecimal.setText(totalExtraChargeArr[1]);
  }

  /**
   * Updates the extras list view with the extras of the customer
   *
   * @param extraList The list of extras of the customer
   */
  private void updateExtrasList(ArrayList<Extra> extraList) {
    // The list is refilled in place because the adapter holds this same instance. Assigning a new
    // list would leave the adapter showing the old contents.
    extraArrayList.clear();
    extraArrayList.addAll(extraList);
    mExtraAdapter.notifyDataSetChanged();
  }

  /**
   * Returns the user to HomeActivity with customer's extras and payment data (if any)
   */
  private void returnToHomeWithCustomerUpdate() {
    //Back to HomeActivity
    HomeActivity.returnWithCustomerUpdate(this, mCustomer);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }
}
