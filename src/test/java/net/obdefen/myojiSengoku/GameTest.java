package net.obdefen.myojiSengoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * What the game's tests share: the stand-in server runs before the application starts (it asks for the game
 * settings), every sound can be created (Robolectric's MediaPlayer needs a MediaInfo), the DB singletons start
 * fresh with each test's new application, and small helpers follow the program from screen to screen as a
 * player would. A test that seeds the server before the application reads it restarts what reads it. The screens
 * a test built are paused and destroyed at its end, so no village timer ticks into the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /**
     * This is static, so it is shared by every test in the run; closeScreens() empties it at each
     * test's end.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Started once per class, ahead of the first test's application, which asks it for the
        // game settings.
        StubServer.start();
    }

    @Before
    public void setUpGame() {
        // long enough that a looping BGM doesn't end while a test moves the clock
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The singletons keep the previous test's application and data. Clearing them makes
        // getInstance build from this one. A renamed field fails here with IllegalStateException.
        clearStatic(MyojiSengokuUserData.class, "instance");
        clearStatic(MyojiSengokuData.class, "instance");
        clearStatic(BgmManager.class, "bgmManager");
        // the manifest's provider, which Android starts with the process (Picasso.get() needs it)
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Seeds from an earlier test must not carry over.
        StubServer.reset();
    }

    /** The next test's application reads the game settings before its @Before: leave the server clean. */
    @After
    public void resetServer() {
        // Screens are closed first, so their timers have stopped before the server is cleared.
        closeScreens();
        StubServer.reset();
    }

    /** Pauses and destroys the screens built so far, as a device does with those a player has left. */
    static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Screens that a test already destroyed itself are left as they are.
            if (!screen.get().isDestroyed()) {
                screen.close();
            }
        }
        screens.clear();
        // Runs what pausing and destroying posted.
        idle();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        Context app = app();
        // The file name comes from the same string resource the app uses, so both read one store.
        return app.getSharedPreferences(app.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
    }

    /**
     * A player as the first run leaves one, registered through UserRegistActivity: its prefs, the player's own
     * family and the profile on the server. Returns the uuid.
     */
    static String registerPlayer(String myoji) {
        UserRegistActivity regist = start(UserRegistActivity.class);
        ((EditText) regist.findViewById(R.id.myojiText)).setText(myoji);
        ((EditText) regist.findViewById(R.id.nicknameText)).setText("テスト");
        ((RadioButton) regist.findViewById(R.id.radio1)).setChecked(true);
        ((EditText) regist.findViewById(R.id.spouseNameText)).setText("はな");
        regist.findViewById(R.id.registButton).performClick();
        // This is the same bounded wait as the first run, about 10 s at most.
        for (int i = 0; i < 100 && !regist.isFinishing(); i++) {
            idle();
        }
        closeScreens();
        // the game's opening, which the first run goes on to, is not part of the player the tests start from
        shadowOf(regist).getNextStartedActivity();
        // Null if registration did not finish within the wait.
        return prefs().getString(app().getText(R.string.uuid).toString(), null);
    }

    /** Starts an activity the way its caller does, up to resumed. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** Builds the screen anew with its saved state, as a rotation does; returns the new instance. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T activity) {
        // The same controller now holds the new instance, so screens still tracks it.
        ActivityController<?> screen = controller(activity).recreate();
        idle();
        return (T) screen.get();
    }

    /** Leaves the screen for another app and comes back to it, as the home button and the recent apps do. */
    static void leaveAndReturn(Activity activity) {
        // Same order Android uses for a screen sent to the background and brought back.
        controller(activity).pause().stop().restart().start().resume();
        idle();
    }

    private static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        // Only screens built through start() can be found here.
        throw new AssertionError(activity + " was not started here");
    }

    /** Follows the intent that the given screen started last, building that screen up to resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null when the screen started nothing. Full class names are compared, so an intent for a
        // same-named class in another package does not match.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** Runs what the main looper has due, and what background tasks post back. */
    static void idle() {
        // Five rounds with 20 ms real sleeps give background threads time to post back. Each round
        // runs what they posted, about 100 ms per call.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(Duration duration) {
        // Moves only the looper's clock, running delayed posts due within it; real threads keep
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static MyojiSengokuUserData userData() {
        return MyojiSengokuUserData.getInstance(app(), app().getAssets());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The texts a player sees on the screen, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped, so children of a hidden parent are left out
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Null target, because the field is static.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
