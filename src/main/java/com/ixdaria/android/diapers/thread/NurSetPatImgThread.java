/*
 * Uploads a local file as a multipart/form-data POST to NetworkURL.nurSetPatImgURL and reports the
 * outcome to a Handler as message what 0. InitThread stores the handler, an id, the upload name
 * and a File for the given path, and must be called before start(). run writes a single form part
 * named img, streams the file into it, then reads the reply and passes it to
 * ParseHttpData.ParseSetPatImg. arg1 distinguishes the results: 0 means success with the parsed
 * int, 1 a non-200 status, 2 a null uploadFile, and 3 an exception.
 */
package com.ixdaria.android.diapers.thread;

import android.os.Handler;

import com.ixdaria.android.diapers.util.Log;
import com.ixdaria.android.diapers.util.NetworkURL;
import com.ixdaria.android.diapers.util.ParseHttpData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NurSetPatImgThread extends Thread {
    private Handler mHandler;
    private String Id;
    private String fileName;
    private File uploadFile;

    public void InitThread(Handler handler, String id, String filePath, String file) {
        mHandler = handler;
        Id = id;
        fileName = file;
        uploadFile = new File(filePath);
    }


    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(NetworkURL.nurSetPatImgURL);

            conn = (HttpURLConnection) url.openConnection();
            // 允许输入输出流
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 使用POST方法
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(NetworkURL.TimeoutTime);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary "*****" set here must match the delimiter lines written below. The
            // closing delimiter adds a trailing "--".
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

            if (uploadFile != null) {
                // Getting the output stream opens the connection, since connect() is never called
                // explicitly here.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + "*****" + "\r\n");
                // The uploaded filename joins the id, the literal "id" and the given name. For
                // example, id "7" and name "a.jpg" give "7ida.jpg".
                dos.writeBytes("Content-Disposition: form-data; " + "name=\"img\";filename=\"" + Id+"id"+fileName + "\"" + "\r\n");
                dos.writeBytes("Content-Type: " + "application/octet-stream; charset=UTF-8" + "\r\n");
                dos.writeBytes("\r\n");

                FileInputStream fis = new FileInputStream(uploadFile);
                byte[] fileBuffer = new byte[1024];
                int length;
                // Copies the file in 1024-byte chunks and writes only the length actually read, so
                // the last partial chunk adds no stray bytes. The file is closed even when a write
                // fails.
                try {
                    while ((length = fis.read(fileBuffer)) != -1) {
                        dos.write(fileBuffer, 0, length);
                    }
                } finally {
                    fis.close();
                }

                dos.writeBytes("\r\n");
                // Terminates the body. The part's data must end with CRLF before this closing
                // boundary line.
                dos.writeBytes("--" + "*****" + "--" + "\r\n");
                dos.flush();
                // 获取反馈信息
                int code = conn.getResponseCode();
                Log.i("code==" + code);
                if (code == 200) {
                    // 返回数据
                    InputStream input = conn.getInputStream();

                    BufferedReader buffer = new BufferedReader(new InputStreamReader(input, NetworkURL.Encoding));
                    String re = "";
                    String read_line;
                    while ((read_line = buffer.readLine()) != null) {

                        re += read_line;
                    }
                    buffer.close();
                    dos.close();
                    Log.i("re==" + re);
                    int info = ParseHttpData.ParseSetPatImg(re);

                    mHandler.obtainMessage(0, 0, 0, info).sendToTarget();
                } else {
                    mHandler.obtainMessage(0, 1, 0, 0).sendToTarget();
                }
            } else {
                mHandler.obtainMessage(0, 2, 0, 0).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.obtainMessage(0, 3, 0, 0).sendToTarget();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
