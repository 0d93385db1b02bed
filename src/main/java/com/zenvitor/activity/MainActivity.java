/*
 * Shows the activity_main layout, whose scanButton starts VisualSearchActivity through the
 * application context. This activity does not finish, so it stays beneath the scan screen.
 */
package com.zenvitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvitor.R;

/**
 * 首页：打开扫描页面
 */
public class MainActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), VisualSearchActivity.class));
			}
		});
	}
}
