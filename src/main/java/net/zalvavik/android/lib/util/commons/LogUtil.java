/*
 * Builds log tags and writes a string to a named file inside a fixed folder on external storage.
 */
package net.zalvavik.android.lib.util.commons;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import net.zalvavik.android.lib.util.file.FileUtils;

public class LogUtil {
	
	public static String makeLogTag(Class<?> cls) {  
	    // Prefixes the simple class name with a fixed string and an underscore, so UUIDUtils gets
	    // a tag ending in "_UUIDUtils".
	    return "zalvavik" + "_" + cls.getSimpleName();  
    }  
	
	public static void write2log(String log, String logname) {
        File logFile = new File(Environment.getExternalStorageDirectory() + "/" +UtilLibConstant.LOG_FILE_STORAGE, logname);
        String dir = Environment.getExternalStorageDirectory() + "/" + UtilLibConstant.LOG_FILE_STORAGE;
        File folder = new File(dir);
        // The folder is created when missing, before the mounted-state check runs.
        if ((folder.exists()) == false) {
            folder.mkdirs();
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream out;
            try {
                // A FileOutputStream opened without append truncates the file, so each call
                // replaces its contents. Any exception is silently discarded.
                out = new FileOutputStream(logFile);
                FileUtils.save(out, log);
            } catch (Exception e) {
            }
        }
    }
	
}
