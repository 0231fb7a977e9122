/*
 * Shows the answer to an alliance envoy sent to a neighbouring house, whose data comes in the
 * launching intent as a serializable map. A single button moves through three stages chosen by its
 * own label. The first click rolls the outcome from the house's compatibility value. The second
 * reports the outcome and, on success, records the alliance and a history entry and reveals the
 * sharing buttons. The third returns to the village list, or, when controlled plus allied villages
 * total twelve, grants a reward item and office rank through a dialog; the alliance field carries
 * the roll from the first click to the second.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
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

public class AroundVillage5AllianceActivity extends TemplateGameMainActivity {
	
	
	/**
	 * Both helpers come from getInstance calls in onCreate; the listeners query and insert through
	 * the helper objects rather than through these database handles.
	 */
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Coin sound played on a successful alliance; it stays null if MediaPlayer.create fails, which
	 * is why playback and release both check for null.
	 */
	MediaPlayer shortSound;

	/**
	 * Written by the first click and read by the second, so it must not be reset between them.
	 */
	boolean alliance = false;
	
	/**
	 * Keys read from it are "myoji" (house name), "compatibility" and "around_id"; the last two
	 * are parsed as integers from their string form.
	 */
	Map aroundVillageMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.around_village5_alliance);
		
		// The map is checked on a fresh start. After recreation with saved state, it is read
		// again from the intent below.
		if( savedInstanceState == null || savedInstanceState.isEmpty() )
		{
			if(getIntent().getExtras() != null)
			{
				// A launch with extras but no map goes back to AroundVillageActivity, and the
				// return skips all setup that reads the map.
				if(getIntent().getExtras().get( "aroundVillageMap" ) == null){
					Intent intent = new Intent(AroundVillage5AllianceActivity.this, AroundVillageActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				// Raw Map cast; values are read through toString, so they may be strings or boxed
				// numbers.
				aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");
			}
		}
		else if( getIntent().getExtras() != null )
		{
			aroundVillageMap = (Map) getIntent().getExtras().getSerializable("aroundVillageMap");
		}
		
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		shortSound = MediaPlayer.create(this,R.raw.coin05);
		
        SharedPreferences myPrefs = this.getSharedPreferences(
        		getText(R.string.prefs_name).toString(),
                MODE_PRIVATE);
        Editor myEditor = myPrefs.edit();
        
		
		TextView tv = (TextView)findViewById(R.id.titleTextView);
		// Title names the target house, so the map must be populated before this point.
		tv.setText(aroundVillageMap.get("myoji").toString()+ "家に同盟の使者を送りました");
		
		Button nextButton = (Button) findViewById( R.id.nextButton );
		nextButton.setOnClickListener( nextListener );
		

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
	
	OnClickListener nextListener = new OnClickListener() {
		@Override
		public void onClick( View v ) {
			
			
			Button nextButton = (Button) findViewById( R.id.nextButton );
			
			SharedPreferences sharedPreferences = getSharedPreferences(
					getText(R.string.prefs_name).toString(),
		            MODE_PRIVATE);

		
			TextView tv = (TextView)findViewById(R.id.commentsTextView);
			
			if(nextButton.getText().equals("次へ"))
			{
				// Parsed on each click from the map, so a non-numeric value throws
				// NumberFormatException here.
				int compatibility = Integer.parseInt( aroundVillageMap.get("compatibility").toString() );
				// Math.random()*30 lies in [0, 30), so the total ranges from compatibility up to
				// compatibility+30. For example, 60 succeeds only when the random part exceeds 20
				// (about one chance in three), 50 or below never succeeds, and 81 or above always
				// does.
				if( compatibility + Math.random()*30 > 80 ){
					tv.setText(aroundVillageMap.get("myoji").toString() + "家:遠いところよくおいでくださった。両家手をたずさえ、共にこの戦国乱世を乗り越えようぞ！");
					alliance = true;
				}
				else{
					alliance = false;
					
					// Below 20 the envoy is seized; the second stage tests the same threshold to
					// choose its failure message.
					if( compatibility < 20 )
					{
						tv.setText(aroundVillageMap.get("myoji").toString() + "家:ふざけたことを。この者をひっとらえよ！");
					}
					else
					{
						tv.setText(aroundVillageMap.get("myoji").toString() + "家:今の当家に" + sharedPreferences.getString("myoji","") + "家との同盟は必要ない。お帰りくだされ。");
					}

				}
				
				// Relabelling moves the next click into the second stage, and the return keeps
				// this click from falling through to it.
				nextButton.setText("OK");
				
				return;
			}
			
			if(nextButton.getText().equals("OK"))
			{
				if( alliance ){
					
					AudioManager am = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
					int ringtoneMode = am.getRingerMode();

					//音ONの場合のみ音を出す
					if( shortSound != null && sharedPreferences.getString("music","1").equals("1") )
					{
						shortSound.start();
						shortSound.setOnCompletionListener(
								new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
									}
								}
						);

					}
					
					tv.setText(aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！");
					
					//同盟の場合
					myojiSengokuUserData.insertAroundVillage5(
							Integer.parseInt(aroundVillageMap.get("around_id").toString()) , 
							aroundVillageMap.get("myoji").toString(), 
							"3");
					
					TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
					// The share buttons get their listeners only here, so sharing is reachable
					// only after a successful alliance.
					tableLayout.setVisibility(View.VISIBLE);
					
					//Twitter投稿のリスナー
					Button twitterButton = (Button) findViewById( R.id.twitterButton );
					twitterButton.setOnClickListener( tweetListener );
					//Facebook投稿のリスナー
					Button facebookButton = (Button) findViewById( R.id.facebookButton );
					facebookButton.setOnClickListener( facebookListener );
					//LINE投稿のリスナー
					Button lineButton = (Button) findViewById( R.id.lineButton );
					lineButton.setOnClickListener( lineListener );
					
					// History entry with kind code "22"; the conquest entry below uses "23".
					myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji").toString()+ "家との同盟が成立しました！","22");
					
				}else{
					//失敗の場合
					if( Integer.parseInt( aroundVillageMap.get("compatibility").toString() ) < 20 )
						tv.setText("使者が" + aroundVillageMap.get("myoji").toString()+ "家に捕らえられてしまい、" + sharedPreferences.getString("myoji","") + "家が1人減りました");
					else
						tv.setText(aroundVillageMap.get("myoji").toString()+ "家との同盟に失敗しました");
						
				}
				
				// Any later click falls through both label checks into the third stage.
				nextButton.setText("戻る");
				return;
			}
			
			//支配と同盟の村の合計が12なら関東制覇
			
			int rareMapCount = myojiSengokuUserData.getUnderControllAroundVillage5()+myojiSengokuUserData.getAllianceAroundVillage5();
			
			// A click that reaches this point with a count of 12 inserts the reward item. The
			// dialog cannot be dismissed except by its button, which leaves the screen.
			if( rareMapCount == 12)
			{
				Editor editor = sharedPreferences.edit();	

				//レアアイテムをゲット
				Map itemMap = new HashMap();
				// Values mix Integer and String, and every reader here converts them with
				// toString.
				itemMap.put("item_id", 208 );
				itemMap.put("item_name", "愛染形前立兜");
				itemMap.put("item_kind", "3");
				itemMap.put("item_text", "直江兼続が所有していた兜");
				itemMap.put("item_image", "208.png");
				itemMap.put("item_effect", "4");
				itemMap.put("item_effect_time", 0);
				itemMap.put("item_effect_percent", 7);
	
				myojiSengokuUserData.insertItem( itemMap );	
				
				
				// If the stored rank is already 284 or more, officeRank stays 0 and the rank name
				// shown in the dialog is looked up for 0.
				int officeRank = 0;
				//官位が284未満の場合は官位を上げる
				if( sharedPreferences.getInt("officeRank",0) < 284  ){
	
					officeRank = 284;
					
					editor.putInt( "officeRank",officeRank );
					// commit writes synchronously, so the new rank is saved before the history row
					// is inserted.
					editor.commit();
					
					myojiSengokuUserData.insertOfficeRankHistory(myojiSengokuData.getByRank(officeRank),officeRank);

				}	
				
				
				String rankStr = myojiSengokuData.getByRank(officeRank);
				
			    //ダイアログの設定
				Dialog capitalKingDialog = new Dialog(new ContextThemeWrapper(AroundVillage5AllianceActivity.this, R.style.MyDialogTheme));
				capitalKingDialog.setContentView(R.layout.result_dialog);
				capitalKingDialog.setTitle(null);
				capitalKingDialog.setCancelable(false);
				
				TextView titleTextView = (TextView)capitalKingDialog.findViewById(R.id.titleTextView);
				titleTextView.setText("関東を制覇！");
					
				TextView messageTextView = (TextView)capitalKingDialog.findViewById(R.id.messageTextView);
				messageTextView.setText("おめでとうございます。"+itemMap.get("item_name").toString()+
						"と官位"+rankStr+"を手に入れました！");
	
				// Logged before the image loads, so the entry is written even if image loading
				// fails.
				myojiSengokuUserData.insertVillageHistory("関東を制覇！","23");

				// Any failure while opening or decoding the asset is swallowed and the dialog
				// shows without an image.
				try
				{

					// The folder under "item/" is chosen from item_kind; a kind outside "1" to "5"
					// leaves the path at "item/" itself.
					String imagePath = "item/";
					if(itemMap.get("item_kind").toString().equals("1")){ imagePath += "1/"; }
					else if(itemMap.get("item_kind").toString().equals("2")){ imagePath += "2/"; }
					else if(itemMap.get("item_kind").toString().equals("3")){ imagePath += "2/"; }				
					else if(itemMap.get("item_kind").toString().equals("4")){ imagePath += "4/"; }
					else if(itemMap.get("item_kind").toString().equals("5")){ imagePath += "5/"; }
					
					InputStream is = getResources().getAssets().open(imagePath+itemMap.get("item_image").toString());
					Bitmap loadBitmap = BitmapFactory.decodeStream(is);
	
					// The soft reference is local only; the ImageView keeps the bitmap reachable
					// once it is set.
					SoftReference<Bitmap> softReferenceBitmap = new SoftReference<Bitmap>(loadBitmap);
					
					ImageView imageview = (ImageView)capitalKingDialog.findViewById(R.id.imageView);
					imageview.setImageBitmap(softReferenceBitmap.get());
	
					is.close();
					
				}
				catch(Exception e) 
				{
				}

				View okButton  = capitalKingDialog.findViewById(R.id.okButton);
				
				// The dialog's OK button is the only way on, opening the village list and
				// finishing this screen.
				okButton.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick( View v ) {
						
						Intent intent = new Intent(AroundVillage5AllianceActivity.this, AroundVillage5Activity.class );
						startActivity( intent );
						finish();
					}
				});

			
			    capitalKingDialog.show();
			}
			else
			{
				// Below or above 12, the third click simply returns to the village list.
				Intent intent = new Intent(AroundVillage5AllianceActivity.this, AroundVillage5Activity.class );
				startActivity( intent );
				finish();
			}
		}
	};
	

	
	
	/**
	 * Builds the share text from the house name, a landing-page link and a hashtag, URL-encodes it
	 * as UTF-8 and opens the tweet intent URL in a browser; any exception is only printed.
	 */
	OnClickListener tweetListener = new OnClickListener() {
		@Override
		public void onClick( View v ) {
			try {
		        SharedPreferences myPrefs = getSharedPreferences(
		        		getText(R.string.prefs_name).toString(),
		                MODE_PRIVATE);
				
				String tweetMessage = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ " +
				"https://www.game-studio.example/landingpage/Sengoku1/ " +
        		"#戦国村";

				Intent intent = new Intent(Intent.ACTION_VIEW ,
        		Uri.parse(
        		"https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetMessage,"utf-8")
        		));
        		// NEW_TASK with MULTIPLE_TASK opens the viewer in its own task instead of on top
        		// of this activity.
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        		startActivity( intent );
        		
								
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};

	/**
	 * Same message as the tweet without the hashtag, passed as the description of a feed-dialog
	 * URL along with a fixed encoded link.
	 */
	OnClickListener facebookListener = new OnClickListener() {
		@Override
		public void onClick( View v ) {
			try {
				
		        SharedPreferences myPrefs = getSharedPreferences(
		        		getText(R.string.prefs_name).toString(),
		                MODE_PRIVATE);
		        
				String tweetMessage = "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ " +
				"https://www.game-studio.example/landingpage/Sengoku1/ " ;
                
				Intent intent = new Intent(Intent.ACTION_VIEW, 
		        								Uri.parse(
		                      "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(tweetMessage,"utf-8") + "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://family-names.example")
		        );
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity( intent );
				
								
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	OnClickListener lineListener = new OnClickListener() {
		@Override
		public void onClick( View v ) {
			try {
				PackageManager pm = getPackageManager();
                ApplicationInfo app = null;

                try {
                    app = pm.getApplicationInfo("jp.naver.line.android", 0);
                } catch (NameNotFoundException e) {
                }

				if(app != null){
					
					SharedPreferences myPrefs = getSharedPreferences(
			        		getText(R.string.prefs_name).toString(),
			                MODE_PRIVATE);

		            Intent lineIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse( 
		            		"line://msg/text/" +
		            		URLEncoder.encode( "【戦国村を作ろう】" + aroundVillageMap.get("myoji").toString() + "家との同盟が成立しました！ https://www.game-studio.example/landingpage/Sengoku1/ " ,"utf-8" ) ));
					lineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
					startActivity( lineIntent );
	
				}else{
					// setCanceledOnTouchOutside is applied to the dialog returned by show(), so a
					// touch outside it does not close it.
					new AlertDialog.Builder( new ContextThemeWrapper(AroundVillage5AllianceActivity.this, R.style.MyDialogTheme) )
					.setTitle("")
					.setMessage("LINEがインストールされていません")
					.setPositiveButton("OK", null)
					.show().setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};		
}
