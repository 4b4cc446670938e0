/*
 * Displays the registration agreement layout and adds nothing to BaseActivity.
 */
package com.zalvono.androidclient.tdtuku;

import android.os.Bundle;

public class RegisterProtocolActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register_protocol);
	}

}
