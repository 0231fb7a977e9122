package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The conquest maps of the eight regions, their battles and alliances, the region clears, the castle
 * page and the story screens. The regions share one code shape, so each rule runs once, and each region's own
 * numbers (unlocks, costs, rewards, clear items and ranks) run in a table.
 */
public class ConquestJobsTest extends GameTest {

    private static final List<Class<? extends Activity>> MAPS = Arrays.asList(AroundVillageActivity.class,
            AroundVillage2Activity.class, AroundVillage3Activity.class, AroundVillage4Activity.class,
            AroundVillage5Activity.class, AroundVillage6Activity.class, AroundVillage7Activity.class,
            AroundVillage8Activity.class);
    private static final List<Class<? extends Activity>> BATTLES = Arrays.asList(AroundVillageBattleActivity.class,
            AroundVillage2BattleActivity.class, AroundVillage3BattleActivity.class, AroundVillage4BattleActivity.class,
            AroundVillage5BattleActivity.class, AroundVillage6BattleActivity.class, AroundVillage7BattleActivity.class,
            AroundVillage8BattleActivity.class);
    private static final List<Class<? extends Activity>> ALLIANCES = Arrays.asList(AroundVillageAllianceActivity.class,
            AroundVillage2AllianceActivity.class, AroundVillage3AllianceActivity.class,
            AroundVillage4AllianceActivity.class, AroundVillage5AllianceActivity.class,
            AroundVillage6AllianceActivity.class);
    private static final String[] AREAS = {"中部・近畿", "中国・四国", "九州", "琉球", "関東", "東北", "朝鮮",
            "台湾・明"};
    /** Villages per region (region 1 counts its 23 with the player's own). */
    private static final int[] VILLAGES = {23, 9, 8, 1, 12, 9, 8, 4};
    /** The rank each region needs. */
    private static final int[] UNLOCK_RANK = {3, 5, 67, 157, 260, 286, 294, 297};

    private MyojiSengokuUserData user;

    // The village opens the highest region unlocked, the map flags and names the tapped village, and the area
    // list switches regions
    @Test
    public void mapOpensTheHighestRegionAndShowsTheTappedVillage() throws Exception {
        player(5, 0);
        own(1, "2", 2, 22);
        own(1, "3", 23);
        Activity map = fromVillage(AroundVillage2Activity.class);
        assertEquals("山田家 制圧数0", text(map, R.id.titleTextView));
        tap(map, 2, 1);
        assertEquals("毛利家 (安芸)", text(map, R.id.selectedVillageTextView));
        assertEquals(0xFF404040, portrait(map));
        assertTrue(map.findViewById(R.id.attackButton).isEnabled());
        tap(map, 2, 2);
        assertFalse(map.findViewById(R.id.attackButton).isEnabled());

        map.findViewById(R.id.areaButton).performClick();
        AlertDialog areas = alert();
        assertEquals(Arrays.asList("中部・近畿", "中国・四国"), items(areas));
        shadowOf(areas).clickOnItem(0);
        map = follow(map, AroundVillageActivity.class);
        assertEquals("山田家 制圧数21", text(map, R.id.titleTextView));
        String drawn = drawn(map);
        assertTrue(drawn, drawn.contains("flag1 at (26,22)"));
        assertTrue(drawn, drawn.contains("flag2 at (86,22)"));
        assertTrue(drawn, drawn.contains("flag3 at (146,262)"));
        tap(map, 1, 1);
        assertEquals("山田家 (尾張)", text(map, R.id.selectedVillageTextView));
        tap(map, 1, 2);
        assertEquals("斎藤家 (美濃)", text(map, R.id.selectedVillageTextView));
        assertEquals(0xFFC0504D, portrait(map));
        assertFalse(map.findViewById(R.id.attackButton).isEnabled());
        assertTrue(drawn(map).contains("check at (86,22)"));
    }

    // Until the stage opens the button gives a hint chosen by population and rank; when it first opens, the
    // village announces it once
    @Test
    public void conquestStageIsHintedThenAnnouncedOnce() throws Exception {
        player(2, 0);
        prefs().edit().putBoolean("aroundVillage", false).commit();
        VillageActivity village = open(VillageActivity.class);
        village.findViewById(R.id.aroundVillageButton).performClick();
        idle();
        assertTrue(message(), message().startsWith("村がとても大きくなってきて、そろそろ制圧ステージへの準備が"));
        assertNull(shadowOf(village).getNextStartedActivity());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue("the village's events go on", !village.isEvent && village.mTimer != null);
        leaveAndReturn(village);
        assertNotNull("and go on when the player comes back", village.mTimer);

        prefs().edit().putInt("officeRank", 3).commit();
        open(VillageActivity.class);
        assertEquals("おめでとうございます。制圧ステージに進めるようになりました！", message());
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("aroundVillage", false));
    }

    // Per region: each region unlocks at its rank once the region before is held; the village then opens it and
    // every map's area list shows the regions unlocked so far and opens the one chosen
    @Test
    public void eachRegionUnlocksAtItsRankAfterTheRegionBefore() throws Exception {
        player(0, 0);
        for (int region = 1; region <= 8; region++) {
            if (region == 8) {
                user.insertUsedItem(MyojiSengokuData.getInstance(app(), app().getAssets()).getItem(346));
            } else if (region > 1) {
                own(region - 1, "2", region == 2 ? 2 : 1, VILLAGES[region - 2]);
                prefs().edit().putInt("officeRank", UNLOCK_RANK[region - 1] - 1).commit();
                Activity before = open(MAPS.get(region - 2));
                before.findViewById(R.id.areaButton).performClick();
                assertEquals("a rank short", region - 1, items(alert()).size());
            }
            prefs().edit().putInt("officeRank", UNLOCK_RANK[region - 1]).commit();
            Activity map = fromVillage(MAPS.get(region - 1));
            tap(map, region, region == 1 ? 2 : 1);
            assertEquals(AREAS[region - 1], 0xFF404040, portrait(map));
            map.findViewById(R.id.areaButton).performClick();
            AlertDialog areas = alert();
            assertEquals(Arrays.asList(AREAS).subList(0, region), items(areas));
            shadowOf(areas).clickOnItem(region - 1);
            follow(map, MAPS.get(region - 1));
        }
    }

    // 台湾・明 opens its own map from every area list, also while a region before it is still locked
    @Test
    public void taiwanOpensItsOwnMapWhileARegionBeforeItIsLocked() throws Exception {
        player(297, 0);
        user.insertUsedItem(MyojiSengokuData.getInstance(app(), app().getAssets()).getItem(346));
        for (Class<? extends Activity> type : MAPS) {
            Activity map = open(type);
            map.findViewById(R.id.areaButton).performClick();
            AlertDialog areas = alert();
            assertEquals(Arrays.asList("中部・近畿", "台湾・明"), items(areas));
            shadowOf(areas).clickOnItem(1);
            follow(map, AroundVillage8Activity.class);
        }
    }

    // The attack costs 8,000 rice (short of it, the charge screen is offered); the battle runs on its timer and
    // a win conquers the village and pays 20,000
    @Test
    public void attackWinConquersTheVillageAndPaysItsReward() throws Exception {
        player(3, 7999);
        arm();
        Activity map = open(AroundVillageActivity.class);
        tap(map, 1, 2);
        map.findViewById(R.id.attackButton).performClick();
        assertEquals("斎藤家を攻める", title());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("稲が足りません。次回のために稲チャージしますか？", message());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ChargeActivity.class.getName(), started(map));
        assertEquals(7999, IneCrypt.getInePoints(app()));

        IneCrypt.setInePoints(app(), 8000);
        map = open(AroundVillageActivity.class);
        tap(map, 1, 2);
        map.findViewById(R.id.attackButton).performClick();
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, IneCrypt.getInePoints(app()));
        assertEquals(-8000L, ((Map<?, ?>) user.getIneUseHistory().get(0)).get("ine"));
        Activity battle = follow(map, AroundVillageBattleActivity.class);
        assertEquals("斎藤家に攻め込みました", text(battle, R.id.titleTextView));
        fight(battle);
        assertTrue(visibleTexts(battle.getWindow().getDecorView()).contains("戦いに勝利!!20,000稲獲得"));
        assertEquals(20000, IneCrypt.getInePoints(app()));
        assertEquals("2", user.getAroundVillage(2).get("around_kind"));
        assertEquals("斎藤家を制圧しました!!", ((Map<?, ?>) user.getVillageHistory("21").get(0)).get("message"));
        assertEquals("-8000", pointRecord("20").get("addPoints"));
        click(battle, "OK");
        map = follow(battle, AroundVillageActivity.class);
        assertEquals("山田家 制圧数1", text(map, R.id.titleTextView));
        tap(map, 1, 3);
        assertTrue("a conquered village's neighbour", map.findViewById(R.id.attackButton).isEnabled());
    }

    // A lost battle carries 10 to 14 people of a family away; the village stays free
    @Test
    public void attackLossCarriesPeopleAway() throws Exception {
        player(3, 0);
        user.insertResident("佐藤", 999_302, "2", "0"); // a village of a million: its size adds to every enemy blow
        Activity battle = battle(1, 2);
        fight(battle);
        assertEquals("戦いに敗北・・・", title());
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        int taken = 1_000_000 - user.getMyojiPopulation("佐藤");
        assertTrue(taken + " taken", taken >= 10 && taken <= 14);
        assertEquals("佐藤家" + taken + "人が連れ去られました", message());
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        follow(battle, AroundVillageActivity.class);
        assertTrue(user.getAroundVillage(2).isEmpty());
        assertEquals(0, IneCrypt.getInePoints(app()));
    }

    // Per region: a lost battle takes no family when every family but the player's is famous
    @Test
    public void eachRegionsLossTakesNoFamousFamily() throws Exception {
        player(297, 0);
        user.deleteMyoji("佐藤");
        user.insertResident("鈴木", 1_000_000, "2", "0");
        for (int region = 1; region <= 8; region++) {
            Activity battle = battle(region, region == 1 ? 2 : 1);
            fight(battle);
            assertEquals(AREAS[region - 1], "戦いに敗北・・・", title());
            press(alert(), AlertDialog.BUTTON_NEGATIVE);
            follow(battle, MAPS.get(region - 1));
        }
        assertEquals(1_000_000, user.getMyojiPopulation("鈴木"));
    }

    // Per region: what an attack costs (region 8 by target, its mainland only 10 days after the last conquest),
    // and that paying it opens the region's battle against the village tapped
    @Test
    public void eachRegionChargesItsAttackCost() throws Exception {
        player(297, 0);
        int[] costs = {8000, 8000, 8000, 8000, 8000, 8000, 20000, 500000};
        for (int region = 1; region <= 8; region++) {
            attack(region, region == 1 ? 2 : 1, costs[region - 1]);
        }
        own(8, "2", 1);
        user.insertVillageHistory("台湾王を制圧しました!!", "21", System.currentTimeMillis() - 11 * 86_400_000L);
        attack(8, 2, 1000000);
        user.insertVillageHistory("台湾王を制圧しました!!", "21");
        Activity map = open(AroundVillage8Activity.class);
        tap(map, 8, 2);
        map.findViewById(R.id.attackButton).performClick();
        assertEquals("中国大陸には台湾制圧後しばらくすると行けるようになります", message());
        own(8, "2", 2, 3);
        attack(8, 4, 2000000);
    }

    // Per region: winning the last village gives its heirloom, then the region's item and rank; the 東北, 朝鮮 and
    // 台湾・明 clears go on to the story screens
    @Test
    public void clearingEachRegionGivesItsItemAndRank() throws Exception {
        player(0, 0);
        arm();
        // region, last village, its heirloom, the clear's item, rank after, the win's rice, next screen, the clear
        Object[][] rows = {
                {1, 3, 182, 165, 3, 20000, AroundVillageActivity.class, "中部・近畿を制覇！"},
                {2, 1, 198, 163, 65, 20000, AroundVillage2Activity.class, "中国・四国を制覇！"},
                {3, 1, 200, 161, 155, 20000, AroundVillage3Activity.class, "九州を制覇！"},
                {4, 1, 0, 160, 258, 20000, AroundVillage4Activity.class, "琉球を制覇！"},
                {5, 1, 203, 208, 284, 20000, AroundVillage5Activity.class, "関東を制覇！"},
                {6, 1, 206, 207, 294, 20000, UnityActivity.class, "東北を制覇！"},
                {7, 2, 82, 169, 294, 40000, GameOverActivity.class, "朝鮮の乱を鎮圧！"},
                {8, 1, 347, 348, 298, 2000000, GameOver2Activity.class, "明国を制圧！"}};
        for (Object[] row : rows) {
            int region = (int) row[0];
            int last = (int) row[1];
            String name = (String) row[7];
            prefs().edit().putInt("officeRank", UNLOCK_RANK[region - 1]).commit();
            IneCrypt.setInePoints(app(), 0);
            for (int id = region == 1 ? 2 : 1; id <= VILLAGES[region - 1]; id++) {
                if (id != last) {
                    own(region, "2", id);
                }
            }
            Activity battle = battle(region, last);
            fight(battle);
            assertEquals(name, (long) (int) row[5], IneCrypt.getInePoints(app()));
            click(battle, "OK");
            if ((int) row[2] != 0) {
                assertTrue(name, user.isOwnedItem((int) row[2]));
                assertTrue(dialogTitle(), dialogTitle().contains("家宝"));
                ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
                idle();
            }
            assertEquals(name, dialogTitle());
            assertTrue(name, user.isOwnedItem((int) row[3]));
            assertEquals(name, (int) row[4], prefs().getInt("officeRank", 0));
            assertTrue(name, user.isVillageHistoryExist(name, "23"));
            if ((int) row[4] != UNLOCK_RANK[region - 1]) {
                String rank = MyojiSengokuData.getInstance(app(), app().getAssets()).getByRank((int) row[4]);
                assertEquals(name, rank, user.getOfficeRankHistory((int) row[4]).get("office_rank_name"));
                assertTrue(name, user.isVillageHistoryExist("「" + rank + "」に任命されました！", "13"));
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
            idle();
            follow(battle, (Class<? extends Activity>) row[6]);
            Activity map = open(MAPS.get(region - 1));
            tap(map, region, last);
            assertEquals(name, 0xFFC0504D, portrait(map));
            assertEquals(name, VILLAGES[region - 1] - (region == 1 ? 2 : 1), drawn(map).split("flag2 at").length - 1);
        }
    }

    // 琉球's battle gives a village's heirloom from the item table, also one with an id above 173
    @Test
    public void ryukyuWinGivesAnHeirloomAbove173() throws Exception {
        player(157, 0);
        arm();
        Map<Object, Object> village = new HashMap<>(village(4, 1));
        village.put("treasure_item_id", "174");
        Intent intent = new Intent(app(), AroundVillage4BattleActivity.class);
        intent.putExtra("aroundVillageMap", new HashMap<>(village));
        Activity battle = open(AroundVillage4BattleActivity.class, intent);
        fight(battle);
        click(battle, "OK");
        assertEquals("尚家の家宝南蛮寺を手に入れました！", dialogTitle());
        assertTrue(user.isOwnedItem(174));
    }

    // An envoy costs 5,000 rice; 今川 (compatibility 70) accepts when 70 + a roll of 0–30 passes 80, so envoys
    // go until one is accepted, each showing and storing the same outcome; the alliance flags the village as allied
    @Test
    public void allianceWithAFriendlyVillageAlliesIt() throws Exception {
        player(3, 0);
        own(1, "2", 3);
        Activity alliance = allyWith(1, 4, 30);
        assertEquals("今川家に同盟の使者を送りました", text(alliance, R.id.titleTextView));
        assertEquals("10", ((Map<?, ?>) user.getIneUseHistory().get(0)).get("ine_use_kind"));
        assertEquals("-5000", pointRecord("21").get("addPoints"));
        assertTrue(alliance.findViewById(R.id.tableLayout).isShown());
        click(alliance, "戻る");
        Activity map = follow(alliance, AroundVillageActivity.class);
        assertTrue(drawn(map).contains("flag3 at (206,22)"));
        tap(map, 1, 9);
        assertTrue("an ally's neighbour", map.findViewById(R.id.attackButton).isEnabled());
    }

    // A village of compatibility under 20 never allies, and captures the envoy
    @Test
    public void allianceEnvoyIsCapturedByAnUnfriendlyVillage() throws Exception {
        player(3, 4999);
        Activity map = open(AroundVillageActivity.class);
        tap(map, 1, 2);
        map.findViewById(R.id.allianceButton).performClick();
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("稲が足りません。次回のために稲チャージしますか？", message());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ChargeActivity.class.getName(), started(map));
        Activity alliance = allyWith(1, 2, 1);
        assertEquals("使者が斎藤家に捕らえられてしまい、山田家が1人減りました", text(alliance, R.id.commentsTextView));
        assertTrue(user.getAroundVillage(2).isEmpty());
        click(alliance, "戻る");
        follow(alliance, AroundVillageActivity.class);
    }

    // Per region: allying with a region's last village clears it, with the same item and rank as a win;
    // 九州 and 琉球 have no village friendly enough (over 50) to accept
    @Test
    public void allyingWithEachRegionsLastVillageClearsIt() throws Exception {
        player(0, 0);
        int[][] rows = {{1, 4, 165, 3}, {2, 6, 163, 65}, {3, 1, 0, 67}, {4, 1, 0, 157}, {5, 2, 208, 284},
                {6, 2, 207, 294}}; // region, last village, the clear's item, the rank after
        for (int[] row : rows) {
            int region = row[0];
            prefs().edit().putInt("officeRank", UNLOCK_RANK[region - 1]).commit();
            for (int id = region == 1 ? 2 : 1; id <= VILLAGES[region - 1]; id++) {
                if (id != row[1]) {
                    own(region, "2", id);
                }
            }
            Activity alliance = allyWith(region, row[1], row[2] == 0 ? 1 : 30);
            assertEquals(AREAS[region - 1], row[2] == 0 ? null : "3", kind(region, row[1]));
            click(alliance, "戻る");
            if (row[2] != 0) {
                assertEquals(AREAS[region - 1] + "を制覇！", dialogTitle());
                assertTrue(AREAS[region - 1], user.isOwnedItem(row[2]));
                assertTrue(AREAS[region - 1], user.isVillageHistoryExist(AREAS[region - 1] + "を制覇！", "23"));
                ShadowDialog.getLatestDialog().onBackPressed();  // back leaves no way to take the clear again
                assertTrue(AREAS[region - 1], ShadowDialog.getLatestDialog().isShowing());
                ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
                idle();
            }
            assertEquals(AREAS[region - 1], row[3], prefs().getInt("officeRank", 0));
            if (row[3] != UNLOCK_RANK[region - 1]) {
                String rank = MyojiSengokuData.getInstance(app(), app().getAssets()).getByRank(row[3]);
                assertEquals(AREAS[region - 1], rank, user.getOfficeRankHistory(row[3]).get("office_rank_name"));
            }
            follow(alliance, MAPS.get(region - 1));
        }
    }

    // The castle button opens the castle guide's page of the tapped village's castle
    @Test
    public void castleButtonOpensTheCastlePage() throws Exception {
        player(297, 0);
        for (int region = 1; region <= 6; region++) {
            Activity map = open(MAPS.get(region - 1));
            int id = region == 4 ? 1 : 2;
            tap(map, region, id);
            map.findViewById(R.id.oshiroButton).performClick();
            Intent page = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("/detail.htm", page.getData().getPath());
            assertEquals(String.valueOf(region * 100 + id), page.getData().getQueryParameter("oshiroId"));
        }
    }

    // The story screens play their scenes, name the player (天下統一, 征夷大将軍, 明の皇帝) and return to
    // the village
    @Test
    public void storyScreensPlayThroughAndReturnToTheVillage() throws Exception {
        player(294, 0);
        Activity unity = open(UnityActivity.class);
        assertEquals(5, playThrough(unity));
        assertTrue(user.isVillageHistoryExist("天下を統一し、朝鮮出兵の勅命が出されました", "24"));

        Activity gameOver = open(GameOverActivity.class);
        assertEquals(297, prefs().getInt("officeRank", 0));
        assertEquals(4, playThrough(gameOver));
        assertTrue(user.isVillageHistoryExist("征夷大将軍に任ぜられました！", "25"));

        Activity gameOver2 = open(GameOver2Activity.class);
        assertEquals(299, prefs().getInt("officeRank", 0));
        assertEquals("征夷大将軍", user.getOfficeRankHistory(297).get("office_rank_name"));
        for (int scene = 1; scene <= 3; scene++) {
            click(gameOver2, "次へ");
        }
        assertEquals("山田家の働きにより、この後250年の長きにわたり東アジアに平和の世が訪れた…",
                text(gameOver2, R.id.commentsTextView));
        assertTrue(user.isVillageHistoryExist("明の皇帝に任ぜられました！", "34"));
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=net.obdefen.myojiBakumatsu",
                shadowOf(gameOver2).getNextStartedActivity().getDataString());
        click(gameOver2, "OK");
        follow(gameOver2, VillageActivity.class);
    }

    /**
     * Opens a screen up to resumed, as GameTest.start does, once the screens before it are closed: on a device each
     * screen finishes as it moves on, and Robolectric would keep every window alive, each one taking the insets of
     * every new window.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        closeScreens();
        return start(type, intent);
    }

    private <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Follows the intent the screen started last, as GameTest.next does. */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return open(expected, intent);
    }

    private void player(int rank, long ine) {
        registerPlayer("山田");
        prefs().edit().putInt("officeRank", rank).putBoolean("aroundVillage", true).commit();
        user = MyojiSengokuUserData.getInstance(app(), app().getAssets());
        user.insertResident("佐藤", 698, "2", "0");
        IneCrypt.setInePoints(app(), ine);
    }

    /** Stores the player's villages of a region: ids from..to (or the single id) with kind 2 (conquered) or 3. */
    private void own(int region, String kind, int from, int... to) throws Exception {
        int last = to.length == 0 ? from : to[0];
        for (int id = from; id <= last; id++) {
            MyojiSengokuUserData.class.getMethod("insertAroundVillage" + (region == 1 ? "" : region), int.class,
                    String.class, String.class).invoke(user, id, "x", kind);
        }
    }

    /**
     * Sends envoys from the region's map (5,000 rice each) until the village accepts or the envoys run out, checking
     * that each answer shown is the one stored; returns the last envoy's screen.
     */
    private Activity allyWith(int region, int id, int envoys) throws Exception {
        String myoji = village(region, id).get("myoji").toString();
        for (int envoy = 1; ; envoy++) {
            IneCrypt.setInePoints(app(), 5000);
            Activity map = open(MAPS.get(region - 1));
            tap(map, region, id);
            map.findViewById(R.id.allianceButton).performClick();
            assertEquals(myoji + "家と同盟を結ぶ", title());
            press(alert(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(0, IneCrypt.getInePoints(app()));
            Activity alliance = recreate(follow(map, ALLIANCES.get(region - 1)));  // as after a rotation
            click(alliance, "次へ");
            click(alliance, "OK");
            boolean allied = text(alliance, R.id.commentsTextView).equals(myoji + "家との同盟が成立しました！");
            assertEquals(allied, "3".equals(kind(region, id)));
            assertEquals(allied, user.isVillageHistoryExist(myoji + "家との同盟が成立しました！", "22"));
            if (allied || envoy == envoys) {
                return alliance;
            }
        }
    }

    /** The kind the player's record of a village holds (2 conquered, 3 allied), or null. */
    private String kind(int region, int id) throws Exception {
        Map<?, ?> row = (Map<?, ?>) MyojiSengokuUserData.class
                .getMethod("getAroundVillage" + (region == 1 ? "" : region), int.class).invoke(user, id);
        return row.isEmpty() ? null : row.get("around_kind").toString();
    }

    /** Pays exactly a region's attack on a village from its map and checks that the region's battle opens on it. */
    private void attack(int region, int id, long cost) throws Exception {
        IneCrypt.setInePoints(app(), cost);
        Activity map = open(MAPS.get(region - 1));
        tap(map, region, id);
        assertTrue(region + "/" + id, map.findViewById(R.id.attackButton).isEnabled());
        map.findViewById(R.id.attackButton).performClick();
        assertEquals("出陣には" + String.format("%,d", cost) + "稲必要です。よろしいですか？", message());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, IneCrypt.getInePoints(app()));
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(BATTLES.get(region - 1).getName(), intent.getComponent().getClassName());
        assertEquals(village(region, id).get("myoji"),
                ((Map<?, ?>) intent.getSerializableExtra("aroundVillageMap")).get("myoji"));
        Activity battle = open(BATTLES.get(region - 1), intent);
        String title = text(battle, R.id.titleTextView);
        assertEquals("a rotation keeps the battle", title, text(recreate(battle), R.id.titleTextView));
    }

    /** Equips 10,000 master bows (11% each): the enemy falls at the first blow. */
    private void arm() {
        user.insertItem(MyojiSengokuData.getInstance(app(), app().getAssets()).getItem(48), 10000);
        user.fitItem(48, "1");
    }

    /** Opens a region's battle against a village, with the extras the map's attack gives it. */
    private Activity battle(int region, int id) throws Exception {
        Intent intent = new Intent(app(), BATTLES.get(region - 1));
        intent.putExtra("aroundVillageMap", new HashMap<>(village(region, id)));
        return open(BATTLES.get(region - 1), intent);
    }

    /** Starts the battle and lets its timer run (1 s, then a blow every 1.5 s) until one side falls. */
    private static void fight(Activity battle) throws Exception {
        battle.findViewById(R.id.startButton).performClick();
        java.lang.reflect.Field timer = battle.getClass().getDeclaredField("mTimer");
        timer.setAccessible(true);
        for (long end = System.currentTimeMillis() + 60_000; timer.get(battle) != null; ) {
            assertTrue("the battle goes on", System.currentTimeMillis() < end);
            Thread.sleep(100);
            idle();
        }
    }

    /** Presses the story's button until the village opens; returns the presses it took. */
    private static int playThrough(Activity story) {
        for (int presses = 1; presses <= 10; presses++) {
            story.findViewById(R.id.nextButton).performClick();
            idle();
            Intent next = shadowOf(story).getNextStartedActivity();
            if (next != null) {
                assertEquals(VillageActivity.class.getName(), next.getComponent().getClassName());
                return presses;
            }
        }
        throw new AssertionError("the story never ends");
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static void click(Activity activity, String label) {
        View button = find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && view.isShown() && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The server's newest point record of a kind, once the background send has arrived. */
    private static Map<String, String> pointRecord(String kind) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            List<Map<String, String>> records = StubServer.records("pointRecords");
            for (int j = records.size() - 1; j >= 0; j--) {
                if (kind.equals(records.get(j).get("kind"))) {
                    return records.get(j);
                }
            }
            Thread.sleep(100);
            idle();
        }
        throw new AssertionError("no point record of kind " + kind);
    }

    private static Map<?, ?> village(int region, int id) throws Exception {
        MyojiSengokuData data = MyojiSengokuData.getInstance(app(), app().getAssets());
        return (Map<?, ?>) MyojiSengokuData.class.getMethod("getAroundVillage" + (region == 1 ? "" : region), int.class)
                .invoke(data, id);
    }

    private Activity fromVillage(Class<? extends Activity> expected) {
        VillageActivity village = open(VillageActivity.class);
        village.findViewById(R.id.aroundVillageButton).performClick();
        idle();
        return follow(village, expected);
    }

    /**
     * Taps a village's area on the map view just inside its left side, half way down, as a finger lifts there.
     */
    private static void tap(Activity map, int region, int id) throws Exception {
        Map<?, ?> row = village(region, id);
        float x = num(row, "top_left_x") + 3;
        float y = (num(row, "top_left_y") + num(row, "bottom_left_y")) / 2f;
        float density = map.getResources().getDisplayMetrics().density;
        mapView(map).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * density, y * density, 0));
    }

    private static View mapView(Activity map) {
        LinearLayout layout = map.findViewById(R.id.linearLayout);
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    /** What the map view draws: the flags and the check mark with their places. */
    private static String drawn(Activity map) {
        View view = mapView(map);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** The colour in the middle of the commander's picture: red for the portrait, grey for the silhouette. */
    private static int portrait(Activity map) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) map.findViewById(R.id.silhouetteImageView)).getDrawable())
                .getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int num(Map<?, ?> row, String key) {
        return Integer.parseInt(row.get(key).toString());
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        return shadowOf(alert()).getTitle().toString();
    }

    private static List<String> items(AlertDialog dialog) {
        String[] items = new String[shadowOf(dialog).getItems().length];
        for (int i = 0; i < items.length; i++) {
            items[i] = shadowOf(dialog).getItems()[i].toString();
        }
        return Arrays.asList(items);
    }
}
