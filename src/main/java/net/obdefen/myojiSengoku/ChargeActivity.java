/*
 * Shows the charge screen for the 稲 points: a WebView page lists packs, and tapping a pack link
 * starts a Google Play purchase through BillingManager. When Play reports purchases,
 * UpdateListener consumes the first recognised one, adds its points through IneCrypt, records the
 * change and posts the purchase details to the server. The charge button takes a second path: it
 * asks the server for pending payments with charge(), credits each one and acknowledges it with
 * applyCharge(). Both paths use the same product-to-points table and the isSale flag, which
 * doubles every grant, and both refresh the title text from IneCrypt after crediting.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.string.IneCrypt;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The menu listeners (menuMainListener and the rest) and pointRecordsInsert are not declared here
 * and come from TemplateGameMainActivity or its ancestors.
 */
public class ChargeActivity extends TemplateGameMainActivity {
	/**
	 * Shared user-data instance, used to write one 稲 history row for each credited pack.
	 */
	MyojiSengokuUserData myojiSengokuUserData;

    //Google Play Billing
    private BillingManager mBillingManager;
    /**
     * Receives the BillingManager callbacks. It is held in a field for as long as the manager that
     * reports to it.
     */
    private UpdateListener mUpdateListener;
    private final static String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
    static final int RC_REQUEST = 10001;
    /**
     * Starts false for each new activity instance and is set to true by UpdateListener once the
     * billing client finishes setup.
     */
    boolean isBillingManagerActive = false;

	/**
	 * Null until the first showDialog(0) makes onCreateDialog build and assign it; the charge
	 * button task dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Copied from the application object in onCreate. When true, every credited pack is doubled,
	 * e.g. 09213 gives 16000 instead of 8000.
	 */
	boolean isSale = false;//セール中

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
                
        
        setContentView(R.layout.charge);

        // Create and initialize BillingManager which talks to BillingLibrary
        mUpdateListener = new UpdateListener() ;
        // The manager is created before the page loads, so a pack link tapped on the page can
        // already call initiatePurchaseFlow; it is released in onDestroy.
        mBillingManager = new BillingManager(this, mUpdateListener);
        
        myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
        
        isSale = ((MyojiSengokuApplication)this.getApplication()).isSale;

        WebView webView = (WebView)findViewById(R.id.webView);
        
        if(isSale==true){
	        // The sale URL differs from the normal one only by the extra sale=true flag.
	        webView.loadUrl(getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/chargeAndroid.htm?omamori=true&specialSeller=true&small=true&sale=true");
        }else{
	        webView.loadUrl(getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/chargeAndroid.htm?omamori=true&specialSeller=true&small=true");
        }

        webView.getSettings().setJavaScriptEnabled(true);
    	webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	// Every link on the charge page is intercepted here. The method returns true in all
    	// branches, so the WebView never follows a link itself and the page works only as a menu.
    	webView.setWebViewClient(new WebViewClient(){
        	@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			if(url == null){
    				return true;
    			}
    			
    			String productId = "";

            	// Matching is by substring and stops at the first match. A URL containing
            	// 09213.htm sets productId to "09213", the same SKU string that the credit table
            	// in onPurchasesUpdated uses.
            	if (url.contains("09210.htm"))
                    productId = "09210";
            	else if(url.contains("09211.htm"))
            		productId = "09211";
            	else if(url.contains("09212.htm"))
            		productId = "09212";
            	else if(url.contains("09213.htm"))
            		productId = "09213";
            	else if(url.contains("09214.htm"))
            		productId = "09214";
            	else if(url.contains("09215.htm"))
            		productId = "09215";
            	else if(url.contains("09216.htm"))
            		productId = "09216";
            	else if(url.contains("09217.htm"))
            		productId = "09217";
            	else if(url.contains("09218.htm"))
            		productId = "09218";
            	else if(url.contains("09219.htm"))
            		productId = "09219";
            	
            	// An empty productId means no pack matched. The purchase result arrives later in
            	// UpdateListener.onPurchasesUpdated, not here.
            	if(!productId.isEmpty()){
            		mBillingManager.initiatePurchaseFlow(productId, "inapp");
                    return true;
            	}
            	
            	// Non-pack links open the matching activity. An unmatched URL falls through to the
            	// final return and is ignored.
            	if(url.contains("sengokuOmamori.htm")){
            		Intent intent = new Intent(ChargeActivity.this,SengokuOmamoriActivity.class);
            		ChargeActivity.this.startActivity(intent);
	     		   	return true;
            	}else if(url.contains("myojiOmamori.htm")){
            		Intent intent = new Intent(ChargeActivity.this,MyojiOmamoriActivity.class);
            		ChargeActivity.this.startActivity(intent);
	     		   	return true;
            	}else if(url.contains("kamonOmamori.htm")){
            		Intent intent = new Intent(ChargeActivity.this,KamonOmamoriActivity.class);
            		ChargeActivity.this.startActivity(intent);
	     		   	return true;
            	} else if(url.contains("specialSeller.htm")){
		   			Intent intent = new Intent(ChargeActivity.this,SpecialSellerActivity.class);
		   			ChargeActivity.this.startActivity(intent);
		   		}
            	
            	return true;
             }
        });
        
        

        SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		
		
		((TextView)findViewById(R.id.titleTextView)).setText("稲チャージ　現在"+ IneCrypt.getInePoints(ChargeActivity.this)+"稲");
    

	
		
        Button chargeButton = (Button)findViewById(R.id.chargeButton);
	    chargeButton.setOnClickListener(chargeListener);
	            
	    
		//メニューボタンの設定
	    ((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
	    ((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
	    ((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
	    ((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
	    ((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
	    ((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);
	    // Offers the three 御守 screens as a list; indexes 0, 1 and 2 open the same activities as
	    // the sengokuOmamori, myojiOmamori and kamonOmamori page links.
	    findViewById(R.id.omamoriButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {"武将御守","名字御守","家紋御守"};

				// AlertDialogを構築
				AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(ChargeActivity.this, R.style.MyDialogTheme));
				dialog.setTitle("御守")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(which==0){
					    		Intent intent = new Intent(ChargeActivity.this,SengokuOmamoriActivity.class);
					    		ChargeActivity.this.startActivity(intent);
							}else if(which==1){
					    		Intent intent = new Intent(ChargeActivity.this,MyojiOmamoriActivity.class);
					    		ChargeActivity.this.startActivity(intent);
							}else if(which==2){
					    		Intent intent = new Intent(ChargeActivity.this,KamonOmamoriActivity.class);
					    		ChargeActivity.this.startActivity(intent);
							}
						}
					}).setCancelable(true);

				// 表示
				dialog.create().show();
			}
		});

    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity goes away. The null check covers an
        // activity destroyed before onCreate created the manager.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
      super.onStart();
    }

    @Override
    public void onStop() {
      super.onStop();
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is handled: it builds the spinner dialog and stores it in progressDialog so
		// the charge task can dismiss it. Any other id returns whatever the superclass builds.
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("通信中");
			progressDialog.setMessage("データ取得中・・・");
			progressDialog.setIndeterminate(false);
			// プログレスダイアログのスタイルを指定
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//円スタイル
			dialog = progressDialog;
			break;
		}
		return dialog;
	}
    


	/**
	 * Billing callbacks; onPurchasesUpdated is where paid packs turn into points, so the order of
	 * consume, credit and report inside it matters.
	 */
	private class UpdateListener implements BillingManager.BillingUpdatesListener {
	    @Override
	    public void onBillingClientSetupFinished() {
	    	isBillingManagerActive=true;
	    }
	
	    @Override
	    public void onConsumeFinished(String token, int result) {
	    }
	
	    /**
	     * Walks the list from the end and handles at most one recognised purchase per call:
	     * unknown SKUs are skipped with continue, and the first match ends the loop with break.
	     * With [09211, X, 09210] and X unknown, only 09210 is credited.
	     */
	    @Override
	    public void onPurchasesUpdated(List<Purchase> purchases) {
	        // 末尾の購入から処理する
	        for (int index = purchases.size() - 1; index >= 0; index--) {
	        	Purchase pu = purchases.get(index);
	        	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	        	
	        	String orderId = pu.getOrderId();
	        	// Only the first SKU of each purchase is read, and the table below maps that one
	        	// SKU to one amount.
	        	String productId = pu.getSkus().get(0);
	        	long purchaseTime = pu.getPurchaseTime();
	        	String signedData = pu.getOriginalJson();
	        	String signature = pu.getSignature();
	        	
	            List<String> validSKUs = new ArrayList<>();
                validSKUs.add(("09210"));
                validSKUs.add(("09211"));
                validSKUs.add(("09212"));
                validSKUs.add(("09213"));
                validSKUs.add(("09214"));
                validSKUs.add(("09215"));
                validSKUs.add(("09216"));
                validSKUs.add(("09217"));
                validSKUs.add(("09218"));
                validSKUs.add(("09219"));
	            
	            // A purchase whose SKU is not one of the ten packs is neither consumed nor
	            // credited.
	            if(!validSKUs.contains(productId)){
	            	continue;
	            }

	            // Consuming lets the same pack be bought again. The outcome goes to
	            // onConsumeFinished, which is empty, and crediting below does not wait for it.
	            mBillingManager.consumeAsync(pu.getPurchaseToken());
	        	
	        	//ポイントの更新
	    		SharedPreferences.Editor editor = settings.edit();
	    		long inePoints = IneCrypt.getInePoints(ChargeActivity.this);
	    		
	    		

    			// Points per pack: 09218=400, 09219=830, 09210=2100, 09211=3600, 09212=6000,
    			// 09213=8000, 09214=18000, 09215=30000, 09216=55000, 09217=120000. The charge
    			// button task repeats this table, so the two copies must change together.
    			int chargeStone = 0;



                if(productId.equals("09210")){
    				chargeStone = 2100;
    			}else if(productId.equals("09211")){
    				chargeStone = 3600;
    			}else if(productId.equals("09212")){
    				chargeStone = 6000;
    			}else if(productId.equals("09213")){
    				chargeStone = 8000;
    			}else if(productId.equals("09214")){
    				chargeStone = 18000;
    			}else if(productId.equals("09215")){
    				chargeStone = 30000;
    			}else if(productId.equals("09216")){
    				chargeStone = 55000;
    			}else if(productId.equals("09217")){
    				chargeStone = 120000;
    			}else if(productId.equals("09218")){
    				chargeStone = 400;
    			}else if(productId.equals("09219")){
    				chargeStone = 830;
    			}
    			
    			// chargeStone stays 0 only for an SKU outside the table, which the validSKUs check
    			// already excludes. In a sale, with 5000 held and 09218 bought, 5800 is stored,
    			// and both the point record and the history row get 800 and the new balance.
    			if(chargeStone!=0){
    				if(isSale==true){
    					inePoints += (chargeStone*2);
    					IneCrypt.setInePoints(ChargeActivity.this, inePoints);

    					// Both records are written after IneCrypt holds the new balance and
    					// receive that post-credit total.
    					pointRecordsInsert(inePoints, (chargeStone*2), "20");//稲インサート
    					myojiSengokuUserData.insertIneUseHistory("4","チャージ"+chargeStone+"稲x2","","ine2.png",(chargeStone*2),inePoints);//稲履歴インサート

    				}else{
    					inePoints += chargeStone;
    					IneCrypt.setInePoints(ChargeActivity.this, inePoints);

    					pointRecordsInsert(inePoints, chargeStone, "20");//稲インサート
    					myojiSengokuUserData.insertIneUseHistory("4","チャージ"+chargeStone+"稲","","ine2.png",(chargeStone),inePoints);//稲履歴インサート

    				}
    			}

				editor.commit();
				
				((TextView)findViewById(R.id.titleTextView)).setText("稲チャージ　現在"+ IneCrypt.getInePoints(ChargeActivity.this)+"稲");
        	
				//購入情報を送信
				new AsyncTask<Void,Void,Void>(){
					//他のスレッド間のデータ受け渡しに利用する変数
					String result = "";
					
					@Override
				    protected void onPreExecute(){
						
					}
						
						
		        	@Override
		        	protected Void doInBackground(Void ... param){
		        		try{
		        			
		        			String requestUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/purchaseGooglePlay.htm";
		        			
							HttpClient httpClient = HttpClients.createDefault();
							HttpPost post = new HttpPost(requestUrl);
		
							List<NameValuePair> params = new ArrayList<NameValuePair>();
		
							SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
							
							// The uuid stored in preferences identifies the user; an empty string
							// is sent if none was stored.
							params.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
							params.add(new BasicNameValuePair("orderId", orderId));
							params.add(new BasicNameValuePair("productId", productId));
							params.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
							params.add(new BasicNameValuePair("signedData", signedData));
							params.add(new BasicNameValuePair("signature", signature));
							params.add(new BasicNameValuePair("applied", "1"));

				            try {
				                // The form is encoded as UTF-8. If that encoding were refused, the
				                // post would go out with no body.
				                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				            } catch (UnsupportedEncodingException ex) {
				                ex.printStackTrace();
				            }
		
				            HttpResponse response= httpClient.execute(post);
		
				            result = EntityUtils.toString(response.getEntity(),"UTF-8");
		        		}catch(Exception e){}
		
		                return null;
		        	}
		            
		        	@Override
		            protected void onPostExecute(Void data) {

		                try {
							if(result==null || result.length()==0 ){
		
							}else{
								if(result.equals("{\"result\":\"fail\"}")){
		
								}
							}
		
						} catch (Exception e) {
						}
		
		            }
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	        	
	        		
	        	//もう一回購入処理が動かないように抜けてしまう
	        	break;
	        }
	    }
	}
	/**
	 * Fetches pending payments with charge() off the UI thread while dialog 0 spins. Then, on the
	 * UI thread, it credits each returned entry and acknowledges it by paymentId.
	 */
	View.OnClickListener chargeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			//非同期でデータ受信
			new AsyncTask<Void,Void,Void>(){
				//他のスレッド間のデータ受け渡しに利用する変数
				String result = "";

				@Override
			    protected void onPreExecute(){
					// showDialog(0) goes through onCreateDialog on first use, which assigns
					// progressDialog before onPostExecute dismisses it.
					showDialog(0);
				}
					
					
	        	@Override
	        	protected Void doInBackground(Void ... param){
        		
        			try{
        				result = charge();
					
        			}catch(Exception e){};
        		
                    return null;
	        	}

	            @Override
	            protected void onPostExecute(Void data) {
            		progressDialog.dismiss();

					// charge() returns null on any failure, and a null reply leaves the points
					// untouched. An empty reply gets past this check but fails new JSONArray,
					// which the catch below swallows.
					if(result == null){
						return;
					}
			        
			        List<PaymentCheckBean> list = new ArrayList<PaymentCheckBean>();
			        
			        try {
			        	// The reply is expected as an array of objects with string fields
			        	// itemNumber and paymentId. For example,
			        	// [{"itemNumber":"09212","paymentId":"17"}] credits 6000 (12000 in a sale)
			        	// and then calls applyCharge(17).
			        	JSONArray jsonArray = new JSONArray(result);
			        	
			        	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			            SharedPreferences.Editor editor = settings.edit();

			        	// Each entry is credited and acknowledged before the next one is read. If
			        	// parsing fails partway, the entries already handled keep their points and
			        	// acknowledgements.
			        	for(int i=0;i<jsonArray.length();i++){
			        		
		        			String itemNumber = jsonArray.getJSONObject(i).getString("itemNumber");
		        			
		        			// The balance is re-read for each entry, so entries add up: two 09218
		        			// entries on 1000 give 1400, then 1800.
		        			long inePoints = IneCrypt.getInePoints(ChargeActivity.this);
		        			
		        			
		    	        	//ポイント残高増加
			    			int chargeStone = 0;

				        	
				        	if(itemNumber.equals("09210")){
				        		chargeStone = 2100;
				        	}else if(itemNumber.equals("09211")){
				        		chargeStone = 3600;
				        	}else if(itemNumber.equals("09212")){
				        		chargeStone = 6000;
				        	}else if(itemNumber.equals("09213")){
				        		chargeStone = 8000;
				        	}else if(itemNumber.equals("09214")){
				        		chargeStone = 18000;
				        	}else if(itemNumber.equals("09215")){
				        		chargeStone = 30000;
				        	}else if(itemNumber.equals("09216")){
				        		chargeStone = 55000;
				        	}else if(itemNumber.equals("09217")){
				        		chargeStone = 120000;
				        	}else if(itemNumber.equals("09218")){
				        		chargeStone = 400;
				        	}else if(itemNumber.equals("09219")){
				        		chargeStone = 830;
				        	}

    			        	if(chargeStone!=0){
				    			if(isSale==true){
									inePoints += (chargeStone*2);
									IneCrypt.setInePoints(ChargeActivity.this, inePoints);

									pointRecordsInsert(inePoints, (chargeStone*2), "20");//稲インサート
									
									myojiSengokuUserData.insertIneUseHistory("4","チャージ"+chargeStone+"稲x2","","ine2.png",(chargeStone*2),inePoints);//稲履歴インサート

				    			}else{
									inePoints += chargeStone;
									IneCrypt.setInePoints(ChargeActivity.this, inePoints);

									pointRecordsInsert(inePoints, chargeStone, "20");//稲インサート
									
									myojiSengokuUserData.insertIneUseHistory("4","チャージ"+chargeStone+"稲","","ine2.png",(chargeStone),inePoints);//稲履歴インサート

				    			}
    			        	}
	        				
			        		//裏でDB側に更新命令
			        		editor.commit();
			        		
			        		// The acknowledgement runs in its own background task and its reply is
			        		// not checked. An itemNumber outside the table still triggers it, with
			        		// no points added.
			        		applyCharge(Integer.parseInt(jsonArray.getJSONObject(i).getString("paymentId")));
 
			        	}

			        	((TextView)findViewById(R.id.titleTextView)).setText("稲チャージ　現在"+ IneCrypt.getInePoints(ChargeActivity.this)+"稲");

			        }catch (JSONException e){}
	            }
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}

	};
	

	/**
	 * Runs a blocking GET with the uuid and returns NetworkUtil's data string, or null if any
	 * exception is thrown. It must run off the UI thread, as the charge button task does.
	 */
	public String charge(){
		String requestUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/chargeJSON.htm?";
		
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();

        	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

        	params.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
			
        	NetworkUtil util = new NetworkUtil();
			util.doGetHttp(requestUrl, params);
			
			return util.getData();
            
		}catch(Exception e){}
		
		return null;
		
		
	}

	
	/**
	 * Tells the server that this paymentId has been credited, sending uuid and paymentId in a GET
	 * on a pool thread. onPostExecute is empty and exceptions are caught, so the caller learns
	 * nothing of the outcome.
	 */
	public void applyCharge(final int paymentId){
		
		new AsyncTask<Void,Void,Void>(){
			//他のスレッド間のデータ受け渡しに利用する変数
			String result = "";
			
			@Override
		    protected void onPreExecute(){
				
			}
				
				
        	@Override
        	protected Void doInBackground(Void ... param){
        		try{
        			
        			String requestUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/applyCharge.htm?";

        			List<NameValuePair> params = new ArrayList<NameValuePair>();
        	    	
        	    	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

        	    	params.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
        	    	
        	    	params.add(new BasicNameValuePair("paymentId", Integer.toString(paymentId)));
	    			
        	    	NetworkUtil util = new NetworkUtil();
        			util.doGetHttp(requestUrl, params);
        			
        			result = util.getData();
        		}catch(Exception e){}
        		
                return null;
        	}
            
        	@Override
            protected void onPostExecute(Void data) {
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		
	}

}
