package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import net.obdefen.util.string.IneCrypt;

/**
 * Village screen that polls timed events. Each field ending in Time holds the epoch milliseconds
 * when that event last ran. The field stays 0 until it is set, so an event whose field is 0 counts
 * as already due.
 */
public class VillageActivity extends TemplateGameMainActivity {
    MyojiSengokuData myojiSengokuData;
    MyojiSengokuUserData myojiSengokuUserData;
    int comeFamousId = 0;

    MediaPlayer shortSoundEvent;

    long visitTime = 0;
    long revoltTime = 0;
    long imperialTime = 0;
    long godTime = 0;
    long battleTime = 0;
    long comeOverTime = 0;
    long southSeaTime = 0;
    long missionaryTime = 0;
    long noTime = 0;
    long teaTime = 0;
    long festivalTime = 0;
    long dangoTime = 0;
    long fruitsTime = 0;
    long wellTime = 0;
    long vegetableTime = 0;
    long taxTime = 0;
    long taxGroupTime = 0;
    long orangeTime = 0;
    long peachTime = 0;
    long comeFamousTime = 0;

    public Map purchaseBuilding = null;
    boolean moving = false;
    boolean breaking = false;

    void update(){
        // isEvent is set by whichever branch fires and is cleared only when that event ends.
        // Checking it here keeps a second dialog from stacking on one that is still open.
        if(isEvent) return;
        long curTime = System.currentTimeMillis();

        myojiSengokuUserData.getMaxIne();
        myojiSengokuUserData.getMaxIne2();

        // These rates are percentages that shorten an event's interval. Each is the sum of two
        // sources and is capped at 90 below, so an interval never drops under 10% of its base
        // length.
        int visitTimeRate = (int)(myojiSengokuUserData.getDecreaseVisit() + myojiSengokuUserData.getDecreaseVisit2());
        // The imperial rate is boosted by 1.5 before the cap. For example, 30 + 20 = 50 becomes
        // 75, so a 14-day interval shrinks to 3.5 days.
        int imperialTimeRate = (int)((myojiSengokuUserData.getDecreaseYamato() + myojiSengokuUserData.getDecreaseYamato2()) * 1.5);
        int godTimeRate = (int)(myojiSengokuUserData.getDecreaseGod() + myojiSengokuUserData.getDecreaseGod2());
        int battleTimeRate = (int)(myojiSengokuUserData.getDecreaseBattle() + myojiSengokuUserData.getDecreaseBattle2());

        if(visitTimeRate >= 90) visitTimeRate = 90;
        if(imperialTimeRate >= 90) imperialTimeRate = 90;
        if(godTimeRate >= 90) godTimeRate = 90;
        if(battleTimeRate >= 90) battleTimeRate = 90;

        int curPopulation = myojiSengokuUserData.getPopulation();

        long lastCommingUpTime = 0;
        if(settings.getLong("lastCommingUpTime", 0) != 0) lastCommingUpTime = settings.getLong("lastCommingUpTime", 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The date is packed as an int in yyyyMMdd form, for example 20240115. Comparing two such
        // ints gives calendar order, which the login-bonus branch relies on.
        int currentDate = Integer.parseInt(sdf.format(new Date()));

        // On first run, the last bonus date is stored as yesterday's packed value so that today
        // counts as a new day. When today is the 1st of a month, subtracting 1 gives an invalid
        // date such as ...00, but it still compares lower than today.
        if(settings.getInt("loginBonusDate", 0) == 0){
            editor.putInt("loginBonusDate", currentDate - 1);
            editor.commit();
        }

        List<Map> religionIds = myojiSengokuUserData.getChurch();
        // If the first church list is null or empty, the second one is used. The missionary event
        // only fires when both are empty.
        if(religionIds == null || religionIds.size() == 0){
            religionIds = myojiSengokuUserData.getChurch2();
        }

        int officerRank = 0;
        if(settings.getInt("officeRank", 0) != 0) officerRank = settings.getInt("officeRank", 0);

        if(!settings.getBoolean("seller", false)){
            // The seller button appears once, some time after boot. The random delay is 2 to 9
            // whole minutes, because the cast to int truncates Math.random()*8+2 before it is
            // multiplied by 60000. The seller flag then stops this check for good.
            if(settings.getLong("bootTime", 0) + (int)(Math.random() * 8 + 2) * 60000 < curTime){
                if(purchaseBuilding == null){
                    ((ImageButton)findViewById(R.id.sellerImageButton)).setVisibility(View.VISIBLE);
                    editor.putBoolean("seller", true);
                    editor.commit();
                }
            }
        }

        int controlledNationCount = myojiSengokuUserData.getUnderControllAroundVillage() + myojiSengokuUserData.getUnderControllAroundVillage2() + myojiSengokuUserData.getUnderControllAroundVillage3() + myojiSengokuUserData.getUnderControllAroundVillage4() + myojiSengokuUserData.getUnderControllAroundVillage5() + myojiSengokuUserData.getUnderControllAroundVillage6();

        long evalDialogTime = 0;
        if(settings.getLong("evalDialogTime", 0) == 0) {
            editor.putLong("evalDialogTime", curTime);
            editor.commit();
        }

        evalDialogTime = settings.getLong("evalDialogTime", 0);

        int groupNumber = myojiSengokuUserData.getBuildingCount(573) + myojiSengokuUserData.getBuildingCount2(573);

        // Only one event can start per call: the branches form a single else-if chain, so their
        // order is the priority. The review prompt is checked first, then battle, visit, revolt
        // and so on. A later branch fires only when every earlier one is not yet due or is blocked
        // by its own extra conditions.
        if(evalDialogTime + 30L * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){
            isEvent = true;

            ReviewManager manager = ReviewManagerFactory.create(this);
            // The review flow runs asynchronously. isEvent is cleared in both the success and the
            // failure callbacks so that polling resumes either way. The timestamp below is saved
            // right away, so a failed request is not retried until the next 30-day window.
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

            editor.putLong("evalDialogTime", curTime);
            editor.commit();


        }else if(battleTime + 15 * 60 * 1000 - battleTimeRate * 15 * 60 * 1000 / 100 < curTime && purchaseBuilding == null && !moving && !breaking){
            isEvent = true;

            if(shortSoundEvent != null && settings.getString("music", "1").equals("1")){
                try{
                    shortSoundEvent.start();
                    // The completion listener is an empty placeholder. Any playback error is
                    // caught so that it cannot block the event dialog.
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

            List<Map> items = myojiSengokuUserData.getIncreaseItems();
            boolean fame = false;
            if(items != null){
                for(int i = 0; i < items.size(); i++){
                    // Item 346 suppresses the alternate battle. With rank 297 and without that
                    // item, there is a 1 in 10 chance of ChinaBattleActivity instead of the normal
                    // battle.
                    int itemId = Integer.parseInt(items.get(i).get("item_id").toString());
                    if(itemId == 346){
                        fame = true;
                    }
                }
            }

            if(officerRank == 297 && fame == false && Math.random() * 10 < 1){
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).setCancelable(false).setTitle("").setMessage("明から敵が攻めてきました").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Each timestamp is persisted only when the user taps OK, just before
                        // leaving this screen. The in-memory field is not updated here, so this
                        // branch stays due until the activity is reloaded.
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
            isEvent = true;
            visitEvent();
            // Unlike the dialog branches, visit saves its timestamp at once, both in memory and in
            // prefs, so the next poll will not fire it again.
            visitTime = curTime;

            editor.putLong("visitTime", curTime);
            editor.commit();
        }else if(lastCommingUpTime + 2 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){
            if(curPopulation >= 5){
                isEvent = true;
                revoltEvent();
                // Only the in-memory revoltTime is set here; lastCommingUpTime is not updated in
                // this method.
                revoltTime = curTime;
            }
        }else if(curPopulation > 100 && officerRank < 296 && imperialTime + 24 * 60 * 60 * 1000 * 14 - 24L * 60 * 60 * 1000 * 14 * imperialTimeRate / 100 < curTime && purchaseBuilding == null && !moving && !breaking){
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
            isEvent = true;
            Calendar dt = Calendar.getInstance();
            int day = dt.get(Calendar.DATE);
            int loginBonus = 500;
            String ineComment = "ログイン特典";
            if(day == 1 || day == 15){
                loginBonus = 3000;
                ineComment = "スペシャルログイン特典";
            }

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
                    // After the bonus dialog, a villager visit follows on days whose packed date
                    // is divisible by 3, but only when the population is over 5. Otherwise isEvent
                    // is cleared here so that polling resumes.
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

            // The date is formatted again here instead of reusing currentDate. If midnight passes
            // during this call, the newer day is stored, and that day's bonus is skipped.
            editor.putInt("loginBonusDate", Integer.parseInt(sdf.format(new Date())));
            editor.commit();

        }else if(comeFamousTime + 14 * 24 * 60 * 60 * 1000 < curTime && purchaseBuilding == null && !moving && !breaking){
            isEvent = true;
            // comeFamousId is the last famous visitor already seen, so the next visitor is id + 1.
            // When no such entry exists, the null or empty check clears isEvent and no dialog is
            // shown.
            int id = settings.getInt("comeFamousId", 0);
            Map f = myojiSengokuData.getComeFamous(id + 1);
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


}
