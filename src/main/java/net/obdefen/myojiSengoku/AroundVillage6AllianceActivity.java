/*
 * Shows the outcome of sending an alliance envoy to a neighbouring house, using the neighbour map
 * passed in the launching intent. onCreate reads that map, opens the two data helpers, loads a
 * sound effect and writes the title. The next button then runs a three-step flow chosen by its
 * current label: the first press rolls the alliance check and shows the house's reply, the second
 * shows the result and on success records it and reveals the share buttons, and the third either
 * grants a conquest reward or returns to AroundVillage6Activity. The three share listeners build a
 * message from the same map and open it through ACTION_VIEW intents.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

//同盟の使者の結果画面
public class AroundVillage6AllianceActivity extends TemplateGameMainActivity {
	MediaPlayer shortSound = null; //同盟成立時の効果音
	Map aroundVillageMap; //周辺村情報
	/**
	 * Written by the 次へ step of nextListener and read only by its following OK step, so the roll
	 * and the outcome shown always agree.
	 */
	boolean alliance = false; //同盟成立フラグ
	
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.around_village6_alliance);
		
		//画面回転時もインテントから周辺村情報を取得する
		if(getIntent().getExtras() != null){
			// Returning right after finish keeps the rest of onCreate from reading a null map; the
			// keys read later are myoji, compatibility and around_id.
			if(getIntent().getExtras().get("aroundVillageMap") == null) {
				//周辺村情報がないときは周辺村画面へ戻る
				Intent intent = new Intent(this, AroundVillageActivity.class); //Activity遷移
				startActivity(intent);
				finish();
				return;
			}
			
			aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");
		}
		
		//データベース取得
		myojiSengokuData = myojiSengokuData.getInstance(this, this.getResources().getAssets());
		// The helpers are obtained once here and shared with every listener below, which call
		// insert and lookup methods on them.
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = myojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		
		// 効果音(コイン1枚音)ロード
        shortSound = MediaPlayer.create(this, R.raw.coin05);
        
        //共有設定領域の値の呼び出し
		final String PREFS_NAME = getText(R.string.prefs_name).toString();
		SharedPreferences preferences2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferences2.edit();
        
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家に同盟の使者を送りました");
		
	    //次の画面へ移動
	  	Button nextButton = (Button)findViewById(R.id.nextButton);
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
		if (shortSound != null) {
			shortSound.release();
			shortSound = null;
		}
		super.onDestroy();
	}
	
	//次へボタンのリスナを定義
	OnClickListener nextListener = new OnClickListener() {
        public void onClick(View view) {
        	// The button label is the only state that says which step runs: 次へ leads to the roll,
        	// OK to the result, and any other label (戻る after the result) to the final check.
        	Button nextButton = (Button)findViewById(R.id.nextButton);
        	//共有設定領域の値の呼び出し
        	String PREFS_NAME = getText(R.string.prefs_name).toString();
    		SharedPreferences preferences2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    		
    		//画面下のコメント欄
    		TextView commentsTextView = (TextView)findViewById(R.id.commentsTextView);
    		
    		if(nextButton.getText().equals("次へ")) {
    			//同盟判定
    			int baseCompatibility = Integer.parseInt(aroundVillageMap.get("compatibility").toString());
    			double compatibility; //相性
    			// The roll is the stored compatibility plus a random value in [0, 30), and it must
    			// exceed 80. For example, base 60 succeeds when the random part is above 20, about
    			// one time in three; base 50 or lower can never exceed 80, and base 81 or more
    			// always does.
    			compatibility = baseCompatibility + (Math.random() * 30);
    			if(compatibility > 80) {
    				//同盟成立
    				commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:遠いところよくおいでくださった。両家手をたずさえ、共にこの戦国乱世を乗り越えようぞ！");
    				alliance = true; //同盟成立
    			}else{
    				alliance = false;
    				// A failed roll picks its reply from the unrandomised base, so a house with
    				// base below 20 always gives the capture reply.
    				if(baseCompatibility < 20) {
    					commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:ふざけたことを。この者をひっとらえよ！");
    				}else{
    					commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:今の当家に" + preferences2.getString("myoji","") + "家との同盟は必要ない。お帰りくだされ。");
    				}
    			}
    			// Changing the label here is what routes the next press to the result branch.
    			nextButton.setText("OK");
    		}else if(nextButton.getText().equals("OK")) {
    			//結果表示
    			if(alliance) {
    				//同盟成立時のみ
    				//効果音(really short)
    				AudioManager audio = (AudioManager)AroundVillage6AllianceActivity.this.getSystemService
			                        (Context.AUDIO_SERVICE);
		    		audio.getRingerMode();
		    		// MediaPlayer.create returns null when it cannot prepare the sound, so this
		    		// check keeps a missing sound from stopping the result screen.
		    		if(shortSound != null) {
			    		//効果音(音あり:設定の呼び出し)
			    		if(preferences2.getString("music","1").equals("1")) {
			    			//音あり設定のとき
			    			shortSound.start();				
			    			//ミュージックが終ったら行うこと
				            shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				            	public void onCompletion(MediaPlayer mp) {
				            	}
							});
			    		}
		    		}
    				
    				commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！");
    				// Recording the alliance before the final check matters, because the third
    				// press counts alliances from this same store.
    				myojiSengokuUserData.insertAroundVillage6(Integer.parseInt(aroundVillageMap.get("around_id").toString()), aroundVillageMap.get("myoji").toString(), "3");
    				//ボタン関連
    				TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
    				// The share row appears only on success, and its listeners are attached at the
    				// same moment, so the buttons can only post a real alliance.
    				tableLayout.setVisibility(View.VISIBLE);
    				//SNSボタンイベント追加
    				Button twitterButton = (Button)findViewById(R.id.twitterButton);
    				twitterButton.setOnClickListener(tweetListener);
    				Button facebookButton = (Button)findViewById(R.id.facebookButton);
    				facebookButton.setOnClickListener(facebookListener);
    				Button lineButton = (Button)findViewById(R.id.lineButton);
    				lineButton.setOnClickListener(lineListener);
    				//履歴に追加
    				myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！", "22");
    			}else{
    				// This uses the same base-below-20 test as the reply in the roll step, so the
    				// capture reply and this result message always match.
    				if(Integer.parseInt(aroundVillageMap.get("compatibility").toString() ) < 20) {
    					//捕まった
    					commentsTextView.setText("使者が" + aroundVillageMap.get("myoji").toString() + "家に捕らえられてしまい、" + preferences2.getString("myoji","") + "家が1人減りました");
    				}else{
    					commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟に失敗しました");
    				}
    			}
    			// After this label change any further press falls through to the final-check
    			// branch.
    			nextButton.setText("戻る");
    		}else{
    			//最終確認
    			if(myojiSengokuUserData.getUnderControllAroundVillage6()+myojiSengokuUserData.getAllianceAroundVillage6() == 9) {
    				//東北制覇条件達成時
    				SharedPreferences preferences = AroundVillage6AllianceActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    		        SharedPreferences.Editor editor = preferences.edit();
    		        //報酬
    				Map itemMap = new HashMap();
    				// The reward is built by hand with the same keys insertItem and the image
    				// loader below read, so kind "5" selects the folder and item_image names the
    				// file.
    				itemMap.put("item_id", 207);
    				itemMap.put("item_name", "呂宋壺");
    				itemMap.put("item_kind", "5");
    				itemMap.put("item_text", "ルソン島から輸入された茶壺");
    				itemMap.put("item_image", "207.png");
    				itemMap.put("item_effect", "21");
    				itemMap.put("item_effect_time", 0);
    				itemMap.put("item_effect_percent", 100);
    				
    				myojiSengokuUserData.insertItem(itemMap);
    				
    				//官位294に昇進
    				int myojiRank = 0;
    				// The rank is raised only when the stored officeRank is below 294, so it is
    				// never lowered. commit writes the preference at once, before the history row
    				// is added.
    				if(preferences.getInt("officeRank",0) < 294) {
    					//昇進
    					editor.putInt("officeRank",294);
    		    		editor.commit();
    		    		myojiSengokuUserData.insertOfficeRankHistory(myojiSengokuData.getByRank(294), 294);
    		    		myojiRank = 294;
    				}
    		        
    		        String officeStr = myojiSengokuData.getByRank(myojiRank);
    		        
    				//ノンタイトルのダイアログ
    		        Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillage6AllianceActivity.this, R.style.MyDialogTheme));
		        	dialog.setContentView(R.layout.result_dialog);
		        	// With cancel turned off, the back key cannot close the dialog, so its OK
		        	// button is the only way out and it always leads to the neighbour screen.
		        	dialog.setCancelable(false);
		        	dialog.setTitle(null);
		        	
		        	//メッセージ
		        	TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
		        	titleTextView.setText("東北を制覇！");
		        	TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
		        	messageTextView.setText("おめでとうございます。" + itemMap.get("item_name").toString() + "と官位" + officeStr + "を手に入れました！");
		        	
	            	//履歴に追加
	            	myojiSengokuUserData.insertVillageHistory("東北を制覇！", "23");
		        	
		        	//ImageView
        			try{
        				//アイテム種別ごとの画像フォルダ
        				String itemPath = "";
        				// Kinds 2 and 3 share one folder, and an unmatched kind leaves an empty
        				// prefix. For this reward, kind "5" and "207.png" open "item/5/207.png"
        				// from the assets.
        				if(itemMap.get("item_kind").toString().equals("1")) {
        					itemPath = "item/1/";
        				}else if(itemMap.get("item_kind").toString().equals("2") || itemMap.get("item_kind").toString().equals("3")) {
        					itemPath = "item/2/";
        				}else if(itemMap.get("item_kind").toString().equals("4")) {
        					itemPath = "item/4/";
        				}else if(itemMap.get("item_kind").toString().equals("5")) {
        					itemPath = "item/5/";
        				}
    					InputStream in = getResources().getAssets().open(itemPath + itemMap.get("item_image").toString());
	        			Bitmap bm = BitmapFactory.decodeStream(in);
	        	        // After bm is cleared, the soft reference is the only handle on the
	        	        // decoded bitmap until the ImageView takes it.
	        	        SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bm);
	        	        bm = null;
	            		ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);          	
	            		imageView.setImageBitmap(ref.get());
	            		in.close();
		        	}catch(Exception e) {
		            	//画像が読めないときは何もせず
		            }
		        	
		        	//ok Button(finish)
	            	Button finishJudgeButton = (Button)dialog.findViewById(R.id.okButton);
	            	finishJudgeButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
			 		        //周辺村画面を表示
							Intent intent = new Intent(AroundVillage6AllianceActivity.this, AroundVillage6Activity.class);
							startActivity(intent);
							finish();
						}
					});
	            	
	            	dialog.show();
    			}else{
    				//周辺村画面を表示
					Intent intent = new Intent(AroundVillage6AllianceActivity.this, AroundVillage6Activity.class);
					startActivity(intent);
					finish();
    			}
    		}
        }
    };
	
	//Tweetのイベントリスナー
    OnClickListener tweetListener = new OnClickListener() { 
            public void onClick(View view) { 
                try{ 
                	final String PREFS_NAME = getText(R.string.prefs_name).toString();
            		SharedPreferences preferences2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                	// URLEncoder turns the Japanese text, the spaces (to '+') and the '#' into
                	// escapes, so the whole message arrives as the single text parameter.
                	String tweet = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ https://www.game-maker.example/landingpage/Sengoku1/ #戦国村";
                	Intent intent = new Intent(Intent.ACTION_VIEW, 
                			Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweet,"utf-8")));
                	// These flags start the viewer in a task of its own instead of on top of this
                	// game's task.
                	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    	            startActivity(intent);
                }catch(Exception e) {
                	e.printStackTrace();
                }
            }
    };
    
    //Facebookのイベントリスナー
    OnClickListener facebookListener = new OnClickListener() { 
        public void onClick(View view) { 
            try{ 
            	final String PREFS_NAME = getText(R.string.prefs_name).toString();
        		SharedPreferences preferences2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            	// Only the description is encoded here; the link parameter in the URL below is
            	// written already percent-encoded.
            	String facebook = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ https://www.game-maker.example/landingpage/Sengoku1/ ";
            	Intent intent = new Intent(Intent.ACTION_VIEW, 
            		    Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="+ URLEncoder.encode(facebook,"utf-8") +"&link=https%3A%2F%2Fwww.game-maker.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://redirect.example"));
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	            startActivity(intent);
            }catch(Exception e) {
            	e.printStackTrace();
            }
        }
	};
	//「LINEで送る?」のイベントリスナー
    OnClickListener lineListener = new OnClickListener() { 
        public void onClick(View view) { 
            try{
            	//インストールチェックを行う
				PackageManager pm = AroundVillage6AllianceActivity.this.getPackageManager();
          	    try {
          	      // getApplicationInfo throws NameNotFoundException when the LINE package is not
          	      // installed, which the catch below turns into an alert.
          	      pm.getApplicationInfo("jp.naver.line.android", 0);
          	    }catch (NameNotFoundException e) {
          	      //LINEがインストールされていないとき
          	      new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6AllianceActivity.this,R.style.MyDialogTheme))
                  .setTitle("")
                  .setMessage("LINEがインストールされていません")
                  .setPositiveButton("OK", null)
                  .show().setCanceledOnTouchOutside(false);
          	      return;
          	    }
            	final String PREFS_NAME = getText(R.string.prefs_name).toString();
        		SharedPreferences preferences2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            	final String line = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ https://www.game-maker.example/landingpage/Sengoku1/ ";
            	// The encoded message goes straight after the msg/text/ path, so it must be fully
            	// escaped, including the spaces and the Japanese text.
            	Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(line,"utf-8"));
            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	            startActivity(intent);
            }catch(Exception e) {
            	e.printStackTrace();
            }
        }
	};
    
}
