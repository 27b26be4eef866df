/*
 * Posts login data to NetworkURL.LoginURL on a background thread and reports the result to a
 * Handler using what 1. InitThread supplies the handler and body and must come before start(). A
 * 200 reply is joined into one string and parsed by ParseHttpData.ParseLogin into a NurseInfo.
 * Every failure path sends what 1 with arg1 1: a non-200 status, a null parse result or an
 * exception. Receivers therefore only need arg1 to tell success from failure.
 */
package com.ixdaria.android.diapers.thread;

import android.os.Handler;

import com.ixdaria.android.diapers.entity.NurseInfo;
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

public class LoginThread extends Thread {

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
			URL url = new URL(NetworkURL.LoginURL);
			// 打开链接
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 设置请求方法
			conn.setRequestMethod("POST");
			// 不使用缓存
			conn.setUseCaches(false);
			// 设置重定向
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(NetworkURL.TimeoutTime);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "UTF-8");
			// 链接
			conn.connect();
			OutputStream os = conn.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			dos.write(by);
			dos.flush();
			dos.close();

			int code = conn.getResponseCode();
			Log.i("code==" + code);
			if (code == 200) {
				// 返回数据
				InputStream input = conn.getInputStream();

				BufferedReader buffer = new BufferedReader(new InputStreamReader(input, NetworkURL.Encoding));
				String re = "";
				String read_line = null;
				while ((read_line = buffer.readLine()) != null) {

					re += read_line;
				}
				buffer.close();
				Log.i("re==" + re);

				NurseInfo nurse = ParseHttpData.ParseLogin(re);

				// A 200 status alone is not success. The body must also parse to a non-null
				// NurseInfo before arg1 0 is sent with it.
				if (nurse != null)
					mHandler.obtainMessage(1, 0, 0, nurse).sendToTarget();
				else
					mHandler.obtainMessage(1, 1, 0, 0).sendToTarget();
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
}
