/*
 * Posts a request body to NetworkURL.nurSetPatBedURL in the background and returns an outcome to a
 * Handler as message what 0. InitThread must set the handler and body before start(). On status
 * 200 the joined reply is turned into an int by ParseHttpData.ParseSetPatBed and sent as obj with
 * arg1 0.
 */
package com.ixdaria.android.diapers.thread;

import android.os.Handler;

import com.ixdaria.android.diapers.util.Log;
import com.ixdaria.android.diapers.util.NetworkURL;
import com.ixdaria.android.diapers.util.ParseHttpData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NurSetPatBedThread extends Thread {

	private Handler mHandler;
	private String SendData;

	public void InitThread(Handler handler, String data) {
		mHandler = handler;
		SendData = data;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {

			byte[] by = SendData.getBytes(NetworkURL.Encoding);
			URL url = new URL(NetworkURL.nurSetPatBedURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(NetworkURL.TimeoutTime);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Length", String.valueOf(by.length));
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();
			OutputStream os = conn.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			dos.write(by);
			dos.flush();
			dos.close();

			int code = conn.getResponseCode();

			if (code == 200) {
				InputStream input = conn.getInputStream();

				BufferedReader buffer = new BufferedReader(new InputStreamReader(input, NetworkURL.Encoding));
				String re = "";
				String read_line = null;
				while ((read_line = buffer.readLine()) != null) {

					re += read_line;
				}
				buffer.close();
				Log.i("re==" + re);

				int info = ParseHttpData.ParseSetPatBed(re);

				// The int result is boxed into an Integer to fit the message's obj field.
				mHandler.obtainMessage(0, 0, 0, info).sendToTarget();

			} else {
				// arg1 1 marks a non-200 status and is kept separate from arg1 2 for an exception.
				// This lets the receiver tell a server reply apart from a local or network
				// failure.
				mHandler.obtainMessage(0, 1, 0, 0).sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(0, 2, 0, 0).sendToTarget();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

}
