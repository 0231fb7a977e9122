/*
 * Serves as the single SQLiteOpenHelper for one SQLite file of fixed reference data: myoji rows
 * with ranks, office ranks, messages, items, eight village tables and comeFamous, all filled from
 * text files bundled in the app's assets. onCreate creates each table and bulk-inserts rows parsed
 * from the asset of the same name, comma separated for most tables and tab separated for the
 * village tables. onUpgrade runs when the file's stored version is below DB_VERSION and walks
 * version thresholds that empty, or drop and recreate, tables and reload them from those assets.
 * Each public query method opens the database, runs one rawQuery, copies rows into HashMaps keyed
 * by column name (a List of such maps for multi-row results), closes the cursor and calls close().
 * The AssetManager captured by the first getInstance call is the state that onCreate and onUpgrade
 * share, so its assets are the ones read whenever the file is first created or upgraded.
 */
package net.obdefen.myojiSengoku;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Queries that read the around-village and comeFamous tables.
/**
 * Opens the bundled game database and, on first open only, builds every table from the CSV and TSV
 * files in the app's assets.
 *
 * Keeps the bundled game tables in sync with the assets: each upgrade clears a table or recreates
 * it, then reloads it from a file of the same name under the assets.
 *
 * Read-only access to the bundled tables myoji, item, message, officeRank and aroundVillage,
 * aroundVillage2 and aroundVillage3. Every query method opens the database, reads, closes the
 * cursor and then calls close() on the helper, so no connection is held between calls.
 */
public class MyojiSengokuData extends SQLiteOpenHelper {
    /**
     * Name of the database file SQLiteOpenHelper opens in the app's database directory. Renaming
     * it makes the helper find no file under the new name, create one and run onCreate, while the
     * file under the old name is left in place and no longer read by this class.
     */
    private final static String DB_NAME = "myojiSengoku.db";
    /**
     * Stored in the file's version by SQLiteOpenHelper after onCreate or onUpgrade succeeds; on a
     * later open, a stored value lower than this triggers onUpgrade with that stored value as
     * oldVersion. The highest threshold onUpgrade tests is 53, so a file at 53 gets only the last
     * block and a file at 54 gets no upgrade. Raising this to 55 without adding a block would call
     * onUpgrade with oldVersion 54, where no test holds and nothing is reloaded, while the version
     * would still be bumped.
     */
    private final static int DB_VERSION = 54;
    /**
     * The one helper handed out by getInstance; once created it lives for the process, so the
     * Context and AssetManager it was built with stay in use for every later open of the file.
     */
    private static MyojiSengokuData instance;
    /**
     * Kept so that onCreate, which SQLiteOpenHelper calls later without arguments, can still open
     * the seed files.
     * Every reload below reads through this AssetManager, so it must be set before onUpgrade runs.
     */
    AssetManager as;

    /**
     * Private so that instances come only from getInstance. The constructor does not open the
     * file: SQLiteOpenHelper opens it on the first getReadableDatabase call, and that open is when
     * onCreate or onUpgrade runs and reads the seed files through as.
     */
    private MyojiSengokuData(Context context, AssetManager assetManager) {
        // A null CursorFactory makes rawQuery return the platform's default cursors; the name and
        // version passed here are what the helper compares against the file on disk each time it
        // opens it.
        super(context, DB_NAME, null, DB_VERSION);
        this.as = assetManager;
    }

    /**
     * Synchronized on the class so two threads calling at the same moment cannot both see null and
     * build two helpers for the same file. Only the first call's arguments are used: if it passes
     * context A and assets X, a later call with context B and assets Y still gets the helper built
     * on A and X.
     */
    public static synchronized MyojiSengokuData getInstance(Context context, AssetManager assetManager) {
        if (instance == null) {
            instance = new MyojiSengokuData(context, assetManager);
        }
        return instance;
    }

    /**
     * Called by SQLiteOpenHelper, inside a transaction the helper opens itself, when the file has
     * no version yet. It builds thirteen tables in a fixed sequence: officeRank, message, myoji,
     * item, aroundVillage through aroundVillage8, then comeFamous, each created and then loaded
     * from the asset of the same name. A failure to open or parse one asset is swallowed by that
     * section's catch and the later sections still run, but each CREATE TABLE sits outside those
     * try blocks, so an error there propagates out of getReadableDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase myoji_sengoku_db) {
        // rank is declared integer PRIMARY KEY, so it becomes the table's rowid: a text value such
        // as "7" from the file is stored as the integer 7, a value that is not a whole number
        // cannot be inserted, and a second row with the same rank is refused.
        myoji_sengoku_db.execSQL("CREATE TABLE officeRank (color text , name text , rank integer PRIMARY KEY ); ");
        // These two locals are shared by every section of onCreate; each section reassigns them
        // before reading its own asset and closes them in its own finally.
        InputStream inputStream = null;
        BufferedReader br = null;
        try {
            // AssetManager.open throws IOException when no asset of this name exists; the catch
            // below swallows it, so officeRank is created but left empty and onCreate goes on to
            // the message table.
            inputStream = as.open("officeRank.csv");
            // InputStreamReader without a charset uses the platform default, which on Android is
            // UTF-8, so the asset must be UTF-8 text for names to be stored as written.
            br = new BufferedReader(new InputStreamReader(inputStream));
            // Transactions nest: this one joins the transaction SQLiteOpenHelper holds around
            // onCreate, and batching the inserts in it avoids a commit per row. If a row throws,
            // this transaction ends without being marked successful, and that makes the enclosing
            // transaction roll back, created tables included, when the helper ends it, even though
            // the exception itself is swallowed here.
            myoji_sengoku_db.beginTransaction();
            try {
            // The initial value is never read; readLine assigns the variable before the first test
            // of the loop.
            String line = "";
            // readLine strips the line terminator and returns null at end of stream, which ends
            // the loop. A final newline after the last row is harmless, but a blank line anywhere
            // yields the empty string, whose split gives a single token, so tokens[1] throws and
            // stops the load.
            while ((line = br.readLine()) != null) {
                // String.split drops trailing empty fields and knows nothing of quoting: "x,y,3"
                // gives three tokens and "x,,3" also three with an empty middle one, but "x,y,"
                // gives only two, so tokens[2] throws ArrayIndexOutOfBoundsException. Fields past
                // the third are ignored.
                String[] tokens = line.split(",");
                ContentValues values = new ContentValues();
                // Columns are taken by position, first field color, second name, third rank;
                // reordering the asset's columns stores the values under the wrong names without
                // any error.
                values.put("color", tokens[0]);
                values.put("name", tokens[1]);
                values.put("rank", tokens[2]);
                // SQLiteDatabase.insert reports a failed row, such as a duplicate rank, by
                // returning -1 instead of throwing, so that row is skipped and the loop goes on;
                // the first row seen for a key is the one kept.
                myoji_sengoku_db.insert("officeRank", null, values);
            }
                // Reached only when every line was read and inserted without an exception; marking
                // success here is what lets these inserts stand when the helper's outer
                // transaction commits.
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                // In finally so the nested transaction ends on both paths; left open, the
                // connection would still be inside this transaction when the next section begins
                // its own.
                myoji_sengoku_db.endTransaction();
            }
        } catch (Exception e) {
        } finally {
            // Closes the reader pair after the section whether or not loading worked; br is tested
            // because in this first section it is still null when as.open threw, and any
            // IOException from closing is ignored.
            try {
                if (br != null) {
                    inputStream.close();
                    // Closing the BufferedReader also closes the InputStreamReader and the asset
                    // stream under it, so the stream ends up closed through both calls.
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        // message rows carry an integer id key, the text and a rare flag. rare is declared text,
        // so its values are kept as strings and getMessageNormal and getMessageRare match them
        // against "0" and "1".
        myoji_sengoku_db.execSQL("CREATE TABLE message (id integer PRIMARY KEY , message text , rare text ); ");
        try {
            // message.csv is read with the same line and comma rules as officeRank.csv, three
            // fields per row, inside its own nested transaction.
            inputStream = as.open("message.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // A message whose text contains a comma is cut at it: the row "5,Hello, world,1"
                // splits into "5", "Hello", " world" and "1", so the message stored is "Hello" and
                // rare gets " world", a value neither message query selects.
                String[] tokens = line.split(",");
                ContentValues values = new ContentValues();
                // id is the integer primary key, so ids must be whole numbers and unique; the
                // message queries in this class select by rare and RANDOM(), never by id.
                values.put("id", tokens[0]);
                values.put("message", tokens[1]);
                values.put("rare", tokens[2]);
                myoji_sengoku_db.insert("message", null, values);
            }
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        // myoji rows hold famous, count, myoji_kanji and rank, with rank as the integer primary
        // key. No index is created on myoji_kanji, so getMyojiByKanji and getMyojiFamous scan the
        // table to match it.
        myoji_sengoku_db.execSQL("CREATE TABLE myoji (famous text , count numeric , myoji_kanji text , rank integer PRIMARY KEY ); ");
        try {
            inputStream = as.open("myoji.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // The file's field order is famous, count, myoji_kanji, rank, which differs from
                // the order getMyoji selects. Four fields are required per row, and a row whose
                // rank is empty is cut to three tokens by split and throws at tokens[3].
                String[] tokens = line.split(",");
                ContentValues values = new ContentValues();
                values.put("famous", tokens[0]);
                values.put("count", tokens[1]);
                values.put("myoji_kanji", tokens[2]);
                // rank arrives as text and the column's integer affinity turns it into the rowid;
                // getMyojiByRank and getMyoji look rows up by this key.
                values.put("rank", tokens[3]);
                myoji_sengoku_db.insert("myoji", null, values);
            }
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        // item has thirteen columns with item_id as the integer primary key. item_kind and
        // item_seller are text, which is why the queries below compare them with strings such as
        // "4" and '9'; sort_order is loaded but only used for ordering, never returned by a query.
        myoji_sengoku_db.execSQL("CREATE TABLE item (sort_order numeric , item_id integer PRIMARY KEY, item_name text , item_price numeric , item_kind text , item_text text , item_image text , item_effect text , item_effect_time numeric , item_effect_percent numeric , item_seller text , item_grade text , item_need numeric  ); ");
        try {
            inputStream = as.open("item.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                String[] tokens = line.split(",");//カンマ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                // Thirteen fields are needed per row, in the CREATE TABLE order; a comma inside
                // item_text or any other text field starts a new field and shifts every later
                // column by one, so item_need would receive the wrong value or the row would run
                // past its end.
                values.put("sort_order",tokens[0]);
                values.put("item_id",tokens[1]);
                values.put("item_name",tokens[2]);
                values.put("item_price",tokens[3]);
                values.put("item_kind",tokens[4]);
                values.put("item_text",tokens[5]);
                values.put("item_image",tokens[6]);
                values.put("item_effect",tokens[7]);
                values.put("item_effect_time",tokens[8]);
                values.put("item_effect_percent",tokens[9]);
                values.put("item_seller",tokens[10]);
                values.put("item_grade",tokens[11]);
                // tokens[12] is the last field, so a row with an empty item_need is shortened to
                // twelve tokens by split and throws here, which ends the loop and leaves the
                // nested transaction unmarked.
                values.put("item_need",tokens[12]);
                myoji_sengoku_db.insert("item", null, values);//ContentValuesに格納された値をDBに挿入する
            }
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        // aroundVillage has twenty columns keyed by around_id. The corner coordinates, flag_x,
        // flag_y, power and oshiro_id are numeric, while attack_around_id, fit_item_id and
        // around_kind are text and come back from the queries as strings. Its asset carries a .csv
        // name but is split on tabs below.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Splitting on tab lets fields contain commas. Twenty fields are read, so
                // oshiro_id must be present and non-empty: a row whose last field is empty keeps
                // only nineteen tokens and tokens[19] throws.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                values.put("oshiro_id",tokens[19]);
                // Numeric columns receive text from the file and numeric affinity stores values
                // that look like numbers as numbers, so "12" is kept as 12 and "12.5" as 12.5,
                // while text that does not parse as a number stays text.
                myoji_sengoku_db.insert("aroundVillage", null, values);//ContentValuesに格納された値をDBに挿入する
            }

                // Marked after the loop, so the rows of this asset go in together or, when a row
                // throws, are rolled back with the enclosing transaction; there is no path that
                // keeps half the file.
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // aroundVillage2 has the same twenty-column layout as aroundVillage; only the table name
        // and the asset differ, and getAroundVillage2 reads the columns back in this order.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage2 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage2.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Same tab-separated, twenty-field layout as aroundVillage.csv: fields 0 to 19 map
                // to around_id through oshiro_id in sequence.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                values.put("oshiro_id",tokens[19]);
                // around_id is the integer primary key, so a repeated id in aroundVillage2.csv is
                // refused by insert, which returns -1, and the earlier row with that id stays.
                myoji_sengoku_db.insert("aroundVillage2", null, values);//ContentValuesに格納された値をDBに挿入する
            }

                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // aroundVillage3 follows the same twenty-column schema; the list and single-row
        // getAroundVillage3 methods read it.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage3 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage3.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // The field positions match the other village assets, so a file copied from one
                // village table's format loads here without changes.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                values.put("oshiro_id",tokens[19]);
                // Rows go into aroundVillage3 only; an asset missing here leaves this table empty
                // while the other village tables still load.
                myoji_sengoku_db.insert("aroundVillage3", null, values);//ContentValuesに格納された値をDBに挿入する
            }

                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // aroundVillage4 is created here with oshiro_id, unlike the copy onUpgrade creates for a
        // file at version 3, which lacks that column until the version-53 rebuild replaces the
        // table.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage4 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage4.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Tab split again; a value containing a tab would split into two fields and shift
                // the remaining columns of the row.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                values.put("oshiro_id",tokens[19]);
                myoji_sengoku_db.insert("aroundVillage4", null, values);//ContentValuesに格納された値をDBに挿入する
            }

                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // aroundVillage5 is created here with oshiro_id, while the upgrade path creates it without
        // that column for files at version 4 or lower and adds it only in the version-53 rebuild.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage5 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage5.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Twenty fields per row are read, including oshiro_id, which getAroundVillage5
                // selects and returns as an Integer.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                values.put("oshiro_id",tokens[19]);
                myoji_sengoku_db.insert("aroundVillage5", null, values);//ContentValuesに格納された値をDBに挿入する
            }

                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // aroundVillage6 uses the twenty-column schema; like tables 1 to 5 it is also dropped and
        // rebuilt by onUpgrade for any file below version 54.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage6 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage6.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Same parsing as the other twenty-column village tables; the row must reach index
                // 19 or the load of this asset stops.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                values.put("oshiro_id",tokens[19]);
                myoji_sengoku_db.insert("aroundVillage6", null, values);//ContentValuesに格納された値をDBに挿入する
            }
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // aroundVillage7 has nineteen columns and no oshiro_id, and the version-53 rebuild in
        // onUpgrade does not touch it, so created and upgraded files give it the same layout;
        // getAroundVillage7 selects only these nineteen columns.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage7 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text  ); ");
        try {
            inputStream = as.open("aroundVillage7.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Only fields 0 to 18 are read, so a row needs nineteen tab-separated fields; a
                // twentieth field, if present, is ignored.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                myoji_sengoku_db.insert("aroundVillage7", null, values);//ContentValuesに格納された値をDBに挿入する
            }
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        // aroundVillage8 shares aroundVillage7's nineteen-column layout; on upgraded files it is
        // created in the version-13 block rather than here.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage8 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text  ); ");
        try {
            inputStream = as.open("aroundVillage8.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Nineteen fields are taken per row, country_name last; an empty country_name at
                // the end of the row is dropped by split and tokens[18] throws.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("attack_around_id",tokens[2]);
                values.put("compatibility",tokens[3]);
                values.put("treasure_item_id",tokens[4]);
                values.put("power",tokens[5]);
                values.put("top_left_x",tokens[6]);
                values.put("top_left_y",tokens[7]);
                values.put("top_right_x",tokens[8]);
                values.put("top_right_y",tokens[9]);
                values.put("bottom_left_x",tokens[10]);
                values.put("bottom_left_y",tokens[11]);
                values.put("bottom_right_x",tokens[12]);
                values.put("bottom_right_y",tokens[13]);
                values.put("fit_item_id",tokens[14]);
                values.put("flag_x",tokens[15]);
                values.put("flag_y",tokens[16]);
                values.put("around_kind",tokens[17]);
                values.put("country_name",tokens[18]);
                myoji_sengoku_db.insert("aroundVillage8", null, values);//ContentValuesに格納された値をDBに挿入する
            }
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        // comeFamous rows are id, myoji, namae and image, keyed by id; getComeFamousExist selects
        // every row with id at or below a given number, so ids must be stored as integers for that
        // comparison to order them numerically.
        myoji_sengoku_db.execSQL("CREATE TABLE comeFamous (id integer PRIMARY KEY, myoji text , namae text, image text ); ");
        try {
            inputStream = as.open("comeFamous.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            try {
            String line = "";
            while ((line = br.readLine()) != null) {
                String[] tokens = line.split(",");//カンマ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                // Four comma-separated fields are required; an image value left empty at the end
                // of the line is dropped by split and tokens[3] throws.
                values.put("id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("namae",tokens[2]);
                values.put("image",tokens[3]);
                // A duplicate id makes insert return -1 for that line without an exception, so the
                // load continues and the first row for that id is kept.
                myoji_sengoku_db.insert("comeFamous", null, values);
            }
                myoji_sengoku_db.setTransactionSuccessful();
            } finally {
                myoji_sengoku_db.endTransaction();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }
    }

    //データベースのアップグレード処理
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is below DB_VERSION, inside the helper's transaction;
        // newVersion is not read. The first three tests form one if/else-if chain, so a file at
        // version 1, 2 or 3 takes only its own branch there, while each later test is a separate
        // if, so every block whose threshold is at or above oldVersion runs in sequence. For
        // oldVersion 20 that is the blocks for 20, 22, 23, 24, 52 and 53; for oldVersion 1 it is
        // the version-1 branch and then all fifteen later blocks.
        InputStream in       = null;
        BufferedReader br = null;
        // Everything sits in this try so that an exception escaping a block, for example a DELETE
        // on a table the file lacks or a CREATE TABLE for one it already has, reaches rethrow and
        // leaves onUpgrade. The helper then rolls back its transaction and does not store the new
        // version, so the next open retries from the same oldVersion.
        try {
            //messageテーブルを削除
            if (oldVersion <= 1) {
                // Reached only for a file at version 1 or lower. DELETE empties message before the
                // reload so the rows from message.csv replace the old ones instead of being
                // refused on their ids.
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    // Reads the asset with the platform's UTF-8 default and splits on commas, so
                    // the rules of onCreate hold: three fields per row and no commas inside the
                    // text.
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    // Nested inside the upgrade transaction: if a row throws, this transaction
                    // ends unmarked and the whole upgrade, the DELETE above included, is rolled
                    // back when the helper ends its own transaction.
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        // A duplicate id makes insert return -1 for that row without throwing, so
                        // the first row with a given id is the one kept.
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    // The reader is closed only if one was created; an IOException while closing
                    // is ignored and the next table is processed.
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // item is emptied and reloaded the same way, thirteen comma-separated fields per
                // row in the CREATE TABLE order.
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else if (oldVersion <= 2) {
                // Reached only for oldVersion 2, since 1 or lower took the branch above.
                // aroundVillage is created with nineteen columns and no oshiro_id; this CREATE
                // TABLE has no try of its own, so an existing table makes it throw and the upgrade
                // fail through rethrow. The version-53 block later drops and recreates it with
                // oshiro_id.
                db.execSQL("CREATE TABLE aroundVillage ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                // str is declared in this branch and holds each line read from aroundVillage.csv.
                String str = "";
                try {
                    in = as.open("aroundVillage.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        // aroundVillage.csv is tab-separated; only fields 0 to 18 are read for
                        // this nineteen-column table, so a twentieth field in a row is ignored
                        // here.
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        // A row whose around_id repeats an earlier one is refused by insert
                        // without an exception, so the earlier row wins.
                        db.insert("aroundVillage", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else if (oldVersion <= 3) {
                // Reached only for oldVersion 3. It reloads message and item and creates
                // aroundVillage2, 3 and 4, each with nineteen columns; aroundVillage itself is
                // neither created nor reloaded in this branch.
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Same item reload as the version-1 branch; the DELETE first keeps the reload from
                // colliding with existing item_id values.
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Unlike the version-53 block, this CREATE TABLE is not wrapped in its own try: an
                // existing aroundVillage2 makes it throw, and rethrow carries that out of
                // onUpgrade.
                db.execSQL("CREATE TABLE aroundVillage2 ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                // str is declared here and reused by the aroundVillage3 and aroundVillage4 loads
                // later in this branch.
                String str = "";
                try {
                    in = as.open("aroundVillage2.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        // Tab-separated like the other village assets; nineteen fields are taken,
                        // matching the table just created.
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        db.insert("aroundVillage2", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // aroundVillage3 gets the same nineteen-column layout; the version-53 block later
                // replaces it with a twenty-column copy.
                db.execSQL("CREATE TABLE aroundVillage3 ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                // Reset before reuse, though the loop assigns str from readLine before reading it.
                str = "";
                try {
                    in = as.open("aroundVillage3.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        db.insert("aroundVillage3", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // aroundVillage4 likewise; after this branch the version-4 block also runs for
                // this file, because the later tests are separate ifs.
                db.execSQL("CREATE TABLE aroundVillage4 ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                str = "";
                try {
                    in = as.open("aroundVillage4.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        db.insert("aroundVillage4", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Runs for any oldVersion of 4 or lower, after whichever of the first three branches
            // applied. It reloads officeRank, message and item and creates aroundVillage5, 6, 7
            // and comeFamous. For a file at version 1, message and item are loaded twice, once in
            // the version-1 branch and again here; the DELETE before each load keeps the second
            // pass from colliding on keys.
            if (oldVersion <= 4) {
                // First reload of officeRank on the upgrade path; each row needs three
                // comma-separated fields, color, name and rank.
                db.execSQL("DELETE FROM officeRank ");
                try {
                    in = as.open("officeRank.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("color", cols[0]);
                        values.put("name", cols[1]);
                        values.put("rank", cols[2]);
                        db.insert("officeRank", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // message is cleared again so the current message.csv replaces whatever an earlier
                // block loaded.
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // item is cleared and reloaded again; its contents end up as item.csv holds them
                // now, however many earlier blocks already loaded it.
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // aroundVillage5 is created with nineteen columns and no try of its own, so an
                // existing aroundVillage5 makes the statement throw and the upgrade fail through
                // rethrow.
                db.execSQL("CREATE TABLE aroundVillage5 ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                // This str serves the rest of the block and is reused by the aroundVillage6,
                // aroundVillage7 and comeFamous loads below.
                String str = "";
                try {
                    in = as.open("aroundVillage5.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        db.insert("aroundVillage5", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // aroundVillage6 is created with the nineteen-column layout; its oshiro_id arrives
                // only with the version-53 rebuild.
                db.execSQL("CREATE TABLE aroundVillage6 ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                str = "";
                try {
                    in = as.open("aroundVillage6.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        db.insert("aroundVillage6", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // aroundVillage7 is created here for upgraded files and keeps this nineteen-column
                // layout, since no later block drops it.
                db.execSQL("CREATE TABLE aroundVillage7 ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                str = "";
                try {
                    in = as.open("aroundVillage7.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        db.insert("aroundVillage7", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // comeFamous is created with no try of its own and loaded from comeFamous.csv with
                // four comma-separated fields per row; the version-19 block later empties and
                // reloads it.
                db.execSQL("CREATE TABLE comeFamous (id integer PRIMARY KEY, myoji text , namae text, image text ); ");
                try {
                    in = as.open("comeFamous.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("namae", cols[2]);
                        values.put("image", cols[3]);
                        db.insert("comeFamous", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }


            // Runs for oldVersion 7 or lower and empties and reloads aroundVillage5, 6 and 7. For
            // a file at 4 or lower these tables were just created and filled in the block above,
            // so the DELETE clears them and they are filled again from the same assets.
            if (oldVersion <= 7) {
            // DELETE fails with no such table if aroundVillage5 is missing, and that reaches the
            // outer catch, so this block needs the table to exist; the version-4 block creates it
            // for older files.
            db.execSQL("DELETE FROM aroundVillage5; ");
            String str = "";
            try {
                in = as.open("aroundVillage5.csv");
                br = new BufferedReader(new InputStreamReader(in));
                db.beginTransaction();
                try {
                while ((str = br.readLine()) != null) {
                    // Nineteen tab-separated fields are read, matching the layout the version-4
                    // block gives this table; oshiro_id is not loaded until the version-53
                    // rebuild.
                    String[] cols = str.split("\t");
                    ContentValues values = new ContentValues();
                    values.put("around_id", cols[0]);
                    values.put("myoji", cols[1]);
                    values.put("attack_around_id", cols[2]);
                    values.put("compatibility", cols[3]);
                    values.put("treasure_item_id", cols[4]);
                    values.put("power", cols[5]);
                    values.put("top_left_x", cols[6]);
                    values.put("top_left_y", cols[7]);
                    values.put("top_right_x", cols[8]);
                    values.put("top_right_y", cols[9]);
                    values.put("bottom_left_x", cols[10]);
                    values.put("bottom_left_y", cols[11]);
                    values.put("bottom_right_x", cols[12]);
                    values.put("bottom_right_y", cols[13]);
                    values.put("fit_item_id", cols[14]);
                    values.put("flag_x", cols[15]);
                    values.put("flag_y", cols[16]);
                    values.put("around_kind", cols[17]);
                    values.put("country_name", cols[18]);
                    db.insert("aroundVillage5", null, values);
                }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            } finally {
                if (br != null) {
                    try {
                        in.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            // aroundVillage6 is emptied and refilled in the same way, with its own nested
            // transaction.
            db.execSQL("DELETE FROM aroundVillage6; ");
            str = "";
            try {
                in = as.open("aroundVillage6.csv");
                br = new BufferedReader(new InputStreamReader(in));
                db.beginTransaction();
                try {
                while ((str = br.readLine()) != null) {
                    String[] cols = str.split("\t");
                    ContentValues values = new ContentValues();
                    values.put("around_id", cols[0]);
                    values.put("myoji", cols[1]);
                    values.put("attack_around_id", cols[2]);
                    values.put("compatibility", cols[3]);
                    values.put("treasure_item_id", cols[4]);
                    values.put("power", cols[5]);
                    values.put("top_left_x", cols[6]);
                    values.put("top_left_y", cols[7]);
                    values.put("top_right_x", cols[8]);
                    values.put("top_right_y", cols[9]);
                    values.put("bottom_left_x", cols[10]);
                    values.put("bottom_left_y", cols[11]);
                    values.put("bottom_right_x", cols[12]);
                    values.put("bottom_right_y", cols[13]);
                    values.put("fit_item_id", cols[14]);
                    values.put("flag_x", cols[15]);
                    values.put("flag_y", cols[16]);
                    values.put("around_kind", cols[17]);
                    values.put("country_name", cols[18]);
                    db.insert("aroundVillage6", null, values);
                }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            } finally {
                if (br != null) {
                    try {
                        in.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            // aroundVillage7 is emptied and refilled; this is the last reload of this table on the
            // upgrade path.
            db.execSQL("DELETE FROM aroundVillage7; ");
            str = "";
            try {
                in = as.open("aroundVillage7.csv");
                br = new BufferedReader(new InputStreamReader(in));
                db.beginTransaction();
                try {
                while ((str = br.readLine()) != null) {
                    String[] cols = str.split("\t");
                    ContentValues values = new ContentValues();
                    values.put("around_id", cols[0]);
                    values.put("myoji", cols[1]);
                    values.put("attack_around_id", cols[2]);
                    values.put("compatibility", cols[3]);
                    values.put("treasure_item_id", cols[4]);
                    values.put("power", cols[5]);
                    values.put("top_left_x", cols[6]);
                    values.put("top_left_y", cols[7]);
                    values.put("top_right_x", cols[8]);
                    values.put("top_right_y", cols[9]);
                    values.put("bottom_left_x", cols[10]);
                    values.put("bottom_left_y", cols[11]);
                    values.put("bottom_right_x", cols[12]);
                    values.put("bottom_right_y", cols[13]);
                    values.put("fit_item_id", cols[14]);
                    values.put("flag_x", cols[15]);
                    values.put("flag_y", cols[16]);
                    values.put("around_kind", cols[17]);
                    values.put("country_name", cols[18]);
                    db.insert("aroundVillage7", null, values);
                }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            } finally {
                if (br != null) {
                    try {
                        in.close();
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
            }


            // Runs for oldVersion 10 or lower: item is emptied and reloaded from item.csv.
            if (oldVersion <= 10) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Runs for oldVersion 11 or lower: message is emptied and reloaded.
            if (oldVersion <= 11) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }


            // Runs for oldVersion 12 or lower. A file at 10 or lower has already reloaded item in
            // an earlier block; clearing it first keeps this load from being refused row by row on
            // item_id.
            if (oldVersion <= 12) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }


            // Runs for oldVersion 13 or lower: reloads officeRank and then creates and loads
            // aroundVillage8.
            if (oldVersion <= 13) {
                db.execSQL("DELETE FROM officeRank ");
                try {
                    in = as.open("officeRank.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("color", cols[0]);
                        values.put("name", cols[1]);
                        values.put("rank", cols[2]);
                        db.insert("officeRank", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // aroundVillage8 is created without a try, so an existing table makes the upgrade
                // fail through rethrow. The version-53 rebuild does not touch this table, so it
                // keeps nineteen columns.
                db.execSQL("CREATE TABLE aroundVillage8 ("
                        + "around_id integer PRIMARY KEY, "
                        + "myoji text , "
                        + "attack_around_id text , "
                        + "compatibility numeric , "
                        + "treasure_item_id numeric , "
                        + "power numeric , "
                        + "top_left_x numeric , "
                        + "top_left_y numeric , "
                        + "top_right_x numeric , "
                        + "top_right_y numeric , "
                        + "bottom_left_x numeric , "
                        + "bottom_left_y numeric , "
                        + "bottom_right_x numeric , "
                        + "bottom_right_y numeric , "
                        + "fit_item_id text , "
                        + "flag_x numeric , "
                        + "flag_y numeric , "
                        + "around_kind text , "
                        + "country_name text  "
                        + "); ");
                String str = "";
                try {
                    in = as.open("aroundVillage8.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        // Nineteen tab-separated fields per row, ending with country_name, as
                        // getAroundVillage8 selects.
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        db.insert("aroundVillage8", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Runs for oldVersion 15 or lower: message is emptied and reloaded.
            if (oldVersion <= 15) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Runs for oldVersion 18 or lower: item is emptied and reloaded.
            if (oldVersion <= 18) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Runs for oldVersion 19 or lower: comeFamous is emptied and reloaded; the table must
            // already exist, which the version-4 block provides for older files.
            if (oldVersion <= 19) {
                db.execSQL("DELETE FROM comeFamous ");
                try {
                    in = as.open("comeFamous.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("namae", cols[2]);
                        values.put("image", cols[3]);
                        db.insert("comeFamous", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Runs for oldVersion 20 or lower: item is emptied and reloaded.
            if (oldVersion <= 20) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }


            // Runs for oldVersion 22 or lower: message is emptied and reloaded.
            if (oldVersion <= 22) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            // Runs for oldVersion 23 or lower: item is emptied and reloaded.
            if (oldVersion <= 23) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // Runs for oldVersion 24 or lower: message is emptied and reloaded.
            if (oldVersion <= 24) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // Runs for oldVersion 52 or lower, so for a file at 25 through 52 it is the first
            // block reached; it reloads item, officeRank and message in that sequence.
            if (oldVersion <= 52) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("sort_order", cols[0]);
                        values.put("item_id", cols[1]);
                        values.put("item_name", cols[2]);
                        values.put("item_price", cols[3]);
                        values.put("item_kind", cols[4]);
                        values.put("item_text", cols[5]);
                        values.put("item_image", cols[6]);
                        values.put("item_effect", cols[7]);
                        values.put("item_effect_time", cols[8]);
                        values.put("item_effect_percent", cols[9]);
                        values.put("item_seller", cols[10]);
                        values.put("item_grade", cols[11]);
                        values.put("item_need", cols[12]);
                        db.insert("item", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }

                    }
                }
                // officeRank is emptied and refilled; a missing officeRank.csv leaves the table
                // empty because the open failure is swallowed below.
                db.execSQL("DELETE FROM officeRank ");
                try {
                    in = as.open("officeRank.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("color", cols[0]);
                        values.put("name", cols[1]);
                        values.put("rank", cols[2]);
                        db.insert("officeRank", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }

                    }
                }

                // message is emptied and refilled as the last step of this block.
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    try {
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            //recreate the village tables with the oshiro_id column
            if (oldVersion <= 53) {
                // Runs for oldVersion 53 or lower, which covers every file that reaches onUpgrade
                // while DB_VERSION is 54. DROP TABLE throws on a missing table; the catch ignores
                // that so the rebuild continues.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage"
                            + "; ");
                } catch (Exception ignored) {
                }
                try {
                    // Recreates aroundVillage with twenty columns ending in oshiro_id, the layout
                    // getAroundVillage selects; an error here is also ignored so the load below
                    // still runs.
                    db.execSQL("CREATE TABLE aroundVillage ("
                            + "around_id integer PRIMARY KEY, "
                            + "myoji text , "
                            + "attack_around_id text , "
                            + "compatibility numeric , "
                            + "treasure_item_id numeric , "
                            + "power numeric , "
                            + "top_left_x numeric , "
                            + "top_left_y numeric , "
                            + "top_right_x numeric , "
                            + "top_right_y numeric , "
                            + "bottom_left_x numeric , "
                            + "bottom_left_y numeric , "
                            + "bottom_right_x numeric , "
                            + "bottom_right_y numeric , "
                            + "fit_item_id text , "
                            + "flag_x numeric , "
                            + "flag_y numeric , "
                            + "around_kind text , "
                            + "country_name text,  "
                            + "oshiro_id numeric  "
                            + "); ");
                } catch (Exception ignored) {
                }
                // Loads twenty tab-separated fields per row, so each aroundVillage.csv row must
                // now carry a non-empty oshiro_id as its last field.
                try {
                    in = as.open("aroundVillage.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        // cols[19] is the field the earlier nineteen-field loads never read.
                        values.put("oshiro_id", cols[19]);
                        db.insert("aroundVillage", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // The same drop, recreate and reload is done for aroundVillage2 through
                // aroundVillage6; aroundVillage7 and aroundVillage8 are left as they are.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage2"
                            + "; ");
                } catch (Exception ignored) {
                }
                // aroundVillage2 is recreated with oshiro_id; as with aroundVillage, a failing
                // CREATE is ignored here instead of ending the upgrade.
                try {
                    db.execSQL("CREATE TABLE aroundVillage2 ("
                            + "around_id integer PRIMARY KEY, "
                            + "myoji text , "
                            + "attack_around_id text , "
                            + "compatibility numeric , "
                            + "treasure_item_id numeric , "
                            + "power numeric , "
                            + "top_left_x numeric , "
                            + "top_left_y numeric , "
                            + "top_right_x numeric , "
                            + "top_right_y numeric , "
                            + "bottom_left_x numeric , "
                            + "bottom_left_y numeric , "
                            + "bottom_right_x numeric , "
                            + "bottom_right_y numeric , "
                            + "fit_item_id text , "
                            + "flag_x numeric , "
                            + "flag_y numeric , "
                            + "around_kind text , "
                            + "country_name text,  "
                            + "oshiro_id numeric  "
                            + "); ");
                } catch (Exception ignored) {
                }
                // A missing aroundVillage2.csv leaves the table recreated but empty, because the
                // open failure is swallowed while the DROP and CREATE above have already taken
                // effect.
                try {
                    in = as.open("aroundVillage2.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        values.put("oshiro_id", cols[19]);
                        db.insert("aroundVillage2", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // Dropping before recreating means the rows of aroundVillage3 are replaced
                // wholesale rather than deleted and reinserted.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage3"
                            + "; ");
                } catch (Exception ignored) {
                }
                // aroundVillage3 is recreated with the twenty-column layout that getAroundVillage3
                // selects.
                try {
                    db.execSQL("CREATE TABLE aroundVillage3 ("
                            + "around_id integer PRIMARY KEY, "
                            + "myoji text , "
                            + "attack_around_id text , "
                            + "compatibility numeric , "
                            + "treasure_item_id numeric , "
                            + "power numeric , "
                            + "top_left_x numeric , "
                            + "top_left_y numeric , "
                            + "top_right_x numeric , "
                            + "top_right_y numeric , "
                            + "bottom_left_x numeric , "
                            + "bottom_left_y numeric , "
                            + "bottom_right_x numeric , "
                            + "bottom_right_y numeric , "
                            + "fit_item_id text , "
                            + "flag_x numeric , "
                            + "flag_y numeric , "
                            + "around_kind text , "
                            + "country_name text,  "
                            + "oshiro_id numeric  "
                            + "); ");
                } catch (Exception ignored) {
                }
                // Twenty fields per row again, loaded in a nested transaction of their own.
                try {
                    in = as.open("aroundVillage3.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        values.put("oshiro_id", cols[19]);
                        db.insert("aroundVillage3", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // aroundVillage4 is dropped; a missing table is ignored by the catch.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage4"
                            + "; ");
                } catch (Exception ignored) {
                }
                // aroundVillage4 is recreated with oshiro_id, giving files that took the version-3
                // branch the same layout as newly created ones.
                try {
                    db.execSQL("CREATE TABLE aroundVillage4 ("
                            + "around_id integer PRIMARY KEY, "
                            + "myoji text , "
                            + "attack_around_id text , "
                            + "compatibility numeric , "
                            + "treasure_item_id numeric , "
                            + "power numeric , "
                            + "top_left_x numeric , "
                            + "top_left_y numeric , "
                            + "top_right_x numeric , "
                            + "top_right_y numeric , "
                            + "bottom_left_x numeric , "
                            + "bottom_left_y numeric , "
                            + "bottom_right_x numeric , "
                            + "bottom_right_y numeric , "
                            + "fit_item_id text , "
                            + "flag_x numeric , "
                            + "flag_y numeric , "
                            + "around_kind text , "
                            + "country_name text,  "
                            + "oshiro_id numeric  "
                            + "); ");
                } catch (Exception ignored) {
                }
                // Loads aroundVillage4.csv into the new table, reading oshiro_id from the last
                // field.
                try {
                    in = as.open("aroundVillage4.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        values.put("oshiro_id", cols[19]);
                        db.insert("aroundVillage4", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // aroundVillage5 is dropped, discarding the nineteen-column copy the version-4
                // block created.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage5"
                            + "; ");
                } catch (Exception ignored) {
                }
                // Recreated with oshiro_id so that getAroundVillage5 can select it.
                try {
                    db.execSQL("CREATE TABLE aroundVillage5 ("
                            + "around_id integer PRIMARY KEY, "
                            + "myoji text , "
                            + "attack_around_id text , "
                            + "compatibility numeric , "
                            + "treasure_item_id numeric , "
                            + "power numeric , "
                            + "top_left_x numeric , "
                            + "top_left_y numeric , "
                            + "top_right_x numeric , "
                            + "top_right_y numeric , "
                            + "bottom_left_x numeric , "
                            + "bottom_left_y numeric , "
                            + "bottom_right_x numeric , "
                            + "bottom_right_y numeric , "
                            + "fit_item_id text , "
                            + "flag_x numeric , "
                            + "flag_y numeric , "
                            + "around_kind text , "
                            + "country_name text,  "
                            + "oshiro_id numeric  "
                            + "); ");
                } catch (Exception ignored) {
                }
                // The rows refilled here are the same as the version-7 block's reload but now
                // include oshiro_id.
                try {
                    in = as.open("aroundVillage5.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        values.put("oshiro_id", cols[19]);
                        db.insert("aroundVillage5", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // aroundVillage6 is the last table this block drops.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage6"
                            + "; ");
                } catch (Exception ignored) {
                }
                // aroundVillage6 is recreated with twenty columns, ending in oshiro_id.
                try {
                    db.execSQL("CREATE TABLE aroundVillage6 ("
                            + "around_id integer PRIMARY KEY, "
                            + "myoji text , "
                            + "attack_around_id text , "
                            + "compatibility numeric , "
                            + "treasure_item_id numeric , "
                            + "power numeric , "
                            + "top_left_x numeric , "
                            + "top_left_y numeric , "
                            + "top_right_x numeric , "
                            + "top_right_y numeric , "
                            + "bottom_left_x numeric , "
                            + "bottom_left_y numeric , "
                            + "bottom_right_x numeric , "
                            + "bottom_right_y numeric , "
                            + "fit_item_id text , "
                            + "flag_x numeric , "
                            + "flag_y numeric , "
                            + "around_kind text , "
                            + "country_name text,  "
                            + "oshiro_id numeric  "
                            + "); ");
                } catch (Exception ignored) {
                }
                // After this load the rebuild ends; every village table from aroundVillage to
                // aroundVillage6 now has oshiro_id.
                try {
                    in = as.open("aroundVillage6.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    try {
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        values.put("around_id", cols[0]);
                        values.put("myoji", cols[1]);
                        values.put("attack_around_id", cols[2]);
                        values.put("compatibility", cols[3]);
                        values.put("treasure_item_id", cols[4]);
                        values.put("power", cols[5]);
                        values.put("top_left_x", cols[6]);
                        values.put("top_left_y", cols[7]);
                        values.put("top_right_x", cols[8]);
                        values.put("top_right_y", cols[9]);
                        values.put("bottom_left_x", cols[10]);
                        values.put("bottom_left_y", cols[11]);
                        values.put("bottom_right_x", cols[12]);
                        values.put("bottom_right_y", cols[13]);
                        values.put("fit_item_id", cols[14]);
                        values.put("flag_x", cols[15]);
                        values.put("flag_y", cols[16]);
                        values.put("around_kind", cols[17]);
                        values.put("country_name", cols[18]);
                        values.put("oshiro_id", cols[19]);
                        db.insert("aroundVillage6", null, values);
                    }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (br != null) {
                        try {
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        } catch (Throwable thrown) {
            // rethrow returns the RuntimeException to throw or throws an Error itself, so this
            // statement needs no throws clause on onUpgrade.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the rank of a row whose myoji_kanji equals the argument exactly, or 0 when none
     * matches. With no ORDER BY, if several rows shared that kanji the one returned would be
     * whichever SQLite yields first; a kanji stored at rank 12 returns 12.
     */
    public int getMyojiByKanji(String myojiKanji) {
  		int rank = 0;
        // The first call in the process opens the file, and that open is where onCreate or
        // onUpgrade runs, so any query may take longer the first time.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
    	cursor = db.rawQuery("SELECT rank FROM myoji WHERE myoji_kanji=?",new String[]{myojiKanji});
        // moveToNext goes from before the first row to the first one; false means nothing matched
        // and rank stays 0.
        if (cursor.moveToNext()) {
            rank = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();
        // close() closes the helper's database, so the next query reopens it through
        // getReadableDatabase; no cursor is kept past this point.
        close();
        return rank;
    }

    /**
     * Returns the myoji_kanji stored at the given rank, or the empty string when no row has that
     * rank.
     */
    public String getMyojiByRank(int rank) {
    	String myoji = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
    	// The int is bound as text, e.g. 5 as "5"; because the rank column has integer affinity,
    	// SQLite compares the bound value as the number 5, so the primary-key lookup matches.
    	cursor = db.rawQuery("SELECT myoji_kanji FROM myoji WHERE rank=?",new String[]{Integer.toString(rank)});
        if (cursor.moveToNext()) {
        	myoji = cursor.getString(0);
        }
        if (cursor != null) cursor.close();
        close();
        return myoji;
    }

    /**
     * Returns a map with count, myoji_kanji, famous and rank for the row at the given rank, or an
     * empty map when none exists, so callers can test isEmpty to tell the two apart.
     */
    public Map getMyoji(int rank) {
    	Map data = new HashMap();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT count,myoji_kanji,famous,rank FROM myoji WHERE rank=?", new String[]{Integer.toString(rank)});
        if (cursor.moveToNext()) {
        	// count is read with getInt, so the value in the map is an Integer even though the
        	// column is declared numeric.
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
     * Reports whether the row for this kanji has famous equal to the string "1". The result starts
     * as true and changes only when a row is found, so a kanji missing from the table also yields
     * true, while a row with "0" or any other string yields false.
     */
    public boolean getMyojiFamous(String myojiKanji) {
    	boolean famous = true;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT famous FROM myoji WHERE myoji_kanji=?",new String[]{myojiKanji});

        if (cursor.moveToNext()) {
        	String type = cursor.getString(0);
        	// Compared as a string because famous is a text column holding the field exactly as it
        	// was in myoji.csv; a value such as " 1" with a leading space counts as not famous.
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
     * Returns one item's columns except sort_order as a map, or an empty map when item_id matches
     * nothing. item_id, item_price, item_effect_time and item_need are Integers,
     * item_effect_percent a Double, and the rest Strings.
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
        	// getDouble keeps a fractional percent such as 12.5, where getInt would give 12.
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
     * Returns every item whose item_kind is "2", "3", "4" or "5" and whose item_seller is not '9',
     * sorted by sort_order then item_kind, one map per row with the same keys as getItem; with no
     * match the list is empty.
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
        // A new map per row is needed because each one is added to the list; reusing a single map
        // would make every entry show the last row.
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
     * Same shape as getVillageItem but selects item_kind "1" only, still leaving out item_seller
     * '9'.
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
     * Returns the kind "4" items; unlike getVillageItem and getHarvestItem there is no item_seller
     * filter, so items with seller '9' are included.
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
     * Like getBuildingItem() but limited to the item_id values in the given maps. For maps with
     * item_id 5 and 7 the query becomes "... WHERE item_kind = ? and item_id in ( 5,7) ORDER BY
     * ..."; an empty list adds nothing, so all kind "4" items come back.
     */
    public List getBuildingItem(List<Map> items) {
    	List datas = new ArrayList();
    	StringBuilder sql_items = new StringBuilder();
    	// The opening text is added only when at least one map is present, so an empty list leaves
    	// sql_items empty and the WHERE clause unchanged.
    	if (items != null && !items.isEmpty()) {
    		sql_items.append(" and item_id in ( ");
    	}

    	for (Map itemMap : items) {
    		// Each value is appended through its string form, so the item_id values are written
    		// into the SQL text itself rather than bound as parameters.
    		sql_items.append(itemMap.get("item_id"));
    		sql_items.append(",");
    	}
    	// After the loop the text ends in a comma, as in " and item_id in ( 5,7,"; removing that
    	// last comma and appending the parenthesis gives " and item_id in ( 5,7) ".
    	if (items != null && !items.isEmpty()) {
        	sql_items.deleteCharAt(sql_items.lastIndexOf(","));//最後のコンマを消す
    		sql_items.append(") ");
    	}

    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        // Only item_kind is a bound parameter; the in-list built above is spliced in before ORDER
        // BY, and the space after the placeholder keeps it apart from the fragment.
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
     * Returns one message with rare "0", picked afresh on each call by ORDER BY RANDOM() LIMIT 1,
     * so two calls may return the same text; the empty string comes back when no such message
     * exists.
     */
    public String getMessageNormal(){
    	String message = "";
        SQLiteDatabase db = getReadableDatabase();

        // The flag is bound as the string "0", which matches the text stored in the rare column.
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
     * Same as getMessageNormal but draws from the messages whose rare is "1".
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
     * Returns the officeRank name for the given rank, or the empty string when that rank is
     * absent; the bound text is compared as an integer through the key's affinity.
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
     * Returns every office rank as a map of rank, name and color, in ascending rank order; an
     * empty table gives an empty list, and the empty argument array binds nothing because the SQL
     * has no placeholders.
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
     * Returns name and color for one rank, or an empty map when absent; the loop is a while, but
     * rank is the primary key, so at most one row can match and nothing is overwritten.
     */
    public Map getByRankInfo(int rank){
    	Map info = new HashMap();
    	SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery(
          		"SELECT name,color FROM officeRank WHERE rank=? "
          		, new String[]{Integer.toString(rank)}
          		);
        // Each pass would overwrite the same two keys, so even with several rows the map could
        // only hold the last one.
        while (cursor.moveToNext()) {
        	info.put("name", cursor.getString(0));
        	info.put("color", cursor.getString(1));
		}
        if (cursor != null) cursor.close();
        close();
        return info;

    }

    /**
     * Returns all rows of aroundVillage ordered by around_id, each as a map of its twenty columns;
     * the query names oshiro_id, so it needs the layout of onCreate or of the version-53 rebuild.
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
        	// Numeric columns are read with getInt, so a stored fractional value would come back
        	// truncated, 2.7 as 2.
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
        	// fit_item_id and attack_around_id are text columns and are returned as the Strings
        	// stored, without parsing.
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
     * Returns the aroundVillage row with this around_id as a map, or an empty map when none
     * exists; around_id is the primary key, so the loop runs at most once.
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
     * Returns all rows of aroundVillage2 ordered by around_id, one twenty-key map per row, with
     * the same key names as getAroundVillage.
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
     * Single-row lookup in aroundVillage2 by around_id; an absent id gives an empty map.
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
     * Returns all rows of aroundVillage3 ordered by around_id, one twenty-key map per row.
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

    /**
     * Single-row lookup in aroundVillage3 by around_id, returning an empty map when the id is
     * absent.
     */
    public Map getAroundVillage3(int around_id){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                                        ",around_kind,country_name,oshiro_id FROM aroundVillage3 WHERE around_id=? ",
                new String[]{ Integer.toString( around_id ) }
        );
        Map list = new HashMap();
        // Every pass writes the same keys into one map, so only the last matching row would
        // remain; with around_id as the key at most one row matches.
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
     * Returns all rows of aroundVillage4 ordered by around_id, one twenty-key map per row.
     */
    public List getAroundVillage4(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT around_id,myoji,attack_around_id,compatibility,treasure_item_id" +
                        ",power,top_left_x,top_left_y,top_right_x,top_right_y,bottom_left_x,bottom_left_y" +
                        ",bottom_right_x,bottom_right_y,fit_item_id,flag_x,flag_y" +
                        ",around_kind,country_name,oshiro_id FROM aroundVillage4 ORDER BY around_id ",
                new String[]{}
        );
        // This first HashMap is replaced before use on every row, so an empty table returns an
        // empty list and never exposes it.
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
            // A fresh map per row is what keeps the list entries distinct; without it every
            // element would be the same map holding the last row.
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

            // The list keeps the rows in around_id order as the cursor delivered them.
            list_permanently.add( list );
        }
        if (c != null) c.close();
        this.close();// DBのクローズ
        return list_permanently;
    }
    /**
     * Single-row lookup in aroundVillage4 by around_id; an absent id gives an empty map.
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
     * Returns all rows of aroundVillage5 ordered by around_id, one twenty-key map per row
     * including oshiro_id.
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
     * Single-row lookup in aroundVillage5 by around_id; an absent id gives an empty map.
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
     * Returns all rows of aroundVillage6 ordered by around_id, one twenty-key map per row.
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
     * Single-row lookup in aroundVillage6 by around_id; an absent id gives an empty map.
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
     * Reads aroundVillage7, which has no oshiro_id, so these maps carry nineteen keys; a caller
     * that calls get("oshiro_id") on one of them receives null.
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
     * Single-row lookup in aroundVillage7 by around_id, nineteen keys and no oshiro_id; an absent
     * id gives an empty map.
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
     * Returns all rows of aroundVillage8 ordered by around_id, nineteen keys per map, without
     * oshiro_id.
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
     * Single-row lookup in aroundVillage8 by around_id; an absent id gives an empty map.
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
     * Returns id, myoji, namae and image for one comeFamous id, or an empty map; id is the primary
     * key, so at most one row matches.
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
     * Returns every comeFamous row whose id is at or below the argument, so passing 3 yields every
     * row with id up to 3; with no ORDER BY the list order is whatever SQLite produces, not a
     * guaranteed id order.
     */
    public List getComeFamousExist( int id ){
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT id,myoji,namae,image FROM comeFamous WHERE id<=? ",
                new String[]{Integer.toString( id )}
        );
        Map list = new HashMap();
        List list_permanently = new ArrayList();
        while(c.moveToNext()){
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

    /**
     * Lets onUpgrade throw whatever it caught without declaring it: unchecked exceptions and
     * errors are thrown again as they are, and a checked one is wrapped in a RuntimeException.
     */
    private static RuntimeException rethrow(Throwable t) {
        // Returned instead of thrown here so the caller's throw statement throws it unchanged.
        if (t instanceof RuntimeException) return (RuntimeException) t;
        // An Error is thrown from inside rethrow, so this call never returns for one.
        if (t instanceof Error) throw (Error) t;
        // Any other Throwable is a checked exception, and wrapping it keeps it as the cause of the
        // RuntimeException thrown by onUpgrade.
        return new RuntimeException(t);
    }
}
