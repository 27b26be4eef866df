/*
 * Posts a request body that sets a device's alarm temperature and humidity to
 * NetworkURL.setAlarmURL in the background, as UpPwdThread does, and reports message what 1: arg1 0
 * with the int ParseHttpData.ParseSetAlarm reads from a 200 reply, arg1 1 on any failure.
 */
package com.ixdaria.android.diapers.thread;

import com.ixdaria.android.diapers.util.NetworkURL;
import com.ixdaria.android.diapers.util.ParseHttpData;

public class SetAlarmThread extends UpPwdThread {

	public SetAlarmThread() {
		mURL = NetworkURL.setAlarmURL;
	}

	@Override
	protected int parse(String re) {
		return ParseHttpData.ParseSetAlarm(re);
	}
}
