/*
 * Shows one full-screen TextView containing the app name, with no layout resource; the launching
 * intent's extras are read but not used.
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

public class TestActivity extends Activity {
	private TestActivity mActivity;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		TextView tv= new TextView(mContext);
		
		String text = getResources().getString(R.string.app_name);
		tv.setText(text);
		
		Intent intent = getIntent();
		if (intent != null) {
			getIntent().getExtras();
		}
		// addContentView adds the text view with MATCH_PARENT in both directions, so it fills the
		// window.
		addContentView(tv,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
