/*
 * Runs an automatic turn-based battle against one neighbouring family, whose data arrives as a map
 * in the launching intent, and then records the result. onCreate shows both sides' equipment and
 * the enemy picture. The start button builds two health gauges and starts a timer. Each timer tick
 * is posted to the main thread, where battle() takes width off one gauge, with player and enemy
 * taking turns. When the enemy gauge empties, the village is recorded as conquered, 20,000 points
 * are added and share and OK buttons appear; when the player's gauge empties, a resident family
 * may be taken away and dialogs lead back to the village list. The OK path can grant a treasure
 * item and, when the allied and conquered village counts sum to eight, a regional reward item and
 * office rank.
 */
package net.obdefen.myojiSengoku;

import android.annotation.SuppressLint;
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
 * Screen state lives in fields shared by onCreate, the listeners and battle(): the gauges and
 * attackTextView exist only after the start button is pressed, so battle() must not run before
 * that.
 */
public class AroundVillage3BattleActivity extends TemplateActivity {
	//テーブル
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	//データ
	Map aroundVillageMap;
	/**
	 * Flat number of pixels added to every player hit after the percentage adjustments; it starts
	 * at 0 and nothing in this class changes it.
	 */
	int rareBonus = 0;

	//メンバー
	double itemEffectOffense;
	/**
	 * Equipment bonuses as signed percentages, read once in onCreate: offense raises the player's
	 * hits and defense lowers the enemy's.
	 */
	double itemEffectDefense;
	/**
	 * Created in startListener and shrunk by battle(); their laid-out widths are the remaining
	 * strength of each side, and a width of zero ends the battle.
	 */
	View enemyGaugeView;
	View villageGaugeView;
	/**
	 * Display density (not the font scale), used to turn the layout's dp-style numbers into
	 * pixels; it is assigned in onCreate.
	 */
	float scaledDensity;
	TextView attackTextView;
	MediaPlayer  shortSoundHit;
	MediaPlayer  shortSoundWin;
	int enemyImageWrapAnimationCount;
	int attackLabelAnimationCount;
	/**
	 * Counts ticks; even values are player attacks and odd values enemy attacks, and because it
	 * starts at 0 the player strikes first.
	 */
	int turn;

	/**
	 * The timer is a daemon that is cancelled and set to null when the battle ends or the screen
	 * is destroyed; every cancel checks for null first, so a second ending path does nothing more.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer = null;
    /**
     * Created with the activity on the main thread, so runnables that the timer thread posts to it
     * run where views may be touched.
     */
    Handler mHandler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_village3_battle);

		// A non-empty saved state reloads aroundVillageMap from the launching intent. A fresh launch must carry the
		// "aroundVillageMap" extra, and without it the screen returns to the village list instead
		// of running.
		if ((savedInstanceState != null)
		&& !savedInstanceState.isEmpty()){
			aroundVillageMap = (Map)getIntent().getSerializableExtra("aroundVillageMap");
		} else if (getIntent().getExtras() != null){
			if (getIntent().getExtras().get("aroundVillageMap") == null) {
				Intent intent = new Intent(this, AroundVillage3Activity.class);
				startActivity(intent);
				finish();
				return;
			}
			//町
			aroundVillageMap = (Map)getIntent().getExtras().getSerializable("aroundVillageMap");
		}

        //テーブル
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		//音楽設定
		shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

		//設定読み込み
		SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

		//タイトル
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(
				aroundVillageMap.get("myoji").toString()
				+ "家に攻め込みました"
		);

		//装備アイテム表示
		FontFitTextView enemyTextView = (FontFitTextView)findViewById(R.id.enemyTextView);
		String fitItemText = "";
		// fit_item_id is a comma-separated list of item ids. An empty string still splits into one
		// empty element, which is why the first element's length is checked. For "3,7" two item
		// names are shown; for six ids, four names and "など" are shown, and the sixth id is never
		// looked up.
		String[] enemyFitItemIds = aroundVillageMap.get("fit_item_id").toString().split(",");
		if(enemyFitItemIds.length == 0 || enemyFitItemIds[0].length() == 0){
			fitItemText = "装備なし";
		}else{
			for(int i=0;i<enemyFitItemIds.length;i++){
				if(i < 4) {
					Map item = myojiSengokuData.getItem(Integer.parseInt(enemyFitItemIds[i].toString()));
					fitItemText += item.get("item_name").toString();
					fitItemText += " ";
				}else if(i == 4){
					fitItemText += "など";
				}
			}
		}
		enemyTextView.setText("敵の情報:" + fitItemText);

		//村名、装備アイテム表示
		TextView villageTextView = (TextView)findViewById(R.id.villageTextView);
		fitItemText = "";
		// Up to four equipped items get pictures in four fixed image views, and items past the
		// fourth are skipped. fitItemText is cleared afterwards, so the label shows only the
		// surname and prefix when items exist, and "装備なし" when none do.
		List fitItems = myojiSengokuUserData.getFitItems();
		if(fitItems.size() == 0){
			fitItemText = "装備なし";
		}else {
			int k = 0;
			for (int i = 0; i < fitItems.size(); i++) {
				if (i < 4) {
					Map item = (Map) fitItems.get(i);
					//アイテム画像表示
					try {
						// Asset folders by item kind: kinds 2 and 3 share item/2/, and a kind
						// outside 1–6 leaves the path at the asset root.
						String dir = "";
						if (item.get("item_kind").toString().equals("1")) {
							dir = "item/1/";
						} else if (item.get("item_kind").toString().equals("2")
								|| item.get("item_kind").toString().equals("3")) {
							dir = "item/2/";
						} else if (item.get("item_kind").toString().equals("4")) {
							dir = "item/4/";
						} else if (item.get("item_kind").toString().equals("5")) {
							dir = "item/5/";
						} else if (item.get("item_kind").toString().equals("6")) {
							dir = "item/6/";
						}
						InputStream is = getResources().getAssets().open(dir + item.get("item_image").toString());
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						SoftReference softRef = new SoftReference(bitmap);
						FrameLayout.LayoutParams itemImageViewParamsAll = new FrameLayout.LayoutParams((int) (30 * scaledDensity), (int) (30 * scaledDensity));
						itemImageViewParamsAll.gravity = Gravity.TOP | Gravity.LEFT;
						itemImageViewParamsAll.setMargins(
								(int) ((125 + (k * 30)) * scaledDensity),
								(int) ((15) * scaledDensity),
								0,
								0
						);
						is.close();

						// The loop index picks the view. If one image fails to open or decode, the
						// error is printed and the loop goes on to the next item.
						if (i == 0) {
							ImageView itemImageView = (ImageView) findViewById(R.id.itemImageView1);
							itemImageView.setImageBitmap((Bitmap) softRef.get());
						}else if (i == 1) {
							ImageView itemImageView = (ImageView) findViewById(R.id.itemImageView2);
							itemImageView.setImageBitmap((Bitmap) softRef.get());
						}else if (i == 2) {
							ImageView itemImageView = (ImageView) findViewById(R.id.itemImageView3);
							itemImageView.setImageBitmap((Bitmap) softRef.get());
						}else if (i == 3) {
							ImageView itemImageView = (ImageView) findViewById(R.id.itemImageView4);
							itemImageView.setImageBitmap((Bitmap) softRef.get());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					k++;
				}
			}
			fitItemText = "";
		}
		// The player's side is labelled with the surname from preferences, not from the enemy map.
		villageTextView.setText(data.getString("myoji", "") + "家の情報:" + fitItemText);

		// turn is reset here, so each new screen begins with the player's attack.
		turn = 0;
		//敵画像
		try {
			ImageView enemyImageView = (ImageView) findViewById(R.id.enemyImageView);
			// The enemy picture is chosen by around_id; a missing asset leaves the layout's own
			// image in place and only prints the error.
			InputStream is = getResources().getAssets().open("commander3/aroundVillageEnemy3_" + aroundVillageMap.get("around_id").toString() + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			SoftReference softRef = new SoftReference(bitmap);
			enemyImageView.setImageBitmap((Bitmap) softRef.get());
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//自分のアイテム効果(攻撃)
		itemEffectOffense = myojiSengokuUserData.getFitEffectOffense(); //±パーセント
		//自分のアイテム効果(防御)
		itemEffectDefense = myojiSengokuUserData.getFitEffectDefense(); //±パーセント

		//アイテム★★★★
		ImageView star1ImageView = (ImageView)findViewById(R.id.star1ImageView);
		FontFitTextView powerRateTextView = (FontFitTextView)findViewById(R.id.powerRateTextView);
		// The star rating is the combined bonus divided by 5 and rounded up. Offense 12 and
		// defense 8 give ceil(20/5) = 4, shown as "x 4"; 11 and 0 give ceil(2.2) = 3.
		int itemEffectRate = (int)Math.ceil((itemEffectDefense + itemEffectOffense) / 5);
		powerRateTextView.setText("x " + Integer.toString(itemEffectRate));

		scaledDensity = getResources().getDisplayMetrics().density;

		Button startButton = (Button)findViewById(R.id.startButton);
		// Pressing start is the only way the battle begins.
		startButton.setOnClickListener(startListener);

		//アイテムクリック
		villageTextView.setOnClickListener(itemListener);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Starts the battle music on every resume; onPause and onStop below decide whether it
		// stops.
		BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only marks a stop request here; the actual stop happens in onStop, and only if the mode
		// is still STOP_REQUESTED at that point.
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}

	/**
	 * Overrides back with nothing, so the battle cannot be left with the back key; the result
	 * panel, dialogs and their buttons are the only exits.
	 */
	@Override
    public void onBackPressed() {

	}

    @Override
    public void onDestroy() {
    	// The timer is cancelled so no further ticks are scheduled against a destroyed screen.
    	// Then each player is released and set to null, which the null checks in battle() rely on.
    	if(mTimer != null){
    		mTimer.cancel();
    		mTimer = null;
    	}
    	if(shortSoundHit != null){
    		shortSoundHit.release();
    		shortSoundHit = null;
    	}
    	if(shortSoundWin != null){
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
        if ( BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			// Activityがフォアグランドから外れる場合のみ停止させる
			BgmManager.newIntance(this).playSound(-1);
		}
    }

    //開始ボタン
    OnClickListener startListener = new OnClickListener(){
		public void onClick(View v) {
			// Runs once per screen. It hides the intro views, adds the gauges and labels on top of
			// frameLayout, then starts the timer.
			SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

			//不要UIを非表示
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			// The start button is hidden along with the intro views, so this listener cannot fire
			// a second time.
			titleTextView.setVisibility(View.INVISIBLE);
			TextView enemyTextView = (TextView)findViewById(R.id.enemyTextView);
			enemyTextView.setVisibility(View.INVISIBLE);
			FrameLayout villageFrameLayout = (FrameLayout)findViewById(R.id.villageFrameLayout);
			villageFrameLayout.setVisibility(View.INVISIBLE);
			Button startButton = (Button)findViewById(R.id.startButton);
			startButton.setVisibility(View.INVISIBLE);

			//敵ゲージを作成
			{
				// Both gauges start 200 wide and 20 high in scaled units. The enemy's gauge sits
				// at y 60 and the player's at y 400, and battle() rebuilds their layout params
				// with the same margins on each hit.
				enemyGaugeView = new View(AroundVillage3BattleActivity.this);
				enemyGaugeView.setBackgroundColor(Color.RED);
				FrameLayout.LayoutParams enemyGaugeViewParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
				enemyGaugeViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				enemyGaugeViewParams.setMargins(
						(int) (60 * scaledDensity),
						(int) (60 * scaledDensity),
						0,
						0
				);
				enemyGaugeView.setLayoutParams(enemyGaugeViewParams);
			}

			//村ゲージを作成
			{
				villageGaugeView = new View(AroundVillage3BattleActivity.this);
				villageGaugeView.setBackgroundColor(0xFF0000FF);
				FrameLayout.LayoutParams villageGaugeViewParams = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
				villageGaugeViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				villageGaugeViewParams.setMargins(
						(int) (60 * scaledDensity),
						(int) (400 * scaledDensity),
						0,
						0
				);
				villageGaugeView.setLayoutParams(villageGaugeViewParams);
			}

			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			// In a FrameLayout, views added later are drawn above earlier ones, so the gauges,
			// labels and caption sit over the layout's existing children.
			frameLayout.addView(enemyGaugeView);
			frameLayout.addView(villageGaugeView);

			{
				// The labels frame each gauge with the name, "戦闘力", and 0% / 100% at its two ends;
				// they are plain text and are never updated.
				TextView enemyNameTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams enemyNameTextViewParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
				enemyNameTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				enemyNameTextViewParams.setMargins(
						(int) (30 * scaledDensity),
						(int) (20 * scaledDensity),
						0,
						0
				);
				enemyNameTextView.setLayoutParams(enemyNameTextViewParams);
				enemyNameTextView.setText("敵:" + aroundVillageMap.get("myoji") + "家");
				frameLayout.addView(enemyNameTextView);

				TextView enemyPowerTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams enemyPowerTextViewParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
				enemyPowerTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				enemyPowerTextViewParams.setMargins(
						(int) (60 * scaledDensity),
						(int) (40 * scaledDensity),
						0,
						0
				);
				enemyPowerTextView.setLayoutParams(enemyPowerTextViewParams);
				enemyPowerTextView.setText("戦闘力");
				frameLayout.addView(enemyPowerTextView);

				TextView enemyPowerMinTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams enemyPowerMinTextViewParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
				enemyPowerMinTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				enemyPowerMinTextViewParams.setMargins(
						(int) (30 * scaledDensity),
						(int) (60 * scaledDensity),
						0,
						0
				);
				enemyPowerMinTextView.setLayoutParams(enemyPowerMinTextViewParams);
				enemyPowerMinTextView.setText("0%");
				frameLayout.addView(enemyPowerMinTextView);

				TextView enemyPowerMaxTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams enemyPowerMaxTextViewParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
				enemyPowerMaxTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				enemyPowerMaxTextViewParams.setMargins(
						(int) (270 * scaledDensity),
						(int) (60 * scaledDensity),
						0,
						0
				);
				enemyPowerMaxTextView.setLayoutParams(enemyPowerMaxTextViewParams);
				enemyPowerMaxTextView.setText("100%");
				frameLayout.addView(enemyPowerMaxTextView);

				TextView villageNameTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams villageNameTextViewParams = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
				villageNameTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				villageNameTextViewParams.setMargins(
						(int) (30 * scaledDensity),
						(int) (360 * scaledDensity),
						0,
						0
				);
				villageNameTextView.setLayoutParams(villageNameTextViewParams);
				villageNameTextView.setText(data.getString("myoji", "") + "家");
				frameLayout.addView(villageNameTextView);

				TextView villagePowerTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams villagePowerTextViewParams = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
				villagePowerTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				villagePowerTextViewParams.setMargins(
						(int) (60 * scaledDensity),
						(int) (380 * scaledDensity),
						0,
						0
				);
				villagePowerTextView.setLayoutParams(villagePowerTextViewParams);
				villagePowerTextView.setText("戦闘力");
				frameLayout.addView(villagePowerTextView);

				TextView villagePowerMinTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams villagePowerMinTextViewParams = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
				villagePowerMinTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				villagePowerMinTextViewParams.setMargins(
						(int) (30 * scaledDensity),
						(int) (400 * scaledDensity),
						0,
						0
				);
				villagePowerMinTextView.setLayoutParams(villagePowerMinTextViewParams);
				villagePowerMinTextView.setText("0%");
				frameLayout.addView(villagePowerMinTextView);

				TextView villagePowerMaxTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams villagePowerMaxTextViewParams = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
				villagePowerMaxTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				villagePowerMaxTextViewParams.setMargins(
						(int) (270 * scaledDensity),
						(int) (400 * scaledDensity),
						0,
						0
				);
				villagePowerMaxTextView.setLayoutParams(villagePowerMaxTextViewParams);
				villagePowerMaxTextView.setText("100%");
				frameLayout.addView(villagePowerMaxTextView);

				// attackTextView is kept in a field because battle() rewrites its caption on every
				// turn.
				attackTextView = new TextView(AroundVillage3BattleActivity.this);
				FrameLayout.LayoutParams attackTextViewParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(60 * scaledDensity));
				attackTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
				attackTextViewParams.setMargins(
						(int) (40 * scaledDensity),
						(int) (280 * scaledDensity),
						0,
						0
				);
				attackTextView.setLayoutParams(attackTextViewParams);
				attackTextView.setBackgroundResource(R.drawable.attack_back);
				frameLayout.addView(attackTextView);

			}

			//タイマーを開始
			timerTask = new MyTimerTask();
			mTimer = new Timer(true);
			// First tick after 1 second, then one every 1.5 seconds; the true flag makes the timer
			// thread a daemon.
			mTimer.schedule(timerTask, 1000, 1500);
		}
	};
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // TimerTask.run executes on the timer's own thread, so battle() is handed to the
            // main-thread handler before it touches any view.
            mHandler.post( new Runnable() {
                public void run() {
					battle();
                }
            });
        }
    }
    void battle(){
		// battleTime is overwritten with the current time on every tick, so after the battle it
		// holds the time of the last turn.
		SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		long timeNow = System.currentTimeMillis();
		editor.putLong("battleTime", timeNow);
		editor.commit();

		int population = myojiSengokuUserData.getPopulation();
		// Enemy hits grow with the player's population, but only above 100. A population of 300
		// gives populationRate 15, so a 40-pixel base hit gains 6; a population of 100 or fewer
		// adds nothing.
		int populationRate = 0;
		if(population > 100){
			populationRate = (int) (population / 20);
		}

		int power = 0;
		// Both widths start as the current gauge widths. Only the side hit this turn is
		// recalculated, so the end checks see the other side unchanged.
		int enemyWidth = enemyGaugeView.getWidth();
		int villageWidth = villageGaugeView.getWidth();

		//攻守
		if(turn % 2 == 0){

			//セリフ変更
			attackTextView.setText("　" + data.getString("myoji", "") + "家の攻撃\n　敵にダメージを与えた");

			//エネミーダメージ
			enemyImageWrapAnimationCount = 0;
			// Player hit: base = density × 50 × random. With base 50, offense 10, enemy power 20
			// and no bonus: 50 + 5 = 55, minus 50 × 20 / 100 = 10, gives 45. The result is then
			// capped at the gauge width, so the new width never goes below zero.
			power = (int)(scaledDensity * (50 * Math.random()));
			int basePower = power;
			power = (int)(basePower * itemEffectOffense / 100) + basePower;
			power = power - (basePower * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100);
			power = power + rareBonus;
			if(power > enemyGaugeView.getWidth()){
				power = enemyGaugeView.getWidth();
			}
			enemyWidth = enemyGaugeView.getWidth() - power;
			// The new width is applied through fresh layout params; getWidth() keeps returning the
			// old width until the next layout pass.
			FrameLayout.LayoutParams enemyGaugeViewParams = new FrameLayout.LayoutParams((int)(enemyGaugeView.getWidth() - power), (int)(20 * scaledDensity));
			enemyGaugeViewParams.gravity = Gravity.TOP | Gravity.LEFT;
			enemyGaugeViewParams.setMargins(
					(int) (60 * scaledDensity),
					(int) (60 * scaledDensity),
					0,
					0
			);
			enemyGaugeView.setLayoutParams(enemyGaugeViewParams);
			enemyGaugeView.invalidate();

			//音楽
			final AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = am.getRingerMode();
			// The hit sound plays only when the "music" preference is "1", which is also the
			// default when it is unset.
			if( shortSoundHit != null
			&& data.getString("music", "1").equals("1")) {
				shortSoundHit.start();
			}
		}else {

			//セリフ変更
			attackTextView.setText("　" + aroundVillageMap.get("myoji").toString() + "家の攻撃\n　敵からダメージを受けた");

			//自キャラダメージ
			enemyImageWrapAnimationCount = 0;
			// Enemy hit: base = density × 55 × random, lowered by the defense percentage and
			// raised by populationRate and the enemy power percentage. With base 40, defense 10,
			// populationRate 15 and power 20: 40 − 4 + 6 + 8 = 50, then capped at the player's
			// gauge width.
			power = (int)(scaledDensity * (55 * Math.random()));
			int basePower = power;
			power = power - (int)(basePower * itemEffectDefense / 100);
			power = power + (populationRate * basePower / 100);
			power = power + (basePower * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100);
			if(power > villageGaugeView.getWidth()){
				power = villageGaugeView.getWidth();
			}
			// The same cap as the player hit keeps the player's new width at 0 or more.
			villageWidth = villageGaugeView.getWidth() - power;
			FrameLayout.LayoutParams villageGaugeViewParams = new FrameLayout.LayoutParams((int)(villageGaugeView.getWidth() - power), (int)(20 * scaledDensity));
			villageGaugeViewParams.gravity = Gravity.TOP | Gravity.LEFT;
			villageGaugeViewParams.setMargins(
					(int) (60 * scaledDensity),
					(int) (400 * scaledDensity),
					0,
					0
			);
			villageGaugeView.setLayoutParams(villageGaugeViewParams);
			villageGaugeView.invalidate();

			//音楽
			final AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = am.getRingerMode();
			if( shortSoundHit != null
			&& data.getString("music", "1").equals("1")) {
				shortSoundHit.start();
			}
		}
		// Incremented after the hit, so the next tick hands the attack to the other side.
		++turn;

		//クリア判定
		if(enemyWidth <= 0){

			//タイマーを終了
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}

			//ジャジャン！
			//音楽
			final AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = am.getRingerMode();
			if( shortSoundWin != null
			&& data.getString("music", "1").equals("1")) {
				shortSoundWin.start();
			}

			// The win panel is built in code: a 240 × 220 frame at y 100 holding the result text,
			// three share buttons in a row at y 60, and an OK button at y 160 that continues
			// through okListener.
			FrameLayout attackFrameLayout = new FrameLayout(this);
			FrameLayout.LayoutParams attackFrameLayoutParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
			attackFrameLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			attackFrameLayoutParams.setMargins(
					(int) (40 * scaledDensity),
					(int) (100 * scaledDensity),
					0,
					0
			);
			attackFrameLayout.setLayoutParams(attackFrameLayoutParams);
			attackFrameLayout.setBackgroundResource(R.drawable.attack_back);

			//セリフ変更
			TextView attackResultTextView = new TextView(this);
			FrameLayout.LayoutParams attackResultTextViewParams = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
			attackResultTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
			attackResultTextViewParams.setMargins(
					(int) (20 * scaledDensity),
					(int) (10 * scaledDensity),
					0,
					0
			);
			attackResultTextView.setLayoutParams(attackResultTextViewParams);
			// The reward amount in this text is a fixed string, separate from the 20,000 added to
			// the points below, so the two must be changed together.
			attackResultTextView.setText("戦いに勝利!!20,000稲獲得");
			attackFrameLayout.addView(attackResultTextView);

			ImageButton tweetBt = new ImageButton(this);
			FrameLayout.LayoutParams layoutParamstweetBt = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			layoutParamstweetBt.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParamstweetBt.setMargins(
					(int) (20 * scaledDensity),
					(int) (60 * scaledDensity),
					0,
					0
			);
			tweetBt.setLayoutParams(layoutParamstweetBt);
			// Padding and background are cleared so that only the 40 × 40 icon shows.
			tweetBt.setPadding(0, 0, 0, 0);
			tweetBt.setBackgroundResource(0);
			tweetBt.setImageResource(R.drawable.twitter);
			tweetBt.setOnClickListener(tweetListener);
			attackFrameLayout.addView(tweetBt);

			ImageButton facebookBt = new ImageButton(this);
			FrameLayout.LayoutParams layoutParamsfacebookBt = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			layoutParamsfacebookBt.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParamsfacebookBt.setMargins(
					(int) (100 * scaledDensity),
					(int) (60 * scaledDensity),
					0,
					0
			);
			facebookBt.setLayoutParams(layoutParamsfacebookBt);
			facebookBt.setPadding(0, 0, 0, 0);
			facebookBt.setBackgroundResource(0);
			facebookBt.setImageResource(R.drawable.facebook);
			facebookBt.setOnClickListener(facebookListener);
			attackFrameLayout.addView(facebookBt);

			ImageButton lineBt = new ImageButton(this);
			FrameLayout.LayoutParams layoutParamslineBt = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
			layoutParamslineBt.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParamslineBt.setMargins(
					(int) (180 * scaledDensity),
					(int) (60 * scaledDensity),
					0,
					0
			);
			lineBt.setLayoutParams(layoutParamslineBt);
			lineBt.setPadding(0, 0, 0, 0);
			lineBt.setBackgroundResource(0);
			lineBt.setImageResource(R.drawable.line);
			lineBt.setOnClickListener(lineListener);
			attackFrameLayout.addView(lineBt);

			Button okBt = new Button(this);
			FrameLayout.LayoutParams layoutParamsokBt = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(40 * scaledDensity));
			layoutParamsokBt.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParamsokBt.setMargins(
					(int) (20 * scaledDensity),
					(int) (160 * scaledDensity),
					0,
					0
			);
			okBt.setLayoutParams(layoutParamsokBt);
			okBt.setText("OK");
			okBt.setOnClickListener(okListener);
			okBt.setBackgroundResource(R.drawable.button_white);
			attackFrameLayout.addView(okBt);

			// The panel is added on top of the battle views, and the final gauges stay visible
			// behind it.
			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			frameLayout.addView(attackFrameLayout);

			//村情報を更新
			myojiSengokuUserData.insertAroundVillage3(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "2");

			//歴史追加
			myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家を制圧しました!!", "21");

			//点取得
			long inePoint = IneCrypt.getInePoints(this);
			inePoint += 20000;
			IneCrypt.setInePoints(this, inePoint);
			myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", 20000, inePoint);
		}else if(villageWidth <= 0){

			//タイマーを終了
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}

			//人が連れ去られる（有名な名字は対象外）
			Map toMap = null;
			// A resident family is drawn repeatedly, leaving out the famous ones drawn, until one
			// that is not a famous surname comes up, so famous families are never taken. When
			// nobody is left, toMap stays null.
			List<String> famousMyoji = new ArrayList<String>();
			while(toMap == null) {
				toMap = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
				if (toMap.isEmpty()) {
					toMap = null;
					break;
				}
				if (myojiSengokuData.getMyojiFamous(toMap.get("myoji").toString())) {
					famousMyoji.add(toMap.get("myoji").toString());
					toMap = null;
				}
			}
			// A family of more than 20 people loses 10 to 14 of them ((int)(5 × random) + 10). A
			// family of 20 or fewer is deleted outright, and its whole population is reported: a
			// family of 8 is removed and the dialog says 8 were taken.
			int awayPopulation = 0;
			if(toMap != null){
				awayPopulation = Integer.parseInt(toMap.get("population").toString());
				if(Integer.parseInt(toMap.get("population").toString()) > 20){
					awayPopulation = (int)(5 * Math.random()) + 10;
					myojiSengokuUserData.decreaseResident(toMap.get("myoji").toString(), awayPopulation);
				}else{
					myojiSengokuUserData.deleteMyoji(toMap.get("myoji").toString());
				}
			}
			// Copied to final locals so the dialog listeners can read them after battle() has
			// returned.
			final Map awayResident = toMap;
			final int loosePopulation = awayPopulation;
			// Both loss dialogs cannot be cancelled, so the only way out is OK, which leads back
			// to the village list (the first, when nobody was taken).
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
					.setCancelable(false)
					.setTitle("戦いに敗北・・・")
					.setMessage("次回の戦いに向け、装備を強化してください！")

					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(awayResident == null){
								Intent intent = new Intent(AroundVillage3BattleActivity.this, AroundVillage3Activity.class);
								startActivity(intent);
								finish();
								return;
							}

							new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage3BattleActivity.this, R.style.MyDialogTheme))
									.setCancelable(false)
									.setTitle("")
									.setMessage(awayResident.get("myoji").toString() + "家"
											+ loosePopulation + "人が連れ去られました")

									.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											//周辺村３画面に遷移
											Intent intent = new Intent(AroundVillage3BattleActivity.this, AroundVillage3Activity.class);
											startActivity(intent);
											finish();
										}
									})
									.show()
									.setCanceledOnTouchOutside(false);
						}
					})
					.show()
					.setCanceledOnTouchOutside(false);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	//ツイートボタン
	////////////////////////////////////////////////////////////////////////////////////
	OnClickListener tweetListener = new OnClickListener() {
		// Builds the post text from the enemy surname, the landing page and a hashtag, encodes it
		// as UTF-8 into Twitter's tweet intent URL, and opens that URL with ACTION_VIEW. Any
		// failure, such as no app to handle the URL, is only printed.
		public void onClick(View v) {
			try {
				SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

				String hastag = "#戦国村";

				String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!!";
				text += " https://www.game-studio.example/landingpage/Sengoku1/";
				text += " " + hastag;

				Intent intent = new Intent(Intent.ACTION_VIEW);
				String urlTwitter = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, "utf-8");
				intent.setData(Uri.parse(urlTwitter));
				// NEW_TASK together with MULTIPLE_TASK opens the target in a task of its own
				// rather than on top of this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	OnClickListener facebookListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

				String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!!";
				text += " https://www.game-studio.example/landingpage/Sengoku1/ ";

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The post text goes in the description parameter; the link and redirect
				// parameters are fixed strings that are already encoded.
				String url = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(text, "utf-8")
						+ "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.surname-site.example";
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	OnClickListener lineListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				PackageManager pm = getPackageManager();
				try {
					// getApplicationInfo throws NameNotFoundException when the LINE app is absent,
					// which leads to the notice dialog instead of opening the line: URL.
					pm.getApplicationInfo("jp.naver.line.android", 0);
					SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

					String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!!";
					text += " https://www.game-studio.example/landingpage/Sengoku1/ ";

					// The whole message is URL-encoded and placed after the msg/text/ path of
					// LINE's URL scheme.
					Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8"));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);

				} catch (PackageManager.NameNotFoundException e) {
					// The notice has a plain OK that just closes it, and the win panel stays up
					// behind it.
					new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage3BattleActivity.this, R.style.MyDialogTheme))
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
	OnClickListener okListener = new OnClickListener(){
		// Continues after a win. A non-zero treasure_item_id grants that treasure, shows it and
		// hands the next step to resultDialogListener. Otherwise the regional conquest check runs
		// here, and if the region is not complete the screen returns to the village list.
		public void onClick(View v) {
			SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = data.edit();

			//アイテム獲得画面
			if(Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString()) != 0){
				Map item = new HashMap();
				// Ids up to 173 come from the item table; 200, 201 and 202 are built here as fixed
				// maps with their kind, image, effect and percentage.
				if(Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString()) <= 173){
					item = myojiSengokuData.getItem(Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString()));
				}else if(Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString()) == 200){
					item.put("item_id", 200);
					item.put("item_name", "十字架");
					item.put("item_kind", "5");
					item.put("item_text", "キリシタンの十字架");
					item.put("item_image", "200.png");
					item.put("item_effect", "22");
					item.put("item_effect_time", 0);
					item.put("item_effect_percent", 100);
				}else if(Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString()) == 201){
					item.put("item_id", 201);
					item.put("item_name", "龍造寺の銃");
					item.put("item_kind", "2");
					item.put("item_text", "龍造寺家の銃");
					item.put("item_image", "201.png");
					item.put("item_effect", "3");
					item.put("item_effect_time", 0);
					item.put("item_effect_percent", 6);
				}else if(Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString()) == 202){
					item.put("item_id", 202);
					item.put("item_name", "阿古蛇形兜");
					item.put("item_kind", "3");
					item.put("item_text", "島津義弘が所有していた兜");
					item.put("item_image", "202.png");
					item.put("item_effect", "4");
					item.put("item_effect_time", 0);
					item.put("item_effect_percent", 8);
				}

				// The item is added to the player's stock before its dialog is shown.
				myojiSengokuUserData.insertItem(item);

				// The dialog cannot be cancelled, so its OK button, wired to resultDialogListener,
				// is the only way on. The early return keeps this method from also navigating
				// away.
				Dialog resultDialog = new Dialog(new ContextThemeWrapper(AroundVillage3BattleActivity.this, R.style.MyDialogTheme));
				resultDialog.setContentView(R.layout.result_dialog);
				resultDialog.setTitle(null);
				resultDialog.setCancelable(false);
				resultDialog.setCanceledOnTouchOutside(false);

				TextView titleTextView = (TextView) resultDialog.findViewById(R.id.titleTextView);
				titleTextView.setText(
						aroundVillageMap.get("myoji").toString()
								+ "家の家宝"
								+ item.get("item_name").toString()
								+ "を手に入れました！"
				);
				TextView messageTextView = (TextView) resultDialog.findViewById(R.id.messageTextView);
				messageTextView.setText(
						""

				);

				//アイテム画像表示
				try {
					String dir = "";
					// Uses the same kind-to-folder mapping as onCreate; an image failure is
					// ignored and the dialog appears without the picture.
					if (item.get("item_kind").toString().equals("1")) {
						dir = "item/1/";
					} else if (item.get("item_kind").toString().equals("2")
							|| item.get("item_kind").toString().equals("3")) {
						dir = "item/2/";
					} else if (item.get("item_kind").toString().equals("4")) {
						dir = "item/4/";
					} else if (item.get("item_kind").toString().equals("5")) {
						dir = "item/5/";
					}
					InputStream is = getResources().getAssets().open(dir + item.get("item_image").toString());
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					SoftReference softRef = new SoftReference(bitmap);
					ImageView image = (ImageView) resultDialog.findViewById(R.id.imageView);
					image.setImageBitmap((Bitmap) softRef.get());
					is.close();
				} catch (Exception e) {
				}

				resultDialog.findViewById(R.id.okButton).setOnClickListener(resultDialogListener);
				resultDialog.show();

				return;
			}else{
				//領地が8なら九州制覇メッセージ
				int alliance = myojiSengokuUserData.getAllianceAroundVillage3();
				int undercontroll = myojiSengokuUserData.getUnderControllAroundVillage3();
				if(alliance + undercontroll == 8){
					// Reward item 161 is added each time this branch runs.
					Map item = myojiSengokuData.getItem(161);
					myojiSengokuUserData.insertItem(item);

					String strOfficeRank = "";
					int officeRank = 0;
					int officeAdmissionRank = 155;
					officeRank	= data.getInt("officeRank", 0);
					strOfficeRank = myojiSengokuData.getByRank(officeRank);

					//歴史追加
					myojiSengokuUserData.insertVillageHistory("九州を制覇！", "23");
					// Office rank only rises. A stored rank of 120 is raised to 155 and logged,
					// while a rank of 170 stays 170, and the dialog then names the title for 170,
					// which was read before this check.
					if(data.getInt("officeRank", 0) < officeAdmissionRank){
						editor.putInt("officeRank", officeAdmissionRank);
						editor.commit();
						strOfficeRank	= myojiSengokuData.getByRank(officeAdmissionRank);
						myojiSengokuUserData.insertOfficeRankHistory(strOfficeRank, officeAdmissionRank);
						myojiSengokuUserData.insertVillageHistory("「" + strOfficeRank + "」に任命されました！", "13");
					}

					// Final copies feed the dialog text and the image lookup below.
					final Map dialogitem = item;
					final String dialogStrOfficeRank = strOfficeRank;
					Dialog alertDialog = new Dialog(new ContextThemeWrapper(AroundVillage3BattleActivity.this, R.style.MyDialogTheme));
					alertDialog.setContentView(R.layout.result_dialog);
					alertDialog.setTitle(null);
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);

					TextView titleTextView = (TextView) alertDialog.findViewById(R.id.titleTextView);
					titleTextView.setText("九州を制覇！");
					TextView messageTextView = (TextView) alertDialog.findViewById(R.id.messageTextView);
					messageTextView.setText(
							"おめでとうございます。"
									+ dialogitem.get("item_name").toString() + "と官位" + dialogStrOfficeRank + "を手に入れました！"
									+ "\n"
									+ "また、いくつかの条件をクリアすると、次の地域に行けるようになります。"
					);

					//アイテム画像表示
					try {
						String dir = "";
						if (dialogitem.get("item_kind").toString().equals("1")) {
							dir = "item/1/";
						} else if (dialogitem.get("item_kind").toString().equals("2")
								|| dialogitem.get("item_kind").toString().equals("3")) {
							dir = "item/2/";
						} else if (dialogitem.get("item_kind").toString().equals("4")) {
							dir = "item/4/";
						} else if (dialogitem.get("item_kind").toString().equals("5")) {
							dir = "item/5/";
						}
						InputStream is = getResources().getAssets().open(dir + dialogitem.get("item_image").toString());
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						SoftReference softRef = new SoftReference(bitmap);
						ImageView image = (ImageView) alertDialog.findViewById(R.id.imageView);
						image.setImageBitmap((Bitmap) softRef.get());
						is.close();
					} catch (Exception e) {
					}

					// This OK leads back to the village list, and the return below keeps the
					// fallback navigation from running as well.
					alertDialog.findViewById(R.id.okButton).setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							//周辺村３画面に遷移
							Intent intent = new Intent(AroundVillage3BattleActivity.this, AroundVillage3Activity.class);
							startActivity(intent);
							finish();
						}
					});
					alertDialog.show();

					return;
				}
			}

			//周辺村３画面に遷移
			Intent intent = new Intent(AroundVillage3BattleActivity.this, AroundVillage3Activity.class);
			startActivity(intent);
			finish();
		}
	};
	OnClickListener resultDialogListener = new OnClickListener(){
		// Runs after the OK on the treasure dialog and repeats okListener's region check and
		// reward, so a win with a treasure reaches the same ending as a win without one.
		public void onClick(View v) {

			//領地が8なら九州制覇メッセージ
			int alliance = myojiSengokuUserData.getAllianceAroundVillage3();
			int undercontroll = myojiSengokuUserData.getUnderControllAroundVillage3();
			if(alliance + undercontroll == 8){
				SharedPreferences data = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = data.edit();
				// Same reward as in okListener: item 161, the region history line, and the
				// office-rank raise to 155 when the stored rank is lower.
				Map item = myojiSengokuData.getItem(161);
				myojiSengokuUserData.insertItem(item);

				String strOfficeRank = "";
				int officeRank = 0;
				int officeAdmissionRank = 155;
				officeRank	= data.getInt("officeRank", 0);
				strOfficeRank = myojiSengokuData.getByRank(officeRank);

				//歴史追加
				myojiSengokuUserData.insertVillageHistory("九州を制覇！", "23");
				if(data.getInt("officeRank", 0) < officeAdmissionRank){
					editor.putInt("officeRank", officeAdmissionRank);
					editor.commit();
					strOfficeRank	= myojiSengokuData.getByRank(officeAdmissionRank);
					myojiSengokuUserData.insertOfficeRankHistory(strOfficeRank, officeAdmissionRank);
					myojiSengokuUserData.insertVillageHistory("「" + strOfficeRank + "」に任命されました！", "13");
				}

				final Map dialogitem = item;
				final String dialogStrOfficeRank = strOfficeRank;
				Dialog alertDialog = new Dialog(new ContextThemeWrapper(AroundVillage3BattleActivity.this, R.style.MyDialogTheme));
				alertDialog.setContentView(R.layout.result_dialog);
				alertDialog.setTitle(null);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);

				TextView titleTextView = (TextView) alertDialog.findViewById(R.id.titleTextView);
				titleTextView.setText("九州を制覇！");
				TextView messageTextView = (TextView) alertDialog.findViewById(R.id.messageTextView);
				messageTextView.setText(
						"おめでとうございます。"
								+ dialogitem.get("item_name").toString() + "と官位" + dialogStrOfficeRank + "を手に入れました！"
								+ "\n"
								+ "また、いくつかの条件をクリアすると、次の地域に行けるようになります。"
				);

				//アイテム画像表示
				try {
					String dir = "";
					if (dialogitem.get("item_kind").toString().equals("1")) {
						dir = "item/1/";
					} else if (dialogitem.get("item_kind").toString().equals("2")
							|| dialogitem.get("item_kind").toString().equals("3")) {
						dir = "item/2/";
					} else if (dialogitem.get("item_kind").toString().equals("4")) {
						dir = "item/4/";
					} else if (dialogitem.get("item_kind").toString().equals("5")) {
						dir = "item/5/";
					}
					InputStream is = getResources().getAssets().open(dir + dialogitem.get("item_image").toString());
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					SoftReference softRef = new SoftReference(bitmap);
					ImageView image = (ImageView) alertDialog.findViewById(R.id.imageView);
					image.setImageBitmap((Bitmap) softRef.get());
					is.close();
				} catch (Exception e) {
				}

				alertDialog.findViewById(R.id.okButton).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						//周辺村３画面に遷移
						Intent intent = new Intent(AroundVillage3BattleActivity.this, AroundVillage3Activity.class);
						startActivity(intent);
						finish();
					}
				});
				alertDialog.show();

				return;
			}
			//周辺村３画面に遷移
			Intent intent = new Intent(AroundVillage3BattleActivity.this, AroundVillage3Activity.class);
			startActivity(intent);
			finish();
		}
	};

	//アイテム一覧割り当て
	OnClickListener itemListener = new OnClickListener(){
		@SuppressLint("InflateParams")
		public void onClick(View v) {
			// The equipped list is read each time the dialog opens, so it reflects the current
			// equipment; the dialog's OK only dismisses it, and the battle screen stays as it was.
			final List list = myojiSengokuUserData.getFitItems();
			final Dialog ineHistoryDialog = new Dialog(new ContextThemeWrapper(AroundVillage3BattleActivity.this, R.style.MyDialogTheme));
			ineHistoryDialog.setContentView(R.layout.ine_history_dialog);
			ineHistoryDialog.setTitle("装備中アイテム");

			final ListView listView = (ListView)ineHistoryDialog.findViewById(R.id.listView);
			final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// getCount and getItem both read the list captured when the dialog opened.
			listView.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Each row is inflated fresh and filled from its item map: a picture chosen by
					// kind, the name with its count, and the description.
					View view = layoutInflater.inflate(R.layout.ine_history_list, null);
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
					TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
					TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
					Map toMap = (Map) list.get(position);

					//アイテム画像表示
					try{
						String dir = "";
						if(toMap.get("item_kind").toString().equals("1")){
							dir = "item/1/";
						}else if(toMap.get("item_kind").toString().equals("2")
								|| toMap.get("item_kind").toString().equals("3")){
							dir = "item/2/";
						}else if(toMap.get("item_kind").toString().equals("4")){
							dir = "item/4/";
						}else if(toMap.get("item_kind").toString().equals("5")){
							dir = "item/5/";
						}
						InputStream is = getResources().getAssets().open(dir + toMap.get("item_image").toString());
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						SoftReference softRef = new SoftReference(bitmap);
						imageView.setImageBitmap((Bitmap)softRef.get());
						is.close();
					}catch(Exception e){
					}

					// Counts are formatted with the default locale's grouping, so 1200 shows as
					// "1,200" in locales that group digits with commas.
					NumberFormat nfNum = NumberFormat.getNumberInstance(); // 数値用
					nameTextView.setText(toMap.get("item_name").toString() + " x" + nfNum.format(Integer.parseInt(toMap.get("item_count").toString())));
					descriptionTextView.setText(toMap.get("item_text").toString());
					return view;
				}

				@Override
				public Object getItem(int position) {
					return list.get(position);
				}

				@Override
				public int getCount() {
					return list.size();
				}

				@Override
				public long getItemId(int position) {
					// Row ids are simply the positions.
					return position;
				}

			});
			ineHistoryDialog.findViewById(R.id.okButton).setOnClickListener(new OnClickListener(){
				public void onClick(View view) {
					ineHistoryDialog.dismiss();
				}});
			ineHistoryDialog.show();
		}
	};
}
