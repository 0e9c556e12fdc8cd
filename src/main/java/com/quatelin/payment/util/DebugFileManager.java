package com.quatelin.payment.util;

import android.util.Log;

import com.logentries.logger.AndroidLogger;
import com.quatelin.payment.MainApplication;
import com.quatelin.payment.models.ReportTree;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugFileManager{

    private static AndroidLogger mLogger = MainApplication.getLoggerInstance();
    public static FilenameFilter filter =  new LogFilter();
    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in int arithmetic before widening
     * to long.
     */
    public static long sevenDays = (1000 * 60 * 60 * 24 * 7);

    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    // removes file with path that are older in modification date than today - timeRelative
    public static void purgeLogFilesBefore( long timeRelative ) {

        // With sevenDays, files last modified more than a week before now are deleted.
        long absTime = (System.currentTimeMillis() - timeRelative);
        removeFilesModifiedBefore(ReportTree.DEFAULT_LOG_DIRECTORY, absTime);
    }

    // remove files in directory path whose date parsed from the file name is < target
    private static void removeFilesNumberedLessThan(String path, long target){
        File directory = new File(path);
        if(directory.isDirectory()){
            String[] files = directory.list(filter);
            for (int i = 0; i < files.length; i++){
                // A name that fails to parse yields -1, so it counts as older than any
                // non-negative target.
                if (extractLongFromFilename(files[i]) < target) {
                    File f = new File(directory.getAbsolutePath() + System.getProperty("file.separator") + files[i]);
                    if (f.exists()) {
                        deleteFile(f);
                    }
                }
            }
        }
    }
    // remove files in directory with modified date before a given time
    private static void removeFilesModifiedBefore(String path, long time) {
        File directory = new File(path);
        if(directory.isDirectory()) {
            String[] files = directory.list(filter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = new File(directory.getAbsolutePath() + System.getProperty("file.separator") + files[i]);
                    // lastModified returns 0 for a file it cannot read, which also counts as too
                    // old.
                    boolean modifiedTimeTooOld = f.lastModified() < time ? true : false;
                    if (modifiedTimeTooOld && f.exists())
                        deleteFile(f);
                }
            }
        }
    }
    // Deletes file and logs message
    private static void deleteFile(File f){
        // Makes the file writable first if needed; nothing is logged unless the delete succeeds.
        if (f.canWrite() || f.setWritable(true)) {
            boolean deleted = f.delete();
            if(deleted){
                mLogger.log("Purged " + f.getName());
                Log.i("listFiles", "Purged " + f.getName());
            }
        }
    }

    // Return one more than the largest value in names of the log files in the given directory
    protected static long getNextLongInPath(String directoryPath){
        // With no matching files the largest value is -1, so this returns 0.
        return getLargestLongFromFilesInDirectory(directoryPath) + 1;
    }

    // Return the largest value in names of the log files in the given directory
    private static long getLargestLongFromFilesInDirectory(String directoryPath){
        File directory = new File(directoryPath);
        long largestNumber = -1;
        if(directory.isDirectory()){
            String[] files = directory.list(filter);
            for(int i = 0; i < files.length; i++){
                long number = extractLongFromFilename(files[i]);
                if (number > largestNumber)
                    largestNumber = number;
            }
        }
        return largestNumber;
    }
    // Parses the yyyy-MM-dd date following the first 's' in the file name into epoch millis, -1 if it fails
    private static long extractLongFromFilename(String filename){
        long number = -1;
        // The date starts right after the first 's' and ends at index 13, so a 's' at index 3
        // leaves exactly the ten characters of yyyy-MM-dd.
        int firstBracketPosition = filename.indexOf('s');
        String numberString = filename.substring(firstBracketPosition + 1, 14);

        try{
            Date fileDate = df.parse(numberString);
            number = fileDate.getTime();
        }catch(ParseException e){
            mLogger.log("file date cannot be parsed correctly for file: " + filename);
        }catch(NumberFormatException e){
            mLogger.log("Tried to parse " + numberString + " as a long while pasing the longs in filesnames");
        }
        return number;
    }
}
