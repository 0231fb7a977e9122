package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.obdefen.util.widget.BothScrollView;

public class VillageActivity extends TemplateGameMainActivity {
	VillageView villageView;
	int mapNo = 1;
	int mapSize;
	List<Map> buildings;
	MyojiSengokuUserData myojiSengokuUserData;
	MediaPlayer shortSound;
	public Map purchaseBuilding = null;
	public Map movingBuilding = null;
	boolean moving = false;
	boolean breaking = false;
	/** 建物のビットマップを保持するマップ */
	public Map<Integer, Bitmap> buildingBitmapMap = new HashMap<Integer, Bitmap>();

	public class VillageView extends View {
		private float mLastMotionX ;
		private float mLastMotionY ;
		private float scaledDensity;
		Paint paint;
		private float pointx;
		private float pointy;
		private SurfaceHolder holder = null;
	    private boolean mIsBeingDragged = false;
	    private int mActivePointerId = INVALID_POINTER;
	    private static final int INVALID_POINTER = -1;
	    private int adHeight;
	    private int width;
	    private int height;
	    private Context context;

		public VillageView(Context context) {
			super(context);

			// フォーカスを取得する
			this.context = context;
			setFocusable(true);
			requestFocus();

			setDrawingCacheEnabled(false);
			paint = new Paint();
			paint.setAntiAlias(true);
	        WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);
	        scaledDensity = metrics.density;
		}

		// 画面描画
		@Override
		protected void onDraw(Canvas c) {
			super.onDraw(c);

			try {
				WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				if (metrics.density != 0.0f) {
					scaledDensity = metrics.density;
				}
				int i, o;
				int sx, sy;
				int drawX, drawY;

				sx = mapSize;
				sy = mapSize;
				// The first tile of row 0 sits at the top of the diamond, (mapSize-1)*32 dp from
				// the left edge. Later rows step left from there.
				drawX = (int) ((mapSize - 1) * 32 * scaledDensity);
				drawY = 0;
				for (i = 0; i < sy; i++) {
					for (o = 0; o < sx; o++) {
						Bitmap bmp = null;
						Map buildingData = getBuilding(o, i);
						if (buildingData == null) {
							// 建設中ならプレビュー
							if (purchaseBuilding != null
									&& purchaseBuilding.get("buildingX") != null
									&& purchaseBuilding.get("buildingY") != null
									&& Integer.parseInt(purchaseBuilding.get("buildingX").toString()) == o
									&& Integer.parseInt(purchaseBuilding.get("buildingY").toString()) == i) {
								// Each item_id is decoded from assets only once and then served
								// from buildingBitmapMap on every redraw.
								if (buildingBitmapMap.get(new Integer(purchaseBuilding.get("item_id").toString())) != null) {
									bmp = buildingBitmapMap.get(new Integer(purchaseBuilding.get("item_id").toString()));
								} else {
									AssetManager am = getResources().getAssets();
									InputStream is;
									is = am.open("item/4/" + purchaseBuilding.get("item_image").toString());
									bmp = BitmapFactory.decodeStream(is);
									buildingBitmapMap.put(new Integer(purchaseBuilding.get("item_id").toString()), bmp);
									is.close();
								}
							// 移動中ならプレビュー
							} else if (movingBuilding != null
									&& movingBuilding.get("buildingX") != null
									&& movingBuilding.get("buildingY") != null
									&& Integer.parseInt(movingBuilding.get("buildingX").toString()) == o
									&& Integer.parseInt(movingBuilding.get("buildingY").toString()) == i) {
								if (buildingBitmapMap.get(new Integer(movingBuilding.get("item_id").toString())) != null) {
									bmp = buildingBitmapMap.get(new Integer(movingBuilding.get("item_id").toString()));
								} else {
									AssetManager am = getResources().getAssets();
									InputStream is;
									is = am.open("item/4/" + movingBuilding.get("item_image").toString());
									bmp = BitmapFactory.decodeStream(is);
									buildingBitmapMap.put(new Integer(movingBuilding.get("item_id").toString()), bmp);
									is.close();
								}
							} else {
								// 何も建っていない場合の表示
								bmp = buildingBitmapMap.get(0);
							}
						} else {
							if (buildingBitmapMap.get(new Integer(buildingData.get("item_id").toString())) != null) {
								bmp = buildingBitmapMap.get(new Integer(buildingData.get("item_id").toString()));
							} else {
								AssetManager am = getResources().getAssets();
								InputStream is;
								is = am.open("item/4/" + buildingData.get("item_image").toString());
								bmp = BitmapFactory.decodeStream(is);
								buildingBitmapMap.put(new Integer(buildingData.get("item_id").toString()), bmp);
								is.close();
							}
						}
						c.drawBitmap(
								bmp,
								new Rect(0, 0, bmp.getWidth() - 1, bmp.getHeight() - 1),
								new RectF(drawX, drawY, drawX + bmp.getWidth() * scaledDensity / 2, drawY + bmp.getHeight() * scaledDensity / 2),
								paint);
						if ((o + 1) % mapSize == 0) {
							// Bring drawX and drawY back to the start of the next row. (o +
							// mapSize*i + 1)/mapSize is integer division and equals i+1 here, so
							// each row starts 32 dp further left and 16 dp lower. With mapSize 4
							// and a density of 1, row 1 starts at x 64, y 16.
							drawX = (int) ((mapSize - 1) * 32 * scaledDensity) - (int) ((o + mapSize * i + 1) / mapSize * 32 * scaledDensity);
							drawY = (int) ((o + mapSize * i + 1) / mapSize * 16 * scaledDensity);
						} else {
							// Within a row each tile steps 32 dp right and 16 dp down, which gives
							// the 2:1 isometric diamond layout that onTouchEvent's hit test
							// assumes.
							drawX += (int) (32 * scaledDensity);
							drawY += (int) (16 * scaledDensity);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Each tile takes 64 dp of width and the diamond takes (mapSize+1)*32 dp of height.
			// The view never gets smaller than its current size, so it fills the scroll view.
			int width = (int) (mapSize * 64 * scaledDensity);
			int height = (int) ((mapSize + 1) * 32 * scaledDensity);
			if (width < getWidth()) {
				width = getWidth();
			}
			if (height < getHeight()) {
				height = getHeight();
			}
			super.onMeasure(
					View.MeasureSpec.makeMeasureSpec(width,
							View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height,
							View.MeasureSpec.EXACTLY));
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int sw = metrics.widthPixels;
			BothScrollView sv = (BothScrollView) VillageActivity.this.findViewById(R.id.scrollView);
			// Centre the horizontal scroll on the map. This runs on every measure pass, so any
			// remeasure resets the user's scroll position.
			sv.scrollTo(villageView.getWidth() / 2 - sw / 2, 0);

		}

		/**
		 * タッチイベント
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Convert to dp so the hit test below works in the same units as the drawing
				// steps.
				pointx = event.getX() / scaledDensity;
				pointy = event.getY() / scaledDensity;

				// Only one mode acts per tap, in this order of precedence: placing a purchase,
				// then demolishing, then moving.
				if (purchaseBuilding != null && purchaseBuilding.size() != 0) {
					for (int i = 0; i < mapSize; i++) {
						for (int o = 0; o < mapSize; o++) {
							// One pair of diagonal bands of slope -0.5 and +0.5 marks out a single
							// diamond. The o band runs down-right and the i band runs down-left,
							// matching the drawing offsets in onDraw. The first matching tile
							// consumes the touch.
							if (pointy > pointx * -0.5f + mapSize * 16 + 32 + o * 32
									&& pointy < pointx * -0.5f + mapSize * 16 + 32 + 32 + 32 * o) {
								if (pointy > pointx * 0.5f + 32 - 16 * mapSize + i * 32
										&& pointy < pointx * 0.5f + 32 - 16 * mapSize + 32 + i * 32) {
									// An occupied tile is ignored for placement but still consumes
									// the touch.
									if (getBuilding(o, i) == null) {
										purchaseBuilding.put("buildingX", o);
										purchaseBuilding.put("buildingY", i);
										invalidate();
									}
									return true;
								}
							}
						}
					}
				} else if (breaking) {
					for (int i = 0; i < mapSize; i++) {
						for (int o = 0; o < mapSize; o++) {
							if (pointy > pointx * -0.5f + mapSize * 16 + 32 + o * 32
									&& pointy < pointx * -0.5f + mapSize * 16 + 32 + 32 + 32 * o) {
								if (pointy > pointx * 0.5f + 32 - 16 * mapSize + i * 32
										&& pointy < pointx * 0.5f + 32 - 16 * mapSize + 32 + i * 32) {
									final Map buildingData = getBuilding(o, i);
									if (buildingData != null) {
										final int position_x = o;
										final int position_y = i;
										// Demolition takes an explicit confirmation that can't be
										// dismissed by tapping outside. Its position is captured
										// in final locals for the listener.
										new AlertDialog
												.Builder(new ContextThemeWrapper(VillageActivity.this,R.style.MyDialogTheme))
												.setCancelable(false)
												.setTitle(
														buildingData.get("item_name")
																.toString())
												.setMessage(
														buildingData.get("item_name")
																.toString()
																+ "を壊しますか？")
												.setNegativeButton("キャンセル", null)
												.setPositiveButton("壊す", new DialogInterface.OnClickListener(){
													public void onClick(DialogInterface dialog, int whichButton){
														// Map 1 and the other map keep separate building
														// stores, so delete, reload and move have to use the
														// one that matches mapNo.
														if (mapNo == 1) {
															myojiSengokuUserData.deleteBuilding(position_x, position_y);
														} else {
															myojiSengokuUserData.deleteBuilding2(position_x, position_y);
														}
														SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
														AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
														audioManager.getRingerMode();
														if (shortSound != null) {
															if (sharedPref.getString("music", "1").equals("1") ) {
																try {
																	shortSound.start();
																	shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
																		public void onCompletion(MediaPlayer arg0) {
																		}
																	});
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}

														// Reload the list after deleting so getBuilding no
														// longer finds the removed tile.
														if (mapNo == 1) {
															buildings = myojiSengokuUserData
																	.getBuilding();
														} else {
															buildings = myojiSengokuUserData
																	.getBuilding2();
														}
														// Leave demolish mode after one building.
														breaking = false;
														TextView putTxtVw = (TextView) VillageActivity.this.findViewById(R.id.putTextView);
														putTxtVw.setVisibility(TextView.INVISIBLE);
														VillageView.this.invalidate();
													}})
												.show()
												.setCanceledOnTouchOutside(false);
									}
									return true;
								}
							}
						}
					}
				} else if (moving) {
					for (int i = 0; i < mapSize; i++) {
						for (int o = 0; o < mapSize; o++) {
							if (pointy > pointx * -0.5f + mapSize * 16 + 32 + o * 32
									&& pointy < pointx * -0.5f + mapSize * 16 + 32 + 32 + 32 * o) {
								if (pointy > pointx * 0.5f + 32 - 16 * mapSize + i * 32
										&& pointy < pointx * 0.5f + 32 - 16 * mapSize + 32 + i * 32) {
									Map buildingData = getBuilding(o, i);
									// The first tap picks the building to move. Later taps only
									// move its preview position, and nothing is saved here;
									// putButton handles that. The map is tagged with mapNo so that
									// is saved to the right map.
									if (buildingData != null && movingBuilding == null) {
										movingBuilding = buildingData;
										movingBuilding.put("mapNo", mapNo);
										TextView txtView = (TextView) VillageActivity.this.findViewById(R.id.putTextView);
										txtView.setText("※移動したい場所(空き地)をタップして「ここに建てる」を押してください");
										txtView.setVisibility(TextView.VISIBLE);
										Button putButton = (Button) VillageActivity.this.findViewById(R.id.putButton);
										putButton.setVisibility(Button.VISIBLE);
										Button backButton = (Button) VillageActivity.this.findViewById(R.id.backButton);
										backButton.setVisibility(Button.VISIBLE);
									} else if (movingBuilding != null) {
										// The preview may sit on an occupied tile. Only empty
										// tiles draw movingBuilding.
										movingBuilding.put("buildingX", o);
										movingBuilding.put("buildingY", i);
										invalidate();
									}
									return true;
								}
							}
						}
					}
				}
			}

			// Every event is consumed, so the view keeps receiving the rest of the touch sequence.
			return true;
		}
		@Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();

	        // ハードウェアアクセラレータを無効にする
	        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	}

	public class EvalListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			switch(whichButton){
				// Only the positive button opens the store page. Any other button does nothing.
				case DialogInterface.BUTTON_POSITIVE:
					final Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					break;
			}
		}
	}
}
