/*
 * Runs a three-step surname quiz screen: on creation it picks a surname at random from the local
 * data, asks the server for that surname's rank, and then steps through the question, the answer
 * check and the return to the village map on each press of the next button. The `scene` counter is
 * the state machine shared by these steps. `getData` must finish before an answer is judged,
 * because its reply replaces the local `rank`. A correct answer gives a random reward stored
 * through the user-data helper and enables the share buttons. A separate button opens the surname
 * in another app, or offers to install it.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.string.IneCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quiz screen; the fields below are written in onCreate, getData and onCreateDialog, and read by
 * the click listeners.
 */
public class GodActivity extends TemplateGameMainActivity {

    /**
     * Created lazily by onCreateDialog(0) and dismissed in getData's onPostExecute; showDialog
     * keeps the dialog per id, so retries reuse this one instance.
     */
    private ProgressDialog progressDialog;
    /**
     * Correct answer for the quiz. It starts as a random rank and is overwritten by the server's
     * RANK value.
     */
    int rank;
    /**
     * Current step: 1 = intro, 2 = answer entry, 3 = result shown; nextListener acts on it and
     * then increments it.
     */
    int scene;
    /**
     * Surname being asked about, looked up once from the initial random rank and sent unchanged to
     * the server and the other app.
     */
    String myoji;
    MyojiSengokuData myojiSengokuData;
    MyojiSengokuUserData myojiSengokuUserData;
    SQLiteDatabase myojiSengokuDataDb;
    SQLiteDatabase myojiSengokuUserDataDb;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Loading AsyncTask here makes its static initialization run on the UI thread before
            // getData starts a task; if the class is missing, the exception is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        setContentView(R.layout.god);

        // Scene 1 is the opening message; nothing else is shown until nextListener advances it.
        scene = 1;//開始シーン

        final Button nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextListener);

        // The master data and the user data each come from their own helper singleton; the handles
        // opened here are kept for the life of the activity.
        myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
        myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();


        //仙人画像読込
        int ran = (int) (Math.random() * 2);
        ImageView godImageView = (ImageView) findViewById(R.id.godImageView);
        // ran is 0 or 1, so about half the time the alternate image replaces the layout's default.
        if(ran < 1){
            godImageView.setImageResource(R.drawable.god2);
        }

        // 表示する苗字
        rank = (int) (Math.random() * 9999) + 1;
        // rank is 1..9999 ((int)(random*9999)+1), so the surname comes from the first 9999 ranks
        // of the local table.
        myoji = myojiSengokuData.getMyojiByRank(rank);

        final Button myojiYuraiButton = (Button) findViewById(R.id.myojiYuraiButton);
        myojiYuraiButton.setOnClickListener(myojiYuraiListener);


        // Starts the server lookup, which shows a progress dialog until the reply updates rank or
        // offers a retry.
        getData();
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
     * Each press handles the current scene and then runs the shared `scene++` at the end, giving 1
     * → 2 → 3 → exit.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(final View view) {
            final Button nextButton = (Button) findViewById(R.id.nextButton);
            if (scene == 1){
                //シーン２へ(解答入力シーン)

                final EditText answerEditText = (EditText) findViewById(R.id.answerEditText);
                answerEditText.setVisibility(View.VISIBLE);
                // Hides the soft keyboard whenever the answer field loses focus, so the result
                // text is not covered.
                answerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    // EditTextがフォーカスを失った時
                    // キーボードを非表示にする
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            InputMethodManager inputManager =
                                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });

                final Button myojiYuraiButton = (Button) findViewById(R.id.myojiYuraiButton);
                myojiYuraiButton.setVisibility(View.VISIBLE);

                // From now on the same button submits the answer, since scene is 2 on the next
                // press.
                nextButton.setText("OK");

                ((TextView) findViewById(R.id.commentsTextView)).setText(
                        "日本の家98％網羅の名字由来netでは\n「" + myoji + "」\nは全国で何番目に多い家(名字)？");

                // Reads the companion type saved in shared preferences; with the value "3" a hint
                // dialog shows the current rank as it stands at this moment.
                SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                String spouseKind = pref.getString("spouseKind", "");
                if(spouseKind.equals("3")) {
                    new AlertDialog.Builder(new ContextThemeWrapper(GodActivity.this, R.style.MyDialogTheme))
                            .setTitle("頭脳系伴侶からのヒント")
                            .setMessage(myoji + "さんは" + rank + "位って聞いたことあるよ")
                            .setNegativeButton("OK", null)
                            .show()
                            .setCanceledOnTouchOutside(false);
                }

            }else if (scene == 2){
                //シーン３へ(結果判定、報酬獲得シーン)

                EditText answerEditText = (EditText) findViewById(R.id.answerEditText);
                // Read before the field is hidden; the text is compared as typed, without
                // trimming.
                String answer = answerEditText.getText().toString();//回答
                answerEditText.setVisibility(View.GONE);

                final Button myojiYuraiButton = (Button) findViewById(R.id.myojiYuraiButton);
                myojiYuraiButton.setVisibility(View.GONE);

                nextButton.setText("村マップに戻る");

                // The returned preferences object is not used here.
                getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                // Exact string match with the decimal rank: with rank 123, only "123" wins, while
                // " 123" or "0123" lose.
                if(answer.equals(Integer.toString(rank))) {//OK
                    //景品選択
                    int r = (int)(Math.random() * 15);
                    // Current balance is read once, so both point branches add to the same
                    // starting value and log the new total in the history.
                    long inePoints = IneCrypt.getInePoints(GodActivity.this);
                    int costValue = 200;
                    String rewardItem = "";
                    if(r < 4) {
                        rewardItem = "青銅の肥料";
                        myojiSengokuUserData.insertItem(myojiSengokuData.getItem(2));
                    } else if(r < 8) {
                        rewardItem = "青銅の除草剤";
                        myojiSengokuUserData.insertItem(myojiSengokuData.getItem(6));
                    } else if(r < 11) {
                        rewardItem = "200稲";
                        costValue = 200;
                        IneCrypt.setInePoints(GodActivity.this, inePoints+costValue);
                        // The history row records the amount gained and the resulting balance,
                        // e.g. 1000 + 200 gives 1200.
                        myojiSengokuUserData.insertIneUseHistory("5", "仙人","", "ine2.png", costValue, inePoints+costValue);
                    } else if(r < 13) {
                        rewardItem = "500稲";
                        costValue = 500;
                        IneCrypt.setInePoints(GodActivity.this, inePoints+costValue);
                        myojiSengokuUserData.insertIneUseHistory("5", "仙人","", "ine2.png", costValue, inePoints+costValue);
                    } else if(r < 14) {
                        rewardItem = "鉄の刀";
                        myojiSengokuUserData.insertItem(myojiSengokuData.getItem(37));
                    } else {
                        rewardItem = "木の槍";
                        myojiSengokuUserData.insertItem(myojiSengokuData.getItem(41));
                    }

                    ((TextView) findViewById(R.id.commentsTextView)).setText("よくできたな。ご褒美に" + rewardItem + "をやろう");

                    // tableLayout.勝利時表示.START
                    TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
                    // The share table is shown only after a win, and its buttons get listeners
                    // only on this path.
                    tableLayout.setVisibility(View.VISIBLE);

                    // twitterボタン
                    final Button twitterButton = (Button) findViewById(R.id.twitterButton);
                    twitterButton.setOnClickListener(tweetListener);

                    // FBボタン
                    final Button facebookButton = (Button) findViewById(R.id.facebookButton);
                    facebookButton.setOnClickListener(facebookListener);

                    // LINEボタン
                    final Button lineButton = (Button) findViewById(R.id.lineButton);
                    lineButton.setOnClickListener(lineListener);
                    // tableLayout.勝利時表示.END

                    // 村マップメッセージ保存
                    myojiSengokuUserData.insertVillageHistory("仙人との勝負に勝利しました", "11");

                }else{//NG
                    ((TextView) findViewById(R.id.commentsTextView)).setText("残念、不正解じゃ。次回は頑張るのじゃ");
                }
            }else{
                //村マップに戻る
                Intent intent = new Intent(GodActivity.this, VillageActivity.class);
                startActivity(intent);
                finish();
            }
            scene++;
        }
    };

    /**
     * Opens the surname's entry in the separate surname app. getApplicationInfo throws
     * NameNotFoundException when that package is not installed, which leads to the store prompt.
     */
    View.OnClickListener myojiYuraiListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            PackageManager pm = getPackageManager();
            try {
                pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
                Intent intent = null;
                intent = new Intent();
                //新しいタスクとして起動する
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                //アクティビティ名を指定して実行
                if (null == myoji || myoji.length() == 0) {
                    //myojiが空のときはアプリを起動
                    intent = pm.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
                } else {
                    //myojiが空でないときは検索結果を起動
                    intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                    // The extras name the surname to show; the "eval" flag is sent as false.
                    intent.putExtra("myojiKanji", myoji);
                    intent.putExtra("eval", false);
                }
                startActivityForResult(intent, 100);

            } catch (PackageManager.NameNotFoundException e) {
                //myoji_yuraiが未インストールであればインストール確認ダイアログを表示(マーケットアクティビティにインテント発行)
                confirmMarketMyojiAndroid();
            }
        }
    };

    /**
     * Only id 0 builds a dialog, the spinner that getData shows while waiting; any other id keeps
     * the superclass result.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch(id) {
            case 0:
                progressDialog = new ProgressDialog( this ) ;
                progressDialog.setTitle(("読み込み中")) ;
                progressDialog.setMessage(("仙人が問題を考えています。しばらくお待ち下さい…")) ;
                // Spinner style with no progress value, since the request reports no progress.
                progressDialog.setIndeterminate(false) ;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
                progressDialog.setCanceledOnTouchOutside(false);
                dialog = progressDialog;
                break;
            default:
                break;
        }

        return dialog;
    }

    /**
     * Fetches the current rank for `myoji` from the server and overwrites `rank`. Failures of any
     * kind leave `result` empty or without RANK and end in a dialog that can call getData again or
     * leave for the village map.
     */
    private void getData() {
            new AsyncTask<Void, Void, Void>() {
                // Each call makes a new task, so a retry starts again from an empty result.
                String result = "";

                @Override
                protected void onPreExecute() {
                    showDialog(0);
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    // URLを指定
                    String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/mapp/searchResultJSON.htm?";
                    try {
                        //httpに送るためのパラメータを設定
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("myojiKanji", myoji));

                        // Encodes the surname as a UTF-8 form query, e.g. myojiKanji=%E7%94%B0...,
                        // so kanji survive in the URL.
                        String get_url = URLEncodedUtils.format(params, "UTF-8");

                        HttpGet httpGet = new HttpGet(url + get_url);
                        httpGet.setHeader("ClientName", "myojiAndroid");

                        //接続タイムアウトの設定（50秒）
                        HttpParams httpParams = new BasicHttpParams();
                        // Connect and read timeouts are 50000 ms each, so a dead server can keep
                        // the spinner up for up to about 50 s per phase.
                        HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
                        //データ受信タイムアウトの設定（50秒）
                        HttpConnectionParams.setSoTimeout(httpParams, 50000);
                        httpGet.setParams(httpParams);
                        HttpClient httpClient = HttpClients.createDefault();
                        HttpResponse httpResponse = httpClient.execute(httpGet);

                        // Only a 200 response fills result; any other status, or any thrown
                        // exception, is printed and leaves result as "".
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            System.out.println(result);
                        } else {
                            throw new Exception("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void _none) {
                    // Runs on the UI thread; the spinner is closed first whether or not the
                    // request worked.
                    progressDialog.dismiss();

                    try {
                        // An empty result makes this constructor throw JSONException, so a network
                        // failure ends in the catch block below.
                        JSONObject json = new JSONObject(result);

                        // A RANK whose text is empty opens the retry dialog here; a missing RANK
                        // key makes get throw and also ends in the catch block.
                        if (null == json.get("RANK") || json.get("RANK").toString().length() == 0) {
                            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(GodActivity.this, R.style.MyDialogTheme))
                                    .setCancelable(false)
                                    .setTitle("アクセスできません")
                                    .setMessage("ネットに繋がなくては問題が出せないぞ。もう一度試してみるかの？")
                                    .setNegativeButton("諦める", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(GodActivity.this, VillageActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setPositiveButton("もう一度", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry starts a fresh task, which shows the spinner
                                            // again.
                                            getData();
                                        }
                                    })
                                    .show();
                            dialog.setCanceledOnTouchOutside(false);
                        } else
                            rank = Integer.parseInt(json.get("RANK").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // The dialog is not built if the activity is already finishing, since it
                        // would have no window to attach to.
                        if (GodActivity.this.isFinishing() == false) {
                            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(GodActivity.this, R.style.MyDialogTheme))
                                    .setCancelable(false)
                                    .setTitle("アクセスできません")
                                    .setMessage("ネットに繋がなくては問題が出せないぞ。もう一度試してみるかの？")
                                    .setNegativeButton("諦める", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(GodActivity.this, VillageActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getData();
                                        }
                                    })
                                    .show();
                            dialog.setCanceledOnTouchOutside(false);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens a prefilled share page in a browser or app through a VIEW intent; any failure,
     * including no handler, is only printed.
     */
    View.OnClickListener tweetListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                // The message is URL-encoded as UTF-8 so the Japanese text and the link survive as
                // one query value.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?" + "text=" +
                        URLEncoder.encode("【戦国村を作ろう】仙人との勝負に勝利しました!! https://www.game-studio.example/landingpage/Sengoku1/ #戦国村", "utf-8")
                ));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a feed-dialog URL with the encoded description, an already-encoded link and a
     * redirect target, then opens it with a VIEW intent.
     */
    View.OnClickListener facebookListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/dialog/feed?" +
                        "app_id=" + "YOUR_FACEBOOK_APP_ID&"+
                        "display=popup&" +
                        "description=" + URLEncoder.encode("【戦国村を作ろう】仙人との勝負に勝利しました!! https://www.game-studio.example/landingpage/Sengoku1/ ", "utf-8") + "&" +
                        "link=" + "https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&" +
                        "redirect_uri=" + "https://surname-site.example"
                ));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shares through the messaging app's own URI scheme, after checking that its package is
     * installed. The outer catch covers encoding or start failures.
     */
    View.OnClickListener lineListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                PackageManager pm = getPackageManager();
                try {
                    // Throws NameNotFoundException when the app is missing; that case shows the
                    // notice below and does not start an activity.
                    pm.getApplicationInfo("jp.naver.line.android", 0);

                    getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

                    //直接LINEで送信
                    Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode("【戦国村を作ろう】仙人との勝負に勝利しました!! https://www.game-studio.example/landingpage/Sengoku1/ ", "utf-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);

                } catch (PackageManager.NameNotFoundException e) {

                    AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(GodActivity.this, R.style.MyDialogTheme))
                            .setTitle("")
                            .setMessage("LINEがインストールされていません")
                            .setPositiveButton("OK", null)
                            .show();
                    alertDialog.setCanceledOnTouchOutside(false);//ダイアログ以外をタッチしてもキャンセルされない設定
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks whether to open the store page for the surname app. The store intent is sent only on
     * "yes", and a device with no store handler only logs the exception.
     */
    private void confirmMarketMyojiAndroid() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        builder.setTitle(R.string.myoji_android_not_installed);
        builder.setMessage(R.string.myoji_android_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    GodActivity.this.startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

}
