package com.logentries.logger;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the Logentries Android logger (a remote log service that cannot be reached here).
 * Instead of sending each line to the service under the token, it appends it to a local file,
 * logentries.log in the app's files folder.
 */
public class AndroidLogger {

    public static final String LOG_FILE = "logentries.log";

    private final File file;

    private AndroidLogger(File file) {
        this.file = file;
    }

    public static AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl,
                                               boolean isUsingDataHub, String dataHubAddr,
                                               int dataHubPort, String token, boolean logHostName)
            throws IOException {
        File file = new File(context.getFilesDir(), LOG_FILE);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create " + file);
        }
        return new AndroidLogger(file);
    }

    public synchronized void log(String message) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
