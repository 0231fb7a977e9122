/*
 * Runs one battle between the player's village and a neighbouring family, which is passed in the
 * intent as the serializable map "aroundVillageMap". onCreate shows the enemy's gear, the player's
 * equipped items and the combined item power. The start button builds two HP gauges and starts a
 * Timer whose task posts battle() to the main thread every 1.5 s. Each turn shrinks one gauge's
 * width. When the enemy gauge reaches zero, the village is recorded as conquered and 20,000 points
 * are paid. When the player's gauge reaches zero, residents are taken away. After a win,
 * okListener and resultDialogListener hand out the treasure item and, once nine villages are
 * conquered or allied, the region reward.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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

import net.obdefen.myojiSengoku.BgmManager.BgmManagerState;
import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.widget.FontFitTextView;

public class AroundVillage2BattleActivity extends TemplateActivity
{
	/**
	 * SQLiteのオブジェクト定義
	 */
    MyojiSengokuData myojiSengokuData;
    /**
     * Readable database handles from the two data singletons. The queries in this class go through
     * the wrapper objects instead.
     */
    SQLiteDatabase myojiSengokuDataDb;
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;

    /**
     * Holds DisplayMetrics.density, the dp-to-pixel factor. Every layout size and margin is
     * multiplied by it, and so is the base damage in battle(). It is only assigned near the end of
     * onCreate, so code above that point sees 0.
     */
    float scaledDensity;

    /**
     * Short effects created in onCreate and released in onDestroy. battle() checks them for null
     * because MediaPlayer.create can return null.
     */
    MediaPlayer shortSoundHit;
    MediaPlayer shortSoundWin;

	/**
	 * HP gauges created by startListener, 200 dp wide at full health. Their current pixel width is
	 * the remaining HP, so battle() must not run before the start button has created them.
	 */
	View enemyGaugeView;
	View villageGaugeView;

	/**
	 * Summed offense and defense percentages of the equipped items, read once in onCreate.
	 * battle() uses them as percent modifiers on each hit.
	 */
	double itemEffectOffense;
	double itemEffectDefense;

	/**
	 * Turn counter. battle() increments it after every hit; even values are player attacks and odd
	 * values are enemy attacks, so the player always strikes first.
	 */
	int turn;

	/**
	 * Values this class reads from the map: "myoji", "fit_item_id", "around_id", "power" and
	 * "treasure_item_id". Each is read through toString(), and the numeric ones through
	 * Integer.parseInt, so a missing key throws.
	 */
	Map aroundVillageMap;

	/**
	 * コンストラクタ
	 */
	public AroundVillage2BattleActivity() {

	}

	/**
	 * 生成メソッド
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_village2_battle);

		// Extras are read on every start, including recreation, because the intent keeps them.
		// Without the village map this screen has nothing to show, so it returns to the village
		// list and stops before any view uses the map.
		if(getIntent().getExtras() == null || getIntent().getExtras().get("aroundVillageMap") == null){
			Intent intent = new Intent(this, AroundVillage2Activity.class);
			startActivity(intent);
			finish();
			return;
		}

		// The extra was checked for null just above, so the cast cannot see null here.
		aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");

		// Both data objects come from getInstance with the asset manager, so repeated creation of
		// this screen reuses whatever those factories return.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// MediaPlayer.create prepares the player; start() in battle() can then play it without a
		// separate prepare call.
		shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

		SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

		// 「○○家に攻め込みました」
		TextView textView = (TextView) findViewById(R.id.titleTextView);
		// The title reads "<family name>家に攻め込みました" (invaded the <family> household).
		textView.setText(aroundVillageMap.get("myoji").toString() + "家に攻め込みました");

		String enemyGearName;

		// fit_item_id is a comma-separated list of item ids. An empty string splits into one empty
		// element, so the second test catches the no-gear case.
		String[] gears = aroundVillageMap.get("fit_item_id").toString().split(",");
		if(gears.length == 0 || gears[0].length() == 0){
			enemyGearName = "装備なし";
		}
		else{
			enemyGearName = "";
			// The first four ids are looked up and their names are joined with trailing spaces. A
			// fifth id appends "など" (and so on), and any further ids are ignored. For example,
			// "3,7,9,11,15,20" gives four names plus "など".
			for(int i = 0 ; i < gears.length ; i++){
				if(i < 4){
					enemyGearName += myojiSengokuData.getItem(Integer.parseInt(gears[i].toString())).get("item_name").toString();
					enemyGearName += " ";
				}
				else if(i == 4){
					enemyGearName += "など";
				}
			}
		}
		FontFitTextView enemyTextView = (FontFitTextView) findViewById(R.id.enemyTextView);
		enemyTextView.setText("敵の情報:" + enemyGearName);

		// Builds the player's side from the equipped items. Only the first four are shown, one per
		// fixed ImageView.
		List httpMapList = myojiSengokuUserData.getFitItems();

		int index = 0;
    	if(httpMapList.size() == 0){
    		enemyGearName = "装備なし";
    	}
    	else{
    		enemyGearName = "";
			// index counts the items handled so far, up to four, and is only used in the margin
			// calculation below.
			for(int i = 0 ; i < httpMapList.size() ; i++){
				if(i < 4){
					Map itemMap = new HashMap<String, Object>();
					itemMap = (Map) httpMapList.get(i);

					try {
					    String path = "";
						// Maps item_kind to an asset folder: 1→item/1/, 2 or 3→item/2/, and 4, 5
						// and 6 to their own folders. Any other kind leaves the path empty, so the
						// image is opened from the asset root.
						if(itemMap.get("item_kind").toString().equals("1")){
							path = "item/1/";
						}
						else if(itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
							path = "item/2/";
						}
						else if(itemMap.get("item_kind").toString().equals("4")){
							path = "item/4/";
						}
						else if(itemMap.get("item_kind").toString().equals("5")){
							path = "item/5/";
						}
						else if(itemMap.get("item_kind").toString().equals("6")){
							path = "item/6/";
						}

					    AssetManager as = getResources().getAssets();
					    InputStream is = as.open(path + itemMap.get("item_image").toString());
						Bitmap bmp = BitmapFactory.decodeStream(is);
						SoftReference bmpS = new SoftReference(bmp);

						FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
								(int)(30 * this.scaledDensity),
								(int)(30 * this.scaledDensity)
								);
						buttonParams.gravity = Gravity.LEFT | Gravity.TOP;
						buttonParams.setMargins(
	                		(int)((index * 30 + 125 ) * this.scaledDensity),
	                		(int)(15 * this.scaledDensity),
	                		0,
	                		0
	                		);

						is.close();

						// Slot i goes to itemImageView1..4. The loop above only reaches this for i
						// below 4.
						if(i == 0){
							((ImageView) findViewById(R.id.itemImageView1)).setImageBitmap((Bitmap)bmpS.get());
						}
						else if(i == 1){
							((ImageView) findViewById(R.id.itemImageView2)).setImageBitmap((Bitmap)bmpS.get());
						}
						else if(i == 2){
							((ImageView) findViewById(R.id.itemImageView3)).setImageBitmap((Bitmap)bmpS.get());
						}
						else if(i == 3){
							((ImageView) findViewById(R.id.itemImageView4)).setImageBitmap((Bitmap)bmpS.get());
						}

					} catch (Exception e) {
						// A missing or unreadable image only logs and leaves that slot empty. The
						// loop still moves on to the next item.
						e.printStackTrace();
					}
	    			index++;
				}
			}
			// With items equipped, the text part is cleared because the images show the gear. Only
			// the no-item case keeps "装備なし".
			enemyGearName = "";
    	}

		textView = (TextView) findViewById(R.id.villageTextView);
		// The player's family name comes from the shared preferences key "myoji" and defaults to
		// an empty string.
		textView.setText(pref.getString("myoji", "") + "家の情報:" + enemyGearName);

		// ターン
		turn = 0;

		try {
		    AssetManager as = getResources().getAssets();
		    // The enemy portrait is chosen by around_id. For example, id 5 opens
		    // commander2/aroundVillageEnemy2_5.png. If it fails, the view keeps its layout image.
		    InputStream is = as.open("commander2/aroundVillageEnemy2_" + aroundVillageMap.get("around_id").toString() + ".png");
			Bitmap bmp = BitmapFactory.decodeStream(is);
			SoftReference bmpS = new SoftReference(bmp);

			((ImageView) findViewById(R.id.enemyImageView)).setImageBitmap((Bitmap)bmpS.get());

			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();
		itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();

		ImageView imageView = (ImageView) findViewById(R.id.star1ImageView);

		FontFitTextView fontFitTextView = (FontFitTextView) findViewById(R.id.powerRateTextView);
		// Shows the rounded-up fifth of the combined effects. For example, offense 7 and defense 4
		// give 11/5 = 2.2, shown as "x 3".
		fontFitTextView.setText("x " + Integer.toString((int)Math.ceil((itemEffectDefense + itemEffectOffense) / 5)));

		// 画面の倍率
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        scaledDensity = metrics.density;

		Button button = (Button) findViewById(R.id.startButton);
		button.setOnClickListener(startListener);

		// Tapping the player's info text opens the equipped-item list dialog.
		textView.setOnClickListener(itemListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the battle music each time the screen comes to the front.
		BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only marks the music for stopping. The actual stop waits for onStop.
		BgmManager.newIntance(this).setMode(BgmManagerState.STOP_REQUESTED);
	}

	@Override
	public void onDestroy() {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		mHandler.removeCallbacksAndMessages(null);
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
		// onStop passes -1 to playSound only while the mode is still the STOP_REQUESTED set in
		// onPause. A mode change in between skips the stop.
		if(BgmManager.newIntance(this).getMode() == BgmManagerState.STOP_REQUESTED){
			BgmManager.newIntance(this).playSound(-1);
		}
	}

	/**
	 * Back is swallowed, so the screen is left only through the dialogs and buttons that start the
	 * village list and finish.
	 */
	@Override
	public void onBackPressed() {

	}

	///////////////////////////////////////////////////////////////////////////
	// リスナー
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 開始ボタンリスナー
	 */
	OnClickListener startListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

			// 開始前の表示を隠す
			TextView textView = (TextView) findViewById(R.id.titleTextView);
			// Hides the pre-battle title, enemy info, player panel and the start button itself, so
			// the battle cannot be started twice.
			textView.setVisibility(View.INVISIBLE);
			textView = (TextView) findViewById(R.id.enemyTextView);
			textView.setVisibility(View.INVISIBLE);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.villageFrameLayout);
			frameLayout.setVisibility(View.INVISIBLE);
			Button button = (Button) findViewById(R.id.startButton);
			button.setVisibility(View.INVISIBLE);

			// バトル時敵武将HPゲージ
			enemyGaugeView = new View(AroundVillage2BattleActivity.this);
			enemyGaugeView.setBackgroundColor(Color.RED);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( (int)(200 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins( (int)(60 * scaledDensity), (int)(60 * scaledDensity),0,0);
			enemyGaugeView.setLayoutParams(params);

			// バトル時自分武将HPゲージ
			villageGaugeView = new View(AroundVillage2BattleActivity.this);
			villageGaugeView.setBackgroundColor(Color.BLUE);
			params = new FrameLayout.LayoutParams( (int)(200 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity),0,0);
			villageGaugeView.setLayoutParams(params);

			// Both gauges go into the root frame so their widths are laid out before the first
			// timer tick one second later.
			FrameLayout frame = (FrameLayout) findViewById(R.id.frameLayout);
			frame.addView(enemyGaugeView);
			frame.addView(villageGaugeView);

			// Static labels: the family name, "戦闘力" and the 0% and 100% marks at each end of the
			// gauge. None of them change during the battle.
			TextView label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(260 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(20 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText("敵:" + aroundVillageMap.get("myoji") + "家");
			frame.addView(label);
			label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(80 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(40 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText("戦闘力");
			frame.addView(label);
			label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(30 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(60 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText("0%");
			frame.addView(label);
			label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(50 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(270 * scaledDensity), (int)(60 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText("100%");
			frame.addView(label);

			// 自分
			label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(260 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(360 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText( pref.getString("myoji", "") + "家");
			frame.addView(label);
			label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(80 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(380 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText("戦闘力");
			frame.addView(label);
			label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(30 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(30 * scaledDensity), (int)(400 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText("0%");
			frame.addView(label);
			label = new TextView(AroundVillage2BattleActivity.this);
			params = new FrameLayout.LayoutParams( (int)(50 * scaledDensity), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(270 * scaledDensity), (int)(400 * scaledDensity),0,0);
			label.setLayoutParams(params);
			label.setText("100%");
			frame.addView(label);

			// テキストビューのデザインを設定してフレームレイアウトの中へ
			attackTextView = new TextView(AroundVillage2BattleActivity.this);

			// The message box that battle() rewrites on every turn, placed between the two gauges.
			params = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(60 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity),0,0);

			attackTextView.setLayoutParams(params);
			attackTextView.setBackgroundResource(R.drawable.attack_back);
			frame.addView(attackTextView);

			//　タイマ開始
			timerTask = new MyTimerTask();

			mTimer = new Timer(true);
			// A daemon timer, so it does not keep the process alive. The first turn comes after
			// 1000 ms, then one every 1500 ms until a side wins or loses or onDestroy cancels it.
			mTimer.schedule(timerTask, 1000, 1500);

		}
	};

	TextView attackTextView;
	int attackLabelAnimationCount;
	int enemyImageWrapAnimationCount;

	/**
	 * バトルを1ターン進めます。
	 */
	void battle(){
		SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
		SharedPreferences.Editor editor = pref.edit();

		// 最後にバトルした時間を記録
		long now = System.currentTimeMillis();
		// Stores the time of this turn under "battleTime" on every hit, not only once per battle.
		editor.putLong("battleTime", now);
		editor.commit();

		int battleEnemy = 0;
		int battleVillage = 0;

		int offenseEffect = 0;

		// 人口効果を適用(100人以上だと20名ごとに１％アップ）
		int residentEffect = myojiSengokuUserData.getPopulation();
		if (residentEffect > 100) {
			residentEffect = (int) (residentEffect / 20);
		} else {
			residentEffect = 0;
		}

		// Both results start at the current widths, so only the gauge hit this turn can reach zero
		// and trigger an outcome.
		battleEnemy = enemyGaugeView.getWidth();
		battleVillage = villageGaugeView.getWidth();

		// Even turn: the player attacks the enemy gauge.
		if((turn % 2) == 0){
			FrameLayout.LayoutParams params;

			attackTextView.setText("　" + pref.getString("myoji", "") + "家の攻撃\n　敵にダメージを与えた");

			enemyImageWrapAnimationCount = 0;

			// Damage in pixels, for example with density 2 and a random 30: base 60. Offense 10%
			// adds 6, and enemy power 20 subtracts 20*60/100 = 12, giving 54.
			double attack = Math.random() * 55;
			int baseEffect = (int) (scaledDensity * attack);
			offenseEffect = baseEffect;
			// 自分の装備の攻撃力を考慮する(修正値プラス)
			offenseEffect += (int) (baseEffect * itemEffectOffense / 100);
			// 敵の戦闘力を考慮する(修正値マイナス)
			offenseEffect -= Integer.parseInt(aroundVillageMap.get("power").toString()) * baseEffect / 100;

			// rareBonus is added as flat pixels after the percent modifiers.
			offenseEffect += rareBonus;

			// Damage is capped at the remaining width, so the new width bottoms out at 0 and the
			// win check below sees exactly 0.
			if(offenseEffect > enemyGaugeView.getWidth()){
				offenseEffect = enemyGaugeView.getWidth();
			}

			battleEnemy = (enemyGaugeView.getWidth() - offenseEffect);

			// The gauge is shortened by setting fresh layout params with the reduced width.
			// getWidth() reflects that on a later turn after layout has run.
			params = new FrameLayout.LayoutParams( (enemyGaugeView.getWidth() - offenseEffect), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity),0,0);
			enemyGaugeView.setLayoutParams(params);
			enemyGaugeView.invalidate();

			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.getRingerMode();

			// The hit sound plays only when the "music" preference is "1", which is also its
			// default.
			if(shortSoundHit != null && pref.getString("music", "1").equals("1")){
				shortSoundHit.start();
			}
		}
		else{
			attackTextView.setText("　" + aroundVillageMap.get("myoji").toString()  + "家の攻撃\n　敵からダメージを受けた");

			enemyImageWrapAnimationCount = 0;

			// Enemy damage, for example with base 60: defense 10% removes 6, a resident bonus of
			// 12 adds 720/100 = 7, and power 20 adds 12, giving 73.
			double attack = Math.random() * 55;
			int baseEffect = (int) (scaledDensity * attack);
			offenseEffect = baseEffect;
			// 自分の守備力を考慮する(修正値マイナス)
			offenseEffect -= (int) (baseEffect * itemEffectDefense / 100);
			// 人口効果を適用
			offenseEffect += residentEffect * baseEffect / 100;
			// 敵の戦闘力の分だけダメージ増加
			offenseEffect += baseEffect * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100;

			// Capped like the player's attack, so the loss check sees exactly 0.
			if(offenseEffect > villageGaugeView.getWidth()){
				offenseEffect = villageGaugeView.getWidth();
			}

			battleVillage = (villageGaugeView.getWidth() - offenseEffect);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					(villageGaugeView.getWidth() - offenseEffect), (int)(20 * scaledDensity) );
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity),0,0);
			villageGaugeView.setLayoutParams(params);
			villageGaugeView.invalidate();

			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.getRingerMode();

			if(shortSoundHit != null && pref.getString("music", "1").equals("1")){
				shortSoundHit.start();
			}
		}

		turn++;

		// Win: the enemy gauge is empty. This branch is tested before the loss branch.
		if(battleEnemy <= 0){
			// 味方の勝ち
			if(mTimer != null){
    			mTimer.cancel();
    			mTimer = null;
			}

			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.getRingerMode();

			if(shortSoundWin != null && pref.getString("music", "1").equals("1")){
				shortSoundWin.start();
			}

			// テキストビューのデザインを設定してフレームレイアウトの中へ
			FrameLayout recoverLayer = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(40 * scaledDensity), (int)(100 * scaledDensity),0,0);
			recoverLayer.setLayoutParams(params);
			recoverLayer.setBackgroundResource(R.drawable.attack_back);

			TextView recoverTextView = new TextView(this);
			params = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(20 * scaledDensity), (int)(10 * scaledDensity),0,0);
			recoverTextView.setLayoutParams(params);
			// This text states the 20,000 reward that is added further down in this branch.
			recoverTextView.setText("戦いに勝利!!20,000稲獲得");

			recoverLayer.addView(recoverTextView);

			ImageButton imageButton = new ImageButton(this);
			params = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(20 * scaledDensity), (int)(60 * scaledDensity),0,0);

			imageButton.setLayoutParams(params);
			imageButton.setPadding(0, 0, 0, 0);
			imageButton.setBackgroundResource(0);
			imageButton.setImageResource(R.drawable.twitter);

			// The share buttons use tweetListener, facebookListener and lineListener, which post
			// the conquered family's name.
			imageButton.setOnClickListener(tweetListener);

			recoverLayer.addView(imageButton);

			ImageButton imageButton2 = new ImageButton(this);
			params = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(100 * scaledDensity), (int)(60 * scaledDensity),0,0);

			imageButton2.setLayoutParams(params);
			imageButton2.setPadding(0, 0, 0, 0);
			imageButton2.setBackgroundResource(0);
			imageButton2.setImageResource(R.drawable.facebook);

			imageButton2.setOnClickListener(facebookListener);

			recoverLayer.addView(imageButton2);

			ImageButton imageButton3 = new ImageButton(this);
			params = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(180 * scaledDensity), (int)(60 * scaledDensity),0,0);

			imageButton3.setLayoutParams(params);
			imageButton3.setPadding(0, 0, 0, 0);
			imageButton3.setBackgroundResource(0);
			imageButton3.setImageResource(R.drawable.line);

			imageButton3.setOnClickListener(lineListener);

			recoverLayer.addView(imageButton3);

			Button button = new Button(this);
			params = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(40 * scaledDensity));
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins((int)(20 * scaledDensity), (int)(160 * scaledDensity),0,0);
			button.setLayoutParams(params);
			button.setText("OK");
			// OK hands over to okListener for the treasure and region rewards.
			button.setOnClickListener(okListener);
			button.setBackgroundResource(R.drawable.button_white);

			recoverLayer.addView(button);

			FrameLayout frame = (FrameLayout) findViewById(R.id.frameLayout);
			frame.addView(recoverLayer);

			// ユーザに制圧した村を登録
			myojiSengokuUserData.insertAroundVillage2(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "2");

			// 村の履歴に登録
			myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家を制圧しました!!", "21");

			// Points are read, increased by 20000 and written back through IneCrypt, then logged
			// in the point history with kind "6".
			long ineHave = IneCrypt.getInePoints(AroundVillage2BattleActivity.this);
			ineHave += 20000;
			IneCrypt.setInePoints(AroundVillage2BattleActivity.this, ineHave);
			myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", 20000, ineHave);

    	}
		else if(battleVillage <= 0){
    		// 味方の負け
			if(mTimer != null){
    			// Loss: stops the turn timer before the dialogs are shown.
    			mTimer.cancel();
    			mTimer = null;
			}

			// Loss: a non-famous family is drawn to be taken away. The loop keeps drawing, leaving
			// out the famous families drawn, until getAwayResident returns a family whose name is
			// not famous, or nobody, and httpMap then stays null.
			Map httpMap = null;

			// 連れ去られる住民を抽選(有名な名字は除く。20名以下なら全員、それ以上は10〜14名)
			List<String> famousMyoji = new ArrayList<String>();
			while(httpMap == null){
				Map amap = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
				if(amap.isEmpty()){
					break;
				}
				if(!myojiSengokuData.getMyojiFamous(amap.get("myoji").toString())){
					httpMap = amap;
				}
				else{
					famousMyoji.add(amap.get("myoji").toString());
				}
			}
			// awayResident starts as the family's whole population. When that is 20 or fewer, the
			// family is deleted and the dialog reports all of them as taken.
			int awayResident = 0;
			if(httpMap != null){
				awayResident = Integer.parseInt(httpMap.get("population").toString());
				// Above 20, a random 10 to 14 residents are removed and the family stays.
				if(Integer.parseInt(httpMap.get("population").toString()) > 20){
					awayResident = (int) (Math.random() * 5) + 10;
					// 住民が離れていく(減らす)
					myojiSengokuUserData.decreaseResident(httpMap.get("myoji").toString(), awayResident);
				}
				else{
					myojiSengokuUserData.deleteMyoji(httpMap.get("myoji").toString());
				}
			}

			// Final copies let the dialog listeners read the drawn family and the count.
			final Map awayResidentF = httpMap;
			final int loosePopulationF = awayResident;

			// The two dialogs run in sequence, first the defeat message and then who was taken.
			// They cannot be cancelled, so the only way out is the second OK, which returns to the
			// village list (the first, when nobody was taken).
			AlertDialog alertDialog = new AlertDialog.Builder( new ContextThemeWrapper( this, R.style.MyDialogTheme ) )
				.setCancelable(false)
				.setTitle("戦いに敗北・・・")
				.setMessage("次回の戦いに向け、装備を強化してください！")
				.setNegativeButton("OK",
			           new DialogInterface.OnClickListener(){
			              public void onClick(DialogInterface dialog, int id){
			            	  if(awayResidentF == null){
			            		  Intent intent = new Intent(AroundVillage2BattleActivity.this, AroundVillage2Activity.class);
			            		  startActivity(intent);
			            		  finish();
			            		  return;
			            	  }
			            	  new AlertDialog.Builder( new ContextThemeWrapper( AroundVillage2BattleActivity.this, R.style.MyDialogTheme ) )
			            	  .setCancelable(false)
			            	  .setTitle("")
			            	  .setMessage(awayResidentF.get("myoji").toString() + "家" + loosePopulationF + "人が連れ去られました")
			            	  .setNegativeButton("OK",
		            			  new DialogInterface.OnClickListener(){
			            		  public void onClick(DialogInterface dialog, int id){
									Intent intent = null;
									intent = new Intent(AroundVillage2BattleActivity.this, AroundVillage2Activity.class);
										startActivity(intent);
										finish();
			            		  }
			            	  })
			            	  .show().setCanceledOnTouchOutside(false);
			              }
			           }).show();
				// Only the outer dialog has touch-outside disabled here. The inner one sets it on
				// the result of its own show().
				alertDialog.setCanceledOnTouchOutside(false);
    	}

	}

    /**
     * OKボタンリスナー
     */
    OnClickListener okListener = new OnClickListener(){
    	public void onClick(View v){
    		Intent intent = null;
    		SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
    		SharedPreferences.Editor editor = pref.edit();
			TextView textView;

			// treasure_item_id 0 means this family holds no treasure.
			Integer rewardItems = Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString());

			if(rewardItems == 0){
				// The region reward is granted when conquered plus allied villages total exactly
				// 9. Item 163 is inserted on that path.
				if(myojiSengokuUserData.getUnderControllAroundVillage2() + myojiSengokuUserData.getAllianceAroundVillage2() == 9){
					// 制圧・同盟した周辺の村が9つになったらアイテムを獲得！
					Map acquisitionItem = myojiSengokuData.getItem(163);
					myojiSengokuUserData.insertItem(acquisitionItem);

					// 村の履歴に制覇したことを書き込む
					myojiSengokuUserData.insertVillageHistory("中国・四国を制覇！", "23");

					// ランク確認
					int nowRankId = pref.getInt("officeRank", 0);
					// Caption keeps the current rank's title unless the rank is raised to 65
					// below. For example, rank 70 stays and its own title is shown.
					String caption = myojiSengokuData.getByRank(nowRankId);

					// ランク65の官位を賜る
					if(pref.getInt("officeRank", 0) < 65){
						editor.putInt("officeRank", 65);
						editor.commit();
						caption = myojiSengokuData.getByRank(65);

			            myojiSengokuUserData.insertOfficeRankHistory(caption, 65);

						// 村の履歴に登録
						myojiSengokuUserData.insertVillageHistory("「" + caption + "」に任命されました！", "13");
			    	}

					// A modal result dialog that cannot be cancelled. Its OK button is the only
					// way back to the village list.
					Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage2BattleActivity.this, R.style.MyDialogTheme));
					dialog.setContentView(R.layout.result_dialog);
					dialog.setTitle(null);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);

					// タイトル
					textView = (TextView)dialog.findViewById(R.id.titleTextView);
					textView.setText("中国・四国を制覇！");

					textView = (TextView)dialog.findViewById(R.id.messageTextView);
					textView.setText("おめでとうございます。" + acquisitionItem.get("item_name").toString() + "と官位" + caption + "を手に入れました！\nまたいくつかの条件をクリアすると、次の地域に行けるようになります。");

					// The same kind-to-folder mapping as in onCreate, but without kind 6. Image
					// errors are swallowed and the dialog still shows.
					try {
					    String path = "";
						if(acquisitionItem.get("item_kind").toString().equals("1")){
							path = "item/1/";
						}
						else if(acquisitionItem.get("item_kind").toString().equals("2") || acquisitionItem.get("item_kind").toString().equals("3")){
							path = "item/2/";
						}
						else if(acquisitionItem.get("item_kind").toString().equals("4")){
							path = "item/4/";
						}
						else if(acquisitionItem.get("item_kind").toString().equals("5")){
							path = "item/5/";
						}

					    AssetManager as = getResources().getAssets();
					    InputStream is = as.open(path + acquisitionItem.get("item_image").toString());
						Bitmap bmp = BitmapFactory.decodeStream(is);
						SoftReference bmpS = new SoftReference(bmp);

						ImageView gearImageView = (ImageView)dialog.findViewById(R.id.imageView);
						gearImageView.setImageBitmap((Bitmap)bmpS.get());

						is.close();

					} catch (Exception e) {
					}

					// OKボタンリスナー
					View okButton = dialog.findViewById(R.id.okButton);
					okButton.setOnClickListener(new OnClickListener(){
						public void onClick(View v){
							Intent intent = null;
							intent = new Intent(AroundVillage2BattleActivity.this, AroundVillage2Activity.class);
							startActivity(intent);
							finish();
						}
					});

					dialog.show();
				}
				else{
					intent = new Intent(AroundVillage2BattleActivity.this, AroundVillage2Activity.class);
					startActivity(intent);
					finish();
				}

			}
			else{
		    	Map itemMap = new HashMap<Integer, Object>();

				// Ids up to 173 come from the item table. 198 and 199 are built here with their
				// fields, including effect type and percent, before insertItem stores them.
				if(rewardItems <= 173){
			    	itemMap = myojiSengokuData.getItem(Integer.parseInt(rewardItems.toString()));
				}
				else if(rewardItems == 198){
					itemMap = new HashMap<String, Object>();
					itemMap.put("item_id", 198);
					itemMap.put("item_name", "三本の矢");
					itemMap.put("item_kind", "3");
					itemMap.put("item_text", "毛利元就　三矢の教え");
					itemMap.put("item_image", "198.png");
					itemMap.put("item_effect", "4");
					itemMap.put("item_effect_time", 0);
					itemMap.put("item_effect_percent", 8);
				}
				else if(rewardItems == 199){
					itemMap = new HashMap<String, Object>();
					itemMap.put("item_id", 199);
					itemMap.put("item_name", "長宗我部水軍");
					itemMap.put("item_kind", "2");
					itemMap.put("item_text", "長宗我部家が誇る水軍");
					itemMap.put("item_image", "199.png");
					itemMap.put("item_effect", "3");
					itemMap.put("item_effect_time", 0);
					itemMap.put("item_effect_percent", 15);
				}

				// The treasure is added to the user's items before the dialog is shown.
				myojiSengokuUserData.insertItem(itemMap);

				final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage2BattleActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				// タイトル
				textView = (TextView)dialog.findViewById(R.id.titleTextView);
				textView.setText(aroundVillageMap.get("myoji").toString() + "家の家宝" + itemMap.get("item_name").toString() + "を手に入れました！");

				textView = (TextView)dialog.findViewById(R.id.messageTextView);
				textView.setText("");

				try {
				    String path = "";
					if(itemMap.get("item_kind").toString().equals("1")){
						path = "item/1/";
					}
					else if(itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
						path = "item/2/";
					}
					else if(itemMap.get("item_kind").toString().equals("4")){
						path = "item/4/";
					}
					else if(itemMap.get("item_kind").toString().equals("5")){
						path = "item/5/";
					}

				    AssetManager as = getResources().getAssets();
				    InputStream is = as.open(path + itemMap.get("item_image").toString());
					Bitmap bmp = BitmapFactory.decodeStream(is);
					SoftReference bmpS = new SoftReference(bmp);

					ImageView gearImageView = (ImageView)dialog.findViewById(R.id.imageView);
					gearImageView.setImageBitmap((Bitmap)bmpS.get());

					is.close();

				} catch (Exception e) {
				}

				// OKボタンリスナー
				View okButton = dialog.findViewById(R.id.okButton);
				// After the treasure dialog, resultDialogListener checks the nine-village
				// condition.
				okButton.setOnClickListener(resultDialogListener);

				dialog.show();
			}
    	}
	 };

    /**
     * ダイアログOKボタンリスナー
     */
    OnClickListener resultDialogListener = new OnClickListener(){
    	public void onClick(View v){
    		Intent intent = null;

    		// 制圧・同盟した周辺の村が9つになったか再確認
			if(myojiSengokuUserData.getUnderControllAroundVillage2() + myojiSengokuUserData.getAllianceAroundVillage2() == 9){
	    		SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
	    		SharedPreferences.Editor editor = pref.edit();

				// アイテムを獲得！
				Map acquisitionItem = myojiSengokuData.getItem(163);
				myojiSengokuUserData.insertItem(acquisitionItem);

				// 村の履歴に制覇したことを書き込む
				myojiSengokuUserData.insertVillageHistory("中国・四国を制覇！", "23");

				// ランク確認
				int nowRankId = pref.getInt("officeRank", 0);
				String caption = myojiSengokuData.getByRank(nowRankId);

				// ランク65の官位を賜る
				if(pref.getInt("officeRank", 0) < 65){
					editor.putInt("officeRank", 65);
					editor.commit();
					caption = myojiSengokuData.getByRank(65);

		            myojiSengokuUserData.insertOfficeRankHistory(caption, 65);

		         // 村の履歴に登録
					myojiSengokuUserData.insertVillageHistory("「" + caption + "」に任命されました！", "13");
		    	}

				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage2BattleActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				// タイトル
				TextView textView = (TextView)dialog.findViewById(R.id.titleTextView);
				textView.setText("中国・四国を制覇！");

				textView = (TextView)dialog.findViewById(R.id.messageTextView);
				textView.setText("おめでとうございます。" + acquisitionItem.get("item_name").toString() + "と官位" + caption + "を手に入れました！\nまたいくつかの条件をクリアすると、次の地域に行けるようになります。");

				try {
				    String path = "";
					if(acquisitionItem.get("item_kind").toString().equals("1")){
						path = "item/1/";
					}
					else if(acquisitionItem.get("item_kind").toString().equals("2") || acquisitionItem.get("item_kind").toString().equals("3")){
						path = "item/2/";
					}
					else if(acquisitionItem.get("item_kind").toString().equals("4")){
						path = "item/4/";
					}
					else if(acquisitionItem.get("item_kind").toString().equals("5")){
						path = "item/5/";
					}

				    AssetManager as = getResources().getAssets();
				    InputStream is = as.open(path + acquisitionItem.get("item_image").toString());
					Bitmap bmp = BitmapFactory.decodeStream(is);
					SoftReference bmpS = new SoftReference(bmp);

					ImageView gearImageView = (ImageView)dialog.findViewById(R.id.imageView);
					gearImageView.setImageBitmap((Bitmap)bmpS.get());

					is.close();

				} catch (Exception e) {
				}

				// OKボタンリスナー
				View okButton = dialog.findViewById(R.id.okButton);
				okButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						Intent intent = null;
						intent = new Intent(AroundVillage2BattleActivity.this, AroundVillage2Activity.class);
						startActivity(intent);
						finish();
					}
				});

				dialog.show();
			}
			else{
				// Otherwise it returns straight to the village list and finishes this screen.
				intent = new Intent(AroundVillage2BattleActivity.this, AroundVillage2Activity.class);
				startActivity(intent);
				finish();
			}

    	}
	};

    /**
     * 装備中アイテム表示リスナー
     */
     OnClickListener itemListener = new OnClickListener(){
		public void onClick(View v){
	    	// Equipped items are fetched when the dialog opens, so the list reflects the current
	    	// state.
	    	final List bonusMapList = myojiSengokuUserData.getFitItems();

    		final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage2BattleActivity.this, R.style.MyDialogTheme));
    		dialog.setContentView(R.layout.ine_history_dialog);
    		dialog.setTitle("装備中アイテム");

    		ListView listView = (ListView) dialog.findViewById(R.id.listView);
    		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    		BaseAdapter adapter = new BaseAdapter () {

    			@Override
    			public View getView(int position, View convertView, ViewGroup parent) {
    				// A new row is inflated for each position and convertView is ignored. Image
    				// errors leave the icon blank.
    				View bonusItemView = layoutInflater.inflate(R.layout.ine_history_list, null);
    				ImageView itemImageView = (ImageView) bonusItemView.findViewById(R.id.imageView);
    				TextView nameTextView = (TextView) bonusItemView.findViewById(R.id.nameTextView);
    				TextView textTextView = (TextView) bonusItemView.findViewById(R.id.descriptionTextView);

    				Map bonusItem = (Map) bonusMapList.get(position);

    				try {
    				    String path = "";
    					if(bonusItem.get("item_kind").toString().equals("1")){
    						path = "item/1/";
    					}
    					else if(bonusItem.get("item_kind").toString().equals("2") || bonusItem.get("item_kind").toString().equals("3")){
    						path = "item/2/";
    					}
    					else if(bonusItem.get("item_kind").toString().equals("4")){
    						path = "item/4/";
    					}
    					else if(bonusItem.get("item_kind").toString().equals("5")){
    						path = "item/5/";
    					}

    				    AssetManager as = getResources().getAssets();
    				    InputStream is = as.open(path + bonusItem.get("item_image").toString());
    					Bitmap bmp = BitmapFactory.decodeStream(is);
    					SoftReference bmpS = new SoftReference(bmp);

    					itemImageView.setImageBitmap((Bitmap)bmpS.get());
    					is.close();

    				} catch (Exception e) {
    				}

    				// The count uses the default locale's number grouping. For example, 1234
    				// becomes "1,234".
    				NumberFormat nfNum = NumberFormat.getNumberInstance();
    				nameTextView.setText(bonusItem.get("item_name").toString() + " x" + nfNum.format(Integer.parseInt(bonusItem.get("item_count").toString())));
    				textTextView.setText(bonusItem.get("item_text").toString());

    				return bonusItemView;
    			}

    			@Override
    			public Object getItem(int position) {
    				return bonusMapList.get(position);
    			}

    			@Override
    			public int getCount() {
    				return bonusMapList.size();
    			}

    			@Override
    			public long getItemId(int position) {
    				return position;
    			}
    		};

    		listView.setAdapter(adapter);

    		View okButton = dialog.findViewById(R.id.okButton);

    		okButton.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// OK only dismisses the list and stays on this screen.
    				dialog.dismiss();
    			}
    		});

    		dialog.show();

		}
    };

	//////////////////////////////////////////////////////////////////////
	// タイマ
	//////////////////////////////////////////////////////////////////////
	MyTimerTask timerTask = null;
	/**
	 * Cancelled and cleared on a win, on a loss and in onDestroy. The null checks keep a second
	 * cancel from running.
	 */
	Timer mTimer = null;
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main looper.
	 * onDestroy removes any posts still pending.
	 */
	Handler mHandler = new Handler();

	/**
	 * Flat bonus in pixels added to each player hit in battle().
	 */
	int rareBonus = 0;

	/**
	 * The timer thread never touches views. Each tick only posts battle() to the main thread
	 * through mHandler.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					battle();
				}
			});
		}
	}


   /**
    * 画面リスナー(ツイートボタン)
    */
   View.OnClickListener tweetListener = new View.OnClickListener() {
       public void onClick(View view) {
    	   try {
    		    SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

    		    // Share text with the conquered family name and a hashtag. It is URL-encoded as
    		    // UTF-8 into the intent's text parameter.
    		    String tweet = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! " + "https://www.studio.example/lp/" + " #戦国村";

	    		Intent intent = new Intent(Intent.ACTION_VIEW,
	    				Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweet, "utf-8")));
	    		// The share intent starts as a new task, separate from this activity's task.
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    		startActivity(intent);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
       }
   };

   /**
    * 画面リスナー(facebookボタン)
    */
   View.OnClickListener facebookListener = new View.OnClickListener() {
       public void onClick(View view) {
    	   try {
    		    SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

    		    // The same message as the tweet but without the hashtag, passed as the feed dialog
    		    // description.
    		    String tweet = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! " + "https://www.studio.example/lp/ ";

	    		Intent intent = new Intent(Intent.ACTION_VIEW,
	    				Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
	    				+ URLEncoder.encode(tweet, "utf-8") + "&link=https%3A%2F%2Fwww.studio.example%2Flp%2F&redirect_uri=https://www.app-site.example"));
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    		startActivity(intent);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
       }
   };

   /**
    * 画面リスナー(LINEボタン)
    */
   View.OnClickListener lineListener = new View.OnClickListener() {
       public void onClick(View view) {
    	   try {
    		   PackageManager manager = getPackageManager();
               try {
                   // getApplicationInfo throws NameNotFoundException when the LINE package is not
                   // installed, and the catch then shows the notice instead of the share.
                   manager.getApplicationInfo("jp.naver.line.android", 0);

           		    SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

           		    String tweet = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! " + "https://www.studio.example/lp/ ";

       	    		Uri uri = Uri.parse("line://msg/text/"
       		        		 + URLEncoder.encode(tweet, "utf-8")
   		        		 );

           			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
           			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           			startActivity(intent);

               } catch (NameNotFoundException e) {

            			// A plain notice with no action: OK just closes it.
            			new AlertDialog.Builder( new ContextThemeWrapper( AroundVillage2BattleActivity.this, R.style.MyDialogTheme ) )
                     	.setTitle("")
                     	.setMessage("LINEがインストールされていません")
         			 .setPositiveButton("OK",  null ).show().setCanceledOnTouchOutside(false);
               }

		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
       }
   };

}
