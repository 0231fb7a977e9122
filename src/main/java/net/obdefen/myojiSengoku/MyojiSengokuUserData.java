/*
 * Keeps the player's saved game state in one local SQLite database, reached through a single
 * shared helper from getInstance, which builds the full schema on a fresh install and adds tables
 * step by step when an older schema version is upgraded. Each public method gets the helper's
 * readable or writable connection, runs one query or one read-then-write step, and returns plain
 * HashMaps keyed by column name, lists of them, or a single sum, count or string. Buildings live
 * in two parallel tables, building and building2, and neighboring villages in eight parallel
 * aroundVillage tables, each served by its own copy of the same methods. Inventory in item, timed
 * effects in used_item, residents, three history logs, a button access log and a key-value
 * defaults table make up the rest. Query methods catch and print failures, so callers get an empty
 * list or map, zero or null instead of an exception.
 */
package net.obdefen.myojiSengoku;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new database file and onUpgrade
 * when the stored version is below the one passed to super. The constructor is private, so
 * getInstance is the only way to get an instance, and all callers share one helper and the
 * connection it caches.
 */
public class MyojiSengokuUserData extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and then reused for the life of the process.
     */
    private static MyojiSengokuUserData instance;
    /**
     * Kept so insertDefaults has a Context for the Toast it builds when saving fails.
     */
    Context context;
    AssetManager as;

    /**
     * The file name and schema version 11 are fixed here. Raising the version is what makes the
     * framework run onUpgrade on existing installs, so adding a table means bumping this number,
     * adding the CREATE to onCreate, and adding a matching branch to onUpgrade; changing only
     * onCreate would leave upgraded installs without the table.
     */
    private MyojiSengokuUserData(Context context, AssetManager as){
        super(context, "myojiSengokuUser.db", null, 11);
        this.as = as;
        this.context = context;

    }

    /**
     * Called each time the connection is opened, after any create or upgrade. Turning off
     * write-ahead logging here means the database uses SQLite's rollback journal rather than a
     * separate WAL file, whatever mode the platform would otherwise pick.
     */
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        db.disableWriteAheadLogging();
    }

    /**
     * Builds the complete current schema for a new database; IF NOT EXISTS makes each statement
     * harmless if the table is already present. Most tables have no primary key, so nothing in
     * SQLite stops duplicate rows: the item, resident and aroundVillage insert methods below do
     * their own existence check to keep one row per key, while building, used_item and the history
     * tables take every insert as a new row. Only buttonLinkAccessTemp (autoincrement _id) and
     * defaults (key_name) have keys.
     */
    public void onCreate(SQLiteDatabase db){

        // building and building2 share one layout. item_effect is TEXT and is matched against
        // quoted codes such as '5'; item_effect_percent is REAL and is what the sum queries add
        // up; position_x and position_y locate the building, and deleteBuilding removes by that
        // pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS building (item_id INTEGER, item_name TEXT, item_kind TEXT, item_text TEXT, item_image TEXT, item_effect TEXT," +
                "item_effect_percent REAL, position_x INTEGER, position_y INTEGER); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS building2 (item_id INTEGER, item_name TEXT, item_kind TEXT, item_text TEXT, item_image TEXT, item_effect TEXT," +
                "item_effect_percent REAL, position_x INTEGER, position_y INTEGER); ");
        // item holds the inventory with a stack size in item_count. item_fit is text: insertItem
        // writes '0' for new rows, and the fit queries treat only '1' as equipped.
        // item_effect_percent has INTEGER affinity here, so a value like 2.5 is kept as REAL while
        // 3.0 is stored as the integer 3.
        db.execSQL("CREATE TABLE IF NOT EXISTS item (item_id INTEGER, item_name TEXT, item_count INTEGER, item_kind TEXT, item_text TEXT, item_image TEXT," +
                " item_effect TEXT, item_effect_text TEXT, item_effect_time INTEGER, item_effect_percent INTEGER, item_fit TEXT); ");
        // used_item logs timed item uses. item_from is the start time in milliseconds and
        // item_effect_time is a duration in seconds; the used_item queries combine the two to
        // decide whether an effect is still running.
        db.execSQL("CREATE TABLE IF NOT EXISTS used_item (item_id INTEGER, item_name TEXT, item_kind TEXT, item_text TEXT, item_image TEXT," +
                " item_effect TEXT, item_effect_time INTEGER, item_effect_percent INTEGER, item_from INTEGER); ");
        // resident keeps a population per myoji. insertResident merges by name, so through that
        // path each myoji has one row whose population grows and shrinks over time.
        db.execSQL("CREATE TABLE IF NOT EXISTS resident (myoji TEXT, population INTEGER, resident_kind TEXT, own_flg TEXT); ");
        // The eight aroundVillage tables have identical columns, and each is read and written only
        // by its own numbered set of get, count and insert methods. around_kind is text; the count
        // methods look for '2' and '3'.
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage2 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage3 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage4 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage5 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage6 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage7 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage8 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        // The time columns of the three history tables hold millisecond timestamps, normally from
        // System.currentTimeMillis(), so ordering them DESC gives newest first.
        db.execSQL("CREATE TABLE IF NOT EXISTS villageHistory (message TEXT, history_kind TEXT, history_time INTEGER); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS officeRankHistory (office_rank_name TEXT,office_rank INTEGER,office_rank_date INTEGER); ");

        // ine and current_ine are whole numbers written from Java longs by insertIneUseHistory;
        // ine_use_date is stamped in milliseconds at insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS ineUseHistory (ine_use_kind TEXT,item_name TEXT,item_kind TEXT,item_image TEXT,ine INTEGER,"
                + "current_ine INTEGER,ine_use_date INTEGER); ");

        // The only table with an autoincrement _id; both the newest-first listing and the delete
        // by id depend on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS buttonLinkAccessTemp (_id integer PRIMARY KEY AUTOINCREMENT , " +
                "buttonName text , year integer , month integer , day integer ); ");

        // key_name as PRIMARY KEY is what lets insertDefaults overwrite an existing key with
        // CONFLICT_REPLACE instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS defaults (key_name TEXT PRIMARY KEY, val TEXT); ");
    }
    /**
     * Each branch runs for every stored version at or below its number, so steps chain: from
     * version 3, aroundVillage5 to aroundVillage7 are created, then villageHistory,
     * aroundVillage8, officeRankHistory, ineUseHistory, defaults and building2 in that order. IF
     * NOT EXISTS on every statement keeps overlapping steps from failing. The upgrade path only
     * adds tables and never alters columns or moves data, so a column change would need its own
     * ALTER step here.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion <= 1){
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        }
        if(oldVersion <= 2){
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage2 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage3 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage4 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        }
        if(oldVersion <= 3){
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage5 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage6 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage7 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        }
        if(oldVersion <= 5){
            db.execSQL("CREATE TABLE IF NOT EXISTS villageHistory (message TEXT, history_kind TEXT, history_time INTEGER); ");
        }
        if(oldVersion <= 6){
            db.execSQL("CREATE TABLE IF NOT EXISTS aroundVillage8 (around_id INTEGER, myoji TEXT, around_kind TEXT); ");
        }
        if(oldVersion <= 7){
            db.execSQL("CREATE TABLE IF NOT EXISTS officeRankHistory (office_rank_name TEXT,office_rank INTEGER,office_rank_date INTEGER); ");
        }
        if(oldVersion <= 8){
            db.execSQL("CREATE TABLE IF NOT EXISTS ineUseHistory (ine_use_kind TEXT,item_name TEXT,item_kind TEXT,item_image TEXT,ine INTEGER,"
                    + "current_ine INTEGER,ine_use_date INTEGER); ");
        }
        if(oldVersion <= 9){
            db.execSQL("CREATE TABLE IF NOT EXISTS defaults (key_name TEXT PRIMARY KEY, val TEXT); ");
        }

        // Last step so far; a further schema change would add an oldVersion <= 11 branch below
        // this one, together with the version bump in the constructor.
        if(oldVersion <= 10){
            db.execSQL("CREATE TABLE IF NOT EXISTS building2 (item_id INTEGER, item_name TEXT, item_kind TEXT, item_text TEXT, item_image TEXT, item_effect TEXT," +
                    "item_effect_percent REAL, position_x INTEGER, position_y INTEGER); ");
        }
    }

    /**
     * synchronized so two threads calling at the same moment cannot each build a helper. Only the
     * first call's context and AssetManager are stored; on every later call the arguments are
     * ignored and the existing instance is returned.
     */
    public static synchronized MyojiSengokuUserData getInstance(Context context, AssetManager as) {
        if(instance == null) {
            instance = new MyojiSengokuUserData(context,as);
        }

        return instance;
    }


    /*　村の発展 */
    
    public void insertBuilding(Map map,int positionX,int positionY){

        // Adds one placed building at the given map cell. All seven map keys read here must be
        // present, since toString is called on each value. Values go in as strings and SQLite's
        // column affinity turns numeric ones back into numbers, e.g. item_id "90" into INTEGER 90
        // and item_effect_percent "12.5" into REAL 12.5, which the numeric lookups and sums depend
        // on. No check is made for an existing building at the same cell, so placing twice there
        // leaves two rows.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("item_id", map.get("item_id").toString());
        values.put("item_name", map.get("item_name").toString());
        values.put("item_kind", map.get("item_kind").toString());
        values.put("item_text", map.get("item_text").toString());
        values.put("item_image", map.get("item_image").toString());
        values.put("item_effect", map.get("item_effect").toString());
        values.put("item_effect_percent", map.get("item_effect_percent").toString());
        values.put("position_x", positionX);
        values.put("position_y", positionY);

        db.insert("building", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    
    /**
     * Sums item_effect_percent over the buildings whose item_effect is '5', the same rows getHouse
     * lists. Two such buildings worth 4 and 6 give 10. If matching rows exist but add up to 0 the
     * result is 0, because COALESCE only replaces a NULL sum. getInt drops the fraction of the
     * REAL sum toward zero, so 7.5 comes back as 7.
     */
    public int getMaxPopulation(){
        SQLiteDatabase db = getReadableDatabase();
        // Integer.toString(5) gives "5", which matches the TEXT item_effect column by string
        // comparison.
        String[] param = {Integer.toString(5)};
        String sql = "SELECT COALESCE(SUM(item_effect_percent),10) AS max_population FROM building WHERE item_effect=?";

     // 該当する建物がなければ10
        Cursor c = null;
        int max_population = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                max_population = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return max_population;
    }
    
    /**
     * Adds the item_effect_percent of every building with item_id 90, so two of them worth 50 each
     * give 100 and none gives 0. The bound string "90" still matches because item_id has INTEGER
     * affinity, and SQLite converts the bound text to a number before comparing. As with
     * getMaxPopulation, getInt drops any fraction.
     */
    public int getMaxIne(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(90)};
        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS max_ine FROM building WHERE item_id = ?";
        Cursor c = null;
        int max_ine = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                max_ine = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return max_ine;
    }
    
    /**
     * Returns the summed item_effect_percent of all buildings whose item_id is in the fixed set
     * below, read as a double so fractions survive: one building with id 95 at 2.5 and one with id
     * 382 at 3 give 5.5. Each id has its own ? in the IN list, so the array and the placeholders
     * must be changed together. A query failure is caught and leaves the result at 0.
     */
    public double getDecreaseVisit(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {Integer.toString(95),Integer.toString(96),Integer.toString(97),Integer.toString(98),
                Integer.toString(111),Integer.toString(112),Integer.toString(113),Integer.toString(114),
                Integer.toString(194),Integer.toString(195),
                Integer.toString(382),Integer.toString(383),Integer.toString(384),Integer.toString(385),
                Integer.toString(386),Integer.toString(387),Integer.toString(388),Integer.toString(389)
        };
        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS visit FROM building WHERE item_id IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Cursor c = null;
        double visit = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                visit = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return visit;
    }

    /**
     * Same summing scheme as getDecreaseVisit over its own eight ids, with eight strings matched
     * to eight ? marks. Three matching buildings at 1.5 each give 4.5; none gives 0.0.
     */
    public double getDecreaseYamato(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {Integer.toString(141),Integer.toString(142),Integer.toString(143),Integer.toString(144),
                Integer.toString(394),Integer.toString(395),Integer.toString(396),Integer.toString(397)};

        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS yamato FROM building WHERE item_id IN (?,?,?,?,?,?,?,?) ";
        Cursor c = null;
        double yamato = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                yamato = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return yamato;
    }

    /**
     * Sums item_effect_percent over its eight fixed ids the same way; for example ids 91 and 378
     * at 2 and 4 give 6.0. Duplicated buildings each add their own percentage.
     */
    public double getDecreaseGod(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {Integer.toString(91),Integer.toString(92),Integer.toString(93),Integer.toString(94),
                Integer.toString(378),Integer.toString(379),Integer.toString(380),Integer.toString(381)};

        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS god FROM building WHERE item_id IN (?,?,?,?,?,?,?,?) ";
        Cursor c = null;
        double god = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                god = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return god;
    }

    /**
     * Only item_id 575 counts here. Two such buildings at 10 each give 20.0, and none gives 0.0
     * through the COALESCE.
     */
    public double getDecreaseBattle(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {Integer.toString(575)};

        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS god FROM building WHERE item_id =? ";
        Cursor c = null;
        double battle = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                battle = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return battle;
    }

    /**
     * Returns one HashMap per building row, in whatever order SQLite yields since there is no
     * ORDER BY. Value types follow the getter used: item_id and the positions are Integer,
     * item_effect_percent is Double, the rest are String, so callers casting map values must match
     * these types. If the query fails partway, the exception is printed and the rows read so far
     * are returned.
     */
    public List getBuilding(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map home = new HashMap();
                home.put("item_id", c.getInt(0));
                home.put("item_name", c.getString(1));
                home.put("item_kind", c.getString(2));
                home.put("item_text", c.getString(3));
                home.put("item_image", c.getString(4));
                home.put("item_effect", c.getString(5));
                home.put("item_effect_percent", c.getDouble(6));
                home.put("position_x", c.getInt(7));
                home.put("position_y", c.getInt(8));

                list.add(home);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * Lists the buildings with item_effect '5', the rows whose percentages getMaxPopulation
     * totals. Each map has the same keys and value types as getBuilding's.
     */
    public List getHouse(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] paras = {"5"};  //民家
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building" +
                " WHERE item_effect=?";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,paras);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }
    
    /**
     * Returns every building row with item_id 174, so several placed copies give several maps and
     * none gives an empty list.
     */
    public List getChurch(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] pt = {Integer.toString(174)};  //教会 item_id 174
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building" +
                " WHERE item_id=?";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,pt);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * The ids are written into the SQL text rather than bound, which is why the parameter array is
     * empty. getRareBuildings2 carries the same id list for building2. Adding a rare building
     * means editing the literal list in the SQL string.
     */
    public List getRareBuildings(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] pt = {};
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building" +
                " WHERE item_id in (91,92,93,94,95,96,97,98,101,102,103,104,105,106,107,110,111,112,113,114,120,121,122,123,124,125,126,129,130,131," +
                "132,134,135,136,137,141,142,143,144,153,174,197,210,211,212,213,214,215,216,265,266,267,268,269,270,271,272,273,274,275,276,277,278,279," +
                "280,281,282,283,284,370,371,372,373,374,378,379,380,381,382,383,384,385,386,387,388,389,390,391,392,393,394,395,396,397,402,403,404," +
                "405,408,409,410,411,412,413,414,415,416,417,418,419,420,422,423,444,445,446,447,448,449,450,451,460,461,462,463,464,465,466,467,468," +
                "469,470,471,472,473,474,475,476,477,478,479,480,481,482,483,484,485,486,487,488,489,490,534,535,536,537,548,549,550,551,552,573,575," +
                "584,585,586,587,588)";  // 珍しい建物

        Cursor c = null;
        try{
            c = db.rawQuery(sql,pt);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * Picks one random building of item_kind '4' whose id is outside the excluded list. ORDER BY
     * RANDOM() LIMIT 1 means the while loop runs at most once. With no candidate the map comes
     * back empty, so callers must check for missing keys before unboxing values such as
     * position_x.
     */
    public Map getBreakBuilding(){

        Map map = new HashMap();
        SQLiteDatabase db = getReadableDatabase();
        // item_kind is TEXT, so the kind is passed as the string "4" to match stored values.
        String[] para = {"4"};
        //特定の建物を除外してランダムに1件
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building" +
                " WHERE item_kind = ? AND item_id not in (88,89,91,92,93,94,95,96,97,98,102,103,104,105,106,107,110,111,112,113,114,120,121,122,123,124,125,126,127,128,129,130,131," +
                "132,134,135,136,137,141,142,143,144,145,153,174,176,177,188,189,194,195,197,210,211,212,213,214,215,216) " +
                "ORDER BY RANDOM() LIMIT 1 ";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,para);
            while (c.moveToNext()) {
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }
    
    /**
     * True when at least one building row has this item_id. The loop only walks the rows, so one
     * row or ten give the same answer; getBuildingCount returns the actual number.
     */
    public boolean isOwnedBuilding(int item_id){
        boolean flg = false;

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(item_id)};

        String sql = "SELECT item_id FROM building WHERE item_id=? ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                flg = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return flg;
    }
    
    /**
     * Counts building rows, not their percentages, whose item_effect is in the quoted list of
     * codes. Three buildings with effect '7' and one with '4' count as 4. The codes are quoted
     * because item_effect is TEXT, and string comparison is what matches the stored values.
     */
    public int getSatisfactionBuildings(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS satisfaction FROM building WHERE item_effect in ('7','8','9','10','4','12','13','28','26','31','32') ";
        Cursor c = null;
        int satisfaction = 0;

        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                satisfaction = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return satisfaction;
    }
    
    /**
     * Number of building rows with this item_id. COUNT(*) always yields one row, so 0 means no
     * such building has been placed; duplicates placed at different cells each count.
     */
    public int getBuildingCount(int item_id){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(item_id)};
        String sql = "SELECT COUNT(*) AS buildings FROM building WHERE item_id=? ";
        Cursor c = null;
        int buildings = 0;

        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                buildings = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return buildings;
    }

    
    /**
     * Sums item_effect_percent over buildings with item_effect '4'; two at 5.0 and 7.5 give 12.5,
     * and none gives 0.0. This is the building share of defense, separate from the equipped-item
     * share in getFitEffectDefense.
     */
    public double getBuildingDefense(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {"4"};
        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS fit_effect FROM building WHERE item_effect=? ";
        Cursor c = null;
        double fit_effect = 0;

        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                fit_effect = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return fit_effect;
    }
    
    /**
     * Removes every building row at cell (position_x, position_y). Because inserts do not prevent
     * duplicates, all rows stacked on one cell go at once. The two ints are concatenated into the
     * where string, so for (3, 7) the clause reads position_x=3 AND position_y=7; no arguments are
     * bound.
     */
    public void deleteBuilding(int position_x, int position_y){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        String where = "position_x=" + position_x +" AND position_y=" + position_y;

        db.delete("building", where, null);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }
    
    /**
     * An empty where string makes SQLiteDatabase.delete omit the WHERE clause, so every building
     * row is removed. building2 is left as it is.
     */
    public void deleteAllBuilding(){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        String where = "";

        db.delete("building", where, null);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    /**
     * Same as insertBuilding, including the key requirements and affinity conversions, but writes
     * to building2. The two building tables are read by separate method sets and never combined in
     * this class.
     */
    public void insertBuilding2(Map map,int positionX,int positionY){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("item_id", map.get("item_id").toString());
        values.put("item_name", map.get("item_name").toString());
        values.put("item_kind", map.get("item_kind").toString());
        values.put("item_text", map.get("item_text").toString());
        values.put("item_image", map.get("item_image").toString());
        values.put("item_effect", map.get("item_effect").toString());
        values.put("item_effect_percent", map.get("item_effect_percent").toString());
        values.put("position_x", positionX);
        values.put("position_y", positionY);

        db.insert("building2", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    /**
     * Counterpart of getMaxPopulation over building2, except that its COALESCE fallback is 0: with
     * no effect-'5' rows in building2 this returns 0, while the building version returns 10 for an
     * empty table.
     */
    public int getMaxPopulation2(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(5)};
        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS max_population FROM building2 WHERE item_effect=?";


        Cursor c = null;
        int max_population = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                max_population = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return max_population;
    }

    /**
     * building2 total of item_effect_percent for item_id 90, with 0 when none is placed, matching
     * getMaxIne's fallback.
     */
    public int getMaxIne2(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(90)};
        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS max_ine FROM building2 WHERE item_id = ?";
        Cursor c = null;
        int max_ine = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                max_ine = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return max_ine;
    }

    /**
     * building2 version of getDecreaseVisit, using the same eighteen ids and the same
     * one-placeholder-per-id binding; the result is a double and is 0.0 when nothing matches.
     */
    public double getDecreaseVisit2(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {Integer.toString(95),Integer.toString(96),Integer.toString(97),Integer.toString(98),
                Integer.toString(111),Integer.toString(112),Integer.toString(113),Integer.toString(114),
                Integer.toString(194),Integer.toString(195),
                Integer.toString(382),Integer.toString(383),Integer.toString(384),Integer.toString(385),
                Integer.toString(386),Integer.toString(387),Integer.toString(388),Integer.toString(389)
        };
        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS visit FROM building2 WHERE item_id IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Cursor c = null;
        double visit = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                visit = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return visit;
    }

    /**
     * building2 version of getDecreaseYamato with the same eight ids; for example ids 141 and 394
     * at 3 and 2 give 5.0.
     */
    public double getDecreaseYamato2(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {
                Integer.toString(141),Integer.toString(142),Integer.toString(143), Integer.toString(144),
                Integer.toString(394), Integer.toString(395), Integer.toString(396),Integer.toString(397)
        };

        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS yamato FROM building2 WHERE item_id IN (?,?,?,?,?,?,?,?) ";
        Cursor c = null;
        double yamato = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                yamato = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return yamato;
    }

    /**
     * building2 version of getDecreaseGod with the same eight ids; no matching building gives 0.0.
     */
    public double getDecreaseGod2(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {Integer.toString(91),Integer.toString(92),Integer.toString(93),Integer.toString(94),
                Integer.toString(378),Integer.toString(379),Integer.toString(380),Integer.toString(381)};

        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS god FROM building2 WHERE item_id IN (?,?,?,?,?,?,?,?) ";
        Cursor c = null;
        double god = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                god = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return god;
    }

    /**
     * building2 version of getDecreaseBattle; only item_id 575 rows in building2 are summed.
     */
    public double getDecreaseBattle2(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {Integer.toString(575)};

        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS god FROM building2 WHERE item_id =? ";
        Cursor c = null;
        double battle = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                battle = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return battle;
    }

    /**
     * Every building2 row as a map with the same keys and value types as getBuilding, in storage
     * order.
     */
    public List getBuilding2(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building2";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map home2 = new HashMap();
                home2.put("item_id", c.getInt(0));
                home2.put("item_name", c.getString(1));
                home2.put("item_kind", c.getString(2));
                home2.put("item_text", c.getString(3));
                home2.put("item_image", c.getString(4));
                home2.put("item_effect", c.getString(5));
                home2.put("item_effect_percent", c.getDouble(6));
                home2.put("position_x", c.getInt(7));
                home2.put("position_y", c.getInt(8));

                list.add(home2);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * building2 rows with item_effect '5', the ones getMaxPopulation2 totals.
     */
    public List getHouse2(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] paras = {"5"};  //民家
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building2" +
                " WHERE item_effect=?";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,paras);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * building2 rows with item_id 174; an empty list means none has been placed in this table.
     */
    public List getChurch2(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] pt = {Integer.toString(174)};  //教会 item_id 174
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building2" +
                " WHERE item_id=?";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,pt);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * Same literal id list as getRareBuildings, applied to building2; the ids sit in the SQL text,
     * so nothing is bound.
     */
    public List getRareBuildings2(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] pt = {};
        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building2" +
                " WHERE item_id in (91,92,93,94,95,96,97,98,101,102,103,104,105,106,107,110,111,112,113,114,120,121,122,123,124,125,126,129,130,131," +
                "132,134,135,136,137,141,142,143,144,153,174,197,210,211,212,213,214,215,216,265,266,267,268,269,270,271,272,273,274,275,276,277,278,279," +
                "280,281,282,283,284,370,371,372,373,374,378,379,380,381,382,383,384,385,386,387,388,389,390,391,392,393,394,395,396,397,402,403,404," +
                "405,408,409,410,411,412,413,414,415,416,417,418,419,420,422,423,444,445,446,447,448,449,450,451,460,461,462,463,464,465,466,467,468," +
                "469,470,471,472,473,474,475,476,477,478,479,480,481,482,483,484,485,486,487,488,489,490,534,535,536,537,548,549,550,551,552,573,575," +
                "584,585,586,587,588)";  // 珍しい建物

        Cursor c = null;
        try{
            c = db.rawQuery(sql,pt);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * Random pick from building2 with the same kind '4' filter and the same excluded ids as
     * getBreakBuilding; the map is empty when nothing qualifies.
     */
    public Map getBreakBuilding2(){

        Map map = new HashMap();
        SQLiteDatabase db = getReadableDatabase();
        String[] para = {"4"};

        String sql = "SELECT item_id, item_name, item_kind, item_text, item_image, item_effect, item_effect_percent, position_x, position_y FROM building2" +
                " WHERE item_kind = ? AND item_id not in (88,89,91,92,93,94,95,96,97,98,102,103,104,105,106,107,110,111,112,113,114,120,121,122,123,124,125,126,127,128,129,130,131," +
                "132,134,135,136,137,141,142,143,144,145,153,174,176,177,188,189,194,195,197,210,211,212,213,214,215,216) " +
                "ORDER BY RANDOM() LIMIT 1 ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,para);
            while (c.moveToNext()) {
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_percent", c.getDouble(6));
                map.put("position_x", c.getInt(7));
                map.put("position_y", c.getInt(8));

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }
    /**
     * True when building2 has at least one row with this item_id; building is not consulted.
     */
    public boolean isOwnedBuilding2(int item_id){
        boolean flg = false;

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(item_id)};

        String sql = "SELECT item_id FROM building2 WHERE item_id=? ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                flg = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return flg;
    }

    /**
     * Counts building2 rows with an item_effect in the same quoted code list as
     * getSatisfactionBuildings; each row counts once whatever its percentage.
     */
    public int getSatisfactionBuildings2(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS satisfaction FROM building2 WHERE item_effect in ('7','8','9','10','4','12','13','28','26','31','32') ";
        Cursor c = null;
        int satisfaction = 0;

        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                satisfaction = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return satisfaction;
    }

    /**
     * Number of building2 rows with this item_id; 0 when none.
     */
    public int getBuildingCount2(int item_id){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(item_id)};
        String sql = "SELECT COUNT(*) AS buildings FROM building2 WHERE item_id=? ";
        Cursor c = null;
        int buildings = 0;

        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                buildings = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return buildings;
    }

    /**
     * Sums item_effect_percent over building2 rows with item_effect '4', 0.0 when there are none.
     */
    public double getBuildingDefense2(){
        SQLiteDatabase db = getReadableDatabase();

        String[] param = {"4"};
        String sql = "SELECT COALESCE(SUM(item_effect_percent),0) AS fit_effect FROM building2 WHERE item_effect=? ";
        Cursor c = null;
        double fit_effect = 0;

        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                fit_effect = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return fit_effect;
    }

    /**
     * Removes every building2 row at the given cell, with the coordinates concatenated into the
     * where clause as in deleteBuilding.
     */
    public void deleteBuilding2(int position_x, int position_y){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        String where = "position_x=" + position_x +" AND position_y=" + position_y;

        db.delete("building2", where, null);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    /**
     * Empty where string, so every building2 row is deleted while building stays untouched.
     */
    public void deleteAllBuilding2(){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        String where = "";

        db.delete("building2", where, null);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }


    /*　隊の強化　*/
    
    public void insertItem(Map map){

        // Adds one unit of an item. If a row with this item_id exists, its item_count goes up by
        // one (3 becomes 4); otherwise a new row is created with count 1 and item_fit '0', so a
        // newly gained item starts unequipped. The count is read before the transaction begins and
        // the new value is computed in Java. Only item_id is needed on the update path, but the
        // insert path calls toString on every key it writes, so all must be present.
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {map.get("item_id").toString()};
        String sql = "SELECT item_count FROM item WHERE item_id = ? ";
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery(sql,paras);
            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("item_count", c.getInt(0)+1);
                // Only item_count is changed; the name, effect values and fit state of an existing
                // stack stay as they were.
                db.update("item", values, "item_id="+map.get("item_id").toString(), null);

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("item_id", map.get("item_id").toString());
                values.put("item_name", map.get("item_name").toString());
                values.put("item_count", 1);
                values.put("item_kind", map.get("item_kind").toString());
                values.put("item_text", map.get("item_text").toString());
                values.put("item_image", map.get("item_image").toString());
                values.put("item_effect", map.get("item_effect").toString());
                values.put("item_effect_time", map.get("item_effect_time").toString());
                values.put("item_effect_percent", map.get("item_effect_percent").toString());
                values.put("item_fit", "0");

                db.insert("item", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }

    }

    /**
     * Same merge as insertItem(Map), with a caller-chosen amount: an existing stack of 3 plus
     * count 5 becomes 8, and a new row starts at count with item_fit '0'. The amount is written as
     * given, so zero or a negative number is stored without complaint.
     */
    public void insertItem(Map map,int count) {

        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {map.get("item_id").toString()};
        String sql = "SELECT item_count FROM item WHERE item_id = ? ";
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery(sql,paras);
            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("item_count", c.getInt(0)+count);
                db.update("item", values, "item_id="+map.get("item_id").toString(), null);

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("item_id", map.get("item_id").toString());
                values.put("item_name", map.get("item_name").toString());
                values.put("item_count", count);
                values.put("item_kind", map.get("item_kind").toString());
                values.put("item_text", map.get("item_text").toString());
                values.put("item_image", map.get("item_image").toString());
                values.put("item_effect", map.get("item_effect").toString());
                values.put("item_effect_time", map.get("item_effect_time").toString());
                values.put("item_effect_percent", map.get("item_effect_percent").toString());
                values.put("item_fit", "0");

                db.insert("item", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }

    }

    
    /**
     * Consumes one unit. A count of 2 becomes 1, while a count of 1 deletes the row, so this path
     * never leaves a stack at 0 and isOwnedItem turns false once the last unit is used. A count of
     * 0 or below also takes the delete branch. If no row exists for the id, nothing is changed.
     */
    public void useItem(Map map) {

        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {map.get("item_id").toString()};
        String sql = "SELECT item_count FROM item WHERE item_id = ? ";
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery(sql,paras);
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if(count>1){
                    db.beginTransaction();

                    values = new ContentValues();
                    values.put("item_count", count-1);
                    db.update("item", values, "item_id="+map.get("item_id").toString(), null);

                    db.setTransactionSuccessful();
                    db.endTransaction();
                }else{
                    db.beginTransaction();
                    db.delete("item", "item_id="+map.get("item_id").toString(), null);
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }

    }
    
    /**
     * Lists the inventory sorted by item_kind and then item_id. Rows with a NULL item_name are
     * left out, matching isOwnedItem. item_effect_time comes back as Long and item_effect_percent
     * as Double, so callers must cast accordingly.
     */
    public List getItems(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT item_id,item_name,item_count,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_fit" +
                " FROM item where item_name IS NOT NULL order by item_kind,item_id";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_count", c.getInt(2));
                map.put("item_kind", c.getString(3));
                map.put("item_text", c.getString(4));
                map.put("item_image", c.getString(5));
                map.put("item_effect", c.getString(6));
                map.put("item_effect_time", c.getLong(7));
                map.put("item_effect_percent", c.getDouble(8));
                map.put("item_fit", c.getString(9));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * Returns only the rows for item ids 2 and 6, in id order, so the list is empty, or holds one
     * or both depending on what the player owns.
     */
    public List getChangeItems(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT item_id,item_name,item_count,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_fit" +
                " FROM item WHERE item_id in(2,6) order by item_id";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_count", c.getInt(2));
                map.put("item_kind", c.getString(3));
                map.put("item_text", c.getString(4));
                map.put("item_image", c.getString(5));
                map.put("item_effect", c.getString(6));
                map.put("item_effect_time", c.getLong(7));
                map.put("item_effect_percent", c.getDouble(8));
                map.put("item_fit", c.getString(9));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }
    
    /**
     * Equipped items only (item_fit '1'), with the highest item_effect_percent first; ties have no
     * defined order.
     */
    public List getFitItems(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {"1"};
        String sql = "SELECT item_id,item_name,item_count,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_fit" +
                " FROM item where item_fit = ? order by item_effect_percent DESC";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_count", c.getInt(2));
                map.put("item_kind", c.getString(3));
                map.put("item_text", c.getString(4));
                map.put("item_image", c.getString(5));
                map.put("item_effect", c.getString(6));
                map.put("item_effect_time", c.getLong(7));
                map.put("item_effect_percent", c.getDouble(8));
                map.put("item_fit", c.getString(9));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * Subtracts change from an existing stack, e.g. 10 minus 3 leaves 7. Unlike useItem it never
     * deletes the row, so the stored count can reach 0 or go below it, and isOwnedItem still
     * reports the item while the row exists. A missing row is left alone.
     */
    public void changeItem(int itemId,int change) {

        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(itemId)};
        String sql = "SELECT item_count FROM item WHERE item_id = ? ";
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery(sql,paras);
            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("item_count", c.getInt(0) - change);
                db.update("item", values, "item_id="+itemId, null);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }
    
    /**
     * Writes the fit flag for every row with this item_id. The fit queries treat only '1' as
     * equipped, so any other string, such as '0', takes the item out of getFitItems and out of the
     * offense and defense sums.
     */
    public void fitItem(int itemId,String fit){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("item_fit", fit);  //編成表
        db.update("item", values, "item_id="+itemId, null);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Totals item_effect_percent times item_count for equipped items with effect '3', so the whole
     * stack counts: 5 times 2 plus 3 times 1 gives 13. Returns 0 when nothing qualifies.
     */
    public double getFitEffectOffense(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(3)};
        String sql = "SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS fit_effect FROM item WHERE item_effect=? AND item_fit='1' ";  //装備しているアイテムの攻撃用効果
        Cursor c = null;
        double fit_effect = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                fit_effect = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return fit_effect;
    }
    
    /**
     * Same stack-weighted sum over equipped items with effect '4'; two of an item at 4 plus one at
     * 6 give 14. The building share of defense comes separately from getBuildingDefense.
     */
    public double getFitEffectDefense(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(4)};
        String sql = "SELECT COALESCE(SUM(item_effect_percent*item_count),0) AS fit_effect FROM item WHERE item_effect=? AND item_fit='1' "; //装備しているアイテムの防御用効果
        Cursor c = null;
        double fit_effect = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                fit_effect = c.getDouble(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return fit_effect;
    }

    
    /**
     * All item rows of one kind, in no fixed order; unlike getItems this does not skip rows with a
     * NULL item_name.
     */
    public List getItemsByKind(String kind){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] paras = {kind};
        String sql = "SELECT item_id,item_name,item_count,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_fit" +
                " FROM item WHERE item_kind=?";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,paras);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_count", c.getInt(2));
                map.put("item_kind", c.getString(3));
                map.put("item_text", c.getString(4));
                map.put("item_image", c.getString(5));
                map.put("item_effect", c.getString(6));
                map.put("item_effect_time", c.getLong(7));
                map.put("item_effect_percent", c.getDouble(8));
                map.put("item_fit", c.getString(9));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * An item counts as rare when its item_kind is '5' or its id is in the inline list. An item
     * that meets both tests still appears once, since OR filters rows rather than adding them. The
     * ids are literals in the SQL, so nothing is bound, and there is no ORDER BY.
     */
    public List getRareItems(){

        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] paras = {};
        String sql = "SELECT item_id,item_name,item_count,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_fit" +
                " FROM item WHERE item_kind='5' OR item_id in (40,44,48,52,56,60,64,68,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87," +
                "294,298,302,306,310,314,315,182,183,184,185,198,199,201,202,203,204,205,206,208,329,333,337,341,344,345,347,348,425,426,427," +
                "431,435,438,439,441,442,443,491,492,493,494,495,496,497,498,499,500,501,502,503,504,505,506,507,508,509,510,511,512,513,514,515," +
                "516,517,518,519,520,521,522,523,524,525,526,527,528,529,530,531,532,533,538,539,540,541,542,543,544,545,546,547,589,590,591,592," +
                "593,594,595,596,597,598,599,600,601,602,603,604,605,606,607,608,609,610,611,612,613,614,615,616,617,618,619,620,621,622,623,624," +
                "625,626,627,628,629,630,631,632,633,634)";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,paras);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_count", c.getInt(2));
                map.put("item_kind", c.getString(3));
                map.put("item_text", c.getString(4));
                map.put("item_image", c.getString(5));
                map.put("item_effect", c.getString(6));
                map.put("item_effect_time", c.getLong(7));
                map.put("item_effect_percent", c.getDouble(8));
                map.put("item_fit", c.getString(9));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * True when a named row exists for this id; rows with a NULL item_name are ignored, as in
     * getItems. A stack that changeItem has driven to 0 still counts as owned.
     */
    public boolean isOwnedItem(int item_id){
        boolean flg = false;

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(item_id)};

        String sql = "SELECT item_id FROM item WHERE item_name IS NOT NULL AND item_id=? ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                flg = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return flg;
    }

    
    /**
     * Drops the whole stack for this id regardless of its count; item_id is an int concatenated
     * into the statement.
     */
    public void deleteItem(int item_id){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        db.execSQL("DELETE FROM item WHERE item_id= "+item_id);

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /*　有効期限のある物を利用　*/
    
    public void insertUsedItem(Map map){

        // Starts a timed effect by logging the use. item_id, item_effect_time and
        // item_effect_percent must parse as int, long and double, or parsing throws. No rows are
        // removed anywhere in this class, so expired effects stay in the table and are filtered
        // out at read time.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("item_id", Integer.parseInt(map.get("item_id").toString()));
        values.put("item_name", map.get("item_name").toString());
        values.put("item_kind", map.get("item_kind").toString());
        values.put("item_text", map.get("item_text").toString());
        values.put("item_image", map.get("item_image").toString());
        values.put("item_effect", map.get("item_effect").toString());
        values.put("item_effect_time", Long.parseLong(map.get("item_effect_time").toString()));
        values.put("item_effect_percent", Double.parseDouble(map.get("item_effect_percent").toString()));
        // The current time in milliseconds becomes item_from, the start point that the expiry
        // checks add the duration to.
        values.put("item_from", System.currentTimeMillis());

        db.insert("used_item", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    
    /**
     * Returns only effects still running. The end of an effect is item_from +
     * item_effect_time*1000 in milliseconds. With item_from 5,000,000 and a 60 second effect, the
     * end is 5,060,000: at 5,059 s it is listed, at 5,060 s it is not. item_from is read back as a
     * Double, item_effect_time as Long.
     */
    public List getUsedItems(){

        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        // strftime('%s','now') gives the current Unix time in whole seconds as text; multiplying
        // by 1000 turns it into a number, so the expiry check works to the second.
        String sql = "SELECT item_id,item_name,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_from " +
                "FROM used_item WHERE item_from + item_effect_time*1000 > strftime('%s', 'now')*1000";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_time", c.getLong(6));
                map.put("item_effect_percent", c.getDouble(7));
                map.put("item_from", c.getDouble(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * Running effects whose item_effect is '1', '2' or '30', with the same expiry test as
     * getUsedItems. The dialog version below also takes '24'.
     */
    public List getIncreaseItems(){

        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {"1","2","30"};
        String sql = "SELECT item_id,item_name,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_from " +
                "FROM used_item WHERE item_from + item_effect_time*1000 > strftime('%s', 'now')*1000 AND item_effect IN (?,?,?) ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_time", c.getLong(6));
                map.put("item_effect_percent", c.getDouble(7));
                map.put("item_from", c.getDouble(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }
    
    //明細用
    public List getIncreaseItemsForDialog(){

        // Same expiry test with codes '1', '2', '24' and '30', so this list holds everything
        // getIncreaseItems and getSecondHarvest return together.
        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {"1","2","24","30"};
        String sql = "SELECT item_id,item_name,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_from " +
                "FROM used_item WHERE item_from + item_effect_time*1000 > strftime('%s', 'now')*1000 AND item_effect IN (?,?,?,?) ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_time", c.getLong(6));
                map.put("item_effect_percent", c.getDouble(7));
                map.put("item_from", c.getDouble(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * Running effects with code '24' only; an empty list means none is active right now.
     */
    public List getSecondHarvest(){

        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {"24"};  //二番収穫効果
        String sql = "SELECT item_id,item_name,item_kind,item_text,item_image,item_effect,item_effect_time,item_effect_percent,item_from " +
                "FROM used_item WHERE item_from + item_effect_time*1000 > strftime('%s', 'now')*1000 AND item_effect=? ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("item_id", c.getInt(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_text", c.getString(3));
                map.put("item_image", c.getString(4));
                map.put("item_effect", c.getString(5));
                map.put("item_effect_time", c.getLong(6));
                map.put("item_effect_percent", c.getDouble(7));
                map.put("item_from", c.getDouble(8));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * Adds item_effect_percent over used_item rows with effect '26' or '27'. The query has no
     * item_from condition, so every matching row counts regardless of when it was logged. With no
     * match the SUM is NULL, since there is no COALESCE here. getInt drops any fraction of the
     * sum.
     */
    public int getSatisfactionItem(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT SUM(item_effect_percent) AS satisfaction FROM used_item WHERE item_effect in ('26','27') ";
        Cursor c = null;
        int satisfaction = 0;

        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                satisfaction = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return satisfaction;
    }


    /*　仕官する  */
    
    public void insertResident(String myoji,int population,String resident_kind,String own_flg){

        // Merges by myoji. An existing name has population added to its count (3 plus 2 gives 5)
        // and keeps its original resident_kind and own_flg, even if different values are passed. A
        // new name is inserted with all four values. A negative population lowers an existing
        // count. The name is bound as a parameter in both the lookup and the update.
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {myoji};
        String sql = "SELECT population FROM resident WHERE myoji = ? ";
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery(sql,paras);
            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                // The new total is computed in Java from the value just read, then written back.
                values.put("population", c.getInt(0) + population);
                db.update("resident", values, "myoji=?", new String[]{myoji});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("myoji", myoji);
                values.put("population", population);
                values.put("resident_kind", resident_kind);
                values.put("own_flg", own_flg);

                db.insert("resident", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }
    
    /**
     * Total population over rows with a myoji. When rows exist but add up to 0, the result is 0,
     * because COALESCE only replaces a NULL sum.
     */
    public int getPopulation(){

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COALESCE(SUM(population),2) AS population FROM resident WHERE myoji IS NOT NULL";  // 住人がいなければ2
        Cursor c = null;
        int population = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                population = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return population;
    }
    
    /**
     * own_flg is text, so DESC orders it by string value, putting '1' rows before '0' rows; within
     * the same flag, larger populations come first. Each map holds population as Integer and the
     * other fields as String.
     */
    public List getResident(){

        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT myoji, population, resident_kind, own_flg FROM resident WHERE myoji IS NOT NULL ORDER BY own_flg DESC, population DESC ";  // own_flgの降順、人口の多い順
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("myoji", c.getString(0));
                map.put("population", c.getInt(1));
                map.put("resident_kind", c.getString(2));
                map.put("own_flg", c.getString(3));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    /**
     * Only myoji with a population of 2 or more, largest first. own_flg plays no part in the order
     * here, unlike getResident.
     */
    public List getResident2(){

        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT myoji, population, resident_kind, own_flg FROM resident where population >= 2 AND myoji IS NOT NULL ORDER BY population DESC ";  //人口2以上を人口の多い順
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("myoji", c.getString(0));
                map.put("population", c.getInt(1));
                map.put("resident_kind", c.getString(2));
                map.put("own_flg", c.getString(3));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }
    
    /**
     * Picks one random myoji with population above 5, so 6 or more for whole counts, and
     * resident_kind other than 0. resident_kind is TEXT, so the literal 0 is compared as the text
     * '0'. Returns an empty string, not null, when nobody qualifies.
     */
    public String getRevolutionResident(){
        String myoji = "";
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT myoji, population, resident_kind, own_flg FROM resident WHERE resident_kind<>0 AND population>5 " +
                "AND myoji IS NOT NULL ORDER BY RANDOM() LIMIT 1";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                myoji = c.getString(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return myoji;
    }

    /**
     * Picks one random resident. skipMyoji may be empty, in which case only the two fixed
     * conditions apply. The result map has the same keys as getResident's maps.
     */
    public Map getAwayResident(String... skipMyoji){
        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        // Leaves out own_flg "1", the fixed myoji in the second value and each myoji in skipMyoji.
        // The map is empty when nobody qualifies.
        List<String> param = new ArrayList<String>(Arrays.asList("1", "魔神"));
        // Each skip name appends one AND myoji<>? together with one parameter, keeping
        // placeholders and values aligned: with skips A and B the parameters become "1", the fixed
        // name, A, B. Rows with a NULL own_flg drop out as well, because own_flg<>? is NULL for
        // them.
        String sql = "SELECT myoji, population, resident_kind, own_flg FROM resident WHERE own_flg<>? and myoji<>? ";
        for (String skip : skipMyoji) {
            sql += "AND myoji<>? ";
            param.add(skip);
        }
        sql += "AND myoji IS NOT NULL ORDER BY RANDOM() LIMIT 1";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param.toArray(new String[0]));
            if (c.moveToNext()) {
                map.put("myoji", c.getString(0));
                map.put("population", c.getInt(1));
                map.put("resident_kind", c.getString(2));
                map.put("own_flg", c.getString(3));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }
    
    /**
     * Population for one myoji, or 0 when the name is not present; only the first matching row is
     * read.
     */
    public int getMyojiPopulation(String myoji){

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {myoji};
        String sql = "SELECT population FROM resident WHERE myoji=?";

        Cursor c = null;
        int population = 0;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                population = c.getInt(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return population;
    }
    
    /**
     * Subtracts count in SQL, so the current value does not have to be read first. The row stays
     * even at 0 or below, and getPopulation and getResident still include it; removing a name is
     * done separately with deleteMyoji. A count for a missing name changes nothing.
     */
    public void decreaseResident(String myoji,int count){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        String sql = "UPDATE resident SET population = population - ? WHERE myoji = ?";
        db.execSQL(sql, new Object[]{count, myoji});

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }
    
    /**
     * Empties resident entirely; afterwards getPopulation returns its fallback of 2 and the list
     * methods return empty lists.
     */
    public void deleteAllRegident(){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        String sql = "DELETE FROM resident";
        db.execSQL(sql);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    
    /**
     * Removes every row for this myoji. The name is bound as an argument, so quotes or other
     * special characters in it need no escaping.
     */
    public void deleteMyoji(String myoji){

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        String sql= "DELETE FROM resident WHERE myoji= ?";
        db.execSQL(sql, new Object[]{myoji});

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }


    /*　マップにある隣村  */
    
    public Map getAroundVillage(int around_id){

        // Looks up one neighbor slot by around_id and returns around_id as Integer and myoji and
        // around_kind as String. An empty map means that slot has never been written.
        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts rows with around_kind '2'. The quoted literal matters because the column is TEXT, so
     * the stored values are strings.
     */
    public int getUnderControllAroundVillage(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }
    
    /**
     * Counts rows in aroundVillage with around_kind '3', the same way
     * getUnderControllAroundVillage counts '2'.
     */
    public int getAllianceAroundVillage(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }
    
    /**
     * Upsert keyed by around_id. When the slot exists, only around_kind changes and the stored
     * myoji is kept, even if a different name is passed; otherwise all three fields are inserted.
     * around_id is written as a string, and INTEGER affinity stores it as a number, which the id
     * lookups compare against.
     */
    public void insertAroundVillage(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage" +
                            " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                // Updates by bound around_id, so every row with that id gets the new kind.
                db.update("aroundVillage", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    
    /**
     * Reads one slot from aroundVillage2; the map is empty when the id has no row.
     */
    public Map getAroundVillage2(int around_id){

        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage2 WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts aroundVillage2 rows with around_kind '2'.
     */
    public int getUnderControllAroundVillage2(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage2 WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Counts aroundVillage2 rows with around_kind '3'.
     */
    public int getAllianceAroundVillage2(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage2 WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Same upsert as insertAroundVillage on aroundVillage2: an existing slot only changes kind and
     * keeps its name.
     */
    public void insertAroundVillage2(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage2" +
                            " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                db.update("aroundVillage2", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage2", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    
    /**
     * Reads one slot from aroundVillage3, with around_id returned as Integer.
     */
    public Map getAroundVillage3(int around_id){

        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage3 WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts aroundVillage3 rows with around_kind '2'.
     */
    public int getUnderControllAroundVillage3(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage3 WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Counts aroundVillage3 rows with around_kind '3'.
     */
    public int getAllianceAroundVillage3(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage3 WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Upsert on aroundVillage3 keyed by around_id; myoji is written only when the slot is first
     * created.
     */
    public void insertAroundVillage3(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage3" +
                            " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                db.update("aroundVillage3", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage3", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    
    /**
     * Reads one slot from aroundVillage4; empty map when absent.
     */
    public Map getAroundVillage4(int around_id){

        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage4 WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts aroundVillage4 rows with around_kind '2'.
     */
    public int getUnderControllAroundVillage4(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage4 WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Counts aroundVillage4 rows with around_kind '3'.
     */
    public int getAllianceAroundVillage4(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage4 WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Upsert on aroundVillage4; an existing row only has around_kind replaced.
     */
    public void insertAroundVillage4(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage4" +
                            " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                db.update("aroundVillage4", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage4", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    
    /**
     * Reads one slot from aroundVillage5, a table that upgrades from version 3 or below create in
     * onUpgrade.
     */
    public Map getAroundVillage5(int around_id){

        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage5 WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts aroundVillage5 rows with around_kind '2'.
     */
    public int getUnderControllAroundVillage5(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage5 WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Counts aroundVillage5 rows with around_kind '3'.
     */
    public int getAllianceAroundVillage5(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage5 WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Upsert on aroundVillage5 keyed by around_id, keeping the first myoji stored for the slot.
     */
    public void insertAroundVillage5(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage5" +
                    " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                db.update("aroundVillage5", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage5", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    
    /**
     * Reads one slot from aroundVillage6; empty map when absent.
     */
    public Map getAroundVillage6(int around_id){

        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage6 WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts aroundVillage6 rows with around_kind '2'.
     */
    public int getUnderControllAroundVillage6(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage6 WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Counts aroundVillage6 rows with around_kind '3'.
     */
    public int getAllianceAroundVillage6(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage6 WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Upsert on aroundVillage6; only around_kind changes for an existing slot.
     */
    public void insertAroundVillage6(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage6" +
                    " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                db.update("aroundVillage6", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage6", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    
    /**
     * Reads one slot from aroundVillage7; empty map when absent.
     */
    public Map getAroundVillage7(int around_id){

        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage7 WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts aroundVillage7 rows with around_kind '2'.
     */
    public int getUnderControllAroundVillage7(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage7 WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Counts aroundVillage7 rows with around_kind '3'.
     */
    public int getAllianceAroundVillage7(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage7 WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Upsert on aroundVillage7 keyed by around_id.
     */
    public void insertAroundVillage7(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage7" +
                    " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                db.update("aroundVillage7", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage7", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    
    /**
     * Reads one slot from aroundVillage8, the table that upgrades from version 6 or below create
     * in onUpgrade.
     */
    public Map getAroundVillage8(int around_id){

        Map map = new HashMap();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(around_id)};
        String sql = "SELECT around_id,myoji,around_kind FROM aroundVillage8 WHERE around_id=?";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                map.put("around_id", c.getInt(0));
                map.put("myoji", c.getString(1));
                map.put("around_kind", c.getString(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Counts aroundVillage8 rows with around_kind '2'.
     */
    public int getUnderControllAroundVillage8(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage8 WHERE around_kind='2'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Counts aroundVillage8 rows with around_kind '3'.
     */
    public int getAllianceAroundVillage8(){
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT COUNT(*) AS aroundVillages FROM aroundVillage8 WHERE around_kind='3'";
        Cursor c = null;
        int aroundVillages = 0;

        try{
            c = db.rawQuery(sql,param);
            if (c.moveToNext()) {
                aroundVillages = c.getInt(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return aroundVillages;
    }

    
    /**
     * Upsert on aroundVillage8; an existing slot keeps its name and only takes the new kind.
     */
    public void insertAroundVillage8(int around_id,String myoji,String around_kind){
        SQLiteDatabase db = getWritableDatabase();
        String[] paras = {Integer.toString(around_id)};
        Cursor c = null;
        ContentValues values = null;
        try{
            c = db.rawQuery("SELECT * FROM aroundVillage8" +
                    " WHERE around_id = ? ", paras);

            if (c.moveToNext()) {
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_kind", around_kind);
                db.update("aroundVillage8", values, "around_id=?",new String[]{Integer.toString(around_id)});

                db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                db.beginTransaction();

                values = new ContentValues();
                values.put("around_id", Integer.toString(around_id));
                values.put("myoji", myoji);
                values.put("around_kind", around_kind);

                db.insert("aroundVillage8", null, values);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null)
                c.close();
            db = null;
        }
    }

    /*　それぞれの履歴  */
    
    public List getVillageHistory(){

        // All history entries, newest first. history_time is returned as a Double here but as a
        // Long by the filtered overload, so a caller casting the value must use the type that
        // matches the overload it called.
        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT message,history_kind,history_time FROM villageHistory " +
                "ORDER BY history_time DESC ";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("message", c.getString(0));
                map.put("history_kind", c.getString(1));
                map.put("history_time", c.getDouble(2));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * Entries of one history_kind only, newest first, with history_time as Long.
     */
    public List getVillageHistory(String historyKind){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {historyKind};
        String sql = "SELECT message,history_kind,history_time FROM villageHistory " +
                "WHERE history_kind=? ORDER BY history_time DESC ";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("message", c.getString(0));
                map.put("history_kind", c.getString(1));
                map.put("history_time", c.getLong(2));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * Stamps the entry with the current time in milliseconds, the unit the history queries sort
     * on.
     */
    public void insertVillageHistory(String message,String history_kind) {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("history_kind", history_kind);
        values.put("history_time", System.currentTimeMillis());

        db.insert("villageHistory", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    
    /**
     * Lets the caller set the timestamp; it must be in milliseconds to sort correctly among
     * entries stamped by the other overload.
     */
    public void insertVillageHistory(String message,String history_kind,long his_time) {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("history_kind", history_kind);
        values.put("history_time", his_time);

        db.insert("villageHistory", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    /**
     * True when an entry with exactly this message and kind exists. The table has no unique
     * constraint, so this check is the only duplicate test for history messages in this class.
     */
    public boolean isVillageHistoryExist(String message, String historyKind){
        boolean flg = false;

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {message, historyKind};

        String sql = "SELECT message,history_kind,history_time FROM villageHistory WHERE message=? AND history_kind=? ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                flg = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return flg;
    }

    
    /**
     * Every rank entry, newest first, with office_rank as Integer and office_rank_date as Double.
     */
    public List getOfficeRankHistory(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT office_rank_name,office_rank,office_rank_date FROM officeRankHistory " +
                "ORDER BY office_rank_date DESC ";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("office_rank_name", c.getString(0));
                map.put("office_rank", c.getInt(1));
                map.put("office_rank_date", c.getDouble(2));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * Loads every row for this rank into one map, so with several rows the last one read wins, and
     * without ORDER BY which row that is is not fixed. An empty map means the rank was never
     * recorded. The date is a Long here, unlike the list overload.
     */
    public Map getOfficeRankHistory(int office_rank){

        Map map = new HashMap();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {Integer.toString(office_rank)};
        String sql = "SELECT office_rank_name,office_rank,office_rank_date FROM officeRankHistory " +
                "WHERE office_rank=? ";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                map.put("office_rank_name", c.getString(0));
                map.put("office_rank", c.getInt(1));
                map.put("office_rank_date", c.getLong(2));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return map;
    }

    
    /**
     * Records a rank with the current time in milliseconds; nothing prevents a second row for the
     * same rank.
     */
    public void insertOfficeRankHistory(String office_rank_name,int office_rank) {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("office_rank_name", office_rank_name);
        values.put("office_rank", office_rank);
        values.put("office_rank_date", System.currentTimeMillis());

        db.insert("officeRankHistory", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    /**
     * The newest 1000 entries that have an item_name; older rows stay in the table but are not
     * returned. ine and current_ine come back as Long and the date as Double.
     */
    public List getIneUseHistory(){

        List list = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT ine_use_kind,item_name,item_kind,item_image,ine,current_ine,ine_use_date FROM ineUseHistory " +
                "WHERE item_name IS NOT NULL ORDER BY ine_use_date DESC LIMIT 1000 ";
        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("ine_use_kind", c.getString(0));
                map.put("item_name", c.getString(1));
                map.put("item_kind", c.getString(2));
                map.put("item_image", c.getString(3));
                map.put("ine",c.getLong(4));
                map.put("current_ine",c.getLong(5));
                map.put("ine_use_date", c.getDouble(6));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }

    
    /**
     * Logs one use with the current time in milliseconds; the longs go into INTEGER columns
     * unchanged.
     */
    public void insertIneUseHistory(String ineUseKind ,String itemName, String itemKind, String itemImage,long ine,long currentIne) {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("ine_use_kind", ineUseKind);
        values.put("item_name", itemName);
        values.put("item_kind", itemKind);
        values.put("item_image", itemImage);
        values.put("ine",ine);
        values.put("current_ine",currentIne);
        values.put("ine_use_date", System.currentTimeMillis());

        db.insert("ineUseHistory", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        db = null;
    }

    // buttonLinkAccessTempの一覧（新しい順）
    public List buttonLinkAccessTemp(){
        // Newest first by the autoincrement _id. year, month and day are stored as integers but
        // read with getString, so a month of 7 appears in the map as "7"; _id is a Long.
        List list = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {};
        String sql = "SELECT _id, buttonName, year, month, day FROM buttonLinkAccessTemp "
                   + "ORDER BY _id DESC";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                Map map = new HashMap();
                map.put("_id",c.getLong(0));
                map.put("buttonName", c.getString(1));
                map.put("year", c.getString(2));
                map.put("month", c.getString(3));
                map.put("day", c.getString(4));

                list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }
        return list;
    }
    // buttonLinkAccessTempに追加
    public boolean insertButtonLinkAccessTemp(String buttonName, int year, int month, int day){
        // Adds one access record and lets SQLite assign the next _id. The method returns true once
        // the insert step has run.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("buttonName", buttonName);
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);

        db.insert("buttonLinkAccessTemp", null, values);

        db.setTransactionSuccessful();
        db.endTransaction();

        return true;
    }
    // buttonLinkAccessTempから削除
    public boolean deleteButtonLinkAccessTemp(int id){
        // Deletes by the _id that buttonLinkAccessTemp puts in its maps; the id is concatenated
        // into the where clause.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        db.delete("buttonLinkAccessTemp","_id="+id, null);

        db.setTransactionSuccessful();
        db.endTransaction();

        return false;
    }
    // ゲームの状態をキー毎に保存・取得する
    public String getDefaults(String keyName){

        // Returns the stored value for the key, or null when the key was never set. key_name is
        // the primary key, so at most one row comes back.
        String ret = null;

        SQLiteDatabase db = getReadableDatabase();
        String[] param = {keyName};
        String sql = "SELECT val FROM defaults WHERE key_name = ? ";

        Cursor c = null;
        try{
            c = db.rawQuery(sql,param);
            while (c.moveToNext()) {
                ret = c.getString(0);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c != null){
                c.close();
            }
            db = null;
        }

        return ret;
    }

    /**
     * CONFLICT_REPLACE deletes any row with the same key_name and inserts the new one, so repeated
     * saves of a key leave a single row holding the latest value. Errors are printed and not
     * rethrown.
     */
    public void insertDefaults(String keyName, String val){
        try{

            SQLiteDatabase db = getWritableDatabase();

            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("key_name", keyName);
            values.put("val", val);

            db.insertWithOnConflict("defaults", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            db.setTransactionSuccessful();
            db.endTransaction();
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(context, "稲を保存できません。再起動してください", Toast.LENGTH_LONG);
        }

    }

}
