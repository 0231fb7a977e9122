/*
 * Tests VillageActivity: its map drawing and touch, building placement, moving and demolition, the
 * lists and detail screens, and the events its opening and timer bring. returningPlayer stamps
 * every event time with now, so nothing fires unless a test backdates one preference. tick runs
 * the timer's task directly and then idles so that the posted update() runs. tap turns a lot (o,
 * i) into the middle of its diamond in pixels.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The village screen, its map and buttons, and what its timer and its opening bring. A returning
 * player opens the village; the timer's tick is run as the timer runs it (its task posts update()).
 */
public class VillageJobsTest extends GameTest {

    /**
     * A day in milliseconds, 86,400,000, as a long: 31 * DAY is 2,678,400,000, which is beyond
     * int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    // 16. 村の表示: 建物・稲・官位、人口でマップが広がる(縮まない)
    @Test
    public void villageShowsBuildingsBalanceAndRankAndGrowsWithPopulation() {
        // 2 own + 118 = 120 people give mapSize 7, so the view is 7 * 64 = 448 wide. Dropping to
        // 20 people keeps 7, and 520 people give 13.
        returningPlayer("鈴木");
        userData().insertResident("佐藤", 118, "1", "0");
        prefs().edit().putInt("officeRank", 5).commit();
        IneCrypt.setInePoints(app(), 1234);
        VillageActivity v = start(VillageActivity.class);

        assertEquals("1234\n稲", text(v, R.id.ineTextView));
        assertEquals(master().getByRankInfo(5).get("name").toString().replace(" ", "\n"), text(v, R.id.officeRankTextView));
        assertEquals(View.VISIBLE, v.findViewById(R.id.officeRankImageView).getVisibility());
        assertEquals(7, prefs().getInt("mapSize", 0)); // 120人 → 7×7
        assertEquals(7 * 64, v.villageView.getWidth());
        Map<String, Bitmap> drawn = new HashMap<>(); // 区画 (o,i) は ((7-1+o-i)*32, (o+i)*16) に描かれる
        // Only the Rect/RectF drawBitmap overload is captured, keyed by the target's top-left
        // corner; a second bitmap at the same corner would replace the first.
        v.villageView.draw(new Canvas(Bitmap.createBitmap(448, 256, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.put((int) dst.left + "," + (int) dst.top, bitmap);
            }
        });
        // 49 = 7 * 7, one bitmap per lot, each at its own corner. Lot (2,2) lands at ((6 + 2 - 2)
        // * 32, (2 + 2) * 16) = (192, 64).
        assertEquals(49, drawn.size());
        assertNotNull(drawn.get("192,64"));
        // assertSame requires the very bitmap held in buildingBitmapMap under the item id, not
        // just an equal image.
        assertSame(v.buildingBitmapMap.get(88), drawn.get("192,64")); // 最初の民家 (2,2)
        assertSame(v.buildingBitmapMap.get(0), drawn.get("192,0"));   // 空き地 (0,0)

        userData().decreaseResident("佐藤", 100);
        start(VillageActivity.class);
        assertEquals(7, prefs().getInt("mapSize", 0));
        userData().insertResident("佐藤", 500, "1", "0");
        View scroll = start(VillageActivity.class).findViewById(R.id.scrollView);
        assertEquals(13, prefs().getInt("mapSize", 0));
        int left = scroll.getScrollX(); // 広いマップは指でずらして見る
        // The finger goes down at x 200 and moves to 150, then 100; this 100-px drag to the left
        // must scroll the view by exactly 100.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertEquals(left + 100, scroll.getScrollX());
    }

    // 17. 商人から買った建物を空き地に建てる: 稲・財政記録・稲の記録(サーバー)
    @Test
    public void placesABoughtBuildingOnAnEmptyLot() {
        // Placing a bought house takes 5000 down to 3000 and hides the put button. It writes a
        // local history row and a server record of -2000 with kind "03".
        String uuid = returningPlayer("鈴木");
        IneCrypt.setInePoints(app(), 5000);
        // The master map is cast to HashMap so that putExtra takes it as Serializable.
        VillageActivity v = start(VillageActivity.class, new Intent(app(), VillageActivity.class)
                .putExtra("purchaseBuilding", (HashMap) master().getItem(88)));
        assertEquals("※空き地をタップして建てる場所を選んで！", text(v, R.id.putTextView));

        tap(v, 3, 1);
        v.findViewById(R.id.putButton).performClick();
        idle();

        assertEquals(1, count(userData().getBuilding(), 3, 1));
        assertEquals(3000, IneCrypt.getInePoints(app()));
        assertEquals("3000\n稲", text(v, R.id.ineTextView));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.putButton).getVisibility());
        Map last = (Map) userData().getIneUseHistory().get(0);
        assertEquals("民家", last.get("item_name"));
        await(() -> !StubServer.records("pointRecords").isEmpty());
        Map<String, String> record = StubServer.records("pointRecords").get(0);
        assertEquals(uuid, record.get("uuid"));
        assertEquals("-2000", record.get("addPoints"));
        assertEquals("03", record.get("kind"));
    }

    // 17. 建てて満足度が3の倍数のレベルに上がると褒美の品
    @Test
    public void satisfactionLevelThreeRewardsAnItem() {
        // Seven mirrors at 40 and one bolt of cloth at 15 (295), plus four cloth shops on row 4,
        // are seeded so that one more shop brings satisfaction to level 3. The only item owned
        // afterwards must be the reward, with an id from 29 to 36.
        returningPlayer("鈴木");
        IneCrypt.setInePoints(app(), 5000);
        for (int i = 0; i < 7; i++) {
            userData().insertUsedItem(master().getItem(168)); // 鏡 40
        }
        userData().insertUsedItem(master().getItem(167));     // 反物 15
        for (int x = 0; x < 4; x++) {
            userData().insertBuilding(master().getItem(109), x, 4); // 呉服屋: 満足度 299
        }
        VillageActivity v = start(VillageActivity.class, new Intent(app(), VillageActivity.class)
                .putExtra("purchaseBuilding", (HashMap) master().getItem(109)));
        tap(v, 0, 0);
        v.findViewById(R.id.putButton).performClick();
        idle();

        List items = userData().getItems();
        assertEquals(1, items.size());
        int reward = (Integer) ((Map) items.get(0)).get("item_id");
        assertTrue(reward >= 29 && reward <= 36);
        String got = "村人の満足度レベルが3に上がり、" + master().getItem(reward).get("item_name") + "を手に入れました！";
        // The dialog's content view is passed so that the text helper, which takes a View, can
        // find messageTextView.
        assertEquals(got, text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.messageTextView));
        assertEquals(3, prefs().getInt("satisfactionLevel", 0));
        assertEquals(got, ((Map) userData().getVillageHistory("20").get(0)).get("message"));
    }

    // 18. 大工道具で建物を移す
    @Test
    public void carpenterMovesABuilding() {
        // With the carpenter's tools owned, the button is visible. Tapping the house at (2,2) and
        // then the empty lot (4,0) moves it: there is still exactly one building, now at (4,0).
        returningPlayer("鈴木");
        userData().insertItem(master().getItem(186));
        VillageActivity v = start(VillageActivity.class);
        View carpenter = v.findViewById(R.id.carpenterImageButton);
        assertEquals(View.VISIBLE, carpenter.getVisibility());

        carpenter.performClick();
        tap(v, 2, 2);
        assertEquals("※移動したい場所(空き地)をタップして「ここに建てる」を押してください", text(v, R.id.putTextView));
        tap(v, 4, 0);
        v.findViewById(R.id.putButton).performClick();
        idle();

        assertEquals(1, userData().getBuilding().size());
        assertEquals(1, count(userData().getBuilding(), 4, 0));
    }

    // 19. 解体道具で建物を壊す(返金なし)
    @Test
    public void breakerDemolishesABuilding() {
        // With the demolition tools, a tap on an empty lot opens no dialog. Confirming on the
        // house removes it, with no refund: the balance stays at 100 and the prompt is hidden.
        returningPlayer("鈴木");
        userData().insertItem(master().getItem(187));
        IneCrypt.setInePoints(app(), 100);
        VillageActivity v = start(VillageActivity.class);
        v.findViewById(R.id.breakImageButton).performClick();
        assertEquals("※壊したい建物をタップして！", text(v, R.id.putTextView));

        tap(v, 1, 1); // 空き地では何も起きない
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(v, 2, 2);
        assertEquals("民家を壊しますか？", message());
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(userData().getBuilding().isEmpty());
        assertEquals(100, IneCrypt.getInePoints(app()));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.putTextView).getVisibility());
    }

    // 20. 開墾許可があれば村2に切り替えて建てる
    @Test
    public void secondVillageTabShowsAndBuildsOnTheOtherMap() {
        // The second-village tab stays invisible until item 574 is owned. On village 2 a house can
        // go at (2,2), even though that lot is taken in village 1, and village 1 keeps its single
        // building.
        returningPlayer("鈴木");
        IneCrypt.setInePoints(app(), 5000);
        VillageActivity v = start(VillageActivity.class);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.villageButton).getVisibility());

        userData().insertItem(master().getItem(574));
        v = start(VillageActivity.class, new Intent(app(), VillageActivity.class)
                .putExtra("purchaseBuilding", (HashMap) master().getItem(88)));
        View tab = v.findViewById(R.id.villageButton);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        tap(v, 2, 2); // 村1では民家のある所
        v.findViewById(R.id.putButton).performClick();
        idle();

        assertEquals(1, count(userData().getBuilding2(), 2, 2));
        assertEquals(1, userData().getBuilding().size());
    }

    // 21. 官位の記録と官位一覧
    @Test
    public void rankBadgeListsReceivedAndAllRanks() {
        // The rank badge offers two lists. Entry 0 shows the ranks received, with the date each
        // was obtained, and entry 1 shows all 299 ranks.
        returningPlayer("鈴木");
        prefs().edit().putInt("officeRank", 3).commit();
        userData().insertOfficeRankHistory("少初位下 志摩目", 3);
        VillageActivity v = start(VillageActivity.class);

        v.findViewById(R.id.officeRankImageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        View row = firstRow(ShadowDialog.getLatestDialog());
        assertEquals("少初位下 志摩目", text(row, R.id.nameTextView));
        assertTrue(text(row, R.id.descriptionTextView).startsWith("取得日:"));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        v.findViewById(R.id.officeRankImageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Dialog all = ShadowDialog.getLatestDialog();
        assertEquals(299, ((ListView) all.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("少初位下 伊賀目", text(firstRow(all), R.id.nameTextView));
    }

    // 22. 村人一覧: 自分の村の家と人数
    @Test
    public void residentListShowsTheVillagesFamilies() {
        // 2 + 5 + 1 = 8 people appear in the title, but the list has only two rows, and the family
        // of five comes first.
        returningPlayer("鈴木");
        userData().insertResident("佐藤", 5, "1", "0");
        userData().insertResident("田中", 1, "1", "0");
        VillageActivity v = start(VillageActivity.class);
        v.findViewById(R.id.residentButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ResidentListActivity list = next(v, ResidentListActivity.class);

        assertEquals("村人一覧(8人)", text(list, R.id.titleTextView));
        ListView lv = list.findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount()); // 2人以上の家
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("佐藤家", text(first, R.id.nameTextView));
        assertEquals("5人", text(first, R.id.descriptionTextView));
    }

    // 23. 村情報: 村名・人数・官位・稲・村の歴史
    @Test
    public void villageDetailShowsTheVillagesOwnData() {
        // The detail screen shows the village name, the population against a maximum of 10, the
        // rank and the balance with a thousands separator. It lists history rows, and it lists
        // used items, where an effect time of 9999999999 reads as no expiry.
        returningPlayer("鈴木");
        prefs().edit().putInt("officeRank", 1).commit();
        IneCrypt.setInePoints(app(), 2500);
        userData().insertVillageHistory("佐藤家が村に加わりました!", "16");
        Map letter = master().getItem(346);
        letter.put("item_effect_time", 9999999999L); // 貿易の書状, as ChinaEnvoyActivity gives it: 期限なし
        userData().insertUsedItem(letter);
        VillageActivity v = start(VillageActivity.class);
        v.findViewById(R.id.menuVillageImageButton).performClick();
        VillageDetailActivity detail = next(v, VillageDetailActivity.class);

        assertEquals("鈴木村", text(detail, R.id.titleTextView));
        assertEquals("村人数2人 (最大10人)", text(detail, R.id.populationTextView));
        assertEquals("官位 " + master().getByRank(1), text(detail, R.id.officeRankTextView));
        assertEquals("2,500稲", text(detail, R.id.ineTextView));
        ListView lv = detail.findViewById(R.id.listView);
        assertEquals("佐藤家が村に加わりました!", text(lv.getAdapter().getView(0, null, lv), R.id.nameTextView));

        detail.findViewById(R.id.usedItemButton).performClick();
        ListView used = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals("貿易の書状　(有効期限なし)", text(used.getAdapter().getView(0, null, used), R.id.nameTextView));
    }

    // 24. サーバーからのプレゼントは一度だけ受け取る
    @Test
    public void serverPresentIsCreditedOnce() {
        // A present queued on the server is paid on opening: 100 + 1000 = 1100, with history kind
        // "13". After ShadowAlertDialog.reset, a second opening shows no dialog and the balance
        // stays the same.
        String uuid = returningPlayer("鈴木");
        IneCrypt.setInePoints(app(), 100);
        StubServer.queuePresent(uuid, "メンテナンスのお詫び", 1000);
        VillageActivity v = start(VillageActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("メンテナンスのお詫びで1000稲を獲得しました!", message());
        assertEquals(1100, IneCrypt.getInePoints(app()));
        assertEquals("1100\n稲", text(v, R.id.ineTextView));
        Map history = (Map) userData().getIneUseHistory().get(0);
        assertEquals("13", history.get("ine_use_kind"));
        press(AlertDialog.BUTTON_NEGATIVE);

        // Resetting forgets earlier dialogs, so the null check below sees only dialogs from the
        // second opening.
        ShadowAlertDialog.reset();
        start(VillageActivity.class);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1100, IneCrypt.getInePoints(app()));
    }

    // 25. 日が替わって最初のタイマーでログイン特典(1日・15日は特別)
    @Test
    public void loginBonusOnTheFirstTickOfANewDay() {
        // With loginBonusDate at yesterday, the first tick pays 3000 on day 1 or 15 of the month
        // and 500 otherwise, starting from a balance of 0. It stores today's date, so a second
        // tick pays nothing.
        returningPlayer("鈴木");
        prefs().edit().putInt("loginBonusDate", today() - 1).commit();
        VillageActivity v = start(VillageActivity.class);
        tick(v);

        int day = Calendar.getInstance().get(Calendar.DATE);
        int bonus = day == 1 || day == 15 ? 3000 : 500;
        assertEquals(bonus, IneCrypt.getInePoints(app()));
        assertTrue(message().endsWith(bonus + "稲をプレゼントいたしました！"));
        assertEquals("2", ((Map) userData().getIneUseHistory().get(0)).get("ine_use_kind"));
        assertEquals(today(), prefs().getInt("loginBonusDate", 0));
        press(AlertDialog.BUTTON_NEGATIVE);

        ShadowAlertDialog.reset();
        tick(v);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(bonus, IneCrypt.getInePoints(app()));
    }

    // 26. 登録した家は、5日ぶりに村を開くと一人増える
    @Test
    public void familyGrowsWhileAway() {
        // Six days since the last boot grow the own family by one, to 3 people, with history kind
        // "17", and move lastBootTime up to now.
        registerPlayer("鈴木");
        prefs().edit().putLong("lastBootTime", System.currentTimeMillis() - 6 * DAY).commit();
        long before = System.currentTimeMillis();
        start(VillageActivity.class);

        assertEquals("鈴木家が一人増えました!", message());
        assertEquals(3, userData().getPopulation());
        assertEquals("鈴木家が一人増えました!", ((Map) userData().getVillageHistory("17").get(0)).get("message"));
        assertTrue(prefs().getLong("lastBootTime", 0) >= before);
    }

    // 26. 子沢山系の伴侶なら2日、ほかは5日
    @Test
    public void growthNeedsFiveDaysOrTwoWithAFertileSpouse() {
        // Three days away are not enough by default: the population stays 2 and lastBootTime keeps
        // its old value. With spouseKind "2", the same three days grow the family.
        returningPlayer("鈴木");
        long away = System.currentTimeMillis() - 3 * DAY;
        prefs().edit().putLong("lastBootTime", away).commit();
        start(VillageActivity.class);
        assertEquals(2, userData().getPopulation());
        assertEquals(away, prefs().getLong("lastBootTime", 0));

        prefs().edit().putString("spouseKind", "2").commit();
        start(VillageActivity.class);
        assertEquals(3, userData().getPopulation());
    }

    // 27. 30日ごとにレビューを頼み、答えにかかわらず村は続く
    @Test
    public void asksForAReviewEveryThirtyDaysAndCarriesOn() {
        // A review request last made 31 days ago is made again on the tick, moving evalDialogTime
        // and logging the in-app review call. Further ticks then bring the login bonus dialog, so
        // the village goes on.
        returningPlayer("鈴木");
        long asked = System.currentTimeMillis() - 31 * DAY;
        prefs().edit().putLong("evalDialogTime", asked).putInt("loginBonusDate", today() - 1).commit();
        VillageActivity v = start(VillageActivity.class);
        tick(v);
        assertTrue(prefs().getLong("evalDialogTime", 0) > asked);
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview")));

        // Each poll runs another tick, since the bonus dialog may only come on a later one.
        await(() -> {
            tick(v);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        assertTrue(message().startsWith("本日の"));
    }

    // 28. 他のアプリ: 入っていれば開き、なければストアのページ
    @Test
    public void otherAppsOpenTheAppOrItsStorePage() {
        // Another app is registered as installed with a launcher activity. Its button opens that
        // activity in a new task, while the button for an app not installed opens its store page.
        // Close dismisses the dialog.
        returningPlayer("鈴木");
        ComponentName bakumatsu = new ComponentName("net.obdefen.myojiBakumatsu", "net.obdefen.myojiBakumatsu.TopActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = bakumatsu.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(bakumatsu);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(bakumatsu, launcher);
        VillageActivity v = start(VillageActivity.class);
        v.findViewById(R.id.otherButton).performClick();
        Dialog apps = ShadowDialog.getLatestDialog();

        apps.findViewById(R.id.yayoiButton).performClick();
        Intent store = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=net.myojiyurai.myojiYayoi"), store.getData());

        apps.findViewById(R.id.bakumatsuButton).performClick();
        Intent open = shadowOf(v).getNextStartedActivity();
        assertEquals(bakumatsu, open.getComponent());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        apps.findViewById(R.id.closeButton).performClick();
        assertFalse(apps.isShowing());
    }

    // 29. 隣村からの来訪: 村人にする
    @Test
    public void visitingFamilyIsTakenIn() {
        // Taking the visitor in adds a family of one, giving 3 people and history kind "16".
        returningPlayer("鈴木");
        VillageActivity v = visited();
        String myoji = visitor();
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(myoji + "家が村に加わりました!", message());
        assertEquals(1, userData().getMyojiPopulation(myoji));
        assertEquals(3, userData().getPopulation());
        assertEquals(myoji + "家が村に加わりました!", ((Map) userData().getVillageHistory("16").get(0)).get("message"));
    }

    // 29. 断れば帰り、家が足りなければ民家を建てて迎える
    @Test
    public void visitingFamilyTurnedAwayOrHousedInANewHouse() {
        // Turning the visitor away keeps 2 people. At 10 people the village is full, and accepting
        // instead offers to build a house. Placing it costs 2000 (2500 to 500) and lets the family
        // join, giving 11 people.
        returningPlayer("鈴木");
        visited();
        String away = visitor();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(away + "家はトボトボ帰っていきました", message());
        assertEquals(2, userData().getPopulation());

        userData().insertResident("佐藤", 8, "1", "0"); // 10人: 満員
        IneCrypt.setInePoints(app(), 2500);
        VillageActivity v = visited();
        String myoji = visitor();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("住居が足りないため、村人にできません。商人が来ていますが、住居を建てますか？", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.putButton).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.putTextView).getVisibility());
        assertEquals("※空き地をタップして建てる場所を選んで！", text(v, R.id.putTextView));
        assertEquals(0, userData().getMyojiPopulation(myoji));

        tap(v, 0, 0);
        v.findViewById(R.id.putButton).performClick();
        idle();
        assertEquals(500, IneCrypt.getInePoints(app()));
        assertEquals(myoji + "家が村に加わりました!", message());
        assertEquals(11, userData().getPopulation());
    }

    // 30. 2日稲刈りをしないと反乱: 家が減り稲を失う
    @Test
    public void revoltAfterTwoDaysWithoutHarvest() {
        // Three days without a harvest make a family revolt on the tick. A second dialog gives the
        // ine and the people lost, between 1 and 4. Both are checked against the tables and the
        // label, and lastCommingUpTime is moved to between one and two days ago.
        returningPlayer("鈴木");
        userData().insertResident("佐藤", 8, "1", "0");
        IneCrypt.setInePoints(app(), 500);
        prefs().edit().putLong("lastCommingUpTime", System.currentTimeMillis() - 3 * DAY).commit();
        VillageActivity v = start(VillageActivity.class);
        tick(v);

        assertEquals("村で佐藤家が反乱を起こしました", message());
        press(AlertDialog.BUTTON_NEGATIVE);
        // The numbers are read from the message itself, and the expected balance and population
        // are then derived from them.
        Matcher m = Pattern.compile("反乱によって、(\\d+)稲、人口(\\d+)人減りました").matcher(message());
        assertTrue(m.matches());
        press(AlertDialog.BUTTON_NEGATIVE);

        int lost = Integer.parseInt(m.group(2));
        assertTrue(lost >= 1 && lost <= 4);
        assertEquals(8 - lost, userData().getMyojiPopulation("佐藤"));
        long ine = 500 - Long.parseLong(m.group(1));
        assertEquals(ine, IneCrypt.getInePoints(app()));
        assertEquals(ine + "\n稲", text(v, R.id.ineTextView));
        assertEquals("佐藤家が反乱を起こしました", ((Map) userData().getVillageHistory("24").get(0)).get("message"));
        assertEquals("6", ((Map) userData().getIneUseHistory().get(0)).get("ine_use_kind"));
        long since = System.currentTimeMillis() - prefs().getLong("lastCommingUpTime", 0);
        assertTrue(since > DAY && since < 2 * DAY);
    }

    // ---- helpers

    private static MyojiSengokuData master() {
        return MyojiSengokuData.getInstance(app(), app().getAssets());
    }

    /** A registered player (own family of two, as registration leaves it) who harvested and was met by today's events. */
    private static String returningPlayer(String myoji) {
        // Every event time is stamped with now, and the login bonus is marked as given today, so a
        // tick does nothing unless a test backdates one of them.
        String uuid = registerPlayer(myoji);
        long now = System.currentTimeMillis();
        prefs().edit().putLong("lastCommingUpTime", now).putLong("godTime", now).putLong("battleTime", now)
                .putLong("visitTime", now).putLong("evalDialogTime", now).putInt("loginBonusDate", today()).commit();
        return uuid;
    }

    /** The village opened 21 minutes after the last visit, and its timer's tick. */
    private static VillageActivity visited() {
        // The visit time is set 21 minutes back, and the tick that follows is expected to bring a
        // visitor.
        prefs().edit().putLong("visitTime", System.currentTimeMillis() - 21 * 60 * 1000).commit();
        VillageActivity v = start(VillageActivity.class);
        tick(v);
        return v;
    }

    private static String visitor() {
        // The optional prefix covers the variant openings; group 1 is the family name, and the
        // whole message is the failure text if nothing matches.
        Matcher m = Pattern.compile("隣村から(?:大家の|希少な)?(.+)家がやってきました。村に住みたいと言っています。どうしますか？")
                .matcher(message());
        assertTrue(message(), m.matches());
        return m.group(1);
    }

    private static int today() {
        // Today as the eight-digit number yyyyMMdd, the same form as the loginBonusDate
        // preference.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /** One tick of the village timer: its task posts update() to the screen's handler. */
    private static void tick(VillageActivity v) {
        // Runs the TimerTask body on the test thread; the update() it posts to the handler runs
        // only in idle().
        v.timerTask.run();
        idle();
    }

    /** A tap on the lot (o, i) of the map, at the middle of its diamond. */
    private static void tap(VillageActivity v, int o, int i) {
        // Sizes are in dp and scaled by density. With mapSize 7, lot (2,2) gives x = 32 * 7 + 0 =
        // 224 and y = 48 + 64 = 112, before scaling.
        float d = v.getResources().getDisplayMetrics().density;
        float x = (32 * v.mapSize + 32 * (o - i)) * d;
        float y = (48 + 16 * (o + i)) * d;
        // Down and up at the same point, 50 ms apart, so the view sees a tap and not a drag.
        v.villageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.villageView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Counts buildings at exactly (x, y), so a duplicate on one lot would show as 2.
     */
    private static int count(List<Map> buildings, int x, int y) {
        int n = 0;
        for (Map b : buildings) {
            if (((Integer) b.get("position_x")) == x && ((Integer) b.get("position_y")) == y) {
                n++;
            }
        }
        return n;
    }

    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static View firstRow(Dialog dialog) {
        ListView lv = dialog.findViewById(R.id.listView);
        return lv.getAdapter().getView(0, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) {
        // Up to 150 idles; the condition may itself do work, as the review test's tick does.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
