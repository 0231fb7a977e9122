/*
 * Shows one region's map of lands, marks each land with a flag or a check, and lets the player
 * pick a land, switch regions or pay rice points to launch an attack. onCreate loads the static
 * land list and works out which lands can be attacked. It then places an AroundVillageView that
 * draws and hit-tests those lands. The view's touch handling sets selectedAroundId, which onDraw
 * reads to place the check and attackListener reads to build the battle request. Both lists must
 * be filled in onCreate before the view draws or receives touches, because the view and listeners
 * read them without null checks.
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

public class AroundVillage8Activity extends TemplateGameMainActivity {
	AroundVillageView aroundVillageView;
	/**
	 * Id of the land last tapped; it keeps the int default 0 until a tap lands inside a land's
	 * outline, and onDraw and attackListener both read it.
	 */
	int selectedAroundId;
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * Static land rows; row i is also read as the land with around_id i + 1 in onCreate, so the
	 * list order must follow the ids.
	 */
	List<Map> aroundVillageList;
	/**
	 * Ids the player may attack or ally with, filled once in onCreate; the same id can be added
	 * more than once, and the list is only ever checked with contains.
	 */
	List<Integer> attackVillages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_village8);

		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		SharedPreferences prefs;
		prefs = this.getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

		// The static rows give fixed land data (outline corners, flag position, neighbour ids).
		// The user-data lookups further down tell whether the player holds a land as kind 2 or 3.
		aroundVillageList = myojiSengokuData.getAroundVillage8();
		int underControllVillage = myojiSengokuUserData.getUnderControllAroundVillage8();

		//村の表示
		TextView textView = (TextView)findViewById(R.id.titleTextView);
		// Title shows the stored family name, or an empty string if none is saved, followed by the
		// number of lands the user data reports as controlled here.
		textView.setText(prefs.getString("myoji", "") + "家 制圧数" + underControllVillage);

		aroundVillageView = new AroundVillageView(this);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		linearLayout.addView(aroundVillageView , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		//攻撃可能な土地のリストを作る(村周辺が制圧パターンと村がある土地で制圧されていないパターンがある)
		attackVillages = new ArrayList<Integer>();
		// A land opens its neighbours to attack when its static around_kind is "1", or when user
		// data has a row for it with around_kind "2" or "3".
		for (int i = 0; i < aroundVillageList.size(); i++) {
			Map aroundVillageMap = aroundVillageList.get(i);
			Map enemyVillageMap = myojiSengokuUserData.getAroundVillage8(Integer.parseInt(aroundVillageMap.get("around_id").toString()));
			// 自村か、自国か同盟になっている
			if (aroundVillageMap.get("around_kind").toString().equals("1") ||
					(enemyVillageMap.size() != 0 && (enemyVillageMap.get("around_kind").toString().equals("2") || enemyVillageMap.get("around_kind").toString().equals("3")))) {
				// attack_around_id is a comma-separated list of neighbour ids, for example "3,5"
				// gives 3 and 5; a blank or non-numeric piece makes parseInt throw and stops
				// onCreate.
				String[] attackAroundIds = aroundVillageMap.get("attack_around_id").toString().split(",");
				for (int j = 0; j < attackAroundIds.length; j++) {
					int aroundId = Integer.parseInt(attackAroundIds[j]);
					Map enemyAroundVillageMap = myojiSengokuUserData.getAroundVillage8(aroundId);
					// 未制圧の土地のみ攻撃対象にする
					if (aroundVillageList.get(aroundId - 1).get("around_kind").toString().equals("0") &&
							(enemyAroundVillageMap == null || enemyAroundVillageMap.size() == 0)) {
						attackVillages.add(aroundId);
					}
				}
			}
		}
		// どことも同盟・戦争してない場合は、土地1だけが攻撃可能
		int defArounds = myojiSengokuUserData.getUnderControllAroundVillage8();
		int allArounds = myojiSengokuUserData.getAllianceAroundVillage8();
		// A player with no attackable land and no controlled or allied land here gets land 1 as a
		// starting target, so the attack button is never unusable on a fresh map.
		if (attackVillages.size() == 0 && defArounds + allArounds == 0) {
			attackVillages.add(1);
		}

		//地域ボタン
		Button areaButton = (Button)findViewById(R.id.areaButton);
		areaButton.setOnClickListener(areaListener);
		//攻めるボタン
		Button attackButton = (Button)findViewById(R.id.attackButton);
		attackButton.setOnClickListener(attackListener);


		// 下部のボタンを適切なクリックリスナに関連付け
		ImageButton menuMainButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		menuMainButton.setOnClickListener(menuMainListener);
		ImageButton menuVillageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		menuVillageButton.setOnClickListener(menuVillageListener);
		ImageButton menuRankingButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		menuRankingButton.setOnClickListener(menuRankingListener);
		ImageButton menuChargeButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
		menuChargeButton.setOnClickListener(menuChargeListener);
		ImageButton menuHowToUseButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseButton.setOnClickListener(menuHowToUseListener);
		ImageButton menuBbsButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
		menuBbsButton.setOnClickListener(menuBbsListener);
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
	 * Custom view that draws flags over the map and turns taps into a land selection. Its
	 * coordinates are stored in density-independent units and scaled by the display density.
	 */
	public class AroundVillageView extends View {
		private SurfaceHolder holder = null;
	    private Context context = null;
		private int width;
		private int height;
		private int adHeight;
		private float scaledDensity;
		private float pointx;
		private float pointy;
		Paint paint;

		public AroundVillageView(Context context) {
			super(context);
			this.context = context;
			setFocusable(true);
			requestFocus();
			setDrawingCacheEnabled(true);

			paint = new Paint();
			paint.setAntiAlias(true);
			WindowManager manager = (WindowManager)context.getSystemService(WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(metrics);
			// Display density, for example 2.0 on a 320 dpi screen; flag positions are multiplied
			// by it, and touch positions are divided by it.
			scaledDensity = metrics.density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try {
				// Each land gets at most one image: the check if selected, otherwise a flag for
				// kind 1, 2 or 3, and nothing for other lands.
				for (Map aroundVillageMap : aroundVillageList) {
					int aroundId = Integer.parseInt(aroundVillageMap.get("around_id").toString());
					Map enemyVillageMap = myojiSengokuUserData.getAroundVillage8(aroundId);
					// 選択した村にチェックを描画(選択してないときは描画しない)
					if (selectedAroundId == aroundId) {
						int flag_x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
						int flag_y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
						// The bitmap is decoded from resources on every draw for every flagged
						// land; nothing is cached between frames.
						Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check);
						// Stored flag coordinates are in dp, so a flag at (40, 100) draws at pixel
						// (80, 200) when density is 2.0.
						canvas.drawBitmap(flagBitmap, flag_x * scaledDensity, flag_y * scaledDensity, paint);
						continue;
					}

					// 村か外周撃破扱いの村は自軍の旗を描画
					if (aroundVillageMap.get("around_kind").toString().equals("1")) {
						int flag_x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
						int flag_y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
						Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
						canvas.drawBitmap(flagBitmap, flag_x * scaledDensity, flag_y * scaledDensity, paint);
					// 制圧された村は敵軍の旗を描画(同盟)
					} else if (enemyVillageMap != null && enemyVillageMap.size() != 0 && enemyVillageMap.get("around_kind").toString().equals("2")) {
						int flag_x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
						int flag_y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
						Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
						canvas.drawBitmap(flagBitmap, flag_x * scaledDensity, flag_y * scaledDensity, paint);
					// 制圧された村は敵軍の旗を描画(敵勢力)
					} else if (enemyVillageMap != null && enemyVillageMap.size() != 0 && enemyVillageMap.get("around_kind").toString().equals("3")) {
						int flag_x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
						int flag_y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
						Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
						canvas.drawBitmap(flagBitmap, flag_x * scaledDensity, flag_y * scaledDensity, paint);
					}
				}
			}
			catch (Exception e) {
				// Any parse or lookup error stops drawing the lands that remain in this frame; the
				// exception is printed, not rethrown.
				e.printStackTrace();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// タップされたとき
            if( event.getAction() == MotionEvent.ACTION_UP) {
				// Turns the pixel position back into the dp units of the stored outlines, for
				// example x = 300 px at density 2.0 becomes 150.
				pointx = event.getX() / scaledDensity;
				pointy = event.getY() / scaledDensity;

				SharedPreferences prefs;
				prefs = AroundVillage8Activity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
				// どの村がタップされたか調べる
				for (int i = 0; i < aroundVillageList.size(); i++) {
					Map aroundVillageMap = aroundVillageList.get(i);
					// Builds the land's four corners in top-left, top-right, bottom-right,
					// bottom-left order, closing the quadrilateral that isTapped walks edge by
					// edge.
					List<List<Integer>> aroundVillagePointList = Arrays.asList(
							Arrays.asList(Integer.parseInt(aroundVillageMap.get("top_left_x").toString()), Integer.parseInt(aroundVillageMap.get("top_left_y").toString())),
							Arrays.asList(Integer.parseInt(aroundVillageMap.get("top_right_x").toString()), Integer.parseInt(aroundVillageMap.get("top_right_y").toString())),
							Arrays.asList(Integer.parseInt(aroundVillageMap.get("bottom_right_x").toString()), Integer.parseInt(aroundVillageMap.get("bottom_right_y").toString())),
							Arrays.asList(Integer.parseInt(aroundVillageMap.get("bottom_left_x").toString()), Integer.parseInt(aroundVillageMap.get("bottom_left_y").toString()))
							);
					// Coordinates are truncated to int before the test, and the first land whose
					// outline contains the point wins because of the break below.
					if (isTapped(aroundVillagePointList, (int)pointx, (int)pointy)) {
						selectedAroundId = Integer.parseInt(aroundVillageMap.get("around_id").toString());
						TextView selectedVillageTextView = (TextView)AroundVillage8Activity.this.findViewById(R.id.selectedVillageTextView);
						// For a kind "1" land the label uses the player's stored family name;
						// other lands use the myoji value from their static row.
						if (aroundVillageMap.get("around_kind").toString().equals("1")) {
							selectedVillageTextView.setText(prefs.getString("myoji", "") + " (" + aroundVillageMap.get("country_name").toString() + ")");
						} else {
							selectedVillageTextView.setText(aroundVillageMap.get("myoji") + " (" + aroundVillageMap.get("country_name").toString() + ")");
						}
						try {
							ImageView commanderImageView;
							InputStream inputStream;
							Map enemyVillageMap = myojiSengokuUserData.getAroundVillage8(selectedAroundId);
							// 該当の土地に村があるか制圧済の時はカラーイメージ表示
							if (enemyVillageMap != null && !enemyVillageMap.isEmpty() && (enemyVillageMap.get("around_kind").toString().equals("2") || enemyVillageMap.get("around_kind").toString().equals("3"))) {
								commanderImageView = (ImageView)AroundVillage8Activity.this.findViewById(R.id.silhouetteImageView);

								// Asset path is built from the id, so land 4 loads
								// commander8/aroundVillageEnemy8_4.png; a missing file throws and
								// is only printed, leaving the previous image in place.
								inputStream = getResources().getAssets().open("commander8/aroundVillageEnemy8_" + selectedAroundId + ".png");
								Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								// The SoftReference is read back at once while bitmap still holds
								// a strong reference, so get() returns the same decoded bitmap.
								SoftReference<Bitmap> softImageBitmap = new SoftReference<Bitmap>(bitmap);
								bitmap = softImageBitmap.get();
								commanderImageView.setImageBitmap(bitmap);
								inputStream.close();
							// それ以外はシルエットイメージ表示
							} else {
								commanderImageView = (ImageView)AroundVillage8Activity.this.findViewById(R.id.silhouetteImageView);

								inputStream = getResources().getAssets().open("commanderSilhouette8/aroundVillageEnemySilhouette8_" + selectedAroundId + ".png");
								Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								SoftReference<Bitmap> softImageBitmap = new SoftReference<Bitmap>(bitmap);
								bitmap = softImageBitmap.get();
								commanderImageView.setImageBitmap(bitmap);
								inputStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 攻撃可能エリアの土地をタップした場合のみ攻めるボタン,同盟ボタンを有効化
						Button attackButton = (Button) AroundVillage8Activity.this.findViewById(R.id.attackButton);
						Button allianceButton = (Button) AroundVillage8Activity.this.findViewById(R.id.allianceButton);
						// Attack and alliance buttons follow attackVillages on every successful
						// tap, so tapping a land outside it disables both again.
						if (attackVillages.contains(selectedAroundId)) {
							attackButton.setEnabled(true);
							allianceButton.setEnabled(true);
						} else {
							attackButton.setEnabled(false);
							allianceButton.setEnabled(false);
						}

						// Redraw so the check moves to the newly selected land.
						invalidate();
						break;
					}
				}
                // Every event is consumed. Returning true for ACTION_DOWN is what makes Android
                // deliver the later ACTION_UP to this view.
                return true;
            }
            else {
                return true;
            }
		}

		// 点が中にあるかどうかを調べる多角形の頂点をクロックワイズにしたがう
		boolean isTapped(List<List<Integer>> aroundVillagePointList,int x, int y){
			// Ray-casting test: counts how many polygon edges a ray from (x, y) toward larger x
			// crosses, and an odd count means inside. Worked case: square
			// (0,0),(10,0),(10,10),(0,10) with point (5,5). The horizontal edges are skipped. The
			// right edge gives c = 10, which is not less than 5, and y lies strictly between 0 and
			// 10, so it counts once. The left edge gives c = 0 < 5 and is skipped. The count is 1,
			// so the point is inside.
			int flagCount=0;
			for(int i=0;i<aroundVillagePointList.size();i++){
				List<Integer> a = aroundVillagePointList.get(i);
				List<Integer> b = aroundVillagePointList.get((i+1) % aroundVillagePointList.size());
				// Horizontal edges are skipped; they would also make the division below divide by
				// zero.
				if(b.get(1).intValue() == a.get(1).intValue()) {
					continue;
				}
				// c is the x where the edge's line meets the horizontal line at y, from x =
				// ((bx-ax)*y - (ay*bx - ax*by)) / (by-ay), truncated by integer division.
				int c = ((b.get(0) - a.get(0)) * y - (a.get(1) * b.get(0) - a.get(0) * b.get(1)))/(b.get(1) - a.get(1));
				// Only crossings at or to the right of the point count, so the ray runs toward
				// larger x.
				if(c < x){
					continue;
				}
				if(a.get(0).intValue() == b.get(0).intValue()){
					// For a vertical edge the crossing counts only when y is strictly between its
					// end points. A point level with a corner gives a product of 0 and is not
					// counted.
					if((y - a.get(1))*(y - b.get(1)) >= 0){
						continue;
					}
				}else if((c - a.get(0))*(c - b.get(0)) >= 0){
					continue;
				}
				flagCount++;
			}
			if(flagCount%2 == 1){
				return true;
			}else{
				return false;
			}
		}
	}

	// 地域選択ボタンが押された時の処理
	View.OnClickListener areaListener = new View.OnClickListener() {
		public void onClick(View v) {
			List<String> areaList = new ArrayList<String>();
			// The first area is always offered; each later area needs a minimum officeRank plus
			// enough controlled or allied lands in the region before it.
			areaList.add("中部・近畿");
			SharedPreferences prefs;
			prefs = AroundVillage8Activity.this.getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
			// 許可証のランクUPに応じてリスト表示する地域が増える
			int permitRank = 0;
			// A missing officeRank key and a stored 0 both leave permitRank at 0, which offers
			// only the first area.
			if (prefs.getInt("officeRank", 0) != 0){
				permitRank = prefs.getInt("officeRank", 0);
			}
			int demonsCount = myojiSengokuUserData.getUnderControllAroundVillage();
			int alliesCount = myojiSengokuUserData.getAllianceAroundVillage();
			// Example: rank 5 with 20 controlled and 2 allied lands in the first region adds the
			// second area, because 20 + 2 reaches 22.
			if (permitRank >= 5 && demonsCount + alliesCount >= 22) {
				areaList.add("中国・四国");
			}
			demonsCount = myojiSengokuUserData.getUnderControllAroundVillage2();
			alliesCount = myojiSengokuUserData.getAllianceAroundVillage2();
			if (permitRank >= 67 && demonsCount + alliesCount >= 9) {
				areaList.add("九州");
			}
			demonsCount = myojiSengokuUserData.getUnderControllAroundVillage3();
			alliesCount = myojiSengokuUserData.getAllianceAroundVillage3();
			if (permitRank >= 157 && demonsCount + alliesCount >= 8) {
				areaList.add("琉球");
			}
			demonsCount = myojiSengokuUserData.getUnderControllAroundVillage4();
			alliesCount = myojiSengokuUserData.getAllianceAroundVillage4();
			if (permitRank >= 260 && demonsCount + alliesCount >= 1) {
				areaList.add("関東");
			}
			demonsCount = myojiSengokuUserData.getUnderControllAroundVillage5();
			alliesCount = myojiSengokuUserData.getAllianceAroundVillage5();
			if (permitRank >= 286 && demonsCount + alliesCount >= 12) {
				areaList.add("東北");
			}
			demonsCount = myojiSengokuUserData.getUnderControllAroundVillage6();
			alliesCount = myojiSengokuUserData.getAllianceAroundVillage6();
			if (permitRank >= 294 && demonsCount + alliesCount >= 9) {
				areaList.add("朝鮮");
			}
			boolean isChoukaiIn = false;
			List<Map> increaseItems = myojiSengokuUserData.getIncreaseItems();
			if (increaseItems != null) {
				for (int i = 0; i < increaseItems.size(); i++) {
					// The last area is offered only if user data lists an increase item with
					// item_id 346; every item is scanned, and a non-numeric item_id throws.
					if (Integer.parseInt(increaseItems.get(i).get("item_id").toString()) == 346) {
						isChoukaiIn = true;
					}
				}
			}
			if (permitRank >= 297 && isChoukaiIn) {
				areaList.add("台湾・明");
			}
			CharSequence[] items = new CharSequence[areaList.size()];
			ListIterator<String> iterator = areaList.listIterator();
			while (iterator.hasNext()) {
				String area = iterator.next();
				// After next(), nextIndex() - 1 is the index of the element just returned, so
				// items gets the areas in list order.
				items[iterator.nextIndex() - 1] = area;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(AroundVillage8Activity.this);
			// タイトルを設定します.
            builder.setTitle("地域を選択")
            // リスト選択時の処理を設定します.
            .setItems(
                    // 表示するリストです.
                    items,
                    // リスト選択時のリスナーを登録します.
            		// ListView をタップして選択したとき、閉じる前に呼び出されます。
                    new DialogInterface.OnClickListener() {
                // 第 1 引数にはタップされたダイアログ、
                // 第 2 引数にはタップされたアイテムのロケーションが返ります。
                public void onClick(
                        DialogInterface dialog, int which) {
                	// 台湾・明は前の地域が欠けていても台湾・明の画面へ
                	if (items[which].equals("台湾・明")) which = 7;
                	// 地域ごとの村一覧をリスト表示
                    if (which == 0) {
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillageActivity.class);
                		startActivity(intent);
                		AroundVillage8Activity.this.finish();
                    } else if (which == 1) {
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage2Activity.class);
                    	startActivity(intent);
                    	AroundVillage8Activity.this.finish();
                    } else if (which == 2) {
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage3Activity.class);
                    	startActivity(intent);
                    	AroundVillage8Activity.this.finish();
                    } else if (which == 3) {
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage4Activity.class);
                    	startActivity(intent);
                    	AroundVillage8Activity.this.finish();
                    } else if (which == 4) {
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage5Activity.class);
                    	startActivity(intent);
                    	AroundVillage8Activity.this.finish();
                    } else if (which == 5) {
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage6Activity.class);
                    	startActivity(intent);
                    	AroundVillage8Activity.this.finish();
                    } else if (which == 6) {
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage7Activity.class);
                    	startActivity(intent);
                    	AroundVillage8Activity.this.finish();
                    } else if (which == 7) {
                    	// Picking position 7 starts a fresh copy of this same activity and
                    	// finishes the current one.
                    	Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage8Activity.class);
                    	startActivity(intent);
                    	AroundVillage8Activity.this.finish();
                    }
                }
            })
            // キャンセル可能かどうか設定します.
            .setCancelable(true);
            // AlertDialog を作成します.
            AlertDialog dialog = builder.create();
            // AlertDialog を表示します.
            dialog.show();
		}
	};

	// 攻めるボタンが押された時の処理
	View.OnClickListener attackListener = new View.OnClickListener() {

		public void onClick(View v) {
			// 選択された土地のStringデータを作成
			HashMap selectedAroundMap = new HashMap(myojiSengokuData.getAroundVillage8(selectedAroundId));

			//再攻撃可能日時を計算
			int limitDay = 0;
			// 中国大陸に侵攻する場合
			if (selectedAroundId == 2) {
				List<Map> pointRecords = myojiSengokuUserData.getVillageHistory("21");
				if (pointRecords != null && pointRecords.size() >= 1) {
					// history_time is stored in milliseconds and is cut to seconds here, so both
					// sides of the difference are in seconds.
					long sqlTime = Long.parseLong(pointRecords.get(0).get("history_time").toString()) / 1000;
					long nowTime = System.currentTimeMillis() / 1000;
					// 日付差分
					limitDay = (int)((nowTime - sqlTime) / 24 / 60 / 60);
				}
				if (limitDay < 10) {
	                new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage8Activity.this, R.style.MyDialogTheme))
	                .setTitle("制圧")
	        		.setMessage("中国大陸には台湾制圧後しばらくすると行けるようになります")
	        		.setNegativeButton("OK", null)
	        		.show().setCanceledOnTouchOutside(false);
		            return;
				}
			}
			// 攻撃時に消費する稲の量
			int consumeInes = 500000;
			if (selectedAroundId == 2 || selectedAroundId == 3) {
				consumeInes = 1000000;
			} else if (selectedAroundId == 4) {
				consumeInes = 2000000;
			}

			// お知らせの時に、今攻撃したらの必要稲ポイントをカンマ区切りの文字列で取得
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			// Final copy of the cost so the anonymous OK handler can capture it.
			final int needIne = consumeInes;
			new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage8Activity.this, R.style.MyDialogTheme))
			.setTitle(selectedAroundMap.get("myoji").toString() + "を攻める")
			.setMessage("出陣には" + numberFormat.format(consumeInes) + "稲必要です。よろしいですか？")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
             // OKボタンをタップした時の処理
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// The balance is read only when OK is tapped, not when the dialog opens, so
					// the check sees the current value.
					long ines = IneCrypt.getInePoints(AroundVillage8Activity.this);
					// 稲が足りなかったときはチャージを勧める
					if (ines < needIne) {
		                new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage8Activity.this, R.style.MyDialogTheme))
		                .setTitle("お知らせ")
		        		.setMessage("稲が足りません。次回のために稲チャージしますか？")
		        		.setNegativeButton("キャンセル", null)
		        		.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
		                     // OKボタンをタップした時の処理
		        				public void onClick(DialogInterface dialog, int which) {
		        					Intent intent = new Intent(AroundVillage8Activity.this, ChargeActivity.class);
		        					startActivity(intent);
		        					AroundVillage8Activity.this.finish();
		        				}

		        		})
		        		.show().setCanceledOnTouchOutside(false);
					} else {
				        // Example: 1,200,000 rice attacking land 3 stores 200,000 as the new
				        // balance.
				        IneCrypt.setInePoints(AroundVillage8Activity.this, ines - needIne);
				        editor.commit();

				        // point_recordテーブルにinsert
				        pointRecordsInsert(ines - needIne, - needIne, "20");
				        // The rice-use history gets the same negative amount and the same new
				        // balance as the point record.
				        myojiSengokuUserData.insertIneUseHistory("9", "制圧", "", "ine0.png", - needIne, ines - needIne);

						Intent intent = new Intent(AroundVillage8Activity.this, AroundVillage8BattleActivity.class);
						// The battle screen gets the copied land row under "aroundVillageMap", and
						// this activity then finishes, so going back does not return to this map.
						intent.putExtra("aroundVillageMap", selectedAroundMap);
						startActivity(intent);
						AroundVillage8Activity.this.finish();
					}
				}
		}).show().setCanceledOnTouchOutside(false);
		}
	};
}
