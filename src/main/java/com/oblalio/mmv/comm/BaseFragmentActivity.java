package com.oblalio.mmv.comm;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	protected Activity activity = this;
}
