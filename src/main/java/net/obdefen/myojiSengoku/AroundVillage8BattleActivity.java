/*
 * Runs one automated battle against a neighbouring village, which is passed in through the
 * intent's aroundVillageMap extra. onCreate shows both sides' equipment and a power rating. The
 * start button hides that summary, builds two strength gauges and starts a timer whose task posts
 * battle() to the UI thread every 1.5 seconds. battle() alternates player and enemy hits by
 * shrinking the gauge widths, and it stops the timer once either gauge reaches zero. A win records
 * the conquest, adds 2,000,000 ine points and shows share buttons plus an OK button that leads to
 * a treasure, final-reward or return path. A loss removes or shrinks one non-famous resident
 * family, then returns to AroundVillage8Activity.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.widget.FontFitTextView;

/**
 * Most state lives in fields because the start listener, the timer-driven battle() and the result
 * listeners all run at different moments. They share the gauges, the turn counter and the village
 * map.
 */
public class AroundVillage8BattleActivity extends TemplateActivity {
	/**
	 * Both helpers are fetched with getInstance in onCreate. The first serves master data such as
	 * item names, rank names and famous-myoji lookups. The second holds the player's saved data:
	 * equipped items, residents, history and conquered villages.
	 */
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	MediaPlayer shortSoundHit;
	MediaPlayer shortSoundWin;
	/**
	 * These equipped-item totals are read once in onCreate. battle() multiplies the base hit by
	 * each total and divides by 10,000, so a total of 500 adds 5% to a player hit or removes 5%
	 * from an enemy hit.
	 */
	double itemEffectOffense;
	double itemEffectDefense;
	/**
	 * Counts the ticks of battle(). Even values are player attacks and odd values are enemy
	 * attacks. onCreate sets it to 0, so the player strikes first.
	 */
	int turn;
	/**
	 * A flat pixel amount added to every player hit. It starts at 0.
	 */
	int rareBonus = 0;
	/**
	 * Both gauges are created in startListener. Each gauge's current pixel width is that side's
	 * remaining strength, starting at 200dp, and battle() shrinks it by replacing its layout
	 * params.
	 */
	View enemyGaugeView;
	View villageGaugeView;
	/**
	 * The message box that battle() rewrites on every tick to say who attacked.
	 */
	TextView attackTextView;
	/**
	 * Serializable map taken from the intent extra. The code reads country_name, fit_item_id,
	 * around_id, myoji, power and treasure_item_id from it, each through toString(), so a missing
	 * key throws a NullPointerException at its first use.
	 */
	Map aroundVillageMap;
	/**
	 * Display density, used to turn dp sizes into pixels. For example, 200dp becomes 400px at
	 * density 2.0.
	 */
	float scaledDensity;
	int enemyImageWrapAnimationCount;
	int attackLabelAnimationCount;
	/**
	 * Set only in startListener. battle() and onDestroy cancel it and then null mTimer, so later
	 * null checks skip it.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer = null;
	/**
	 * Created while the activity is constructed on the main thread. Runnables posted to it from
	 * the timer thread therefore run on the main thread and may touch views.
	 */
	Handler mHandler = new Handler();

	/*
	 * アクティビティ開始時の処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.around_village8_battle);

		// The extras are read on a fresh start, and read again from the same intent on
		// recreation with saved state, because the later accesses depend on aroundVillageMap.
		if (savedInstanceState == null || savedInstanceState.isEmpty()) {
			if (getIntent().getExtras() != null) {
				// An extras bundle without the map leaves nothing to fight. Control goes back to
				// AroundVillage8Activity, and onCreate returns before any view or database setup.
				if(getIntent().getExtras().get("aroundVillageMap") == null)  {
					Intent intent = new Intent(AroundVillage8BattleActivity.this, AroundVillage8Activity.class);
					startActivity(intent);
					finish();
					return;
				}
				aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");
			}
		}
		else if (getIntent().getExtras() != null) {
			aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");
		}

		// The readable database handles are opened here and kept in fields for the activity's
		// lifetime.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Two short effects are prepared once. The hit sound plays on every attack and the win
		// sound plays once on victory; onDestroy releases both.
		shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);


		((TextView) findViewById(R.id.titleTextView)).setText(aroundVillageMap.get("country_name").toString() + "に攻め込みました");

		String enemyItemInfo = "";
		// Enemy equipment is a comma-separated list of item ids. An empty value splits into a
		// single empty string, which fitCount treats as zero items: "" gives 0 and "12,40" gives
		// 2.
		String[] fitItems = aroundVillageMap.get("fit_item_id").toString().split(",");
		int fitCount = (fitItems.length == 1 && fitItems[0].length() == 0) ? 0 : fitItems.length;

		if (fitCount == 0) {
			enemyItemInfo = "装備なし";
		}
		else {
			// At most four item names are listed, each followed by a space. A fifth item appends
			// the suffix once, and any further items add nothing. Six ids therefore show four
			// names followed by the suffix.
			for (int i = 0; i < fitItems.length; i++) {
				if (i < 4) {
					// Each id is parsed to int and looked up in master data. A non-numeric entry
					// throws here, outside any try block.
					enemyItemInfo += myojiSengokuData.getItem(Integer.parseInt(fitItems[i].toString())).get("item_name").toString();
					enemyItemInfo += " ";
				}
				else if (i == 4) {
					enemyItemInfo += "など";
				}
			}
		}

		((FontFitTextView) findViewById(R.id.enemyTextView)).setText("敵の情報:" + enemyItemInfo);

		// Player equipment comes from the saved data. Only the first four entries get an icon,
		// placed into itemImageView1 to itemImageView4 in list order.
		List items = myojiSengokuUserData.getFitItems();

		// Stays empty unless the player has no items at all. With equipment, the summary line
		// shows only the family header and the icons carry the detail.
		String villageItemInfo = "";
		int count = 0;
		if (items.size() == 0) {
			villageItemInfo = "装備なし";
		}
		else {
			for (int i = 0; i < items.size(); i++) {
				if (i < 4) {
					Map item = (Map)items.get(i);

					try {
						String imageFolder = "";
						// The item kind chooses the asset subfolder, and kinds 2 and 3 share one
						// folder. A kind not listed leaves the folder empty, so the file name is
						// opened from the asset root.
						if(item.get("item_kind").toString().equals("1")){
							imageFolder = "item/1/";
						}
						else if(item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")){
							imageFolder = "item/2/";
						}
						else if(item.get("item_kind").toString().equals("4")){
							imageFolder = "item/4/";
						}
						else if(item.get("item_kind").toString().equals("5")){
							imageFolder = "item/5/";
						}
						else if(item.get("item_kind").toString().equals("6")){
							imageFolder = "item/6/";
						}

						InputStream in;
						SoftReference<Bitmap> softImage;
						Bitmap image;

						// アセットから画像ファイルを読み込み
						in = getResources().getAssets().open(imageFolder + item.get("item_image").toString());
						image = BitmapFactory.decodeStream(in);
						softImage = new SoftReference<Bitmap>(image);

						FrameLayout.LayoutParams params;
						params = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(30 * scaledDensity));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((125 + (count * 30)) * scaledDensity), (int)(15 * scaledDensity), 0, 0);
						ImageView imageView;

						if(i == 0) {
							imageView = ((ImageView) findViewById(R.id.itemImageView1));
							imageView.setImageBitmap(softImage.get());
							in.close();
						}
						else if(i == 1) {
							imageView = ((ImageView) findViewById(R.id.itemImageView2));
							imageView.setImageBitmap(softImage.get());
							in.close();
						}
						else if(i == 2) {
							imageView = ((ImageView) findViewById(R.id.itemImageView3));
							imageView.setImageBitmap(softImage.get());
							in.close();
						}
						else if(i == 3) {
							imageView = ((ImageView) findViewById(R.id.itemImageView4));
							imageView.setImageBitmap(softImage.get());
							in.close();
						}


					} catch(Exception e) {
						e.printStackTrace();
					}

					// count advances only inside the first-four branch, so it matches the number
					// of icon slots used.
					count++;
				}
			}
		}

		// The player's family name comes from the myoji preference, or an empty string if it was
		// never set.
		villageItemInfo = prefs.getString("myoji", "") + "家の情報:" + villageItemInfo;
		((TextView) findViewById(R.id.villageTextView)).setText(villageItemInfo);

		turn = 0;

		try {
			InputStream in;
			SoftReference<Bitmap> softImage;
			Bitmap image;
			ImageView imageView = (ImageView) findViewById(R.id.enemyImageView);
			in = getResources().getAssets().open("commander8/aroundVillageEnemy8_" + aroundVillageMap.get("around_id").toString() + ".png");
			image = BitmapFactory.decodeStream(in);
			softImage = new SoftReference<Bitmap>(image);
			imageView.setImageBitmap(softImage.get());
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
		}


		// The totals are cached here, so every battle tick uses these same values.
		itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();
		itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();

		ImageView imageView = (ImageView) findViewById(R.id.star1ImageView);
		FontFitTextView fontFit = (FontFitTextView) findViewById(R.id.powerRateTextView);
		// The power rating is the combined offense and defense total divided by 5 and rounded up.
		// A total of 20 gives x 4, and a total of 21 gives 4.2, shown as x 5.
		fontFit.setText("x " + Integer.toString((int)Math.ceil((itemEffectDefense + itemEffectOffense) / 5)));

		// Must hold the density before startListener runs, because every gauge, label and
		// timer-driven hit size there and in battle() multiplies by it.
		scaledDensity = getResources().getDisplayMetrics().density;
		((Button) findViewById(R.id.startButton)).setOnClickListener(startListener);
		((TextView) findViewById(R.id.villageTextView)).setOnClickListener(itemListener);
	}

	/*
	 * アクティビティ再開時の処理
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Battle music starts on every resume, including a return from one of the share apps.
		BgmManager.newIntance(this).playSound(R.raw.samurai_sword);

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Only marks the music for stopping. The actual stop happens in onStop, and only if the
		// mode is still STOP_REQUESTED at that point.
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);

	}

	@Override
	public void onDestroy() {
		// Cancelling the timer first stops further scheduled ticks from posting battle(). The
		// media players are then released and nulled, and battle() checks each one for null before
		// starting it.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (shortSoundHit != null) {
			shortSoundHit.release();
			shortSoundHit = null;
		}
		if (shortSoundWin != null) {
			shortSoundWin.release();
			shortSoundWin = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

		// playSound(-1) is called only when the mode set in onPause is still unchanged by the time
		// this activity stops.
		if(BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}

	/*
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// 戦闘中は戻れない
	}

	/*
	 * 開始ボタンのリスナー
	 */
	View.OnClickListener startListener = new View.OnClickListener() {
		/*
		 * クリック時の処理
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View view) {
			// The player's label below reads the family name from the same preferences file used
			// in onCreate.
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

			((TextView) findViewById(R.id.titleTextView)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.enemyTextView)).setVisibility(View.INVISIBLE);
			((FrameLayout) findViewById(R.id.villageFrameLayout)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.startButton)).setVisibility(View.INVISIBLE);

			// Both gauges start 200dp wide, and that width stands for 100% strength. battle()
			// reads getWidth() from them, and the first tick comes one second after this click.
			enemyGaugeView = new View(AroundVillage8BattleActivity.this);
			enemyGaugeView.setBackgroundColor(Color.RED);
			FrameLayout.LayoutParams params;
			params = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(params);

			villageGaugeView = new View(AroundVillage8BattleActivity.this);
			villageGaugeView.setBackgroundColor(Color.BLUE);
			params = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			// The player gauge sits at y=400dp. battle() rebuilds params with the same margins, so
			// the bar stays in place and loses width only from its right end.
			params.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(params);
			((FrameLayout)findViewById(R.id.frameLayout)).addView(enemyGaugeView);
			((FrameLayout)findViewById(R.id.frameLayout)).addView(villageGaugeView);

			TextView enemyMyojiTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(20 * scaledDensity), 0, 0);
			enemyMyojiTextView.setLayoutParams(params);
			enemyMyojiTextView.setText("敵:" + aroundVillageMap.get("myoji"));
			((FrameLayout)findViewById(R.id.frameLayout)).addView(enemyMyojiTextView);

			TextView enemyTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(40 * scaledDensity), 0, 0);
			enemyTextView.setLayoutParams(params);
			enemyTextView.setText("戦闘力");
			((FrameLayout)findViewById(R.id.frameLayout)).addView(enemyTextView);

			// The 0% and 100% labels frame each bar. One sits at x=30dp, left of the bar's start
			// at 60dp, and the other at x=270dp, just past the bar's end at 260dp.
			TextView enemyLeftZeroTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyLeftZeroTextView.setLayoutParams(params);
			enemyLeftZeroTextView.setText("0%");
			((FrameLayout)findViewById(R.id.frameLayout)).addView(enemyLeftZeroTextView);

			TextView enemyRightHundredTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(270 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyRightHundredTextView.setLayoutParams(params);
			enemyRightHundredTextView.setText("100%");
			((FrameLayout)findViewById(R.id.frameLayout)).addView(enemyRightHundredTextView);

			TextView myojiTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(360 * scaledDensity), 0, 0);
			myojiTextView.setLayoutParams(params);
			myojiTextView.setText(prefs.getString("myoji", "") + "家");
			((FrameLayout)findViewById(R.id.frameLayout)).addView(myojiTextView);

			TextView textView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(380 * scaledDensity), 0, 0);
			textView.setLayoutParams(params);
			textView.setText("戦闘力");
			((FrameLayout)findViewById(R.id.frameLayout)).addView(textView);

			TextView leftZeroTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			leftZeroTextView.setLayoutParams(params);
			leftZeroTextView.setText("0%");
			((FrameLayout)findViewById(R.id.frameLayout)).addView(leftZeroTextView);

			TextView rightHundredTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(270 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			rightHundredTextView.setLayoutParams(params);
			rightHundredTextView.setText("100%");
			((FrameLayout)findViewById(R.id.frameLayout)).addView(rightHundredTextView);

			// A single shared attack message box. battle() only changes its text, never its
			// position.
			attackTextView = new TextView(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(60 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity), 0, 0);
			attackTextView.setLayoutParams(params);
			attackTextView.setBackgroundResource(R.drawable.attack_back);
			((FrameLayout)findViewById(R.id.frameLayout)).addView(attackTextView);


			// タイマーインスタンス生成
			timerTask = new MyTimerTask();
			// The true argument makes this a daemon timer. The start button is hidden above, so a
			// single click creates a single timer.
			mTimer = new Timer(true);

			// タイマー設定　1秒後から1.5秒間隔で繰り返す
			mTimer.schedule(timerTask, 1000, 1500);
		}
	};

	/**
	 * タイマータスク派生クラス
	 * run()に定周期で処理したい内容を記述
	 *
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask.run executes on the timer's background thread. battle() changes views and
			// layout params, so it is posted to mHandler and runs on the UI thread instead.
			mHandler.post( new Runnable() {
				public void run() {
					battle();

				}
			});
		}
	}

	/*
	 * twitterボタンのリスナー
	 */
	View.OnClickListener tweetListener = new View.OnClickListener() {
		/*
		 * クリック時の処理
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View view) {

			// Any failure here, such as no app able to open the page, is only logged.
			try{

				SharedPreferences prefs;
				prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

				String topic = "【戦国村を作ろう】";
				String appUrl = " https://www.game-studio.example/landingpage/Sengoku1/ ";
				String hash = "#戦国村";

				// The message joins the topic tag, the conquered family name, a landing-page
				// address and a hashtag. URLEncoder encodes it as UTF-8 for the tweet page's text
				// parameter, so spaces become plus signs and Japanese text is percent-encoded.
				String text = topic + aroundVillageMap.get("myoji").toString() + "を制圧しました!!" + appUrl + hash;

				Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, "utf-8")));
				// NEW_TASK together with MULTIPLE_TASK opens the page in its own new task,
				// separate from this activity.
				tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				startActivity(tweetIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}


	};


	/*
	 * facebookボタンのリスナー
	 */
	View.OnClickListener facebookListener = new View.OnClickListener() {
		/*
		 * クリック時の処理
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View view) {

			try{

				SharedPreferences prefs;
				prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

				// 記事用
				String topic = "【戦国村を作ろう】";
				String appUrl = " https://www.game-studio.example/landingpage/Sengoku1/ ";

				// Builds the same text without the hashtag and URL-encodes it into the feed
				// dialog's description parameter. The link parameter below is already written
				// percent-encoded.
				String text = topic + aroundVillageMap.get("myoji").toString() + "を制圧しました!!" + appUrl;

				Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/feed?"
						+ "app_id=YOUR_FACEBOOK_APP_ID"

						+ "&display=popup"
						+ "&description=" + URLEncoder.encode(text, "utf-8")
						+ "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F"
						+ "&redirect_uri=https://redirect.example"));
				facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				startActivity(facebookIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/*
	 * LINEボタンのリスナー
	 */
	View.OnClickListener lineListener = new View.OnClickListener() {
		/*
		 * クリック時の処理
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View view) {

			// The outer catch logs errors from encoding or from starting the intent. The inner
			// catch handles only the case where the app is not installed.
			try
			{
				//LINEの起動設定
				Intent intent;
				String action = "android.intent.action.VIEW";
				String scheme = "line://msg/text/";

				//LINEの有無を確認
				PackageManager pm = getPackageManager();

				try{
					//LINE インストール確認
					pm.getApplicationInfo("jp.naver.line.android", 0 );

					SharedPreferences prefs;
					prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

					// 記事用
					String topic = "【戦国村を作ろう】";
					String appUrl = " https://www.game-studio.example/landingpage/Sengoku1/ ";

					// The whole message, including the page address, is UTF-8 encoded and appended
					// as the path of the messaging app's text scheme.
					String text = scheme + URLEncoder.encode(topic + aroundVillageMap.get("myoji").toString() + "を制圧しました!!" + appUrl, "utf-8");

					//スキーム検索用URI
					Uri uri = Uri.parse(text);
					intent = new Intent(action, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					//アプリの起動処理
					startActivity(intent);
				}
				catch( PackageManager.NameNotFoundException e ){
					//LINEがインストールされていなかった場合の処理
					// エラーダイアログ表示
					AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage8BattleActivity.this, R.style.MyDialogTheme))
							.setTitle("")
							.setMessage("LINEがインストールされていません")
							.setPositiveButton("OK", null)
							.show();
					// The dialog closes only through OK; touches outside it are ignored.
					alertDialog.setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	/*
	 * OKボタンのリスナー
	 */
	View.OnClickListener okListener = new View.OnClickListener() {
		/*
		 * クリック時の処理
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View view) {

			SharedPreferences prefs;
			prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

			SharedPreferences.Editor editor;
			editor = prefs.edit();

			// A treasure_item_id of 0 means the family has no treasure. Any other value takes the
			// treasure branch, and a non-numeric value throws here.
			int treasure = Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString());

			if(treasure != 0) {
				Map handMap = new HashMap();
				// Only id 347 fills handMap. It also lifts officeRank to 298 and writes the rank
				// name into the village and office-rank histories, but only when the stored rank
				// was lower.
				if(treasure == 347) {
					handMap.put("item_id",347);
					handMap.put("item_name","台湾王の龍剣");
					handMap.put("item_kind","2");
					handMap.put("item_text","台湾王が所有していた剣");
					handMap.put("item_image","347.png");
					handMap.put("item_effect","3");
					handMap.put("item_effect_time",0);
					handMap.put("item_effect_percent",250);
					// For example, a stored rank of 120 becomes 298 and gets both history entries.
					// A stored rank of 300 is left alone and gets no entries.
					if(prefs.getInt("officeRank", 0) < 298) {
						editor.putInt("officeRank", 298);
						editor.commit();
						String rankName = myojiSengokuData.getByRank(298);
						myojiSengokuUserData.insertVillageHistory("「" + rankName + "」に任命されました！", "13");
						myojiSengokuUserData.insertOfficeRankHistory(rankName, 298);
					}

				}
				// The treasure is stored in the player's data as soon as OK is pressed, before its
				// dialog is built.
				myojiSengokuUserData.insertItem(handMap);

				// A non-cancelable result dialog. Its OK goes to resultDialogListener, which runs
				// the same four-village check as the branch below, so a win that yields treasure
				// can still earn the final reward.
				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage8BattleActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
	            dialog.setTitle(null);
	            dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				((TextView)dialog.findViewById(R.id.titleTextView)).setText(aroundVillageMap.get("myoji").toString() + "の家宝" + handMap.get("item_name").toString() + "を手に入れました！");

				((TextView)dialog.findViewById(R.id.messageTextView)).setText("");

				// Image failures are swallowed without logging, which leaves the dialog's image
				// view as the layout defines it.
				try {
					String imageFolder = "";
					if(handMap.get("item_kind").toString().equals("1")){
						imageFolder = "item/1/";
					}
					else if(handMap.get("item_kind").toString().equals("2") || handMap.get("item_kind").toString().equals("3")){
						imageFolder = "item/2/";
					}
					else if(handMap.get("item_kind").toString().equals("4")){
						imageFolder = "item/4/";
					}
					else if(handMap.get("item_kind").toString().equals("5")){
						imageFolder = "item/5/";
					}


					InputStream in;
					SoftReference<Bitmap> softImage;
					Bitmap image;

					// アセットから画像ファイルを読み込み
					in = getResources().getAssets().open(imageFolder + handMap.get("item_image").toString());
					image = BitmapFactory.decodeStream(in);
					softImage = new SoftReference<Bitmap>(image);

					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setImageBitmap(softImage.get());
					in.close();


			    } catch(Exception e) {

			    }

				dialog.findViewById(R.id.okButton).setOnClickListener(resultDialogListener);

				dialog.show();


			}
			else if(myojiSengokuUserData.getUnderControllAroundVillage8() + myojiSengokuUserData.getAllianceAroundVillage8() == 4){

				// This branch is reached when the controlled and allied neighbouring-village
				// counts add up to exactly 4. battle() recorded this village with status "2"
				// before the OK button existed, so that record is part of whatever these two
				// counts return.
				Map itemMap = new HashMap();
				itemMap.put("item_id",348);
				itemMap.put("item_name","明皇帝の金印");
				itemMap.put("item_kind","5");
				itemMap.put("item_text","明国皇帝の証");
				itemMap.put("item_image","348.png");
				itemMap.put("item_effect","33");
				itemMap.put("item_effect_time", 0);
				itemMap.put("item_effect_percent",0);


				// Item 348 and a history entry are saved before the dialog appears. The dialog's
				// OK then leads to GameOver2Activity and closes the battle.
				myojiSengokuUserData.insertItem(itemMap);

				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage8BattleActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
	            dialog.setTitle(null);
	            dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				((TextView)dialog.findViewById(R.id.titleTextView)).setText("明国を制圧！");

				((TextView)dialog.findViewById(R.id.messageTextView)).setText("おめでとうございます。" + itemMap.get("item_name").toString() + "を手に入れました！");

				// 局地イベントを挿入
				myojiSengokuUserData.insertVillageHistory("明国を制圧！", "23");

				try {
					String imageFolder = "";
					if(itemMap.get("item_kind").toString().equals("1")){
						imageFolder = "item/1/";
					}
					else if(itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
						imageFolder = "item/2/";
					}
					else if(itemMap.get("item_kind").toString().equals("4")){
						imageFolder = "item/4/";
					}
					else if(itemMap.get("item_kind").toString().equals("5")){
						imageFolder = "item/5/";
					}


					InputStream in;
					SoftReference<Bitmap> softImage;
					Bitmap image;

					// アセットから画像ファイルを読み込み
					in = getResources().getAssets().open(imageFolder + itemMap.get("item_image").toString());
					image = BitmapFactory.decodeStream(in);
					softImage = new SoftReference<Bitmap>(image);

					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setImageBitmap(softImage.get());
					in.close();


			    } catch(Exception e) {

			    }

				dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {

					/**
					 * クリック時の処理
					 * @see android.view.View.OnClickListener#onClick(android.view.View)
					 */
					public void onClick(View view) {

						Intent intent = new Intent(AroundVillage8BattleActivity.this, GameOver2Activity.class);
						startActivity(intent);

						finish();
					}
				});



				dialog.show();
			}
			else {
				// Every other outcome returns to the neighbouring-village screen and finishes this
				// activity, so back navigation does not return to a finished battle.
				Intent intent = new Intent(AroundVillage8BattleActivity.this, AroundVillage8Activity.class);
				startActivity(intent);

				finish();
			}

		}
	};

	/*
	 * 結果表示ダイアログのOKボタンのリスナー
	 */
	View.OnClickListener resultDialogListener = new View.OnClickListener() {
		/*
		 * クリック時の処理
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View view) {

			// Runs after the treasure dialog's OK. When the count is 4 it repeats okListener's
			// final-reward steps: item 348, a history entry and GameOver2Activity. Otherwise it
			// returns to AroundVillage8Activity.
			if(myojiSengokuUserData.getUnderControllAroundVillage8() + myojiSengokuUserData.getAllianceAroundVillage8() == 4){

				Map itemMap = new HashMap();
				itemMap.put("item_id",348);
				itemMap.put("item_name","明皇帝の金印");
				itemMap.put("item_kind","5");
				itemMap.put("item_text","明国皇帝の証");
				itemMap.put("item_image","348.png");
				itemMap.put("item_effect","33");
				itemMap.put("item_effect_time", 0);
				itemMap.put("item_effect_percent",0);


				myojiSengokuUserData.insertItem(itemMap);

				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage8BattleActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
	            dialog.setTitle(null);
	            dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				((TextView)dialog.findViewById(R.id.titleTextView)).setText("明国を制圧！");

				((TextView)dialog.findViewById(R.id.messageTextView)).setText("おめでとうございます。" + itemMap.get("item_name").toString() + "を手に入れました！");

				// 局地イベントを挿入
				myojiSengokuUserData.insertVillageHistory("明国を制圧！", "23");

				try {
					String imageFolder = "";
					if(itemMap.get("item_kind").toString().equals("1")){
						imageFolder = "item/1/";
					}
					else if(itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
						imageFolder = "item/2/";
					}
					else if(itemMap.get("item_kind").toString().equals("4")){
						imageFolder = "item/4/";
					}
					else if(itemMap.get("item_kind").toString().equals("5")){
						imageFolder = "item/5/";
					}


					InputStream in;
					SoftReference<Bitmap> softImage;
					Bitmap image;

					// アセットから画像ファイルを読み込み
					in = getResources().getAssets().open(imageFolder + itemMap.get("item_image").toString());
					image = BitmapFactory.decodeStream(in);
					softImage = new SoftReference<Bitmap>(image);

					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setImageBitmap(softImage.get());
					in.close();


			    } catch(Exception e) {

			    }

				dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {

					/**
					 * クリック時の処理
					 * @see android.view.View.OnClickListener#onClick(android.view.View)
					 */
					public void onClick(View view) {

						Intent intent = new Intent(AroundVillage8BattleActivity.this, GameOver2Activity.class);
						startActivity(intent);

						finish();
					}
				});



				dialog.show();
			}
			else {
				Intent intent = new Intent(AroundVillage8BattleActivity.this, AroundVillage8Activity.class);
				startActivity(intent);

				finish();
			}

		}
	};

	/*
	 * 装備中アイテムボタンのリスナー
	 */
	View.OnClickListener itemListener = new View.OnClickListener() {
		/*
		 * クリック時の処理
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View view) {

			// 装備中のアイテムを取得する。
			final List items = myojiSengokuUserData.getFitItems();

			// The equipped items are fetched again at click time, so the list reflects the current
			// saved data rather than the onCreate snapshot.
			final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage8BattleActivity.this, R.style.MyDialogTheme));
			dialog.setContentView(R.layout.ine_history_dialog);
            dialog.setTitle("装備中アイテム");
			((ListView)dialog.findViewById(R.id.listView)).setAdapter(
					new BaseAdapter() {
						LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						/*
						 * リストの表示数を返す
						 * @see android.widget.Adapter#getCount()
						 */
						public int getCount() {
							// The row count follows the final list captured when the button was
							// clicked.
							return items.size();
						}

						/*
						 * 指定位置のアイテムを返す。
						 * @see android.widget.Adapter#getItem(int)
						 */
						public Object getItem(int position) {
							return items.get(position);
						}

						/*
						 * リストを一意に識別するIDを返す。
						 * @see android.widget.Adapter#getItemId(int)
						 */
						public long getItemId(int position) {
							// The list position serves as the row id.
							return position;
						}

						/*
						 * リストの表示内容を返す。
						 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
						 */
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = layoutInflater.inflate(R.layout.ine_history_list, null);

							ImageView logoImage = (ImageView) view.findViewById(R.id.imageView);
							TextView historyTextView = (TextView) view.findViewById(R.id.nameTextView);
							TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);

							//ListViewに表示するデータを取得
							Map item = (Map)items.get(position);

							//アイテム種別に応じた画像を読み込み
							try {
								String imageFolder = "";
								if(item.get("item_kind").toString().equals("1")){
									imageFolder = "item/1/";
								}
								else if(item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")){
									imageFolder = "item/2/";
								}
								else if(item.get("item_kind").toString().equals("4")){
									imageFolder = "item/4/";
								}
								else if(item.get("item_kind").toString().equals("5")){
									imageFolder = "item/5/";
								}

								InputStream in;
								SoftReference<Bitmap> softImage;
								Bitmap image;

								// アセットから画像ファイルを読み込み
								in = getResources().getAssets().open(imageFolder + item.get("item_image").toString());
								image = BitmapFactory.decodeStream(in);
								softImage = new SoftReference<Bitmap>(image);
								logoImage.setImageBitmap(softImage.get());
								in.close();

						    } catch(Exception e) {

						    }

							//数値を扱うためのクラスを定義
							NumberFormat nf = NumberFormat.getNumberInstance();
							// item_count is parsed to int and formatted with the default locale's
							// grouping. For example, 1234 shows as 1,234 in an English or Japanese
							// locale, and a non-numeric count throws.
							historyTextView.setText(item.get("item_name").toString() + " x" + nf.format(Integer.parseInt(item.get("item_count").toString())));

							descriptionTextView.setText(item.get("item_text").toString());

							return view;
						}
					}
				);

			/*
			 * OKボタンのクリックリスナー
			 */
			dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {

				/**
				 * クリック時の処理
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				public void onClick(View view) {
					// OK only dismisses the dialog; the battle screen stays as it was.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	};

	/*
	 * 戦闘処理
	 */
	void battle() {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		editor = prefs.edit();

		// The time of each tick is written with commit(), a synchronous write, every 1.5 seconds
		// while the battle runs.
		editor.putLong("battleTime", System.currentTimeMillis());
		editor.commit();

		// A village of more than 100 people gets population/20 as a percentage added to enemy
		// hits. For example, 300 people give 15; 100 or fewer give 0.
		int populationBonus = 0;
		int population = myojiSengokuUserData.getPopulation();
		if (population > 100)
			populationBonus = (int)(population / 20);

		// These start at the current widths, so the gauge not hit on this tick still keeps its
		// real width for the checks after the turn.
		int width = enemyGaugeView.getWidth();
		int villageWidth = villageGaugeView.getWidth();

		if (turn % 2 == 0) {
			attackTextView.setText("　" + prefs.getString("myoji", "") + "家の攻撃" + "\n" + "　敵にダメージを与えた");
			enemyImageWrapAnimationCount = 0;
			// A player hit's base is a random value from 0 to just under 50dp, converted to pixels
			// and truncated to int.
			double rand = Math.random() * 50;
			// 基本ダメージ
			int basicDamage = (int)(rand * scaledDensity);

			// アイテムボーナス
			int itemBonus = (int)(basicDamage * itemEffectOffense / 100 / 100);

			// 敵軍ボーナス
			int enemyBonus = basicDamage * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100;

			// Worked example at density 2.0: rand 30 gives a base of 60, and offense 500 gives
			// 60*500/100/100 = 3. Power 20 gives 60*20/100 = 12. Damage is 60 + 3 - 12 + 0 = 51,
			// so a 400px gauge drops to 349px.
			int damage = basicDamage + itemBonus - enemyBonus + rareBonus;

			// Capping damage at the current width makes the remaining width exactly 0 on a lethal
			// hit, which the check after the turn treats as a win.
			if (damage > enemyGaugeView.getWidth()) {
				damage = enemyGaugeView.getWidth();
			}

			width = enemyGaugeView.getWidth() - damage;
			FrameLayout.LayoutParams params;
			// The width change takes effect through new layout params. The margins repeat those
			// from startListener, so the bar's left edge stays put.
			params = new FrameLayout.LayoutParams((int)(enemyGaugeView.getWidth() - damage), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(params);
			enemyGaugeView.invalidate();

			AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
			am.getRingerMode();

			// 音声を再生する
			if (shortSoundHit != null) {
				// The sound plays only while the music preference is "1", which is also its
				// default when unset.
				if(prefs.getString("music", "1").equals("1")){
					shortSoundHit.start();
				}
			}
		}
		else {
			attackTextView.setText("　" + aroundVillageMap.get("myoji").toString() + "の攻撃" + "\n" + "　敵からダメージを受けた");
			enemyImageWrapAnimationCount = 0;
			// An enemy hit's base is a random value from 0 to just under 55dp in pixels, a wider
			// range than the player's 50.
			double rand = Math.random() * 55;
			// 基本ダメージ
			int basicDamage = (int)(rand * scaledDensity);

			// アイテムボーナス
			int itemBonus = (int)(basicDamage * itemEffectDefense / 100 / 100);

			// 民家補正
			int populationBonus2 = (int)(basicDamage * populationBonus / 100);

			// 敵軍ボーナス
			int enemyBonus = basicDamage * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100;

			// Defense lowers the hit, while population and enemy power raise it. With a base of
			// 60, defense 500 gives 3, population bonus 15 gives 9 and power 20 gives 12, so
			// damage is 60 - 3 + 9 + 12 = 78.
			int damage = basicDamage - itemBonus + populationBonus2 + enemyBonus;

			// Capped the same way, so the player gauge ends at exactly 0 on a lethal hit.
			if (damage > villageGaugeView.getWidth()) {
				damage = villageGaugeView.getWidth();
			}

			villageWidth = villageGaugeView.getWidth() - damage;
			FrameLayout.LayoutParams params;
			params = new FrameLayout.LayoutParams((int)(villageGaugeView.getWidth() - damage), (int)(20 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(params);
			villageGaugeView.invalidate();

			AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
			am.getRingerMode();

			// 音声を再生する
			if (shortSoundHit != null) {
				if(prefs.getString("music", "1").equals("1")){
					shortSoundHit.start();
				}
			}
		}

		// turn advances after the hit, so the next tick switches sides.
		turn++;

		// width is checked first. Only one gauge changes per tick and the timer stops at the first
		// zero, so at most one of the two conditions becomes true.
		if (width <= 0) {
			//	ゲージ減少タイマーを終了する。
			if(mTimer != null) {
				// Stopping the timer ends the battle loop. Nulling it makes onDestroy skip it.
				mTimer.cancel();
				mTimer = null;
			}

			AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
			am.getRingerMode();

			// 音声を再生する
			if (shortSoundWin != null) {
				if(prefs.getString("music", "1").equals("1")){
					shortSoundWin.start();
				}
			}

			FrameLayout frameLayout;
			// Builds the result panel. It holds a message, three share buttons in a row at x=20,
			// 100 and 180dp, and an OK button at y=160dp, all added over the battle layout.
			frameLayout = new FrameLayout(AroundVillage8BattleActivity.this);
			FrameLayout.LayoutParams attackLabelParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
			attackLabelParams.gravity = Gravity.LEFT | Gravity.TOP;
			attackLabelParams.setMargins((int)(40 * scaledDensity), (int)(100 * scaledDensity), 0, 0);
			frameLayout.setLayoutParams(attackLabelParams);
			frameLayout.setBackgroundResource(R.drawable.attack_back);

			TextView textView = new TextView(AroundVillage8BattleActivity.this);
			FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
			textParams.gravity = Gravity.LEFT | Gravity.TOP;
			textParams.setMargins((int)(20 * scaledDensity), (int)(10 * scaledDensity), 0, 0);
			textView.setLayoutParams(textParams);
			textView.setText("戦いに勝利!!2,000,000稲獲得");
			frameLayout.addView(textView);

			ImageButton tweetImageButton = new ImageButton(AroundVillage8BattleActivity.this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(20 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			tweetImageButton.setLayoutParams(params);
			tweetImageButton.setPadding(0, 0, 0, 0);
			tweetImageButton.setBackgroundResource(0);
			tweetImageButton.setImageResource(R.drawable.twitter);
			tweetImageButton.setOnClickListener(tweetListener);
			frameLayout.addView(tweetImageButton);

			ImageButton fbImageButton = new ImageButton(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(100 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			fbImageButton.setLayoutParams(params);
			fbImageButton.setPadding(0, 0, 0, 0);
			fbImageButton.setBackgroundResource(0);
			fbImageButton.setImageResource(R.drawable.facebook);
			fbImageButton.setOnClickListener(facebookListener);
			frameLayout.addView(fbImageButton);

			ImageButton lineImageButton = new ImageButton(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(180 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			lineImageButton.setLayoutParams(params);
			lineImageButton.setPadding(0, 0, 0, 0);
			lineImageButton.setBackgroundResource(0);
			lineImageButton.setImageResource(R.drawable.line);
			lineImageButton.setOnClickListener(lineListener);
			frameLayout.addView(lineImageButton);

			Button okButton = new Button(AroundVillage8BattleActivity.this);
			params = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(20 * scaledDensity), (int)(160 * scaledDensity), 0, 0);
			okButton.setLayoutParams(params);
			okButton.setText("OK");
			okButton.setOnClickListener(okListener);
			okButton.setBackgroundResource(R.drawable.button_white);
			frameLayout.addView(okButton);

			((FrameLayout)findViewById(R.id.frameLayout)).addView(frameLayout);

			// 周辺の村データに追加
			myojiSengokuUserData.insertAroundVillage8(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "2");

			// 局地イベントを挿入
			myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "を制圧しました!!", "21");

			// The conquest and its history entry are saved above first. Then 2,000,000 is added to
			// the ine total read through IneCrypt and the sum is stored. The use-history row
			// records both the gain and the new total.
			long ine = IneCrypt.getInePoints(AroundVillage8BattleActivity.this) + 2000000;
			IneCrypt.setInePoints(AroundVillage8BattleActivity.this, ine);

			// 稲の使用履歴に記録する
			myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", 2000000, ine);
		}
		else if (villageWidth <= 0) {
			//	ゲージ減少タイマーを終了する。
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}

			// Stays null when no resident family qualifies.
			Map population2 = null;

			// 有名な名字でないものが対象となるまで処理を繰り返す(引いた有名な名字は次から除き、誰もいなければnull)
			List<String> famousMyoji = new ArrayList<String>();
			// The loop ends on an empty result or on the first non-famous family. Each famous name
			// found joins the exclusion array for the next call, so the same family is not offered
			// twice.
			for(;;){
				population2 = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
				if(population2.isEmpty()){
					population2 = null;
					break;
				}

				if(!myojiSengokuData.getMyojiFamous(population2.get("myoji").toString())){
					break;
				}
				famousMyoji.add(population2.get("myoji").toString());
			}

			// Families of more than 20 lose 10 to 14 people: int(random*5) is 0 to 4, plus 10.
			// Families of 20 or fewer are deleted entirely, and number keeps their full size. For
			// example, a family of 8 is reported as 8 taken.
			int number = 0;
			if(population2 != null){
				number = Integer.parseInt(population2.get("population").toString());
				if(Integer.parseInt(population2.get("population").toString()) > 20){
					number = (int)(Math.random() * 5);
					number = number + 10;

					// 民家を減らす
					myojiSengokuUserData.decreaseResident(population2.get("myoji").toString(), number);
				}
				else {
					myojiSengokuUserData.deleteMyoji(population2.get("myoji").toString());
				}
			}

			// Final copies let the dialog listeners below read the outcome after battle() has
			// returned.
			final String awayName = population2 == null ? null : population2.get("myoji").toString();
			final int awayCount = number;

			// 敗北ダイアログ表示(誰も連れ去られなければ、OKで周辺村画面に戻る)
			AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage8BattleActivity.this, R.style.MyDialogTheme))
				.setCancelable(false)
				.setTitle("戦いに敗北・・・")
				.setMessage("次回の戦いに向け、装備を強化してください！")
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int which){
						// When nobody was taken, the second dialog is skipped and OK returns
						// straight to the village screen.
						if(awayName == null){
							Intent intent = new Intent(AroundVillage8BattleActivity.this, AroundVillage8Activity.class);
							startActivity(intent);
							finish();
							return;
						}
						AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage8BattleActivity.this, R.style.MyDialogTheme))
							.setCancelable(false)
							.setTitle("")
							.setMessage(awayName + "家" + awayCount + "人が連れ去られました")
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int which){
										Intent intent = new Intent(AroundVillage8BattleActivity.this, AroundVillage8Activity.class);
										startActivity(intent);

										finish();
									}
							})
							.show();
						alertDialog.setCanceledOnTouchOutside(false);
					}
				})
				.show();
			// Touches outside the dialog are ignored. Together with setCancelable(false), this
			// means the loss dialog closes only through its OK button.
			alertDialog.setCanceledOnTouchOutside(false);
		}
	}
}
