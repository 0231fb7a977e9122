package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import net.obdefen.util.widget.BothScrollView;

/**
 * 村画面
 */
public class VillageActivity extends TemplateGameMainActivity {
	/**
	 * ログインユーザのプロファイルや家族一覧
	 */
	MyojiSengokuUserData myojiSengokuUserData = null;

	/**
	 * 築いた城の情報
	 */
	List<Map> buildings = null;

	/**
	 * 領地の広さ
	 */
	int mapSize = 0;

	/**
	 * 村View
	 */
	VillageView villageView = null;

	/**
	 * 表示中の地図番号(1か2)
	 */
	int mapNo = 1;

	/**
	 * タイマータスク
	 */
	MyTimerTask timerTask = null;

	/**
	 * タイマー
	 */
	Timer mTimer = null;

	/**
	 * 地図変更Listener
	 */
	View.OnClickListener villageListener = new View.OnClickListener() {
		/*
		 * 押した時の処理
		 */
		public void onClick(View v) {
			//mapNoを逆に
			if(mapNo==1){
				// Toggle between the two maps. Any value other than 1 becomes 1, so mapNo always
				// ends up as 1 or 2.
				mapNo = 2;
			}else{
				mapNo = 1;
			}

			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);

			//地図を変更
			if(mapNo==1){
				//村情報取得
				buildings = myojiSengokuUserData.getBuilding();
				// Reads 0 if the first map's size has never been saved.
				mapSize = prefs.getInt("mapSize",0);				
				((Button)findViewById(R.id.villageButton)).setBackgroundResource(R.drawable.tab_village1);
			}else{
				//村情報取得
				buildings = myojiSengokuUserData.getBuilding2();
				// The second map's size is stored under its own key and also reads 0 if it is
				// absent.
				mapSize = prefs.getInt("map2Size",0);
				((Button)findViewById(R.id.villageButton)).setBackgroundResource(R.drawable.tab_village2);
			}

			//村表示を変更
			villageView.refreshDrawableState();
			// Forces a redraw so the view picks up the newly swapped buildings and mapSize.
			villageView.invalidate();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int w = dm.widthPixels;

			((BothScrollView)findViewById(R.id.scrollView)).scrollTo(0,0);

		}
	};

	/**
	 * アイテムページを開く。
	 */
	View.OnClickListener menuMainListener = new View.OnClickListener() {
		/*
		 * 押した時の処理
		 */
		public void onClick(View v) {
			//タイマーキャンセル
			if(timerTask != null && mTimer != null){
				// Cancel the task and then its timer, and null both so a later tap's null check
				// skips the cancel.
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			// Set the inherited event flag before leaving the screen.
			isEvent = true;

			/*
			 * Dialogを表示し、アイテムメニューを選ばせる
			 */
			final CharSequence[] item = {"所有アイテム", "商人から購入", "茶屋四郎次郎から購入","交換","村の財政記録"};
			// Wrap the context so the list dialog uses MyDialogTheme.
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this,R.style.MyDialogTheme));
			alert.setTitle("アイテム").setItems(item, new DialogInterface.OnClickListener() {                         
				public void onClick(DialogInterface dialog, int which) { 
					// The timer was already cancelled and nulled when the menu opened, so this
					// null check avoids a NullPointerException on a selection.
					if(mTimer != null){
						mTimer.cancel();
					}
					// The which index follows the order of the item array: 0 is owned items, 1 the
					// merchant, 2 the special seller, 3 exchange and 4 the finance record.
					if(which == 0){

						Intent intent = new Intent(VillageActivity.this,ItemOwnActivity.class);

						//章移動
						VillageActivity.this.startActivity(intent);
						// Finish this screen so it does not stay on the back stack under the item
						// page.
						VillageActivity.this.finish();				

					}else if(which ==1){

						Intent intent = new Intent(VillageActivity.this,ItemVillageActivity.class);

						//章移動
						VillageActivity.this.startActivity(intent);
						VillageActivity.this.finish();				
					}else if(which ==2){

						Intent intent = new Intent(VillageActivity.this,SpecialSellerActivity.class);

						//章移動
						VillageActivity.this.startActivity(intent);
						VillageActivity.this.finish();				
					}else if(which ==3){

						Intent intent = new Intent(VillageActivity.this,ItemChangeActivity.class);

						//章移動
						VillageActivity.this.startActivity(intent);
						VillageActivity.this.finish();				

					}else if(which ==4){

						Intent intent = new Intent(VillageActivity.this,IneHistoryActivity.class);

						//章移動
						VillageActivity.this.startActivity(intent);
						VillageActivity.this.finish();				

					}
				} 
			}).setCancelable(true);
			// Dismissing the dialog leaves the timer cancelled, because it was stopped before the
			// dialog was shown.
			AlertDialog dialog = alert.create();
			dialog.show();

		}
	};

	/**
	 * 村情報ページを開く。
	 */
	View.OnClickListener menuVillageListener = new View.OnClickListener() {
		/*
		 * 押した時の処理
		 */
		public void onClick(View v) {
			//タイマーキャンセル
			if(timerTask != null && mTimer != null){
				// This is the same cancel-and-null order as the item menu, applied before moving
				// to the village details.
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			// This flag is also set before each of the other screen changes.
			isEvent = true;
			Intent intent = new Intent(VillageActivity.this,VillageDetailActivity.class);
			//章移動
			VillageActivity.this.startActivity(intent);
			// This finish replaces the village screen rather than stacking on top of it, and the
			// same holds for each menu below.
			VillageActivity.this.finish();				
		}
	};

	/**
	 * ランキングを表示へ移動。
	 */
	View.OnClickListener menuRankingListener = new View.OnClickListener() {
		/*
		 * 押した時の処理
		 */
		public void onClick(View v) {
			//タイマーキャンセル
			if(timerTask != null && mTimer != null){
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;
			Intent intent = new Intent(VillageActivity.this,RankingListActivity.class);
			//章移動
			VillageActivity.this.startActivity(intent);
			VillageActivity.this.finish();				
		}
	};

	/**
	 * お金を購入を表示へ移動。
	 */
	View.OnClickListener menuChargeListener = new View.OnClickListener() {
		/*
		 * 押した時の処理
		 */
		public void onClick(View v) {
			//タイマーキャンセル
			if(timerTask != null && mTimer != null){
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}

			isEvent = true;
			//ページ移動
			Intent intent = new Intent(VillageActivity.this,ChargeActivity.class);
			//章移動
			VillageActivity.this.startActivity(intent);
			VillageActivity.this.finish();				
		}
	};

	/**
	 * ゲームの使い方を表示へ移動。
	 */
	View.OnClickListener menuHowToUseListener = new View.OnClickListener() {
		/*
		 * 押した時の処理
		 */
		public void onClick(View v) {
			//タイマーキャンセル
			if(timerTask != null && mTimer != null){
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;
			Intent intent = new Intent(VillageActivity.this,HowToUseActivity.class);
			//章移動
			VillageActivity.this.startActivity(intent);
			VillageActivity.this.finish();				
		}
	};

	/**
	 * 掲示板を表示へ移動。
	 */
	View.OnClickListener menuBbsListener = new View.OnClickListener() {
		/*
		 * 押した時の処理
		 */
		public void onClick(View v) {
			//タイマーキャンセル
			if(timerTask != null && mTimer != null){
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;
			Intent intent = new Intent(VillageActivity.this,ThreadViewActivity.class);
			//章移動
			VillageActivity.this.startActivity(intent);
			VillageActivity.this.finish();				

		}
	};

}
