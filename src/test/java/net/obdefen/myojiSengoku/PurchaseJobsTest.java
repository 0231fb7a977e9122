/*
 * Drives the paid screens end to end under Robolectric: the rice charge page, the special seller
 * and the three charm activities. Each test registers a player, starts a screen and taps links in
 * its WebView through follow(). StandInStore.setPaysForTest switches between a purchase flow that
 * ends cancelled and one that is paid. Results are read back from the rice balance in IneCrypt,
 * the user data histories, the shared preferences and the tables StubServer records. links()
 * fetches the HTML the WebView last loaded, from the assets or from StubServer, so follow() can
 * only tap links that page really offers.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.StandInStore;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** The special seller, the rice charge and the charms, all behind the billing stand-in. */
public class PurchaseJobsTest extends GameTest {

    /**
     * Order matters: the first tap runs while purchases are not paid, then the same page is tapped
     * again after payment is switched on.
     */
    @Test
    public void chargeLinksStartBillingAndOnlyAPaidPurchaseCreditsRice() throws Exception {
        String uuid = registerPlayer("田中");
        IneCrypt.setInePoints(app(), 100);
        ChargeActivity charge = start(ChargeActivity.class);
        WebView page = charge.findViewById(R.id.webView);

        follow(page, "09210.htm");
        assertTrue(cancelledFlows() > 0);
        // The cancelled flow credits nothing, so the balance stays at the 100 set above.
        assertEquals(100, IneCrypt.getInePoints(app()));

        StandInStore.setPaysForTest(app(), true);
        follow(page, "09212.htm");
        // 100 plus the 6000 of product 09212 gives 6100; the title, the use history, the payment
        // row and the point record must all agree with that.
        assertEquals(6100, IneCrypt.getInePoints(app()));
        assertEquals("稲チャージ　現在6100稲", ((TextView) charge.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("チャージ6000稲", ((Map<?, ?>) userData().getIneUseHistory().get(0)).get("item_name"));
        Map<String, String> payment = serverRecords("payments", 1).get(0);
        assertEquals(uuid, payment.get("uuid"));
        assertEquals("09212", payment.get("productId"));
        // applied "1" is how the server row shows the payment was credited.
        assertEquals("1", payment.get("applied"));
        assertEquals("6000", serverRecords("pointRecords", 1).get(0).get("addPoints"));

        follow(page, "myojiOmamori.htm");
        // The charm link leaves the WebView and starts MyojiOmamoriActivity by intent.
        assertEquals(MyojiOmamoriActivity.class.getName(), shadowOf(charge).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inASaleTheChargeButtonAppliesHeldPaymentsOnceAndDoubled() {
        String uuid = registerPlayer("田中");
        // chargeTimes "2" turns the sale on; onCreate runs again so the application reads it.
        StubServer.setSetting("chargeTimes", "2");
        try {
            ((MyojiSengokuApplication) app()).onCreate();   // the application reads the settings at its start
        } finally {
            StubServer.setSetting("chargeTimes", "1");   // the next test's application starts before the server's reset
        }
        // The payment for 09211 is held on the server before the screen opens, so the charge
        // button has a payment to apply.
        StubServer.addPayment(uuid, "09211");
        ChargeActivity charge = start(ChargeActivity.class);
        // During a sale the page URL ends with "&sale=true".
        assertTrue(shadowOf((WebView) charge.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&sale=true"));

        charge.findViewById(R.id.chargeButton).performClick();
        // Blocks until the server marks the payment applied, so the balance below is read after
        // the credit.
        serverRecordsWhere("payments", "applied", "1");
        // The history names 3600 doubled, so the balance is 3600 x 2 = 7200.
        assertEquals(7200, IneCrypt.getInePoints(app()));
        assertEquals("チャージ3600稲x2", ((Map<?, ?>) userData().getIneUseHistory().get(0)).get("item_name"));

        // A second tap, given ten idle rounds for any queued work, must not credit the same
        // payment again: the balance stays 7200.
        charge.findViewById(R.id.chargeButton).performClick();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertEquals(7200, IneCrypt.getInePoints(app()));
    }

    @Test
    public void specialSellerLotteryRunsOnlyWhenPaidAndRecordsThePurchase() {
        String uuid = registerPlayer("田中");
        SpecialSellerActivity seller = start(SpecialSellerActivity.class);
        // The first visit opens a description dialog; closing it stores firstTime false in the
        // preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();   // the description, first visit
        assertEquals(false, prefs().getBoolean("firstTime", true));
        WebView page = seller.findViewById(R.id.webView);

        follow(page, "09221.htm");
        assertTrue(cancelledFlows() > 0);
        // The cancelled lottery adds no item.
        assertEquals(0, userData().getItems().size());

        StandInStore.setPaysForTest(app(), true);
        follow(page, "09221.htm");
        // The won item is read only after the one-second animation has run.
        advance(Duration.ofSeconds(1));   // the lottery animation
        int won = Integer.parseInt(((Map<?, ?>) userData().getItems().get(0)).get("item_id").toString());
        // The prize is one of the 18 consecutive ids 555..572.
        assertTrue(won >= 555 && won < 555 + 18);
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString();
        assertTrue(title, title.endsWith("が当たりました！"));
        // The seller's message is logged in the village history read with key "50".
        assertTrue(((Map<?, ?>) userData().getVillageHistory("50").get(0)).get("message").toString().startsWith("茶屋四郎次郎から「"));
        Map<String, String> payment = serverRecords("payments", 1).get(0);
        assertEquals(uuid, payment.get("uuid"));
        assertEquals("09221", payment.get("productId"));
    }

    @Test
    public void rankPurchasesAreRefusedAtTheLimitsAndOtherwiseRaiseTheRank() {
        registerPlayer("田中");
        // At rank 296 both rank products must be refused, each with its own limit message.
        prefs().edit().putBoolean("firstTime", false).putInt("officeRank", 296).commit();
        SpecialSellerActivity seller = start(SpecialSellerActivity.class);
        WebView page = seller.findViewById(R.id.webView);
        StandInStore.setPaysForTest(app(), true);

        follow(page, "09225.htm");
        assertEquals("関白以上の官位を持っている場合、購入できません", message());
        follow(page, "09226.htm");
        assertEquals("太政大臣以上の官位を持っている場合、購入できません", message());

        // From 294 a rise of 2 gives 296 and a rise of 3 would give 297, which is capped to 296;
        // either way rank and history read 296 and the message reports a rise of 2.
        prefs().edit().putInt("officeRank", 294).commit();
        follow(page, "09226.htm");
        advance(Duration.ofSeconds(1));
        assertEquals(296, prefs().getInt("officeRank", 0));   // +2 or +3, capped
        assertEquals(296, ((Map<?, ?>) userData().getOfficeRankHistory().get(0)).get("office_rank"));
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString();
        assertTrue(text, text.startsWith("おめでとうございます。官位が2上がり"));
    }

    @Test
    public void aGetLinkClaimsAPurchaseTheServerHolds() {
        String uuid = registerPlayer("田中");
        prefs().edit().putBoolean("firstTime", false).commit();
        // The payment for 09222 is already on the server, so the page offers a get link to claim
        // it.
        StubServer.addPayment(uuid, "09222");
        SpecialSellerActivity seller = start(SpecialSellerActivity.class);

        follow(seller.findViewById(R.id.webView), "get09222.htm");
        advance(Duration.ofSeconds(1));
        int won = Integer.parseInt(((Map<?, ?>) userData().getItems().get(0)).get("item_id").toString());
        // The prize is one of the 16 consecutive ids 506..521.
        assertTrue(won >= 506 && won < 506 + 16);
        serverRecordsWhere("payments", "applied", "1");
        // Once claimed, the page no longer links any URL containing "get".
        assertTrue(links(seller.findViewById(R.id.webView)).stream().noneMatch(l -> l.contains("get")));
    }

    @Test
    public void aSurnameCharmIsMadeOnlyWhenPaidAndThenListedInTheHistory() {
        registerPlayer("田中");
        MyojiOmamoriActivity omamori = start(MyojiOmamoriActivity.class);
        follow(omamori.findViewById(R.id.howToUseWebView), "omamori.html");
        ((EditText) omamori.findViewById(R.id.myojiKanjiEditText)).setText("佐藤");
        // The third design shows the typed surname in the preview's text.
        design(omamori, 3);
        assertEquals("佐藤", ((TextView) omamori.findViewById(R.id.myojiTextView)).getText().toString());

        purchase(omamori);
        assertTrue(cancelledFlows() > 0);
        // A cancelled purchase leaves the preview on screen.
        assertEquals(MyojiOmamoriPreviewFragment.class, shown(omamori).getClass());

        StandInStore.setPaysForTest(app(), true);
        purchase(omamori);
        // After the paid purchase, the neutral button on the confirmation leads to the created
        // charm, whose image is also written as one file under files/omamori.
        assertEquals("御守を購入しました。", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(MyojiOmamoriCreatedFragment.class, shown(omamori).getClass());
        assertTrue(((ImageView) omamori.findViewById(R.id.omamoriImageView)).getDrawable() != null);
        assertEquals(1, new File(app().getFilesDir(), "omamori").listFiles().length);

        // Two back presses return to the screen that holds the history button.
        omamori.getOnBackPressedDispatcher().onBackPressed();
        omamori.getOnBackPressedDispatcher().onBackPressed();
        idle();
        omamori.findViewById(R.id.historyButton).performClick();
        idle();
        assertEquals(OmamoriHistoryFragment.class, shown(omamori).getClass());
        ViewGroup rows = omamori.findViewById(R.id.linearLayout1);
        // The history lists the charm made above with its image.
        assertEquals(2, rows.getChildCount());   // the (empty) message line and the one charm
        assertTrue(((ImageView) rows.getChildAt(1).findViewById(R.id.omamoriImageView)).getDrawable() != null);
    }

    @Test
    public void generalAndCrestCharmsFollowTheSameFlow() {
        registerPlayer("田中");
        // The general's charm gets the surname and a famous visitor id; with 織田 and id 1 the
        // select page is prefilled with "織田信長".
        Intent general = new Intent(app(), SengokuOmamoriActivity.class).putExtra("myojiKanji", "織田").putExtra("comeFamousId", 1);
        SengokuOmamoriActivity sengoku = start(SengokuOmamoriActivity.class, general);
        follow(sengoku.findViewById(R.id.howToUseWebView), "omamori.html");
        assertEquals(SengokuOmamoriSelectFragment.class, shown(sengoku).getClass());
        assertEquals("織田信長", ((EditText) sengoku.findViewById(R.id.myojiKanjiEditText)).getText().toString());
        design(sengoku, 1);
        StandInStore.setPaysForTest(app(), true);
        purchase(sengoku);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(MyojiOmamoriCreatedFragment.class, shown(sengoku).getClass());

        Intent crest = new Intent(app(), KamonOmamoriActivity.class).putExtra("myojiKanji", "豊臣");
        // The crest charm is followed only up to the design choice, where the surname shows
        // unchanged.
        KamonOmamoriActivity kamon = start(KamonOmamoriActivity.class, crest);
        follow(kamon.findViewById(R.id.howToUseWebView), "omamori.html");
        assertEquals(KamonOmamoriSelectFragment.class, shown(kamon).getClass());
        design(kamon, 2);
        assertEquals("豊臣", ((TextView) kamon.findViewById(R.id.myojiTextView)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The absolute URLs that the page loaded in the WebView links (the stand-in server's page, or the asset). */
    private static List<String> links(WebView webView) {
        String loaded = shadowOf(webView).getLastLoadedUrl();
        URI uri = URI.create(loaded);
        String html;
        // Asset pages are read from the APK's assets; any other URL is answered by StubServer for
        // its raw path.
        if (loaded.startsWith("file:///android_asset/")) {
            try (InputStream in = app().getAssets().open(loaded.substring("file:///android_asset/".length()))) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        } else {
            List<String> params = new ArrayList<>();
            // The raw query is rebuilt as a decoded name, value, name, value list; a pair without
            // '=' gets "". For example "a=1&sale=true" gives ["a", "1", "sale", "true"].
            for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                String[] nv = pair.split("=", 2);
                params.add(URLDecoder.decode(nv[0], StandardCharsets.UTF_8));
                params.add(nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
            }
            html = StubServer.get(uri.getRawPath(), params.toArray(new String[0]));
        }
        List<String> links = new ArrayList<>();
        // Only double-quoted href attributes are matched.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            // Relative hrefs are resolved against the loaded URL, giving absolute URLs.
            links.add(uri.resolve(m.group(1)).toString());
        }
        return links;
    }

    /** Taps the page's link that ends with href: the WebView hands its URL to the screen's client. */
    private static void follow(WebView webView, String href) {
        for (String url : links(webView)) {
            // The "/" prefix stops a short href from matching a longer name, so "09222.htm" does
            // not match ".../get09222.htm".
            if (url.endsWith("/" + href)) {
                // The client is called directly, so the screen handles the URL as it would for a
                // real tap.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
                idle();
                return;
            }
        }
        throw new AssertionError("no link " + href + " in " + links(webView));
    }

    /** Purchase flows the billing stand-in ended unpaid. */
    private static long cancelledFlows() {
        // Counts over the whole log of the test, so "> 0" means at least one flow so far ended
        // cancelled.
        return ShadowLog.getLogsForTag("BillingManager").stream().filter(l -> l.msg.contains("User canceled")).count();
    }

    /** Taps the n-th charm design on the selection page. */
    private static void design(FragmentActivity activity, int n) {
        ((ViewGroup) activity.findViewById(R.id.linearLayout1)).getChildAt(n - 1).performClick();
        idle();
    }

    /** The preview's purchase button, then "作成する". */
    private static void purchase(FragmentActivity activity) {
        // Taps the purchase button, then confirms with the positive button of the dialog it opens.
        activity.findViewById(R.id.omamoriImageButton).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment currently in the container is the screen the user sees.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<Map<String, String>> serverRecords(String table, int n) {
        return ShopJobsTest.serverRecords(table, n);
    }

    /** Waits until a row of the server's table has that value. */
    private static void serverRecordsWhere(String table, String key, String value) {
        // Polls for up to 100 idle rounds, then fails with the table's rows in the message.
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> r : StubServer.records(table)) {
                if (value.equals(r.get(key))) {
                    return;
                }
            }
            idle();
        }
        throw new AssertionError("no " + table + " row with " + key + "=" + value + ": " + StubServer.records(table));
    }
}
