/*
 * Runs a two-step event screen driven by the scene counter. The first tap on the next button
 * records a timed rice-boost item as in use, logs the event in the village history and reveals the
 * share buttons. Any later tap returns to the village screen. scene is saved in
 * onSaveInstanceState and read back in onCreate, so a recreated screen does not repeat the first
 * step. Three share listeners encode the text from shareText and hand it to Twitter, Facebook or
 * LINE through view intents.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//　南蛮人が村にやってきて、良い稲が実りやすくなる画面
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class SouthSeaActivity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * Starts at 1 and rises after every tap; only the value 1 grants the item.
	 */
	int scene;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.south_sea);

		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Read back from saved state so a rotation after the first tap skips the grant; a fresh
		// start begins at 1.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		// 村名の読み込み
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		// 画面初期化
		((TextView) findViewById(R.id.commentsTextView)).setText(
				"ワレワレハ南蛮カラキタ商人デス。" + prefs.getString("myoji", "") + "村ノミナサンニ、南蛮ノ稲作ヲオシエマス。");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scene", scene);
	}

	OnClickListener nextListener = new OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button) findViewById(R.id.nextButton);
			if (scene == 1) {
				// 南蛮人の稲作 (紅毛人と同じく使用中アイテムとして記録する)
				// マスターのアイテムにない番号を使い、画像は渡来人の絵(175.png)を使う
				Map<String, Object> usedItem = new HashMap<String, Object>();
				usedItem.put("item_id", 635);
				usedItem.put("item_name", "南蛮人");
				usedItem.put("item_kind", "1");
				usedItem.put("item_text", "3日間、良い稲が実りやすくなります");
				usedItem.put("item_image", "175.png");
				// 効果30は良い稲の出やすさ(収穫画面のpremiumEffect)
				usedItem.put("item_effect", "30");
				// The duration is in seconds: 3 × 24 × 3600 = 259200, which is three days.
				usedItem.put("item_effect_time", 3*24*3600);
				usedItem.put("item_effect_percent", 100);
				// Writes the boost to the used-item records; tapping again cannot repeat this,
				// because scene moves past 1 below.
				myojiSengokuUserData.insertUsedItem(usedItem);

				((TextView) findViewById(R.id.commentsTextView)).setText(
						"南蛮人の稲作により、\n3日間、良い稲が実りやすくなります");
				nextButton.setText("OK");
				//テーブルを表示させる
				((TableLayout) findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
				//共有ボタンの処理を設定
				((Button) findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button) findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button) findViewById(R.id.lineButton)).setOnClickListener(lineListener);

				//村の履歴に記録
				myojiSengokuUserData.insertVillageHistory("南蛮人が村にやってきました", "28");
			} else {
				//村の画面へ戻る
				Intent intent = new Intent(SouthSeaActivity.this, VillageActivity.class);
				startActivity(intent);
				// finish keeps this screen off the back stack, so going back from the village does
				// not reopen the event.
				finish();
			}
			// Incremented after either branch, so scene 1 becomes 2 once the grant is made.
			scene++;
		}
	};

	// 共有する文
	String shareText() {
		// The village surname is read on every call; if none is stored, the default empty value is
		// used.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		return "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村に南蛮人がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";
	}

	// tweetリスナー
	OnClickListener tweetListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// The whole text, hashtag included, is percent-encoded as UTF-8 so the Japanese
				// characters survive as a query value.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareText() + "#戦国村", "utf-8")));
				// NEW_TASK together with MULTIPLE_TASK opens the target in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Facebookリスナー
	OnClickListener facebookListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
						+ URLEncoder.encode(shareText(), "utf-8")
						+ "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://village-game.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// LINEリスナー
	OnClickListener lineListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				try {
					// Throws NameNotFoundException when LINE is absent, which shows a notice
					// instead of sending a line: URI.
					getPackageManager().getApplicationInfo("jp.naver.line.android", 0);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(shareText(), "utf-8")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				} catch (PackageManager.NameNotFoundException e) {
					new AlertDialog.Builder(new ContextThemeWrapper(SouthSeaActivity.this, R.style.MyDialogTheme))
							.setTitle("")
							.setMessage("LINEがインストールされていません")
							.setPositiveButton("OK", null)
							.show()
							.setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				// The outer catch logs any other failure, such as an encoding error or a failed
				// activity start.
				e.printStackTrace();
			}
		}
	};
}
