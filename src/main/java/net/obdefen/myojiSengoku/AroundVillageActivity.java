/*
 * Shows the neighbouring-region map for one area and lets the player pick a region, then attack
 * it, ally with it, open its castle page, or switch to another area's map. onCreate reads the
 * region rows from the game data and compares them with the player's saved data to build
 * attackVillages. The view's touch handler sets selectedAroundId and turns the buttons on or off
 * from that list, and the listeners read selectedAroundId. Attack and alliance spend points
 * through IneCrypt, record the spend, and start the next activity with the selected row as an
 * extra.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

public class AroundVillageActivity extends TemplateGameMainActivity {

	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * One Map per region row, keyed by column name. onCreate looks rows up by position aroundId-1,
	 * so the list must be in around_id order starting at 1.
	 */
	List<Map> aroundVillageList;

	AroundVillageView aroundVillageView;

	/**
	 * Set only by the view's touch handler when a tap lands inside a region. The attack, alliance
	 * and castle listeners all build their dialog or URL from the row with this id.
	 */
	int selectedAroundId;

	/**
	 * Ids of regions the player may attack or ally with, filled once in onCreate. An id reachable
	 * from two owned regions is added twice, which contains() tolerates.
	 */
	List<Integer> attackVillages;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.around_village);

		//データベースを作成
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Preferences file named by a string resource and opened in mode 0 (private). It supplies
		// the player's surname here and the office rank in the area dialog.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

		/* 近隣国地域マップリストを取得 */
		aroundVillageList = myojiSengokuData.getAroundVillage();

		//タイトルテキストビューに制圧数を表示
		int aroundVillageNum = myojiSengokuUserData.getUnderControllAroundVillage();
		TextView textView = (TextView)findViewById(R.id.titleTextView);
		textView.setText(prefs.getString("myoji", "")+"家 制圧数"+aroundVillageNum);

		/* マップを描画 */
		aroundVillageView = new AroundVillageView(this);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		// マップビューを親いっぱいに広げる
		ViewGroup.LayoutParams layoutParams =
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

		linearLayout.addView(aroundVillageView, layoutParams);

		attackVillages = new ArrayList<Integer>();
		// Keeps a region as a launch point only if its map kind is "1" or its saved kind is "2" or
		// "3". Its comma-separated attack_around_id targets are then collected. Example: a launch
		// region with "3,5" adds 3 when row 3 (index 2) has kind "0" and the player has no saved
		// row for 3.
		for(int i=0;i<aroundVillageList.size();i++){
			Map mapMap = aroundVillageList.get(i);

			//プレイヤー制圧地であるか
			Map distMap = myojiSengokuUserData.getAroundVillage(Integer.parseInt(mapMap.get("around_id").toString()));
			// The size()==0 test comes before the get, so a region with no saved row is skipped
			// here instead of failing on a missing key.
			if(!mapMap.get("around_kind").toString().equals("1") && (distMap.size()==0 || (!distMap.get("around_kind").toString().equals("2") && !distMap.get("around_kind").toString().equals("3")))){
				continue;
			}

			String attackArray[] = mapMap.get("attack_around_id").toString().split(",");
			for(int j=0; j<attackArray.length; j++){
				// A non-numeric entry in attack_around_id throws NumberFormatException out of
				// onCreate.
				int aroundId = Integer.parseInt(attackArray[j]);
				Map aroundVillageMap = myojiSengokuUserData.getAroundVillage(aroundId);

				//攻撃対象が空白地であるか
				if(aroundVillageList.get(aroundId-1).get("around_kind").toString().equals("0")){
					if(aroundVillageMap==null || aroundVillageMap.size()==0){
						attackVillages.add(aroundId);
					}
				}
			}

		}

		Button button = (Button)findViewById(R.id.areaButton);
		button.setOnClickListener(areaListener);

		button = (Button)findViewById(R.id.allianceButton);
		button.setOnClickListener(allianceListener);

		button = (Button)findViewById(R.id.attackButton);
		button.setOnClickListener(attackListener);

		button = (Button)findViewById(R.id.oshiroButton);
		button.setOnClickListener(oshiroListener);

		ImageButton imageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		imageButton.setOnClickListener(menuMainListener);

		imageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		imageButton.setOnClickListener(menuVillageListener);

		imageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		imageButton.setOnClickListener(menuRankingListener);

		imageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
		imageButton.setOnClickListener(menuChargeListener);

		imageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		imageButton.setOnClickListener(menuHowToUseListener);

		imageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
		imageButton.setOnClickListener(menuBbsListener);

	}

	public void onStart() {
		super.onStart();

	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Builds the list of areas the player has unlocked and shows it as a picker. The first area is
	 * always present; each later one is appended in a fixed order only when its rank and
	 * region-count test passes.
	 */
	View.OnClickListener areaListener = new View.OnClickListener(){
		public void onClick(View v){
			//地域リスト
			List<String> list = new ArrayList<String>();
			//中部・近畿
			list.add("中部・近畿");

			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
			// Rank stays 0 when no office rank is stored, so every area but the first stays
			// locked.
			int rank = 0;
			if(prefs.getInt("officeRank", 0)!=0){
				rank = prefs.getInt("officeRank", 0);
			}

			//中国・四国
			int aroundVillageNum1 = myojiSengokuUserData.getUnderControllAroundVillage();
			int aroundVillageNum2 = myojiSengokuUserData.getAllianceAroundVillage();
			// The sum must equal 22 exactly, so a count above 22 would not unlock this area. The
			// later areas use the same exact-match test with their own totals.
			if((rank>=5)&&(aroundVillageNum1+aroundVillageNum2==22)){
				list.add("中国・四国");
			}
			//九州
			aroundVillageNum1 = myojiSengokuUserData.getUnderControllAroundVillage2();
			aroundVillageNum2 = myojiSengokuUserData.getAllianceAroundVillage2();
			if((rank>=65+2)&&(aroundVillageNum1+aroundVillageNum2==9)){
				list.add("九州");
			}
			//琉球
			aroundVillageNum1 = myojiSengokuUserData.getUnderControllAroundVillage3();
			aroundVillageNum2 = myojiSengokuUserData.getAllianceAroundVillage3();
			if((rank>=155+2)&&(aroundVillageNum1+aroundVillageNum2==8)){
				list.add("琉球");
			}
			//関東
			aroundVillageNum1 = myojiSengokuUserData.getUnderControllAroundVillage4();
			aroundVillageNum2 = myojiSengokuUserData.getAllianceAroundVillage4();
			if((rank>=258+2)&&(aroundVillageNum1+aroundVillageNum2==1)){
				list.add("関東");
			}
			//東北
			aroundVillageNum1 = myojiSengokuUserData.getUnderControllAroundVillage5();
			aroundVillageNum2 = myojiSengokuUserData.getAllianceAroundVillage5();
			if((rank>=284+2)&&(aroundVillageNum1+aroundVillageNum2==12)){
				list.add("東北");
			}
			//朝鮮
			aroundVillageNum1 = myojiSengokuUserData.getUnderControllAroundVillage6();
			aroundVillageNum2 = myojiSengokuUserData.getAllianceAroundVillage6();
			if((rank>=292+2)&&(aroundVillageNum1+aroundVillageNum2==9)){
				list.add("朝鮮");
			}
			//台湾
			boolean ownKitchar = false;
			// The last area depends on holding item id 346 rather than on region counts. A null
			// list leaves it locked.
			List increaseItems = myojiSengokuUserData.getIncreaseItems();
			if(increaseItems!=null){
				for(int i=0;i<increaseItems.size();i++){
					int increaseItemId = Integer.parseInt(((Map)increaseItems.get(i)).get("item_id").toString());
					//増加アイテム
					if (increaseItemId == 346){
						ownKitchar = true;
					}
				}
			}
			if((rank>=295+2)&&ownKitchar){
				list.add("台湾・明");
			}

			CharSequence[] items = new CharSequence[list.size()];
			ListIterator listIter = list.listIterator();
			while(listIter.hasNext()){
				String item = (String)listIter.next();
				// nextIndex()-1 is the index of the element just returned, so items ends up in the
				// same order as list.
				items[listIter.nextIndex()-1] = item;
			}

			//ダイアログを表示
			AlertDialog.Builder ad = new AlertDialog.Builder(AroundVillageActivity.this);
			ad.setTitle("地域を選択")
			.setItems(items, new DialogInterface.OnClickListener(){
				// which is a position in the shown list, not an area number, and positions 0 to 7
				// map in order to this activity and AroundVillage2 through 8. Example: with only
				// the first and last areas unlocked, items is [中部・近畿, 台湾・明]. Tapping position 1
				// becomes 7 and opens AroundVillage8Activity.
				public void onClick(DialogInterface dialog, int which){
					// 台湾・明は前の地域が欠けていても台湾・明の画面へ
					if(items[which].equals("台湾・明")) which = 7;
					// 選択位置に応じた地域の近隣国一覧へ
					if(which==0){
						//近隣国一覧(中部・近畿)へ
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillageActivity.class);
						startActivity(intent);
						// Each branch finishes this screen after starting the next, so area
						// screens do not stack up. Choosing position 0 reopens this same activity
						// fresh.
						AroundVillageActivity.this.finish();
					} else if(which==1){
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillage2Activity.class);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					} else if(which==2){
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillage3Activity.class);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					} else if(which==3){
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillage4Activity.class);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					} else if(which==4){
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillage5Activity.class);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					} else if(which==5){
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillage6Activity.class);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					} else if(which==6){
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillage7Activity.class);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					} else if(which==7){
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillage8Activity.class);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					}
				}
			}).setCancelable(true);

			ad.create().show();
		}
	};

	View.OnClickListener allianceListener = new View.OnClickListener(){
		public void onClick(View v){
			// Copies the row into a HashMap so it can be passed as a Serializable intent extra
			// below.
			HashMap selectedAroundVillageMap = new HashMap(myojiSengokuData.getAroundVillage(selectedAroundId));

			new AlertDialog.Builder(new ContextThemeWrapper(AroundVillageActivity.this, R.style.MyDialogTheme))
			.setTitle(selectedAroundVillageMap.get("myoji").toString()+"家と同盟を結ぶ")
			.setMessage("同盟の使者を送るには5,000稲必要です。よろしいですか？(同盟破棄はできません)")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
					SharedPreferences.Editor editor = prefs.edit();

					//現在の稲ポイントを取得
					long beforeInePoints = IneCrypt.getInePoints(AroundVillageActivity.this);
					// Checks the balance before anything is spent. With less than 5000, nothing is
					// deducted and only a charge offer appears, whose button leaves for
					// ChargeActivity.
					if(beforeInePoints<5000){
						//ポイント不足の場合エラー表示

						//AlertDialogを生成
						new AlertDialog.Builder(new ContextThemeWrapper(AroundVillageActivity.this, R.style.MyDialogTheme))
						.setTitle("お知らせ")
						.setMessage("稲が足りません。次回のために稲チャージしますか？")
						.setNegativeButton("キャンセル", null)
						.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(AroundVillageActivity.this, ChargeActivity.class);
								startActivity(intent);
								AroundVillageActivity.this.finish();
							}
						})
						.show()
						.setCanceledOnTouchOutside(false);
					} else {

						//稲ポイントを引く
						IneCrypt.setInePoints(AroundVillageActivity.this, beforeInePoints-5000);
						editor.commit();

						pointRecordsInsert(beforeInePoints-5000, -5000, "21");

						//稲使用履歴
						myojiSengokuUserData.insertIneUseHistory("10", "同盟", "", "ine0.png", -5000, beforeInePoints-5000);

						//同盟アクティビティ起動
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillageAllianceActivity.class);
						// The target activity receives the whole selected row under the key
						// aroundVillageMap.
						intent.putExtra("aroundVillageMap", selectedAroundVillageMap);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					}
				}
			})
			.show()
			.setCanceledOnTouchOutside(false);
		}
	};

	/**
	 * Same flow as the alliance listener, but it costs 8000 points, records codes "20" and "9",
	 * and opens the battle activity.
	 */
	View.OnClickListener attackListener = new View.OnClickListener(){
		public void onClick(View v){
			HashMap selectedAroundVillageMap = new HashMap(myojiSengokuData.getAroundVillage(selectedAroundId));

			new AlertDialog.Builder(new ContextThemeWrapper(AroundVillageActivity.this, R.style.MyDialogTheme))
			.setTitle(selectedAroundVillageMap.get("myoji").toString()+"家を攻める")
			.setMessage("出陣には8,000稲必要です。よろしいですか？")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
					SharedPreferences.Editor editor = prefs.edit();

					//現在の稲ポイントを取得
					long beforeInePoints = IneCrypt.getInePoints(AroundVillageActivity.this);
					// Below 8000 nothing is deducted; the player is only offered the charge
					// screen.
					if(beforeInePoints<8000){
						//AlertDialogを生成
						new AlertDialog.Builder(new ContextThemeWrapper(AroundVillageActivity.this, R.style.MyDialogTheme))
						.setTitle("お知らせ")
						.setMessage("稲が足りません。次回のために稲チャージしますか？")
						.setNegativeButton("キャンセル", null)
						.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(AroundVillageActivity.this, ChargeActivity.class);
								startActivity(intent);
								AroundVillageActivity.this.finish();

							}
						})
						.show()
						.setCanceledOnTouchOutside(false);
					} else {

						//稲ポイントを引く
						IneCrypt.setInePoints(AroundVillageActivity.this, beforeInePoints-8000);
						editor.commit();

						// Example: a balance of 10000 is stored as 2000 and recorded with a change
						// of -8000.
						pointRecordsInsert(beforeInePoints-8000, -8000, "20");

						//稲使用履歴
						myojiSengokuUserData.insertIneUseHistory("9", "制圧", "", "ine0.png", -8000, beforeInePoints-8000);

						//出陣アクティビティ起動
						Intent intent = new Intent(AroundVillageActivity.this, AroundVillageBattleActivity.class);
						intent.putExtra("aroundVillageMap", selectedAroundVillageMap);
						startActivity(intent);
						AroundVillageActivity.this.finish();
					}
				}
			})
			.show()
			.setCanceledOnTouchOutside(false);
		}
	};

	/**
	 * Opens the selected region's castle page in a browser via ACTION_VIEW, using the row's
	 * oshiro_id. It spends no points and keeps this activity running.
	 */
	View.OnClickListener oshiroListener = new View.OnClickListener(){
		public void onClick(View v){
			HashMap selectedAroundVillageMap = new HashMap(myojiSengokuData.getAroundVillage(selectedAroundId));

			//ブラウザで表示する Intent を作成して発行
			Uri uri = Uri.parse("https://castle-guide.example/detail.htm?oshiroId="+selectedAroundVillageMap.get("oshiro_id").toString());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}
	};

	//画像ビュー
	public class AroundVillageView extends View {

		private SurfaceHolder holder = null;

		private int width;
		private int height;
		private int adHeight;

		//マップ上のタップポイントのx座標
		private float pointx;
		//マップ上のタップポイントのy座標
		private float pointy;

		Paint paint;
		private Context context;

		/**
		 * Holds metrics.density. Map coordinates are stored in density-independent units: drawing
		 * multiplies by this value and touch handling divides by it. Example: at density 2.0,
		 * flag_x 100 draws at 200 px, and a tap at 300 px becomes 150.
		 */
		private float scaledDensity;

		public AroundVillageView(Context context) {
			super(context);
			this.context = context;

			setFocusable(true);
			// Focus is requested so the view receives touch and key input as soon as it is added.
			requestFocus();

			//キャッシュ利用
			setDrawingCacheEnabled(true);

			paint = new Paint();
			paint.setAntiAlias(true);

			// ディスプレイインスタンスの取得
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			// ピクセル密度を取得
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);

			scaledDensity = metrics.density;
		}

		/**
		 * Draws at most one marker per region, checked in priority order: the selection check
		 * mark, then flag1 for map kind "1", then flag2 or flag3 for saved kind "2" or "3". Other
		 * regions get nothing. Bitmaps are decoded again on every draw. Because the catch is
		 * outside the loop, one bad row stops the markers after it for that frame.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			try{
				for(Map mapMap : aroundVillageList){
					int aroundId = Integer.parseInt(mapMap.get("around_id").toString());
					//プレイヤー制圧地であるか
					Map distMap = myojiSengokuUserData.getAroundVillage(aroundId);

					if(selectedAroundId==aroundId){
						int flagX = Integer.parseInt(mapMap.get("flag_x").toString());
						int flagY = Integer.parseInt(mapMap.get("flag_y").toString());
						//選択マークを描画
						Bitmap flag = BitmapFactory.decodeResource(getResources(), R.drawable.check);
						canvas.drawBitmap(flag, flagX*scaledDensity, flagY*scaledDensity, paint);
					}else if(mapMap.get("around_kind").toString().equals("1")){
						int flagX = Integer.parseInt(mapMap.get("flag_x").toString());
						int flagY = Integer.parseInt(mapMap.get("flag_y").toString());
						//旗を描画
						Bitmap flag = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
						canvas.drawBitmap(flag, flagX*scaledDensity, flagY*scaledDensity, paint);
					}else if(distMap!=null && distMap.size()!=0 && distMap.get("around_kind").toString().equals("2")){
						int flagX = Integer.parseInt(mapMap.get("flag_x").toString());
						int flagY = Integer.parseInt(mapMap.get("flag_y").toString());
						//旗を描画
						Bitmap flag = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
						canvas.drawBitmap(flag, flagX*scaledDensity, flagY*scaledDensity, paint);
					}else if(distMap!=null && distMap.size()!=0 && distMap.get("around_kind").toString().equals("3")){
						int flagX = Integer.parseInt(mapMap.get("flag_x").toString());
						int flagY = Integer.parseInt(mapMap.get("flag_y").toString());
						//旗を描画
						Bitmap flag = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
						canvas.drawBitmap(flag, flagX*scaledDensity, flagY*scaledDensity, paint);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Acts only on ACTION_UP and returns true for every event, so the view consumes the whole
		 * gesture. The first region in list order whose quadrilateral contains the tap becomes the
		 * selection.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event){
			if(event.getAction()==MotionEvent.ACTION_UP){

				pointx = event.getX()/scaledDensity;
				pointy = event.getY()/scaledDensity;

				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

				for(int i=0;i<aroundVillageList.size();i++){
					Map mapMap = aroundVillageList.get(i);
					//当たり判定
					if(isTapped(Arrays.asList(
							Arrays.asList(Integer.parseInt(mapMap.get("top_left_x").toString()), Integer.parseInt(mapMap.get("top_left_y").toString())),
							Arrays.asList(Integer.parseInt(mapMap.get("top_right_x").toString()), Integer.parseInt(mapMap.get("top_right_y").toString())),
							Arrays.asList(Integer.parseInt(mapMap.get("bottom_right_x").toString()), Integer.parseInt(mapMap.get("bottom_right_y").toString())),
							Arrays.asList(Integer.parseInt(mapMap.get("bottom_left_x").toString()), Integer.parseInt(mapMap.get("bottom_left_y").toString()))
							),(int)pointx,(int)pointy)){
						selectedAroundId = Integer.parseInt(mapMap.get("around_id").toString());

						//選択メッセージビュー
						TextView textView = (TextView)AroundVillageActivity.this.findViewById(R.id.selectedVillageTextView);

						if(mapMap.get("around_kind").toString().equals("1")){
							// A kind "1" region is labelled with the player's own stored surname
							// instead of the row's myoji.
							textView.setText(prefs.getString("myoji", "")+"家 ("+mapMap.get("country_name").toString()+")");
						}else{
							textView.setText(mapMap.get("myoji")+"家 ("+mapMap.get("country_name").toString()+")");
						}

						// Loads a commander portrait when the saved kind is "2" or "3", and
						// otherwise a silhouette, from an asset named with selectedAroundId. If
						// the asset is missing, the IOException is caught and the image view keeps
						// its previous bitmap.
						try{
							//仮想敵将の表示

							Map distMap = myojiSengokuUserData.getAroundVillage(selectedAroundId);

							//プレイヤー制圧地
							if(distMap!=null && !distMap.isEmpty() && (distMap.get("around_kind").toString().equals("2") ||  distMap.get("around_kind").toString().equals("3"))){
								//仮想敵将の画像を取得して表示
								ImageView imageView = (ImageView)AroundVillageActivity.this.findViewById(R.id.silhouetteImageView);

								// イメージをassetsから読み込む
								InputStream is = getResources().getAssets().open("commander/aroundVillageEnemy"+selectedAroundId+".png");

								//SoftReferenceはオブジェクトをメモリ上にキャッシュしつつも、必要があればGCによる破棄を行って欲しい場合
								SoftReference<Bitmap> softRef;
								softRef = new SoftReference<>(BitmapFactory.decodeStream(is));
								// get() is called right after creation, and the ImageView then
								// holds a strong reference to the bitmap, so it is not collected
								// while shown.
								Bitmap bmp = softRef.get();

								//ImageViewにBitmapを設定する
								imageView.setImageBitmap(bmp);
								//InputStreamを閉じる
								is.close();
							}else{
								//仮想敵将のシルエットを取得して表示
								ImageView imageView = (ImageView)AroundVillageActivity.this.findViewById(R.id.silhouetteImageView);

								// イメージをassetsから読み込む
								InputStream is = getResources().getAssets().open("commanderSilhouette/aroundVillageEnemySilhouette"+selectedAroundId+".png");

								//SoftReferenceはオブジェクトをメモリ上にキャッシュしつつも、必要があればGCによる破棄を行って欲しい場合
								SoftReference<Bitmap> softRef;
								softRef = new SoftReference<>(BitmapFactory.decodeStream(is));
								Bitmap bmp = softRef.get();
								
								//ImageViewにBitmapを設定する
								imageView.setImageBitmap(bmp);
								//InputStreamを閉じる
								is.close();
							}
						}catch(Exception e){
							e.printStackTrace();
						}

						//攻撃リスト
						Button attackButton = (Button)AroundVillageActivity.this.findViewById(R.id.attackButton);
						Button allianceButton = (Button)AroundVillageActivity.this.findViewById(R.id.allianceButton);
						// Attack and alliance are enabled together, and only for ids collected in
						// onCreate.
						if(attackVillages.contains(selectedAroundId)){
							attackButton.setEnabled(true);
							allianceButton.setEnabled(true);
						}else{
							attackButton.setEnabled(false);
							allianceButton.setEnabled(false);
						}

						// The castle button works for any region that was hit, whatever its kind.
						AroundVillageActivity.this.findViewById(R.id.oshiroButton).setEnabled(true);

						//再描画
						invalidate();
						return true;
					}
				}

				// A tap outside every region leaves the previous selection and button states
				// unchanged.
				return true;
			}
			return true;
		}

		/**
		 * タッチされた場所が領域内か判定します
		 * @param poly 領域の枠線
		 * @param x 選択座標x
		 * @param y 選択座標y
		 * @return 境界線の交点が奇数の場合はtrue。偶数の場合はfalse。
		 */
		boolean isTapped(List<List<Integer>> poly, int x, int y) {
			// Counts how many polygon edges a ray from (x, y) toward increasing x crosses; an odd
			// count means inside. Example: square (0,0),(10,0),(10,10),(0,10) with point (5,5).
			// Both horizontal edges are skipped, the right edge crosses at x=10, and the left edge
			// at x=0 lies behind the point. That gives one crossing, so the result is true.
			int crossing = 0;
			for ( int i = 0; i < poly.size(); i++ ) {
				List<Integer> point1 = poly.get( i );
				// The modulo closes the polygon by pairing the last vertex with the first.
				List<Integer> point2 = poly.get( (i + 1) % poly.size() );
				// Horizontal edges are skipped; this also avoids the division by zero on the next
				// line.
				if (point1.get(1).equals(point2.get(1))) continue;

				// 指定のy座標における辺との交点のx座標
				int intersectX = ( ( point2.get(0) - point1.get(0) ) * y - ( point1.get(1) * point2.get(0) - point1.get(0) * point2.get(1) ) ) / ( point2.get(1) - point1.get(1) );
				// A crossing exactly at x still counts, because only strictly smaller values are
				// skipped.
				if (intersectX < x) continue; // 交点がx座標の「右」側でない場合は無視します
				if (point1.get(0).equals(point2.get(0))) {
					// 垂直な辺はy座標が端点の間にない場合は無視します
					if ((y - point1.get(1)) * (y - point2.get(1)) >= 0) continue;
				} else if ( (intersectX - point1.get(0)) * (intersectX - point2.get(0)) >= 0 ) continue; // 交点がline上に存在しない場合は無視します。
				crossing++;
			}

			if (crossing % 2 == 1) {
				return true;
			}
			return false;
		}

	}

}
