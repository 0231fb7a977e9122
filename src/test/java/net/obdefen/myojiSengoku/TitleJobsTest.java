/*
 * Covers the title screen and the screens it opens, with server answers seeded through StubServer
 * and cleared after each test. Many checks wait for background requests through waitFor, which
 * idles the main looper until a condition holds. Several tests start TopActivity twice to see what
 * carries over to the next start: the seen popup, the music preference, the version bonus and
 * premium state. Player state is seeded through registerPlayer, prefs() and IneCrypt before the
 * screen starts.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.string.IneCrypt;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The title screen's news, start/continue, music, the version bonus and update prompt, the
 * status upload and backup, push, premium, help/settings/about, and the profile.
 */
public class TitleJobsTest extends GameTest {

    // The next test's application reads gameSettings in onCreate, before its own reset: leave nothing seeded.
    @After
    public void forgetServerState() {
        // Clears what the setters of this class seeded, so the next test starts without it.
        StubServer.reset();
    }

    /**
     * News and popup: two notices are shown and a tap opens each one's URL. The popup's link opens
     * too, and the apps view stays hidden. On the next start, after the settings are fetched again
     * with showAppsWebView, the seen popup 7 is not built and the apps view is visible.
     */
    @Test
    public void titleShowsTheNoticesThePopupOnceAndTheAppsOnlyWhenSet() throws Exception {
        StubServer.setNotice("春の特典", "https://www.info-host.example/news.html", "秋の特典", "https://www.info-host.example/news2.html");
        StubServer.setPopup("7", "https://www.info-host.example/popup.png", "https://www.info-host.example/campaign.html");
        TopActivity top = start(TopActivity.class);
        // Both the popup button and its visibility depend on the server's reply, so the test waits
        // for it to be present and visible.
        waitFor(() -> top.findViewById(R.id.popupImageButton) != null
                && top.findViewById(R.id.popupImageButton).getVisibility() == View.VISIBLE);
        TextView notice = top.findViewById(R.id.infoTextView);
        assertEquals("春の特典", notice.getText().toString());
        assertEquals("秋の特典", ((TextView) top.findViewById(R.id.infoTextView2)).getText().toString());
        notice.performClick();
        assertEquals(Uri.parse("https://www.info-host.example/news.html"), shadowOf(top).getNextStartedActivity().getData());
        // The pattern requires item_id to be exactly Message, followed by a comma or a closing
        // brace.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("select_content") && log.msg.matches(".*item_id=Message[,}].*")));
        top.findViewById(R.id.popupImageButton).performClick();
        assertEquals(Uri.parse("https://www.info-host.example/campaign.html"), shadowOf(top).getNextStartedActivity().getData());
        assertEquals(View.GONE, top.findViewById(R.id.appsWebView).getVisibility());

        // the next start: the seen popup stays closed, and the apps view shows once gameSettings asks for it
        StubServer.setSetting("showAppsWebView", "true");
        // getSettings is private; it is called by reflection so that the running application
        // fetches gameSettings again without a new application.
        Method getSettings = MyojiSengokuApplication.class.getDeclaredMethod("getSettings");
        getSettings.setAccessible(true);
        getSettings.invoke(app());
        TopActivity again = start(TopActivity.class);
        // popupId is filled once the popup data has arrived; the extra idle then lets the screen
        // act on it before the button is checked to be absent.
        waitFor(() -> "7".equals(again.popupId));
        idle();
        assertNull(again.findViewById(R.id.popupImageButton));
        assertEquals(View.VISIBLE, again.findViewById(R.id.appsWebView).getVisibility());
    }

    /**
     * Next goes to registration while no uuid exists and leaves the title open. After registration
     * it opens the village and finishes the title.
     */
    @Test
    public void nextGoesToRegistrationWithoutAUuidAndToTheVillageWithOne() {
        TopActivity top = start(TopActivity.class);
        top.findViewById(R.id.nextButton).performClick();
        next(top, UserRegistActivity.class);
        assertFalse(top.isFinishing());

        registerPlayer("山田");
        top.findViewById(R.id.nextButton).performClick();
        VillageActivity village = next(top, VillageActivity.class);
        assertTrue(top.isFinishing());
        assertNotNull(village.getWindow().getDecorView());
    }

    /**
     * The music button writes "0" or "1" to the music preference, swaps the drawable, and stops or
     * starts the player. The same bgm object is checked after the second start, which opens with
     * music off and plays nothing.
     */
    @Test
    public void musicButtonStopsAndStartsTheBgm() {
        TopActivity top = start(TopActivity.class);
        ImageButton music = top.findViewById(R.id.musicButton);
        BgmManager bgm = BgmManager.newIntance(top);
        assertTrue(bgm.soundPlayer.isPlaying());
        music.performClick();
        assertEquals("0", prefs().getString("music", ""));
        assertEquals(R.drawable.music_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        assertNull(bgm.soundPlayer);

        // with music off, a screen that opens plays nothing and shows the button off
        TopActivity again = start(TopActivity.class);
        ImageButton music2 = again.findViewById(R.id.musicButton);
        assertNull(bgm.soundPlayer);
        assertEquals(R.drawable.music_off, shadowOf(music2.getDrawable()).getCreatedFromResId());
        music2.performClick();
        assertEquals("1", prefs().getString("music", ""));
        assertEquals(R.drawable.music_on, shadowOf(music2.getDrawable()).getCreatedFromResId());
        assertTrue(bgm.soundPlayer.isPlaying());
    }

    /**
     * Version bonus: a stored versionCode one below the build gives 3000 once, so 1000 + 3000 =
     * 4000, with a history row of 3000. The next start with a newer server version shows the
     * prompt instead; its negative button opens the store page, and no further bonus is paid.
     */
    @Test
    public void anUpdateGivesItsBonusOnceThenTheServerPromptsForTheNext() {
        registerPlayer("佐藤");
        IneCrypt.setInePoints(app(), 1000);
        prefs().edit().putInt("versionCode", BuildConfig.VERSION_CODE - 1).commit();
        start(TopActivity.class);
        assertEquals("バージョンアップありがとうございます。3000稲をプレゼントいたしました！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(4000, IneCrypt.getInePoints(app()));
        Map<?, ?> row = (Map<?, ?>) userData().getIneUseHistory().get(0);
        assertEquals("アップデート特典", row.get("item_name"));
        assertEquals(3000L, row.get("ine"));

        StubServer.setVersionMessage(BuildConfig.VERSION_CODE + 1, "新しいバージョンをどうぞ", "");
        TopActivity again = start(TopActivity.class);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新しいバージョンをどうぞ", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=net.obdefen.myojiSengoku"), shadowOf(again).getNextStartedActivity().getData());
        assertEquals(4000, IneCrypt.getInePoints(app()));
    }

    /**
     * A start one minute after the last boot uploads the stats and a backup. The ranking page then
     * contains the player, and the backup file is an SQLite database.
     */
    @Test
    public void aReturningPlayersStartUploadsTheStatsAndABackupTheServerCanOpen() throws Exception {
        String uuid = registerPlayer("鈴木");
        IneCrypt.setInePoints(app(), 4321);
        prefs().edit().putLong("lastBootTime", System.currentTimeMillis() - 60_000).putInt("officeRank", 3).commit();
        start(TopActivity.class);
        waitFor(() -> !StubServer.records("stats").isEmpty() && !StubServer.records("backups").isEmpty());
        Map<String, String> stats = StubServer.records("stats").get(0);
        assertEquals("鈴木", stats.get("myojiKanji"));
        assertEquals("4321", stats.get("points"));
        assertEquals("3", stats.get("officialRank"));
        assertTrue(StubServer.get("/myojiSengokuWeb/rankingListJSON.htm", "kind", "5", "page", "1").contains("\"鈴木\""));
        assertEquals("4321", StubServer.records("backups").get(0).get("inePoints"));
        byte[] db = StubServer.backupDb(uuid);
        // The first 15 bytes of an SQLite file are its format header, read as ASCII.
        assertEquals("SQLite format 3", new String(db, 0, 15, StandardCharsets.US_ASCII));
    }

    /**
     * Push: the token from the first start is stored and registered on the server, and a new token
     * replaces it in both places. A received message posts notification 0, whose saved intent
     * starts Splash, which moves on to the title after a second.
     */
    @Test
    public void pushTokenIsRegisteredAndAMessageOpensTheGame() {
        start(TopActivity.class);
        waitFor(() -> !prefs().getString("oldregId", "").isEmpty());
        Map<String, String> reg = StubServer.records("pushRegs").get(0);
        assertEquals(prefs().getString("oldregId", ""), reg.get("regId"));
        assertEquals("myojiSengoku", reg.get("appName"));

        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onNewToken("token-2");
        assertEquals("token-2", prefs().getString("oldregId", ""));
        assertTrue(StubServer.records("pushRegs").stream().anyMatch(r -> r.get("regId").equals("token-2")));
        Bundle data = new Bundle();
        data.putString("from", "/topics/mytopic");
        data.putString("message", "祭りが始まります");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("祭りが始まります", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        SplashActivity splash = start(SplashActivity.class, tap);
        advance(Duration.ofSeconds(1));
        next(splash, TopActivity.class);
    }

    /**
     * The banner depends on the server's premium flag: with "0" the ad view is attached and
     * visible, and once the server marks the uuid premium, getUserData sets "1" and a new detail
     * screen hides it.
     */
    @Test
    public void onlyTheServersPremiumFlagHidesTheBanner() {
        String uuid = registerPlayer("高橋");
        MyojiSengokuApplication app = (MyojiSengokuApplication) app();
        app.getUserData();
        start(TopActivity.class);
        assertEquals("0", app.isPremium);
        VillageDetailActivity free = start(VillageDetailActivity.class);
        assertNotNull(free.adView.getParent());
        assertEquals(View.VISIBLE, free.adView.getVisibility());

        StubServer.setPremium(uuid, true);
        app.getUserData();
        assertEquals("1", app.isPremium);
        VillageDetailActivity premium = start(VillageDetailActivity.class);
        assertEquals(View.GONE, premium.findViewById(R.id.adView).getVisibility());
    }

    /**
     * A paid monthly subscription leaves isPremium at "0" right after the purchase. The next title
     * start sets "1" and sends a payment record with the product id. Fetching user data again also
     * returns "1" from the server.
     */
    @Test
    public void aPaidSubscriptionMakesThePlayerPremiumOnTheServerToo() {
        registerPlayer("伊藤");
        MyojiSengokuApplication app = (MyojiSengokuApplication) app();
        TopActivity top = start(TopActivity.class);
        // Payment is enabled only around the purchase flow and switched off again, so the later
        // start has to find the owned subscription.
        StandInStore.setPaysForTest(app, true);
        new BillingManager(top, new BillingManager.BillingUpdatesListener() {
            public void onBillingClientSetupFinished() {
            }

            public void onConsumeFinished(String token, int result) {
            }

            public void onPurchasesUpdated(List<Purchase> purchases) {
            }
        }).initiatePurchaseFlow(TopActivity.SKU_PREMIUM_MONTH, BillingClient.SkuType.SUBS);
        idle();
        StandInStore.setPaysForTest(app, false);
        assertEquals("0", app.isPremium);

        // the next start finds the subscription owned and registers it
        start(TopActivity.class);
        assertEquals("1", app.isPremium);
        waitFor(() -> !StubServer.records("payments").isEmpty());
        assertEquals(TopActivity.SKU_PREMIUM_MONTH, StubServer.records("payments").get(0).get("productId"));
        // The local flag is reset so that the "1" after getUserData can only have come from the
        // server.
        app.isPremium = "0";
        app.getUserData();
        assertEquals("1", app.isPremium);
    }

    /**
     * Help, settings and about each open from the title, and back finishes each one while the
     * title itself stays open.
     */
    @Test
    public void helpSettingsAndAboutOpenFromTheTitleAndReturn() {
        TopActivity top = start(TopActivity.class);
        top.findViewById(R.id.howToUseButton).performClick();
        HowToUseTopActivity help = next(top, HowToUseTopActivity.class);
        assertEquals("https://www.app-maker.example/howToUseAndroid/myojiSengoku/howToUse.html",
                shadowOf((WebView) help.findViewById(R.id.howToUseWebView)).getLastLoadedUrl());
        help.onBackPressed();
        assertTrue(help.isFinishing());

        top.findViewById(R.id.preferenceButton).performClick();
        PreferenceActivity settings = next(top, PreferenceActivity.class);
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).contains("ユーザー設定"));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        top.findViewById(R.id.aboutButton).performClick();
        AboutActivity about = next(top, AboutActivity.class);
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("戦国村を作ろう\nバージョン 11.0.4"));
        about.onBackPressed();
        assertTrue(about.isFinishing());
        assertFalse(top.isFinishing());
    }

    /**
     * Profile: the nickname is loaded from the server, and an empty nickname is refused with a
     * message. A valid nickname and introduction reach the server profile and the nickname
     * preference. The neutral button on the success dialog closes the page.
     */
    @Test
    public void profileLoadsFromTheServerRefusesAnEmptyNicknameAndSaves() {
        String uuid = registerPlayer("渡辺");
        PreferenceActivity settings = start(PreferenceActivity.class);
        settings.findViewById(R.id.userMyPageButton).performClick();
        UserMyPageActivity page = next(settings, UserMyPageActivity.class);
        EditText nickname = page.findViewById(R.id.nicknameText);
        waitFor(() -> nickname.getText().length() > 0);
        assertEquals("テスト", nickname.getText().toString());
        assertTrue(((RadioButton) page.findViewById(R.id.radio1)).isChecked());

        nickname.setText("");
        page.findViewById(R.id.updateButton).performClick();
        assertEquals("ニックネームを入力してください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        nickname.setText("新之助");
        ((EditText) page.findViewById(R.id.introductionText)).setText("よろしく");
        page.findViewById(R.id.updateButton).performClick();
        waitFor(() -> "ユーザー情報の更新が完了しました".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("新之助", StubServer.profile(uuid).get("NICKNAME"));
        assertEquals("よろしく", StubServer.profile(uuid).get("INTRODUCTION"));
        assertEquals("新之助", prefs().getString("nickname", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(page.isFinishing());
    }

    /** Lets the background requests finish: idles the main looper until the condition holds (at most ~20 s). */
    private static void waitFor(BooleanSupplier done) {
        // After the loop the condition is checked once more, so a timeout fails here with "timed
        // out" rather than at a later, less clear assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
