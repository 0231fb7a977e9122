/*
 * Runs a turn-based fight between the player's village and the neighbouring village described by
 * the map passed in the launching Intent. onCreate loads the database helpers and sounds, then
 * fills the intro screen with the enemy's equipment names and the player's equipped-item icons.
 * The start button builds two shrinking gauge bars and a message box, then starts a timer that
 * posts battle() to the main thread every 1.5 seconds. battle() alternates player and enemy blows
 * until one gauge reaches zero. A win records the conquest, adds 40,000 points and shows share
 * buttons and an OK button that grants rewards; a loss removes residents and shows dialogs before
 * returning to the village list.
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
import android.widget.LinearLayout;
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
 * 周辺村との戦闘画面Activity
 *
 */
public class AroundVillage7BattleActivity extends TemplateActivity {

    int attackLabelAnimationCount;

    /**
     * Hit sound played on every blow in battle() when sound is enabled; onDestroy releases it and
     * sets it to null, and every start() call checks for null first.
     */
    MediaPlayer shortSoundHit;
    /**
     * Victory sound, played once when the enemy gauge empties; released and nulled in onDestroy
     * like the hit sound.
     */
    MediaPlayer shortSoundWin;

    // DB
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase myojiSengokuDataDb;
    /**
     * User-data helper through which equipped items, item effects, population, residents, conquest
     * records, histories and owned items are all read and written.
     */
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;

    /**
     * Row describing the target village, taken from the Intent extra. The code reads the keys
     * country_name, fit_item_id, around_id, myoji, power and treasure_item_id, each through
     * toString(), so every one of them must be present.
     */
    Map aroundVillageMap;
    /**
     * Message box created by startListener and rewritten by battle() on every blow, so battle()
     * depends on the start button having been pressed first.
     */
    TextView attackTextView;

    /**
     * Red bar whose pixel width is the enemy's remaining strength. It starts 200 dp wide, and
     * battle() swaps in narrower layout params after each player hit until the width reaches 0.
     */
    View enemyGaugeView;
    /**
     * Blue bar holding the player's remaining strength, shrunk by battle() on the enemy's turns
     * exactly as the red bar is on the player's.
     */
    View villageGaugeView;

    /**
     * Display density from DisplayMetrics; every dp size, margin and damage roll in this class is
     * multiplied by it to get pixels.
     */
    float scaledDensity;

    int enemyImageWrapAnimationCount;

    /**
     * Attack bonus in percent from the equipped items, read once in onCreate. A value of 20 adds
     * 20% of the base damage to each player hit.
     */
    double itemEffectOffense;
    /**
     * Defence bonus in percent from the equipped items, read once in onCreate. It removes that
     * share of the base damage from each enemy hit.
     */
    double itemEffectDefense;

    /**
     * The task and the timer are created together by startListener. mTimer is cancelled and set to
     * null when either gauge empties or in onDestroy, and the null checks make the cancel happen
     * only once.
     */
    MyTimerTask timerTask = null;
    Timer mTimer = null;
    /**
     * Created on the main thread together with the Activity, so runnables posted from the timer
     * thread run battle() where the views may be changed.
     */
    Handler mHandler = new Handler();

    /**
     * Even values mean a player blow and odd values an enemy blow. It is set to 0 in onCreate and
     * incremented after each blow.
     */
    int turn;
    /**
     * Flat number of pixels added to each player hit after the percentage adjustments; it starts
     * at 0.
     */
    int rareBonus = 0;

    /**
     * Activity初期生成処理
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     **/
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面表示
        setContentView(R.layout.around_village7_battle);

        // Intentの引数取得
        if (getIntent().getExtras() != null) {

            // With extras present but no village map, the screen has nothing to show, so it
            // reopens the village list and returns before any field is read.
            if (getIntent().getExtras().get("aroundVillageMap") == null) {
                startActivity(new Intent(this, AroundVillage7Activity.class));
                finish();
                return;
            } else {
                // The map comes back as a raw Serializable, and this unchecked cast is the reason
                // for the SuppressWarnings annotation on onCreate.
                aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");
            }
        }

        // DB
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        // Both helpers are singletons built with the asset manager; only readable handles are
        // opened here, while writes in battle() and the listeners go through the helper methods.
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources()
                .getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

        // 効果音
        shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
        // MediaPlayer.create returns null when a sound cannot be prepared, and the later playback
        // code relies on the null checks to cope with that.
        shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

        // Preferences file named by R.string.prefs_name. "myoji" holds the player's family name,
        // "music" set to "1" (the default) enables sound effects, and battle() writes "battleTime"
        // here.
        SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(),
                MODE_PRIVATE);

        TextView textView = (TextView) findViewById(R.id.titleTextView);
        textView.setText(aroundVillageMap.get("country_name").toString() + "に攻め込みました");

        // fit_item_id is a comma-separated list of item IDs, for example "3,17" becomes
        // ["3","17"]. Splitting an empty string yields one empty element, which is why both
        // conditions below are tested.
        String[] equipItems = aroundVillageMap.get("fit_item_id").toString().split(",");
        String equipItemsStr = "装備なし";

        if (equipItems.length == 0 || equipItems[0].length() == 0) {
            equipItemsStr = "装備なし";
        } else {
            equipItemsStr = "";
            // Joins the names of the first four IDs with spaces and appends "など" once at the
            // fifth. Six IDs A to F give "A B C D など". Each ID must parse as an integer, or
            // parseInt throws.
            for (int i = 0; i < equipItems.length; i++) {
                if (i < 4) {
                    String tmpStr = myojiSengokuData
                            .getItem(Integer.parseInt(equipItems[i].toString())).get("item_name")
                            .toString();
                    equipItemsStr += tmpStr + " ";
                } else if (i == 4) {
                    equipItemsStr += "など";
                }
            }
        }
        FontFitTextView textEnemyView = (FontFitTextView) findViewById(R.id.enemyTextView);
        textEnemyView.setText("敵の情報:" + equipItemsStr);

        // The variable is reused for the player's own line. When the player has equipped items it
        // stays empty, because the loop below shows icons instead of names.
        equipItemsStr = "";
        List items = myojiSengokuUserData.getFitItems();

        if (items.size() == 0) {
            equipItemsStr = "装備なし";
        } else {

            // 保持アイテムループ
            int i = 0;
            for (int j = 0; j < items.size(); j++) {
                Map record = (Map) items.get(j);

                // Only the first four equipped items get an icon, placed in list order into the
                // four fixed ImageViews; later items are not shown.
                if (j < 4) {
                    try {
                        InputStream in;
                        String imageFile = "";
                        // The asset folder depends on item_kind: kinds 2 and 3 share item/2/, and
                        // a kind not listed leaves the prefix empty, so the file is opened from
                        // the asset root.
                        if (record.get("item_kind").toString().equals("1")) {
                            imageFile = "item/1/";
                        } else if (record.get("item_kind").toString().equals("2")
                                || record.get("item_kind").toString().equals("3")) {
                            imageFile = "item/2/";
                        } else if (record.get("item_kind").toString().equals("4")) {
                            imageFile = "item/4/";
                        } else if (record.get("item_kind").toString().equals("5")) {
                            imageFile = "item/5/";
                        } else if (record.get("item_kind").toString().equals("6")) {
                            imageFile = "item/6/";
                        }
                        in = getResources().getAssets().open(imageFile + record.get("item_image").toString());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // The bitmap is wrapped in a SoftReference and read straight back; from
                        // setImageBitmap onward the ImageView holds it strongly.
                        SoftReference softReference = new SoftReference(bitmap);

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                (int) (30 * scaledDensity), (int) (30 * scaledDensity));
                        lp.gravity = Gravity.TOP | Gravity.LEFT;
                        lp.setMargins((int) ((125 + i * 30) * scaledDensity),
                                (int) (15 * scaledDensity), 0, 0);

                        // The stream is closed only after decoding. An exception while opening or
                        // decoding skips the close and the icon, prints the trace, and still lets
                        // i advance for the next item.
                        in.close();

                        if (j == 0) {
                            ImageView imageView = (ImageView) findViewById(R.id.itemImageView1);
                            imageView.setImageBitmap((Bitmap) softReference.get());
                        } else if (j == 1) {
                            ImageView imageView = (ImageView) findViewById(R.id.itemImageView2);
                            imageView.setImageBitmap((Bitmap) softReference.get());
                        } else if (j == 2) {
                            ImageView imageView = (ImageView) findViewById(R.id.itemImageView3);
                            imageView.setImageBitmap((Bitmap) softReference.get());
                        } else if (j == 3) {
                            ImageView imageView = (ImageView) findViewById(R.id.itemImageView4);
                            imageView.setImageBitmap((Bitmap) softReference.get());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }
        }
        // Player line: family name from the preferences plus either "装備なし" or the empty string
        // left above; tapping it opens the equipped-item dialog.
        TextView textVillageView = (TextView) findViewById(R.id.villageTextView);
        textVillageView
                .setText(settings.getString("myoji", "") + "家の情報:" + equipItemsStr);

        // Starting at 0 makes the first blow the player's.
        turn = 0;


        try {
            ImageView imageView = (ImageView) findViewById(R.id.enemyImageView);
            // The enemy portrait path is built from around_id, so around_id 3 loads
            // commander7/aroundVillageEnemy7_3.png. If loading fails, the trace is printed and the
            // layout's default image stays.
            InputStream in = getResources().getAssets().open("commander7/aroundVillageEnemy7_" + aroundVillageMap.get("around_id").toString() + ".png");

            Bitmap bitmap = BitmapFactory.decodeStream(in);
            SoftReference softReference = new SoftReference(bitmap);
            imageView.setImageBitmap((Bitmap) softReference.get());
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both effects are read once here and used for the strength display below and for every
        // damage roll in battle().
        itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();
        itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();

        // 実力星表示
        ImageView starImageView1 = (ImageView) findViewById(R.id.star1ImageView);

        textView = (FontFitTextView) findViewById(R.id.powerRateTextView);
        // Shows ceil((defence + offense) / 5) as a multiplier. Defence 12 and offense 9 give 21 /
        // 5 = 4.2, displayed as "x 5"; zero effects give "x 0".
        textView.setText("x " + Integer.toString((int) Math.ceil((itemEffectDefense + itemEffectOffense) / 5.0)));


        // Village 8 gets its own background image; every other village keeps the layout default.
        if (Integer.parseInt(aroundVillageMap.get("around_id").toString()) == 8) {
            LinearLayout linLayout = (LinearLayout) findViewById(R.id.linearLayout1);
            linLayout.setBackgroundResource(R.drawable.around_village_battle_back7);
        }

        // 画面密度
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // From here on, dp values are converted by multiplying by this density, e.g. 200 dp
        // becomes 400 px at density 2.0.
        scaledDensity = metrics.density;

        // 戦うボタン
        Button startButton = (Button) this.findViewById(R.id.startButton);
        // Pressing the button builds the battle overlay and starts the timer; see startListener.
        startButton.setOnClickListener(startListener);

        // The player information line acts as a button that lists the currently equipped items.
        textVillageView.setOnClickListener(itemListener);


    }

    /**
     * Activity Resume生成処理
     *
     * @see android.app.Activity#onResume()
     **/
    @Override
    protected void onResume() {
        super.onResume();

        // Starts the battle music each time the screen comes to the front. onPause below only
        // marks the music for stopping.
        BgmManager mgrInst = BgmManager.newIntance(this);
        mgrInst.playSound(R.raw.samurai_sword);
    }

    /**
     * Activity Pause処理
     *
     * @see android.app.Activity#onPause()
     **/
    @Override
    protected void onPause() {
        super.onPause();
        // Only sets the STOP_REQUESTED mode; onStop performs the actual stop if the mode is still
        // STOP_REQUESTED at that point.
        BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }

    /**
     * Activity Destroy生成処理
     *
     * @see android.app.Activity#onDestroy()
     **/
    @Override
    public void onDestroy() {
        // Cancelling the timer stops further ticks from being scheduled. Releasing the players and
        // setting them to null makes the null guards in battle() skip playback.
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
     * Activity Start生成処理
     *
     * @see android.app.Activity#onStart()
     **/
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Activity Stop生成処理
     *
     * @see android.app.Activity#onStop()
     **/
    @Override
    public void onStop() {
        super.onStop();
        // playSound(-1) is the stop call. It runs only when the request from onPause is still
        // pending, so a mode changed between the two callbacks leaves the music alone.
        if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
            BgmManager.newIntance(this).playSound(-1);
        }
    }

    /**
     * Activity 戻るキー 無効
     *
     * @see android.app.Activity#onBackPressed()
     **/
    @Override
    public void onBackPressed() {

    }

    /**
     * Activity タイマー
     *
     * @see java.util.TimerTask()
     **/
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's background thread. Each tick posts a separate runnable to mHandler,
         * so battle() and all its view changes run on the main thread.
         */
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
     * 戦うボタンリスナー
     */
    OnClickListener startListener = new OnClickListener() {
        // Turns the intro screen into the battle screen: hides the intro views, adds both gauges,
        // their labels and the message box to the frame, then starts the timer.
        public void onClick(View v) {

            SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(),
                    MODE_PRIVATE);

            TextView tView = (TextView) findViewById(R.id.titleTextView);
            tView.setVisibility(View.INVISIBLE);
            FontFitTextView fView = (FontFitTextView) findViewById(R.id.enemyTextView);
            fView.setVisibility(View.INVISIBLE);
            FrameLayout fLayout = (FrameLayout) findViewById(R.id.villageFrameLayout);
            fLayout.setVisibility(View.INVISIBLE);

            Button sButton = (Button) AroundVillage7BattleActivity.this
                    .findViewById(R.id.startButton);
            // Hiding the start button keeps it from being pressed again, which would otherwise
            // create a second timer and a second set of gauges.
            sButton.setVisibility(View.INVISIBLE);

            // gauge setting
            enemyGaugeView = new View(AroundVillage7BattleActivity.this);
            enemyGaugeView.setBackgroundColor(Color.RED);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int) (200 * scaledDensity), (int) (20 * scaledDensity));
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.setMargins((int) (60 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
            enemyGaugeView.setLayoutParams(lp);

            villageGaugeView = new View(AroundVillage7BattleActivity.this);
            villageGaugeView.setBackgroundColor(Color.BLUE);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    (int) (200 * scaledDensity), (int) (20 * scaledDensity));
            lp2.gravity = Gravity.TOP | Gravity.LEFT;
            lp2.setMargins((int) (60 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
            villageGaugeView.setLayoutParams(lp2);

            // The views are added on top of each other in order, so the gauges, labels and message
            // box are drawn over the layout's existing content.
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
            frameLayout.addView(enemyGaugeView);
            frameLayout.addView(villageGaugeView);

            // enemy gauge label
            TextView tableText = new TextView(AroundVillage7BattleActivity.this);
            FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                    (int) (260 * scaledDensity), (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (30 * scaledDensity), (int) (20 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText("敵:" + aroundVillageMap.get("myoji"));

            frameLayout.addView(tableText);

            tableText = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (80 * scaledDensity),
                    (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (60 * scaledDensity), (int) (40 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText("戦闘力");

            frameLayout.addView(tableText);

            tableText = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (30 * scaledDensity),
                    (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (30 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText("0%");

            frameLayout.addView(tableText);

            tableText = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (50 * scaledDensity),
                    (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (270 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText("100%");

            frameLayout.addView(tableText);

            // village gauge label
            tableText = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (260 * scaledDensity),
                    (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (30 * scaledDensity), (int) (360 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText(settings.getString("myoji", "") + "家");

            frameLayout.addView(tableText);

            tableText = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (80 * scaledDensity),
                    (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (60 * scaledDensity), (int) (380 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText("戦闘力");

            frameLayout.addView(tableText);

            tableText = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (30 * scaledDensity),
                    (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (30 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText("0%");

            frameLayout.addView(tableText);

            tableText = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (50 * scaledDensity),
                    (int) (20 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (270 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
            tableText.setLayoutParams(lp3);
            tableText.setText("100%");
            frameLayout.addView(tableText);

            // Message box placed at 280 dp, between the two gauges, with the attack_back frame;
            // battle() writes who struck into it.
            attackTextView = new TextView(AroundVillage7BattleActivity.this);
            lp3 = new FrameLayout.LayoutParams((int) (240 * scaledDensity),
                    (int) (60 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (40 * scaledDensity), (int) (280 * scaledDensity), 0, 0);
            attackTextView.setLayoutParams(lp3);
            attackTextView.setBackgroundResource(R.drawable.attack_back);
            frameLayout.addView(attackTextView);

            timerTask = new MyTimerTask();
            mTimer = new Timer(true);

            // The Timer was created with a daemon thread. The first battle() is posted after 1
            // second and later ones every 1.5 seconds, using fixed-delay scheduling.
            mTimer.schedule(timerTask, 1000, 1500);
        }
    };

    /**
     * 戦う処理
     */
    void battle() {

        // Performs one blow per tick: it shrinks one gauge, plays the hit sound, advances the
        // turn, then ends the fight if either side's width reached 0. The battle time is saved
        // with commit on every tick, so the latest blow's time is always stored.
        SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(),
                MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // 戦闘時刻を記録
        editor.putLong("battleTime", System.currentTimeMillis());
        editor.commit();

        // Enemy hits grow by population / 20 percent once the village has more than 100 people. A
        // population of 400 gives 20%, and 100 or fewer gives 0.
        int population = myojiSengokuUserData.getPopulation();
        int populationBonus = 0;
        if (population > 100) {
            populationBonus = population / 20;
        }

        // Both widths start as the current widths, so only the side hit this turn changes;
        // getWidth() reports the width from the last layout pass.
        int nowEnemy = enemyGaugeView.getWidth();
        int nowVillage = villageGaugeView.getWidth();
        int baraAttack = 0;

        //  battle
        if (turn % 2 == 0) {
            attackTextView.setText("　" + settings.getString("myoji", "")
                    + "家の攻撃\n　敵にダメージを与えた");
            enemyImageWrapAnimationCount = 0;

            // Player hit: a random base of 0 to 50 dp, plus the offence percent, minus the enemy's
            // power percent, plus rareBonus. At density 2, a roll of 30 gives base 60; offence 20
            // makes it 72, and power 10 makes it 66. Integer division truncates at each step.
            double dbDamage = Math.random() * 50;
            int baseDamage = (int) (dbDamage * scaledDensity);
            int damage = baseDamage + (int) (baseDamage * itemEffectOffense / 100);
            damage = damage
                    - baseDamage * Integer.parseInt(aroundVillageMap.get("power").toString()) / 100;

            // アイテムのレア度補正
            damage += rareBonus;

            // Clamping to the current width keeps the new width from going negative, so a
            // finishing blow leaves exactly 0 and triggers the win check.
            if (damage > enemyGaugeView.getWidth()) {
                damage = enemyGaugeView.getWidth();
            }

            nowEnemy = enemyGaugeView.getWidth() - damage;

            // The width lives in the layout params, so a new set is built; its margins must match
            // the 60/60 dp used by startListener, or the bar would move.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    enemyGaugeView.getWidth() - damage, (int) (20 * scaledDensity));
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.setMargins((int) (60 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
            enemyGaugeView.setLayoutParams(lp);

            enemyGaugeView.invalidate();
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            // The hit sound plays only when the "music" preference is "1", which is also its
            // default when unset.
            if (shortSoundHit != null
                    && settings.getString("music", "1").equals("1")) {
                shortSoundHit.start();
            }
        } else {
            attackTextView.setText("　" + aroundVillageMap.get("myoji").toString()
                    + "の攻撃\n　敵からダメージを受けた");
            enemyImageWrapAnimationCount = 0;

            // Enemy hit: a random base of 0 to 55 dp, minus the defence percent, plus the
            // population-bonus percent, plus the enemy's power percent. At density 2, a roll of 40
            // gives base 80; defence 15 makes it 68, bonus 20 makes it 84, and power 10 makes it
            // 92.
            double dbDamage = Math.random() * 55.0;
            int baseDamage = (int) (dbDamage * scaledDensity);
            int damage = baseDamage - (int) (baseDamage * itemEffectDefense / 100);
            damage += populationBonus * baseDamage / 100;
            damage += baseDamage * Integer.parseInt(aroundVillageMap.get("power").toString())
                    / 100;
            // Clamped to the current width for the same reason as the player's hit, so the loss
            // check sees exactly 0.
            if (damage > villageGaugeView.getWidth()) {
                damage = villageGaugeView.getWidth();
            }

            nowVillage = villageGaugeView.getWidth() - damage;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    villageGaugeView.getWidth() - damage, (int) (20 * scaledDensity));
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.setMargins((int) (60 * scaledDensity), (int) (400 * scaledDensity), 0, 0);
            villageGaugeView.setLayoutParams(lp);

            villageGaugeView.invalidate();
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (shortSoundHit != null
                    && settings.getString("music", "1").equals("1")) {
                shortSoundHit.start();
            }
        }
        // The turn advances after either branch, so player and enemy blows strictly alternate.
        turn++;

        // Only one gauge changes per call, so at most one of these two end checks can newly become
        // true on a given tick.
        if (nowEnemy <= 0) {
            // Stopping the timer here means no further ticks are scheduled after the result is
            // shown.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (shortSoundWin != null
                    && settings.getString("music", "1").equals("1")) {
                shortSoundWin.start();
            }

            // Victory panel, 240 × 220 dp, holding the message, three share buttons and the OK
            // button that leads on to the rewards.
            FrameLayout abFrameLayout = new FrameLayout(this);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int) (240 * scaledDensity), (int) (220 * scaledDensity));
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.setMargins((int) (40 * scaledDensity), (int) (100 * scaledDensity), 0, 0);
            abFrameLayout.setLayoutParams(lp);
            abFrameLayout.setBackgroundResource(R.drawable.attack_back);

            TextView textView = new TextView(this);
            FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                    (int) (240 * scaledDensity), (int) (220 * scaledDensity));
            lp3.gravity = Gravity.TOP | Gravity.LEFT;
            lp3.setMargins((int) (20 * scaledDensity), (int) (10 * scaledDensity), 0, 0);
            textView.setLayoutParams(lp3);
            textView.setText("戦いに勝利!!40,000稲獲得");
            abFrameLayout.addView(textView);

            // The three share buttons sit in one row at x = 20, 100 and 180 dp inside the panel
            // and are wired to tweetListener, facebookListener and lineListener.
            ImageButton imageButton = new ImageButton(this);
            FrameLayout.LayoutParams lplay = new FrameLayout.LayoutParams(
                    (int) (40 * scaledDensity), (int) (40 * scaledDensity));
            lplay.gravity = Gravity.TOP | Gravity.LEFT;
            lplay.setMargins((int) (20 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
            imageButton.setLayoutParams(lplay);
            imageButton.setPadding(0, 0, 0, 0);
            imageButton.setBackgroundResource(0);
            imageButton.setImageResource(R.drawable.twitter);
            imageButton.setOnClickListener(tweetListener);
            abFrameLayout.addView(imageButton);

            imageButton = new ImageButton(this);
            lplay = new FrameLayout.LayoutParams((int) (40 * scaledDensity),
                    (int) (40 * scaledDensity));
            lplay.gravity = Gravity.TOP | Gravity.LEFT;
            lplay.setMargins((int) (100 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
            imageButton.setLayoutParams(lplay);
            imageButton.setPadding(0, 0, 0, 0);
            imageButton.setBackgroundResource(0);
            imageButton.setImageResource(R.drawable.facebook);
            imageButton.setOnClickListener(facebookListener);
            abFrameLayout.addView(imageButton);

            imageButton = new ImageButton(this);
            lplay = new FrameLayout.LayoutParams((int) (40 * scaledDensity),
                    (int) (40 * scaledDensity));
            lplay.gravity = Gravity.TOP | Gravity.LEFT;
            lplay.setMargins((int) (180 * scaledDensity), (int) (60 * scaledDensity), 0, 0);
            imageButton.setLayoutParams(lplay);
            imageButton.setPadding(0, 0, 0, 0);
            imageButton.setBackgroundResource(0);
            imageButton.setImageResource(R.drawable.line);
            imageButton.setOnClickListener(lineListener);
            abFrameLayout.addView(imageButton);

            // OK hands control to okListener, which grants the treasure or checks for full control
            // before leaving the screen.
            Button aButton = new Button(this);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    (int) (200 * scaledDensity), (int) (40 * scaledDensity));
            lp2.gravity = Gravity.TOP | Gravity.LEFT;
            lp2.setMargins((int) (20 * scaledDensity), (int) (160 * scaledDensity), 0, 0);
            aButton.setLayoutParams(lp2);
            aButton.setText("OK");
            aButton.setOnClickListener(okListener);
            aButton.setBackgroundResource(R.drawable.button_white);
            abFrameLayout.addView(aButton);

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
            frameLayout.addView(abFrameLayout);

            // Stores the village's around_id and name with status "2", then adds a history entry
            // with code "21" naming the conquered family.
            myojiSengokuUserData.insertAroundVillage7(
                    Integer.parseInt(aroundVillageMap.get("around_id").toString()),
                    aroundVillageMap.get("myoji").toString(), "2");
            myojiSengokuUserData.insertVillageHistory(
                    aroundVillageMap.get("myoji").toString() + "を制圧しました!!", "21");

            // Reads the stored point total through IneCrypt, adds 40,000 and writes it back, so
            // 12,000 becomes 52,000. The grant is then logged as a history row of type "6"
            // together with the new total.
            long insert_point = IneCrypt.getInePoints(this);
            long price = 40000;
            insert_point = insert_point + price;
            IneCrypt.setInePoints(this, insert_point);
            myojiSengokuUserData.insertIneUseHistory("6", "制圧特典", "", "ine2.png", price,
                    insert_point);
        } else if (nowVillage <= 0) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            // 有名な苗字以外の住人を選ぶ
            Map awayPopulationMap = null;
            // Residents are drawn again, leaving out the famous ones drawn, until one has a
            // surname that is not famous, so famous families are never the ones taken away. When
            // nobody is left, the map stays null.
            List<String> famousMyoji = new ArrayList<String>();
            while (awayPopulationMap == null) {
                awayPopulationMap = myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
                if (awayPopulationMap.isEmpty()) {
                    awayPopulationMap = null;
                    break;
                }
                if (myojiSengokuData.getMyojiFamous(awayPopulationMap.get("myoji").toString())) {
                    famousMyoji.add(awayPopulationMap.get("myoji").toString());
                    awayPopulationMap = null;
                }
            }

            // Final copy of the chosen resident so the dialog listeners can read it; it is null
            // when no family could be chosen.
            final Map tmpMap = awayPopulationMap;

            // 攻撃での人口変動
            if (tmpMap != null) {
                // A family larger than 20 loses 10 to 14 people and remains. A smaller family is
                // deleted and the reported count is its whole population: a family of 25 loses for
                // example 12, while a family of 8 loses all 8.
                baraAttack = Integer.parseInt(tmpMap.get("population").toString());

                if (Integer.parseInt(tmpMap.get("population").toString()) > 20) {
                    baraAttack = 10 + (int) (Math.random() * 5);
                    myojiSengokuUserData.decreaseResident(tmpMap.get("myoji").toString(),
                            baraAttack);
                } else {
                    myojiSengokuUserData.deleteMyoji(tmpMap.get("myoji").toString());

                }
            }

            // Final copy of the number taken, for the second dialog's message.
            final int baraCount = baraAttack;

            String messageStr = "次回の戦いに向け、装備を強化してください！";

            // Both defeat dialogs are non-cancelable. The only way back to the village screen is
            // through the second OK, or the first when nobody was taken.
            new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage7BattleActivity.this,
                    R.style.MyDialogTheme))
                    .setCancelable(false)
                    .setTitle("戦いに敗北・・・")
                    .setMessage(messageStr)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                // With nobody taken, the first OK goes straight back to the
                                // village list; otherwise it opens a second dialog saying how many
                                // people of which family were taken.
                                public void onClick(DialogInterface dialog, int which) {
                                    if (tmpMap == null) {
                                        Intent intent = new Intent(AroundVillage7BattleActivity.this,
                                                AroundVillage7Activity.class);
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }

                                    new AlertDialog.Builder(new ContextThemeWrapper(
                                            AroundVillage7BattleActivity.this,
                                            R.style.MyDialogTheme))
                                            .setCancelable(false)
                                            .setTitle("")
                                            .setMessage(
                                                    tmpMap.get("myoji").toString() + "家"
                                                            + baraCount + "人が連れ去られました")
                                            .setNegativeButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // The second OK reopens the village list and closes
                                                            // this screen.
                                                            Intent intent = new Intent(AroundVillage7BattleActivity.this,
                                                                    AroundVillage7Activity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    }).show()
                                            .setCanceledOnTouchOutside(false);

                                }
                            }).show()
                    .setCanceledOnTouchOutside(false);

        }
    }


    /**
     * 装備中アイテムリスナー
     */
    OnClickListener itemListener = new OnClickListener() {
        // Reloads the equipped items on every tap, so the list is current, and shows them in a
        // dialog that uses the ine_history layouts.
        public void onClick(View v) {
            // 所持アイテム表示ダイアログ
            List items = myojiSengokuUserData.getFitItems();

            final Dialog metaDialog = new Dialog(new ContextThemeWrapper(
                    AroundVillage7BattleActivity.this,
                    R.style.MyDialogTheme));
            metaDialog.setContentView(R.layout.ine_history_dialog);
            metaDialog.setTitle("装備中アイテム");

            ListView listView = (ListView) metaDialog.findViewById(R.id.listView);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final List list = items;
            BaseAdapter adapter = new BaseAdapter() {

                // The adapter simply serves the list of item maps: position is the ID and
                // list.size() is the count.
                public Object getItem(int position) {
                    return list.get(position);
                }

                public long getItemId(int position) {
                    return position;
                }

                public int getCount() {
                    return list.size();
                }

                // Inflates a fresh row on every call rather than reusing convertView; each row
                // shows the icon, the name with its count, and the item text.
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = inflater.inflate(R.layout.ine_history_list, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    TextView tNameText = (TextView) view.findViewById(R.id.nameTextView);
                    TextView tMessageText = (TextView) view
                            .findViewById(R.id.descriptionTextView);
                    Map rest = (Map) list.get(position);

                    try {
                        InputStream in;
                        String imageFile = "";
                        // Same kind-to-folder mapping as the icons on the intro screen for kinds 1
                        // to 5. A failed image load is ignored, and the row stays without an icon.
                        if (rest.get("item_kind").toString().equals("1")) {
                            imageFile = "item/1/";
                        } else if (rest.get("item_kind").toString().equals("2")
                                || rest.get("item_kind").toString().equals("3")) {
                            imageFile = "item/2/";
                        } else if (rest.get("item_kind").toString().equals("4")) {
                            imageFile = "item/4/";
                        } else if (rest.get("item_kind").toString().equals("5")) {
                            imageFile = "item/5/";
                        }
                        in = getResources().getAssets()
                                .open(imageFile + rest.get("item_image").toString());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        SoftReference softReference = new SoftReference(bitmap);
                        imageView.setImageBitmap((Bitmap) softReference.get());
                        in.close();
                    } catch (Exception e) {

                    }

                    // The count is formatted with the default locale's digit grouping, so 1200
                    // shows as "1,200" where the comma is the group separator.
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    tNameText.setText(rest.get("item_name").toString() + " x"
                            + nf.format(Integer.parseInt(rest.get("item_count").toString())));
                    tMessageText.setText(rest.get("item_text").toString());

                    return view;
                }
            };

            listView.setAdapter(adapter);

            // The only explicit way to close the list is this OK button, which dismisses the
            // dialog.
            View aButton = metaDialog.findViewById(R.id.okButton);
            aButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    metaDialog.dismiss();
                }
            });

            metaDialog.show();

        }
    };

    /**
     * OKボタンリスナー
     */
    OnClickListener okListener = new OnClickListener() {
        // Runs when the victory panel's OK is pressed. A non-zero treasure_item_id grants that
        // item and shows it; zero skips straight to the full-control check.
        public void onClick(View v) {

            SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(),
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            int uaItemId = Integer.parseInt(aroundVillageMap.get("treasure_item_id").toString());
            if (uaItemId != 0) {
                // アイテム獲得処理
                Map item = new HashMap<String, Object>();
                // IDs up to 173 are read from the master data. IDs 200, 201 and 202 are built here
                // with the same keys (name, kind, text, image, effect, effect time and percent)
                // that insertItem receives.
                if(uaItemId <=173) {
                	item = myojiSengokuData.getItem(uaItemId);
                }else if(uaItemId == 200) {
                    item.put("item_id", 200);
                    item.put("item_name", "十字架");
                    item.put("item_kind", "5");
                    item.put("item_text", "キリシタンの十字架");
                    item.put("item_image", "200.png");
                    item.put("item_effect", "22");
                    item.put("item_effect_time", 0);
                    item.put("item_effect_percent", 100);
                }else if(uaItemId == 201) {
                    item.put("item_id", 201);
                    item.put("item_name", "龍造寺の銃");
                    item.put("item_kind", "2");
                    item.put("item_text", "龍造寺家の銃");
                    item.put("item_image", "201.png");
                    item.put("item_effect", "3");
                    item.put("item_effect_time", 0);
                    item.put("item_effect_percent", 6);
                }else if(uaItemId == 202) {
                    item.put("item_id", 202);
                    item.put("item_name", "阿古蛇形兜");
                    item.put("item_kind", "3");
                    item.put("item_text", "島津義弘が所有していた兜");
                    item.put("item_image", "202.png");
                    item.put("item_effect", "4");
                    item.put("item_effect_time", 0);
                    item.put("item_effect_percent", 8);
                }
                //所持アイテム追加
                myojiSengokuUserData.insertItem(item);


                
                // アイテム表示
                final Dialog metaDialog = new Dialog(new ContextThemeWrapper(
                        AroundVillage7BattleActivity.this, R.style.MyDialogTheme));
                // The dialog cannot be cancelled or dismissed by touching outside it; its OK,
                // handled by resultDialogListener, is the only way on.
                metaDialog.setContentView(R.layout.result_dialog);
                metaDialog.setTitle(null);
                metaDialog.setCancelable(false);
                metaDialog.setCanceledOnTouchOutside(false);

                
                TextView tView = (TextView) metaDialog.findViewById(R.id.titleTextView);
                // Title combines the enemy family name and the item name.
                tView.setText(aroundVillageMap.get("myoji").toString() + "の家宝"
                      + (item.get("item_name").toString()) + "を手に入れました！");
                tView = (TextView) metaDialog.findViewById(R.id.messageTextView);
                tView.setText("");

                // Same kind-to-folder mapping as elsewhere. Any load failure is ignored, and the
                // dialog opens without an image.
                try {
                    InputStream in;
                    String imageFile = "";
                    if (item.get("item_kind").toString().equals("1")) {
                        imageFile = "item/1/";
                    } else if (item.get("item_kind").toString().equals("2")
                            || item.get("item_kind").toString().equals("3")) {
                        imageFile = "item/2/";
                    } else if (item.get("item_kind").toString().equals("4")) {
                        imageFile = "item/4/";
                    } else if (item.get("item_kind").toString().equals("5")) {
                        imageFile = "item/5/";
                    }

                    in = getResources().getAssets()
                            .open(imageFile + item.get("item_image").toString());
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    SoftReference softReference = new SoftReference(bitmap);
                    ImageView imageView = (ImageView) metaDialog.findViewById(R.id.imageView);
                    imageView.setImageBitmap((Bitmap) softReference.get());
                    in.close();
                } catch (Exception e) {

                }

                View okButton = metaDialog.findViewById(R.id.okButton);
                // resultDialogListener runs the full-control check after the treasure has been
                // shown.
                okButton.setOnClickListener(resultDialogListener);

                metaDialog.show();

            } else {

                // 全制圧時
                if ((myojiSengokuUserData.getUnderControllAroundVillage7()
                        + myojiSengokuUserData.getAllianceAroundVillage7()) == 8) {

                    Map item = myojiSengokuData.getItem(169);
                    //所持アイテム登録
                    myojiSengokuUserData.insertItem(item);

                    final Dialog resultDialog = new Dialog(new ContextThemeWrapper(
                            AroundVillage7BattleActivity.this, R.style.MyDialogTheme));
                    resultDialog.setContentView(R.layout.result_dialog);
                    resultDialog.setTitle(null);
                    resultDialog.setCancelable(false);
                    resultDialog.setCanceledOnTouchOutside(false);

                    TextView tView = (TextView) resultDialog.findViewById(R.id.titleTextView);
                    tView.setText("朝鮮の乱を鎮圧！");
                    tView = (TextView) resultDialog.findViewById(R.id.messageTextView);
                    tView.setText("おめでとうございます。" + (item.get("item_name").toString()) + "を手に入れました！");

                    myojiSengokuUserData.insertVillageHistory("朝鮮の乱を鎮圧！",
                            "23");

                    try {
                        InputStream in;
                        String imageFile = "";
                        if (item.get("item_kind").toString().equals("1")) {
                            imageFile = "item/1/";
                        } else if (item.get("item_kind").toString().equals("2")
                                || item.get("item_kind").toString().equals("3")) {
                            imageFile = "item/2/";
                        } else if (item.get("item_kind").toString().equals("4")) {
                            imageFile = "item/4/";
                        } else if (item.get("item_kind").toString().equals("5")) {
                            imageFile = "item/5/";
                        }

                        in = getResources().getAssets().open(imageFile + item.get("item_image").toString());
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        SoftReference softReference = new SoftReference(bitmap);
                        ImageView imageView = (ImageView) resultDialog.findViewById(R.id.imageView);
                        imageView.setImageBitmap((Bitmap) softReference.get());
                        in.close();
                    } catch (Exception e) {

                    }

                    View okButton = resultDialog.findViewById(R.id.okButton);
                    okButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {

                            Intent intent = new Intent(AroundVillage7BattleActivity.this,
                                    GameOverActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    resultDialog.show();
                } else {
                    // 戦国村画面へ遷移
                    Intent intent = new Intent(AroundVillage7BattleActivity.this,
                            AroundVillage7Activity.class);
                    startActivity(intent);
                    finish();
                }

            }

        }
    };

    /**
     * ツイートボタンリスナー
     */
    OnClickListener tweetListener = new OnClickListener() {
        // Builds a message naming the conquered family, URL-encodes it as UTF-8 into a
        // tweet-intent address, and opens it with ACTION_VIEW. Any failure, including no app that
        // can handle it, is only printed.
        public void onClick(View v) {
            try {
                SharedPreferences settings = getSharedPreferences(
                        getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                String messageStr = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString()
                        + "を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ #戦国村";
                // Twitter投稿
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://twitter.com/intent/tweet?" + "text=" + URLEncoder.encode(messageStr, "utf-8")));
                // NEW_TASK with MULTIPLE_TASK starts the viewer in its own task, apart from this
                // game's back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * フェイスブックボタンリスナー
     */
    OnClickListener facebookListener = new OnClickListener() {
        // Opens the Facebook feed dialog in a viewer. The message goes in the description
        // parameter, encoded as UTF-8, while the link and redirect parameters are fixed strings;
        // failures are only printed.
        public void onClick(View v) {
            try {
                SharedPreferences settings = getSharedPreferences(
                        getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                String messageStr = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString()
                        + "を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ ";
                // Facebook投稿
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup"
                                + "&description=" + URLEncoder.encode(messageStr, "utf-8") + "&" + "link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F"
                                + "&redirect_uri=https://www.app-home.example"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * LINEボタンリスナー
     */
    OnClickListener lineListener = new OnClickListener() {
        // getApplicationInfo throws NameNotFoundException when the LINE app is not installed. In
        // that case an alert is shown instead of an Intent that nothing could handle.
        public void onClick(View v) {
            try {
                PackageManager pm = getPackageManager();
                try {
                    pm.getApplicationInfo("jp.naver.line.android", 0);
                    SharedPreferences prefs = getSharedPreferences(
                            getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                    String messageStr = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString()
                            + "を制圧しました!! https://www.game-studio.example/landingpage/Sengoku1/ ";
                    // LINE投稿
                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(messageStr, "utf-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);

                } catch (PackageManager.NameNotFoundException e) {
                    new AlertDialog.Builder(new ContextThemeWrapper(
                            AroundVillage7BattleActivity.this,
                            R.style.MyDialogTheme))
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
     * 結果ダイアログOKボタンリスナー
     */
    OnClickListener resultDialogListener = new OnClickListener() {
        // Runs from the treasure dialog's OK. It repeats okListener's full-control check: at a
        // total of 8 controlled plus allied villages it grants item 169, records history "23" and
        // leads to GameOverActivity; otherwise it returns to the village list.
        public void onClick(View v) {

            // 全制圧時
            if ((myojiSengokuUserData.getUnderControllAroundVillage7()
                    + myojiSengokuUserData.getAllianceAroundVillage7()) == 8) {
                SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(),
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // The reward item is added to the owned items before its dialog appears, so it is
                // kept even if the screen closes before OK is pressed.
                Map item = myojiSengokuData.getItem(169);
                //所持アイテム登録
                myojiSengokuUserData.insertItem(item);

                final Dialog metaDialog = new Dialog(new ContextThemeWrapper(
                        AroundVillage7BattleActivity.this, R.style.MyDialogTheme));
                metaDialog.setContentView(R.layout.result_dialog);
                metaDialog.setTitle(null);
                metaDialog.setCancelable(false);
                metaDialog.setCanceledOnTouchOutside(false);

                TextView tView = (TextView) metaDialog.findViewById(R.id.titleTextView);
                tView.setText("朝鮮の乱を鎮圧！");
                tView = (TextView) metaDialog.findViewById(R.id.messageTextView);
                tView.setText("おめでとうございます。" + (item.get("item_name").toString()) + "を手に入れました！");

                myojiSengokuUserData.insertVillageHistory("朝鮮の乱を鎮圧！",
                        "23");

                try {
                    InputStream in;
                    String imageFile = "";

                    if (item.get("item_kind").toString().equals("1")) {
                        imageFile = "item/1/";
                    } else if (item.get("item_kind").toString().equals("2")
                            || item.get("item_kind").toString().equals("3")) {
                        imageFile = "item/2/";
                    } else if (item.get("item_kind").toString().equals("4")) {
                        imageFile = "item/4/";
                    } else if (item.get("item_kind").toString().equals("5")) {
                        imageFile = "item/5/";
                    }

                    in = getResources().getAssets().open(imageFile + item.get("item_image").toString());
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    SoftReference softReference = new SoftReference(bitmap);
                    ImageView imageView = (ImageView) metaDialog.findViewById(R.id.imageView);
                    imageView.setImageBitmap((Bitmap) softReference.get());
                    in.close();
                } catch (Exception e) {

                }

                View okButton = metaDialog.findViewById(R.id.okButton);
                // OK on this final dialog opens GameOverActivity and closes the battle screen.
                okButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(AroundVillage7BattleActivity.this,
                                GameOverActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                metaDialog.show();
            } else {
                // 戦国村画面へ遷移
                Intent intent = new Intent(AroundVillage7BattleActivity.this, AroundVillage7Activity.class);
                startActivity(intent);
                finish();

            }

        }
    };
}
