/*
 * Screen where the player collects rice from the tax group and adds it to their stored ine total.
 * onCreate loads the layout, opens the game and user databases, prepares a short sound and greets
 * the player by the surname kept in shared preferences. The next button runs through a scene
 * counter: the first press computes and credits the payout, records it, shows a result dialog,
 * reveals the share buttons and may play the sound; any later press returns to the village screen.
 * Scene is saved and restored with the instance state, so a recreated screen goes on from where it
 * was.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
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

import java.net.URLEncoder;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//　年貢組から年貢米(稲)を受け取る画面
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class TaxGroupActivity 	extends	TemplateGameMainActivity
{
	String  myoji;
	int rank;
	int scene;

	//データベース
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;

	Map treasureMap;

	MediaPlayer shortSound2 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_group);
		// A fresh start, or a bundle without the key, begins at scene 1, the paying step.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		final Button nextButton =  (Button)this.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);
		
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
	      
	    // Can be null when the player cannot be created, which is why later uses check it first.
	    shortSound2 =  MediaPlayer.create(this, R.raw.jump09);

		//共有プリファレンスより苗字を取得.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.commentsTextView)).setText(prefs.getString("myoji", "") + "さま。年貢組から年貢米を持ってまいりました。");
		
        final Button initSettingsButton =  (Button)this.findViewById(R.id.nextButton);
 

		initSettingsButton.setOnClickListener(nextListener);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		
		super.onStop();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Keeps the counter across recreation; without it a restored screen would start again at
		// scene 1 and pay the tax a second time.
		outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy(){
		// Frees the native player and clears the field so that a later null check skips it.
		if (shortSound2 != null) {
			shortSound2.release();
			shortSound2 = null;
		}
		super.onDestroy();
	}
	
	OnClickListener nextListener =new OnClickListener()
	{
		public void onClick(View v)
		{
			 Button nextButton= (Button) findViewById(R.id.nextButton);
			//年貢を受け取る
			if(scene == 1){
				//ine数を取得.
				long  ine = IneCrypt.getInePoints(TaxGroupActivity.this);
				// The payout in ine; it starts as a base amount picked by population band and is
				// then multiplied by the building count.
				long  v_value = 0 ;
				final int MANHOU_BAI = 10 ;
				//建物の数
				int total =0;
				// Both counts are looked up for building 573 and summed, so a player with none of
				// them gets a payout of 0.
				int buildingCount1 = myojiSengokuUserData.getBuildingCount(573);
				int buildingCount2 = myojiSengokuUserData.getBuildingCount2(573);
				total = buildingCount1 + buildingCount2;
				//人口の数
				int jinkou = myojiSengokuUserData.getPopulation();
				//乱数
				double rand = Math.random();
					 
				//人口に応じて年貢の量が違う
				if(jinkou < 100 * MANHOU_BAI ){
					// Below 1000 people the base is 100*10*9/2 = 4500; for example 300 people with
					// rand 0.5 give 150 + 4500 = 4650.
					v_value = (long)(jinkou * rand) + (100 * MANHOU_BAI  * 9 / 2);
				} else if(jinkou <  500 *  MANHOU_BAI) {
					v_value =  (long)(jinkou * rand) + (100 * MANHOU_BAI  * 11 / 2 ) ;
				} else if(jinkou <  1000 * MANHOU_BAI ){
					v_value = (long)(jinkou * rand) + (100 * MANHOU_BAI  * 13 / 2 ) ;
				} else if(jinkou < 5000 * MANHOU_BAI){
					// From 10000 to 49999 people the amount is 9000 + up to 7000 random +
					// population/100; for example 20000 people with rand 0.5 give 9000 + 3500 +
					// 200 = 12700.
					v_value = (100 * MANHOU_BAI  * 9) +  (long)(100 * MANHOU_BAI  * 7 * rand) + (jinkou / 100);
				} else {
                    v_value = (100 * MANHOU_BAI  * 10) +  (long)(100 * MANHOU_BAI  * 6 * rand) + (jinkou / 100);
				}
               //建物の数を掛ける
                v_value = v_value * total;
				// The new balance is stored before the history entries, and those entries receive
				// both the gain and the balance that results from it.
				long putIne = ine + v_value;
				IneCrypt.setInePoints(TaxGroupActivity.this, putIne);
				//ポイントの履歴に記録
				pointRecordsInsert(putIne, (long)(v_value) , "20");
				//集計用のデータベースに記録
				myojiSengokuUserData.insertIneUseHistory("12","年貢組","", "ine0.png", v_value , putIne);	
		        //コメント表示
				 ((TextView)findViewById(R.id.commentsTextView)).setText(
						"年貢組から" + v_value + "稲 手に入れました！");
			     nextButton.setText("OK");
			     //テーブルを表示させる			     
				((TableLayout) findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
				//共有ボタンの処理を設定
				((Button) findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button) findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button) findViewById(R.id.lineButton)).setOnClickListener(lineListener);
				//ダイアログ表示
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( TaxGroupActivity.this, R.style.MyDialogTheme);
				// The dialog is themed through the wrapper; its title is emptied and only the
				// message and the image show.
				final Dialog dialog = new Dialog(contextThemeWrapper);
				dialog.setContentView(R.layout.result_dialog);
		        dialog.setTitle(null);
				
		        //タイトルセット
		 		((TextView)dialog.findViewById(R.id.titleTextView)).setText("");
		        //メッセージセット
				((TextView)dialog.findViewById(R.id.messageTextView)).setText("年貢組から" + v_value + "稲 手に入れました！");
				//画像セット
			     ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
			   
			  int imageId = R.drawable.ine2;
			  imageView.setImageResource(imageId);
				
	        //閉じるボタンが押されたときのリスナ
		    ((Button) dialog.findViewById(R.id.okButton)).setOnClickListener(
		    		new View.OnClickListener() { 
		    			public void onClick(View v) { 
		    				// Closes only the dialog, so the player stays on this screen with the
		    				// OK button.
		    				dialog.dismiss();
		    			} 
		    		} 
		    );
		    dialog.show();
			//音の再生
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    int ringerMode = audioManager.getRingerMode();

			// The sound plays only when the "music" preference is "1", and an unset preference
			// counts as "1".
			if (shortSound2 != null) {
				
				//設定で音が有効な場合だけ
				if( prefs.getString("music", "1").equals("1")){
					shortSound2.start();
					shortSound2.setOnCompletionListener( 
					   new MediaPlayer.OnCompletionListener () 
					   { 
						   public void onCompletion(MediaPlayer mp){ 
						   } 
					   }
					); 
			    }
		    }
		    
			 // Adds the event to the village history once for each payout, inside the scene 1
			 // branch.
			 myojiSengokuUserData.insertVillageHistory("年貢組から年貢米を手に入れました！","15" );
			}else {
				//村の画面へ戻る
				Intent intent = new Intent(TaxGroupActivity.this,
						VillageActivity.class);
				// finish() removes this screen so that Back cannot return to it after the tax has
				// been collected.
				startActivity(intent);
				finish();
			}
			 // Runs after either branch, so the first press moves the screen to scene 2 and the
			 // next press leaves it.
			 scene ++;
		}
	};
	
	//ツイッターに投稿するボタンが押されたときの処理
	OnClickListener tweetListener =new OnClickListener(){
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				final String trendtag = "戦国村";
				String tweetText = "【戦国村を作ろう】年貢組から年貢米を手に入れました！ https://www.game-studio.example/landingpage/Sengoku1/ #" + trendtag;

				// Encoding the text as UTF-8 keeps the Japanese text, the URL and the '#' (which
				// becomes %23) inside the text parameter instead of starting a URL fragment.
				tweetText = URLEncoder.encode(tweetText, "utf-8");
			    //テキストを設定する
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + tweetText));
				//インテントフラグを設定
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			    
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
	};
	
	//Facebook投稿
	OnClickListener facebookListener =new OnClickListener(){
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				String tweetText = "【戦国村を作ろう】年貢組から年貢米を手に入れました！ https://www.game-studio.example/landingpage/Sengoku1/ ";

				tweetText = URLEncoder.encode(tweetText, "utf-8");
			    //テキストを設定する
				final String facebookUrl = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=";
				// Appended after the encoded description; the link is already percent-encoded here
				// because it is concatenated without passing through URLEncoder.
				final String facebookUrl2 = "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.app-home.example";
			
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl + tweetText + facebookUrl2));
				//インテントフラグを設定
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);

			
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
	};
	
	//LINE投稿
	OnClickListener lineListener =new OnClickListener(){
		public void onClick(View v) {
			try {
				//packageManagerの取得
				PackageManager pm = getPackageManager();
				 try {
					 //LINEがインストールされているか確認
					 pm.getApplicationInfo("jp.naver.line.android", 0);
					 SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				 	 String tweetText = "【戦国村を作ろう】年貢組から年貢米を手に入れました！ https://www.game-studio.example/landingpage/Sengoku1/ ";
					 tweetText = URLEncoder.encode(tweetText,"utf-8");
				    //テキストを設定する
					 Uri uri = Uri.parse("line://msg/text/" + tweetText);
					 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					 //インテントフラグを設定
					 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					 startActivity(intent);
					 //LINEがインストールされていなかった場合
					 } catch (PackageManager.NameNotFoundException e) {
				 // The dialog can be closed only with its OK button, because touching outside it
				 // does not cancel it.
				 ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( TaxGroupActivity.this, R.style.MyDialogTheme);
				 //ダイアログ生成

				 new AlertDialog.Builder(contextThemeWrapper)
						 .setTitle("")
						 .setMessage("LINEがインストールされていません")
						 .setPositiveButton("OK", null)
						 .show()
						 .setCanceledOnTouchOutside(false);
			 }
		    } catch (Exception e) {
		    	// Other errors, such as a failed intent launch, are printed and ignored, and the
		    	// player gets no message.
		    	e.printStackTrace();
		    }
		}
	};
	
}
