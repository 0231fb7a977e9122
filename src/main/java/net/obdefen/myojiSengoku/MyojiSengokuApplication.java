/*
 * Application subclass holding app-wide public flags: premium status, ineSpeed, sale and display
 * switches. onCreate reads the stored user ID from shared preferences and, when it is non-empty,
 * asks the server for premium status. It then initializes Mobile Ads, creates the AppOpenManager
 * and fetches the settings JSON. Each network step catches its own exceptions, so a failure leaves
 * that step's fields at their current values.
 */
package net.obdefen.myojiSengoku;

import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONObject;

//アプリケーションのライフサイクル全体に関わる
public class MyojiSengokuApplication extends MultiDexApplication{
    /**
     * Set from the server's isPremium string in getUserData. It stays "0" when no user ID is
     * stored or the request or parse fails.
     */
    public String isPremium = "0"; //1有料 0は無料です。
    /**
     * Default used unless the settings JSON has an ineSpeed key.
     */
    public long ineSpeed = 8000;
    /**
     * True only when the settings chargeTimes is above 1: chargeTimes 2 gives true, while 1 or a
     * missing key leaves it false.
     */
    public boolean isSale =false;
    /**
     * Taken from the settings key showAppsWebView when present.
     */
    public boolean showAppsWebView = false;//他アプリインストール用ボタンを表示
    /**
     * Taken from the settings key showCollapsibleBannerAndroid, not showCollapsibleBanner.
     */
    public boolean showCollapsibleBanner = false;//コラプシブルバナーを表示

    // アプリ開始時と終了時を管理するオブジェクト
    private static AppOpenManager appOpenManager = null;

    //定数ID
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String ITEM_TYPE_SUBS = "subs";

    static final String SKU_PREMIUM_MONTH  = "09230";//定期購入のサービスID

    //----------------
    // アプリ内決済サポート
    private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";


    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPreferences =
                getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

        //ユーザーIDがセットされていればユーザーデータを読み込む
        if(0 != sharedPreferences.getString(getText(R.string.uuid).toString(),"").length()) {
            // Runs only when a non-empty user ID is stored, so the premium query always carries a
            // uuid.
            getUserData();
        }

        // ------------------------------------------------------
        // admob用MobileAdの初期化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The initialization result is not used; ads are set up without waiting for this
            // callback.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Held in a static field, so the instance stays reachable for the life of the process.
        appOpenManager = new AppOpenManager(this);

        //Setting
        getSettings();
    }

    public void getUserData(){
        try {
            //値の読み込み
            SharedPreferences sharedPreferences =
                    getSharedPreferences(getText(R.string.prefs_name).toString(),MODE_PRIVATE);

            // The trailing "?" lets the encoded query string be appended directly.
            String getUrl = getText(R.string.https).toString()
                    + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/isPremiumJSON.htm?";

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            //ユーザーIDの取得　ユーザー情報の追加
            params.add(new BasicNameValuePair("uuid", sharedPreferences.getString(getText(R.string.uuid).toString(),"")));
            // Form-encodes the uuid pair in UTF-8, so a stored ID of abc-1 becomes "uuid=abc-1".
            String paramsString = URLEncodedUtils.format(params, "UTF-8");//日本語のパラメータ対応

            // リクエストURLの生成
            URL url = new URL(getUrl + paramsString);
            // URLに接続
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            // Sends a ClientName header with every premium status request.
            con.setRequestProperty("ClientName", "myojiAndroid");

            InputStream in = con.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            char bff[] = new char[1024];
            int len;
            // read returns -1 at end of stream, and only the len characters filled on each pass
            // are appended.
            while((len = reader.read(bff)) >= 0){
                sb.append(bff, 0,len);
            }
            String response = sb.toString();

            //レスポンスを取得
            if (response != null && response.length() != 0 && !response.equals("fail")) {
                //Premiumの状態を取得
                JSONObject job = new JSONObject(response);
                // getString throws if the key is missing; the catch below then leaves isPremium
                // unchanged.
                this.isPremium = job.getString("isPremium");
            }
        }catch(Exception e){

        }
    }

    //Settingの取得
    private void getSettings(){

        // Fixed path on the same server base as the premium query.
        String url = getText(R.string.https).toString()
                + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/gameSettings.json";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject job;

            NetworkUtil nw = new NetworkUtil();

            // Sends a GET with an empty parameter list; the response text is then read back with
            // getData.
            nw.doGetHttp(url, params);
            //レスポンスを取得
            String responseTxt = nw.getData();

            // A null response leaves every settings field at its default.
            if (responseTxt != null ) {
                job = new JSONObject(responseTxt);

                // Each key is checked with has, so a missing key keeps that field's default.
                if(job.has("ineSpeed")) {ineSpeed = job.getLong("ineSpeed");}

                int chargeTimes = 1;
                if(job.has("chargeTimes")) {chargeTimes = job.getInt("chargeTimes");}
                if(chargeTimes > 1){
                    this.isSale = true;
                }

                if(job.has("showAppsWebView")) {showAppsWebView = job.getBoolean("showAppsWebView");}

                if(job.has("showCollapsibleBannerAndroid")) {showCollapsibleBanner = job.getBoolean("showCollapsibleBannerAndroid");}
            }
        } catch (Exception e) {
            // A parse error stops at the failing key. Fields assigned before it keep their new
            // values, and later ones keep their defaults.
            e.printStackTrace();
        }
    }
}
