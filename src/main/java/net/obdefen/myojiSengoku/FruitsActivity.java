/*
 * Shows a thank-you screen on which villagers hand over fruit, driven by a two-step "next" button
 * whose position is kept in scene. The first press builds one item map and inserts it into the
 * user data once per building counted for 212. It then shows a dialog with the item image from
 * assets, plays a sound effect if the music preference allows, records a village-history entry and
 * reveals the share buttons. The second press opens VillageActivity and finishes this screen. The
 * share listeners read item_text from the same map, so they are attached only after the first
 * press has built it.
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
import java.util.HashMap;
import java.util.Map;

/**
 * 村人から果実の森の収穫物をもらう画面を表すクラス.
 * 
 */
public class FruitsActivity extends TemplateGameMainActivity {

    /**
     * Step counter for the next button: 1 means the fruit has not been granted yet, and any other
     * value leaves the screen. It survives recreation through onSaveInstanceState.
     */
    int scene;
    /**
     * Sound effect for the grant step. It is released and set to null in onDestroy, and
     * MediaPlayer.create can return null, so every use checks for null first.
     */
    MediaPlayer shortSound2;
    
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase myojiSengokuDataDb;
    String myoji;
    int rank;
    
    /**
     * Built on the first press and read by all three share listeners. It stays null until then,
     * which is why those listeners are wired only in the scene 1 branch.
     */
    Map treasureMap;
    
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fruits);
        
        // A fresh start, or a bundle without the key, begins at step 1.
        this.scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
        
        // 次へボタンのOnClickListenerをセット
        Button toTitleButton = (Button)findViewById(R.id.nextButton);
        toTitleButton.setOnClickListener(nextListener);
        
        // Both singletons are opened here, but only the user data is used later, for the item
        // inserts and the history entry.
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
        
        shortSound2 = MediaPlayer.create(this, R.raw.jump09);
        
     // 共有プリファレンス
        SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);
        
        TextView commentsTextView = (TextView)findViewById(R.id.commentsTextView);
        // If no myoji is stored, the greeting starts with an empty name.
        commentsTextView.setText(sharedPref.getString("myoji", "")+"さま。いつも村の運営ありがとうございます。日頃の感謝の印として村の果実の森で採れたものをお持ちしました。");
        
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Example: after the grant, scene is 2. If the activity is recreated, 2 is restored, so
        // the next press goes to the village and no second batch of items is inserted.
        outState.putInt("scene", scene);
    }
    
    @Override
    public void onDestroy() {
        if (shortSound2 != null) {
            shortSound2.release();
            shortSound2 = null;
        }
        super.onDestroy();
    }
    
    /**
     * 次へボタンの OnClickListener
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            Button toGameMainButton = (Button)findViewById(R.id.nextButton);
            
            // Only step 1 grants items. Every later press takes the else branch.
            if (scene == 1) {
                
                // insertItem consumes these keys. item_kind and item_image also choose the asset
                // path below, and item_text feeds every message and share text.
                treasureMap = new HashMap();
                treasureMap.put("item_id", 421);
                treasureMap.put("item_name", "果物");
                treasureMap.put("item_kind", "5");
                treasureMap.put("item_text", "果実の森で採れたもの");
                treasureMap.put("item_image", "421.png");
                treasureMap.put("item_effect", "27");
                treasureMap.put("item_effect_time", 0);
                treasureMap.put("item_effect_percent", 5);
                
                // 果物を建物の数だけ獲得
                for(int i = 0; i < myojiSengokuUserData.getBuildingCount(212) + myojiSengokuUserData.getBuildingCount2(212); i++) {
                    myojiSengokuUserData.insertItem(treasureMap);
                }
                
                // メッセージ
                TextView commentsTextView = (TextView)findViewById(R.id.commentsTextView);
                commentsTextView.setText("村人から" + treasureMap.get("item_text") + "をもらいました！");
                toGameMainButton.setText("OK");
                
                TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
                tableLayout.setVisibility(View.VISIBLE);
                
                // The share buttons are wired only here, after treasureMap exists.
                Button twitterButton = (Button)findViewById(R.id.twitterButton);
                twitterButton.setOnClickListener(tweetListener);
                Button facebookButton = (Button)findViewById(R.id.facebookButton);
                facebookButton.setOnClickListener(facebookListener);
                Button lineButton = (Button)findViewById(R.id.lineButton);
                lineButton.setOnClickListener(lineListener);
                
                final Dialog resultDialog;
                // The themed wrapper makes the plain Dialog use MyDialogTheme.
                Context context = new ContextThemeWrapper(FruitsActivity.this, R.style.MyDialogTheme);
                resultDialog = new Dialog(context);
                resultDialog.setContentView(R.layout.result_dialog);
                resultDialog.setTitle(null);
                
                TextView titleTextView = (TextView)resultDialog.findViewById(R.id.titleTextView);
                titleTextView.setText("");
                
                TextView messageTextView = (TextView)resultDialog.findViewById(R.id.messageTextView);
                messageTextView.setText("村人から" + treasureMap.get("item_text") + "をもらいました！");
                
                // アイテムの画像をセット
                  InputStream bitmapIs;
                  // The folder is picked from item_kind: kinds "2" and "3" share item/2/, and an
                  // unmatched kind leaves the prefix empty, so the file name is opened from the
                  // assets root. For this map, kind "5" gives item/5/421.png.
                  String imageDir = "";
                  try {
                      if(treasureMap.get("item_kind").toString().equals("1")) {
                          imageDir = "item/1/";
                      }
                      else if(treasureMap.get("item_kind").toString().equals("2") || treasureMap.get("item_kind").toString().equals("3")) {
                          imageDir = "item/2/";
                      }
                      else if(treasureMap.get("item_kind").toString().equals("4")) {
                          imageDir = "item/4/";
                      }
                      else if(treasureMap.get("item_kind").toString().equals("5")) {
                          imageDir = "item/5/";
                      }
                      // open throws if the asset is missing. The catch below then leaves the image
                      // view unset, and the dialog is still shown.
                      bitmapIs = getResources().getAssets().open(imageDir + (treasureMap.get("item_image")).toString());
                      Bitmap bm = BitmapFactory.decodeStream(bitmapIs);
                          
                      SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bm);
                          
                      ImageView image = (ImageView)resultDialog.findViewById(R.id.imageView);
                      image.setImageBitmap(softBitmap.get());
                      bitmapIs.close();
                      
                  }
                  catch(Exception e) {
                      
                  }
                
                // OKボタン
                resultDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
    
                    @Override
                    public void onClick(View view) {
                        resultDialog.dismiss();
                    }
                });
        
                // The dialog is shown before the sound starts and before the history insert.
                // Neither of those waits for it to be dismissed.
                resultDialog.show();

                // SEを再生
                // 共有プリファレンス
                SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);        
                AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int mode = am.getRingerMode();
                // The sound plays only when the player exists and the music preference is "1". An
                // unset preference counts as "1".
                if(shortSound2 != null && sharedPref.getString("music","1").equals("1")) {
                    shortSound2.start();
                    shortSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {

                        }
                    });
                }
                
                // Records the same message text under history category "31".
                myojiSengokuUserData.insertVillageHistory("村人から" + treasureMap.get("item_text") + "をもらいました！", "31");
            
            }
            else {
                
                // Reached on any press after the first. finish removes this screen, so back does
                // not return to it.
                Intent intent = new Intent(FruitsActivity.this, VillageActivity.class);
                startActivity(intent);
                finish();
            }
            
            // The counter is incremented after either branch. After the grant it reads 2, and that
            // value is what onSaveInstanceState stores.
            scene++;
        }
    };

    /**
     * ツイートボタンの OnClickListener
     */
    View.OnClickListener tweetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);
                
                String tweetUrl = "https://twitter.com/intent/tweet?text=";
                String text = "【戦国村を作ろう】村人から"+treasureMap.get("item_text")+"をもらいました！ https://www.game-site.example/village/ #戦国村";
                // URLEncoder encodes the text as UTF-8 and turns spaces into "+", so it is safe to
                // use as the value of the text query parameter.
                tweetUrl += URLEncoder.encode(text,"utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                // NEW_TASK together with MULTIPLE_TASK opens the share page in a separate task
                // from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent); 
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    };
    /**
     * Facebookボタンの OnClickListener
     */
    View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);    
                String facebookUrl = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=";
                String text = "【戦国村を作ろう】村人から"+treasureMap.get("item_text")+"をもらいました！ https://www.game-site.example/village/ ";
                facebookUrl += URLEncoder.encode(text,"utf-8");
                // The link parameter is appended already percent-encoded, so it is not passed
                // through URLEncoder again.
                facebookUrl += "&link=https%3A%2F%2Fwww.game-site.example%2Fvillage%2F&redirect_uri=https://redirect.example";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    };
    
    /**
     * LINEボタンの OnClickListener
     */
    View.OnClickListener lineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                PackageManager pm = getPackageManager(); 
                try {
                    // Serves only as an install check: getApplicationInfo throws
                    // NameNotFoundException when the package is absent, which sends control to the
                    // dialog below.
                    pm.getApplicationInfo("jp.naver.line.android", 0);
                    SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);       
                    String lineUrl = "line://msg/text/";
                    String text = "【戦国村を作ろう】村人から"+treasureMap.get("item_text")+"をもらいました！ https://www.game-site.example/village/ ";
                    lineUrl += URLEncoder.encode(text,"utf-8");
                    Uri uri = Uri.parse(lineUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    
                    startActivity(intent);
                }
                catch(PackageManager.NameNotFoundException e) {
                    
                    // The same themed wrapper as the result dialog keeps this alert styled the
                    // same way.
                    Context context = new ContextThemeWrapper(FruitsActivity.this, R.style.MyDialogTheme);
                    
                    //メッセージダイアログ生成
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                       .setTitle("")//タイトル
                       .setMessage("LINEがインストールされていません")//メッセージ
                       .setPositiveButton("OK", null)
                       .show();
                    
                    //ダイアログ外をタッチした時の動作
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            } catch (Exception e) {
               // Catches other failures, such as no app being able to handle the URI, and only
               // logs them.
               e.printStackTrace();
            }
        }
    };

}
