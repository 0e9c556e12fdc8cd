/*
 * Accepts any file whose name contains "logs" anywhere, matching case exactly; the directory
 * argument is ignored.
 */
package com.quatelin.payment.util;

import java.io.File;
import java.io.FilenameFilter;

public class LogFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        boolean success = false;

        if(name.contains("logs")){
            success = true;
        }
        return success;
    }
}
