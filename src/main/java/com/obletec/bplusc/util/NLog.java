/*
 * Wraps android.util.Log so that each message is also appended, with a timestamp and tag, to
 * obletec_Log.log under the external storage root. Each logging method first checks UI_DEBUG, and
 * most overloads also reject a null tag or message, returning 0 without logging. Otherwise the
 * method writes to the file and then returns what Log returned. writeToLog reopens and closes the
 * file on every call, and clearLogFile deletes it.
 */
package com.obletec.bplusc.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class NLog {
    /**
     * Gates every logging call; nothing in this class changes it, so all output stays on while it
     * is true.
     */
    private static boolean UI_DEBUG = true;
    
    /**
     * Gates only the file copy in writeToLog; logcat output still follows UI_DEBUG alone.
     */
    private static boolean OUT_TO_FILE = true;
    
    
    /**
     * Removes the file that writeToLog appends to; the next logged message creates it again.
     */
    public static void clearLogFile(){
        File logFile = new File(PhysicalStorage.getExternalStorageRootPath()
                + "/" + "obletec_Log.log");
        if (logFile.exists()) {
            logFile.delete();
            
        }
    }
    
    public static int d(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg);
            value = Log.d(tag, msg);
        }
        return value;
    }

    public static int d(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            // Only the throwable's message reaches the file, while logcat receives the full stack
            // trace; tr must be non-null here.
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.d(tag, msg, tr);
        }
        return value;
    }

    public static int e(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg);
            value = Log.e(tag, msg);
        }
        return value;
    }

    public static int e(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.e(tag, msg, tr);
        }
        return value;
    }

    public static String getStackTraceString(Throwable tr) {
        // When UI_DEBUG is off, a single space is returned in place of the trace.
        return UI_DEBUG ? Log.getStackTraceString(tr) : " ";
    }

    public static int i(String tag, String msg) {
        // Here the null check comes before the UI_DEBUG test, with the same outcome as the other
        // overloads: 0 and nothing logged.
        if (tag == null || msg == null) {
            return 0;
        }
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            // Messages under this tag are also appended to a separate file through
            // FileUtil.saveFile, in addition to the shared log file.
            if ("GexinSdkMsgReceiver".equals(tag)) {
                FileUtil.saveFile("GexinSdkMsgReceiver", msg, false);
            }

            return Log.i(tag, msg);
        } else {
            return 0;
        }
    }

    public static int i(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.i(tag, msg, tr);
        }
        return value;
    }

    public static boolean isLoggable(String tag, int level) {
        return UI_DEBUG ? Log.isLoggable(tag, level) : false;
    }

    /**
     * This overload has no null check; tag and msg go straight to the file and to Log.println.
     */
    public static int println(int priority, String tag, String msg) {
        int value = 0;
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            value = Log.println(priority, tag, msg);
        }
        return value;
    }

    public static int v(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg);
            value = Log.v(tag, msg);
        }
        return value;
    }

    public static int v(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.v(tag, msg, tr);
        }
        return value;
    }

    public static int w(String tag, String msg) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg);
            value = Log.w(tag, msg);
        }
        return value;
    }

    public static int w(String tag, String msg, Throwable tr) {
        int value = 0;
        if (UI_DEBUG && tag != null && msg != null) {
            writeToLog(tag, msg + " " + tr.getMessage());
            value = Log.w(tag, msg, tr);
        }
        return value;
    }

    public static int w(String tag, Throwable tr) {
        int value = 0;
        if (UI_DEBUG) {
            // Only the throwable's message is written to the file, and a null message appears as
            // the text null.
            writeToLog(tag, tr.getMessage());
            value = Log.w(tag, tr);
        }
        return value;
    }

    public static void writeToLog(String tag, String msg) {
        if (OUT_TO_FILE) {
            String sdStatus = Environment.getExternalStorageState();
            // Without mounted external storage, the file copy is skipped silently while logcat
            // output is unaffected.
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                //无法写日志到文件
                return;
            }
            Date now = new Date();
            String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM).format(now);
            // Each line is a medium-style date-time in the default locale, a space, the tag, a
            // colon and the message.
            String writeStr = time + ' ' + tag + ": " + msg + "\n";
            String logFilePath = PhysicalStorage.getExternalStorageRootPath();

            File logFile = new File(logFilePath + "/" + "obletec_Log.log");
            if(!logFile.exists()){
                try {
                    // A failure here is only printed; the FileWriter below still tries to open the
                    // file.
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }         
            try {
                // The writer opens in append mode and closes on each call, so lines accumulate
                // across calls and runs; the 512-character buffer is flushed when close() runs.
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true), 512);
                buf.write(writeStr);
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
