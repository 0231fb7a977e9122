package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The rice paddies, reached from the village's harvest button. */
public class HarvestJobsTest extends GameTest {


    /** A plant sprouts once gameSettings' ineSpeed has passed; a tap puts its face's worth in the one balance. */
    @Test
    public void harvestsPaddy1OnTheServersTimer() throws Exception {
        // The application read its settings before this seed, so getSettings is run again by hand
        // to pick up the 500 ms speed.
        StubServer.setSetting("ineSpeed", "500");
        Method getSettings = MyojiSengokuApplication.class.getDeclaredMethod("getSettings");
        getSettings.setAccessible(true);
        getSettings.invoke(app());
        player().commit();
        IneCrypt.setInePoints(app(), 500);
        Activity village = start(VillageActivity.class);
        // The last sprout is dated 1 s back, so with a 500 ms speed one is due as soon as the
        // field opens.
        prefs().edit().putLong("lastCommingUpTime", System.currentTimeMillis() - 1000).commit();
        Activity field = openHarvest(village);

        List<Integer> plants = awaitPlants(field, 1);
        assertFalse("a sprout 0.5 s after the last (the default 8 s gives none yet)", plants.isEmpty());
        int worth = faceValue(field, plants.get(0));
        tap(field, plants.get(0));
        // For example a face worth 20 gives "520\n稲".
        assertEquals((500 + worth) + "\n稲", text(field, R.id.ineTextView));
        // Plant views have ids 1000 + slot; a harvested plant is hidden.
        assertEquals(View.INVISIBLE, field.findViewById(1000 + plants.get(0)).getVisibility());
        field.findViewById(R.id.villageButton).performClick();
        // The new balance must also show after returning to the village.
        assertEquals((500 + worth) + "\n稲", text(leave(field, VillageActivity.class), R.id.ineTextView));
    }

    /** The field's state: plants standing when the player left stand again on return, a damaged one gives nothing. */
    @Test
    public void paddyKeepsItsPlantsAndDamageAcrossVisits() throws Exception {
        // ineFace holds one character per slot, 30 in all. Slot 5's character differs from the
        // rest, and the assertion below expects its face to be the worthless one.
        player().putBoolean("ine2", true).putBoolean("ine5", true)
                .putString("ineFace", "00000d000000000000000000000000").commit();
        IneCrypt.setInePoints(app(), 500);
        Activity field = openHarvest();
        assertEquals(List.of(2, 5), awaitPlants(field, 2));
        assertEquals(0, faceValue(field, 5));
        tap(field, 5);
        // A damaged plant taps away without adding anything.
        assertEquals("500\n稲", text(field, R.id.ineTextView));

        field.findViewById(R.id.villageButton).performClick();
        // The tapped slot 5 is gone after leaving and coming back; slot 2, never tapped, stands
        // again.
        assertEquals(List.of(2), awaitPlants(openHarvest(leave(field, VillageActivity.class)), 1));
    }

    /** The field's cap: without a rice storehouse (米蔵) the field says so and 1000 is kept, not exceeded. */
    @Test
    public void riceStopsAt1000WithoutAStorehouse() throws Exception {
        player().putBoolean("ine0", true).commit();
        // The balance already sits at the cap.
        IneCrypt.setInePoints(app(), 1000);
        Activity field = openHarvest();
        assertEquals("米蔵がありません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitPlants(field, 1);
        tap(field, 0);
        // A tap at the cap keeps 1000 rather than adding to it.
        assertEquals("1000\n稲", text(field, R.id.ineTextView));
        assertEquals(1000, IneCrypt.getInePoints(app()));
    }

    /** The 水田2 offer charges item 178's price, records it, and the tab then opens paddy 2. */
    @Test
    public void unlocksPaddy2() throws Exception {
        player().commit();
        String uuid = prefs().getString(app().getString(R.string.uuid), "");
        // 6000 less the 5000 price leaves 1000.
        IneCrypt.setInePoints(app(), 6000);
        Activity field = openHarvest();
        field.findViewById(R.id.harvestButton).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("水田2", shadowOf(offer).getTitle());
        click(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals("水田2を手に入れました!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("1000\n稲", text(field, R.id.ineTextView));
        assertEquals(1000, IneCrypt.getInePoints(app()));
        Map<?, ?> history = (Map<?, ?>) userData().getIneUseHistory().get(0);
        assertEquals("水田2", history.get("item_name"));
        assertEquals("-5000", history.get("ine").toString());
        // The record reaches the stub server from a background thread, so it is polled for.
        Map<String, String> record = awaitRecord("pointRecords");
        // uuid, the balance after the purchase, the change, and the kind, as the server receives
        // them.
        assertEquals(List.of(uuid, "1000", "-5000", "02"),
                List.of(record.get("uuid"), record.get("points"), record.get("addPoints"), record.get("kind")));

        // The negative button closes the success notice; after that the same tab opens paddy 2.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        field.findViewById(R.id.harvestButton).performClick();
        leave(field, Harvest2Activity.class);
    }

    /** The 水田2 offer without enough rice: nothing is charged, the offer comes back, and it leads to the charge screen. */
    @Test
    public void paddy2OfferWithoutEnoughRiceLeadsToCharging() throws Exception {
        player().commit();
        // One below the 5000 price.
        IneCrypt.setInePoints(app(), 4999);
        Activity field = openHarvest();
        field.findViewById(R.id.harvestButton).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("稲が足りません", shadowOf(notice).getMessage());
        click(notice, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("水田2", shadowOf(offer).getTitle());
        // The offer's neutral button goes to the charge screen.
        click(offer, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ChargeActivity.class.getName(), shadowOf(field).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4999, IneCrypt.getInePoints(app()));
        // No paddy 2 was recorded.
        assertTrue(userData().getSecondHarvest().isEmpty());
    }

    /** Paddy 2 raises and harvests its own plants (ine{i}_2), paddy 1 keeps its own. */
    @Test
    public void harvestsPaddy2OnItsOwnPrefs() throws Exception {
        // "ine3" is paddy 1's slot 3; "ine7_2" is paddy 2's slot 7.
        player().putBoolean("ine3", true).putBoolean("ine7_2", true).commit();
        // Item 178 is the one the 水田2 offer sells. Recording it as used opens paddy 2 without
        // buying.
        userData().insertUsedItem(MyojiSengokuData.getInstance(app(), app().getAssets()).getItem(178));
        IneCrypt.setInePoints(app(), 500);
        Activity field = openHarvest();
        field.findViewById(R.id.harvestButton).performClick();
        Activity field2 = leave(field, Harvest2Activity.class);
        assertEquals(List.of(7), awaitPlants(field2, 1));
        int worth = faceValue(field2, 7);
        tap(field2, 7);
        assertEquals((500 + worth) + "\n稲", text(field2, R.id.ineTextView));
        assertEquals(500 + worth, IneCrypt.getInePoints(app()));

        field2.findViewById(R.id.harvestButton).performClick();
        Activity back = leave(field2, HarvestActivity.class);
        // The default true makes a missing key fail too, so the key must be present and false
        // after the harvest.
        assertFalse(prefs().getBoolean("ine7_2", true));
        assertEquals(List.of(3), awaitPlants(back, 1));
    }

    /** The active items with their expiry, the satisfaction gauge, and the spouse's line from the master data. */
    @Test
    public void showsTheFieldsStatus() throws Exception {
        player().commit();
        MyojiSengokuData master = MyojiSengokuData.getInstance(app(), app().getAssets());
        userData().insertUsedItem(master.getItem(2));
        userData().insertUsedItem(master.getItem(178));
        // Item 168 is used three times; the gauge below expects x1.
        for (int i = 0; i < 3; i++) {
            userData().insertUsedItem(master.getItem(168));
        }
        Activity field = openHarvest();

        String line = text(field, R.id.spouseMessageTextView);
        // "テストさん\n" is 6 characters, so the rest must be one line from column 1 of message.csv.
        assertTrue(line, line.startsWith("テストさん\n") && masterMessages().contains(line.substring(6)));
        assertEquals("1", text(field, R.id.itemCountTextView));
        field.findViewById(R.id.itemImageView).performClick();
        idle();
        List<String> rows = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Expiry is shown as yyyy/MM/dd HH:mm.
        assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.matches("青銅の肥料 \\(\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\dまで有効\\)")));
        assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.startsWith("水田2 (")));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        field.findViewById(R.id.satisfactionImageButton).performClick();
        Dialog gauge = ShadowDialog.getLatestDialog();
        assertEquals("x1", ((TextView) gauge.findViewById(R.id.countTextView)).getText().toString());
    }

    /** The spouse's picture, confirmed, goes back to the title screen. */
    @Test
    public void spouseImageLeadsBackToTheTitle() throws Exception {
        player().commit();
        Activity field = openHarvest();
        field.findViewById(R.id.spouseImageView).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("タイトル画面に戻ります。よろしいですか？", shadowOf(confirm).getMessage());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // Confirming finishes the field and starts the title.
        assertTrue(field.isFinishing());
        leave(field, TopActivity.class);
    }

    // ------------------------------------------------------------------------------------------------

    /**
     * A registered player, with music off: the looping BGM under Robolectric's MediaPlayer (GameTest gives every
     * sound 100 ms) keeps posting at one instant, so the looper could never be advanced past it.
     */
    private static android.content.SharedPreferences.Editor player() {
        registerPlayer("田中");
        return prefs().edit().putString("music", "0");
    }

    /** The village, then its harvest button. */
    private Activity openHarvest() {
        return openHarvest(start(VillageActivity.class));
    }

    private Activity openHarvest(Activity village) {
        village.findViewById(R.id.harvestButton).performClick();
        return leave(village, HarvestActivity.class);
    }

    /**
     * Follows a screen that finished into the one it started, doing what Android does to the finished one and
     * Robolectric leaves to the test: pause (the field saves itself there), stop, destroy (its timers end).
     */
    private <T extends Activity> T leave(Activity from, Class<T> to) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pause comes before next(), so the field has saved its state before the next screen reads
        // it.
        android.callActivityOnPause(from);
        T screen = next(from, to);
        android.callActivityOnStop(from);
        android.callActivityOnDestroy(from);
        return screen;
    }

    /** A dialog button; its listener runs from the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Lets the field's timer (a real thread: first tick after 1 s, then every 100 ms) tick for up to 3 s, until
     * `count` plants stand, then lets them finish rising.
     */
    private static List<Integer> awaitPlants(Activity field, int count) throws InterruptedException {
        // The timer is a real thread, so this waits in real time, up to 3 s in 50 ms steps.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && plants(field).size() < count; ) {
            Thread.sleep(50);
            idle();
        }
        // 1100 ms of looper time lets the plants finish rising before they are counted.
        advance(Duration.ofMillis(1100));
        return plants(field);
    }

    private static List<Integer> plants(Activity field) {
        List<Integer> slots = new ArrayList<>();
        // 30 slots, ids 1000 to 1029.
        for (int i = 0; i < 30; i++) {
            if (field.findViewById(1000 + i).getVisibility() == View.VISIBLE) {
                slots.add(i);
            }
        }
        return slots;
    }

    /** Touches the plant where it stands on the field, as a finger would, and lets it fly to the bag. */
    private static void tap(Activity field, int slot) {
        View ground = field.findViewById(R.id.harvestFrameLayout);
        View plant = field.findViewById(1000 + slot);
        // The centre of the plant where it is drawn, translation included, in the ground's
        // coordinates.
        float x = plant.getLeft() + plant.getTranslationX() + plant.getWidth() / 2f;
        float y = plant.getTop() + plant.getTranslationY() + plant.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ground.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ground.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // 600 ms of looper time lets the plant fly to the bag.
        advance(Duration.ofMillis(600));
    }

    /** What the face a plant shows is worth: ine0 1, ine1 10, ine2 20, ine4 100; ine3, the damaged one, 0. */
    private static int faceValue(Activity field, int slot) throws ReflectiveOperationException {
        Bitmap shown = ((BitmapDrawable) ((ImageView) field.findViewById(1000 + slot)).getDrawable()).getBitmap();
        // Index k is the k of the field "ine{k}Bitmap", so the order of the worths must follow it.
        int[] worth = {1, 10, 20, 0, 100};
        for (int k = 0; k < worth.length; k++) {
            Field face = field.getClass().getDeclaredField("ine" + k + "Bitmap");
            face.setAccessible(true);
            // Identity compare: the shown bitmap must be the very instance the field holds.
            if (face.get(field) == shown) {
                return worth[k];
            }
        }
        throw new AssertionError("slot " + slot + " shows no plant face");
    }

    private static Map<String, String> awaitRecord(String table) throws InterruptedException {
        // Polls up to 50 × 100 ms, 5 s in all.
        for (int t = 0; t < 50 && StubServer.records(table).isEmpty(); t++) {
            Thread.sleep(100);
        }
        List<Map<String, String>> rows = StubServer.records(table);
        // Exactly one record is expected; a second would mean the purchase was sent twice.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static List<String> masterMessages() throws Exception {
        List<String> messages = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app().getAssets().open("message.csv"),
                StandardCharsets.UTF_8))) {
            for (String row; (row = in.readLine()) != null; ) {
                // Column 1 of each row is the spouse's line.
                messages.add(row.split(",")[1]);
            }
        }
        return messages;
    }
}
