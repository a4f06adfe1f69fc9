/*
 * Activity base that only passes onCreate through to the platform Activity.
 */
package com.garledor.ticket.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
