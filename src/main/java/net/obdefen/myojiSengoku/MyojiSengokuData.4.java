package net.obdefen.myojiSengoku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Queries that read the around-village and comeFamous tables.
public class MyojiSengokuData extends SQLiteOpenHelper {

    /**
     * Returns one row of aroundVillage3 as a map keyed by column name. The same map is filled on
     * every loop pass, so if several rows share around_id the last row read wins. If no row
     * matches, the map comes back empty rather than null, so callers that read a key get null.
     */
    public Map getAroundVillage3(int around_id){
        SQLiteDatabase db = getReadableDatabase();
        // around_id is bound as a text argument rather than joined into the SQL string.
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                                        ",around_kind,country_name,oshiro_id FROM aroundVillage3 WHERE around_id=? ",
                new String[]{ Integer.toString( around_id ) }
        );
        Map list = new HashMap();
        while(c.moveToNext()){
            // Each index must match the column's position in the SELECT above. Inserting a column
            // into the query without shifting these indices would put values under the wrong keys.
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            // attack_around_id is read as a string while around_id is an int. Code that compares
            // the two must convert one of them first.
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            // fit_item_id is likewise kept as a string, unlike treasure_item_id, which is an int.
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            // around_kind comes back as a string. Callers must compare it as text.
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
            list.put("oshiro_id",c.getInt(19));
        }
        // The cursor is closed before the database so its resources are released first.
        if (c != null) c.close();
        // This closes the helper's shared database. The next getReadableDatabase call opens it
        // again, so any other holder of the same database object loses it after every query here.
        this.close();// DBのクローズ
        return list;
    }

    /**
     * Returns every row of aroundVillage4 in ascending around_id order, one map per row. If the
     * table is empty, the list is empty.
     */
    public List getAroundVillage4(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name,oshiro_id FROM aroundVillage4 ORDER BY around_id ",
                new String[]{}
        );
        // This first map is never added to the list. Each loop pass replaces it before use.
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
            // A fresh map is needed for each row. If the map were reused, every list entry would
            // point at one map holding only the last row's values.
            list = new HashMap();
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
            list.put("oshiro_id",c.getInt(19));

            list_permanently.add( list );
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list_permanently;
    }
    /**
     * Single-row lookup in aroundVillage4. The map is empty when the id is absent.
     */
    public Map getAroundVillage4( int around_id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name,oshiro_id FROM aroundVillage4 WHERE around_id=? ",
                new String[]{Integer.toString( around_id )}
        );
        Map list = new HashMap();
        while(c.moveToNext()){
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
            list.put("oshiro_id",c.getInt(19));
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list;
    }


    /**
     * All aroundVillage5 rows in around_id order. Keys and types are the same as for
     * aroundVillage4.
     */
    public List getAroundVillage5(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name,oshiro_id FROM aroundVillage5 ORDER BY around_id ",
                new String[]{}
        );
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
            // A new map per row keeps list entries independent of one another.
            list = new HashMap();
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
            list.put("oshiro_id",c.getInt(19));

            list_permanently.add( list );
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list_permanently;
    }
    /**
     * Single-row lookup in aroundVillage5. Duplicate ids keep the last row read.
     */
    public Map getAroundVillage5( int around_id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name,oshiro_id FROM aroundVillage5 WHERE around_id=? ",
                new String[]{Integer.toString( around_id )}
        );
        Map list = new HashMap();
        while(c.moveToNext()){
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
            list.put("oshiro_id",c.getInt(19));
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list;
    }

    /**
     * All aroundVillage6 rows in around_id order, one new map per row.
     */
    public List getAroundVillage6(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name,oshiro_id FROM aroundVillage6 ORDER BY around_id ",
                new String[]{}
        );
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
            // A new map per row keeps list entries independent of one another.
            list = new HashMap();
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
            list.put("oshiro_id",c.getInt(19));

            list_permanently.add( list );
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list_permanently;
    }
    /**
     * Single-row lookup in aroundVillage6. An empty map means no match.
     */
    public Map getAroundVillage6( int around_id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name,oshiro_id FROM aroundVillage6 WHERE around_id=? ",
                new String[]{Integer.toString( around_id )}
        );
        Map list = new HashMap();
        while(c.moveToNext()){
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
            list.put("oshiro_id",c.getInt(19));
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list;
    }
    /**
     * Unlike tables 3 to 6, aroundVillage7 is read without oshiro_id, so its maps have no
     * "oshiro_id" key and a lookup of that key gives null.
     */
    public List getAroundVillage7(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name FROM aroundVillage7 ORDER BY around_id ",
                new String[]{}
        );
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
            // A new map per row keeps list entries independent of one another.
            list = new HashMap();
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));

            list_permanently.add( list );
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list_permanently;
    }
    /**
     * Single-row lookup in aroundVillage7, which has no oshiro_id key.
     */
    public Map getAroundVillage7( int around_id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name FROM aroundVillage7 WHERE around_id=? ",
                new String[]{Integer.toString( around_id )}
        );
        Map list = new HashMap();
        while(c.moveToNext()){
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list;
    }
    /**
     * aroundVillage8 also omits oshiro_id, so code shared with tables 3 to 6 must not expect that
     * key here.
     */
    public List getAroundVillage8(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name FROM aroundVillage8 ORDER BY around_id ",
                new String[]{}
        );
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
            // A new map per row keeps list entries independent of one another.
            list = new HashMap();
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));

            list_permanently.add( list );
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list_permanently;
    }
    /**
     * Single-row lookup in aroundVillage8, which has no oshiro_id key.
     */
    public Map getAroundVillage8( int around_id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name FROM aroundVillage8 WHERE around_id=? ",
                new String[]{Integer.toString( around_id )}
        );
        Map list = new HashMap();
        while(c.moveToNext()){
            list.put("around_id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("attack_around_id",c.getString(2));
            list.put("compatibility",c.getInt(3));
            list.put("treasure_item_id",c.getInt(4));
            list.put("power",c.getInt(5));
            list.put("top_left_x",c.getInt(6));
            list.put("top_left_y",c.getInt(7));
            list.put("top_right_x",c.getInt(8));
            list.put("top_right_y",c.getInt(9));
            list.put("bottom_left_x",c.getInt(10));
            list.put("bottom_left_y",c.getInt(11));
            list.put("bottom_right_x",c.getInt(12));
            list.put("bottom_right_y",c.getInt(13));
            list.put("fit_item_id",c.getString(14));
            list.put("flag_x",c.getInt(15));
            list.put("flag_y",c.getInt(16));
            list.put("around_kind",c.getString(17));
            list.put("country_name",c.getString(18));
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list;
    }
    /**
     * Single comeFamous row by id, with an empty map when nothing matches. Repeated matches
     * overwrite one another as in the village getters.
     */
    public Map getComeFamous( int id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT id,myoji,namae,image FROM comeFamous WHERE id=?  ",
                new String[]{Integer.toString( id )}
        );
        Map list = new HashMap();
        while(c.moveToNext()){
            list.put("id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("namae",c.getString(2));
            list.put("image",c.getString(3));
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list;
    }

    /**
     * Returns every comeFamous row whose id is at most the given id. For example, 3 takes ids 1, 2
     * and 3 plus any zero or negative ids. With no ORDER BY, SQLite does not promise any row
     * order.
     */
    public List getComeFamousExist( int id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT id,myoji,namae,image FROM comeFamous WHERE id<=? ",
                new String[]{Integer.toString( id )}
        );
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
            // A new map per row keeps list entries independent of one another.
            list = new HashMap();
            list.put("id",c.getInt(0));
            list.put("myoji",c.getString(1));
            list.put("namae",c.getString(2));
            list.put("image",c.getString(3));

            list_permanently.add( list );
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list_permanently;
    }

}
