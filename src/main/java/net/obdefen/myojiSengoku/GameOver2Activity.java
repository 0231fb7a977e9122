/*
 * Plays the game-clear ending, which the next button walks through three picture-and-text steps
 * before leaving for VillageActivity. On creation it raises the stored officeRank preference to
 * 299 when it is lower and records that appointment in the user data. The third step reveals the
 * share buttons, writes a village-history entry and offers a dialog that launches another package
 * or opens its store page. The scene counter is saved and restored across recreation. Background
 * music is started in onResume, and onPause marks it for stopping, but onStop stops it only if
 * that request is still pending.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;

/**
 * ゲームクリア画面を表すクラス.
 * 
 */
public class GameOver2Activity extends TemplateActivity {
    /**
     * Step counter: values 1 to 3 each show the next picture, and any other value leaves for the
     * village. It is restored in onCreate and saved in onSaveInstanceState.
     */
    int scene;
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase myojiSengokuDataDb;
    
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_over2);
        
        // Starts at step 1 when there is no saved state.
        this.scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
        
        // 次へボタンのOnClickListenerをセット
        Button toTitleButton = (Button)findViewById(R.id.nextButton);
        toTitleButton.setOnClickListener(nextListener);
        
        // 共有プリファレンス
        SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);
        
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
        
        SharedPreferences.Editor editor = sharedPref.edit();
        // 官位
       if(sharedPref.getInt("officeRank", 0) < 299) {
           editor.putInt("officeRank", 299);
           // commit writes synchronously, so the new rank is stored before the history row is
           // inserted.
           editor.commit();
           
           // 就任
           myojiSengokuUserData.insertOfficeRankHistory(myojiSengokuData.getByRank(299), 299);
       }
    }

    @Override
    public void onStart() {
        super.onStart();
        
      
    }
    
    /**
     * 次へボタンの OnClickListener
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            Button toGameMainButton = (Button)findViewById(R.id.nextButton);
            
            TextView commentsTextView = (TextView)findViewById(R.id.commentsTextView);
            
            // Each press shows the content for the current step, then increments it. Press 1 shows
            // picture _2, press 2 shows _3, press 3 shows _4 with the share buttons, and press 4
            // opens the village.
            if (scene == 1) {
                ImageView imageView = (ImageView)GameOver2Activity.this.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.game_over2_2);
                commentsTextView.setText("皆の者、よく聞け。\nこのたび明の皇帝に任ぜられることとなった。");
            }
            else if (scene == 2) {
                
                ImageView imageView = (ImageView)GameOver2Activity.this.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.game_over2_3);
                commentsTextView.setText("日本のみならず、明国の民たちも豊かな暮らしができるよう、力を尽くしてまいろうぞ。");
                
                
            }
            else if (scene == 3) {
                
                ImageView imageView = (ImageView)GameOver2Activity.this.findViewById(R.id.imageView);
                imageView.setImageResource(R.drawable.game_over2_4);
                
                // The button label changes on the last content step, but one more press is still
                // needed to leave.
                toGameMainButton.setText("OK");
                SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);
                // The closing text uses the stored myoji, or an empty string if none is stored.
                commentsTextView.setText(sharedPref.getString("myoji", "")+"家の働きにより、この後250年の長きにわたり東アジアに平和の世が訪れた…");
                
                TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
                tableLayout.setVisibility(View.VISIBLE);
                
                Button twitterButton = (Button)findViewById(R.id.twitterButton);
                twitterButton.setOnClickListener(tweetListener);
                Button facebookButton = (Button)findViewById(R.id.facebookButton);
                facebookButton.setOnClickListener(facebookListener);
                Button lineButton = (Button)findViewById(R.id.lineButton);
                lineButton.setOnClickListener(lineListener);
                
                // Category "34" is written when step 3 is reached. The scene is kept across
                // recreation, so a rotation does not reach it again.
                myojiSengokuUserData.insertVillageHistory("明の皇帝に任ぜられました！", "34");
                
                // Gives the alert built below the dialog theme.
                Context context = new ContextThemeWrapper(GameOver2Activity.this, R.style.MyDialogTheme);
                
                //メッセージダイアログ生成
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                   .setTitle("")//タイトル
                   .setMessage("この250年後、日本は再び動乱の時代に。\n幕末の志士たちと新しい日本を作る、幕末村を作ろう！をダウンロードしますか？")//メッセージ
                   .setNegativeButton("キャンセル", null)
                   .setPositiveButton("ダウンロード",  new DialogInterface.OnClickListener() {
                        
                       public void onClick(DialogInterface dialog, int which) {
                           PackageManager pm = getPackageManager(); 
                               
                           // 幕末パッケージ
                           try {
                               // Throws NameNotFoundException when the package is not installed,
                               // which switches to the store fallback.
                               pm.getApplicationInfo("net.obdefen.myojiBakumatsu", 0);
                               // The returned launch intent is started in a new, separate task.
                               Intent intent = pm.getLaunchIntentForPackage("net.obdefen.myojiBakumatsu");
                               intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                               startActivity(intent);
                                   
                           }
                           catch(PackageManager.NameNotFoundException e) {
                               
                               // The market: scheme needs an app that can handle it. If none
                               // exists, nothing is opened.
                               Uri uri = Uri.parse("market://details?id=net.obdefen.myojiBakumatsu");
                               // Opens the store page for the same package id.
                               Intent i = new Intent(Intent.ACTION_VIEW, uri);
                               try {
                                   startActivity(i);
                               } catch (ActivityNotFoundException ex) {
                                   ex.printStackTrace();
                               }
                           }
                       }
                   })
                   .show();
                //ダイアログ外をタッチした時の動作
                alertDialog.setCanceledOnTouchOutside(false);
            }
            else {
                // Any press after step 3 lands here.
                Intent intent = new Intent(GameOver2Activity.this, VillageActivity.class);
                startActivity(intent);
                finish();
            }
            
            // Incremented after every branch, so the saved value always names the step that the
            // next press will show.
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
                // The share text includes the stored myoji and is encoded as UTF-8 before it is
                // appended to the query.
                String text = "【戦国村を作ろう】"+sharedPref.getString("myoji", "")+"家が明の皇帝に任ぜられました https://www.game-site.example/village/ #戦国村";
                tweetUrl += URLEncoder.encode(text,"utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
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
                String text = "【戦国村を作ろう】"+sharedPref.getString("myoji", "")+"家が明の皇帝に任ぜられました https://www.game-site.example/village/ ";
                facebookUrl += URLEncoder.encode(text,"utf-8");
                // Appended already encoded, so it bypasses URLEncoder.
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
                    // An install check only. A missing package jumps to the alert in the catch
                    // block.
                    pm.getApplicationInfo("jp.naver.line.android", 0);
                    SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);       
                    String lineUrl = "line://msg/text/";
                    String text = "【戦国村を作ろう】"+sharedPref.getString("myoji", "")+"家が明の皇帝に任ぜられました https://www.game-site.example/village/ ";
                    lineUrl += URLEncoder.encode(text,"utf-8");
                    Uri uri = Uri.parse(lineUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    
                    startActivity(intent);
                }
                catch(PackageManager.NameNotFoundException e) {
                    
                    Context context = new ContextThemeWrapper(GameOver2Activity.this, R.style.MyDialogTheme);
                    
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
               e.printStackTrace();
            }
        }
    };
    
    /**
     * Playback is requested each time the screen returns to the foreground, which also cancels the
     * effect of an earlier onPause that onStop did not act on.
     */
    protected void onResume() {
        super.onResume();
        
        // BGM
        BgmManager.newIntance(this).playSound(R.raw.hakusai);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // 停止要求が出ていればBGMを停止する
        if(BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
            //BGMを停止する
            BgmManager.newIntance(this).playSound(-1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the step lets a recreated screen carry on from the same step instead of starting
        // over at 1.
        outState.putInt("scene", scene);
    }

    /**
     * Marks the music to be stopped. The stop itself happens in onStop, and only if the mode is
     * still STOP_REQUESTED then.
     */
    protected void onPause() {
        super.onPause();
        
        // BGMの停止を要求する
        BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }
    
    protected void onDestroy() {
        super.onDestroy();
    }
}
