/*
 * Sends a caller-supplied text body as a POST to NetworkURL.BotURL on its own thread and reports
 * the outcome to a Handler. InitThread must be called before start(), because run reads the
 * handler and body that it stores. The reply body is read line by line, joined, and handed to
 * ParseHttpData.ParseERNIEBotData, and the result goes back as message 11 with arg1 0. A non-200
 * status or any exception sends message 11 with arg1 1 instead. The connection is always
 * disconnected in finally.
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

public class ERNIEBotThread extends Thread {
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
			URL url = new URL(NetworkURL.BotURL);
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

			if (code == 200) {
				// 返回数据
				InputStream input = conn.getInputStream();

				BufferedReader buffer = new BufferedReader(new InputStreamReader(input, NetworkURL.Encoding));
				String re = "";
				String read_line = null;
				while ((read_line = buffer.readLine()) != null) {

					// readLine strips line terminators, so the joined string contains no line
					// breaks.
					re += read_line;
				}
				buffer.close();
				Log.i("re==" + re);

				String re_msg = ParseHttpData.ParseERNIEBotData(re);
				mHandler.obtainMessage(11, 0, 0, re_msg).sendToTarget();

			} else {
				mHandler.obtainMessage(11, 1, 0, 0).sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(11, 1, 0, 0).sendToTarget();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

}
