/*
 * Shows the second village map, lets the player tap a village on it, and offers attack, alliance
 * and castle-page actions for the selected village. onCreate reads every village row from the game
 * data, checks each against the user data, and builds the list of attackable ids. It then installs
 * an AroundVillageView that draws flags over the map and turns taps into a selection. Each tap
 * sets selectedAroundId and enables or disables the buttons; the click listeners then read that id
 * back. Attack and alliance charge points from the IneCrypt balance before launching their screen,
 * and the area listener moves to another map activity.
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

public class AroundVillage2Activity extends TemplateGameMainActivity {

	AroundVillageView aroundVillageView;

	/**
	 * Id of the last tapped village; written by AroundVillageView.onTouchEvent and read by onDraw
	 * and all three village listeners. It stays 0 until the first tap.
	 */
	int selectedAroundId;
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * One row per village from the game data. Code elsewhere reads it by position id-1, so row k
	 * must hold around_id k+1.
	 */
	List<Map> aroundVillageList;
	/**
	 * Ids the player may attack or ally with, filled once in onCreate; an id can appear twice when
	 * two held villages border it, which contains() ignores.
	 */
	List<Integer> attackVillages;

    /**
     * Both databases must be open and aroundVillageList loaded before the view is added, since the
     * view's onDraw reads them.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_village2);

		// Open the game data and user data databases
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		
		SharedPreferences prefs = this.getSharedPreferences(this.getText(R.string.prefs_name).toString(), 0);
		
		aroundVillageList = myojiSengokuData.getAroundVillage2();
		
		int underControllAroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage2();
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		// Title is the player's family name from preferences followed by the count from
		// getUnderControllAroundVillage2, read once here and not refreshed while the screen stays
		// open.
		titleTextView.setText(prefs.getString("myoji", "") + "家 制圧数"+underControllAroundVillageCount);
		
		aroundVillageView = new AroundVillageView(this);
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		linearLayout.addView(aroundVillageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Collect the villages that can be attacked
		attackVillages = new ArrayList<Integer>();
		// A village's neighbours become attackable when the village is the player's own (game-data
		// kind "1") or a user-data record marks it kind "2" or "3".
		for(int i=0; i<aroundVillageList.size(); i++){
			Map aroundVillage = aroundVillageList.get(i);
			// User-data record for this village; an empty map means the player has neither taken
			// nor allied it.
			Map underControllAroundVillage = myojiSengokuUserData.getAroundVillage2(Integer.parseInt(aroundVillage.get("around_id").toString()));
			// Neighbours of the player's own village
			if(aroundVillage.get("around_kind").toString().equals("1")){
				// attack_around_id is a comma list of neighbour ids, e.g. "3,5" yields 3 and 5.
				String[] attackAroundVillageIdArray = aroundVillage.get("attack_around_id").toString().split(",");
				for(int j=0; j<attackAroundVillageIdArray.length; j++){
					int attackAroundVillageId = Integer.parseInt(attackAroundVillageIdArray[j]);
					Map underControllAroundVillage2 = myojiSengokuUserData.getAroundVillage2(attackAroundVillageId);
					// A neighbour qualifies only if its game-data kind is "0" and it has no
					// user-data record yet; id 3 is looked up at position 2 of aroundVillageList.
					if(aroundVillageList.get(attackAroundVillageId-1).get("around_kind").toString().equals("0")
					&& (underControllAroundVillage2==null || underControllAroundVillage2.size()==0)){
						attackVillages.add(attackAroundVillageId);
					}
				}
				
			// Neighbours of conquered or allied villages
			}else if(underControllAroundVillage.size()!=0
				&& (underControllAroundVillage.get("around_kind").toString().equals("2")
				  ||underControllAroundVillage.get("around_kind").toString().equals("3"))){

				// Same neighbour scan as the own-village branch, run from a village the player
				// already holds or is allied with.
				String[] attackAroundVillageIdArray = aroundVillage.get("attack_around_id").toString().split(",");
				for(int j=0; j<attackAroundVillageIdArray.length; j++){
					int attackAroundVillageId = Integer.parseInt(attackAroundVillageIdArray[j]);
					Map underControllAroundVillage2 = myojiSengokuUserData.getAroundVillage2(attackAroundVillageId);
					if(aroundVillageList.get(attackAroundVillageId-1).get("around_kind").toString().equals("0")
					&& (underControllAroundVillage2==null || underControllAroundVillage2.size()==0)){
						attackVillages.add(attackAroundVillageId);
					}
				}
			}
		}

		// Nothing attackable and nothing held yet: start with village 1
		int underControllAroundVillageCount2 = myojiSengokuUserData.getUnderControllAroundVillage2();
		int allianceAroundVillageCount = myojiSengokuUserData.getAllianceAroundVillage2();

		// With no holdings, no alliances and nothing adjacent to attack, village 1 is offered so
		// the player has a starting target.
		if(attackVillages.size()==0 && underControllAroundVillageCount2+allianceAroundVillageCount==0){
			attackVillages.add(1);
		}
      
		// Buttons
		Button areaButton = (Button)findViewById(R.id.areaButton);
		areaButton.setOnClickListener(areaListener);
		Button allianceButton = (Button)findViewById(R.id.allianceButton);
		allianceButton.setOnClickListener(allianceListener);
		Button attackButton = (Button)findViewById(R.id.attackButton);
		attackButton.setOnClickListener(attackListener);
		Button oshiroButton = (Button)findViewById(R.id.oshiroButton);
		oshiroButton.setOnClickListener(oshiroListener);
	      
		// Menu
		ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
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
     * Map overlay that draws a marker per village and maps taps to villages through the corner
     * coordinates stored in each row.
     */
    public class AroundVillageView  extends View {
    	
        private int height = 0;
        private int width = 0;
        private SurfaceHolder holder = null;
        private Context context = null;
        /**
         * Holds DisplayMetrics.density; stored coordinates are multiplied by it to draw and taps
         * are divided by it to compare. At density 2.0 a flag_x of 40 is drawn at 80 px, and a tap
         * at 200 px becomes 100.
         */
        private float scaledDensity;
        private int adHeight;
        Paint paint;
	   	/**
	   	 * Last tap position in stored coordinate units, after dividing by the density.
	   	 */
	   	private float pointx;
	   	private float pointy;
	
        /**
         * Focus and the drawing cache are set up here, and the density is read once, so a later
         * change in display metrics is not picked up.
         */
        public AroundVillageView(Context context){
        	super(context);
            this.context = context;
            setFocusable(true);
            requestFocus();
            setDrawingCacheEnabled(true);
            
			paint = new Paint();
			paint.setAntiAlias(true);

	        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics dm = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(dm);
	        scaledDensity = dm.density;
        }
        
        /**
         * Each village gets at most one marker, chosen in priority order: the check mark for the
         * selected village, then flag1 for the player's own, then flag2 or flag3 by user-data
         * kind. A village with no user record draws nothing.
         */
        @Override
        protected void onDraw(Canvas canvas) {
        	try{
        		// The try wraps the whole loop, so an exception in one row ends drawing for the
        		// rows after it.
        		for(Map aroundVillage : aroundVillageList){
        			int aroundVillageId = Integer.parseInt(aroundVillage.get("around_id").toString());
        			Map underControllAroundVillage = myojiSengokuUserData.getAroundVillage2(aroundVillageId);
        			
        			// Selection is tested first, so the player's own village shows the check mark
        			// instead of flag1 while selected.
        			if(selectedAroundId==aroundVillageId){
            			int flag_x = Integer.parseInt(aroundVillage.get("flag_x").toString());
            			int flag_y = Integer.parseInt(aroundVillage.get("flag_y").toString());
            			Bitmap imgPin = BitmapFactory.decodeResource (getResources(), R.drawable.check);
       					canvas.drawBitmap(imgPin, flag_x*scaledDensity, flag_y*scaledDensity, paint);
        			}else if(aroundVillage.get("around_kind").toString().equals("1")){
            			int flag_x = Integer.parseInt(aroundVillage.get("flag_x").toString());
            			int flag_y = Integer.parseInt(aroundVillage.get("flag_y").toString());
            			Bitmap imgPin = BitmapFactory.decodeResource (getResources(), R.drawable.flag1);
       					canvas.drawBitmap(imgPin, flag_x*scaledDensity, flag_y*scaledDensity, paint);
        			}else if(underControllAroundVillage==null || underControllAroundVillage.size()==0){
        			}else if(underControllAroundVillage.get("around_kind").toString().equals("2")){
            			int flag_x = Integer.parseInt(aroundVillage.get("flag_x").toString());
            			int flag_y = Integer.parseInt(aroundVillage.get("flag_y").toString());
            			Bitmap imgPin = BitmapFactory.decodeResource (getResources(), R.drawable.flag2);
       					canvas.drawBitmap(imgPin, flag_x*scaledDensity, flag_y*scaledDensity, paint);
        			}else if(underControllAroundVillage.get("around_kind").toString().equals("3")){
            			int flag_x = Integer.parseInt(aroundVillage.get("flag_x").toString());
            			int flag_y = Integer.parseInt(aroundVillage.get("flag_y").toString());
            			Bitmap imgPin = BitmapFactory.decodeResource (getResources(), R.drawable.flag3);
       					canvas.drawBitmap(imgPin, flag_x*scaledDensity, flag_y*scaledDensity, paint);
        	   		}

        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
       	}
        
        /**
         * Every event returns true so the view keeps receiving the gesture; only ACTION_UP changes
         * the selection.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
           if (event.getAction() == MotionEvent.ACTION_UP){
        	     // Converts screen pixels to the same units as the stored corner and flag
        	     // coordinates.
        	     pointx = event.getX()/scaledDensity;   		    	
        	     pointy = event.getY()/scaledDensity;		    	
   	 			 SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);  
        	     
        	     for(int i=0; i<aroundVillageList.size(); i++){
         			Map aroundVillage = aroundVillageList.get(i);
            	 	// Corners are listed clockwise from top-left; isTapped joins them in this
            	 	// order, so changing it changes the polygon.
            	 	List<List<Integer>> vertexes = Arrays.asList(
        	 				Arrays.asList(Integer.parseInt(aroundVillage.get("top_left_x").toString()), Integer.parseInt(aroundVillage.get("top_left_y").toString())),
        	 				Arrays.asList(Integer.parseInt(aroundVillage.get("top_right_x").toString()), Integer.parseInt(aroundVillage.get("top_right_y").toString())),
        	 				Arrays.asList(Integer.parseInt(aroundVillage.get("bottom_right_x").toString()), Integer.parseInt(aroundVillage.get("bottom_right_y").toString())),
        	 				Arrays.asList(Integer.parseInt(aroundVillage.get("bottom_left_x").toString()), Integer.parseInt(aroundVillage.get("bottom_left_y").toString()))
        	 			);
         	 		// The first village whose polygon contains the tap wins and the loop returns
         	 		// at once; overlapping villages later in the list are never selected.
         	 		if(isTapped(vertexes, (int)pointx, (int)pointy)){
        					selectedAroundId = Integer.parseInt(aroundVillage.get("around_id").toString());

        					TextView selectedVillageTextView = (TextView)AroundVillage2Activity.this.findViewById(R.id.selectedVillageTextView);
        		    		// The player's own village is labelled with the family name from
        		    		// preferences; any other village uses the myoji column of its row.
        		    		if(aroundVillage.get("around_kind").toString().equals("1")){
        	    				selectedVillageTextView.setText(prefs.getString("myoji", "") + "家 (" + aroundVillage.get("country_name").toString() + ")");
        		    		}else{
        	    				selectedVillageTextView.setText(aroundVillage.get("myoji") + "家 (" + aroundVillage.get("country_name").toString() + ")");
        		    		}
        				    
         				// Commander portrait, or a silhouette if not yet conquered or allied
        		    		try {
        		    			Map underControllAroundVillage = myojiSengokuUserData.getAroundVillage2(selectedAroundId);
        		    			// The portrait is shown only for villages with a user record of
        		    			// kind "2" or "3"; any other case, including no record, loads the
        		    			// silhouette.
        		    			if(underControllAroundVillage==null
                 	    				 || underControllAroundVillage.isEmpty()
        		    				|| (!underControllAroundVillage.get("around_kind").toString().equals("2")
        						         && !underControllAroundVillage.get("around_kind").toString().equals("3")
        						        )
                               ){
            	    				ImageView imageView = (ImageView)AroundVillage2Activity.this.findViewById(R.id.silhouetteImageView);
    								String fileName = "commanderSilhouette2/aroundVillageEnemySilhouette2_"+selectedAroundId+".png";
    								InputStream in = getResources().getAssets().open(fileName);
    								Bitmap image = BitmapFactory.decodeStream(in);
    								SoftReference buf = new SoftReference(image);
    								imageView.setImageBitmap((Bitmap)buf.get());
    								in.close();
                         	    }else{
            	    				ImageView imageView = (ImageView)AroundVillage2Activity.this.findViewById(R.id.silhouetteImageView);
    								String fileName = "commander2/aroundVillageEnemy2_"+selectedAroundId+".png";
    								InputStream in = getResources().getAssets().open(fileName);
    								Bitmap image = BitmapFactory.decodeStream(in);
    								SoftReference buf = new SoftReference(image);
    								imageView.setImageBitmap((Bitmap)buf.get());
    								in.close();
    							}
    		    		    	
                        	}catch (Exception e) {
                        		e.printStackTrace();
                        	}
        				    
        					Button attackButton = (Button)AroundVillage2Activity.this.findViewById(R.id.attackButton);
        			    	Button allianceButton = (Button)AroundVillage2Activity.this.findViewById(R.id.allianceButton);
        					// Attack and alliance share one rule: both are enabled only for ids
        					// found in attackVillages.
        					if(attackVillages.contains(selectedAroundId)){
        				    	attackButton.setEnabled(true);
        				    	allianceButton.setEnabled(true);
        					}else{
        				    	attackButton.setEnabled(false);
        				    	allianceButton.setEnabled(false);
        					}
        			    	Button oshiroButton = (Button)AroundVillage2Activity.this.findViewById(R.id.oshiroButton);
    				    	// The castle button needs only a selected village, so any successful
    				    	// tap enables it.
    				    	oshiroButton.setEnabled(true);
				    	
        		    		// Redraw so the check mark moves to the newly selected village.
        		    		invalidate();
        		    		return true;
         	 		}
        		}
        		return true;
           }
		    // Non-UP events return true as well; returning false on ACTION_DOWN would stop the
		    // view from getting the later ACTION_UP.
		    return true;
        }
        
        /**
         * Ray-casting point-in-polygon test. The vertices are walked in list order and each one
         * joins the next, wrapping at the end. With the order top-left, top-right, bottom-right,
         * bottom-left, the edges run TL→TR→BR→BL→TL. A tap counts as inside when an odd number of
         * edges crosses the horizontal ray to the right of the point.
         */
        boolean isTapped(List<List<Integer>> vertexes, int pointx, int pointy) {
        	// Ray casting: count polygon edges crossed to the right of the point
        	int cross = 0;
        	// The modulo joins the last vertex back to the first, closing the shape.
        	for (int i = 0; i < vertexes.size(); i++) {
        		List<Integer> a = vertexes.get(i);
        		List<Integer> b = vertexes.get((i+1) % vertexes.size());
        		// A horizontal edge never crosses a horizontal ray, and skipping it also keeps the
        		// division below from dividing by zero.
        		if (a.get(1).intValue() == b.get(1).intValue()) {
        			continue; 
        		}
        		// x is where the line through a and b meets height pointy, using truncating
        		// integer division. Rectangle TL(0,0) TR(10,0) BR(10,10) BL(0,10) with point
        		// (5,5): edge TR→BR gives (0·10 − 10·10 + 5·0)/(0 − 10) = 10.
        		int x = ((a.get(1) * b.get(0)) - (a.get(0) * b.get(1)) +  pointy * (a.get(0) - b.get(0))) / (a.get(1) - b.get(1));
        		// Only crossings at or to the right of the point count; for the example, edge
        		// BL→TL gives x = 0 and is skipped.
        		if (x < pointx){
        			continue;    	
        		}
        		// For a vertical edge the crossing must lie strictly between the endpoint y
        		// values; the product is negative only in that case. In the example, (5−0)·(5−10)
        		// = −25, so TR→BR counts.
        		if ((a.get(0).intValue() == b.get(0).intValue())) {
        			if ((pointy - a.get(1)) * (pointy - b.get(1)) >= 0) {
        				continue;
        			}
        		}else if ((x - a.get(0)) * (x - b.get(0)) >= 0){
        			// For a slanted edge the crossing x must lie strictly between the endpoint x
        			// values, or it falls outside the segment.
        			continue;
        		}
        		++cross;
        	}
        	// The example ends with one crossing and is inside; (15,5) gets x = 10 < 15 from TR→BR
        	// and ends with zero, so it is outside.
        	return (cross % 2 == 1);
        } 
    }

	/*
	* Attack the selected village
	*/
    View.OnClickListener attackListener = new View.OnClickListener() {
   		// Reads the selected village's game-data row and asks for confirmation before spending
   		// 8,000 points.
   		public void onClick(View v) {
    		Map aroundVillage = myojiSengokuData.getAroundVillage2(selectedAroundId);
    		// Copies the row into a HashMap so it can travel as a Serializable intent extra to the
    		// battle screen.
    		final HashMap<String,Object> aroundVillageMap = new HashMap<String,Object>(aroundVillage);
    		
    		// setCanceledOnTouchOutside(false) below means a tap outside the dialog does not
    		// dismiss it; the buttons or back must be used.
    		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage2Activity.this, R.style.MyDialogTheme));
    		builder.setTitle(aroundVillageMap.get("myoji").toString() +"家を攻める")
			.setMessage("出陣には8,000稲必要です。よろしいですか？")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){  
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);  
					SharedPreferences.Editor editor = prefs.edit();
					// The balance is read when OK is pressed, not when the dialog opens, so it
					// reflects any change made in between.
					long inePoints = IneCrypt.getInePoints(AroundVillage2Activity.this);
					// A balance below the cost deducts nothing and only offers the charge screen;
					// 7,999 is refused.
					if(inePoints < 8000){
						AlertDialog.Builder builder2 = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage2Activity.this, R.style.MyDialogTheme));
						builder2.setTitle("お知らせ")
						.setMessage("稲が足りません。次回のために稲チャージしますか？")
						.setNegativeButton("キャンセル", null) 
						.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener(){  
							public void onClick(DialogInterface dialog, int which) {
								// 稲チャージ画面へ
				               	Intent intent = new Intent(AroundVillage2Activity.this, ChargeActivity.class);
				               	startActivity(intent);  
				               	finish();
						   }
						})  
						.show().setCanceledOnTouchOutside(false);
					}else{
						// A balance of 10,000 is stored as 2,000; the point record and usage
						// history are written with the same new balance before the battle screen
						// starts.
						inePoints += (long)-8000;
						IneCrypt.setInePoints(AroundVillage2Activity.this, inePoints);
						editor.commit();
		    	    	pointRecordsInsert(inePoints, -8000L, "20");
		    	    	myojiSengokuUserData.insertIneUseHistory("9", "制圧", "", "ine0.png", -8000L, inePoints);
		               	Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage2BattleActivity.class);
		               	intent.putExtra("aroundVillageMap", aroundVillageMap);
		               	startActivity(intent);  
		               	// The map activity closes, so returning from the battle screen does not
		               	// come back to this instance.
		               	finish();
					}
			   }
			})  
			.show().setCanceledOnTouchOutside(false);
    	}
    };   
    
    /*
	* Send an alliance envoy to the selected village
	*/
    View.OnClickListener allianceListener = new View.OnClickListener() {
   		// Same flow as the attack listener at a cost of 5,000 points, ending in the alliance
   		// screen instead of the battle screen.
   		public void onClick(View v) {
    		Map aroundVillage = myojiSengokuData.getAroundVillage2(selectedAroundId);
    		final HashMap<String,Object> aroundVillageMap = new HashMap<String,Object>(aroundVillage);
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage2Activity.this, R.style.MyDialogTheme));
    		builder.setTitle(aroundVillageMap.get("myoji").toString() +"家と同盟を結ぶ")
			.setMessage("同盟の使者を送るには5,000稲必要です。よろしいですか？(同盟破棄はできません)")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){  
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);  
					SharedPreferences.Editor editor = prefs.edit();
					long inePoints = IneCrypt.getInePoints(AroundVillage2Activity.this);
					// A balance of 4,999 leads only to the charge offer, and nothing is deducted.
					if(inePoints < 5000){
						AlertDialog.Builder builder2 = new AlertDialog.Builder(new ContextThemeWrapper(AroundVillage2Activity.this, R.style.MyDialogTheme));
						builder2.setTitle("お知らせ")
						.setMessage("稲が足りません。次回のために稲チャージしますか？")
						.setNegativeButton("キャンセル", null) 
						.setPositiveButton("稲チャージする", new DialogInterface.OnClickListener(){  
							public void onClick(DialogInterface dialog, int which) {
								// 稲チャージ画面へ
				               	Intent intent = new Intent(AroundVillage2Activity.this, ChargeActivity.class);
				               	startActivity(intent);  
				               	finish();
						   }
						})  
						.show().setCanceledOnTouchOutside(false);
					}else{
						// A balance of 6,000 is stored as 1,000 before the alliance screen is
						// launched.
						inePoints += (long)-5000;
						IneCrypt.setInePoints(AroundVillage2Activity.this, inePoints);
						editor.commit();
		    	    	pointRecordsInsert(inePoints, -5000L, "21");
		    	    	myojiSengokuUserData.insertIneUseHistory("10", "同盟", "", "ine0.png", -5000L, inePoints);
		               	Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage2AllianceActivity.class);
		               	intent.putExtra("aroundVillageMap", aroundVillageMap);
		               	startActivity(intent);  
		               	finish();
					}
			   }
			})  
			.show().setCanceledOnTouchOutside(false);
    	}
    };   
    
	/*
	* Open the castle's page in the browser
	*/
    View.OnClickListener oshiroListener = new View.OnClickListener() {
   		// Builds a web address from the selected row's oshiro_id and hands it to whichever app
   		// handles ACTION_VIEW.
   		public void onClick(View v) {
    		Map aroundVillage = myojiSengokuData.getAroundVillage2(selectedAroundId);
    		HashMap<String,Object> aroundVillageMap = new HashMap<String,Object>(aroundVillage);
   			Uri uri = Uri.parse("https://castle-guide.example/detail.htm?oshiroId="+aroundVillageMap.get("oshiro_id").toString());
   			Intent i = new Intent(Intent.ACTION_VIEW, uri);
   			startActivity(i);
   		 }
  	};

	/*
	* Choose an area
	*/
    View.OnClickListener areaListener = new View.OnClickListener() {
   		// Builds the list of reachable areas. The first entry is always present, and each later
   		// one is added only when its rank and count conditions hold.
   		public void onClick(View v) {
			final List<String> areaList = new ArrayList<String>();
			areaList.add("中部・近畿");
  	    	SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);  
    		int officeRank = 0;
    		// officeRank stays 0 when the preference is unset, which fails every rank threshold
    		// below.
    		int currentOfficeRank = prefs.getInt("officeRank", 0);
    		if(currentOfficeRank!=0) officeRank = prefs.getInt("officeRank", 0);

			// 中国・四国
			int underControllAroundVillageCount = myojiSengokuUserData.getUnderControllAroundVillage();
			// Each area needs a minimum officeRank and a minimum of held plus allied villages from
			// its numbered user-data pair; here rank ≥ 5 and a total of at least 22.
			int allianceVillageCount3 = myojiSengokuUserData.getAllianceAroundVillage();
	    	if(officeRank>=5
	    	&& underControllAroundVillageCount+allianceVillageCount3>=22){
				areaList.add("中国・四国");
	    	}
			// 九州
			int underControllAroundVillageCount2 = myojiSengokuUserData.getUnderControllAroundVillage2();
			int allianceVillageCount2 = myojiSengokuUserData.getAllianceAroundVillage2();
	    	// Rank 70 with 6 held and 3 allied from the ...2 counts adds this entry, since 70 ≥ 67
	    	// and 6 + 3 ≥ 9.
	    	if(officeRank>=67
	    	&& underControllAroundVillageCount2+allianceVillageCount2>=9){
				areaList.add("九州");
	    	}
			// 琉球
			int underControllAroundVillageCount3 = myojiSengokuUserData.getUnderControllAroundVillage3();
			int allianceVillageCount4 = myojiSengokuUserData.getAllianceAroundVillage3();
	    	if(officeRank>=157
	    	&& underControllAroundVillageCount3+allianceVillageCount4>=8){
				areaList.add("琉球");
	    	}
			// 関東
			int underControllAroundVillageCount4 = myojiSengokuUserData.getUnderControllAroundVillage4();
			int allianceVillageCount5 = myojiSengokuUserData.getAllianceAroundVillage4();
	    	if(officeRank>=260
	    	&& underControllAroundVillageCount4+allianceVillageCount5>=1){
				areaList.add("関東");
	    	}
			// 東北
			int underControllAroundVillageCount5 = myojiSengokuUserData.getUnderControllAroundVillage5();
			int allianceVillageCount6 = myojiSengokuUserData.getAllianceAroundVillage5();
	    	if(officeRank>=286
	    	&& underControllAroundVillageCount5+allianceVillageCount6>=12){
				areaList.add("東北");
	    	}
			// 朝鮮
			int underControllAroundVillageCount6 = myojiSengokuUserData.getUnderControllAroundVillage6();
			int allianceVillageCount7 = myojiSengokuUserData.getAllianceAroundVillage6();
	    	if(officeRank>=294
	    	&& underControllAroundVillageCount6+allianceVillageCount7>=9){
				areaList.add("朝鮮");
	    	}
			// 台湾・明: needs item 346
	    	List increaseList = myojiSengokuUserData.getIncreaseItems();
	    	// The last area is gated by owning the increase item with id 346 rather than by
	    	// village counts.
	    	boolean existsOzyo = false;
	    	if(increaseList!=null){
	    		for(int i=0; i<increaseList.size(); i++){
	    			Map map = (Map)increaseList.get(i);
	    			if(Integer.parseInt(map.get("item_id").toString())==346){
	    				existsOzyo = true;
	    			}
	    		}
	    	}
	    	if(officeRank>=297
	    	&& existsOzyo){
				areaList.add("台湾・明");
	    	}
		    
			// Copies the names into the array that setItems needs, keeping their order.
			CharSequence[] items = new CharSequence[areaList.size()];
		    for( ListIterator<String> it = areaList.listIterator(); it.hasNext(); ){
		    	String s = it.next();
		        // nextIndex() − 1 is the position of the element just returned by next().
		        items[it.nextIndex()-1]=(CharSequence)s;
		    }
        	AlertDialog.Builder aDialog = new AlertDialog.Builder(AroundVillage2Activity.this);
        	aDialog.setTitle("地域を選択")
        	.setItems(items,new DialogInterface.OnClickListener() {
            	// which is a position in the shown list, which can be shorter than the full set of
            	// areas, hence the lookup by name below.
            	public void onClick(DialogInterface dialog, int which) {
            		// "which" is a position in the displayed list, so the chosen area is looked
            		// up by its name, since a skipped area shifts later entries.
            		String name = areaList.get(which);
            		if(name.equals("中部・近畿")){
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillageActivity.class);
            			startActivity(intent);  
            			finish();
            		}else if(name.equals("中国・四国")){
            			// Choosing this entry starts a new instance of this same activity and
            			// closes the current one, reloading the map.
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage2Activity.class);
            			startActivity(intent);  
            			finish();
            		}else if(name.equals("九州")){
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage3Activity.class);
            			startActivity(intent);  
            			finish();
            		}else if(name.equals("琉球")){
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage4Activity.class);
            			startActivity(intent);  
            			finish();
            		}else if(name.equals("関東")){
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage5Activity.class);
            			startActivity(intent);  
            			finish();
            		}else if(name.equals("東北")){
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage6Activity.class);
            			startActivity(intent);  
            			finish();
            		}else if(name.equals("朝鮮")){
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage7Activity.class);
            			startActivity(intent);  
            			finish();
            		}else if(name.equals("台湾・明")){
            			Intent intent = new Intent(AroundVillage2Activity.this, AroundVillage8Activity.class);
            			startActivity(intent);  
            			finish();
            		}
                }
        	})
        	.setCancelable(true);
        	
        	
        	// The list dialog is cancelable, so backing out leaves the player on this map.
        	AlertDialog alert = aDialog.create();
        	alert.show(); 
    	}
    };   
    
}
