package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Every activity of the manifest opens as its callers start it (with their extras), on a fresh install and for a
 * registered player: it reaches the resumed state with its layout's views on screen.
 */
public class AllScreensTest extends GameTest {

    /**
     * Faults are collected rather than asserted one by one, so a single run lists every screen
     * that fails.
     */
    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        ActivityInfo[] screens = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> faults = new ArrayList<>();
        for (String player : new String[]{"fresh install", "registered player"}) {
            // The registered pass uses one player for all screens.
            String uuid = player.startsWith("fresh") ? null : registerPlayer("山田");
            for (ActivityInfo screen : screens) {
                // A fresh install is reset before every screen, so no screen sees data written by
                // the one opened before it.
                if (uuid == null) {
                    freshInstall();
                }
                // The manifest gives fully qualified names, so each screen's class is loaded by
                // reflection.
                String fault = open(Class.forName(screen.name).asSubclass(Activity.class), uuid);
                if (fault != null) {
                    faults.add(player + ": " + screen.name.replaceAll(".*\\.", "") + ": " + fault);
                }
            }
        }
        // Comparing with "" prints the whole fault list in the failure message.
        assertEquals("", String.join("\n", faults));
    }

    /** No prefs and no user DB, as after installing. */
    private static void freshInstall() throws ReflectiveOperationException {
        // commit() writes synchronously, so the cleared prefs hold before the next screen opens.
        prefs().edit().clear().commit();
        // The database is closed before its file is deleted. The singleton field is then nulled,
        // so the next getInstance opens a new database. The field name must match
        // MyojiSengokuUserData.
        MyojiSengokuUserData.getInstance(app(), app().getAssets()).close();
        app().deleteDatabase("myojiSengokuUser.db");
        Field instance = MyojiSengokuUserData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens one screen up to resumed; returns what went wrong, or null. */
    private static String open(Class<? extends Activity> type, String uuid) {
        ActivityController<? extends Activity> controller = null;
        try {
            controller = Robolectric.buildActivity(type, intentOfCaller(type, uuid)).setup();
            Activity activity = controller.get();
            Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A screen that calls finish() while opening counts as a fault even if it reached
            // RESUMED.
            if (stage != Stage.RESUMED || activity.isFinishing()) {
                return "not resumed (" + stage + (activity.isFinishing() ? ", finishing)" : ")");
            }
            // A content view holding a single empty ViewGroup counts as no layout.
            if (content == null || content.getChildCount() == 0
                    || (content.getChildAt(0) instanceof ViewGroup && ((ViewGroup) content.getChildAt(0)).getChildCount() == 0)) {
                return "no layout on screen";
            }
            idle();
            return null;
        } catch (Throwable t) {
            // Reports the first frame of the game's own package, searching through the causes.
            // With no such frame, "at null" is reported.
            StackTraceElement at = null;
            for (Throwable c = t; c != null && at == null; c = c.getCause()) {
                for (StackTraceElement e : c.getStackTrace()) {
                    if (e.getClassName().startsWith("net.obdefen")) {
                        at = e;
                        break;
                    }
                }
            }
            return t + " at " + at;
        } finally {
            if (controller != null) {
                try {
                    // Tear-down errors are swallowed so they cannot hide or replace the result of
                    // opening.
                    controller.pause().stop().destroy();
                    idle();
                } catch (Throwable ignored) {
                    // only the opening is checked here
                }
            }
        }
    }

    /** The intent as the screen's callers build it, with their extras. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Intent intentOfCaller(Class<? extends Activity> type, String uuid) throws Exception {
        Intent intent = new Intent(app(), type);
        String name = type.getSimpleName();
        MyojiSengokuData data = MyojiSengokuData.getInstance(app(), app().getAssets());
        // Matches names such as AroundVillageBattleActivity and AroundVillage2AllianceActivity.
        if (name.matches("AroundVillage\\d?(Battle|Alliance)Activity")) {
            // the region's map screen hands on the master row of the village attacked or allied with
            // (region 1's village 1 is the player's own; the other regions open with village 1 attackable)
            String region = name.replaceAll("\\D", "");
            // With no digit the region is "" and getAroundVillage(2) is called.
            // AroundVillage3BattleActivity calls getAroundVillage3(1).
            Map row = (Map) MyojiSengokuData.class.getMethod("getAroundVillage" + region, int.class)
                    .invoke(data, region.isEmpty() ? 2 : 1);
            // Copied into a HashMap so the row can go into the intent as a Serializable extra.
            intent.putExtra("aroundVillageMap", new HashMap(row));
        } else if (name.equals("ComeFamousActivity")) {
            Map famous = data.getComeFamous(1);
            intent.putExtra("myoji", famous.get("myoji").toString());
            intent.putExtra("namae", famous.get("namae").toString());
            intent.putExtra("comeFamousId", 1);
        } else if (name.equals("TeaActivity")) {
            // the village opens the tea party only for a player who owns a tea room
            MyojiSengokuUserData.getInstance(app(), app().getAssets()).insertBuilding(data.getItem(134), 0, 0);
        } else if (name.equals("ThreadViewDetailActivity")) {
            // A fresh install has no server profile, so user 1 is passed.
            intent.putExtra("userId", uuid == null ? 1 : Integer.parseInt(StubServer.profile(uuid).get("USERID")));
        } else if (name.equals("RankingListDetailActivity")) {
            HashMap<String, String> row = new HashMap<>();
            // Alternating key and value, read two at a time below.
            String[] kv = {"userId", "2", "myojiKanji", "山田", "nickname", "テスト", "population", "120", "myojiKinds", "8",
                    "officialRank", "3", "itemCounts", "1", "points", "5000", "villages", "0", "satisfaction", "150",
                    "introduction", ""};
            for (int i = 0; i < kv.length; i += 2) {
                row.put(kv[i], kv[i + 1]);
            }
            intent.putExtra("rankingMap", row);
            intent.putExtra("kind", 1);
        }
        return intent;
    }
}
