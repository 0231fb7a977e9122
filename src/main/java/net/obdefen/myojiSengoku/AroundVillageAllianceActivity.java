/*
 * Shows the outcome of an alliance envoy sent to a neighbouring house, using the map passed in the
 * launching intent under "aroundVillageMap" (it must hold "myoji", "compatibility" and
 * "around_id"). A single Next button steps through three stages keyed on its own label: the first
 * tap rolls the result into the alliance field, the second applies it to the user database and
 * reveals the share buttons on success, and the third returns to the neighbouring-village list,
 * first granting a reward item when the controlled and allied counts sum to 22. The share
 * listeners only open outside apps with a prefilled message.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import java.util.Map;

//近隣の村に同盟を申し入れた際に表示される画面を作成
public class AroundVillageAllianceActivity extends TemplateGameMainActivity{
	
	//外部から設定するパラメータの変数作成
	Map aroundVillageMap;
	
	//データベースのクラス変数作成
	MyojiSengokuData myojiSengokuData;
	/**
	 * The inserts later on go through the helper objects, not through these readable handles; the
	 * game data helper supplies the reward item and the user data helper records the alliance,
	 * history and item.
	 */
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	//効果音
	MediaPlayer shortSound;
	
	//同盟の成否のboolean変数
	boolean alliance = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.around_village_alliance);
		
		// Extras are read whenever aroundVillageMap is not yet set, including after recreation;
		// if it is still null afterwards the player is sent back to the village list.
		if(savedInstanceState == null || savedInstanceState.isEmpty() || aroundVillageMap == null){
			//データの渡し忘れの場合のエラー処理
			if(getIntent().getExtras() != null){
				// Extras exist but carry no map, so the player goes back to the
				// neighbouring-village list, and return keeps onCreate from reaching the code that
				// reads the map.
				if(getIntent().getExtras().get("aroundVillageMap") == null){
					Intent mIntent = new Intent(this, AroundVillageActivity.class);
					startActivity(mIntent);
					finish();
					return;
				}
				// The map travels as a Serializable extra, so the sender must put a serializable
				// Map under this key.
				aroundVillageMap = (Map)getIntent().getExtras().getSerializable("aroundVillageMap");
			}
		}
		// Catches the case where the intent has no extras at all, which the block above skips.
		if(aroundVillageMap == null){
			Intent mIntent = new Intent(this, AroundVillageActivity.class);
			startActivity(mIntent);
			finish();
			return;
		}
		
		//インスタンスの作成
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		// MediaPlayer.create returns null when the sound cannot be loaded, which is why later uses
		// check shortSound for null.
		shortSound = MediaPlayer.create(this, R.raw.coin05);
		
		//SharedPreferenceのインスタンスの作成
		SharedPreferences myojiSengokuPrefs = getSharedPreferences(this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		Editor myojiSengokuEditor = myojiSengokuPrefs.edit();
        
      //UIのインスタンス作成
        TextView titleTextView = findViewById(R.id.titleTextView);
        Button nextButton = findViewById(R.id.nextButton);
      
        //本文作成
		titleTextView.setText(aroundVillageMap.get("myoji").toString() + "家に同盟の使者を送りました");
        	
       // All further progress on this screen happens in nextListener; onCreate only fills the
       // title.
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
        // Releasing and nulling the player here means the null check in nextListener skips
        // playback instead of using a released player.
        if (shortSound != null) {
            shortSound.release();
            shortSound = null;
        }
        super.onDestroy();
    }
    
  
	//次へボタンの処理
	OnClickListener nextListener = new OnClickListener(){
		// The only state across taps is the button label plus the alliance field: "次へ" decides,
		// "OK" applies, and any other label (set to "戻る") leaves. Changing any of these label
		// strings would break the chain.
		public void onClick(View v){
			Button nextButton = findViewById(R.id.nextButton);
			SharedPreferences myojiSengokuPrefs = getSharedPreferences(AroundVillageAllianceActivity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			TextView commentsTextView = findViewById(R.id.commentsTextView);
			//次へボタンを押した際の処理
	       	if(nextButton.getText().equals("次へ")){
	       		//同盟の可否は親密度に乱数を加えた値で判断する
	       		int compatibility = Integer.parseInt(aroundVillageMap.get("compatibility").toString());
	       		// Math.random() is in [0, 1), so the bonus is under 30: compatibility 60 succeeds
	       		// only when the bonus exceeds 20, about one time in three, any value of 50 or less
	       		// can never pass 80, and 81 or more always succeeds. Integer.parseInt throws if
	       		// the value is not a whole number.
	       		if(compatibility + Math.random()*30 > 80){
	       			//同盟可
	       			commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:遠いところよくおいでくださった。両家手をたずさえ、共にこの戦国乱世を乗り越えようぞ！");
	       			// The decision is kept in this field so the next tap applies the same outcome
	       			// that was shown instead of rolling again.
	       			alliance = true;
	       		}else{
	       			//同盟不可
	       			alliance = false;
	       			//親密度が20未満の場合は使者が捕らえられる
	       			if(compatibility < 20){
	       				commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:ふざけたことを。この者をひっとらえよ！");
	       			}else{
	       				commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家:今の当家に" + myojiSengokuPrefs.getString("myoji","") + "家との同盟は必要ない。お帰りくだされ。");
	       			}
	       		}
			
				//ボタンをOKに切り替える
	       		nextButton.setText("OK");
       		}else if(nextButton.getText().equals("OK")){
       			//同盟実行時の処理
	           	if(alliance){
	           		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioManager.getRingerMode();
					//効果音を鳴らす
	           		if(shortSound!=null && myojiSengokuPrefs.getString("music", "1").equals("1"))
	           		{
	           			// The sound plays only when the "music" preference is "1", which is also
	           			// the value used when it was never set.
	           			shortSound.start();
	           			shortSound.setOnCompletionListener(
	           			  new MediaPlayer.OnCompletionListener() {
	           			    public void onCompletion(MediaPlayer _mp) {
	           			    }
	           			  }
	           			);
	           		}
					// The alliance is persisted on this second tap, not when the roll succeeds, so
					// leaving the screen before pressing OK records nothing.
					commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！");
					
					//近隣の村を同盟で追加する
					myojiSengokuUserData.insertAroundVillage(Integer.parseInt(aroundVillageMap.get("around_id").toString()),
							aroundVillageMap.get("myoji").toString(), "3");
					//同盟成立時の画面の変化処理
					TableLayout table = findViewById(R.id.tableLayout);
					// The share buttons sit in this table, which becomes visible and gets its
					// listeners only after a confirmed alliance, so the share messages always name
					// an allied house.
					table.setVisibility(View.VISIBLE);
					//twitterボタンにリスナーの設定
			        Button twitterButton = findViewById(R.id.twitterButton);
			        twitterButton.setOnClickListener(tweetListener);
					//facebookボタンにリスナーの設定
			        Button facebookButton = findViewById(R.id.facebookButton);
			        facebookButton.setOnClickListener(facebookListener);
			     	//lineボタンにリスナーの設定
			        Button lineButton = findViewById(R.id.lineButton);
			        lineButton.setOnClickListener(lineListener);					
					
					//拠点遍歴の更新
					myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！", "22");
	           	}else{
					//同盟失敗の場合
					//親密度が一定以下で使者が捕らえられてしまう場合
					if(Integer.parseInt(aroundVillageMap.get("compatibility").toString()) < 20){
						//使者が捕まったお知らせ
						commentsTextView.setText("使者が" + aroundVillageMap.get("myoji").toString() + "家に捕らえられてしまい、" + myojiSengokuPrefs.getString("myoji","") + "家が1人減りました");
					}else{
						//同盟失敗時
						commentsTextView.setText(aroundVillageMap.get("myoji").toString() + "家との同盟に失敗しました");
					}
	           	}
				// With the label now "戻る", the next tap falls through to the final branch.
				nextButton.setText("戻る");
        	}else{	       
				//戻るボタンを押して戻る際の処理
	        	
	        	//全ての近隣の支配、同盟が完了した場合の処理
	        	if((myojiSengokuUserData.getUnderControllAroundVillage()+myojiSengokuUserData.getAllianceAroundVillage()==22)){
	        		// The count check runs after the insert on the OK tap, so the alliance just
	        		// made is included; if the sum is anything other than exactly 22 the player
	        		// simply returns to the village list.
	        		Map resultMap;
	        		//報酬アイテムの取得
	        		resultMap = myojiSengokuData.getItem(165);
	        		// Stays empty for an item_kind outside 1 to 5, in which case the image is
	        		// looked up by its bare name at the assets root.
	        		String imageString = "";
					//データベースにアイテムを挿入する
					myojiSengokuUserData.insertItem(resultMap);
					//結果メッセージの画面を作成
			        Dialog dialog = new Dialog(new ContextThemeWrapper(AroundVillageAllianceActivity.this, R.style.MyDialogTheme));
			        dialog.setContentView(R.layout.result_dialog);
			        // The dialog cannot be dismissed with back, so its OK button is the only way
			        // out and it always leads to the village list.
			        dialog.setCancelable(false);
			        dialog.setTitle(null);
			        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
			        titleTextView.setText("中部・近畿を制覇！");
			        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
			        messageTextView.setText("おめでとうございます。" + resultMap.get("item_name").toString() + "を手に入れました！");
			        //村の歴史に追加（中部・近畿制覇）
			        myojiSengokuUserData.insertVillageHistory("中部・近畿を制覇！", "23");
					// Any failure opening or decoding the image asset is swallowed, leaving the
					// dialog without a picture but still shown; kinds 2 and 3 share one folder.
					try{
				        if(resultMap.get("item_kind").toString().equals("1")){
				        	imageString = "item/1/";
				        }else if(resultMap.get("item_kind").toString().equals("2") ||
				        		resultMap.get("item_kind").toString().equals("3")){
				        	imageString = "item/2/";
				        }else if(resultMap.get("item_kind").toString().equals("4")){
				        	imageString = "item/4/";
				        }else if(resultMap.get("item_kind").toString().equals("5")){
				        	imageString = "item/5/";
				        }
			    		InputStream is4 = getResources().getAssets().open(imageString + resultMap.get("item_image").toString());
						// 読み込んだ画像をBitmap型として取り出す
			    		Bitmap imageBmp = BitmapFactory.decodeStream(is4);
			    		SoftReference<Bitmap> imageBmpSoftRef = new SoftReference<Bitmap>(imageBmp);
						
				        // ID指定 
				        ImageView imageView = dialog.findViewById(R.id.imageView);
			            imageView.setImageBitmap(imageBmpSoftRef.get());
				        is4.close();
				    }catch(Exception e){
				    	
					}
				    Button okButton = dialog.findViewById(R.id.okButton);
				    okButton.setOnClickListener(
				    		new OnClickListener() {
				    			public void onClick(View v) {
				    				// finish removes this screen so going back from the village
				    				// list does not reopen an already settled alliance.
				    				Intent mIntent = new Intent(AroundVillageAllianceActivity.this, AroundVillageActivity.class);
						        	startActivity(mIntent);
									finish();
				    			}
				    		}
				    		);
				    dialog.show();
					
				
	        	}else{
			        //近隣の村画面に戻る
		        	Intent mIntent = new Intent(AroundVillageAllianceActivity.this, AroundVillageActivity.class);
		        	startActivity(mIntent);
					finish();
	        	}
        	}
		}
	};
	
	//"つぶやく"ボタンにつけるリスナーの処理を作成
    OnClickListener tweetListener = new OnClickListener() {
        public void onClick(View view) {
            try {
        	        SharedPreferences guildWarPrefs = getSharedPreferences(AroundVillageAllianceActivity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        			// The message names the allied house from the same map and is URL-encoded as
        			// UTF-8 so the Japanese text and spaces survive in the query string.
        			String tweetString = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！" +
        	        		" https://www.sengoku-game.example/landingpage/Sengoku1/ " + "#戦国村";
        	        	    
        	    	    Intent tweetIntent = new Intent(Intent.ACTION_VIEW,
	        					Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetString,"utf-8")));
	        			// These flags start the share target in a new task of its own each time
	        			// instead of stacking it on this game's back stack.
	        			tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	        			startActivity(tweetIntent);
        	    	
         	} catch (Exception e) {
         		// Any failure, such as no app able to handle the link, is only printed and the
         		// screen stays as it is.
         		e.printStackTrace();
            }
        }
    };
	
    //"FaceBookする！"ボタンにつけるリスナーの処理を作成
    OnClickListener facebookListener = new OnClickListener() {
        public void onClick(View view) {
            try {
        	        SharedPreferences guildWarPrefs = getSharedPreferences(AroundVillageAllianceActivity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        			String facebookString = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！" +
        	        		" https://www.sengoku-game.example/landingpage/Sengoku1/ ";
        	        	    //Facebook連携
        	        		Intent facebook = new Intent(Intent.ACTION_VIEW,
        	        				Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(facebookString,"utf-8") + 
        	        				"&link=https%3A%2F%2Fwww.sengoku-game.example%2Flandingpage%2FSengoku1%2F" +
        	        				"&redirect_uri=https://www.sengoku-portal.example"));
        	        		// Same flags and error handling as the tweet listener; the description
        	        		// carries the encoded message, while the link parameter is already
        	        		// encoded inside the string.
        	        		facebook.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        	        	    startActivity(facebook);       	    
        	    	    
    	        
         	} catch (Exception e) {
         		e.printStackTrace();
            }
        }
    };
    
    //"LINEする！"ボタンにつけるリスナーの処理を作成
    OnClickListener lineListener = new OnClickListener() {
        public void onClick(View view) {
            try {
	
				PackageManager pm = getPackageManager();
				try {
					// getApplicationInfo throws NameNotFoundException when the package is absent,
					// which routes the player to the notice dialog instead of launching the link.
					pm.getApplicationInfo("jp.naver.line.android", 0);
	        		SharedPreferences guildWarPrefs = getSharedPreferences(AroundVillageAllianceActivity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	        		String lineString = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！" +
        	        		" https://www.sengoku-game.example/landingpage/Sengoku1/ ";
	        		Intent line = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(lineString,"utf-8")));
	        		line.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	        		startActivity(line);
        	    
	        	} catch (NameNotFoundException e) {
		    		ContextThemeWrapper mContextThemeWrapper = new ContextThemeWrapper(AroundVillageAllianceActivity.this, R.style.MyDialogTheme);
					// AlertDialog.Builder で AlertDialog を作成・表示
					AlertDialog.Builder builder = new AlertDialog.Builder(mContextThemeWrapper);
					AlertDialog alertDialog = builder.setTitle("")
												.setMessage("LINEがインストールされていません")
												.setPositiveButton("OK", null)
												.show();
					// Applied after show, so a touch outside the notice does not close it and only
					// its OK button or back dismisses it.
					alertDialog.setCanceledOnTouchOutside(false);
	        	}

    	    
         	} catch (Exception e) {
         		e.printStackTrace();
            }
        }
    };
}
