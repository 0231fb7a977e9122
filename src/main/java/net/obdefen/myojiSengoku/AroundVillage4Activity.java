/*
 * Shows a tappable map of one region's castles and lets the player attack, ally with, or look up
 * the one they pick. onCreate loads the master and user databases, reads the castle list, and
 * works out attackVillages, the castle ids the player may target. The inner AroundVillageView
 * draws a flag or check mark for each castle. Each tap is hit-tested against that castle's
 * four-corner area; a hit stores selectedAroundId, shows the name and portrait, and enables the
 * buttons. The attack, alliance and castle-data listeners all read selectedAroundId, so they
 * depend on a tap having set it first, and the area button opens a picker that switches to another
 * region's activity.
 */
package net.obdefen.myojiSengoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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

public class AroundVillage4Activity extends TemplateGameMainActivity {

	/**
	 * Master castle data for this region, read through getAroundVillage4 here and in the click
	 * listeners.
	 */
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;

	/**
	 * The player's own progress; its per-castle record carries around_kind "2" or "3", which the
	 * code treats as cooperation or alliance, beside the region counts.
	 */
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Id of the castle last tapped on the map; it is set only in AroundVillageView.onTouchEvent
	 * and stays 0 until a tap lands inside an area.
	 */
	int selectedAroundId;

	/**
	 * One map per castle, with keys such as around_id, around_kind, attack_around_id,
	 * flag_x/flag_y and the four corner coordinates; it is loaded once in onCreate and shared with
	 * the drawing view.
	 */
	List<Map> aroundVillageList;
	/**
	 * Castle ids the player may attack or ally with; the same id can appear more than once when
	 * several held castles list it, which contains() tolerates.
	 */
	List<Integer> attackVillages;

	AroundVillageView aroundVillageView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.around_village4);

// MyojiSengokuData
        myojiSengokuData = MyojiSengokuData.getInstance(AroundVillage4Activity.this, getResources().getAssets());
        // Both helpers are opened readable here, but later calls such as insertIneUseHistory write
        // through the helper object itself.
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

// MyojiSengokuUserData
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(AroundVillage4Activity.this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

// SharedPreferences
        SharedPreferences prefs =
                AroundVillage4Activity.this.getSharedPreferences(getText(R.string.prefs_name).toString(),
                        Activity.MODE_PRIVATE);

// 周辺の城
        aroundVillageList = myojiSengokuData.getAroundVillage4();
        // ユーザー支配情報も取得
      	int underControllAroundVillage = myojiSengokuUserData.getUnderControllAroundVillage4();

    // ヘッダー部分
      	TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
      	// The header reads the player's surname from preferences followed by the count of castles
      	// held in this region, e.g. surname plus "家 制圧数3".
      	titleTextView.setText(
      			prefs.getString("myoji", "") + "家 制圧数" + underControllAroundVillage);

    // 攻め込み候補の表示
      	aroundVillageView = new AroundVillageView(AroundVillage4Activity.this);
      	// The map view fills the layout's LinearLayout, so its touch coordinates line up with the
      	// flag and corner coordinates stored per castle.
      	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
      	linearLayout.addView(aroundVillageView, new ViewGroup.LayoutParams(
      			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      	// 攻めることができる城を取得
      	attackVillages = new ArrayList<Integer>();
      	// A castle can serve as a starting point when the master data marks it as the player's
      	// (around_kind "1") or the user data marks it as cooperating or allied ("2" or "3"), and
      	// it also needs a non-empty attack_around_id.
      	for (int i=0; i<aroundVillageList.size(); ++i) {
      		Map aroundVillageMap = aroundVillageList.get(i);
      		// 自分のIDから戦えるお城を取得
      		Map userAroundVillage = myojiSengokuUserData
      				.getAroundVillage4(Integer.parseInt(aroundVillageMap.get("around_id").toString()));

      		// 自軍の支配地、協力、同盟を取得
      		if ((aroundVillageMap.get("around_kind").toString().equals("1")
      			|| (userAroundVillage.size() != 0
      					&& (userAroundVillage.get("around_kind").toString().equals("2")
      						|| userAroundVillage.get("around_kind").toString().equals("3"))))
      				// 出軍もとがあり
      				&& aroundVillageMap.get("attack_around_id").toString().length() != 0) {

      			// カンマで区切る
      			String[] attackAroundId = aroundVillageMap.get("attack_around_id").toString().split(",");
      			// attack_around_id is a comma list, e.g. "3,5" yields targets 3 and 5, and each id
      			// must parse as an integer or onCreate throws.
      			for (int j=0; j<attackAroundId.length; ++j) {
      				// 出軍先のお城がリストに無ければ、追加
      				int rAttackId = Integer.parseInt(attackAroundId[j]);
      				Map map = myojiSengokuUserData.getAroundVillage4(rAttackId);
                              	// The target is looked up by list position rAttackId-1, so the
                              	// list is expected to hold around_id 1 at index 0 and so on; a
                              	// target is added only if the master data marks it neutral ("0")
                              	// and the player has no record for it.
                              	if (aroundVillageList.get((rAttackId)-1).get("around_kind").toString().equals("0")) {
          	 					if (map == null || map.size() == 0) {
          	 						// 未支配のみリストに追加
          	 						attackVillages.add(rAttackId);
                                      	}
                                      }
      			}
      		}
      	}

      	// 支配・協力・同盟が無く、攻め先も無い場合
      	int numberOfUnderControlledAroundVillages = myojiSengokuUserData.getUnderControllAroundVillage4();
      	int numberOfAllianceAroundVillages = myojiSengokuUserData.getAllianceAroundVillage4();
      	// With no targets and no held or allied castle in this region, castle id 1 becomes the
      	// only target, so a first visit still has something to attack.
      	if (attackVillages.size() == 0
      			&& numberOfUnderControlledAroundVillages + numberOfAllianceAroundVillages == 0) {
      		// お城ID:1を攻め先にする
      		attackVillages.add(1);
      	}

// 地域ボタン
		Button areaButton = (Button)findViewById(R.id.areaButton);
    	// The action buttons below all act on selectedAroundId, which only a tap on the map can
    	// set.
    	areaButton.setOnClickListener(areaListener);

// 同盟ボタン
    	Button allianceButton = (Button)findViewById(R.id.allianceButton);
    	allianceButton.setOnClickListener(allianceListener);

// 攻めるボタン
    	Button attackButton = (Button)findViewById(R.id.attackButton);
    	attackButton.setOnClickListener(attackListener);

// お城データ
    	Button oshiroButton = (Button)findViewById(R.id.oshiroButton);
    	oshiroButton.setOnClickListener(oshiroListener);

// メインメニュー
		ImageButton menuMainImageButton =
				(ImageButton)findViewById(R.id.menuMainImageButton);
    	menuMainImageButton.setOnClickListener(menuMainListener);

// 城下メニュー
		ImageButton menuVillageImageButton =
				(ImageButton)findViewById(R.id.menuVillageImageButton);
    	menuVillageImageButton.setOnClickListener(menuVillageListener);

// ランキング
		ImageButton menuRankingImageButton =
				(ImageButton)findViewById(R.id.menuRankingImageButton);
    	menuRankingImageButton.setOnClickListener(menuRankingListener);

// 課金
		ImageButton menuChargeImageButton =
				(ImageButton)findViewById(R.id.menuChargeImageButton);
    	menuChargeImageButton.setOnClickListener(menuChargeListener);

// 遊び方
		ImageButton menuHowToUseImageButton =
				(ImageButton)findViewById(R.id.menuHowToUseImageButton);
    	menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);

// 掲示板
		ImageButton menuBbsImageButton =
				(ImageButton)findViewById(R.id.menuBbsImageButton);
    	menuBbsImageButton.setOnClickListener(menuBbsListener);

	}

	/**
	 * onStart and onStop only pass through to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	// 攻めるの処理
	View.OnClickListener attackListener = new View.OnClickListener() {
	    // Confirms the attack, charges 8,000 points if the balance allows it, records the spend,
	    // and then hands over to the battle screen.
	    public void onClick(View v) {

	    	// The row is copied into a new HashMap so the cast in putExtra picks the Serializable
	    	// overload, whatever Map type getAroundVillage4 returns.
	    	Map aroundVillageMap = new HashMap(myojiSengokuData.getAroundVillage4(selectedAroundId));

		// ダイアローグ表示
	        new AlertDialog.Builder(
	        		new ContextThemeWrapper(AroundVillage4Activity.this, R.style.MyDialogTheme))
	    	.setTitle(aroundVillageMap.get("myoji").toString() + "家を攻める")
	    	.setMessage("出陣には8,000稲必要です。よろしいですか？")
	    	.setNegativeButton("キャンセル", null)
	    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	@Override
		        public void onClick(DialogInterface dialog, int which) {
		    		SharedPreferences.Editor editor =
		    				getSharedPreferences(getText(R.string.prefs_name).toString(),
		    			MODE_PRIVATE).edit();
		    		// The balance is read only when OK is pressed, not when the button is tapped,
		    		// so it reflects any change made while the dialog was open.
		    		long points = IneCrypt.getInePoints(AroundVillage4Activity.this);

		    		// 稲ポイント不足
		    		if (points < 8000) {
		    			// When points are short, nothing is charged; the player may jump to the
		    			// charge screen, which also closes this activity.
		    			new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage4Activity.this, R.style.MyDialogTheme))
		    			.setTitle("お知らせ")
		    			.setMessage("稲が足りません。次回のために稲チャージしますか？")
		    			.setNegativeButton("キャンセル", null)
		    			.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					Intent intent = new Intent(AroundVillage4Activity.this, ChargeActivity.class);
		    					startActivity(intent);
		    					AroundVillage4Activity.this.finish();
		    				}
		    			}).show().setCanceledOnTouchOutside(false);
		    		}
		    		// 稲ポイント充足
		    		else {

		    			// 稲ポイント計算
		    			points = points - 8000;

		    			// 稲回収
		    			IneCrypt.setInePoints(AroundVillage4Activity.this, points);
		    			editor.commit();

		    			// ポイント消費履歴登録
		    			pointRecordsInsert(points, -8000, "20");

		    			// 稲使用履歴登録
		    			myojiSengokuUserData.insertIneUseHistory(
		    					"9", "制圧", "", "ine0.png", -8000, points);

		    			// 次のアクティビティ
		    			Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage4BattleActivity.class);

		    			// 値を設定
		    			intent.putExtra("aroundVillageMap", (HashMap)aroundVillageMap);

		    			// The balance is saved and both history records are written before the
		    			// next activity starts and this one finishes, e.g. 10,000 points leaves
		    			// 2,000 stored and recorded with -8000.
		    			startActivity(intent);
		    			AroundVillage4Activity.this.finish();
		    		}
		        }
	    	}).show().setCanceledOnTouchOutside(false);

	    }
	};

	// 同盟
	View.OnClickListener allianceListener = new View.OnClickListener() {
	    // Same flow as the attack listener, but the price is 5,000 points, the record codes are
	    // "21" and "10", and the target is the alliance screen.
	    public void onClick(View v) {

	    	// As with attack, the copy makes the row safe to pass as a Serializable HashMap extra.
	    	Map aroundVillageMap = new HashMap(myojiSengokuData.getAroundVillage4(selectedAroundId));

		// ダイアローグ表示
	        new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage4Activity.this,
	        		R.style.MyDialogTheme))
	    	.setTitle(aroundVillageMap.get("myoji").toString() + "家と同盟を結ぶ")
	    	.setMessage("同盟の使者を送るには5,000稲必要です。よろしいですか？(同盟破棄はできません)")
	    	.setNegativeButton("キャンセル", null)
	    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	@Override
		        public void onClick(DialogInterface dialog, int which) {
		    		SharedPreferences.Editor editor =
		    				getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE).edit();
		    		// The threshold is checked against the value just read, so a balance of
		    		// exactly 5,000 is allowed and leaves 0.
		    		long points = IneCrypt.getInePoints(AroundVillage4Activity.this);

		    		// 稲ポイント不足
		    		if (points < 5000) {
		    			new AlertDialog.Builder(
		    					new ContextThemeWrapper(AroundVillage4Activity.this, R.style.MyDialogTheme))
		    			.setTitle("お知らせ")
		    			.setMessage("稲が足りません。次回のために稲チャージしますか？")
		    			.setNegativeButton("キャンセル", null)
		    			.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					Intent intent = new Intent(AroundVillage4Activity.this, ChargeActivity.class);
		    					startActivity(intent);
		    					AroundVillage4Activity.this.finish();
		    				}
		    			}).show().setCanceledOnTouchOutside(false);
		    		}
		    		// 稲ポイント充足
		    		else {

		    			// 稲ポイント計算
		    			points = points - 5000;

		    			// 稲回収
		    			IneCrypt.setInePoints(AroundVillage4Activity.this, points);
		    			editor.commit();

		    			// ポイント消費履歴登録
		    			pointRecordsInsert(points, -5000, "21");

		    			// 稲使用履歴登録
		    			myojiSengokuUserData.insertIneUseHistory(
		    					"10", "同盟", "", "ine0.png", -5000, points);

		    			// 次のアクティビティ
		    			Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage4AllianceActivity.class);
		    			// 値を設定
		    			intent.putExtra("aroundVillageMap", (HashMap)aroundVillageMap);

		    			// The selected castle's row goes to the alliance screen under the key
		    			// aroundVillageMap, the same key the battle screen gets.
		    			startActivity(intent);
		    			AroundVillage4Activity.this.finish();
		    		}
		        }
	    	}).show().setCanceledOnTouchOutside(false);

	    }
	};

	// お城データ(外部ページ)
	View.OnClickListener oshiroListener = new View.OnClickListener() {
	    // Opens the castle's oshiro_id in an external page through an ACTION_VIEW intent, so
	    // whatever browser handles the URI shows the details.
	    public void onClick(View v) {

			Map aroundVillageMap = new HashMap(myojiSengokuData.getAroundVillage4(selectedAroundId));

			// oshiro_id is concatenated into the query string as it is, without encoding.
			Uri uri = Uri.parse("https://castle-guide.example/detail.htm?oshiroId=" + aroundVillageMap.get("oshiro_id").toString());

		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);

	    }
	};

	// 地域ボタンの処理
	View.OnClickListener areaListener = new View.OnClickListener() {
	    // Builds the list of regions the player may switch to; the first is always present, and
	    // each later one needs both an office rank and a number of held plus allied castles in the
	    // region before it.
	    public void onClick(View v) {
	    	List list = new ArrayList<String>();
	        list.add("中部・近畿");

	    	// クッキー取得
	        SharedPreferences prefs =
	        		AroundVillage4Activity.this.getSharedPreferences(getText(R.string.prefs_name).toString(),
	        		Activity.MODE_PRIVATE);

	        // 官位
	        int officeRank = 0;
	        // officeRank falls back to 0 when the preference is missing, which shows only the
	        // first region.
	        if (prefs.getInt("officeRank", 0) != 0) {
		      	officeRank = prefs.getInt("officeRank", 0);
	        }

		  	// 中国・四国(支配・協力が22以上)
		 	int underControllAroundVillage = myojiSengokuUserData.getUnderControllAroundVillage();
		 	int allianceAroundVillage = myojiSengokuUserData.getAllianceAroundVillage();
		 	// Example: officeRank 70, 20 held plus 2 allied in the first region, and 9 in the
		 	// second gives the list 中部・近畿, 中国・四国, 九州, while 琉球 is left out because it needs rank
		 	// 157.
		 	if (officeRank >= 5 && underControllAroundVillage + allianceAroundVillage >= 22) {
		 		list.add("中国・四国");
		 	}

		  	// 九州(支配・協力が9以上)
		 	int underControllAroundVillage2 = myojiSengokuUserData.getUnderControllAroundVillage2();
		 	int allianceAroundVillage2 = myojiSengokuUserData.getAllianceAroundVillage2();
		 	if (officeRank >= 67 && underControllAroundVillage2 + allianceAroundVillage2 >= 9) {
		 		list.add("九州");
		 	}

		  	// 琉球(支配・協力が8以上)
		 	int underControllAroundVillage3 = myojiSengokuUserData.getUnderControllAroundVillage3();
		 	int allianceAroundVillage3 = myojiSengokuUserData.getAllianceAroundVillage3();
		 	if (officeRank >= 157 && underControllAroundVillage3 + allianceAroundVillage3 >= 8) {
		 		list.add("琉球");
		 	}

		  	// 関東(支配・協力が1以上)
		 	int underControllAroundVillage4 = myojiSengokuUserData.getUnderControllAroundVillage4();
		 	int allianceAroundVillage4 = myojiSengokuUserData.getAllianceAroundVillage4();
		 	if (officeRank >= 260 && underControllAroundVillage4 + allianceAroundVillage4 >= 1) {
		 		list.add("関東");
		 	}

		  	// 東北(支配・協力が12以上)
		 	int underControllAroundVillage5 = myojiSengokuUserData.getUnderControllAroundVillage5();
		 	int allianceAroundVillage5 = myojiSengokuUserData.getAllianceAroundVillage5();
		 	if (officeRank >= 286 && underControllAroundVillage5 + allianceAroundVillage5 >= 12) {
		 		list.add("東北");
		 	}

		  	// 朝鮮(支配・協力が9以上)
		 	int underControllAroundVillage6 = myojiSengokuUserData.getUnderControllAroundVillage6();
		 	int allianceAroundVillage6 = myojiSengokuUserData.getAllianceAroundVillage6();
		 	if (officeRank >= 294 && underControllAroundVillage6 + allianceAroundVillage6 >= 9) {
		 		list.add("朝鮮");
		 	}

	    	// アイテム346を持っているか確認
	    	List<Map> items = myojiSengokuUserData.getIncreaseItems();
	    	// The last region is gated by item_id 346 in the item list instead of a castle count;
	    	// a null list counts as not holding it.
	    	boolean itemFlag = false;
	    	if (items != null) {
		    	for (int i=0; i<items.size(); ++i) {
		    		if (Integer.parseInt(items.get(i).get("item_id").toString()) == 346)
		    			itemFlag = true;
		    	}
	    	}
	    	// Each earlier region appears only when its own rank and count conditions hold, so the
	    	// list can have gaps and positions do not map to fixed regions.
	    	if (officeRank >= 297 && itemFlag) {
	    		list.add("台湾・明");
	    	}

	    	// The list is copied into a CharSequence array because setItems takes one;
	    	// nextIndex()-1 is the index of the element next() just returned.
	    	final CharSequence[] strItems = new CharSequence[list.size()];
	    	ListIterator litr = list.listIterator();
	    	while (litr.hasNext()) {
	    		String str = (String)litr.next();
	    		// The array is final so the click listener below can read the label that was
	    		// tapped.
	    		strItems[litr.nextIndex()-1] = str;
	    	}

			AlertDialog.Builder builder = new AlertDialog.Builder(AroundVillage4Activity.this);
			builder.setTitle("地域を選択")
				.setItems(strItems, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// which is the position in the shown list, not a fixed region, and
								// each position opens the activity listed for it here. The last region keeps
								// its own activity even when an earlier region is not shown.
								if (strItems[which].equals("台湾・明")) {
									// Example: with only 中部・近畿 and 台湾・明 shown, tapping the second
									// entry gives which = 1, and this remaps it to 7.
									which = 7;
								}
								// Every branch starts the chosen activity and finishes this one;
								// choosing position 3 restarts this activity, which recomputes
								// everything from onCreate.
								if (which == 0) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillageActivity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								} else if (which == 1) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage2Activity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								} else if (which == 2) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage3Activity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								} else if (which == 3) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage4Activity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								} else if (which == 4) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage5Activity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								} else if (which == 5) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage6Activity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								} else if (which == 6) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage7Activity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								} else if (which == 7) {
									Intent intent = new Intent(AroundVillage4Activity.this, AroundVillage8Activity.class);
									startActivity(intent);
									AroundVillage4Activity.this.finish();
								}
						}
					})
					.setCancelable(true);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();

	    }
	};

	/**
	 * Custom view that draws a marker over each castle and turns taps into a selection; it reads
	 * the activity's castle list, attackVillages and selectedAroundId directly.
	 */
	public class AroundVillageView extends View {

		Paint paint;
		private SurfaceHolder holder = null;
		private Context context = null;
		private int width,height = 0;
	  	private int adHeight = 0;

		/**
		 * Holds DisplayMetrics.density, not the font scale; it converts the stored coordinates,
		 * which are in density units, to pixels and back.
		 */
		private float scaledDensity;
		private float pointx, pointy;

		/**
		 * Focus and the drawing cache are enabled before any drawing, and the paint is created
		 * once and reused for every bitmap.
		 */
		public AroundVillageView(Context context) {
				super(context);
				this.context = context;

				// 描画対象をView(この場合は自分自身)に設定
				setFocusable( true );
				requestFocus();

				// キャッシュを有効にする
				setDrawingCacheEnabled( true );

				paint = new Paint();
				paint.setAntiAlias( true );

		        // Example: on a screen with density 2.0, a flag at flag_x 100 is drawn at pixel
		        // 200, and a tap at pixel 300 is tested at 150.
		        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		        DisplayMetrics dm = new DisplayMetrics();
		        wm.getDefaultDisplay().getMetrics(dm);
		        scaledDensity = dm.density;

	    }

	    /**
	     * Draws one marker per castle, choosing in order: the check mark for the selected castle,
	     * else flag1 when the master data marks it the player's, else flag2 or flag3 from the user
	     * record, else nothing.
	     */
	    @Override
	    protected void onDraw( Canvas canvas ) {

		/**********************************************************
		 * 地域を描画
		 **********************************************************/


	    	try {
			    // The whole loop sits inside one try, so a castle with a bad field stops the
			    // drawing of the ones after it but does not crash the view.
			    for (Map aroundVillageMap : aroundVillageList) {

			    	// id
			    	int rAroundId = Integer.parseInt(aroundVillageMap.get("around_id").toString());
		    		// The user record can be null or empty for castles the player never touched;
		    		// both branches below check this before reading around_kind.
		    		Map userAroundVillage = myojiSengokuUserData.getAroundVillage4(rAroundId);

	    			// 選択中
	    			if (selectedAroundId == rAroundId) {
	    				// 画像
					    int rFlagX = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
					    int rFlagY = Integer.parseInt(aroundVillageMap.get("flag_y").toString());

					    Bitmap checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check);
					    // The selection mark replaces the castle's flag rather than sitting over
					    // it, because the branches are exclusive.
					    canvas.drawBitmap(checkBitmap, rFlagX * scaledDensity, rFlagY * scaledDensity, paint);
	    			}
			    	// 旗(支配)
	                else if (aroundVillageMap.get("around_kind").toString().equals("1")) {
					    // 画像
					    int rFlagX = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
					    int rFlagY = Integer.parseInt(aroundVillageMap.get("flag_y").toString());

					    Bitmap flag1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
					    canvas.drawBitmap(flag1Bitmap, rFlagX * scaledDensity, rFlagY * scaledDensity, paint);
	                }
	                // 旗(協力)
			    	else if (userAroundVillage != null && userAroundVillage.size() != 0
			    			&& userAroundVillage.get("around_kind").toString().equals("2")) {
					    // 画像
					    int rFlagX = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
					    int rFlagY = Integer.parseInt(aroundVillageMap.get("flag_y").toString());

					    Bitmap flag2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
					    canvas.drawBitmap(flag2Bitmap, rFlagX * scaledDensity, rFlagY * scaledDensity, paint);
	                }
	                // 旗(同盟)
			    	else if (userAroundVillage != null && userAroundVillage.size() != 0
			    			&& userAroundVillage.get("around_kind").toString().equals("3")) {
					    // 画像
					    int rFlagX = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
					    int rFlagY = Integer.parseInt(aroundVillageMap.get("flag_y").toString());

					    Bitmap flag3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
					    canvas.drawBitmap(flag3Bitmap, rFlagX * scaledDensity, rFlagY * scaledDensity, paint);
	                }

			    }
		    }catch( Exception e ) {
		    	// Parse or missing-key errors are only printed here, so the map can come out with
		    	// some markers missing.
		    	e.printStackTrace();
		    }
	    }

	    /**
	     * Non-UP events return true so the view keeps getting the gesture; only the finger-up
	     * point is hit-tested.
	     */
	    @Override
	    public boolean onTouchEvent( MotionEvent event ) {

	        if( event.getAction() != MotionEvent.ACTION_UP ) {
	            return true;
	        }

	        // The pixels are divided by density to match the corner coordinates stored per castle,
	        // and then truncated to int for isTapped.
	        pointx = event.getX() / scaledDensity;    // x座標
	        pointy = event.getY() / scaledDensity;    // y座標

	        // クッキー取得
	        SharedPreferences prefs = AroundVillage4Activity.this.getSharedPreferences(getText(R.string.prefs_name).toString(),
	        		Activity.MODE_PRIVATE);

	        // データを画像点と照らし合わせる
	        for (int i=0; i<aroundVillageList.size(); ++i) {
	        	Map aroundVillageMap = aroundVillageList.get(i);

	        	// The four corners are listed in order top-left, top-right, bottom-right,
	        	// bottom-left, so consecutive entries form the polygon's edges.
	        	List<List<Integer>> lists =
	        			Arrays.asList(
	        					Arrays.asList(
	        					Integer.parseInt(aroundVillageMap.get("top_left_x").toString()),
	        					Integer.parseInt(aroundVillageMap.get("top_left_y").toString())),
	        					Arrays.asList(
	        					Integer.parseInt(aroundVillageMap.get("top_right_x").toString()),
	        					Integer.parseInt(aroundVillageMap.get("top_right_y").toString())),
	        					Arrays.asList(
	        					Integer.parseInt(aroundVillageMap.get("bottom_right_x").toString()),
	        					Integer.parseInt(aroundVillageMap.get("bottom_right_y").toString())),
	        					Arrays.asList(
	        					Integer.parseInt(aroundVillageMap.get("bottom_left_x").toString()),
	        					Integer.parseInt(aroundVillageMap.get("bottom_left_y").toString()))
	        			);

	        	// The first castle whose area contains the point wins, because of the break below;
	        	// a tap outside every area changes nothing and still returns true.
	        	if (isTapped(lists, (int)pointx, (int)pointy)) {
	        		// 選択された場所のID
	        		selectedAroundId = Integer.parseInt(aroundVillageMap.get("around_id").toString());

	        		// 選択された場所の名前を表示
	        		TextView selectedVillageTextView =
	        				(TextView)AroundVillage4Activity.this.findViewById(R.id.selectedVillageTextView);
	        		String villageName = "";
	        		// When the player holds the castle, their own surname from preferences is
	        		// shown; otherwise the castle's stored myoji is used.
	        		if (aroundVillageMap.get("around_kind").toString().equals("1")) {
	        			villageName =
	        			prefs.getString("myoji", "") + "家 (" + aroundVillageMap.get("country_name").toString() + ")";
	        		}
	        		else {
	        			villageName =
	        			aroundVillageMap.get("myoji") + "家 (" + aroundVillageMap.get("country_name").toString() + ")";
	        		}
	        		selectedVillageTextView.setText(villageName);

	        		// 周辺の城画像の表示
	        		try {
	        			Map userAroundVillage =
	        					myojiSengokuUserData.getAroundVillage4(selectedAroundId);

	        			// 協力・同盟の場合
	        			if (userAroundVillage != null && !userAroundVillage.isEmpty()
	        					&& (userAroundVillage.get("around_kind").toString().equals("2")
	        					|| userAroundVillage.get("around_kind").toString().equals("3"))) {
	        				// A cooperating or allied castle shows its full commander image from
	        				// the commander4 assets, named after the castle id, e.g.
	        				// aroundVillageEnemy4_7.png.
	        				ImageView aroundVillageImageView = (ImageView)AroundVillage4Activity.this.findViewById(R.id.silhouetteImageView);
	        				String fileNameString =
	        						"commander4/aroundVillageEnemy4_" + selectedAroundId + ".png";
	        				AssetManager assetManager = getResources().getAssets();
	        				InputStream istr = assetManager.open(fileNameString);
	        				Bitmap orgImg = BitmapFactory.decodeStream(istr);
	        				SoftReference<Bitmap> sfImg = new SoftReference<Bitmap>(orgImg);
	        				orgImg = sfImg.get();
	        				aroundVillageImageView.setImageBitmap(orgImg);
	        				istr.close();
	        			}else {
	        				// Any other castle shows the silhouette image with the same id
	        				// pattern; a missing asset throws an exception, which the catch below
	        				// swallows, leaving the previous image in place.
	        				ImageView aroundVillageImageView = (ImageView)AroundVillage4Activity.this.findViewById(R.id.silhouetteImageView);
	        				String fileNameString =
	        						"commanderSilhouette4/aroundVillageEnemySilhouette4_" + selectedAroundId + ".png";
	        				AssetManager assetManager = getResources().getAssets();
	        				InputStream istr = assetManager.open(fileNameString);
	        				Bitmap orgImg = BitmapFactory.decodeStream(istr);
	        				SoftReference<Bitmap> sfImg = new SoftReference<Bitmap>(orgImg);
	        				orgImg = sfImg.get();
	        				aroundVillageImageView.setImageBitmap(orgImg);
	        				istr.close();
	        			}

	        		} catch (Exception e) {
	        			// Image errors are printed and skipped, so the button updates below still
	        			// run.
	        			e.printStackTrace();
	        		}

	        		// 攻めるボタン
	        		Button attackButton =
	        				(Button)AroundVillage4Activity.this.findViewById(R.id.attackButton);
	        		// 同盟ボタン
	        		Button allianceButton =
	        				(Button)AroundVillage4Activity.this.findViewById(R.id.allianceButton);

	        		// 攻めることができる場合
	        		if (attackVillages.contains(selectedAroundId)) {
		        		// Attack and alliance share one condition: both are enabled only for
		        		// castles in attackVillages, the list from onCreate.
		        		attackButton.setEnabled(true);
		        		allianceButton.setEnabled(true);
	        		}
	        		// 攻めることができない場合
	        		else {
		        		attackButton.setEnabled(false);
		        		allianceButton.setEnabled(false);
	        		}

	        		// お城データボタンを有効
	        		Button oshiroButton =
	        				(Button)AroundVillage4Activity.this.findViewById(R.id.oshiroButton);
	        		// Castle data needs only a selection, so it is enabled for any tapped castle.
	        		oshiroButton.setEnabled(true);

	        		invalidate();	// onDrawのメソッドを呼び出す
	        		// invalidate makes onDraw move the check mark to the new selection.
	        		break;
	        	}
	        }

	    	return true;
	    }

	    // 点(x, y)から右へ伸ばした線と辺の交差回数が奇数なら内側
	    boolean isTapped(List<List<Integer>> c, int x, int y) {
	        // Ray casting: count how many edges a ray from (x, y) heading right crosses; an odd
	        // count means inside; e.g. square (0,0),(10,0),(10,10),(0,10) with point (5,5) crosses
	        // only the right edge, count 1, so it is inside.
	        int count = 0;
	        for (int i = 0, l = c.size(); i < l; i++) {
	            int nxt = (i + 1 == l)?0:i + 1;
	            int sx = c.get(i).get(0); int sy = c.get(i).get(1);
	            int ex = c.get(nxt).get(0); int ey = c.get(nxt).get(1);
	            if(ey != sy) {
	                // cx is where the edge's line meets the horizontal line through y, using x =
	                // sx + (ex-sx)(y-sy)/(ey-sy) rearranged; for edge (10,0)->(10,10) at y=5 it
	                // gives (0*5 - (0*10 - 10*100/10*1))... that is (0 - (0 - 100))/10 = 10, and
	                // integer division truncates toward zero.
	                int cx = ((ex - sx) * y - (sy * ex - sx * ey)) / (ey - sy);
	                if(cx >= x) {
	                    // A vertical edge always gives cx equal to sx, so the crossing is checked
	                    // on y instead; the strict inequality means a point level with a corner is
	                    // not counted.
	                    if(sx == ex) {
	                        if((y - sy) * (y - ey) < 0)
	                            count++;
	                    }
	                    else if((cx - sx) * (cx - ex) < 0)
	                        count++;
	                }
	            }
	        }
	        // Horizontal edges were skipped because they cannot cross a horizontal ray, so the
	        // parity comes from the sloped and vertical edges alone.
	        return count % 2 == 1;
	    }
	}

}
