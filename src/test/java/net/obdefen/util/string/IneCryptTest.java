package net.obdefen.util.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import net.obdefen.myojiSengoku.MyojiSengokuUserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class IneCryptTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    @After
    public void dropUserData() throws Exception {
        // the singleton outlives a test; a new one opens the DB file again
        Field f = MyojiSengokuUserData.class.getDeclaredField("instance");
        f.setAccessible(true);
        MyojiSengokuUserData old = (MyojiSengokuUserData) f.get(null);
        if (old != null) {
            old.close();
        }
        f.set(null, null);
    }

    @Test
    public void balanceIsStoredEncryptedAndSurvivesReload() throws Exception {
        assertEquals(0, IneCrypt.getInePoints(context));

        IneCrypt.setInePoints(context, 12345);
        String stored = MyojiSengokuUserData.getInstance(context, context.getAssets()).getDefaults("inePoints");
        assertNotNull(stored);
        assertFalse(stored.contains("12345"));

        dropUserData();
        assertEquals(12345, IneCrypt.getInePoints(context));
        assertEquals(12345, IneCrypt.getInePointsHarvest(context));
        IneCrypt.setInePointsHarvest(context, 12355);
        assertEquals(12355, IneCrypt.getInePoints(context));
    }

    @Test
    public void unreadableStoredTextReadsZero() {
        MyojiSengokuUserData.getInstance(context, context.getAssets()).insertDefaults("inePoints", "12345");
        assertEquals(0, IneCrypt.getInePoints(context));
    }
}
