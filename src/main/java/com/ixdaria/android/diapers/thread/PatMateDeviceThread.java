/*
 * Posts a request body to NetworkURL.patMateDeviceURL in the background and reports the parsed
 * reply to a Handler as message what 301. InitThread must supply the handler and body before
 * start(). A 200 reply is joined into one string and parsed by ParseHttpData.ParsePatMateDevice
 * into a String array.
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

public class PatMateDeviceThread extends Thread {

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
			URL url = new URL(NetworkURL.patMateDeviceURL);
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
				String[] res = ParseHttpData.ParsePatMateDevice(re);

				// A null parse result is reported the same way as a non-200 status, with arg1 1.
				// Only a non-null array is sent, with arg1 0.
				if (res == null) {
					mHandler.obtainMessage(301, 1, 0, 0).sendToTarget();
				} else {
					mHandler.obtainMessage(301, 0, 0, res).sendToTarget();
				}
			} else {
				mHandler.obtainMessage(301, 1, 0, 0).sendToTarget();
			}

		} catch (Exception e) {
			// arg1 2 marks an exception, including one thrown inside parsing. The message is sent
			// before the stack trace is printed.
			mHandler.obtainMessage(301, 2, 0, 0).sendToTarget();
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
