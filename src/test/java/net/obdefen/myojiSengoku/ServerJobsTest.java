package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The server side of the endpoint groups that no other job test covers: the game settings (gameSettings.json) and
 * the point records (pointRecordsInsert.htm), each through the app's own client code.
 */
public class ServerJobsTest extends GameTest {

    @Test
    public void theServersGameSettingsSetTheHarvestInterval() {
        registerPlayer("山田");
        StubServer.setSetting("ineSpeed", "60000");
        // the application reads the settings when the process starts
        ((MyojiSengokuApplication) app()).onCreate();
        HarvestActivity harvest = start(HarvestActivity.class);
        assertEquals(60000L, harvest.ineSpeed);
    }

    @Test
    public void aPurchasesPointRecordReachesTheServer() {
        String uuid = registerPlayer("山田");
        IneCrypt.setInePoints(app(), 1000L);
        ItemHarvestActivity shop = start(ItemHarvestActivity.class);
        ListView items = shop.findViewById(R.id.listView);
        Map<?, ?> item = (Map<?, ?>) items.getAdapter().getItem(0);
        items.performItemClick(null, 0, 0);
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.numText)).setText("2");
        quantity.findViewById(R.id.okButton).performClick();
        long price = Long.parseLong(item.get("item_price").toString());

        List<Map<String, String>> records = StubServer.records("pointRecords");
        for (int i = 0; i < 100 && records.isEmpty(); i++) {
            idle();
            records = StubServer.records("pointRecords");
        }
        assertEquals(1, records.size());
        assertEquals(uuid, records.get(0).get("uuid"));
        assertEquals(Long.toString(1000 - 2 * price), records.get(0).get("points"));
        assertEquals(Long.toString(-2 * price), records.get(0).get("addPoints"));
        assertEquals("02", records.get(0).get("kind"));
    }
}
