package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * The score and the time used of a submitted mock exam. Leaving it returns to the exam, which
 * then shows the answers.
 */
public class Page_ExamResult extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_examresult);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.score)).setText(new DecimalFormat("0.#").format(extras.getFloat("score")) + "分");
		((TextView) findViewById(R.id.times)).setText("用时：" + extras.getCharSequence("times"));
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
