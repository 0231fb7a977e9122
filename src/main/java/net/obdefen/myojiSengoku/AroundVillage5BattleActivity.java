/*
 * Runs a turn-based battle between the player's house and one neighbouring house whose row arrives
 * in the starting intent as a serialized map. onCreate shows a pre-battle summary of both sides'
 * equipped items and reads the player's offense and defense bonuses. The start button then builds
 * two gauges and starts a Timer whose task posts battle() to the main thread every 1.5 seconds.
 * Each battle() call picks the attacker by turn parity and shrinks one gauge by a random amount
 * adjusted by items, the enemy's power and population; the fight ends when a gauge reaches zero. A
 * win stores the conquest, adds 20000 ine and offers share buttons and an OK button that can grant
 * a treasure item, a final item and a rank. A loss takes residents away and returns to
 * AroundVillage5Activity through dialogs.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.widget.FontFitTextView;

/**
 * onCreate, startListener and battle() share their state through fields. The gauges and the attack
 * label exist only after the start button is tapped, and only the timer started in that tap calls
 * battle(), so battle() never runs before they exist.
 */
public class AroundVillage5BattleActivity extends TemplateActivity {
    /**
     * Master game data, fetched through getInstance in onCreate. It supplies item rows by id,
     * famous-surname checks and rank names by rank number.
     */
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase  myojiSengokuDataDb;
    /**
     * Player save data. It supplies equipped items, effect totals, population and residents, and
     * it takes the conquest, item, resident and history writes made by battle() and the OK
     * listeners.
     */
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase  myojiSengokuUserDataDb;

    /* MediaPlayerオブジェクト */
    MediaPlayer shortSoundHit;
    /**
     * Played once when the enemy gauge empties. onDestroy releases and nulls it together with the
     * hit sound, and every start() call checks for null first.
     */
    MediaPlayer shortSoundWin;

    /**
     * Row for the attacked house. The keys read here are myoji, fit_item_id, around_id, power and
     * treasure_item_id. Each is turned into text with toString(), and around_id, power and
     * treasure_item_id are also parsed as integers.
     */
    Map    aroundVillageMap;
    /**
     * Flat pixel amount added to every player hit in battle(). No shown code changes it from 0.
     */
    int    rareBonus = 0;

    /**
     * Remaining strength is the gauge's current pixel width, so battle() reads getWidth() and
     * needs no separate hit-point counter. Both gauges start at 200 dp and shrink when their width
     * is replaced.
     */
    View  enemyGaugeView;
    View  villageGaugeView;
    /**
     * Shows whose attack the current turn is. battle() overwrites its text each turn.
     */
    TextView attackTextView;
    /**
     * Turn counter. Even values are player attacks and odd values are enemy attacks; onCreate
     * resets it to 0 and battle() increments it after each hit.
     */
    int turn;
    /**
     * Display density multiplied into every dp size and margin. For example, on a density of 2.0
     * the 200 dp gauge is 400 px wide.
     */
    float scaledDensity;
    /**
     * battle() resets this to 0 on every turn.
     */
    int  enemyImageWrapAnimationCount;
    int attackLabelAnimationCount;

    /**
     * Percent modifiers from the equipped items, read once in onCreate. In battle(), offense adds
     * offense/100 of the base hit to player attacks, and defense subtracts defense/100 of the base
     * hit from enemy attacks.
     */
    double itemEffectOffense;
    double itemEffectDefense;

    // タイマー用
    Timer mTimer = null;

    // タイマーの初期化
    MyTimerTask timerTask = null;

    //ハンドラ(タイマー用)
    Handler mHandler = new Handler();

    /**
     * Builds the pre-battle screen. It loads the target house, opens both data stores, loads
     * sounds, fills both item summaries and the enemy portrait, and wires the start button and the
     * item list. It returns early after redirecting when the intent has extras but no house map.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.around_village5_battle);

        // インテントを取得
        if (savedInstanceState == null || savedInstanceState.isEmpty() || aroundVillageMap == null){
            Intent intent = getIntent();
            if (intent.getExtras() != null){
                if (intent.getExtras().get("aroundVillageMap") != null){
                    aroundVillageMap    = (Map) intent.getExtras().getSerializable("aroundVillageMap");
                }
                else{
                    Intent war = new Intent(this, AroundVillage5Activity.class);
                    startActivity(war);
                    finish();
                    return;
                }
            }
        }

        // Both stores are fetched through getInstance with this context and the asset manager. The
        // readable database handles are kept in fields next to them.
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

        // 効果音の読み込み
        shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
        // MediaPlayer.create returns null when the player cannot be created. That is why every
        // later start() and release() call first checks for null.
        shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

        // The player's own surname is read from this preferences file. An absent entry falls back
        // to an empty string, so the labels then start directly with "家".
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        ((TextView) findViewById(R.id.titleTextView)).setText(aroundVillageMap.get("myoji").toString() + "家に攻め込みました");

        // fit_item_id is a comma-separated list of item ids, such as "12,40,7". Each id is looked
        // up through getItem to get its item_name.
        String[] fitItemList = aroundVillageMap.get("fit_item_id").toString().split(",");
        String itemNames = "";
        // Splitting an empty string gives one empty element, not zero elements. So an enemy with
        // no items is caught by the second test, which checks that the first element is empty.
        if(fitItemList.length == 0 || fitItemList[0].length() == 0){
            itemNames = "装備なし";
        }
        else{
            // Up to four names are joined, each followed by a space, and the fifth item appends
            // "など". Later items add nothing. For example, six ids give four names followed by
            // "など".
            for (int i=0; i<fitItemList.length; i++){
                if (i < 4){
                    itemNames = itemNames + myojiSengokuData.getItem(Integer.parseInt(fitItemList[i].toString())).get("item_name").toString();
                    itemNames = itemNames + " ";
                }
                else if (i == 4){
                    itemNames += "など";
                }
            }
        }
        ((FontFitTextView) findViewById(R.id.enemyTextView)).setText("敵の情報:" + itemNames);

        // Equipped items of the player. Their icons fill itemImageView1 to itemImageView4 in list
        // order, and items after the fourth are not drawn.
        List gachaItems = myojiSengokuUserData.getFitItems();

        itemNames = "";
        if (gachaItems.size() == 0){
            itemNames = "装備なし";
        }
        else{
            // Base left offset 30*4+5 = 125, plus 30 for each icon attempted, giving 125, 155, 185
            // and 215. number increases even when an icon's image fails to load.
            int layoutMarginLeft = 30 * 4 + 5;
            FrameLayout.LayoutParams layoutParams;
            int number = 0;
            for (int i=0; i<gachaItems.size(); i++){
                if (i < 4){
                    Map itemMap = (Map) gachaItems.get(i);
                    try{
                        String imagePath = "";
                        // item_kind selects the asset folder: 1 maps to item/1/, 2 and 3 share
                        // item/2/, and 4, 5 and 6 map to their own folders. Any other kind leaves
                        // the prefix empty, so the image name is opened from the assets root.
                        if (itemMap.get("item_kind").toString().equals("1")){
                            imagePath = "item/1/";
                        }
                        else if (itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
                            imagePath = "item/2/";
                        }
                        else if (itemMap.get("item_kind").toString().equals("4")){
                            imagePath = "item/4/";
                        }
                        else if (itemMap.get("item_kind").toString().equals("5")){
                            imagePath = "item/5/";
                        }
                        else if (itemMap.get("item_kind").toString().equals("6")){
                            imagePath = "item/6/";
                        }

                        AssetManager assets = getResources().getAssets();
                        InputStream inputStream = assets.open(imagePath + itemMap.get("item_image").toString());
                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        // bm still holds the bitmap strongly in this scope, so softRef.get()
                        // returns the decoded bitmap for setImageBitmap.
                        SoftReference<Bitmap> softRef = new SoftReference<>(bm);

                        layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 30), (int) (scaledDensity * 30));
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        layoutParams.setMargins((int) (scaledDensity * (layoutMarginLeft + 30 * number)), (int) (scaledDensity * 15), 0, 0);
                        inputStream.close();

                        // The loop index picks the slot. The first fitted item always goes to
                        // itemImageView1, the second to itemImageView2, and so on.
                        if (i == 0){
                            ((ImageView) findViewById(R.id.itemImageView1)).setImageBitmap(softRef.get());
                        }
                        else if (i == 1){
                            ((ImageView) findViewById(R.id.itemImageView2)).setImageBitmap(softRef.get());
                        }
                        else if (i == 2){
                            ((ImageView) findViewById(R.id.itemImageView3)).setImageBitmap(softRef.get());
                        }
                        else if (i == 3){
                            ((ImageView) findViewById(R.id.itemImageView4)).setImageBitmap(softRef.get());
                        }
                    }
                    catch (Exception e){
                        // A missing asset or decode failure leaves that slot's ImageView as it
                        // was, and the loop goes on to the next item.
                        e.printStackTrace();
                    }
                    number++;
                }
            }
        }

        ((TextView) findViewById(R.id.villageTextView)).setText(prefs.getString("myoji", "") + "家の情報:" + itemNames);

        // Turn 0 makes the first battle() call a player attack.
        turn = 0;

        // 敵キャラの表示
        try{
            ImageView enemyImage = (ImageView) findViewById(R.id.enemyImageView);

            AssetManager assets = getResources().getAssets();
            // The portrait asset name is built from around_id. For example, around_id 3 opens
            // commander5/aroundVillageEnemy5_3.png; if it is missing, the ImageView keeps its
            // layout content.
            InputStream inputStream = assets.open("commander5/aroundVillageEnemy5_" + aroundVillageMap.get("around_id").toString() + ".png");
            Bitmap bm = BitmapFactory.decodeStream(inputStream);
            SoftReference<Bitmap> softRef = new SoftReference<>(bm);
            enemyImage.setImageBitmap(softRef.get());
            inputStream.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Both totals are read once here and used for every hit in battle(). Equipment changes
        // during the battle therefore have no effect.
        itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();
        itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();

        // The rate text set below is ceil((defense + offense) / 5). For example, defense 7 and
        // offense 10 give 17 / 5 = 3.4, which is shown as "x 4".
        ImageView starImageview = (ImageView)  findViewById(R.id.star1ImageView);

        ((FontFitTextView)  findViewById(R.id.powerRateTextView)).setText("x " + Integer.toString((int)Math.ceil((itemEffectDefense+itemEffectOffense) / 5.0)));

        /* 画面データを取得 */
        DisplayMetrics data = getResources().getDisplayMetrics();
        // density is the dp-to-pixel factor, so 1 dp equals scaledDensity pixels.
        scaledDensity = data.density;

        ((Button) findViewById(R.id.startButton)).setOnClickListener(startListener);
        ((TextView) findViewById(R.id.villageTextView)).setOnClickListener(itemListener);
    }

    /**
     * TimerTask.run executes on the Timer's background thread. It only posts work to mHandler,
     * because battle() changes views, and views may only be touched on the main thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // mHandler is created when the activity is built on the main thread, so the posted
            // battle() runs there in timer order.
            mHandler.post(new Runnable() {
                public void run() {
                    battle();
                }
            });
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Starts the battle background music each time the screen comes to the foreground.
        BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Only marks the music as stop-requested. The actual stop is decided in onStop, after the
        // next screen has had its own onResume.
        BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    /**
     * Cancelling the timer first keeps new battle() posts from being scheduled while the sounds
     * are being released.
     */
    @Override
    public void onDestroy(){
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        // After release the player can't be used again. Setting the field to null makes the null
        // checks in battle() skip the sound.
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

    /** Stop状態になった際の処理 */
    @Override
    public void onStop() {
        super.onStop();

        // The stop goes through only if the mode is still the STOP_REQUESTED value set in onPause.
        // In that case -1 is passed to playSound.
        if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED){
            BgmManager.newIntance(this).playSound(-1);
        }
    }

    /**
     * Starts the fight. It hides the intro title, enemy summary, player panel and start button,
     * builds the gauges and labels inside frameLayout, and schedules the timer. Because the start
     * button is hidden here, one tap normally starts exactly one timer.
     */
    OnClickListener startListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

            ((TextView) findViewById(R.id.titleTextView)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.enemyTextView)).setVisibility(View.INVISIBLE);
            ((FrameLayout) findViewById(R.id.villageFrameLayout)).setVisibility(View.INVISIBLE);
            ((Button) findViewById(R.id.startButton)).setVisibility(View.INVISIBLE);

            /** 敵のゲージ **/
            enemyGaugeView = new View(AroundVillage5BattleActivity.this);
            // The enemy gauge is 200×20 dp, placed 60 dp from the left and 60 dp from the top.
            // battle() rebuilds its layout params with the same margins and a smaller width.
            enemyGaugeView.setBackgroundColor(Color.RED);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 200), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 60), (int) (scaledDensity * 60), 0, 0);
            enemyGaugeView.setLayoutParams(layoutParams);

            /** 家のゲージ **/
            villageGaugeView = new View(AroundVillage5BattleActivity.this);
            // The player gauge uses the same size and left offset as the enemy gauge but sits 400
            // dp from the top. battle() must repeat the 400 dp margin when it resizes the gauge.
            villageGaugeView.setBackgroundColor(Color.BLUE);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 200), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 60), (int) (scaledDensity * 400), 0, 0);
            villageGaugeView.setLayoutParams(layoutParams);

            // Every view created for the battle is added to this FrameLayout, with top-left
            // gravity and absolute margins.
            FrameLayout gameFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
            gameFrameLayout.addView(enemyGaugeView);
            gameFrameLayout.addView(villageGaugeView);

            /** 敵の名前 **/
            TextView enemyNameTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 260), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 30), (int) (scaledDensity * 20), 0, 0);
            enemyNameTextView.setLayoutParams(layoutParams);
            // The enemy name is the myoji value followed by "家", placed 20 dp from the top above
            // the enemy gauge.
            enemyNameTextView.setText("敵:" + aroundVillageMap.get("myoji") + "家");
            gameFrameLayout.addView(enemyNameTextView);

            /** 敵の戦闘力 **/
            TextView enemyPowerTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 80), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 60), (int) (scaledDensity * 40), 0, 0);
            enemyPowerTextView.setLayoutParams(layoutParams);
            enemyPowerTextView.setText("戦闘力");
            gameFrameLayout.addView(enemyPowerTextView);

            /** 敵の戦闘力（最小値) **/
            TextView enemyPowerMinTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 30), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 30), (int) (scaledDensity * 60), 0, 0);
            enemyPowerMinTextView.setLayoutParams(layoutParams);
            // The 0% label starts at x 30 dp, just left of the gauge, which starts at 60 dp. The
            // 100% label starts at 270 dp, right of the gauge end at 60 + 200 = 260 dp.
            enemyPowerMinTextView.setText("0%");
            gameFrameLayout.addView(enemyPowerMinTextView);

            /** 敵の戦闘力（最大値) **/
            TextView enemyPowerMaxTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 50), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 270), (int) (scaledDensity * 60), 0, 0);
            enemyPowerMaxTextView.setLayoutParams(layoutParams);
            enemyPowerMaxTextView.setText("100%");
            gameFrameLayout.addView(enemyPowerMaxTextView);

            /** 家の名前 **/
            TextView villageNameTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 260), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 30), (int) (scaledDensity * 360), 0, 0);
            villageNameTextView.setLayoutParams(layoutParams);
            // Same layout as the enemy header, shifted down to sit above the player gauge at 400
            // dp, with the player's stored surname.
            villageNameTextView.setText(prefs.getString("myoji", "") + "家");
            gameFrameLayout.addView(villageNameTextView);

            /** 家の戦闘力 **/
            TextView villagePowerTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 80), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 60), (int) (scaledDensity * 380), 0, 0);
            villagePowerTextView.setLayoutParams(layoutParams);
            villagePowerTextView.setText("戦闘力");
            gameFrameLayout.addView(villagePowerTextView);

            /** 家の戦闘力（最小値) **/
            TextView villagePowerMinTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 30), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 30), (int) (scaledDensity * 400), 0, 0);
            villagePowerMinTextView.setLayoutParams(layoutParams);
            villagePowerMinTextView.setText("0%");
            gameFrameLayout.addView(villagePowerMinTextView);

            /** 家の戦闘力（最大値) **/
            TextView villagePowerMaxTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 50), (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 270), (int) (scaledDensity * 400), 0, 0);
            villagePowerMaxTextView.setLayoutParams(layoutParams);
            villagePowerMaxTextView.setText("100%");
            gameFrameLayout.addView(villagePowerMaxTextView);

            /** 攻撃ラベルの表示 **/
            attackTextView = new TextView(AroundVillage5BattleActivity.this);
            // A 240×60 dp box at (40, 280) dp, between the two gauges. Its text changes every
            // turn.
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 240), (int) (scaledDensity * 60));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 40), (int) (scaledDensity * 280), 0, 0);
            attackTextView.setLayoutParams(layoutParams);
            attackTextView.setBackgroundResource(R.drawable.attack_back);
            gameFrameLayout.addView(attackTextView);

            // The first battle() runs after 1000 ms and then every 1500 ms. Timer(true) uses a
            // daemon thread, so the timer does not keep the process alive.
            timerTask = new MyTimerTask();
            mTimer  = new Timer(true);
            mTimer.schedule(timerTask, 1000, 1500);
        }
    };

    /**
     * Plays one turn, which is called from the timer every 1.5 s. It stores the battle time,
     * applies one hit to the gauge chosen by turn parity, plays the hit sound, then checks whether
     * the enemy gauge or the player gauge reached zero. It ends the timer and shows the matching
     * result when one did.
     */
    void battle() {
        // battleTimeを記録
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        // commit() writes synchronously on the main thread. battleTime is refreshed on every turn,
        // not just once per battle.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("battleTime", System.currentTimeMillis());
        editor.commit();

        // The population bonus applies only above 100 residents and is population / 20 percent.
        // For example, 400 residents add 20% to enemy hits, while 100 residents add nothing.
        int populationRate = 0;

        int population = myojiSengokuUserData.getPopulation();
        if (population > 100){
            populationRate = population / 20;
        }

        final int enemyWidth = enemyGaugeView.getWidth();
        final int villageWidth = villageGaugeView.getWidth();

        // Both lengths start at the full current widths. Only the gauge hit this turn is
        // recalculated, so the other cannot end the fight on this turn.
        int enemyLength = enemyWidth;
        int villageLength = villageWidth;
        // Even turns are player attacks and odd turns are enemy attacks. turn starts at 0, so the
        // player always strikes first.
        if (turn % 2 == 0){
            attackTextView.setText("　" + prefs.getString("myoji", "") + "家の攻撃\n　敵にダメージを与えた");

            enemyImageWrapAnimationCount = 0;

            // Player hit: base = (int)(density × random in [0,50)), then base×offense/100 + base −
            // base×power/100 + rareBonus. For example, density 2 and random 20 give base 40; with
            // offense 10 and power 20 this is 4 + 40 − 8 + 0 = 36 px.
            double damage = Math.random() * 50;
            int giveDamage = (int) (scaledDensity * damage);
            giveDamage = (int) (giveDamage * itemEffectOffense / 100) + giveDamage - (giveDamage * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100) + rareBonus;

            // A hit larger than what is left is cut down to the remaining width. A finishing blow
            // then sets the width to 0, not below it.
            if (giveDamage > enemyGaugeView.getWidth()){
                giveDamage = (int)enemyGaugeView.getWidth();
            }

            enemyLength = enemyGaugeView.getWidth() - giveDamage;
            // A new LayoutParams object replaces the old one, so gravity and both margins must be
            // set again. Otherwise the gauge would jump to the frame's corner.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(enemyGaugeView.getWidth() - giveDamage, (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 60), (int) (scaledDensity * 60), 0, 0);
            enemyGaugeView.setLayoutParams(layoutParams);
            enemyGaugeView.invalidate();

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.getRingerMode();
            // The sound plays only when the "music" preference is "1", and a missing preference
            // counts as "1". A hit while the sound is still playing does not restart it.
            if (shortSoundHit != null && prefs.getString("music", "1").equals("1")){
                shortSoundHit.start();
            }

        }
        else{
            attackTextView.setText("　" + aroundVillageMap.get("myoji").toString() + "家の攻撃\n　敵からダメージを受けた");

            enemyImageWrapAnimationCount = 0;

            // Enemy hit: base = (int)(density × random in [0,55)), then base − base×defense/100 +
            // base×populationRate/100 + base×power/100. For example, base 60 with defense 10,
            // population 400 (rate 20) and power 20 gives 60 − 6 + 12 + 12 = 78 px.
            double damage = Math.random() * 55;
            int giveDamage = (int) (scaledDensity * damage);
            giveDamage = giveDamage - (int) (giveDamage * itemEffectDefense / 100) + (populationRate * giveDamage / 100) + (giveDamage * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100);

            if (giveDamage > villageGaugeView.getWidth()){
                giveDamage = (int) villageGaugeView.getWidth();
            }

            // villageLength becomes the width left after this hit. It is 0 only when the hit used
            // up the whole width after clamping.
            villageLength = villageGaugeView.getWidth() - giveDamage;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(villageGaugeView.getWidth() - giveDamage, (int) (scaledDensity * 20));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 60), (int) (scaledDensity * 400), 0, 0);
            villageGaugeView.setLayoutParams(layoutParams);
            villageGaugeView.invalidate();

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.getRingerMode();
            if (shortSoundHit != null && prefs.getString("music", "1").equals("1")){
                shortSoundHit.start();
            }
        }

        // turn is incremented before the end checks, so the next timer tick swaps the attacker.
        turn++;

        // The enemy is checked first, but on any one turn only one length can reach zero, because
        // only one gauge was hit.
        if (enemyLength <= 0){
            if (mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audio.getRingerMode();
            if (shortSoundWin != null && prefs.getString("music", "1").equals("1")){
                shortSoundWin.start();
            }

            // 結果表示
            FrameLayout resultFrameLayout = new FrameLayout(AroundVillage5BattleActivity.this);
            // Result panel, 240×220 dp at (40, 100) dp. It holds the win text, three share buttons
            // 40 dp square at x 20, 100 and 180 dp with y 60, and the OK button at y 160 dp.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 240), (int) (scaledDensity * 220));

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * (40)), (int) (scaledDensity * 100), 0, 0);
            resultFrameLayout.setLayoutParams(layoutParams);
            resultFrameLayout.setBackgroundResource(R.drawable.attack_back);
            TextView messageTextView = new TextView(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 240), (int) (scaledDensity * 220));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * (20)), (int) (scaledDensity * 10), 0, 0);
            messageTextView.setLayoutParams(layoutParams);
            messageTextView.setText("戦いに勝利!!20,000稲獲得");
            resultFrameLayout.addView(messageTextView);

            // Twitter Button
            ImageButton newsImageButton = new ImageButton(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 40), (int) (scaledDensity * 40));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 20), (int) (scaledDensity * 60), 0, 0);
            newsImageButton.setLayoutParams(layoutParams);
            newsImageButton.setPadding(0, 0, 0, 0);
            newsImageButton.setBackgroundResource(0);
            newsImageButton.setImageResource(R.drawable.twitter);
            // Each share button opens a share page or app with the conquest text. None of them
            // leaves this screen; only OK does.
            newsImageButton.setOnClickListener(tweetListener);
            resultFrameLayout.addView(newsImageButton);

            // Facebook Button
            newsImageButton = new ImageButton(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 40), (int) (scaledDensity * 40));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 100), (int) (scaledDensity * 60), 0, 0);
            newsImageButton.setLayoutParams(layoutParams);
            newsImageButton.setPadding(0, 0, 0, 0);
            newsImageButton.setBackgroundResource(0);
            newsImageButton.setImageResource(R.drawable.facebook);
            newsImageButton.setOnClickListener(facebookListener);
            resultFrameLayout.addView(newsImageButton);

            // Line Button
            newsImageButton = new ImageButton(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 40), (int) (scaledDensity * 40));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 180), (int) (scaledDensity * 60), 0, 0);
            newsImageButton.setLayoutParams(layoutParams);
            newsImageButton.setPadding(0, 0, 0, 0);
            newsImageButton.setBackgroundResource(0);
            newsImageButton.setImageResource(R.drawable.line);
            newsImageButton.setOnClickListener(lineListener);
            resultFrameLayout.addView(newsImageButton);

            Button resultButton = new Button(AroundVillage5BattleActivity.this);
            layoutParams = new FrameLayout.LayoutParams((int) (scaledDensity * 200), (int) (scaledDensity * 40));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins((int) (scaledDensity * 20), (int) (scaledDensity * 160), 0, 0);
            resultButton.setLayoutParams(layoutParams);
            resultButton.setText("OK");
            // OK goes to okListener, which hands out any treasure and the region-complete reward,
            // then returns to AroundVillage5Activity.
            resultButton.setOnClickListener(okListener);
            resultButton.setBackgroundResource(R.drawable.button_white);
            resultFrameLayout.addView(resultButton);

            FrameLayout gameFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
            gameFrameLayout.addView(resultFrameLayout);

            // 勝利
            myojiSengokuUserData.insertAroundVillage5(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "2");
            // The conquest has just been stored for this around_id with status "2". This line adds
            // the capture message to the village history under type "21".
            myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家を制圧しました!!", "21");

            // Reads the ine total, adds the fixed 20000 reward and writes it back. For example,
            // 5000 becomes 25000, and that new total is also stored in the usage history entry
            // below.
            long totalIne = IneCrypt.getInePoints(AroundVillage5BattleActivity.this);
            totalIne += 20000;
            IneCrypt.setInePoints(AroundVillage5BattleActivity.this, totalIne);

            // The history row holds the amount gained (20000) and the balance after the reward,
            // kept in step with the value just written.
            myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", 20000L, totalIne);
        }
        else if (villageLength <= 0){
            // Defeat. The timer is cancelled first so no more turns run behind the dialogs that
            // follow.
            if (mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }

            // existMyoji keeps the selection loop going. awayResident is the chosen family, and
            // loosePopulation is the number of people shown as lost.
            boolean existMyoji = true;
            int loosePopulation = 0;

            Map awayResident = null;
            // Picks an away resident again and again, leaving out the famous ones drawn, until
            // getAwayResident returns a surname for which getMyojiFamous is false. Famous surnames
            // are never taken. When nobody is left, awayResident stays null.
            List<String> famousMyoji = new ArrayList<String>();
            while (existMyoji){
                existMyoji = true;
                // Each pass sends every famous surname drawn so far as an exclusion list, so a
                // famous family is not offered twice.
                awayResident = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
                if (awayResident.isEmpty()){
                    awayResident = null;
                    break;
                }
                if (!myojiSengokuData.getMyojiFamous(awayResident.get("myoji").toString())){
                    existMyoji = false;
                }
                else{
                    famousMyoji.add(awayResident.get("myoji").toString());
                }
            }

            // Families with more than 20 members lose only part of their members. Smaller families
            // are removed completely.
            int maxDecrease = 20;

            if (awayResident != null){
                // A family of more than 20 loses 10 + (int)(random in [0,1) × 5), so 10 to 14
                // people. Otherwise the whole family is deleted and loosePopulation keeps its full
                // count. For example, a family of 8 is deleted and 8 is reported.
                loosePopulation = Integer.parseInt(awayResident.get("population").toString());
                if (Integer.parseInt(awayResident.get("population").toString()) > maxDecrease){
                    loosePopulation = 10 + (int)(Math.random() * 5);
                    myojiSengokuUserData.decreaseResident(awayResident.get("myoji").toString(), loosePopulation);
                }
                else{
                    myojiSengokuUserData.deleteMyoji(awayResident.get("myoji").toString());
                }
            }

            // Final copies are needed because the anonymous dialog listeners can only capture
            // effectively final locals.
            final Map    awayResident_ = awayResident;
            final int loosePopulation_ = loosePopulation;

            // The loss dialogs cannot be cancelled. The only way out is two OK taps (one, when
            // nobody was taken), which lead back to AroundVillage5Activity.
            new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
                    .setCancelable(false)
                    .setTitle("戦いに敗北・・・")
                    .setMessage("次回の戦いに向け、装備を強化してください！")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When no family could be taken, the second dialog is skipped and the
                            // first OK goes straight back to AroundVillage5Activity.
                            if (awayResident_ == null){
                                Intent war = new Intent(AroundVillage5BattleActivity.this, AroundVillage5Activity.class);
                                startActivity(war);
                                finish();
                                return;
                            }
                            // The message names the surname and the number lost. For example,
                            // "山田家12人が連れ去られました" for a reduced family.
                            new android.app.AlertDialog.Builder(new ContextThemeWrapper(AroundVillage5BattleActivity.this, R.style.MyDialogTheme))
                                    .setCancelable(false)
                                    .setTitle("")
                                    .setMessage(awayResident_.get("myoji").toString() + "家" + loosePopulation_ + "人が連れ去られました")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent war = new Intent(AroundVillage5BattleActivity.this, AroundVillage5Activity.class);
                                            startActivity(war);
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
     * Back does nothing here. The screen is left only through the win or loss flows, which start
     * AroundVillage5Activity and finish.
     */
    @Override
    public void onBackPressed(){

    }

    /**
     * Builds a conquest post with the enemy surname, a landing page and a hashtag, and opens the
     * Twitter share page in a browser or the app. Any failure, such as no app to handle the link,
     * is only logged.
     */
    OnClickListener tweetListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                // ユーザ情報を読み込み
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

                String tweetMessage = "";
                tweetMessage = "【戦国村を作ろう】";
                tweetMessage = tweetMessage + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ #戦国村";

                // The text is URL-encoded as UTF-8 so the Japanese characters, spaces and '#'
                // survive as a single query parameter.
                Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetMessage, "utf-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // NEW_TASK together with MULTIPLE_TASK opens the share target in its own task,
                // separate from the game's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                startActivity(intent);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Same message as the tweet without the hashtag, sent as the description of a Facebook feed
     * dialog. Failures are only logged.
     */
    OnClickListener facebookListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                // ユーザ情報を読み込み
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

                String tweetMessage = "";
                tweetMessage = "【戦国村を作ろう】";
                tweetMessage = tweetMessage + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ ";

                // The description is the encoded message, while the link and redirect parameters
                // are fixed. Only the surname changes from one battle to the next.
                Uri uri = Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(tweetMessage, "utf-8") + "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.app-home.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Shares the conquest message through the LINE app. When that app is not installed, a notice
     * is shown instead.
     */
    OnClickListener lineListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                PackageManager pm = getPackageManager();

                try {
                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // installed. This is how the missing-app case reaches the notice dialog.
                    pm.getApplicationInfo("jp.naver.line.android", 0);

                    SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

                    String tweetMessage = "";
                    tweetMessage = "【戦国村を作ろう】";
                    tweetMessage = tweetMessage + aroundVillageMap.get("myoji").toString() + "家を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ ";

                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(tweetMessage, "utf-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    // A plain notice with a positive OK that only closes it. The player stays on
                    // the result panel.
                    new android.app.AlertDialog.Builder(new ContextThemeWrapper(AroundVillage5BattleActivity.this, R.style.MyDialogTheme))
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

    /**
     * Handles OK on the win panel in three branches, checked in order. First, a treasure item is
     * granted if the house has one. Otherwise, if the controlled plus allied count equals 12, the
     * final item and a rank are granted. Otherwise the player returns straight to
     * AroundVillage5Activity.
     */
    OnClickListener okListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            String itemKind = "";
            String itemText = "";

            // ユーザ情報を読み込み
            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // A treasure id of 0 means the house has no treasure. Any other value leads to an item
            // grant and a dialog.
            int treasureItemId = Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString());
            if (treasureItemId != 0){
                // Dialogでアイテムのお知らせ
                Map itemMap = new HashMap();
                // Ids up to 173 are loaded from master data through getItem. The ids 203, 204 and
                // 205 are built here as maps with the same keys as a getItem row. Any other id
                // leaves the map empty.
                if (treasureItemId <= 173){
                    itemMap = myojiSengokuData.getItem(treasureItemId);
                }
                else if (treasureItemId == 203){
                    itemMap.put("item_id", 203);
                    itemMap.put("item_name", "十二間筋兜");
                    itemMap.put("item_kind", "3");
                    itemMap.put("item_text", "北条氏康が所有していた兜");
                    itemMap.put("item_image", "203.png");
                    itemMap.put("item_effect", "4");
                    itemMap.put("item_effect_time", 0);
                    itemMap.put("item_effect_percent", 8);
                }
                else if (treasureItemId == 204){
                    itemMap.put("item_id", 204);
                    itemMap.put("item_name", "十文字槍");
                    itemMap.put("item_kind", "2");
                    itemMap.put("item_text", "真田信繁(幸村)が所有していた槍");
                    itemMap.put("item_image", "204.png");
                    itemMap.put("item_effect", "3");
                    itemMap.put("item_effect_time", 0);
                    itemMap.put("item_effect_percent", 9);
                }
                else if (treasureItemId == 205){
                    itemMap.put("item_id", 205);
                    itemMap.put("item_name", "姫鶴一文字");
                    itemMap.put("item_kind", "2");
                    itemMap.put("item_text", "上杉謙信が所有していた刀");
                    itemMap.put("item_image", "205.png");
                    itemMap.put("item_effect", "3");
                    itemMap.put("item_effect_time", 0);
                    itemMap.put("item_effect_percent", 10);
                }

                // The item is stored before the dialog is built, so it is kept even if its image
                // fails to load.
                myojiSengokuUserData.insertItem(itemMap);

                // The dialog can't be cancelled by back or by an outside touch. Its OK button is
                // the only way forward.
                Dialog resultItemDialog = new Dialog(new ContextThemeWrapper(AroundVillage5BattleActivity.this, R.style.MyDialogTheme));
                resultItemDialog.setContentView(R.layout.result_dialog);
                resultItemDialog.setTitle(null);
                resultItemDialog.setCancelable(false);
                resultItemDialog.setCanceledOnTouchOutside(false);

                TextView textView = (TextView) resultItemDialog.findViewById(R.id.titleTextView);
                textView.setText(aroundVillageMap.get("myoji").toString() + "家の家宝" + itemMap.get("item_name").toString() + "を手に入れました！");
                textView = (TextView) resultItemDialog.findViewById(R.id.messageTextView);
                textView.setText("");

                // The folder mapping matches onCreate except that it has no kind 6. The empty
                // catch leaves the image blank and still shows the dialog.
                try{
                    String folder = "";
                    if (itemMap.get("item_kind").toString().equals("1")){
                        folder = "item/1/";
                    }
                    else if (itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")){
                        folder = "item/2/";
                    }
                    else if (itemMap.get("item_kind").toString().equals("4")){
                        folder = "item/4/";
                    }
                    else if (itemMap.get("item_kind").toString().equals("5")){
                        folder = "item/5/";
                    }

                    AssetManager assets = getResources().getAssets();
                    InputStream inputStream = assets.open(folder + itemMap.get("item_image").toString());
                    Bitmap bm = BitmapFactory.decodeStream(inputStream);
                    SoftReference<Bitmap> softRef = new SoftReference<>(bm);
                    ImageView    captainImage = (ImageView) resultItemDialog.findViewById(R.id.imageView);
                    captainImage.setImageBitmap(softRef.get());

                    inputStream.close();
                }
                catch (Exception e){
                }

                (resultItemDialog.findViewById(R.id.okButton)).setOnClickListener(resultDialogListener);
                // OK goes to resultDialogListener, which repeats the region-complete check. A win
                // that gives a treasure therefore still reaches the final reward when the count is
                // met.
                resultItemDialog.show();
            }
            else if (myojiSengokuUserData.getUnderControllAroundVillage5() + myojiSengokuUserData.getAllianceAroundVillage5() == 12){
                // 最後の装備を取得
                int appearItemId  = 208;
                String appearItemName = "愛染形前立兜";
                itemKind = "3";
                itemText = "直江兼続が所有していた兜";
                String appearItemImage = "208.png";
                String effectId     = "4";
                int effectTime   = 0;
                int effectPercent = 7;

                // アイテム選別
                Map appearItemMap = new HashMap();
                appearItemMap.put("item_id", appearItemId);
                appearItemMap.put("item_name", appearItemName);
                appearItemMap.put("item_kind", itemKind);
                appearItemMap.put("item_text", itemText);
                appearItemMap.put("item_image", appearItemImage);
                appearItemMap.put("item_effect", effectId);
                appearItemMap.put("item_effect_time", effectTime);
                appearItemMap.put("item_effect_percent", effectPercent);

                myojiSengokuUserData.insertItem(appearItemMap);

                // The region-complete event is written to the village history under type "23", at
                // the same time as the item grant.
                myojiSengokuUserData.insertVillageHistory("関東を制覇！", "23");

                // 抜擢
                int appearRank = prefs.getInt("officeRank", 0);
                // Starts with the name of the player's current rank. It becomes the name of rank
                // 284 only if the promotion below happens.
                String displayOfficeName = myojiSengokuData.getByRank(appearRank);

                // 出世
                if (prefs.getInt("officeRank", 0) < 284){
                    // Promotion only raises the rank: a stored rank below 284 is set to 284. For
                    // example, rank 300 stays 300, and the dialog then names rank 300.
                    editor.putInt("officeRank", 284);
                    editor.commit();

                    displayOfficeName = myojiSengokuData.getByRank(284);

                    // Promotion writes both a rank-history row and a village-history entry under
                    // type "13". Neither is written when no promotion happens.
                    myojiSengokuUserData.insertOfficeRankHistory(displayOfficeName, 284);
                    myojiSengokuUserData.insertVillageHistory("「" + displayOfficeName + "」に任命されました！", "13");
                }

                // Uses the same non-cancellable result dialog as the treasure branch. Its message
                // names the new item and whichever rank name displayOfficeName holds.
                Dialog resultItemDialog = new Dialog(new ContextThemeWrapper(AroundVillage5BattleActivity.this, R.style.MyDialogTheme));
                resultItemDialog.setContentView(R.layout.result_dialog);
                resultItemDialog.setTitle(null);
                resultItemDialog.setCancelable(false);
                resultItemDialog.setCanceledOnTouchOutside(false);

                TextView textView = (TextView) resultItemDialog.findViewById(R.id.titleTextView);
                textView.setText("関東を制覇！");
                textView = (TextView) resultItemDialog.findViewById(R.id.messageTextView);
                textView.setText("おめでとうございます。" + appearItemMap.get("item_name").toString() + "と官位" + displayOfficeName + "を手に入れました！\nまたいくつかの条件をクリアすると、次の地域に行けるようになります。");

                try{
                    String folder = "";
                    if (appearItemMap.get("item_kind").toString().equals("1")){
                        folder = "item/1/";
                    }
                    else if (appearItemMap.get("item_kind").toString().equals("2") || appearItemMap.get("item_kind").toString().equals("3")){
                        folder = "item/2/";
                    }
                    else if (appearItemMap.get("item_kind").toString().equals("4")){
                        folder = "item/4/";
                    }
                    else if (appearItemMap.get("item_kind").toString().equals("5")){
                        folder = "item/5/";
                    }

                    AssetManager assets = getResources().getAssets();
                    InputStream inputStream = assets.open(folder + appearItemMap.get("item_image").toString());
                    Bitmap bm = BitmapFactory.decodeStream(inputStream);
                    SoftReference<Bitmap> softRef = new SoftReference<>(bm);
                    ImageView    captainImage = (ImageView) resultItemDialog.findViewById(R.id.imageView);
                    captainImage.setImageBitmap(softRef.get());

                    inputStream.close();
                }
                catch (Exception e){
                }

                (resultItemDialog.findViewById(R.id.okButton)).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Leaving the final reward always returns to AroundVillage5Activity and
                        // finishes this activity.
                        Intent web = new Intent(AroundVillage5BattleActivity.this, AroundVillage5Activity.class);
                        startActivity(web);
                        finish();
                    }
                });
                resultItemDialog.show();
            }
            else{
                // 完了
                Intent web = new Intent(AroundVillage5BattleActivity.this, AroundVillage5Activity.class);
                // Plain win with no treasure and a count other than 12: go straight back to the
                // village list.
                startActivity(web);

                finish();
            }
        }
    };

    /**
     * OK of the treasure dialog. It repeats okListener's region-complete branch, so a treasure win
     * with the count at 12 still grants item 208 and the rank. Otherwise it returns to
     * AroundVillage5Activity.
     */
    OnClickListener resultDialogListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // 最後の装備を取得
            if (myojiSengokuUserData.getUnderControllAroundVillage5() + myojiSengokuUserData.getAllianceAroundVillage5() == 12){

                // ユーザ情報を読み込み
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
                // The editor is only used for the rank promotion below, which is committed at
                // once.
                SharedPreferences.Editor editor = prefs.edit();

                // Same item 208 definition as in okListener. The two copies must be kept
                // identical, or the two paths would grant different items.
                int appearItemId  = 208;
                String appearItemName = "愛染形前立兜";
                String itemKind = "3";
                String itemText = "直江兼続が所有していた兜";
                String appearItemImage = "208.png";
                String effectId     = "4";
                int effectTime   = 0;
                int effectPercent = 7;

                // アイテム選別
                Map appearItemMap = new HashMap();
                appearItemMap.put("item_id", appearItemId);
                appearItemMap.put("item_name", appearItemName);
                appearItemMap.put("item_kind", itemKind);
                appearItemMap.put("item_text", itemText);
                appearItemMap.put("item_image", appearItemImage);
                appearItemMap.put("item_effect", effectId);
                appearItemMap.put("item_effect_time", effectTime);
                appearItemMap.put("item_effect_percent", effectPercent);

                // Store the item, then the history, then the rank, in the same order as
                // okListener.
                myojiSengokuUserData.insertItem(appearItemMap);

                myojiSengokuUserData.insertVillageHistory("関東を制覇！", "23");

                // 抜擢
                int appearRank = prefs.getInt("officeRank", 0);
                String displayOfficeName = myojiSengokuData.getByRank(appearRank);

                // 抜擢
                if (prefs.getInt("officeRank", 0) < 284){
                    // Same rule as in okListener: only a stored rank below 284 is raised to 284.
                    editor.putInt("officeRank", 284);
                    editor.commit();

                    displayOfficeName = myojiSengokuData.getByRank(284);

                    myojiSengokuUserData.insertOfficeRankHistory(displayOfficeName, 284);
                    myojiSengokuUserData.insertVillageHistory("「" + displayOfficeName + "」に任命されました！", "13");
                }

                // Opened while the treasure dialog is still showing. Both are left behind when
                // finish() runs.
                Dialog resultItemDialog = new Dialog(new ContextThemeWrapper(AroundVillage5BattleActivity.this, R.style.MyDialogTheme));
                resultItemDialog.setContentView(R.layout.result_dialog);
                resultItemDialog.setTitle(null);
                resultItemDialog.setCancelable(false);
                resultItemDialog.setCanceledOnTouchOutside(false);

                TextView textView = (TextView) resultItemDialog.findViewById(R.id.titleTextView);
                textView.setText("関東を制覇！");
                textView = (TextView) resultItemDialog.findViewById(R.id.messageTextView);
                textView.setText("おめでとうございます。" + appearItemMap.get("item_name").toString() + "と官位" + displayOfficeName + "を手に入れました！\nまたいくつかの条件をクリアすると、次の地域に行けるようになります。");

                try{
                    String folder = "";
                    if (appearItemMap.get("item_kind").toString().equals("1")){
                        folder = "item/1/";
                    }
                    else if (appearItemMap.get("item_kind").toString().equals("2") || appearItemMap.get("item_kind").toString().equals("3")){
                        folder = "item/2/";
                    }
                    else if (appearItemMap.get("item_kind").toString().equals("4")){
                        folder = "item/4/";
                    }
                    else if (appearItemMap.get("item_kind").toString().equals("5")){
                        folder = "item/5/";
                    }

                    AssetManager assets = getResources().getAssets();
                    InputStream inputStream = assets.open(folder + appearItemMap.get("item_image").toString());
                    Bitmap bm = BitmapFactory.decodeStream(inputStream);
                    SoftReference<Bitmap> softRef = new SoftReference<>(bm);
                    ImageView    captainImage = (ImageView) resultItemDialog.findViewById(R.id.imageView);
                    captainImage.setImageBitmap(softRef.get());

                    inputStream.close();
                }
                catch (Exception e){
                }

                (resultItemDialog.findViewById(R.id.okButton)).setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Like the other exits, this starts AroundVillage5Activity and finishes
                        // the battle screen.
                        Intent web = new Intent(AroundVillage5BattleActivity.this, AroundVillage5Activity.class);
                        startActivity(web);
                        finish();
                    }
                });
                resultItemDialog.show();
            }
            else{
                // Count other than 12 after a treasure: return to the village list.
                Intent web = new Intent(AroundVillage5BattleActivity.this, AroundVillage5Activity.class);
                startActivity(web);
                finish();
            }
        }
    };

    /**
     * Tapping the player's summary opens a dialog that lists every equipped item, with image,
     * name, count and text. Closing it leaves the battle screen unchanged.
     */
    OnClickListener itemListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // The list is read again when the dialog opens, so it reflects the current equipment
            // rather than what onCreate loaded.
            final List details = myojiSengokuUserData.getFitItems();

            // Custom Dialog
            final Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage5BattleActivity.this, R.style.MyDialogTheme));
            dialog.setContentView(R.layout.ine_history_dialog);
            dialog.setTitle("装備中アイテム");

            ListView listView = (ListView) dialog.findViewById(R.id.listView);
            final LayoutInflater inflater = (LayoutInflater) AroundVillage5BattleActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The adapter works directly on the list. Positions are indexes into it and double as
            // item ids.
            listView.setAdapter(new BaseAdapter(){
                @Override
                public int getCount() {
                    return details.size();
                }
                @Override
                public Object getItem(int position) {
                    return details.get(position);
                }
                @Override
                public long getItemId(int position) {
                    return position;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A new row is inflated on every call and convertView is not reused. This is
                    // simple but costs more for long lists.
                    convertView = inflater.inflate(R.layout.ine_history_list, null);

                    ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
                    TextView  nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                    TextView  descTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);

                    Map map = (Map) details.get(position);

                    // Same folder mapping as in the result dialogs. Kind 6 has no folder here, so
                    // its image name is opened from the assets root.
                    try{
                        String folder = "";
                        if (map.get("item_kind").toString().equals("1")){
                            folder = "item/1/";
                        }
                        else if (map.get("item_kind").toString().equals("2") || map.get("item_kind").toString().equals("3")){
                            folder = "item/2/";
                        }
                        else if (map.get("item_kind").toString().equals("4")){
                            folder = "item/4/";
                        }
                        else if (map.get("item_kind").toString().equals("5")){
                            folder = "item/5/";
                        }

                        AssetManager assets = getResources().getAssets();
                        InputStream inputStream = assets.open(folder + map.get("item_image").toString());
                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        SoftReference<Bitmap> softRef = new SoftReference<>(bm);
                        image.setImageBitmap(softRef.get());

                        inputStream.close();
                    }
                    catch (Exception e){
                        // 商品画像の設定は失敗しても、続行
                    }

                    // The count uses locale grouping. For example, 1200 shows as "x1,200" in
                    // locales that group digits with commas.
                    NumberFormat format = NumberFormat.getNumberInstance();
                    nameTextView.setText(map.get("item_name").toString() + " x" + format.format(Integer.parseInt(map.get("item_count").toString())));
                    descTextView.setText(map.get("item_text").toString());

                    return convertView;
                }
            });

            // Close button
            (dialog.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; nothing is written.
                    dialog.dismiss();
                }
            });

            // The dialog is shown and can be cancelled, unlike the result dialogs.
            dialog.show();
        }
    };
}
