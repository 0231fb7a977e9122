/*
 * First screen after the player's setup is saved: it reads myoji, spouseKind and sex from the
 * shared preferences to build the message about the spouse type and choose the picture. The next
 * button opens GameStart2Activity and finishes this screen, and Back is ignored, so the player
 * cannot return here. Music follows the same onResume/onPause/onStop pattern as the other screens.
 */
package net.obdefen.myojiSengoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GameStartActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_start);
		
		//Preferencesの取得
		SharedPreferences prefs = getSharedPreferences(
	            getText(R.string.prefs_name).toString(),
	            Context.MODE_PRIVATE);
		
		String spouseKind= "";
		// "1" maps to 働き者系 and "2" to 子沢山系; any other value, including a missing one read as "",
		// falls through to 頭脳系.
		if (prefs.getString("spouseKind", "").equals("1"))
		{
			spouseKind= "働き者系";
		}
		else if (prefs.getString("spouseKind", "").equals("2"))
		{
			spouseKind= "子沢山系";
		}
		else
		{
			spouseKind= "頭脳系";
		}
		
		//伴侶の種類を表示
		TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
		messageTextView.setText(prefs.getString("myoji", "") + "さんは\n" + spouseKind + "の伴侶を得ました！");
		// Only "0" swaps in the woman100 picture; any other or missing value keeps the image from
		// the layout.
		if (prefs.getString("sex", "").equals("0"))
		{ 
			((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.woman100);
		}
		
		Button nextButton   = (Button)findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

	}

    @Override
    protected void onResume() {
	    super.onResume();
    	BgmManager.newIntance(this).playSound(R.raw.yurari_yurari);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    	BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }
    
	//スマートフォンの戻るボタンを無視
	@Override
	public void onBackPressed() {}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
  View.OnClickListener nextListener = new View.OnClickListener() {
	    public void onClick(View v) {

			Intent intent = new Intent(GameStartActivity.this, GameStart2Activity.class);
			startActivity(intent);
			// finish removes this screen from the back stack, so it is shown only once per run
			// through this flow.
			finish();
	    }	    
  };
	
}
