/*
 * Runs the shop screens under Robolectric. Each test registers a player, seeds ine points, owned
 * items or preferences, and starts an activity. It then drives the screen through list taps and
 * dialog buttons and checks the ine balance, the item table, the ine-use history and what
 * StubServer received. The helpers find a row by its item_id rather than its position, and they
 * always act on the latest dialog shown. Every interaction is followed by idle() so that work
 * posted to the main looper has run before anything is asserted.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The merchants, the owned items, the exchange, the finance record, the famous generals. */
public class ShopJobsTest extends GameTest {

    /**
     * Village merchant: a quantity of 0 is refused, and 3 swords at 500 take 10000 down to 8500.
     * The purchase writes a local history row of -1500 and one server point record. A building is
     * not charged here; it is handed to VillageActivity to be placed.
     */
    @Test
    public void villageMerchantSellsByQuantityAndSendsBuildingsToTheVillage() {
        String uuid = registerPlayer("田中");
        IneCrypt.setInePoints(app(), 10000);
        ItemVillageActivity shop = start(ItemVillageActivity.class);
        ListView list = shop.findViewById(R.id.listView);

        // tap() matches on item_id, so the test still works if the list order changes.
        tap(list, 37);   // 鉄の刀 500稲
        // The zero must leave the balance untouched and only show the validation message; the row
        // is then tapped again to open a new quantity dialog.
        quantity("0");
        assertEquals("1以上の数値を入力してください", message());
        tap(list, 37);
        quantity("3");
        // A further idle lets any work posted by the purchase run before the balance and the label
        // are read.
        idle();
        assertEquals(8500, IneCrypt.getInePoints(app()));
        assertEquals("8500稲", ((TextView) shop.findViewById(R.id.ineTextView)).getText().toString());
        assertEquals(3, count(37));
        // History index 0 is the newest row; its ine is a Long, so the expected value is written
        // -1500L for equals to hold.
        Map<?, ?> history = (Map<?, ?>) userData().getIneUseHistory().get(0);
        assertEquals("鉄の刀3個", history.get("item_name"));
        assertEquals(-1500L, history.get("ine"));
        // The point record is sent in the background, so serverRecords idles until the first row
        // exists; the server stores addPoints as text.
        Map<String, String> record = serverRecords("pointRecords", 1).get(0);
        assertEquals(uuid, record.get("uuid"));
        assertEquals("-1500", record.get("addPoints"));

        // A building only asks for confirmation, and the balance stays at 8500 afterwards, so no
        // ine is taken on this screen.
        tap(list, 88);   // 民家: placed and paid in the village
        positive();
        Intent village = shadowOf(shop).getNextStartedActivity();
        assertEquals(VillageActivity.class.getName(), village.getComponent().getClassName());
        // The extra carries the master item map; comparing with the int 88 boxes it to Integer, so
        // item_id must be stored as an Integer.
        assertEquals(88, ((Map<?, ?>) village.getSerializableExtra("purchaseBuilding")).get("item_id"));
        assertEquals(8500, IneCrypt.getInePoints(app()));
    }

    /**
     * Harvest merchant: 4 fertilizers at 300 cost 1200, which is more than the 1000 held, so the
     * purchase is refused; 2 cost 600 and leave 400.
     */
    @Test
    public void harvestMerchantSellsFarmingItemsAndReturnsToThePaddy() {
        registerPlayer("田中");
        IneCrypt.setInePoints(app(), 1000);
        ItemHarvestActivity shop = start(ItemHarvestActivity.class);
        ListView list = shop.findViewById(R.id.listView);

        tap(list, 2);    // 青銅の肥料 300稲
        quantity("4");
        assertEquals("稲が足りません", message());
        tap(list, 2);
        quantity("2");
        assertEquals(400, IneCrypt.getInePoints(app()));
        assertEquals("400稲", ((TextView) shop.findViewById(R.id.ineTextView)).getText().toString());
        assertEquals(2, count(2));
        assertEquals("青銅の肥料2個", ((Map<?, ?>) userData().getIneUseHistory().get(0)).get("item_name"));

        // The main-menu button leads back to the paddy screen, HarvestActivity.
        shop.findViewById(R.id.menuMainImageButton).performClick();
        assertEquals(HarvestActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Using owned fertilizer: with 3 owned, using 4 is refused as more than owned; using 2 leaves
     * 1. The test also expects two rows in the increase-items table, and the list row to show the
     * remaining count.
     */
    @Test
    public void ownedFertilizerIsUsedUpToTheCountOwned() {
        registerPlayer("田中");
        userData().insertItem(masterItem(2), 3);
        ItemOwnActivity own = start(ItemOwnActivity.class);
        ListView list = own.findViewById(R.id.listView);

        tap(list, 2);
        quantity("4");
        assertEquals("持っている個数を超えています", message());
        tap(list, 2);
        quantity("2");
        assertEquals(1, count(2));
        assertEquals(2, userData().getIncreaseItems().size());
        assertEquals("青銅の肥料 x1", rowText(list, 0));
    }

    /**
     * Equipping: the title's strength figure goes from 0 to 2, the row is marked equipped, and the
     * offense effect becomes exactly 7.0. Taking the item off restores the 0 and the unequipped
     * mark.
     */
    @Test
    public void armsAreEquippedAndTakenOff() {
        registerPlayer("田中");
        userData().insertItem(masterItem(40), 1);   // 名工の刀: attack 7%
        ItemOwnActivity own = start(ItemOwnActivity.class);
        ListView list = own.findViewById(R.id.listView);
        TextView title = own.findViewById(R.id.titleTextView);
        assertEquals("所有アイテム(装備の強さx 0)", title.getText().toString());

        tap(list, 40);
        assertEquals("アイテムを装備しますか？", message());
        positive();
        assertEquals("所有アイテム(装備の強さx 2)", title.getText().toString());
        assertTrue(rowDescription(list, 0).endsWith("(装備中)"));
        // A delta of 0 demands exact equality of the double.
        assertEquals(7.0, userData().getFitEffectOffense(), 0);

        tap(list, 40);
        assertEquals("装備を外しますか？", message());
        positive();
        assertEquals("所有アイテム(装備の強さx 0)", title.getText().toString());
        assertTrue(rowDescription(list, 0).endsWith("(未装備)"));
    }

    /**
     * Presents: seven mirrors at 40 each, 280 in all, are recorded as given, and level 2 is
     * stored. Giving one more mirror drops the owned count from 2 to 1, raises the level to 3 and
     * grants exactly one reward item. It also writes a village-history row of kind "20".
     */
    @Test
    public void aPresentRaisesSatisfactionAndALevelOfThreeGivesAReward() {
        registerPlayer("田中");
        Map<String, Object> mirror = masterItem(168);   // 鏡: satisfaction 40
        for (int i = 0; i < 7; i++) {
            userData().insertUsedItem(mirror);            // 280 from earlier presents: level 2
        }
        // The stored level has to agree with the earlier presents so that the rise shown is from 2
        // to 3.
        prefs().edit().putInt("satisfactionLevel", 2).commit();
        userData().insertItem(mirror, 2);
        ItemOwnActivity own = start(ItemOwnActivity.class);

        tap(own.findViewById(R.id.listView), 168);
        assertEquals("伴侶にあげますか？", message());
        positive();
        assertEquals(1, count(168));
        assertEquals(3, prefs().getInt("satisfactionLevel", 0));
        // The reward message sits in a custom dialog's messageTextView rather than in an
        // AlertDialog message, so it is read through ShadowDialog.
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString();
        assertTrue(text, text.startsWith("伴侶はとても嬉しそうです。村人の満足度レベルが3に上がり、"));
        // Summing the counts over ids 29 to 36 accepts whichever of those items was given, while
        // still requiring exactly one.
        int rewards = 0;
        for (int id = 29; id <= 36; id++) {
            rewards += count(id);
        }
        assertEquals(1, rewards);
        assertTrue(((Map<?, ?>) userData().getVillageHistory("20").get(0)).get("message").toString().startsWith("村人の満足度レベルが3に上がり、"));
    }

    /**
     * The building, the carpenter's tools and the demolition tools each open VillageActivity with
     * their own prompt. Only the building asks for confirmation first. A new ItemOwnActivity is
     * started for each tap because every tap moves on to the village.
     */
    @Test
    public void ownedToolsAndBuildingsOpenTheVillageToPlaceMoveOrDemolish() {
        registerPlayer("田中");
        userData().insertItem(masterItem(88), 1);    // 民家
        userData().insertItem(masterItem(186), 1);   // 大工道具
        userData().insertItem(masterItem(187), 1);   // 解体道具

        ItemOwnActivity own = start(ItemOwnActivity.class);
        tap(own.findViewById(R.id.listView), 88);
        assertEquals("建物を建てますか", message());
        positive();
        assertEquals("※空き地をタップして建てる場所を選んで！", putText(next(own, VillageActivity.class)));

        own = start(ItemOwnActivity.class);
        tap(own.findViewById(R.id.listView), 186);
        assertEquals("移動したい建物をタップして！", putText(next(own, VillageActivity.class)));

        own = start(ItemOwnActivity.class);
        tap(own.findViewById(R.id.listView), 187);
        assertEquals("※壊したい建物をタップして！", putText(next(own, VillageActivity.class)));
    }

    /**
     * Expulsion: two families are listed, and expelling the family of five leaves 10 - 5 = 5
     * people (the own family of 2, plus 5 and 3 before). The letters drop from 2 to 1. The
     * negative button on the closing dialog opens the village.
     */
    @Test
    public void aLetterOfExpulsionSendsAFamilyAway() {
        registerPlayer("田中");
        userData().insertResident("鈴木", 5, "1", "0");
        userData().insertResident("佐藤", 3, "1", "0");
        userData().insertItem(masterItem(171), 2);   // 追放の書状
        ItemOwnActivity own = start(ItemOwnActivity.class);

        tap(own.findViewById(R.id.listView), 171);
        ExpelResidentListActivity expel = next(own, ExpelResidentListActivity.class);
        ListView list = expel.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("鈴木家", rowText(list, 0));
        // These rows are families with no item_id, so they are clicked directly instead of through
        // tap().
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertEquals("鈴木家を村から追放しますか？", message());
        positive();

        assertEquals("鈴木家を村から追放しました", message());
        assertEquals(5, userData().getPopulation());
        assertEquals(1, count(171));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(VillageActivity.class.getName(), shadowOf(expel).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Exchange: while the merchant is absent, a tap only shows the absence message. With "seller"
     * true, 100 of the 150 fertilizers sell for 5000, so 100 + 5000 = 5100 ine and 50 are left.
     * With 50 left, a tap only says 100 are needed.
     */
    @Test
    public void aHundredFertilizersSellForFiveThousandWhenTheMerchantIsIn() {
        registerPlayer("田中");
        IneCrypt.setInePoints(app(), 100);
        userData().insertItem(masterItem(2), 150);
        ItemChangeActivity change = start(ItemChangeActivity.class);
        ListView list = change.findViewById(R.id.listView);

        tap(list, 2);
        assertEquals("今は商人が村に居ないため交換することができません。時々商人が来ているかどうか確認しましょう。", message());
        // A new ItemChangeActivity is started after the flag is set, and the list is looked up
        // again from that instance.
        prefs().edit().putBoolean("seller", true).commit();
        change = start(ItemChangeActivity.class);
        list = change.findViewById(R.id.listView);
        tap(list, 2);
        assertEquals("100個を5000稲で売りますか？", message());
        positive();
        assertEquals(5100, IneCrypt.getInePoints(app()));
        assertEquals(50, count(2));
        assertEquals("青銅の肥料 x50", rowText(list, 0));

        tap(list, 2);
        assertEquals("100個集めると交換できるようになります", message());
    }

    /**
     * Finance record: the sword takes 1000 to 500, then selling 100 herbicides adds 5000 for 5500.
     * The list must show the sale first and give the balance left after each entry.
     */
    @Test
    public void theFinanceRecordListsWhatTheJobsWroteNewestFirst() {
        registerPlayer("田中");
        IneCrypt.setInePoints(app(), 1000);
        prefs().edit().putBoolean("seller", true).commit();
        userData().insertItem(masterItem(6), 100);   // 除草剤
        ItemVillageActivity shop = start(ItemVillageActivity.class);
        tap(shop.findViewById(R.id.listView), 37);
        quantity("1");
        ItemChangeActivity change = start(ItemChangeActivity.class);
        tap(change.findViewById(R.id.listView), 6);
        positive();

        IneHistoryActivity history = start(IneHistoryActivity.class);
        ListView list = history.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("青銅の除草剤売却　+5,000稲", rowText(list, 0));
        assertTrue(rowDescription(list, 0).endsWith("残り5,500稲"));
        assertEquals("鉄の刀1個　-500稲", rowText(list, 1));
        assertTrue(rowDescription(list, 1).endsWith("残り500稲"));
    }

    /**
     * Famous generals: with no comeFamousId the screen only shows a notice. With 2 it lists two
     * generals. The second general's dialog has three charm buttons, which open their screens with
     * the id or the family name as extras.
     */
    @Test
    public void famousGeneralsWhoCameAreListedWithTheirCharmButtons() {
        registerPlayer("田中");
        FamousResidentListActivity none = start(FamousResidentListActivity.class);
        assertEquals("まだ村に有名武将は来ていないようです", message());

        prefs().edit().putInt("comeFamousId", 2).commit();
        FamousResidentListActivity famous = start(FamousResidentListActivity.class);
        ListView list = famous.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("豊臣秀吉", rowText(list, 1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("豊臣秀吉", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());

        dialog.findViewById(R.id.omamoriSengokuButton).performClick();
        Intent sengoku = shadowOf(famous).getNextStartedActivity();
        assertEquals(SengokuOmamoriActivity.class.getName(), sengoku.getComponent().getClassName());
        assertEquals(2, sengoku.getIntExtra("comeFamousId", 0));
        dialog.findViewById(R.id.omamoriMyojiButton).performClick();
        Intent myoji = shadowOf(famous).getNextStartedActivity();
        assertEquals(MyojiOmamoriActivity.class.getName(), myoji.getComponent().getClassName());
        assertEquals("豊臣", myoji.getStringExtra("myojiKanji"));
        dialog.findViewById(R.id.omamoriKamonButton).performClick();
        assertEquals(KamonOmamoriActivity.class.getName(), shadowOf(famous).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** The stand-in server's rows of a table, once the app's background request has left the n-th. */
    static List<Map<String, String>> serverRecords(String table, int n) {
        // Up to 100 idles; once the loop ends the list is returned even if it has fewer than n
        // rows, and a caller's get() then fails.
        for (int i = 0; i < 100 && StubServer.records(table).size() < n; i++) {
            idle();
        }
        return StubServer.records(table);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> masterItem(int itemId) {
        // Item rows come from the master data singleton, the same maps the app inserts and reads.
        return MyojiSengokuData.getInstance(app(), app().getAssets()).getItem(itemId);
    }

    private static void positive() {
        // Always presses the newest AlertDialog, so a later dialog hides an earlier one still
        // open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * getView with a null convertView builds a fresh row each call, so the text reflects the
     * adapter's current data.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.nameTextView)).getText().toString();
    }

    private static String rowDescription(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.descriptionTextView)).getText().toString();
    }

    private static String putText(VillageActivity village) {
        return ((TextView) village.findViewById(R.id.putTextView)).getText().toString();
    }

    /** Taps the row of the list whose item has that item_id. */
    private static void tap(ListView list, int itemId) {
        // Both sides go through String.valueOf, so an item_id stored as Integer or as String
        // matches; the first matching row is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(itemId).equals(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("item_id")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Reaching here means no row had the id, which fails the test with that id named.
        throw new AssertionError("no row for item " + itemId);
    }

    /** Types a quantity into the open quantity dialog and presses OK. */
    private static void quantity(String text) {
        // The quantity prompt is a plain Dialog with numText and okButton, not an AlertDialog,
        // hence ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.numText)).setText(text);
        dialog.findViewById(R.id.okButton).performClick();
        idle();
    }

    private static int count(int itemId) {
        // Returns the first row with that id, or 0 when the player owns none.
        for (Object o : userData().getItems()) {
            if (String.valueOf(itemId).equals(String.valueOf(((Map<?, ?>) o).get("item_id")))) {
                return Integer.parseInt(((Map<?, ?>) o).get("item_count").toString());
            }
        }
        return 0;
    }
}
