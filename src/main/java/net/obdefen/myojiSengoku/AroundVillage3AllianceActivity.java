/*
 * Runs the screen where the player's envoy proposes an alliance to a neighbouring house. The
 * house's record arrives in the launching intent as a serializable map. A single Next button steps
 * through three stages chosen by its own label. The first tap rolls compatibility plus a random
 * bonus to decide acceptance; the second stores a success, logs history and reveals share buttons;
 * the third returns to the area screen, first showing a reward dialog when allied plus controlled
 * villages total eight. The alliance field carries the roll from the first tap to the second.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 周辺の村同盟画面
 */
public class AroundVillage3AllianceActivity extends TemplateGameMainActivity {
    MyojiSengokuData myojiSengokuData;
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuDataDb;
    SQLiteDatabase myojiSengokuUserDataDb;
    /**
     * Record of the target house, read through the keys "myoji" (house name), "compatibility"
     * (parsed as an int) and "around_id" (parsed as an int); each must be present or the string
     * conversions throw.
     */
    Map aroundVillageMap;
    MediaPlayer shortSound;
    /**
     * Result of the roll made on the first tap, read on the second tap; it is held only in memory,
     * so both taps must happen within this activity instance.
     */
    boolean alliance = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_village3_alliance);
        // The map is read from the intent, which is kept across recreation; it is not saved in the
        // bundle.
        if (aroundVillageMap == null) {
            if (getIntent().getExtras() != null) {
                // With extras present but no map, the screen cannot be built, so it returns to the
                // neighbouring-village screen and stops before any view is touched.
                if (getIntent().getExtras().get("aroundVillageMap") == null) {
                    Intent intent = new Intent(AroundVillage3AllianceActivity.this, AroundVillageActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");
            }
        }
        myojiSengokuData = MyojiSengokuData.getInstance(AroundVillage3AllianceActivity.this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(AroundVillage3AllianceActivity.this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
        // MediaPlayer.create returns null when the sound cannot be prepared, which is why every
        // later use checks shortSound for null.
        shortSound = MediaPlayer.create(AroundVillage3AllianceActivity.this, R.raw.coin05);
        SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家に同盟の使者を送りました");
        Button nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        // Releases the player's native resources once the screen is gone; clearing the field keeps
        // a late click from starting a released player.
        if (shortSound != null) {
            shortSound.release();
            shortSound = null;
        }
        super.onDestroy();
    }

    /**
     * A three-stage handler keyed on the button's current label: the first label leads to the
     * roll, "OK" to applying the outcome, and any other label to leaving the screen.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View v) {
            Button nextButton = (Button) findViewById(R.id.nextButton);
            SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
            TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
            if (nextButton.getText().equals("次へ")) {
                // Acceptance needs compatibility + r > 80, with r in [0, 30). For example,
                // compatibility 60 succeeds only when r exceeds 20, about one roll in three; 50 or
                // less can never succeed; 80 or more succeeds unless r is exactly 0.
                int compatibility = Integer.parseInt(aroundVillageMap.get("compatibility").toString());
                double r = Math.random();
                r = r * 30;
                if (compatibility + r > 80) {
                    commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:遠いところよくおいでくださった。両家手をたずさえ、共にこの戦国乱世を乗り越えようぞ！");
                    alliance = true;
                } else {
                    alliance = false;
                    // A refusal with compatibility under 20 gets the harsher reply; the same
                    // threshold is tested again on the next tap to pick the matching outcome text.
                    if (compatibility < 20) {
                        commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:ふざけたことを。この者をひっとらえよ！");
                    } else {
                        commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:今の当家に" + preferences.getString("myoji","") + "家との同盟は必要ない。お帰りくだされ。");
                    }
                }
                // Changing the label is what moves the next tap into the second stage.
                nextButton.setText("OK");
            } else if (nextButton.getText().equals("OK")) {
                if (alliance) {
                    // サウンド再生
                    AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                    audioManager.getRingerMode();
                    // Sound plays unless the "music" preference holds something other than "1"; an
                    // unset preference counts as "1".
                    if (shortSound != null && preferences.getString("music", "1").equals("1")) {
                        shortSound.start();
                        shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer player) {
                            }
                        });
                    }
                    // 同盟成功
                    commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！");
                    // The alliance is stored here, on the second tap, not when the roll succeeds,
                    // so leaving the screen between the two taps records nothing.
                    myojiSengokuUserData.insertAroundVillage3(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "3");
                    TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
                    // The share buttons sit in this table and get their listeners only now, so
                    // they can be used only after a stored alliance.
                    tableLayout.setVisibility(View.VISIBLE);
                    Button twitterButton = (Button) findViewById(R.id.twitterButton);
                    twitterButton.setOnClickListener(tweetListener);
                    Button facebookButton = (Button) findViewById(R.id.facebookButton);
                    facebookButton.setOnClickListener(facebookListener);
                    Button lineButton = (Button) findViewById(R.id.lineButton);
                    lineButton.setOnClickListener(lineListener);
                    myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！", "22");
                } else {
                    if (Integer.parseInt(aroundVillageMap.get("compatibility").toString()) < 20) {
                        // 使者が捕えられた
                        commentsTextView.setText("使者が" + aroundVillageMap.get("myoji").toString() + "家に捕らえられてしまい、" + preferences.getString("myoji","") + "家が1人減りました");
                    } else {
                        // 同盟失敗
                        commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟に失敗しました");
                    }
                }
                // From here on, any tap takes the final branch that leaves the screen.
                nextButton.setText("戻る");
            } else {
                // The counts are read after the insert on the second tap, so a just-made alliance
                // counts: for example, 5 controlled plus 3 allied villages triggers the reward.
                if ((myojiSengokuUserData.getUnderControllAroundVillage3() + myojiSengokuUserData.getAllianceAroundVillage3()) == 8) {
                    // 九州制覇達成
                    SharedPreferences.Editor editor = preferences.edit();
                    Map itemMap = myojiSengokuData.getItem(161);
                    myojiSengokuUserData.insertItem(itemMap);
                    int officeRankHistory = 0;
                    // The rank is raised to 155 only when lower, so a higher stored rank is kept;
                    // officeRankHistory stays 0 in that case.
                    if (preferences.getInt("officeRank", 0) < 155) {
                        editor.putInt("officeRank", 155);
                        editor.commit();
                        officeRankHistory = 155;
                        myojiSengokuUserData.insertOfficeRankHistory(myojiSengokuData.getByRank(155), 155);
                    }
                    String officeRank = myojiSengokuData.getByRank(officeRankHistory);
                    Dialog resultDialog = new Dialog(new ContextThemeWrapper(AroundVillage3AllianceActivity.this, R.style.MyDialogTheme));
                    resultDialog.setContentView(R.layout.result_dialog);
                    // The dialog cannot be dismissed by back or an outside touch, so its OK button
                    // is the only way on to the area screen.
                    resultDialog.setCancelable(false);
                    resultDialog.setTitle(null);
                    ((TextView) resultDialog.findViewById(R.id.titleTextView)).setText("九州を制覇！");
                    ((TextView) resultDialog.findViewById(R.id.messageTextView)).setText("おめでとうございます。" + itemMap.get("item_name").toString() + "と官位" + officeRank + "を手に入れました！");
                    myojiSengokuUserData.insertVillageHistory("九州を制覇！", "23");
                    // Any failure to open or decode the item image is swallowed, so the dialog is
                    // still shown, just without the picture.
                    try {
                        String path = "";
                        // Maps item_kind to an asset folder: kinds 2 and 3 share one folder, and
                        // any kind not listed leaves the path empty, so the image name is looked
                        // up at the asset root.
                        if (itemMap.get("item_kind").toString().equals("1")) {
                            path = "item/1/";
                        } else if (itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")) {
                            path = "item/2/";
                        } else if (itemMap.get("item_kind").toString().equals("4")) {
                            path = "item/4/";
                        } else if (itemMap.get("item_kind").toString().equals("5")) {
                            path = "item/5/";
                        }
                        // The stream is closed only after a successful decode; if decoding throws,
                        // the catch skips the close.
                        InputStream inputStream = getResources().getAssets().open(path + itemMap.get("item_image").toString());
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        SoftReference<Bitmap> bitmapSoft = new SoftReference<>(bitmap);
                        ((ImageView) resultDialog.findViewById(R.id.imageView)).setImageBitmap(bitmapSoft.get());
                        inputStream.close();
                    } catch (Exception e) {
                    }
                    Button okButton = resultDialog.findViewById(R.id.okButton);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(AroundVillage3AllianceActivity.this, AroundVillage3Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    resultDialog.show();
                } else {
                    // Without the full count, the third tap simply returns to the area screen and
                    // closes this one.
                    Intent intent = new Intent(AroundVillage3AllianceActivity.this, AroundVillage3Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    View.OnClickListener tweetListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ https://www.studio-app.example/landingpage/Sengoku1/ #戦国村";
                // URLEncoder.encode uses form encoding, so spaces in the text become '+' and the
                // Japanese characters become UTF-8 percent escapes in the query parameter.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, "utf-8")));
                // NEW_TASK with MULTIPLE_TASK opens the viewer in a separate task rather than
                // stacking it onto this game's back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // A failure, such as no app able to handle the link, is only logged, and the
                // screen stays as it was.
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener facebookListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                // AppID はFacebook開発者サイトで取得したAppID
                String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ https://www.studio-app.example/landingpage/Sengoku1/ ";
                // The share text goes into the description parameter, while the link parameter is
                // already percent-encoded by hand in the literal.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(text, "utf-8") + "&link=https%3A%2F%2Fwww.studio-app.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://surname-site.example"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener lineListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                PackageManager packageManager = getPackageManager();
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // installed, so this call acts as an installation check before the
                    // app-specific link is opened.
                    packageManager.getApplicationInfo("jp.naver.line.android", 0);
                    SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                    String text = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ https://www.studio-app.example/landingpage/Sengoku1/ ";
                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8"));
                    Intent jumpLINE = new Intent(Intent.ACTION_VIEW, uri);
                    jumpLINE.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(jumpLINE);
                } catch (PackageManager.NameNotFoundException e) {
                    // When the app is missing, a themed alert with a single OK button is shown
                    // instead; a touch outside does not close it.
                    Context dialogContext = new ContextThemeWrapper(AroundVillage3AllianceActivity.this, R.style.MyDialogTheme);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogContext);
                    alertDialogBuilder.setTitle("");
                    alertDialogBuilder.setMessage("LINEがインストールされていません");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    AlertDialog alertDialog = alertDialogBuilder.show();
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            } catch (Exception e) {
                // This outer catch covers failures outside the installation check, such as
                // encoding or starting the activity, and only logs them.
                e.printStackTrace();
            }
        }
    };
}
