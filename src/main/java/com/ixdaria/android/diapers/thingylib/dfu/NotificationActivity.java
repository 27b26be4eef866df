/*
 * Activity that only runs the base creation step and sets up no content or behaviour of its own.
 */
package com.ixdaria.android.diapers.thingylib.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
