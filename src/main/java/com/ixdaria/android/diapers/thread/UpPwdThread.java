/*
 * Posts a request body that changes the nurse's password to NetworkURL.upPwdURL in the background
 * and reports to a Handler as message what 1: arg1 0 with the int ParseHttpData.ParseUpPwd reads
 * from a 200 reply, arg1 1 on any failure. InitThread must run before start(). SetAlarmThread
 * sends its request the same way to its own URL.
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

public class UpPwdThread extends Thread {

	private Handler mHandler;
	private String SendData;
	protected String mURL = NetworkURL.upPwdURL;

	public void InitThread(Handler handler, String data) {
		mHandler = handler;
		SendData = data;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {

			byte[] by = SendData.getBytes(NetworkURL.Encoding);
			URL url = new URL(mURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(NetworkURL.TimeoutTime);
			conn.setRequestProperty("Content-Type", "application/json");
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

				int info = parse(re);
				mHandler.obtainMessage(1, 0, 0, info).sendToTarget();
			} else {
				mHandler.obtainMessage(1, 1, 0, 0).sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(1, 1, 0, 0).sendToTarget();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	protected int parse(String re) {
		return ParseHttpData.ParseUpPwd(re);
	}
}
