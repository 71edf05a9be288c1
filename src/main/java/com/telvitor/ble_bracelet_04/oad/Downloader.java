/*
 * Fetches a file from a URL and saves it in a fixed download folder on external storage, returning
 * the saved path, or null on failure. download opens the connection and, only on a 200 response,
 * reads the whole body into memory through readInputStream. It then writes the body in one go to a
 * file named after the last segment of the URL. The connection is disconnected on every path
 * through the method.
 */
package com.telvitor.ble_bracelet_04.oad;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.telvitor.ble_bracelet_04.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    private final static String TAG = "Downloader";
    /**
     * Built once when the class loads, from the external storage root plus Constants.SD_PATH; the
     * trailing slash lets a file name be appended directly.
     */
    private static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + Constants.SD_PATH + "/download/";

    public String download(String urlStr, Context context) {
        HttpURLConnection conn = null;
        String filePath = null;
          try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            int rspCode = conn.getResponseCode();
            if (rspCode == HttpURLConnection.HTTP_OK) {
                // Everything after the last slash becomes the file name, so ".../fw/app.bin" is
                // saved as "app.bin". Because FileOutputStream is opened without append, any
                // existing file with that name is replaced.
                String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

                InputStream inputStream = conn.getInputStream();
                byte[] data = readInputStream(inputStream);

                File fileDir = new File(DOWNLOAD_PATH);
                if(!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                filePath = DOWNLOAD_PATH + fileName;
                File file = new File(filePath);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    fileOutputStream.write(data);
                } finally {
                    fileOutputStream.close();
                }

                Log.i(TAG, "文件已下载：" + filePath);
            }
            else {
                // Any code other than 200 writes nothing and leaves filePath null, so the caller
                // gets null back.
                Log.e(TAG, "download() - rspCode = " + rspCode);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // a file that could not be written is no download
            filePath = null;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return filePath;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. Any
     * read error is thrown to download, which catches it and returns null.
     */
    private byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];

        int len = 0;
        while ((len = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, len);
        }

        outputStream.close();
        inputStream.close();

        return outputStream.toByteArray();
    }
}
