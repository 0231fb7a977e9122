/*
 * Shows a tappable map of one region's villages and lets the player attack a village, send an
 * alliance envoy to it, or jump to another region. onCreate loads the village rows from the static
 * game data and the player's records from the user data, works out which villages may be attacked,
 * adds the drawing view and wires the buttons. The inner view draws a flag or a selection mark per
 * village and, on a tap, finds the village whose four-corner area holds the touch point, stores
 * its id in selectedAroundId and updates the status area. The attack, alliance and castle
 * listeners all read selectedAroundId, so they depend on a tap having set it first.
 */
package net.obdefen.myojiSengoku;

import android.app.Activity;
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
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AroundVillage5Activity extends TemplateGameMainActivity {
	
	/**
	 * Static village rows, each a map keyed by column names such as around_id, around_kind,
	 * flag_x/flag_y, the four corner coordinates and attack_around_id; shared by onCreate, the
	 * drawing view and the listeners.
	 */
	List<Map> aroundVillageList;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	AroundVillageView aroundVillageView;
	/**
	 * Ids of villages the player may attack or ally with, filled once in onCreate and checked on
	 * each tap to enable or disable the attack and alliance buttons; an id can appear more than
	 * once, which contains() tolerates.
	 */
	List<Integer> attackVillages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_village5);
		
		// Both data holders are obtained before anything reads from them, because every later step
		// in onCreate and in the view queries them.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		
		SharedPreferences prefs = this.getSharedPreferences(getText(R.string.prefs_name).toString(),
				Activity.MODE_PRIVATE);
		
		// 村のリストを取得
		this.aroundVillageList = this.myojiSengokuData.getAroundVillage5();
		
		//
		// 制圧済みの村の数を表示
		//
		int aroundVillageCount = this.myojiSengokuUserData.getUnderControllAroundVillage5();
		// The title shows the family name saved in preferences (empty if none is saved) followed
		// by the count of villages the player has taken in this region.
		TextView titleTextView = (TextView)this.findViewById(R.id.titleTextView);
		titleTextView.setText(prefs.getString("myoji", "") + "家 制圧数" + aroundVillageCount);
		
		
		//
		// MAPの描画用Viewを追加する
		// （LinearLayoutにaroundVillageViewを指定することでaroundVillageViewを原点(0,0)として描画できる）
		//
		this.aroundVillageView = this.new AroundVillageView(this);
		// The view fills the layout, so its own origin is the map's origin and touch and flag
		// coordinates share one frame.
		LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.linearLayout);
		linearLayout.addView(aroundVillageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		//
		// 攻撃可能な村のリストを取得する
		//
		this.attackVillages = new ArrayList<Integer>();
		// Only villages the player owns (static kind "1") or has taken or allied with (user kind
		// "2" or "3") open up their neighbours listed in attack_around_id.
		for (int i=0;i<this.aroundVillageList.size();i++) {
			Map m = this.aroundVillageList.get(i);
			
			Map userVillage = this.myojiSengokuUserData.getAroundVillage5(Integer.parseInt(m.get("around_id").toString()));
			
			//
			// 自分の村 or 制圧・同盟済の村 のみをチェック対象とする
			if (!((m.get("around_kind").toString().equals("1"))
					|| (userVillage.size() != 0 && (userVillage.get("around_kind").toString().equals("2") || userVillage.get("around_kind").toString().equals("3"))))) {
				continue;
			}
			
			// attack_around_id is a comma-separated id list, for example "3,7" gives ids 3 and 7;
			// any entry that is not an integer makes parseInt throw and stops onCreate.
			String[] aroundIds =  m.get("attack_around_id").toString().split(",");
			for (int j=0;j<aroundIds.length;j++) {
				int id = Integer.parseInt(aroundIds[j]);
				Map userVillage2 = this.myojiSengokuUserData.getAroundVillage5(id);
				// A neighbour counts as attackable only if its static kind is "0" and the player
				// has no record for it yet. Reading aroundVillageList.get(id-1) assumes the list
				// is ordered so that village id N sits at index N-1.
				if (this.aroundVillageList.get(id-1).get("around_kind").toString().equals("0") && (userVillage2 == null || userVillage2.size() == 0)) {
					this.attackVillages.add(id);
				}
			}
		}
		
		// 制圧数・同盟数が0の場合はid:1の村を攻める事ができる
		int aroundVillage5Count = this.myojiSengokuUserData.getUnderControllAroundVillage5();
		int aroundVillageAllianceCount = this.myojiSengokuUserData.getAllianceAroundVillage5();
		// With nothing taken or allied yet, no village opens up any neighbour, so village 1 is
		// made attackable as the starting point.
		if (this.attackVillages.size() == 0 && (aroundVillage5Count + aroundVillageAllianceCount == 0)) {
			// id:1を追加
			this.attackVillages.add(1);
		}
		
		// ボタンにリスナーを登録
		Button areaButton = (Button)this.findViewById(R.id.areaButton);
		// Region switching, alliance, attack and castle actions are each handled by a listener
		// field declared further down.
		areaButton.setOnClickListener(areaListener);
		Button allianceButton = (Button)this.findViewById(R.id.allianceButton);
		allianceButton.setOnClickListener(allianceListener);
		Button attackButton = (Button)this.findViewById(R.id.attackButton);
		attackButton.setOnClickListener(attackListener);
		Button oshiroButton = (Button)this.findViewById(R.id.oshiroButton);
		oshiroButton.setOnClickListener(oshiroListener);
		
		//メニューボタンの登録
		ImageButton menuMainImageButton = (ImageButton)this.findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton)this.findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton)this.findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton)this.findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton)this.findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton)this.findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(menuBbsListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Custom map view: onDraw paints one marker per village and onTouchEvent turns a tap into a
	 * selection, writing the outer activity's selectedAroundId and widgets.
	 */
	public class AroundVillageView extends View {
		
		private SurfaceHolder holder = null;		// サーフェイスホルダ
		private int width;						// Widthを保持
		private int height;						// Heightを保持
		private int adHeight;
		private float pointx;					// タッチしたx座標を保持
		private float pointy;					// タッチしたy座標を保持
		/**
		 * Holds the display density; flag and corner coordinates are stored in density-independent
		 * units, so drawing multiplies by it and tap handling divides by it.
		 */
		private float scaledDensity;			// ピクセル密度を保持
		private Context context;
		Paint paint;
		
		// コンストラクタ
		public AroundVillageView(Context context) {
			// Focus is requested so the view receives input, and anti-aliasing smooths the scaled
			// flag bitmaps.
			super(context);
			this.context = context;
			
			//　各種インスタンス生成、及びパラメータ設定
			this.setFocusable(true);
			this.requestFocus();
			this.setDrawingCacheEnabled(true);			// View のキャッシュを有効化
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			Display disp = windowManager.getDefaultDisplay();
			disp.getMetrics(metrics);
			// Example: on a display with density 2.0, a flag stored at x=40 is drawn at pixel 80,
			// and a tap at pixel 80 maps back to 40.
			this.scaledDensity = metrics.density;
		}
		
		// 背景の描画
		@Override
		protected void onDraw(Canvas canvas) {

			// A single try wraps the whole loop, so an exception on one village row is printed and
			// no further flags are drawn in that pass.
			try{


				//
				// 旗の描画
				//
				for (Map aroundVillage : aroundVillageList) {
					
					// The player's record is fetched per village on every redraw, so flags follow
					// the current stored state.
					int aroundId = Integer.parseInt(aroundVillage.get("around_id").toString());
					Map userVillage = myojiSengokuUserData.getAroundVillage5(aroundId);
					
					// Branch order sets priority: the selected village shows the check mark
					// instead of its flag, the player's own village gets flag1, and taken or
					// allied villages get flag2 or flag3 by their user kind; any other village
					// draws nothing.
					if (selectedAroundId == aroundId) {
						// 選択された地点に印を描画
						int x = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int y = Integer.parseInt(aroundVillage.get("flag_y").toString());
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.check);
						canvas.drawBitmap(b, x * scaledDensity, y * scaledDensity, paint);
						
					} else if (aroundVillage.get("around_kind").toString().equals("1")) {
						// 自分の村の旗を描画
						int x = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int y = Integer.parseInt(aroundVillage.get("flag_y").toString());
						
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
						canvas.drawBitmap(b, x * scaledDensity, y * scaledDensity, paint);
						
					} else if (userVillage != null && userVillage.size() != 0 && userVillage.get("around_kind").toString().equals("2")) {
						// around_kind 2 の村の旗を描画
						int x = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int y = Integer.parseInt(aroundVillage.get("flag_y").toString());
						
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
						canvas.drawBitmap(b, x * scaledDensity, y * scaledDensity, paint);
					} else if (userVillage != null && userVillage.size() != 0 && userVillage.get("around_kind").toString().equals("3")) {
						// around_kind 3 の村の旗を描画
						int x = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int y = Integer.parseInt(aroundVillage.get("flag_y").toString());
						
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
						canvas.drawBitmap(b, x * scaledDensity, y * scaledDensity, paint);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returning true for every event keeps this view receiving the whole gesture, which it
		 * needs in order to see the ACTION_UP that ends a tap.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			//タップが終了したとき
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// The touch point is divided by density so it is compared in the same units as the
				// stored corner coordinates.
				this.pointx = event.getX()/this.scaledDensity;
				this.pointy = event.getY()/this.scaledDensity;
				
				SharedPreferences prefs = context.getSharedPreferences(getText(R.string.prefs_name).toString(),
						Activity.MODE_PRIVATE);
				
				// タップされた座標に存在する村の情報を取得する
				// （多角形の内側かの判定アルゴリズムを利用してタップされたかどうかを判定する）
				for (int i=0;i<aroundVillageList.size();i++) {
					
					// Villages are tested in list order and the first one whose area contains the
					// tap wins; a tap outside every area changes nothing.
					Map m = aroundVillageList.get(i);
				    
				    // The corners are listed in the order top-left, top-right, bottom-right,
				    // bottom-left. isTapped joins them in list order and wraps back to the first,
				    // so the edges run TL-TR, TR-BR, BR-BL, BL-TL.
				    List<List<Integer>> tapPoints = Arrays.asList(
				    		Arrays.asList(Integer.parseInt(m.get("top_left_x").toString()), Integer.parseInt(m.get("top_left_y").toString())),
				    		Arrays.asList(Integer.parseInt(m.get("top_right_x").toString()), Integer.parseInt(m.get("top_right_y").toString())),
				    		Arrays.asList(Integer.parseInt(m.get("bottom_right_x").toString()), Integer.parseInt(m.get("bottom_right_y").toString())),
				    		Arrays.asList(Integer.parseInt(m.get("bottom_left_x").toString()), Integer.parseInt(m.get("bottom_left_y").toString())));
				    
				    // Coordinates are truncated to int before the test because isTapped does
				    // integer arithmetic.
				    if (isTapped(tapPoints, (int)this.pointx, (int)this.pointy)) {
				    	
				    	// Storing the id here is what later makes the attack, alliance and castle
				    	// listeners act on this village.
				    	selectedAroundId = Integer.parseInt(m.get("around_id").toString());
				    	// ステータスエリアに選択した村の情報を表示
						TextView selectedVillageTextView = (TextView)AroundVillage5Activity.this.findViewById(R.id.selectedVillageTextView);
						// For the player's own village the family name comes from preferences;
						// other villages use the myoji column of the row.
						if (m.get("around_kind").toString().equals("1")) {
							selectedVillageTextView.setText(prefs.getString("myoji", "") + "家 ("
									+ m.get("country_name").toString() + ")");
						} else {
							selectedVillageTextView.setText(m.get("myoji") + "家 ("
									+ m.get("country_name").toString() + ")");
						}
						
						try{
							Map userVillage = myojiSengokuUserData.getAroundVillage5(selectedAroundId);
							// Taken or allied villages show the commander portrait; all others
							// show a silhouette. Both asset paths end in the village id, and a
							// missing file is printed and leaves the previous image in place.
							if (userVillage != null && !userVillage.isEmpty()
									&& (userVillage.get("around_kind").toString().equals("2") || userVillage.get("around_kind").toString().equals("3"))) {
								// ステータスエリアに選択した村(支配下・同盟)の大名画像を表示
								ImageView silhouetteImageView = (ImageView)AroundVillage5Activity.this.findViewById(R.id.silhouetteImageView);
								InputStream in = getResources().getAssets().open("commander5/aroundVillageEnemy5_"+selectedAroundId+".png");
								
								Bitmap bm = BitmapFactory.decodeStream(in);
								silhouetteImageView.setImageBitmap(new SoftReference<Bitmap>(bm).get());
								in.close();
								
							} else {
								// ステータスエリアに選択した村(支配下または同盟以外)のシルエット画像を表示
								ImageView silhouetteImageView = (ImageView)AroundVillage5Activity.this.findViewById(R.id.silhouetteImageView);
								InputStream in = getResources().getAssets().open("commanderSilhouette5/aroundVillageEnemySilhouette5_"+selectedAroundId+".png");
								
								Bitmap bm = BitmapFactory.decodeStream(in);
								silhouetteImageView.setImageBitmap(new SoftReference<Bitmap>(bm).get());
								in.close();
							}
						}catch(Exception e) {
							e.printStackTrace();
						}

						// The attack and alliance buttons share one rule: both are enabled only
						// when the tapped village is in attackVillages from onCreate.
						Button attackButton = (Button)AroundVillage5Activity.this.findViewById(R.id.attackButton);
						Button allianceButton = (Button)AroundVillage5Activity.this.findViewById(R.id.allianceButton);
						
						// 選択した村が攻撃可能な村の場合ボタンを押下可能に
						if (attackVillages.contains(selectedAroundId)) {
							attackButton.setEnabled(true);
							allianceButton.setEnabled(true);
						} else {
							attackButton.setEnabled(false);
							allianceButton.setEnabled(false);
						}
						
						// Buttonを押下可能に
						Button oshiroButton = (Button)AroundVillage5Activity.this.findViewById(R.id.oshiroButton);
						// The castle button is enabled on any selection, since it only needs a
						// selected village's oshiro_id.
						oshiroButton.setEnabled(true);
						
						// マップを再描画
					    this.invalidate();
						
				    	// Returning inside the loop skips testing the remaining villages once one
				    	// has matched.
				    	return true;
				    }
				}
			}
			
			// No match still consumes the event and leaves the previous selection as it was.
			return true;
		}

	    /**
	     * 点 (x, y) が多角形の内側にあるかどうかを判定する．
	     * 右方向への半直線と辺の交差数の偶奇で判定する．
	     *
	     * @param contour 多角形の頂点リスト
	     * @param x x座標
	     * @param y y座標
	     * @return 内側ならtrue
	     */
	    boolean isTapped(List<List<Integer>> contour, int x, int y) {
	        // Even-odd ray test: for each edge, find where it meets the horizontal line through
	        // the point and count crossings at or to the right of x; an odd count means inside.
	        // Example with square (0,0),(10,0),(10,10),(0,10) and tap (5,5): the horizontal edges
	        // are skipped, edge (10,0)-(10,10) crosses at 10, which is at least 5, and 5 lies
	        // strictly between 0 and 10, so it counts; edge (0,10)-(0,0) crosses at 0, which is
	        // less than 5, so it is skipped. One crossing gives true, while a tap at (15,5) gives
	        // zero crossings and false.
	        int result = 0;

	        for (int i = 0; i < contour.size(); ++i) {
	            List<Integer> c1 = contour.get(i);
	            List<Integer> c2 = contour.get((i + 1) % contour.size());

	            // A horizontal edge never crosses a horizontal ray at a single point, and skipping
	            // it also keeps the division below from dividing by zero.
	            if(c2.get(1).intValue() == c1.get(1).intValue()) {
	                continue;
	            }

	            // Computes the crossing x as ((x2-x1)*y - (y1*x2 - x1*y2)) / (y2-y1), which equals
	            // x1 + (x2-x1)*(y-y1)/(y2-y1); the integer division truncates toward zero.
	            int border = (c2.get(0) - c1.get(0)) * y -
	                    (c1.get(1) * c2.get(0) - c1.get(0) * c2.get(1));
	            border /= (c2.get(1) - c1.get(1));
	            // A crossing left of the point lies behind the rightward ray and does not count.
	            if (border < x){
	                continue;
	            }

	            // For a vertical edge the crossing x equals both endpoints' x, so the test uses y
	            // instead: y must lie strictly between the endpoints' y values.
	            if(c1.get(0).intValue() == c2.get(0).intValue()) {
	                if ((y - c1.get(1)) * (y - c2.get(1)) >= 0 ){
	                    continue;
	                }
	            } else {
	                // Otherwise the crossing x must lie strictly between the endpoints' x values,
	                // so a crossing exactly at a corner is not counted from either edge.
	                if ((border - c1.get(0)) * (border - c2.get(0)) >= 0 ){
	                    continue;
	                }
	            }

	            // Flips parity between 0 and 1 for each counted crossing.
	            result = (result == 0) ? 1 : 0;
	        }

	        return (result == 1) ? true : false;
	    }
		
	}
	
	// 選択中の村ID
	int selectedAroundId;
	
	// 攻撃したときに呼ばれるイベントリスナー
	OnClickListener attackListener = new OnClickListener() {
		// Copies the selected village row into a HashMap so it can be passed as a Serializable
		// intent extra; before any tap, selectedAroundId is 0.
		public void onClick(View v) {
			
			final Map aroundVillage = new HashMap(myojiSengokuData.getAroundVillage5(selectedAroundId));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(AroundVillage5Activity.this, R.style.MyDialogTheme));
			builder.setTitle(aroundVillage.get("myoji").toString()+"家を攻める")
			.setMessage("出陣には8,000稲必要です。よろしいですか？")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
			        
		        	SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
			        
			        // The balance is read when OK is pressed, not when the dialog opens, so the
			        // check uses the current value.
			        long inePoints = IneCrypt.getInePoints(AroundVillage5Activity.this);
			        // Attacking costs 8000; a lower balance offers the charge screen instead, and
			        // choosing it closes this activity.
			        if (inePoints < 8000) {
				        new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage5Activity.this, R.style.MyDialogTheme))
				        .setTitle("お知らせ")
				        .setMessage("稲が足りません。次回のために稲チャージしますか？")
				    	.setNegativeButton("キャンセル", null)
				    	.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// チャージ画面に遷移
								Intent intent = new Intent(AroundVillage5Activity.this, ChargeActivity.class);
					    		startActivity(intent);
					    		AroundVillage5Activity.this.finish();
							}
						}).show().setCanceledOnTouchOutside(false);
				        
			        } else {
				        
				        // The cost is deducted and saved before the history rows are written and
				        // before the battle screen opens, so leaving the battle does not refund
				        // it.
				        inePoints -= 8000;
				        IneCrypt.setInePoints(AroundVillage5Activity.this, inePoints);
				        editor.commit();
				        
				        // DBに稲使用履歴を格納
				        pointRecordsInsert(inePoints, -8000, "20");
				        // Besides the inherited point record, a usage history row stores the
				        // change of -8000 and the new balance.
				        myojiSengokuUserData.insertIneUseHistory("9", "制圧", "", "ine0.png", -8000, inePoints);
				        
				        Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage5BattleActivity.class);
				        // The cast to HashMap picks the Serializable overload of putExtra; the
				        // battle screen reads the village under the key aroundVillageMap.
				        intent.putExtra("aroundVillageMap", (HashMap)aroundVillage);
				        startActivity(intent);
				        finish();
			        }
		        }
		    }).show().setCanceledOnTouchOutside(false);
		}
	};
	
	// 同盟のリクエストを送った時に呼ばれるイベントリスナー
	OnClickListener allianceListener = new OnClickListener() {
		// Mirrors the attack flow with a cost of 5000, its own record codes and the alliance
		// screen as target.
		public void onClick(View v) {
			
			final Map aroundVillage = new HashMap(myojiSengokuData.getAroundVillage5(selectedAroundId));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(AroundVillage5Activity.this, R.style.MyDialogTheme));
			builder.setTitle(aroundVillage.get("myoji").toString()+"家と同盟を結ぶ")
			.setMessage("同盟の使者を送るには5,000稲必要です。よろしいですか？(同盟破棄はできません)")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
			        
		        	SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
			        
			        long inePoints = IneCrypt.getInePoints(AroundVillage5Activity.this);
			        if (inePoints < 5000) {
					    new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage5Activity.this, R.style.MyDialogTheme))
					    .setTitle("お知らせ")
					    .setMessage("稲が足りません。次回のために稲チャージしますか？")
					    .setNegativeButton("キャンセル", null)
					    .setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// チャージ画面に遷移
								Intent intent = new Intent(AroundVillage5Activity.this, ChargeActivity.class);
					    		startActivity(intent);
					    		AroundVillage5Activity.this.finish();
							}
						}).show().setCanceledOnTouchOutside(false);
			        } else {
				        
				        // Deducts and saves the 5000 before the history rows and the screen
				        // change, matching the attack flow's order.
				        inePoints -= 5000;
				        IneCrypt.setInePoints(AroundVillage5Activity.this, inePoints);
				        editor.commit();
				        
				        // DBに稲使用履歴を格納
				        pointRecordsInsert(inePoints, -5000, "21");
				        myojiSengokuUserData.insertIneUseHistory("10", "同盟", "", "ine0.png", -5000, inePoints);
				        
				        // Hands the selected village to the alliance screen under the same key the
				        // battle screen uses.
				        Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage5AllianceActivity.class);
				        intent.putExtra("aroundVillageMap", (HashMap)aroundVillage);
				        startActivity(intent);
				        finish();
			        }
		        }
		    }).show().setCanceledOnTouchOutside(false);
		}
	};
	
	// 城ボタンを押下されたときのイベントリスナー
	View.OnClickListener oshiroListener = new View.OnClickListener() {
		// Opens the castle detail page in an external viewer, with the selected village's
		// oshiro_id as a query parameter.
		public void onClick(View v) {
			
			Map aroundVillage = new HashMap(myojiSengokuData.getAroundVillage5(selectedAroundId));
			
			Uri uri = Uri.parse("https://castles.example/detail.htm?oshiroId="+aroundVillage.get("oshiro_id").toString());
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	};
	
	// 地域選択ボタン
	View.OnClickListener areaListener = new View.OnClickListener() {
		
		// Builds the list of regions this player may open, then maps the picked name back to its
		// fixed region slot.
		public void onClick(View v) {
			
			final ArrayList<String> areaArrayList = new ArrayList<String>();
			areaArrayList.add("中部・近畿");
			
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

			// officeRank defaults to 0 when unset, which leaves only the first region in the list.
			int officeRank = 0;
			if (prefs.getInt("officeRank", 0 ) != 0){
				officeRank = ( prefs.getInt("officeRank", 0 ));
			}
			
			int aroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage();			// 支配下の村のカウント
			int aroundVillageAllianceCount = myojiSengokuUserData.getAllianceAroundVillage();		// 同盟下の村のカウント
			// Each later region needs both an officeRank threshold and enough taken plus allied
			// villages in the region before it; for example rank 5 with 22 in the first region
			// unlocks the second. Each check is independent, so a region can appear even if an
			// earlier one was skipped.
			if (officeRank >= 5 && (aroundVillageCount + aroundVillageAllianceCount >= 22)) {
				areaArrayList.add("中国・四国");
			}
			aroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage2();
			aroundVillageAllianceCount = myojiSengokuUserData.getAllianceAroundVillage2();
			if (officeRank >= 67 && (aroundVillageCount + aroundVillageAllianceCount >= 9)) {
				areaArrayList.add("九州");
			}
			aroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage3();
			aroundVillageAllianceCount = myojiSengokuUserData.getAllianceAroundVillage3();
			if (officeRank >= 157 && (aroundVillageCount + aroundVillageAllianceCount >= 8)) {
				areaArrayList.add("琉球");
			}
			aroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage4();
			aroundVillageAllianceCount = myojiSengokuUserData.getAllianceAroundVillage4();
			if (officeRank >= 260 && (aroundVillageCount + aroundVillageAllianceCount >= 1)) {
				areaArrayList.add("関東");
			}
			aroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage5();
			aroundVillageAllianceCount = myojiSengokuUserData.getAllianceAroundVillage5();
			if (officeRank >= 286 && (aroundVillageCount + aroundVillageAllianceCount >= 12)) {
				areaArrayList.add("東北");
			}
			aroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage6();
			aroundVillageAllianceCount = myojiSengokuUserData.getAllianceAroundVillage6();
			if (officeRank >= 294 && (aroundVillageCount + aroundVillageAllianceCount >= 9)) {
				areaArrayList.add("朝鮮");
			}
			
			// The last region ignores village counts and instead needs rank 297 and item 346 among
			// the player's items.
			List<Map> userItemInfo = myojiSengokuUserData.getIncreaseItems();
			boolean hasTyouseki = false;
			if (userItemInfo != null) {
				for (int i=0;i<userItemInfo.size();i++) {
					int item_id = Integer.parseInt(userItemInfo.get(i).get("item_id").toString());
					if (item_id == 346) {
						// アイテム346を保有
						hasTyouseki = true;
					}
				}
			}
			if (officeRank >= 297 && hasTyouseki) {
				areaArrayList.add("台湾・明");
			}
			
			// nextIndex() minus one is the index of the element just returned, so the array keeps
			// the list's order.
			CharSequence[] items = new CharSequence[areaArrayList.size()];
            for (ListIterator<String> iterator = areaArrayList.listIterator(); iterator.hasNext();) {
                String s = iterator.next();
                items[iterator.nextIndex() - 1] = s;
            }
            
			AlertDialog.Builder builder = new AlertDialog.Builder(AroundVillage5Activity.this);
			builder.setTitle("地域を選択")
			.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {

		        	// The selected entry is mapped back to its area's fixed position by name, so a
		        	// skipped area does not shift the later entries onto the wrong screens.
		        	which = Arrays.asList("中部・近畿", "中国・四国", "九州", "琉球", "関東", "東北", "朝鮮", "台湾・明").indexOf(areaArrayList.get(which));
		        	// Slots 0 to 7 each open their own region screen and close this one.
		        	if (which == 0) {
					    Intent intent = new Intent(AroundVillage5Activity.this, AroundVillageActivity.class);
					    startActivity(intent);
					    finish();
		        	} else if (which == 1) {
		        		Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage2Activity.class);
					    startActivity(intent);
					    finish();
		        	} else if (which == 2) {		        		
		        		Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage3Activity.class);
					    startActivity(intent);
					    finish();
		        	} else if (which == 3) {
		        		Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage4Activity.class);
					    startActivity(intent);
					    finish();
		        	} else if (which == 4) {
		        		// Slot 4 restarts this same screen, which reloads its data through a fresh
		        		// onCreate.
		        		Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage5Activity.class);
					    startActivity(intent);
					    finish();
		        	} else if (which == 5) {
		        		Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage6Activity.class);
					    startActivity(intent);
					    finish();
		        	} else if (which == 6) {
					    Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage7Activity.class);
					    startActivity(intent);
					    finish();
		        	} else if (which == 7) {
		        		Intent intent = new Intent(AroundVillage5Activity.this, AroundVillage8Activity.class);
					    startActivity(intent);
					    finish();
		        	}
		        }
		    }).setCancelable(true);
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
}
