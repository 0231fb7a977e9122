package net.obdefen.myojiSengoku;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Keeps the bundled game tables in sync with the assets: each upgrade clears a table or recreates
 * it, then reloads it from a file of the same name under the assets.
 */
public class MyojiSengokuData extends SQLiteOpenHelper{
    /**
     * Every reload below reads through this AssetManager, so it must be set before onUpgrade runs.
     */
    AssetManager as;

    //データベースのアップグレード処理
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The reader and stream are shared by every reload and are reassigned before each file
        // opens.
        InputStream in       = null;
        BufferedReader br = null;
        try {
            //messageテーブルを削除
            if (oldVersion <= 1) {
                // The old rows are deleted outside the transaction that follows. If reading the
                // file fails, the table stays empty rather than holding its earlier contents.
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    // The inserts are grouped into one transaction. setTransactionSuccessful is
                    // reached only after the last line has been read, and only then is the batch
                    // committed.
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        // String.split drops trailing empty fields. For example, "5,hello," gives
                        // two elements, so cols[2] throws. The exception is swallowed by the catch
                        // below, and the remaining lines are not loaded.
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        // The values are stored as the strings read from the file. The column
                        // types decide how SQLite stores them.
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (Exception ignored) {
                } finally {
                    // This is guarded on br alone. It relies on br being set only after in opened,
                    // so a non-null br means in is open too. A failed open leaves both as they
                    // were before.
                    if (br != null) {
                        try {
                            // Closing in first and then br also covers the case where br was
                            // assigned from an earlier file. Closing twice has no further effect
                            // on these streams.
                            in.close();
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // item is reloaded in the same way. Each line must carry at least 13
                // comma-separated fields, in the column order below.
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        // A line with fewer than 13 fields, counted after trailing empty fields
                        // are dropped, throws here. The load stops at that line.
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
                    db.endTransaction();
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
                // aroundVillage is created here only for old version 2. Version 1 takes the
                // earlier branch of the chain and does not create it. Later, the "<= 53" block
                // drops this table and recreates it.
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
                // Declared outside the try because the later village loads in this branch reuse
                // the same variable.
                String str = "";
                try {
                    in = as.open("aroundVillage.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        // The village files are tab-separated, unlike the comma-separated message,
                        // item, officeRank and comeFamous files. Each line needs 19 fields,
                        // indexes 0 to 18, in the order of the CREATE TABLE columns.
                        String[] cols = str.split("\t");
                        ContentValues values = new ContentValues();
                        // around_id is the integer primary key. A repeated id in the file makes
                        // that insert fail through db.insert without stopping the loop, so the
                        // first row with that id is kept.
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
                        db.insert("aroundVillage", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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
                // Version 3 reloads message and item here because, as part of the else-if chain,
                // it does not pass through the "<= 1" branch.
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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
                // aroundVillage2 to aroundVillage4 are created only on this path and the "<= 53"
                // block. They share the schema of aroundVillage.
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
                // This str belongs to the aroundVillage2 load. The loads for aroundVillage3 and
                // aroundVillage4 reset it instead of declaring a new one, because they share this
                // scope.
                String str = "";
                try {
                    in = as.open("aroundVillage2.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                        db.insert("aroundVillage2", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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
                // Reset only for clarity. readLine assigns the variable before each use.
                str = "";
                try {
                    in = as.open("aroundVillage3.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                    db.endTransaction();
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
                    db.endTransaction();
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

            // This block and every later one is a plain if, so it runs for any old version up to
            // 4, including those that took a branch above.
            if (oldVersion <= 4) {
                // officeRank is comma-separated with three fields: color, name and rank.
                db.execSQL("DELETE FROM officeRank ");
                try {
                    in = as.open("officeRank.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("color", cols[0]);
                        values.put("name", cols[1]);
                        values.put("rank", cols[2]);
                        db.insert("officeRank", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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

                // For old versions 1 and 3, message and item were already reloaded above. This
                // block deletes and reloads them again from the same assets, so the result is the
                // same.
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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

                // CREATE TABLE without IF NOT EXISTS: when the table already exists, execSQL
                // throws. Here that exception is not caught locally. It reaches the outer catch
                // and stops the rest of the upgrade.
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
                // A new str is declared because this if block begins a new scope.
                String str = "";
                try {
                    in = as.open("aroundVillage5.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                    db.endTransaction();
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
                    db.endTransaction();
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
                    db.endTransaction();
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

                // comeFamous has four comma-separated fields. The integer primary key is id.
                db.execSQL("CREATE TABLE comeFamous (id integer PRIMARY KEY, myoji text , namae text, image text ); ");
                try {
                    in = as.open("comeFamous.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    // str here is the one declared for the aroundVillage5 load. It is reused
                    // because they share a scope.
                    str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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


            // The village tables 5 to 7 were created in the block above. Here their rows are
            // replaced with the current asset contents, and the schema is left unchanged.
            if (oldVersion <= 7) {
            // If aroundVillage5 does not exist, this DELETE throws into the outer catch, and none
            // of the later blocks run.
            db.execSQL("DELETE FROM aroundVillage5; ");
            String str = "";
            try {
                in = as.open("aroundVillage5.csv");
                br = new BufferedReader(new InputStreamReader(in));
                db.beginTransaction();
                while ((str = br.readLine()) != null) {
                    String[] cols = str.split("\t");
                    ContentValues values = new ContentValues();
                    // The rows still have 19 fields. oshiro_id is added only by the "<= 53" block.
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
                db.endTransaction();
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

            // Reuses str from the aroundVillage5 load in this same scope.
            db.execSQL("DELETE FROM aroundVillage6; ");
            str = "";
            try {
                in = as.open("aroundVillage6.csv");
                br = new BufferedReader(new InputStreamReader(in));
                db.beginTransaction();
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
                db.endTransaction();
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

            db.execSQL("DELETE FROM aroundVillage7; ");
            str = "";
            try {
                in = as.open("aroundVillage7.csv");
                br = new BufferedReader(new InputStreamReader(in));
                db.beginTransaction();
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
                db.endTransaction();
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


            // Blocks from here on reload one table each. The version bounds are not consecutive: a
            // bound such as 14 or 16 has no block of its own, and an old version there only meets
            // the later checks.
            if (oldVersion <= 10) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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

            // Reloads only message. Its columns are id, message and rare.
            if (oldVersion <= 11) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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


            if (oldVersion <= 12) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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


            // For old versions up to 13, officeRank is reloaded and aroundVillage8 is created.
            // aroundVillage8 is not dropped or recreated in the "<= 53" block, so it keeps its
            // 19-column schema.
            if (oldVersion <= 13) {
                db.execSQL("DELETE FROM officeRank ");
                try {
                    in = as.open("officeRank.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("color", cols[0]);
                        values.put("name", cols[1]);
                        values.put("rank", cols[2]);
                        db.insert("officeRank", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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
                // As with the earlier CREATE statements, this one is not wrapped in its own try.
                // If the table already exists, the error ends the upgrade through the outer catch.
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
                // A new str is declared because this is the first load in this if block that uses
                // one outside a try.
                String str = "";
                try {
                    in = as.open("aroundVillage8.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                        db.insert("aroundVillage8", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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

            // Like the other single-table blocks, this deletes first and then reloads inside a
            // transaction.
            if (oldVersion <= 15) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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

            if (oldVersion <= 18) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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

            // comeFamous is cleared rather than created. It relies on the table existing from the
            // "<= 4" path or from table creation elsewhere.
            if (oldVersion <= 19) {
                db.execSQL("DELETE FROM comeFamous ");
                try {
                    in = as.open("comeFamous.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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

            if (oldVersion <= 20) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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


            if (oldVersion <= 22) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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

            if (oldVersion <= 23) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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
            if (oldVersion <= 24) {
                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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
            // For old versions up to 52, item, officeRank and message are all reloaded in turn.
            // Each one is independent: a failure in one leaves the others as loaded.
            if (oldVersion <= 52) {
                db.execSQL("DELETE FROM item ");
                try {
                    in = as.open("item.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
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
                    db.endTransaction();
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
                db.execSQL("DELETE FROM officeRank ");
                try {
                    in = as.open("officeRank.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    // This str is declared inside the try, so it does not clash with the str used
                    // in the item load above.
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("color", cols[0]);
                        values.put("name", cols[1]);
                        values.put("rank", cols[2]);
                        db.insert("officeRank", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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

                db.execSQL("DELETE FROM message ");
                try {
                    in = as.open("message.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    db.beginTransaction();
                    while ((str = br.readLine()) != null) {
                        String[] cols = str.split(",");
                        ContentValues values = new ContentValues();
                        values.put("id", cols[0]);
                        values.put("message", cols[1]);
                        values.put("rare", cols[2]);
                        db.insert("message", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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
                // The DROP is wrapped so that a missing table does not stop the rebuild. Any error
                // is discarded, and the CREATE is attempted next.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage"
                            + "; ");
                } catch (Exception ignored) {
                }
                try {
                    // The schema gains a 20th column, oshiro_id. From here on, the file for each
                    // table must have 20 tab-separated fields, indexes 0 to 19.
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
                // If the CREATE above failed silently because the table was still there, these
                // inserts go into the existing table. Then the oshiro_id value fails to insert if
                // that table lacks the column.
                try {
                    in = as.open("aroundVillage.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        // A line with fewer than 20 fields, counted after trailing empty fields
                        // are dropped, throws at cols[19]. Loading stops at that line, and the
                        // error is ignored.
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
                        db.insert("aroundVillage", null, values);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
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

                // aroundVillage2 to aroundVillage6 are rebuilt in the same way: drop, create with
                // oshiro_id, then load. aroundVillage7 and aroundVillage8 are not rebuilt here.
                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage2"
                            + "; ");
                } catch (Exception ignored) {
                }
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
                try {
                    in = as.open("aroundVillage2.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                    db.endTransaction();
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

                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage3"
                            + "; ");
                } catch (Exception ignored) {
                }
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
                try {
                    in = as.open("aroundVillage3.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                    db.endTransaction();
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

                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage4"
                            + "; ");
                } catch (Exception ignored) {
                }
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
                try {
                    in = as.open("aroundVillage4.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                    db.endTransaction();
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

                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage5"
                            + "; ");
                } catch (Exception ignored) {
                }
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
                try {
                    in = as.open("aroundVillage5.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                    db.endTransaction();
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

                try {
                    db.execSQL("DROP TABLE "
                            + "aroundVillage6"
                            + "; ");
                } catch (Exception ignored) {
                }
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
                try {
                    in = as.open("aroundVillage6.csv");
                    br = new BufferedReader(new InputStreamReader(in));
                    db.beginTransaction();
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
                    db.endTransaction();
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
            // Any exception not caught by an inner handler ends here. This covers an execSQL that
            // is not wrapped in its own try, and an error from the asset manager being absent. The
            // exception is passed to rethrow and thrown from onUpgrade. Blocks that already ran
            // keep whatever they changed.
            throw rethrow(thrown);
        }
    }
}
