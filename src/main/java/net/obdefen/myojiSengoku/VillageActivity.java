package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The village screen. It owns the periodic update and the menu actions that leave for other
 * screens. Each action stops the timer before switching.
 */
public class VillageActivity extends TemplateGameMainActivity {
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase myojiSengokuDataDb;
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuUserDataDb;
    List<Map> buildings;
    String insertResidentKind;
    int insertResidentNum;
    String insertResidentMyoji;
    long battleTime;
    long comeOverTime;
    long revoltTime;
    long orangeTime;
    long peachTime;
    long taxTime;
    long visitTime;
    long taxGroupTime;
    long comeFamousTime;
    long wellTime;
    long noTime;
    long godTime;
    long imperialTime;
    long festivalTime;
    long dangoTime;
    long fruitsTime;
    long teaTime;
    long vegetableTime;
    long missionaryTime;
    long southSeaTime;
    MediaPlayer shortSound;
    MediaPlayer shortSoundEvent;
    MediaPlayer shortSoundWin;
    VillageView villageView;
    int comeFamousId = 0;
    int mapNo = 1;
    int mapSize;

    /**
     * TimerTaskを継承したクラス
     * 一定時間おきに処理を行う。
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            //Handlerを通してUI Threadへ処理をキューイングする
            mHandler.post(new Runnable() {
                public void run() {
                    update();
                }
            });
        }
    }

    /**
     * The timer and task are created elsewhere and nulled whenever the screen leaves for an event.
     * A null check on both means no update is scheduled.
     */
    MyTimerTask timerTask = null;
    Timer mTimer = null;
    /**
     * This handler is tied to the looper of the thread that builds the activity, the UI thread.
     * Timer ticks are posted through it.
     */
    Handler mHandler = new Handler();
    /**
     * These two hold the building being placed or moved, and stay null when no placement is in
     * progress.
     */
    public Map purchaseBuilding = null;
    public Map movingBuilding = null;
    boolean moving = false;
    boolean breaking = false;
    /**
     * Bitmaps are cached by integer key so buildings can be drawn without decoding them again.
     */
    public Map<Integer, Bitmap> buildingBitmapMap = new HashMap<Integer, Bitmap>();

    /**
     * Shows a menu with the rank history and the full rank list. The update timer stays stopped
     * while a list dialog is open.
     */
    View.OnClickListener officeRankListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            isEvent = true;

            // Both the task and the timer are cleared, so the null check makes a second tap
            // harmless.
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
                    // The timer may already be null here from the cancel above; the null check
                    // keeps a menu pick from throwing.
                    if (null != mTimer) {
                        mTimer.cancel();
                    }
                    if (0 == which) {
                        // The history comes from user data and the full list from master data.
                        // Both use the same layout but different keys for the rank value.
                        final List list = myojiSengokuUserData.getOfficeRankHistory();

                        final Dialog dialog2 = new Dialog(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme));

                        dialog2.setContentView(R.layout.ine_history_dialog);
                        dialog2.setTitle("官位の記録");

                        //ListView
                        ListView lv = (ListView) dialog2.findViewById(R.id.listView);

                        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The adapter reads the list captured when the dialog opened. Changes to
                        // user data made later don't show until the dialog is reopened.
                        lv.setAdapter(new BaseAdapter() {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // A fresh row is inflated on every call instead of reusing
                                // convertView, so scrolling builds new views each time.
                                View view = layoutInflater.inflate(R.layout.office_rank_history_list, null);
                                ImageView iv = (ImageView)view.findViewById(R.id.imageView);
                                TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
                                TextView detailsTextView = (TextView)view.findViewById(R.id.descriptionTextView);

                                Map map = (Map)list.get(position);

                                int officeRank = Integer.parseInt(map.get("office_rank").toString());
                                // Ranks from 258 to 299 map to six icons, grouped by range. A rank
                                // below 258 keeps the layout's default image and only gets the
                                // background color.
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
                                // The background color comes from the rank's master record as a
                                // hex string without '#'. A bad value makes Color.parseColor
                                // throw.
                                Map officeRankMap = myojiSengokuData.getByRankInfo(officeRank);
                                iv.setBackgroundColor(Color.parseColor("#" + officeRankMap.get("color").toString()));

                                nameTextView.setText(map.get("office_rank_name").toString());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                // office_rank_date is stored as text, possibly in double form, and
                                // read as epoch milliseconds. For example, "1.5E12" formats as a
                                // date in 2017, local time.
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

                                // isEvent goes back to false only through the OK button. Closing
                                // the list dialog any other way leaves it true.
                                isEvent = false;
                            }
                        });

                        dialog2.show();

                    } else if (1 == which) {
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

                                // This list keys the rank as "rank" and the name as "name", unlike
                                // the history's "office_rank" and "office_rank_name".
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

                                isEvent = false;
                            }
                        });

                        dialog2.show();
                    }
                }
            }).setCancelable(true);
            dialog.create().show();
        }
    };

    /**
     * Opens the harvest screen and closes the village, stopping the update timer first.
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

            isEvent = true;

            // finish() closes this activity, so returning here recreates it, timers included.
            Intent intent = new Intent(VillageActivity.this, HarvestActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Opens the next conquest stage the player qualifies for. If none fits, a hint dialog is shown
     * and the activity stays open.
     */
    View.OnClickListener aroundVillageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The periodic update is stopped before leaving. Otherwise update() would keep running
            // on the handler while the next activity takes over.
            if (null != timerTask && null != mTimer) {
                timerTask.cancel();
                mTimer.cancel();
                timerTask = null;
                mTimer = null;
            }

            isEvent = true;

            // A missing officeRank preference reads as 0, the lowest rank, which gives the same
            // result as a stored 0.
            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            int officeRank = 0;
            if (0 != prefs.getInt("officeRank", 0)) {
                officeRank = prefs.getInt("officeRank", 0);
            }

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

            // The item flag is set if any entry in the list has item_id 346. A null list leaves it
            // false, and duplicate entries change nothing.
            List increaseItems = myojiSengokuUserData.getIncreaseItems();
            boolean dompiKyoMaxManufacture = false;
            if (null != increaseItems) {
                for (int i=0; i<increaseItems.size(); i++) {
                    // The item_id is stored as text and parsed here, so a non-numeric value throws
                    // NumberFormatException.
                    if (346 == Integer.parseInt(((Map)increaseItems.get(i)).get("item_id").toString())) {
                        dompiKyoMaxManufacture = true;
                    }
                }
            }

            int allPopulation = myojiSengokuUserData.getPopulation();

            // Branches are tested top down and the first match wins, so the higher stages must
            // stay ahead of the lower ones. A player who qualifies for several stages is always
            // sent to the highest one. Reordering them would route players to an earlier stage.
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
                .setPositiveButton("OK", null)
                .show();
                // Tapping outside does not close the hint; only the OK button does.
                dialog.setCanceledOnTouchOutside(false);
            } else if (allPopulation >= 700 && officeRank == 1) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。" +
                                "\n" +
                                "村に客殿があると朝廷からの使者がより早く来てくれるようになりますので、建てておくのも良いかもしれません。" +
                                "\n" +
                                "客殿をすでに建てている方も、複数あると効果が加算されますので、さらに建ててみるのもよいでしょう。")
                        .setPositiveButton("OK", null)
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
                        .setPositiveButton("OK", null)
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            } else if (allPopulation >= 500) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("ずいぶん村が大きくなっているようですね。制圧ステージに進むにはさらに村人を増やして、もっと村を大きくしていきましょう。" +
                        "\n" +
                        "村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。")
                        .setPositiveButton("OK", null)
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            } else if (allPopulation >= 300) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(VillageActivity.this, R.style.MyDialogTheme))
                        .setTitle("制圧")
                        .setMessage("村が少しずつ大きくなっているようですので、引き続きコツコツ運営していきましょう。" +
                        "\n" +
                        "住居や長屋を多めに建てて、村人をどんどん増やしていきましょう。")
                        .setPositiveButton("OK", null)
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
                        .setPositiveButton("OK", null)
                        .show();
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    };
}
