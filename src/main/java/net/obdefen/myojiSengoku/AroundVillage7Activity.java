/*
 * Shows one region's village map, drawn from the static village table and the player's saved
 * records, and lets the player pick a village, pay 20,000 ine to attack it, or jump to another
 * region's screen. onCreate loads both data sets, works out which village ids may be attacked, and
 * adds an AroundVillageView to the layout. Tapping the view sets selectedAroundId, which onDraw
 * uses to place the check mark and attackListener uses to pick the target. areaListener builds the
 * list of reachable regions from the stored office rank and the villages held in earlier regions,
 * then opens the screen for the chosen one.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

/**
 * 朝鮮クラス
 * 
 * 朝鮮地域のマップと攻略状況を表示するクラス
 */
public class AroundVillage7Activity extends TemplateGameMainActivity{

	//各種データベース
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	//行動可能な城村リスト
	List<Integer> attackVillages;
	//郷リスト
	List<Map> aroundVillageList;
	//マップViewクラス
	AroundVillageView aroundVillageView;
	//選ばれた郷
	int selectedAroundId;

	
	/**
	 * クリエイトイベントハンドラ
	 * 
	 * 画面の初期表示処理を行う
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_village7);
		
		//データベースの設定
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		//プリファレンス設定
		SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

		//郷リスト取得
		aroundVillageList = myojiSengokuData.getAroundVillage7();

		//制圧数取得
		int underControllAroundVillage7 = myojiSengokuUserData.getUnderControllAroundVillage7();
		
		//タイトルメッセージ表示
		TextView titleTextView = ((TextView)this.findViewById(R.id.titleTextView));
		// The title is the family name saved in preferences (empty when none is saved), then 家,
		// then how many villages in this region the player controls.
		titleTextView.setText(sp.getString("myoji","")+"家 制圧数"+underControllAroundVillage7);

		//マップView設定
		aroundVillageView = new AroundVillageView(this);		
		LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.linearLayout);
		// The map view fills all the space the linear layout gives it, so the stored village
		// coordinates are laid over the whole area.
		linearLayout.addView(aroundVillageView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		//行動可能な地域の取得
		attackVillages = new ArrayList<Integer>();
		
		// Each village the player holds is a source: static around_kind 1, or a user row of kind 2
		// or 3. Its comma-separated attack_around_id neighbours become targets when their static
		// kind is 0 and they have no user row. For example, if held village 3 lists "4,5", village
		// 4 is static kind 0 and has no record, and village 5 has a record, then only 4 is added.
		// A neighbour reached from two sources is added twice, and contains() is unaffected by
		// that.
		for(int i = 0; i < aroundVillageList.size(); i++){
			Map aroundVillageMap = aroundVillageList.get(i);
			// The user row comes back as an empty map when the player has no record for this
			// village, so the size check comes before any get on it.
			Map targetAroundVillageMap = myojiSengokuUserData.getAroundVillage7(Integer.parseInt(aroundVillageMap.get("around_id").toString()));
			if(aroundVillageMap.get("around_kind").toString().equals("1")
					|| (targetAroundVillageMap.size() != 0 && (targetAroundVillageMap.get("around_kind").toString().equals("2") 
							|| targetAroundVillageMap.get("around_kind").toString().equals("3")))){
				String[] firstAttackAroundVillage = aroundVillageMap.get("attack_around_id").toString().split(",");
				for(int j = 0; j < firstAttackAroundVillage.length; j++){
					int firstAttackAroundVillageId = Integer.parseInt(firstAttackAroundVillage[j]);
					Map firstAttackAroundVillageMap = myojiSengokuUserData.getAroundVillage7(firstAttackAroundVillageId);

					// The neighbour's static row is found at index id - 1, so this needs the
					// region list ordered by around_id starting at 1.
					if(aroundVillageList.get(firstAttackAroundVillageId - 1).get("around_kind").toString().equals("0") 
							&& (firstAttackAroundVillageMap == null || firstAttackAroundVillageMap.size() == 0)){
						attackVillages.add(firstAttackAroundVillageId);
					}
				}
			}
		}
		// This is the same controlled count that feeds the title. Added to the allied count, it
		// tells whether the player has any foothold in this region yet.
		int underControllAroundVillageCommander = myojiSengokuUserData.getUnderControllAroundVillage7();
		int allianceCommander = myojiSengokuUserData.getAllianceAroundVillage7();
		
		// With no targets and no controlled or allied villages, village 1 becomes the only target,
		// so a fresh region always has a starting point.
		if(attackVillages.size() == 0 && underControllAroundVillageCommander + allianceCommander == 0){
			attackVillages.add(1);
		}
		
		//地域選択ボタン設定
		Button areaButton = (Button)findViewById(R.id.areaButton);
		// The attack button reads selectedAroundId when pressed, and taps on the map enable or
		// disable it.
		areaButton.setOnClickListener(areaListener);
		
		//攻撃ボタン設定
		Button attackButton = (Button)findViewById(R.id.attackButton);
		attackButton.setOnClickListener(attackListener);
		
		//メインメニュー移動ボタン設定
		ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		// The menu listeners are not declared in this class and are inherited from the superclass.
		menuMainImageButton.setOnClickListener(menuMainListener);
		
		//城に戻るメニューボタン設定
		ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);

		//ランキングメニューボタン設定
		ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);
		
		//課金メニューボタン設定
		ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);

		//操作説明メニューボタン設定
		ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
		
		//掲示板メニューボタン設定
		ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(menuBbsListener);
	}

    /**
     * onStart and onStop only pass through to the superclass; this screen keeps no resources that
     * need releasing here.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    
	@Override
    public void onStop() {
        super.onStop();
    }

	/**
	 * AroundVillageViewクラス
	 * 
	 * マップを表示するView
	 */
	public class AroundVillageView extends View{
		private SurfaceHolder holder = null;
		private Context context;
		private int width;
		private int height;
		private int adHeight;
		/**
		 * The last tap position, in the map's unscaled units, which the village corner coordinates
		 * also use.
		 */
		private float pointx;
		private float pointy;
		Paint paint;
		/**
		 * Holds DisplayMetrics.density. Drawing multiplies map coordinates by it and touch
		 * handling divides by it, so one set of stored coordinates serves every screen. At density
		 * 2.0, flag_x 100 is drawn at 200 px, and a tap at 200 px maps back to 100.
		 */
		private float scaledDensity;
		
		/**
	     * コンストラクタ
	     */
	    public AroundVillageView(Context context) {
	        super(context);
            
    		//ContextとViewの設定
    		this.context = context;
    		// The view is made focusable and asks for focus as soon as it is built.
    		setFocusable(true);
    		requestFocus();
    		this.setDrawingCacheEnabled(true);
    		paint = new Paint();
    		paint.setAntiAlias(true);
    		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    		DisplayMetrics conf = new DisplayMetrics();
    		wm.getDefaultDisplay().getMetrics(conf);
    		// Density is read once here, so later drawing and hit tests all use this one value.
    		scaledDensity = conf.density;

	    }

	    /**
	     * onDrawイベントハンドラ
	     */
	    protected void onDraw(Canvas canvas) {
	        // The try covers the whole loop, so a row that fails to parse stops the drawing of
	        // every later village in this frame; the exception is only printed.
	        try{
            	for(Map aroundVillageMap : aroundVillageList){
            		int aroundId = Integer.parseInt(aroundVillageMap.get("around_id").toString());
            		// The user record is queried for each village on every redraw, so saved
            		// changes show up at the next invalidate.
            		Map targetAroundVillageMap = myojiSengokuUserData.getAroundVillage7(aroundId);
            		// The checks run in priority order, and each branch ends the iteration. The
            		// selected village shows the check mark instead of its ownership flag.
            		// selectedAroundId is 0 until the first tap, so no check is drawn at first.
            		if(selectedAroundId == aroundId){
            			int x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
            			int y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
                        Bitmap checkbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check);
                        canvas.drawBitmap(checkbitmap, x*scaledDensity, y*scaledDensity, paint);
                        continue;
            		}
                    // Static kind 1 draws flag1 without looking at the user record. Villages with
                    // no matching case draw nothing.
                    if(aroundVillageMap.get("around_kind").toString().equals("1")){
            			//土地所有
            			int x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
            			int y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
                        Bitmap flag1bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
                        canvas.drawBitmap(flag1bitmap, x*scaledDensity, y*scaledDensity, paint);
                        continue;
            		}
            		// A missing or empty user row means no alliance or control, so no flag is
            		// drawn.
            		if(targetAroundVillageMap != null && targetAroundVillageMap.size() != 0){
            			if(targetAroundVillageMap.get("around_kind").toString().equals("2")){
                			//同盟
                			int x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
                			int y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
                            Bitmap flag2bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
                            canvas.drawBitmap(flag2bitmap, x*scaledDensity, y*scaledDensity, paint);
                            continue;
            			}
                		if(targetAroundVillageMap.get("around_kind").toString().equals("3")){
                			//支配
                			int x = Integer.parseInt(aroundVillageMap.get("flag_x").toString());
                			int y = Integer.parseInt(aroundVillageMap.get("flag_y").toString());
                            Bitmap flag3bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
                            canvas.drawBitmap(flag3bitmap, x*scaledDensity, y*scaledDensity, paint);
                		}
            		}
	            }
	        } catch(Exception e){
	            e.printStackTrace();
	        }
	    }

	    /**
	     * onTouchEventイベントハンドラ
	     */
	    public boolean onTouchEvent(MotionEvent event) {
	    	// Only the finger lift selects a village, so one tap changes the selection once and
	    	// not on every move event.
	    	if(event.getAction()==MotionEvent.ACTION_UP) {

	            //対象座標の登録
	            pointx = (event.getX())/scaledDensity;
	            pointy = (event.getY())/scaledDensity;
            
	            SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);

	            // Villages are tested in list order, and the first polygon that contains the point
	            // wins; the break keeps overlapping shapes from selecting twice.
	            for(int index = 0; index < aroundVillageList.size(); index++){
	            	Map villageMap = aroundVillageList.get(index);
		            // The four corners come from eight columns of the static row and form the
		            // polygon passed to isTapped.
		            if(isTapped(Arrays.asList(Arrays.asList(Integer.parseInt(villageMap.get("top_left_x").toString()),Integer.parseInt(villageMap.get("top_left_y").toString())),
						Arrays.asList(Integer.parseInt(villageMap.get("top_right_x").toString()),Integer.parseInt(villageMap.get("top_right_y").toString())),
						Arrays.asList(Integer.parseInt(villageMap.get("bottom_right_x").toString()),Integer.parseInt(villageMap.get("bottom_right_y").toString())),
						Arrays.asList(Integer.parseInt(villageMap.get("bottom_left_x").toString()),Integer.parseInt(villageMap.get("bottom_left_y").toString()))),
						(int)pointx,  (int)pointy)){
		            	//選択した城をセット
		            	selectedAroundId = Integer.parseInt(villageMap.get("around_id").toString());
		            	
		            	//城名の表示
		            	TextView selectedVillageTextView = (TextView)AroundVillage7Activity.this.findViewById(R.id.selectedVillageTextView);
		            	// The player's own village shows the family name saved in preferences; any
		            	// other village shows the myoji column from its static row.
		            	if(villageMap.get("around_kind").toString().equals("1")){
		                	selectedVillageTextView.setText(sp.getString("myoji","") + " (" + villageMap.get("country_name").toString() + ")");
		            	}else{
		                	selectedVillageTextView.setText(villageMap.get("myoji") + " (" + villageMap.get("country_name").toString() + ")");
		            	}

		            	//城主影絵の表示
		            	try{
			            	Map aroundVillageMap = myojiSengokuUserData.getAroundVillage7(selectedAroundId);
			            	// Villages the player has not allied with or controlled (no user row,
			            	// or a kind other than 2 or 3) show a silhouette; kinds 2 and 3 show
			            	// the commander image. The asset name ends with the id, so village 4
			            	// loads aroundVillageEnemySilhouette7_4.png.
			            	if(aroundVillageMap == null || aroundVillageMap.isEmpty() || (!aroundVillageMap.get("around_kind").toString().equals("2") && !aroundVillageMap.get("around_kind").toString().equals("3"))){
			                    ImageView imageView = (ImageView)AroundVillage7Activity.this.findViewById(R.id.silhouetteImageView);
			                    // If the asset is missing, open throws, the catch prints it, and
			                    // the image view keeps its previous picture.
			                    InputStream is = getResources().getAssets().open("commanderSilhouette7/aroundVillageEnemySilhouette7_" + selectedAroundId + ".png");
			                    Bitmap bmp = BitmapFactory.decodeStream(is);
								// bmp is still held in a local, so get() returns that bitmap here.
								SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bmp);
			                    imageView.setImageBitmap(ref.get());
			                    is.close();			            		
			            	}else{
			                    ImageView imageView = (ImageView)AroundVillage7Activity.this.findViewById(R.id.silhouetteImageView);
			                    InputStream is = getResources().getAssets().open("commander7/aroundVillageEnemy7_" + selectedAroundId + ".png");
			                    Bitmap bmp = BitmapFactory.decodeStream(is);
								SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bmp);
			                    imageView.setImageBitmap(ref.get());
			                    is.close();			            		
			            	}
		            	}catch(Exception e){
		            		e.printStackTrace();
		            	}
		            	
		            	//城攻撃ボタンの使用可否
		            	Button attackButton = (Button)AroundVillage7Activity.this.findViewById(R.id.attackButton);
		            	Button allianceButton = (Button)AroundVillage7Activity.this.findViewById(R.id.allianceButton);
		            	// The attack and alliance buttons are always enabled or disabled together,
		            	// and only for ids in the target list built in onCreate.
		            	if(attackVillages.contains(selectedAroundId)){
		            		attackButton.setEnabled(true);
		            		allianceButton.setEnabled(true);
		            	}else{
		            		attackButton.setEnabled(false);
		            		allianceButton.setEnabled(false);
		            	}

		            	//再描画の実行
		            	this.invalidate();
		            	
		            	// Stops after the first matching village, so the selection and text
		            	// reflect a single village.
		            	break;
		            }	            
	            }
	        }
	        // Returning true for every action, ACTION_DOWN included, keeps the gesture coming to
	        // this view, which is what lets ACTION_UP arrive at all.
	        return true;
	    }
	    
	    /**
	     * タップ判定を行う
	     */
	    boolean isTapped(List<List<Integer>> points, int x, int y) {
	        // Even-odd ray test. It counts the edges that the horizontal line through the point
	        // crosses at or to the right of x, and an odd count means inside. For the square
	        // (0,0),(10,0),(10,10),(0,10) and the point (5,5), the right edge crosses at ox 10
	        // (counted), the left edge at ox 0 (below x, skipped), and the horizontal edges are
	        // skipped, so the result is true.
	        boolean result = false;
	        int i = 0;
	        for (List<Integer> p0 : points) {
	            // Incrementing before the lookup makes i point at the vertex after p0.
	            ++i;
	            // The modulo joins the last vertex back to the first, closing the polygon. The
	            // corners arrive in the order top-left, top-right, bottom-right, bottom-left, so
	            // the edges are walked around the outline.
	            final List<Integer> p1 = points.get(i % points.size());
	            // 水平な辺は判定しない
	            if (p1.get(1).intValue() == p0.get(1).intValue()) {
	                continue;
	            }
	            // 選択した点がp0とp1を含む直線の左側に存在することが必要
	            int ox = ((p1.get(0) - p0.get(0)) * y - p0.get(1) * p1.get(0) + p0.get(0) * p1.get(1)) / (p1.get(1) - p0.get(1));
	            if (ox < x) {
	                continue;
	            }
	            // On a vertical edge, ox equals both endpoint x values, so the product test on x
	            // would always be 0 and skip the edge. The y range is checked instead: at y 5 on
	            // (10,0)→(10,10), (5-0)*(5-10) = -25, so the edge counts.
	            if (p0.get(0).intValue() == p1.get(0).intValue()){
	                //yがp0とp1の間に無い場合は数えない
	                if((y - p0.get(1)) * (y - p1.get(1)) >= 0){
	                    continue;
	                }
	            }else{
	                //交点がp0とp1の間に無い場合は数えない
	                if((ox - p0.get(0)) * (ox - p1.get(0)) >= 0){
	                    // The product is negative only when ox lies strictly between the endpoint
	                    // x values; a crossing exactly at an endpoint's x is not counted.
	                    continue;
	                }
	            }
	            // Each counted crossing flips inside and outside.
	            result = !result;
	        }
	        return result;
	    }
	}

	//行動ボタンリスナー
	View.OnClickListener attackListener = new View.OnClickListener(){
        public void onClick(View v){
    		// The static row of the selected village is copied into a HashMap so it can travel as
    		// a Serializable intent extra.
    		Map aroundVillageMap = new HashMap(myojiSengokuData.getAroundVillage7(selectedAroundId));
        	//攻撃可否判定
    		new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage7Activity.this, R.style.MyDialogTheme))
            .setTitle(aroundVillageMap.get("myoji").toString()+"を攻める")
            .setMessage("出陣には20,000稲必要です。よろしいですか？")
            .setNegativeButton("キャンセル", null)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	SharedPreferences.Editor editor = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE).edit();
                    // The balance is read through IneCrypt. Below 20,000 no ine is taken and a
                    // charge prompt is shown: 15,000 leads to the prompt, and 25,000 is reduced to
                    // 5,000.
                    long ineMaidCharacters = IneCrypt.getInePoints(AroundVillage7Activity.this);
                	if(ineMaidCharacters < 20000){
                		//課金メッセージ
                		new AlertDialog.Builder(new ContextThemeWrapper((AroundVillage7Activity)AroundVillage7Activity.this, R.style.MyDialogTheme))
                		.setTitle("お知らせ")
                		.setMessage("稲が足りません。次回のために稲チャージしますか？")
                		.setNegativeButton("キャンセル", null)
                		.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
	                		@Override
	                		public void onClick(DialogInterface dialog, int which) {
	                			//課金画面に遷移
	                			Intent intent = new Intent(AroundVillage7Activity.this, ChargeActivity.class);
	                			AroundVillage7Activity.this.startActivity(intent);
	                			// This screen is finished after the charge screen starts, so going
	                			// back does not return here.
	                			finish();
	                		}
                		}).show().setCanceledOnTouchOutside(false);
                	}else{
                    	//所持稲の減算
                    	ineMaidCharacters = ineMaidCharacters - 20000;
                		// The reduced balance is saved before the two history records are written,
                		// and each record gets -20,000 and the new balance.
                		IneCrypt.setInePoints(AroundVillage7Activity.this, ineMaidCharacters);
                	    editor.commit();

                	    //履歴の登録
                    	pointRecordsInsert(ineMaidCharacters, -20000L, "20");
                    	
                    	//稲利用情報の登録
                    	myojiSengokuUserData.insertIneUseHistory("9", "制圧", "", "ine0.png", -20000L, ineMaidCharacters);
                		
                		//バトル画面に遷移
                    	Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage7BattleActivity.class);
                        // The cast matches the HashMap copy made when the dialog opened, so the
                        // battle screen gets the full static row.
                        intent.putExtra("aroundVillageMap", (HashMap<String, Object>)aroundVillageMap);
                		startActivity(intent);
                		// Finishing here means the paid attack cannot be started again by
                		// returning to this screen.
                		finish();
                	}
                }
            }).show().setCanceledOnTouchOutside(false);
        }
    };

	//地域選択ボタンリスナー
	View.OnClickListener areaListener = new View.OnClickListener(){
        public void onClick(View v){
            //選択リストの用意
            int herorankajustedValue = 0;
            
            // officeRank defaults to 0, and at 0 only the first region is listed.
            SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
            //官職があれば補正値を設定
            if(sp.getInt("officeRank", 0)!= 0){
            	herorankajustedValue = sp.getInt("officeRank", 0);
            }
            
            List<String> areaList = new ArrayList<String>();
            areaList.add("中部・近畿");
            
            int underControllAroundVillage = myojiSengokuUserData.getUnderControllAroundVillage();
            int allianceAroundVillage = myojiSengokuUserData.getAllianceAroundVillage();
            // Each later region needs a minimum office rank and enough controlled plus allied
            // villages in the region before it. For example, rank 5 with 22 such villages in 中部・近畿
            // adds 中国・四国. Each check stands alone, so a later region can appear while an earlier
            // one is missing.
            if(herorankajustedValue >= 5 && underControllAroundVillage + allianceAroundVillage >= 22){
	            areaList.add("中国・四国");
            }
            int underControllAroundVillage2 = myojiSengokuUserData.getUnderControllAroundVillage2();
            int allianceAroundVillage2 = myojiSengokuUserData.getAllianceAroundVillage2();
            if(herorankajustedValue >= 67 && underControllAroundVillage2 + allianceAroundVillage2 >= 9 ){
	            areaList.add("九州");
            }
            int underControllAroundVillage3 = myojiSengokuUserData.getUnderControllAroundVillage3();
            int allianceAroundVillage3 = myojiSengokuUserData.getAllianceAroundVillage3();
            if(herorankajustedValue >= 157 && underControllAroundVillage3 + allianceAroundVillage3 >= 8 ){
	            areaList.add("琉球");
            }
            
            int underControllAroundVillage4 = myojiSengokuUserData.getUnderControllAroundVillage4();
            int allianceAroundVillage4 = myojiSengokuUserData.getAllianceAroundVillage4();
            if(herorankajustedValue >= 260 && underControllAroundVillage4 + allianceAroundVillage4 >= 1 ){
	            areaList.add("関東");
            }
            int underControllAroundVillage5 = myojiSengokuUserData.getUnderControllAroundVillage5();
            int allianceAroundVillage5 = myojiSengokuUserData.getAllianceAroundVillage5();
            if(herorankajustedValue >= 286 && underControllAroundVillage5 + allianceAroundVillage5 >= 12 ){
	            areaList.add("東北");
            }
            int underControllAroundVillage6 = myojiSengokuUserData.getUnderControllAroundVillage6();
            int allianceAroundVillage6 = myojiSengokuUserData.getAllianceAroundVillage6();
            if(herorankajustedValue >= 294 && underControllAroundVillage6 + allianceAroundVillage6 >= 9 ){
	            areaList.add("朝鮮");
            }
            //台湾・明
            int checkTaiwanMing = 0;
            //アイテム(346)
            List<Map> itemList = myojiSengokuUserData.getIncreaseItems();
            if(itemList != null){
            	//アイテム346の所持確認
            	for(int i = 0; i < itemList.size(); i++){
                	int itemId = Integer.parseInt(itemList.get(i).get("item_id").toString());
                	if(itemId == 346){
                		checkTaiwanMing =1;
                	}
            	}
            }
            if(herorankajustedValue >= 297 && checkTaiwanMing != 0){
	            areaList.add("台湾・明");
            }
            
            CharSequence[] items = new CharSequence[areaList.size()];
            for (ListIterator<String> iterator = areaList.listIterator(); iterator.hasNext();) {
            	String array = iterator.next();
            	// nextIndex() - 1 is the position of the element next() just returned, so the
            	// array keeps the list order.
            	items[iterator.nextIndex() - 1] = array;
			}
            
            
            // AlertDialog生成
            AlertDialog.Builder alertDialog01 = new AlertDialog.Builder(AroundVillage7Activity.this);
            // A choice is matched by its position in the list. That position equals the fixed
            // region order only when every earlier region is present; 台湾・明 alone is remapped by
            // its text.
            alertDialog01.setTitle("地域を選択")
                         .setItems(items, new AlertDialog.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 //台湾・明は前の地域が欠けていても台湾・明の画面へ
                                 if(items[which].equals("台湾・明")) which = 7;
                                 //タップしたアイテム番号により処理を変える
                            	 if(which == 0){
                            		 //近畿・中部ボタンをタップした場合の処理
                					//画面移動
                            		 Intent intent = new Intent(AroundVillage7Activity.this, AroundVillageActivity.class);
                				    // Each choice starts the chosen region's screen and finishes
                				    // this one, so region screens do not pile up on the back
                				    // stack.
                				    startActivity(intent);
                				    finish();
                            	 }else if(which == 1){
                            		 //中国・四国ボタンをタップした場合の処理
                 					//画面移動
                            		 Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage2Activity.class);
                                   	 startActivity(intent);
                                   	 finish();
                            	 }else if(which == 2){
                            		 //九州ボタンをタップした場合の処理
                 					//画面移動
                            		 Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage3Activity.class);
                                   	 startActivity(intent);
                                   	 finish();
                            	 }else if(which == 3){
                            		 //琉球ボタンをタップした場合の処理
                 					//画面移動
                            		 Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage4Activity.class);
                                   	 startActivity(intent);
                                   	 finish();
                            	 }else if(which == 4){
                            		 //関東ボタンをタップした場合の処理
                 					//画面移動
                            		 Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage5Activity.class);
                                   	 startActivity(intent);
                                   	 finish();
                            	 }else if(which == 5){
                            		 //東北ボタンをタップした場合の処理
                 					//画面移動
                            		 Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage6Activity.class);
                                   	 startActivity(intent);
                                   	 finish();
                            	 }else if(which == 6){
                            		 //朝鮮ボタンをタップした場合の処理
                    					//画面移動
                    		    Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage7Activity.class);
                                startActivity(intent);
                                finish();
                            	 }else if(which == 7){
                                	 //台湾・明ボタンをタップした場合の処理
                                	 //画面移動
  							    Intent intent = new Intent(AroundVillage7Activity.this, AroundVillage8Activity.class);
  		                        // Reached through the text remap, so 台湾・明 always opens
  		                        // AroundVillage8Activity whatever its list position.
  		                        startActivity(intent);
  		                        finish();
                            	 }
 							}
                         })
                         .setCancelable(true);
            // AlertDialogの表示
            AlertDialog alert = alertDialog01.create();
            // The dialog can be cancelled, and cancelling leaves the current screen as it is.
            alert.show();
        }
    };

}
