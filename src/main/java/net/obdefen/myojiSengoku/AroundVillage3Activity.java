/*
 * Shows one region's map of surrounding villages and lets the player pick a village to attack,
 * ally with, or look up. onCreate loads the static village rows and the player's saved state from
 * two SQLite-backed singletons, works out which villages may be attacked, and adds a custom view
 * that draws flags and turns taps into a selection. The tap handler stores selectedAroundId, which
 * the attack, alliance and castle listeners later read, so those buttons depend on a tap having
 * landed on a village first. Attack and alliance deduct points, record the spend and hand the
 * chosen village row to a follow-up activity, while the area button switches to another region's
 * screen.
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
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

public class AroundVillage3Activity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData = null;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData = null;
	SQLiteDatabase myojiSengokuUserDataDb;
    /**
     * Static village rows in list order; onCreate looks targets up by position around_id - 1, so
     * row n-1 is expected to hold around_id n.
     */
    List<Map> aroundVillageList;
    /**
     * Ids the player may attack or ally with, built once in onCreate and checked on each tap; an
     * id can appear twice when two held villages share a neighbour, which contains() tolerates.
     */
    List<Integer> attackVillages;
    AroundVillageView aroundVillageView;
    /**
     * Id of the tapped village; it stays at the int default 0 until a tap hits a polygon, and the
     * attack, alliance and castle listeners fetch their village row with it.
     */
    int selectedAroundId;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_village3);

        //MyojiSengokuData init
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

        //MyojiSengokuUserData init
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
        
        //SharedPreferences
        SharedPreferences prefs = this.getSharedPreferences(
            getText(R.string.prefs_name).toString(),
            MODE_PRIVATE
        );
        
        aroundVillageList = myojiSengokuData.getAroundVillage3();
        // Count of villages the player controls in this region's user data, shown in the title
        // next to the family name read from preferences.
        int underControllAroundVillage = myojiSengokuUserData.getUnderControllAroundVillage3();

        TextView titleTextView = (TextView)this.findViewById(R.id.titleTextView);
        String titleStr = prefs.getString("myoji", "");
        titleTextView.setText(titleStr + "家 制圧数" + underControllAroundVillage);

        aroundVillageView = new AroundVillageView(this);
        LinearLayout mainLinearLayout = (LinearLayout)this.findViewById(R.id.linearLayout);
        mainLinearLayout.addView(aroundVillageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        // Filled only here, so the attackable set reflects the state at screen creation; it is
        // rebuilt only when the activity is created again.
        attackVillages = new ArrayList<Integer>();
        
        //攻撃可能な村の取得
        for(int i=0; i < aroundVillageList.size(); i++) {
        	// Each static row is paired with the player's own record for the same around_id; an
        	// empty map means the player holds nothing there.
        	Map aroundVillage = aroundVillageList.get(i);
        	Map aroundVillageUser = myojiSengokuUserData.getAroundVillage3(Integer.parseInt(aroundVillage.get("around_id").toString()));
        	// A village acts as a base for attacks when it is the player's home (static kind "1")
        	// or the player holds it as controlled ("2") or allied ("3").
        	if(
        		aroundVillage.get("around_kind").toString().equals("1") ||
        		(
        			aroundVillageUser.size() != 0 &&
        			(
        				aroundVillageUser.get("around_kind").toString().equals("2") ||
        				aroundVillageUser.get("around_kind").toString().equals("3")
					)
				)
			) {
        		String str = aroundVillage.get("attack_around_id").toString();
        		// attack_around_id is a comma-separated id list; for example "3,5" yields
        		// neighbours 3 and 5, each parsed with Integer.parseInt, so a blank or non-numeric
        		// entry throws.
        		String[] strArray = str.split(",");
				
				for(int j=0; j < strArray.length; j++) {
					int aroundId = Integer.parseInt(strArray[j]);
					Map innerAroundVillageUser = myojiSengokuUserData.getAroundVillage3(aroundId); 
					// Looked up by list position rather than by id, relying on the row order
					// described on aroundVillageList.
					Map targetAroundVillage = aroundVillageList.get(aroundId - 1);  			         		
		        	// A neighbour joins the set only if it is neutral in static data (kind "0")
		        	// and the player has no record for it yet, so held villages are never offered
		        	// again.
		        	if(
		        		targetAroundVillage.get("around_kind").toString().equals("0") 
		        		&&
		        		(
		        			innerAroundVillageUser == null ||
		        			innerAroundVillageUser.size() == 0
	        			)
		        	)
		        		attackVillages.add(Integer.valueOf(aroundId));
				}
        	}
        }
        
        // まだ誰も制圧・同盟していなかったら攻撃はID=1だけ可能
        int aroundControllCount = myojiSengokuUserData.getUnderControllAroundVillage3();
        int aroundAllianceCount = myojiSengokuUserData.getAllianceAroundVillage3();
        // Fallback for a fresh game: with no bases and no controlled or allied village, village 1
        // is the only target, so the player always has a starting move.
        if(attackVillages.size() == 0 && aroundControllCount + aroundAllianceCount == 0)
        	attackVillages.add(Integer.valueOf(1));
        
        
        //Button
        Button areaButton = (Button)this.findViewById(R.id.areaButton);
        // The listeners are instance fields, initialised at construction before onCreate runs, so
        // they are non-null when assigned here.
        areaButton.setOnClickListener(areaListener);
        
        Button allianceButton = (Button)this.findViewById(R.id.allianceButton);
        allianceButton.setOnClickListener(allianceListener);

        Button attackButton = (Button)this.findViewById(R.id.attackButton);
        attackButton.setOnClickListener(attackListener);
        
        Button oshiroButton = (Button)this.findViewById(R.id.oshiroButton);
        oshiroButton.setOnClickListener(oshiroListener);

        // menuMainListener and the other menu listeners are not declared in this class and come
        // from TemplateGameMainActivity.
        ImageButton mainImageButton = (ImageButton)this.findViewById(R.id.menuMainImageButton);
        mainImageButton.setOnClickListener(menuMainListener);

        ImageButton villageImageButton = (ImageButton)this.findViewById(R.id.menuVillageImageButton);
        villageImageButton.setOnClickListener(menuVillageListener);

        ImageButton rankingImageButton = (ImageButton)this.findViewById(R.id.menuRankingImageButton);
        rankingImageButton.setOnClickListener(menuRankingListener);

        ImageButton chargeImageButton = (ImageButton)this.findViewById(R.id.menuChargeImageButton);
        chargeImageButton.setOnClickListener(menuChargeListener);

        ImageButton howToUseImageButton = (ImageButton)this.findViewById(R.id.menuHowToUseImageButton);
        howToUseImageButton.setOnClickListener(menuHowToUseListener);

        ImageButton bbsImageButton = (ImageButton)this.findViewById(R.id.menuBbsImageButton);
        bbsImageButton.setOnClickListener(menuBbsListener);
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
	 * Draws a marker for each village over the layout's map and maps taps to villages; map
	 * coordinates in the rows are in density-independent units and are scaled by scaledDensity
	 * both ways.
	 */
	public class AroundVillageView extends View {
	    private SurfaceHolder holder = null;
	    private Context context;
	    private int width;
	    private int height;
	    private int adHeight;
	    private float pointx;
	    private float pointy;
	    private float scaledDensity;
	    Paint p;
	    
	    public AroundVillageView(Context context) {
	        super(context);
	        this.context = context;
	        setFocusable(true);
	        requestFocus();
	        
	        //描画キャッシュを有効にする
	        this.setDrawingCacheEnabled(true);
	        p = new Paint();
	        p.setAntiAlias(true);
	        
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(outMetrics);
	        // density is the pixel-per-dp factor; flag positions are multiplied by it and tap
	        // positions divided by it, keeping drawing and hit-testing in the same coordinate
	        // space.
	        float density = outMetrics.density;
	        scaledDensity = density;
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas) {
	        try {
	        	// Redrawn after every selection through invalidate(); the user record is re-read
	        	// per village so flags follow the saved state.
	        	Iterator<Map> it = aroundVillageList.iterator();
		        while (it.hasNext()) {
		        	Map aroundVillage = it.next();
		        	int aroundId = Integer.parseInt(aroundVillage.get("around_id").toString());
		        	// May be null or empty when the player holds nothing there; the branches below
		        	// check both before reading around_kind.
		        	Map selectedAroundVillage = myojiSengokuUserData.getAroundVillage3(aroundId);
		        	
		        	//選択したもの
		        	if(selectedAroundId == aroundId) {
		        		// The selected village gets only the check marker and skips its ownership
		        		// flag, so selection hides whether it is home, controlled or allied.
		        		int flagX = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int flagY = Integer.parseInt(aroundVillage.get("flag_y").toString());      	
						Bitmap flagBmp = BitmapFactory.decodeResource(getResources(), R.drawable.check);
						canvas.drawBitmap((Bitmap)flagBmp, flagX * scaledDensity, flagY * scaledDensity, p);

			        	continue;
		        	}
		        	
		        	//自領
		        	if(aroundVillage.get("around_kind").toString().equals("1")) {
		        		int flagX = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int flagY = Integer.parseInt(aroundVillage.get("flag_y").toString());       	
						Bitmap flagBmp = BitmapFactory.decodeResource(getResources(), R.drawable.flag1);
						canvas.drawBitmap((Bitmap)flagBmp, flagX * scaledDensity, flagY * scaledDensity, p);
		        	}
		        	//制圧地
		        	else if(
		        		selectedAroundVillage != null &&
		        		selectedAroundVillage.size() != 0 &&
		        		selectedAroundVillage.get("around_kind").toString().equals("2")
	        		) {
		        		int flagX = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int flagY = Integer.parseInt(aroundVillage.get("flag_y").toString());        	
						Bitmap flagBmp = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
						canvas.drawBitmap((Bitmap)flagBmp, flagX * scaledDensity, flagY * scaledDensity, p);
		        	}
		        	//同盟地
		        	else if(
		        		selectedAroundVillage != null &&
		        		selectedAroundVillage.size() != 0 &&
		        		selectedAroundVillage.get("around_kind").toString().equals("3")
	        		) {
		        		int flagX = Integer.parseInt(aroundVillage.get("flag_x").toString());
						int flagY = Integer.parseInt(aroundVillage.get("flag_y").toString());        	
						Bitmap flagBmp = BitmapFactory.decodeResource(getResources(), R.drawable.flag3);
						canvas.drawBitmap((Bitmap)flagBmp, flagX * scaledDensity, flagY * scaledDensity, p);
		        	}
		        }
	        }
	        catch(Exception e) {
	        	e.printStackTrace();
	        }
	    }
	    
		/**
		 * Only ACTION_UP acts; returning true for every event, including ACTION_DOWN, keeps the
		 * view receiving the rest of the gesture so the UP arrives.
		 */
		public boolean onTouchEvent(MotionEvent event) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                break;
	            case MotionEvent.ACTION_UP:
	            	// Pixel coordinates are turned into map units; with density 2.0 a tap at pixel
	            	// (300, 400) becomes (150, 200), matching the corner values in the rows.
	            	this.pointx = event.getX() / scaledDensity;
	            	this.pointy = event.getY() / scaledDensity;
	            	
	            	
	            	//SharedPreferences
	                SharedPreferences prefs = getSharedPreferences(
	                    getText(R.string.prefs_name).toString(),
	                    MODE_PRIVATE
	                );
	                
	        		//押された村のID取得
	                for(int i=0; i < aroundVillageList.size(); i++) {
	                	// Villages are tested in list order and the first polygon containing the
	                	// tap wins, so overlapping shapes resolve to the earlier row.
	                	Map aroundVillage = aroundVillageList.get(i);
	                	                	
	                	// Corners are listed in the order top-left, top-right, bottom-right,
	                	// bottom-left, and isTapped joins them in that order.
	                	List<List<Integer>> square = Arrays.asList(
	                		Arrays.asList(Integer.parseInt(aroundVillage.get("top_left_x").toString()), Integer.parseInt(aroundVillage.get("top_left_y").toString())),
	                		Arrays.asList(Integer.parseInt(aroundVillage.get("top_right_x").toString()), Integer.parseInt(aroundVillage.get("top_right_y").toString())),
	                		Arrays.asList(Integer.parseInt(aroundVillage.get("bottom_right_x").toString()), Integer.parseInt(aroundVillage.get("bottom_right_y").toString())),
	                		Arrays.asList(Integer.parseInt(aroundVillage.get("bottom_left_x").toString()), Integer.parseInt(aroundVillage.get("bottom_left_y").toString()))
						);
				
						Boolean result = isTapped(square, (int)pointx, (int)pointy);
						if(result == true) {
							// Setting the id here is what the attack, alliance and castle
							// listeners later read; a tap outside every polygon leaves the
							// previous selection untouched.
							selectedAroundId = Integer.parseInt(aroundVillage.get("around_id").toString());
							
							//村名表示
							TextView selectedVillageTextView = (TextView)AroundVillage3Activity.this.findViewById(R.id.selectedVillageTextView);						
				        	// For the home village the family name comes from preferences; for
				        	// others it comes from the static row's myoji column.
				        	if(aroundVillage.get("around_kind").toString().equals("1")) {
				        		selectedVillageTextView.setText(prefs.getString("myoji", "") + "家 " + "(" + aroundVillage.get("country_name").toString() + ")");
				        	}
				        	else {
				        		selectedVillageTextView.setText(aroundVillage.get("myoji") + "家 " + "(" + aroundVillage.get("country_name").toString() + ")");
				        	}
				        	
							try {
							    // Villages already controlled or allied show the full commander
							    // image from the commander3 assets folder; every other village
							    // shows the silhouette, both picked by file names ending in the
							    // selected id.
							    Map selectedAroundVillage = myojiSengokuUserData.getAroundVillage3(selectedAroundId);
								
				        		//制圧済み・同盟済み
								if(
										selectedAroundVillage != null &&
										!selectedAroundVillage.isEmpty() &&
					        			(
											selectedAroundVillage.get("around_kind").toString().equals("2") ||
											selectedAroundVillage.get("around_kind").toString().equals("3")
										)
					        		) {									
									ImageView silhouetteImageView = (ImageView)AroundVillage3Activity.this.findViewById(R.id.silhouetteImageView);
									// Opening the asset throws when no file exists for that id;
									// the catch below then leaves the previous image and the
									// button updates still run.
									final InputStream is = getResources().getAssets().open("commander3/aroundVillageEnemy3_" + selectedAroundId + ".png");
									Bitmap bmp = BitmapFactory.decodeStream(is);
									silhouetteImageView.setImageBitmap(new SoftReference<Bitmap>(bmp).get());
									is.close();
								}
								else {
									ImageView silhouetteImageView = (ImageView)AroundVillage3Activity.this.findViewById(R.id.silhouetteImageView);
									final InputStream is = getResources().getAssets().open("commanderSilhouette3/aroundVillageEnemySilhouette3_" + selectedAroundId + ".png");
									Bitmap bmp = BitmapFactory.decodeStream(is);
					        	    silhouetteImageView.setImageBitmap(new SoftReference<Bitmap>(bmp).get());
					        	    is.close();
								}
							}
							catch(Exception e) {
								e.printStackTrace();
							}
							
			                Button attackButton = (Button)AroundVillage3Activity.this.findViewById(R.id.attackButton);
			                Button allianceButton = (Button)AroundVillage3Activity.this.findViewById(R.id.allianceButton);
				        	// Attack and alliance share one rule: both are enabled only for ids in
				        	// attackVillages, so allying is limited to the same neighbours as
				        	// attacking.
				        	if(attackVillages.contains(selectedAroundId)) {
					    		attackButton.setEnabled(true);
					    		allianceButton.setEnabled(true);
					        }
					        else {
					    		attackButton.setEnabled(false);
					    		allianceButton.setEnabled(false);
					        }
				        	
				        	Button oshiroButton = (Button)AroundVillage3Activity.this.findViewById(R.id.oshiroButton);
				        	// The castle button is enabled by any successful selection, regardless
				        	// of ownership.
				        	oshiroButton.setEnabled(true);
				        	
							// Requests onDraw so the check marker moves to the new selection.
							invalidate();
							// Leaves the village loop after the first hit; the following break
							// then leaves the switch.
							break;
						}
	                }
	                break;
	        }
	        return true;
		}
		
		//ポリゴンのタップ判定
		boolean isTapped(List<List<Integer>> polygon, int x, int y) {
			// Even-odd ray casting: counts how many polygon edges cross the horizontal line
			// through the tap at or to the right of x, and an odd count means inside.
			boolean is_in = false;
			int cross = 0;   
			for (int i = 0; i < polygon.size(); i++) {
				List<Integer> s = polygon.get(i);
				// The modulo joins the last corner back to the first, closing the polygon.
				List<Integer> e = polygon.get((i+1) % polygon.size());
				// Horizontal edges are skipped because they never cross a horizontal ray at a
				// single point and would divide by zero below.
				if (e.get(1).intValue() == s.get(1).intValue()) continue;
				// c is the x where the edge's line meets height y, using integer division; for
				// edge (10,0)-(10,10) and y=5 this gives (0*5 - (0*10 - 10*100/10... )) which
				// reduces to 100/10 = 10.
				int c = (int)((e.get(0) - s.get(0)) * y - (s.get(1) * e.get(0) - s.get(0) * e.get(1))) / (e.get(1) - s.get(1));
				// The crossing counts only if it is at or right of the tap and strictly inside the
				// edge: vertical edges test y between the endpoints, others test c between the x
				// endpoints, each by a negative product.
				if (c >= x && (s.get(0).intValue() == e.get(0).intValue() ? ((y - s.get(1)) * (y - e.get(1))) : ((c - s.get(0)) * (c - e.get(0)))) < 0) {
					cross++;
				}
			}
			// Example: square (0,0),(10,0),(10,10),(0,10) with tap (5,5) skips both horizontal
			// edges, counts the right edge at c=10, rejects the left edge at c=0, giving 1
			// crossing and inside.
			if (cross % 2 == 1) {
				is_in = true;
			}
			return is_in;
		}	
	}
	
	// 地域
	View.OnClickListener areaListener = new View.OnClickListener() {
	    // Builds the list of reachable regions, shows it as a dialog, and opens the chosen
	    // region's screen, finishing this one.
	    public void onClick(View v) {
	    	List<String> areaList = new ArrayList();
        	// The first label is always present; every other label is added only when its unlock
        	// test passes, so the dialog list can have gaps relative to the fixed order.
        	areaList.add("中部・近畿");
        	
	        {  
		        //SharedPreferences
		        SharedPreferences prefs = getSharedPreferences(
		            getText(R.string.prefs_name).toString(),
		            MODE_PRIVATE
		        );
	        	int officeRank = 0;
		        // officeRank falls back to 0 when the preference is missing, which fails every
		        // threshold below and leaves only the first region.
		        if(prefs.getInt("officeRank", 0) != 0)
		        	officeRank = prefs.getInt("officeRank", 0);

	        	//中国・四国
	        	int underControllAroundVillage = myojiSengokuUserData.getUnderControllAroundVillage();
	        	int allianceAroundVillage = myojiSengokuUserData.getAllianceAroundVillage();
				// Each unlock needs both a minimum officeRank and a combined
				// controlled-plus-allied count in a given user-data set; for example officeRank 5
				// with 22 held in the first set adds the second label.
				if(officeRank >= 5 && underControllAroundVillage + allianceAroundVillage >= 22)
	        		areaList.add("中国・四国");

	        	//九州
	        	int underControllAroundVillage2 = myojiSengokuUserData.getUnderControllAroundVillage2();
	        	int allianceAroundVillage2 = myojiSengokuUserData.getAllianceAroundVillage2();
				if(officeRank >= 67 && underControllAroundVillage2 + allianceAroundVillage2 >= 9)
	        		areaList.add("九州");

	        	//琉球
	        	int underControllAroundVillage3 = myojiSengokuUserData.getUnderControllAroundVillage3();
	        	int allianceAroundVillage3 = myojiSengokuUserData.getAllianceAroundVillage3();
				// The getters with suffix 3 are the same counts this screen shows in its title, so
				// progress here gates the following label in the list.
				if(officeRank >= 157 && underControllAroundVillage3 + allianceAroundVillage3 >= 8)
	        		areaList.add("琉球");
	        	
	        	//関東
	        	int underControllAroundVillage4 = myojiSengokuUserData.getUnderControllAroundVillage4();
	        	int allianceAroundVillage4 = myojiSengokuUserData.getAllianceAroundVillage4();
				if(officeRank >= 260 && underControllAroundVillage4 + allianceAroundVillage4 >= 1)
	        		areaList.add("関東");
	         
				//東北
				int underControllAroundVillage5 = myojiSengokuUserData.getUnderControllAroundVillage5();
				int allianceAroundVillage5 = myojiSengokuUserData.getAllianceAroundVillage5();
				if(officeRank >= 286 && underControllAroundVillage5 + allianceAroundVillage5 >= 12)
	        		areaList.add("東北");
				
				//朝鮮
				int underControllAroundVillage6 = myojiSengokuUserData.getUnderControllAroundVillage6();
				int allianceAroundVillage6 = myojiSengokuUserData.getAllianceAroundVillage6();
				if(officeRank >= 294 && underControllAroundVillage6 + allianceAroundVillage6 >= 9)
	        		areaList.add("朝鮮");
				
				
				//台湾・明
		    	boolean useSerialItemFlg = false;
		    	// The last label is unlocked by rank plus owning an item with item_id 346 rather
		    	// than by village counts; a null item list just leaves the flag false.
		    	List itemList = myojiSengokuUserData.getIncreaseItems();
		    	if(itemList != null) {
			    	for(int i = 0; i < itemList.size(); i++) {
			    		Map item = (Map)itemList.get(i);
			    		if(Integer.parseInt(item.get("item_id").toString()) == 346)
			    			useSerialItemFlg = true;
			    	}
			    }
		    	if(officeRank >= 297 && useSerialItemFlg == true)
		    		areaList.add("台湾・明");
	        }
	        
	    	final CharSequence[] items = new CharSequence[areaList.size()];
        	// nextIndex() after next() is one past the returned element, so nextIndex() - 1 is
        	// that element's index and the array keeps the list order.
        	ListIterator it = areaList.listIterator();
			while(it.hasNext()) {
				String str = (String)it.next();
				items[it.nextIndex()-1] = str;
			}    
	    	
	        AlertDialog.Builder builder = new AlertDialog.Builder(
	        	AroundVillage3Activity.this);
	         builder.setTitle("地域を選択")
	                .setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is turned from the chosen label into a fixed area position;
							// each position opens a fixed activity, and position 2 restarts this
							// same screen.
							String[] allAreas = {"中部・近畿", "中国・四国", "九州", "琉球", "関東", "東北", "朝鮮", "台湾・明"};
							// Example: if only the first and third labels are unlocked, tapping
							// the second row gives which 1, and the label lookup turns it into 2.
							which = Arrays.asList(allAreas).indexOf(items[which].toString());
							if(which == 0) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillageActivity.class);
								startActivity(intent); 
								finish();
							}
							else if(which == 1) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillage2Activity.class);
								startActivity(intent); 
								finish();
							}
							else if(which == 2) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillage3Activity.class);
								startActivity(intent); 
								finish();
							}
							else if(which == 3) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillage4Activity.class);
								startActivity(intent); 
								finish();
							}
							else if(which == 4) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillage5Activity.class);
								startActivity(intent); 
								finish();
							}
							else if(which == 5) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillage6Activity.class);
								startActivity(intent); 
								finish();
							}
							else if(which == 6) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillage7Activity.class);
								startActivity(intent); 
								finish();
							}
							else if(which == 7) {
						    	Intent intent = new Intent(AroundVillage3Activity.this,
										AroundVillage8Activity.class);
								startActivity(intent); 
								finish();
							}
						}
					})
					.setCancelable(true);
	         AlertDialog alert = builder.create();
	         alert.show();
	    }
	 };
		
	//攻撃ボタン
	View.OnClickListener attackListener = new View.OnClickListener() {
		@Override
	    public void onClick(View v) {
			//周辺の村情報セット
	    	HashMap<String, Object> aroundVillageMap = new HashMap<String, Object>(myojiSengokuData.getAroundVillage3(selectedAroundId));
	                     
	    	// The cost is checked only after the player confirms, and the dialog cannot be closed
	    	// by touching outside, only by its buttons or back.
	    	new AlertDialog.Builder(new ContextThemeWrapper(
	        		AroundVillage3Activity.this, R.style.MyDialogTheme))
	                .setTitle(aroundVillageMap.get("myoji").toString() + "家を攻める")
	                .setMessage("出陣には8,000稲必要です。よろしいですか？")
	                .setNegativeButton("キャンセル", null)
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				        	//SharedPreferences
				            SharedPreferences prefs = getSharedPreferences(
				                getText(R.string.prefs_name).toString(),
				                MODE_PRIVATE
				            );
				            SharedPreferences.Editor editor = prefs.edit();
				            
				            // Points are read through IneCrypt each time rather than cached, so
				            // the balance reflects any change made on other screens.
				            Long ineWallet = IneCrypt.getInePoints(AroundVillage3Activity.this);
							// With too few points nothing is deducted; the player is offered the
							// charge screen, and choosing it finishes this activity.
							if(ineWallet < 8000) {
								new AlertDialog.Builder(new ContextThemeWrapper(
										AroundVillage3Activity.this, R.style.MyDialogTheme))
				                        .setTitle("お知らせ")
				                        .setMessage("稲が足りません。次回のために稲チャージしますか？")
				                        .setNegativeButton("キャンセル", null)
				                        .setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(AroundVillage3Activity.this,
														ChargeActivity.class);
												startActivity(intent); 
												finish();
											}
										}).show().setCanceledOnTouchOutside(false);
							}
							else {
								// Example: a balance of 12,000 becomes 4,000, which is stored
								// first and then passed to both record calls so every record shows
								// the same remaining total.
								Long ineWalletCurrent = ineWallet - 8000;
            					IneCrypt.setInePoints(AroundVillage3Activity.this, ineWalletCurrent);
            					editor.commit();
            					// pointRecordsInsert is inherited from TemplateGameMainActivity;
            					// the "20" code and the "9" history kind below are the values this
            					// screen uses for attacks.
            					pointRecordsInsert(ineWalletCurrent, (long)-8000, "20");
								myojiSengokuUserData.insertIneUseHistory("9", "制圧", "", "ine0.png", (long)-8000, ineWalletCurrent);
                				Intent intent2 = new Intent(AroundVillage3Activity.this,
										AroundVillage3BattleActivity.class);
                				// The battle screen gets the whole village row under the key
                				// aroundVillageMap, and this screen finishes so returning rebuilds
                				// the attackable set in onCreate.
                				intent2.putExtra("aroundVillageMap", aroundVillageMap);
								startActivity(intent2);
	                            finish();
							}	
						}
	                }).show().setCanceledOnTouchOutside(false);
		}
	};

	//同盟ボタン
	View.OnClickListener allianceListener = new View.OnClickListener() {
		// Same flow as attacking, with a 5,000 cost, record code "21", history kind "10" and the
		// alliance screen as the target.
		@Override
	    public void onClick(View v) {			
			//周辺の村情報セット
	    	HashMap<String, Object> aroundVillageMap = new HashMap<String, Object>(myojiSengokuData.getAroundVillage3(selectedAroundId));
	    	
	    	new AlertDialog.Builder(new ContextThemeWrapper(
	        		AroundVillage3Activity.this, R.style.MyDialogTheme))
	                .setTitle(aroundVillageMap.get("myoji").toString() + "家と同盟を結ぶ")
	                .setMessage("同盟の使者を送るには5,000稲必要です。よろしいですか？(同盟破棄はできません)")
	                .setNegativeButton("キャンセル", null)
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				        	//SharedPreferences
				            SharedPreferences prefs = getSharedPreferences(
				                getText(R.string.prefs_name).toString(),
				                MODE_PRIVATE
				            );
				            SharedPreferences.Editor editor = prefs.edit();
				            
				            Long ineWallet = IneCrypt.getInePoints(AroundVillage3Activity.this);
							// Below 5,000 points the offer to charge replaces the alliance;
							// nothing is deducted or recorded in that branch.
							if(ineWallet < 5000) {
								new AlertDialog.Builder(new ContextThemeWrapper(
										AroundVillage3Activity.this, R.style.MyDialogTheme))
				                        .setTitle("お知らせ")
				                        .setMessage("稲が足りません。次回のために稲チャージしますか？")
				                        .setNegativeButton("キャンセル", null)
				                        .setPositiveButton("稲チャージする", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(AroundVillage3Activity.this,
														ChargeActivity.class);
												startActivity(intent); 
												finish();
											}
										}).show().setCanceledOnTouchOutside(false);
							}
							else {
								// Example: a balance of 5,000 becomes 0, which still passes the
								// check since it uses less than, not less than or equal.
								Long ineWalletCurrent = ineWallet - 5000;
            					IneCrypt.setInePoints(AroundVillage3Activity.this, ineWalletCurrent);
            					editor.commit();
            					pointRecordsInsert(ineWalletCurrent, (long)-5000, "21");
								myojiSengokuUserData.insertIneUseHistory("10", "同盟", "", "ine0.png", (long)-5000, ineWalletCurrent);
	                			Intent intent2 = new Intent(AroundVillage3Activity.this,
										AroundVillage3AllianceActivity.class);
	                			intent2.putExtra("aroundVillageMap", aroundVillageMap);
	                			startActivity(intent2);
	                            finish();
							}	
						}
	                }).show().setCanceledOnTouchOutside(false);
		}
	};
	
	//お城リンクボタン
	View.OnClickListener oshiroListener = new View.OnClickListener() {
		@Override
	    public void onClick(View v) {
			// The castle page address is this fixed prefix followed by the selected row's
			// oshiro_id.
			String urlStr = "https://castle-guide.example/detail.htm?oshiroId=";
			// Reads the row for selectedAroundId, so the button is meant to be pressed after a
			// selection; the tap handler is what enables it.
			HashMap<String, Object> aroundVillageMap = new HashMap<String, Object>(myojiSengokuData.getAroundVillage3(selectedAroundId));
			urlStr = urlStr + aroundVillageMap.get("oshiro_id").toString();
			
	        Uri uri = Uri.parse(urlStr);
	        // ACTION_VIEW hands the address to whatever app handles it, and this activity stays
	        // open underneath.
	        Intent i = new Intent(Intent.ACTION_VIEW, uri);
    		startActivity(i);
		}
	};
}
