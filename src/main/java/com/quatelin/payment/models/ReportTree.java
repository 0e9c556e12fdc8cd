/*
 * Timber tree that keeps only INFO, WARN and ERROR calls and sends each one to three places: a
 * text file for each day under DEFAULT_LOG_DIRECTORY, the Logentries AndroidLogger, and logcat.
 * The text is built from key and value pieces made by StringDecorator. The file line starts with a
 * timestamp, while the remote and logcat lines start with the device serial and the agency string.
 * writeToFile calls initFile on every write; initFile reopens the append stream when the date
 * changes and then asks DebugFileManager to purge old files. The open stream and current file
 * belong to each instance, but the priority, agency and date formats are static and shared by all
 * of them.
 */
package com.quatelin.payment.models;

import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.logentries.logger.AndroidLogger;
import com.quatelin.payment.MainApplication;
import com.quatelin.payment.util.DebugFileManager;
import com.quatelin.payment.util.StringDecorator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class ReportTree extends Timber.Tree {

    private static final String PRIORITY_TAG = "Priority";
    private static final String LOGGER_MESSAGE = "Message";
    private static final String DEVICE_SERIAL = "DeviceSerial";
    private static final String AGENCY = "Agency";
    /**
     * Static, so it holds the priority of the latest log call. writeToFileUsingMessage labels its
     * line with whatever that was. log is synchronized, so a call keeps its own priority and the
     * shared date formats are used by one thread at a time.
     */
    private static String mPriority;
    /**
     * Read once, when ReportTree is first initialised, and never reassigned afterwards.
     */
    private static AndroidLogger mLogger = MainApplication.getLoggerInstance();
    /**
     * Stays the text "null" until setAgencyString is called; it goes into the remote and logcat
     * lines but not into the file line.
     */
    private static String agencyString = "null";
    /**
     * Resolved from external storage when the class is initialised; each day's file is
     * logs<yyyy-MM-dd>.txt inside this directory.
     */
    public static final String DEFAULT_LOG_DIRECTORY = Environment.getExternalStorageDirectory().toString() + File.separator + "RMPay";
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void setAgencyString(String as) {
        agencyString = as;
    }

    /**
     * df gives the day part of the file name and dft gives the timestamp at the start of each file
     * line.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Append stream to file; it stays null if opening fails, and then writeToFile drops the text.
     */
    private FileOutputStream fop = null;
    private File file = null;

    @Override
    protected synchronized void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        // only INFO, WARN and ERROR are reported
        switch(priority) {
            case Log.VERBOSE:
                return;
            case Log.DEBUG:
                return;
            case Log.INFO:
                mPriority = "INFO";
                break;
            case Log.WARN:
                mPriority = "WARN";
                break;
            case Log.ERROR:
                mPriority = "ERROR";
                break;
            case Log.ASSERT:
                return;
            default:
                return;
        }

        String loggerPriority = StringDecorator.appendEqualSign(PRIORITY_TAG, mPriority);
        String loggerMessage = StringDecorator.appendEqualSign(LOGGER_MESSAGE, message);
        String loggerSerial = StringDecorator.appendEqualSign(DEVICE_SERIAL, Build.SERIAL);
        String agency = StringDecorator.appendEqualSign(AGENCY, agencyString);

        String timestamp = dft.format(new Date());

        // The file line carries no serial or agency, only the timestamp, priority and message.
        writeToFile(timestamp + " : " + StringDecorator.append(loggerPriority, loggerMessage) + "\n");

        mLogger.log(loggerSerial + " "+agency+" " + StringDecorator.append(loggerPriority, loggerMessage));
        // The logcat tag is the priority name, but the line is always written at info level,
        // whatever the priority.
        Log.i(mPriority, loggerSerial + " "+agency+" " + StringDecorator.append(loggerPriority, loggerMessage));
    }

    private void writeToFileUsingMessage(String message) {
        String loggerPriority = StringDecorator.appendEqualSign(PRIORITY_TAG, mPriority);
        String loggerMessage = StringDecorator.appendEqualSign(LOGGER_MESSAGE, message);
        String timestamp = dft.format(new Date());

        writeToFile(timestamp + " : " + StringDecorator.append(loggerPriority, loggerMessage) + "\n");
    }

    /**
     * Appends the given text to the log file
     * @param message - writes this as a log message
     */
    public void writeToFile(String message) {
        try {
            initFile();

            if (!file.exists()) {
                // createNewFile does nothing if the file exists, and the stream appends, so
                // earlier lines from the same day are kept.
                file.createNewFile();
            }

            // getBytes uses the platform default charset.
            byte[] contentInBytes = message.getBytes();

            if (fop == null) {
                return;
            }

            fop.write(contentInBytes);
            fop.flush();
        }
        catch (IOException e) {
            // IO failures are only written to logcat, so a lost line is not reported to the
            // caller.
            Log.i("ReportTree", "Failure to initialize file", e);
        }
    }

    /**
     * init method loads up file object
     */
    public void initFile() {
        // The file is chosen again when the date in its name is no longer today's.
        if (file == null || !file.getName().equals("logs" + df.format(new Date()) + ".txt")) {
            String dir = DEFAULT_LOG_DIRECTORY;
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdir();
            }
            String datestring = df.format(new Date());
            file = new File(dir + File.separator + "logs" + datestring + ".txt");
            // Closing the old stream first keeps at most one stream open per instance.
            closeFileOutputStream();
            initFileOutputStream();
        }

        // Runs on every write, not only when the file changes, and passes
        // DebugFileManager.sevenDays to the purge.
        DebugFileManager.purgeLogFilesBefore(DebugFileManager.sevenDays);
    }

    private void initFileOutputStream() {
        try {
            Log.i("ReportTree", "creating a new file output stream at: " + file.getAbsolutePath());
            // true opens the file in append mode.
            fop = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            Log.e("ReportTree", "cannot create file output stream", e);
        }
    }

    /**
     * remember to close the output stream when finished writing
     */
    public void closeFileOutputStream() {
        try {
            if (fop != null) {
                fop.close();
                // After this, writeToFile returns without writing until initFile opens a new
                // stream.
                fop = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
