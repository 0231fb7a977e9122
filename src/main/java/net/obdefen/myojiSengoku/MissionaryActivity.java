/*
 * Runs a two-step scene in which a missionary arrives in the player's village, driven by the scene
 * counter that each click of the next button advances. The first click replaces the greeting,
 * reveals the share table, wires its Twitter, Facebook and LINE buttons and records a village
 * history entry. The second click packs a building description into a map, hands it to
 * VillageActivity under "purchaseBuilding" and closes this screen. The scene value is saved and
 * restored across recreation. Each share listener builds the same message from the surname stored
 * in the shared preferences.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MissionaryActivity extends TemplateGameMainActivity {

	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuUserDataDb;
	MyojiSengokuUserData myojiSengokuUserData;

	int scene;
	int rank;

    String myoji;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.missionary);

        // A fresh launch starts at step 1; after recreation the saved step is reused, so a user
        // who already advanced (scene 2) goes straight to the OK step on the next click.
        scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

        // ボタンの設定
        Button nextButton = (Button) this.findViewById(R.id.nextButton);
        // The listener is a field initializer, and fields are set before onCreate runs, so it is
        // non-null here.
        nextButton.setOnClickListener(nextListener);

        // データベースの準備
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

        // データベースの準備
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

        getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

        TextView textView = (TextView) this.findViewById(R.id.commentsTextView);
        textView.setText("イエズス会カラキマシタ、フランシスコデス。コノムラノミナサンニモ、デウス様のオシエヲヒロメタイデス。");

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
		// Uses the same "scene" key that onCreate reads back.
		outState.putInt("scene", scene);
	}

	OnClickListener nextListener = new OnClickListener() {
		public void onClick(View v) {
	    	Button nextButton = (Button) findViewById(R.id.nextButton);
			// Step 1 is the first click; any later value falls to the hand-off branch.
			if(scene == 1) {
				TextView textView = (TextView) MissionaryActivity.this.findViewById(R.id.commentsTextView);
				textView.setText("村に南蛮寺を建てられるようになりました。\n「OK」を押すと村画面に戻りますので、建てる場所を選んでください。");
				nextButton.setText("OK");
				TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
				// The share buttons get their listeners only inside this branch, so they respond
				// only after the first click.
				tableLayout.setVisibility(View.VISIBLE);

				//購入後のシェアボタンの設定↓
				Button twitterButton = (Button)findViewById(R.id.twitterButton);
				twitterButton.setOnClickListener(tweetListener);
				//購入後のシェアボタンの設定↓
				Button facebookButton = (Button)findViewById(R.id.facebookButton);
				facebookButton.setOnClickListener(facebookListener);
				//購入後のシェアボタンの設定↓
				Button lineButton = (Button)findViewById(R.id.lineButton);
				lineButton.setOnClickListener(lineListener);

				//村の履歴に記録
                myojiSengokuUserData.insertVillageHistory("村に宣教師がやってきました", "26");
			} else {

	            // The building's details are given with mixed types (item_id, price, effect time
	            // and percent as Integer; kind and effect as String), so whatever reads
	            // "purchaseBuilding" must cast each key to the type used here.
	            Map<String, Object> villageKitchenMap = new HashMap<String, Object>();
	            villageKitchenMap.put("item_id", 174);
                villageKitchenMap.put("item_name", "南蛮寺");
                villageKitchenMap.put("item_kind", "4");
                villageKitchenMap.put("item_text", "南蛮寺");
                villageKitchenMap.put("item_image", "174.png");
                villageKitchenMap.put("item_effect", "23");
                villageKitchenMap.put("item_price", 0);
                villageKitchenMap.put("item_effect_time", 0);
                villageKitchenMap.put("item_effect_percent", 100);
				
				//建てる建物の情報を村画面に渡す
            	Intent intent = new Intent(MissionaryActivity.this, VillageActivity.class);
                // HashMap implements Serializable, so the cast succeeds and the whole map travels
                // as one extra.
                intent.putExtra("purchaseBuilding", (Serializable) villageKitchenMap);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the village
                // screen does not return to the missionary.
                finish();
			}

			// Runs after both branches; after the second click the activity is already finishing.
			scene++;
		}
	};
	

	//ツイートボタンの設定↓
	OnClickListener tweetListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			try
			{
				//プリファレンスから名字を取得する
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
				// If no surname was stored, getString returns "" and the text starts directly with
				// 村に…; with "田中" it reads 【戦国村を作ろう】田中村に宣教師がやってきました followed by the link and
				// hashtag.
				String tweetStrings = "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村に宣教師がやってきました https://www.game-studio.example/landingpage/Sengoku1/ #戦国村";

				// 指定URL・文字列をエンコードする
				String androidURL = "https://twitter.com/intent/tweet?text="+URLEncoder.encode(tweetStrings, "utf-8");

				// ブラウザ起動用インテントを生成する
				Intent tweet = new Intent(Intent.ACTION_VIEW, Uri.parse(androidURL));

				// インテントにフラグを立てる
				tweet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				// 指定のURLへ飛ぶ
				startActivity(tweet);

			}
			catch(Exception e)
			{
				// Any failure, such as no app able to handle the URL, is only logged, and the
				// screen stays as it is.
				e.printStackTrace();
			}

		}
	};



	//フェイスブックボタンの設定
	OnClickListener facebookListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{

				//プリファレンスから名字を取得する
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
				// Same message as the tweet, but without the hashtag.
				String tweetStrings = "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村に宣教師がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";


				//Facebookのシェア
				String androidURL = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
						+ URLEncoder.encode(tweetStrings, "utf-8")
						+ "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://surname-site.example";


				// ブラウザ起動用インテントを生成する
				Intent tweet = new Intent(Intent.ACTION_VIEW, Uri.parse(androidURL));

				// インテントにフラグを立てる
				tweet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				// 指定のURLへ飛ぶ
				startActivity(tweet);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	};



	//LINEボタンの設定
	OnClickListener lineListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			try
			{
				// lINEアプリの存在チェック
				PackageManager manager = getPackageManager();
				try {
				    // Throws NameNotFoundException when the LINE package is not installed, which
				    // skips the share and shows the "not installed" dialog instead.
				    manager.getApplicationInfo("jp.naver.line.android", 0);

				    // textをEncodeして共有画面を呼び出す

					//プリファレンスから名字を取得する
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
					String tweetStrings = "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村に宣教師がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";


				    Uri uri = Uri.parse("line://msg/text/" +
				    		URLEncoder.encode(tweetStrings, "utf-8"));
				    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				    startActivity(intent);

				} catch (PackageManager.NameNotFoundException e) {
				    // LINEがインストールされていな時
				    new AlertDialog.Builder(new ContextThemeWrapper(MissionaryActivity.this, R.style.MyDialogTheme))
				    .setTitle("")
				    .setMessage("LINEがインストールされていません")
				    .setPositiveButton("OK", null)
				    .show().setCanceledOnTouchOutside(false);
				}

			}
			catch(Exception e)
			{
				// Failures other than a missing LINE app, such as an encoding error or no handler
				// for the URI, end here and are only logged.
				e.printStackTrace();
			}

		}
	};
}
