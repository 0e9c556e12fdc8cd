/*
 * Runs a networked smart card reader as a bound Android service and exposes its operations as
 * RxJava Completables and Singles. Each of these subscribes on one HandlerThread, so reader
 * commands never run in parallel, and reports back on the main thread. The display methods build a
 * list of LED, LCD and buzzer command strings and send them in order over the shared TCP client.
 * pollForSmartCard posts a chain of PollIteration runnables on that thread. The first iteration
 * configures the reader, and each iteration polls once and posts the next until a card appears;
 * then the card's blocks are read, decrypted with AES and compared with the expected card id. A
 * Polling token shared with the running chain lets a newer poll or cancelSmartCardPolling stop it,
 * and the chain then reports CANCELLED.
 */
package com.quatelin.payment.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.quatelin.payment.models.SmartCard;
import com.quatelin.rmpay.cardutilities.AESEncryption;
import com.quatelin.rmpay.cardutilities.CardUtilitiesException;
import com.quatelin.rmpay.reader.acr122l.CardCommands;
import com.quatelin.rmpay.reader.acr122l.CardPollingResponseComponents;
import com.quatelin.rmpay.reader.acr122l.MifareResponseComponents;
import com.quatelin.rmpay.reader.acr122l.MifareResponseUtilities;
import com.quatelin.rmpay.reader.acr122l.ReaderCommands;
import com.quatelin.rmpay.reader.acr122l.ReaderResponse;
import com.quatelin.rmpay.reader.acr122l.ResponseComponents;
import com.quatelin.rmpay.reader.acr122l.utils.Letters;
import com.quatelin.rmpay.tcpipclient.APDUResponse;
import com.quatelin.rmpay.tcpipclient.ITCPClient;
import com.quatelin.rmpay.tcpipclient.TCPClient;
import com.quatelin.rmpay.tcpipclient.TCPIPClientException;

import java.util.ArrayList;
import java.util.List;

import routematch.payment.R;
import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.schedulers.HandlerScheduler;
import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

public class SmartCardReader extends Service {

    /**
     * Sector passed to key A authentication. In the MIFARE Classic 1K layout sector 1 spans blocks
     * 04 to 07, which is why the block constants below use those absolute block numbers.
     */
    private static final int RMPAY_CARD_SECTOR = 1;
    private static final String RMPAY_CARD_SECTOR_BLOCK_1 = "04";
    private static final String RMPAY_CARD_SECTOR_BLOCK_2 = "05";
    private static final String RMPAY_CARD_SECTOR_BLOCK_3 = "06";
    private static final String RMPAY_CARD_SECTOR_BLOCK_4 = "07";
    /**
     * Used as the Log tag, and prefixed onto several Timber messages.
     */
    private static String LOG_TAG = "SMARTCARD";
    /**
     * Every command here targets SAM interface ONE; the same value selects the end marker that
     * sendCommand passes to the TCP client.
     */
    private static final ReaderCommands.SAMInterface SAM_INTERFACE = ReaderCommands.SAMInterface.ONE;
    // Blocks holding the encrypted card value; block 07 is not part of it
    private static final String[] CARD_BLOCKS = {RMPAY_CARD_SECTOR_BLOCK_1,
            RMPAY_CARD_SECTOR_BLOCK_2,
            RMPAY_CARD_SECTOR_BLOCK_3};
    /**
     * Written only inside tryToValidateCard, which runs on the handler thread; both fields are
     * reset at the start of each validation pass.
     */
    private boolean mIsAuthenticated;
    /**
     * The handler, its thread and the scheduler are created together in onCreate and serialize all
     * reader I/O through one looper.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private HandlerScheduler mHandlerScheduler;
    private SettingUtil mSettings;
    /**
     * One connection shared by every command. sendCommand opens it on demand and onDestroy closes
     * it.
     */
    private ITCPClient mClient;
    private String mBlockEncryptedValue;
    /**
     * Token of the most recent poll. pollForSmartCard replaces it, and it is cleared when that
     * poll terminates or is cancelled.
     */
    private Polling mPolling;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOG_TAG, "Service starting.");

        mClient = new TCPClient();
        mSettings = SettingUtil.getInstance(this);
        // The thread must be started before getLooper is called, because a Handler can only be
        // built on a running looper.
        mHandlerThread = new HandlerThread("SmartCardReader");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mHandlerScheduler = HandlerScheduler.from(mHandler);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.d(LOG_TAG, "Service terminating.");
        // After this the looper stops, so iterations posted later never run and an open poll never
        // emits. The reader's connection is closed with the service.
        mHandlerThread.quitSafely();
        try {
            mClient.finishCommunications();
        } catch (TCPIPClientException e) {
            Timber.e("Failed to disconnect from the smartcard reader, Message=Error:%s", e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(LOG_TAG, "Service binding.");

        // Clients in the same process call getService on this binder to reach the service instance
        // directly.
        return new LocalBinder();
    }

    /**
     * Opens the TCP connection on the handler thread and completes on the main thread, or emits
     * the TCPIPClientException as an error.
     */
    public Completable connectCardReader() {
        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(Completable.CompletableSubscriber subscriber) {
                try {
                    connect();
                    subscriber.onCompleted();
                } catch (TCPIPClientException e) {
                    Timber.e("Failed to connect to the smartcard reader, Message=Error:%s",e.getMessage());
                    subscriber.onError(e);
                }
            }
        }).compose(applySchedulersToCompletable());
    }

    public Completable setDisplayToReady() {
        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(Completable.CompletableSubscriber subscriber) {
                List<String> commands= new ArrayList<String>();
                String command = ReaderCommands.setLEDLightsOn(SAM_INTERFACE);
                commands.add(command);
                command = ReaderCommands.setLEDLight(SAM_INTERFACE, ReaderCommands.LED_READY);
                commands.add(command);
                command = ReaderCommands.setLCDBacklightOn(SAM_INTERFACE);
                commands.add(command);
                command = ReaderCommands.clearLCDDisplay(SAM_INTERFACE);
                commands.add(command);
                // The text is upper-cased before it is converted to the reader's letter codes. Its
                // length goes along as a two-digit code; for example, a seven-character message
                // gives "07".
                String cmdString = getString(R.string.card_reader_status_ready);
                command = ReaderCommands.displayAsciiMessageSetA(
                        SAM_INTERFACE,
                        ReaderCommands.FontEmphasis.NORMAL,
                        ReaderCommands.LineNumber.LINE1,
                        Letters.convertToCode(cmdString.toUpperCase()),
                        getLengthCodeByString(cmdString)
                );
                commands.add(command);

                // Observable.from has no scheduler here, so it emits synchronously on the handler
                // thread and every command is sent before onCompleted below.
                Observable.from(commands)
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                APDUResponse response = null;
                                try {
                                    response = sendCommand(s);
                                } catch (TCPIPClientException e) {
                                }
                                Log.i(LOG_TAG, "Command Successful? : " + APDUResponse.extractCommandStatus(
                                        SAM_INTERFACE,
                                        response));
                            }
                        });
                // Completion is signalled even when a send failed, because send errors in the loop
                // above are only logged.
                subscriber.onCompleted();
            }
        }).compose(applySchedulersToCompletable());
    }

    /**
     * Same sequence as the ready display but with the progress LED and without the backlight
     * command.
     */
    public Completable setDisplayToValidating() {
        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(Completable.CompletableSubscriber subscriber) {
                List<String> commands= new ArrayList<String>();
                String command = ReaderCommands.setLEDLightsOn(SAM_INTERFACE);
                commands.add(command);
                command = ReaderCommands.setLEDLight(SAM_INTERFACE, ReaderCommands.LED_PROGRESS);
                commands.add(command);
                command = ReaderCommands.clearLCDDisplay(SAM_INTERFACE);
                commands.add(command);
                String cmdString = getString(R.string.card_reader_status_validating);
                command = ReaderCommands.displayAsciiMessageSetA(
                        SAM_INTERFACE,
                        ReaderCommands.FontEmphasis.NORMAL,
                        ReaderCommands.LineNumber.LINE1,
                        Letters.convertToCode(cmdString.toUpperCase()),
                        getLengthCodeByString(cmdString)
                );
                commands.add(command);

                Observable.from(commands)
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                APDUResponse response = null;
                                try {
                                    response = sendCommand(s);
                                } catch (TCPIPClientException e) {
                                }
                                Log.i(LOG_TAG, "PROGRESS Command Successful? : " + APDUResponse.extractCommandStatus(
                                        SAM_INTERFACE,
                                        response));
                            }
                        });
                subscriber.onCompleted();
            }
        }).compose(applySchedulersToCompletable());
    }

    /**
     * Error display. When beep is true the buzzer command goes first, so the beep comes before the
     * error LED and message.
     */
    public Completable setDisplayToFailed(final boolean beep) {
        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(Completable.CompletableSubscriber subscriber) {
                List<String> commands= new ArrayList<String>();
                if(beep) {
                    String command = ReaderCommands.soundBuzzer(SAM_INTERFACE, ReaderCommands.BUZZER_SHORT_SINGLE);
                    commands.add(command);
                }
                String command = ReaderCommands.setLEDLightsOn(SAM_INTERFACE);
                commands.add(command);
                command = ReaderCommands.setLEDLight(SAM_INTERFACE, ReaderCommands.LED_ERROR);
                commands.add(command);
                command = ReaderCommands.clearLCDDisplay(SAM_INTERFACE);
                commands.add(command);
                String cmdString = getString(R.string.card_reader_status_error);
                command = ReaderCommands.displayAsciiMessageSetA(
                        SAM_INTERFACE,
                        ReaderCommands.FontEmphasis.NORMAL,
                        ReaderCommands.LineNumber.LINE1,
                        Letters.convertToCode(cmdString.toUpperCase()),
                        getLengthCodeByString(cmdString)
                );
                commands.add(command);

                Observable.from(commands)
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                APDUResponse response = null;
                                try {
                                    response = sendCommand(s);
                                } catch (TCPIPClientException e) {
                                }
                                Log.i(LOG_TAG, "Command Successful? : " + APDUResponse.extractCommandStatus(
                                        SAM_INTERFACE,
                                        response));
                            }
                        });
                subscriber.onCompleted();
            }
        }).compose(applySchedulersToCompletable());
    }

    /**
     * Unlike the other display methods, the buzzer goes last and the commands are queued to run later.
     */
    public Completable setDisplayToCardFound() {
        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(Completable.CompletableSubscriber subscriber) {
                List<String> commands= new ArrayList<String>();
                // No LEDs-on command is sent here; only the ready LED is set before the authorized
                // message.
                String command = ReaderCommands.setLEDLight(SAM_INTERFACE, ReaderCommands.LED_READY);
                commands.add(command);
                command = ReaderCommands.clearLCDDisplay(SAM_INTERFACE);
                commands.add(command);
                String cmdString = getString(R.string.card_reader_status_authorized);
                command = ReaderCommands.displayAsciiMessageSetA(
                        SAM_INTERFACE,
                        ReaderCommands.FontEmphasis.NORMAL,
                        ReaderCommands.LineNumber.LINE1,
                        Letters.convertToCode(cmdString.toUpperCase()),
                        getLengthCodeByString(cmdString)
                );
                commands.add(command);
                // Appended last, so the beep follows the message on the LCD.
                command = ReaderCommands.soundBuzzer(SAM_INTERFACE, ReaderCommands.BUZZER_SHORT_SINGLE);
                commands.add(command);

                // Because of subscribeOn, onCompleted below fires without waiting for these sends.
                // They are queued on the handler thread, so they never overlap a poll's commands.
                Observable.from(commands)
                        .subscribeOn(mHandlerScheduler)
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                APDUResponse response = null;
                                try {
                                    response = sendCommand(s);
                                } catch (TCPIPClientException e) {
                                }
                                Log.i(LOG_TAG, "Command Successful? : " + APDUResponse.extractCommandStatus(
                                        SAM_INTERFACE,
                                        response));
                            }
                        });
                subscriber.onCompleted();
            }
        }).compose(applySchedulersToCompletable());
    }

    /**
     * The previous poll is cancelled and the new token installed when this method is called, not
     * when the Single is subscribed. The old chain then emits CANCELLED at its next check.
     */
    public Single<CardPollResult> pollForSmartCard(final SmartCard smartCard) {

        if (mPolling != null) {
            mPolling.cancel();
        }

        final Polling polling = new Polling();

        mPolling = polling;

        return Single.create(new Single.OnSubscribe<CardPollResult>() {
            @Override
            public void call(SingleSubscriber<? super CardPollResult> subscriber) {

                Timber.i(LOG_TAG, "Polling for a card");

                // Only the first iteration is posted here; iterate posts each later one. The
                // Single gets exactly one result, from whichever iteration finishes the poll.
                mHandler.post(new PollIteration(smartCard, polling, subscriber));
            }
        }).compose(this.<CardPollResult>applySchedulersToSingle()).doAfterTerminate(new Action0() {
            @Override
            public void call() {
                // Clears the field only if it still holds this poll's token, so a newer poll
                // started in the meantime keeps its own. This runs on the main thread, after
                // observeOn.
                if (mPolling != null && mPolling == polling) {
                    mPolling = null;
                }
            }
        });
    }

    /**
     * Marks the current token cancelled. The running chain notices at its next check and emits
     * CANCELLED; with no active poll this does nothing.
     */
    public void cancelSmartCardPolling() {
        if (mPolling != null) {
            mPolling.cancel();
            mPolling = null;
        }
    }

    /**
     * Sends a read command for sectorBlock and decodes the block bytes to ASCII. cardSector
     * appears only in the log line; the block is addressed by sectorBlock. Returns null when the
     * reply cannot be split into response components.
     */
    private String readBlock(ReaderCommands.SAMInterface samInterface, String polledCardNumber, int cardSector,
                             String sectorBlock, CardCommands.CardType cardType) throws TCPIPClientException {
        String encryptedBlockValue = null;
        Log.d(LOG_TAG, "Read sector: " + cardSector + " block: " + sectorBlock);
        String command = CardCommands.getReadBlock(samInterface, polledCardNumber, sectorBlock, CardCommands.CardType.MIFARE_CLASSIC_1K);
        APDUResponse response = sendCommand(command);
        Log.i(LOG_TAG, "Command Successful? : " + ReaderCommands.extractCommandStatus(
                samInterface,
                response.getCommandResponse()));
        String responseBlock = ReaderCommands.getCommandResponse(samInterface, response.getCommandResponse());
        ResponseComponents responseComponents = ReaderResponse.getResponseComponents(samInterface, responseBlock);

        Log.i(LOG_TAG, "Command Response: " + responseBlock);

        if (responseComponents != null) {
            MifareResponseComponents responseComps = MifareResponseUtilities.getResponseDataComponents(responseComponents.getResponseData());
            encryptedBlockValue = MifareResponseUtilities.getBlockValueAscii(responseComps.getBlockValue());
            Log.i(LOG_TAG, "Response Block (Ascii): " + encryptedBlockValue);
        }
        return encryptedBlockValue;
    }

    /**
     * Decrypts the concatenated block text with the card's secret and IV and returns true only
     * when the plaintext equals cardId exactly. A decryption failure is logged and yields false,
     * so it becomes CARD_INVALID, not an error.
     */
    private boolean authenticateCard(String encryptedValue, String encryptionSecret, String encryptionIV, String cardId){
        try{
            AESEncryption encryption = new AESEncryption();
            encryption.setGeneratedSecretKey(encryptionSecret);
            encryption.setGeneratedIV(encryptionIV);
            String cardNumber = encryption.decrypt(encryptedValue);
            if(cardNumber.equals(cardId)){
                Timber.i("The smartcard is read, Message=Card_Number:%s",cardNumber);
                return true;
            }
        } catch (CardUtilitiesException e) {
            Timber.e("Failed to decrypt the card due to %s",e.getCause());
        }

        return false;
    }

    /**
     * Reads IP, port and timeout from settings, falling back to the resource defaults, then opens
     * the TCP client with that timeout.
     */
    private void connect() throws TCPIPClientException {

        String serverIP = mSettings.getSetting(getString(R.string.key_card_reader_ip_addr), getString(R.string
                .card_reader_ip_addr));
        int serverPort = Integer.valueOf(mSettings.getSetting(
                getString(R.string.key_card_reader_port),
                getString(R.string.card_reader_port)));
        Timber.i("Timeout is set to %s",Integer.valueOf(mSettings.getSetting(getString(R.string.key_card_reader_timeout),
                getString(R.string.card_reader_timeout))));

        // Start TCP/IP Client connected to server as defined in settings
        mClient.startCommunications(serverIP, serverPort,
                Integer.valueOf(mSettings.getSetting(getString(R.string.key_card_reader_timeout),
                        getString(R.string.card_reader_timeout))));
        Timber.i("TCP/IP client service connected to server: " + serverIP + ":" + serverPort);
    }

    /**
     * Connects lazily when the client is not connected, so any command can be the first one sent.
     * The reply is read up to READER_SAM_RESPONSE_BYTE_LENGTH bytes or the interface's end marker.
     * Connection or send failures surface as TCPIPClientException.
     */
    private APDUResponse sendCommand(String message) throws TCPIPClientException {

        if (!mClient.isConnected()) {
            connect();
        }

        APDUResponse response = mClient.sendMessage(message, ReaderCommands.READER_SAM_RESPONSE_BYTE_LENGTH, ReaderCommands.getSAMInterfaceEndMarker(
                SAM_INTERFACE
        ));
        Log.i(LOG_TAG, "Command Successful? : " + ReaderCommands.extractCommandStatus(
                SAM_INTERFACE,
                response.getCommandResponse()));
        Log.i(LOG_TAG, "Command Response: " + ReaderCommands.getCommandResponse(
                SAM_INTERFACE,
                response.getCommandResponse()));

        return response;
    }

    /**
     * Gives the message length as a zero-padded decimal: "OK" gives "02", and 12 characters give
     * "12". An empty string gives "00", and 100 or more characters give three digits.
     */
    private String getLengthCodeByString(String cmdString)
    {
        String lengthStr;
        int length=cmdString.length();
        if(length<10)
        {
           lengthStr="0"+ String.valueOf(length);
        }
        else
        {
            lengthStr=String.valueOf(length);
        }
        return lengthStr;
    }

    /**
     * Result of one poll. CARD_FOUND means the decrypted value matched the card id, CARD_INVALID
     * that it did not, and CANCELLED that the token was cancelled. Reader and network failures
     * arrive as onError instead.
     */
    public enum CardPollResult {
        CANCELLED,
        CARD_NOT_FOUND,
        CARD_INVALID,
        CARD_FOUND;

        public boolean isCancelled() {
            return this == CANCELLED;
        }

        public boolean isNotFound() {
            return this == CARD_NOT_FOUND;
        }

        public boolean isInvalid(){
            return this == CARD_INVALID;
        }

        public boolean isRead() {
            return this == CARD_FOUND;
        }
    }

    /**
     * Subscribes on the handler thread and delivers on the main thread. Because the method is
     * generic, callers pass the type explicitly, as in this.<CardPollResult>.
     */
    private <T> Single.Transformer<T, T> applySchedulersToSingle() {

        return new Single.Transformer<T, T>() {
            @Override
            public Single<T> call(Single<T> single) {

                return single.subscribeOn(mHandlerScheduler).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Completable counterpart of applySchedulersToSingle, with the same thread split.
     */
    private Completable.CompletableTransformer applySchedulersToCompletable() {

        return new Completable.CompletableTransformer() {
            @Override
            public Completable call(Completable completable) {

                return completable.subscribeOn(mHandlerScheduler).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * One polling attempt. The card, token and subscriber are carried unchanged to the next
     * attempt, while the detected UID and target number belong to this attempt alone. mOccurrence
     * counts attempts, starting at 0.
     */
    private class PollIteration implements Runnable {

        private final int mOccurrence;
        private final SmartCard mSmartCard;
        private final Polling mPolling;
        private final SingleSubscriber<CardPollResult> mSubscriber;
        private String mPolledCardUID;
        private String mPolledCardNumber;
        private boolean mCardFound;

        /**
         * Takes a raw SingleSubscriber, so the one from Single.OnSubscribe, typed with a wildcard,
         * can be passed through unchecked.
         */
        public PollIteration(SmartCard smartCard, Polling polling, SingleSubscriber subscriber) {
            this(0, smartCard, polling, subscriber);
        }

        private PollIteration(int occurrence, SmartCard smartCard, Polling polling,
                              SingleSubscriber<CardPollResult> subscriber) {
            mPolling = polling;
            mSmartCard = smartCard;
            mOccurrence = occurrence;
            mSubscriber = subscriber;
        }

        @Override
        public void run() {

            // Cancellation is checked before any reader command, after initialization, after
            // detection and before reporting the final result.
            if (checkIfCancelledAndNotify()) return;

            // Only the first attempt sets the baud rate and the polling timeout; later attempts
            // reuse that configuration. When either step fails, the subscriber has already
            // received onError and the chain stops here.
            if (requiresInitialization()) {
                if (!tryToSetDeviceBaudRate()) return;
                if (!tryToSetDeviceTimeoutAndRetry()) return;
                if (checkIfCancelledAndNotify()) return;
            }

            tryToDetectAndValidateCard();
        }

        private boolean requiresInitialization() {
            return mOccurrence == 0;
        }

        /**
         * Returns true when cancelled so the caller stops. CANCELLED is emitted only while the
         * subscriber is still subscribed.
         */
        private boolean checkIfCancelledAndNotify() {
            if (mPolling.isCancelled()) {
                if (!mSubscriber.isUnsubscribed()) {
                    mSubscriber.onSuccess(CardPollResult.CANCELLED);
                }
                return true;
            }
            return false;
        }

        /**
         * Returns true so tryToValidateCard can return it directly as its success result.
         */
        private boolean notifySuccess(CardPollResult cardPollResult) {
            if (!mSubscriber.isUnsubscribed()) {
                mSubscriber.onSuccess(cardPollResult);
            }
            return true;
        }

        private boolean notifyErrorOccurred() {

            return notifyErrorOccurred(new Exception("An error occurred while polling for smart cards."));
        }

        /**
         * Returns false so callers can write return notifyErrorOccurred(...) as their failure
         * result.
         */
        private boolean notifyErrorOccurred(Throwable error) {
            if (!mSubscriber.isUnsubscribed()) {
                mSubscriber.onError(error);
            }
            return false;
        }

        private boolean tryToSetDeviceBaudRate() {
            // Sets the reader's serial link to 9600 baud; this is part of the first attempt's
            // setup only.
            return sendCommandAndNotifyOnFailure(ReaderCommands.setDeviceBaudRate(ReaderCommands.SerialBaudRate.BAUD_9600));
        }

        private boolean tryToSetDeviceTimeoutAndRetry() {
            // Sends the reader's card polling timeout command; a failed status ends the poll with
            // onError.
            return sendCommandAndNotifyOnFailure(CardCommands.getCardPollingTimeoutCommand(SAM_INTERFACE));
        }

        /**
         * Validation runs only after a card has been detected, and a cancel that arrives between
         * the two steps still wins.
         */
        private void tryToDetectAndValidateCard(){
            if (tryToDetectCard()) {
                if (checkIfCancelledAndNotify()) return;
                tryToValidateCard();
            }
        }

        /**
         * Sends one Type A polling command. When a tag is found it stores the UID and target
         * number and returns true. With no tag it schedules the next attempt and returns false. A
         * failed status, an unparseable reply or a transport error ends the poll with onError.
         */
        private boolean tryToDetectCard() {
            try {
                APDUResponse response;
                CardPollingResponseComponents cardPollComps;
                CardCommands.CardTagType cardTagType = CardCommands.CardTagType.TYPE_A;
                String responseBlock;
                ResponseComponents responseComponents = null;
                String command = CardCommands.getCardPollingCommand(SAM_INTERFACE, cardTagType);

                response = sendCommand(command);

                if (!isCommandSuccessful(response)) return notifyErrorOccurred();

                Log.i(LOG_TAG, "Polling Command Successful! : " + ReaderCommands.extractCommandStatus(SAM_INTERFACE, response.getCommandResponse()));

                responseBlock = ReaderCommands.getCommandResponse(SAM_INTERFACE,
                        response.getCommandResponse());
                if (responseBlock != null) {
                    responseComponents = ReaderResponse.getResponseComponents(SAM_INTERFACE, responseBlock);
                }
                if(responseComponents == null){
                    return notifyErrorOccurred();
                }
                if (responseComponents != null) {

                    Timber.i(LOG_TAG + " Command Error: %s", responseComponents.getbError());
                    Timber.i(LOG_TAG + " Command Error Description: %s", ReaderResponse.getCardReaderErrorDescription(responseComponents.getbError()));
                    Timber.i(LOG_TAG + " Command Status: %s", responseComponents.getbStatus());
                    Timber.i(LOG_TAG + " Command Message Code: %s",responseComponents.getMessageCode());

                    cardPollComps = ReaderResponse.getCardPollingResponseComponents(
                            responseComponents.getResponseData());
                    Log.i(LOG_TAG, "Command Response: " + ReaderCommands.getCommandResponse(
                            SAM_INTERFACE,
                            response.getCommandResponse()));
                    Log.i(LOG_TAG, "Command Response Data: " + responseComponents.getResponseData());

                    // A nonzero tag count means a card answered. Its UID feeds key A
                    // authentication, and its target number addresses the later block reads.
                    if(cardPollComps.getTagsFound() != 0) {
                        Log.i(LOG_TAG, "Card type: " + cardPollComps.getsEL_RES().getSelresDescription());
                        Log.i(LOG_TAG, "Card target number: " + cardPollComps.getTargetNumber());
                        Log.i(LOG_TAG, "Card target UID: " + cardPollComps.getuID());
                        Log.i(LOG_TAG, "Card target operation  status: " + cardPollComps.getOperationStatus());
                        mPolledCardUID = cardPollComps.getuID();
                        mPolledCardNumber = cardPollComps.getTargetNumber();
                        mCardFound = true;
                        return true;
                    }
                }

                // No card present yet: schedule the next poll
                iterate();

                return false;
            } catch (TCPIPClientException e) {
                Timber.e("Failed to polling card due to %s",e.getCause().getMessage());
               return notifyErrorOccurred();
            }
        }

        /**
         * Authenticates sector 1 with key A, reads blocks 04 to 06 and decrypts them, reads block
         * 07, then reports CARD_FOUND or CARD_INVALID. Transport errors at any step end the poll
         * with onError.
         */
        private boolean tryToValidateCard() {
            if(mCardFound) {

                Log.d(LOG_TAG, "Successful polled card: " + mPolledCardNumber);
                String command;
                String responseBlock;
                ResponseComponents responseComponents;
                APDUResponse response;

                Log.d(LOG_TAG, "Set Authentication Key A");
                try {
                    // Uses the card's key A and the polled UID. The authentication reply is only
                    // logged; the outcome is decided later by the decrypted value.
                    command = CardCommands.getKeyAAuthentication(SAM_INTERFACE, mPolledCardNumber, RMPAY_CARD_SECTOR,
                            mSmartCard.getKeyA(), mPolledCardUID, CardCommands.CardType.MIFARE_CLASSIC_1K);
                    response = sendCommand(command);
                    Log.i(LOG_TAG,"Command Successful? : " +
                            ReaderCommands.extractCommandStatus(SAM_INTERFACE,response.getCommandResponse()));
                    responseBlock = ReaderCommands.getCommandResponse(SAM_INTERFACE, response.getCommandResponse());
                    responseComponents = ReaderResponse.getResponseComponents(SAM_INTERFACE, responseBlock);

                    Log.i(LOG_TAG, "Command Response: " + responseBlock);
                    if (responseComponents != null) {
                        Log.i(LOG_TAG, "Command Error: " + responseComponents.getbError());
                        Log.i(LOG_TAG, "Command Error Description: " + ReaderResponse.getCardReaderErrorDescription(responseComponents.getbError()));
                        Log.i(LOG_TAG, "Command Status: " + responseComponents.getbStatus());
                        Log.i(LOG_TAG, "Command Message Code: " + responseComponents.getMessageCode());
                        Log.i(LOG_TAG, "Response Data: " + responseComponents.getResponseData());
                    }
                }
                catch (TCPIPClientException e){
                        return notifyErrorOccurred(e);
                }

                // Reset before the reads so no text from an earlier card is carried over. The
                // three blocks are appended in the order 04, 05, 06 to form the ciphertext.
                mBlockEncryptedValue = "";
                mIsAuthenticated=false;
                try {
                    for (int i = 0; i < CARD_BLOCKS.length; i++) {
                        mBlockEncryptedValue += readBlock(SAM_INTERFACE, mPolledCardNumber, RMPAY_CARD_SECTOR, CARD_BLOCKS[i],
                                CardCommands.CardType.MIFARE_CLASSIC_1K);
                    }
                } catch (TCPIPClientException e) {
                    Timber.e("Failed to decrypt card %s",e.getCause());
                    return notifyErrorOccurred(e);
                }
                // A wrong key, bad ciphertext or a different id all give false here, which becomes
                // CARD_INVALID below.
                mIsAuthenticated = authenticateCard(mBlockEncryptedValue, mSmartCard.getSecret(), mSmartCard.getIv(), mSmartCard.getId());

                try {
                    command = CardCommands.getReadBlock(SAM_INTERFACE, mPolledCardNumber, RMPAY_CARD_SECTOR_BLOCK_4,
                            CardCommands.CardType.MIFARE_CLASSIC_1K);
                    response = sendCommand(command);
                    responseBlock = ReaderCommands.getCommandResponse(SAM_INTERFACE, response.getCommandResponse());
                    responseComponents = ReaderResponse.getResponseComponents(SAM_INTERFACE, responseBlock);
                    if (responseComponents != null) {
                        MifareResponseUtilities.getResponseDataComponents(responseComponents.getResponseData());
                    }
                }
                catch (Exception e){
                    return notifyErrorOccurred(e);
                }

                // A cancel that arrives during the block reads is reported as CANCELLED instead of
                // a card result.
                if (checkIfCancelledAndNotify()) return false;

                return notifySuccess(mIsAuthenticated ? CardPollResult.CARD_FOUND : CardPollResult.CARD_INVALID);
            }
            return notifyErrorOccurred();
        }

        /**
         * Returns true only when the command was sent and its status is successful. Otherwise
         * onError has already been sent and false is returned.
         */
        private boolean sendCommandAndNotifyOnFailure(String command) {
            try {
                APDUResponse response = sendCommand(command);

                if (!isCommandSuccessful(response)) return notifyErrorOccurred();
            } catch (TCPIPClientException ex) {
                return notifyErrorOccurred(ex);
            }
            return true;
        }

        /**
         * A status that cannot be extracted counts as failure.
         */
        private boolean isCommandSuccessful(APDUResponse response) {
            ReaderCommands.CommandResponseStatus status = ReaderCommands.extractCommandStatus(SAM_INTERFACE,
                    response.getCommandResponse());
            return status != null && status.isSuccessful();
        }

        private void iterate() {
            // A subscriber that has gone stops the poll, as a cancel does.
            if (!mSubscriber.isUnsubscribed()) {
                mHandler.post(new PollIteration(mOccurrence + 1, mSmartCard, mPolling, mSubscriber));
            }

        }
    }

    /**
     * Cancellation flag set from the main thread and read on the handler thread. The synchronized
     * blocks make the write visible to the reader. Once set it stays set; each poll gets a new
     * instance.
     */
    private static class Polling {

        private boolean isCancelled;

        public boolean isCancelled() {
            synchronized (this) {
                return isCancelled;
            }
        }

        public void cancel() {
            synchronized (this) {
                isCancelled = true;
            }
        }
    }

    /**
     * Works only within the service's own process, because getService hands back the object
     * itself.
     */
    public class LocalBinder extends Binder {
        public SmartCardReader getService() {
            return SmartCardReader.this;
        }
    }
}
