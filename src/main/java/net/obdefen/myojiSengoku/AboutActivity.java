/*
 * Shows the app name and build version, and ties the title music to the lifecycle: onResume starts
 * the track, onPause marks the manager STOP_REQUESTED, and onStop calls playSound(-1) only if that
 * mark is still set when the screen stops.
 */
package net.obdefen.myojiSengoku;

import android.os.Bundle;
import android.widget.TextView;

/**
 * このアプリについて (タイトル画面から開く)
 */
public class AboutActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// アプリ名とバージョンの表示
		((TextView) findViewById(R.id.versionTextView)).setText(
				getText(R.string.app_name) + "\nバージョン " + BuildConfig.VERSION_NAME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BGMの再生
		BgmManager.newIntance(this).playSound(R.raw.yurari_yurari);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}

	@Override
	public void onStop() {
		super.onStop();
		//もう他の画面にいってしまっている場合は停止
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}
}
