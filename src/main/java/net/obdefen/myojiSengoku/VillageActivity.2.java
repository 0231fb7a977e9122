package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import net.obdefen.util.string.IneCrypt;

/**
 * 村画面
 *
 */
public class VillageActivity extends TemplateGameMainActivity {
	// 村に加わる著名人のID
	int comeFamousId = 0;
	
	// マップ番号( 1=1マス目の村　2=2マス目の村)
	int mapNo = 1;
	
	/* タイマー用 */
	MyTimerTask timerTask = null;
	Timer mTimer = null;
	
	List<Map> buildings;	// 名前などの情報を持っている建物
	
	// 追加予定の住人
	String insertResidentKind;
	String insertResidentMyoji;
	int insertResidentNum;
	
	// DB連結用
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	
	// サウンド
	MediaPlayer shortSound;
	
	// 配置待ちの購入した建物
	public Map purchaseBuilding = null;
	
	// キャンバスビュー
	VillageView villageView;
	
	// 移動する建物
	public Map movingBuilding = null;
	// 移動モードか否か
	boolean moving = false;
	// 破壊モードか否か
	boolean breaking = false;
	
	// 交易
	View.OnClickListener sellerListener = new View.OnClickListener() {
		public void onClick(View v) {
			// イベントタイマーの停止
			if((timerTask != null)&&(mTimer != null)){
				// タイマーキャンセル
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			// isEvent marks that an event is being handled while the screen changes.
			isEvent = true;	// イベント処理中
			Intent i = new Intent(VillageActivity.this, ItemVillageActivity.class);
			startActivity(i);
			finish();
		}
	};
	// 普請ボタンクリック時のリスナー
	View.OnClickListener carpenterListener = new View.OnClickListener(){
		public void onClick(View v) {
			// 移動モードにする
			moving = true;
			TextView putTextView = (TextView)findViewById(R.id.putTextView);
			putTextView.setVisibility(View.VISIBLE);
			putTextView.setText("※移動したい建物をタップして！");
			// 破壊モードリセット
			breaking = false;
		}
	};
	// 破壊ボタンクリック時のリスナー
	View.OnClickListener breakListener = new View.OnClickListener(){
		public void onClick(View v) {
			// 破壊モードにする
			breaking = true;
			TextView putTextView = (TextView)findViewById(R.id.putTextView);
			putTextView.setVisibility(View.VISIBLE);
			putTextView.setText("※壊したい建物をタップして！");
			
			// ボタンをInVisible
			Button putButton = (Button)findViewById(R.id.putButton);
			putButton.setVisibility(View.INVISIBLE);
			Button backButton = (Button)findViewById(R.id.backButton);
			backButton.setVisibility(View.INVISIBLE);
			
			// モードリセット
			movingBuilding = null;
			moving = false;
			
			// 再描画
			villageView.invalidate();
		}
	};
	// 建物配置ボタン
	View.OnClickListener putListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 購入する建物をクリックしたときの処理
			if((purchaseBuilding != null)&&(purchaseBuilding.get("buildingX") != null)&&(purchaseBuilding.get("buildingY") != null)){
				final int buildingX = Integer.parseInt(purchaseBuilding.get("buildingX").toString());
				final int buildingY = Integer.parseInt(purchaseBuilding.get("buildingY").toString());
				
				// すでに建ててある場合はエラー
				Map building = getBuilding(buildingX, buildingY);
				// A non-empty map from getBuilding means the tapped cell is occupied. Returning
				// here leaves the purchase pending so the player can pick another cell.
				if((building != null)&&(building.size() != 0)){
					// エラー
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					alertDlg.setCancelable(false);
					alertDlg.setTitle(purchaseBuilding.get("item_name").toString());
					alertDlg.setMessage("この場所には建てられません。別な場所を選んでください。");
					// OK　ボタンクリック処理
					alertDlg.setNegativeButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}
					);
					// 表示
					AlertDialog alert = alertDlg.show();
					alert.setCanceledOnTouchOutside(false);
					return;
				}
				
				// 購入前の満足度判定用
				int beforeSatisfaction = myojiSengokuUserData.getSatisfactionBuildings() + 
				myojiSengokuUserData.getSatisfactionBuildings2() + 
				myojiSengokuUserData.getSatisfactionItem();

				/*--------/
				/ 建物挿入 /
				/--------*/
				// 挿入
				if(mapNo==1){
					// The insert goes to the table of the map currently shown: the first village
					// uses insertBuilding and the second uses insertBuilding2.
					myojiSengokuUserData.insertBuilding(purchaseBuilding, buildingX, buildingY);
				}else{
					myojiSengokuUserData.insertBuilding2(purchaseBuilding, buildingX, buildingY);
				}
				
				// プリファレンス
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				
				// 現在の稲保有量を取得し、価格分を差し引いてセット
				long inePoints = IneCrypt.getInePoints(VillageActivity.this);
				// With no price, the balance is left untouched and no display or history entry is
				// made further down. A price of 0 also skips the display and history.
				if(purchaseBuilding.get("item_price") != null){
					IneCrypt.setInePoints(VillageActivity.this, inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()));
				}
				
				// アイテムを使用
				myojiSengokuUserData.useItem(purchaseBuilding);
				/*--------/
				/  表示  /
				/--------*/				
				if((purchaseBuilding.get("item_price") != null)&&(Integer.parseInt(purchaseBuilding.get("item_price").toString()) != 0)){
					TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
					ineTextView.setText((inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()))+"\n稲");
				}
				/*--------/
				/  SE再生  /
				/--------*/
				// システムオーディオ取得
				AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				am.getRingerMode();
				if(shortSound != null){
					String music = prefs.getString("music", "1");
					if(music.equals("1")){
						try{
							shortSound.start();
							shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer shortSound) {
								}
							});
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
				/*--------/
				/ 人口取得 /
				/--------*/
				// 住人を追加する条件を満たしていた場合のみ
				if((insertResidentMyoji != null)&&(insertResidentMyoji.length() != 0)){
					// A resident waits in these fields until a placement gives enough capacity
					// across both maps. If the family would exceed the combined maximum, the
					// fields are kept for a later placement.
					int populationCurrent = myojiSengokuUserData.getPopulation();	// 現在の人口
					int max_population = myojiSengokuUserData.getMaxPopulation();	// 現在までに作った家でできる最大人数
					max_population += myojiSengokuUserData.getMaxPopulation2();	// 現在までに作った家でできる最大人数
					
					// 最大人口を超えない場合
					if((populationCurrent + insertResidentNum) <= max_population){
						// 住人追加
						myojiSengokuUserData.insertResident(insertResidentMyoji,insertResidentNum,insertResidentKind, "0");
						
						// 著名人が加わるイベントではない場合、家の数増加に伴う住人追加
						if(comeFamousId==0){
							myojiSengokuUserData.insertVillageHistory(insertResidentMyoji+"家が村に加わりました!","16");
						}
						
						// ダイアログ
						isEvent = true;	// イベント処理中
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
						alertDlg.setCancelable(false);
						alertDlg.setTitle("");
						alertDlg.setMessage(insertResidentMyoji+"家が村に加わりました!");
						alertDlg.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									isEvent = false;
								}
						}
						);
						AlertDialog alert = alertDlg.show();
						alert.setCanceledOnTouchOutside(false);
						
						// 変数リセット
						insertResidentMyoji = null;
						insertResidentNum = 0;
						insertResidentKind = null;
					}
				}
				
				
				// 著名人が加わる条件を満たしていた場合
				if((comeFamousId != 0)&&(comeFamousId <= 74)){
					// 著名人データの取得
					Map m = myojiSengokuData.getComeFamous(comeFamousId);
					// 住人歴史
					myojiSengokuUserData.insertVillageHistory(m.get("myoji").toString()+ m.get("namae").toString()+"が村に加わりました!","18");
					// プリファレンス保存
					ed.putInt("comeFamousId", comeFamousId);
					ed.commit();
					// リセット
					comeFamousId = 0;
				}

				// 履歴に加える
				if((purchaseBuilding.get("item_price") != null)&&(Integer.parseInt(purchaseBuilding.get("item_price").toString()) != 0)){
					pointRecordsInsert(inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()), -Integer.parseInt(purchaseBuilding.get("item_price").toString()), "03");
					myojiSengokuUserData.insertIneUseHistory("1",purchaseBuilding.get("item_name").toString(),purchaseBuilding.get("item_kind").toString(),purchaseBuilding.get("item_image").toString(), -Integer.parseInt(purchaseBuilding.get("item_price").toString()), inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()));
				}

				// 174=南蛮寺
				if(Integer.parseInt(purchaseBuilding.get("item_id").toString())==174){
					myojiSengokuUserData.insertVillageHistory("村に南蛮寺ができました","33");
				}
				
				// 建物情報更新
				if(mapNo==1){
					buildings = myojiSengokuUserData.getBuilding();
				}else{
					buildings = myojiSengokuUserData.getBuilding2();
				}
				
				// 建物配置ボタン誤クリック防止
				Button putButton = (Button)findViewById(R.id.putButton);
				// The place button and hint are hidden right after a successful placement so a
				// second tap cannot insert the same building again.
				putButton.setVisibility(View.INVISIBLE);			
				TextView putText = (TextView)findViewById(R.id.putTextView);
				putText.setVisibility(View.INVISIBLE);
				// 購入後の満足度判定用
				int afterSartisfaction = myojiSengokuUserData.getSatisfactionBuildings() + 
					myojiSengokuUserData.getSatisfactionBuildings2() + 
					myojiSengokuUserData.getSatisfactionItem();
				// アイテムゲット
				if(beforeSatisfaction/100 == afterSartisfaction/100){
					/*--------/
					/アイテムゲットなし/
					/--------*/
					purchaseBuilding = null;
				}else if(((afterSartisfaction/100) %3 ==0)&&(afterSartisfaction/100 > prefs.getInt("satisfactionLevel", 0))||(beforeSatisfaction/100 <= (afterSartisfaction/100)-3)){
					/*--------------/
					/ アイテムゲット /
					/--------------*/
					// アイテムゲット
					final Map itemMap = myojiSengokuData.getItem(29 + ((int)(Math.random()*8)));
					myojiSengokuUserData.insertItem(itemMap);
					
					// 表示
					final Dialog resultDialog = new Dialog(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					// レイアウトを設定
					resultDialog.setContentView(R.layout.result_dialog);
					// タイトル設定
					resultDialog.setTitle(null);
					// タイトルテキストは空
					TextView titleTextView = (TextView)resultDialog.findViewById(R.id.titleTextView);
					titleTextView.setText("");
					// メッセージ
					TextView messageTextView = (TextView)resultDialog.findViewById(R.id.messageTextView);
					messageTextView.setText("村人の満足度レベルが"+afterSartisfaction/100+"に上がり、" +
							itemMap.get("item_name") +"を手に入れました！");
					// アイテム画像
					try {
						String imageUrl = "";
						// Kinds 2 and 3 share one asset folder. Any other kind leaves the prefix
						// empty and opens the file name from the assets root.
						if(itemMap.get("item_kind").toString().equals("1")){
							imageUrl = "item/1/";
						}else if(itemMap.get("item_kind").toString().equals("2")||itemMap.get("item_kind").toString().equals("3")){
							imageUrl = "item/2/";
						}else if(itemMap.get("item_kind").toString().equals("4")){
							imageUrl = "item/4/";
						}else if(itemMap.get("item_kind").toString().equals("5")){
							imageUrl = "item/5/";
						}else if(itemMap.get("item_kind").toString().equals("6")){
							imageUrl = "item/6/";
						}
						InputStream is = getResources().getAssets().open(imageUrl + itemMap.get("item_image").toString());
						Bitmap bm = BitmapFactory.decodeStream(is);
						SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bm);
						ImageView imageView = (ImageView) resultDialog.findViewById(R.id.imageView);
						imageView.setImageBitmap(softBitmap.get());
						is.close();
					} catch (Exception e) {
					}
					
					// OKボタンの設定
					final View okButton = (View)resultDialog.findViewById(R.id.okButton);
					// リスナーをボタンに登録
					okButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							// In the reward path the pending building is only cleared when the
							// dialog's OK is tapped. Until then, purchaseBuilding still refers to
							// the placed building.
							resultDialog.dismiss();
							// 購入アイテムリセット
							purchaseBuilding = null;
						}
					});
					// 表示
					resultDialog.show();
					
					// 満足度レベル保存
					ed.putInt("satisfactionLevel", afterSartisfaction/100);
					ed.commit();
					
					// 歴史
					myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが"+afterSartisfaction/100+"に上がり、" +
							itemMap.get("item_name") +"を手に入れました！","20");
				}else{
					/*-------------------/
					/ アイテムゲットなし /
					/-------------------*/
					// ダイアログ
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					alertDlg.setTitle("満足度");
					alertDlg.setMessage("村人の満足度レベルが"+(afterSartisfaction/100)+"に上がりました！");
					// OK　ボタンクリック処理
					alertDlg.setNegativeButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 購入アイテムリセット
								purchaseBuilding = null;
							}
						}
					);
					// 表示
					AlertDialog alert = alertDlg.show();
					alert.setCanceledOnTouchOutside(false);
					// 満足度レベル保存
					ed.putInt("satisfactionLevel", afterSartisfaction/100);
					ed.commit();
					// 歴史
					myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが"+(afterSartisfaction/100)+"に上がりました！","20");
				}
			}else if((movingBuilding != null)&&(movingBuilding.get("buildingX") != null)&&(movingBuilding.get("buildingY") != null)){
				// 移動する建物をクリックしたときの処理
				// 初期化
				final int buildingX = Integer.parseInt(movingBuilding.get("buildingX").toString());
				final int buildingY = Integer.parseInt(movingBuilding.get("buildingY").toString());
				
				// すでに建ててある場合はエラー
				Map building = getBuilding(buildingX, buildingY);
				// Moving onto an occupied cell is refused before anything is changed in storage.
				if((building != null)&&(building.size() != 0)){
					// エラー
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					alertDlg.setCancelable(false);
					alertDlg.setTitle(movingBuilding.get("item_name").toString());
					alertDlg.setMessage("この場所には移動できません。別な場所を選んでください。");
					// OK　ボタンクリック処理
					alertDlg.setNegativeButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}
					);
					// 表示
					AlertDialog alert = alertDlg.show();
					alert.setCanceledOnTouchOutside(false);
					return;
				}
				
				// 建物をDBに挿入する
				if(mapNo==1){
					// The new position is written first and the old one deleted after. The source
					// table comes from the building's own "mapNo" value, so a move between the two
					// maps removes it from the right table.
					myojiSengokuUserData.insertBuilding(movingBuilding, buildingX, buildingY);
					// 移動元がマップ1でもマップ2でも削除できるようにする
					// 移動前の削除
					final int oldX = Integer.parseInt(movingBuilding.get("position_x").toString());
					final int oldY = Integer.parseInt(movingBuilding.get("position_y").toString());
					if(movingBuilding.get("mapNo").toString().equals("1")){
						myojiSengokuUserData.deleteBuilding(oldX, oldY);
					}else{
						myojiSengokuUserData.deleteBuilding2(oldX, oldY);
					}
				}else if(mapNo==2){
					myojiSengokuUserData.insertBuilding2(movingBuilding, buildingX, buildingY);
					
					// 移動前の削除
					final int oldX = Integer.parseInt(movingBuilding.get("position_x").toString());
					final int oldY = Integer.parseInt(movingBuilding.get("position_y").toString());
					
					// マップ1からの移動か否か
					if(movingBuilding.get("mapNo").toString().equals("1")){
						myojiSengokuUserData.deleteBuilding(oldX, oldY);
					}else{
						myojiSengokuUserData.deleteBuilding2(oldX, oldY);
					}
				}
		
				// プリファレンス
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
				
				/*-------/
				/ SE再生 /
				/-------*/
				// システムオーディオ取得
				AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				am.getRingerMode();
				if(shortSound != null){
					String music = prefs.getString("music", "1");
					if(music.equals("1")){
						try{
							shortSound.start();
							shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer shortSound) {
								}
							});
						}catch(Exception e){e.printStackTrace();}
					}
				}
				/*-------/
				/  表示  /
				/-------*/	
				// 建物情報更新
				movingBuilding = null;
				if(mapNo==1){
					buildings = myojiSengokuUserData.getBuilding();
				}else if(mapNo==2){
					buildings = myojiSengokuUserData.getBuilding2();
				}
				
				// 建物配置ボタン誤クリック防止
				Button putButton = (Button)findViewById(R.id.putButton);
				putButton.setVisibility(View.INVISIBLE);
				
				Button backButton = (Button)findViewById(R.id.backButton);
				backButton.setVisibility(View.INVISIBLE);
				
				TextView putText = (TextView)findViewById(R.id.putTextView);
				putText.setVisibility(View.INVISIBLE);
				
				// Moving mode ends after one move, so each further move needs the carpenter button
				// again.
				moving = false;
				
				// 再描画
				villageView.invalidate();
			}
		}
	};
	
	// 戻るボタンリスナー
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button putButton = (Button)findViewById(R.id.putButton);
			Button backButton = (Button)findViewById(R.id.backButton);
			TextView putTextView = (TextView)findViewById(R.id.putTextView);
			
			// 必要変数の初期化
			movingBuilding = null;

			// 表示
			putTextView.setText("※移動したい建物をタップして！");
			putButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			
			// 再描画
			villageView.invalidate();
		}
	};

	// 住人一覧表示ボタン
	View.OnClickListener residentListener = new View.OnClickListener() {
		public void onClick(View v) {
			// イベントタイマーの停止
			if((timerTask != null)&&(mTimer != null)){
				// タイマーキャンセル
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;
			String[] name = new String[]{"村人一覧","有名武将"};
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
					VillageActivity.this, R.style.MyDialogTheme));
			alertDlg.setTitle("村人一覧").
			setItems(name, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(mTimer != null){mTimer.cancel();}
					// The option order in name decides the target: 0 opens the resident list and 1
					// opens the famous-resident list.
					if(which == 0){
						Intent i = new Intent(VillageActivity.this, ResidentListActivity.class);
						startActivity(i);
						finish();
					}else if(which == 1){
						Intent i = new Intent(VillageActivity.this, FamousResidentListActivity.class);
						startActivity(i);
						finish();
					}
				}
			});
			alertDlg.setCancelable(true);
			AlertDialog alert = alertDlg.create();
			alert.show();
		}
	};
}
