/*
 * Presents the arrival of foreign visitors (紅毛人), grants a one-day fertilizer bonus, and offers to
 * share the event. onCreate opens the database helpers, greets using the village name stored in
 * preferences, and, only on a first create, records a used-item row giving a one-day +100% rice
 * rate. The first press of next changes the text, reveals the share buttons and logs a village
 * history entry, and any later press returns to the village screen. Each share button builds a
 * message from the village name and opens a web intent or the LINE scheme.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ComeOverActivity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * The same step counter pattern as a 1-based value: next reads and increments it, and it is
	 * saved across recreation.
	 */
	int scene;
	String myoji;
	int rank;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.come_over);

		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Starts at 1 when there is no saved bundle or the key is missing.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		// 村名の読み込み
		SharedPreferences prefs = getSharedPreferences(
				getText(R.string.prefs_name).toString(),
				Context.MODE_PRIVATE);
		// 画面初期化
		((TextView) findViewById(R.id.commentsTextView)).setText(
				"ここが"+prefs.getString("myoji", "")+"村か。なかなか良いところだな。我々が持つ農業の知識を村のものに教えよう。"
		);

		// 紅毛人の新型肥料
		Map<String, Object> usedItem = new HashMap<String, Object>();
		// The values are fixed in code. item_effect_time is 24*3600 = 86400, one day to match the
		// 1日間 text, and item_effect_percent 100 is the doubling the later message describes.
		usedItem.put("item_id", 175);
		usedItem.put("item_name", "紅毛人");
		usedItem.put("item_kind", "1");
		usedItem.put("item_text", "1日間、稲の発生速度が100%上がります");
		usedItem.put("item_image", "175.png");
		usedItem.put("item_effect", "2");
		usedItem.put("item_effect_time", 24*3600);
		usedItem.put("item_effect_percent", 100);
		// Inserted only on the first onCreate, so recreation does not add another bonus
		// record.
		if (savedInstanceState == null) {
			myojiSengokuUserData.insertUsedItem(usedItem);
		}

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
		// Only scene is saved. The bonus insert is guarded by the null-bundle check instead.
		outState.putInt("scene", scene);
	}

	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button nextButton = (Button) findViewById(R.id.nextButton);
			// The share listeners are attached only here, so the buttons respond only after the
			// first press has revealed the table.
			if(scene == 1) {
				((TextView) findViewById(R.id.commentsTextView)).setText(
						"紅毛人の新型肥料により、\n1日間、稲の生育速度が倍になります"
				);

				nextButton.setText("OK");
				((TableLayout) findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
				// tweet
				((Button) findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button) findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button) findViewById(R.id.lineButton)).setOnClickListener(lineListener);

				// Written once, on the press made while scene is 1. The kind "14" is passed
				// unchanged.
				myojiSengokuUserData.insertVillageHistory("紅毛人が村にやってきました", "14");
			}
			else {
				// Any press after the first, with scene 2 or higher, returns to the village.
				Intent intent = new Intent(ComeOverActivity.this, VillageActivity.class);
				ComeOverActivity.this.startActivity(intent);
				ComeOverActivity.this.finish();
			}
			scene++;
		}
	};


	// tweetリスナー
	android.view.View.OnClickListener tweetListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(
						getText(R.string.prefs_name).toString(),
						Context.MODE_PRIVATE);
				// The message is URL-encoded as UTF-8 so the Japanese text, spaces and # survive
				// as one query value. An encoding or activity-lookup failure is caught and only
				// logged.
				String message = "【戦国村を作ろう】"+prefs.getString("myoji", "")+"村に紅毛人がやってきました https://www.game-studio.example/landingpage/Sengoku1/ #戦国村";
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/tweet?text="+URLEncoder.encode(message, "utf-8"))
				);
				// NEW_TASK together with MULTIPLE_TASK opens the viewer in a separate task rather
				// than on top of this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Facebookリスナー
	android.view.View.OnClickListener facebookListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(
						getText(R.string.prefs_name).toString(),
						Context.MODE_PRIVATE);
				String message = "【戦国村を作ろう】"+prefs.getString("myoji", "")+"村に紅毛人がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";
				// Only the description is encoded here, because the link parameter is already
				// written percent-encoded.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(
								"https://www.facebook.com/dialog/feed"
								+"?app_id=YOUR_FACEBOOK_APP_ID"
								+"&display=popup"
								+"&description="+URLEncoder.encode(message, "utf-8")
								+"&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F"
								+"&redirect_uri=https://village-game.example"

						)
				);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// LINEリスナー
	android.view.View.OnClickListener lineListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				PackageManager pm = getPackageManager();
				try {
					// The inner catch turns a missing LINE package into an info dialog. The outer
					// catch still logs encoding or launch failures.
					pm.getApplicationInfo("jp.naver.line.android", 0);
					SharedPreferences prefs = getSharedPreferences(
							getText(R.string.prefs_name).toString(),
							Context.MODE_PRIVATE);
					String message = "【戦国村を作ろう】"+prefs.getString("myoji", "")+"村に紅毛人がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";
					Uri uri = Uri.parse("line://msg/text/"+URLEncoder.encode(message, "utf-8"));
					Intent startupIntent = new Intent(Intent.ACTION_VIEW, uri);
					startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(startupIntent);
				} catch(PackageManager.NameNotFoundException e) {
					AlertDialog.Builder	alertDialogBuilder
					= new AlertDialog.Builder(new ContextThemeWrapper(ComeOverActivity.this, R.style.MyDialogTheme));
					alertDialogBuilder.setTitle("").setMessage("LINEがインストールされていません")
					.setPositiveButton("OK", null).show().setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
