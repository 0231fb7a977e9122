package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;
import org.json.JSONObject;

public class VillageActivity extends TemplateGameMainActivity {

	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	
	//マップ建物データ
	List<Map> buildings;
	public Map purchaseBuilding = null;
	String insertResidentMyoji;
	int insertResidentNum;
	String insertResidentKind;

	MediaPlayer shortSoundEvent;
	
	Handler mHandler = new Handler();

	void visitEvent(){
		
		SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
		if(shortSoundEvent != null && settings.getString("music", "1").equals("1")){
			try {
				shortSoundEvent.start();
				shortSoundEvent.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			        @Override
			        public void onCompletion(MediaPlayer mp) {
			        }
			    });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Rank is uniform over 1 to 9999 after the increment, so rank 0 is never requested.
		int rank = (int)(Math.random() * 9999);
		rank++;
		String myoji = myojiSengokuData.getMyojiByRank(rank);

		String rankStr = "";
		// Ranks 1 to 999 get one label, 5001 to 9999 another, and 1000 to 5000 get none.
		if(rank < 1000){
			rankStr = "大家の";
		}else if(rank > 5000){
			rankStr = "希少な";
		}

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDlg
			.setCancelable(false)
			.setTitle("")
			.setMessage("隣村から"+rankStr+myoji+"家がやってきました。村に住みたいと言っています。どうしますか？")
			.setNegativeButton("断る", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AlertDialog.Builder alertDlg2 = new AlertDialog.Builder(
							new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
					alertDlg2
						.setCancelable(false)
						.setTitle("")
						.setMessage(myoji+"家はトボトボ帰っていきました")
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isEvent = false;
							}
						})
						.show()
						.setCanceledOnTouchOutside(false);
				}
			})
			.setPositiveButton("村人にする", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					// Capacity is the sum of both maximum-population values; the guest is accepted
					// only while population is strictly below it.
					int maxPopulation = myojiSengokuUserData.getMaxPopulation() + myojiSengokuUserData.getMaxPopulation2();
					
					if(myojiSengokuUserData.getPopulation() < maxPopulation){
						// Adds one member of this family as a resident before the confirmation is
						// shown.
						myojiSengokuUserData.insertResident(myoji, 1, "1", "0");
						
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(
								new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
						alertDlg
							.setCancelable(false)
							.setTitle("")
							.setMessage(myoji+"家が村に加わりました!")
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									isEvent = false;
								}
							})
							.show()
							.setCanceledOnTouchOutside(false);
						
						myojiSengokuUserData.insertVillageHistory(myoji+"家が村に加わりました!", "16");
					}else{
						
						final AlertDialog.Builder alertView = new AlertDialog.Builder(
								new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
						alertView.setCancelable(false)
								 .setTitle("")
								 .setMessage("住居が足りないため、村人にできません。商人が来ていますが、住居を建てますか？");
						alertView.setNegativeButton("諦める", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AlertDialog.Builder alertDlg2 = new AlertDialog.Builder(
											new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
									alertDlg2
										.setCancelable(false)
										.setTitle("")
										.setMessage(myoji+"家はトボトボ帰っていきました")
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												isEvent = false;
											}
										})
										.show()
										.setCanceledOnTouchOutside(false);
								}
							})
							.setNeutralButton("次回のために稲チャージ", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(VillageActivity.this, ChargeActivity.class);
									startActivity(intent);
									// Closing this activity ends the event; the guest is dropped
									// and not kept for the next visit.
									finish();
									isEvent = false;
								}
							})
							.setPositiveButton("家を建てる(2000稲)", new DialogInterface.OnClickListener() {
					
								public void onClick(DialogInterface dialog, int which) {
									
									// Checked against the 2000 price but not deducted here; the
									// house is staged in the fields below and the resident is only
									// added through those fields.
									long inePoints = IneCrypt.getInePoints(VillageActivity.this);
									
									if(inePoints < 2000){
										AlertDialog.Builder alertDlg = new AlertDialog.Builder(
												new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
										alertDlg
											.setCancelable(false)
											.setTitle("")
											.setMessage("稲が足りません")
											.setNegativeButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													// Returns to the housing offer so the player can
													// choose again after the shortage message.
													alertView.show();													
												}
											})
											.show()
											.setCanceledOnTouchOutside(false);
									}else{
										// Stages item 88 for placement and shows the placement
										// controls; the resident fields below hold the guest until
										// placement completes.
										purchaseBuilding = myojiSengokuData.getItem(88);
										findViewById(R.id.putTextView).setVisibility(View.VISIBLE);
										findViewById(R.id.putButton).setVisibility(View.VISIBLE);
										insertResidentMyoji = myoji;
										insertResidentNum = 1;
										insertResidentKind = "1";
										
										// The event is marked finished although the guest has not
										// yet been added.
										isEvent = false;
									}
								}
							})
							.show()
							.setCanceledOnTouchOutside(false);
					}
					
				}
			})
			.show()
			.setCanceledOnTouchOutside(false);
	
	}
	
	//反乱
	void revoltEvent(){
		
		SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
		final SharedPreferences.Editor editor = settings.edit();
		
		final String myoji = myojiSengokuUserData.getRevolutionResident();
		// Returns with no dialog when no family is chosen, so isEvent is left unchanged here.
		if(myoji == null || myoji.length() == 0) return;

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDlg
			.setCancelable(false)
			.setTitle("")
			.setMessage("村で"+myoji+"家が反乱を起こしました")
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					myojiSengokuUserData.insertVillageHistory(myoji+"家が反乱を起こしました", "24");
					
					// Loss is drawn uniformly from 10 to 99; the next line caps it at the current
					// balance so the stored total never goes negative, e.g. 40 points with a draw
					// of 75 loses all 40.
					final long decreaseIPfinal = (long)(Math.random() * 90) + 10;//10から99稲減ってしまう
					final long inePoints = IneCrypt.getInePoints(VillageActivity.this);
					final long decreaseIP = inePoints - decreaseIPfinal > 0 ? decreaseIPfinal : inePoints;
					
					final int decreasePopulationF = (int)(Math.random() * 4) + 1;//1から4人減ってしまう
		    		final int myojiPopulation    = myojiSengokuUserData.getMyojiPopulation(myoji);
		    		// Caps the loss at this family's head count; when the cap applies, the
		    		// equality check in the OK handler removes the family entirely instead of
		    		// decrementing it.
		    		final int decreasePopulation = decreasePopulationF > myojiPopulation ? myojiPopulation : decreasePopulationF;

		    		// The history row is written as soon as the first dialog is closed, but the
		    		// balance and residents only change when the second dialog's OK is pressed.
		    		myojiSengokuUserData.insertIneUseHistory("6", "反乱", "", "ine0.png", -decreaseIP, (inePoints-decreaseIP));
		    		
					AlertDialog.Builder alertDlg2 = new AlertDialog.Builder(
							new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
					alertDlg2
						.setCancelable(false)
						.setTitle("")
						.setMessage("反乱によって、"+decreaseIP+"稲、人口"+decreasePopulation+"人減りました")
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								isEvent = false;
								
								if(decreasePopulation == myojiPopulation){
				    				//住民が全滅
				    				myojiSengokuUserData.deleteMyoji(myoji);
				    			}else{
		    						myojiSengokuUserData.decreaseResident(myoji, decreasePopulation);
				    			}
		    					// The new balance comes from the values read when the first dialog
		    					// was closed, so any change to the points made in between is
		    					// overwritten.
		    					IneCrypt.setInePoints(VillageActivity.this,(inePoints - decreaseIP));
   								editor.commit();
   								TextView userView = (TextView)findViewById(R.id.ineTextView);
    		            		userView.setText(((inePoints-decreaseIP))+"\n稲");
							}
						})
						.show()
						.setCanceledOnTouchOutside(false);

					// Sets the stored time 155520000 ms (1800 days) in the past; this runs before
					// the result dialog is answered.
					editor.putLong("lastCommingUpTime", System.currentTimeMillis()-155520000L);
					editor.commit();
				
				}
			})
			.show()
			.setCanceledOnTouchOutside(false);

	}
	
	//建物取得
	Map getBuilding(int x, int y){
		
		// Coordinates are compared after parsing each entry's text, so every entry needs numeric
		// position_x and position_y or parseInt throws.
		for(Map m : buildings){
			if(Integer.parseInt(m.get("position_x").toString()) == x
			&& Integer.parseInt(m.get("position_y").toString()) == y
			){
				return m;
			}
		}
		// Null means no building occupies the given cell.
		return null;
	}

	/**
	 * Requests the server to apply the present, then credits its points locally only when the
	 * reply body is exactly "success".
	 */
	public void applyPresent(final JSONObject jsonObject){

		new AsyncTask<Void, Void, Void>() {

			String result = "";
			@Override
            protected void onPreExecute() {
			}

			@Override
            protected Void doInBackground(Void... arg0) {

				try{

					String url = getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/myojiSengokuWeb/applyPresent.htm?";
					
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					
					SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
					// An empty uuid is sent when none is stored.
					params.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
					params.add(new BasicNameValuePair("presentId", Integer.toString(jsonObject.getInt("presentId"))));
					
					NetworkUtil networkUtil = new NetworkUtil();
					networkUtil.doGetHttp(url, params);
					result = networkUtil.getData();

				} catch(Exception e){

				}
				return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	
            	try{

					//成功の場合だけサクセス
					if(this.result != null && this.result.equals("success")){
						
						final long inePoints = IneCrypt.getInePoints(VillageActivity.this);
						// The balance is read again on the main thread after the request, and the
						// same sum is used for the history row and the display.
						IneCrypt.setInePoints(VillageActivity.this, (inePoints + jsonObject.getInt("points")));
						
						myojiSengokuUserData.insertIneUseHistory("13", jsonObject.getString("message"), "", "ine0.png", jsonObject.getInt("points"), (inePoints + jsonObject.getInt("points")));

		            	TextView userView = (TextView)findViewById(R.id.ineTextView);
		            	userView.setText((inePoints + jsonObject.getInt("points"))+"\n稲");

		            	AlertDialog.Builder alertDlg = new AlertDialog.Builder(
								new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
							alertDlg
								.setCancelable(false)
								.setTitle("稲プレゼント")
								.setMessage(jsonObject.getString("message")+"で"+jsonObject.getInt("points")+"稲を獲得しました!")
								.setNegativeButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										isEvent = false;
									}
								})
								.show()
								.setCanceledOnTouchOutside(false);
					}

            	} catch(Exception e){
        			e.printStackTrace();
            	}
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Timer threads cannot touch views, so each tick posts update() to the main-thread handler.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
	        mHandler.post( new Runnable() {
	            public void run() {
	            	update();
	            }
	        });
	    }
	}

}
