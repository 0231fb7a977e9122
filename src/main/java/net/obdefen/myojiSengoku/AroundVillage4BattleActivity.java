/*
 * Runs one automatic battle between the player's village and a neighbouring village whose data
 * arrives in the intent as a serializable map. onCreate fills the intro screen from that map and
 * from the player's equipped items. The start button hides the intro, builds a red enemy gauge and
 * a blue home gauge, and starts a Timer whose ticks are posted to the main thread to call
 * battle(). Each battle() call picks the attacker by turn parity and shrinks one gauge by a random
 * damage adjusted for item effects, population and enemy power, ending the fight when a gauge
 * reaches zero. A win records the conquest, credits points and shows an overlay whose OK button
 * hands out rewards; a loss takes residents away and shows two dialogs before returning to
 * AroundVillage4Activity.
 */
package net.obdefen.myojiSengoku;

import android.app.Activity;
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
import android.view.View.OnClickListener;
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
 * Screen state is shared through fields: onCreate fills the data objects, item effects and
 * density, startListener creates the gauges and the timer, and battle() reads and resizes the
 * gauges on every tick.
 */
public class AroundVillage4BattleActivity extends TemplateActivity
	{
	//データベースオブジェクト
	MyojiSengokuData myojiSengokuData;

	//レアキャラボーナス
	int rareBonus = 0;

	//自分のユーザーデータのデータベースオブジェクト
	MyojiSengokuUserData myojiSengokuUserData;
	//名字戦国のデータベースオブジェクト
	SQLiteDatabase myojiSengokuDataDb;
	//自分のユーザーデータのデータベースオブジェクト
	SQLiteDatabase myojiSengokuUserDataDb;
	//戦国村リスト画面の１つの戦国村のマップオブジェクト
	Map aroundVillageMap;
	/**
	 * Played on every hit in battle() when the "music" preference is "1"; onDestroy releases it
	 * and sets the field to null, which the null checks in battle() test before starting it.
	 */
	MediaPlayer shortSoundHit;	// 効果音用
	/**
	 * Played once when the enemy gauge is emptied, under the same "music" preference check as the
	 * hit sound.
	 */
	MediaPlayer shortSoundWin;	// 効果音用

	//ゲームループするタイマーオブジェクト
	MyTimerTask timerTask = null;
	/**
	 * Non-null only while a battle is running; the win branch, the lose branch and onDestroy each
	 * cancel it and set it to null, so a later cancel is skipped.
	 */
	Timer mTimer = null;
	/**
	 * Created while the activity object is built on the main thread, so it is bound to the main
	 * looper and lets MyTimerTask run battle() where views may be touched.
	 */
	Handler mHandler = new Handler();

	//攻撃メッセージのテキストビュー
	TextView attackTextView;
	//何回目の攻撃か
	int turn;
	//敵ゲージ
	View enemyGaugeView;
	//自村ゲージ
	View villageGaugeView;

	//現在密度
	float scaledDensity;
	//装備中アイテムによる攻撃効果
	double itemEffectOffense;
	//装備中アイテムによる防御効果
	double itemEffectDefense;

	//敵画像スケールアニメーションの回数
	int enemyImageWrapAnimationCount;
	//攻撃メッセージラベルアニメーションの回数
	int attackLabelAnimationCount;

	/**
	 * Prepares the intro screen: reads the village map, opens both databases, loads sounds, lists
	 * both sides' equipment, shows the enemy image and the power multiplier, and wires the start
	 * and item buttons; no battle runs until the start button is pressed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_village4_battle);
		// The village map is read from the intent whenever it carries extras, also on recreation. If
		// the map key is absent on a fresh start, the user is sent back to the village list and this
		// screen closes before any view uses the map.
		if ((savedInstanceState == null || savedInstanceState.isEmpty()) && (getIntent().getExtras() != null))
			{
			if (getIntent().getExtras().get("aroundVillageMap") == null)
				{
				Intent intent = new Intent(this, AroundVillage4Activity.class);
				startActivity(intent);
				finish();
				return;
			}
			aroundVillageMap = (Map) (getIntent().getExtras().getSerializable("aroundVillageMap"));
		}
		if (aroundVillageMap == null && getIntent().getExtras() != null)
			{
			aroundVillageMap = (Map) (getIntent().getExtras().getSerializable("aroundVillageMap"));
		}
		// Both data objects are fetched through getInstance, and the readable databases are kept
		// in fields alongside them.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		//サウンド用
		shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

		//共通設定ファイルを取得
		final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

		//----- 村名タイトル -----
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家に攻め込みました");

		//相手のアイテム一覧表示
		String enemyItemsStr = "";
		// The enemy's equipment arrives as comma-separated item ids, e.g. "3,7,12,5,9" splits into
		// five ids that are looked up one by one in the item table.
		String[] enemyFitItems = aroundVillageMap.get("fit_item_id").toString().split(",");

		// Splitting an empty string yields one empty element, so an empty first element is the
		// case of a village with no equipment.
		if (enemyFitItems.length == 0 || enemyFitItems[0].length() == 0)
			{
			enemyItemsStr = "装備なし";
		}
		else
			{
			for (int i = 0; i < enemyFitItems.length; i++)
				{
				// Only indexes 0 to 3 add a name and index 4 appends "など", so the five ids above
				// show four names then "など", while six or more ids show the same text.
				if (i <= 3)
					{
					enemyItemsStr += myojiSengokuData.getItem(Integer.parseInt(enemyFitItems[i].toString())).get("item_name").toString();
					enemyItemsStr += " ";
				}
				else if (i == 4)
					{
					enemyItemsStr += "など";
				}
			}
		}
		FontFitTextView enemyTextView = (FontFitTextView) findViewById(R.id.enemyTextView);
		enemyTextView.setText("敵の情報:" + enemyItemsStr);

		//自分のアイテム一覧表示
		String itemsStr = "";
		// The player's equipped items come back as a list of maps; up to the first four get an
		// icon in the four fixed image views.
		List items = myojiSengokuUserData.getFitItems();

		if (items.size() == 0)
			{
			itemsStr = "装備なし";
		}
		else
			{
			int idx = 0;
			for (int i = 0; i < items.size(); i++)
				{
				if (i <= 3)
					{
					Map itemMap = (Map) items.get(i);

					try
						{
						//----- アイテム画像 -----
						String itemFolder = "";
						// The asset subfolder is chosen by item_kind: 1 uses item/1/, 2 and 3
						// share item/2/, 4, 5 and 6 use their own folders, and any other kind
						// leaves the prefix empty so the image name is opened from the asset root.
						if (itemMap.get("item_kind").toString().equals("1"))
							{
							itemFolder = "item/1/";
						}
						else if (itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3"))
							{
							itemFolder = "item/2/";
						}
						else if (itemMap.get("item_kind").toString().equals("4"))
							{
							itemFolder = "item/4/";
						}
						else if (itemMap.get("item_kind").toString().equals("5"))
							{
							itemFolder = "item/5/";
						}
						else if (itemMap.get("item_kind").toString().equals("6"))
							{
							itemFolder = "item/6/";
						}

						// The path is the folder plus item_image, e.g. kind 3 with image "a.png"
						// opens "item/2/a.png"; a missing asset throws and is caught below,
						// leaving that slot without an icon.
						final InputStream imageStreamTmp = getResources().getAssets().open(itemFolder + itemMap.get("item_image").toString());
						Bitmap bmpTmp = BitmapFactory.decodeStream(imageStreamTmp);
						SoftReference refTmp = new SoftReference(bmpTmp);
						FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams((int) (30 * scaledDensity), (int) (30 * scaledDensity));
						lpImage.gravity = Gravity.TOP | Gravity.LEFT; // 左上
						lpImage.setMargins((int) ((125 + idx * 30) * scaledDensity), (int) (15 * scaledDensity), 0, 0);
						//オープンしたイメージストリームを閉じる
						imageStreamTmp.close();

						// The list index picks the target view, so item 0 goes to itemImageView1
						// up to item 3 in itemImageView4.
						if (i == 0)
							{
							ImageView imageView1 = (ImageView) findViewById(R.id.itemImageView1);
							imageView1.setImageBitmap((Bitmap) refTmp.get());
						}
						else if (i == 1)
							{
							ImageView imageView2 = (ImageView) findViewById(R.id.itemImageView2);
							imageView2.setImageBitmap((Bitmap) refTmp.get());
						}
						else if (i == 2)
							{
							ImageView imageView3 = (ImageView) findViewById(R.id.itemImageView3);
							imageView3.setImageBitmap((Bitmap) refTmp.get());
						}
						else if (i == 3)
							{
							ImageView imageView4 = (ImageView) findViewById(R.id.itemImageView4);
							imageView4.setImageBitmap((Bitmap) refTmp.get());
						}
					}
					catch (Exception e)
						{
						e.printStackTrace();
					}
					// Counts the items handled so far, which shifts the computed left margin by 30
					// units per item.
					idx = idx + 1;
				}
			}
		}

		TextView villageTextView = (TextView) findViewById(R.id.villageTextView);
		villageTextView.setText(sharedPreferences.getString("myoji", "") + "家の情報:" + itemsStr);

		// Starting at 0 makes the first battle() tick an even turn, so the player always strikes
		// first.
		turn = 0;

		//----- 敵イメージ -----
		try
			{
			ImageView imageView = (ImageView) findViewById(R.id.enemyImageView);
			//画像を取得
			final InputStream imageStreamTmp2 = getResources().getAssets().open("commander4/aroundVillageEnemy4_" + aroundVillageMap.get("around_id").toString() + ".png");
			Bitmap bmpTmp2 = BitmapFactory.decodeStream(imageStreamTmp2);
			SoftReference refTmp2 = new SoftReference(bmpTmp2);

			imageView.setImageBitmap((Bitmap) refTmp2.get());

			imageStreamTmp2.close();
		}
		catch (Exception e)
			{
			e.printStackTrace();
		}

		//装備中のアイテムの効果を算出
		itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();
		itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();

		//----- ☆星 -----
		ImageView imageView = (ImageView) findViewById(R.id.star1ImageView);
		//----- 戦闘力 -----
		FontFitTextView powerTextView = (FontFitTextView) findViewById(R.id.powerRateTextView);
		// The shown multiplier is the ceiling of the summed effects over 5, e.g. defense 13 plus
		// offense 8 gives 21 / 5 = 4.2, shown as "x 5"; a sum of 20 shows "x 4".
		powerTextView.setText("x " + Integer.toString((int) Math.ceil(((itemEffectDefense + itemEffectOffense) / 5))));

		//----- 密度 -----
		//DisplayMetrics.densityDpi (160, 240, 320から選ばれる)
		//160の場合、1dip = 1px となる
		scaledDensity = this.getResources().getDisplayMetrics().density;

		//----- スタートボタン -----
		Button startButton = (Button) findViewById(R.id.startButton);
		// The start button is hidden by its own handler, so the battle can be started once per
		// screen.
		startButton.setOnClickListener(startListener);

		//----- アイテムボタン -----
		villageTextView.setOnClickListener(itemListener);
		}


	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the battle music each time the screen returns to the foreground.
		BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
	}

	// 画面から離れた場合
	@Override
	protected void onPause() {
		super.onPause();
		// Only marks the music for stopping; onStop performs the stop, so a screen that changes
		// the mode between the two calls keeps the music playing.
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}

	@Override
	public void onDestroy()
		{
		// Cancelling the timer here stops further ticks from calling battle() once the activity is
		// being torn down, and the media players are released after it.
		if (mTimer != null)
			{
			mTimer.cancel();
			mTimer = null;
		}
		if (shortSoundHit != null)
			{
			shortSoundHit.release();
			shortSoundHit = null;
		}
		if (shortSoundWin != null)
			{
			shortSoundWin.release();
			shortSoundWin = null;
		}
        super.onDestroy();
    }

	@Override
	public void onStart()
		{
		super.onStart();
	}

	@Override
	public void onStop()
		{
		super.onStop();
		// Stops the music only if the mode is still the one onPause set; -1 is passed to playSound
		// as the stop request.
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {

			BgmManager.newIntance(this).playSound(-1);	// -1でストップ
		}
	}

	//スタートボタンのイベント
	View.OnClickListener startListener = new View.OnClickListener()
		{
		// Switches from the intro to the battle view: hides the intro widgets, adds the two
		// gauges, their labels and the attack message box to frameLayout, then starts the timer
		// that drives battle().
		@Override
		public void onClick(View v)
			{
			//共通設定ファイルを取得
			final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

			//----- 村名タイトル -----
			TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
			// The title, both info texts and the start button are made invisible rather than
			// removed, so their space in the layout is kept.
			titleTextView.setVisibility(View.INVISIBLE);
			//----- 敵説明 -----
			TextView enemyTextView = (TextView) findViewById(R.id.enemyTextView);
			enemyTextView.setVisibility(View.INVISIBLE);
			//----- 村説明 -----
			FrameLayout villageFrameLayout = (FrameLayout) findViewById(R.id.villageFrameLayout);
			villageFrameLayout.setVisibility(View.INVISIBLE);
			//----- スタートボタン -----
			Button startButton = (Button) findViewById(R.id.startButton);
			startButton.setVisibility(View.INVISIBLE);

			//敵ゲージをつくる
			enemyGaugeView = new View(AroundVillage4BattleActivity.this);
			enemyGaugeView.setBackgroundColor(Color.RED);
			FrameLayout.LayoutParams lpGauge = null;
			// Both gauges start 200 units wide, e.g. 400 px at density 2; this full width is 100%
			// and battle() subtracts damage from the width it reads back.
			lpGauge = new FrameLayout.LayoutParams((int) (200 * scaledDensity), (int) (20 * scaledDensity));
			lpGauge.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpGauge.setMargins((int) (60 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(lpGauge);

			//自村ゲージをつくる
			villageGaugeView = new View(AroundVillage4BattleActivity.this);
			villageGaugeView.setBackgroundColor(Color.BLUE);
			lpGauge = new FrameLayout.LayoutParams((int) (200 * scaledDensity), (int) (20 * scaledDensity));
			lpGauge.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpGauge.setMargins((int) (60 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(lpGauge);

			// All battle widgets are placed in this frame with top-left gravity and absolute
			// margins, so positions are fixed offsets scaled by density.
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			//敵ゲージを描画
			frameLayout.addView(enemyGaugeView);
			//自村ゲージを描画
			frameLayout.addView(villageGaugeView);

			//敵村ラベル
			TextView enemyVillageLabel = new TextView(AroundVillage4BattleActivity.this);
			FrameLayout.LayoutParams lpTxt = null;
			lpTxt = new FrameLayout.LayoutParams((int) (260 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (30 * scaledDensity), (int) (20 * scaledDensity), 0, 0);
			enemyVillageLabel.setLayoutParams(lpTxt);
			enemyVillageLabel.setText("敵:" + aroundVillageMap.get("myoji") + "家");
			frameLayout.addView(enemyVillageLabel);

			//敵村ラベル(戦闘力)
			TextView enemyVillageTitleLabel = new TextView(AroundVillage4BattleActivity.this);
			lpTxt = new FrameLayout.LayoutParams((int) (80 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (60 * scaledDensity), (int) (40 * scaledDensity), 0, 0);
			enemyVillageTitleLabel.setLayoutParams(lpTxt);
			enemyVillageTitleLabel.setText("戦闘力");
			frameLayout.addView(enemyVillageTitleLabel);

			//敵村ラベル(0%)
			TextView enemyVillageZeroLabel = new TextView(AroundVillage4BattleActivity.this);
			lpTxt = new FrameLayout.LayoutParams((int) (30 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (30 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
			enemyVillageZeroLabel.setLayoutParams(lpTxt);
			enemyVillageZeroLabel.setText("0%");
			frameLayout.addView(enemyVillageZeroLabel);

			//敵村ラベル(100%)
			TextView enemyVillageHundredLabel = new TextView(AroundVillage4BattleActivity.this);
			lpTxt = new FrameLayout.LayoutParams((int) (50 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (270 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
			enemyVillageHundredLabel.setLayoutParams(lpTxt);
			enemyVillageHundredLabel.setText("100%");
			frameLayout.addView(enemyVillageHundredLabel);

			//自村ラベル
			TextView homeVillageLabel = new TextView(AroundVillage4BattleActivity.this);
			lpTxt = new FrameLayout.LayoutParams((int) (260 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (30 * scaledDensity), (int) (360 * scaledDensity), 0, 0);
			homeVillageLabel.setLayoutParams(lpTxt);
			homeVillageLabel.setText(sharedPreferences.getString("myoji", "") + "家");
			frameLayout.addView(homeVillageLabel);

			//自村ラベル(戦闘力)
			TextView homeVillageTitleLabel = new TextView(AroundVillage4BattleActivity.this);
			lpTxt = new FrameLayout.LayoutParams((int) (80 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (60 * scaledDensity), (int) (380 * scaledDensity), 0, 0);
			homeVillageTitleLabel.setLayoutParams(lpTxt);
			homeVillageTitleLabel.setText("戦闘力");
			frameLayout.addView(homeVillageTitleLabel);

			//自村ラベル(0%)
			TextView homeVillageZeroLabel = new TextView(AroundVillage4BattleActivity.this);
			lpTxt = new FrameLayout.LayoutParams((int) (30 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (30 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
			homeVillageZeroLabel.setLayoutParams(lpTxt);
			homeVillageZeroLabel.setText("0%");
			frameLayout.addView(homeVillageZeroLabel);

			//自村ラベル(100%)
			TextView homeVillageHundredLabel = new TextView(AroundVillage4BattleActivity.this);
			lpTxt = new FrameLayout.LayoutParams((int) (50 * scaledDensity), (int) (20 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (270 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
			homeVillageHundredLabel.setLayoutParams(lpTxt);
			homeVillageHundredLabel.setText("100%");
			frameLayout.addView(homeVillageHundredLabel);

			//攻撃メッセージ
			attackTextView = new TextView(AroundVillage4BattleActivity.this);
			// The attack message box sits between the two gauges and its text is replaced by
			// battle() on every tick.
			lpTxt = new FrameLayout.LayoutParams((int) (240 * scaledDensity), (int) (60 * scaledDensity));
			lpTxt.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpTxt.setMargins((int) (40 * scaledDensity), (int) (280 * scaledDensity), 0, 0);
			attackTextView.setLayoutParams(lpTxt);
			attackTextView.setBackgroundResource(R.drawable.attack_back);
			frameLayout.addView(attackTextView);

			// A fresh task and timer are made per start; Timer(true) runs on a daemon thread so it
			// does not keep the process alive.
			timerTask = new MyTimerTask();
			mTimer = new Timer(true);
			// The first exchange happens 1000 ms after the press and each further one every 1500
			// ms until a gauge empties or the activity is destroyed.
			mTimer.schedule(timerTask, 1000, 1500);
			}
		};

	/**
	 * Runs on the Timer's thread, so it does no UI work itself and only forwards each tick to the
	 * main thread.
	 */
	class MyTimerTask extends TimerTask
		{

		public void run()
			{
			// Posting through mHandler runs battle() on the main looper, which is needed because
			// battle() resizes views and shows dialogs.
			mHandler.post(new Runnable()
				{
				public void run()
					{
					//アクションの処理
					battle();
				}
			});
		}
	}

	//一戦闘を行う
	void battle()
		{
		//共通設定ファイルを取得
		final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
		// battleTime is rewritten on every tick, so after the battle it holds the time of the last
		// exchange, committed synchronously.
		final SharedPreferences.Editor editor = sharedPreferences.edit();

		//開始時間を記録
		editor.putLong("battleTime", System.currentTimeMillis());
		editor.commit();

		//人口に応じた加算率を算出。人口が100を超えると人口/20%
		int addPlusDefense = 0;
		// Population above 100 adds population/20 percent to enemy damage, e.g. 300 residents give
		// 15; exactly 100 or fewer give 0.
		int production = myojiSengokuUserData.getPopulation();
		if (production > 100)
			{
			addPlusDefense = production / 20;
		}

		//敵のゲージ
		int enemyWidth = enemyGaugeView.getWidth();
		//自村のゲージ
		int villageWidth = villageGaugeView.getWidth();

		//交代で攻撃を行う
		if (turn % 2 == 0)
			{
			//攻撃メッセージ
			attackTextView.setText("　" + sharedPreferences.getString("myoji", "") + "家の攻撃\n　敵にダメージを与えた");

			//攻撃回数を０にする
			enemyImageWrapAnimationCount = 0;

			//自分の攻撃アクション
			//ランダムなダメージを敵に与える
			int baseDamage = (int) (scaledDensity * (Math.random() * 50));
			// Player damage starts as a random 0 to 50 units, e.g. density 2 and a random 0.5 give
			// 50 px; offense 20 adds 10, enemy power 30 subtracts 15 and rareBonus is added,
			// giving 45 with a bonus of 0.
			int playerDamage = baseDamage;
			//アイテムバフの加算
			playerDamage += (int) ((baseDamage * itemEffectOffense) / 100);
			//さらに、敵のパワーに応じたマイナスダメージ
			playerDamage -= ((baseDamage * Integer.parseInt(aroundVillageMap.get("power").toString())) / 100);
			//レアキャラをもっている場合のボーナス
			playerDamage += rareBonus;

			// Capping at the current width keeps the new width at zero or more, so a final blow
			// sets enemyWidth to exactly 0 and the win check fires.
			if (playerDamage > enemyGaugeView.getWidth())
				{
				playerDamage = enemyGaugeView.getWidth();
			}
			enemyWidth = enemyGaugeView.getWidth() - playerDamage;
			// The width is applied by new layout params; getWidth() reports it only after the next
			// layout pass, which happens before the next tick 1500 ms later.
			FrameLayout.LayoutParams lpEnemyView = new FrameLayout.LayoutParams(enemyGaugeView.getWidth() - playerDamage, (int) (20 * scaledDensity));
			lpEnemyView.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpEnemyView.setMargins((int) (60 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(lpEnemyView);
			enemyGaugeView.invalidate();

			AudioManager audi = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// サイレントモードを取得する
			audi.getRingerMode();

			// The hit sound plays only when the "music" preference is "1", which is also its
			// default when the key is absent.
			if (shortSoundHit != null) {
				String music = sharedPreferences.getString("music", "1");
				if (music.equals("1")) {
					shortSoundHit.start();
				}
			}
		}
		else
			{
			//攻撃メッセージ
			attackTextView.setText("　" + aroundVillageMap.get("myoji").toString() + "家の攻撃\n　敵からダメージを受けた");

			//攻撃回数を０にする
			enemyImageWrapAnimationCount = 0;

			//敵の攻撃アクション
			//ランダムなダメージを自村に与える
			int baseDamage = (int) (scaledDensity * (Math.random() * 60));
			// Enemy damage starts as a random 0 to 60 units, e.g. density 2 and a random 0.5 give
			// 60 px; defense 25 removes 15, a population bonus of 15 adds 9 and enemy power 30
			// adds 18, giving 72.
			int playerDamage = baseDamage;
			//アイテムによる防御効果の減算
			playerDamage -= (int) (baseDamage * itemEffectDefense / 100);
			//人口に応じたプラスダメージ
			playerDamage += (addPlusDefense * baseDamage) / 100;
			//さらに、敵のパワーに応じたプラスダメージ
			playerDamage += ((baseDamage * Integer.parseInt(aroundVillageMap.get("power").toString())) / 100);
			// Same cap as the player branch, so villageWidth can reach exactly 0 for the lose
			// check.
			if (playerDamage > villageGaugeView.getWidth())
				{
				playerDamage = villageGaugeView.getWidth();
			}
			villageWidth = villageGaugeView.getWidth() - playerDamage;
			FrameLayout.LayoutParams lpHomeVillageView = new FrameLayout.LayoutParams(villageGaugeView.getWidth() - playerDamage, (int) (20 * scaledDensity));
			lpHomeVillageView.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpHomeVillageView.setMargins((int) (60 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(lpHomeVillageView);
			villageGaugeView.invalidate();

			AudioManager audi = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// サイレントモードを取得する
			audi.getRingerMode();

			if (shortSoundHit != null) {
				String music = sharedPreferences.getString("music", "1");
				if (music.equals("1")) {
					shortSoundHit.start();
				}
			}
		}
		// Incremented before the result checks, so the next tick swaps attacker whatever happened
		// this turn.
		turn += 1;

		//勝敗判定
		if (enemyWidth <= 0)
			{
			// The win test comes first; on an enemy turn enemyWidth is still the enemy gauge's
			// current width, so in practice only the player's own hit can trigger it.
			if (mTimer != null)
				{
				mTimer.cancel();
				mTimer = null;
			}

			AudioManager audi = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// サイレントモードを取得する
			audi.getRingerMode();
			if (shortSoundWin != null) {
				String music = sharedPreferences.getString("music", "1");
				if (music.equals("1")) {
					shortSoundWin.start();
				}
			}

			// Builds the victory overlay: a framed box with the win text, three share buttons and
			// an OK button whose handler hands out the rewards.
			FrameLayout animationFrameLayout = new FrameLayout(AroundVillage4BattleActivity.this);
			FrameLayout.LayoutParams lpAni = null;
			lpAni = new FrameLayout.LayoutParams((int) (240 * scaledDensity), (int) (220 * scaledDensity));
			lpAni.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpAni.setMargins((int) (40 * scaledDensity), (int) (100 * scaledDensity), 0, 0);
			animationFrameLayout.setLayoutParams(lpAni);
			animationFrameLayout.setBackgroundResource(R.drawable.attack_back);

			TextView winLabel = new TextView(this);
			FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams((int) (240 * scaledDensity), (int) (220 * scaledDensity));
			lpImage.gravity = Gravity.TOP | Gravity.LEFT; // 左上
			lpImage.setMargins((int) (20 * scaledDensity), (int) (10 * scaledDensity), 0, 0);
			winLabel.setLayoutParams(lpImage);
			winLabel.setText("戦いに勝利!!");

			animationFrameLayout.addView(winLabel);

			// ツイートボタンの生成
			ImageButton tweetButton = new ImageButton(this);
			tweetButton.setLayoutParams(new FrameLayout.LayoutParams((int) (40 * scaledDensity), (int) (40 * scaledDensity)));
			((FrameLayout.LayoutParams) tweetButton.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT; // 左上
			((FrameLayout.LayoutParams) tweetButton.getLayoutParams()).setMargins((int) (20 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
			tweetButton.setPadding(0, 0, 0, 0);
			tweetButton.setBackgroundResource(0);
			tweetButton.setImageResource(R.drawable.twitter);
			// The share buttons only open other apps or pages and leave this screen running, so
			// the player can still press OK afterwards.
			tweetButton.setOnClickListener(tweetListener);
			animationFrameLayout.addView(tweetButton);

			// facebookボタンの生成
			ImageButton facebookButton2 = new ImageButton(this);
			facebookButton2.setLayoutParams(new FrameLayout.LayoutParams((int) (40 * scaledDensity), (int) (40 * scaledDensity)));
			((FrameLayout.LayoutParams) facebookButton2.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT; // 左上
			((FrameLayout.LayoutParams) facebookButton2.getLayoutParams()).setMargins((int) (100 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
			facebookButton2.setPadding(0, 0, 0, 0);
			facebookButton2.setBackgroundResource(0);
			facebookButton2.setImageResource(R.drawable.facebook);
			facebookButton2.setOnClickListener(facebookListener);
			animationFrameLayout.addView(facebookButton2);

			// LINEボタンの生成
			ImageButton lineButton = new ImageButton(this);
			lineButton.setLayoutParams(new FrameLayout.LayoutParams((int) (40 * scaledDensity), (int) (40 * scaledDensity)));
			((FrameLayout.LayoutParams) lineButton.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT; // 左上
			((FrameLayout.LayoutParams) lineButton.getLayoutParams()).setMargins((int) (180 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
			lineButton.setPadding(0, 0, 0, 0);
			lineButton.setBackgroundResource(0);
			lineButton.setImageResource(R.drawable.line);
			lineButton.setOnClickListener(lineListener);
			animationFrameLayout.addView(lineButton);

			// 確認ボタンの生成
			Button okButton = new Button(this);
			okButton.setLayoutParams(new FrameLayout.LayoutParams((int) (200 * scaledDensity), (int) (40 * scaledDensity)));
			((FrameLayout.LayoutParams) okButton.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT; // 左上
			((FrameLayout.LayoutParams) okButton.getLayoutParams()).setMargins((int) (20 * scaledDensity), (int) (160 * scaledDensity), 0, 0);
			okButton.setText("OK");
			// OK is the way forward from the overlay; rewards beyond points are granted in
			// okListener, not here.
			okButton.setOnClickListener(okListener);
			okButton.setBackgroundResource(R.drawable.button_white);
			animationFrameLayout.addView(okButton);

			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			// Up to here the win is only shown; the data changes below are written as soon as the
			// overlay appears, before OK is pressed.
			frameLayout.addView(animationFrameLayout);

			// 配下に加える
			myojiSengokuUserData.insertAroundVillage4(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "2"); //2は制圧済み

			//戦国村の攻略を履歴に記録
			String mes = aroundVillageMap.get("myoji").toString() + "家を制圧しました!!";
			// The conquest message goes into the village history with the kind code "21".
			myojiSengokuUserData.insertVillageHistory(mes, "21");
			//制圧特典のポイントを加算
			long ine = 20000;
			// The 20000-point bonus is added to the stored total read through IneCrypt, then the
			// same amount and the new total are logged, e.g. 5000 becomes 25000.
			long inePoints = IneCrypt.getInePoints(this);
			inePoints += ine;
			IneCrypt.setInePoints(this, inePoints);
			myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", ine, inePoints);
		}
		else if (villageWidth <= 0)
			{
			// The timer is stopped before any dialog so no further tick changes the gauges while
			// the loss is handled.
			if (mTimer != null)
				{
				mTimer.cancel();
				mTimer = null;
			}
			//自村から住民を失う。ただし人口が20以下の名字は消滅
			Map altMap = null;
			// Residents are drawn repeatedly, leaving out the famous ones drawn, until one whose
			// surname is not famous comes up, because famous surnames never leave. When nobody is
			// left, altMap stays null.
			List<String> famousMyoji = new ArrayList<String>();
			while (true)
				{
				altMap = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
				if (altMap.isEmpty())
					{
					altMap = null;
					break;
				}
				//有名人は去らない
				if (myojiSengokuData.getMyojiFamous(altMap.get("myoji").toString()) == true)
					{
					famousMyoji.add(altMap.get("myoji").toString());
					continue;
				}
				break;
			}
			int awayPolulation = 0;

			if (altMap != null)
				{
				// A family of more than 20 loses a random 10 to 14 people, e.g. a random 0.7 of 5
				// is 3.5, cast to 3, plus 10 gives 13; a family of 20 or fewer is deleted and its
				// whole population is reported as taken.
				awayPolulation = Integer.parseInt(altMap.get("population").toString());
				if (Integer.parseInt(altMap.get("population").toString()) > 20)
					{
					//10～14
					awayPolulation = ((int) (Math.random() * 5)) + 10;
					//去っていく人の分、人口が減る
					myojiSengokuUserData.decreaseResident(altMap.get("myoji").toString(), awayPolulation);
				}
				else
					{
					//人口が20以下の場合、その基本情報を消す
					myojiSengokuUserData.deleteMyoji(altMap.get("myoji").toString());
				}
			}
			// Copied into final locals because the dialog click handlers below are anonymous
			// classes that need effectively final captures.
			final Map awayResident = altMap;
			final int loosePopulationCount = awayPolulation;

			//負けメッセージ
			final AlertDialog dlg1 = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
				.setCancelable(false)
				.setTitle("戦いに敗北・・・")
				.setMessage("次回の戦いに向け、装備を強化してください！")
				.setNegativeButton("OK", new DialogInterface.OnClickListener()
				{
				// Runs when the first loss dialog is dismissed; the follow-up dialog is shown only
				// when a resident was actually taken.
				@Override
				public void onClick(DialogInterface dialog, int which)
					{
					//誰も連れ去られなければ、ここで周辺村画面に戻る
					if (awayResident == null)
						{
						Intent intent = new Intent(AroundVillage4BattleActivity.this, AroundVillage4Activity.class);
						startActivity(intent);
						finish();
						return;
					}
					// Names the family and the count computed above, e.g. "…家13人が連れ去られました", and
					// its OK returns to the village list.
					final AlertDialog dlg2 = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage4BattleActivity.this, R.style.MyDialogTheme))
						.setCancelable(false)
						.setTitle("")
						.setMessage(awayResident.get("myoji").toString() + "家" + loosePopulationCount + "人が連れ去られました")
						.setNegativeButton("OK", new DialogInterface.OnClickListener()
						{
						@Override
						public void onClick(DialogInterface dialog, int which)
							{
							Intent intent = new Intent(AroundVillage4BattleActivity.this, AroundVillage4Activity.class);
							startActivity(intent);
							finish();
						}
					})
						.show();
					dlg2.setCanceledOnTouchOutside(false);
				}
			})
				.show();
			// Together with setCancelable(false), tapping outside does not close the dialog, so
			// the player must press OK to continue.
			dlg1.setCanceledOnTouchOutside(false);

			// Returning here ends battle() for this tick; with the timer already cancelled no
			// further tick follows.
			return;
		}
	}


	/**
	 * Runs after a win: gives the village's heirloom item if it has one, or checks for the
	 * regional reward, then shows a result dialog or goes straight back to the village list.
	 */
	OnClickListener okListener = new OnClickListener()
		{
		public void onClick(View v)
			{
			//共通設定ファイルを取得
			final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
			final SharedPreferences.Editor editor = sharedPreferences.edit();

			//勝利時の処理
			//家宝アイテムのIDを取得
			int gotItemID = Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString());

			//家宝がなく、配下と同盟の村の合計が1の場合、琉球制覇の特典
			int juyouID = 0;
			// A treasure_item_id of 0 means no heirloom; only then is the regional reward checked
			// here, while villages with an heirloom check it later in resultDialogListener.
			if (gotItemID == 0)
				{
				// Adds the controlled and allied village counts, read after battle() has recorded
				// this village; only a sum of exactly 1 grants item 160 and the rank update.
				juyouID = ((MyojiSengokuUserData) myojiSengokuUserData).getUnderControllAroundVillage4() + ((MyojiSengokuUserData) myojiSengokuUserData).getAllianceAroundVillage4();
				if (juyouID == 1)
					{
					//特典アイテムを獲得
					final Map gotItemMap = myojiSengokuData.getItem(160);
					//アイテムに加える
					myojiSengokuUserData.insertItem(gotItemMap);
					//琉球制覇の旨を履歴に記録
					myojiSengokuUserData.insertVillageHistory("琉球を制覇！", "23");

					// The current rank name is fetched first so the message still has a name when
					// the player already holds rank 258 or higher and the rank is not changed.
					int officeRank = sharedPreferences.getInt("officeRank", 0);
					String officeRankStr = myojiSengokuData.getByRank(officeRank);
					//官位258に任命
					if (sharedPreferences.getInt("officeRank", 0) < 258)
						{
						// The rank is raised to 258 only if the stored rank is lower, so a higher
						// rank is never lowered, and the grant is logged in both histories.
						editor.putInt("officeRank", 258);
						editor.commit();

						officeRankStr = myojiSengokuData.getByRank(258);
						//官位取得履歴に加える
						myojiSengokuUserData.insertOfficeRankHistory(officeRankStr, 258);
						//任命の旨を履歴に記録
						myojiSengokuUserData.insertVillageHistory("「" + officeRankStr + "」に任命されました！", "13");
					}


					//ダイアログ表示
					final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage4BattleActivity.this, R.style.MyDialogTheme));
					// The reward dialog cannot be dismissed by back or outside taps; its OK button
					// is the way out and returns to the village list.
					dialog.setContentView(R.layout.result_dialog);
					dialog.setTitle(null);
					//ダイアログキャンセル不可
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
					titleTextView.setText("琉球を制覇！");
					TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
					messageTextView.setText("おめでとうございます。" + gotItemMap.get("item_name").toString() + "と官位" + officeRankStr + "を手に入れました！\n" +
											"またいくつかの条件をクリアすると、次の地域に行けるようになります。");
					//imageView (画像を変える)
					try
						{
						//アイテム画像表示
						String itemFolder = "";
						// Same kind-to-folder mapping as in onCreate except that kind 6 is not
						// listed here and falls to the empty prefix; a failed image load is
						// ignored and the dialog shows without the picture.
						if (gotItemMap.get("item_kind").toString().equals("1"))
							{
							itemFolder = "item/1/";
						}
						else if (gotItemMap.get("item_kind").toString().equals("2") || gotItemMap.get("item_kind").toString().equals("3"))
							{
							itemFolder = "item/2/";
						}
						else if (gotItemMap.get("item_kind").toString().equals("4"))
							{
							itemFolder = "item/4/";
						}
						else if (gotItemMap.get("item_kind").toString().equals("5"))
							{
							itemFolder = "item/5/";
						}

						final InputStream imageStreamTmp = getResources().getAssets().open(itemFolder + gotItemMap.get("item_image").toString());
						Bitmap bmpTmp = BitmapFactory.decodeStream(imageStreamTmp);
						SoftReference refTmp = new SoftReference(bmpTmp);

						ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
						imageView.setImageBitmap((Bitmap) refTmp.get());

						imageStreamTmp.close();
					}
					catch (Exception e)
						{
					}
					// The return at the end of this branch skips the heirloom code below, which
					// would not run anyway since gotItemID is 0 here.
					Button okButton = (Button) dialog.findViewById(R.id.okButton);
					//OKボタンを押したときの処理
					okButton.setOnClickListener(new View.OnClickListener()
						{

						public void onClick(View v)
							{
							//アクティビティーを閉じ、AroundVillage4Activityの画面に移動
							Intent intent = new Intent(AroundVillage4BattleActivity.this, AroundVillage4Activity.class);
							startActivity(intent);
							finish();
						}
					});
					dialog.show();

					return;
				}
			}

			// Reached either with an heirloom id, or with id 0 when the village count sum was not
			// 1, which goes to the else branch and leaves at once.
			if (gotItemID != 0)
				{
				Map gotItemMap = new HashMap();
				// Every id is looked up in the item table, since this region builds no heirloom by
				// hand as the others do for their ids above 173.
				gotItemMap = myojiSengokuData.getItem(gotItemID);
				//アイテムに加える
				myojiSengokuUserData.insertItem(gotItemMap);

				//ダイアログ表示
				final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage4BattleActivity.this, R.style.MyDialogTheme));
				// Same dialog layout as the regional reward, with the heirloom name in the title
				// and an empty message.
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				//ダイアログキャンセル不可
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
				titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家の家宝" + gotItemMap.get("item_name").toString() + "を手に入れました！");
				TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
				messageTextView.setText("");
				//imageView (画像を変える)
				try
					{
					//アイテム画像表示
					String itemFolder = "";
					if (gotItemMap.get("item_kind").toString().equals("1"))
						{
						itemFolder = "item/1/";
					}
					else if (gotItemMap.get("item_kind").toString().equals("2") || gotItemMap.get("item_kind").toString().equals("3"))
						{
						itemFolder = "item/2/";
					}
					else if (gotItemMap.get("item_kind").toString().equals("4"))
						{
						itemFolder = "item/4/";
					}
					else if (gotItemMap.get("item_kind").toString().equals("5"))
						{
						itemFolder = "item/5/";
					}

					final InputStream imageStreamTmp = getResources().getAssets().open(itemFolder + gotItemMap.get("item_image").toString());
					Bitmap bmpTmp = BitmapFactory.decodeStream(imageStreamTmp);
					SoftReference refTmp = new SoftReference(bmpTmp);

					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setImageBitmap((Bitmap) refTmp.get());

					imageStreamTmp.close();
				}
				catch (Exception e)
					{
				}
				// This OK goes through resultDialogListener so the regional reward check still
				// happens for a village that gave an heirloom.
				Button okButton = (Button) dialog.findViewById(R.id.okButton);
				//OKボタンを押したときの処理
				okButton.setOnClickListener(resultDialogListener);
				dialog.show();
			}
			else
				{
				//アクティビティーを閉じ、AroundVillage4Activityの画面に移動
				Intent intent = new Intent(AroundVillage4BattleActivity.this, AroundVillage4Activity.class);
				// Without an heirloom or a regional reward there is nothing more to show, so the
				// list screen is started and this one finished.
				startActivity(intent);
				finish();
			}
		}
	};

	//結果ダイアログのOKボタンを押したときの処理(イベントリスナー)
	OnClickListener resultDialogListener = new OnClickListener()
		{

		// Second chance for the regional reward after an heirloom dialog: with a count sum of
		// exactly 1 it grants item 160 and rank 258 like okListener, otherwise it returns to the
		// village list.
		public void onClick(View v)
			{
			// Recomputed here rather than passed in, so it reads the same counts okListener would
			// have read.
			int juyouID = ((MyojiSengokuUserData) myojiSengokuUserData).getUnderControllAroundVillage4() + ((MyojiSengokuUserData) myojiSengokuUserData).getAllianceAroundVillage4();
			//ここでも琉球制覇かを判定
			if (juyouID == 1)
				{
				//共通設定ファイルを取得
				final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
				final SharedPreferences.Editor editor = sharedPreferences.edit();

				//特典アイテムを獲得
				final Map gotItemMap = myojiSengokuData.getItem(160);
				//琉球制覇の旨を履歴に記録
				myojiSengokuUserData.insertVillageHistory("琉球を制覇！", "23");
				int officeRank = sharedPreferences.getInt("officeRank", 0);
				String officeRankStr = myojiSengokuData.getByRank(officeRank);
				//官位258に任命
				if (sharedPreferences.getInt("officeRank", 0) < 258)
					{
					editor.putInt("officeRank", 258);
					editor.commit();
					officeRankStr = myojiSengokuData.getByRank(258);
					//官位取得履歴に加える
					myojiSengokuUserData.insertOfficeRankHistory(officeRankStr, 258);
					//任命の旨を履歴に記録
					myojiSengokuUserData.insertVillageHistory("「" + officeRankStr + "」に任命されました！", "13");
				}

				//アイテムに加える
				myojiSengokuUserData.insertItem(gotItemMap);

				//ダイアログ表示
				final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage4BattleActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
				titleTextView.setText("琉球を制覇！");
				TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
				messageTextView.setText("おめでとうございます。" + gotItemMap.get("item_name").toString() + "と官位" + officeRankStr + "を手に入れました！\n" +
										"またいくつかの条件をクリアすると、次の地域に行けるようになります。");
				//imageView (画像を変える)
				try
					{
					//アイテム画像表示
					String itemFolder = "";
					if (gotItemMap.get("item_kind").toString().equals("1"))
						{
						itemFolder = "item/1/";
					}
					else if (gotItemMap.get("item_kind").toString().equals("2") || gotItemMap.get("item_kind").toString().equals("3"))
						{
						itemFolder = "item/2/";
					}
					else if (gotItemMap.get("item_kind").toString().equals("4"))
						{
						itemFolder = "item/4/";
					}
					else if (gotItemMap.get("item_kind").toString().equals("5"))
						{
						itemFolder = "item/5/";
					}

					final InputStream imageStreamTmp = getResources().getAssets().open(itemFolder + gotItemMap.get("item_image").toString());
					Bitmap bmpTmp = BitmapFactory.decodeStream(imageStreamTmp);
					SoftReference refTmp = new SoftReference(bmpTmp);

					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setImageBitmap((Bitmap) refTmp.get());

					imageStreamTmp.close();
				}
				catch (Exception e)
					{
				}
				Button okButton = (Button) dialog.findViewById(R.id.okButton);
				//OKボタンを押したときの処理
				okButton.setOnClickListener(new View.OnClickListener()
					{

					public void onClick(View v)
						{
						//アクティビティーを閉じ、AroundVillage4Activityの画面に移動
						Intent intent = new Intent(AroundVillage4BattleActivity.this, AroundVillage4Activity.class);
						startActivity(intent);
						finish();
					}
				});
				dialog.show();
			}
			else
				{
				//アクティビティーを閉じ、AroundVillage4Activityの画面に移動
				Intent intent = new Intent(AroundVillage4BattleActivity.this, AroundVillage4Activity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	//アイテムボタン開封時の処理
	OnClickListener itemListener = new OnClickListener()
		{
		// Opens a dialog listing every equipped item with icon, name, count and text, reading the
		// list again at the moment of the click.
		public void onClick(View v)
			{
			//装備中アイテムを取得する
			final List itemList = myojiSengokuUserData.getFitItems();
			final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage4BattleActivity.this, R.style.MyDialogTheme));
			// The dialog reuses the point-history layouts for the list and its rows, relying on
			// their listView, okButton, imageView and text view ids.
			dialog.setContentView(R.layout.ine_history_dialog);
			dialog.setTitle("装備中アイテム");
			final ListView listView = (ListView) dialog.findViewById(R.id.listView);
			final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			BaseAdapter adapter = new BaseAdapter()
				{
				// Each row is inflated fresh and filled from the map at this position; an icon
				// that fails to load leaves the row without an image.
				public View getView(final int position, View convertView, ViewGroup parent)
					{
					View view = layoutInflater.inflate(R.layout.ine_history_list, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
					TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
					TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);

					Map map = (Map) itemList.get(position);

					try
						{
						//----- アイテム画像 -----
						String itemFolder = "";
						if (map.get("item_kind").toString().equals("1"))
							{
							itemFolder = "item/1/";
						}
						else if (map.get("item_kind").toString().equals("2") || map.get("item_kind").toString().equals("3"))
							{
							itemFolder = "item/2/";
						}
						else if (map.get("item_kind").toString().equals("4"))
							{
							itemFolder = "item/4/";
						}
						else if (map.get("item_kind").toString().equals("5"))
							{
							itemFolder = "item/5/";
						}
						final InputStream imageStreamTmp = getResources().getAssets().open(itemFolder + map.get("item_image").toString());
						Bitmap bmpTmp = BitmapFactory.decodeStream(imageStreamTmp);
						SoftReference refTmp = new SoftReference(bmpTmp);

						imageView.setImageBitmap((Bitmap) refTmp.get());

						imageStreamTmp.close();
					}
					catch (Exception e)
						{
					}

					// The count is formatted with the default locale's grouping, e.g. 1234 shows
					// as "1,234" where commas group digits.
					NumberFormat nfNum = NumberFormat.getNumberInstance();
					int actionDate = Integer.parseInt(map.get("item_count").toString());
					nameTextView.setText(map.get("item_name").toString() + " x" + nfNum.format(actionDate));
					descriptionTextView.setText(map.get("item_text").toString());

					return view;
				}

				public Object getItem(int position)
					{
					return itemList.get(position);
				}

				public int getCount()
					{
					return itemList.size();
				}

				public long getItemId(int position)
					{
					return position;
				}
			};
			// The adapter reads itemList directly, so its size fixes the row count shown.
			listView.setAdapter(adapter);
			//OKボタンの設定
			Button okButton = (Button) dialog.findViewById(R.id.okButton);
			okButton.setOnClickListener(new View.OnClickListener()
				{

				public void onClick(View v)
					{
					// Only closes the dialog; the battle screen stays as it was.
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	//戻るボタンを無効化
	@Override
	public void onBackPressed() {

	}

	/**
	 * Opens the Facebook feed dialog in a browser with the conquest message filled in; any failure
	 * is printed and ignored.
	 */
	OnClickListener facebookListener = new OnClickListener()
		{
		public void onClick(View v)
			{

			try
				{
				//共通設定ファイルを取得
				final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

				//facebook投稿
				String mes = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ ";
				// URLEncoder encodes the Japanese text as UTF-8 percent escapes and spaces as "+",
				// so the message fits into a query parameter.
				String encodeMessage = URLEncoder.encode(mes, "utf-8");
				Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + encodeMessage + "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.redirect-site.example"));
				// NEW_TASK with MULTIPLE_TASK opens the viewer in its own task, leaving this
				// activity and its overlay in place.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent1);
			}
			catch (Exception e)
				{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens the Twitter intent page with the conquest message and a hashtag, encoded the same way
	 * as the Facebook text.
	 */
	OnClickListener tweetListener = new OnClickListener()
		{
		public void onClick(View v)
			{

			try
				{
				//共通設定ファイルを取得
				final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

				//Twitter投稿
				String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ #戦国村";

				String encodeMessage = URLEncoder.encode(text, "utf-8");

				// The encoded message is appended as the text parameter, so the post box opens
				// prefilled.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + encodeMessage));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			}
			catch (Exception e)
				{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shares the conquest message through the LINE app, first checking that its package is
	 * installed and otherwise showing a notice dialog.
	 */
	OnClickListener lineListener = new OnClickListener()
		{
		public void onClick(View v)
			{

			try
				{

				PackageManager packageManager = getPackageManager();

				// getApplicationInfo throws NameNotFoundException when the package is absent,
				// which the inner catch turns into the notice dialog.
				try
					{
					// LINEがインストールされているかどうか確認する
					packageManager.getApplicationInfo("jp.naver.line.android", 0);

					//共通設定ファイルを取得
					final SharedPreferences sharedPreferences = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

					//LINE投稿
					String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ ";

					String encodeMessage = URLEncoder.encode(text, "utf-8");

					Uri lineUri = Uri.parse("line://msg/text/" + encodeMessage);
					Intent intent = new Intent(Intent.ACTION_VIEW, lineUri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				}
				catch (PackageManager.NameNotFoundException e)
					{
					// The notice has a plain OK button and cannot be closed by an outside tap.
					new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage4BattleActivity.this, R.style.MyDialogTheme))
						.setTitle("")
						.setMessage("LINEがインストールされていません")
						.setPositiveButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
				}
			}
			catch (Exception e)
				{
				e.printStackTrace();
			}
		}
	};

}
