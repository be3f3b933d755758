/*
 * Supplies two identifiers. One is a random UUID kept in a file in the app's private files
 * directory. The other is a device id taken from the IMEI or the Android ID and kept through
 * ReaderPreferences. Both methods are synchronized on the class, so concurrent first calls cannot
 * race to create or store a value, and each method reuses its stored result on later calls.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.preferences.ReaderPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 安装ID工具类
 */
public class InstallationIdUtil {
    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    public synchronized static String id(Context context) {
        // The first call creates the file if needed and reads it back. Later calls return the
        // cached sID, so the value stays the same within the process and, while the file exists,
        // across launches; I/O errors surface as RuntimeException.
        if (sID == null) { 
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
    
    /**
     * 设备唯一识别号
     */
    public synchronized static String DeviceUuidFactory(Context context) {
    	String uuid = ReaderPreferences.getDeviceId();
    	// An empty stored id means none has been saved yet; a non-empty one is returned without
    	// touching the telephony service.
    	if ("".equals(uuid)) {
            String savedId = uuid;
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, androidId;
			final String DEFAULT_ANDROID_ID = "9774d56d682e549c";
            tmDevice = tm.getDeviceId();
            try {
            	/* 
            	 * 依次尝试通过不同方法获得唯一识别号
            	 * 1.IMEI码
            	 * 2.Android ID
            	 * 3.本地保存的ID
            	 */
            	if (tmDevice != null && !"".equals(tmDevice) && tmDevice.length() == 15) {
            		uuid = tmDevice; 
            	} else { 
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            		// The Android ID is rejected when it is empty or equals DEFAULT_ANDROID_ID; a
            		// null one passes both tests and becomes the result.
            		if(!DEFAULT_ANDROID_ID.equals(androidId) && !"".equals(androidId)) {
            			uuid = androidId;
            		} else {
            			// savedId is always the empty string here, so the id stays empty and the
            			// lookup runs again on the next call.
            			uuid = savedId;
            		}
            } } catch (Exception  e) {
                throw new RuntimeException(e);
            }
            ReaderPreferences.setDeviceId(uuid);
    	}
		return uuid ;
    }
    
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The buffer is sized from the file length, so the whole file is read and then decoded
        // with the platform charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }
    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
