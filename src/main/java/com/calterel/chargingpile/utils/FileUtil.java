/*
 * Locates and manages the app's file folder: getSDPath picks a folder on external storage when it
 * is mounted, otherwise one under the app's internal files directory, and creates it if needed.
 * The cache size and clear helpers walk that folder recursively through GetFileLength and
 * deleteFile, and clearing also drops two app databases. The rest are small path, name and
 * stream-copy helpers.
 */
package com.calterel.chargingpile.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calterel.chargingpile.myApplication.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Fixed when the class loads and already ends with a separator, so FILE_ROOT comes out as
     * "<root>//calterel".
     */
    public final static String SDPATH = Environment.getExternalStorageDirectory() + File.separator;

    public static final String APP_SD_FILE_NAME = "/calterel";
    public static final String FILE_ROOT = SDPATH + APP_SD_FILE_NAME;

    public FileUtil() {}

    /**
     * 在SD卡上创建目录
     */
    public static String getSDPath() {
        File sdDir = null;
        /** 判断sd卡是否存在 */
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String appDirPath = null;
        // Creating the folder is a side effect here; the same path is returned whether or not
        // mkdirs succeeds.
        if (sdCardExist) {
            // 获取根目录
            sdDir = Environment.getExternalStorageDirectory();
            appDirPath = sdDir.toString() + APP_SD_FILE_NAME;
            File file = new File(appDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.i("---sdDir1-", "-----" + appDirPath);
        } else {
            // This fallback goes through the application object, so MyApplication.mApp must
            // already be set.
            String filesDirPath = MyApplication.mApp.getFilesDir().getAbsolutePath() + APP_SD_FILE_NAME;
            File file = new File(filesDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.i("---sdDir2-", "-----" + filesDirPath);
            appDirPath = filesDirPath;
        }
        return appDirPath;
    }

    /**
     * 获取缓存文件的大小
     *
     * @return
     */
    public static String getCacheNum(Context context) {
        // Measures the folder from getSDPath, which creates it if absent, so an empty or new
        // folder reports 0.00M.
        File file = new File(getSDPath());
        Double cacheSize = (double) GetFileLength(file);
        Log.i("---brandSize---", "---brandSize--" + cacheSize);
        double fileSizeK = cacheSize / 1024;
        double fileSizeM = fileSizeK / 1024;
        DecimalFormat df = new DecimalFormat("###.00");
        // Sizes up to 1 MB use "0.00" so a leading zero shows: 524288 bytes gives 0.5 and prints
        // "0.50", where "###.00" would give ".50"; 1572864 bytes gives 1.5 and prints "1.50".
        DecimalFormat df2 = new DecimalFormat("0.00");
        String fileSizeString = "";
        if (fileSizeM <= 1.0) {
            fileSizeString = df2.format(fileSizeM);
        } else {
            fileSizeString = df.format(fileSizeM);
        }
        fileSizeString += "M";
        return fileSizeString;
    }


    public static long GetFileLength(File file) {
        long allLength = 0;

        if (file == null || !file.exists()) {
            return 0;
        }

        if (file.isFile()) {
            allLength += file.length();
        } else if (file.isDirectory()) {

            File[] files = file.listFiles();
            // listFiles can return null, for example when the directory cannot be read; the null
            // check makes that directory count as zero.
            for (int i = 0; files != null && i < files.length; i++) {
                allLength += GetFileLength(files[i]);
            }
        }
        return allLength;
    }

    /**
     * 删除所有的缓存文件
     */
    public static void deleteCacheFile(Context context) {
        File file = new File(getSDPath());
        deleteFile(file);
        // Also removes the app databases named webview.db and webviewCache.db.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    /**
     * delete the file. if file is a directory, everything inside it is deleted
     * and then the directory itself.
     *
     * @param file file or directory to be deleted
     * @see #deleteSubFiles(File)
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Children go first because File.delete only removes a directory once it is empty.
                deleteFile(files[i]);
            }
            file.delete();
        }
    }

    /**
     * delete the files directly inside a directory. the directory itself is kept.
     *
     * @param file directory whose files are to be deleted
     * @see #deleteFile(File)
     */
    public static void deleteSubFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Only direct children are deleted; a subdirectory that still has contents stays,
                // since File.delete fails on a non-empty directory.
                files[i].delete();
            }
        }
    }

    public static String getFileFormat(String fileName) {
        String fileFormat = "";
        if (StringUtil.empty(fileName)) {
            return fileFormat;
        }
        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole name, so "readme"
        // yields "readme" and "a.tar.gz" yields "gz".
        int index = fileName.lastIndexOf('.');
        fileFormat = fileName.substring(index + 1);
        return fileFormat;
    }

    public static String getFileName(String filePath) {
        String fileName = "";
        if (StringUtil.empty(filePath)) {
            return fileName;
        }
        // Same -1 rule: a path with no separator comes back unchanged, and "x/y/z.png" gives
        // "z.png".
        int index = filePath.lastIndexOf(File.separator);
        return filePath.substring(index + 1);
    }

    public static String getRecorderPath() {
        // 录音文件保存路径
        String path = null;
        String state = Environment.getExternalStorageState();

        // Returns null when external storage is not mounted, so callers must handle null; there is
        // no internal-storage fallback here.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Built from FILE_ROOT, not getSDPath, so the path rests on the storage root fixed at
            // class load.
            String savePath = FILE_ROOT + File.separator + "voiceTweet" + File.separator;

            File fullPath = new File(savePath);
            if (!fullPath.exists()) {
                fullPath.mkdirs();
            }

            path = fullPath.getAbsolutePath();
        }
        return path;
    }

    public static void copyImageToSD(Context context, String strOutFileName, InputStream inputStream) throws IOException {
        OutputStream myOutput = new FileOutputStream(strOutFileName);
        byte[] buffer = new byte[1024];
        // Copies in 1 KB chunks until read returns -1 at end of stream; both streams are closed
        // after the copy, including the input stream passed in by the caller.
        int length = inputStream.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = inputStream.read(buffer);
        }
        myOutput.flush();
        inputStream.close();
        myOutput.close();
        System.gc();
    }


}
