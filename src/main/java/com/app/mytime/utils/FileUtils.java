/*
 * Appends timestamped log entries to text files kept in a folder under the app's cache directory,
 * and lets callers locate, test for and clear those files. writeToFile is the main path: it
 * formats the entry, gets the target through getOutputMediaFile, then appends the bytes.
 * getOutputMediaFile first requires hasStorage(true) and creates the folder if needed. The other
 * lookups build the same cache path but skip the storage check.
 */
package com.app.mytime.utils;

import android.os.Environment;
import android.util.Log;

import com.app.mytime.app.MyTimeApplication;
import com.app.mytime.data.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FileUtils implements AppConstants {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes. A log file larger than this is deleted before the next
     * entry is written, so the file restarts from that entry instead of growing.
     */
    private static final int TEN_MB = 1024 * 1024 * 10;

    public static boolean writeToFile(String requestUrl, String value, String fileName) {
        String buildVersion = null, requestUrlFormatted, timeStamp, messageFormatted;
        try {
            buildVersion = "Build version:: 1.0.37";
        } catch (Exception e) {
        }
        requestUrlFormatted = "Request Url/Tag is :: " + requestUrl;
        timeStamp = "TimeStamp is :: " + Calendar.getInstance().getTime().toString();
        messageFormatted = "Error/Response is :: " + value;
        // The two leading newlines keep a blank line between consecutive entries in the same file.
        String messageToLog = "\n\n" + buildVersion + "\n" + requestUrlFormatted + "\n" + timeStamp + "\n" + messageFormatted;
        File myFile = getOutputMediaFile(fileName);
        if (myFile == null) {
            return false;
        } else {
            if (myFile.length() > TEN_MB)
                myFile.delete();
        }

        // A failed createNewFile is only logged. The append stream below also creates the file,
        // and if it cannot, its exception makes the method return false.
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // String.getBytes encodes with the platform default charset.
        byte[] data = messageToLog.getBytes();
        try {
            // The true flag opens the file in append mode, so earlier entries are kept.
            FileOutputStream fos = new FileOutputStream(myFile, true);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null when hasStorage(true) fails or the folder cannot be created. Otherwise it
     * returns a File for the name plus ".txt", which may not exist yet.
     */
    public static File getOutputMediaFile(String fileName) {
        if (!hasStorage(true)) {
            return null;
        }
        String mediaStorageDifDirectory = getMediaStorage();
        File mediaStorageDir = new File(mediaStorageDifDirectory);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("ourValue", "failed to create directory");
                return null;
            }
        }
        File mediaFile;
        mediaFile = new File(mediaStorageDir, fileName + ".txt");
        return mediaFile;
    }

    public static String getMediaStorage() {
        String mediaStorageDifDirectory = MyTimeApplication.getApp().getCacheDir().toString() + "/ourValue/";
        return mediaStorageDifDirectory;
    }

    public static boolean checkFileExists(String fileName) {
        String mediaStorageDifDirectory = getMediaStorage();
        File file = new File(mediaStorageDifDirectory, fileName + ".txt");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the File whether or not it exists, so callers must check existence themselves.
     */
    public static File getFileExists(String fileName) {
        String mediaStorageDifDirectory = getMediaStorage();
        File file = new File(mediaStorageDifDirectory, fileName + ".txt");
        return file;
    }

    /**
     * Reads the external storage state, but the writability test in checkFsWritable uses a folder
     * inside the app's cache directory. With checkWritable false, a mounted or read-only mounted
     * state is enough. Any exception counts as no storage.
     */
    public static boolean hasStorage(boolean checkWritable) {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (checkWritable) {
                    return checkFsWritable();
                } else {
                    return true;
                }
            } else if (!checkWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static boolean checkFsWritable() {
        String directoryName = MyTimeApplication.getApp().getCacheDir().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    /**
     * Deletes each entry directly inside the log folder. File.delete does not remove a non-empty
     * subfolder, and the results are ignored. A null from list, returned when the folder cannot be
     * read, ends the method early.
     */
    public static void deleteLogFile(){
        try{
            String logDirectory = getMediaStorage();
            File dir=new File(logDirectory);
            if (dir.isDirectory())
            {
                String[] children = dir.list();

                if (children == null){
                    return;
                }
                for (int i = 0; i < children.length; i++)
                {
                    new File(dir, children[i]).delete();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
