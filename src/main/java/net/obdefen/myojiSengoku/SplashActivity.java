/*
 * Shows the splash layout, then one second later opens the top screen and closes itself, using a
 * Handler on the main thread.
 */
package net.obdefen.myojiSengoku;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * スプラッシュ画面(起動時・通知から開かれる)
 * 少し表示してからトップ画面へ移動する
 */
public class SplashActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// 1秒後にトップ画面へ
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 戻るボタンで閉じられていたら何もしない
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(SplashActivity.this, TopActivity.class);
				startActivity(intent);
				// Closing the splash keeps the back button from returning to it.
				finish();
			}
		}, 1000);
	}
}
