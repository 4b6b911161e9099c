/*
 * Gives the app's image folder on external storage, creating it when needed, and a request code
 * for taking photos.
 */
package com.dralelia.positionshoe.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class MarkedPhotoUtil {


    /**
     * Builds the positionshoe/images path under external storage and creates any missing folders;
     * returns null when storage is not mounted for writing.
     */
    public static File getAppImageDir() {
        File file = null;
        if(isExternalStorageWritable()){
            file = new File(Environment.getExternalStorageDirectory()
                    + "/" + APP_DIR_IMAGE);
            if(!file.exists()){
                file.mkdirs();
            }
        } else {
            Log.d("TAG", "外部存储器不可写入");
        }
        return file;
    }

    public static final  String APP_DIR_IMAGE = "positionshoe/images";
    public static final int REQUEST_CODE_TAKEPHOTO = 2;

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only the mounted state counts as writable, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

}
