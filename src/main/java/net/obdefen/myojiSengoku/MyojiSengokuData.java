package net.obdefen.myojiSengoku;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens the bundled game database and, on first open only, builds every table from the CSV and TSV
 * files in the app's assets.
 */
public class MyojiSengokuData extends SQLiteOpenHelper {
    /**
     * Renaming this file leaves the old file in place and makes onCreate run again on a new, empty
     * file.
     */
    private final static String DB_NAME = "myojiSengoku.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in an existing file, so
     * changing it affects installs that already have a database rather than fresh ones.
     */
    private final static int DB_VERSION = 54;
    /**
     * Holds the one shared helper, because the constructor is private and every caller has to go
     * through the same instance.
     */
    private static MyojiSengokuData instance;
    /**
     * Kept so that onCreate, which SQLiteOpenHelper calls later without arguments, can still open
     * the seed files.
     */
    AssetManager as;

    /**
     * Nothing is read here; the seed files are only opened when the database is first opened and
     * does not exist yet.
     */
    private MyojiSengokuData(Context context, AssetManager assetManager) {
        super(context, DB_NAME, null, DB_VERSION);
        this.as = assetManager;
    }

    /**
     * Runs only when the database file does not exist yet. The steps run in a fixed order: create
     * a table, then fill it from the asset with the same base name. Each block opens its own
     * reader and ends its own transaction before the next table starts. SQLiteOpenHelper already
     * wraps this method in a transaction, so each inner transaction here is nested inside it.
     */
    @Override
    public void onCreate(SQLiteDatabase myoji_sengoku_db) {
        // rank is an integer PRIMARY KEY and so aliases the rowid. A second row with the same rank
        // makes insert return -1 and skips that row, while the rest of the file is still loaded.
        myoji_sengoku_db.execSQL("CREATE TABLE officeRank (color text , name text , rank integer PRIMARY KEY ); ");
        InputStream inputStream = null;
        BufferedReader br = null;
        try {
            inputStream = as.open("officeRank.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            // Every line is treated as data, so the file must have no header row; a header would
            // be inserted as a row.
            while ((line = br.readLine()) != null) {
                // String.split drops trailing empty fields. A line like "a,b," gives only two
                // tokens, and reading tokens[2] then throws. Each line therefore needs three
                // fields with a non-empty last one.
                String[] tokens = line.split(",");
                ContentValues values = new ContentValues();
                values.put("color", tokens[0]);
                values.put("name", tokens[1]);
                // The value is stored as text, and the integer primary key turns numeric text such
                // as "3" into the integer 3.
                values.put("rank", tokens[2]);
                myoji_sengoku_db.insert("officeRank", null, values);
            }
            // The batch is marked successful only after every line has been read. A throw before
            // this point leaves the batch unmarked.
            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    // Closing the stream and then the reader that wraps it closes the same asset
                    // twice, which streams allow.
                    inputStream.close();
                    br.close();
                }
            } catch (IOException e) {
            }
        }
        // id is the integer primary key, so each id must be unique within message.csv.
        myoji_sengoku_db.execSQL("CREATE TABLE message (id integer PRIMARY KEY , message text , rare text ); ");
        try {
            inputStream = as.open("message.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // Rows are comma separated with no quoting, so a comma inside the message text
                // moves the rare value into the wrong field.
                String[] tokens = line.split(",");
                ContentValues values = new ContentValues();
                values.put("id", tokens[0]);
                values.put("message", tokens[1]);
                values.put("rare", tokens[2]);
                myoji_sengoku_db.insert("message", null, values);
            }
            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();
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
        // count is declared numeric, so numeric text in the CSV is stored as a number and other
        // text stays text.
        myoji_sengoku_db.execSQL("CREATE TABLE myoji (famous text , count numeric , myoji_kanji text , rank integer PRIMARY KEY ); ");
        try {
            inputStream = as.open("myoji.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // Needs four fields per line, with the last field, rank, non-empty because of how
                // split treats trailing empty fields.
                String[] tokens = line.split(",");
                ContentValues values = new ContentValues();
                values.put("famous", tokens[0]);
                values.put("count", tokens[1]);
                values.put("myoji_kanji", tokens[2]);
                values.put("rank", tokens[3]);
                myoji_sengoku_db.insert("myoji", null, values);
            }
            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();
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
        // The column order here does not matter to loading. Only the token indices used below must
        // match the order of fields in item.csv.
        myoji_sengoku_db.execSQL("CREATE TABLE item (sort_order numeric , item_id integer PRIMARY KEY, item_name text , item_price numeric , item_kind text , item_text text , item_image text , item_effect text , item_effect_time numeric , item_effect_percent numeric , item_seller text , item_grade text , item_need numeric  ); ");
        try {
            inputStream = as.open("item.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // Needs thirteen fields per line. Because split drops trailing empties, a line
                // whose item_need field is blank comes back shorter than thirteen tokens.
                String[] tokens = line.split(",");//カンマ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("sort_order",tokens[0]);
                // item_id is the integer primary key, so each item_id must be unique within the
                // file.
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
                values.put("item_need",tokens[12]);
                myoji_sengoku_db.insert("item", null, values);//ContentValuesに格納された値をDBに挿入する
            }
            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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
        // Columns are loaded from aroundVillage.csv. Despite the extension, the file is tab
        // separated, which lets fields such as myoji or country_name contain commas.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // Needs twenty tab-separated fields, indices 0 to 19, and oshiro_id is last, so it
                // must be non-empty.
                String[] tokens = line.split("\t");//タブ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("around_id",tokens[0]);
                values.put("myoji",tokens[1]);
                // attack_around_id and fit_item_id are text columns, so any list-like value in
                // them is stored as one string exactly as written.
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
                // Each around_id is the primary key, so repeated ids within one file are skipped
                // rather than overwritten.
                myoji_sengoku_db.insert("aroundVillage", null, values);//ContentValuesに格納された値をDBに挿入する
            }

            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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

        // This table has the same layout as aroundVillage, and so do tables 3 to 6, but each one
        // is filled from its own asset file.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage2 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage2.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // The same twenty-field, tab-separated rule applies as for aroundVillage.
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
                myoji_sengoku_db.insert("aroundVillage2", null, values);//ContentValuesに格納された値をDBに挿入する
            }

            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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

        // This table has the same twenty-column layout as aroundVillage and is loaded from
        // aroundVillage3.csv.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage3 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage3.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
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
                myoji_sengoku_db.insert("aroundVillage3", null, values);//ContentValuesに格納された値をDBに挿入する
            }

            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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

        // This table has the same twenty-column layout as aroundVillage and is loaded from
        // aroundVillage4.csv.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage4 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage4.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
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
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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

        // This table has the same twenty-column layout as aroundVillage and is loaded from
        // aroundVillage5.csv.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage5 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage5.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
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
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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

        // This table has the same twenty-column layout as aroundVillage and is loaded from
        // aroundVillage6.csv.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage6 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text,  oshiro_id numeric  ); ");
        try {
            inputStream = as.open("aroundVillage6.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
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
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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

        // This table and aroundVillage8 have no oshiro_id column, so their files need only
        // nineteen fields, indices 0 to 18.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage7 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text  ); ");
        try {
            inputStream = as.open("aroundVillage7.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // country_name is the last field here, so it must be non-empty or tokens[18] is
                // out of range.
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
                // Adding an oshiro_id value here would need the column added to the CREATE
                // statement above as well, or insert would reject the row.
                myoji_sengoku_db.insert("aroundVillage7", null, values);//ContentValuesに格納された値をDBに挿入する
            }
            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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
        // This table has the same nineteen-column layout as aroundVillage7 and is loaded from
        // aroundVillage8.csv.
        myoji_sengoku_db.execSQL("CREATE TABLE aroundVillage8 (around_id integer PRIMARY KEY, myoji text , attack_around_id text , compatibility numeric , treasure_item_id numeric , power numeric , top_left_x numeric , top_left_y numeric , top_right_x numeric , top_right_y numeric , bottom_left_x numeric , bottom_left_y numeric , bottom_right_x numeric , bottom_right_y numeric , fit_item_id text , flag_x numeric , flag_y numeric , around_kind text , country_name text  ); ");
        try {
            inputStream = as.open("aroundVillage8.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // Needs nineteen tab-separated fields, with country_name last and non-empty.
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
            myoji_sengoku_db.endTransaction();//commitしてendTransactionするメソッド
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

        // The last table created. Its rows are comma separated with four fields: id, myoji, namae
        // and image.
        myoji_sengoku_db.execSQL("CREATE TABLE comeFamous (id integer PRIMARY KEY, myoji text , namae text, image text ); ");
        try {
            inputStream = as.open("comeFamous.csv");
            br = new BufferedReader(new InputStreamReader(inputStream));
            myoji_sengoku_db.beginTransaction();
            String line = "";
            while ((line = br.readLine()) != null) {
                // A comma inside namae or image would shift the fields, and a blank image field
                // shortens the token array to three.
                String[] tokens = line.split(",");//カンマ区切りで1つづつ配列に入れる
                ContentValues values = new ContentValues();//ContentValuesに項目と挿入する値を格納する
                values.put("id",tokens[0]);
                values.put("myoji",tokens[1]);
                values.put("namae",tokens[2]);
                values.put("image",tokens[3]);
                myoji_sengoku_db.insert("comeFamous", null, values);
            }
            myoji_sengoku_db.setTransactionSuccessful();
            myoji_sengoku_db.endTransaction();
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
}
