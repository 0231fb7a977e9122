/*
 * Runs the special-seller shop screen. A WebView loads the server page, and every link click in it
 * is intercepted and turned into a native action: starting an in-app purchase, showing a
 * description, or showing an item detail dialog. When BillingManager reports a purchase of one of
 * seven product ids, the purchase is consumed, lottery() plays a popup animation, and on its
 * finish either an item is drawn or the office rank is raised. The result is then written to the
 * user data and shown in a dialog, while the purchase details are posted to the server in the
 * background.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.network.NetworkUtil;
import net.obdefen.util.widget.CustomAnimationDrawable;

public class SpecialSellerActivity extends TemplateGameMainActivity {

    /**
     * Not read anywhere in this class; billing goes through BillingManager.
     */
    private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

	private BillingManager mBillingManager;
	/**
	 * Set to true by UpdateListener once the billing client reports that setup has finished.
	 */
	boolean isBillingManagerActive = false;

	private UpdateListener mUpdateListener;
	static final int RC_REQUEST = 10001;

    /**
     * Shared data singletons obtained in onCreate; lottery and the item dialog read item and rank
     * tables from the first and write ownership and history to the second.
     */
    MyojiSengokuData myojiSengokuData;
    MyojiSengokuUserData myojiSengokuUserData;

    private ProgressDialog progressDialog;

    /**
     * Played at the start of the lottery animation, while shortSoundWin plays after the result
     * dialog appears; both are released in onDestroy.
     */
    MediaPlayer shortSound;
    MediaPlayer shortSoundWin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_seller);

        mUpdateListener = new UpdateListener();
        // The manager calls back into UpdateListener, so purchase results arrive in
        // onPurchasesUpdated, not in this method.
        mBillingManager = new BillingManager(SpecialSellerActivity.this, mUpdateListener);


        myojiSengokuData = MyojiSengokuData.getInstance( this, getResources().getAssets() );
        myojiSengokuUserData = MyojiSengokuUserData.getInstance( this, getResources().getAssets() );

		shortSoundWin  = MediaPlayer.create(this, R.raw.correct_answer2);

		// MediaPlayer.create returns null if the resource cannot be prepared, which is why each
		// playback site checks for null first.
		shortSound = MediaPlayer.create(this, R.raw.special_seller);

    	ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The uuid is read from the inherited settings under the key held in R.string.uuid,
		// falling back to ""; format yields an encoded "uuid=..." query so the server page can
		// personalise the listing.
		parameters.add(new BasicNameValuePair("uuid", settings.getString( getText(R.string.uuid).toString(), "" )));
        String crntPar  = URLEncodedUtils.format(parameters, "UTF-8");

    	WebView myListView = (WebView) findViewById(R.id.webView);
		myListView.loadUrl(this.getText(R.string.https).toString()+this.getText(R.string.serverUrl).toString()+
                            "/myojiSengokuWeb/specialSellerAndroid.htm?"+
                            crntPar);
    	WebSettings myWebSetting =   myListView.getSettings();
   		// JavaScript is enabled because the shop page is a server-side page that the native
   		// handlers below react to.
   		myWebSetting.setJavaScriptEnabled(true);
		myListView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    	myListView.setWebViewClient(new WebViewClient() {

    		// Returning true for every URL keeps the WebView from navigating at all; each link is
    		// only a signal decoded from the URL text.
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		      if (url == null) return true;

              // Read on every click, with 0 as the default, so the purchase gate below always sees
              // the current stored rank.
              int officeRank = settings.getInt("officeRank", 0);
	    	  // Checked before every product branch, so any URL containing "get" anywhere takes
	    	  // this path.
	    	  if ( url.contains( "get" ) ) {
	    		  // The file name between the last "/" and the last "." has "get" removed; for
	    		  // example ".../get09222.htm" gives "get09222" and then "09222". The server is
	    		  // then notified through applySpecialSeller.
	    		  String itemId = url.substring( url.lastIndexOf("/")+1, url.lastIndexOf(".") ).replace("get", "");
	    		  lottery(itemId);
                  applySpecialSeller(itemId);
	    	  } else if ( url.contains( "09220.htm" ) ) {
                  // Product ids 09220 to 09224 start the Play purchase flow directly, and the
                  // reward follows later through UpdateListener.onPurchasesUpdated.
                  mBillingManager.initiatePurchaseFlow("09220", BillingClient.SkuType.INAPP);
              } else if ( url.contains( "09221.htm" ) ) {
                  mBillingManager.initiatePurchaseFlow("09221", BillingClient.SkuType.INAPP);
              } else if ( url.contains( "09222.htm" ) ) {
                  mBillingManager.initiatePurchaseFlow("09222", BillingClient.SkuType.INAPP);
              } else if ( url.contains( "09223.htm" ) ) {
                  mBillingManager.initiatePurchaseFlow("09223", BillingClient.SkuType.INAPP);
              } else if ( url.contains( "09224.htm" ) ) {
                  mBillingManager.initiatePurchaseFlow("09224", BillingClient.SkuType.INAPP);
              } else if ( url.contains( "09225.htm" ) ) {
                  // Purchase of 09225 is refused with a notice once the stored rank is 296 or
                  // more; 09226 uses 295 as its limit. A rank raise in lottery never stores more
                  // than 296.
                  if ( officeRank >= 296) {
                      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper( SpecialSellerActivity.this, R.style.MyDialogTheme));
                      // setCanceledOnTouchOutside is applied to the Dialog returned by show(), so
                      // only the OK button closes the notice.
                      builder.setTitle("お知らせ")
                              .setMessage("関白以上の官位を持っている場合、購入できません")
                              .setNegativeButton("OK", null)
                              .show()
                              .setCanceledOnTouchOutside(false);
                  } else {
                      mBillingManager.initiatePurchaseFlow("09225", BillingClient.SkuType.INAPP);
                  }
              } else if ( url.contains( "09226.htm" ) ) {
                  if ( officeRank >= 295) {
                      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper( SpecialSellerActivity.this, R.style.MyDialogTheme));
                      builder.setTitle("お知らせ")
                              .setMessage("太政大臣以上の官位を持っている場合、購入できません")
                              .setNegativeButton("OK", null)
                              .show()
                              .setCanceledOnTouchOutside(false);
                  } else {
                      mBillingManager.initiatePurchaseFlow("09226", BillingClient.SkuType.INAPP);
                  }
              } else if ( url.contains( "description.htm" ) ) {
	    		  // Shows the bundled description asset in a dialog that cannot be cancelled, so
	    		  // only its OK button closes it.
	    		  final Dialog dialog = new Dialog( new ContextThemeWrapper( SpecialSellerActivity.this, R.style.MyDialogTheme) );
      		      dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
                  dialog.setContentView( R.layout.special_seller_description_dialog );
                  dialog.setCancelable( false );
                  dialog.setCanceledOnTouchOutside(false);
                  WebView webView = (WebView) dialog.findViewById( R.id.webView );
                  WebSettings webSettings = webView.getSettings();
                  webSettings.setJavaScriptEnabled(true);
                  webView.loadUrl( "file:///android_asset/html/specialSeller/description.html" );

      		      dialog.findViewById( R.id.okButton ).setOnClickListener( new View.OnClickListener() {
				      public void onClick( View v ) {
				    	  dialog.dismiss();
				      }
				  });
                  dialog.show();
	    	  } else if ( url.contains( ".png" ) ) {
	    		  // For ".../553.png" this gives "553". Integer.parseInt throws if the file name
	    		  // is not a plain integer.
	    		  String itemIdStr = url.substring( url.lastIndexOf("/")+1, url.lastIndexOf(".") );
				  // The returned map is read through the keys item_name, item_text, item_kind and
				  // item_image.
				  Map<String,String> item = myojiSengokuData.getItem( Integer.parseInt(itemIdStr) );

		          final Dialog dialog = new Dialog( new ContextThemeWrapper( SpecialSellerActivity.this, R.style.MyDialogTheme) );
		          dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
				  dialog.setContentView( R.layout.result_dialog );
		          dialog.setCancelable( false );
                  dialog.setCanceledOnTouchOutside(false);

		          TextView titleTextView  = (TextView) dialog.findViewById( R.id.titleTextView );
		          titleTextView.setText( item.get("item_name").toString() );

		          TextView messageTextView  = (TextView) dialog.findViewById( R.id.messageTextView );
				  messageTextView.setText( item.get("item_text").toString() );

				  try {

				      // Maps item_kind to an asset folder: 1 goes to item/1/, 2 and 3 share
				      // item/2/, 4 goes to item/4/, and 5 goes to item/5/. Any other kind leaves
				      // the prefix empty, so the image is looked up at the asset root.
				      String imageFolder = "";
				      if (item.get("item_kind").toString().equals( "1" ) ) {
				          imageFolder = "item/1/";
				      } else if (item.get("item_kind").toString().equals( "2" ) || item.get("item_kind").toString().equals( "3" )) {
                          imageFolder = "item/2/";
                      } else if (item.get("item_kind").toString().equals( "4" ) ) {
                          imageFolder = "item/4/";
                      } else if (item.get("item_kind").toString().equals( "5" ) ) {
                          imageFolder = "item/5/";
                      }
                      InputStream in = getResources().getAssets().open(imageFolder+item.get("item_image").toString());
                      Bitmap bitmap = BitmapFactory.decodeStream(in);
                      // get() cannot return null here, because the local bitmap variable still
                      // holds a strong reference.
                      SoftReference softReferenceBitmap = new SoftReference(bitmap);
                      ((ImageView) dialog.findViewById(R.id.imageView)).setImageBitmap( (Bitmap) softReferenceBitmap.get() );
                      // The stream is closed only on the success path. Any failure in this block,
                      // such as a missing asset, is swallowed, and the dialog is still shown
                      // without an image.
                      in.close();
                  } catch ( Exception e ) {
                  }

				  dialog.findViewById( R.id.okButton ).setOnClickListener( new View.OnClickListener() {
					  public void onClick( View v ) {
					      dialog.dismiss();
					  }
				  });

				  dialog.show();
	    	  }
	    	  return true;
	      }
		});

    	((Button) this.findViewById( R.id.howToUseButton )).setOnClickListener( howToUseListener );

		((ImageButton) this.findViewById( R.id.menuMainImageButton)).setOnClickListener( menuMainListener );
		((ImageButton) this.findViewById( R.id.menuVillageImageButton)).setOnClickListener( menuVillageListener );
		((ImageButton) this.findViewById( R.id.menuRankingImageButton)).setOnClickListener( menuRankingListener );
		((ImageButton) this.findViewById( R.id.menuChargeImageButton)).setOnClickListener( menuChargeListener );
		((ImageButton) this.findViewById( R.id.menuHowToUseImageButton)).setOnClickListener( menuHowToUseListener );
		((ImageButton) this.findViewById( R.id.menuBbsImageButton)).setOnClickListener( menuBbsListener );

		// The description dialog opens on entry until the user presses OK once, which commits
		// firstTime as false in the inherited settings.
		if ( settings.getBoolean( "firstTime", true) == true ) {

		    final Dialog dialog1 = new Dialog( new ContextThemeWrapper( this, R.style.MyDialogTheme) );
		    dialog1.requestWindowFeature( Window.FEATURE_NO_TITLE );
		    dialog1.setContentView( R.layout.special_seller_description_dialog );
		    dialog1.setCancelable( false );
		    dialog1.setCanceledOnTouchOutside(false);

		    WebView webView1 = (WebView) dialog1.findViewById( R.id.webView );
		    webView1.getSettings().setJavaScriptEnabled(true);
		    webView1.loadUrl( "file:///android_asset/html/specialSeller/description.html" );

		    dialog1.findViewById( R.id.okButton ).setOnClickListener( new View.OnClickListener() {
			      public void onClick( View v ) {
		    	  SharedPreferences.Editor editor = settings.edit();
		    	  editor.putBoolean("firstTime", false);
		    	  // commit writes synchronously, so the flag is already stored before the dialog
		    	  // closes.
		    	  editor.commit();
			    	  dialog1.dismiss();
			      }
			  });

            dialog1.show();
		}

	}

    @Override
    protected void onDestroy() {
        // Each player is nulled after release so that any later check in this class sees null and
        // skips playback.
        if (shortSound != null) {
            shortSound.release();
            shortSound = null;
        }
        if (shortSoundWin != null) {
            shortSoundWin.release();
            shortSoundWin = null;
        }
        // destroy is called before super.onDestroy so that no billing callbacks reach the activity
        // after it is gone.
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

	/**
	 * Called both from a "get" link and from a confirmed purchase. It does nothing for ids outside
	 * the seven known products, so nothing is drawn and no popup appears.
	 */
	private void lottery(final String productId) {

        if ( !(productId.equals("09220") ||
               productId.equals("09221") ||
               productId.equals("09222") ||
               productId.equals("09223") ||
               productId.equals("09224") ||
               productId.equals("09225") ||
               productId.equals("09226")) ) {
            return;
        }

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.specialSellerFrameLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup is inflated and stacked over the seller's frame layout, then removed again in
        // onAnimationFinish.
        final FrameLayout newview = (FrameLayout) inflater.inflate(R.layout.special_seller_popup, null);
        // Swallow touches while the popup animation is shown
        newview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        frameLayout.addView(newview);

        ImageView imageView = (ImageView) newview.findViewById(R.id.imageView);
        // Each step of the reward happens in the onAnimationFinish hook, so the result is only
        // computed and stored after the animation ends.
        CustomAnimationDrawable animationDrawable = new CustomAnimationDrawable(
                (AnimationDrawable)getResources().getDrawable(R.drawable.special_seller)) {
            @Override
            public void onAnimationStart() {
                // The sound plays only while the "music" preference is "1", which is also the
                // default when the preference is unset.
                if (shortSound != null && settings.getString("music", "1").equals("1")) {
                    shortSound.start();
                    shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {}
                    });
                }
            }
            @Override
            public void onAnimationFinish() {
                // The overlay is removed first, so the touch-swallowing layer is gone before the
                // result dialog opens.
                frameLayout.removeView(newview);

                int officeRank = settings.getInt("officeRank", 0);

                // itemId is a fixed item id for 09225 and 09226, but for the draw products it
                // becomes an offset that is added to minId.
                int    itemId = 0;
                Map<String,String> item = new HashMap<String,String>();
                String rank;
                int rankUp = 0;
                int cubeNumber = 1;
                int minId = 0;
                // Items are drawn at random from [minId, minId + cubeNumber)
                if (productId.equals("09220")) {
                    // For 09220 the draw covers ids 491 to 505. The other ranges are 555–572 for
                    // 09221, 506–521 for 09222, 522–537 for 09223 and 538–552 for 09224.
                    minId = 491;
                    cubeNumber = 15;
                } else if (productId.equals("09221")) {
                    minId = 555;
                    cubeNumber = 18;
                } else if (productId.equals("09222")) {
                    minId = 506;
                    cubeNumber = 16;
                } else if (productId.equals("09223")) {
                    minId = 522;
                    cubeNumber = 16;
                } else if (productId.equals("09224")) {
                    minId = 538;
                    cubeNumber = 15;
                } else if (productId.equals("09225")) {
                    itemId = 553;
                } else if (productId.equals("09226")) {
                    itemId = 554;
                }

                if ( productId.equals("09220") ||
                     productId.equals("09221") ||
                     productId.equals("09222") ||
                     productId.equals("09223") ||
                     productId.equals("09224") ) {

                    // Up to five tries to draw something not owned yet
                    for ( int i = 0; i < 5; i++ ) {
                        // Math.random() is in [0,1), so with cubeNumber 15 the cast gives an
                        // offset from 0 to 14. If all five tries hit an owned building or item,
                        // the fifth draw is still kept.
                        itemId = (int) (Math.random() * cubeNumber);
                        if ( !myojiSengokuUserData.isOwnedBuilding( minId+itemId ) &&
                                !myojiSengokuUserData.isOwnedItem( minId+itemId ) ) {
                            break;
                        }
                    }
                    item = myojiSengokuData.getItem(minId+itemId);
                    // The drawn item is stored even if it is already owned.
                    myojiSengokuUserData.insertItem(item);
                } else {
                    item = myojiSengokuData.getItem( itemId );
                    // 09226 gives a base of 2 ranks and 09225 gives 1. A random value below 0.2,
                    // which makes rudder*5 less than 1, adds one more.
                    rankUp = 2;
                    if ( productId.equals("09225") ) {
                        rankUp = 1;
                    }
                    // One in five chance of an extra rank
                    double rudder = Math.random();
                    if ( rudder*5 < (double) 1 ) {
                        rankUp = rankUp + 1;
                    }
                    officeRank = officeRank + rankUp;

                    // The stored rank is capped at 296, and the reported raise drops by one. For
                    // example, rank 294 with 09226 and the bonus reaches 297, so the result is
                    // rank 296 with a reported raise of 2.
                    if ( officeRank >= 297) {
                        rankUp = rankUp - 1;
                        officeRank = 296;
                    }

                    // editor is the inherited preferences editor. The new rank is saved before the
                    // history entry and dialog use it.
                    editor.putInt("officeRank", officeRank);
                    editor.commit();

                    // getByRank turns the numeric rank into the rank name that is stored in the
                    // history and shown in the dialog.
                    rank = (String) myojiSengokuData.getByRank( officeRank );
                    myojiSengokuUserData.insertOfficeRankHistory( rank, officeRank );
                }
                // Every product adds this village history entry, which names the item received.
                // Rank products also add the appointment entry below.
                myojiSengokuUserData.insertVillageHistory("茶屋四郎次郎から「"+item.get("item_name").toString()+"」を入手しました", "50");

		        final Dialog dialog = new Dialog( new ContextThemeWrapper( SpecialSellerActivity.this, R.style.MyDialogTheme) );
		        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
				dialog.setContentView( R.layout.result_dialog );
		        dialog.setCancelable( false );
                dialog.setCanceledOnTouchOutside(false);

		        TextView titleTextView  = (TextView) dialog.findViewById( R.id.titleTextView );

		        if ( productId.equals("09220") ||
                     productId.equals("09221") ||
                    productId.equals("09222") ||
                    productId.equals("09223") ||
                    productId.equals("09224")
                ) {
                    titleTextView.setText( item.get("item_name").toString() + "が当たりました！" );
                    TextView messageTextView  = (TextView) dialog.findViewById( R.id.messageTextView );
                    messageTextView.setText( "" );
                } else {
                    // This recomputes the same name from the officeRank value stored above, so
                    // rank is always set in this branch.
                    rank = (String) myojiSengokuData.getByRank( officeRank );
                    titleTextView.setText( item.get("item_name").toString());

                    TextView messageTextView  = (TextView) dialog.findViewById( R.id.messageTextView );
                    // The message shows rankUp after the cap, so it reflects the actual raise
                    // rather than the drawn one.
                    messageTextView.setText( "おめでとうございます。"+"官位が"+rankUp+"上がり"+"、"+rank+"に任命されました！" );
                    myojiSengokuUserData.insertVillageHistory("「"+rank+"」に任命されました！", "13");
                }

				try {

                    // This uses the same kind-to-folder mapping and the same swallowed failures as
                    // the item detail dialog in onCreate.
                    String imageFolder = "";
					if (item.get("item_kind").toString().equals( "1" ) ) {
						imageFolder = "item/1/";
					} else if (item.get("item_kind").toString().equals( "2" ) || item.get("item_kind").toString().equals( "3" )) {
						imageFolder = "item/2/";
					} else if (item.get("item_kind").toString().equals( "4" ) ) {
                        imageFolder = "item/4/";
                    } else if (item.get("item_kind").toString().equals( "5" ) ) {
                        imageFolder = "item/5/";
                    }
					InputStream in = getResources().getAssets().open(imageFolder+item.get("item_image").toString());
					Bitmap bitmap = BitmapFactory.decodeStream(in);
			        SoftReference softReferenceBitmap = new SoftReference(bitmap);
			        ((ImageView) dialog.findViewById(R.id.imageView)).setImageBitmap( (Bitmap) softReferenceBitmap.get() );
			        in.close();
				} catch ( Exception e ) {
				}

				dialog.findViewById( R.id.okButton ).setOnClickListener( new View.OnClickListener() {
					  public void onClick( View v ) {
					      dialog.dismiss();
					  }
				});
				dialog.show();

                // The win sound starts right after the result dialog is shown, subject to the same
                // "music" preference.
                if (shortSoundWin != null && settings.getString("music", "1").equals("1")) {
                    shortSoundWin.start();
                    shortSoundWin.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {}
                    });
                }
            }
        };
        // The animation drawable is set as the background, and its start and finish hooks drive
        // the whole result sequence above.
        imageView.setBackgroundDrawable( animationDrawable );
        animationDrawable.start();

	}

	/**
	 * Dialog id 0 builds an indeterminate spinner whose title and message say that data is being
	 * fetched. Every other id falls back to the superclass result.
	 */
	protected Dialog onCreateDialog( int id ) {
	    Dialog dialog =  super.onCreateDialog(id);
	    switch ( id ) {
	    case 0:
	        progressDialog = new ProgressDialog( this );
	        progressDialog.setTitle( "通信中" );
	        progressDialog.setMessage("データ取得中・・・");
	        progressDialog.setIndeterminate( false );
	        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
	        dialog = progressDialog;
	        break;
	    }
	    return dialog;
	}

	/**
	 * Sends a GET to chargeJSON.htm with the uuid from the prefs_name preferences file. It returns
	 * NetworkUtil's data, or null if any exception is thrown.
	 */
	public String charge() {

		String url = this.getText(R.string.https).toString()+this.getText(R.string.serverUrl).toString()+"/myojiSengokuWeb/chargeJSON.htm?";
		try {
			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
			SharedPreferences settings = getSharedPreferences( this.getText( R.string.prefs_name ).toString(), Context.MODE_PRIVATE );
			parameters.add(new BasicNameValuePair("uuid", settings.getString( this.getText(R.string.uuid).toString(), "" )));

			NetworkUtil nu = new NetworkUtil();
			nu.doGetHttp(url, parameters );

			return nu.getData();
		}
		catch( Exception e )
		{
			return null;
		}
	}

	/**
	 * Sends the uuid and the product id to applySpecialSeller.htm on a worker thread, then reloads
	 * the shop page on the UI thread so the page shows the server's updated state.
	 */
	public void applySpecialSeller( final String itemId ) {
	    (new AsyncTask<Void, Void, Void>(){
	    	String result = "";

	    	@Override
	    	protected void onPreExecute() {
	    	}

	    	@Override
	    	protected Void doInBackground(Void... none) {
                final String url = SpecialSellerActivity.this.getText(R.string.https).toString()+SpecialSellerActivity.this.getText(R.string.serverUrl).toString()+"/myojiSengokuWeb/applySpecialSeller.htm?";
	    		try {
	    			ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
	    			SharedPreferences settings = getSharedPreferences( SpecialSellerActivity.this.getText( R.string.prefs_name ).toString(), Context.MODE_PRIVATE );
	    			parameters.add(new BasicNameValuePair("uuid", settings.getString( SpecialSellerActivity.this.getText(R.string.uuid).toString(), "" )));
                    parameters.add(new BasicNameValuePair("itemId", itemId ));

	    			NetworkUtil nu = new NetworkUtil();
	    			nu.doGetHttp(url, parameters );
	    			result = nu.getData();

			    } catch( Exception e ) {
			    }
			    return null;
	    	}

	    	@Override
	    	protected void onPostExecute(Void v) {

                WebView myListView = (WebView) findViewById(R.id.webView);
                myListView.reload();
	    	}
	    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
	}

    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            isBillingManagerActive = true;
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // The list is scanned from the last purchase backwards, and the break below stops
            // after the first recognised product. That means at most one purchase is rewarded per
            // callback.
            for (int i = purchases.size() - 1; i >= 0; i--) {
                Purchase curPur = purchases.get(i);
                final SharedPreferences settings = getSharedPreferences( SpecialSellerActivity.this.getText( R.string.prefs_name ).toString(), Context.MODE_PRIVATE );
                final String orderId = curPur.getOrderId();
                // Only the first SKU of each purchase is considered.
                final String productId = (String) curPur.getSkus().get(0);
                final long purchaseTime = curPur.getPurchaseTime();
                final String signedData = curPur.getOriginalJson();
                final String signature = curPur.getSignature();

                List<String> consumedProductIds = new ArrayList<String>();
                consumedProductIds.add("09220");
                consumedProductIds.add("09221");
                consumedProductIds.add("09222");
                consumedProductIds.add("09223");
                consumedProductIds.add("09224");
                consumedProductIds.add("09225");
                consumedProductIds.add("09226");

                if (consumedProductIds.contains(productId)) {
                    // Consuming the purchase lets the same one-time product be bought again. The
                    // reward is started right after the consume request, without waiting for
                    // onConsumeFinished.
                    mBillingManager.consumeAsync(curPur.getPurchaseToken());
                    lottery(productId);
                    (new AsyncTask<Void, Void, Void>(){
                String result = "";

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... none) {

                    // The POST sends the Play order id, product id, purchase time, signed JSON and
                    // signature along with the uuid and applied=1, so the server can record the
                    // purchase.
                    final String url = SpecialSellerActivity.this.getText(R.string.http).toString()+SpecialSellerActivity.this.getText(R.string.serverUrl)+"/myojiSengokuWeb/purchaseGooglePlay.htm";
                    try {

                        HttpClient client = HttpClients.createDefault();
                        HttpPost httpPost = new HttpPost(url);
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                        postParams.add(new BasicNameValuePair("uuid", settings.getString( SpecialSellerActivity.this.getText(R.string.uuid).toString(), "" )));
                        postParams.add(new BasicNameValuePair("orderId", orderId));
                        postParams.add(new BasicNameValuePair("productId", productId));
                        postParams.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
                        postParams.add(new BasicNameValuePair("signedData", signedData));
                        postParams.add(new BasicNameValuePair("signature", signature));
                        postParams.add(new BasicNameValuePair("applied", "1"));
                        try {
                            // If UTF-8 were unsupported, the request would be sent without a body;
                            // any other failure while posting is swallowed by the outer catch.
                            httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
                        } catch ( UnsupportedEncodingException e ){
                            e.printStackTrace();
                        }
                        HttpResponse response = client.execute(httpPost);
                        result = EntityUtils.toString(response.getEntity(), "UTF-8");

	    		    } catch( Exception e ) {
	    		    }
	    		    return null;
	    	}

	    	@Override
	    	protected void onPostExecute(Void v) {
                    if (result != null && result.length() != 0) {
                        if (result.equals("{\"result\":\"fail\"}")) {
                        } else {
                        }
                    }
	    	}
	    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
                    break;
                }
            }
        }
    }

    /**
     * Opens the help screen for this section, passing the name "specialSeller", and finishes this
     * activity so that Back does not return to it.
     */
    View.OnClickListener howToUseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent( SpecialSellerActivity.this, HowToUseActivity.class );
            intent.putExtra("name", "specialSeller");
            startActivity(intent);
            finish();
        }
    };
}
