/*
 * Fetches an image from a path relative to the server base URL on a background thread, decodes it
 * into a bitmap and writes it as a JPEG into the patient image folder. downloadImg stores the URL
 * and target name in the fields of a fresh object for each call and then starts a thread running
 * that object's saveFileRunnable. That runnable reads those fields, decodes the stream and hands
 * the bitmap to saveFile. Failures are only printed, and no result is reported back to the caller.
 */
package com.ixdaria.android.diapers.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.NetworkURL;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadSaveImg {
    private Bitmap mBitmap;
    private String filePath;
    private String fileName;

    /**
     * Each call fills the fields of its own object before starting the thread, so downloads started
     * one after another do not overwrite each other's URL or file name.
     */
    public void downloadImg(String url, String fn) {
        DownloadSaveImg job = new DownloadSaveImg();
        // For example, url "a/b.jpg" becomes NetworkURL.HttpURL followed by "/a/b.jpg".
        job.filePath = NetworkURL.HttpURL + "/" + url;
        job.fileName = fn;
        new Thread(job.saveFileRunnable).start();
    }

    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!TextUtils.isEmpty(filePath)) {
                    URL imgUrl = new URL(filePath);
                    InputStream inputstream = imgUrl.openStream();
                    mBitmap = BitmapFactory.decodeStream(inputstream);
                    inputstream.close();
                }
                saveFile(mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void saveFile(Bitmap bm) throws IOException {
        // Data that did not decode gives no bitmap, and no empty file is left for it.
        if (bm == null) {
            return;
        }
        File myCaptureFile = new File(FileHandlerTools.patientImgFolder + "/" + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // Quality 100 is the highest JPEG quality setting, so the file is written with the least
        // compression loss.
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }


}
