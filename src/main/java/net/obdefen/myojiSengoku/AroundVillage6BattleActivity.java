/*
 * Runs one automatic battle between the player's village and a neighbouring family, then applies
 * the result to the player's saved data. onCreate reads the "aroundVillageMap" extra and shows the
 * enemy family, both sides' fitted items and a combined item multiplier. The start button builds
 * two shrinking gauges and a Timer that hands battle() to the main thread every 1.5 seconds. Turns
 * alternate between the player and the enemy, and a gauge reaching zero width ends the fight. A
 * win records the conquest, adds 20,000 ine and leads through treasure and all-conquered rewards.
 * A loss takes residents of one non-famous family away.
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
import android.widget.FrameLayout.LayoutParams;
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
 * The fields below are shared state that onCreate fills, the start listener extends and battle()
 * reads on every turn, so their setup order matters.
 */
public class AroundVillage6BattleActivity extends TemplateActivity {
	
	// データベースヘルパー
	MyojiSengokuData myojiSengokuData;
	/**
	 * Both databases are opened readable here. Writes go through helper methods such as
	 * insertItem, insertVillageHistory and insertAroundVillage6.
	 */
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	
    /**
     * Assigned from the display density near the end of onCreate. Every size and margin built in
     * the start listener and in battle() is a dp-like number multiplied by it.
     */
    float scaledDensity; 		// 端末ピクセル密度
    
	/**
	 * Keys read in this class are myoji, fit_item_id, around_id, power and treasure_item_id. Each
	 * is converted with toString() and, where needed, parsed as an int, so a missing key throws.
	 */
	Map aroundVillageMap;		// 画面を切り替えたときの画面引き継ぎデータ
	MediaPlayer shortSoundHit;			// 効果音
	MediaPlayer shortSoundWin;			// 効果音
	/**
	 * Percent bonuses from the player's fitted items. battle() adds the offense percent to the
	 * player's hits and subtracts the defense percent from the enemy's hits.
	 */
	double itemEffectOffense;
	double itemEffectDefense;
	/**
	 * The width of each gauge in pixels is that side's remaining strength. battle() shrinks it,
	 * and a width of zero decides the fight.
	 */
	View villageGaugeView;
	View enemyGaugeView;
	/**
	 * Created by the start listener and rewritten by battle() each turn to say who attacked.
	 */
	TextView attackTextView;
	int attackLabelAnimationCount;
	/**
	 * Reset to 0 by battle() at the start of every turn.
	 */
	int enemyImageWrapAnimationCount;
	/**
	 * Counts turns taken. An even value means the player attacks next, so resetting it to 0 in
	 * onCreate makes the player strike first.
	 */
	int turn;
	/**
	 * Flat pixel amount added to every player hit after the percent adjustments.
	 */
	int rareBonus=0;
	
	// タイマー用
    MyTimerTask timerTask = null;
	/**
	 * Non-null only while a battle is running. battle() and onDestroy cancel it and set it to
	 * null, which stops further turns.
	 */
	Timer mTimer = null;
	/**
	 * Created on the main thread, so the Runnables that MyTimerTask posts to it run where views
	 * may be changed.
	 */
	Handler mHandler = new Handler();
	
	/** アクティビティが最初に起動されたときに呼ばれる */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// activiteにおけるonCreate 必ず初めに、
		// アクティビティを初期化して、使用可能なインスタンスを作成 
		super.onCreate(savedInstanceState);

		// 指定したレイアウトを読み込み構築し、ActivityにContentView（画面に表示されるコンテンツ）として設定
		setContentView(R.layout.around_village6_battle);

		// A missing "aroundVillageMap" extra sends the player back to the
		// village screen. The rest of onCreate depends on this map.
		// 呼び出し側でBundleに「aroundVillageMap」をセットしている場合を想定
		if(getIntent().getExtras() == null || getIntent().getExtras().get("aroundVillageMap") == null) {
			Intent intent = new Intent(this, AroundVillage6Activity.class);
			startActivity(intent);
			// finish() removes this screen from the stack, and return skips the rest of onCreate,
			// which needs the map.
			finish();
			return;
		}
		// getSerializable returns the map the caller stored. This activity only reads from it.
		aroundVillageMap = (Map)getIntent().getExtras().getSerializable("aroundVillageMap");

		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Two players are kept for the whole screen so they can be started on each hit and at the
		// win. onDestroy releases them.
		shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);
		
		// This preferences file holds the player's myoji, the music flag, officeRank and
		// battleTime.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家に攻め込みました");

		// fit_item_id is a comma-separated list of item ids. An empty string splits into one empty
		// element, which is why items[0].length() is tested as well as the array length.
		String []items =aroundVillageMap.get("fit_item_id").toString().split(",");
		String itemName = "";
		if(items.length == 0 || items[0].length() == 0) {
			itemName = "装備なし";
		}
		else {
			// Only the first four ids are looked up by name, and a fifth id appends "など" once. For
			// example, six ids give four names followed by など, and ids 5 and 6 are skipped.
			for (int i = 0; i < items.length; i++) {
				if (i < 4) {
					Map itemMap = myojiSengokuData.getItem(Integer.parseInt(items[i].toString()));
					itemName += itemMap.get("item_name").toString();
					itemName += " ";
				}
				else if (i == 4){
					itemName += "など";
				}
			}
		}

		FontFitTextView enemyTextView = (FontFitTextView)findViewById(R.id.enemyTextView);
		enemyTextView.setText("敵の情報:" + itemName);


		// 装備部分のアレンジ
		itemName = "";
		// Each element is a map describing a fitted item, with at least item_kind, item_image,
		// item_name, item_text and item_count.
		List itemList = myojiSengokuUserData.getFitItems();
		if(itemList.size() == 0) {
			itemName = "装備なし";
		}
		else {
			int i = 0;
			int item_x_count = 0;
			for (i = 0; i < itemList.size(); i++) {
				// Only the first four fitted items get an icon, because the layout has exactly
				// four image views.
				if (i < 4) {
					Map itemMap = (Map)itemList.get(i);
					
					InputStream is = null;
					try {
						String folder = "";
						// item_kind selects the asset folder. Kinds 2 and 3 share item/2/, and any
						// other kind leaves the folder empty, so the image is looked up at the
						// asset root.
						if ( itemMap.get("item_kind").toString().equals("1") ) {
							folder = "item/1/";
						}
						else if ( itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3") ) {
							folder = "item/2/";
						}
						else if ( itemMap.get("item_kind").toString().equals("4") ) {
							folder = "item/4/";
						}
						else if ( itemMap.get("item_kind").toString().equals("5") ) {
							folder = "item/5/";
						}
						else if ( itemMap.get("item_kind").toString().equals("6") ) {
							folder = "item/6/";
						}
						
						is = getResources().getAssets().open(folder + itemMap.get("item_image").toString());
						Bitmap bmp = BitmapFactory.decodeStream(is);
						// The bitmap is read back from the SoftReference at once, while bmp still
						// holds it strongly, so get() returns it.
						SoftReference sr = new SoftReference(bmp);
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
								(int)(30 * scaledDensity), 
								(int)(30 * scaledDensity));
						flp.gravity = Gravity.TOP | Gravity.LEFT;
						flp.setMargins((int)((125 + 30 * item_x_count) * scaledDensity), (int)(15 * scaledDensity), 0, 0);
						is.close();
						
						// The loop index picks the fixed slot, so the n-th fitted item always
						// lands in the n-th image view.
						if (i == 0) {
							ImageView itemImageView1 = (ImageView)findViewById(R.id.itemImageView1);
							itemImageView1.setImageBitmap((Bitmap)sr.get());
						}
						else if (i == 1) {
							ImageView itemImageView2 = (ImageView)findViewById(R.id.itemImageView2);
							itemImageView2.setImageBitmap((Bitmap)sr.get());
						}
						else if (i == 2) {
							ImageView itemImageView3 = (ImageView)findViewById(R.id.itemImageView3);
							itemImageView3.setImageBitmap((Bitmap)sr.get());
						}
						else if (i == 3) {
							ImageView itemImageView4 = (ImageView)findViewById(R.id.itemImageView4);
							itemImageView4.setImageBitmap((Bitmap)sr.get());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					item_x_count ++;
				}
			}
			// With a non-empty list, i ends equal to the list size, so the label carries no item
			// names and the icons stand in for them.
			if ( i != 0 ) {
				itemName = "";
			}
			else {
				itemName = "装備なし";
			}
		}
		TextView villageTextView = (TextView)findViewById(R.id.villageTextView);
		villageTextView.setText(prefs.getString("myoji", "") + "家の情報:" + itemName);
		// Tapping the player's label opens the fitted-item list dialog built by itemListener.
		villageTextView.setOnClickListener(itemListener);

		turn = 0;
		
		try {
			ImageView enemyImageView = (ImageView)findViewById(R.id.enemyImageView);
			// The enemy portrait comes from around_id, so around_id 3 loads
			// commander6/aroundVillageEnemy6_3.png. If the file is missing, the view keeps
			// whatever the layout gave it.
			InputStream is = getResources().getAssets().open("commander6/aroundVillageEnemy6_" + aroundVillageMap.get("around_id").toString() + ".png");
			Bitmap bmp = BitmapFactory.decodeStream(is);
			SoftReference sr = new SoftReference(bmp);
			enemyImageView.setImageBitmap((Bitmap)sr.get());
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 装備効果
		itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();
		itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();
		ImageView star1ImageView = (ImageView)findViewById(R.id.star1ImageView);
    	FontFitTextView powerRateTextView = (FontFitTextView)findViewById(R.id.powerRateTextView);
    	// The multiplier shown is the ceiling of the summed percents divided by 5. For example,
    	// offense 12 and defense 7 give 19 / 5 = 3.8, which is shown as "x 4".
    	powerRateTextView.setText("x " + Integer.toString((int)Math.ceil((itemEffectOffense + itemEffectDefense) / 5)));

		// スケーリング
      	scaledDensity = getResources().getDisplayMetrics().density; 

		Button myojiBattleButton = (Button)findViewById(R.id.startButton);
		myojiBattleButton.setOnClickListener(startListener);

	}
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Battle music starts on every resume, including the first one after onCreate.
    	BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
		// Pausing only flags a stop request. The actual stop happens in onStop.
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    /**
     * アクティビティが破棄されるときに呼ばれる
     */
    @Override
    public void onDestroy()
    {
        // The timer is cancelled first so no new turns are scheduled. The players are then
        // released and set to null, which the null checks in battle() rely on.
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
    
    /**
     * アクティビティが起動状態になる直前に呼ばれる
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    /**
     * アクティビティがディスプレイから見えなくなる直前に呼ばれる
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // The music is stopped with playSound(-1) only if the mode is still STOP_REQUESTED at this
        // point. Anything that changes the mode between pause and stop keeps the music playing.
        if(BgmManager.newIntance(this).getMode()==BgmManager.BgmManagerState.STOP_REQUESTED){
			BgmManager.newIntance(this).playSound(-1);
        }
    }
	
    ///////////// リスナー
    
	View.OnClickListener startListener = new View.OnClickListener() {
		// Hides the intro views, draws both gauges with their labels, then starts the turn timer.
		// Hiding the start button means a second tap cannot schedule a second timer.
		public void onClick(View v) {
			
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	    	
	        ((TextView)findViewById(R.id.titleTextView)).setVisibility(View.INVISIBLE);
	        ((TextView)findViewById(R.id.enemyTextView)).setVisibility(View.INVISIBLE);
	        ((FrameLayout)findViewById(R.id.villageFrameLayout)).setVisibility(View.INVISIBLE);
	        ((Button)findViewById(R.id.startButton)).setVisibility(View.INVISIBLE);

			// Both gauges start 200 scaled units wide, so each side's full strength is 200 ×
			// scaledDensity pixels. The enemy gauge sits at y 60 and the player's at y 400.
			enemyGaugeView = new View(AroundVillage6BattleActivity.this);
			enemyGaugeView.setBackgroundColor(Color.RED);
			LayoutParams flp = new FrameLayout.LayoutParams(
					(int)(200 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(flp);

			villageGaugeView = new View(AroundVillage6BattleActivity.this);
			villageGaugeView.setBackgroundColor(Color.BLUE);
			flp = new FrameLayout.LayoutParams(
					(int)(200 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(flp);

			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			frameLayout.addView(enemyGaugeView);
			frameLayout.addView(villageGaugeView);

			TextView enemyTextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(260 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(30 * scaledDensity), (int)(20 * scaledDensity), 0, 0);
			enemyTextView.setLayoutParams(flp);
			enemyTextView.setText("敵:" + aroundVillageMap.get("myoji") + "家");
			frameLayout.addView(enemyTextView);

			TextView enemyPowerTextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(80 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(60 * scaledDensity), (int)(40 * scaledDensity), 0, 0);
			enemyPowerTextView.setLayoutParams(flp);
			enemyPowerTextView.setText("戦闘力");
			frameLayout.addView(enemyPowerTextView);

			TextView enemy0TextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(30 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(30 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemy0TextView.setLayoutParams(flp);
			enemy0TextView.setText("0%");
			frameLayout.addView(enemy0TextView);
			
			TextView enemy100TextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(50 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(270 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemy100TextView.setLayoutParams(flp);
			enemy100TextView.setText("100%");
			frameLayout.addView(enemy100TextView);
	        
	        
			TextView villageTextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(260 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(30 * scaledDensity), (int)(360 * scaledDensity), 0, 0);
			villageTextView.setLayoutParams(flp);
			villageTextView.setText(prefs.getString("myoji", "") + "家");
			frameLayout.addView(villageTextView);

			TextView villagePowerTextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(80 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(60 * scaledDensity), (int)(380 * scaledDensity), 0, 0);
			villagePowerTextView.setLayoutParams(flp);
			villagePowerTextView.setText("戦闘力");
			frameLayout.addView(villagePowerTextView);

			TextView village0TextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(30 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(30 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			village0TextView.setLayoutParams(flp);
			village0TextView.setText("0%");
			frameLayout.addView(village0TextView);
			
			TextView village100TextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(50 * scaledDensity), 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(270 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			village100TextView.setLayoutParams(flp);
			village100TextView.setText("100%");
			frameLayout.addView(village100TextView);
			
			// Kept in a field because battle() rewrites its text on every turn.
			attackTextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(240 * scaledDensity), 
					(int)(60 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity), 0, 0);
			attackTextView.setLayoutParams(flp);
			attackTextView.setBackgroundResource(R.drawable.attack_back);
			frameLayout.addView(attackTextView);

			timerTask = new MyTimerTask();
            mTimer = new Timer(true);
			// The first turn comes 1 second after the tap, and later turns follow every 1.5
			// seconds until a gauge reaches zero.
			mTimer.schedule(timerTask, 1000, 1500);
			
		}
	};

	// twitterに投稿
	View.OnClickListener tweetListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// The message names the conquered family. It is URL-encoded as UTF-8 before being
				// put into the share intent's text parameter.
				String content = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString()+ "家を制圧しました!! " +  "https://www.studio.example/landingpage/Sengoku1/" + " #戦国村";
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/intent/tweet?text="+ URLEncoder.encode(content, "utf-8")));
				// NEW_TASK together with MULTIPLE_TASK opens the share target in a separate task,
				// so this battle screen stays where it was. Any failure, such as nothing able to
				// handle the intent, is only printed.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	// facebookに投稿
	View.OnClickListener facebookListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				String content = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString()+ "家を制圧しました!! " +  "https://www.studio.example/landingpage/Sengoku1/" + " ";
				// This uses the same message as the tweet, sent as the description parameter of
				// the feed dialog, with a pre-encoded link parameter.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(content, "utf-8") + "&link=https%3A%2F%2Fwww.studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.portal.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	// LINEに投稿
	View.OnClickListener lineListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				PackageManager pm = getPackageManager();
				try {
				    // LINEがインストールされているかチェック
				    pm.getApplicationInfo("jp.naver.line.android",0);
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode("【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString()+ "家を制圧しました!! " +  "https://www.studio.example/landingpage/Sengoku1/" + " ", "utf-8"));
				    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				}
				catch(PackageManager.NameNotFoundException e) {
					new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6BattleActivity.this, R.style.MyDialogTheme))
					.setTitle("")
					.setMessage("LINEがインストールされていません")
					.setPositiveButton("OK", null)
					.show()
					.setCanceledOnTouchOutside(false);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Runs when OK is tapped on the victory panel and takes one of three paths. If the captured
	 * family carries a treasure, it is granted and shown, and that dialog's OK continues in
	 * resultDialogListener. Otherwise, if all nine neighbouring villages are held, the area reward
	 * is granted. Otherwise the player returns to the village screen.
	 */
	View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// 手に入れた宝物の確認
			int treasureItemId = Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString());
			if (treasureItemId != 0) {
				Map treasureItemMap = new HashMap();
				
				// 173以下はデータベースから取得し、それ以外は個別に定義
				if ( treasureItemId <= 173) {
					treasureItemMap = myojiSengokuData.getItem(treasureItemId);
				}
				else if ( treasureItemId == 206) {
					treasureItemMap.put("item_id", 206);
					treasureItemMap.put("item_name", "黒漆塗五枚胴");
					treasureItemMap.put("item_kind", "3");
					treasureItemMap.put("item_text", "伊達政宗が所有していた鎧");
					treasureItemMap.put("item_image", "206.png");
					treasureItemMap.put("item_effect", "4");
					treasureItemMap.put("item_effect_time", 0);
					treasureItemMap.put("item_effect_percent", 9);
				}
				else if ( treasureItemId == 209) {
					treasureItemMap.put("item_id", 209);
					treasureItemMap.put("item_name", "熊の毛皮");
					treasureItemMap.put("item_kind", "5");
					treasureItemMap.put("item_text", "暖かい毛皮");
					treasureItemMap.put("item_image", "209.png");
					treasureItemMap.put("item_effect", "26");
					treasureItemMap.put("item_effect_time", 0);
					treasureItemMap.put("item_effect_percent", 5);
				}
				
				// 宝物の表示
				myojiSengokuUserData.insertItem(treasureItemMap);
			    Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage6BattleActivity.this, R.style.MyDialogTheme));
			    
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				// The dialog cannot be cancelled or closed by tapping outside, so its OK button is
				// the only way on.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				
				TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
				titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家の家宝" + treasureItemMap.get("item_name").toString() + "を手に入れました！");
				TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
				messageTextView.setText("");
				try {
					InputStream is = null;
					String folder = "";
					if (treasureItemMap.get("item_kind").toString().equals("1") ) {
						folder = "item/1/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("2") || treasureItemMap.get("item_kind").toString().equals("3") ) {
						folder = "item/2/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("4") ) {
						folder = "item/4/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("5") ) {
						folder = "item/5/";
					}
					is = getResources().getAssets().open(folder + treasureItemMap.get("item_image").toString());
					Bitmap bmp = BitmapFactory.decodeStream(is);
					SoftReference sr = new SoftReference(bmp);
					ImageView itemImageView = (ImageView)dialog.findViewById(R.id.imageView);
					itemImageView.setImageBitmap((Bitmap)sr.get());
					// Image errors are swallowed, and the dialog is still shown without a picture.
					is.close();
				} catch (Exception e) {
				}
		
				View okButton = dialog.findViewById(R.id.okButton);
				okButton.setOnClickListener(resultDialogListener);
				
				dialog.show();
			}
			// 全制圧特典
			else if (myojiSengokuUserData.getUnderControllAroundVillage6() + myojiSengokuUserData.getAllianceAroundVillage6() == 9) {
				
				// 茶壺GETのお知らせ
				Map treasureItemMap = new HashMap();
				treasureItemMap.put("item_id", 207);
				treasureItemMap.put("item_name", "呂宋壺");
				treasureItemMap.put("item_kind", "5");
				treasureItemMap.put("item_text", "ルソン島から輸入された茶壺");
				treasureItemMap.put("item_image", "207.png");
				treasureItemMap.put("item_effect", "21");
				treasureItemMap.put("item_effect_time", 0);
				treasureItemMap.put("item_effect_percent", 100);
				myojiSengokuUserData.insertItem(treasureItemMap);
				
				// 周辺村全制圧の履歴
				myojiSengokuUserData.insertVillageHistory("東北を制覇！", "23"); // 東北平定
				
				// 官位昇進
				int rank = prefs.getInt("officeRank", 0);
				String officeName = myojiSengokuData.getByRank(rank);
				if (prefs.getInt("officeRank", 0) < 294) {
					editor.putInt("officeRank", 294);
					editor.commit();
					officeName = myojiSengokuData.getByRank(294);
					myojiSengokuUserData.insertOfficeRankHistory(officeName, 294); 
					myojiSengokuUserData.insertVillageHistory("「" + officeName + "」に任命されました！", "13"); 
				}
				
				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage6BattleActivity.this, R.style.MyDialogTheme));
				
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				
				TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
				titleTextView.setText("東北を制覇！");
				TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
				messageTextView.setText("おめでとうございます。" + treasureItemMap.get("item_name").toString() + "と官位" + officeName + "を手に入れました！");
				try {
					InputStream is = null;
					String folder = "";
					if (treasureItemMap.get("item_kind").toString().equals("1") ) {
						folder = "item/1/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("2") || treasureItemMap.get("item_kind").toString().equals("3") ) {
						folder = "item/2/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("4") ) {
						folder = "item/4/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("5") ) {
						folder = "item/5/";
					}
					is = getResources().getAssets().open(folder + treasureItemMap.get("item_image").toString());
					Bitmap bmp = BitmapFactory.decodeStream(is);
					SoftReference sr = new SoftReference(bmp);
					ImageView itemImageView = (ImageView)dialog.findViewById(R.id.imageView);
					itemImageView.setImageBitmap((Bitmap)sr.get());
					is.close();
				} catch (Exception e) {
				}
		
				View okButton = dialog.findViewById(R.id.okButton);
				{
					okButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The area-complete reward leads on to UnityActivity instead of the
							// village screen, and finish() closes the battle screen.
							Intent intent = new Intent(AroundVillage6BattleActivity.this, UnityActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
				
				dialog.show();
				
			}
			else {
				// This path covers no treasure and fewer than nine villages held. The player goes
				// straight back to the village screen.
				Intent intent = new Intent(AroundVillage6BattleActivity.this, AroundVillage6Activity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * The OK handler of the treasure dialog. It repeats okListener's all-conquered check and
	 * reward, so a win that brings both a treasure and the final conquest shows the two dialogs
	 * one after the other.
	 */
	View.OnClickListener resultDialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (myojiSengokuUserData.getUnderControllAroundVillage6() + myojiSengokuUserData.getAllianceAroundVillage6() == 9) {

				final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				
				// 茶壺GETのお知らせ
				Map treasureItemMap = new HashMap();
				treasureItemMap.put("item_id", 207);
				treasureItemMap.put("item_name", "呂宋壺");
				treasureItemMap.put("item_kind", "5");
				treasureItemMap.put("item_text", "ルソン島から輸入された茶壺");
				treasureItemMap.put("item_image", "207.png");
				treasureItemMap.put("item_effect", "21");
				treasureItemMap.put("item_effect_time", 0);
				treasureItemMap.put("item_effect_percent", 100);
				myojiSengokuUserData.insertItem(treasureItemMap);
				
				// 周辺村全制圧の履歴
				myojiSengokuUserData.insertVillageHistory("東北を制覇！", "23"); // 東北平定
				
				// 官位昇進
				int rank = prefs.getInt("officeRank", 0);
				String officeName = myojiSengokuData.getByRank(rank);
				if (prefs.getInt("officeRank", 0) < 294) {
					editor.putInt("officeRank", 294);
					editor.commit();
					officeName = myojiSengokuData.getByRank(294);
					myojiSengokuUserData.insertOfficeRankHistory(officeName, 294); 
					myojiSengokuUserData.insertVillageHistory("「" + officeName + "」に任命されました！", "13"); 
				}
				
				Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage6BattleActivity.this, R.style.MyDialogTheme));
				
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				
				TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
				titleTextView.setText("東北を制覇！");
				TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
				messageTextView.setText("おめでとうございます。" + treasureItemMap.get("item_name").toString() + "と官位" + officeName + "を手に入れました！");
				try {
					InputStream is = null;
					String folder = "";
					if (treasureItemMap.get("item_kind").toString().equals("1") ) {
						folder = "item/1/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("2") || treasureItemMap.get("item_kind").toString().equals("3") ) {
						folder = "item/2/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("4") ) {
						folder = "item/4/";
					}
					else if (treasureItemMap.get("item_kind").toString().equals("5") ) {
						folder = "item/5/";
					}
					is = getResources().getAssets().open(folder + treasureItemMap.get("item_image").toString());
					Bitmap bmp = BitmapFactory.decodeStream(is);
					SoftReference sr = new SoftReference(bmp);
					ImageView itemImageView = (ImageView)dialog.findViewById(R.id.imageView);
					itemImageView.setImageBitmap((Bitmap)sr.get());
					is.close();
				} catch (Exception e) {
				}
		
				View okButton = dialog.findViewById(R.id.okButton);
				{
					okButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(AroundVillage6BattleActivity.this, UnityActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
				
				dialog.show();
				
			
			}
			else {
				Intent intent = new Intent(AroundVillage6BattleActivity.this, AroundVillage6Activity.class);
				startActivity(intent);
				finish();
			}

		}
		
	};
	
	View.OnClickListener itemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The fitted items are re-read on each tap, so the list reflects the database at the
			// moment the dialog opens.
			final List itemList = myojiSengokuUserData.getFitItems();

			final Dialog dialog0 = new Dialog(new ContextThemeWrapper(AroundVillage6BattleActivity.this, R.style.MyDialogTheme));
			dialog0.setContentView(R.layout.ine_history_dialog);
			dialog0.setTitle("装備中アイテム");
			
			final ListView listView= (ListView)dialog0.findViewById(R.id.listView);

			final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The adapter reads straight from itemList. Each row shows the item's icon, its name
			// with the count, and its description text.
			BaseAdapter ba = new BaseAdapter() {

				@Override
				public int getCount() {
					return itemList.size();
				}

				@Override
				public Object getItem(int i) {
					return itemList.get(i);
				}

				@Override
				public long getItemId(int i) {
					return i;
				}

				@Override
				public View getView(int i, View view, ViewGroup viewgroup) {
					View v = inflater.inflate(R.layout.ine_history_list,null);

					ImageView imageIcon = (ImageView)v.findViewById(R.id.imageView);

					TextView nameTextView = (TextView)v.findViewById(R.id.nameTextView);

					TextView textTextView = (TextView)v.findViewById(R.id.descriptionTextView);

					Map itemMap = (Map)itemList.get(i);

					InputStream is = null;
					try {
						String folder = "";
						if ( itemMap.get("item_kind").toString().equals("1") ) {
							folder = "item/1/";
						}
						else if ( itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3") ) {
							folder = "item/2/";
						}
						else if ( itemMap.get("item_kind").toString().equals("4") ) {
							folder = "item/4/";
						}
						else if ( itemMap.get("item_kind").toString().equals("5") ) {
							folder = "item/5/";
						}
						is = getResources().getAssets().open(folder + itemMap.get("item_image").toString());
						Bitmap bmp = BitmapFactory.decodeStream(is);
						SoftReference sr = new SoftReference(bmp);
						imageIcon.setImageBitmap((Bitmap)sr.get());
						is.close();
					} catch (Exception e) {
					}

					// The default-locale number format groups digits, so an item_count of 1234 is
					// shown as "x1,234" in a locale that uses commas.
					NumberFormat nf = NumberFormat.getNumberInstance();	// 数値を3ケタカンマ区切りにフォーマット

					nameTextView.setText(itemMap.get("item_name").toString() + " x" + nf.format(Integer.parseInt(itemMap.get("item_count").toString())));
					textTextView.setText(itemMap.get("item_text").toString());

					return v;
				};
			};

			listView.setAdapter(ba);

			View okButton = dialog0.findViewById(R.id.okButton);
			// This OK only dismisses the dialog, and the battle screen stays as it was.
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog0.dismiss();
				}
			});

			dialog0.show();
			
		};
	};
	
	/**
	 * run() is called on the Timer's background thread. It only posts battle() to mHandler because
	 * views may only be changed on the main thread.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					// 戦闘を1ターン進める
					battle();
				}
			});
		}
	};
	
	/**
	 * Plays one turn: the side whose turn it is deals damage to the other side's gauge. Afterwards
	 * it checks for a win, then a loss, and on either one stops the timer and applies the outcome.
	 */
	void battle() {
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The time of the latest turn is saved on every turn, and commit() writes it
		// synchronously.
		editor.putLong("battleTime", System.currentTimeMillis());
		editor.commit();

		int population = myojiSengokuUserData.getPopulation();
		int bias = 0;
		// Above 100 people the bias is population / 20, so 260 people give 13. That value is used
		// as an extra percent of the enemy's base damage. At exactly 100 or fewer, no bias
		// applies.
		if(population > 100) { // 100を超える場合は1/20ボーナス
			bias = population / 20;
		}
		
		LayoutParams flp = null;
		// Both widths start at their current values. Only the attacked side's width changes below,
		// so the other side's end check cannot trigger on this turn.
		int enemyWidth = enemyGaugeView.getWidth();
		int villageWidth = villageGaugeView.getWidth();
		int total;
		if (turn % 2 == 0) {
			attackTextView.setText("　" + prefs.getString("myoji", "") + "家の攻撃\n　敵にダメージを与えた");
			enemyImageWrapAnimationCount = 0;
			// Player damage starts from a random base between 0 and 50 × scaledDensity, truncated.
			// Offense percent and rareBonus raise it, and the enemy's power percent lowers it.
			// With density 2 and a random value of 0.5, the base is 50. Offense 20 makes it 60,
			// and power 30 takes off 15 to leave 45.
			int base = (int)(Math.random() * 50 * scaledDensity);
			total = (int)(base * itemEffectOffense / 100) + base;
			total = total - (base * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100); // 周辺村が強力な場合は補正
			total += rareBonus; // ボーナス補正
			// Capping the damage at the current width means the new width can reach exactly 0 but
			// never go below it.
			if (total > enemyGaugeView.getWidth()) {
				total = enemyGaugeView.getWidth();
			}
			enemyWidth = enemyGaugeView.getWidth() - total;
			// New LayoutParams with the same left and top margins keep the gauge anchored on the
			// left, so it appears to shrink from the right.
			flp = new LayoutParams(
					enemyGaugeView.getWidth() - total, 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(flp);
			enemyGaugeView.invalidate();

			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int mode = am.getRingerMode();
			if(shortSoundHit!=null){
		        // Sound plays only when the "music" preference is "1", which is also the default
		        // when the preference is unset.
		        if(prefs.getString("music", "1").equals("1")) {
		        	shortSoundHit.start();
		        }
			}
		}
		else {
			attackTextView.setText("　" + aroundVillageMap.get("myoji").toString() + "家の攻撃\n　敵からダメージを受けた");
			enemyImageWrapAnimationCount = 0;
			// Enemy damage starts from a random base between 0 and 55 × scaledDensity. The defense
			// percent lowers it, while the population bias and the enemy's power percent raise it.
			// With base 40, defense 25, bias 13 and power 30, the steps are 40 − 10 = 30, then 30
			// + 5 = 35, then 35 + 12 = 47.
			int base = (int)(Math.random() * 55 * scaledDensity);
			total = base - (int)(base * itemEffectDefense / 100);
			total = total + (bias * base / 100); // 人口が100を超える場合は補正
			total = total + (base * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100); // 周辺村が強力な場合は補正
			if (total > villageGaugeView.getWidth()) {
				total = villageGaugeView.getWidth();
			}
			villageWidth = villageGaugeView.getWidth() - total;
			flp = new LayoutParams(
					villageGaugeView.getWidth() - total, 
					(int)(20 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(flp);
			villageGaugeView.invalidate();
			
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int mode = am.getRingerMode();
			if(shortSoundHit!=null){
		        if(prefs.getString("music", "1").equals("1")) {
		        	shortSoundHit.start();
		        }
			}
		}

		// The turn counter advances only after the attack, so the next call switches sides.
		turn++;
		
		// The enemy gauge is checked first. Only one gauge changes per call, so the win and loss
		// branches never both apply to the same turn.
		if (enemyWidth <= 0) { // 勝ち
			// Cancelling stops further turns. battle() may still be entered by a Runnable that was
			// posted before the cancel.
			if (mTimer != null) {
				mTimer.cancel();
		        mTimer = null;
			}
			
			// 勝利演出
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int mode = am.getRingerMode();
			if(shortSoundWin!=null){
		        if(prefs.getString("music", "1").equals("1")) {
		        	shortSoundWin.start();
		        }
			}

			// The victory panel holds the result text, three share buttons and OK. Its OK runs
			// okListener, which decides where the player goes next.
			FrameLayout resultFrameLayout = new FrameLayout(AroundVillage6BattleActivity.this);
			flp = new LayoutParams(
					(int)(240 * scaledDensity), 
					(int)(220 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(40 * scaledDensity), (int)(100 * scaledDensity), 0, 0); 
			resultFrameLayout.setLayoutParams(flp);
			resultFrameLayout.setBackgroundResource(R.drawable.attack_back);

			TextView resultTextView = new TextView(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(240 * scaledDensity), 
					(int)(220 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(20 * scaledDensity), (int)(10 * scaledDensity), 0, 0);
			resultTextView.setLayoutParams(flp);
			resultTextView.setText("戦いに勝利!!20,000稲獲得");
			resultFrameLayout.addView(resultTextView);
			
	        ImageButton tweetImageButton = new ImageButton(AroundVillage6BattleActivity.this);
	        flp = new FrameLayout.LayoutParams(
	        		(int)(40 * scaledDensity), 
	        		(int)(40 * scaledDensity));
	        flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(20 * scaledDensity), (int)(60 * scaledDensity), 0, 0); 
	        tweetImageButton.setLayoutParams(flp);
	        tweetImageButton.setPadding(0, 0, 0, 0);
	        tweetImageButton.setBackgroundResource(0);
	        tweetImageButton.setImageResource(R.drawable.twitter);
	        tweetImageButton.setOnClickListener(tweetListener);
	        resultFrameLayout.addView(tweetImageButton);
	        
	        ImageButton facebookImageButton = new ImageButton(AroundVillage6BattleActivity.this);
	        flp = new FrameLayout.LayoutParams(
	        		(int)(40 * scaledDensity), 
	        		(int)(40 * scaledDensity));
	        flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(100 * scaledDensity), (int)(60 * scaledDensity), 0, 0); 
	        facebookImageButton.setLayoutParams(flp);
	        facebookImageButton.setPadding(0, 0, 0, 0);
	        facebookImageButton.setBackgroundResource(0);
	        facebookImageButton.setImageResource(R.drawable.facebook);
	        facebookImageButton.setOnClickListener(facebookListener);
	        resultFrameLayout.addView(facebookImageButton);
	        
	        ImageButton lineImageButton = new ImageButton(AroundVillage6BattleActivity.this);
	        flp = new FrameLayout.LayoutParams(
	        		(int)(40 * scaledDensity), 
	        		(int)(40 * scaledDensity));
	        flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(180 * scaledDensity), (int)(60 * scaledDensity), 0, 0); 
	        lineImageButton.setLayoutParams(flp);
	        lineImageButton.setPadding(0, 0, 0, 0);
	        lineImageButton.setBackgroundResource(0);
	        lineImageButton.setImageResource(R.drawable.line);
	        lineImageButton.setOnClickListener(lineListener);
	        resultFrameLayout.addView(lineImageButton);
	        
			Button okButton = new Button(AroundVillage6BattleActivity.this);
			flp = new FrameLayout.LayoutParams(
					(int)(200 * scaledDensity), 
					(int)(40 * scaledDensity));
			flp.gravity = Gravity.TOP | Gravity.LEFT;
			flp.setMargins((int)(20 * scaledDensity), (int)(160 * scaledDensity), 0, 0);
			okButton.setLayoutParams(flp);
			okButton.setText("OK");
			okButton.setOnClickListener(okListener);
			okButton.setBackgroundResource(R.drawable.button_white);
			resultFrameLayout.addView(okButton);

			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			frameLayout.addView(resultFrameLayout);
			
	        // The conquest is recorded under this around_id with status "2", which is what the
	        // nine-village count in okListener reads back.
	        myojiSengokuUserData.insertAroundVillage6(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "2");
			myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家を制圧しました!!", "21");

			// The ine total is read, increased by 20,000 and written back, matching the amount
			// shown on the panel. The history entry then records both the gain and the new total.
			long ineCount = IneCrypt.getInePoints(AroundVillage6BattleActivity.this);
			ineCount += 20000;
			IneCrypt.setInePoints(this, ineCount);
			
			myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", 
					20000L, ineCount);

		}
		else if (villageWidth <= 0) { // 負け
			if (mTimer != null) {
				mTimer.cancel();
		        mTimer = null;
			}
			
			// A null map after the search means no resident can be taken, which the first loss
			// dialog checks to skip the second one.
			Map awayResidentMap = null;
			int loosePopulation = 0;
			// Draws residents again, leaving out the famous ones drawn, until one whose myoji is not
			// famous comes back. Famous families are never taken; when nobody is left, the map
			// stays null.
			List<String> famousMyoji = new ArrayList<String>();
			while(true) {
				// Each famous myoji drawn is added to the exclusion list passed on the next call.
				// The search ends at the first non-famous family or when the result is empty.
				awayResidentMap = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
				if(awayResidentMap.isEmpty()) {
					awayResidentMap = null;
					break;
				}
				if(myojiSengokuData.getMyojiFamous(awayResidentMap.get("myoji").toString()) == true) {
					// 有名な名字の村人は連れ去られないようにする
					famousMyoji.add(awayResidentMap.get("myoji").toString());
					continue;
				}
				break; // ループから抜ける
			}

			// 20人を超える場合は10〜14人、それ以下の場合は全員が連れ去られる
			if(awayResidentMap != null) {
				// A family of more than 20 loses a random 10 to 14 people, because Math.random() ×
				// 5 floors to 0 through 4 and 10 is added. For example, 25 people lose between 10
				// and 14. A family of 20 or fewer is deleted, and its full count is reported as
				// the number taken.
				loosePopulation = Integer.parseInt(awayResidentMap.get("population").toString());
				if( Integer.parseInt(awayResidentMap.get("population").toString()) > 20) {
					loosePopulation = (int)(Math.random() * 5) + 10;
					myojiSengokuUserData.decreaseResident(awayResidentMap.get("myoji").toString(), loosePopulation);
				}
				else {
					myojiSengokuUserData.deleteMyoji(awayResidentMap.get("myoji").toString());
				}
			}
			// Final copies are needed so the anonymous dialog listeners below can capture the
			// result.
			final Map fWawayResidentMap = awayResidentMap;
			final int fPopulation = loosePopulation;
			
			// Two chained dialogs that cannot be cancelled. Only the last OK leaves for the
			// village screen, or the first when nobody was taken.
			new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6BattleActivity.this, R.style.MyDialogTheme))
			.setCancelable(false)
			.setTitle("戦いに敗北・・・")
			.setMessage("次回の戦いに向け、装備を強化してください！")
			.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no one taken, the first OK goes straight back to the village screen and
					// the second dialog is never built.
					if(fWawayResidentMap == null) {
						Intent intent = new Intent(AroundVillage6BattleActivity.this, AroundVillage6Activity.class);
						startActivity(intent);
						finish();
						return;
					}
					new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6BattleActivity.this, R.style.MyDialogTheme))
					.setCancelable(false)
					.setTitle("")
					.setMessage(fWawayResidentMap.get("myoji").toString() + "家" + fPopulation + "人が連れ去られました")
					.setNegativeButton("OK",  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(AroundVillage6BattleActivity.this, AroundVillage6Activity.class);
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
	
	/**
	 * The empty override disables the back key on this screen. Once onCreate has passed its early
	 * exit, the screen is left only through the OK buttons of the result dialogs and panels.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
