package net.obdefen.myojiSengoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as Android does it on a fresh install: the launcher's intent from the manifest opens SplashActivity,
 * which goes on to TopActivity; the stand-in game server runs on this machine. Prints the screen reached and its
 * texts, and saves a screenshot to target/screenshots/top.png.
 * Run: mvn -B test -Dtest=StartGame
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame extends GameTest {

    @Test
    public void startsFromTheLauncher() throws Exception {
        // The intent comes from the manifest's launcher entry, so this check fails if another
        // activity becomes the launcher.
        Intent launch = app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = start(SplashActivity.class, launch);
        // Advancing the clock lets the splash screen's delayed step run, so TopActivity can open.
        advance(Duration.ofSeconds(1));
        Activity top = next(splash, TopActivity.class);

        View screen = top.getWindow().getDecorView();
        System.out.println("[start] " + top.getClass().getSimpleName() + ": " + visibleTexts(screen));
        // The bitmap takes the decor view's size; createBitmap throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screenshot.dir system property can change the folder. mkdirs() creates it on a fresh
        // checkout.
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "top.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored. compress returns false when it
            // writes nothing.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("[start] screenshot " + png);
    }
}
