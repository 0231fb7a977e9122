/*
 * Runs a one-off reward screen that gives the player "井戸水" items and then sends them back to
 * VillageActivity. The single next button is driven by the scene counter. On the first press it
 * inserts one item per building counted for id 324, logs a village history entry, shows a result
 * dialog with the item image, may play a sound, and reveals share buttons. Any later press leaves
 * the screen. The scene value is kept across recreation, and the share listeners build their
 * messages from the treasureMap filled on the first press.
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WellActivity extends TemplateGameMainActivity {

    /**
     * Starts at 1 and is incremented after every next press, so only the value 1 grants items; 2
     * or more leads back to the village.
     */
    int scene;
    String myoji;
    int rank;
    MyojiSengokuData myojiSengokuData;
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuDataDb;
    SQLiteDatabase myojiSengokuUserDataDb;
    MediaPlayer shortSound2;
    /**
     * Stays null until the first next press fills it; the share buttons only get listeners after
     * that, so their treasureMap reads happen after it is set.
     */
    Map treasureMap;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the scene means a recreated screen restored with 2 skips the grant, so rotating
        // after the reward cannot insert the items again.
        outState.putInt("scene", scene);
    }

    @Override
    public void onDestroy() {
        // Nulling the released player lets any later shortSound2 != null check skip it instead of
        // touching a released MediaPlayer.
        if (shortSound2 != null) {
            shortSound2.release();
            shortSound2 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.well);

        // A fresh start, or a bundle without the key, begins at scene 1.
        scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

        Button button = (Button) findViewById(R.id.nextButton);
        button.setOnClickListener(nextListener);

        // データベースを開く
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        // 読み込み用DBオブジェクトを取得
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

        // データベースを開く
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        // 読み込み用DBオブジェクトを取得
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

        // 短い効果音ロード
        shortSound2 = MediaPlayer.create(this, R.raw.jump09);

        // 設定ファイルを読み込む
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        TextView textView = (TextView) findViewById(R.id.commentsTextView);
        // The greeting uses the stored "myoji" preference; if it is unset, the empty default
        // leaves just the honorific and the text.
        textView.setText(prefs.getString("myoji", "") + "さま。いつも村の運営ありがとうございます。日頃の感謝の印として村の井戸で汲んだ水をお持ちしました。");
    }


    // next次へボタン リスナ登録
    View.OnClickListener nextListener = new View.OnClickListener() {
        // Scene 1 grants and shows the reward; any other scene opens the village screen and closes
        // this one.
        public void onClick(View view) {
            Button nextButton = (Button) findViewById(R.id.nextButton);
            if (scene == 1) {
                // A new map is built on each grant; item_id, item_effect_time and
                // item_effect_percent are boxed Integers while the other values are Strings, and
                // insertItem receives them in that mix.
                treasureMap = new HashMap();
                treasureMap.put("item_id", 318);
                treasureMap.put("item_name", "井戸水");
                treasureMap.put("item_kind", "5");
                treasureMap.put("item_text", "井戸から汲んだ水");
                treasureMap.put("item_image", "318.png");
                treasureMap.put("item_effect", "27");
                treasureMap.put("item_effect_time", 0);
                treasureMap.put("item_effect_percent", 5);

                // 井戸の数と同じ数だけ井戸水をもらえる
                for (int i = 0; i < myojiSengokuUserData.getBuildingCount(324) + myojiSengokuUserData.getBuildingCount2(324); i++) {
                    myojiSengokuUserData.insertItem(treasureMap);
                }

                TextView textView = (TextView) findViewById(R.id.commentsTextView);
                textView.setText("村人から" + treasureMap.get("item_name") + "をもらいました！");
                nextButton.setText("OK");

                //共有
                TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
                // The share row appears only after the grant, and its listeners are attached here,
                // so the share buttons have no handlers before scene 1 runs.
                tableLayout.setVisibility(View.VISIBLE);
                Button shareTwitterButton = (Button) findViewById(R.id.twitterButton);
                shareTwitterButton.setOnClickListener(tweetListener);
                Button shareFacebookButton = (Button) findViewById(R.id.facebookButton);
                shareFacebookButton.setOnClickListener(facebookListener);
                Button shareLineButton = (Button) findViewById(R.id.lineButton);
                shareLineButton.setOnClickListener(lineListener);


                final Dialog resultDialog = new Dialog(new ContextThemeWrapper(WellActivity.this, R.style.MyDialogTheme));
                // タイトル非表示
                resultDialog.setContentView(R.layout.result_dialog);
                // Clearing the title together with the themed wrapper keeps the dialog to the
                // custom layout's own views.
                resultDialog.setTitle(null);
                TextView titleTextView = (TextView) resultDialog.findViewById(R.id.titleTextView);
                titleTextView.setText("");
                TextView messageTextView = (TextView) resultDialog.findViewById(R.id.messageTextView);
                messageTextView.setText("村人から" + treasureMap.get("item_name") + "をもらいました！");

                // Any failure opening or decoding the asset is swallowed, so the dialog still
                // opens, just without an image.
                try {
                    String back = "";
                    // item_kind selects the asset folder: "1" maps to item/1/, "2" or "3" to
                    // item/2/, "4" to item/4/, and "5" to item/5/; any other kind leaves the
                    // prefix empty. Here kind "5" with image "318.png" opens item/5/318.png.
                    if (treasureMap.get("item_kind").toString().equals("1")) {
                        back = "item/1/";
                    } else if (treasureMap.get("item_kind").toString().equals("2") || treasureMap.get("item_kind").toString().equals("3")) {
                        back = "item/2/";
                    } else if (treasureMap.get("item_kind").toString().equals("4")) {
                        back = "item/4/";
                    } else if (treasureMap.get("item_kind").toString().equals("5")) {
                        back = "item/5/";
                    }
                    InputStream in = getResources().getAssets().open(back + treasureMap.get("item_image").toString());
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    // The bitmap is wrapped and read back at once, so bmp still holds a strong
                    // reference when it is passed to the ImageView.
                    SoftReference sr = new SoftReference(bmp);
                    bmp = (Bitmap) sr.get();
                    ImageView iv = (ImageView) resultDialog.findViewById(R.id.imageView);
                    iv.setImageBitmap(bmp);
                    in.close();
                } catch (Exception e) {
                }

                Button okButton = (Button) resultDialog.findViewById(R.id.okButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK button only closes the dialog; the screen stays on scene 2 until
                        // the next button is pressed.
                        resultDialog.dismiss();
                    }
                });

                resultDialog.show();

                // 設定ファイルを読み込む
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                int mode = am.getRingerMode();
                // The sound plays when the "music" preference is "1", and also when that
                // preference was never written, since the default is "1".
                if (shortSound2 != null && prefs.getString("music", "1").equals("1")) {
                    shortSound2.start();
                    shortSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });
                }

                // The history entry reuses the dialog message and is tagged with category "32".
                myojiSengokuUserData.insertVillageHistory("村人から" + treasureMap.get("item_name") + "をもらいました！", "32");
            } else {
                //村画面へ戻る
                Intent intent = new Intent(WellActivity.this, VillageActivity.class);
                // Finishing after the start removes this screen from the back stack, so Back from
                // the village does not return here.
                startActivity(intent);
                finish();
            }
            // Incremented after both branches, so the first press moves scene from 1 to 2.
            scene++;

        }
    };

    //ツイートボタンクリック時の処理
    View.OnClickListener tweetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // 設定ファイルを読み込む
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                // ツイートする文章と、ハッシュタグの設定
                String textData = "【戦国村を作ろう】" + "村人から" + treasureMap.get("item_name") + "をもらいました！" + " https://www.game-studio.example/landingpage/Sengoku1/ " + "#戦国村";

                // The message is URL-encoded as UTF-8 so the Japanese text, spaces and "#" survive
                // as the text query parameter.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(textData, "utf-8")));
                // These flags let the browser or app open in a separate task rather than on top of
                // this game's stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
            } catch (Exception e) {
                // Any failure, such as no app able to handle the URL, is only printed and the
                // screen stays as it is.
                e.printStackTrace();
            }
        }
    };

    //facebookボタンクリック時の処理
    View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // 設定ファイルを読み込む
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                // 投稿する文章の設定
                String textData = "【戦国村を作ろう】" + "村人から" + treasureMap.get("item_name") + "をもらいました！" + " https://www.game-studio.example/landingpage/Sengoku1/ ";

                // The description is encoded at run time, while the link parameter is written
                // already percent-encoded in the string.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(textData, "utf-8") + "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.game-site.example"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //lineボタンクリック時の処理
    View.OnClickListener lineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // An inner try checks whether LINE is installed; the outer try catches encoding or
                // launch failures.
                final PackageManager pm = WellActivity.this.getPackageManager();
                //LINEがインストールされている場合
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // which sends control to the alert below instead of launching the URI.
                    pm.getApplicationInfo("jp.naver.line.android", 0);
                    // 設定ファイルを読み込む
                    SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                    // 送信する文章の設定
                    String textData = "【戦国村を作ろう】" + "村人から" + treasureMap.get("item_name") + "をもらいました！" + " https://www.game-studio.example/landingpage/Sengoku1/ ";
                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(textData, "utf-8"));
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);
                    //インストールされていない場合
                } catch (PackageManager.NameNotFoundException e) {
                    final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(WellActivity.this, R.style.MyDialogTheme);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(contextThemeWrapper);
                    alertDialog.setTitle("");
                    alertDialog.setMessage("LINEがインストールされていません");
                    alertDialog.setPositiveButton("OK", null);
                    AlertDialog ad = alertDialog.show();
                    // With outside touches disabled, the alert closes only through its OK button,
                    // whose null listener just dismisses it.
                    ad.setCanceledOnTouchOutside(false);
                }
            } catch (Exception e) {
                // Failures other than a missing LINE package are only logged.
                e.printStackTrace();
            }
        }
    };



}
