/*
 * Drives the app's cold start under Robolectric against the stub server that ServerRule starts. It
 * resolves the launcher intent to LaunchActivity, runs the splash through the main looper until it
 * starts the next screen, then checks what the start left in preferences, cookies and the city
 * database. waitFor is the shared polling helper that other tests import: it idles the paused main
 * looper between checks, so posted work and results handed back by background tasks can run. The
 * device position must be set on the shadow LocationManager before launch, because the splash
 * reads it while it starts up.
 */
package net.zalvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.ImageView;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.zalvavik.activity.LaunchActivity;
import net.zalvavik.activity.account.LoginActivity;
import net.zalvavik.android.lib.util.commons.SharePersistentUtils;
import net.zalvavik.utils.DownLoadImg;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.SharePersistentUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J1: the app's start from the launcher, through the splash to the login screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * A fresh server is started and HTTP_API_DOMAIN repointed before each test, so each test sees
     * only its own stub data.
     */
    @Rule public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms of wall-clock time. The condition is checked before any idling,
        // so a condition that already holds returns true at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Idling runs the messages posted to the main thread, and the 20 ms sleep gives work
            // on other threads time to finish. A timeout or an interrupt returns false rather than
            // failing, so each caller decides what that means.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the GPS provider's last known location is set. Without this call the device has no
     * position, and the second test relies on that.
     */
    private void setDevicePosition(double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    private LaunchActivity launch() {
        // Asserting the component proves that the manifest's launcher entry resolves to
        // LaunchActivity. setup() then runs create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("net.zalvavik");
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    private static Intent waitForNext(LaunchActivity splash) {
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent it returns, so the intent has to be stored the first time it is seen.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int splashColour(LaunchActivity splash) {
        Bitmap b = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.lopadImg)).getDrawable()).getBitmap();
        // Samples the centre pixel and masks off the alpha byte, so only RGB is compared. This
        // throws ClassCastException if the ImageView does not hold a BitmapDrawable.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    @Test
    public void launcherRunsSplashToLogin() {
        setDevicePosition(39.9042, 116.4074);
        System.out.println("J1 start: launcher intent -> LaunchActivity, server at " + server.server.baseUrl());
        long t0 = System.currentTimeMillis();
        LaunchActivity splash = launch();
        System.out.println("J1 splash shown, locating and seeding the city database");
        Intent next = waitForNext(splash);
        long shown = System.currentTimeMillis() - t0;
        assertNotNull("LoginActivity not started", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash must stay for at least 1000 ms, counted from before launch() until the next
        // start was seen.
        assertTrue("splash shown " + shown + " ms", shown >= 1000);
        assertTrue(splash.isFinishing());
        System.out.println("J1 located " + PersistentUtils.getLocationLat(app) + "," + PersistentUtils.getLocationLon(app)
                + ", city " + PersistentUtils.getCityName(app) + ", after " + shown + " ms -> LoginActivity");
        // Coordinates come back as strings exactly as given: 39.9042 is stored as "39.9042".
        assertEquals("39.9042", PersistentUtils.getLocationLat(app));
        assertEquals("116.4074", PersistentUtils.getLocationLon(app));
        String cookies = CookieManager.getInstance().getCookie("app-site.example");
        // Cookie values are saved quoted, so the check matches the opening quote followed by the
        // number.
        assertTrue(cookies, cookies.contains("lat=\"39.9042") && cookies.contains("lon=\"116.4074"));
        // This position resolves to city id "1" with its name and dir, and the same row is
        // readable through the content provider.
        assertEquals("1", PersistentUtils.getCityId(app));
        assertEquals("北京", PersistentUtils.getCityName(app));
        assertEquals("bj", PersistentUtils.getCityDir(app));
        assertEquals("北京", ZalvavikApplication.getDataHelper().getCityById(app.getContentResolver(), "1").getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.LoginBtn));
        System.out.println("J1 done: login screen open");
    }

    @Test
    public void splashPictureIsDownloadedOneElseBundledAndFailedFixIsMarked() {
        // no position on the device: the fix fails
        LaunchActivity first = launch();
        // Read before the download completes, so it holds the colour of the bundled picture.
        int bundled = splashColour(first);
        File cp1 = new File(Environment.getExternalStorageDirectory() + DownLoadImg.LOCAL_DIR + "net.zalvavik/cp1.png");
        assertTrue("cp1.png not downloaded", waitFor(cp1::exists));
        assertNotNull(waitForNext(first));
        // With no last known location, error_type "1" is saved and the latitude stays empty.
        assertEquals("1", SharePersistentUtils.getPerference(app, "error_type"));
        assertEquals("", PersistentUtils.getLocationLat(app));
        assertFalse(SharePersistentUtil.getSharePersistent(app, "loadingImage").isEmpty());
        // the next start shows the downloaded picture (the replacement's splash colour)
        assertEquals(0xf4d0dc, splashColour(launch()));
        assertFalse(bundled == 0xf4d0dc);
    }
}
