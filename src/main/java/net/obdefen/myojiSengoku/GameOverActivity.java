/*
 * Runs the ending sequence shown after the game is won, which the player steps through with a
 * single next button. On creation it raises the saved officeRank preference to 297 when it is
 * lower, and logs that rank in the user database's rank history. Each tap acts on the current
 * value of scene and then increments it. Taps 1 and 2 change the picture and text, tap 3 shows the
 * share buttons and writes a village history entry, and any later tap opens the village map.
 * onResume plays the ending track, onPause only marks a stop request, and onStop stops playback if
 * that request is still pending.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Context;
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

public class GameOverActivity extends TemplateActivity {
	/**
	 * 1-based step of the ending sequence: nextListener reads it to pick a branch and then
	 * increments it, and onSaveInstanceState saves it so a recreated activity resumes at the same
	 * step.
	 */
	int scene;
	
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_over);
		
		// A fresh start begins at step 1; a recreated activity takes the saved step, and falls
		// back to 1 if the key is absent.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		
		Button nextButton   = (Button)findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);
		
		//Preferencesの取得
		SharedPreferences data = getSharedPreferences(
	            getText(R.string.prefs_name).toString(),
	            Context.MODE_PRIVATE);
		
		//データベースインスタンスの生成取得
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

        // Both helpers come from getInstance with the asset manager, and these helper objects
        // carry out the rank and history inserts below.
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		
        SharedPreferences.Editor edit = data.edit();
        
        //保存済みの役職が297未満なら297に更新し、出世履歴に記録
		if (data.getInt("officeRank", 0) < 297)
		{
			// The rank is only ever raised: a missing value reads as 0 and becomes 297, while a
			// stored 300 is left unchanged and no history row is added. The commit is synchronous,
			// so the preference is saved before the history insert runs.
			edit.putInt("officeRank", 297);
			edit.commit();
			// The history row pairs the data-database record that getByRank returns for 297 with
			// the number itself.
			myojiSengokuUserData.insertOfficeRankHistory(myojiSengokuData.getByRank(297), 297);
		}

	}
	
	@Override
	protected void onResume() {
	    super.onResume();
    	// Runs each time the activity returns to the foreground, so the ending track starts again
    	// after every resume.
    	BgmManager.newIntance(this).playSound(R.raw.ending);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The stop is applied only if the mode is still STOP_REQUESTED as set in onPause; any
		// other mode leaves the music playing.
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scene", scene);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
    	// Only flags a stop request here; the playback itself is stopped, if at all, in onStop.
    	BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
  View.OnClickListener nextListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	Button nextButton   = (Button)findViewById(R.id.nextButton);
	    	TextView commentsTextView   = (TextView)findViewById(R.id.commentsTextView);

	    	// Trace: tap 1 (scene 1) swaps the image and text, making scene 2; tap 2 changes the
	    	// text, making 3; tap 3 shows the share row, making 4; tap 4 reaches the else branch.
	    	if (scene == 1) //エピローグ
	    	{
	    		((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.game_over2);
	    		commentsTextView.setText("皆の者、よく聞け。\nこのたび征夷大将軍に任ぜられることとなった。");

	    	}
	    	else if (scene == 2) //エピローグ2
	    	{
	    		commentsTextView.setText("この村のみならず、日の本全ての民が平和で暮らせるよう、これからも力を尽くしてくれ");

	    	}
	    	else if (scene == 3) //出世履歴
    		{
	    		// Relabelling the button turns the following tap, which reaches the else branch,
	    		// into a confirmation that leaves for the village.
	    		nextButton.setText("OK");
	    		commentsTextView.setText("征夷大将軍に任ぜられました！");
	    		
	    		//SNSボタンを表示
	    		((TableLayout)findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
	    		Button twitterButton   = (Button)findViewById(R.id.twitterButton);
	    		// The share listeners are attached only when the table becomes visible, on the
	    		// third tap.
	    		twitterButton.setOnClickListener(tweetListener);
	    		Button facebookButton   = (Button)findViewById(R.id.facebookButton);
	    		facebookButton.setOnClickListener(facebookListener);
	    		Button lineButton   = (Button)findViewById(R.id.lineButton);
	    		lineButton.setOnClickListener(lineListener);
	    		
	    		String officeName = "征夷大将軍に任ぜられました！";
	    		
	    		// Writes one village history row with the completion message and the code "25"
	    		// each time this branch runs.
	    		myojiSengokuUserData.insertVillageHistory(officeName,"25");
    		}
	    	else
	    	{
	    		//村マップへ遷移
				Intent intent = new Intent(GameOverActivity.this, VillageActivity.class);
				startActivity(intent);
				// finish takes the ending off the back stack, so Back from the village does not
				// return here.
				finish();
	    	}
	    	
	    	// The increment runs after every branch, including the one that has just called
	    	// finish.
	    	scene++;
	    }	    
  };
  
  
  View.OnClickListener tweetListener = new View.OnClickListener() {
    public void onClick(View v) 
    {
        try 
        {
        	SharedPreferences data = getSharedPreferences(
    	            getText(R.string.prefs_name).toString(),
    	            Context.MODE_PRIVATE);
        	
        	// The message uses the stored myoji, which is empty when it is absent, and the whole
        	// text is UTF-8 URL-encoded into the text query parameter.
        	String tweet = "【戦国村を作ろう】" + data.getString("myoji", "") + "家が征夷大将軍に任ぜられました" + " " + "https://www.sengoku-village.example/landingpage/Sengoku1/" + " " + "#戦国村";
        	Uri uri = Uri.parse("https://twitter.com/intent/tweet?text="+URLEncoder.encode(tweet, "utf-8"));
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	// NEW_TASK together with MULTIPLE_TASK opens the browser or app that handles the URI
        	// in its own task.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        	startActivity(intent);
        } 
        catch (Exception e) 
        {
            // Any failure, such as an encoding error or no activity able to open the URI, is only
            // printed to the log; the player sees nothing.
            e.printStackTrace();
        }
    }
  };
  
View.OnClickListener facebookListener = new View.OnClickListener() {
    public void onClick(View v) 
    {
        try 
        {
        	SharedPreferences data = getSharedPreferences(
    	            getText(R.string.prefs_name).toString(),
    	            Context.MODE_PRIVATE);
        	
        	// Same text as the tweet but without the hashtag; it is encoded into the description
        	// parameter, while the link parameter is already percent-encoded in the literal.
        	String tweet = "【戦国村を作ろう】" + data.getString("myoji", "") + "家が征夷大将軍に任ぜられました" + " " + "https://www.sengoku-village.example/landingpage/Sengoku1/" + " " ;
        	Uri uri = Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
        			+ URLEncoder.encode(tweet, "utf-8")
        			+ "&link=https%3A%2F%2Fwww.sengoku-village.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.app-site.example");
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        	startActivity(intent);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
  };
  
  View.OnClickListener lineListener = new View.OnClickListener() {
     public void onClick(View v) 
     {
         try
         {
         	PackageManager pm = getPackageManager();
         	try {
         	    // getApplicationInfo throws NameNotFoundException when the package is not
         	    // installed, so this call serves only as a presence check before the intent is
         	    // built.
         	    pm.getApplicationInfo("jp.naver.line.android", 0); 
	           	SharedPreferences data = getSharedPreferences(
	   	            getText(R.string.prefs_name).toString(),
	   	            Context.MODE_PRIVATE);
	           	
	           	String tweet = "【戦国村を作ろう】" + data.getString("myoji", "") + "家が征夷大将軍に任ぜられました" + " " + "https://www.sengoku-village.example/landingpage/Sengoku1/" + " " ;
	           	Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(tweet, "utf-8"));
	           	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	            startActivity(intent);
	            
         	} catch (PackageManager.NameNotFoundException e) {
                // Shown only when the package is missing; with setCanceledOnTouchOutside(false), a
                // tap outside the dialog does not close it, so it is dismissed with OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GameOverActivity.this, R.style.MyDialogTheme));
                builder
                .setTitle("")
                .setMessage("LINEがインストールされていません")
                .setPositiveButton("OK", null)
                .show().setCanceledOnTouchOutside(false);
         	}
         } 
         catch (Exception e) 
         {
             // Catches failures other than a missing package, such as the encoding or the activity
             // launch, and only logs them.
             e.printStackTrace();
         }
     }
  };
  
}
