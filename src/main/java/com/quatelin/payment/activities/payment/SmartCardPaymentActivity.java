/*
 * Runs the smart-card payment screen for one customer: it shows the fare and the extras, binds the
 * card reader service and, once connected, asks the reader to poll for the customer's stored card.
 * The poll result drives one ViewFlipper between the waiting, verified and unverified layouts and
 * a second flipper between the matching buttons. Pressing next records a debit payment, lowers the
 * stored balance and returns the updated customer home, while cancel or a cancelled poll returns
 * without paying. The reader connection and the polling subscription are shared state that the
 * cancel path and onDestroy both tear down.
 */
package com.quatelin.payment.activities.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quatelin.payment.activities.HomeActivity;
import com.quatelin.payment.adapters.ExtrasListViewAdapter;
import com.quatelin.payment.data.DBHandler;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Extra;
import com.quatelin.payment.models.Payment;
import com.quatelin.payment.models.SmartCard;
import com.quatelin.payment.util.CurrencyFormatter;
import com.quatelin.payment.util.SmartCardReader;
import com.quatelin.payment.util.SmartCardReaderConnection;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.parceler.Parcels;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import routematch.payment.R;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

public class SmartCardPaymentActivity extends Activity {

    /**
     * Set while a poll is running and cleared when the poll terminates or is cancelled, so a
     * non-null value marks a live poll.
     */
    private Subscription mCardPollingSubscription;
    private SmartCardReaderConnection mReaderServiceConnection;
    private GifDrawable mGifDrawable;

    private DBHandler mDBHandler;
    private Customer mCustomer;
    private SmartCard mSmartCard;
    private SmartCard mTestSmartCard;

    private ExtrasListViewAdapter mExtraAdapter;
    private ArrayList<Extra> mExtraArrayList;
    /**
     * Both totals come from the customer as passed in; they are read once in onCreate and not
     * recalculated.
     */
    private BigDecimal mTotalFarePrice;
    private BigDecimal mTotalExtraCharge;

    @Bind(R.id.view_flipper)
    ViewFlipper viewFlipper;

    @Bind(R.id.smart_card_btn_layout)
    ViewFlipper viewFlipperBtn;

    @Bind(R.id.smart_card_success_gif)
    GifImageView mSmartCardSuccessGIV;

    @Bind(R.id.next)
    Button mNext;

    @Bind(R.id.cancel)
    Button mCancel;

    @Bind(R.id.cancel_retry)
    Button mCancelRetryBtn;

    @Bind(R.id.retry_btn)
    Button mRetryBtn;

    @Bind(R.id.extras_total)
    TextView mExtraFareTotalCharge;

    @Bind(R.id.extras_total_decimal)
    TextView mExtraFareTotalChargeDecimal;

    @Bind(R.id.fare_price)
    TextView mFarePriceTV;

    @Bind(R.id.fare_price_decimal)
    TextView mFarePriceDecimalTV;

    @Bind(R.id.extras_list)
    ListView mExtraListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_smart_card);
        ButterKnife.bind(this);

        // Requires the starting intent to carry a Parcel-wrapped customer under the key Customer
        // and a smart card stored for that user id; onCreate dereferences both directly.
        mCustomer = Parcels.unwrap(getIntent().getExtras().getParcelable("Customer"));
        mDBHandler = DBHandler.getInstance();
        mSmartCard = mDBHandler.getSmartCard(mCustomer.getUserId());

        // copy of the stored card's credentials, used when polling the reader
        mTestSmartCard = new SmartCard();
        mTestSmartCard.setKeyB(mSmartCard.getKeyB());
        mTestSmartCard.setKeyA(mSmartCard.getKeyA());
        mTestSmartCard.setIv(mSmartCard.getIv());
        mTestSmartCard.setSecret(mSmartCard.getSecret());
        mTestSmartCard.setAccessCode(mSmartCard.getAccessCode());
        mTestSmartCard.setId(mSmartCard.getId());

        // Copies the customer's extras into a new list, so the adapter holds a list object
        // separate from the customer's.
        mExtraArrayList = new ArrayList<>(mCustomer.getExtrasList());
        mTotalFarePrice = mCustomer.getSummarizedFarePrice();
        mTotalExtraCharge = mCustomer.getTotalExtraPrice();

        setFarePrice(mTotalFarePrice);
        initExtrasList();

        // Polling can only start once the service is connected, so the first read is triggered
        // from onServiceConnected rather than from onCreate.
        mReaderServiceConnection = new SmartCardReaderConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                super.onServiceConnected(name, service);
                startReadingCard();
            }
        };
        bindService(new Intent(this, SmartCardReader.class),
                mReaderServiceConnection, Context.BIND_AUTO_CREATE);

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReaderServiceConnection.getSmartCardReader().setDisplayToReady().subscribe();
                // The amount paid is the fare capped at the balance: with a fare of 5.00 and a
                // balance of 3.00 the payment is 3.00 and the new balance 0.00; with a balance of
                // 10.00 it is 5.00 and the new balance 5.00.
                BigDecimal farePaymentAmount = mTotalFarePrice;
                // prevent an over-payment that results in a negative balance
                if (mCustomer.getBalance().compareTo(mTotalFarePrice) < 0) {
                    farePaymentAmount = mCustomer.getBalance();
                }
                // record the payment made with the card
                Payment payment = new Payment(farePaymentAmount.doubleValue(),
                        getString(R.string.smart_card),
                        mTestSmartCard.getId(),
                        getString(R.string.debit));
                // The payment is added to the in-memory customer, while the balance change goes
                // through mDBHandler with the newly computed value.
                mCustomer.addPayment(payment);
                // subtract paid amount from mCustomer balance
                BigDecimal updatedBalance = mCustomer.getBalance().subtract(farePaymentAmount);
                mDBHandler.updateCustomerBalance(mCustomer, updatedBalance);
                returnToHomeWithCustomerUpdate();
            }
        });

        // Retry shows the waiting layout before starting a new poll, so the screen matches the
        // reader, which is set to validating.
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transitionToPollingDisplay();
                startReadingCard();
            }
        });
    }

    /**
     * Leaving the screen happens only through cancel, next or a cancelled poll, each of which ends
     * in returnToHomeWithCustomerUpdate.
     */
    @Override
    public void onBackPressed() {
        // do not allow back behavior
    }

    @Override
    protected void onDestroy() {
        // Polling is cancelled before unbinding, while the reader can still be reached through the
        // connection.
        super.onDestroy();
        cancelCardPolling();
        unbindService(mReaderServiceConnection);
    }

    /**
     * Takes a View so it matches the signature of a layout click handler; it stops any poll and
     * returns the customer with no payment added.
     */
    public void cancel(View view) {
        cancelCardPolling();
        returnToHomeWithCustomerUpdate();
    }

    private void setFarePrice(BigDecimal totalFarePrice) {
        // Index 0 and index 1 of the formatter's result fill the main and decimal text views, so
        // the array must have at least two elements.
        String[] farePriceArr = CurrencyFormatter.convertToStringArr(totalFarePrice);
        mFarePriceTV.setText(farePriceArr[0]);
        mFarePriceDecimalTV.setText(farePriceArr[1]);
    }

    private void startReadingCard() {
        // Polling starts only after the reader's display has switched to validating, because
        // pollForSmartCard is subscribed inside the completion action of that call.
        mReaderServiceConnection.getSmartCardReader().setDisplayToValidating().subscribe(new Action0() {
            @Override
            public void call() {
                mCardPollingSubscription = mReaderServiceConnection.getSmartCardReader()
                        .pollForSmartCard(mTestSmartCard)
                        .doAfterTerminate(new Action0() {
                            @Override
                            public void call() {
                                mCardPollingSubscription = null;
                            }
                        })
                        .subscribe(new Action1<SmartCardReader.CardPollResult>() {
                            @Override
                            public void call(SmartCardReader.CardPollResult cardPollResult) {
                                // A read card moves to the verified layout, a cancelled poll goes
                                // home, and an invalid or missing card shows the retry layout; a
                                // result matching none of these changes nothing on screen.
                                if (cardPollResult.isRead()) {
                                    mReaderServiceConnection.getSmartCardReader().setDisplayToCardFound().subscribe();
                                    transitionToVerifiedDisplay();
                                } else {
                                    if (cardPollResult.isCancelled()) {
                                        mReaderServiceConnection.getSmartCardReader().setDisplayToReady().subscribe();
                                        returnToHomeWithCustomerUpdate();
                                    } else if (cardPollResult.isInvalid() || cardPollResult.isNotFound()) {
                                        mReaderServiceConnection.getSmartCardReader().setDisplayToFailed(true).subscribe();
                                        transitionToRetryDisplay();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An error in the poll is handled like a failed read: the reader
                                // shows failure and the retry layout appears.
                                Timber.e("Failed to read the smartcard.");
                                mReaderServiceConnection.getSmartCardReader().setDisplayToFailed(true).subscribe();
                                transitionToRetryDisplay();
                            }
                        });
            }
        });
    }

    private void cancelCardPolling() {
        // The reader, once connected, is told to stop and its display is reset before the local
        // subscription is dropped.
        if (mReaderServiceConnection.isBound()) {
            mReaderServiceConnection.getSmartCardReader().cancelSmartCardPolling();
            mReaderServiceConnection.getSmartCardReader().setDisplayToReady().subscribe();
        }
        if (mCardPollingSubscription != null && !mCardPollingSubscription.isUnsubscribed()) {
            mCardPollingSubscription.unsubscribe();
            mCardPollingSubscription = null;
        }
    }

    private void transitionToPollingDisplay() {
        // Each transition finds the child by id and looks up its index, so the order of children
        // inside the flippers does not matter.
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.smart_card_waiting_layout)));
        viewFlipperBtn.setDisplayedChild(viewFlipperBtn.indexOfChild(findViewById(R.id.cancel)));
    }

    private void transitionToRetryDisplay() {
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.smart_card_unverified_layout)));
        viewFlipperBtn.setDisplayedChild(viewFlipperBtn.indexOfChild(findViewById(R.id.retry)));
    }

    private void transitionToVerifiedDisplay() {
        try {
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.smart_card_verified_layout)));

            // The animation is loaded anew on each verified transition and its loop count is set
            // to 1, so it plays a single time.
            mGifDrawable = new GifDrawable(getResources(), R.drawable.smarcard_success);
            mSmartCardSuccessGIV.setImageDrawable(mGifDrawable);
            mGifDrawable.setLoopCount(1);

            viewFlipperBtn.setDisplayedChild(viewFlipperBtn.indexOfChild(findViewById(R.id.next)));
        } catch (IOException e) {
        }
    }

    private void initExtrasList() {
        mExtraAdapter = new ExtrasListViewAdapter(this, mExtraArrayList);
        mExtraListView.setAdapter(mExtraAdapter);
        // The list is disabled so its rows show the extras without reacting to touch.
        mExtraListView.setEnabled(false);

        String[] totalExtraChargeArr = CurrencyFormatter.convertToStringArr(mTotalExtraCharge);
        mExtraFareTotalCharge.setText(totalExtraChargeArr[0]);
        mExtraFareTotalChargeDecimal.setText(totalExtraChargeArr[1]);
    }

    private void returnToHomeWithCustomerUpdate() {
        // The fade animations replace the default transition into the home screen.
        HomeActivity.returnWithCustomerUpdate(this, mCustomer);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
