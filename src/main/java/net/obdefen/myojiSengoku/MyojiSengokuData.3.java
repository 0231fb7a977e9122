package net.obdefen.myojiSengoku;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only access to the bundled tables myoji, item, message, officeRank and aroundVillage,
 * aroundVillage2 and aroundVillage3. Every query method opens the database, reads, closes the
 * cursor and then calls close() on the helper, so no connection is held between calls.
 */
public class MyojiSengokuData extends SQLiteOpenHelper {

    private static MyojiSengokuData instance;

    /**
     * Lazily creates one shared helper; synchronized so two threads cannot both see null and build
     * two instances. The context and asset manager of the first call are kept for the life of the
     * process and later arguments are ignored.
     */
    public static synchronized MyojiSengokuData getInstance(Context context, AssetManager assetManager) {
        if (instance == null) {
            instance = new MyojiSengokuData(context, assetManager);
        }
        return instance;
    }

    /**
     * Returns the rank of the given surname, or 0 when no row matches, so 0 doubles as "not
     * found".
     */
    public int getMyojiByKanji(String myojiKanji) {
  		int rank = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
    	cursor = db.rawQuery("SELECT rank FROM myoji WHERE myoji_kanji=?",new String[]{myojiKanji});
        if (cursor.moveToNext()) {
            rank = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();
        // Closing the helper after each read means every public method reopens the database; a
        // caller must not keep the SQLiteDatabase from one call for use after another.
        close();
        return rank;
    }

    /**
     * Returns an empty string when no surname has this rank.
     */
    public String getMyojiByRank(int rank) {
    	String myoji = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
    	cursor = db.rawQuery("SELECT myoji_kanji FROM myoji WHERE rank=?",new String[]{Integer.toString(rank)});
        if (cursor.moveToNext()) {
        	myoji = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        close();
        return myoji;
    }

    /**
     * Keys are count, myoji_kanji, famous and rank; the map is empty, not null, when the rank has
     * no row, so callers must check before unboxing.
     */
    public Map getMyoji(int rank) {
    	Map data = new HashMap();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT count,myoji_kanji,famous,rank FROM myoji WHERE rank=?", new String[]{Integer.toString(rank)});
        if (cursor.moveToNext()) {
        	data.put("count", cursor.getInt(0));
        	data.put("myoji_kanji", cursor.getString(1));
        	data.put("famous", cursor.getString(2));
        	data.put("rank", cursor.getInt(3));
        }
        if (cursor != null) cursor.close();
        close();
        return data;
    }

    /**
     * Defaults to true when the surname has no row, so an unknown surname counts as famous; only a
     * stored value other than "1" gives false.
     */
    public boolean getMyojiFamous(String myojiKanji) {
    	boolean famous = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT famous FROM myoji WHERE myoji_kanji=?",new String[]{myojiKanji});

        if (cursor.moveToNext()) {
        	String type = cursor.getString(0);
        	// Throws NullPointerException if the famous column holds NULL for a matching row.
        	if (type.equals("1")) {
        		famous = true;
        	} else {
        		famous = false;
        	}
        }
        if (cursor != null) cursor.close();
        close();
        return famous;
    }

    /**
     * Returns an empty map when no item has this id; item_effect_percent is read as a double and
     * item_kind, item_seller and item_grade stay as strings.
     */
    public Map getItem(int itemId) {
    	Map data = new HashMap();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT item_id,item_name,item_price,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_seller,item_grade,item_need FROM item WHERE item_id=?",
        		new String[] { Integer.toString(itemId) });
        if (cursor.moveToNext()) {
        	data.put("item_id", cursor.getInt(0));
        	data.put("item_name", cursor.getString(1));
        	data.put("item_price", cursor.getInt(2));
        	data.put("item_kind", cursor.getString(3));
        	data.put("item_text", cursor.getString(4));
        	data.put("item_image", cursor.getString(5));
        	data.put("item_effect", cursor.getString(6));
        	data.put("item_effect_time", cursor.getInt(7));
        	data.put("item_effect_percent", cursor.getDouble(8));
        	data.put("item_seller", cursor.getString(9));
        	data.put("item_grade", cursor.getString(10));
        	data.put("item_need", cursor.getInt(11));
		}
        if (cursor != null) cursor.close();
        close();
        return data;
	}

    /**
     * Items of kinds 2 to 5, leaving out those whose seller is '9', in display order by sort_order
     * then item_kind.
     */
    public List getVillageItem() {
    	List datas = new ArrayList();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT item_id,item_name,item_price,item_kind,item_text,"
        		+"item_image,item_effect,item_effect_time,item_effect_percent,item_seller,"
        		+"item_grade,item_need FROM item WHERE item_kind in (?,?,?,?) and item_seller <> '9'"
        		+" ORDER BY sort_order,item_kind"
        		, new String[]{"2","3","4","5"}
        );
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("item_id", cursor.getInt(0));
        	data.put("item_name", cursor.getString(1));
        	data.put("item_price", cursor.getInt(2));
        	data.put("item_kind", cursor.getString(3));
        	data.put("item_text", cursor.getString(4));
        	data.put("item_image", cursor.getString(5));
        	data.put("item_effect", cursor.getString(6));
        	data.put("item_effect_time", cursor.getInt(7));
        	data.put("item_effect_percent", cursor.getDouble(8));
        	data.put("item_seller", cursor.getString(9));
        	data.put("item_grade", cursor.getString(10));
        	data.put("item_need", cursor.getInt(11));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;
	}

    /**
     * Items of kind 1 only, again leaving out seller '9'.
     */
    public List getHarvestItem() {
    	List datas = new ArrayList();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT item_id,item_name,item_price,item_kind,item_text,"
        		+ "item_image,item_effect,item_effect_time,item_effect_percent,item_seller,"
        		+ "item_grade,item_need FROM item WHERE item_kind =? and item_seller <> '9'"
        		+ " ORDER BY sort_order,item_kind "
        		, new String[]{"1"}
        );
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("item_id", cursor.getInt(0));
        	data.put("item_name", cursor.getString(1));
        	data.put("item_price", cursor.getInt(2));
        	data.put("item_kind", cursor.getString(3));
        	data.put("item_text", cursor.getString(4));
        	data.put("item_image", cursor.getString(5));
        	data.put("item_effect", cursor.getString(6));
        	data.put("item_effect_time", cursor.getInt(7));
        	data.put("item_effect_percent", cursor.getDouble(8));
        	data.put("item_seller", cursor.getString(9));
        	data.put("item_grade", cursor.getString(10));
        	data.put("item_need", cursor.getInt(11));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;
	}

    /**
     * Kind 4 items with no seller filter, so unlike getVillageItem this also returns rows whose
     * seller is '9'.
     */
    public List getBuildingItem() {
    	List datas = new ArrayList();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT item_id,item_name,item_price,item_kind,item_text,"
        		+"item_image,item_effect,item_effect_time,item_effect_percent,item_seller,"
        		+"item_grade,item_need FROM item WHERE item_kind = ?"
        		+" ORDER BY sort_order,item_kind"
        		, new String[]{"4"}
        );
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("item_id", cursor.getInt(0));
        	data.put("item_name", cursor.getString(1));
        	data.put("item_price", cursor.getInt(2));
        	data.put("item_kind", cursor.getString(3));
        	data.put("item_text", cursor.getString(4));
        	data.put("item_image", cursor.getString(5));
        	data.put("item_effect", cursor.getString(6));
        	data.put("item_effect_time", cursor.getInt(7));
        	data.put("item_effect_percent", cursor.getDouble(8));
        	data.put("item_seller", cursor.getString(9));
        	data.put("item_grade", cursor.getString(10));
        	data.put("item_need", cursor.getInt(11));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;
	}

    /**
     * Returns the kind 4 items whose item_id appears in the "item_id" entry of one of the given
     * maps, ordered by sort_order and then item_kind; ids missing from the table are silently
     * skipped.
     */
    public List getBuildingItem(List<Map> items) {
    	List datas = new ArrayList();
    	StringBuilder sql_items = new StringBuilder();
    	// With an empty list no id filter is added at all, so the query returns every item of kind
    	// 4, the same rows as getBuildingItem() without arguments.
    	if (items != null && !items.isEmpty()) {
    		sql_items.append(" and item_id in ( ");
    	}

    	// items must not be null: the loop calls iterator() on it, so a null list throws before
    	// any query runs, even though the checks above and below allow for null.
    	for (Map itemMap : items) {
    		// Each item_id is spliced into the SQL text as written by its toString(), not bound as
    		// a parameter, so only the single item_kind value is bound; with ids 3 and 7 the
    		// clause becomes " and item_id in ( 3,7) ".
    		sql_items.append(itemMap.get("item_id"));
    		sql_items.append(",");
    	}
    	if (items != null && !items.isEmpty()) {
        	// Removes the comma left after the last id; it only runs when at least one id was
        	// appended, so lastIndexOf never returns -1 here.
        	sql_items.deleteCharAt(sql_items.lastIndexOf(","));//最後のコンマを消す
    		sql_items.append(") ");
    	}

    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT item_id,item_name,item_price,item_kind,item_text,"
        		+ "item_image,item_effect,item_effect_time,item_effect_percent,item_seller,"
        		+ "item_grade,item_need FROM item WHERE item_kind = ? " + sql_items.toString()
        		+ " ORDER BY sort_order,item_kind"
        		, new String[]{"4"}
        );
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("item_id", cursor.getInt(0));
        	data.put("item_name", cursor.getString(1));
        	data.put("item_price", cursor.getInt(2));
        	data.put("item_kind", cursor.getString(3));
        	data.put("item_text", cursor.getString(4));
        	data.put("item_image", cursor.getString(5));
        	data.put("item_effect", cursor.getString(6));
        	data.put("item_effect_time", cursor.getInt(7));
        	data.put("item_effect_percent", cursor.getDouble(8));
        	data.put("item_seller", cursor.getString(9));
        	data.put("item_grade", cursor.getString(10));
        	data.put("item_need", cursor.getInt(11));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;
	}

    /**
     * Picks one random message with rare = 0; returns an empty string if there is none. ORDER BY
     * RANDOM() scans the whole matching set on each call.
     */
    public String getMessageNormal(){
    	String message = "";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(
        		"SELECT message FROM message where "
        		+ "rare=? ORDER BY RANDOM() LIMIT 1",new String[] {"0"}
        	);

        if (cursor.moveToNext()) {
            message = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        close();
        return message;
    }

    /**
     * Same as getMessageNormal but draws from rows with rare = 1.
     */
    public String getMessageRare(){
    	String message = "";
    	SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(
        		"SELECT message FROM message where "
        		+ "rare=? ORDER BY RANDOM() LIMIT 1",new String[] {"1"}
        		);

        if (cursor.moveToNext()) {
            message = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        close();
        return message;
    }

    /**
     * Returns the rank name, or an empty string when the rank has no row.
     */
    public String getByRank(int rank) {
    	String rankName = "";
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT name FROM officeRank WHERE rank=?"
          		, new String[]{Integer.toString(rank)}
          		);
        if (cursor.moveToNext()) {
        	rankName = cursor.getString(0);
		}
        if (cursor != null) cursor.close();
        close();
        return rankName;

    }

    /**
     * Every office rank in ascending rank order, each as a map with rank, name and color.
     */
    public List getAllOfficeRank(){
        List datas = new ArrayList();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT rank,name,color FROM officeRank ORDER BY rank"
          		, new String[]{}
          		);
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("rank", cursor.getInt(0));
        	data.put("name", cursor.getString(1));
        	data.put("color", cursor.getString(2));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;

    }

    /**
     * The loop keeps the last matching row if rank is not unique; the map is empty when there is
     * no match.
     */
    public Map getByRankInfo(int rank){
    	Map info = new HashMap();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT name,color FROM officeRank WHERE rank=? "
          		, new String[]{Integer.toString(rank)}
          		);
        while (cursor.moveToNext()) {
        	info.put("name", cursor.getString(0));
        	info.put("color", cursor.getString(1));
		}
        if (cursor != null) cursor.close();
        close();
        return info;

    }

    /**
     * All rows of aroundVillage ordered by around_id. attack_around_id and fit_item_id are read as
     * strings while the other ids are ints, so callers must parse them before comparing with
     * around_id or item_id.
     */
    public List getAroundVillage(){
        List datas = new ArrayList();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id,power," +
          		"top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y," +
          		"bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,around_kind," +
          		"country_name,oshiro_id FROM aroundVillage " +
          		"ORDER BY around_id "
          		, new String[] { }
          		);
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("around_id", cursor.getInt(0));
        	data.put("myoji", cursor.getString(1));
        	data.put("attack_around_id", cursor.getString(2));
        	data.put("compatibility", cursor.getInt(3));
        	data.put("treasure_item_id", cursor.getInt(4));
        	data.put("power", cursor.getInt(5));
        	data.put("top_left_x", cursor.getInt(6));
        	data.put("top_left_y", cursor.getInt(7));
        	data.put("top_right_x", cursor.getInt(8));
        	data.put("top_right_y", cursor.getInt(9));
        	data.put("bottom_left_x", cursor.getInt(10));
        	data.put("bottom_left_y", cursor.getInt(11));
        	data.put("bottom_right_x", cursor.getInt(12));
        	data.put("bottom_right_y", cursor.getInt(13));
        	data.put("fit_item_id", cursor.getString(14));
        	data.put("flag_x", cursor.getInt(15));
        	data.put("flag_y", cursor.getInt(16));
        	data.put("around_kind", cursor.getString(17));
        	data.put("country_name", cursor.getString(18));
        	data.put("oshiro_id", cursor.getInt(19));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;

    }

    /**
     * Returns an empty map for an unknown id; if several rows share the id, the last one read
     * wins.
     */
    public Map getAroundVillage(int aroundId){
    	Map data = new HashMap();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id,power," +
          		"top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y," +
          		"bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,around_kind," +
          		"country_name,oshiro_id FROM aroundVillage " +
          		"WHERE around_id=? "
          		, new String[] { Integer.toString(aroundId) }
          		);
        while (cursor.moveToNext()) {
        	data.put("around_id", cursor.getInt(0));
        	data.put("myoji", cursor.getString(1));
        	data.put("attack_around_id", cursor.getString(2));
        	data.put("compatibility", cursor.getInt(3));
        	data.put("treasure_item_id", cursor.getInt(4));
        	data.put("power", cursor.getInt(5));
        	data.put("top_left_x", cursor.getInt(6));
        	data.put("top_left_y", cursor.getInt(7));
        	data.put("top_right_x", cursor.getInt(8));
        	data.put("top_right_y", cursor.getInt(9));
        	data.put("bottom_left_x", cursor.getInt(10));
        	data.put("bottom_left_y", cursor.getInt(11));
        	data.put("bottom_right_x", cursor.getInt(12));
        	data.put("bottom_right_y", cursor.getInt(13));
        	data.put("fit_item_id", cursor.getString(14));
        	data.put("flag_x", cursor.getInt(15));
        	data.put("flag_y", cursor.getInt(16));
        	data.put("around_kind", cursor.getString(17));
        	data.put("country_name", cursor.getString(18));
        	data.put("oshiro_id", cursor.getInt(19));
		}
        if (cursor != null) cursor.close();
        close();
        return data;

    }

    /**
     * Same columns and ordering as getAroundVillage(), read from aroundVillage2.
     */
    public List getAroundVillage2(){
        List datas = new ArrayList();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id,power," +
          		"top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y," +
          		"bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,around_kind," +
          		"country_name,oshiro_id FROM aroundVillage2 " +
          		"ORDER BY around_id "
          		, new String[] { }
          		);
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("around_id", cursor.getInt(0));
        	data.put("myoji", cursor.getString(1));
        	data.put("attack_around_id", cursor.getString(2));
        	data.put("compatibility", cursor.getInt(3));
        	data.put("treasure_item_id", cursor.getInt(4));
        	data.put("power", cursor.getInt(5));
        	data.put("top_left_x", cursor.getInt(6));
        	data.put("top_left_y", cursor.getInt(7));
        	data.put("top_right_x", cursor.getInt(8));
        	data.put("top_right_y", cursor.getInt(9));
        	data.put("bottom_left_x", cursor.getInt(10));
        	data.put("bottom_left_y", cursor.getInt(11));
        	data.put("bottom_right_x", cursor.getInt(12));
        	data.put("bottom_right_y", cursor.getInt(13));
        	data.put("fit_item_id", cursor.getString(14));
        	data.put("flag_x", cursor.getInt(15));
        	data.put("flag_y", cursor.getInt(16));
        	data.put("around_kind", cursor.getString(17));
        	data.put("country_name", cursor.getString(18));
        	data.put("oshiro_id", cursor.getInt(19));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;

    }

    /**
     * Lookup by id in aroundVillage2, with the same empty-map and last-row-wins behaviour as
     * getAroundVillage(int).
     */
    public Map getAroundVillage2(int aroundId){
    	Map data = new HashMap();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id,power," +
          		"top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y," +
          		"bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,around_kind," +
          		"country_name,oshiro_id FROM aroundVillage2 " +
          		"WHERE around_id=? "
          		, new String[] { Integer.toString(aroundId) }
          		);
        while (cursor.moveToNext()) {
        	data.put("around_id", cursor.getInt(0));
        	data.put("myoji", cursor.getString(1));
        	data.put("attack_around_id", cursor.getString(2));
        	data.put("compatibility", cursor.getInt(3));
        	data.put("treasure_item_id", cursor.getInt(4));
        	data.put("power", cursor.getInt(5));
        	data.put("top_left_x", cursor.getInt(6));
        	data.put("top_left_y", cursor.getInt(7));
        	data.put("top_right_x", cursor.getInt(8));
        	data.put("top_right_y", cursor.getInt(9));
        	data.put("bottom_left_x", cursor.getInt(10));
        	data.put("bottom_left_y", cursor.getInt(11));
        	data.put("bottom_right_x", cursor.getInt(12));
        	data.put("bottom_right_y", cursor.getInt(13));
        	data.put("fit_item_id", cursor.getString(14));
        	data.put("flag_x", cursor.getInt(15));
        	data.put("flag_y", cursor.getInt(16));
        	data.put("around_kind", cursor.getString(17));
        	data.put("country_name", cursor.getString(18));
        	data.put("oshiro_id", cursor.getInt(19));
		}
        if (cursor != null) cursor.close();
        close();
        return data;

    }

    /**
     * Same columns and ordering as getAroundVillage(), read from aroundVillage3.
     */
    public List getAroundVillage3(){
        List datas = new ArrayList();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id,power," +
          		"top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y," +
          		"bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y,around_kind," +
          		"country_name,oshiro_id FROM aroundVillage3 " +
          		"ORDER BY around_id "
          		, new String[] { }
          		);
        while (cursor.moveToNext()) {
        	Map data = new HashMap();
        	data.put("around_id", cursor.getInt(0));
        	data.put("myoji", cursor.getString(1));
        	data.put("attack_around_id", cursor.getString(2));
        	data.put("compatibility", cursor.getInt(3));
        	data.put("treasure_item_id", cursor.getInt(4));
        	data.put("power", cursor.getInt(5));
        	data.put("top_left_x", cursor.getInt(6));
        	data.put("top_left_y", cursor.getInt(7));
        	data.put("top_right_x", cursor.getInt(8));
        	data.put("top_right_y", cursor.getInt(9));
        	data.put("bottom_left_x", cursor.getInt(10));
        	data.put("bottom_left_y", cursor.getInt(11));
        	data.put("bottom_right_x", cursor.getInt(12));
        	data.put("bottom_right_y", cursor.getInt(13));
        	data.put("fit_item_id", cursor.getString(14));
        	data.put("flag_x", cursor.getInt(15));
        	data.put("flag_y", cursor.getInt(16));
        	data.put("around_kind", cursor.getString(17));
        	data.put("country_name", cursor.getString(18));
        	data.put("oshiro_id", cursor.getInt(19));
        	datas.add(data);
		}
        if (cursor != null) cursor.close();
        close();
        return datas;

    }
}
