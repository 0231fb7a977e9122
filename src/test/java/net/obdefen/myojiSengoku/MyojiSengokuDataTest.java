/*
 * Checks, under Robolectric, that the master data read through MyojiSengokuData.getInstance
 * answers each lookup the screens make. The lookups covered are surnames by rank and back, office
 * ranks with names and parseable colours, the shop lists with their section boundaries and item
 * fields, and the eight conquest regions with their village rows. Every test reads through the one
 * instance opened in open(), so each assertion depends only on the asset content.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The master DB is built by MyojiSengokuData.onCreate from the asset files and must answer what
 * the screens ask of it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyojiSengokuDataTest {

    private MyojiSengokuData data;

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        // The instance is given the Robolectric application and its AssetManager, so the rows come
        // from the app's asset files.
        data = MyojiSengokuData.getInstance(app, app.getAssets());
    }

    // 来訪・合戦・仙人: 1〜9999 の乱数順位から名字を引き、名字から順位と有名かどうかを引く
    @Test
    public void surnamesCoverEveryRankTheEventsDraw() {
        // Both ends of the 1..9999 range plus two middle ranks; each must give a non-empty surname
        // that maps back to the same rank and appears as myoji_kanji in the getMyoji row.
        for (int rank : new int[] {1, 999, 5001, 9999}) {
            String myoji = data.getMyojiByRank(rank);
            assertNotEquals("", myoji);
            assertEquals(rank, data.getMyojiByKanji(myoji));
            assertEquals(myoji, data.getMyoji(rank).get("myoji_kanji"));
        }
        assertTrue(data.getMyojiFamous("織田"));
        // The surname at the last rank, 9999, must not count as famous.
        assertFalse(data.getMyojiFamous(data.getMyojiByRank(9999)));
        assertFalse(data.getMessageNormal().isEmpty());
        assertFalse(data.getMessageRare().isEmpty());
    }

    // 官位: 村の表示は順位ごとの名前と色を読み、官位一覧は 1〜299 を並べる
    @Test
    public void everyOfficeRankHasANameAndAColour() {
        List<Map> all = data.getAllOfficeRank();
        // Exactly one entry per rank 1..299.
        assertEquals(299, all.size());
        for (int rank = 1; rank <= 299; rank++) {
            Map info = data.getByRankInfo(rank);
            assertEquals(info.get("name"), data.getByRank(rank));
            // parseColor throws IllegalArgumentException on a malformed value, so a bad colour
            // fails the test here; the stored value has no leading '#'.
            Color.parseColor("#" + info.get("color"));
        }
        assertEquals("征夷大将軍", data.getByRank(297));
    }

    // 商人: 武具・建物・その他の各ボタンは一覧の 0 / 164 / 409 行目へ飛ぶ
    @Test
    public void shopListsMatchTheJumpButtonsAndNamedItemsExist() {
        List<Map> village = data.getVillageItem();
        // Only the section boundaries are checked: row 163 is the last arms row, rows 164 and 408
        // are kind "4", and row 409 starts kind "5", matching the button offsets.
        assertTrue(isArms(village.get(163)));
        assertEquals("4", village.get(164).get("item_kind"));
        assertEquals("4", village.get(408).get("item_kind"));
        assertEquals("5", village.get(409).get("item_kind"));
        for (Map item : village) {
            // item_need is 0 for no requirement; otherwise it is an item id whose row must be kind
            // "4".
            int need = (Integer) item.get("item_need");
            assertTrue(need == 0 || "4".equals(data.getItem(need).get("item_kind")));
        }
        for (Map item : (List<Map>) data.getHarvestItem()) {
            assertEquals("1", item.get("item_kind"));
        }
        Map house = data.getItem(88);
        assertEquals("5", house.get("item_effect"));
        assertEquals(2000, house.get("item_price"));
        // The cast expects item_effect_percent as a Double; any other boxed type fails with
        // ClassCastException.
        assertTrue((Double) data.getItem(90).get("item_effect_percent") >= 1000);
        assertEquals("24", data.getItem(186).get("item_effect"));
        assertEquals("25", data.getItem(187).get("item_effect"));
        assertEquals("36", data.getItem(574).get("item_effect"));
        // Each of these ids must name its image after the id, for example 29 gives "29.png".
        int[] named = {1, 2, 6, 29, 36, 37, 41, 150, 151, 152, 160, 161, 163, 165, 169, 178, 491, 505, 506, 521,
                522, 537, 538, 552, 553, 554, 555, 572, 578, 579};
        for (int id : named) {
            assertEquals(id + ".png", data.getItem(id).get("item_image"));
        }
    }

    // 制圧: 各地域の村は 1..N の順に並び、全て落とすと地域制覇になる数だけある
    @Test
    public void conquestRegionsHoldTheVillagesTheClearCountsExpect() {
        List<List<Map>> regions = java.util.Arrays.asList(data.getAroundVillage(), data.getAroundVillage2(),
                data.getAroundVillage3(), data.getAroundVillage4(), data.getAroundVillage5(),
                data.getAroundVillage6(), data.getAroundVillage7(), data.getAroundVillage8());
        // Expected kind "0" villages per region, in the order of regions: the first region needs
        // 22, the fourth only 1.
        int[] targets = {22, 9, 8, 1, 12, 9, 8, 4};
        for (int r = 0; r < regions.size(); r++) {
            List<Map> villages = regions.get(r);
            int kind0 = 0;
            for (int i = 0; i < villages.size(); i++) {
                Map v = villages.get(i);
                // around_id must equal the list position plus one, so rows are ordered from 1 with
                // no gaps.
                assertEquals(i + 1, v.get("around_id"));
                if ("0".equals(v.get("around_kind"))) kind0++;
                String attack = v.get("attack_around_id").toString();
                // The empty case is guarded because splitting "" yields one empty string, which
                // parseInt rejects; every listed target must lie inside the same region,
                // 1..villages.size().
                for (String id : attack.isEmpty() ? new String[0] : attack.split(",")) {
                    assertTrue(Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= villages.size());
                }
                // Unlike the attack list this is not guarded, so each village must list at least
                // one item id, and each id must resolve to a non-empty item row.
                for (String id : v.get("fit_item_id").toString().split(",")) {
                    assertFalse(data.getItem(Integer.parseInt(id)).isEmpty());
                }
            }
            assertEquals(targets[r], kind0);
        }
        assertEquals("1", data.getAroundVillage(1).get("around_kind"));
        assertEquals("北条", data.getAroundVillage5(1).get("myoji"));
        assertEquals(347, data.getAroundVillage8(1).get("treasure_item_id"));
        // Famous visitor lookups: 74 entries come back for 74, and visitor 74 uses "74.png".
        assertEquals(74, data.getComeFamousExist(74).size());
        assertEquals("74.png", data.getComeFamous(74).get("image"));
    }

    /**
     * True only for item kinds "2" and "3", the kinds of the arms section.
     */
    private static boolean isArms(Map item) {
        return "2".equals(item.get("item_kind")) || "3".equals(item.get("item_kind"));
    }
}
