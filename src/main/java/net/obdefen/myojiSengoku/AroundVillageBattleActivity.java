/*
 * Runs one automatic battle against a neighboring village passed in through the intent, then
 * records the result and sends the player back to the neighboring-village screen. onCreate fills
 * the pre-battle screen from the village map, the two databases and the player's fitted items. The
 * start button builds the health gauges and labels, then starts a timer whose ticks are posted to
 * the main thread and run battle(), alternating player and enemy attacks. A win writes the
 * conquest, history and rice points and shows a panel whose OK button may award a treasure or a
 * regional item through chained dialogs; a loss may remove residents and ends in dialogs that
 * return to the list. The gauge views and attack text created by the start button are shared state
 * that battle() reads, so battle must not run before start.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * Holds the battle state shared by the start button, the timer ticks and the result handlers; back
 * presses are ignored, so the screen is left only through the result buttons and dialogs.
 */
public class AroundVillageBattleActivity extends TemplateActivity {

  /**
   * Serializable map from the intent; every key read here (myoji, fit_item_id, around_id, power,
   * treasure_item_id) is read through toString(), and fit_item_id holds comma-separated item ids.
   */
  Map aroundVillageMap;                       // 近隣村マップ

  /**
   * Each player is created once in onCreate and restarted for every hit; onDestroy releases it and
   * sets it to null, which the null checks before start() rely on.
   */
  MediaPlayer shortSoundHit;                  // 効果音（ヒット）
  MediaPlayer shortSoundWin;                  // 効果音（勝利）

  MyojiSengokuData myojiSengokuData;
  MyojiSengokuUserData myojiSengokuUserData;
  SQLiteDatabase myojiSengokuDataDb;
  SQLiteDatabase myojiSengokuUserDataDb;

  /**
   * Created by the start button rather than in onCreate, so these stay null until the battle
   * begins; battle() reads all three.
   */
  TextView attackTextView;
  View enemyGaugeView, villageGaugeView;
  int attackLabelAnimationCount;
  int enemyImageWrapAnimationCount;
  /**
   * Display density used to turn the layout constants below into pixels.
   */
  float scaledDensity;
  /**
   * Percent bonuses from fitted items: offense raises the damage dealt, defense lowers the damage
   * taken.
   */
  double itemEffectOffense, itemEffectDefense;
  /**
   * Even values are player turns and odd values are enemy turns; battle() adds one per tick.
   */
  int turn;

  /**
   * Flat pixel amount added to each player hit after the percentage terms.
   */
  int rareBonus = 0;

  /**
   * The timer fires on its own thread; mHandler belongs to the main thread the activity is created
   * on, so work posted to it touches views on the UI thread.
   */
  MyTimerTask timerTask = null;
  Timer mTimer = null;
  Handler mHandler = new Handler();


  /**
   * Builds the pre-battle screen: title, enemy and player equipment, enemy portrait and the power
   * multiplier, which is ceil((offense + defense) / 5), so 12 and 8 give x 4 while 13 and 8 give x
   * 5.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.around_village_battle);

    //----- インテントから近隣村マップを取得する
    if(getIntent().getExtras() != null) {
      // When extras exist but carry no map, the screen goes back to the neighboring-village list
      // and returns early, so nothing below reads the missing map.
      if(getIntent().getExtras().get("aroundVillageMap") == null) {
        Intent intent = new Intent(this, AroundVillageActivity.class);
        startActivity(intent);
        finish();
        return;
      } else {
        aroundVillageMap = (Map)getIntent().getExtras().getSerializable("aroundVillageMap");
      }
    }

    //----- データベースを開く
    myojiSengokuDataDb = (myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets())).getReadableDatabase();
    // Both helpers come from getInstance; their readable databases are kept in fields, while the
    // helper objects serve every query in this class.
    myojiSengokuUserDataDb = (myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets())).getReadableDatabase();

    //----- 効果音をセット
    shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
    shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

    //----- 設定値をロード
    SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

    //----- 見出しをセット
    ((TextView)findViewById(R.id.titleTextView)).setText(aroundVillageMap.get("myoji").toString() + "家に攻め込みました");

    //----- 敵村の装備をセット
    String enemyFitItem = "";
    // An empty id list shows the no-equipment text; otherwise each comma-separated id is looked up
    // in the item table by name.
    if(aroundVillageMap.get("fit_item_id").toString().length() == 0) {
      enemyFitItem = "装備なし";
    } else {
      // Only the first four names are listed, each followed by a space; a fifth id appends the
      // etc. suffix once and any further ids are ignored, so ids 3,7,9,12,20 give four names and
      // the suffix.
      for(int i = 0; i < aroundVillageMap.get("fit_item_id").toString().split(",").length; i++) {
        if(i < 4) {
          enemyFitItem += myojiSengokuData.getItem(Integer.parseInt(aroundVillageMap.get("fit_item_id").toString().split(",")[i].toString())).get("item_name").toString() + " ";
        } else if(i == 4) {
          enemyFitItem += "など";
        }
      }
    }
    ((FontFitTextView)findViewById(R.id.enemyTextView)).setText("敵の情報:" + enemyFitItem);

    //----- 自軍の装備をセット
    int itemOffset = 0;
    String villageFittingItem = "";
    // The player's fitted items as maps carrying item_kind and item_image; only the first four get
    // one of the fixed icon slots.
    List fitItems = myojiSengokuUserData.getFitItems();
    if(fitItems.size() != 0) {
      for(int i = 0; i < fitItems.size(); i++) {
        if(i < 4) {
          Map fitItem = (Map)fitItems.get(i);
          try {
            // Maps the item kind to an asset folder: kinds 1, 4, 5 and 6 have their own folder, 2
            // and 3 share item/2/, and any other kind gives an empty prefix, so the image is
            // looked up at the assets root.
            String folderName = fitItem.get("item_kind").toString().equals("1") == true ? "item/1/"
                              : fitItem.get("item_kind").toString().equals("2") == true ||
                                fitItem.get("item_kind").toString().equals("3") == true ? "item/2/"
                              : fitItem.get("item_kind").toString().equals("4") == true ? "item/4/"
                              : fitItem.get("item_kind").toString().equals("5") == true ? "item/5/"
                              : fitItem.get("item_kind").toString().equals("6") == true ? "item/6/"
                              : "";
            InputStream is = getResources().getAssets().open(folderName + fitItem.get("item_image").toString());
            Bitmap image = BitmapFactory.decodeStream(is);
            SoftReference<Bitmap> softLogo = new SoftReference<Bitmap>(image);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(30 * scaledDensity));
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.setMargins((int)((125 + itemOffset * 30) * scaledDensity), (int)(15 * scaledDensity), 0, 0);
            is.close();
            // Slot index 0 to 3 picks one of the four item image views in the layout.
            if(i == 0) {
              ((ImageView)findViewById(R.id.itemImageView1)).setImageBitmap(softLogo.get());
            } else if(i == 1) {
              ((ImageView)findViewById(R.id.itemImageView2)).setImageBitmap(softLogo.get());
            } else if(i == 2) {
              ((ImageView)findViewById(R.id.itemImageView3)).setImageBitmap(softLogo.get());
            } else if(i == 3) {
              ((ImageView)findViewById(R.id.itemImageView4)).setImageBitmap(softLogo.get());
            }
          } catch(Exception e) {
            // A missing asset or a decode failure skips only this slot's icon, and the loop goes
            // on to the next item.
            e.printStackTrace();
          }
          itemOffset++;
        }
      }
    } else {
      villageFittingItem = "装備なし";
    }
    ((TextView)findViewById(R.id.villageTextView)).setText(prefs.getString("myoji", "") + "家の情報:" + villageFittingItem);

    //----- ターン回数を初期化
    turn = 0;

    //----- 敵のイメージをセット
    try {
      // The portrait file name is built from around_id, so id 5 loads
      // commander/aroundVillageEnemy5.png; any failure is printed and leaves the image view
      // unchanged.
      ImageView commander = (ImageView)findViewById(R.id.enemyImageView);
      InputStream is = getResources().getAssets().open("commander/" + "aroundVillageEnemy" + aroundVillageMap.get("around_id").toString() + ".png");
      Bitmap image = BitmapFactory.decodeStream(is);
      SoftReference<Bitmap> softLogo = new SoftReference<Bitmap>(image);
      commander.setImageBitmap(softLogo.get());
      is.close();
    } catch(Exception e) {
      e.printStackTrace();
    }

    //----- 攻撃力のエフェクトを取得
    itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();

    //----- 防御力のエフェクトを取得
    itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();

    //----- 星1の画像ビューを取得
    ImageView rareImageView = ((ImageView)findViewById(R.id.star1ImageView));

    //----- 戦闘力の倍率をセット
    ((FontFitTextView)findViewById(R.id.powerRateTextView)).setText("x " + Integer.toString((int)Math.ceil((itemEffectOffense + itemEffectDefense) / 5)));

    //----- スケール変更を保存
    scaledDensity = getResources().getDisplayMetrics().density;

    //----- イベントのセット
    ((Button)findViewById(R.id.startButton)).setOnClickListener(startListener);

    //----- イベントのセット
    ((TextView)findViewById(R.id.villageTextView)).setOnClickListener(itemListener);
  }


  @Override
  protected void onResume() {
    // Starts the battle music each time the screen comes to the foreground.
    super.onResume();

    //----- サウンド再生
    BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
  }


  @Override
  protected void onPause() {
    // Only marks the music as stop-requested; onStop acts on that flag.
    super.onPause();

    //----- サウンド停止
    BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
  }


  @Override
  public void onDestroy() {
    // Cancelling the timer stops further ticks, and clearing the handler queue drops ticks already
    // posted, so battle() does not run after the activity is destroyed.
    if(mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
    mHandler.removeCallbacksAndMessages(null);
    // Players are released once and set to null so a repeated call and any later null check skip
    // them.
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

    // playSound is called with -1 only while the mode is still the stop request set in onPause; if
    // the mode was changed in between, the music is left alone.
    if(BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
      BgmManager.newIntance(this).playSound(-1);
    }
  }


  /**
   * Start button: hides the pre-battle header, equipment frame and button, so it cannot be pressed
   * again, then builds the battle overlay in code and starts the timer last, after every view
   * battle() reads exists.
   */
  View.OnClickListener startListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

      //----- タイトルを隠す
      ((TextView)findViewById(R.id.titleTextView)).setVisibility(View.INVISIBLE);
      ((TextView)findViewById(R.id.enemyTextView)).setVisibility(View.INVISIBLE);
      ((FrameLayout)findViewById(R.id.villageFrameLayout)).setVisibility(View.INVISIBLE);
      ((Button)findViewById(R.id.startButton)).setVisibility(View.INVISIBLE);

      //----- 体力ゲージ
      enemyGaugeView = new View(AroundVillageBattleActivity.this);
      // Enemy gauge: a red bar 200 units wide at (60, 60); its current pixel width is the enemy's
      // remaining health.
      enemyGaugeView.setBackgroundColor(0xffff0000);
      FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
      p.gravity = Gravity.TOP | Gravity.LEFT;
      p.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
      enemyGaugeView.setLayoutParams(p);
      // Player gauge: a blue bar of the same size at (60, 400); battle() shrinks each gauge by
      // replacing its layout params.
      villageGaugeView = new View(AroundVillageBattleActivity.this);
      villageGaugeView.setBackgroundColor(0xff0000ff);
      FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(20 * scaledDensity));
      p2.gravity = Gravity.TOP | Gravity.LEFT;
      p2.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
      villageGaugeView.setLayoutParams(p2);

      //----- フレームへ戦闘開始画面を載せる
      FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
      // Gauges and labels are added on top of the existing frame layout content.
      frameLayout.addView(enemyGaugeView);
      frameLayout.addView(villageGaugeView);

      //----- 敵の情報
      TextView enemyInfoTextView0 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
      p3.gravity = Gravity.TOP | Gravity.LEFT;
      p3.setMargins((int)(30 * scaledDensity), (int)(20 * scaledDensity), 0, 0);
      enemyInfoTextView0.setLayoutParams(p3);
      enemyInfoTextView0.setText("敵:" + aroundVillageMap.get("myoji") + "家");
      frameLayout.addView(enemyInfoTextView0);
      TextView enemyInfoTextView1 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p4 = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
      p4.gravity = Gravity.TOP | Gravity.LEFT;
      p4.setMargins((int)(60 * scaledDensity), (int)(40 * scaledDensity), 0, 0);
      enemyInfoTextView1.setLayoutParams(p4);
      enemyInfoTextView1.setText("戦闘力");
      frameLayout.addView(enemyInfoTextView1);
      TextView enemyInfoTextView2 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p5 = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
      p5.gravity = Gravity.TOP | Gravity.LEFT;
      p5.setMargins((int)(30 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
      enemyInfoTextView2.setLayoutParams(p5);
      // The 0% and 100% labels sit at the left and right ends of each gauge row and are never
      // updated during the fight.
      enemyInfoTextView2.setText("0%");
      frameLayout.addView(enemyInfoTextView2);
      TextView enemyInfoTextView3 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p6 = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
      p6.gravity = Gravity.TOP | Gravity.LEFT;
      p6.setMargins((int)(270 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
      enemyInfoTextView3.setLayoutParams(p6);
      enemyInfoTextView3.setText("100%");
      frameLayout.addView(enemyInfoTextView3);

      //----- 自軍の情報
      TextView villageInfoTextView0 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p7 = new FrameLayout.LayoutParams((int)(260 * scaledDensity), (int)(20 * scaledDensity));
      p7.gravity = Gravity.TOP | Gravity.LEFT;
      p7.setMargins((int)(30 * scaledDensity), (int)(360 * scaledDensity), 0, 0);
      villageInfoTextView0.setLayoutParams(p7);
      // The player's surname comes from preferences and is empty when unset.
      villageInfoTextView0.setText(prefs.getString("myoji", "") + "家");
      frameLayout.addView(villageInfoTextView0);
      TextView villageInfoTextView1 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams((int)(80 * scaledDensity), (int)(20 * scaledDensity));
      p8.gravity = Gravity.TOP | Gravity.LEFT;
      p8.setMargins((int)(60 * scaledDensity), (int)(380 * scaledDensity), 0, 0);
      villageInfoTextView1.setLayoutParams(p8);
      villageInfoTextView1.setText("戦闘力");
      frameLayout.addView(villageInfoTextView1);
      TextView villageInfoTextView2 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p9 = new FrameLayout.LayoutParams((int)(30 * scaledDensity), (int)(20 * scaledDensity));
      p9.gravity = Gravity.TOP | Gravity.LEFT;
      p9.setMargins((int)(30 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
      villageInfoTextView2.setLayoutParams(p9);
      villageInfoTextView2.setText("0%");
      frameLayout.addView(villageInfoTextView2);
      TextView villageInfoTextView3 = new TextView(AroundVillageBattleActivity.this);
      FrameLayout.LayoutParams p10 = new FrameLayout.LayoutParams((int)(50 * scaledDensity), (int)(20 * scaledDensity));
      p10.gravity = Gravity.TOP | Gravity.LEFT;
      p10.setMargins((int)(270 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
      villageInfoTextView3.setLayoutParams(p10);
      villageInfoTextView3.setText("100%");
      frameLayout.addView(villageInfoTextView3);

      //----- 戦闘テキスト
      attackTextView = new TextView(AroundVillageBattleActivity.this);
      // Shared message box; battle() rewrites its text on every tick.
      FrameLayout.LayoutParams p11 = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(60 * scaledDensity));
      p11.gravity = Gravity.TOP | Gravity.LEFT;
      p11.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity), 0, 0);
      attackTextView.setLayoutParams(p11);
      attackTextView.setBackgroundResource(R.drawable.attack_back);
      frameLayout.addView(attackTextView);

      //----- タイマーセット
      timerTask = new MyTimerTask();
      // Daemon timer: first tick after 1000 ms, then every 1500 ms, so the player strikes at 1.0
      // s, the enemy at 2.5 s, the player at 4.0 s, and so on.
      mTimer = new Timer(true);
      mTimer.schedule(timerTask, 1000, 1500);
    }
  };

  /**
   * The timer callback runs off the main thread and only posts battle() to mHandler, so all view
   * and database work happens on the main thread.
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
   * Plays one turn per call: applies one attack to one gauge, then checks whether a gauge reached
   * zero, the enemy first. Health is the pixel width of each gauge view, so damage is in pixels as
   * well.
   */
  void battle() {
    SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // Saves the time of every tick under battleTime, committed synchronously before the turn is
    // played.
    editor.putLong("battleTime", System.currentTimeMillis());
    editor.commit();

    int damage = 0;
    int villageDamage = 0;
    int population = myojiSengokuUserData.getPopulation();

    // A population above 100 adds population / 20 percent to damage taken, so 300 gives 15; 100 or
    // fewer gives 0.
    int populationEffect = population > 100 ? population / 20 : 0;

    // Both widths start at the current gauge widths so the side not hit this turn keeps its value
    // for the end checks.
    int enemyWidth = enemyGaugeView.getWidth();
    int villageWidth = villageGaugeView.getWidth();

    // Even turns are the player's, and turn starts at 0, so the player always strikes first.
    if(turn % 2 == 0) {
      attackTextView.setText("　" + prefs.getString("myoji", "") + "家の攻撃\n　敵にダメージを与えた");
      enemyImageWrapAnimationCount = 0;
      double defense = Math.random() * 60;
      damage = (int)(defense * scaledDensity);
      // The raw hit is up to 60 units scaled by density; offense adds a percentage, enemy power
      // subtracts one, and rareBonus is added. With density 2, a roll of 30, offense 20 and power
      // 10: 60 + 12 - 6 + 0 = 66 pixels.
      damage = (int)(damage * itemEffectOffense / 100) + damage - damage * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100 + rareBonus;
      // Clamping to the current width keeps the new width at zero or above, which the win check
      // below relies on.
      if(damage > enemyGaugeView.getWidth()) {
        damage = enemyGaugeView.getWidth();
      }
      enemyWidth = enemyGaugeView.getWidth() - damage;
      // Shrinks the gauge by giving it new layout params with the reduced width; the margins are
      // set again because the new params replace the old ones.
      FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(enemyGaugeView.getWidth() - damage, (int)(20 * scaledDensity));
      p.gravity = Gravity.TOP | Gravity.LEFT;
      p.setMargins((int)(60 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
      enemyGaugeView.setLayoutParams(p);
      enemyGaugeView.invalidate();

      // 現在の着信モードを受け取る
      int mode = ((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode();

      // The hit sound plays only when the music preference is "1", which is also the default when
      // it is unset.
      if(shortSoundHit != null && prefs.getString("music", "1").equals("1")) {
        shortSoundHit.start();
      }
    } else {
      attackTextView.setText("　" + aroundVillageMap.get("myoji").toString() + "家の攻撃\n　敵からダメージを受けた");
      enemyImageWrapAnimationCount = 0;
      double defense = Math.random() * 55;
      villageDamage = (int)(defense * scaledDensity);
      // Defense subtracts a percentage, while the population effect and enemy power each add one,
      // all with integer division. With a raw hit of 50, defense 10, population effect 15 and
      // power 10: 50 - 5 + 7 + 5 = 57 pixels.
      villageDamage = villageDamage - (int)(villageDamage * itemEffectDefense / 100) + (villageDamage * populationEffect / 100)  + (villageDamage * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100);
      // The same clamp as the player's attack keeps the player's width from going below zero.
      if(villageDamage > villageGaugeView.getWidth()) {
        villageDamage = villageGaugeView.getWidth();
      }
      villageWidth = villageGaugeView.getWidth() - villageDamage;
      FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(villageGaugeView.getWidth() - villageDamage, (int)(20 * scaledDensity));
      p.gravity = Gravity.TOP | Gravity.LEFT;
      p.setMargins((int)(60 * scaledDensity), (int)(400 * scaledDensity), 0, 0);
      villageGaugeView.setLayoutParams(p);
      villageGaugeView.invalidate();

      // 現在の着信モードを受け取る
      int mode = ((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode();

      if(shortSoundHit != null && prefs.getString("music", "1").equals("1")) {
        shortSoundHit.start();
      }
    }

    // Incremented after the attack so the next tick switches sides.
    turn++;

    //----- 敵の体力ゲージが0になった
    if(enemyWidth <=  0) {
      // Cancelling ends the ticks; setting the field to null lets onDestroy skip it.
      if(mTimer != null) {
        mTimer.cancel();
        mTimer = null;
      }

      // 現在の着信モードを受け取る
      int mode = ((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode();

      if(shortSoundWin != null && prefs.getString("music", "1").equals("1")) {
        shortSoundWin.start();
      }

      // Victory panel built in code and placed over the battle frame; its OK button leads to
      // okListener, which hands out rewards and leaves the screen.
      FrameLayout frameLayout = new FrameLayout(this);
      FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
      p.gravity = Gravity.TOP | Gravity.LEFT;
      p.setMargins((int)(40 * scaledDensity), (int)(100 * scaledDensity), 0, 0);
      frameLayout.setLayoutParams(p);
      frameLayout.setBackgroundResource(R.drawable.attack_back);

      //----- 戦闘テキスト
      TextView clearTextView = new TextView(this);
      FrameLayout.LayoutParams p11 = new FrameLayout.LayoutParams((int)(240 * scaledDensity), (int)(220 * scaledDensity));
      p11.gravity = Gravity.TOP | Gravity.LEFT;
      p11.setMargins((int)(20 * scaledDensity), (int)(10 * scaledDensity), 0, 0);
      clearTextView.setLayoutParams(p11);
      clearTextView.setText("戦いに勝利!!20,000稲獲得");
      frameLayout.addView(clearTextView);

      //----- ツイートボタン
      ImageButton tweetButton = new ImageButton(this);
      FrameLayout.LayoutParams p9 = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
      p9.gravity = Gravity.TOP | Gravity.LEFT;
      p9.setMargins((int)(20 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
      tweetButton.setLayoutParams(p9);
      tweetButton.setPadding(0, 0, 0, 0);
      tweetButton.setBackgroundResource(0);
      tweetButton.setImageResource(R.drawable.twitter);
      tweetButton.setOnClickListener(tweetListener);
      frameLayout.addView(tweetButton);

      //----- Facebookボタン
      ImageButton facebookButton = new ImageButton(this);
      FrameLayout.LayoutParams p10 = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
      p10.gravity = Gravity.TOP | Gravity.LEFT;
      p10.setMargins((int)(100 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
      facebookButton.setLayoutParams(p10);
      facebookButton.setPadding(0, 0, 0, 0);
      facebookButton.setBackgroundResource(0);
      facebookButton.setImageResource(R.drawable.facebook);
      facebookButton.setOnClickListener(facebookListener);
      frameLayout.addView(facebookButton);

      //----- LINEボタン
      ImageButton lineButton = new ImageButton(this);
      FrameLayout.LayoutParams p15 = new FrameLayout.LayoutParams((int)(40 * scaledDensity), (int)(40 * scaledDensity));
      p15.gravity = Gravity.TOP | Gravity.LEFT;
      p15.setMargins((int)(180 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
      lineButton.setLayoutParams(p15);
      lineButton.setPadding(0, 0, 0, 0);
      lineButton.setBackgroundResource(0);
      lineButton.setImageResource(R.drawable.line);
      lineButton.setOnClickListener(lineListener);
      frameLayout.addView(lineButton);

      //----- OKボタン
      Button okButton = new Button(this);
      FrameLayout.LayoutParams p13 = new FrameLayout.LayoutParams((int)(200 * scaledDensity), (int)(40 * scaledDensity));
      p13.gravity = Gravity.TOP | Gravity.LEFT;
      p13.setMargins((int)(20 * scaledDensity), (int)(160 * scaledDensity), 0, 0);
      okButton.setLayoutParams(p13);
      okButton.setText("OK");
      okButton.setOnClickListener(okListener);
      frameLayout.addView(okButton);

      ((FrameLayout)findViewById(R.id.frameLayout)).addView(frameLayout);

      //----- 村の状態を更新
      myojiSengokuUserData.insertAroundVillage(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "2");

      //----- 村の歴史（制圧）
      myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家を制圧しました!!", "21");

      //----- 稲ポイントを加算
      long ineNum = IneCrypt.getInePoints(this);
      // Rice points are read through IneCrypt, raised by 20,000 and written back, and the new
      // total goes into the history record below, so 5,000 points become 25,000.
      ineNum += 20000;
      IneCrypt.setInePoints(this, ineNum);

      //----- 稲の履歴に保存
      myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", 20000, ineNum);
    } else if(villageWidth <= 0) {
      //----- 体力ゲージが0になった
      if(mTimer != null) {
        // On a loss the timer is stopped the same way as on a win.
        mTimer.cancel();
        mTimer = null;
      }

      //----- 連れ去られる住民
      Map aroundVillage = null;

      //----- 有名な苗字を避ける (引いた有名な苗字は次から除き、誰もいなければnullのまま)
      List<String> famousMyoji = new ArrayList<String>();
      // The first draw excludes no surnames; each famous surname drawn is added to the exclusion
      // list before drawing again, and an empty result ends the loop with nobody taken.
      while(true) {
        //----- 在野の住民を取得する
        aroundVillage = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
        if(aroundVillage.isEmpty()) {
          aroundVillage = null;
          break;
        }

        //----- 有名な苗字は避ける
        if(myojiSengokuData.getMyojiFamous(aroundVillage.get("myoji").toString()) == true) {
          famousMyoji.add(aroundVillage.get("myoji").toString());
          aroundVillage = null;
          continue;
        }

        break;
      }
      // Copies into values the anonymous dialog listeners can capture, since aroundVillage is
      // reassigned in the loop above.
      Map finalAroundVillage = aroundVillage;
      int randomPopulation = 0;
      if(aroundVillage != null) {
        randomPopulation = Integer.parseInt(aroundVillage.get("population").toString());
        // With more than 20 residents, 10 to 14 are removed (10 plus a random 0 to 4), so a roll
        // of 0.63 gives 3 and removes 13; with 20 or fewer the whole surname is deleted and the
        // message reports its full population.
        if(Integer.parseInt(aroundVillage.get("population").toString()) > 20) {
          int slideValue = (int)(Math.random() * 5);
          int addValue = 10 + slideValue;
          myojiSengokuUserData.decreaseResident(aroundVillage.get("myoji").toString(), addValue);
          randomPopulation = addValue;
        } else {
          myojiSengokuUserData.deleteMyoji(aroundVillage.get("myoji").toString());
        }
      }
      int finalRandomPopulation = randomPopulation;
      // The defeat dialogs cannot be cancelled, so the only way out is the chain of OK buttons,
      // which ends by returning to the neighboring-village screen (at the first OK when nobody was
      // taken).
      AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
        .setCancelable(false)
        .setTitle("戦いに敗北・・・")
        .setMessage("次回の戦いに向け、装備を強化してください！")
        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if(finalAroundVillage == null) {
              Intent intent = new Intent(AroundVillageBattleActivity.this, AroundVillageActivity.class);
              startActivity(intent);
              finish();
              return;
            }
            //----- 敗北時の処理
            AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillageBattleActivity.this, R.style.MyDialogTheme))
              .setCancelable(false)
              .setTitle("")
              .setMessage(finalAroundVillage.get("myoji").toString() + "家" + finalRandomPopulation + "人が連れ去られました")
              .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  //----- 近隣村画面に遷移する
                  Intent intent = new Intent(AroundVillageBattleActivity.this, AroundVillageActivity.class);
                  startActivity(intent);
                  finish();
                }
              })
              .show();
            dlg.setCanceledOnTouchOutside(false);
          }
        })
        .show();
      dlg.setCanceledOnTouchOutside(false);
    }



  }


  /**
   * Builds the share text from the conquered surname, URL-encodes it as UTF-8 and opens the web
   * share intent in a new task; any failure, including the encoder's checked exception, is only
   * printed.
   */
  View.OnClickListener tweetListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // ツイートする
      try {
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

        String tweetText = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!!" + " " +
                             "https://www.studio.example/landingpage/Sengoku1/ " + "#戦国村";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetText, "utf-8")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  };


  /**
   * Same pattern as the tweet button, with the encoded text passed as the description parameter of
   * a feed dialog URL.
   */
  View.OnClickListener facebookListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Facebookでシェアする
      try {
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

        final String tweetText = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!!" + " " +
                                 "https://www.studio.example/landingpage/Sengoku1/ ";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(tweetText, "utf-8") + "&link=https%3A%2F%2Fwww.studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.name-origin.example"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  };


  View.OnClickListener lineListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        PackageManager pm = getPackageManager();
        Uri uri;
        Intent intent;

        // getApplicationInfo throws NameNotFoundException when the LINE package is absent, which
        // switches to the alert below instead of opening its msg/text link.
        try {
          // LINEがインストールされている場合
          pm.getApplicationInfo("jp.naver.line.android", 0);
          SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

          final String tweetText = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家を制圧しました!!" + " " +
                                   "https://www.studio.example/landingpage/Sengoku1/ ";
          uri = Uri.parse("line://msg/text/" + URLEncoder.encode(tweetText, "utf-8"));
          intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
          // 起動
          startActivity(intent);
        } catch(PackageManager.NameNotFoundException nnfe) {
          // LINEがインストールされていない場合
          AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillageBattleActivity.this, R.style.MyDialogTheme));
          alertDlg.setTitle("");
          alertDlg.setMessage("LINEがインストールされていません");
          alertDlg.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              }
            }
          );
          // show() returns the dialog, so outside-touch dismissal is turned off on the dialog
          // actually displayed.
          alertDlg.show().setCanceledOnTouchOutside(false);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  };


  /**
   * Victory OK: a nonzero treasure_item_id awards that item and shows a result dialog whose OK
   * goes to resultDialogListener; zero goes straight to the regional check, which either awards
   * the special item or returns to the list.
   */
  View.OnClickListener okListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();

      int itemId = Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString());

      if(Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString()) != 0) {
        //----- 装備を取得する
        Map item = new HashMap();
        // Ids up to 173 come from the item table; 179 to 185 are built in place with the same keys
        // the table rows carry, which the dialog and insertItem then read.
        if(itemId <= 173) {
          item = myojiSengokuData.getItem(itemId);
        } else if(itemId == 179) {
          item.put("item_id", 179);
          item.put("item_name", "新田肩衝");
          item.put("item_kind", "5");
          item.put("item_text", "三好政長が所有していた茶入");
          item.put("item_image", "179.png");
          item.put("item_effect", "21");
          item.put("item_effect_time", 0);
          item.put("item_effect_percent", 100);
        } else if(itemId == 180) {
          item.put("item_id", 180);
          item.put("item_name", "細川井戸");
          item.put("item_kind", "5");
          item.put("item_text", "細川忠興が所有していた茶碗");
          item.put("item_image", "180.png");
          item.put("item_effect", "21");
          item.put("item_effect_time", 0);
          item.put("item_effect_percent", 100);
        } else if(itemId == 181) {
          item.put("item_id", 181);
          item.put("item_name", "筒井肩衝");
          item.put("item_kind", "5");
          item.put("item_text", "筒井順慶が所有していた茶入");
          item.put("item_image", "181.png");
          item.put("item_effect", "21");
          item.put("item_effect_time", 0);
          item.put("item_effect_percent", 100);
        } else if(itemId == 182) {
          item.put("item_id", 182);
          item.put("item_name", "日光助真");
          item.put("item_kind", "2");
          item.put("item_text", "徳川家康が所有していた刀");
          item.put("item_image", "182.png");
          item.put("item_effect", "3");
          item.put("item_effect_time", 0);
          item.put("item_effect_percent", 8);
        } else if(itemId == 183) {
          item.put("item_id", 183);
          item.put("item_name", "黒雲");
          item.put("item_kind", "2");
          item.put("item_text", "武田信玄の愛馬");
          item.put("item_image", "183.png");
          item.put("item_effect", "3");
          item.put("item_effect_time", 0);
          item.put("item_effect_percent", 9);
        } else if(itemId == 184) {
          item.put("item_id", 184);
          item.put("item_name", "宗三左文字");
          item.put("item_kind", "2");
          item.put("item_text", "今川義元が所有していた刀");
          item.put("item_image", "184.png");
          item.put("item_effect", "3");
          item.put("item_effect_time", 0);
          item.put("item_effect_percent", 7);
        } else if(itemId == 185) {
          item.put("item_id", 185);
          item.put("item_name", "山名肩衝");
          item.put("item_kind", "5");
          item.put("item_text", "山名家が所有していた茶入");
          item.put("item_image", "185.png");
          item.put("item_effect", "21");
          item.put("item_effect_time", 0);
          item.put("item_effect_percent", 100);
        }
        // The item is stored before the dialog is shown, so the award is kept however the screen
        // is left afterwards.
        myojiSengokuUserData.insertItem(item);

        //----- アイテムを取得した
        Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillageBattleActivity.this, R.style.MyDialogTheme));
        dialog.setContentView(R.layout.result_dialog);
        dialog.setTitle(null);

        // 戻るボタンで閉じないようにする
        dialog.setCancelable(false);

        // ダイアログの外側をタッチしても消えないようにする
        dialog.setCanceledOnTouchOutside(false);

        // タイトルを設定
        TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
        // Title names both the conquered house and the treasure's item_name.
        titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家の家宝" + item.get("item_name").toString() + "を手に入れました！");

        // メッセージを設定
        TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
        messageTextView.setText("");

        // 画像をセット
        try {
          // Same kind-to-folder mapping as onCreate but without kind 6, so a kind-6 image is
          // looked up at the assets root; any failure is swallowed and the image view is left
          // unset.
          String folder = item.get("item_kind").toString().equals("1") == true ? "item/" + "1" + "/" :
            (item.get("item_kind").toString().equals("2") == true ||
              item.get("item_kind").toString().equals("3") == true) ? "item/" + "2" + "/" : item.get("item_kind").toString().equals("4") == true ? "item/" + "4" + "/" : item.get("item_kind").toString().equals("5") == true ? "item/" + "5" + "/" : "";
          InputStream is = getResources().getAssets().open(folder + item.get("item_image").toString());
          Bitmap image = BitmapFactory.decodeStream(is);
          SoftReference<Bitmap> softLogo = new SoftReference<Bitmap>(image);
          ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
          imageView.setImageBitmap(softLogo.get());
          is.close();
        } catch(Exception e) {
        }

        // Continuing through resultDialogListener runs the same regional check as the
        // zero-treasure path.
        dialog.findViewById(R.id.okButton).setOnClickListener(resultDialogListener);

        dialog.show();
      } else {
        // Controlled plus allied neighboring villages totalling exactly 22 triggers the regional
        // award; any other total returns straight to the list. The count includes this battle's
        // conquest, which battle() recorded before this panel appeared.
        if(myojiSengokuUserData.getUnderControllAroundVillage() + myojiSengokuUserData.getAllianceAroundVillage() == 22) {
          //----- アイテムを取得した
          Map item = myojiSengokuData.getItem(165);
          myojiSengokuUserData.insertItem(item);                   // 特殊

          //----- アイテムを取得した
          Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillageBattleActivity.this, R.style.MyDialogTheme));
          dialog.setContentView(R.layout.result_dialog);
          dialog.setTitle(null);

          // 戻るボタンで閉じないようにする
          dialog.setCancelable(false);

          // ダイアログの外側をタッチしても消えないようにする
          dialog.setCanceledOnTouchOutside(false);

          // タイトルを設定
          TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
          titleTextView.setText("中部・近畿を制覇！");

          // メッセージを設定
          TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
          messageTextView.setText("おめでとうございます。" + item.get("item_name").toString() + "を手に入れました！\n" +
            "またいくつかの条件をクリアすると、次の地域に行けるようになります。");


          //----- 村の歴史に追加（中部・近畿制覇）
          myojiSengokuUserData.insertVillageHistory("中部・近畿を制覇！", "23");

          // 画像をセット
          try {
            String folder = item.get("item_kind").toString().equals("1") == true ? "item/" + "1" + "/" :
              (item.get("item_kind").toString().equals("2") == true ||
                item.get("item_kind").toString().equals("3") == true) ? "item/" + "2" + "/" : item.get("item_kind").toString().equals("4") == true ? "item/" + "4" + "/" : item.get("item_kind").toString().equals("5") == true ? "item/" + "5" + "/" : "";
            InputStream is = getResources().getAssets().open(folder + item.get("item_image").toString());
            Bitmap image = BitmapFactory.decodeStream(is);
            SoftReference<Bitmap> softLogo = new SoftReference<Bitmap>(image);
            ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
            imageView.setImageBitmap(softLogo.get());
            is.close();
          } catch(Exception e) {
          }

          // OK on the regional dialog returns to the neighboring-village list and finishes this
          // screen.
          dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent = new Intent(AroundVillageBattleActivity.this, AroundVillageActivity.class);
              startActivity(intent);
              finish();
            }
          });

          dialog.show();
        } else {
          Intent intent = new Intent(AroundVillageBattleActivity.this, AroundVillageActivity.class);
          startActivity(intent);
          finish();
        }
      }

    }
  };


  /**
   * Mirrors the zero-treasure branch of okListener after a treasure dialog: exactly 22 controlled
   * plus allied villages awards item 165 with the regional dialog and history entry, any other
   * total returns to the list.
   */
  View.OnClickListener resultDialogListener = new View.OnClickListener() {
    public void onClick(View v) {
      if(myojiSengokuUserData.getUnderControllAroundVillage() + myojiSengokuUserData.getAllianceAroundVillage() == 22) {
        //----- アイテムを取得した
        Map item = myojiSengokuData.getItem(165);
        myojiSengokuUserData.insertItem(item);                   // 特殊

        //----- アイテムを取得した
        Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillageBattleActivity.this, R.style.MyDialogTheme));
        dialog.setContentView(R.layout.result_dialog);
        dialog.setTitle(null);

        // 戻るボタンで閉じないようにする
        dialog.setCancelable(false);

        // ダイアログの外側をタッチしても消えないようにする
        dialog.setCanceledOnTouchOutside(false);

        // タイトルを設定
        TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
        titleTextView.setText("中部・近畿を制覇！");

        // メッセージを設定
        TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
        messageTextView.setText("おめでとうございます。" + item.get("item_name").toString() + "を手に入れました！\n" +
          "またいくつかの条件をクリアすると、次の地域に行けるようになります。");


        //----- 村の歴史に追加（中部・近畿制覇）
        myojiSengokuUserData.insertVillageHistory("中部・近畿を制覇！", "23");

        // 画像をセット
        try {
          // Same mapping without kind 6 as in okListener; asset failures are swallowed and the
          // image stays unset.
          String folder = item.get("item_kind").toString().equals("1") == true ? "item/" + "1" + "/" :
            (item.get("item_kind").toString().equals("2") == true ||
              item.get("item_kind").toString().equals("3") == true) ? "item/" + "2" + "/" : item.get("item_kind").toString().equals("4") == true ? "item/" + "4" + "/" : item.get("item_kind").toString().equals("5") == true ? "item/" + "5" + "/" : "";
          InputStream is = getResources().getAssets().open(folder + item.get("item_image").toString());
          Bitmap image = BitmapFactory.decodeStream(is);
          SoftReference<Bitmap> softLogo = new SoftReference<Bitmap>(image);
          ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
          imageView.setImageBitmap(softLogo.get());
          is.close();
        } catch(Exception e) {
        }

        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(AroundVillageBattleActivity.this, AroundVillageActivity.class);
            startActivity(intent);
            finish();
          }
        });

        dialog.show();
      } else {
        Intent intent = new Intent(AroundVillageBattleActivity.this, AroundVillageActivity.class);
        startActivity(intent);
        finish();
      }

    }
  };


  /**
   * Tapping the player's info text opens a list of fitted items; the list is fetched once when the
   * dialog opens and the adapter reads it by position.
   */
  View.OnClickListener itemListener = new View.OnClickListener() {
    public void onClick(View v) {
      List list = myojiSengokuUserData.getFitItems();

      // ダイアログを表示する
      Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillageBattleActivity.this, R.style.MyDialogTheme));
      dialog.setContentView(R.layout.ine_history_dialog);
      dialog.setTitle("装備中アイテム");
      ListView listView = (ListView)dialog.findViewById(R.id.listView);
      final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
      listView.setAdapter(new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          // A new row is inflated for every position; convertView is not reused.
          View view = layoutInflater.inflate(R.layout.ine_history_list, null);
          ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
          TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
          TextView descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);

          Map map = (Map)list.get(position);

          //----- アイテム画像をセット
          try {
            String folder = map.get("item_kind").toString().equals("1") == true ? "item/" + "1" + "/" :
              (map.get("item_kind").toString().equals("2") == true ||
                map.get("item_kind").toString().equals("3") == true) ? "item/" + "2" + "/" : map.get("item_kind").toString().equals("4") == true ? "item/" + "4" + "/" : map.get("item_kind").toString().equals("5") == true ? "item/" + "5" + "/" : "";
            InputStream is = getResources().getAssets().open(folder + map.get("item_image").toString());
            Bitmap image = BitmapFactory.decodeStream(is);
            SoftReference<Bitmap> softLogo = new SoftReference<Bitmap>(image);
            imageView.setImageBitmap(softLogo.get());
            is.close();
          } catch(Exception e) {
          }

          // タイトルに数量を追加
          NumberFormat nf = NumberFormat.getNumberInstance();
          // The count uses the default locale's number format, so 1200 shows as x1,200 in an
          // English locale.
          nameTextView.setText(map.get("item_name").toString() + " x" + nf.format(Integer.parseInt(map.get("item_count").toString())));

          descriptionTextView.setText(map.get("item_text").toString());

          return view;
        }

        @Override
        public Object getItem(int position) {
          return list.get(position);
        }

        @Override
        public long getItemId(int position) {
          return position;
        }

        @Override
        public int getCount() {
          return list.size();
        }
      });

      // OK only dismisses the list; the battle screen is left as it was.
      dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  };


  /**
   * Back does nothing, so the screen cannot be left mid-fight or before the result buttons and
   * dialogs are answered.
   */
  @Override
  public void onBackPressed() {
  }
}
