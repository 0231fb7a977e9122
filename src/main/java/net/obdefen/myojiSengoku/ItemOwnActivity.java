/*
 * Shows the player's owned items in a list and lets a tap use, equip, unequip or give an item, or
 * send it to another screen. onCreate opens the game-data and user-data databases, loads the item
 * rows into itemList and binds an adapter that reads that field on every call. The item actions
 * write through myojiSengokuUserData, then reassign itemList and invalidate the list views so the
 * rows redraw. The title's equipment strength is recomputed after equip changes, and giving an
 * item compares satisfaction levels before and after, may grant a random item and stores the
 * reached level in shared preferences. The main button goes back to the harvest or village screen
 * depending on the goTo extra.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.string.StringUtil;

/**
 * Screen activity built on TemplateGameMainActivity; everything is wired up in onCreate, and the
 * sound players it creates are released in onDestroy.
 */
public class ItemOwnActivity extends TemplateGameMainActivity {

    /**
     * Singleton helper for the game-data database; it is also used later to look up a reward item
     * by id.
     */
    MyojiSengokuData myojiSengokuData;
    /**
     * Singleton helper for the user-data database; all item reads and writes on this screen go
     * through it.
     */
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuDataDb;
    SQLiteDatabase myojiSengokuUserDataDb;

    /**
     * Rows from getItems(), each a map read by keys such as item_name, item_count, item_kind,
     * item_fit, item_text, item_image, item_effect and item_id. The field is reassigned after each
     * change, and the adapter reads it on every call, so no new adapter is needed.
     */
    List itemList;

    /**
     * Both players are created in onCreate, checked for null before use, and released and set to
     * null in onDestroy.
     */
    MediaPlayer shortSound2 = null;
    MediaPlayer shortSoundWin = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_own);

        // 保存状態がない場合のみ遷移先を受け取る
        if(savedInstanceState != null && !savedInstanceState.isEmpty()){
            // なにもしない
        }else{
            // goTo keeps its default of "" unless the launching intent carries a "goTo" extra;
            // menuMainListener reads it later.
            if (getIntent().getExtras() != null) {
                Intent intent = getIntent();
                if(intent.getExtras().get("goTo") != null){
                    goTo = getIntent().getExtras().getString("goTo");
                }
            }
        }

        // Both helpers take the activity and the asset manager; only readable handles are opened
        // here, and writes go through the helper methods.
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();


        shortSound2 = MediaPlayer.create(this, R.raw.jump09);
        shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);
        // The list must be loaded before the adapter is created, because getCount reads it right
        // away once the adapter is set.
        itemList = myojiSengokuUserData.getItems();

        // Fills the title TextView, so it has to run after setContentView.
        showItemEffect();

        // Declared final so the click listeners below can capture it; the gift handler reads the
        // "music" flag and the stored satisfaction level from it.
        final SharedPreferences settings =
                getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        // A single editor is shared by both level-up branches of the gift handler, and each commit
        // writes synchronously.
        final SharedPreferences.Editor editor = settings.edit();


        ListView listView = (ListView) findViewById(R.id.listView);

        // レイアウトインフレーター
        final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        // アダプター
        BaseAdapter adapter = (new BaseAdapter() {
            // アイテムの個数を返す
            @Override
            public int getCount() {
                // Reads the field and not a copy, so a reassigned itemList plus invalidateViews is
                // enough to show the new rows.
                return itemList.size();
            }

            // 配列の１項目を返す
            @Override
            public Object getItem(int position) {
                return itemList.get(position);
            }

            // 位置から ID を返す
            @Override
            public long getItemId(int position) {
                // Row position doubles as the id; nothing on this screen relies on stable ids.
                return (long) position;
            }

            // 各項目のビューを返す
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Recycled rows come in with their previous text and image, so every field below
                // is set again for each position.
                if (convertView == null) {
                    // 受け取ったビューがnullなら新しくビューを生成
                    convertView = layoutInflater.inflate(R.layout.item_list, null);
                }

                ImageView itemImageView = (ImageView) convertView
                        .findViewById(R.id.itemImageView);
                // The name line that follows appends the count formatted with the default locale;
                // for example, item_count "1200" is shown as "x1,200" in a comma-grouping locale.
                TextView nameTextView = (TextView) convertView
                        .findViewById(R.id.nameTextView);
                TextView descriptionTextView = (TextView) convertView
                        .findViewById(R.id.descriptionTextView);

                // その項目に移動
                Map m =  (Map) itemList.get(position);

                // テキストビューに表示する文字列をセット
                nameTextView.setText(m.get("item_name").toString() + " x" + NumberFormat.getNumberInstance().format(Integer.parseInt(m.get("item_count").toString())));
                // Only kinds 2 and 3 are equipment, so only they get an equipped suffix, chosen by
                // item_fit: "0" means not equipped and any other value means equipped.
                if(m.get("item_kind").toString().equals("2") || m.get("item_kind").toString().equals("3") ) {
                    if (m.get("item_fit").toString().equals("0")) {
                        descriptionTextView.setText(m.get("item_text").toString() + " (未装備)");
                    }else{
                        descriptionTextView.setText(m.get("item_text").toString() + " (装備中)");
                    }
                }else{
                    descriptionTextView.setText(m.get("item_text").toString());
                }

                // ImageViewsに画像をセット
                try {
                    InputStream is;
                    String imageDir = "";
                    // Picks the asset folder from item_kind. Kinds 2 and 3 share one folder, and
                    // any kind not listed leaves imageDir empty, so the path is just the image
                    // file name.
                    if (m.get("item_kind").toString().equals("1")) {
                        // 消費
                        imageDir = "item/1/";
                    }else if (m.get("item_kind").toString().equals("2") || m.get("item_kind").toString().equals("3")) {
                        // 武器、防具
                        imageDir = "item/2/";
                    }else if (m.get("item_kind").toString().equals("4")) {
                        // 建設
                        imageDir = "item/4/";
                    }else if (m.get("item_kind").toString().equals("5")) {
                        // 種
                        imageDir = "item/5/";
                    }


                    is = getResources().getAssets().open(imageDir + m.get("item_image").toString());
                    // An exception while opening or decoding skips the rest of this block; the row
                    // is still returned with its text set.
                    Bitmap image1 = BitmapFactory.decodeStream(is);

                    SoftReference<Bitmap> softBmp = new SoftReference<Bitmap>(image1);
                    itemImageView.setImageBitmap(softBmp.get());
                    is.close();

                } catch (Exception e) {
                }

                return convertView;
            }
        });

        // アダプタを登録
        listView.setAdapter(adapter);

        // リストビューのアイテムがクリック(選択)されたときの処理
        listView.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    // Dispatches on the tapped row. Kind 1 asks for a quantity to use, kinds 2 and
                    // 3 toggle equipment, and the rest are routed by item_effect, by kind 4, or by
                    // the listed effects and ids to a gift dialog; rows matching none of these do
                    // nothing.
                    @Override
                    // 第１引数：イベントの発生したAdapterView
                    // 第２引数：アイテムビュー
                    // 第３引数：リスト内での位置
                    // 第４引数：id
                    @SuppressWarnings("unchecked")
                    public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {

                        // ポイント情報を読み込む(結果は使わない)
                        IneCrypt.getInePoints(ItemOwnActivity.this);

                        // 選択されたアイテムを取得
                        final HashMap selected = (HashMap) itemList.get(position);

                        // Consumables get a custom dialog with a numeric field, and the prompt
                        // shows item_count as the maximum.
                        if(selected.get("item_kind").toString().equals("1")) {
                            // 消費の場合

                            // カスタムダイアログのフィールドを作成
                            final Dialog dialog = new Dialog(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme));

                            // カスタムダイアログのレイアウトを設定
                            dialog.setContentView(R.layout.item_dialog);

                            // カスタムダイアログのタイトルを設定
                            dialog.setTitle(selected.get("item_name").toString());

                            ((TextView) dialog.findViewById(R.id.messageTextView)).setText("アイテムを使いますか？\n数量を入力してください(最大" + selected.get("item_count").toString() + ")\n※一度にたくさん使用すると、効果が実感しにくいことがあります");

                            // Cancel only closes the dialog; nothing is written.
                            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // OK checks the input in order: is it a number, then is it no larger
                            // than the owned count, then it applies the use. The dialog closes
                            // whichever branch runs.
                            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // EditTextを取得
                                    EditText editText = (EditText)dialog.findViewById(R.id.numText);
                                    String str = editText.getText().toString();
                                    // Covers both non-numeric text and an empty field; either one
                                    // gets a notice and no item is used.
                                    if(!StringUtil.isNumber(str) || str.length() == 0){
                                        // 数値でない
                                        (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                                .setTitle("お知らせ")
                                                .setMessage("数値を入力してください")
                                                .setNegativeButton("OK", null)
                                                .show().setCanceledOnTouchOutside(false);
                                    }else if(Integer.parseInt(selected.get("item_count").toString()) < Integer.parseInt(str)){
                                        // 超えている
                                        (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                                .setTitle(selected.get("item_name").toString())
                                                .setMessage("持っている個数を超えています")
                                                .setNegativeButton("OK", null)
                                                .show().setCanceledOnTouchOutside(false);

                                    }else{
                                        // Each unit runs insertUsedItem and then useItem once, so
                                        // entering 3 with item_count 5 makes three pairs of calls.
                                        // Entering 0 passes both checks and makes none.
                                        for(int i = 0; i < Integer.parseInt(str); i++){
                                            myojiSengokuUserData.insertUsedItem(selected);
                                            myojiSengokuUserData.useItem(selected);
                                        }
                                        // Reloads the rows so changed counts appear, then forces
                                        // the visible rows to rebind.
                                        itemList = myojiSengokuUserData.getItems();
                                        ListView lv = (ListView)findViewById(R.id.listView);
                                        lv.invalidateViews();
                                    }

                                    // Runs after every branch, so after an invalid entry the user
                                    // must tap the item again to retry.
                                    dialog.dismiss();
                                }
                            });
                            // Shows the dialog only after both button handlers are attached.
                            dialog.show();

                        }else if(selected.get("item_kind").toString().equals("2") || selected.get("item_kind").toString().equals("3")){
                            // 装備系

                            if (selected.get("item_fit").toString().equals("0")) {
                                // 装備する
                                (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                        .setTitle(selected.get("item_name").toString())
                                        .setMessage("アイテムを装備しますか？")
                                        .setNegativeButton("キャンセル", null)
                                        .setPositiveButton("装備", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Passing "1" marks the item equipped; the list is
                                                // reloaded and the title strength recomputed so both
                                                // match the new fit state.
                                                myojiSengokuUserData.fitItem(Integer.parseInt(selected.get("item_id").toString()), "1");
                                                itemList = myojiSengokuUserData.getItems();
                                                ListView lv = (ListView)findViewById(R.id.listView);
                                                lv.invalidateViews();

                                                // Equipment changes offense and defense, so the
                                                // title total is refreshed here.
                                                showItemEffect();
                                            }
                                        })
                                        .show().setCanceledOnTouchOutside(false);

                            } else {
                                // 外す
                                (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                        .setTitle(selected.get("item_name").toString())
                                        .setMessage("装備を外しますか？")
                                        .setNegativeButton("キャンセル", null)
                                        .setPositiveButton("外す", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Passing "0" clears the equipped state; the refresh
                                                // steps are the same as for equipping.
                                                myojiSengokuUserData.fitItem(Integer.parseInt(selected.get("item_id").toString()), "0");
                                                itemList = myojiSengokuUserData.getItems();
                                                ListView lv = (ListView)findViewById(R.id.listView);
                                                lv.invalidateViews();

                                                showItemEffect();
                                            }
                                        })
                                        .show().setCanceledOnTouchOutside(false);
                            }

                        }else{
                            // その他

                            if(selected.get("item_effect").toString().equals("19")){
                                // 居住者追放系

                                Intent intent = new Intent(ItemOwnActivity.this, ExpelResidentListActivity.class);
                                // finish() removes this screen, so going back from the target
                                // screen skips the item list.
                                startActivity(intent);
                                finish();

                            }else if(selected.get("item_effect").toString().equals("24")){
                                // 村移動系
                                Intent intent = new Intent(ItemOwnActivity.this, VillageActivity.class);
                                // The target screen reads the boolean "moving" extra; effect 24
                                // sends it.
                                intent.putExtra("moving", true);
                                startActivity(intent);
                                finish();

                            }else if(selected.get("item_effect").toString().equals("25")){
                                // 建物解体系
                                Intent intent = new Intent(ItemOwnActivity.this, VillageActivity.class);
                                // Effect 25 opens the same village screen but sets "breaking"
                                // instead of "moving".
                                intent.putExtra("breaking", true);
                                startActivity(intent);
                                finish();

                            }else if(selected.get("item_kind").toString().equals("4")){
                                // 建設系

                                (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                        .setTitle(selected.get("item_name").toString())
                                        .setMessage("建物を建てますか")
                                        .setNegativeButton("キャンセル", null)
                                        .setPositiveButton("建てる", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(ItemOwnActivity.this, VillageActivity.class);
                                                // The whole selected row travels as a Serializable
                                                // HashMap under "purchaseBuilding", and the screen
                                                // finishes only after the user confirms in the
                                                // dialog.
                                                intent.putExtra("purchaseBuilding", selected);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .show().setCanceledOnTouchOutside(false);

                            }else if(selected.get("item_effect").toString().equals("26") || selected.get("item_effect").toString().equals("27") ||
                                    selected.get("item_id").toString().equals("166") || selected.get("item_id").toString().equals("167") || selected.get("item_id").toString().equals("168")){

                                (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                        .setTitle(selected.get("item_name").toString())
                                        .setMessage("伴侶にあげますか？")
                                        .setNegativeButton("キャンセル", null)
                                        .setPositiveButton("あげる", new DialogInterface.OnClickListener() {
                                            // Gift handler, run once the user confirms. It checks
                                            // ownership, plays a sound, uses one item, compares
                                            // satisfaction levels before and after, shows one of
                                            // three outcome dialogs, plays a second sound and
                                            // refreshes the list.
                                            public void onClick(DialogInterface dialog,  int which) {

                                                // アイテムの所持チェック
                                                if(!myojiSengokuUserData.isOwnedItem(Integer.parseInt(selected.get("item_id").toString()))){
                                                    // selected is the row map captured when it was
                                                    // tapped, so ownership is asked of the store again;
                                                    // if the item is not owned, the handler stops before
                                                    // any sound or write.
                                                    return;
                                                }

                                                // Sound plays only when the "music" preference is
                                                // "1", which is also its default when unset.
                                                if(shortSoundWin != null) {
                                                    // 効果音鳴らす
                                                    if (settings.getString("music", "1").equals("1")) {
                                                        shortSoundWin.start();
                                                    }
                                                }

                                                // 伴侶イベントで満足度が上がる
                                                int satBefore = myojiSengokuUserData.getSatisfactionBuildings() + myojiSengokuUserData.getSatisfactionBuildings2() + myojiSengokuUserData.getSatisfactionItem();

                                                myojiSengokuUserData.insertUsedItem(selected);
                                                // Exactly one unit is used per gift, between the two
                                                // satisfaction readings, so their difference
                                                // reflects this item.
                                                myojiSengokuUserData.useItem(selected);

                                                // The total is the sum of the same three getters as
                                                // before the use, so the two totals are comparable.
                                                int satAfter = myojiSengokuUserData.getSatisfactionBuildings() + myojiSengokuUserData.getSatisfactionBuildings2() + myojiSengokuUserData.getSatisfactionItem();
                                                // Levels are hundreds of the total: for example, 299
                                                // gives level 2 and 305 gives level 3, so crossing
                                                // 300 counts as a level-up.
                                                int satLevelBefore = satBefore / 100;
                                                int satLevelAfter = satAfter / 100;

                                                // If the level is unchanged, the only effect is a
                                                // message; no preference or history entry is
                                                // written. Otherwise the next test grants a reward
                                                // when the new level is a multiple of 3 above the
                                                // stored record (before 2, after 3, record 2:
                                                // reward) or when the level rose by at least 3
                                                // (before 1, after 4: reward). For example, before 4
                                                // and after 5 falls to the last branch.
                                                if(satLevelBefore == satLevelAfter) {
                                                    // 満足度レベルが上がっていなければ報酬なし

                                                    (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                                            .setTitle(selected.get("item_name").toString())
                                                            .setMessage("伴侶はとても嬉しそうです。村人の満足度が上がりました！")
                                                            .setNegativeButton("OK", null)
                                                            .show().setCanceledOnTouchOutside(false);

                                                }else if((satLevelAfter % 3 == 0 && satLevelAfter > settings.getInt("satisfactionLevel", 0)) || satLevelBefore <= satLevelAfter - 3){
                                                    // 満足度レベルが3の倍数で過去の最高記録のとき、または3以上上がったとき
                                                    // ガチャできる

                                                    // ランダムにアイテム取得
                                                    Map obtainedItem = myojiSengokuData.getItem(29 + (int)(Math.random() * 8));
                                                    // The reward id looked up just above is 29 plus a
                                                    // truncated value in 0..7, so it ranges from 29 to
                                                    // 36 inclusive, and the item is added before the
                                                    // dialog is built.
                                                    myojiSengokuUserData.insertItem(obtainedItem);

                                                    // The result dialog uses the custom layout so it can
                                                    // show the reward's image next to the text.
                                                    final Dialog dialog2 = new Dialog(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme));

                                                    // カスタムダイアログのレイアウトを設定
                                                    dialog2.setContentView(R.layout.result_dialog);

                                                    // カスタムダイアログのタイトルを設定
                                                    dialog2.setTitle(selected.get("item_name").toString());

                                                    TextView title = (TextView)dialog2.findViewById(R.id.titleTextView);
                                                    // The layout's own title view is cleared, and the
                                                    // dialog title carries the gifted item's name
                                                    // instead.
                                                    title.setText("");

                                                    TextView message = (TextView)dialog2.findViewById(R.id.messageTextView);
                                                    // The message shows the new level and the reward's
                                                    // name; the same text goes into the village history
                                                    // below.
                                                    message.setText("伴侶はとても嬉しそうです。村人の満足度レベルが" + satLevelAfter + "に上がり、" + obtainedItem.get("item_name") + "を手に入れました！");

                                                    InputStream is;
                                                    String imageDir = "";
                                                    try {
                                                        // Unlike the list rows, this mapping also handles
                                                        // kind 6, giving the "item/6/" folder; an exception
                                                        // while loading the image leaves the image view
                                                        // unset.
                                                        if (obtainedItem.get("item_kind").toString().equals("1")) {
                                                            // 消費
                                                            imageDir = "item/1/";
                                                        }else if (obtainedItem.get("item_kind").toString().equals("2") || obtainedItem.get("item_kind").toString().equals("3")) {
                                                            // 武器、防具
                                                            imageDir = "item/2/";
                                                        }else if (obtainedItem.get("item_kind").toString().equals("4")) {
                                                            // 建設
                                                            imageDir = "item/4/";
                                                        }else if (obtainedItem.get("item_kind").toString().equals("5")) {
                                                            // 種
                                                            imageDir = "item/5/";
                                                        }else if (obtainedItem.get("item_kind").toString().equals("6")) {
                                                            // 特除系
                                                            imageDir = "item/6/";
                                                        }

                                                        is = getResources().getAssets().open(imageDir + obtainedItem.get("item_image").toString());
                                                        Bitmap image1 = BitmapFactory.decodeStream(is);

                                                        SoftReference<Bitmap> softBmp = new SoftReference<Bitmap>(image1);
                                                        ((ImageView) dialog2.findViewById(R.id.imageView)).setImageBitmap(softBmp.get());
                                                        is.close();

                                                    } catch (Exception e) {
                                                    }

                                                    // OK only closes the dialog; the reward was already
                                                    // inserted before it was shown.
                                                    dialog2.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog2.dismiss();
                                                        }
                                                    });

                                                    // show() does not block, so the preference write,
                                                    // history entry, second sound and list refresh run
                                                    // while the dialog is open.
                                                    dialog2.show();



                                                    int nowSatifactionLevel = satLevelAfter;

                                                    // satLevelAfter is stored as the record without
                                                    // being compared to the old value; the reward test
                                                    // reads this key back later, with 0 as its default.
                                                    editor.putInt("satisfactionLevel", nowSatifactionLevel);
                                                    editor.commit();

                                                    // History entries from both level-up branches use
                                                    // the same category string, "20".
                                                    myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + satLevelAfter + "に上がり、" + obtainedItem.get("item_name") + "を手に入れました！", "20");

                                                }else{
                                                    // 満足度レベルが上がったがガチャ報酬は出ない
                                                    (new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme)))
                                                            .setTitle(selected.get("item_name").toString())
                                                            .setMessage("伴侶はとても嬉しそうです。村人の満足度レベルが" + satLevelAfter + "に上がりました！")
                                                            .setNegativeButton("OK", null)
                                                            .show().setCanceledOnTouchOutside(false);
                                                    // The level-up without a reward also updates the
                                                    // stored record, so a later reward for a multiple of
                                                    // 3 needs a new level above this one.
                                                    int nowSatifactionLevel = satLevelAfter;

                                                    editor.putInt("satisfactionLevel", nowSatifactionLevel);
                                                    editor.commit();

                                                    // Same history category as the reward branch, with a
                                                    // message that names no item.
                                                    myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + satLevelAfter + "に上がりました！", "20");

                                                }




                                                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                                audioManager.getRingerMode();
                                                // The second sound follows the same null check and
                                                // "music" gate as the first, and it plays whichever
                                                // outcome was shown.
                                                if(shortSound2 != null) {
                                                    // 効果音鳴らす
                                                    if (settings.getString("music", "1").equals("1")) {
                                                        shortSound2.start();
                                                        shortSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mp) {

                                                            }
                                                        });
                                                    }
                                                }

                                                // Refreshes after any gift that passed the ownership
                                                // check, so the reduced count or the removed row
                                                // shows up.
                                                itemList = myojiSengokuUserData.getItems();
                                                ListView lv = (ListView)findViewById(R.id.listView);
                                                lv.invalidateViews();



                                            }
                                        })
                                        .show().setCanceledOnTouchOutside(false);
                            }

                        }
                    }
                }
        );


        // メインボタン
        ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
        // The main button uses the listener declared in this class, which goes by goTo; the other
        // menu buttons are bound to listeners with the same naming pattern.
        menuMainImageButton.setOnClickListener(menuMainListener);

        // 本丸ボタン
        ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
        menuVillageImageButton.setOnClickListener(menuVillageListener);

        // ランキングボタン
        ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
        menuRankingImageButton.setOnClickListener(menuRankingListener);

        // チャージボタン
        ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
        menuChargeImageButton.setOnClickListener(menuChargeListener);

        // 使い方ボタン
        ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
        menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
        // BBSボタン
        ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
        menuBbsImageButton.setOnClickListener(menuBbsListener);

        // おまもりボタン
        View omamoriButton = findViewById(R.id.omamoriButton);
        // Opens a chooser for the three charm screens; each choice starts a new activity without
        // finishing this one, so back returns to the item list.
        omamoriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = { "武将御守", "名字御守", "家紋御守" };
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(ItemOwnActivity.this, R.style.MyDialogTheme));
                alertDlg.setTitle("御守");
                alertDlg.setItems(
                        items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into items, so 0, 1 and 2 match the three
                                // labels in order.
                                if(which == 0) {
                                    Intent intent = new Intent(ItemOwnActivity.this, SengokuOmamoriActivity.class);
                                    startActivity(intent);
                                }else if(which == 1){
                                    Intent intent = new Intent(ItemOwnActivity.this, MyojiOmamoriActivity.class);
                                    startActivity(intent);
                                }else if(which == 2){
                                    Intent intent = new Intent(ItemOwnActivity.this, KamonOmamoriActivity.class);
                                    startActivity(intent);
                                }

                            }
                        });
                // Tapping outside or pressing back closes the chooser without starting anything.
                alertDlg.setCancelable(true);
                alertDlg.create().show();
            }
        });

    }

    /**
     * Only calls the superclass; this screen has no start or stop work of its own.
     */
    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Releases both players and sets them to null, so any later null check in a listener skips
     * playback instead of using a released player.
     */
    public void onDestroy() {
        if (shortSound2 != null) {
            shortSound2.release();
            shortSound2 = null;
        }
        if (shortSoundWin != null) {
            shortSoundWin.release();
            shortSoundWin = null;
        }
        super.onDestroy();
    }

    // 変数　
    String goTo = "";

    // メインボタン処理
    View.OnClickListener menuMainListener = new View.OnClickListener() {
        // Both branches call finish(), so this screen leaves the back stack whichever target
        // opens.
        public void onClick(View v) {

            // Only the exact value "harvest" leads to HarvestActivity; the default "" and any
            // other value lead to VillageActivity.
            if(goTo != null && goTo.equals("harvest")){
                Intent intent = new Intent(ItemOwnActivity.this, HarvestActivity.class);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(ItemOwnActivity.this, VillageActivity.class);
                startActivity(intent);
                finish();
            }
        }

    };

    /**
     * Title strength is ceil((offense + defense) / 5); for example, offense 7 and defense 4.5 give
     * 11.5 / 5 = 2.3, shown as 3, and zero for both shows 0.
     */
    private void showItemEffect(){
        double offense = myojiSengokuUserData.getFitEffectOffense();
        double defense = myojiSengokuUserData.getFitEffectDefense();

        ((TextView)findViewById(R.id.titleTextView)).setText("所有アイテム(装備の強さx " + Integer.toString((int)Math.ceil((defense + offense) / 5.0)) + ")");
    }


}
