/*
 * Walks a new player through the first launch, from the launcher intent to the village, one screen
 * at a time. Each screen is built from the intent the previous one started, through GameTest's
 * start and next helpers. The registration form is first tried with an empty surname and then with
 * an empty nickname, and neither may store a uuid. Then the form is filled in and sent. The test
 * ends by reading the stored uuid and checking that the stub server holds a profile for it with
 * the entered values.
 */
package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The first run of a new player, from the launcher: title → registration → the two opening screens → the village,
 * with the 500稲 welcome bonus in the balance and the profile on the game server.
 */
public class FirstRunTest extends GameTest {

    @Test
    public void aNewPlayerRegistersAndStartsWithTheWelcomeBonus() throws Exception {
        // Uses the same intent the launcher would send, so the manifest's launcher entry has to
        // resolve to SplashActivity.
        Activity splash = start(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // Moves the main looper's clock 1 s ahead so that work the splash posted with a delay of
        // up to 1 s runs, and next() can find TopActivity among its started intents.
        advance(Duration.ofSeconds(1));
        TopActivity top = next(splash, TopActivity.class);
        top.findViewById(R.id.nextButton).performClick();
        UserRegistActivity regist = next(top, UserRegistActivity.class);

        // an empty surname is refused
        regist.findViewById(R.id.registButton).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("名字を入力してください", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(regist.isFinishing());
        // The default is "", so this passes whether the key is absent or empty; either way,
        // nothing has been registered yet.
        assertEquals("", prefs().getString(app().getString(R.string.uuid), ""));
        // and so is an empty nickname
        ((EditText) regist.findViewById(R.id.myojiText)).setText("真田");
        regist.findViewById(R.id.registButton).performClick();
        assertEquals("ニックネームを入力してください", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("", prefs().getString(app().getString(R.string.uuid), ""));

        ((EditText) regist.findViewById(R.id.nicknameText)).setText("ゆき");
        ((RadioButton) regist.findViewById(R.id.radio0)).setChecked(true);
        ((RadioButton) regist.findViewById(R.id.spouseKindRadio2)).setChecked(true);
        ((EditText) regist.findViewById(R.id.spouseNameText)).setText("まつ");
        regist.findViewById(R.id.registButton).performClick();
        // Sending the form involves work that posts back to the main looper, so the loop idles
        // until the form finishes. It stops after 100 rounds, and then next() fails with the
        // intent it got.
        for (int i = 0; i < 100 && !regist.isFinishing(); i++) {
            idle();
        }
        GameStartActivity gameStart = next(regist, GameStartActivity.class);
        assertEquals("真田さんは\n子沢山系の伴侶を得ました！",
                ((TextView) gameStart.findViewById(R.id.messageTextView)).getText().toString());

        gameStart.findViewById(R.id.nextButton).performClick();
        GameStart2Activity gameStart2 = next(gameStart, GameStart2Activity.class);
        WebView page = gameStart2.findViewById(R.id.webView);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        // Passes the resolved link as if the page had been tapped, using the String overload of
        // shouldOverrideUrlLoading. A true result means the client handled the link itself, and
        // the welcome dialog checked next comes from that handling.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(pageUrl, "gameStart.html")));
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(welcome).getMessage().toString().contains("500稲をプレゼント"));
        // The listener runs from the looper, so idle() is needed before next() can see the village
        // intent.
        welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        VillageActivity village = next(gameStart2, VillageActivity.class);
        assertEquals("500\n稲", ((TextView) village.findViewById(R.id.ineTextView)).getText().toString());
        String uuid = prefs().getString(app().getString(R.string.uuid), "");
        Map<String, String> profile = StubServer.profile(uuid);
        assertEquals("ゆき", profile.get("NICKNAME"));
        assertEquals("0", profile.get("SEX"));
        assertEquals("まつ", profile.get("SPOUSENAME"));
    }

    /** The URL of the page's link whose href holds the given name, as the WebView resolves it. */
    private static String link(String pageUrl, String name) throws Exception {
        String asset = pageUrl.replace("file:///android_asset/", "");
        try (InputStream in = app().getAssets().open(asset)) {
            // The name is quoted so that its dots match only literal dots. [^"]* keeps the match
            // inside a single href value, and find() returns the first one ending in the name.
            Matcher href = Pattern.compile("href=\"([^\"]*" + Pattern.quote(name) + ")\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(href.find());
            return URI.create(pageUrl).resolve(href.group(1)).toString();
        }
    }
}
