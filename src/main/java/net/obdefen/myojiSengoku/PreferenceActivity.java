/*
 * Settings screen that opens the user settings screen on a button press. It plays background music
 * while visible, requesting a stop in onPause and carrying it out in onStop.
 */
package net.obdefen.myojiSengoku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 設定画面 (タイトル画面から開く。ユーザー設定画面への入口)
 */
public class PreferenceActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);

		// ユーザー設定ボタン
		Button userMyPageButton = (Button) findViewById(R.id.userMyPageButton);
		userMyPageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ユーザー設定画面は取消・更新完了で閉じ、この画面に戻る
				Intent intent = new Intent(PreferenceActivity.this, UserMyPageActivity.class);
				startActivity(intent);
			}
		});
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
		// Only records that a stop is wanted; the actual stop waits for onStop.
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
