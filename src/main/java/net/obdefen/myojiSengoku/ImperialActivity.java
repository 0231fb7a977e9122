/*
 * Runs a two-step award screen: the first tap on the next button raises the saved office rank by
 * one, records it and reveals the share buttons, and the second tap returns to the village. scene
 * holds which step comes next and is kept in the instance state across recreation. All three share
 * listeners build their text with shareText, which reads rankName as set during the first step.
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

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//　朝廷からの使者が官位を授ける画面
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class ImperialActivity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * 1 before the rank is granted; any other value makes the next tap leave for the village.
	 */
	int scene;
	/** 授けられた官位名 */
	String rankName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imperial);

		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// The default of 1 means a fresh open starts at the grant step.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		//共有プリファレンスより苗字を取得.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		((TextView) findViewById(R.id.commentsTextView)).setText(
				prefs.getString("myoji", "") + "村の評判が帝のお耳に届きました。朝廷より官位を授けます。");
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
			//官位を受け取る
			if (scene == 1) {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// 官位を一つ上げる (使者は官位296未満の村にだけ来る)
				int officeRank = prefs.getInt("officeRank", 0) + 1;
				if (officeRank > 296) officeRank = 296;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("officeRank", officeRank);
				// commit writes synchronously, so the new rank is stored before it is looked up
				// and recorded below.
				editor.commit();

				// The name is looked up in the master data by rank number and kept in rankName for
				// shareText.
				rankName = myojiSengokuData.getByRank(officeRank);
				myojiSengokuUserData.insertOfficeRankHistory(rankName, officeRank);
				myojiSengokuUserData.insertVillageHistory("「" + rankName + "」に任命されました！", "13");

				((TextView) findViewById(R.id.commentsTextView)).setText("「" + rankName + "」に任命されました！");
				nextButton.setText("OK");
				//テーブルを表示させる
				((TableLayout) findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
				//共有ボタンの処理を設定
				((Button) findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button) findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button) findViewById(R.id.lineButton)).setOnClickListener(lineListener);
			} else {
				//村の画面へ戻る
				Intent intent = new Intent(ImperialActivity.this, VillageActivity.class);
				startActivity(intent);
				finish();
			}
			// The increment runs after either branch, so the first tap moves scene to 2 and every
			// later tap takes the village branch.
			scene++;
		}
	};

	// 共有する文
	String shareText() {
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		// Joins the stored village surname and the granted rank name into one post; the trailing
		// space keeps the link apart from the hashtag that the tweet listener appends.
		return "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村が朝廷から「" + rankName + "」に任命されました！ https://www.game-studio.example/landingpage/Sengoku1/ ";
	}

	//ツイッターに投稿するボタンが押されたときの処理
	OnClickListener tweetListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareText() + "#戦国村", "utf-8")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//Facebook投稿
	OnClickListener facebookListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// Only the description is encoded at run time; the link parameter is written
				// already percent-encoded.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
						+ URLEncoder.encode(shareText(), "utf-8")
						+ "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.app-home.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//LINE投稿
	OnClickListener lineListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				try {
					//LINEがインストールされているか確認
					getPackageManager().getApplicationInfo("jp.naver.line.android", 0);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(shareText(), "utf-8")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				} catch (PackageManager.NameNotFoundException e) {
					//LINEがインストールされていなかった場合
					new AlertDialog.Builder(new ContextThemeWrapper(ImperialActivity.this, R.style.MyDialogTheme))
							.setTitle("")
							.setMessage("LINEがインストールされていません")
							.setPositiveButton("OK", null)
							.show()
							.setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
