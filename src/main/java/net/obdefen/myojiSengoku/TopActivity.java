/*
 * Drives the title screen: onCreate builds the layout, wires the navigation, music and banner
 * listeners, and sets up notifications and push registration. Background tasks fill the banner
 * fields message, url, message2 and url2 and the popup fields, which onPostExecute and the click
 * listeners read afterwards. When a non-zero lastBootTime is stored, onCreate also summarizes the
 * village from both databases and preferences, reports the summary to the game server and, through
 * backup, uploads a password-zipped copy of the user database. Billing starts only for non-premium
 * users. A changed version code grants a one-time bonus; otherwise a server update notice may
 * appear.
 */
package net.obdefen.myojiSengoku;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * トップ画面用のクラス
 */
public class TopActivity extends TemplateActivity{
	/**
	 * onPurchasesUpdated checks this for null and visibility before dismissing it, so it may stay
	 * unset.
	 */
	ProgressDialog progressDialog;

	/** 最上部に表示させるメッセージ */
	String message ="";
	/** 最上部message用WEB */
	String url ="";

	/** 最上部に表示させるメッセージ2 */
	String message2 ="";
	/** 最上部message用WEB2 */
	String url2 ="";

	/** 古いGCMID判定用 */
	String oldregId ="";

	/** unregisterチェック用(バージョンアップ時に0) */
	String unRegCheck ="";

	/** アプリ名 */
	String appName ="myojiSengoku";

	/** ポップアップID */
	String popupId = "";

	/** ポップアップ画像URL */
	String popupImageUrl = "";

	/** ポップアップリンクURL */
	String popupLinkUrl = "";

	/** 共通データベース */
	MyojiSengokuData myojiSengokuData;

	/** ユーザデータベース */
	MyojiSengokuUserData myojiSengokuUserData;

	/**　ユーザデータベースインスタンス */
	SQLiteDatabase myojiSengokuUserDataDb;

	/** 共通データベースインスタンス */
	SQLiteDatabase myojiSengokuDataDb;

	/**
	 * Y coordinate of the last ACTION_DOWN on the apps web view. Later move, up and cancel events
	 * are pinned to it, so the view gets no vertical travel.
	 */
	float m_downY;

	private final static String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Created in onCreate only for non-premium users, so it stays null for premium ones; onDestroy
	 * checks for null before destroying it.
	 */
	private BillingManager mBillingManager;

	/**
	 * Built together with mBillingManager and in the same case only; it receives that manager's
	 * callbacks.
	 */
	private UpdateListener mUpdateListener;

	// アプリ内課金(プレミアムコース)のSKU
	static final String SKU_PREMIUM_MONTH = "09230";

	/**
	 * Flipped to true by UpdateListener when the billing client reports that setup has finished.
	 */
	boolean isBillingManagerActive = false;

	/**
	 * Runs in a fixed order: billing and databases first, then the layout, because every
	 * findViewById call below needs setContentView to have run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AsyncTaskクラスを事前に読み込む
		try {
		    // Forcing class initialization on the main thread sets up AsyncTask's static state
		    // there before any task is created, including the one getPopup starts from a worker
		    // thread; a ClassNotFoundException is ignored.
		    Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}

		// isPremium is a string flag on the application object. Only the exact value "0" starts
		// billing, and any exception, such as a null flag, is printed and leaves billing unset.
		try{
		    // プレミアムコースの可否チェック
		    String isPremium = ((MyojiSengokuApplication)getApplication()).isPremium;
		    if(isPremium.equals("0")){
		        // 課金処理初期化
		        mUpdateListener = new UpdateListener();
		        mBillingManager = new BillingManager(this, mUpdateListener);
		    }
		}catch( Exception e ){
		    e.printStackTrace();
		}

		// 共通DBインスタンス
        myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
        // Both databases are opened readable. The user database handle is kept because backup
        // later takes its file path.
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        // ユーザDBインスタンス
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

        // ビューセット
		setContentView(R.layout.top);

		// 新アプリ用WEBビュー
		WebView appsWebView = (WebView)findViewById(R.id.appsWebView);
		// When the application flag is false the view is hidden, but it still loads its local
		// asset page and gets its client and touch listener either way.
		if( ((MyojiSengokuApplication)getApplication()).showAppsWebView == false ){
			appsWebView.setVisibility(View.GONE);
		}
		appsWebView.loadUrl( "file:///android_asset/html/app/apps.html");
		// A background color of 0 is fully transparent, so the layout behind the page shows
		// through.
		appsWebView.setBackgroundColor(0);
		// Every link tapped inside the page goes to an external app through ACTION_VIEW; returning
		// true stops the web view from loading it itself, and a null URL is consumed with no
		// action.
		appsWebView.setWebViewClient(new WebViewClient() {
	          @Override
	          public boolean shouldOverrideUrlLoading(WebView view, String url) {
	              // always open in android default browser
	              if (url == null)
	                return true;
	              if ( url != null && url.contains("babyFood")) {
	            	  // ベビFood
	              } else {
	              }
	              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	              // NEW_TASK together with MULTIPLE_TASK opens the target in a separate task on
	              // every tap.
	              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	              startActivity(intent);
	              return true;
	          }
	    });
		appsWebView.setVerticalScrollBarEnabled(false); //スクロールさせない
		// Returning false lets the web view still handle each event after its Y is replaced, so
		// taps and horizontal movement work while vertical scrolling is suppressed.
		appsWebView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Remember where the finger went down. Example: with a down at y=120, a later
					// move to y=300 is rewritten to y=120.
					m_downY = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					event.setLocation(event.getX(), m_downY);
					break;
				// Cancel and up are pinned as well, so the gesture also ends at its starting Y and
				// shows no vertical travel.
				case MotionEvent.ACTION_CANCEL:
					event.setLocation(event.getX(), m_downY);
					break;
				case MotionEvent.ACTION_UP:
					event.setLocation(event.getX(), m_downY);
					break;
				default:
					break;

				}
				return false;
			}
		});

		// テキストスクロール
		TextViewMarquee infoTextView = (TextViewMarquee)findViewById(R.id.infoTextView);
		// The listener reads url at click time. Until the background fetch sets url it is empty,
		// and taps do nothing.
		infoTextView.setOnClickListener(messageTextViewListener);

		// The help, settings and about buttons each just start their screen, keeping this activity
		// on the back stack.
		Button button1 = (Button)findViewById(R.id.howToUseButton);
        //リスナーをボタンに登録
        button1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                  	Intent intent = null;
                  	intent= new Intent(TopActivity.this,HowToUseTopActivity.class);
                    //画面遷移
                    startActivity(intent);
            }
        });

        Button button2 = (Button)findViewById(R.id.preferenceButton);
        //リスナーをボタンに登録
        button2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = null;
                intent= new Intent(TopActivity.this,PreferenceActivity.class);
                  //画面遷移
                  startActivity(intent);
            }
        });

        Button button3 = (Button)findViewById(R.id.aboutButton);
        //リスナーをボタンに登録
        button3.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = null;
                intent= new Intent(TopActivity.this,AboutActivity.class);
                  //画面遷移
                  startActivity(intent);
            }
        });

        // The start button routes by registration: with no stored UUID it opens user registration
        // and keeps this screen; otherwise it opens the village screen and finishes this one.
        Button button4 = (Button)findViewById(R.id.nextButton);
        //リスナーをボタンに登録
        button4.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
    			// プリファレンス取得
    			SharedPreferences preference = getSharedPreferences(TopActivity.this.getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

    			// UUID未取得時登録画面に移動
				if (preference.getString(TopActivity.this.getText(R.string.uuid).toString(), "").length() == 0) {
					// 名前登録画面へ
	            	Intent intent = new Intent(TopActivity.this,UserRegistActivity.class);
	                startActivity(intent);
				} else {
					// 村作成画面へ
	            	Intent intent = new Intent(TopActivity.this,VillageActivity.class);
	                startActivity(intent);
	                // finish removes the title screen, so going back from the village does not
	                // return here.
	                finish();
				}
            }
        });

        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int state = am.getRingerMode();

        //プリファレンス
    	final SharedPreferences preference = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

    	final ImageButton musicButton = (ImageButton)findViewById(R.id.musicButton);
    	if( preference.getString("music", "1").equals("1")){
    		boolean returnBoolean = true;
    	}
    	// The "music" preference defaults to "1", so a fresh install shows the music-on icon.
    	if( preference.getString("music", "1").equals("1")){
    		musicButton.setImageResource(R.drawable.music_on);
    	} else {

    		musicButton.setImageResource(R.drawable.music_off);
    	}

        // クリックリスナー登録
        musicButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// Preferences are re-read on each click, so the toggle follows the stored value
            	// rather than the icon.
            	SharedPreferences preference = getSharedPreferences(TopActivity.this.getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

                SharedPreferences.Editor editor = preference.edit();
            	// Toggles between "1" and "0". Each commit writes synchronously before the BGM
            	// manager is told to stop with playSound(-1) or to play the title track.
            	if( preference.getString("music", "1").equals("1")){
            		// BGM停止
                    editor.putString("music","0");
                    editor.commit();
                    BgmManager.newIntance(TopActivity.this).playSound(-1);
            		musicButton.setImageResource(R.drawable.music_off);
            	} else {
                    editor.putString("music","1");
                    editor.commit();
                    BgmManager.newIntance(TopActivity.this).playSound(R.raw.yurari_yurari);
            		musicButton.setImageResource(R.drawable.music_on);
            	}
            }
        });

        // アプリ名設定
        setTitle("戦国村を作ろう");

        // 通知使用許可ダイアログ表示
        if (Build.VERSION.SDK_INT >= 33 &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED &&
                !NotificationHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            // Runs only on API 33+, only when the permission is missing, and only when no
            // rationale is due. The && order keeps shouldShowRationale from being called on older
            // versions, and registering here is allowed because onCreate runs before the activity
            // starts. The result callback is empty, so a denial changes nothing.
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
            }).launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        // お知らせ通知用チャネル
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist from API 26 on. Creating the same id again on later
            // launches is allowed and keeps the user's settings for it.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = NotificationHelper.createChannel("channelId", "お知らせ",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Notifications on this channel show fully on the lock screen, and setSound(null,
            // null) makes them silent.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setSound(null, null);
            manager.createNotificationChannel(notificationChannel);
        }

		// Subscribes to the topic on every launch, then asks for the current token. The listener
		// runs later on completion, independent of the rest of onCreate.
		FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
        FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed token fetch ends here and leaves the stored oldregId untouched.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String regId = task.getResult();
                // The scheme prefix comes from a string resource; the rest of the registration
                // address is fixed.
                String url = TopActivity.this.getText(R.string.https) + "www2.push-host.example/mapp/userPushRegist.htm?";

                try{
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("regId", regId));
                    params.add(new BasicNameValuePair("appName", appName));

                    Log.v("regId", "regId POST!");
                	// ネットワークエラーは無視する
                    NetworkUtil networkUtil = new NetworkUtil();
                	// The response is never read, so a server-side failure still leads to the
                	// preference update below; only an exception skips it.
                	networkUtil.doGetHttp(url, params);

                	// Stores the token just sent as oldregId, empties unRegCheck, and commits both
                	// in one write.
                	SharedPreferences preference = getSharedPreferences(TopActivity.this.getText(R.string.prefs_name).toString(),Activity.MODE_PRIVATE);
                	SharedPreferences.Editor editor = preference.edit();
                	editor.putString("oldregId",regId);
                	editor.putString("unRegCheck","");
                	editor.commit();
                } catch(Exception e) {
                	e.printStackTrace();
                }
			}
        });


		// お知らせの文字列表示のための非同期処理
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// Runs on a pool thread: it downloads the info page, copies the text of the div
			// elements with ids message, url, message2 and url2 into the fields, then starts the
			// popup fetch.
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpClient httpClient = HttpClients.createDefault();
			        // A POST with no body; the reply is used only as HTML to parse.
			        HttpPost	httpPost = new HttpPost("https://www.info-host.example/android/myojiSengoku.html");
					HttpResponse httpResponse = null;

					httpResponse = httpClient.execute(httpPost);
					String response = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			        org.jsoup.nodes.Document doc = Jsoup.parse(response);
			        // Every div is scanned, and for a repeated id the last one wins. CRLF pairs in
			        // the two message texts become single newlines.
			        org.jsoup.select.Elements el = doc.select("div");
			        if( el.size() != 0) {
				        for (org.jsoup.nodes.Element linkElement : el) {
				        	if( linkElement.id().equals("message")) {
				        		message = linkElement.text().replace("\r\n","\n");
				        	} else if( linkElement.id().equals("url")) {
				        		url = linkElement.text();
				        	} else if( linkElement.id().equals("message2")) {
				        		message2 = linkElement.text().replace("\r\n","\n");
				        	} else if( linkElement.id().equals("url2")) {
				        		url2 = linkElement.text();
				        	}
				        }
			        }

			        // ポップアップ判定
			        getPopup();
				} catch (Exception e) {
				}
				// Any exception, from the network or from parsing, skips getPopup and leaves the
				// four fields as far as they were set, which is empty at first.
				return null;
			}

			// Runs on the main thread after doInBackground, so the fields written on the pool
			// thread are complete when read here.
			@Override
			protected void onPostExecute(Void result) {

				try{
					// messageに文字列が設定されていればビュー設定して表示
					FrameLayout messageFrameLayout = (FrameLayout)findViewById(R.id.messageFrameLayout);
					TextViewMarquee textView = (TextViewMarquee)findViewById(R.id.infoTextView);
					// A non-empty message makes its frame visible and turns the text view into a
					// scrolling single line; a null or empty one hides both the frame and the
					// text.
					if(message != null && message.length() != 0) {
						messageFrameLayout.setVisibility(View.VISIBLE);
				        // Focusable in touch mode plus a single line plus MARQUEE ellipsizing are
				        // what let the TextView scroll the text sideways.
				        textView.setFocusableInTouchMode(true);
				        textView.setSingleLine();
				        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						textView.setVisibility(View.VISIBLE);
						textView.setText(message);
						// Alpha 170 of 255 gives a white backdrop that is about two-thirds opaque.
						textView.setBackgroundColor(Color.argb(170, 255, 255, 255));
						textView.setClickable(true);
						// The listener set in onCreate is attached again here; it reads url only
						// at click time.
						textView.setOnClickListener(messageTextViewListener);
					} else {
						messageFrameLayout.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
					}

					// message2に文字列が設定されていればビュー設定して表示
					FrameLayout messageFrameLayout2 = (FrameLayout)findViewById(R.id.messageFrameLayout2);
					TextViewMarquee textView2 = (TextViewMarquee)findViewById(R.id.infoTextView2);
					// The second banner gets the same treatment, bound to message2 and to url2
					// through its own listener.
					if(message2 != null && message2.length() != 0) {
						messageFrameLayout2.setVisibility(View.VISIBLE);
						textView2.setFocusableInTouchMode(true);
						textView2.setSingleLine();
						textView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						textView2.setVisibility(View.VISIBLE);
						textView2.setText(message2);
						textView2.setBackgroundColor(Color.argb(170, 255, 255, 255));
						textView2.setClickable(true);
						textView2.setOnClickListener(message2TextViewListener);
					} else {
						messageFrameLayout2.setVisibility(View.GONE);
						textView2.setVisibility(View.GONE);
					}
				} catch(Exception e){
				}
			}

			@Override
			protected void onPreExecute() {
			}
		};

		/**
		 * 非同期処理を実行します。
		 */
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		preference.edit();

		boolean isUserRare = false;

		// Both building lists are kept beyond this scan because the map encoding below reuses
		// them.
		List<Map<String, Object>> buildingList1 = myojiSengokuUserData.getBuilding();
		List<Map<String, Object>> buildingList2 = myojiSengokuUserData.getBuilding2();
		// いずれかのマップでID110の建物を持っていれば商人を必ず出現させる
		for(Map<String, Object> item : buildingList1){
			// item_id comes back as an Object and is parsed from its string form. A non-numeric
			// value throws NumberFormatException, which nothing here catches, so it propagates out
			// of onCreate.
			if( Integer.parseInt(item.get("item_id").toString()) == 110 ){
				isUserRare = true;
			}
		}

		for(Map<String, Object> item : buildingList2){
			if( Integer.parseInt(item.get("item_id").toString()) == 110 ){
				isUserRare = true;
			}
		}

		// Math.random() * 2.0 < 1.0 is a 50% chance. Without building 110 the seller flag is true
		// on about half of launches; with it, on every launch.
		boolean returnBoolean = false;
		if( Math.random() * 2.0 < 1.0 || isUserRare == true){
			returnBoolean = true;
		}

		// The branch writes either true or false to seller and commits, so every launch overwrites
		// the previous value.
		if( returnBoolean || isUserRare == true){
			editor.putBoolean("seller",true);
			editor.commit();
		} else {
			editor.putBoolean("seller",false);
			editor.commit();
		}


		// 前回起動時間が未設定でない場合(データがある場合)
		if( preference.getLong("lastBootTime", 0) != 0){
			// Everything in this block runs only when a lastBootTime other than 0 is stored.
			long lastBootTime = preference.getLong("lastBootTime", 0);
			long nowBootTime = System.currentTimeMillis();

			// 武将数
			int residentCount = myojiSengokuUserData.getResident().size();
			// 人口
			int population = myojiSengokuUserData.getPopulation();
			// itemCount adds the item_count of every rare item row, plus one for each rare
			// building on either map. Example: two items with counts 3 and 1 and one rare building
			// give 5.
			int itemCount = 0;
			List<Map<String, Object>> itemList = myojiSengokuUserData.getRareItems();
			List<Map<String, Object>> buildingList = myojiSengokuUserData.getRareBuildings();
			List<Map<String, Object>> building2List = myojiSengokuUserData.getRareBuildings2();
			for(Map<String, Object> item : itemList){
				itemCount += Integer.parseInt(item.get("item_count").toString());
			}
			for(Map<String, Object> item : buildingList){
				itemCount += 1;
			}
			for(Map<String, Object> item : building2List){
				itemCount += 1;
			}

			// マップ拡張判定
			int mapSize = preference.getInt("mapSize",5);
			// Encodes the first map row by row as a comma-separated grid of item ids, with 0 for
			// empty squares; mapSize defaults to 5. Example: with mapSize 2 and item 110 at x=1,
			// y=0, the result is "0,110,0,0".
			String buildingString = "";
			for( int i=0; i < mapSize; i++){
				for(int j=0; j < mapSize; j++){
					boolean isTarget = false;
					int targetId = 0;
					// Each square scans the whole list, so when several buildings share a square,
					// the last one in the list wins.
					for( int k =0 ; k < buildingList1.size(); k++ ){
						if( Integer.parseInt(buildingList1.get(k).get("position_x").toString()) == j
								&& Integer.parseInt(buildingList1.get(k).get("position_y").toString()) == i){
							isTarget = true;
							targetId = Integer.parseInt(buildingList1.get(k).get("item_id").toString());
						}
					}
					if( isTarget == false){
						buildingString += "0";
					} else {
						buildingString += targetId;
					}
					// Every square except the last one, where both i and j equal mapSize - 1, is
					// followed by a comma.
					if( j != mapSize - 1 || i !=mapSize - 1 ){
						buildingString += ",";
					}
				}
			}
			// 第2のマップ
			int mapSize2 = 0;
			// The second map counts only once a non-zero map2Size is stored. Its stored value is
			// then used, so the default of 5 in the second read never applies.
			if( preference.getInt("map2Size",0) != 0 ) {
				mapSize2 = preference.getInt("map2Size",5);
			}
			// The second map uses the same grid encoding. With mapSize2 at 0 the loops never run
			// and buildingString2 stays empty.
			String buildingString2 = "";
			for( int i=0; i < mapSize2; i++){
				for(int j=0; j < mapSize2; j++){
					boolean isTarget = false;
					int targetId = 0;
					for( int k =0 ; k < buildingList2.size(); k++ ){
						if( Integer.parseInt(buildingList2.get(k).get("position_x").toString()) == j
								&& Integer.parseInt(buildingList2.get(k).get("position_y").toString()) == i){
							isTarget = true;
							targetId = Integer.parseInt(buildingList2.get(k).get("item_id").toString());
						}
					}
					if( isTarget == false){
						buildingString2 += "0";
					} else {
						buildingString2 += targetId;
					}
					if( j != mapSize2 - 1 || i !=mapSize2 - 1 ){
						buildingString2 += ",";
					}
				}
			}

			// 官位ランク
			int officeRank = 0;
			if( preference.getInt("officeRank",0) != 0 ) {
				officeRank = preference.getInt("officeRank",0);
			}
			// 攻略マップ判定
			String areaString = "";
			// Encodes one code per surrounding village of area 1. Master rows of kind "1" always
			// give 1. Other rows give 0 until the user database has a row for that around_id, and
			// then the user's around_kind is copied.
			List<Map<String, Object>> baseAroundList = myojiSengokuData.getAroundVillage();
			for(int i =0 ; i < baseAroundList.size(); i++){
				Map<String, Object> baseAround = baseAroundList.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage( Integer.parseInt(baseAround.get("around_id").toString()));

				// Example: master kinds 1, 2, 2, where only the second has a user row, of kind 3,
				// encode as "1,3,0".
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString += "0";
					} else {
						areaString += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString += "1";
					} else {
						areaString += userAround.get("around_kind").toString();
					}
				}

				// No comma follows the last entry, so n villages give n codes and n-1 commas.
				if( i < baseAroundList.size() - 1){
					areaString += ",";
				}
			}

			// 支配領域
			int aroundCount = myojiSengokuUserData.getUnderControllAroundVillage();
			// Adds up the villages under control across all eight areas; the total is sent as
			// villages in the status report.
			aroundCount += myojiSengokuUserData.getUnderControllAroundVillage2();
			aroundCount += myojiSengokuUserData.getUnderControllAroundVillage3();
			aroundCount += myojiSengokuUserData.getUnderControllAroundVillage4();
			aroundCount += myojiSengokuUserData.getUnderControllAroundVillage5();
			aroundCount += myojiSengokuUserData.getUnderControllAroundVillage6();
			aroundCount += myojiSengokuUserData.getUnderControllAroundVillage7();
			aroundCount += myojiSengokuUserData.getUnderControllAroundVillage8();

			// 攻略マップ判定
			String areaString2 = "";
			// Areas 2 to 8 repeat the same encoding, each against its own master table and user
			// table.
			List<Map<String, Object>> baseAroundList2 = myojiSengokuData.getAroundVillage2();
			for(int i =0 ; i < baseAroundList2.size(); i++){
				Map<String, Object> baseAround = baseAroundList2.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage2( Integer.parseInt(baseAround.get("around_id").toString()));
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString2 += "0";
					} else {
						areaString2 += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString2 += "1";
					} else {
						areaString2 += userAround.get("around_kind").toString();
					}
				}

				if( i < baseAroundList2.size() - 1){
					areaString2 += ",";
				}
			}

			// 攻略マップ判定
			String areaString3 = "";
			List<Map<String, Object>> baseAroundList3 = myojiSengokuData.getAroundVillage3();
			for(int i =0 ; i < baseAroundList3.size(); i++){
				Map<String, Object> baseAround = baseAroundList3.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage3( Integer.parseInt(baseAround.get("around_id").toString()));
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString3 += "0";
					} else {
						areaString3 += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString3 += "1";
					} else {
						areaString3 += userAround.get("around_kind").toString();
					}
				}

				if( i < baseAroundList3.size() - 1){
					areaString3 += ",";
				}
			}
			// 攻略マップ判定
			String areaString4 = "";
			List<Map<String, Object>> baseAroundList4 = myojiSengokuData.getAroundVillage4();
			for(int i =0 ; i < baseAroundList4.size(); i++){
				Map<String, Object> baseAround = baseAroundList4.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage4( Integer.parseInt(baseAround.get("around_id").toString()));
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString4 += "0";
					} else {
						areaString4 += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString4 += "1";
					} else {
						areaString4 += userAround.get("around_kind").toString();
					}
				}

				if( i < baseAroundList4.size() - 1){
					areaString4 += ",";
				}
			}
			// 攻略マップ判定
			String areaString5 = "";
			List<Map<String, Object>> baseAroundList5 = myojiSengokuData.getAroundVillage5();
			for(int i =0 ; i < baseAroundList5.size(); i++){
				Map<String, Object> baseAround = baseAroundList5.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage5( Integer.parseInt(baseAround.get("around_id").toString()));
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString5 += "0";
					} else {
						areaString5 += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString5 += "1";
					} else {
						areaString5 += userAround.get("around_kind").toString();
					}
				}

				if( i < baseAroundList5.size() - 1){
					areaString5 += ",";
				}
			}
			// 攻略マップ判定
			String areaString6 = "";
			List<Map<String, Object>> baseAroundList6 = myojiSengokuData.getAroundVillage6();
			for(int i =0 ; i < baseAroundList6.size(); i++){
				Map<String, Object> baseAround = baseAroundList6.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage6( Integer.parseInt(baseAround.get("around_id").toString()));
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString6 += "0";
					} else {
						areaString6 += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString6 += "1";
					} else {
						areaString6 += userAround.get("around_kind").toString();
					}
				}

				if( i < baseAroundList6.size() - 1){
					areaString6 += ",";
				}
			}
			// 攻略マップ判定
			String areaString7 = "";
			List<Map<String, Object>> baseAroundList7 = myojiSengokuData.getAroundVillage7();
			for(int i =0 ; i < baseAroundList7.size(); i++){
				Map<String, Object> baseAround = baseAroundList7.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage7( Integer.parseInt(baseAround.get("around_id").toString()));
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString7 += "0";
					} else {
						areaString7 += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString7 += "1";
					} else {
						areaString7 += userAround.get("around_kind").toString();
					}
				}

				if( i < baseAroundList7.size() - 1){
					areaString7 += ",";
				}
			}
			// 攻略マップ判定
			String areaString8 = "";
			List<Map<String, Object>> baseAroundList8 = myojiSengokuData.getAroundVillage8();
			for(int i =0 ; i < baseAroundList8.size(); i++){
				Map<String, Object> baseAround = baseAroundList8.get(i);
				Map<String, Object> userAround = myojiSengokuUserData.getAroundVillage8( Integer.parseInt(baseAround.get("around_id").toString()));
				if( userAround == null || userAround.size() == 0){
					if(baseAround.get("around_kind").equals("1") == false){
						areaString8 += "0";
					} else {
						areaString8 += "1";
					}
				} else {
					if(baseAround.get("around_kind").equals("1")){
						areaString8 += "1";
					} else {
						areaString8 += userAround.get("around_kind").toString();
					}
				}

				if( i < baseAroundList8.size() - 1){
					areaString8 += ",";
				}
			}



			// satisfaction sums the values from the buildings on both maps and from items.
			int satisfaction = myojiSengokuUserData.getSatisfactionBuildings();
			satisfaction += myojiSengokuUserData.getSatisfactionBuildings2();
			satisfaction += myojiSengokuUserData.getSatisfactionItem();

			// クリア日時
			long clearDate = 0;
			// A clear date is looked up only at officeRank 299. The rows returned for "23" are
			// scanned, and the last one whose message matches the fixed text supplies
			// history_time; otherwise clearDate stays 0.
			if( officeRank == 299 ){
				// クリア日時取得
		        List<Map<String,Object>> clearMapList = myojiSengokuUserData.getVillageHistory("23");
				for(Map<String,Object> map : clearMapList){
					if( map.get("message").equals("明国を制圧！") ){
						clearDate = Long.parseLong(map.get("history_time").toString());
					}
				}
			}
			// バージョン
			int appVersion = 0;
        	try {
        		// versionCode comes from PackageInfo. On NameNotFoundException appVersion stays 0
        		// and is still sent.
        		appVersion = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES).versionCode;
        	} catch (PackageManager.NameNotFoundException nnfe) {
        		nnfe.printStackTrace();
        	}

			// FinalVariable
			final String populationF = Integer.toString(population);
			final String residentCountF = Integer.toString(residentCount);
			final String officeRankF = Integer.toString(officeRank);
			final String rareItemsCountF = Integer.toString(itemCount);
			final String mapSizeF = Integer.toString(mapSize);
			final String ryokoumaru2MapF = Integer.toString(mapSize2);
			final String underControllString = Integer.toString(aroundCount);
			final String satisfactionF = Integer.toString(satisfaction);
			final String clearDateF = Long.toString(clearDate);
			final String appVersionF = Integer.toString(appVersion);

			// Sends the summary to the game server as a GET query on a pool thread. The reply is
			// read but not used, and every failure, including a non-200 status, ends the task with
			// nothing reported.
			AsyncTask<Void, Void, Void> task2 = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						String gameStatusUpdateURL = TopActivity.this.getText(R.string.https) + TopActivity.this.getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/gameStatusUpdate.htm?";

						List <NameValuePair> gameStatusParams = new ArrayList <NameValuePair>();
						// Preferences are re-read on the worker thread, so myoji and the UUID are
						// taken when the task runs.
						SharedPreferences preference = TopActivity.this.getSharedPreferences(TopActivity.this.getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
				        gameStatusParams.add(new BasicNameValuePair("myojiKanji",preference.getString("myoji","")));
				        gameStatusParams.add(new BasicNameValuePair("population",populationF));
				        gameStatusParams.add(new BasicNameValuePair("myojiKinds",residentCountF));
				        gameStatusParams.add(new BasicNameValuePair("officialRank",officeRankF));
				        gameStatusParams.add(new BasicNameValuePair("itemCounts",rareItemsCountF));
				        // The points value is read from IneCrypt when the task runs, not when
				        // onCreate queues it.
				        gameStatusParams.add(new BasicNameValuePair("points",Long.toString(IneCrypt.getInePoints(TopActivity.this))));
				        gameStatusParams.add(new BasicNameValuePair("mapSize",mapSizeF));
				        gameStatusParams.add(new BasicNameValuePair("map2Size",ryokoumaru2MapF));
				        gameStatusParams.add(new BasicNameValuePair("villages",underControllString));
				        gameStatusParams.add(new BasicNameValuePair("satisfaction",satisfactionF));
				        gameStatusParams.add(new BasicNameValuePair("clearDate",clearDateF));
				        gameStatusParams.add(new BasicNameValuePair("uuid",preference.getString(TopActivity.this.getText(R.string.uuid).toString(),"")));
				        gameStatusParams.add(new BasicNameValuePair("appVersion",appVersionF));
				        gameStatusParams.add(new BasicNameValuePair("os","1"));

				        HttpClient httpClient = HttpClients.createDefault();
						// The query is form-encoded as UTF-8, and each %2C is turned back into a
						// literal comma. Example: a=1%2C2 becomes a=1,2.
						String param =   URLEncodedUtils.format(gameStatusParams, "UTF-8");
						param = param.replace("%2C", ",");

						HttpGet httpget = new HttpGet(gameStatusUpdateURL+param);
												httpget.setHeader("ClientName","myojiAndroid");
												HttpResponse httpResponse = httpClient.execute(httpget);
						HttpEntity entity = null;

						// Any status other than 200 throws into the empty catch, which ends the
						// task silently.
						if(httpResponse.getStatusLine().getStatusCode() != 200){
							throw new Exception("");
						}
						entity = httpResponse.getEntity();

						String	responseMesg = "";
						responseMesg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					} catch (Exception e) {
					}
					return null;
				}


				@Override
				protected void onPostExecute(Void result) {
				}

				@Override
				protected void onPreExecute() {
				}
			};

			/**
			 * 非同期処理を実行します。
			 */
			task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// backup is queued right after the status task. Both go to the pool executor, so they
			// can run at the same time.
			backup();
		}

		// 開始時間保存
		editor.putLong("bootTime", System.currentTimeMillis());
		// Every launch stores the current time as bootTime and commits it, whether or not the
		// block above ran.
		editor.commit();


		// バージョンアップ判定
		try {
			int versionCode = 0;
			versionCode = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES).versionCode;

			// A stored code that differs from the current one triggers this branch. The 3000 bonus
			// needs a larger code and an already stored myoji. Example: a first install reads 0,
			// which is smaller, but with no myoji it only saves the code.
			if(preference.getInt("versionCode", 0) != versionCode ){
				// 旧バージョンコードより大きい場合(=初めて)
				if( preference.getInt("versionCode", 0) < versionCode && preference.getString("myoji", "").length() != 0){
					// イネポイ処理
					long ineTotalPoint = IneCrypt.getInePoints(this);
					// Adds 3000 to the total from IneCrypt and stores the sum back. Example: 1200
					// becomes 4200.
					ineTotalPoint = ineTotalPoint + 3000;
					IneCrypt.setInePoints(this, ineTotalPoint);
					editor.commit();

					AlertDialog alertDialog = new AlertDialog.Builder(
							new ContextThemeWrapper(this, R.style.MyDialogTheme))
							.setTitle("アップデート特典")
							.setMessage("バージョンアップありがとうございます。" + "3000" + "稲をプレゼントいたしました！")
							.setNegativeButton("OK", null)
							.show();
					// Touching outside does not close the dialog; its OK button does.
					alertDialog.setCanceledOnTouchOutside(false);

					// イネポイ履歴追加
					myojiSengokuUserData.insertIneUseHistory("3", "アップデート特典", "", "ine0.png", 3000, ineTotalPoint );
				}
				// The new code is saved even when no bonus was given, so later launches take the
				// else branch until the version changes again.
				editor.putInt("versionCode",versionCode);
				editor.commit();

			} else {
				// アップデートメッセージ表示

				String url = TopActivity.this.getText(R.string.http) + TopActivity.this.getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/versionUpMessageJSON.htm?";

				// Asks the server for a notice tied to this os and appVersion. An empty reply or
				// "fail" shows nothing.
				List <NameValuePair> myPageParams = new ArrayList <NameValuePair>();

				myPageParams.add(new BasicNameValuePair("os", "android"));
				myPageParams.add(new BasicNameValuePair("appVersion", Integer.toString(versionCode)));

				String getData = "";
				NetworkUtil networkUtil = new NetworkUtil();
				networkUtil.doGetHttp(url, myPageParams);
				getData = networkUtil.getData();

				if(getData != null && getData.length() != 0 && getData.equals("fail") == false) {
					JSONObject json = new JSONObject(getData);

					// json.get throws JSONException when message is missing, and the outer catch
					// prints it. getString on imageUrl is likewise required to succeed.
					if(json.get("message") != null) {
						String message = json.getString("message");
						String imageUrl = json.getString("imageUrl");


						// メッセージがある場合
						if( message.length() != 0 ) {
							// A text notice takes priority over an image. Its OK button opens the
							// store page for this package, and a missing store app is caught and
							// printed.
							AlertDialog alertDialog = new AlertDialog.Builder(
									new ContextThemeWrapper(this, R.style.MyDialogTheme))
									.setMessage(message)
									.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
									        Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku");
									        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									        try {
									        	startActivity(intent);
									        } catch (ActivityNotFoundException ex) {
									        	ex.printStackTrace();
									        }
										}
									})
									.show();
							alertDialog.setCanceledOnTouchOutside(false);

				            // メッセージが空、画像がある場合
						} else if(imageUrl.length() !=0) {
							// With no message but an image URL, the version_up_popup layout is
							// added to the top frame, the image loads asynchronously into its
							// button, and the popup fades in over 300 ms.
							final FrameLayout topLayout = (FrameLayout)findViewById(R.id.topFrameLayout);

							LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final FrameLayout infoFrameLayout = (FrameLayout)inflater.inflate(R.layout.version_up_popup, null);

					       	// 画面に追加
					       	topLayout.addView(infoFrameLayout);
					       	final ImageButton infoPopupImageButton = (ImageButton)infoFrameLayout.findViewById(R.id.popupImageButton);

					       	getImageAsync(imageUrl, infoPopupImageButton);

					       	// アニメーション
					       	AlphaAnimation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
					       	animationFadeIn.setDuration(300);
					       	infoFrameLayout.startAnimation(animationFadeIn);
					       	// invalidate asks the top frame to redraw with its new child.
					       	topLayout.invalidate();

					        // イメージ押下処理
					        infoPopupImageButton.setOnClickListener(new View.OnClickListener(){
					            public void onClick(View v){
					            	// The branch condition already made imageUrl non-empty, so a
					            	// tap opens the store page and then removes the popup.
					            	if( imageUrl == null || imageUrl.length() == 0 ){
					            		return;
					            	} else {
								        Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku");
								        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								        try {
								        	startActivity(intent);
								        } catch (ActivityNotFoundException ex) {
								        	ex.printStackTrace();
								        }

										topLayout.removeView(infoFrameLayout);
					            	}
					            }
					      });
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the version logic, JSON errors included, is printed and leaves the
			// screen as it was built.
			e.printStackTrace();
		}

	}




    /**
     * Of the billing callbacks, only setup-finished and purchases-updated act. The latter handles
     * the premium SKU and skips any other.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
        	isBillingManagerActive = true;
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
        	// A progress dialog still open is closed before the purchases are processed.
        	if( progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.dismiss();
        	}
            for (Purchase purchase : purchases) {
                // Only the first SKU of each purchase is matched against SKU_PREMIUM_MONTH; a
                // purchase with any other SKU passes through the switch untouched.
                switch (purchase.getSkus().get(0)) {
                case SKU_PREMIUM_MONTH:
                    ((MyojiSengokuApplication)getApplication()).isPremium = "1";
                    // Premium is flagged on the application object at once, before the server
                    // hears of the purchase. The UUID for the report is read from preferences.
                    final String uuid = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE).getString(getText(R.string.uuid).toString(), "");
                    // 会員登録
                    final String orderId = purchase.getOrderId();
                    // The purchase details are copied into finals so the task below can capture
                    // them. signedData is the purchase's JSON and is sent as it is, together with
                    // its signature.
                    final String productId = purchase.getSkus().get(0);
                    final long purchaseTime = purchase.getPurchaseTime();
                    final String signedData = purchase.getOriginalJson();
                    final String signature = purchase.getSignature();


                    // Reports the purchase to the server with a GET query on a pool thread and
                    // collects the reply text in result. onPostExecute takes no action on either
                    // outcome.
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            			// Written by doInBackground and read in onPostExecute; it stays empty on
            			// any failure.
            			String result = "";

                        @Override
                        protected void onPreExecute() {
                        }

            			@Override
            			protected Void doInBackground(Void... params) {
            				try {
                                String url = TopActivity.this.getText(R.string.https) + TopActivity.this.getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/purchaseGooglePlay.htm?";

            					List<NameValuePair> query_params = new ArrayList<NameValuePair>();

            					query_params.add(new BasicNameValuePair("uuid", uuid));
            					query_params.add(new BasicNameValuePair("orderId", orderId));
            					query_params.add(new BasicNameValuePair("productId", productId));
            					query_params.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
            					query_params.add(new BasicNameValuePair("signedData", signedData));
            					query_params.add(new BasicNameValuePair("signature", signature));
            					String params2 = URLEncodedUtils.format(query_params, "UTF-8");

            					// Every purchase field travels in the URL query, form-encoded as
            					// UTF-8.
            					URL httpurl = new URL(url + params2);
            					HttpURLConnection http = (HttpURLConnection) httpurl.openConnection();

            					http.setRequestProperty("ClientName", "myojiAndroid");

            			        // リクエストを送信
            			        InputStream in = http.getInputStream();
            			        // getInputStream above sends the request. An error status makes
            			        // that call throw, so result stays empty.
            			        InputStreamReader isr = new InputStreamReader(in);
            			        StringBuilder sb = new StringBuilder();
            			        char[] buffer = new char[1024];
            			        int length = 0;
            			        // Reads 1024 characters at a time in the default charset until
            			        // read returns -1.
            			        while ((length = isr.read(buffer)) >= 0) {
            			            sb.append(buffer, 0, length);
            			        }

            			        result = sb.toString();
            				} catch (Exception e) {
            				}
            				return null;
            			}


                        @Override
                        protected void onPostExecute(Void result2) {
                        	if( result != null && result.length() != 0 && result.equals("fail") == false) {
                        	} else {
                        	}
                        }
                    };

                    /**
                     * 非同期処理を実行します。
                     */
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
            }
        }
    }

	/**
	 * メッセージ文言タッチ処理
	 */
	View.OnClickListener messageTextViewListener = new View.OnClickListener() {
	    // Logs a select_content event tagged Message, Tap and Scroll, then opens url in an
	    // external app. An empty or null url makes the tap do nothing.
	    @Override
	    public void onClick(View v) {
	    	if( url != null && url.length() != 0 ){
		        FirebaseAnalytics mFirebaseAnalytics;
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    		startActivity(intent);

	    	}
	    }
	};


	/**
	 * メッセージ2文言タッチ処理
	 */
	View.OnClickListener message2TextViewListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// Works like the first banner's listener, but it is tagged Message2 and opens url2.
	    	if( url2 != null && url2.length() != 0 ){
		        FirebaseAnalytics mFirebaseAnalytics;
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    		startActivity(intent);

	    	}
	    }
	};


    protected void onResume() {
        super.onResume();
		// Asks for the title track each time the screen comes back to the foreground.
		BgmManager.newIntance(this).playSound(R.raw.yurari_yurari);
    }


	@Override
	protected void onPause() {
		super.onPause();
        // On pause the manager is set to STOP_REQUESTED, which pairs with the play request in
        // onResume.
        BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}
	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onDestroy() {
		// mBillingManager is null for premium users, hence the check. It is released before
		// super.onDestroy runs.
		if( mBillingManager != null ) {
			mBillingManager.destroy();
		}
		super.onDestroy();
	}

    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("hoge");

        }
    };



	/**
	 * ポップアップ情報取得処理
	 */
	void getPopup() {
		// Downloads the popup page on a pool thread, then parses its popupId, popupImageUrl and
		// popupLinkUrl divs on the main thread. The popup shows only when popupId differs from
		// lastPopupId, and the new id is then stored, so each id is offered once.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			// Holds the downloaded HTML; it stays null unless the download succeeds.
			String result;
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
                    HttpGet get = new HttpGet( "https://www.info-host.example/popup/myojiSengokuAndroid.html");
                    //リクエストを発行
                    HttpClient httpClient = HttpClients.createDefault();
                    HttpResponse response = httpClient.execute( get );

                    //ステータスが200以外はエラー
                    if(response.getStatusLine().getStatusCode() != 200){
    					// On a non-200 status or a network error, result stays null. No popupId is
    					// parsed, isOpen stays false, and nothing is shown.
    					throw new Exception("");
                    }

    				HttpEntity httpEntity = response.getEntity();
    		        result = EntityUtils.toString(response.getEntity(),"UTF-8");

				} catch (Exception e) {
				}
				return null;
			}


			@Override
			protected void onPostExecute(Void result2) {
				// プリファレンス取得
	        	final SharedPreferences preference = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

	        	boolean isOpen = false;
				// ポップアップ情報解析
		    	try{
				    org.jsoup.nodes.Document doc = Jsoup.parse(result);
			        org.jsoup.select.Elements el = doc.select("div");
			        if( el.size() != 0) {
				        for (org.jsoup.nodes.Element linkElement : el) {

				        	if( linkElement.id().equals("popupId")) {
				        		popupId = linkElement.text();

								// lastPopupId is saved as soon as a new id is seen, before the
								// popup is built, so the same id is not offered again even if
								// building fails.
								if( preference.getString("lastPopupId", "").equals(popupId) == false) {
									isOpen = true;

				    		        SharedPreferences.Editor editor = preference.edit();
				    		        editor.putString("lastPopupId",popupId);
				    		        editor.commit();
								}
				        	} else if( linkElement.id().equals("popupImageUrl")) {
				        		// The divs may come in any order; all three values are collected
				        		// before the popup is built after the loop.
				        		popupImageUrl = linkElement.text();
				        	} else if( linkElement.id().equals("popupLinkUrl")) {
				        		popupLinkUrl = linkElement.text();
				        	}
				        }
			        }
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    	}

		    	if( isOpen == false ){
		    		return;
		    	}

				// 新しいポップアップIDの場合
		    	try{
					// Adds the popup layout to the top frame, loads the image into its button and
					// fades the popup in over 300 ms. The close button removes it.
					final FrameLayout topLayout = (FrameLayout)findViewById(R.id.topFrameLayout);

					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final FrameLayout infoFrameLayout = (FrameLayout)inflater.inflate(R.layout.popup, null);

			       	// 画面に追加
			       	topLayout.addView(infoFrameLayout);
			       	final ImageButton infoPopupImageButton = (ImageButton)infoFrameLayout.findViewById(R.id.popupImageButton);

			       	getImageAsync(popupImageUrl, infoPopupImageButton);

			       	// アニメーション
			       	AlphaAnimation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
			       	animationFadeIn.setDuration(300);
			       	infoFrameLayout.startAnimation(animationFadeIn);
			       	topLayout.invalidate();

			       	// バツボタン押下処理
			       	ImageButton infoPopupCloseImageButton = (ImageButton)infoFrameLayout.findViewById(R.id.popupCloseImageButton);
			       	infoPopupCloseImageButton.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View v){
							topLayout.removeView(infoFrameLayout);
			            }
			        });

			        // イメージ押下処理
			        infoPopupImageButton.setOnClickListener(new View.OnClickListener(){
			            public void onClick(View v){
			            	// A tap opens popupLinkUrl externally when it is set. Unlike the
			            	// version popup, this one stays on screen after the tap.
			            	if( popupLinkUrl == null || popupLinkUrl.length() == 0 ){
			            		return;
			            	} else {
						        Uri uri = Uri.parse(popupLinkUrl);
						        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						        startActivity(intent);
			            	}
			            }
			      });

		    	} catch(Exception e) {
		    		e.printStackTrace();
		    	}
			}
		};

        /**
         * 非同期処理を実行します。
         */
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * イメージ取得メソッド
	 */
	public void getImageAsync( final String imageUrl , final ImageButton imageButton  ){
		// Downloads and decodes imageUrl on a pool thread, then sets the bitmap and shows the
		// button on the main thread. A failed download or decode yields null, so the button
		// becomes visible with no image.
		AsyncTask<String, Integer, Bitmap> task = new AsyncTask<String, Integer, Bitmap>() {

			String result;
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bm = null;
				try {
					URL url = new URL(imageUrl);
					// The stream is opened straight from the URL; decodeStream returns null for
					// data it cannot decode.
					InputStream is = url.openStream();
					bm = BitmapFactory.decodeStream(is);

				} catch (Exception e) {
				}
				return bm;
			}


			@Override
			protected void onPostExecute(Bitmap result) {
				try{
					imageButton.setImageBitmap(result);
					imageButton.setVisibility(View.VISIBLE);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};

        /**
         * 非同期処理を実行します。
         */
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


    /**
     * DBバックアップ処理
     */
    void backup(){

		// onPreExecute reads the point total on the main thread. doInBackground looks up the
		// server user id, collects profile and timer preferences as text parts, zips the user
		// database with a password and posts everything as multipart. The reply is kept, and
		// onPostExecute does nothing.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			String result = "";
			String inePoints = "0";
			String errorMseg;
			String	responseMesg = ""  ;

            @Override
            protected void onPreExecute() {

				try {
					// The total is read before the worker starts. If reading fails, inePoints
					// keeps "0", and that value is uploaded.
					inePoints = Long.toString(IneCrypt.getInePoints(TopActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
            }

			@Override
			protected Void doInBackground(Void... params) {
	    		// getApplicationUserId calls the server, which this pool thread may do. A result
	    		// of 0 means the lookup failed or gave no USERID, and then nothing is uploaded.
	    		int applicationUserId = getApplicationUserId();

	    		if( applicationUserId == 0 ){
	    			return null;
	    		}
				try {
					SharedPreferences preference = getSharedPreferences(TopActivity.this.getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

					// ユーザ情報
					String uuid   = "";
					String nickname     = "";
					String sex    = "";
					String spouseKind   = "";
					String myoji     = "";
					String spouseName = "";



					// An absent key becomes an empty string, so every text part below is always
					// present.
					uuid          = preference.getString("uuid","").length() != 0 ? preference.getString("uuid","") : "";
					nickname      = preference.getString("nickname","").length() != 0 ? preference.getString("nickname","") : "";
					sex           = preference.getString("sex","").length() != 0 ? preference.getString("sex","") : "";
					spouseKind    = preference.getString("spouseKind","").length() != 0 ? preference.getString("spouseKind","") : "";
					myoji      = preference.getString("myoji","").length() != 0 ? preference.getString("myoji","") : "";
					spouseName    = preference.getString("spouseName","").length() != 0 ? preference.getString("spouseName","") : "";
					// Numeric settings fall back to fixed text: officeRank "0", mapSize "5",
					// map2Size and satisfactionLevel "0". A stored 0 and a missing key send the
					// same value.
					String officeRank  = preference.getInt("officeRank",0)!= 0 ? Integer.toString(preference.getInt("officeRank",0)) : "0";
					String ineFace = preference.getString("ineFace","").length() != 0 ? preference.getString("ineFace","") : "";
					String ineFace2= preference.getString("ineFace2","").length() != 0 ? preference.getString("ineFace2","") : "";
					String mapSize      = preference.getInt("mapSize",0)!= 0 ? Integer.toString(preference.getInt("mapSize",0)) : "5";
					String map2Size     = preference.getInt("map2Size",0)!= 0 ? Integer.toString(preference.getInt("map2Size",0)) : "0";
					String satisfactionLevel       = preference.getInt("satisfactionLevel",0)!= 0 ? Integer.toString(preference.getInt("satisfactionLevel",0)) : "0";

					// ref
					String evalDialogTime   = preference.getLong("evalDialogTime",0) != 0 ? Long.toString(preference.getLong("evalDialogTime",0)) : "0";
					String yamatoTime   = preference.getLong("yamatoTime",0) != 0 ? Long.toString(preference.getLong("yamatoTime",0)) : "0";
					String bootTime          = preference.getLong("bootTime",0) != 0 ? Long.toString(preference.getLong("bootTime",0)) : "0";
					String lastBootTime      = preference.getLong("lastBootTime",0) != 0 ? Long.toString(preference.getLong("lastBootTime",0)) : "0";
					String battleTime = preference.getLong("battleTime",0) != 0 ? Long.toString(preference.getLong("battleTime",0)) : "0";

					String godTime = preference.getLong("godTime",0) != 0 ? Long.toString(preference.getLong("godTime",0)) : "0";
					String visitTime = preference.getLong("visitTime",0) != 0 ? Long.toString(preference.getLong("visitTime",0)) : "0";
					String lastCommingUpTime = preference.getLong("lastCommingUpTime",0) != 0 ? Long.toString(preference.getLong("lastCommingUpTime",0)) : "0";
					String lastCommingUpTime2 = preference.getLong("lastCommingUpTime2",0) != 0 ? Long.toString(preference.getLong("lastCommingUpTime2",0)) : "0";

					String missionaryTime = preference.getLong("missionaryTime",0) != 0 ? Long.toString(preference.getLong("missionaryTime",0)) : "0";
					String southSeaTime = preference.getLong("southSeaTime",0) != 0 ? Long.toString(preference.getLong("southSeaTime",0)) : "0";
					String imperialTime = preference.getLong("imperialTime",0) != 0 ? Long.toString(preference.getLong("imperialTime",0)) : "0";
					String comeOverTime = preference.getLong("comeOverTime",0) != 0 ? Long.toString(preference.getLong("comeOverTime",0)) : "0";
					String ryukyuTime = preference.getLong("ryukyuTime",0) != 0 ? Long.toString(preference.getLong("ryukyuTime",0)) : "0";
					String noTime = preference.getLong("noTime",0) != 0 ? Long.toString(preference.getLong("noTime",0)) : "0";
					String teaTime = preference.getLong("teaTime",0) != 0 ? Long.toString(preference.getLong("teaTime",0)) : "0";
					String taxTime = preference.getLong("taxTime",0) != 0 ? Long.toString(preference.getLong("taxTime",0)) : "0";


					String comeFamousId  = preference.getInt("comeFamousId",0)!= 0 ? Integer.toString(preference.getInt("comeFamousId",0)) : "0";

					String url = getText(R.string.https) + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/backup.htm";

					HttpClient httpClient = HttpClients.createDefault();
					HttpPost httpPost = new HttpPost(url);
					HttpResponse httpResponse = null;

					httpPost.setHeader("ClientName","myojiAndroid");
					// Every text part is labeled text/plain in UTF-8, so non-ASCII names arrive
					// intact.
					ContentType textPlainUTF8 = ContentType.create("text/plain", Consts.UTF_8);

				    // POST用のリクエストのBuilderを作成
				    MultipartEntityBuilder builder = MultipartEntityBuilder.create();

				    // マルチパートの種類を設定
				    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); //は、ブラウザに見せかける

				    // 文字セットを設定
				    builder.setCharset( Charset.forName( "UTF-8"));

				    builder.addTextBody("uuid",uuid,textPlainUTF8);
				    builder.addTextBody("nickname",nickname,textPlainUTF8);
				    builder.addTextBody("sex",sex,textPlainUTF8);
				    builder.addTextBody("spouseKind",spouseKind,textPlainUTF8);
				    builder.addTextBody("myoji",myoji,textPlainUTF8);
				    builder.addTextBody("spouseName",spouseName,textPlainUTF8);
				    builder.addTextBody("inePoints",inePoints,textPlainUTF8);
				    builder.addTextBody("officeRank",officeRank,textPlainUTF8);

				    // 編集状態
				    builder.addTextBody("ineFace",ineFace,textPlainUTF8);
				    builder.addTextBody("ineFace2",ineFace2,textPlainUTF8);
				    builder.addTextBody("mapSize",mapSize,textPlainUTF8);
				    builder.addTextBody("map2Size",map2Size,textPlainUTF8);
				    builder.addTextBody("satisfactionLevel",satisfactionLevel,textPlainUTF8);


				    // REF
				    builder.addTextBody("evalDialogTime",evalDialogTime,textPlainUTF8);
				    builder.addTextBody("yamatoTime",yamatoTime,textPlainUTF8);
				    builder.addTextBody("bootTime",bootTime,textPlainUTF8);
				    builder.addTextBody("lastBootTime",lastBootTime,textPlainUTF8);
				    builder.addTextBody("battleTime",battleTime,textPlainUTF8);
				    builder.addTextBody("godTime",godTime,textPlainUTF8);
				    builder.addTextBody("visitTime",visitTime,textPlainUTF8);
				    builder.addTextBody("lastCommingUpTime",lastCommingUpTime,textPlainUTF8);
				    builder.addTextBody("lastCommingUpTime2",lastCommingUpTime2,textPlainUTF8);
				    builder.addTextBody("missionaryTime",missionaryTime,textPlainUTF8);
				    builder.addTextBody("southSeaTime",southSeaTime,textPlainUTF8);
				    builder.addTextBody("imperialTime",imperialTime,textPlainUTF8);
				    builder.addTextBody("comeOverTime",comeOverTime,textPlainUTF8);
				    builder.addTextBody("ryukyuTime",ryukyuTime,textPlainUTF8);
				    builder.addTextBody("noTime",noTime,textPlainUTF8);
				    builder.addTextBody("teaTime",teaTime,textPlainUTF8);
				    builder.addTextBody("taxTime",taxTime,textPlainUTF8);
				    builder.addTextBody("comeFamousId",comeFamousId,textPlainUTF8);

					// DB圧縮
					String path = myojiSengokuUserDataDb.getPath();

					FileInputStream fis = new FileInputStream(new File(path));

					// パスワード定義
					uuid             	= preference.getString("uuid","").substring(0,8) ;
					// The zip password joins the first 8 characters of the UUID with the server
					// user id. A UUID shorter than 8 throws StringIndexOutOfBoundsException into
					// the outer catch, and nothing is sent. Reassigning uuid here does not affect
					// the parts already added.
					String password = uuid + applicationUserId;

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The archive is built in memory with UTF-8 entry names and one entry,
					// myojiSengokuUser.db, then attached as the userDb part named archive.zip.
					ZipOutputStream zos = new ZipOutputStream(baos, "UTF-8");
					 try {
						zos.setPassword( password.getBytes("UTF-8"));
						zos.putNextEntry(new ZipEntry("myojiSengokuUser.db"));

					     zos.write(getBytes(fis));

					     zos.finish();
					     byte[] result = baos.toByteArray();
					     builder.addBinaryBody("userDb", result, ContentType.create("application/zip"), "archive.zip");
					 } catch (UnsupportedEncodingException e1) {
						// Encoding and IO errors are rethrown as RuntimeException, so the outer
						// catch abandons the upload.
						e1.printStackTrace();
						throw new RuntimeException(e1);
					} catch (IOException e1) {
						e1.printStackTrace();
						throw new RuntimeException(e1);
					} finally {
					    // close runs on every path, and any IOException it throws is dropped.
					    if (zos != null) try{zos.close();}catch(IOException e) {}
					}

					// POSTパラメータを設定
					httpPost.setEntity(builder.build());

					httpResponse = httpClient.execute(httpPost);
					int responseStatusCode = 0;

					responseStatusCode = httpResponse.getStatusLine().getStatusCode();
				    // Only a 200 reply fills result; any other status is recorded as text in
				    // errorMseg.
				    if(responseStatusCode != 200) {
						//データ取得失敗
						errorMseg = "ERROR:HttpStatus:"+responseStatusCode;
				    } else {

						//取得データを取り出す
						HttpEntity entity = null;
				    	ByteArrayOutputStream responseOutputStream = new ByteArrayOutputStream();
						entity = httpResponse.getEntity();
						entity.writeTo(responseOutputStream);
						// toString decodes the reply with the platform default charset.
						responseMesg = responseOutputStream.toString();


						//レスポンスを格納
						result = responseMesg;
				    }


				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}


            @Override
            protected void onPostExecute(Void result2) {

            }
        };

        /**
         * 非同期処理を実行します。
         */
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Asks the server for the user's page by stored UUID and returns its USERID. It returns 0 when
     * the reply is empty, "fail", unparsable or missing the field. backup calls it from
     * doInBackground.
     */
    int getApplicationUserId() {
    	// ユーザ情報
    	int userId = 0;

        // プリファレンスよりUUID取得
    	SharedPreferences	preference = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

    	// マイページ情報取得
    	String url = getText(R.string.http) + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/userMyPageJSON.htm?" ;

    	List <NameValuePair> myPageParams = new ArrayList <NameValuePair>();
    	myPageParams.add(new BasicNameValuePair("uuid", preference.getString(getText(R.string.uuid).toString(),"")));

    	String getData = "";
    	try{
            NetworkUtil networkUtil = new NetworkUtil();
    		networkUtil.doGetHttp(url, myPageParams);
    		getData = networkUtil.getData();

            if(getData != null && getData.length() != 0 && getData.equals("fail") == false) {
                JSONObject json = new JSONObject(getData);

                // json.get throws when USERID is absent, which lands in the catch with userId
                // still 0.
                if(json.get("USERID") != null) {
                    // ユーザ情報
                    userId = json.getInt("USERID");
                }
            }
    	} catch (Exception e) {
    		// ネットワークエラー
    		e.printStackTrace();
    	}

    	return userId;
    }
    /**
     * Copies the whole stream into a byte array one byte at a time through a buffer. On
     * IOException the bytes read so far are returned.
     */
    private static byte[] getBytes(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream os = new BufferedOutputStream(baos);

        try {
            try {
                for (int b; (b = is.read()) != -1;) {
                    os.write(b);
                }
            } finally {
                try {
                    // flush pushes the buffered bytes into baos before toByteArray reads it.
                    os.flush();
                    os.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return baos.toByteArray();
    }

  	/**
  	 * Dialog listener: the positive button opens the store page for this package, and any other
  	 * button does nothing. A missing store app is printed rather than thrown.
  	 */
  	public class EvalListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			if( which == DialogInterface.BUTTON_POSITIVE ) {
		        Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku");
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        try {
		        	startActivity(intent);
		        } catch (ActivityNotFoundException ex) {
		        	ex.printStackTrace();
		        }
			} else {
			}
		}
    }
}
