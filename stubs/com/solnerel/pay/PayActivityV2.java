// Stand-in for the billing service's payment screen. Billing is not rebuilt here: this screen
// always answers unpaid, says so, and never sets the app's "payapp" flag.
package com.solnerel.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PayActivityV2 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("未支付：" + PayConfig.tip);
		setContentView(text);
	}
}
