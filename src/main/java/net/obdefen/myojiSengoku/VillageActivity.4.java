package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONArray;

public class VillageActivity extends TemplateGameMainActivity {

	//移住時用
	String insertResidentMyoji;
	String insertResidentKind;
	int insertResidentNum;

	int comeFamousId = 0;

    int mapSize;
    long battleTime;	//戦タイマー時間
    long comeOverTime;
    long visitTime;		//来訪タイマー時間
    long godTime;		//神事タイマー時間
    long imperialTime;
    long southSeaTime;	//南蛮渡来タイマー時間
    long missionaryTime;	//宣教タイマー時間
    long comeFamousTime;
    long noTime;
    long teaTime;			//茶時間
    long festivalTime;	//祭タイマー時間
    long dangoTime;		//団子時間
    long wellTime;		//井戸時間
    long fruitsTime;		//果樹時間
    long vegetableTime;	//野菜時間
    long taxTime;			//租税時間
    long taxGroupTime;
    long orangeTime;		//蜜柑時間
    long peachTime;		//桃時間

    int mapNo = 1;
	VillageView villageView;
	List<Map> buildings;
	SQLiteDatabase  myojiSengokuUserDataDb;
	SQLiteDatabase  myojiSengokuDataDb;
    MyTimerTask timerTask = null;
    Timer mTimer = null;
    public Map purchaseBuilding = null;
    boolean moving = false;
    boolean breaking = false;
	MediaPlayer shortSound;
	MediaPlayer shortSoundWin;
	MediaPlayer shortSoundEvent;

	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;

	public Map<Integer, Bitmap> buildingBitmapMap = new HashMap<Integer, Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The data and user-data helpers and the building bitmaps are all set up before
		// super.onCreate, so they already exist if the base class reaches into them during its own
		// onCreate.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().
				getAssets());
		myojiSengokuDataDb =  myojiSengokuData.getReadableDatabase();

		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().
				getAssets());
		myojiSengokuUserDataDb =  myojiSengokuUserData.getReadableDatabase();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_4444 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 128x128 tile takes 32
		// KB instead of 64 KB. Every placed building type is kept in memory at once.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		//Bitmapマップセット
		List<Map> building = myojiSengokuUserData.getBuilding();
		List<Map> buildingItem = myojiSengokuData.getBuildingItem(building);
		// Bitmaps are keyed by item_id, one per building type rather than per placed building. If
		// an image fails to open or decode, it is only logged and its key is left out of the map.
		for (Map buildingItemMap : buildingItem) {
			//建物
	    	AssetManager assetManager = getResources().getAssets();
	    	InputStream is;
	    	try {
	    		is = assetManager.open("item/4/" + buildingItemMap.get("item_image").toString());

	            Bitmap buildingBitmap = BitmapFactory.decodeStream(is, null, options);
	            // The key is parsed from the item_id string, so an id that is not numeric throws
	            // here and is caught below like a missing asset.
	            buildingBitmapMap.put(new Integer(buildingItemMap.get("item_id").toString()), buildingBitmap);
	            is.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
		//空き地
    	try {
    		AssetManager assetManager = getResources().getAssets();
            // Key 0 is reserved for the empty-lot tile "0.png", so no building item can use
            // item_id 0 without replacing it.
            InputStream is = assetManager.open("item/4/" + "0.png");

            Bitmap buildingBitmap = BitmapFactory.decodeStream(is, null, options);
            buildingBitmapMap.put(new Integer(0), buildingBitmap);
        } catch (Exception e) {
        	e.printStackTrace();
        }

	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.village);

	    //Extras
	    if ((savedInstanceState == null || savedInstanceState.isEmpty()) &&
	    		getIntent().getExtras() != null) {

	    	if (getIntent().getExtras().get("purchaseBuilding") != null) {
	    		// The building being purchased may not be on the map yet, so its bitmap is loaded
	    		// here as well. That lets it be drawn while the player is placing it.
	    		purchaseBuilding = (Map)getIntent().getExtras().getSerializable("purchaseBuilding");
	        	try {
	        		AssetManager assetManager = getResources().getAssets();
	                InputStream is = assetManager.open("item/4/" + purchaseBuilding.get("item_image").toString());

		            Bitmap buildingBitmap = BitmapFactory.decodeStream(is, null, options);
		            buildingBitmapMap.put(new Integer(purchaseBuilding.get("item_id").toString()), buildingBitmap);
		            is.close();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
	    	}

	    	//移住時
	    	if (getIntent().getExtras().get("insertResidentMyoji") != null) {
	    		insertResidentMyoji = getIntent().getExtras().getString("insertResidentMyoji");
	    	}

	    	if (getIntent().getExtras().get("insertResidentKind") != null) {
	    		insertResidentKind = getIntent().getExtras().getString("insertResidentKind");
	    	}

	    	if (getIntent().getExtras().get("insertResidentNum") != null) {
	    		// insertResidentNum keeps its default of 0 when the extra is absent.
	    		insertResidentNum = getIntent().getExtras().getInt("insertResidentNum");
	    	}



	    	//建物引っ越し時
	    	if (getIntent().getExtras().get("moving") != null) {
	    		moving = getIntent().getExtras().getBoolean("moving");
	    	}

	    	//壊す時
	    	if (getIntent().getExtras().get("breaking") != null) {
	    		breaking = getIntent().getExtras().getBoolean("breaking");
	    	}

	    	if (getIntent().getExtras().get("comeFamousId") != null) {
	    		comeFamousId = getIntent().getExtras().getInt("comeFamousId");
	    	}
	    }
 	    setTheme(R.style.Theme_BothScrollView);

	    try {
	    	// If any of the three sounds fails to create, the rest of onCreate still runs. The
	    	// MediaPlayer fields that were not reached stay null.
	    	shortSound = MediaPlayer.create(this, R.raw.knocking_wood_door2);
	    	shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);
	    	shortSoundEvent = MediaPlayer.create(this, R.raw.poka03);

	    } catch (Exception e) {
	    	e.printStackTrace();
	    }


	    //セーブデータ
	    SharedPreferences prefs =
	    	this.getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();

	    //復帰した場合の家臣もぐり込み
	    long lastBootTime = 0;

	    // A stored lastBootTime of 0 means this is the first launch. The else branch only records
	    // the current time and grants no arrival.
	    if (prefs.getLong("lastBootTime", 0) != 0) {
	    	lastBootTime = prefs.getLong("lastBootTime", 0);
	    	int maxPopulation = myojiSengokuUserData.getMaxPopulation();
	    	int maxPopulation2 = myojiSengokuUserData.getMaxPopulation2();

	    	// The arrival window is 5 days, 432,000,000 ms, or 2 days when spouseKind is "2":
	    	// 432,000,000 - 259,200,000 = 172,800,000 ms. Both values fit in an int, so the
	    	// arithmetic does not overflow before it is added to the long.
	    	if (lastBootTime +
	    			(5 * 24 * 60 * 60 * 1000) -
	    			(prefs.getString("spouseKind", "").
	    					equals("2") ? 3 * 24 * 60 * 60 * 1000 : 0)
	    			< System.currentTimeMillis()) {

	    		// A resident is added only while the population is below the combined limit of
	    		// both maps.
	    		if (myojiSengokuUserData.getPopulation() <
	    				(maxPopulation + maxPopulation2)) {

		    		// isEvent is raised before the dialog and cleared only by its OK button. Later
		    		// steps in onCreate check it so they do not stack a second popup, and the
		    		// dialog cannot be cancelled.
		    		isEvent = true;
	    			List<Map> resident = myojiSengokuUserData.getResident();
	    			//移住生成シャッフル
	    			String genMyoji = "";

	    			// rndRsdData runs from 0 to 9, so values 0 to 4 give a 50% chance of choosing
	    			// the player's own family.
	    			int rndRsdData = (int)(Math.random()*10);

	    			//自家
	    			if (rndRsdData < 5) {
	    				// If several rows have own_flg "1", the last one in the list wins.
	    				for (Map map : resident) {
	    					if (map.get("own_flg").equals("1")) {
	    						genMyoji = map.get("myoji").toString();
	    					}
	    				}
	    			//ランダム
	    			} else {
	    				// The other half of the time, a family is drawn uniformly from the whole
	    				// resident list.
	    				genMyoji = ((Map)resident.get((int)(Math.random()*(resident.size())))).get("myoji").toString();
	    			}

	    			myojiSengokuUserData.
	    				insertResident(genMyoji, 1, "1", "0");
	    			//村歴史インサート
	    			myojiSengokuUserData.insertVillageHistory(genMyoji + "家が一人増えました!", "17");

	    			AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme)).setCancelable(false)
	    					.setTitle("")
	    					.setMessage(genMyoji + "家が一人増えました!")
	    			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    			    public void onClick(DialogInterface dialog, int which) {
	    			    	isEvent = false;
	    			    }
	    			}).show();
	    			dialog.setCanceledOnTouchOutside(false);
	    		}

	    		// The timestamp moves forward only after a window has passed. Launches inside the
	    		// window therefore do not reset it, and the next arrival is counted from the
	    		// previous one, not from the latest launch.
	    		editor.putLong("lastBootTime", System.currentTimeMillis());
				editor.commit();

	    	}
	    } else {
	    	editor.putLong("lastBootTime", System.currentTimeMillis());
			editor.commit();
	    }

		// This local shadows the mapSize field. The field is assigned from it only further down.
		int mapSize = 5;



	    // A stored 0 means no size has been saved yet, and the default of 5 is kept.
	    if (prefs.getInt("mapSize", 0) != 0) {
	    	//マップサイズ更新
	    	if (mapNo == 1) {
	    		mapSize = prefs.getInt("mapSize", 5);
	    	} else if (prefs.getInt("map2Size", 0) != 0) {
	    		mapSize = prefs.getInt("map2Size", 5);
	    	}
	    }

	    int population = myojiSengokuUserData.getPopulation();
	    int officeRank = 0;

	    if (prefs.getInt("officeRank", 0) != 0) {
	    	officeRank = prefs.getInt("officeRank", 0);
	    }


	    if (mapNo == 1) {
		    // Each rung requires the current size to be below its target, so the map can only
		    // grow, never shrink. Example: population 1000 with a saved size of 10 jumps straight
		    // to 17, but a saved size of 20 stays 20 because no condition matches. The checks run
		    // from the largest population down, so the highest threshold reached wins.
		    if (population >= 130000 && mapSize <= 44) {

		    	mapSize = 45;

		    } else if (population >= 100000  && mapSize <= 43) {

		    	mapSize = 44;

		    } else if (population >= 80000  && mapSize <= 42) {

		    	mapSize = 43;

		    } else if (population >= 60000  && mapSize <= 41) {

		    	mapSize = 42;

		    } else if (population >= 50000  && mapSize <= 40) {

		    	mapSize = 41;

		    } else if (population >= 40000  && mapSize <= 39) {

		    	mapSize = 40;

		    } else if (population >= 35000  && mapSize <= 38) {

		    	mapSize = 39;

		    } else if (population >= 30000  && mapSize <= 37) {

		    	mapSize = 38;

		    } else if (population >= 25000 && mapSize <= 36) {

		    	mapSize = 37;

		    } else if (population >= 20000 && mapSize <= 35) {

		    	mapSize = 36;

		    } else if (population >= 15000 && mapSize <= 34) {

		    	mapSize = 35;

		    } else if (population >= 10000 && mapSize <= 33) {

		    	mapSize = 34;

		    } else if (population >= 8500 && mapSize <= 32) {

		    	mapSize = 33;

		    } else if (population >= 7500 && mapSize <= 31) {

		    	mapSize = 32;

		    } else if (population >= 6500 && mapSize <= 30) {

		    	mapSize = 31;

		    } else if (population >= 5500 && mapSize <= 29) {

		    	mapSize = 30;

		    } else if (population >= 5000 && mapSize <= 28) {

		    	mapSize = 29;

		    } else if (population >= 4500 && mapSize <= 27) {

		    	mapSize = 28;

		    } else if (population >= 4000 && mapSize <= 26) {

		    	mapSize = 27;

		    } else if (population >= 3600 && mapSize <= 25) {

		    	mapSize = 26;

		    } else if (population >= 3200 && mapSize <= 24) {

		    	mapSize = 25;

		    } else if (population >= 2800 && mapSize <= 23) {

		    	mapSize = 24;

		    } else if (population >= 2500 && mapSize <= 22) {

		    	mapSize = 23;

		    } else if (population >= 2200 && mapSize <= 21) {

		    	mapSize = 22;

		    } else if (population >= 1900 && mapSize <= 20) {

		    	mapSize = 21;

		    } else if (population >= 1600 && mapSize <= 19) {

		    	mapSize = 20;

		    } else if (population >= 1400 && mapSize <= 18) {

		    	mapSize = 19;

		    } else if (population >= 1200 && mapSize <= 17) {

		    	mapSize = 18;

		    } else if (population >= 1000 && mapSize <= 16) {

		    	mapSize = 17;

		    } else if (population >= 800 && mapSize <= 15) {

		    	mapSize = 16;

		    } else if (population >= 700 && mapSize <= 14) {

		    	mapSize = 15;

		    } else if (population >= 600 && mapSize <= 13) {

		    	mapSize = 14;

		    } else if (population >= 500 && mapSize <= 12) {

		    	mapSize = 13;

		    } else if (population >= 400 && mapSize <= 11) {

		    	mapSize = 12;

		    } else if (population >= 325 && mapSize <= 10) {

		    	mapSize = 11;

		    } else if (population >= 250 && mapSize <= 9) {

		    	mapSize = 10;

		    } else if (population >= 200 && mapSize <= 8) {

		    	mapSize = 9;

		    } else if (population >= 150 && mapSize <= 7) {

		    	mapSize = 8;

		    } else if (population >= 100 && mapSize <= 6) {

		    	mapSize = 7;

		    } else if (population >= 50 && mapSize <= 5) {

		    	mapSize = 6;

		    }

		    // Only the main map's size is saved here. It is read back from prefs on the next
		    // launch as the floor for this ladder.
		    editor.putInt("mapSize", mapSize);
		    editor.commit();
	    }

	    //2マップOK
	    if (myojiSengokuUserData.isOwnedItem(574)) {
	    	// Unlike the main map, map 2's size is recalculated from the population on every
	    	// launch and can shrink. It runs from 5 below a population of 1000 up to 45 at
	    	// 180,000. The starting value of 42 is always overwritten.
	    	int map2Size = 42;

	    	if (population >= 180000) {
	    		map2Size = 45;
	    	} else if (population >= 160000) {
	    		map2Size = 44;
	    	} else if (population >= 140000) {
	    		map2Size = 43;
	    	} else if (population >= 120000) {
	    		map2Size = 42;
	    	} else if (population >= 100000) {
	    		map2Size = 41;
	    	} else if (population >= 90000) {
	    		map2Size = 40;
	    	} else if (population >= 80000) {
	    		map2Size = 39;
	    	} else if (population >= 75000) {
	    		map2Size = 38;
	    	} else if (population >= 70000) {
	    		map2Size = 37;
	    	} else if (population >= 65000) {
	    		map2Size = 36;
	    	} else if (population >= 60000) {
	    		map2Size = 35;
	    	} else if (population >= 59000) {
	    		map2Size = 34;
	    	} else if (population >= 58000) {
	    		map2Size = 33;
	    	} else if (population >= 57000) {
	    		map2Size = 32;
	    	} else if (population >= 56000) {
	    		map2Size = 31;
	    	} else if (population >= 50000) {
	    		map2Size = 30;
	    	} else if (population >= 40000) {
	    		map2Size = 29;
	    	} else if (population >= 35000) {
	    		map2Size = 28;
	    	} else if (population >= 30000) {
	    		map2Size = 27;
	    	} else if (population >= 25000) {
	    		map2Size = 26;
	    	} else if (population >= 20000) {
	    		map2Size = 25;
	    	} else if (population >= 15000) {
	    		map2Size = 24;
	    	} else if (population >= 10000) {
	    		map2Size = 23;
	    	} else if (population >= 8500) {
	    		map2Size = 22;
	    	} else if (population >= 7500) {
	    		map2Size = 21;
	    	} else if (population >= 6500) {
	    		map2Size = 20;
	    	} else if (population >= 5500) {
	    		map2Size = 19;
	    	} else if (population >= 5000) {
	    		map2Size = 18;
	    	} else if (population >= 4500) {
	    		map2Size = 17;
	    	} else if (population >= 4000) {
	    		map2Size = 16;
	    	} else if (population >= 3600) {
	    		map2Size = 15;
	    	} else if (population >= 3200) {
	    		map2Size = 14;
	    	} else if (population >= 2800) {
	    		map2Size = 13;
	    	} else if (population >= 2500) {
	    		map2Size = 12;
	    	} else if (population >= 2200) {
	    		map2Size = 11;
	    	} else if (population >= 1900) {
	    		map2Size = 10;
	    	} else if (population >= 1600) {
	    		map2Size = 9;
	    	} else if (population >= 1400) {
	    		map2Size = 8;
	    	} else if (population >= 1200) {
	    		map2Size = 7;
	    	} else if (population >= 1000) {
	    		map2Size = 6;
	    	} else {
	    		map2Size = 5;
	    	}

	    	editor.putInt("map2Size", map2Size);
	    	editor.commit();
	    }

	    List<Map> villageBuildings;
	    if (mapNo == 1) {
	    	villageBuildings = myojiSengokuUserData.getBuilding();
	    	// An empty main map is seeded with item 88 at position (2, 2), so the village never
	    	// opens with no buildings.
	    	if (villageBuildings.size() == 0) {
	    		//初期建物インサート
	    		Map item = myojiSengokuData.getItem(88);
	    		myojiSengokuUserData.insertBuilding(item, 2, 2);
	    		villageBuildings = myojiSengokuUserData.getBuilding();
	    	}
	    } else {
	    	villageBuildings = myojiSengokuUserData.getBuilding2();
	    }

	    villageView = new VillageView(VillageActivity.this);
	    buildings = villageBuildings;
	    VillageActivity.this.mapSize = mapSize;

	    //建て処理

	    if (purchaseBuilding != null) {
	    	this.purchaseBuilding = purchaseBuilding;
	    }

	    //Viewセット
	    LinearLayout ll =(LinearLayout)findViewById(R.id.linearLayout);
	    ll.addView(villageView, new ViewGroup.LayoutParams(-1,-1));

	    //官位表示
	    if (officeRank != 0) {
		    Map officeRankInfo = myojiSengokuData.getByRankInfo(officeRank);
		    String rankColor = officeRankInfo.get("color").toString();
		    ImageView officeRankImageView = (ImageView)findViewById(R.id.officeRankImageView);
		    officeRankImageView.setBackgroundColor(Color.parseColor("#" + rankColor));
		    officeRankImageView.setVisibility(View.VISIBLE);

		    TextView officeRankTextView = (TextView)findViewById(R.id.officeRankTextView);
		    // Spaces in the rank name become line breaks so the name fits the narrow label.
		    officeRankTextView.setText(officeRankInfo.get("name").toString().replace(" ", "\n"));

		    // Rank ranges share an image: 258 to 283 use office_rank293, 284 to 293 use
		    // office_rank295, and 294 to 296 use office_rank296. Ranks 297 to 299 each have their
		    // own image. Any other non-zero rank keeps only its background colour.
		    if (officeRank >= 258 && officeRank < 284) {
		    	officeRankImageView.setImageResource(R.drawable.office_rank293);
		    } else if (officeRank >= 284 && officeRank < 294) {
		    	officeRankImageView.setImageResource(R.drawable.office_rank295);
		    } else if (officeRank >= 294 && officeRank < 297) {
		    	officeRankImageView.setImageResource(R.drawable.office_rank296);
		    } else if (officeRank == 297) {
		    	officeRankImageView.setImageResource(R.drawable.office_rank297);
		    } else if (officeRank == 298) {
		    	officeRankImageView.setImageResource(R.drawable.office_rank298);
		    } else if (officeRank == 299) {
		    	officeRankImageView.setImageResource(R.drawable.office_rank299);
		    }
	    }

	    //メインビュー更新
	    villageView.refreshDrawableState();
	    villageView.invalidate();

	    long now = System.currentTimeMillis();

	    //タイマー取得(900000→15分)
	    if (prefs.getLong("battleTime", 0) == 0) {
	    	battleTime = now;
	    	editor.putLong("battleTime", now);
	    	editor.commit();

	    } else if ((prefs.getLong("battleTime", 0)  + (15 * 60 * 1000))
	    		< prefs.getLong("lastBootTime", 0)) {
	    	battleTime = prefs.getLong("lastBootTime", 0);
	    	editor.putLong("battleTime", battleTime);
    		editor.commit();

	    } else {
	    	battleTime = prefs.getLong("battleTime", 0);
	    }

	    if (prefs.getLong("visitTime", 0) == 0) {
	    	visitTime = now;
	    	editor.putLong("visitTime", now);
	    	editor.commit();

	    } else {
		    visitTime = prefs.getLong("visitTime", 0);

	    }

	    if (prefs.getLong("imperialTime", 0) == 0) {
	    	imperialTime = now;
	    	editor.putLong("imperialTime", now);
	    	editor.commit();

	    } else {
	    	imperialTime = prefs.getLong("imperialTime", 0);

	    }

	    //神事は最初3時間前からスタート
	    if (prefs.getLong("godTime", 0) == 0) {
	    	// The god timer starts 3 hours (10,800,000 ms) in the past, so its first event arrives
	    	// earlier than that of a timer starting now.
	    	godTime = now - (3 * 60 * 60 * 1000);
	    	editor.putLong("godTime", now - (3 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
		    godTime = prefs.getLong("godTime", 0);

	    }

	    if (prefs.getLong("comeOverTime", 0) == 0) {
	    	comeOverTime = now;
	    	editor.putLong("comeOverTime", now);
	    	editor.commit();

	    } else {
	    	comeOverTime = prefs.getLong("comeOverTime", 0);

	    }

	    if (prefs.getLong("southSeaTime", 0) == 0) {
	    	southSeaTime = now;
	    	editor.putLong("southSeaTime", now);
	    	editor.commit();

	    } else {
	    	southSeaTime = prefs.getLong("southSeaTime", 0);

	    }

	    if (prefs.getLong("missionaryTime", 0) == 0) {
	    	missionaryTime = now;
	    	editor.putLong("missionaryTime", now);
	    	editor.commit();

	    } else {
	    	missionaryTime = prefs.getLong("missionaryTime", 0);

	    }

	    if (prefs.getLong("comeFamousTime", 0) == 0) {
	    	comeFamousTime = now;
	    	editor.putLong("comeFamousTime", now);
	    	editor.commit();

	    } else {
	    	comeFamousTime = prefs.getLong("comeFamousTime", 0);

	    }

	    if (prefs.getLong("noTime", 0) == 0) {
	    	noTime = now;
	    	editor.putLong("noTime", now);
	    	editor.commit();

	    } else {
	    	noTime = prefs.getLong("noTime", 0);

	    }

	    if (prefs.getLong("teaTime", 0) == 0) {
	    	teaTime = now;
	    	editor.putLong("teaTime", now);
	    	editor.commit();

	    } else {
	    	teaTime = prefs.getLong("teaTime", 0);

	    }

	    if (prefs.getLong("festivalTime", 0) == 0) {
	    	festivalTime = now;
	    	editor.putLong("festivalTime", now);
	    	editor.commit();

	    } else {
	    	festivalTime = prefs.getLong("festivalTime", 0);

	    }

	    //(24 * 60 * 60 * 1000) → 1日)
	    if (prefs.getLong("dangoTime", 0) == 0) {
	    	// The daily timers (dango, well, fruits, vegetables, orange, peach) start 6 days
	    	// (518,400,000 ms) back. This still fits in int arithmetic.
	    	dangoTime = now - (6 * 24 * 60 * 60 * 1000);
	    	editor.putLong("dangoTime", now - (6 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			dangoTime = prefs.getLong("dangoTime", 0);
	    }

	    if (prefs.getLong("wellTime", 0) == 0) {
	    	wellTime = now - (6 * 24 * 60 * 60 * 1000);
	    	editor.putLong("wellTime", now - (6 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			wellTime = prefs.getLong("wellTime", 0);
	    }

	    if (prefs.getLong("fruitsTime", 0) == 0) {
	    	fruitsTime = now - (6 * 24 * 60 * 60 * 1000);
	    	editor.putLong("fruitsTime", now - (6 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			fruitsTime = prefs.getLong("fruitsTime", 0);
	    }

	    if (prefs.getLong("vegetableTime", 0) == 0) {
	    	vegetableTime = now - (6 * 24 * 60 * 60 * 1000);
	    	editor.putLong("vegetableTime", now - (6 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			vegetableTime = prefs.getLong("vegetableTime", 0);
	    }

	    if (prefs.getLong("taxTime", 0) == 0) {
	    	// The L suffix is required: 29 days is 2,505,600,000 ms, which is larger than
	    	// Integer.MAX_VALUE (2,147,483,647) and would wrap to a negative number in int math.
	    	taxTime = now - (29L * 24 * 60 * 60 * 1000);
	    	editor.putLong("taxTime", now - (29L * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			taxTime = prefs.getLong("taxTime", 0);


			//初期化
			if (taxTime > now) {
				taxTime = now - (29L * 24 * 60 * 60 * 1000);
		    	editor.putLong("taxTime", taxTime);
	    		editor.commit();

			}
	    }

	    if (prefs.getLong("taxGroupTime", 0) == 0) {
	    	// 10 days is 864,000,000 ms, which fits in an int, so no L suffix is needed here.
	    	taxGroupTime = now - (10 * 24 * 60 * 60 * 1000);
	    	editor.putLong("taxGroupTime", now - (10 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			taxGroupTime = prefs.getLong("taxGroupTime", 0);
	    }

	    if (prefs.getLong("orangeTime", 0) == 0) {
	    	orangeTime = now - (6 * 24 * 60 * 60 * 1000);
	    	editor.putLong("orangeTime", now - (6 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			orangeTime = prefs.getLong("orangeTime", 0);
	    }

	    if (prefs.getLong("peachTime", 0) == 0) {
	    	peachTime = now - (6 * 24 * 60 * 60 * 1000);
	    	editor.putLong("peachTime", now - (6 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			peachTime = prefs.getLong("peachTime", 0);
	    }

	    //稲ポ
	    long inePoints = IneCrypt.getInePoints(this);

	    TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
	    ineTextView.setText(inePoints + "\n稲");

	    TextView putTextView = (TextView)findViewById(R.id.putTextView);
	    // Purchase takes priority over breaking, and breaking over moving. Only one hint is shown,
	    // and only placing a purchase shows the put button.
	    if (purchaseBuilding != null) {
	    	putTextView.setVisibility(View.VISIBLE);
	    	putTextView.setText("※空き地をタップして建てる場所を選んで！");
	    	((Button)findViewById(R.id.putButton)).setVisibility(View.VISIBLE);
	    } else if (breaking) {
	    	putTextView.setVisibility(View.VISIBLE);
	    	putTextView.setText("※壊したい建物をタップして！");
	    } else if (moving) {
	    	putTextView.setVisibility(View.VISIBLE);
	    	putTextView.setText("移動したい建物をタップして！");
	    }

	    //商人イベント起動
	    if (prefs.getBoolean("seller", false)) {
	    	((ImageButton)findViewById(R.id.sellerImageButton)).setVisibility(View.VISIBLE);
	    }

	    if (prefs.getInt("officeRank", 0) != 0) {
	    	officeRank = prefs.getInt("officeRank", 0);
	    }

	    //大工召喚起動
	    if (myojiSengokuUserData.isOwnedItem(186)) {
	    	((ImageButton)findViewById(R.id.carpenterImageButton))
	    		.setVisibility(View.VISIBLE);
	    }

	    if (myojiSengokuUserData.isOwnedItem(187)) {
	    	((ImageButton)findViewById(R.id.breakImageButton))
	    		.setVisibility(View.VISIBLE);
	    }

	    //制圧初期化
		((Button)findViewById(R.id.aroundVillageButton)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.aroundVillageButton))
			.setOnClickListener(aroundVillageListener);

		// Conquest is available only with an office rank of 3 or more and a population of 700 or
		// more. Below that the button is still shown and listening, but with the disabled
		// background.
		if (officeRank < 3 || population < 700) {
			((Button)findViewById(R.id.aroundVillageButton))
				.setBackgroundResource(R.drawable.tab_around_village_disable);

		} else {
			// The unlock notice appears only when no other event is showing, it has never been
			// acknowledged, and no surrounding village is yet controlled or allied.
			if (!isEvent &&
					!prefs.getBoolean("aroundVillage", false) &&
					(myojiSengokuUserData.getUnderControllAroundVillage()
							+ myojiSengokuUserData.getAllianceAroundVillage()) < 1) {
				isEvent = true;

				AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme)).setCancelable(false)
		    					.setTitle("制圧")
		    					.setMessage("おめでとうございます。制圧ステージに進めるようになりました！")
		    			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		    			    public void onClick(DialogInterface dialog, int which) {
		    			    	isEvent = false;
		    			    	// The aroundVillage flag is saved only when OK is pressed. If the
		    			    	// activity closes before that, the notice appears again next time.
		    			    	editor.putBoolean("aroundVillage", true);
		    					editor.commit();
		    			    }
		    			}).show();
				dialog.setCanceledOnTouchOutside(false);
			}
		}

	    //2マップ初期化
	    if (myojiSengokuUserData.isOwnedItem(574)) {
		    Button villageButton = (Button)findViewById(R.id.villageButton);
		    villageButton.setVisibility(View.VISIBLE);
		    ((Button)findViewById(R.id.villageButton))
		    	.setOnClickListener(villageListener);
	    }

	    // Rank 297 and above replaces the village tab image. This applies even when item 574 has
	    // not made the button visible.
	    if (officeRank >= 297) {
		    Button villageButton = (Button)findViewById(R.id.villageButton);
		    villageButton.setBackgroundResource(R.drawable.tab_village1);
	    }

	    //タイマー
	    timerTask = new MyTimerTask();
	    // This is a daemon timer, so it does not keep the process alive. Its first tick fires
	    // after 5 seconds and then every 5 seconds.
	    mTimer = new Timer(true);
	    mTimer.schedule(timerTask, 5000, 5000); //5000msec後、5000msec毎

	    //収穫ボタン
	    Button button = (Button)findViewById(R.id.harvestButton);
	    button.setOnClickListener(harvestListener);

	    //商人ボタン
	    ImageButton sellerImageButton = (ImageButton)findViewById(R.id.sellerImageButton);
	    sellerImageButton.setOnClickListener(sellerListener);

	    //大工ボタン
	    ImageButton carpenterImageButton = (ImageButton)findViewById(R.id.carpenterImageButton);
	    carpenterImageButton.setOnClickListener(carpenterListener);

	    //壊すボタン
	    ImageButton breakImageButton = (ImageButton)findViewById(R.id.breakImageButton);
	    breakImageButton.setOnClickListener(breakListener);

	    //置くボタン
	    Button putButton = (Button)findViewById(R.id.putButton);
	    putButton.setOnClickListener(putListener);

	    //戻るボタン
	    Button backButton = (Button)findViewById(R.id.backButton);
	    backButton.setOnClickListener(backListener);

	    //家臣ボタン
	    Button residentButton = (Button)findViewById(R.id.residentButton);
	    residentButton.setOnClickListener(residentListener);

	    //メインメニューボタン
	    ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
	    menuMainImageButton.setOnClickListener(menuMainListener);

	    //内政メニュー
	    ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
	    menuVillageImageButton.setOnClickListener(menuVillageListener);

	    //ランキングメニュー
	    ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
	    menuRankingImageButton.setOnClickListener(menuRankingListener);

	    //チャージメニュー
	    ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
	    menuChargeImageButton.setOnClickListener(menuChargeListener);

	    //遊び方メニュー
	    ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
	    menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);

	    //掲示板メニュー
	    ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
	    menuBbsImageButton.setOnClickListener(menuBbsListener);

	    //官位
	    ImageView officeRankImageView = (ImageView)findViewById(R.id.officeRankImageView);
	    officeRankImageView.setOnClickListener(officeRankListener);

	    //他ボタン

		Button otherButton = (Button)findViewById(R.id.otherButton);

		otherButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isEvent stays raised while the other-apps dialog is open. Only the close button
				// lowers it.
				isEvent = true;
				final Dialog dialog = new Dialog(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
				// タイトルを非表示にする
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.other_app_dialog);
				dialog.setTitle("もっと稲刈りやイベントを楽しもう！");
				View yayoiButton = dialog.findViewById(R.id.yayoiButton);

				yayoiButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VillageActivity.this);
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiYayoi");
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
							bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "VillageOtherApp");
							mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

							PackageManager pack = getPackageManager();
							try {
									// getApplicationInfo throws NameNotFoundException when the
									// package is not installed. The catch branch then opens the
									// store page instead of launching the app.
									pack.getApplicationInfo("net.myojiyurai.myojiYayoi", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.myojiyurai.myojiYayoi");
									// NEW_TASK with MULTIPLE_TASK starts the other app in its own
									// task, separate from this game's back stack.
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.myojiyurai.myojiYayoi");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View baukmatsuButton = dialog.findViewById(R.id.bakumatsuButton);

				baukmatsuButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VillageActivity.this);
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiBakumatsu");
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
							bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "VillageOtherApp");
							mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiBakumatsu", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiBakumatsu");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.obdefen.myojiBakumatsu");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View worldButton = dialog.findViewById(R.id.worldButton);

				worldButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VillageActivity.this);
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiWorld");
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
							bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "VillageOtherApp");
							mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiWorld", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiWorld");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.obdefen.myojiWorld");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View samuraiDiagnosticButton = dialog.findViewById(R.id.samuraiDiagnosticButton);

				samuraiDiagnosticButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VillageActivity.this);
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiSamuraiDiagnostic");
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
							bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "VillageOtherApp");
							mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiSamuraiDiagnostic", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiSamuraiDiagnostic");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSamuraiDiagnostic");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View heianButton = dialog.findViewById(R.id.heianButton);

				heianButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiHeian", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiHeian");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.obdefen.myojiHeian");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View sengoku3Button = dialog.findViewById(R.id.sengoku3Button);

				sengoku3Button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiSengoku3", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiSengoku3");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku3");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View sengoku2Button = dialog.findViewById(R.id.sengoku2Button);

				sengoku2Button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiSengoku2", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiSengoku2");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("https://www.landing-studio.example/landingpage/Sengoku2/");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View falconryButton = dialog.findViewById(R.id.falconryButton);

				falconryButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiFalconry", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiFalconry");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.obdefen.myojiFalconry");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View gempeiButton = dialog.findViewById(R.id.gempeiButton);

				gempeiButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.obdefen.myojiGempei", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.obdefen.myojiGempei");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.obdefen.myojiGempei");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View oshiroButton = dialog.findViewById(R.id.oshiroButton);

				oshiroButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							PackageManager pack = getPackageManager();
							try {
									pack.getApplicationInfo("net.oshiro_iine.oshiro", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.oshiro_iine.oshiro");
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.oshiro_iine.oshiro");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                startActivity(intent);
							}
					}
				});

				View closeButton = dialog.findViewById(R.id.closeButton);

				closeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							dialog.dismiss();
							isEvent = false;
					}
				});


				// ダイアログを表示
				dialog.show();
			}
		});


		String url = this.getText(R.string.http).toString() +
			this.getText(R.string.serverUrl).toString() +
			"/myojiSengokuWeb/presentJSON.htm?";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", prefs.getString(
				this.getText(R.string.uuid).toString(), "")));

		try {
			NetworkUtil util = new NetworkUtil();
			util.doGetHttp(url, params);
			String json = util.getData();

			//データ取得
			if (json != null && json.length() != 0 && !json.equals("fail") && !isEvent) {

				//プレゼントメッセージ
				String message = "";

				List<Map> presentList = new ArrayList<Map>();
				JSONArray jsonArr = new JSONArray(json);

				int points = 0;

				for (int i = 0; i < jsonArr.length(); i++) {
					Map presentMap = new HashMap();
					presentMap.put("presentId", jsonArr.getJSONObject(i).getInt("presentId"));
					presentMap.put("message", jsonArr.getJSONObject(i).getString("message"));
					presentMap.put("points", jsonArr.getJSONObject(i).getInt("points"));
					message += jsonArr.getJSONObject(i).getString("message") + " ";

					points += jsonArr.getJSONObject(i).getInt("points");

					presentList.add(presentMap);

					//プレゼントPT適用
					this.applyPresent(jsonArr.getJSONObject(i));
				}

				//プレゼント処理がある場合
				if (!presentList.isEmpty()) {
				    // isEvent is raised only when the presents add up to a non-zero number of
				    // points. Nothing in this method lowers it again.
				    if (points != 0) {
				    	isEvent = true;
				    }

				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}


	}


	@Override
	protected void onPause() {
		// Both the task and the timer are cancelled and nulled together, so the same check in
		// onDestroy skips them once this has run.
		if(timerTask != null && mTimer != null) {
		   timerTask.cancel();
		   mTimer.cancel();
		   timerTask = null;
		   mTimer = null;
		}
		super.onPause();


	}

    @Override
    public void onDestroy() {
    	if(timerTask != null && mTimer != null) {
 		   timerTask.cancel();
 		   mTimer.cancel();
 		   timerTask = null;
 		   mTimer = null;
 		}

    	//リソースをクリアする
		View v = findViewById(R.id.parentLinearLayout);
        cleanupView(v);

        super.onDestroy();

        // Bitmaps are recycled only after cleanupView and super.onDestroy, so no view is still
        // drawing them when they are released.
        if (buildingBitmapMap != null) {
        	for (Map.Entry<Integer, Bitmap> bitmapMap : buildingBitmapMap.entrySet()) {
	        	Bitmap bitmap = bitmapMap.getValue();
		    	if (bitmap != null) {
		    		bitmap.recycle();
		    	}
        	}
		}

        buildings = null;

    	System.gc();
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
	 * The timer thread cannot touch views, so each tick posts update() to mHandler instead of
	 * calling it directly.
	 */
	class MyTimerTask extends TimerTask {
	    @Override
	    public void run() {
			// 定期更新
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
	    }
	}

}
