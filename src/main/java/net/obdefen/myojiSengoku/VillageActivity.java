/*
 * Runs the main village screen: it loads the player's buildings from the user database, draws them
 * as a diamond-shaped tile map in the inner VillageView, and lets the player place, move or
 * destroy buildings through the put, back, carpenter and break buttons. A daemon Timer ticks every
 * five seconds and posts update() to the main thread, which starts at most one timed event per
 * tick, using epoch-millisecond fields that onCreate loads from shared preferences. The shared
 * isEvent flag gates update(): code that opens a dialog sets it, and the dialog's close path
 * clears it, often through resumeEvents(), which also restarts a stopped timer. Most menu buttons
 * and most event dialogs cancel the timer, start another activity and finish this one, so each
 * event's timestamp is written to preferences before leaving and read again by the next onCreate.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.widget.BothScrollView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 村画面
 *
 * The village screen. It owns the periodic update and the menu actions that leave for other
 * screens. Each action stops the timer before switching.
 *
 * Village screen that polls timed events. Each field ending in Time holds the epoch milliseconds
 * when that event last ran. The field stays 0 until it is set, so an event whose field is 0 counts
 * as already due.
 */
public class VillageActivity extends TemplateGameMainActivity {
    // DB連結用
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase myojiSengokuDataDb;
    /**
     * ログインユーザのプロファイルや家族一覧
     */
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;
    //マップ建物データ
    /**
     * 築いた城の情報
     */
    List<Map> buildings;	// 名前などの情報を持っている建物
    // 追加予定の住人
    //移住時用
    String insertResidentKind;
    /**
     * Together with insertResidentMyoji and insertResidentKind, this describes a family waiting to
     * move in. It is set from intent extras or by the house choice in visitEvent. putListener adds
     * the family only after a building is placed and only if it fits the combined capacity of both
     * maps, then resets all three fields.
     */
    int insertResidentNum;
    String insertResidentMyoji;
    /**
     * Base of the battle interval. update() fires a battle once 15 minutes, shortened by the
     * battle reduction percent, have passed since this value. onCreate may move it forward to
     * lastBootTime when the saved value is long past.
     */
    long battleTime;	//戦タイマー時間
    /**
     * Arrival base for the 14-day foreign-visitor event, which has no reduction rate and no
     * population condition.
     */
    long comeOverTime;
    /**
     * Written when a revolt fires, but the revolt check itself reads lastCommingUpTime from
     * preferences, which revoltEvent backdates.
     */
    long revoltTime;
    /**
     * Seven-day interval; the event also needs building 576 on either map. onCreate seeds it six
     * days in the past, so the first visit comes about a day later.
     */
    long orangeTime;		//蜜柑時間
    /**
     * Same seven-day rule as orangeTime, with building 577.
     */
    long peachTime;		//桃時間
    /**
     * Thirty-day tribute interval, active only while at least one neighbouring village is under
     * control. onCreate resets it when the stored value lies in the future.
     */
    long taxTime;			//租税時間
    /**
     * Twenty-minute base for family visits. This is the only timestamp that update() refreshes
     * itself, in memory and in preferences, because a visit stays on this screen.
     */
    long visitTime;		//来訪タイマー時間
    /**
     * Fourteen-day interval that is active only while building 573 exists on either map.
     */
    long taxGroupTime;
    /**
     * Fourteen-day interval for the next famous person, whose id comes from the comeFamousId
     * preference.
     */
    long comeFamousTime;
    /**
     * Six-day interval that also requires building 324 and a date residue of 3 (see update).
     */
    long wellTime;		//井戸時間
    /**
     * Fifteen-day interval that needs item 154 owned and building 149 on either map.
     */
    long noTime;
    /**
     * Two-hour base, shortened by the god reduction percent. It is seeded three hours in the past,
     * so the first such event is due on the first tick.
     */
    long godTime;		//神事タイマー時間
    /**
     * Fourteen-day base, shortened by one and a half times the summed reduction. It applies only
     * above 100 people and below rank 296.
     */
    long imperialTime;
    /**
     * Ten-day interval; buildings 194 or 195 must exist on either map.
     */
    long festivalTime;	//祭タイマー時間
    /**
     * Six-day interval; building 260 and a date residue of 1 are required.
     */
    long dangoTime;		//団子時間
    /**
     * Six-day interval; building 212 and a date residue of 2 are required.
     */
    long fruitsTime;		//果樹時間
    /**
     * Twenty-day interval; one of twelve tea building ids must exist on either map.
     */
    long teaTime;			//茶時間
    /**
     * Six-day interval; building 325 and a date residue of 5 are required.
     */
    long vegetableTime;	//野菜時間
    /**
     * Fifty-day interval for more than 1100 people, and only when neither map has a church row.
     */
    long missionaryTime;	//宣教タイマー時間
    /**
     * Thirty-day interval for more than 600 people.
     */
    long southSeaTime;	//南蛮渡来タイマー時間
    // サウンド
    MediaPlayer shortSound;
    /**
     * shortSoundEvent plays at the start of timed events and shortSound on placing, moving or
     * destroying. Both play only while the music preference is "1", its default.
     */
    MediaPlayer shortSoundEvent;
    MediaPlayer shortSoundWin;
    // キャンバスビュー
    /**
     * 村View
     */
    VillageView villageView;
    // 村に加わる著名人のID
    int comeFamousId = 0;
    // マップ番号( 1=1マス目の村　2=2マス目の村)
    /**
     * 表示中の地図番号(1か2)
     */
    int mapNo = 1;
    /**
     * 領地の広さ
     */
    int mapSize;

    /* タイマー用 */
    /**
     * タイマータスク
     *
     * The timer and task are created elsewhere and nulled whenever the screen leaves for an event.
     * A null check on both means no update is scheduled.
     */
    MyTimerTask timerTask = null;
    /**
     * タイマー
     */
    Timer mTimer = null;
    /**
     * Created while the activity object is built on the main thread, so it belongs to the main
     * looper. Runnables posted from the timer thread run there and may touch views.
     */
    Handler mHandler = new Handler();
    /**
     * These two hold the building being placed or moved, and stay null when no placement is in
     * progress.
     */
    // 配置待ちの購入した建物
    public Map purchaseBuilding = null;
    // 移動する建物
    public Map movingBuilding = null;
    // 移動モードか否か
    boolean moving = false;
    // 破壊モードか否か
    boolean breaking = false;
    /** 建物のビットマップを保持するマップ */
    public Map<Integer, Bitmap> buildingBitmapMap = new HashMap<Integer, Bitmap>();

    /**
     * Rank menu: item 0 lists the ranks the player received, item 1 the whole rank table, each in
     * a list dialog. The timer is stopped before the menu opens, and every way out (OK, back,
     * cancelling the menu) calls resumeEvents.
     */
    View.OnClickListener officeRankListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            isEvent = true;

            // Cancelling both the task and the Timer and then nulling them lets startTimer() later
            // see two nulls and build a fresh pair. A java.util.Timer that has been cancelled
            // can't schedule new tasks, so it can't be reused.
            if (null != timerTask && null != mTimer) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }

            isEvent = true;

            CharSequence[] list = {"これまでにもらった官位", "官位一覧"};
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
            dialog.setTitle("官位").setItems(list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (null != mTimer) {
                        mTimer.cancel();
                    }
                    if (0 == which) {
                        // Each row map from the user database carries office_rank,
                        // office_rank_name and office_rank_date; the adapter below reads exactly
                        // those keys.
                        final List list = myojiSengokuUserData.getOfficeRankHistory();

                        final Dialog dialog2 = new Dialog(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));

                        dialog2.setContentView(R.layout.ine_history_dialog);
                        dialog2.setTitle("官位の記録");

                        //ListView
                        ListView lv = (ListView) dialog2.findViewById(R.id.listView);

                        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        lv.setAdapter(new BaseAdapter() {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // A fresh row is inflated on every call and convertView is
                                // ignored, so no state from a recycled row carries over to another
                                // position.
                                View view = layoutInflater.inflate(R.layout.office_rank_history_list, null);
                                ImageView iv = (ImageView)view.findViewById(R.id.imageView);
                                TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
                                TextView detailsTextView = (TextView)view.findViewById(R.id.descriptionTextView);

                                Map map = (Map)list.get(position);

                                // Ranks share badge images by range: 258–283 use the 293 image,
                                // 284–293 the 295 image, 294–296 the 296 image, and 297, 298 and
                                // 299 their own. For example, rank 290 gets the 295 image. Below
                                // 258 no image is set and only the background colour shows.
                                int officeRank = Integer.parseInt(map.get("office_rank").toString());
                                if (officeRank >= 258 && officeRank < 284) {
                                    iv.setImageResource(R.drawable.office_rank293);
                                } else if (officeRank >= 284 && officeRank < 294) {
                                    iv.setImageResource(R.drawable.office_rank295);
                                } else if (officeRank >= 294 && officeRank < 297) {
                                    iv.setImageResource(R.drawable.office_rank296);
                                } else if (officeRank == 297) {
                                    iv.setImageResource(R.drawable.office_rank297);
                                } else if (officeRank == 298) {
                                    iv.setImageResource(R.drawable.office_rank298);
                                } else if (officeRank == 299) {
                                    iv.setImageResource(R.drawable.office_rank299);
                                }
                                Map officeRankMap = myojiSengokuData.getByRankInfo(officeRank);
                                // The rank table keeps the colour as hex digits without '#', so
                                // the prefix is added before Color.parseColor, which throws
                                // IllegalArgumentException on a malformed value.
                                iv.setBackgroundColor(Color.parseColor("#" + officeRankMap.get("color").toString()));

                                nameTextView.setText(map.get("office_rank_name").toString());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                // The stored date may come back as a number string with a decimal
                                // part, so it is parsed as a double and truncated to epoch
                                // milliseconds before formatting.
                                detailsTextView.setText("取得日:" + sdf.format(new Date((long) Double.parseDouble(map.get("office_rank_date").toString()))));

                                return view;
                            }

                            @Override
                            public Object getItem(int position) {
                                return list.get(position);
                            }

                            @Override
                            public int getCount() {
                                return list.size();
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }
                        });

                        //OKボタン
                        View okButton = dialog2.findViewById(R.id.okButton);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();

                                // The OK button, and back on the list, give the village its events back.
                                resumeEvents();
                            }
                        });

                        // Back or an outside tap cancels the dialog; this listener resumes events
                        // the same way the OK button does.
                        dialog2.setOnCancelListener(d -> resumeEvents());
                        dialog2.show();

                    } else if (1 == which) {
                        // Rows of the full table use the keys rank and name instead of the history
                        // keys.
                        final List list = myojiSengokuData.getAllOfficeRank();

                        final Dialog dialog2 = new Dialog(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));

                        dialog2.setContentView(R.layout.ine_history_dialog);
                        dialog2.setTitle("官位一覧");

                        //ListView
                        ListView lv = (ListView) dialog2.findViewById(R.id.listView);

                        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        lv.setAdapter(new BaseAdapter() {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = layoutInflater.inflate(R.layout.office_rank_list, null);
                                ImageView iv = (ImageView)view.findViewById(R.id.imageView);
                                TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);

                                Map map = (Map)list.get(position);

                                int officeRank = Integer.parseInt(map.get("rank").toString());
                                if (officeRank >= 258 && officeRank < 284) {
                                    iv.setImageResource(R.drawable.office_rank293);
                                } else if (officeRank >= 284 && officeRank < 294) {
                                    iv.setImageResource(R.drawable.office_rank295);
                                } else if (officeRank >= 294 && officeRank < 297) {
                                    iv.setImageResource(R.drawable.office_rank296);
                                } else if (officeRank == 297) {
                                    iv.setImageResource(R.drawable.office_rank297);
                                } else if (officeRank == 298) {
                                    iv.setImageResource(R.drawable.office_rank298);
                                } else if (officeRank == 299) {
                                    iv.setImageResource(R.drawable.office_rank299);
                                }
                                Map officeRankMap = myojiSengokuData.getByRankInfo(officeRank);
                                iv.setBackgroundColor(Color.parseColor("#" + officeRankMap.get("color").toString()));

                                nameTextView.setText(map.get("name").toString());

                                return view;
                            }

                            @Override
                            public Object getItem(int position) {
                                return list.get(position);
                            }

                            @Override
                            public int getCount() {
                                return list.size();
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }
                        });

                        //OKボタン
                        View okButton = dialog2.findViewById(R.id.okButton);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();

                                resumeEvents();
                            }
                        });

                        dialog2.setOnCancelListener(d -> resumeEvents());
                        dialog2.show();
                    }
                }
            }).setCancelable(true).setOnCancelListener(d -> resumeEvents());
            // Cancelling the menu without a choice resumes events through the listener above. A
            // choice opens a list dialog whose own OK or cancel resumes them.
            dialog.create().show();
        }
    };

    /**
     * Stops the timer, marks an event in progress and replaces this screen with the harvest
     * screen.
     */
    View.OnClickListener harvestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != timerTask && null != mTimer) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }

            // A tick already posted to mHandler before the cancel would still run update(); with
            // isEvent set, that call returns at once instead of opening an event over the screen
            // change.
            isEvent = true;

            Intent intent = new Intent(VillageActivity.this, HarvestActivity.class);
            startActivity(intent);
            finish();
        }
    };

    View.OnClickListener aroundVillageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != timerTask && null != mTimer) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }

            isEvent = true;

            // officeRank stays 0 when the preference is missing or 0, which sends the player to
            // the hint branches below.
            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            int officeRank = 0;
            if (0 != prefs.getInt("officeRank", 0)) {
                officeRank = prefs.getInt("officeRank", 0);
            }

            // Each stage tier counts controlled plus allied neighbours. The branches below compare
            // these sums with the exact count that tier needs, such as 22 for the first tier.
            int underControllAroundVillage6 = myojiSengokuUserData.getUnderControllAroundVillage6();
            int allianceAroundVillage6 = myojiSengokuUserData.getAllianceAroundVillage6();
            int underControllAroundVillage5 = myojiSengokuUserData.getUnderControllAroundVillage5();
            int allianceAroundVillage5 = myojiSengokuUserData.getAllianceAroundVillage5();
            int underControllAroundVillage4 = myojiSengokuUserData.getUnderControllAroundVillage4();
            int allianceAroundVillage4 = myojiSengokuUserData.getAllianceAroundVillage4();
            int underControllAroundVillage3 = myojiSengokuUserData.getUnderControllAroundVillage3();
            int allianceAroundVillage3 = myojiSengokuUserData.getAllianceAroundVillage3();
            int underControllAroundVillage2 = myojiSengokuUserData.getUnderControllAroundVillage2();
            int allianceAroundVillage2 = myojiSengokuUserData.getAllianceAroundVillage2();
            int underControllAroundVillage = myojiSengokuUserData.getUnderControllAroundVillage();
            int allianceAroundVillage = myojiSengokuUserData.getAllianceAroundVillage();

            List increaseItems = myojiSengokuUserData.getIncreaseItems();
            boolean dompiKyoMaxManufacture = false;
            if (null != increaseItems) {
                for (int i=0; i<increaseItems.size(); i++) {
                    // The flag is set when any held item has id 346. The loop doesn't stop early,
                    // so duplicate rows make no difference, and a non-numeric item_id throws
                    // NumberFormatException.
                    if (346 == Integer.parseInt(((Map)increaseItems.get(i)).get("item_id").toString())) {
                        dompiKyoMaxManufacture = true;
                    }
                }
            }

            int allPopulation = myojiSengokuUserData.getPopulation();

            // Checked from the highest tier down, so the deepest unlocked stage wins. Example:
            // rank 70 with a tier-2 sum of exactly 9 fails the rank tests above and opens
            // AroundVillage3Activity. Rank 70 with a tier-2 sum of 8 falls through to the
            // first-stage check.
            if (officeRank >= 297 && dompiKyoMaxManufacture) {
                Intent intent = new Intent(VillageActivity.this, AroundVillage8Activity.class);
                startActivity(intent);
                finish();
            } else if (officeRank >= 294 && underControllAroundVillage6 + allianceAroundVillage6  == 9) {
                Intent intent = new Intent(VillageActivity.this, AroundVillage7Activity.class);
                startActivity(intent);
                finish();
            } else if (officeRank >= 286 && underControllAroundVillage5 + allianceAroundVillage5  == 12) {
                Intent intent = new Intent(VillageActivity.this, AroundVillage6Activity.class);
                startActivity(intent);
                finish();
            } else if (officeRank >= 260 && underControllAroundVillage4 + allianceAroundVillage4  == 1) {
                Intent intent = new Intent(VillageActivity.this, AroundVillage5Activity.class);
                startActivity(intent);
                finish();
            } else if (officeRank >= 157 && underControllAroundVillage3 + allianceAroundVillage3  == 8) {
                Intent intent = new Intent(VillageActivity.this, AroundVillage4Activity.class);
                startActivity(intent);
                finish();
            } else if (officeRank >= 67 && underControllAroundVillage2 + allianceAroundVillage2 == 9) {
                Intent intent = new Intent(VillageActivity.this, AroundVillage3Activity.class);
                startActivity(intent);
                finish();
            } else if (officeRank >= 5 && underControllAroundVillage + allianceAroundVillage == 22) {
                Intent intent = new Intent(VillageActivity.this, AroundVillage2Activity.class);
                startActivity(intent);
                finish();
            } else if (officeRank >= 3 && allPopulation >= 700) {
                Intent intent = new Intent(VillageActivity.this, AroundVillageActivity.class);
                startActivity(intent);
                finish();
            } else if (allPopulation >= 700 && officeRank == 2) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                .setTitle("制圧")
                .setMessage("村がとても大きくなってきて、そろそろ制圧ステージへの準備が整いそうです。" +
                        "\n" +
                        "村人数や官位の他にもいくつか条件がありますので、条件クリア目指して、これまで通りコツコツ村の運営を続けてみましょう。" +
                        "\n" +
                        "制圧の敵は強いですのでそれまでに武器を強化しておくと良いですね。")
                .setPositiveButton("OK", null).setOnDismissListener(d -> resumeEvents())
                .show();
                // Outside taps are blocked, so OK or back closes the dialog; both fire the dismiss
                // listener, which resumes events.
                dialog.setCanceledOnTouchOutside(false);
            } else if (allPopulation >= 700 && officeRank == 1) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。" +
                                "\n" +
                                "村に客殿があると朝廷からの使者がより早く来てくれるようになりますので、建てておくのも良いかもしれません。" +
                                "\n" +
                                "客殿をすでに建てている方も、複数あると効果が加算されますので、さらに建ててみるのもよいでしょう。")
                        .setPositiveButton("OK", null).setOnDismissListener(d -> resumeEvents())
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            } else if (allPopulation >= 700 && officeRank == 0) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("村人数も増えて、村がとても大きくなってきましたね。" +
                                "\n" +
                                "村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。" +
                                "\n" +
                                "官位は位を表すもので簡単に手に入るものではありません。コツコツ村の運営を続けていくことが大切です。" +
                                "\n" +
                                "武器の強化も進めておきましょう。")
                        .setPositiveButton("OK", null).setOnDismissListener(d -> resumeEvents())
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            } else if (allPopulation >= 500) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("ずいぶん村が大きくなっているようですね。制圧ステージに進むにはさらに村人を増やして、もっと村を大きくしていきましょう。" +
                        "\n" +
                        "村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。")
                        .setPositiveButton("OK", null).setOnDismissListener(d -> resumeEvents())
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            } else if (allPopulation >= 300) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("村が少しずつ大きくなっているようですので、引き続きコツコツ運営していきましょう。" +
                        "\n" +
                        "住居や長屋を多めに建てて、村人をどんどん増やしていきましょう。")
                        .setPositiveButton("OK", null).setOnDismissListener(d -> resumeEvents())
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("制圧ステージには、村人数や官位などいくつかの条件をクリアすると進むことができます。" +
                                "\n" +
                                "初めのうちは住居や長屋を多めに建てて、村人を増やすようにしてみましょう。" +
                                "\n" +
                                "コツコツ村の運営を進めていきましょう。")
                        .setPositiveButton("OK", null).setOnDismissListener(d -> resumeEvents())
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    };

	
	// 交易
	View.OnClickListener sellerListener = new View.OnClickListener() {
		// Goes straight to the merchant item screen. The seller button itself is made visible by
		// update() or onCreate from the seller preference.
		public void onClick(View v) {
			// イベントタイマーの停止
			if((timerTask != null)&&(mTimer != null)){
				// タイマーキャンセル
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;	// イベント処理中
			Intent i = new Intent(VillageActivity.this, ItemVillageActivity.class);
			startActivity(i);
			finish();
		}
	};
	// 普請ボタンクリック時のリスナー
	View.OnClickListener carpenterListener = new View.OnClickListener(){
		// Enters move mode, which putListener and VillageView.onTouchEvent read. Break mode is
		// cleared because onTouchEvent tries purchase first, then breaking, then moving, so a
		// leftover break flag would hide move taps.
		public void onClick(View v) {
			// 移動モードにする
			moving = true;
			TextView putTextView = (TextView)findViewById(R.id.putTextView);
			putTextView.setVisibility(View.VISIBLE);
			putTextView.setText("※移動したい建物をタップして！");
			// 破壊モードリセット
			breaking = false;
		}
	};
	// 破壊ボタンクリック時のリスナー
	View.OnClickListener breakListener = new View.OnClickListener(){
		// Clears any half-finished move (selected building, put and back buttons) before switching
		// to break mode, so the next tap asks to destroy instead of choosing a destination.
		public void onClick(View v) {
			// 破壊モードにする
			breaking = true;
			TextView putTextView = (TextView)findViewById(R.id.putTextView);
			putTextView.setVisibility(View.VISIBLE);
			putTextView.setText("※壊したい建物をタップして！");
			
			// ボタンをInVisible
			Button putButton = (Button)findViewById(R.id.putButton);
			// The put and back buttons belong to the move flow; hiding them stops a stale move
			// from being confirmed while in break mode.
			putButton.setVisibility(View.INVISIBLE);
			Button backButton = (Button)findViewById(R.id.backButton);
			backButton.setVisibility(View.INVISIBLE);
			
			// モードリセット
			movingBuilding = null;
			moving = false;
			
			// 再描画
			villageView.invalidate();
		}
	};
	// 建物配置ボタン
	View.OnClickListener putListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 購入する建物をクリックしたときの処理
			if((purchaseBuilding != null)&&(purchaseBuilding.get("buildingX") != null)&&(purchaseBuilding.get("buildingY") != null)){
				final int buildingX = Integer.parseInt(purchaseBuilding.get("buildingX").toString());
				final int buildingY = Integer.parseInt(purchaseBuilding.get("buildingY").toString());
				
				// すでに建ててある場合はエラー
				Map building = getBuilding(buildingX, buildingY);
				// getBuilding searches the buildings list of the map now shown, so occupancy is
				// tested only against that map.
				if((building != null)&&(building.size() != 0)){
					// エラー
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					alertDlg.setCancelable(false);
					alertDlg.setTitle(purchaseBuilding.get("item_name").toString());
					alertDlg.setMessage("この場所には建てられません。別な場所を選んでください。");
					// OK　ボタンクリック処理
					alertDlg.setNegativeButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}
					);
					// 表示
					AlertDialog alert = alertDlg.show();
					alert.setCanceledOnTouchOutside(false);
					return;
				}
				
				// 購入前の満足度判定用
				int beforeSatisfaction = myojiSengokuUserData.getSatisfactionBuildings() + 
				myojiSengokuUserData.getSatisfactionBuildings2() + 
				myojiSengokuUserData.getSatisfactionItem();

				/*--------/
				/ 建物挿入 /
				/--------*/
				// 挿入
				if(mapNo==1){
					// Which map receives the building depends only on the map currently displayed.
					myojiSengokuUserData.insertBuilding(purchaseBuilding, buildingX, buildingY);
				}else{
					myojiSengokuUserData.insertBuilding2(purchaseBuilding, buildingX, buildingY);
				}
				
				// プリファレンス
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				
				// 現在の稲保有量を取得し、価格分を差し引いてセット
				long inePoints = IneCrypt.getInePoints(VillageActivity.this);
				if(purchaseBuilding.get("item_price") != null){
					IneCrypt.setInePoints(VillageActivity.this, inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()));
				}
				
				// アイテムを使用
				myojiSengokuUserData.useItem(purchaseBuilding);
				/*--------/
				/  表示  /
				/--------*/				
				if((purchaseBuilding.get("item_price") != null)&&(Integer.parseInt(purchaseBuilding.get("item_price").toString()) != 0)){
					TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
					ineTextView.setText((inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()))+"\n稲");
				}
				/*--------/
				/  SE再生  /
				/--------*/
				// システムオーディオ取得
				AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				// Playback depends only on the music preference, which plays when it is "1", the
				// default. A failed start is logged and ignored.
				am.getRingerMode();
				if(shortSound != null){
					String music = prefs.getString("music", "1");
					if(music.equals("1")){
						try{
							shortSound.start();
							shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer shortSound) {
								}
							});
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
				/*--------/
				/ 人口取得 /
				/--------*/
				// 住人を追加する条件を満たしていた場合のみ
				if((insertResidentMyoji != null)&&(insertResidentMyoji.length() != 0)){
					// Only set when a family is waiting. Capacity is the sum over both maps.
					// Example: population 48, capacity 50, family of 3: 51 is over 50, so nobody
					// is added and the pending fields stay as they are.
					int populationCurrent = myojiSengokuUserData.getPopulation();	// 現在の人口
					int max_population = myojiSengokuUserData.getMaxPopulation();	// 現在までに作った家でできる最大人数
					max_population += myojiSengokuUserData.getMaxPopulation2();	// 現在までに作った家でできる最大人数
					
					// 最大人口を超えない場合
					if((populationCurrent + insertResidentNum) <= max_population){
						// 住人追加
						myojiSengokuUserData.insertResident(insertResidentMyoji,insertResidentNum,insertResidentKind, "0");
						
						// 著名人が加わるイベントではない場合、家の数増加に伴う住人追加
						if(comeFamousId==0){
							// A famous person's arrival writes its own history line further down,
							// so only that line is written for it.
							myojiSengokuUserData.insertVillageHistory(insertResidentMyoji+"家が村に加わりました!","16");
						}
						
						// ダイアログ
						isEvent = true;	// イベント処理中
						// isEvent holds off update() while this notice is open; its OK clears it.
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
						alertDlg.setCancelable(false);
						alertDlg.setTitle("");
						alertDlg.setMessage(insertResidentMyoji+"家が村に加わりました!");
						alertDlg.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									isEvent = false;
								}
						}
						);
						AlertDialog alert = alertDlg.show();
						alert.setCanceledOnTouchOutside(false);
						
						// 変数リセット
						insertResidentMyoji = null;
						// Clearing the pending family means a later placement won't add it a
						// second time.
						insertResidentNum = 0;
						insertResidentKind = null;
					}
				}
				
				
				// 著名人が加わる条件を満たしていた場合
				if((comeFamousId != 0)&&(comeFamousId <= 74)){
					// 著名人データの取得
					Map m = myojiSengokuData.getComeFamous(comeFamousId);
					// 住人歴史
					myojiSengokuUserData.insertVillageHistory(m.get("myoji").toString()+ m.get("namae").toString()+"が村に加わりました!","18");
					// プリファレンス保存
					ed.putInt("comeFamousId", comeFamousId);
					// Only ids 1 to 74 reach here. Saving the id lets update() offer id + 1 as the
					// next famous person, and the id is then reset so the next placement doesn't
					// repeat it.
					ed.commit();
					// リセット
					comeFamousId = 0;
				}

				// 履歴に加える
				if((purchaseBuilding.get("item_price") != null)&&(Integer.parseInt(purchaseBuilding.get("item_price").toString()) != 0)){
					// Priced placements write a point record with the new balance and a negative
					// delta under code 03, and a use-history row with the same numbers.
					pointRecordsInsert(inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()), -Integer.parseInt(purchaseBuilding.get("item_price").toString()), "03");
					myojiSengokuUserData.insertIneUseHistory("1",purchaseBuilding.get("item_name").toString(),purchaseBuilding.get("item_kind").toString(),purchaseBuilding.get("item_image").toString(), -Integer.parseInt(purchaseBuilding.get("item_price").toString()), inePoints - Integer.parseInt(purchaseBuilding.get("item_price").toString()));
				}

				// 174=南蛮寺
				if(Integer.parseInt(purchaseBuilding.get("item_id").toString())==174){
					myojiSengokuUserData.insertVillageHistory("村に南蛮寺ができました","33");
				}
				
				// 建物情報更新
				if(mapNo==1){
					// Reloading from the database makes the new building visible to getBuilding
					// and onDraw.
					buildings = myojiSengokuUserData.getBuilding();
				}else{
					buildings = myojiSengokuUserData.getBuilding2();
				}
				
				// 建物配置ボタン誤クリック防止
				Button putButton = (Button)findViewById(R.id.putButton);
				// The put button and hint are hidden so a second tap can't insert the same pending
				// building again before it is cleared.
				putButton.setVisibility(View.INVISIBLE);			
				TextView putText = (TextView)findViewById(R.id.putTextView);
				putText.setVisibility(View.INVISIBLE);
				// 購入後の満足度判定用
				int afterSartisfaction = myojiSengokuUserData.getSatisfactionBuildings() + 
					myojiSengokuUserData.getSatisfactionBuildings2() + 
					myojiSengokuUserData.getSatisfactionItem();
				// アイテムゲット
				if(beforeSatisfaction/100 == afterSartisfaction/100){
					/*--------/
					/アイテムゲットなし/
					/--------*/
					purchaseBuilding = null;
				}else if(((afterSartisfaction/100) %3 ==0)&&(afterSartisfaction/100 > prefs.getInt("satisfactionLevel", 0))||(beforeSatisfaction/100 <= (afterSartisfaction/100)-3)){
					/*--------------/
					/ アイテムゲット /
					/--------------*/
					// アイテムゲット
					final Map itemMap = myojiSengokuData.getItem(29 + ((int)(Math.random()*8)));
					myojiSengokuUserData.insertItem(itemMap);
					
					// 表示
					final Dialog resultDialog = new Dialog(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					// レイアウトを設定
					resultDialog.setContentView(R.layout.result_dialog);
					// タイトル設定
					resultDialog.setTitle(null);
					// タイトルテキストは空
					TextView titleTextView = (TextView)resultDialog.findViewById(R.id.titleTextView);
					titleTextView.setText("");
					// メッセージ
					TextView messageTextView = (TextView)resultDialog.findViewById(R.id.messageTextView);
					messageTextView.setText("村人の満足度レベルが"+afterSartisfaction/100+"に上がり、" +
							itemMap.get("item_name") +"を手に入れました！");
					// アイテム画像
					try {
						// The asset folder depends on item_kind; kinds 2 and 3 share a folder. Any
						// failure to open or decode the image is swallowed, and the dialog then
						// shows without a picture.
						String imageUrl = "";
						if(itemMap.get("item_kind").toString().equals("1")){
							imageUrl = "item/1/";
						}else if(itemMap.get("item_kind").toString().equals("2")||itemMap.get("item_kind").toString().equals("3")){
							imageUrl = "item/2/";
						}else if(itemMap.get("item_kind").toString().equals("4")){
							imageUrl = "item/4/";
						}else if(itemMap.get("item_kind").toString().equals("5")){
							imageUrl = "item/5/";
						}else if(itemMap.get("item_kind").toString().equals("6")){
							imageUrl = "item/6/";
						}
						InputStream is = getResources().getAssets().open(imageUrl + itemMap.get("item_image").toString());
						Bitmap bm = BitmapFactory.decodeStream(is);
						SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bm);
						ImageView imageView = (ImageView) resultDialog.findViewById(R.id.imageView);
						imageView.setImageBitmap(softBitmap.get());
						is.close();
					} catch (Exception e) {
					}
					
					// OKボタンの設定
					final View okButton = (View)resultDialog.findViewById(R.id.okButton);
					// リスナーをボタンに登録
					okButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							// purchaseBuilding stays set until this OK. Every event branch in
							// update() needs it to be null, so no timed event opens over this
							// dialog.
							resultDialog.dismiss();
							// 購入アイテムリセット
							purchaseBuilding = null;
						}
					});
					// 表示
					resultDialog.show();
					
					// 満足度レベル保存
					ed.putInt("satisfactionLevel", afterSartisfaction/100);
					// The saved level is what the multiple-of-3 test compares against next time,
					// so the same level can't pay out twice.
					ed.commit();
					
					// 歴史
					myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが"+afterSartisfaction/100+"に上がり、" +
							itemMap.get("item_name") +"を手に入れました！","20");
				}else{
					/*-------------------/
					/ アイテムゲットなし /
					/-------------------*/
					// ダイアログ
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					alertDlg.setTitle("満足度");
					// A level changed by fewer than 3 and not landing on a new multiple of 3 gets
					// only this notice; the saved level still moves up.
					alertDlg.setMessage("村人の満足度レベルが"+(afterSartisfaction/100)+"に上がりました！");
					// OK　ボタンクリック処理
					alertDlg.setNegativeButton(
						"OK",
						new DialogInterface.OnClickListener() {
							// As in the reward branch, the pending building is cleared only when
							// OK is tapped, which keeps timed events blocked until then.
							public void onClick(DialogInterface dialog, int which) {
								// 購入アイテムリセット
								purchaseBuilding = null;
							}
						}
					);
					// 表示
					AlertDialog alert = alertDlg.show();
					alert.setCanceledOnTouchOutside(false);
					// 満足度レベル保存
					ed.putInt("satisfactionLevel", afterSartisfaction/100);
					ed.commit();
					// 歴史
					myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが"+(afterSartisfaction/100)+"に上がりました！","20");
				}
			}else if((movingBuilding != null)&&(movingBuilding.get("buildingX") != null)&&(movingBuilding.get("buildingY") != null)){
				// 移動する建物をクリックしたときの処理
				// 初期化
				final int buildingX = Integer.parseInt(movingBuilding.get("buildingX").toString());
				final int buildingY = Integer.parseInt(movingBuilding.get("buildingY").toString());
				
				// すでに建ててある場合はエラー
				Map building = getBuilding(buildingX, buildingY);
				// The target must be free on the map now shown; getBuilding only searches that
				// map's buildings.
				if((building != null)&&(building.size() != 0)){
					// エラー
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
							VillageActivity.this, R.style.MyDialogTheme));
					alertDlg.setCancelable(false);
					alertDlg.setTitle(movingBuilding.get("item_name").toString());
					alertDlg.setMessage("この場所には移動できません。別な場所を選んでください。");
					// OK　ボタンクリック処理
					alertDlg.setNegativeButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}
					);
					// 表示
					AlertDialog alert = alertDlg.show();
					alert.setCanceledOnTouchOutside(false);
					return;
				}
				
				// 建物をDBに挿入する
				if(mapNo==1){
					// The building is inserted at its new spot before the old row is deleted.
					// mapNo, put on the row when it was selected, records which map it came from,
					// so a building can move from one map to the other.
					myojiSengokuUserData.insertBuilding(movingBuilding, buildingX, buildingY);
					// 移動元がマップ1でもマップ2でも削除できるようにする
					// 移動前の削除
					final int oldX = Integer.parseInt(movingBuilding.get("position_x").toString());
					final int oldY = Integer.parseInt(movingBuilding.get("position_y").toString());
					if(movingBuilding.get("mapNo").toString().equals("1")){
						myojiSengokuUserData.deleteBuilding(oldX, oldY);
					}else{
						myojiSengokuUserData.deleteBuilding2(oldX, oldY);
					}
				}else if(mapNo==2){
					myojiSengokuUserData.insertBuilding2(movingBuilding, buildingX, buildingY);
					
					// 移動前の削除
					final int oldX = Integer.parseInt(movingBuilding.get("position_x").toString());
					final int oldY = Integer.parseInt(movingBuilding.get("position_y").toString());
					
					// マップ1からの移動か否か
					if(movingBuilding.get("mapNo").toString().equals("1")){
						myojiSengokuUserData.deleteBuilding(oldX, oldY);
					}else{
						myojiSengokuUserData.deleteBuilding2(oldX, oldY);
					}
				}
		
				// プリファレンス
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);
				
				/*-------/
				/ SE再生 /
				/-------*/
				// システムオーディオ取得
				AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				// Same sound rule as placing: plays only when the music preference is "1".
				am.getRingerMode();
				if(shortSound != null){
					String music = prefs.getString("music", "1");
					if(music.equals("1")){
						try{
							shortSound.start();
							shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer shortSound) {
								}
							});
						}catch(Exception e){e.printStackTrace();}
					}
				}
				/*-------/
				/  表示  /
				/-------*/	
				// 建物情報更新
				movingBuilding = null;
				// Clearing movingBuilding and then reloading means onDraw stops showing a preview
				// and draws the stored building instead.
				if(mapNo==1){
					buildings = myojiSengokuUserData.getBuilding();
				}else if(mapNo==2){
					buildings = myojiSengokuUserData.getBuilding2();
				}
				
				// 建物配置ボタン誤クリック防止
				Button putButton = (Button)findViewById(R.id.putButton);
				// The put and back buttons and the hint are hidden and moving is reset, so the
				// carpenter button must be pressed again for another move.
				putButton.setVisibility(View.INVISIBLE);
				
				Button backButton = (Button)findViewById(R.id.backButton);
				backButton.setVisibility(View.INVISIBLE);
				
				TextView putText = (TextView)findViewById(R.id.putTextView);
				putText.setVisibility(View.INVISIBLE);
				
				moving = false;
				
				// 再描画
				villageView.invalidate();
			}
		}
	};
	
	// 戻るボタンリスナー
	View.OnClickListener backListener = new View.OnClickListener() {
		// Drops only the selected building. moving stays true, so the next tap picks another
		// building, which is what the restored hint asks for.
		public void onClick(View v) {
			Button putButton = (Button)findViewById(R.id.putButton);
			Button backButton = (Button)findViewById(R.id.backButton);
			TextView putTextView = (TextView)findViewById(R.id.putTextView);
			
			// 必要変数の初期化
			movingBuilding = null;

			// 表示
			putTextView.setText("※移動したい建物をタップして！");
			putButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			
			// 再描画
			villageView.invalidate();
		}
	};

	// 住人一覧表示ボタン
	View.OnClickListener residentListener = new View.OnClickListener() {
		// Stops the timer and offers the resident list (0) or the famous warrior list (1). Either
		// choice leaves this screen; cancelling resumes events.
		public void onClick(View v) {
			// イベントタイマーの停止
			if((timerTask != null)&&(mTimer != null)){
				// タイマーキャンセル
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;
			String[] name = new String[]{"村人一覧","有名武将"};
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(new ContextThemeWrapper(
					VillageActivity.this, R.style.MyDialogTheme));
			alertDlg.setTitle("村人一覧").
			setItems(name, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(mTimer != null){mTimer.cancel();}
					if(which == 0){
						Intent i = new Intent(VillageActivity.this, ResidentListActivity.class);
						startActivity(i);
						finish();
					}else if(which == 1){
						Intent i = new Intent(VillageActivity.this, FamousResidentListActivity.class);
						startActivity(i);
						finish();
					}
				}
			});
			alertDlg.setCancelable(true);
			alertDlg.setOnCancelListener(d -> resumeEvents());
			AlertDialog alert = alertDlg.create();
			alert.show();
		}
	};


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
				// Switching maps changes what getBuilding, onDraw, putListener and onTouchEvent
				// all work on, because they read buildings, mapNo and mapSize.
				mapNo = 2;
			}else{
				mapNo = 1;
			}

			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);

			//地図を変更
			if(mapNo==1){
				//村情報取得
				buildings = myojiSengokuUserData.getBuilding();
				// Sizes come from the values onCreate saved. A missing key gives 0, and with
				// mapSize 0 onDraw's loops draw no tiles.
				mapSize = prefs.getInt("mapSize",0);				
				((Button)findViewById(R.id.villageButton)).setBackgroundResource(R.drawable.tab_village1);
			}else{
				//村情報取得
				buildings = myojiSengokuUserData.getBuilding2();
				// map2Size is saved by onCreate only while item 574 is owned, which is also the
				// only case in which this button is shown.
				mapSize = prefs.getInt("map2Size",0);
				((Button)findViewById(R.id.villageButton)).setBackgroundResource(R.drawable.tab_village2);
			}

			//村表示を変更
			villageView.refreshDrawableState();
			// Redraws with the swapped buildings list and size.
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
				// Same cancel-and-null pattern as the other menu buttons, so the timer can be
				// rebuilt if the menu is cancelled.
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;

			/*
			 * Dialogを表示し、アイテムメニューを選ばせる
			 */
			final CharSequence[] item = {"所有アイテム", "商人から購入", "茶屋四郎次郎から購入","交換","村の財政記録"};
			// Menu index maps to the destination screen in order: owned items, merchant, special
			// seller, exchange, finance record.
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this,R.style.MyDialogTheme));
			alert.setTitle("アイテム").setItems(item, new DialogInterface.OnClickListener() {                         
				public void onClick(DialogInterface dialog, int which) { 
					// The timer reference is already null after the cancel above, so this guard
					// normally does nothing; a choice always finishes the activity.
					if(mTimer != null){
						mTimer.cancel();
					}
					if(which == 0){

						Intent intent = new Intent(VillageActivity.this,ItemOwnActivity.class);

						//章移動
						VillageActivity.this.startActivity(intent);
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
			}).setCancelable(true).setOnCancelListener(d -> resumeEvents());
			// Cancelling the dialog restarts the timer that was stopped before the dialog was
			// shown.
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
				timerTask.cancel();
				mTimer.cancel();
				timerTask = null;
				mTimer = null;
			}
			isEvent = true;
			// Same stop-timer, set-isEvent, start-then-finish pattern as harvestListener, here for
			// the village detail screen.
			Intent intent = new Intent(VillageActivity.this,VillageDetailActivity.class);
			//章移動
			VillageActivity.this.startActivity(intent);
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
			// Same leave pattern, for the ranking list.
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

			// Same leave pattern, for the charge screen; visitEvent also sends the player here
			// from its "charge" choice.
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
			// Same leave pattern, for the how-to-play screen.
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
			// Same leave pattern, for the bulletin board thread view.
			Intent intent = new Intent(VillageActivity.this,ThreadViewActivity.class);
			//章移動
			VillageActivity.this.startActivity(intent);
			VillageActivity.this.finish();				

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both database helpers are obtained through getInstance and opened before super.onCreate,
		// because the bitmap preload below queries building rows from them.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().
				getAssets());
		myojiSengokuDataDb =  myojiSengokuData.getReadableDatabase();

		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().
				getAssets());
		myojiSengokuUserDataDb =  myojiSengokuUserData.getReadableDatabase();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_4444 uses two bytes per pixel instead of four, which keeps the preloaded building
		// images small. Images decoded later in onDraw use the default configuration.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		//Bitmapマップセット
		List<Map> building = myojiSengokuUserData.getBuilding();
		// Only buildings on map 1 are preloaded, keyed by item_id. Any other image is decoded
		// lazily by onDraw into the same map. A failed asset open is logged and that building is
		// skipped.
		List<Map> buildingItem = myojiSengokuData.getBuildingItem(building);
		for (Map buildingItemMap : buildingItem) {
			//建物
	    	AssetManager assetManager = getResources().getAssets();
	    	InputStream is;
	    	try {
	    		is = assetManager.open("item/4/" + buildingItemMap.get("item_image").toString());

	            Bitmap buildingBitmap = BitmapFactory.decodeStream(is, null, options);
	            buildingBitmapMap.put(new Integer(buildingItemMap.get("item_id").toString()), buildingBitmap);
	            is.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
		//空き地
    	try {
    		AssetManager assetManager = getResources().getAssets();
            // The empty-ground tile is stored under key 0, which onDraw uses for every tile with
            // no building and no preview.
            InputStream is = assetManager.open("item/4/" + "0.png");

            Bitmap buildingBitmap = BitmapFactory.decodeStream(is, null, options);
            buildingBitmapMap.put(new Integer(0), buildingBitmap);
        } catch (Exception e) {
        	e.printStackTrace();
        }

	    // The activity's own setup, layout and views start only after the data and bitmaps above
	    // are ready.
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.village);

	    //Extras
	    if ((savedInstanceState == null || savedInstanceState.isEmpty()) &&
	    		getIntent().getExtras() != null) {

	    	// Extras are honoured only on a fresh start. After a restore with saved state they are
	    	// ignored, so a pending purchase or family isn't applied twice.
	    	if (getIntent().getExtras().get("purchaseBuilding") != null) {
	    		// The pending purchase arrives as a serialized Map. Its image is decoded now so
	    		// the placement preview can draw straight away.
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
	    		insertResidentNum = getIntent().getExtras().getInt("insertResidentNum");
	    	}



	    	//建物引っ越し時
	    	if (getIntent().getExtras().get("moving") != null) {
	    		// The moving and breaking flags let another screen open this one already in move
	    		// or break mode; the hint text is set further down.
	    		moving = getIntent().getExtras().getBoolean("moving");
	    	}

	    	//壊す時
	    	if (getIntent().getExtras().get("breaking") != null) {
	    		breaking = getIntent().getExtras().getBoolean("breaking");
	    	}

	    	if (getIntent().getExtras().get("comeFamousId") != null) {
	    		// A nonzero comeFamousId makes the next placement in putListener record this
	    		// famous person's arrival.
	    		comeFamousId = getIntent().getExtras().getInt("comeFamousId");
	    	}
	    }
 	    setTheme(R.style.Theme_BothScrollView);

	    try {
	    	// MediaPlayer.create returns null on failure, which the sound code checks before
	    	// calling start.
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

	    // A missing lastBootTime is 0 and is simply written now. When the stored time is more than
	    // 5 days old (2 days when spouseKind is "2") and there is room, one member is added to a
	    // family. Example: last boot 6 days ago with spouseKind "1": more than 5 days have passed,
	    // so a resident is added and lastBootTime is reset.
	    if (prefs.getLong("lastBootTime", 0) != 0) {
	    	lastBootTime = prefs.getLong("lastBootTime", 0);
	    	int maxPopulation = myojiSengokuUserData.getMaxPopulation();
	    	int maxPopulation2 = myojiSengokuUserData.getMaxPopulation2();

	    	if (lastBootTime +
	    			(5 * 24 * 60 * 60 * 1000) -
	    			(prefs.getString("spouseKind", "").
	    					equals("2") ? 3 * 24 * 60 * 60 * 1000 : 0)
	    			< System.currentTimeMillis()) {

	    		// Capacity is summed over both maps. A full village still gets lastBootTime reset
	    		// below, so it waits another full period before the next chance.
	    		if (myojiSengokuUserData.getPopulation() <
	    				(maxPopulation + maxPopulation2)) {

		    		// isEvent keeps the first timer ticks and the present check from opening over
		    		// this notice until OK clears it.
		    		isEvent = true;
	    			List<Map> resident = myojiSengokuUserData.getResident();
	    			//移住生成シャッフル
	    			String genMyoji = "";

	    			// rndRsdData is 0–9, so on 0–4 the player's own family (own_flg "1") grows,
	    			// and otherwise the family of a random resident row. If several rows have
	    			// own_flg "1", the last one wins.
	    			int rndRsdData = (int)(Math.random()*10);

	    			//自家
	    			if (rndRsdData < 5) {
	    				for (Map map : resident) {
	    					if (map.get("own_flg").equals("1")) {
	    						genMyoji = map.get("myoji").toString();
	    					}
	    				}
	    			//ランダム
	    			} else {
	    				genMyoji = ((Map)resident.get((int)(Math.random()*(resident.size())))).get("myoji").toString();
	    			}

	    			// Adds one person of kind "1" and logs history code 17 before the dialog, so
	    			// the change holds even if the dialog is never answered.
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

	    		editor.putLong("lastBootTime", System.currentTimeMillis());
				editor.commit();

	    	}
	    } else {
	    	editor.putLong("lastBootTime", System.currentTimeMillis());
			editor.commit();
	    }

		// Local default of 5 tiles per side, replaced by the saved size if there is one. The field
		// of the same name is set from this local after the growth steps below.
		int mapSize = 5;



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


	    // Each branch pairs a population floor with the largest size it may grow from, so the
	    // first branch that matches jumps straight to the size for that population, and the size
	    // never shrinks. Example: population 2000 with saved size 10 matches the 1900 branch and
	    // becomes 21; with saved size 21 no branch matches and it stays 21.
	    if (mapNo == 1) {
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

		    // Written even when unchanged, so the key exists for villageListener and later starts.
		    editor.putInt("mapSize", mapSize);
		    editor.commit();
	    }

	    //2マップOK
	    if (myojiSengokuUserData.isOwnedItem(574)) {
	    	// The second map's size depends only on population and is recomputed on every start;
	    	// for example, 52,000 people gives 30.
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
	    	// A brand-new village gets one building of item 88 at tile (2,2), so the map is never
	    	// empty. Item 88 is also the house that visitEvent offers for 2000 稲.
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
	    // buildings and mapSize must be set before the view is attached, because onMeasure and
	    // onDraw read them on the first layout pass.
	    buildings = villageBuildings;
	    VillageActivity.this.mapSize = mapSize;

	    //建て処理

	    if (purchaseBuilding != null) {
	    	this.purchaseBuilding = purchaseBuilding;
	    }

	    //Viewセット
	    LinearLayout ll =(LinearLayout)findViewById(R.id.linearLayout);
	    // -1 is MATCH_PARENT for both sides; onMeasure then forces the real map size anyway.
	    ll.addView(villageView, new ViewGroup.LayoutParams(-1,-1));

	    //官位表示
	    if (officeRank != 0) {
		    // The rank badge shows only for a nonzero rank; its colour and image follow the same
		    // rules as the rank history rows.
		    Map officeRankInfo = myojiSengokuData.getByRankInfo(officeRank);
		    String rankColor = officeRankInfo.get("color").toString();
		    ImageView officeRankImageView = (ImageView)findViewById(R.id.officeRankImageView);
		    officeRankImageView.setBackgroundColor(Color.parseColor("#" + rankColor));
		    officeRankImageView.setVisibility(View.VISIBLE);

		    TextView officeRankTextView = (TextView)findViewById(R.id.officeRankTextView);
		    // Spaces in the rank name become line breaks to fit the narrow label.
		    officeRankTextView.setText(officeRankInfo.get("name").toString().replace(" ", "\n"));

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
	    	// On the first run the battle clock starts now. If the saved battle time is more than
	    	// 15 minutes older than lastBootTime, it is moved up to lastBootTime, so the next
	    	// battle counts from the last recorded boot instead of from the old battle.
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

	    // The remaining clocks follow one pattern: a missing (0) value is seeded and saved,
	    // otherwise the saved value is used as is. Only the seed offset differs per event.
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
	    	// Three hours back against a two-hour interval makes the first hermit event due on the
	    	// first tick; reduction rates only shorten the interval.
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
	    	// Six days back against a six-day interval makes this and the next three events due as
	    	// soon as their date residue and building conditions hold.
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
	    	// Twenty-nine days back against a 30-day interval puts the first tribute about one day
	    	// away. 29L keeps the product in long, since 29 days is 2,505,600,000 ms, more than an
	    	// int can hold.
	    	taxTime = now - (29L * 24 * 60 * 60 * 1000);
	    	editor.putLong("taxTime", now - (29L * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			taxTime = prefs.getLong("taxTime", 0);


			//初期化
			if (taxTime > now) {
				// A stored value in the future, for example after the device clock moved back, is
				// pulled back in the same way, so the event can't be postponed indefinitely.
				taxTime = now - (29L * 24 * 60 * 60 * 1000);
		    	editor.putLong("taxTime", taxTime);
	    		editor.commit();

			}
	    }

	    if (prefs.getLong("taxGroupTime", 0) == 0) {
	    	// Ten days back against a 14-day interval makes the first tax group visit due four
	    	// days later.
	    	taxGroupTime = now - (10 * 24 * 60 * 60 * 1000);
	    	editor.putLong("taxGroupTime", now - (10 * 24 * 60 * 60 * 1000));
    		editor.commit();

	    } else {
			taxGroupTime = prefs.getLong("taxGroupTime", 0);
	    }

	    if (prefs.getLong("orangeTime", 0) == 0) {
	    	// Six days back against a 7-day interval: due one day later. peachTime below is seeded
	    	// the same way.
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
	    // The balance is read through IneCrypt, which every change in this class also goes
	    // through.
	    ineTextView.setText(inePoints + "\n稲");

	    TextView putTextView = (TextView)findViewById(R.id.putTextView);
	    // The hint and put button reflect whichever mode the extras restored; a pending purchase
	    // takes precedence over break and move.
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

	    // Items 186 and 187 unlock the carpenter and break buttons, which stay hidden otherwise;
	    // their listeners are attached further down either way.
	    if (myojiSengokuUserData.isOwnedItem(187)) {
	    	((ImageButton)findViewById(R.id.breakImageButton))
	    		.setVisibility(View.VISIBLE);
	    }

	    //制圧初期化
		((Button)findViewById(R.id.aroundVillageButton)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.aroundVillageButton))
			.setOnClickListener(aroundVillageListener);

		// The stage button is always shown and wired. Below rank 3 or 700 people it only gets the
		// disabled image, and its listener then shows a hint.
		if (officeRank < 3 || population < 700) {
			((Button)findViewById(R.id.aroundVillageButton))
				.setBackgroundResource(R.drawable.tab_around_village_disable);

		} else {
			// The congratulation shows once: the aroundVillage flag is saved on OK. It is also
			// skipped when another dialog already holds isEvent or a first-tier neighbour is
			// already taken.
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
		    			    	// editor is the local created near the start of onCreate and
		    			    	// captured by this listener; the flag is committed only when OK is
		    			    	// tapped.
		    			    	editor.putBoolean("aroundVillage", true);
		    					editor.commit();
		    			    }
		    			}).show();
				dialog.setCanceledOnTouchOutside(false);
			}
		}

	    //2マップ初期化
	    if (myojiSengokuUserData.isOwnedItem(574)) {
		    // Item 574 unlocks the second map: its size is computed above and this button toggles
		    // between the maps.
		    Button villageButton = (Button)findViewById(R.id.villageButton);
		    villageButton.setVisibility(View.VISIBLE);
		    ((Button)findViewById(R.id.villageButton))
		    	.setOnClickListener(villageListener);
	    }

	    // Rank 297 or above swaps the tab image even while the second-map button stays hidden.
	    if (officeRank >= 297) {
		    Button villageButton = (Button)findViewById(R.id.villageButton);
		    villageButton.setBackgroundResource(R.drawable.tab_village1);
	    }

	    //タイマー
	    timerTask = new MyTimerTask();
	    // Timer(true) runs on a daemon thread. onResume, which follows onCreate, calls startTimer,
	    // and that does nothing while both references are set, so only one timer runs.
	    mTimer = new Timer(true);
	    // The first tick comes 5 seconds after creation, then one every 5 seconds.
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
				// isEvent pauses timed events while this promotion dialog is open; close or cancel
				// clears it. The timer keeps running, so its ticks just return early.
				isEvent = true;
				final Dialog dialog = new Dialog(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
				// タイトルを非表示にする
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.other_app_dialog);
				dialog.setTitle("もっと稲刈りやイベントを楽しもう！");
				View yayoiButton = dialog.findViewById(R.id.yayoiButton);

				yayoiButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							// Taps are logged to Firebase Analytics as a SELECT_CONTENT event with
							// an item id per app before the launch attempt.
							FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VillageActivity.this);
							Bundle bundle = new Bundle();
							bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiYayoi");
							bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
							bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "VillageOtherApp");
							mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

							PackageManager pack = getPackageManager();
							// getApplicationInfo throws NameNotFoundException when the package
							// isn't installed, which sends the tap to the store page instead.
							try {
									pack.getApplicationInfo("net.myojiyurai.myojiYayoi", 0);

									Intent mainIntent = pack.
											getLaunchIntentForPackage("net.myojiyurai.myojiYayoi");
									// NEW_TASK with MULTIPLE_TASK starts the other app in its own
									// task rather than on top of this one.
									mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(mainIntent);

							} catch (PackageManager.NameNotFoundException e) {
									Uri uri = Uri.parse("market://details?id=net.myojiyurai.myojiYayoi");
					                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					                try {
					                	// On a device with no app that handles the store URI,
					                	// ActivityNotFoundException is thrown and only logged.
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
							}
					}
				});

				View heianButton = dialog.findViewById(R.id.heianButton);

				heianButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							// The entries from here on launch or open the store page the same way,
							// but without an analytics event.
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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
									// This entry falls back to a web page instead of a store page
									// when the app isn't installed.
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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
					                try {
					                	startActivity(intent);
					                } catch (ActivityNotFoundException ex) {
					                	ex.printStackTrace();
					                }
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


				dialog.setOnCancelListener(d -> isEvent = false);
				// ダイアログを表示
				dialog.show();
			}
		});


		// Present check during onCreate: the reply is expected to be a JSON array of objects with
		// presentId, message and points. An empty reply, "fail", or an event already in progress
		// skips it.
		String url = this.getText(R.string.http).toString() +
			this.getText(R.string.serverUrl).toString() +
			"/myojiSengokuWeb/presentJSON.htm?";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", prefs.getString(
				this.getText(R.string.uuid).toString(), "")));

		try {
			// The GET runs synchronously here, before onCreate returns; any network or parse error
			// is caught and logged below.
			NetworkUtil util = new NetworkUtil();
			util.doGetHttp(url, params);
			String json = util.getData();

			//データ取得
			if (json != null && json.length() != 0 && !json.equals("fail") && !isEvent) {

				//プレゼントメッセージ
				String message = "";

				// presentList and message collect every entry; only whether the list is empty and
				// the points total are used after the loop.
				List<Map> presentList = new ArrayList<Map>();
				JSONArray jsonArr = new JSONArray(json);

				int points = 0;

				for (int i = 0; i < jsonArr.length(); i++) {
					Map presentMap = new HashMap();
					presentMap.put("presentId", jsonArr.getJSONObject(i).getInt("presentId"));
					presentMap.put("message", jsonArr.getJSONObject(i).getString("message"));
					presentMap.put("points", jsonArr.getJSONObject(i).getInt("points"));
					message += jsonArr.getJSONObject(i).getString("message") + " ";

					// Each present is then confirmed with the server by applyPresent on a
					// background thread. Points are added to the balance only when that call
					// answers "success".
					points += jsonArr.getJSONObject(i).getInt("points");

					presentList.add(presentMap);

					//プレゼントPT適用
					this.applyPresent(jsonArr.getJSONObject(i));
				}

				//プレゼント処理がある場合
				if (!presentList.isEmpty()) {
				    // A nonzero total sets isEvent, so the timer doesn't open another dialog
				    // before a present dialog's OK clears it.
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
		// Same cancel-and-null as the menu buttons, so onResume can build a new timer when the
		// screen comes back.
		if(timerTask != null && mTimer != null) {
		   timerTask.cancel();
		   mTimer.cancel();
		   timerTask = null;
		   mTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// After onCreate the timer already exists and this call does nothing; after onPause it
		// builds a fresh one.
		startTimer();
	}

	private void startTimer() {
		// Creates a timer only when none exists, so repeated calls from onResume and resumeEvents
		// never stack timers.
		if(timerTask == null && mTimer == null) {
			timerTask = new MyTimerTask();
			mTimer = new Timer(true);
			mTimer.schedule(timerTask, 5000, 5000);
		}
	}

	private void resumeEvents() {
		// Called from dialog close paths that stopped the timer. The flag is cleared first so the
		// new timer's first tick, 5 seconds later, can act.
		isEvent = false;
		startTimer();


	}

    @Override
    public void onDestroy() {
        // MediaPlayer instances hold native resources until released; nulling them makes any later
        // use skip playback.
        if (shortSound != null) {
            shortSound.release();
            shortSound = null;
        }
        if (shortSoundEvent != null) {
            shortSoundEvent.release();
            shortSoundEvent = null;
        }
        if (shortSoundWin != null) {
            shortSoundWin.release();
            shortSoundWin = null;
        }
    	if(timerTask != null && mTimer != null) {
 		   timerTask.cancel();
 		   mTimer.cancel();
 		   timerTask = null;
 		   mTimer = null;
 		}

    	//リソースをクリアする
		View v = findViewById(R.id.parentLinearLayout);
        // cleanupView receives the root layout before the activity is torn down; the building
        // bitmaps are recycled afterwards.
        cleanupView(v);

        super.onDestroy();

        if (buildingBitmapMap != null) {
        	for (Map.Entry<Integer, Bitmap> bitmapMap : buildingBitmapMap.entrySet()) {
	        	Bitmap bitmap = bitmapMap.getValue();
		    	if (bitmap != null) {
		    		// A recycled bitmap can't be drawn again, so this comes after super.onDestroy,
		    		// when the view no longer draws.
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
	 * TimerTaskを継承したクラス
	 * 一定時間おきに処理を行う。
	 *
	 * The timer thread cannot touch views, so each tick posts update() to mHandler instead of
	 * calling it directly.
	 *
	 * Timer threads cannot touch views, so each tick posts update() to the main-thread handler.
	 */
	class MyTimerTask extends TimerTask {
	    @Override
	    public void run() {
			// 定期更新
			//Handlerを通してUI Threadへ処理をキューイングする
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread through mHandler; update() itself checks isEvent, so
					// ticks queued before a cancel do nothing while an event is open.
					update();
				}
			});
	    }
	}


    void update(){
        // Nothing runs while a dialog or screen change is pending. Otherwise the else-if chain
        // below is a priority list: at most one event starts per tick, and every branch also needs
        // no placement, move or destroy in progress.
        if(isEvent) return;
        long curTime = System.currentTimeMillis();

        myojiSengokuUserData.getMaxIne();
        myojiSengokuUserData.getMaxIne2();

        // Reduction percents from both maps are summed and capped at 90, so an interval never
        // drops below a tenth of its base. The imperial sum is scaled by 1.5 before capping: 40
        // becomes 60.
        int visitTimeRate = (int)(myojiSengokuUserData.getDecreaseVisit() + myojiSengokuUserData.getDecreaseVisit2());
        int imperialTimeRate = (int)((myojiSengokuUserData.getDecreaseYamato() + myojiSengokuUserData.getDecreaseYamato2()) * 1.5);
        int godTimeRate = (int)(myojiSengokuUserData.getDecreaseGod() + myojiSengokuUserData.getDecreaseGod2());
        int battleTimeRate = (int)(myojiSengokuUserData.getDecreaseBattle() + myojiSengokuUserData.getDecreaseBattle2());

        if(visitTimeRate >= 90) visitTimeRate = 90;
        if(imperialTimeRate >= 90) imperialTimeRate = 90;
        if(godTimeRate >= 90) godTimeRate = 90;
        if(battleTimeRate >= 90) battleTimeRate = 90;

        int curPopulation = myojiSengokuUserData.getPopulation();

        long lastCommingUpTime = 0;
        // A missing lastCommingUpTime is 0, which makes the revolt check due at once.
        if(settings.getLong("lastCommingUpTime", 0) != 0) lastCommingUpTime = settings.getLong("lastCommingUpTime", 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // currentDate is the local date as a yyyyMMdd integer, so a larger value always means a
        // later day.
        int currentDate = Integer.parseInt(sdf.format(new Date()));

        // Setting the stored date to currentDate - 1 makes the login bonus due on the first tick
        // of a new install; the value only has to compare lower.
        if(settings.getInt("loginBonusDate", 0) == 0){
            editor.putInt("loginBonusDate", currentDate - 1);
            editor.commit();
        }

        // Churches are looked up on map 1 first and on map 2 only when map 1 has none; the
        // missionary event needs both to be empty.
        List<Map> religionIds = myojiSengokuUserData.getChurch();
        if(religionIds == null || religionIds.size() == 0){
            religionIds = myojiSengokuUserData.getChurch2();
        }

        int officerRank = 0;
        if(settings.getInt("officeRank", 0) != 0) officerRank = settings.getInt("officeRank", 0);

        if(!settings.getBoolean("seller", false)){
            // The threshold is drawn again on every tick: (int)(r*8+2) is 2 to 9 minutes after
            // bootTime. Once shown, the seller flag keeps the button visible on later starts.
            if(settings.getLong("bootTime", 0) + (int)(Math.random() * 8 + 2) * 60000 < curTime){
                // The seller button stays hidden during a placement.
                if(purchaseBuilding == null){
                    ((ImageButton)findViewById(R.id.sellerImageButton)).setVisibility(View.VISIBLE);
                    editor.putBoolean("seller", true);
                    editor.commit();
                }
            }
        }

        // Only controlled neighbours across all six tiers count, not allies; any positive total
        // enables the tribute event.
        int controlledNationCount = myojiSengokuUserData.getUnderControllAroundVillage() + myojiSengokuUserData.getUnderControllAroundVillage2() + myojiSengokuUserData.getUnderControllAroundVillage3() + myojiSengokuUserData.getUnderControllAroundVillage4() + myojiSengokuUserData.getUnderControllAroundVillage5() + myojiSengokuUserData.getUnderControllAroundVillage6();

        long evalDialogTime = 0;
        // The review clock starts on the first tick after install, so the first review request
        // comes 30 days later.
        if(settings.getLong("evalDialogTime", 0) == 0) {
            editor.putLong("evalDialogTime", curTime);
            editor.commit();
        }

        evalDialogTime = settings.getLong("evalDialogTime", 0);

        // Building 573 is counted on both maps; any nonzero count enables the tax group event.
        int groupNumber = myojiSengokuUserData.getBuildingCount(573) + myojiSengokuUserData.getBuildingCount2(573);

        // Every 30 days after the saved evalDialogTime, the Play in-app review flow is requested.
        // isEvent is cleared when the flow completes or the request fails.
        if(evalDialogTime + 30L * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){
            isEvent = true;

            ReviewManager manager = ReviewManagerFactory.create(this);
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task2 -> {
                        isEvent = false;
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    isEvent = false;
                }
            });

            // The timestamp is saved right away, not in the callback, so a failed request isn't
            // retried on the next tick.
            editor.putLong("evalDialogTime", curTime);
            editor.commit();


        }else if(battleTime + 15 * 60 * 1000 - battleTimeRate * 15 * 60 * 1000 / 100 < curTime && purchaseBuilding == null && !moving && !breaking){
            // The 15-minute base is shortened by battleTimeRate percent: rate 40 gives 900,000 −
            // 360,000 = 540,000 ms, 9 minutes; the cap of 90 gives 90 seconds.
            isEvent = true;

            if(shortSoundEvent != null && settings.getString("music", "1").equals("1")){
                try{
                    shortSoundEvent.start();
                    shortSoundEvent.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Holding item 346 rules out the alternative battle below; the same id takes part in
            // the highest stage test in aroundVillageListener.
            List<Map> items = myojiSengokuUserData.getIncreaseItems();
            boolean fame = false;
            if(items != null){
                for(int i = 0; i < items.size(); i++){
                    int itemId = Integer.parseInt(items.get(i).get("item_id").toString());
                    if(itemId == 346){
                        fame = true;
                    }
                }
            }

            // Exactly rank 297 without item 346 gives a one-in-ten chance (Math.random()*10 < 1)
            // of ChinaBattleActivity instead of the normal battle.
            if(officerRank == 297 && fame == false && Math.random() * 10 < 1){
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("明から敵が攻めてきました").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // The timestamp is saved only when OK leaves for the event screen; the
                        // in-memory field isn't updated because this activity finishes right
                        // after. All leaving events below follow this pattern.
                        editor.putLong("battleTime", System.currentTimeMillis());
                        editor.commit();

                        Intent intent = new Intent(VillageActivity.this, ChinaBattleActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).show().setCanceledOnTouchOutside(false);
            }else {

                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村に敵が現れました").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        editor.putLong("battleTime", System.currentTimeMillis());
                        editor.commit();

                        Intent intent = new Intent(VillageActivity.this, BattleActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).show().setCanceledOnTouchOutside(false);
            }
        }else if(visitTime + 20 * 60 * 1000 - visitTimeRate * 20 * 60 * 1000 / 100 < curTime && purchaseBuilding == null && !moving && !breaking){
            // A visit stays on this screen, so its timestamp is updated here at once; the dialog
            // chain in visitEvent clears isEvent.
            isEvent = true;
            visitEvent();
            visitTime = curTime;

            editor.putLong("visitTime", curTime);
            editor.commit();
        }else if(lastCommingUpTime + 2 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){
            // Once two days have passed since lastCommingUpTime, this branch matches even below 5
            // people. Then nothing starts, but the later branches aren't reached on that tick.
            if(curPopulation >= 5){
                isEvent = true;
                revoltEvent();
                // revoltEvent backdates lastCommingUpTime when its OK is tapped, which decides
                // when the next revolt can come.
                revoltTime = curTime;
            }
        }else if(curPopulation > 100 && officerRank < 296 && imperialTime + 24 * 60 * 60 * 1000 * 14 - 24L * 60 * 60 * 1000 * 14 * imperialTimeRate / 100 < curTime && purchaseBuilding == null && !moving && !breaking){
            // Fourteen days is 1,209,600,000 ms, which still fits in an int. The subtracted part
            // starts from 24L so its product with the rate stays in long.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("朝廷から使者が来ました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("imperialTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, ImperialActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(godTime + 7200000 - 7200000 * godTimeRate / 100 < curTime && purchaseBuilding == null && !moving && !breaking){
            // 7,200,000 ms is the two-hour base, shortened by godTimeRate percent.
            isEvent = true;

            if(shortSoundEvent != null && settings.getString("music", "1").equals("1")){
                try{
                    shortSoundEvent.start();
                    shortSoundEvent.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("仙人が現れました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("godTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, GodActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);

        }else if(comeOverTime + 24 * 60 * 60 * 1000 * 14 < curTime && purchaseBuilding == null && !moving && !breaking){//渡来人
            // Fourteen-day interval with no reduction rate.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("紅毛人がやってきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("comeOverTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, ComeOverActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(curPopulation > 600 && southSeaTime + 30L * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){//南蛮人
            // 30L keeps thirty days (2,592,000,000 ms) in long arithmetic, since it exceeds the
            // int range.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("南蛮人がやってきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("southSeaTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, SouthSeaActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(curPopulation > 1100 && missionaryTime + 50L * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && (religionIds == null || religionIds.size() == 0)){//宣教師
            // Needs more than 1100 people, 50 days since the last missionary, and no church on
            // either map.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("宣教師がやってきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("missionaryTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, MissionaryActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(noTime + 15 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && myojiSengokuUserData.isOwnedItem(154) && (myojiSengokuUserData.isOwnedBuilding(149) || myojiSengokuUserData.isOwnedBuilding2(149))){
            // Needs item 154 and building 149 on at least one map.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村で能会が開かれることになりました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("noTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, NoActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(teaTime + 20 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && (myojiSengokuUserData.isOwnedBuilding(134) || myojiSengokuUserData.isOwnedBuilding(135) || myojiSengokuUserData.isOwnedBuilding(136) || myojiSengokuUserData.isOwnedBuilding(137) || myojiSengokuUserData.isOwnedBuilding(390) || myojiSengokuUserData.isOwnedBuilding(391) || myojiSengokuUserData.isOwnedBuilding(392) || myojiSengokuUserData.isOwnedBuilding(393) || myojiSengokuUserData.isOwnedBuilding(549) || myojiSengokuUserData.isOwnedBuilding(550) || myojiSengokuUserData.isOwnedBuilding(551) || myojiSengokuUserData.isOwnedBuilding(552) || myojiSengokuUserData.isOwnedBuilding2(134) || myojiSengokuUserData.isOwnedBuilding2(135) || myojiSengokuUserData.isOwnedBuilding2(136) || myojiSengokuUserData.isOwnedBuilding2(137) || myojiSengokuUserData.isOwnedBuilding2(390) || myojiSengokuUserData.isOwnedBuilding2(391) || myojiSengokuUserData.isOwnedBuilding2(392) || myojiSengokuUserData.isOwnedBuilding2(393) || myojiSengokuUserData.isOwnedBuilding2(549) || myojiSengokuUserData.isOwnedBuilding2(550) || myojiSengokuUserData.isOwnedBuilding2(551) || myojiSengokuUserData.isOwnedBuilding2(552))){
            // Any of the twelve tea building ids on either map enables the 20-day tea event.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村で茶会が開かれることになりました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("teaTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, TeaActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(festivalTime + 10 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && (myojiSengokuUserData.isOwnedBuilding(194) || myojiSengokuUserData.isOwnedBuilding(195) || myojiSengokuUserData.isOwnedBuilding2(194) || myojiSengokuUserData.isOwnedBuilding2(195))){
            // Either of buildings 194 and 195 on either map enables the 10-day festival.
            isEvent = true;

            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村で祭が開かれることになりました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("festivalTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, FestivalActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(dangoTime + 6 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && currentDate % 7 == 1 && (myojiSengokuUserData.isOwnedBuilding(260) || myojiSengokuUserData.isOwnedBuilding2(260))){
            // The yyyyMMdd integer modulo 7 decides which weekly visitor may come: residue 1
            // dango, 2 fruit, 3 well, 5 vegetable. Each also needs its six-day gap and its
            // building.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("団子屋が訪ねてきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("dangoTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, DangoActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(fruitsTime + 6 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && currentDate % 7 == 2 && (myojiSengokuUserData.isOwnedBuilding(212) || myojiSengokuUserData.isOwnedBuilding2(212))){
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村人が訪ねてきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("fruitsTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, FruitsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(wellTime + 6 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && currentDate % 7 == 3 && (myojiSengokuUserData.isOwnedBuilding(324) || myojiSengokuUserData.isOwnedBuilding2(324))){
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村人が訪ねてきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("wellTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, WellActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(vegetableTime + 6 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && currentDate % 7 == 5 && (myojiSengokuUserData.isOwnedBuilding(325) || myojiSengokuUserData.isOwnedBuilding2(325))){
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村人が訪ねてきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("vegetableTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, VegetableActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(taxTime + 30L * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && controlledNationCount > 0){//制圧国から賜与
            // Thirty-day tribute from controlled neighbours.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("制圧した国から使者が来ました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("taxTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, TaxActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(groupNumber != 0 && taxGroupTime + 14 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){//年貢組
            // Fourteen-day tax group visit while building 573 exists.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("年貢組が来ました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("taxGroupTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, TaxGroupActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(orangeTime + 7 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && (myojiSengokuUserData.isOwnedBuilding(576) || myojiSengokuUserData.isOwnedBuilding2(576))){
            // Orange and peach visits use a seven-day gap and need building 576 or 577
            // respectively.
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村人が訪ねてきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("orangeTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, OrangeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(peachTime + 7 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking && (myojiSengokuUserData.isOwnedBuilding(577) || myojiSengokuUserData.isOwnedBuilding2(577))){
            isEvent = true;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村人が訪ねてきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    editor.putLong("peachTime", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent(VillageActivity.this, PeachActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show().setCanceledOnTouchOutside(false);
        }else if(currentDate > settings.getInt("loginBonusDate", 0) && purchaseBuilding == null && !moving && !breaking){
            // Reached only when no higher-priority event is due, and at most once per date,
            // because loginBonusDate is set to today below.
            isEvent = true;
            Calendar dt = Calendar.getInstance();
            int day = dt.get(Calendar.DATE);
            // 500 稲 normally, 3000 on the 1st and 15th of the month.
            int loginBonus = 500;
            String ineComment = "ログイン特典";
            if(day == 1 || day == 15){
                loginBonus = 3000;
                ineComment = "スペシャルログイン特典";
            }

            // The balance and history are updated before the dialog shows, so the bonus holds even
            // if the dialog is never answered.
            long curIne = IneCrypt.getInePoints(VillageActivity.this);
            long newIne = curIne + loginBonus;
            IneCrypt.setInePoints(VillageActivity.this, newIne);

            editor.commit();

            myojiSengokuUserData.insertIneUseHistory("2", ineComment, "", "ine0.png", (long) loginBonus, newIne);

            TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
            ineTextView.setText(newIne + "\n稲");

            final int curDate = currentDate;
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle(ineComment).setMessage("本日の" + ineComment + loginBonus + "稲をプレゼントいたしました！").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    // After the bonus, on a date whose yyyyMMdd value is divisible by 3 and with
                    // more than 5 people, a villager visit follows and leaves the screen;
                    // otherwise events resume.
                    if(curPopulation > 5 && curDate % 3 == 0){
                        new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村人が訪ねてきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                Intent intent = new Intent(VillageActivity.this, VillagerActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show().setCanceledOnTouchOutside(false);
                    }else{
                        isEvent = false;
                    }
                }
            }).show().setCanceledOnTouchOutside(false);

            // Saved after the dialog is shown, so the next tick finds today's date and skips the
            // bonus.
            editor.putInt("loginBonusDate", Integer.parseInt(sdf.format(new Date())));
            editor.commit();

        }else if(comeFamousTime + 14 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){
            isEvent = true;
            // The preference holds the last famous person who joined; the next one offered is id +
            // 1.
            int id = settings.getInt("comeFamousId", 0);
            Map f = myojiSengokuData.getComeFamous(id + 1);
            // When getComeFamous finds no id + 1, isEvent is cleared without touching
            // comeFamousTime, so this check runs again on later ticks.
            if(f != null && f.size() != 0){
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("村に" + f.get("myoji") + f.get("namae") + "がやってきました").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        editor.putLong("comeFamousTime", System.currentTimeMillis());
                        editor.commit();

                        Intent intent = new Intent(VillageActivity.this, ComeFamousActivity.class);
                        intent.putExtra("myoji", f.get("myoji").toString());
                        intent.putExtra("namae", f.get("namae").toString());
                        intent.putExtra("comeFamousId", id + 1);
                        startActivity(intent);
                        finish();
                    }
                }).show().setCanceledOnTouchOutside(false);

                //既に来た有名人が村の履歴にあるかをチェックし、なければ追加
                for(int i = 1; i <= id; i++){
                    // Adds a history line with time 0 for each earlier famous person whose arrival
                    // line is missing.
                    Map fi = myojiSengokuData.getComeFamous(i);
                    if(!myojiSengokuUserData.isVillageHistoryExist(fi.get("myoji").toString() + fi.get("namae").toString() + "が村に加わりました!", "18")){
                        myojiSengokuUserData.insertVillageHistory(fi.get("myoji").toString() + fi.get("namae").toString() + "が村に加わりました!", "18", 0L);
                    }
                }
            }else{
                isEvent = false;
            }
        }
    }


	/**
	 * Offers a random family from the surname table. Accepting adds one person if there is room.
	 * Otherwise the player may give up, go to the charge screen, or buy a house, which switches to
	 * placement mode and leaves the family to putListener.
	 */
	void visitEvent(){
		
		SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
		if(shortSoundEvent != null && settings.getString("music", "1").equals("1")){
			try {
				shortSoundEvent.start();
				shortSoundEvent.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			        @Override
			        public void onCompletion(MediaPlayer mp) {
			        }
			    });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// rank is uniform over 1–9999: (int)(r*9999) is 0–9998, then +1. Ranks below 1000 get the
		// 大家の prefix, ranks above 5000 get 希少な, and 1000–5000 get none.
		int rank = (int)(Math.random() * 9999);
		rank++;
		String myoji = myojiSengokuData.getMyojiByRank(rank);

		String rankStr = "";
		if(rank < 1000){
			rankStr = "大家の";
		}else if(rank > 5000){
			rankStr = "希少な";
		}

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDlg
			.setCancelable(false)
			.setTitle("")
			.setMessage("隣村から"+rankStr+myoji+"家がやってきました。村に住みたいと言っています。どうしますか？")
			.setNegativeButton("断る", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AlertDialog.Builder alertDlg2 = new AlertDialog.Builder(
							new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
					alertDlg2
						.setCancelable(false)
						.setTitle("")
						.setMessage(myoji+"家はトボトボ帰っていきました")
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isEvent = false;
							}
						})
						.show()
						.setCanceledOnTouchOutside(false);
				}
			})
			.setPositiveButton("村人にする", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					// Capacity is summed over both maps, and one person is added as kind "1".
					int maxPopulation = myojiSengokuUserData.getMaxPopulation() + myojiSengokuUserData.getMaxPopulation2();
					
					if(myojiSengokuUserData.getPopulation() < maxPopulation){
						myojiSengokuUserData.insertResident(myoji, 1, "1", "0");
						
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(
								new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
						alertDlg
							.setCancelable(false)
							.setTitle("")
							.setMessage(myoji+"家が村に加わりました!")
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									isEvent = false;
								}
							})
							.show()
							.setCanceledOnTouchOutside(false);
						
						myojiSengokuUserData.insertVillageHistory(myoji+"家が村に加わりました!", "16");
					}else{
						
						final AlertDialog.Builder alertView = new AlertDialog.Builder(
								new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
						alertView.setCancelable(false)
								 .setTitle("")
								 .setMessage("住居が足りないため、村人にできません。商人が来ていますが、住居を建てますか？");
						// Each choice's dialog ends by clearing isEvent, except the charge choice,
						// which leaves the screen.
						alertView.setNegativeButton("諦める", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AlertDialog.Builder alertDlg2 = new AlertDialog.Builder(
											new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
									alertDlg2
										.setCancelable(false)
										.setTitle("")
										.setMessage(myoji+"家はトボトボ帰っていきました")
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												isEvent = false;
											}
										})
										.show()
										.setCanceledOnTouchOutside(false);
								}
							})
							.setNeutralButton("次回のために稲チャージ", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(VillageActivity.this, ChargeActivity.class);
									startActivity(intent);
									finish();
									isEvent = false;
								}
							})
							.setPositiveButton("家を建てる(2000稲)", new DialogInterface.OnClickListener() {
					
								public void onClick(DialogInterface dialog, int which) {
									
									long inePoints = IneCrypt.getInePoints(VillageActivity.this);
									
									// With fewer than 2000 稲 the player is told so, and the same
									// choice dialog is shown again from its builder.
									if(inePoints < 2000){
										AlertDialog.Builder alertDlg = new AlertDialog.Builder(
												new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
										alertDlg
											.setCancelable(false)
											.setTitle("")
											.setMessage("稲が足りません")
											.setNegativeButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													alertView.show();													
												}
											})
											.show()
											.setCanceledOnTouchOutside(false);
									}else{
										// Selecting item 88 enters placement mode; putListener
										// charges the item's own item_price. The pending family
										// fields make that placement add the family if it fits.
										purchaseBuilding = myojiSengokuData.getItem(88);
										findViewById(R.id.putTextView).setVisibility(View.VISIBLE);
										findViewById(R.id.putButton).setVisibility(View.VISIBLE);
										insertResidentMyoji = myoji;
										insertResidentNum = 1;
										insertResidentKind = "1";
										
										isEvent = false;
									}
								}
							})
							.show()
							.setCanceledOnTouchOutside(false);
					}
					
				}
			})
			.show()
			.setCanceledOnTouchOutside(false);
	
	}
	
	//反乱
	void revoltEvent(){
		
		SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
		final SharedPreferences.Editor editor = settings.edit();
		
		// A null or empty surname means no family can revolt, and the method returns without a
		// dialog.
		final String myoji = myojiSengokuUserData.getRevolutionResident();
		if(myoji == null || myoji.length() == 0) return;

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDlg
			.setCancelable(false)
			.setTitle("")
			.setMessage("村で"+myoji+"家が反乱を起こしました")
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// The history line is written on the first OK, but the balance and residents
					// change only on the second OK.
					myojiSengokuUserData.insertVillageHistory(myoji+"家が反乱を起こしました", "24");
					
					// The loss is 10–99 稲, clipped so the balance never goes below 0. With 50 稲
					// and a roll of 70, 50 − 70 isn't positive, so the loss is 50 and the balance
					// becomes 0.
					final long decreaseIPfinal = (long)(Math.random() * 90) + 10;//10から99稲減ってしまう
					final long inePoints = IneCrypt.getInePoints(VillageActivity.this);
					final long decreaseIP = inePoints - decreaseIPfinal > 0 ? decreaseIPfinal : inePoints;
					
					final int decreasePopulationF = (int)(Math.random() * 4) + 1;//1から4人減ってしまう
		    		final int myojiPopulation    = myojiSengokuUserData.getMyojiPopulation(myoji);
		    		// The population loss is 1–4 but never more than the family has.
		    		final int decreasePopulation = decreasePopulationF > myojiPopulation ? myojiPopulation : decreasePopulationF;

		    		myojiSengokuUserData.insertIneUseHistory("6", "反乱", "", "ine0.png", -decreaseIP, (inePoints-decreaseIP));
		    		
					AlertDialog.Builder alertDlg2 = new AlertDialog.Builder(
							new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
					alertDlg2
						.setCancelable(false)
						.setTitle("")
						.setMessage("反乱によって、"+decreaseIP+"稲、人口"+decreasePopulation+"人減りました")
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								isEvent = false;
								
								// Losing the whole family deletes its surname instead of leaving a
								// row with zero people.
								if(decreasePopulation == myojiPopulation){
				    				//住民が全滅
				    				myojiSengokuUserData.deleteMyoji(myoji);
				    			}else{
		    						myojiSengokuUserData.decreaseResident(myoji, decreasePopulation);
				    			}
		    					IneCrypt.setInePoints(VillageActivity.this,(inePoints - decreaseIP));
   								editor.commit();
   								TextView userView = (TextView)findViewById(R.id.ineTextView);
    		            		userView.setText(((inePoints-decreaseIP))+"\n稲");
							}
						})
						.show()
						.setCanceledOnTouchOutside(false);

					// Backdating by 155,520,000 ms against the 172,800,000 ms (two-day) check
					// leaves 17,280,000 ms, so the next revolt can come 4.8 hours later.
					editor.putLong("lastCommingUpTime", System.currentTimeMillis()-155520000L);
					editor.commit();
				
				}
			})
			.show()
			.setCanceledOnTouchOutside(false);

	}
	
	//建物取得
	Map getBuilding(int x, int y){
		
		// Linear search of the current map's buildings by position_x and position_y; returns null
		// for an empty tile. The returned row is the list entry itself, so keys that move mode
		// puts on it (mapNo, buildingX, buildingY) change that entry.
		for(Map m : buildings){
			if(Integer.parseInt(m.get("position_x").toString()) == x
			&& Integer.parseInt(m.get("position_y").toString()) == y
			){
				return m;
			}
		}
		return null;
	}

	public void applyPresent(final JSONObject jsonObject){

		// Confirms one present with the server off the UI thread, then on the UI thread credits
		// its points, writes history code 13 and shows a dialog whose OK clears isEvent.
		new AsyncTask<Void, Void, Void>() {

			// Any network or JSON error leaves result empty, so onPostExecute credits nothing.
			String result = "";
			@Override
            protected void onPreExecute() {
			}

			@Override
            protected Void doInBackground(Void... arg0) {

				try{

					String url = getText(R.string.https).toString()+getText(R.string.serverUrl).toString()+"/myojiSengokuWeb/applyPresent.htm?";
					
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					
					SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
					params.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
					params.add(new BasicNameValuePair("presentId", Integer.toString(jsonObject.getInt("presentId"))));
					
					NetworkUtil networkUtil = new NetworkUtil();
					networkUtil.doGetHttp(url, params);
					// Only the exact reply "success" counts; anything else is ignored without a
					// message.
					result = networkUtil.getData();

				} catch(Exception e){

				}
				return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	
            	try{

					//成功の場合だけサクセス
					if(this.result != null && this.result.equals("success")){
						
						// The balance is read again here, so credits from several presents
						// finishing one after another add up instead of overwriting each other.
						final long inePoints = IneCrypt.getInePoints(VillageActivity.this);
						IneCrypt.setInePoints(VillageActivity.this, (inePoints + jsonObject.getInt("points")));
						
						myojiSengokuUserData.insertIneUseHistory("13", jsonObject.getString("message"), "", "ine0.png", jsonObject.getInt("points"), (inePoints + jsonObject.getInt("points")));

		            	TextView userView = (TextView)findViewById(R.id.ineTextView);
		            	userView.setText((inePoints + jsonObject.getInt("points"))+"\n稲");

		            	AlertDialog.Builder alertDlg = new AlertDialog.Builder(
								new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));
							alertDlg
								.setCancelable(false)
								.setTitle("稲プレゼント")
								.setMessage(jsonObject.getString("message")+"で"+jsonObject.getInt("points")+"稲を獲得しました!")
								.setNegativeButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										isEvent = false;
									}
								})
								.show()
								.setCanceledOnTouchOutside(false);
					}

            	} catch(Exception e){
        			e.printStackTrace();
            	}
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Draws the map as a diamond grid of mapSize × mapSize tiles from the activity's buildings
	 * list, and turns taps into tile coordinates for the purchase, break and move modes the
	 * activity holds.
	 */
	public class VillageView extends View {
		private float mLastMotionX ;
		private float mLastMotionY ;
		private float scaledDensity;
		Paint paint;
		private float pointx;
		private float pointy;
		private SurfaceHolder holder = null;
	    private boolean mIsBeingDragged = false;
	    private int mActivePointerId = INVALID_POINTER;
	    private static final int INVALID_POINTER = -1;
	    private int adHeight;
	    private int width;
	    private int height;
	    private Context context;

		public VillageView(Context context) {
			super(context);

			// フォーカスを取得する
			this.context = context;
			setFocusable(true);
			requestFocus();

			setDrawingCacheEnabled(false);
			paint = new Paint();
			paint.setAntiAlias(true);
	        WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);
	        // density converts the 32- and 16-unit tile steps into pixels; onDraw reads it again
	        // in case it changed.
	        scaledDensity = metrics.density;
		}

		// 画面描画
		@Override
		protected void onDraw(Canvas c) {
			super.onDraw(c);

			try {
				WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				if (metrics.density != 0.0f) {
					scaledDensity = metrics.density;
				}
				int i, o;
				int sx, sy;
				int drawX, drawY;

				sx = mapSize;
				sy = mapSize;
				// Tile (o, i) lands at x = (mapSize − 1 − i + o)·32·density and y = (i +
				// o)·16·density. Example with mapSize 5 and density 2: (0,0) at (256, 0), (1,0) at
				// (320, 32), (0,1) at (192, 32).
				drawX = (int) ((mapSize - 1) * 32 * scaledDensity);
				drawY = 0;
				for (i = 0; i < sy; i++) {
					for (o = 0; o < sx; o++) {
						Bitmap bmp = null;
						// An empty tile shows the pending purchase or move preview if one is aimed
						// there, and otherwise the ground image under key 0.
						Map buildingData = getBuilding(o, i);
						if (buildingData == null) {
							// 建設中ならプレビュー
							if (purchaseBuilding != null
									&& purchaseBuilding.get("buildingX") != null
									&& purchaseBuilding.get("buildingY") != null
									&& Integer.parseInt(purchaseBuilding.get("buildingX").toString()) == o
									&& Integer.parseInt(purchaseBuilding.get("buildingY").toString()) == i) {
								// Images missing from the cache are decoded on first use and
								// stored, so later frames reuse them.
								if (buildingBitmapMap.get(new Integer(purchaseBuilding.get("item_id").toString())) != null) {
									bmp = buildingBitmapMap.get(new Integer(purchaseBuilding.get("item_id").toString()));
								} else {
									AssetManager am = getResources().getAssets();
									InputStream is;
									is = am.open("item/4/" + purchaseBuilding.get("item_image").toString());
									bmp = BitmapFactory.decodeStream(is);
									buildingBitmapMap.put(new Integer(purchaseBuilding.get("item_id").toString()), bmp);
									is.close();
								}
							// 移動中ならプレビュー
							} else if (movingBuilding != null
									&& movingBuilding.get("buildingX") != null
									&& movingBuilding.get("buildingY") != null
									&& Integer.parseInt(movingBuilding.get("buildingX").toString()) == o
									&& Integer.parseInt(movingBuilding.get("buildingY").toString()) == i) {
								if (buildingBitmapMap.get(new Integer(movingBuilding.get("item_id").toString())) != null) {
									bmp = buildingBitmapMap.get(new Integer(movingBuilding.get("item_id").toString()));
								} else {
									AssetManager am = getResources().getAssets();
									InputStream is;
									is = am.open("item/4/" + movingBuilding.get("item_image").toString());
									bmp = BitmapFactory.decodeStream(is);
									buildingBitmapMap.put(new Integer(movingBuilding.get("item_id").toString()), bmp);
									is.close();
								}
							} else {
								// 何も建っていない場合の表示
								bmp = buildingBitmapMap.get(0);
							}
						} else {
							if (buildingBitmapMap.get(new Integer(buildingData.get("item_id").toString())) != null) {
								bmp = buildingBitmapMap.get(new Integer(buildingData.get("item_id").toString()));
							} else {
								AssetManager am = getResources().getAssets();
								InputStream is;
								is = am.open("item/4/" + buildingData.get("item_image").toString());
								bmp = BitmapFactory.decodeStream(is);
								buildingBitmapMap.put(new Integer(buildingData.get("item_id").toString()), bmp);
								is.close();
							}
						}
						// Each bitmap is drawn at half its pixel size times density.
						c.drawBitmap(
								bmp,
								new Rect(0, 0, bmp.getWidth() - 1, bmp.getHeight() - 1),
								new RectF(drawX, drawY, drawX + bmp.getWidth() * scaledDensity / 2, drawY + bmp.getHeight() * scaledDensity / 2),
								paint);
						// At the end of a row, (o + mapSize·i + 1) / mapSize equals i + 1, which
						// moves the start one step left and down for the next row.
						if ((o + 1) % mapSize == 0) {
							drawX = (int) ((mapSize - 1) * 32 * scaledDensity) - (int) ((o + mapSize * i + 1) / mapSize * 32 * scaledDensity);
							drawY = (int) ((o + mapSize * i + 1) / mapSize * 16 * scaledDensity);
						} else {
							drawX += (int) (32 * scaledDensity);
							drawY += (int) (16 * scaledDensity);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: mapSize 5 and density 2 give 640 × 384 pixels, never smaller than the
			// current size. The spec is EXACTLY, so the parent's constraints are ignored.
			int width = (int) (mapSize * 64 * scaledDensity);
			int height = (int) ((mapSize + 1) * 32 * scaledDensity);
			if (width < getWidth()) {
				width = getWidth();
			}
			if (height < getHeight()) {
				height = getHeight();
			}
			super.onMeasure(
					View.MeasureSpec.makeMeasureSpec(width,
							View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height,
							View.MeasureSpec.EXACTLY));
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int sw = metrics.widthPixels;
			BothScrollView sv = (BothScrollView) VillageActivity.this.findViewById(R.id.scrollView);
			// Centres the map horizontally in the scroll view: half the view width minus half the
			// screen width.
			sv.scrollTo(villageView.getWidth() / 2 - sw / 2, 0);

		}

		/**
		 * タッチイベント
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only a finger lifted counts as a tap; every event returns true, so the view consumes
			// all touches.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pointx = event.getX() / scaledDensity;
				pointy = event.getY() / scaledDensity;

				if (purchaseBuilding != null && purchaseBuilding.size() != 0) {
					for (int i = 0; i < mapSize; i++) {
						for (int o = 0; o < mapSize; o++) {
							if (pointy > pointx * -0.5f + mapSize * 16 + 32 + o * 32
									&& pointy < pointx * -0.5f + mapSize * 16 + 32 + 32 + 32 * o) {
								if (pointy > pointx * 0.5f + 32 - 16 * mapSize + i * 32
										&& pointy < pointx * 0.5f + 32 - 16 * mapSize + 32 + i * 32) {
									// Only an empty tile becomes the purchase target. A tap on a
									// building is consumed without change.
									if (getBuilding(o, i) == null) {
										purchaseBuilding.put("buildingX", o);
										purchaseBuilding.put("buildingY", i);
										invalidate();
									}
									return true;
								}
							}
						}
					}
				} else if (breaking) {
					for (int i = 0; i < mapSize; i++) {
						for (int o = 0; o < mapSize; o++) {
							if (pointy > pointx * -0.5f + mapSize * 16 + 32 + o * 32
									&& pointy < pointx * -0.5f + mapSize * 16 + 32 + 32 + 32 * o) {
								if (pointy > pointx * 0.5f + 32 - 16 * mapSize + i * 32
										&& pointy < pointx * 0.5f + 32 - 16 * mapSize + 32 + i * 32) {
									final Map buildingData = getBuilding(o, i);
									if (buildingData != null) {
										final int position_x = o;
										final int position_y = i;
										new AlertDialog
												.Builder(new ContextThemeWrapper(VillageActivity.this,R.style.MyDialogTheme))
												.setCancelable(false)
												.setTitle(
														buildingData.get("item_name")
																.toString())
												.setMessage(
														buildingData.get("item_name")
																.toString()
																+ "を壊しますか？")
												.setNegativeButton("キャンセル", null)
												.setPositiveButton("壊す", new DialogInterface.OnClickListener(){
													public void onClick(DialogInterface dialog, int whichButton){
														// The row is deleted from whichever map is
														// displayed, then the list is reloaded and break
														// mode ends after one destruction.
														if (mapNo == 1) {
															myojiSengokuUserData.deleteBuilding(position_x, position_y);
														} else {
															myojiSengokuUserData.deleteBuilding2(position_x, position_y);
														}
														SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
														AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
														audioManager.getRingerMode();
														if (shortSound != null) {
															if (sharedPref.getString("music", "1").equals("1") ) {
																try {
																	shortSound.start();
																	shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
																		public void onCompletion(MediaPlayer arg0) {
																		}
																	});
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}

														if (mapNo == 1) {
															buildings = myojiSengokuUserData
																	.getBuilding();
														} else {
															buildings = myojiSengokuUserData
																	.getBuilding2();
														}
														breaking = false;
														TextView putTxtVw = (TextView) VillageActivity.this.findViewById(R.id.putTextView);
														putTxtVw.setVisibility(TextView.INVISIBLE);
														VillageView.this.invalidate();
													}})
												.show()
												.setCanceledOnTouchOutside(false);
									}
									return true;
								}
							}
						}
					}
				} else if (moving) {
					for (int i = 0; i < mapSize; i++) {
						for (int o = 0; o < mapSize; o++) {
							if (pointy > pointx * -0.5f + mapSize * 16 + 32 + o * 32
									&& pointy < pointx * -0.5f + mapSize * 16 + 32 + 32 + 32 * o) {
								if (pointy > pointx * 0.5f + 32 - 16 * mapSize + i * 32
										&& pointy < pointx * 0.5f + 32 - 16 * mapSize + 32 + i * 32) {
									Map buildingData = getBuilding(o, i);
									// The first tap on a building selects it. Later taps set the
									// target even on occupied tiles, and putListener rejects
									// those.
									if (buildingData != null && movingBuilding == null) {
										movingBuilding = buildingData;
										// mapNo is stored as an Integer; putListener compares its
										// string form with "1" to choose which table to delete
										// from.
										movingBuilding.put("mapNo", mapNo);
										TextView txtView = (TextView) VillageActivity.this.findViewById(R.id.putTextView);
										txtView.setText("※移動したい場所(空き地)をタップして「ここに建てる」を押してください");
										txtView.setVisibility(TextView.VISIBLE);
										Button putButton = (Button) VillageActivity.this.findViewById(R.id.putButton);
										putButton.setVisibility(Button.VISIBLE);
										Button backButton = (Button) VillageActivity.this.findViewById(R.id.backButton);
										backButton.setVisibility(Button.VISIBLE);
									} else if (movingBuilding != null) {
										movingBuilding.put("buildingX", o);
										movingBuilding.put("buildingY", i);
										invalidate();
									}
									return true;
								}
							}
						}
					}
				}
			}

			return true;
		}
		@Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();

	        // ハードウェアアクセラレータを無効にする
	        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	}

	/**
	 * The positive button opens this game's store page through a market URI; other buttons do
	 * nothing. A missing store app is only logged.
	 */
	public class EvalListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			switch(whichButton){
				case DialogInterface.BUTTON_POSITIVE:
					final Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
					break;
			}
		}
	}
}
