/*
 * Runs the sixth regional map screen. It loads the region's fixed village rows and the player's
 * saved per-village records, works out which villages may be attacked, and draws a flag over each
 * village the player owns, has taken or is allied with. A tap is matched against each village's
 * four-corner outline, and the village it hits becomes the selection that the caption, commander
 * image and buttons follow. After a confirmation and a points check, attack and alliance deduct
 * points, write history rows and open the battle or alliance screen with the selected row. The
 * region button lists the unlocked regions and restarts into the chosen one.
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

/**
 * Shares its village list, attack list and selection with the inner map view, which reads and
 * writes them directly.
 */
public class AroundVillage6Activity extends TemplateGameMainActivity {
	
	/**
	 * Fixed game data. Its getAroundVillage6 list gives every village on this map, and its
	 * single-row lookup feeds the action dialogs.
	 */
	MyojiSengokuData myojiSengokuData = null;
	SQLiteDatabase myojiSengokuDataDb;
	/**
	 * Player progress. Its getAroundVillage6(id) returns that village's saved record, and the code
	 * reads a null or empty map as no record yet.
	 */
	MyojiSengokuUserData myojiSengokuUserData = null;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * Rows in map order, each holding around_id, around_kind, attack_around_id, flag position and
	 * outline corners as values that are read through toString and parsed.
	 */
	List<Map> aroundVillageList;
	/**
	 * Ids that may be attacked or allied with, built once in onCreate, so a change in progress
	 * shows only when the screen is opened again. An id can appear twice when two bases border it,
	 * which contains() still handles.
	 */
	List<Integer> attackVillages;
	/**
	 * Set by a map tap to the hit village's around_id. It stays at the int default 0 until the
	 * first hit, and onDraw and all three action listeners read it.
	 */
	int selectedAroundId;

	AroundVillageView aroundVillageView;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_village6);

		// DB
    	this.myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
		this.myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		this.myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		this.myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// SharedPreferences
		SharedPreferences prefs = this.getSharedPreferences(this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		// 周辺村情報取得・一番上段にある家名などを表示
		this.aroundVillageList = this.myojiSengokuData.getAroundVillage6();
		// The number of villages under control in this region, shown in the title after the
		// player's family name.
		int villageNumber = this.myojiSengokuUserData.getUnderControllAroundVillage6();
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText( prefs.getString("myoji", "") + "家 制圧数" + villageNumber );

		this.aroundVillageView = new AroundVillageView(this);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		linearLayout.addView(this.aroundVillageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 攻撃できる村の一覧作成
		this.attackVillages = new ArrayList<Integer>();
		// A village acts as a base when its fixed kind is "1" or the player's record for it has
		// kind "2" or "3". Each id in a base's comma list becomes attackable when its fixed kind
		// is "0" and the player has no record for it. For example, a base with "2,5" checks rows
		// at index 1 and 4 and adds 2 and 5 if neither has been touched.
		for ( int i = 0; i < this.aroundVillageList.size(); i++ ) {
			Map aroundVillage = this.aroundVillageList.get(i);
			Map baseVillage = this.myojiSengokuUserData.getAroundVillage6( Integer.parseInt( aroundVillage.get("around_id").toString() ) );
			if ( aroundVillage.get("around_kind").toString().equals("1")
					|| ( baseVillage.size() != 0
						&& ( baseVillage.get("around_kind").toString().equals("2") || baseVillage.get("around_kind").toString().equals("3") ) ) ) {
				String[] p = aroundVillage.get("attack_around_id").toString().split(",");
				for ( int j = 0; j < p.length; j++ ) {
					int nextAroundId = Integer.parseInt(p[j]);
					Map nextBaseVillage = this.myojiSengokuUserData.getAroundVillage6( nextAroundId );
					// nextAroundId - 1 indexes the fixed list, so this relies on ids starting at 1
					// and running in list order.
					if ( this.aroundVillageList.get(nextAroundId - 1).get("around_kind").toString().equals("0")
							&& ( nextBaseVillage == null || nextBaseVillage.size() == 0 ) ) {
						this.attackVillages.add(nextAroundId);
					}
				}
			}
		}
		// 攻撃先も制圧・同盟もない場合は最初の村を攻撃可能にする
		int underControllVillage = this.myojiSengokuUserData.getUnderControllAroundVillage6();
		int underControllAllianceVillage = this.myojiSengokuUserData.getAllianceAroundVillage6();
		// Only a player with no base found and nothing held or allied in this region gets village
		// 1 as the first target.
		if ( this.attackVillages.size() == 0 && underControllVillage + underControllAllianceVillage == 0 ) {
			this.attackVillages.add(1);
		}

		// ボタンの処理
		Button areaButton = (Button)findViewById(R.id.areaButton);
		// The listener fields are assigned when the activity object is built, before onCreate
		// runs, so they are ready to attach here.
		areaButton.setOnClickListener(this.areaListener);
		Button allianceButton = (Button)findViewById(R.id.allianceButton);
		allianceButton.setOnClickListener(this.allianceListener);
		Button attackButton = (Button)findViewById(R.id.attackButton);
		attackButton.setOnClickListener(this.attackListener);
		Button oshiroButton = (Button)findViewById(R.id.oshiroButton);
		oshiroButton.setOnClickListener(this.oshiroListener);

		// メニューボタン
		ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(this.menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(this.menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(this.menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(this.menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(this.menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(this.menuBbsListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}


	// リスナークラス
	View.OnClickListener attackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row is copied into a HashMap so it can be passed to the Intent as a Serializable
			// extra. It is taken when the button is pressed, so it matches the selection at that
			// moment.
			HashMap<String, Object> aroundVillage = new HashMap<String, Object>(
					AroundVillage6Activity.this.myojiSengokuData.getAroundVillage6(AroundVillage6Activity.this.selectedAroundId) );
			AlertDialog.Builder confirmAttackDialog = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6Activity.this, R.style.MyDialogTheme));
			confirmAttackDialog.setTitle(aroundVillage.get("myoji").toString() + "家を攻める")
				.setMessage("出陣には8,000稲必要です。よろしいですか？")
				.setNegativeButton("キャンセル", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// SharedPreferences からデータを取得
						SharedPreferences prefs = AroundVillage6Activity.this.getSharedPreferences(
								AroundVillage6Activity.this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// The balance is read when OK is pressed, not when the dialog opens, so
						// the check uses the current value.
						long inePoints = IneCrypt.getInePoints(AroundVillage6Activity.this);
						// A balance of exactly 8000 is enough, and it then drops to 0.
						if ( inePoints < 8000 ) {
							AlertDialog.Builder lackIneDialog = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6Activity.this, R.style.MyDialogTheme));
							lackIneDialog.setTitle("お知らせ")
								.setMessage("稲が足りません。次回のために稲チャージしますか？")
								.setNegativeButton("キャンセル", null)
								.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(AroundVillage6Activity.this, ChargeActivity.class);
										AroundVillage6Activity.this.startActivity(intent);
										// Charging finishes this screen, so leaving the charge
										// screen does not return here.
										AroundVillage6Activity.this.finish();
									}
								})
								.show().setCanceledOnTouchOutside(false);
						} else {
							// SharedPreferences に稲ポイント書き込み
							IneCrypt.setInePoints(AroundVillage6Activity.this, inePoints - 8000);
							editor.commit();
							// 稲ポイント履歴テーブルにインサート
							AroundVillage6Activity.this.pointRecordsInsert( (inePoints - 8000), (long)-8000, "20" );
							// 稲ポイント利用履歴テーブルインサート
							AroundVillage6Activity.this.myojiSengokuUserData.insertIneUseHistory("9", "制圧", "", "ine0.png", (long)-8000, (inePoints - 8000));
							// 移動
							Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage6BattleActivity.class);
							intent.putExtra("aroundVillageMap", aroundVillage);
							startActivity(intent);
							finish();
						}
					}
				})
				.show().setCanceledOnTouchOutside(false);
		}
	};
	
	View.OnClickListener allianceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, Object> aroundVillage = new HashMap<String, Object>(
					AroundVillage6Activity.this.myojiSengokuData.getAroundVillage6(AroundVillage6Activity.this.selectedAroundId) );
			AlertDialog.Builder confirmAllianceDialog = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6Activity.this, R.style.MyDialogTheme));
			confirmAllianceDialog.setTitle( aroundVillage.get("myoji").toString() + "家と同盟を結ぶ")
				.setMessage("同盟の使者を送るには5,000稲必要です。よろしいですか？(同盟破棄はできません)")
				.setNegativeButton("キャンセル", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// SharedPreferences からデータを取得
						SharedPreferences prefs = AroundVillage6Activity.this.getSharedPreferences(
								AroundVillage6Activity.this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// Same flow as the attack handler, with a cost of 5000, codes "21" and
						// "10", and the alliance screen as the target.
						long inePoints = IneCrypt.getInePoints(AroundVillage6Activity.this);
						if ( inePoints < 5000 ) {
							AlertDialog.Builder lackIneDialog = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage6Activity.this, R.style.MyDialogTheme));
							lackIneDialog.setTitle("お知らせ")
								.setMessage("稲が足りません。次回のために稲チャージしますか？")
								.setNegativeButton("キャンセル", null)
								.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(AroundVillage6Activity.this, ChargeActivity.class);
										AroundVillage6Activity.this.startActivity(intent);
										AroundVillage6Activity.this.finish();
									}
								})
								.show().setCanceledOnTouchOutside(false);
						} else {
							// SharedPreferences に稲ポイント書き込み
							IneCrypt.setInePoints(AroundVillage6Activity.this, inePoints - 5000);
							editor.commit();
							// 稲ポイント履歴テーブルにインサート
							AroundVillage6Activity.this.pointRecordsInsert( (inePoints - 5000), (long)-5000, "21" );
							// 稲ポイント利用履歴テーブルインサート
							AroundVillage6Activity.this.myojiSengokuUserData.insertIneUseHistory("10", "同盟", "", "ine0.png", (long)-5000, (inePoints - 5000));
							// 移動
							Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage6AllianceActivity.class);
							intent.putExtra("aroundVillageMap", aroundVillage );
							startActivity(intent);
							finish();
						}
					}
				})
				.show().setCanceledOnTouchOutside(false);
		}
	};
	
	View.OnClickListener oshiroListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The selected row's oshiro_id is appended to a fixed page address and opened with
			// ACTION_VIEW, and this screen stays open.
			HashMap<String, Object> aroundVillage = new HashMap<String, Object>(
					AroundVillage6Activity.this.myojiSengokuData.getAroundVillage6(AroundVillage6Activity.this.selectedAroundId) );
			Uri uri = Uri.parse("https://castle-site.example/detail.htm?oshiroId=" + aroundVillage.get("oshiro_id").toString() );
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};
	
	View.OnClickListener areaListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The first region is always offered. Each later one is appended in a fixed order only
			// when its own check passes.
			List<String> areaList = new ArrayList<String>();
			areaList.add("中部・近畿");

			// SharedPreferences からデータを取得
			SharedPreferences prefs = AroundVillage6Activity.this.getSharedPreferences(
					AroundVillage6Activity.this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
			// 官位取得
			int officeRank = 0;
			// officeRank ends as the stored value, or 0 when none is stored.
			if ( prefs.getInt("officeRank", 0) != 0 ) { officeRank = prefs.getInt("officeRank", 0); }
			// 制圧数取得
			int underControllVillage = AroundVillage6Activity.this.myojiSengokuUserData.getUnderControllAroundVillage();
			int underControllAllianceVillage = AroundVillage6Activity.this.myojiSengokuUserData.getAllianceAroundVillage();
			if ( officeRank >= 5 && (underControllVillage + underControllAllianceVillage) >= 22 ) {
				areaList.add("中国・四国");
			}
			int underControllVillage2 = AroundVillage6Activity.this.myojiSengokuUserData.getUnderControllAroundVillage2();
			int underControllAllianceVillage2 = AroundVillage6Activity.this.myojiSengokuUserData.getAllianceAroundVillage2();
			if ( officeRank >= 67 && (underControllVillage2 + underControllAllianceVillage2) >= 9 ) {
				areaList.add("九州");
			}
			int underControllVillage3 = AroundVillage6Activity.this.myojiSengokuUserData.getUnderControllAroundVillage3();
			int underControllAllianceVillage3 = AroundVillage6Activity.this.myojiSengokuUserData.getAllianceAroundVillage3();
			if ( officeRank >= 157 && (underControllVillage3 + underControllAllianceVillage3) >= 8 ) {
				areaList.add("琉球");
			}
			int underControllVillage4 = AroundVillage6Activity.this.myojiSengokuUserData.getUnderControllAroundVillage4();
			int underControllAllianceVillage4 = AroundVillage6Activity.this.myojiSengokuUserData.getAllianceAroundVillage4();
			if ( officeRank >= 260 && (underControllVillage4 + underControllAllianceVillage4) >= 1 ) {
				areaList.add("関東");
			}
			int underControllVillage5 = AroundVillage6Activity.this.myojiSengokuUserData.getUnderControllAroundVillage5();
			int underControllAllianceVillage5 = AroundVillage6Activity.this.myojiSengokuUserData.getAllianceAroundVillage5();
			if ( officeRank >= 286 && (underControllVillage5 + underControllAllianceVillage5) >= 12 ) {
				areaList.add("東北");
			}
			int underControllVillage6 = AroundVillage6Activity.this.myojiSengokuUserData.getUnderControllAroundVillage6();
			int underControllAllianceVillage6 = AroundVillage6Activity.this.myojiSengokuUserData.getAllianceAroundVillage6();
			if ( officeRank >= 294 && (underControllVillage6 + underControllAllianceVillage6) >= 9 ) {
				areaList.add("朝鮮");
			}
			// 台湾・明出現フラグ
			List<Map> itemList = AroundVillage6Activity.this.myojiSengokuUserData.getIncreaseItems();
			boolean appearTaiwan = false;
			if ( itemList != null ) {
				for ( int i = 0; i < itemList.size(); i++ ) {
					Map<String, Object> item = itemList.get(i);
					int item_id = Integer.parseInt(item.get("item_id").toString());
					if ( item_id == 346 ) {
						appearTaiwan = true;
					}
				}
			}
			// This region needs a rank and the item flag but no village count.
			if ( officeRank >= 297 && appearTaiwan ) {
				areaList.add("台湾・明");
			}
			// After next() returns an element, nextIndex() is one past it, so nextIndex() - 1 is
			// that element's position. The first item goes to cs[0].
			CharSequence[] cs = new CharSequence[areaList.size()];
			for (ListIterator li = areaList.listIterator(); li.hasNext();) {
				String item = (String)li.next();
				cs[li.nextIndex() - 1] = item;
			}
			AlertDialog.Builder ad = new AlertDialog.Builder(AroundVillage6Activity.this);
			ad.setTitle("地域を選択").setItems(cs, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dialog positions map to activities by index. Only 台湾・明 can follow a
					// region that was not added, so it is mapped to its own position.
					if (cs[which].equals("台湾・明")) which = 7;
					// Position 5 is this screen itself. Starting it again and finishing reloads
					// all data and clears the selection.
					if (which == 0) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillageActivity.class);
						startActivity(intent);
						finish();
					} else if (which == 1) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage2Activity.class);
						startActivity(intent);
						finish();
					} else if (which == 2) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage3Activity.class);
						startActivity(intent);
						finish();
					} else if (which == 3) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage4Activity.class);
						startActivity(intent);
						finish();
					} else if (which == 4) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage5Activity.class);
						startActivity(intent);
						finish();
					} else if (which == 5) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage6Activity.class);
						startActivity(intent);
						finish();
					} else if (which == 6) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage7Activity.class);
						startActivity(intent);
						finish();
					} else if (which == 7) {
						Intent intent = new Intent(AroundVillage6Activity.this, AroundVillage8Activity.class);
						startActivity(intent);
						finish();
					}
				}
			}).setCancelable(true);
			AlertDialog dig = ad.create();
			dig.show();
			
		}
	};
	
	/**
	 * Draws the flags and resolves taps. Stored village coordinates are in density-independent
	 * units and are converted with scaledDensity both ways.
	 */
	public class AroundVillageView extends View {
		Paint paint;
		private SurfaceHolder holder = null;
		private float pointx;
		private float pointy;
		private Context context;
		
		private int width, height, adHeight;
		private float scaledDensity;
		
		public AroundVillageView(Context context) {
			super(context);
			
			this.context = context;
			setFocusable(true);
			requestFocus();
			this.setDrawingCacheEnabled(true);
			paint = new Paint();
			paint.setAntiAlias(true);
			
			// ディスプレイの密度を取得
			WindowManager wm = (WindowManager)context.getSystemService(android.content.Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// The display density converts stored units to pixels. At 2.0, a flag_x of 100 is
			// drawn at 200 px, and a tap at 300 px maps back to 150.
			this.scaledDensity = dm.density;
			
		}
		
		// onDraw
		@Override
		protected void onDraw(Canvas canvas) {
			// Any exception is printed and stops drawing the remaining rows for that frame,
			// instead of ending the app.
			try {
				// The selected village shows the check image in place of its flag. Otherwise a
				// fixed kind of "1" gets flag1, and a player record of kind "2" or "3" gets flag2
				// or flag3. Any other village draws nothing.
				for (Map map : AroundVillage6Activity.this.aroundVillageList) {
					int aroundId = Integer.parseInt(map.get("around_id").toString());
					Map aroundVillage = AroundVillage6Activity.this.myojiSengokuUserData.getAroundVillage6(aroundId);
					if ( AroundVillage6Activity.this.selectedAroundId == aroundId ) {
						// 選択済み村フラグ
						int x = Integer.parseInt(map.get("flag_x").toString());
						int y = Integer.parseInt(map.get("flag_y").toString());
						Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check);
						canvas.drawBitmap(flagBitmap, x * scaledDensity, y * scaledDensity, paint);
					} else {
						if ( map.get("around_kind").toString().equals("1") ) {
							int x = Integer.parseInt(map.get("flag_x").toString());
							int y = Integer.parseInt(map.get("flag_y").toString());
							Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
							canvas.drawBitmap(flagBitmap, x * scaledDensity, y * scaledDensity, paint);
						} else if ( aroundVillage != null && aroundVillage.size() != 0 && aroundVillage.get("around_kind").toString().equals("2") ) {
							int x = Integer.parseInt(map.get("flag_x").toString());
							int y = Integer.parseInt(map.get("flag_y").toString());
							Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
							canvas.drawBitmap(flagBitmap, x * scaledDensity, y * scaledDensity, paint);
						} else if ( aroundVillage != null && aroundVillage.size() != 0 && aroundVillage.get("around_kind").toString().equals("3") ) {
							int x = Integer.parseInt(map.get("flag_x").toString());
							int y = Integer.parseInt(map.get("flag_y").toString());
							Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
							canvas.drawBitmap(flagBitmap, x * scaledDensity, y * scaledDensity, paint);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only a finger lift selects. The method returns true for every event, so after
			// ACTION_DOWN the view keeps receiving the gesture and sees its ACTION_UP.
			if( event.getAction() == MotionEvent.ACTION_UP ){
				// The tap is converted to stored units and truncated to int before the outline
				// test.
				pointx = event.getX() / this.scaledDensity;
				pointy = event.getY() / this.scaledDensity;
				// SharedPreferences
				SharedPreferences prefs = AroundVillage6Activity.this.getSharedPreferences(AroundVillage6Activity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				for ( int i = 0; i < AroundVillage6Activity.this.aroundVillageList.size(); i++ ) {
					Map map = AroundVillage6Activity.this.aroundVillageList.get(i);
					// The corners in this order become the outline's edges in isTapped.
					List<List<Integer>> pointList = Arrays.asList(
							Arrays.asList( Integer.parseInt(map.get("top_left_x").toString()), Integer.parseInt(map.get("top_left_y").toString()) ),
							Arrays.asList( Integer.parseInt(map.get("top_right_x").toString()), Integer.parseInt(map.get("top_right_y").toString()) ),
							Arrays.asList( Integer.parseInt(map.get("bottom_right_x").toString()), Integer.parseInt(map.get("bottom_right_y").toString()) ),
							Arrays.asList( Integer.parseInt(map.get("bottom_left_x").toString()), Integer.parseInt(map.get("bottom_left_y").toString()) )
					);
					boolean tapped = isTapped(pointList, (int)pointx, (int)pointy);
					// The first row whose outline contains the tap wins and the loop breaks, so
					// where outlines overlap the earlier row is chosen.
					if ( tapped ) {
						AroundVillage6Activity.this.selectedAroundId = Integer.parseInt(map.get("around_id").toString());
						TextView selectedVillageTextView = (TextView)AroundVillage6Activity.this.findViewById(R.id.selectedVillageTextView);
						// The player's own village shows the family name from preferences, and the
						// others show the row's myoji.
						if ( map.get("around_kind").toString().equals("1") ) {
							selectedVillageTextView.setText( prefs.getString("myoji", "") + "家 (" + map.get("country_name").toString() + ")" );
						} else {
							selectedVillageTextView.setText( map.get("myoji") + "家 (" + map.get("country_name").toString() + ")" );
						}
						// 武将画像の表示
						try {
							Map aroundVillage = AroundVillage6Activity.this.myojiSengokuUserData.getAroundVillage6( AroundVillage6Activity.this.selectedAroundId );
							// Villages with no player record, or with a kind other than "2" or
							// "3", show a silhouette, and the rest show the full image. The file
							// name ends with the selected id, so id 4 loads a file ending in
							// "_4.png". A missing file is caught and printed, and the previous
							// image stays.
							if ( aroundVillage == null || aroundVillage.isEmpty() || ( !aroundVillage.get("around_kind").toString().equals("2") && !aroundVillage.get("around_kind").toString().equals("3") ) ) {
								ImageView silhouetteImageView = (ImageView)AroundVillage6Activity.this.findViewById(R.id.silhouetteImageView);
								InputStream is = getResources().getAssets().open("commanderSilhouette6/aroundVillageEnemySilhouette6_" + AroundVillage6Activity.this.selectedAroundId + ".png");
								Bitmap bmp = BitmapFactory.decodeStream(is);
								SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bmp);
								silhouetteImageView.setImageBitmap(soft.get());
								is.close();
							} else {
								ImageView silhouetteImageView = (ImageView)AroundVillage6Activity.this.findViewById(R.id.silhouetteImageView);
								InputStream is = getResources().getAssets().open("commander6/aroundVillageEnemy6_" + AroundVillage6Activity.this.selectedAroundId + ".png");
								Bitmap bmp = BitmapFactory.decodeStream(is);
								SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bmp);
								silhouetteImageView.setImageBitmap(soft.get());
								is.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// ボタン
						Button attackButton = (Button)AroundVillage6Activity.this.findViewById(R.id.attackButton);
						Button allianceButton = (Button)AroundVillage6Activity.this.findViewById(R.id.allianceButton);
						// Attack and alliance share one gate, membership in attackVillages, while
						// the castle button turns on for any hit village.
						if ( AroundVillage6Activity.this.attackVillages.contains(AroundVillage6Activity.this.selectedAroundId) ) {
							attackButton.setEnabled(true);
							allianceButton.setEnabled(true);
						} else {
							attackButton.setEnabled(false);
							allianceButton.setEnabled(false);
						}
						Button oshiroButton = (Button)AroundVillage6Activity.this.findViewById(R.id.oshiroButton);
						oshiroButton.setEnabled(true);
						// Redraws so the check mark moves to the new selection.
						invalidate();
						break;
					}
				}
			}
		    
		    return true;
		}

		// 点が多角形の内側にあるかを交差数で判定
		boolean isTapped(List<List<Integer>> pointList, int x, int y){
	        // Flips once per counted crossing, so it ends true for an odd count.
	        boolean result = false;

	        // Ray-crossing test: count how many polygon edges lie to the right of the tap on the
	        // same row. An odd count means inside. Each edge joins entry k to entry j, and k
	        // starts at the last entry so the final edge closes back to the first. With the corner
	        // order built in onTouchEvent (top-left, top-right, bottom-right, bottom-left), the
	        // edges run BL→TL, TL→TR, TR→BR and BR→BL.
	        for (int j = 0, k = pointList.size() - 1; j < pointList.size(); k = j++) {
	            int        jX = pointList.get(j).get(0);
	            final int  jY = pointList.get(j).get(1);
	            final int  kX = pointList.get(k).get(0);
	            final int  kY = pointList.get(k).get(1);
	            
	            // Horizontal edges are skipped because the tap row never crosses them at a single
	            // point, and kY - jY would be zero in the division below.
	            if (jY == kY) {
	                continue;
	            }

	            // The x where the edge's line meets row y, using integer division that truncates.
	            // For j at (10,0), k at (30,20) and y = 10, this gives (20*10 - (0 - 200)) / 20 =
	            // 20, the edge's midpoint.
	            final int lineX = ((kX - jX) * y - (jY * kX - jX * kY)) / (kY - jY);
	            
	            // Crossings left of the tap are ignored, while one exactly at the tap's x still
	            // counts.
	            if (lineX < x) {
	                continue;
	            }

	            // For a vertical edge lineX equals jX, so the second test can never be below zero,
	            // and the first test instead needs y strictly between the ends. Other edges count
	            // only when lineX lies strictly between their end x values. For the rectangle
	            // (0,0),(100,0),(100,50),(0,50) and tap (40,20), the left edge at 0 lies left of
	            // 40 and the horizontal edges are skipped. Only the right edge at 100 flips
	            // result, so the tap is inside.
	            if (
	                ((jX == kX) && (((y - jY) * (y - kY)) < 0)) ||
	                (((lineX - jX) * (lineX - kX)) < 0 ) ) {
	                result = !result;
	            }
	        }

	        return result;
	    }
	}

}
