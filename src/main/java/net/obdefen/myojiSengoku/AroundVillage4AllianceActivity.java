/*
 * Runs the screen where the player sends an envoy to propose an alliance to a neighbouring house,
 * whose data arrives as a serialized map in the launching intent. A single button moves through
 * three captions: the first tap rolls the outcome from the house's compatibility, the second
 * reports the result and, on success, records the alliance and history and reveals the share
 * buttons, and the third returns to AroundVillage4Activity. The third tap can first show a reward
 * dialog granting an item and an office rank. The alliance flag set on the first tap is what the
 * second tap reads, so the taps must come in that order.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Map;

public class AroundVillage4AllianceActivity  extends TemplateGameMainActivity {

    /**
     * Opened in onCreate and used by the click handler to look up the reward item and office rank
     * names.
     */
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase myojiSengokuDataDb;
    /**
     * Receives every write this screen makes: the alliance record, village history, the item and
     * the office-rank history.
     */
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;
    /**
     * Coin sound played when an alliance forms; released in onDestroy.
     */
    MediaPlayer shortSound;

    /**
     * Holds the target house's values, read here under the keys "myoji", "compatibility" and
     * "around_id", each turned into a string with toString().
     */
    Map aroundVillageMap;
    /**
     * Set by the first tap of the next button and read by the second, so it carries the rolled
     * outcome between the two steps.
     */
    boolean alliance = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.around_village4_alliance);

        // The map is read from the launching intent, which is kept when the activity is recreated.
        if (aroundVillageMap == null) {
            if (this.getIntent() != null) {
                // Without the map there is nothing to show, so the player is sent back to the
                // neighbour list and the return skips opening databases and reading views.
                if (this.getIntent().getExtras() == null || this.getIntent().getExtras().get("aroundVillageMap") == null) {
                    Intent intent = new Intent(this, AroundVillage4Activity.class);
                    this.startActivity(intent);
                    this.finish();
                    return;
                } else {
                    aroundVillageMap = (Map) this.getIntent().getExtras().getSerializable("aroundVillageMap");
                }
            }
        }

        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

        // MediaPlayer.create returns null when the sound cannot be prepared, which is why every
        // use of shortSound is null-checked.
        shortSound = MediaPlayer.create(this, R.raw.coin05);
        SharedPreferences.Editor editor;

        SharedPreferences prefs = this.getSharedPreferences(getText(R.string.prefs_name).toString(), this.MODE_PRIVATE);
        editor = prefs.edit();

        TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
        // Needs aroundVillageMap to be set by now; the title shows the target house name followed
        // by a line saying an envoy was sent.
        titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家に同盟の使者を送りました");
        Button nextButton = (Button) this.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);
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
    public void onDestroy() {
        // The player is released before super.onDestroy and the field nulled so no later callback
        // starts a released player.
        if (shortSound != null) {
            shortSound.release();
            shortSound = null;
        }
        super.onDestroy();
    }

    View.OnClickListener nextListener = new View.OnClickListener(){
        @Override
        public void onClick(final View view) {

            final Button nextButton = (Button) findViewById(R.id.nextButton);

            final SharedPreferences.Editor editor;
            final SharedPreferences prefs = AroundVillage4AllianceActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), AroundVillage4AllianceActivity.this.MODE_PRIVATE);
            final TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);

            // The button caption is the state: "次へ" rolls the outcome and becomes "OK", "OK"
            // reports it and becomes "戻る", and any other caption leaves the screen.
            if (nextButton.getText().equals("次へ")) {
                int compatibility = Integer.parseInt(aroundVillageMap.get("compatibility").toString());

                // Math.random() gives [0, 1), so the score covers [compatibility, compatibility +
                // 30). Compatibility 60 succeeds only when random()*30 > 20, about one time in
                // three. Compatibility 81 or more always succeeds, and 50 or less never does.
                if (compatibility + Math.random() * 30 > 80) {
                    commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:遠いところよくおいでくださった。両家手をたずさえ、共にこの戦国乱世を乗り越えようぞ！");
                    alliance = true;
                } else {
                    alliance = false;
                    // A failed roll picks a harsher reply when compatibility is below 20; the
                    // second tap repeats this same threshold to choose its own failure message.
                    if (compatibility < 20) {
                        commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:ふざけたことを。この者をひっとらえよ！");
                    } else {
                        // Falls back to an empty player house name when prefs has no "myoji"
                        // entry.
                        commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:今の当家に" + prefs.getString("myoji", "") + "家との同盟は必要ない。お帰りくだされ。");
                    }
                }
                nextButton.setText("OK");
            } else if (nextButton.getText().equals("OK")) {
                if (alliance) {
                    final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int ringerMode = audioManager.getRingerMode();
                    // The sound plays only when the "music" preference is "1", and a missing
                    // preference counts as "1", so sound is on by default.
                    if (shortSound != null && prefs.getString("music", "1").equals("1")){
                        shortSound.start();
                        shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                            }
                        });
                    }

                    commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！");

                    // Stores the alliance under the map's "around_id" with the status string "3";
                    // parseInt throws if that value is not an integer.
                    myojiSengokuUserData.insertAroundVillage4(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "3");

                    //シェアボタンを表示する
                    TableLayout tableLayout = (TableLayout) AroundVillage4AllianceActivity.this.findViewById(R.id.tableLayout);
                    // The share row is made visible and wired only here, so the share listeners
                    // can only be reached after an alliance forms.
                    tableLayout.setVisibility(View.VISIBLE);

                    Button twitterButton = (Button) AroundVillage4AllianceActivity.this.findViewById(R.id.twitterButton);
                    twitterButton.setOnClickListener(tweetListener);

                    Button facebookButton = (Button) AroundVillage4AllianceActivity.this.findViewById(R.id.facebookButton);
                    facebookButton.setOnClickListener(facebookListener);

                    Button lineButton = (Button) AroundVillage4AllianceActivity.this.findViewById(R.id.lineButton);
                    lineButton.setOnClickListener(lineListener);

                    myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！", "22");

                } else {
                    // Compatibility is parsed again because the first-tap local is out of scope;
                    // below 20 the failure text is about the envoy being captured.
                    int compatibility2 = Integer.parseInt(aroundVillageMap.get("compatibility").toString());
                    if (compatibility2 < 20) {
                        commentsTextView.setText("使者が" + aroundVillageMap.get("myoji").toString() + "家に捕らえられてしまい、" + prefs.getString("myoji", "") + "家が1人減りました");
                    } else {
                        commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟に失敗しました");

                    }
                }
                nextButton.setText("戻る");
            } else {
                // The reward dialog is shown only when the controlled and allied neighbour counts
                // returned by the user data add up to exactly 1; any other total goes straight
                // back to the neighbour list.
                if ((myojiSengokuUserData.getUnderControllAroundVillage4() + myojiSengokuUserData.getAllianceAroundVillage4()) == 1) {
                    editor = prefs.edit();

                    // Item 160 is looked up in the game data and added to the player's items
                    // before the dialog text is built from its "item_name".
                    Map newItem = myojiSengokuData.getItem(160);
                    myojiSengokuUserData.insertItem(newItem);

                    //官位を渡す
                    int officeRank = 0;
                    // The rank is raised to 258 only if the stored rank is lower, and commit
                    // writes it at once, before the rank history is recorded. officeName is then
                    // looked up for whatever officeRank holds after this check.
                    if (prefs.getInt("officeRank", 0) < 258){
                        editor.putInt("officeRank", 258);
                        editor.commit();
                        myojiSengokuUserData.insertOfficeRankHistory((String) myojiSengokuData.getByRank(258), 258);
                        officeRank = 258;
                    }
                    String officeName = (String) myojiSengokuData.getByRank(officeRank);

                    final Dialog dialog = new Dialog(new android.view.ContextThemeWrapper(AroundVillage4AllianceActivity.this,
                            R.style.MyDialogTheme));
                    dialog.setContentView(R.layout.result_dialog);
                    // The dialog cannot be cancelled, so its OK button is the only way to close it
                    // and leave the screen.
                    dialog.setCancelable(false);
                    dialog.setTitle(null);

                    TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
                    // The dialog title and the history entry say that Ryukyu has been conquered.
                    titleTextView.setText("琉球を制覇！");
                    TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("おめでとうございます。" + newItem.get("item_name").toString() + "と官位" + officeName + "を手に入れました！");

                    myojiSengokuUserData.insertVillageHistory("琉球を制覇！", "23");

                    /*
                    プレビューイメージの取得
                     */
                    try {
                        String itemDir = "";
                        // Picks the asset folder by "item_kind": 1 gives item/1/, 2 or 3 share
                        // item/2/, 4 and 5 get their own folders, and any other kind leaves
                        // itemDir empty so the image is opened from the assets root.
                        if (newItem.get("item_kind").toString().equals("1")) {
                            itemDir = "item/1/";
                        } else if (newItem.get("item_kind").toString().equals("2") || newItem.get("item_kind").toString().equals("3")) {
                            itemDir = "item/2/";
                        } else if (newItem.get("item_kind").toString().equals("4")) {
                            itemDir = "item/4/";
                        } else if (newItem.get("item_kind").toString().equals("5")) {
                            itemDir = "item/5/";
                        }
                        // Any failure while opening or decoding the image leaves the image view
                        // unset and the dialog is still shown.
                        InputStream inputStream = getResources().getAssets().open(itemDir + newItem.get("item_image").toString());
                        Bitmap emptyPreviewBitmap = BitmapFactory.decodeStream(inputStream);
                        SoftReference reference = new SoftReference<Bitmap>(emptyPreviewBitmap);
                        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
                        imageView.setImageBitmap(((Bitmap)reference.get()));
                        inputStream.close();
                    } catch(Exception e){
                    }

                    ((Button) dialog.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Leaves through a new AroundVillage4Activity and finishes this one,
                            // so Back does not return to the finished negotiation.
                            Intent intent = new Intent(AroundVillage4AllianceActivity.this, AroundVillage4Activity.class);
                            AroundVillage4AllianceActivity.this.startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();

                } else {
                    Intent intent = new Intent(AroundVillage4AllianceActivity.this, AroundVillage4Activity.class);
                    AroundVillage4AllianceActivity.this.startActivity(intent);
                    finish();
                }
            }
        }
    };

    View.OnClickListener tweetListener = new View.OnClickListener(){
        @Override
        public void onClick(final View view) {
            try {
                SharedPreferences prefs = AroundVillage4AllianceActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), AroundVillage4AllianceActivity.this.MODE_PRIVATE);

                // The share text is the game tag, a sentence saying the alliance with the house
                // formed, the landing page, and a hashtag.
                String text = "【戦国村を作ろう】";
                text += aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ ";
                text += "https://www.game-studio.example/lp/ #戦国村";

                // The text is URL-encoded as UTF-8 so the Japanese characters and spaces survive
                // as the tweet intent's query parameter.
                Uri appuri = Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, "utf-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW, appuri);
                // NEW_TASK together with MULTIPLE_TASK opens the viewer in a task separate from
                // the game's.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                AroundVillage4AllianceActivity.this.startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener facebookListener = new View.OnClickListener(){
        @Override
        public void onClick(final View view) {
            try {
                SharedPreferences prefs = AroundVillage4AllianceActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), AroundVillage4AllianceActivity.this.MODE_PRIVATE);

                String text = "【戦国村を作ろう】";
                text += aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ ";
                text += "https://www.game-studio.example/lp/ ";

                // The encoded text fills the feed dialog's description, while the link parameter
                // carries the landing page already percent-encoded.
                Uri appuri = Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(text, "utf-8") + "&link=https%3A%2F%2Fwww.game-studio.example%2Flp%2F&redirect_uri=https://redirect.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, appuri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                AroundVillage4AllianceActivity.this.startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener lineListener = new View.OnClickListener(){
        @Override
        public void onClick(final View view) {
            try{
                PackageManager packageManager = AroundVillage4AllianceActivity.this.getPackageManager();
                // getApplicationInfo throws NameNotFoundException when the LINE app is not
                // installed, which lands in the alert below instead of firing a link nobody can
                // open.
                try {
                    //指定されたパッケージがこの端末にインストールされているか？
                    packageManager.getApplicationInfo("jp.naver.line.android", 0);

                    SharedPreferences prefs = AroundVillage4AllianceActivity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), AroundVillage4AllianceActivity.this.MODE_PRIVATE);
                    String text = "【戦国村を作ろう】";
                    text += aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ ";
                    text += "https://www.game-studio.example/lp/ ";

                    // The message is passed URL-encoded in the path of LINE's text-message link.
                    Uri appuri = Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, appuri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    AroundVillage4AllianceActivity.this.startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    // Tells the player that LINE is not installed; the alert is dismissed only by
                    // its OK button or Back, not by touching outside it.
                    new AlertDialog.Builder(new android.view.ContextThemeWrapper(AroundVillage4AllianceActivity.this,
                            R.style.MyDialogTheme)).setTitle("").setMessage("LINEがインストールされていません")
                            .setPositiveButton("OK", null)
                            .show()
                            .setCanceledOnTouchOutside(false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
}
