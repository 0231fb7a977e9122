/*
 * Shows the result of sending an alliance envoy to a neighboring village, described by a
 * serializable map passed in the launching intent. The single next button drives the flow by its
 * own label. The first click rolls acceptance from the map's compatibility. The second click
 * reports and records the outcome, plays a sound and reveals share buttons. The third click either
 * grants the region-conquest reward when controlled plus allied villages reach nine, or returns to
 * the village list. The alliance field carries the roll from the first click to the second, and
 * the share listeners reuse the map's myoji.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Map;

public class AroundVillage2AllianceActivity extends TemplateGameMainActivity {
  MediaPlayer shortSound;
  SQLiteDatabase myojiSengokuDataDb;
  SQLiteDatabase myojiSengokuUserDataDb;
  /**
   * Result of the first-click roll, read on the second click; starts false so an unrolled state
   * counts as failure.
   */
  boolean alliance = false;
  /**
   * Raw map from the intent extra; the code reads its myoji, compatibility and around_id keys,
   * converting each through toString.
   */
  Map aroundVillageMap;
  MyojiSengokuData myojiSengokuData;
  MyojiSengokuUserData myojiSengokuUserData;


  @SuppressWarnings("unchecked")
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.around_village2_alliance);

    // The map is read from the intent on a fresh start, and again from the same intent on a
    // restore with saved state.
    if (savedInstanceState == null || savedInstanceState.isEmpty()) {
      if (this.getIntent().getExtras() != null) {
        // Extras without the map key send the player back to the village list, and the return
        // skips the rest of onCreate, which needs the map.
        if (this.getIntent().getExtras().get("aroundVillageMap")==null) {
          Intent tmpIntent = new Intent(this,AroundVillage2Activity.class);
          this.startActivity(tmpIntent);
          finish();
          return;
        }
        aroundVillageMap = (Map)this.getIntent().getExtras().getSerializable("aroundVillageMap");
      }
    } else if (this.getIntent().getExtras() != null) {
      aroundVillageMap = (Map)this.getIntent().getExtras().getSerializable("aroundVillageMap");
    }

    // DBヘルパーの生成
    myojiSengokuData = MyojiSengokuData.getInstance(this,getResources().getAssets());
    myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
    myojiSengokuUserData = MyojiSengokuUserData.getInstance(this,getResources().getAssets());
    myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

    // Created once here, played only on a successful alliance and released in onDestroy.
    shortSound = MediaPlayer.create(this, R.raw.coin05);

    SharedPreferences prefs = this.getSharedPreferences(this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
    final SharedPreferences.Editor editor = prefs.edit();

    // Title is the target house name followed by the fixed envoy-sent suffix.
    String titleStr = aroundVillageMap.get("myoji")
        .toString() + "家に同盟の使者を送りました";
    TextView titleTextView = (TextView)this.findViewById(R.id.titleTextView);
    titleTextView.setText(titleStr);

    Button nextButton = (Button)this.findViewById(R.id.nextButton);
    // One listener serves every stage; the button label decides which branch runs.
    nextButton.setOnClickListener(nextListener);
  }

  public void onStart() {
    super.onStart();
  }

  // アクティビティの終了時に呼び出される。
  public void onStop() {
    super.onStop();
  }

  public void onDestroy() {
    // Nulling the field makes the listener's null check skip playback once the player is released.
    if (shortSound != null) {
      shortSound.release();
      shortSound = null;
    }
    super.onDestroy();
  }

  /**
   * Stages run by label: 次へ rolls the answer, OK reports and records it, and any other label, 戻る
   * after the second click, leads to the reward check or back to the list.
   */
  View.OnClickListener nextListener = new View.OnClickListener() {
    public void onClick(View v) {
      Button nextButton = (Button)AroundVillage2AllianceActivity.this.findViewById(R.id.nextButton);
      // Stays 0 unless the rank is raised to 65 below, so the dialog otherwise looks up rank 0.
      int officeRank = 0;
      SharedPreferences prefs = AroundVillage2AllianceActivity.this.getSharedPreferences(AroundVillage2AllianceActivity.this.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
      TextView commentsTextView = (TextView)AroundVillage2AllianceActivity.this.findViewById(R.id.commentsTextView);
      if (nextButton.getText().equals("次へ")) {
        int compatibility = Integer.parseInt(aroundVillageMap.get("compatibility")
            .toString());
        // Adds a uniform value in [0, 30) to compatibility and needs more than 80. For
        // compatibility 60 the random part must exceed 20, a one-in-three chance. Compatibility 50
        // or lower can reach at most just under 80 and never succeeds, and anything above 80
        // always succeeds.
        if (compatibility + Math.random() * 30 > 80) {
          String responseStr = aroundVillageMap.get("myoji")
              .toString() + "家:遠いところよくおいでくださった。両家手をたずさえ、共にこの戦国乱世を乗り越えようぞ！";
          commentsTextView.setText(responseStr);
          alliance = true;
        } else {
          alliance = false;
          // Below 20 the refusal is hostile; the OK stage repeats the same threshold to report the
          // envoy's capture.
          if (compatibility < 20) {
            String responseStr = aroundVillageMap.get("myoji")
                .toString() + "家:ふざけたことを。この者をひっとらえよ！";
            commentsTextView.setText(responseStr);
          } else {
            String responseStr = aroundVillageMap.get("myoji")
                .toString() + "家:今の当家に" + prefs.getString("myoji", "") + "家との同盟は必要ない。お帰りくだされ。";
            commentsTextView.setText(responseStr);
          }
        }
        // Relabeling routes the next click to the OK branch.
        nextButton.setText("OK");
      } else if (nextButton.getText().equals("OK")) {
        if (alliance) {
          AudioManager am = (AudioManager)AroundVillage2AllianceActivity.this
              .getSystemService(Context.AUDIO_SERVICE);
          int ringermode = am.getRingerMode();
          // Plays only when the music preference is "1", which is also the default when it is
          // unset.
          if (shortSound != null && prefs.getString("music", "1").equals("1")) {
            shortSound.start();
            shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              // 再生が終わった後の処理
              @Override
              public void onCompletion(MediaPlayer mp) {
              }
            });
          }
          String responseStr = aroundVillageMap.get("myoji")
              .toString() + "家との同盟が成立しました！";
          commentsTextView.setText(responseStr);
          // Records the village by its around_id and myoji with code "3", before the reward check
          // counts allied villages.
          myojiSengokuUserData.insertAroundVillage2(Integer.parseInt(aroundVillageMap.get("around_id")
              .toString()), aroundVillageMap.get("myoji")
              .toString(), "3");
          // The share table and its three listeners are set up only on success, so the share
          // buttons stay hidden after a failure.
          TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
          tableLayout.setVisibility(View.VISIBLE);
          Button twitterButton = (Button)AroundVillage2AllianceActivity.this
              .findViewById(R.id.twitterButton);
          twitterButton.setOnClickListener(tweetListener);
          Button facebookButton = (Button)AroundVillage2AllianceActivity.this
              .findViewById(R.id.facebookButton);
          facebookButton.setOnClickListener(facebookListener);
          Button lineButton = (Button)AroundVillage2AllianceActivity.this
              .findViewById(R.id.lineButton);
          lineButton.setOnClickListener(lineListener);
          // Adds a village history entry with kind "22" for the alliance.
          myojiSengokuUserData.insertVillageHistory(aroundVillageMap.get("myoji")
              .toString() + "家との同盟が成立しました！","22");
        } else {
          int compatibility = Integer.parseInt(aroundVillageMap.get("compatibility")
              .toString());
          if (compatibility < 20) {
            String responseStr = "使者が" + aroundVillageMap.get("myoji")
                .toString() + "家に捕らえられてしまい、" + prefs.getString("myoji", "") + "家が1人減りました";
            commentsTextView.setText(responseStr);
          } else {
            String responseStr = aroundVillageMap.get("myoji")
                .toString() + "家との同盟に失敗しました";
            commentsTextView.setText(responseStr);
          }
        }
        // Any label other than 次へ and OK now falls through to the final branches.
        nextButton.setText("戻る");
      } else if (myojiSengokuUserData.getUnderControllAroundVillage2() + myojiSengokuUserData.getAllianceAroundVillage2() == 9) {
        // 最後の村の同盟だったら、
        SharedPreferences.Editor editor = prefs.edit();
        // Item 163 is fetched from the game data and copied into the user's items.
        Map dataMap = myojiSengokuData.getItem(163);
        myojiSengokuUserData.insertItem(dataMap);
        // Raises the stored rank only when it is below 65. commit writes synchronously before the
        // rank history insert. If the player already holds 65 or more, officeRank stays 0 and the
        // message uses the rank-0 name.
        if (prefs.getInt("officeRank",0) < 65) {
          editor.putInt("officeRank",65);
          editor.commit();
          myojiSengokuUserData.insertOfficeRankHistory(myojiSengokuData.getByRank(65),65);
          officeRank = 65;
        }
        String officeStr = myojiSengokuData.getByRank(officeRank);
        // Not cancelable, so the only exit is the OK button, which opens the village list and
        // finishes this screen.
        Dialog resultDialog = new Dialog(new ContextThemeWrapper(AroundVillage2AllianceActivity.this,R.style.MyDialogTheme));
        resultDialog.setContentView(R.layout.result_dialog);
        resultDialog.setCancelable(false);
        resultDialog.setTitle((String)null);
        TextView messageTitleTextView = (TextView)resultDialog.findViewById(R.id.titleTextView);
        messageTitleTextView.setText("中国・四国を制覇！");
        TextView messageTextView = (TextView)resultDialog.findViewById(R.id.messageTextView);
        String messageStr = "おめでとうございます。" + dataMap.get("item_name").toString() + "と官位" + officeStr + "を手に入れました！";
        messageTextView.setText(messageStr);
        // History entry kind "23" marks the regional conquest.
        myojiSengokuUserData.insertVillageHistory("中国・四国を制覇！","23");
        try {
          String imageFileName;
          imageFileName = "";
          // item_kind picks the asset folder, and kinds 2 and 3 share item/2/. Any other kind
          // leaves the prefix empty, so item_image is opened from the assets root.
          if (dataMap.get("item_kind").toString().equals("1")) {
            imageFileName = "item/1/";
          } else if (dataMap.get("item_kind").toString().equals("2")) {
            imageFileName = "item/2/";
          } else if (dataMap.get("item_kind").toString().equals("3")) {
            imageFileName = "item/2/";
          } else if (dataMap.get("item_kind").toString().equals("4")) {
            imageFileName = "item/4/";
          } else if (dataMap.get("item_kind").toString().equals("5")) {
            imageFileName = "item/5/";
          }
          InputStream imageFile = getResources().getAssets().open(imageFileName + dataMap.get("item_image").toString());
          Bitmap itemImageBitmap = BitmapFactory.decodeStream(imageFile);
          // The bitmap is wrapped and then unwrapped at once; after setImageBitmap the view holds
          // it.
          SoftReference itemImageSoftReference = new SoftReference(itemImageBitmap);
          ImageView itemImageView = (ImageView)resultDialog.findViewById(R.id.imageView);
          itemImageView.setImageBitmap((Bitmap)itemImageSoftReference.get());
          imageFile.close();
        }catch (Exception e) {}
        View okButton = resultDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(AroundVillage2AllianceActivity.this,AroundVillage2Activity.class);
            AroundVillage2AllianceActivity.this.startActivity(intent);
            finish();
          }
        });
        resultDialog.show();
      } else {
        Intent intent = new Intent(AroundVillage2AllianceActivity.this,AroundVillage2Activity.class);
        AroundVillage2AllianceActivity.this.startActivity(intent);
        finish();
      }
    }
  };
  /**
   * Builds the alliance message, URL-encodes it as UTF-8 into the tweet intent's text parameter
   * and opens it with ACTION_VIEW. Any exception, including no app to handle the link, is only
   * printed.
   */
  View.OnClickListener tweetListener = new View.OnClickListener() {
    public void onClick(View v) {
      try{
        final SharedPreferences prefs = AroundVillage2AllianceActivity.this
            .getSharedPreferences(AroundVillage2AllianceActivity.this.getText(R.string.prefs_name)
                .toString(), MODE_PRIVATE);
        String messageStr = "【戦国村を作ろう】" + aroundVillageMap.get("myoji")
            .toString() + "家との同盟が成立しました！ https://sengoku.example/landing/ #戦国村";
        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://twitter.com/intent/tweet?text="
                +
                URLEncoder.encode(messageStr, "utf-8") ));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  /**
   * Opens the Facebook feed dialog with the encoded message as description, a fixed pre-encoded
   * link and a redirect URI. Failures are only printed.
   */
  View.OnClickListener facebookListener = new View.OnClickListener() {
    public void onClick(View v) {
      try{
        final SharedPreferences prefs = AroundVillage2AllianceActivity.this
            .getSharedPreferences(AroundVillage2AllianceActivity.this.getText(R.string.prefs_name)
                .toString(), MODE_PRIVATE);
        String messageStr = "【戦国村を作ろう】" + aroundVillageMap.get("myoji")
            .toString() + "家との同盟が成立しました！ https://sengoku.example/landing/ ";
        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
                + URLEncoder.encode(messageStr, "utf-8")
                + "&link=https%3A%2F%2Fsengoku.example%2Flanding%2F"
                + "&redirect_uri=https://redirect.example"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  View.OnClickListener lineListener = new View.OnClickListener() {
    public void onClick(View v) {
      try{
        PackageManager packageManager = AroundVillage2AllianceActivity.this.getPackageManager();
        try {
          packageManager.getApplicationInfo("jp.naver.line.android", 0);
          final SharedPreferences prefs = AroundVillage2AllianceActivity.this
              .getSharedPreferences(AroundVillage2AllianceActivity.this.getText(R.string.prefs_name)
                  .toString(), MODE_PRIVATE);

          String url = "line://msg/text/"
              + URLEncoder.encode("【戦国村を作ろう】" + aroundVillageMap.get("myoji")
              .toString() + "家との同盟が成立しました！ https://sengoku.example/landing/ ", "utf-8");
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
          startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
          AlertDialog.Builder builder = new AlertDialog.Builder(
              new ContextThemeWrapper(AroundVillage2AllianceActivity.this,R.style.MyDialogTheme));
          // The empty title and null button listener make a message-only alert that closes on OK;
          // it cannot be dismissed by touching outside.
          builder.setTitle("").setMessage("LINEがインストールされていません").setPositiveButton("OK",null).show().setCanceledOnTouchOutside(false);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
}
