/*
 * Opens every screen in SCREENS, with its goTo extra when one is given, and presses its 村へ button
 * and then the five BUTTONS. Each press is recorded as the class name of the screen it started.
 * That list must equal the row's 村へ targets followed by OPENS. When 村へ leads to several places, it
 * is pressed once per choice, and each choice is picked from its list dialog in turn. Mismatches
 * are collected across all screens and reported together.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * On every game screen the footer's six buttons (村へ, 村情報, ランキング, 稲チャージ, 遊び方, 掲示板) open
 * their screens: TemplateGameMainActivity's listeners, and the screens' own where they override them.
 */
public class FooterMenuTest extends GameTest {

    /** The five buttons after 村へ, and the screens they open. */
    static final int[] BUTTONS = {R.id.menuVillageImageButton, R.id.menuRankingImageButton, R.id.menuChargeImageButton,
            R.id.menuHowToUseImageButton, R.id.menuBbsImageButton};
    /**
     * Each name pairs with the BUTTONS entry at the same index. The names are simple class names,
     * as opened() reports them.
     */
    static final List<String> OPENS = List.of("VillageDetailActivity", "RankingListActivity", "ChargeActivity",
            "HowToUseActivity", "ThreadViewActivity");

    /** The village's and the harvest screens' 村へ is their item menu: its five choices, in order. */
    static final String VILLAGE_ITEMS = "ItemOwnActivity ItemVillageActivity SpecialSellerActivity ItemChangeActivity IneHistoryActivity";
    /**
     * A "(harvest)" suffix is how opened() writes a started intent that carries goTo=harvest.
     */
    static final String HARVEST_ITEMS = "ItemOwnActivity(harvest) ItemHarvestActivity SpecialSellerActivity ItemChangeActivity(harvest) IneHistoryActivity";

    /** Screen, the extra "goTo" its caller gives ("" for none), and where 村へ leads. */
    static final Object[][] SCREENS = {
            {VillageActivity.class, "", VILLAGE_ITEMS},
            {HarvestActivity.class, "", HARVEST_ITEMS},
            {Harvest2Activity.class, "", HARVEST_ITEMS},
            {ItemOwnActivity.class, "", "VillageActivity"},
            {ItemOwnActivity.class, "harvest", "HarvestActivity"},
            {ItemChangeActivity.class, "", "VillageActivity"},
            {ItemChangeActivity.class, "harvest", "HarvestActivity"},
            {ItemHarvestActivity.class, "", "HarvestActivity"},
            {ItemVillageActivity.class, "", "VillageActivity"},
            {SpecialSellerActivity.class, "", "VillageActivity"},
            {IneHistoryActivity.class, "", "VillageActivity"},
            {ChargeActivity.class, "", "VillageActivity"},
            {ResidentListActivity.class, "", "VillageActivity"},
            {ExpelResidentListActivity.class, "", "VillageActivity"},
            {FamousResidentListActivity.class, "", "VillageActivity"},
            {VillageDetailActivity.class, "", "VillageActivity"},
            {AroundVillageActivity.class, "", "VillageActivity"},
            {AroundVillage2Activity.class, "", "VillageActivity"},
            {AroundVillage3Activity.class, "", "VillageActivity"},
            {AroundVillage4Activity.class, "", "VillageActivity"},
            {AroundVillage5Activity.class, "", "VillageActivity"},
            {AroundVillage6Activity.class, "", "VillageActivity"},
            {AroundVillage7Activity.class, "", "VillageActivity"},
            {AroundVillage8Activity.class, "", "VillageActivity"},
            {RankingListActivity.class, "", "VillageActivity"},
            {ThreadViewActivity.class, "", "VillageActivity"},
            {ThreadCommentCreateActivity.class, "", "VillageActivity"},
            {FaqActivity.class, "", "VillageActivity"},
            {HowToUseActivity.class, "", "VillageActivity"},
    };

    @Test
    public void everyFooterButtonOpensItsScreen() {
        // A registered player has to exist first, so that the screens start with stored prefs and
        // a server profile.
        registerPlayer("田中");
        // Every wrong screen is collected here instead of failing at the first one, so a single
        // run reports them all.
        List<String> wrong = new ArrayList<>();
        for (Object[] screen : SCREENS) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            Intent intent = new Intent(app(), type);
            // An empty goTo column means no extra at all, not an extra with an empty value.
            if (!screen[1].equals("")) {
                intent.putExtra("goTo", (String) screen[1]);
            }
            Activity activity = start(type, intent);
            // getNextStartedActivity takes intents off the queue. This loop drops what the screen
            // started during setup, so only clicks are counted afterwards.
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // what the screen opened by itself
            }
            // Copied into a mutable list, because the addAll below would throw on the list List.of
            // returns.
            List<String> expected = new ArrayList<>(List.of(((String) screen[2]).split(" ")));
            List<String> opened = new ArrayList<>();
            // Presses 村へ once per expected target. On the village, for example, choice 0 gives
            // ItemOwnActivity and choice 4 gives IneHistoryActivity. With a single target, the
            // press itself starts that screen and no dialog is expected.
            for (int item = 0; item < expected.size(); item++) {
                activity.findViewById(R.id.menuMainImageButton).performClick();
                if (expected.size() > 1) {
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
                }
                opened.add(opened(activity));
            }
            for (int id : BUTTONS) {
                activity.findViewById(id).performClick();
                opened.add(opened(activity));
            }
            // The expected list is the 村へ results followed by the five footer screens, in that
            // order. For ItemOwnActivity with goTo harvest, it starts HarvestActivity,
            // VillageDetailActivity, and so on.
            expected.addAll(OPENS);
            if (!opened.equals(expected)) {
                // The class name and goTo are joined without a separator, giving for example
                // "ItemOwnActivityharvest opened [...]".
                wrong.add(type.getSimpleName() + screen[1] + " opened " + opened);
            }
        }
        // Comparing against an empty list makes the failure message show every collected mismatch.
        assertEquals(new ArrayList<String>(), wrong);
    }

    /** The screen that the last click started, with the goTo it was given. */
    private static String opened(Activity activity) {
        // Click listeners may post their startActivity, so the looper runs before the queue is
        // read.
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A button that starts nothing is written as "nothing" in the list, instead of failing
        // here.
        if (started == null) {
            return "nothing";
        }
        // The greedy .* removes everything up to the last dot, so
        // net.obdefen.myojiSengoku.ChargeActivity becomes ChargeActivity.
        String name = started.getComponent().getClassName().replaceFirst(".*\\.", "");
        // A goTo extra is appended in parentheses, for example ItemOwnActivity(harvest), which
        // matches how HARVEST_ITEMS is written.
        return started.hasExtra("goTo") ? name + "(" + started.getStringExtra("goTo") + ")" : name;
    }
}
