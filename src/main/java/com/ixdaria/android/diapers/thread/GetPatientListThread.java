/*
 * Posts a request body to NetworkURL.getPatientToNurse in the background and delivers the parsed
 * patient list to a Handler as message what 1. InitThread must run before start() so that run has
 * its handler and body. On status 200 the response lines are concatenated and passed to
 * ParseHttpData.ParsePatientList, and the list is sent with arg1 0. Otherwise, or on any
 * exception, message 1 is sent with arg1 1.
 */
package com.ixdaria.android.diapers.thread;

import android.os.Handler;

import com.ixdaria.android.diapers.entity.PatientInfo;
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
import java.util.List;

public class GetPatientListThread extends Thread {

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
			URL url = new URL(NetworkURL.getPatientToNurse);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(NetworkURL.TimeoutTime);
			conn.setRequestProperty("Content-Type", "application/json");
			// Content-Length is the encoded byte count rather than the character count, so
			// multi-byte characters are counted correctly.
			conn.setRequestProperty("Content-Length", String.valueOf(by.length));
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();
			OutputStream os = conn.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			dos.write(by);
			dos.flush();
			dos.close();

			int code = conn.getResponseCode();
			// Stays true unless parsing completes, so a non-200 status falls through to the
			// failure message below. An exception during parsing skips both sends here and is
			// reported by the catch instead.
			boolean abnormal = true;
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

				List<PatientInfo> patients = ParseHttpData.ParsePatientList(re);
				abnormal = false;

				mHandler.obtainMessage(1, 0, 0, patients).sendToTarget();

			}
			if (abnormal)
				mHandler.obtainMessage(1, 1, 0, 0).sendToTarget();

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(1, 1, 0, 0).sendToTarget();
		} finally {

			if (conn != null)
				conn.disconnect();
		}
	}

}
