/*
 * Plays a short fixed story one step per Next tap. scene is saved in onSaveInstanceState and read
 * back in onCreate, and nextListener chooses the picture and text for the current value before
 * adding one. At step four the share buttons appear and an entry goes into the village history,
 * and the following tap opens VillageActivity and closes this screen. Each share listener builds
 * the same message from the stored surname and opens it as a URL.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;

public class UnityActivity extends TemplateGameMainActivity {
	/**
	 * Next step to show, starting at 1: values 1 to 4 choose a picture or message, and any higher
	 * value leaves the screen.
	 */
	int scene;
	MyojiSengokuData myojiSengokuData;					// データベースオープン用のオブジェクト
	SQLiteDatabase myojiSengokuDataDb;					// データベースのオブジェクト
	MyojiSengokuUserData myojiSengokuUserData;			// データベースオープン用のオブジェクト
	SQLiteDatabase myojiSengokuUserDataDb;				// データベースのオブジェクト

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unity);

		// DBの読み書き
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// A restored bundle without the key also starts the story at 1.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

		Button b = (Button) findViewById(R.id.nextButton);
		b.setOnClickListener(nextListener);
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
	public void onStart() {
		super.onStart();	
	}

    @Override
	public void onStop() {
		super.onStop();
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scene", scene);
	}
    
	// 次へリスナー
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button) findViewById(R.id.nextButton);
			TextView commentTextView = (TextView) findViewById(R.id.commentsTextView);
			// The value counts taps, not the picture already on screen: the first tap, with scene
			// 1, replaces the layout's picture with unity2.
			if (scene == 1) {
				ImageView imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setImageResource(R.drawable.unity2);
				commentTextView.setText("一大事でございます！\n一大事でございます！");
			}
			else if (scene == 2) {
				ImageView imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setImageResource(R.drawable.unity3);
				commentTextView.setText("朝鮮で大きな乱が起きたとのこと。\nいかがいたしましょうか？");
				
				AudioManager am = (AudioManager) UnityActivity.this.getSystemService(AUDIO_SERVICE);
				int ringermode = am.getRingerMode();
				// 音楽再生オンの場合、BGMの再生
				SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				// Music counts as on unless the music preference holds something other than 1, and
				// an unset preference counts as on.
				if (pref.getString("music", "1").equals("1")) {

					BgmManager.newIntance(UnityActivity.this).playSound(R.raw.chiheisen_wo_koete);
				}

			}
			else if (scene == 3) {
				ImageView imageView = (ImageView) findViewById(R.id.imageView);
				imageView.setImageResource(R.drawable.unity1);
				commentTextView.setText("なんと。どうしたものか…\nおお、ちょうどよい。そなた、朝鮮の乱を鎮めてはくれぬか？");
			}
			else if (scene == 4) {
				// At this step the share table appears and a history entry with type 24 is
				// written; the button reads OK because the next tap, with scene 5, leaves for
				// VillageActivity.
				nextButton.setText("OK");
				commentTextView.setText("朝鮮出兵の勅命が出されました");
				TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
				tableLayout.setVisibility(View.VISIBLE);
				Button buttonTwitter = (Button) findViewById(R.id.twitterButton);
				buttonTwitter.setOnClickListener(UnityActivity.this.tweetListener);
				Button buttonFacebook = (Button) findViewById(R.id.facebookButton);
				buttonFacebook.setOnClickListener(UnityActivity.this.facebookListener);
				Button buttonLine = (Button) findViewById(R.id.lineButton);
				buttonLine.setOnClickListener(UnityActivity.this.lineListener);
				
				// 村設立履歴にも追加
				myojiSengokuUserData.insertVillageHistory("天下を統一し、朝鮮出兵の勅命が出されました", "24");
			}
			else {
				// Any step after 4 ends the story, and finishing here means Back does not return
				// to this screen.
				Intent intentConfig;
				intentConfig = new Intent(UnityActivity.this, VillageActivity.class);
				startActivity(intentConfig);
				finish();
			}

			// The increment comes after the branch, so a tap at scene 4 leaves 5 and the next tap
			// takes the else branch.
			scene++;
		}
	};

	// ツイートリスナー
	View.OnClickListener tweetListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String myoji = "";
				SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				myoji = pref.getString("myoji", "");
				
				// With no surname stored, the message starts with just 村.
				String tweetMessage = "【戦国村を作ろう】" + myoji + "村が天下を統一し、朝鮮出兵の勅命が出されました "
						+ "https://www.studio-site.example/landingpage/Sengoku1/ #戦国村";
				
				// The text is URL-encoded as UTF-8 so that the Japanese text and the # survive in
				// the query; the catch below covers both encoding errors and a missing app for the
				// URL.
				String urlString = "https://twitter.com/intent/tweet?text="
						+ URLEncoder.encode(tweetMessage, "utf-8");

				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(urlString));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Facebookリスナー
	View.OnClickListener facebookListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String myoji = "";
				SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				myoji = pref.getString("myoji", "");
				
				String tweetMessage = "【戦国村を作ろう】" + myoji + "村が天下を統一し、朝鮮出兵の勅命が出されました "
						+ "https://www.studio-site.example/landingpage/Sengoku1/ ";

				// The message goes in description, and the landing page, already percent-encoded,
				// goes in link.
				String urlString = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
						+ URLEncoder.encode(tweetMessage, "utf-8")
						+"&link=https%3A%2F%2Fwww.studio-site.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://game-server.example";
				
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(urlString));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// LINEリスナー
	View.OnClickListener lineListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				PackageManager pacMan = getPackageManager();
				
				try {
					// This throws NameNotFoundException when LINE is absent, which shows the
					// not-installed alert instead of opening the URL.
					pacMan.getApplicationInfo("jp.naver.line.android", 0);
					String myoji = "";
					SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
					myoji = pref.getString("myoji", "");
					
					String tweetMessage = "【戦国村を作ろう】" + myoji + "村が天下を統一し、朝鮮出兵の勅命が出されました "
							+ "https://www.studio-site.example/landingpage/Sengoku1/ ";

					String urlString = "line://msg/text/"
							+ URLEncoder.encode(tweetMessage, "utf-8");

					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(urlString));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);

				} catch (PackageManager.NameNotFoundException e) {
					
					final Context alertContext = UnityActivity.this;
			        final ContextThemeWrapper alertContextWrapper = new ContextThemeWrapper(alertContext, R.style.MyDialogTheme);
			        new AlertDialog.Builder(alertContextWrapper)
			            .setTitle("")
			            .setMessage("LINEがインストールされていません")
			            .setPositiveButton("OK", null)
			            .show()
			            .setCanceledOnTouchOutside(false);
				}

			} catch (Exception e) {
				// Anything else thrown, such as no app for the URL, is only logged.
				e.printStackTrace();
			}
		}
	};
}
