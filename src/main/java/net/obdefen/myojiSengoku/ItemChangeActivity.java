/*
 * Lists the items the user can trade in, read from the user-data store, and lets the user sell
 * them to a visiting merchant in lots of 100 for 5000 ine. onCreate reads the optional "goTo"
 * extra, opens both data stores and loads the item list into the itemList field. It then wires an
 * inline adapter, a row click handler and the menu bar buttons. The adapter and the click handler
 * both read itemList by position, so after a sale the handler reloads it and redraws the list to
 * keep rows and data in step. The main-menu button returns to the harvest or village screen
 * depending on goTo.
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
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class ItemChangeActivity extends TemplateGameMainActivity {

    /**
     * Set once in onCreate from the two data helpers; the click handler later uses the user-data
     * helper to delete, change and re-read items.
     */
    SQLiteDatabase myojiSengokuDataDb;
    MyojiSengokuData myojiSengokuData;
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;
    /**
     * Maps from getChangeItems, read by the keys item_name, item_count, item_kind, item_fit,
     * item_text, item_image and item_id via toString, so count and id must parse as integers;
     * reassigned after every sale, and the adapter reads it afresh on each call.
     */
    List itemList;

    // ----------------------------------------
    // ＜フィールド＞
    // ----------------------------------------

    /**
     * 返す場所
     */
    String goTo = "";

    // ----------------------------------------
    // ＜Activityライフサイクル＞
    // ----------------------------------------
    /**
     * 作成.
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_change);

        // インテント取得
        if ((savedInstanceState == null) || savedInstanceState.isEmpty()) {
            // The extra is read only on a fresh start, since goTo is not saved; when the activity
            // is recreated with saved state, goTo stays empty and the main-menu button leads to
            // the village.
            Bundle intentExtras = getIntent().getExtras();
            if ((intentExtras != null) && (intentExtras.get("goTo") != null)) {
                // 返す場所
                goTo = intentExtras.getString("goTo");
            }
        }

    	// データ保存先読込
        this.myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
        this.myojiSengokuDataDb = this.myojiSengokuData.getReadableDatabase();
        this.myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
        this.myojiSengokuUserDataDb = this.myojiSengokuUserData.getReadableDatabase();

    	// 交換アイテム一覧を取得
        itemList = this.myojiSengokuUserData.getChangeItems();

    	// Preferences取得
    	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		// Created once here and committed inside the sale handler after the new balance is
		// written.
		final SharedPreferences.Editor editor = settings.edit();

    	// ----------------------------------------
    	// ＜ItemList＞
    	// ----------------------------------------
        // ListViewへのAdapterの登録
        final ListView listView = (ListView) findViewById(R.id.listView);
        final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setAdapter(new BaseAdapter() {
        	// Reuses the recycled row view when one is passed in and inflates item_list only
        	// otherwise; every row field is set again below from itemList at this position.
        	public View getView(int position, View view, ViewGroup parent) {
        		if (view == null) {
        			view = layoutInflater.inflate(R.layout.item_list, null);
        		}

        		// レイアウトに追加する部品を取得
        		ImageView itemImageView = (ImageView)view.findViewById(R.id.itemImageView);
        		TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
        		// The name line joins item_name and a locale-formatted item_count, so a count of
        		// "1500" shows as "name x1,500" in a locale that groups thousands.
        		TextView descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);

        		// リストに登録するデータ
        		Map item = (Map)itemList.get(position);

        		// 部品にデータを適用
        		nameTextView.setText(item.get("item_name").toString() + " x" + NumberFormat.getNumberInstance().format(Integer.parseInt(item.get("item_count").toString())));
        		// Only kinds 2 and 3 show equip state: item_fit "0" appends the not-equipped
        		// label, and any other value appends the equipped label.
        		if (item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")) {
	        		if(item.get("item_fit").toString().equals("0")) {
	            		descriptionTextView.setText(item.get("item_text").toString() + " (未装備)");
	        		} else {
	            		descriptionTextView.setText(item.get("item_text").toString() + " (装備中)");
	        		}
        		} else {
	        		descriptionTextView.setText(item.get("item_text").toString());
        		}

	        	// The image folder is chosen by kind: 1, 4 and 5 have their own folders, and 2 and
	        	// 3 share item/2/. Any other kind leaves the path empty, so the file is looked up
	        	// at the assets root. Any failure to open or decode is caught and ignored, so the
	        	// row keeps whatever image the view already held.
	        	try {
        		// アイテム画像表示
            		String assetsPath = "";
        		if (item.get("item_kind").toString().equals("1")) {
            		assetsPath = "item/1/";
            	} else if (item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")) {
            		assetsPath = "item/2/";
            	} else if (item.get("item_kind").toString().equals("4")) {
            		assetsPath = "item/4/";
            	} else if (item.get("item_kind").toString().equals("5")) {
            		assetsPath = "item/5/";
            	}
            	InputStream ims = getResources().getAssets().open(assetsPath + item.get("item_image").toString());
           		Bitmap bitmap = BitmapFactory.decodeStream(ims);
           		SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bitmap);
           		bitmap = (Bitmap)soft.get();
           		itemImageView.setImageBitmap(bitmap);
       			ims.close();
           	} catch (Exception e) {
           	}

	        	return view;
        	}
        	public Object getItem(int position) {
        		return itemList.get(position);
        	}
        	public long getItemId(int position) {
        		return position;
        	}
        	// Count and item lookups go through the current itemList, so reassigning it and
        	// invalidating the views is enough to show new data.
        	public int getCount() {
        		return itemList.size();
        	}
        });
        // ListViewのListener登録
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            // Three outcomes per tap: no merchant gives an info dialog, fewer than 100 items gives
            // a hint dialog, and otherwise a confirm dialog performs the sale on OK.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        		// The balance is read when the row is tapped, and the OK handler writes this value
        		// plus 5000, e.g. 12000 becomes 17000.
        		final long inePoints = IneCrypt.getInePoints(ItemChangeActivity.this);

            	// アイテムリスト取得
            	final HashMap item = (HashMap)itemList.get(position);

            	// The seller flag is read from preferences on each tap and defaults to false, so
            	// without it the sale dialog is never reached.
            	if (! settings.getBoolean("seller", false)) {
            		AlertDialog alertDialog = new AlertDialog.Builder(
            				new ContextThemeWrapper(ItemChangeActivity.this, R.style.MyDialogTheme))
                    		.setTitle(item.get("item_name").toString())
            				.setMessage("今は商人が村に居ないため交換することができません。時々商人が来ているかどうか確認しましょう。")
	                    	.setNegativeButton("OK", null)
	                    	.show();
            		// Tapping outside the dialog does not close it; the OK button does.
            		alertDialog.setCanceledOnTouchOutside(false);
            		return;
            	}
            	// A count of 99 or less shows the collect-100 hint; 100 or more goes on to the
            	// confirm dialog.
            	if (Integer.parseInt(item.get("item_count").toString()) < 100) {
            		AlertDialog alertDialog = new AlertDialog.Builder(
            				new ContextThemeWrapper(ItemChangeActivity.this, R.style.MyDialogTheme))
                    		.setTitle(item.get("item_name").toString())
            				.setMessage("100個集めると交換できるようになります")
	                    	.setNegativeButton("OK", null)
	                    	.show();
            		alertDialog.setCanceledOnTouchOutside(false);
            		return;
            	}
            	AlertDialog alertDialog = new AlertDialog.Builder(
            			new ContextThemeWrapper(ItemChangeActivity.this, R.style.MyDialogTheme))
                		.setTitle(item.get("item_name").toString())
	                	.setMessage("100個を5000稲で売りますか？")
	                	.setNegativeButton("キャンセル", null)
	                	.setPositiveButton("OK",
	            			new DialogInterface.OnClickListener(){
	            		        // Steps run in order: add 5000 ine, commit preferences, adjust the
	            		        // item, log the sale, then reload and redraw. A count of exactly
	            		        // 100 deletes the item; above that, e.g. 250, changeItem gets the
	            		        // item id and 100. The history row records type "11", the name
	            		        // with 売却 appended, kind, image, the amount 5000 and the new
	            		        // balance.
	            		        public void onClick(DialogInterface dialog, int which) {
	            		    		// 稲付与
	            		    		IneCrypt.setInePoints(ItemChangeActivity.this, inePoints + 5000);

	            		    		// 編集完了
	            		    		editor.commit();

	            		    		// アイテム個数チェック
	            		    		if (Integer.parseInt(item.get("item_count").toString()) == 100) {
	            		    			// 削除
	            		    			myojiSengokuUserData.deleteItem(Integer.parseInt(item.get("item_id").toString()));
	            		    		} else {
	            		    			// 更新
	            		    			myojiSengokuUserData.changeItem(Integer.parseInt(item.get("item_id").toString()), 100);
	            		    		}

	            		    		// 使用履歴登録
	            		    		myojiSengokuUserData.insertIneUseHistory("11", item.get("item_name").toString() + "売却", item.get("item_kind").toString(), item.get("item_image").toString(), 5000L, inePoints + 5000L);

	            		    		// アイテムリスト再取得
	            		    		itemList = myojiSengokuUserData.getChangeItems();

	            		          	// listView更新
	                        		final ListView listView = (ListView)findViewById(R.id.listView);
	                        		// The list is looked up again by id and redrawn from the
	                        		// reloaded itemList.
	                        		listView.invalidateViews();
	            		        }
	                    	})
	                	.show();
            	alertDialog.setCanceledOnTouchOutside(false);

            }
        });

        // ----------------------------------------
        // ＜メニューバー＞
        // ----------------------------------------
        // --------------------
        // メインメニュー
        // --------------------
        final ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
        menuMainImageButton.setOnClickListener(menuMainListener);

        // --------------------
        // 村メニュー
        // --------------------
        final ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
        // menuMainListener is declared in this class; this and the other menu listeners are
        // inherited fields of TemplateGameMainActivity.
        menuVillageImageButton.setOnClickListener(menuVillageListener);

        // --------------------
        // 詳細ランキングメニュー
        // --------------------
        final ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
        menuRankingImageButton.setOnClickListener(menuRankingListener);

        // --------------------
        // チャージメニュー
        // --------------------
        final ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
        menuChargeImageButton.setOnClickListener(menuChargeListener);

        // --------------------
        // 使い方メニュー
        // --------------------
        final ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
        menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);

        // --------------------
        // 掲示板メニュー
        // --------------------
        final ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
        menuBbsImageButton.setOnClickListener(menuBbsListener);

    }
    /**
     * onStart and onStop only call the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    // ----------------------------------------
    // ＜イベントListener＞
    // ----------------------------------------
	//　メインメニュー
    View.OnClickListener menuMainListener = new View.OnClickListener(){
		// A goTo of "harvest" opens HarvestActivity; any other value, including the empty default,
		// opens VillageActivity.
		public void onClick(View v){
			if ((goTo != null) && goTo.equals("harvest")) {
				// 収穫画面に移動
		    	Intent intent = new Intent(ItemChangeActivity.this, HarvestActivity.class);
		        // finish() after startActivity closes this screen, so Back from the next screen
		        // does not return here.
		        startActivity(intent);
				finish();
			} else {
				// 村画面に移動
		    	Intent intent = new Intent(ItemChangeActivity.this, VillageActivity.class);
		        startActivity(intent);
				finish();
			}
		}
    };

}
