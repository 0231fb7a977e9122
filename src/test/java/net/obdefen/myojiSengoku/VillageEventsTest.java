/*
 * Robolectric tests that play each timed village event from its trigger to the return to the
 * village. returning() registers a player and writes every pref in TIMERS as now, except the one
 * under test, which it backdates. raise() then starts VillageActivity, calls update() by hand in
 * place of its timer, checks the dialog text and presses OK to reach the event screen. Each test
 * presses through that screen and asserts on the rice balance from IneCrypt, the items, the
 * village and rice history rows and the prefs, then hands back to VillageActivity. The tests share
 * the prefs, the userData tables and StubServer, which some of them switch offline or read for
 * posted records.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The timed village events: a returning player's village raises each one from its timer tick
 * (update()) once the event's pref says its interval has passed and the village meets its conditions; the player
 * accepts the dialog, plays the event screen to its end and is back in the village with what the event grants.
 */
public class VillageEventsTest extends GameTest {

    /**
     * Pref keys of the event clocks that returning() overwrites. A key left out of this array
     * keeps whatever value the prefs already held, so its event is not held back by returning().
     */
    static final String[] TIMERS = {"battleTime", "visitTime", "imperialTime", "godTime", "comeOverTime",
            "southSeaTime", "missionaryTime", "comeFamousTime", "noTime", "teaTime", "festivalTime", "dangoTime",
            "wellTime", "fruitsTime", "vegetableTime", "taxTime", "taxGroupTime", "orangeTime", "peachTime",
            "lastCommingUpTime", "evalDialogTime"};

    // ---------------------------------------------------------------- raiders and the Ming army

    @Test
    public void raidersBeatenLeaveRiceOrAFamilyJoins() {
        returning("battleTime");
        equip(56, 10);  // 名工の兜 x10: defence 150%, the raiders barely scratch the village
        // A known starting balance of 1000 lets the rice branch check the reward as a difference.
        IneCrypt.setInePoints(app(), 1000);
        BattleActivity battle = raise("村に敵が現れました", BattleActivity.class);
        battle.findViewById(R.id.startButton).performClick();
        // The test drives the battle by calling its turn method directly instead of waiting for
        // the activity's timer, and it stops once the activity sets isFinished.
        while (!battle.isFinished) {
            tick(battle::battle);
        }
        click(battle, "OK");  // the victory panel; no interstitial ad is served, the return goes on
        // After a win the outcome is either a family asking to join or a rice gift. The test does
        // not choose which, so both branches are checked.
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(result).getMessage().toString();
        if (message.endsWith("村に住みたいと言っています。どうしますか？")) {
            press(result, "村人にする");
            // When the test accepts the raiders, the population under their surname equals the
            // enemy count the battle held.
            assertEquals(battle.enemyNum, userData().getMyojiPopulation(battle.enemyMyoji));
            assertEquals(1, userData().getVillageHistory("18").size());
            press(ShadowAlertDialog.getLatestAlertDialog(), "OK");
        } else {
            // The regex keeps only the digits before 稲, so a message ending "…人は37稲を置いていきました"
            // gives 37. A message of any other shape is returned whole by replaceAll, and parseInt
            // then throws.
            int amount = Integer.parseInt(message.replaceAll(".*人は(\\d+)稲を置いていきました", "$1"));
            press(result, "OK");
            assertEquals(1000 + amount, IneCrypt.getInePoints(app()));
            // The rice history row of kind "6" stores the amount as a long, hence the cast before
            // comparing.
            assertEquals((long) amount, ineHistory("6").get("ine"));
        }
        assertEquals(battle.enemyMyoji + "家に勝利しました", history("10"));
        next(battle, VillageActivity.class);
    }

    @Test
    public void fleeingFromRaidersCostsRice() {
        returning("battleTime");
        IneCrypt.setInePoints(app(), 1000);
        BattleActivity battle = raise("村に敵が現れました", BattleActivity.class);
        battle.findViewById(R.id.escapeButton).performClick();
        AlertDialog loss = ShadowAlertDialog.getLatestAlertDialog();
        // Same extraction as the win case, here for the amount taken by the raiders.
        int lost = Integer.parseInt(shadowOf(loss).getMessage().toString().replaceAll(".*人に(\\d+)稲を奪われました", "$1"));
        press(loss, "OK");
        // The amount lost must lie between 10 and 100 inclusive, and the balance and the kind "6"
        // history row must both show it as a loss.
        assertTrue(lost >= 10 && lost <= 100);
        assertEquals(1000 - lost, IneCrypt.getInePoints(app()));
        assertEquals((long) -lost, ineHistory("6").get("ine"));
        next(battle, VillageActivity.class);
    }

    @Test
    public void mingArmyBeatenThirdTimeSendsTheEnvoyWithTheTradeLetter() {
        returning("battleTime");
        // The raid at this rank is the one that can be the Ming army, per the loop's note below.
        prefs().edit().putInt("officeRank", 297).commit();
        userData().insertItem(master().getItem(150));  // the flag and the helmet from two earlier wins
        userData().insertItem(master().getItem(151));
        equip(56, 400);  // defence 6000%: the Ming soldiers take one pixel a turn
        ChinaBattleActivity battle = null;
        // Each pass opens a fresh village and raises one raid, leaving any other dialog unpressed.
        // At one chance in ten, all 200 passes miss with a chance of about 0.9^200 ≈ 7e-10; battle
        // then stays null and the click below fails.
        for (int i = 0; i < 200 && battle == null; i++) {  // a raid at rank 297 is the Ming army one time in ten
            VillageActivity village = start(VillageActivity.class);
            village.update();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (shadowOf(dialog).getMessage().toString().equals("明から敵が攻めてきました")) {
                press(dialog, "OK");
                battle = next(village, ChinaBattleActivity.class);
            }
        }
        battle.findViewById(R.id.startButton).performClick();
        final ChinaBattleActivity fight = battle;
        while (!fight.isFinished) {
            tick(fight::battle);
        }
        // The history row is written once the fight ends, before its OK is pressed.
        assertEquals("明からの敵に勝ちました", history("33"));
        click(battle, "OK");
        // The prize comes in a custom dialog rather than an AlertDialog, so it is read via
        // ShadowDialog and its own view ids.
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals("明軍の印を手に入れました！", text(won, R.id.titleTextView));
        won.findViewById(R.id.okButton).performClick();
        ChinaEnvoyActivity envoy = next(battle, ChinaEnvoyActivity.class);
        // The first press on the envoy screen grants the letter and writes history kind "32". The
        // second press leaves the screen.
        envoy.findViewById(R.id.nextButton).performClick();
        assertEquals("明の使者から貿易の書状をもらいました！", history("32"));
        assertTrue(activeItems().contains(346));  // +100% growth, and no more invasions
        envoy.findViewById(R.id.nextButton).performClick();
        next(envoy, VillageActivity.class);
    }

    @Test
    public void mingArmyWinningTakesNoFamousFamily() {
        returning("battleTime");
        userData().insertResident("鈴木", 1_000_000, "2", "0");  // famous, the only family but the player's; its size adds to every blow
        // Opened directly rather than through raise(), so the test does not depend on the
        // one-in-ten draw.
        ChinaBattleActivity battle = start(ChinaBattleActivity.class);
        battle.findViewById(R.id.startButton).performClick();
        advance(Duration.ofMillis(20));  // the frame that lays out the new gauges
        while (!battle.isFinished) {
            tick(battle::battle);
        }
        AlertDialog defeat = ShadowAlertDialog.getLatestAlertDialog();
        // The battle is lost here, so the defeat dialog appears instead of the victory panel.
        assertEquals("戦いに敗北・・・", shadowOf(defeat).getTitle().toString());
        press(defeat, "OK");
        next(battle, VillageActivity.class);
        // Losing leaves the famous family's 1,000,000 residents untouched.
        assertEquals(1_000_000, userData().getMyojiPopulation("鈴木"));
    }

    // ---------------------------------------------------------------- the imperial envoy

    @Test
    public void imperialEnvoyRaisesTheOfficeRank() {
        returning("imperialTime");
        userData().insertResident("佐藤", 120, "1", "1");
        ImperialActivity imperial = raise("朝廷から使者が来ました", ImperialActivity.class);
        imperial.findViewById(R.id.nextButton).performClick();
        // Rank 1's name from the master data. The check that it is non-empty keeps the message
        // comparisons below from passing on a blank name.
        String rank = master().getByRank(1);
        assertFalse(rank.isEmpty());
        // The office rank pref goes from its unset default of 0 to 1 after a single press.
        assertEquals(1, prefs().getInt("officeRank", 0));
        assertEquals("「" + rank + "」に任命されました！", text(imperial, R.id.commentsTextView));
        assertEquals(rank, userData().getOfficeRankHistory(1).get("office_rank_name"));
        assertEquals("「" + rank + "」に任命されました！", history("13"));
        imperial.findViewById(R.id.nextButton).performClick();
        next(imperial, VillageActivity.class);
    }

    // ---------------------------------------------------------------- the sage's quiz

    @Test
    public void sageAsksTheServerForTheRankAndOfflineOffersARetry() {
        returning("godTime");
        // Offline before the screen opens, so its first rank lookup fails and shows the access
        // error.
        StubServer.setOffline(true);
        GodActivity god = raise("仙人が現れました", GodActivity.class);
        // The lookup runs off the main thread, so the test idles until the error dialog with that
        // title is the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "アクセスできません".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        StubServer.setOffline(false);
        StubServer.setSurnameRank(god.myoji, 12345);  // the server's rank, not the local table's
        press(ShadowAlertDialog.getLatestAlertDialog(), "OK");  // try again
        // The retry has succeeded once the screen holds the server's 12345.
        waitFor(() -> god.rank == 12345);
        god.findViewById(R.id.nextButton).performClick();
        assertTrue(text(god, R.id.commentsTextView).contains("「" + god.myoji + "」"));
        ((EditText) god.findViewById(R.id.answerEditText)).setText("12345");
        god.findViewById(R.id.nextButton).performClick();
        // The regex strips the praise and leaves the reward name, which is either "<n>稲" or an
        // item name.
        String reward = text(god, R.id.commentsTextView).replaceAll("よくできたな。ご褒美に(.*)をやろう", "$1");
        if (reward.endsWith("稲")) {
            // The whole balance is compared with the reward, as this test sets no rice beforehand.
            assertEquals(Long.parseLong(reward.replace("稲", "")), IneCrypt.getInePoints(app()));
        } else {
            // An item reward must be the name of the first stored item row; an empty item list
            // gives null and fails the check.
            assertEquals(reward, userData().getItems().isEmpty() ? null : ((Map) userData().getItems().get(0)).get("item_name"));
        }
        assertEquals("仙人との勝負に勝利しました", history("11"));
        god.findViewById(R.id.nextButton).performClick();
        next(god, VillageActivity.class);
    }

    // ---------------------------------------------------------------- visitors from abroad

    @Test
    public void redHairedForeignersDoubleTheGrowthForADay() {
        returning("comeOverTime");
        // recreate() rebuilds the screen as a rotation would, before any press.
        ComeOverActivity comeOver = recreate(raise("紅毛人がやってきました", ComeOverActivity.class));  // a rotation
        comeOver.findViewById(R.id.nextButton).performClick();
        // Exactly one row for item 175 proves the rebuilt screen did not grant the effect a second
        // time; activeItems() keeps duplicates for this count.
        assertEquals(1, java.util.Collections.frequency(activeItems(), 175));
        assertEquals("紅毛人が村にやってきました", history("14"));
        comeOver.findViewById(R.id.nextButton).performClick();
        next(comeOver, VillageActivity.class);
    }

    @Test
    public void southernTradersTeachTheirRiceGrowing() {
        returning("southSeaTime");
        // A resident count of 601 is placed so the southern traders' conditions can hold.
        userData().insertResident("佐藤", 601, "1", "1");
        SouthSeaActivity southSea = raise("南蛮人がやってきました", SouthSeaActivity.class);
        southSea.findViewById(R.id.nextButton).performClick();
        assertTrue(activeItems().contains(635));
        assertEquals("南蛮人が村にやってきました", history("28"));
        southSea.findViewById(R.id.nextButton).performClick();
        next(southSea, VillageActivity.class);
    }

    @Test
    public void missionaryLeavesAFreeChurchToPlace() {
        returning("missionaryTime");
        // A resident count of 1101 is placed so the missionary's conditions can hold.
        userData().insertResident("佐藤", 1101, "1", "1");
        IneCrypt.setInePoints(app(), 500);
        MissionaryActivity missionary = raise("宣教師がやってきました", MissionaryActivity.class);
        missionary.findViewById(R.id.nextButton).performClick();
        assertEquals("村に宣教師がやってきました", history("26"));
        missionary.findViewById(R.id.nextButton).performClick();
        VillageActivity village = next(missionary, VillageActivity.class);
        // The church is carried out of the event screen and only built when placed on the map.
        place(village);
        assertTrue(userData().isOwnedBuilding(174));
        // The balance stays at 500, so placing the church costs nothing.
        assertEquals(500, IneCrypt.getInePoints(app()));
        assertEquals("村に南蛮寺ができました", history("33"));
    }

    // ---------------------------------------------------------------- noh, tea and festival

    @Test
    public void nohRaisesSatisfactionToALevelThatEarnsAReward() {
        returning("noTime");
        userData().insertItem(master().getItem(154));  // 能面
        userData().insertBuilding(master().getItem(149), 4, 4);  // 能舞台: 1 point, the noh adds 50
        satisfied(260);  // 261 before, 311 after: level 2 to 3
        NoActivity noh = raise("村で能会が開かれることになりました", NoActivity.class);
        noh.findViewById(R.id.nextButton).performClick();
        String won = text(ShadowDialog.getLatestDialog(), R.id.messageTextView);
        assertTrue(won, won.matches("村人の満足度レベルが3に上がり、.+を手に入れました！"));
        Map reward = (Map) userData().getItems().get(0);  // 29-36 come before 能面 (kind 5)
        assertTrue(won.contains(reward.get("item_name").toString()));
        // The reward's id must fall in 29–36, the range the comment above places before the noh
        // mask.
        assertTrue((int) reward.get("item_id") >= 29 && (int) reward.get("item_id") <= 36);
        assertEquals(3, prefs().getInt("satisfactionLevel", 0));
        assertEquals("村で能会が開かれました", history("27"));
        // The level-up text shown in the dialog is also stored word for word as history kind "20".
        assertEquals(won, history("20"));
        noh.findViewById(R.id.nextButton).performClick();
        next(noh, VillageActivity.class);
    }

    @Test
    public void teaMasterOfTheOwnedRoomHoldsATeaParty() {
        returning("teaTime");
        userData().insertBuilding(master().getItem(137), 4, 4);  // 千利休's room
        TeaActivity tea = raise("村で茶会が開かれることになりました", TeaActivity.class);
        tea.findViewById(R.id.nextButton).performClick();
        // The tea party records 50 satisfaction points as used items.
        assertEquals(50, userData().getSatisfactionItem());
        assertEquals("村に千利休が訪れ茶会が開かれました", history("29"));
        tea.findViewById(R.id.nextButton).performClick();
        next(tea, VillageActivity.class);
    }

    @Test
    public void festivalOnTheSecondMapAddsItsShareWithoutAFalseLevelUp() {
        returning("festivalTime");
        userData().insertBuilding2(master().getItem(194), 4, 4);  // 祭り櫓 in the second village: 1 point
        satisfied(99);  // 100 before (level 1), 125 after: still level 1
        FestivalActivity festival = recreate(raise("村で祭が開かれることになりました", FestivalActivity.class));
        festival.findViewById(R.id.nextButton).performClick();
        // The used-item sum goes from 99 to 124, a share of 25. With the tower's 1 point the total
        // is the 125 named above.
        assertEquals(124, userData().getSatisfactionItem());
        assertEquals("村で祭が開かれました", history("27"));
        // No history kind "20" row means no level-up was recorded, since the total stayed at level
        // 1.
        assertTrue(userData().getVillageHistory("20").isEmpty());
        festival.findViewById(R.id.nextButton).performClick();
        next(festival, VillageActivity.class);
    }

    // ---------------------------------------------------------------- villagers' gifts

    @Test
    public void orangeGrowersBringABasketPerOrchard() {
        returning("orangeTime");
        // Two orchards on neighbouring lots, so the gift should be one basket each.
        userData().insertBuilding(master().getItem(576), 3, 4);
        userData().insertBuilding(master().getItem(576), 4, 4);
        OrangeActivity orange = raise("村人が訪ねてきました", OrangeActivity.class);
        orange.findViewById(R.id.nextButton).performClick();
        // Item 578 must total 2, one per orchard.
        assertEquals(2, count(578));
        assertEquals("村人から蜜柑畑で採れた蜜柑をもらいました！", history("31"));
        orange.findViewById(R.id.nextButton).performClick();
        next(orange, VillageActivity.class);
    }

    /** The other gift screens, opened as the village's OK opens them (Dango, Fruits, Well, Vegetable on their weekdays). */
    @Test
    public void eachGiftScreenGivesItsOwnItemPerBuilding() {
        registerPlayer("佐藤");
        // Each row holds a screen, the building it counts (0 for none) and the first item id it
        // gives.
        Object[][] gifts = {{DangoActivity.class, 260, 317}, {FruitsActivity.class, 212, 421}, {WellActivity.class, 324, 318},
                {VegetableActivity.class, 325, 319}, {PeachActivity.class, 577, 579}, {VillagerActivity.class, 0, 219}};
        int x = 0;
        for (Object[] gift : gifts) {
            int building = (int) gift[1], item = (int) gift[2];
            if (building != 0) {
                // Two copies per building go on consecutive lots, so the five building screens
                // fill x from 0 to 9 on row 4.
                userData().insertBuilding(master().getItem(building), x++, 4);
                userData().insertBuilding(master().getItem(building), x++, 4);
            }
            Activity screen = start((Class<? extends Activity>) gift[0]);
            screen.findViewById(R.id.nextButton).performClick();
            int got = 0;
            // Gifts with several possible items are summed over their id range: 319 to 322 for the
            // vegetables and 219 to 254 for the villager. Any other gift counts its one id.
            for (int id = item; id <= (item == 319 ? 322 : item == 219 ? 254 : item); id++) {
                got += count(id);
            }
            assertEquals(gift[0].toString(), building != 0 ? 2 : 1, got);  // the villager's one thing is not per building
            assertTrue(text(ShadowDialog.getLatestDialog(), R.id.messageTextView).startsWith("村人から"));
            screen = recreate(screen);  // a rotation after the gift: the next press only goes back
            screen.findViewById(R.id.nextButton).performClick();
            next(screen, VillageActivity.class);
        }
    }

    // ---------------------------------------------------------------- rice from the tax group and the tribute

    @Test
    public void taxGroupBringsRicePerGroupHouse() {
        // The uuid is kept to match the point record the screen posts to the server.
        String uuid = returning("taxGroupTime");
        userData().insertBuilding(master().getItem(573), 3, 4);
        userData().insertBuilding(master().getItem(573), 4, 4);
        TaxGroupActivity taxGroup = raise("年貢組が来ました", TaxGroupActivity.class);
        taxGroup.findViewById(R.id.nextButton).performClick();
        long got = IneCrypt.getInePoints(app());  // (4500 + up to the population, 2) per house
        // With two houses the total can only be 9000 or 9002.
        assertTrue(String.valueOf(got), got == 9000 || got == 9002);
        assertEquals("年貢組から" + got + "稲 手に入れました！", text(ShadowDialog.getLatestDialog(), R.id.messageTextView));
        assertEquals(got, ineHistory("12").get("ine"));
        assertEquals("年貢組から年貢米を手に入れました！", history("15"));
        // The point record is posted off the main thread, so the test idles until the stub has
        // one.
        waitFor(() -> !StubServer.records("pointRecords").isEmpty());
        Map<String, String> record = StubServer.records("pointRecords").get(0);
        // Joining the record's uuid, points and kind compares all three in one assertion, with
        // kind "20" expected.
        assertEquals(uuid + "/" + got + "/20", record.get("uuid") + "/" + record.get("addPoints") + "/" + record.get("kind"));
        taxGroup.findViewById(R.id.nextButton).performClick();
        next(taxGroup, VillageActivity.class);
    }

    @Test
    public void conqueredVillagesSendTribute() {
        returning("taxTime");
        // Two conquered villages, one on each map, with status "2".
        userData().insertAroundVillage(1, "田中", "2");
        userData().insertAroundVillage2(1, "鈴木", "2");
        userData().insertAroundVillage2(2, "高橋", "3");  // an ally pays nothing
        IneCrypt.setInePoints(app(), 100);
        TaxActivity tax = raise("制圧した国から使者が来ました", TaxActivity.class);
        tax.findViewById(R.id.nextButton).performClick();
        // The starting balance of 100 plus a tribute of 2000, 1000 from each of the two paying
        // villages.
        assertEquals(2100, IneCrypt.getInePoints(app()));
        assertEquals("制圧した2の村から2000稲 手に入れました！", text(tax, R.id.commentsTextView));
        assertEquals(2000L, ineHistory("7").get("ine"));
        assertEquals("制圧した国から年貢米を手に入れました！", history("15"));
        tax.findViewById(R.id.nextButton).performClick();
        next(tax, VillageActivity.class);
    }

    // ---------------------------------------------------------------- a famous general

    @Test
    public void famousGeneralJoinsTheVillage() {
        returning("comeFamousTime");
        // The general with id 1 in the master data, whose surname and given name form the expected
        // dialog text.
        Map general = master().getComeFamous(1);
        String name = general.get("myoji").toString() + general.get("namae");
        ComeFamousActivity famous = raise("村に" + name + "がやってきました", ComeFamousActivity.class);
        assertEquals("村に" + name + "がやってきました", text(famous, R.id.titleTextView));
        famous.findViewById(R.id.nextButton).performClick();
        assertEquals(1, userData().getMyojiPopulation(general.get("myoji").toString()));
        // The pref records which general came, here 1.
        assertEquals(1, prefs().getInt("comeFamousId", 0));
        assertEquals(name + "が村に加わりました!", history("18"));
        // The joining notice must be closed before the screen hands back to the village.
        press(ShadowAlertDialog.getLatestAlertDialog(), "OK");
        next(famous, VillageActivity.class);
    }

    @Test
    public void famousGeneralWithoutRoomWaitsForANewHouse() {
        returning("comeFamousTime");
        userData().insertResident("佐藤", 10, "1", "1");  // the ten places are taken
        IneCrypt.setInePoints(app(), 3000);
        Map general = master().getComeFamous(1);
        ComeFamousActivity famous = raise("村に" + general.get("myoji") + general.get("namae") + "がやってきました",
                ComeFamousActivity.class);
        famous.findViewById(R.id.nextButton).performClick();
        // With all places full, the dialog offers a house for 2000 rice, which the player takes.
        press(ShadowAlertDialog.getLatestAlertDialog(), "家を建てる(2000稲)");
        VillageActivity village = next(famous, VillageActivity.class);
        place(village);
        // 3000 − 2000 = 1000 after the house is placed on the map.
        assertEquals(1000, IneCrypt.getInePoints(app()));
        assertEquals(1, userData().getMyojiPopulation(general.get("myoji").toString()));
        assertEquals(1, prefs().getInt("comeFamousId", 0));
        assertEquals(general.get("myoji").toString() + general.get("namae") + "が村に加わりました!", history("18"));
    }

    // ---------------------------------------------------------------- helpers

    MyojiSengokuData master() {
        // The shared master data read from the app's assets.
        return MyojiSengokuData.getInstance(app(), app().getAssets());
    }

    /** A registered player who has played lately: every event's clock is fresh but the given one's. */
    String returning(String dueKey) {
        // The player's uuid is returned so tests can match server records against it.
        String uuid = registerPlayer("佐藤");
        long now = System.currentTimeMillis();
        // The last boot was one minute ago. loginBonusDate is today as an eight-digit yyyyMMdd
        // integer.
        SharedPreferences.Editor e = prefs().edit().putLong("lastBootTime", now - 60_000)
                .putInt("loginBonusDate", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        for (String key : TIMERS) {
            e.putLong(key, now);
        }
        // battleTime counts from the last boot when it is older than 15 minutes before it
        e.putLong(dueKey, dueKey.equals("battleTime") ? now - 15 * 60_000 - 30_000 : now - 60L * 24 * 3600_000).commit();
        return uuid;
    }

    /** The village's timer tick raises the event; the player accepts its dialog and the event screen opens. */
    <T extends Activity> T raise(String message, Class<T> screen) {
        // A fresh village each time. update() runs what its timer would run and shows at most the
        // due event's dialog.
        VillageActivity village = start(VillageActivity.class);
        village.update();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text must match exactly, so a different event being due fails here rather
        // than later.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        press(dialog, "OK");
        return next(village, screen);
    }

    static void press(AlertDialog dialog, String label) {
        // The test checks the positive, negative and neutral buttons in that order. The first one
        // that exists, is visible and has the label gets the click, and the main looper is idled
        // so its effects land.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = dialog.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString())) {
                b.performClick();
                idle();
                return;
            }
        }
        // A missing label fails the test and shows the dialog's message.
        throw new AssertionError("no button " + label + " on " + shadowOf(dialog).getMessage());
    }

    /** Clicks the shown button with this label on the screen. */
    static void click(Activity screen, String label) {
        // The search starts from the decor view, so it covers the whole window and not just the
        // content layout.
        View button = find(screen.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    static View find(View view, String label) {
        // Only a Button that is shown and carries the exact label matches. The search is
        // depth-first in child order, so the first match wins.
        if (view instanceof Button && view.isShown() && label.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** One turn of a battle as its timer runs it, then the frame that lays out the shrunken gauges. */
    static void tick(Runnable turn) {
        // The 20 ms advance lets the posted layout frame run before the next turn checks the
        // battle state.
        turn.run();
        advance(Duration.ofMillis(20));
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 200 idle passes; the condition is then checked once more, so it must hold by the
        // last pass.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the first lot of the village map and builds what the player carries there. */
    static void place(VillageActivity village) {
        long t = SystemClock.uptimeMillis();
        float d = village.getResources().getDisplayMetrics().density;
        village.villageView.dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 32 * village.mapSize * d, 48 * d, 0));  // lot (0, 0)
        village.findViewById(R.id.putButton).performClick();
        idle();
    }

    void equip(int itemId, int count) {
        // The item is stored count times and then marked as fitted with "1", so its effect applies
        // to the battle.
        userData().insertItem(master().getItem(itemId), count);
        userData().fitItem(itemId, "1");
    }

    /** Satisfaction from past events (used items of effect 26). */
    void satisfied(int points) {
        // A copy of master item 375 is made so that changing its percent leaves the master's own
        // map as it was.
        Map<String, Object> past = new HashMap<>(master().getItem(375));
        past.put("item_effect_percent", points);
        userData().insertUsedItem(past);
    }

    String history(String kind) {
        List<Map> rows = userData().getVillageHistory(kind);
        // Exactly one row of the kind is required, so a repeated event also fails the tests that
        // read it.
        assertEquals(1, rows.size());
        return rows.get(0).get("message").toString();
    }

    Map ineHistory(String kind) {
        // The first row of the given kind in the rice history is returned, and a kind with no row
        // fails.
        for (Object row : userData().getIneUseHistory()) {
            if (kind.equals(((Map) row).get("ine_use_kind"))) {
                return (Map) row;
            }
        }
        throw new AssertionError("no rice history of kind " + kind);
    }

    int count(int itemId) {
        for (Object row : userData().getItems()) {
            // The int argument is boxed to Integer before equals, so the stored id must also be an
            // Integer to match.
            if (((Map) row).get("item_id").equals(itemId)) {
                return (int) ((Map) row).get("item_count");
            }
        }
        return 0;
    }

    List<Integer> activeItems() {
        List<Integer> ids = new java.util.ArrayList<>();
        // The item ids of the active growth items, in row order and with duplicates kept.
        for (Object row : userData().getIncreaseItems()) {
            ids.add((Integer) ((Map) row).get("item_id"));
        }
        return ids;
    }
}
