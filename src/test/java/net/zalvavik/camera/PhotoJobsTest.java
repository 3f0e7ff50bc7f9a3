/*
 * Covers picking or shooting a photo, applying an effect and uploading it, plus the picture
 * viewer, with native graphics so that bitmaps hold real pixels. home() logs in seed user 1004 and
 * opens a tab, and sheet() raises the upload sheet through the page bridge and taps one of its
 * buttons. capture() opens the camera screen with a fixed-size preview surface, and shoot() fires
 * the shutter and the focus callback. Uploads are checked by reading the user's picture list back
 * from the server. The files made by jpeg and notAPicture feed the pick, crop and effect screens
 * directly.
 */
package net.zalvavik.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.zalvavik.AppTestRunner;
import net.zalvavik.PageBridge;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.activity.ImageDetailActivity;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.views.FlatGallery;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J14 photo upload (gallery and camera) and J15 photo viewer, against the server replacement. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {

    @Rule public ServerRule server = new ServerRule();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any idling, so one that already holds returns at once;
        // the deadline is asserted on every round.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs whatever the main looper has due, then sleeps 20 ms so background
            // work can progress.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running the tasks that come due; 0 runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Logged in as seed user dawei (1004), home open; tab 0 stays on Index. */
    private static FragmentHomeActivity home(int tab) {
        // The user is saved before the activity is built, so home starts logged in.
        PersistentUtils.saveUser(RuntimeEnvironment.getApplication(), "dawei", "pw1004", "1004");
        FragmentHomeActivity home = Robolectric.buildActivity(FragmentHomeActivity.class).setup().get();
        if (tab != 0) {
            // Tabs are given as view ids, and any value other than 0 is clicked.
            home.findViewById(tab).performClick();
        }
        idle(0);
        return home;
    }


    /** uploadpic, then a tap on the sheet's button; returns the intent started for a result. */
    private static Intent sheet(FragmentHomeActivity home, int button) throws Exception {
        // The page bridge receives the same JSON a page would send, and uploadpic raises the
        // upload sheet.
        PageBridge.jsCallMethod(home, "{\"action\":\"uploadpic\",\"type\":\"1\"}");
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(button).performClick();
        // Any button on the sheet dismisses it.
        assertFalse(sheet.isShowing());
        // peek leaves the start in the shadow's queue, so a caller can still consume it with
        // getNext.
        return shadowOf(home).peekNextStartedActivityForResult().intent;
    }

    private static File jpeg(int color) throws Exception {
        // A 40x30 bitmap of one colour, whose centre pixel (20, 15) is the one shownPixel reads.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The colour is part of the file name, so each colour gets its own file; for example,
        // 0xff3060c0 as an int is -13606720, giving pick-13606720.jpg.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + color + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG compression can shift the channels slightly, which is why the checks below use
            // thresholds rather than exact values.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    private static int shownPixel(Activity a) {
        ImageView v = (ImageView) a.findViewById(R.id.public_pic_imageview);
        // (20, 15) lies inside the bitmap both at 40x30 and turned to 30x40.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(20, 15);
    }

    /** The shutter is pressed, the camera focuses, and the screen saves the shot and ends. */
    private static void shoot(CaptureActivity c) throws Exception {
        c.findViewById(R.id.takeshot_camera).performClick();
        // The shadow camera is read from the CameraManager singleton's private camera field.
        Camera cam = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // Reporting a successful focus lets the screen take and save the picture.
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
        waitFor(() -> {
            // Each round advances 250 ms of looper time so the delayed steps of the save can run.
            idle(250);
            return c.isFinishing();
        });
    }

    /** A CaptureActivity whose preview surface the device has created. */
    private static CaptureActivity capture(Intent intent) {
        // an earlier test's capture screen was never paused: release its camera as onPause would
        if (CameraManager.get() != null) {
            CameraManager.get().closeDriver();
        }
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // the device creates the preview surface (Robolectric's holder has no frame)
        c.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                // A 480x800 frame gives the preview a non-empty size.
                return new Rect(0, 0, 480, 800);
            }
        });
        // 300 ms lets the preview start before the test continues.
        idle(300);
        return c;
    }

    @Test
    public void galleryPickGetsEffectAndUploadsAndServerListsIt() throws Exception {
        FragmentHomeActivity home = home(R.id.four);
        // Opens tab four, then taps the sheet's gallery button.
        Intent pick = sheet(home, R.id.gralleryBtn);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // the gallery answers with a file uri (Robolectric has no media store)
        ShadowActivity sh = shadowOf(home);
        // Removes the pick from the queue so the next started activity read is the effect screen.
        sh.getNextStartedActivityForResult();
        // The result is delivered for the same request the pick used.
        sh.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(0xff3060c0))));
        Intent effect = sh.getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), effect.getComponent().getClassName());

        ImageEffectActivity a = Robolectric.buildActivity(ImageEffectActivity.class, effect).setup().get();
        // The colour's blue channel is 0xc0, which is 192, so the centre stays above 170 after
        // compression.
        assertTrue(Color.blue(shownPixel(a)) > 170);
        // the strip's third option (黑白) turns the blue picture grey
        ((FlatGallery) a.findViewById(R.id.public_pic_gallery)).performItemClick(null, 2, 2);
        // The effect runs asynchronously; blue falling below 100 shows the effect has replaced the
        // picture.
        waitFor(() -> Color.blue(shownPixel(a)) < 100);
        int p = shownPixel(a);
        // Red and blue within 10 of each other mean the result is grey, not just a darker blue.
        assertTrue(Math.abs(Color.red(p) - Color.blue(p)) < 10);

        a.findViewById(R.id.pic_effect_upload_button).performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        // The upload is also announced by a broadcast of ACTION_IMAGE_UPLOAD.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> ImageEffectActivity.ACTION_IMAGE_UPLOAD.equals(i.getAction())));
        // Afterwards the server lists two pictures for user 1004, with the uploaded JPEG second.
        String[] pics = ZalvavikApplication.getInstance().getAppApi().httpsGetImageList("1004").getResult();
        assertEquals(2, pics.length);
        assertTrue(pics[1].endsWith(".jpg"));
    }

    @Test
    public void refusedUploadShowsServerTextInLoadingView() throws Exception {
        // The server does not know this user id, so it refuses the upload.
        PersistentUtils.saveUser(RuntimeEnvironment.getApplication(), "ghost", "x", "999999");
        // The effect screen can be opened directly with a file URI, so no home screen or sheet is
        // needed.
        Intent effect = new Intent(RuntimeEnvironment.getApplication(), ImageEffectActivity.class)
                .setData(Uri.fromFile(jpeg(0xff808080)));
        ImageEffectActivity a = Robolectric.buildActivity(ImageEffectActivity.class, effect).setup().get();
        a.findViewById(R.id.pic_effect_upload_button).performClick();
        TextView error = (TextView) a.findViewById(R.id.RequestLoadingErrorText);
        // The error text appears inside the loading view, not as a toast, and the screen stays
        // open.
        waitFor(error::isShown);
        assertEquals("用户不存在，上传失败", error.getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // Robolectric's camera hands over an empty JPEG; legacy decodes it
    public void cameraShotIsSavedWhereAskedAndOpensEffects() throws Exception {
        FragmentHomeActivity home = home(R.id.four);
        // no SD card: a toast and no camera
        PageBridge.jsCallMethod(home, "{\"action\":\"uploadpic\",\"type\":\"1\"}");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cameraBtn).performClick();
        assertEquals(home.getString(R.string.publish_info_error_camera_nonSDcard), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = sheet(home, R.id.cameraBtn);
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        // The sheet tells the camera screen where to save through EXTRA_OUTPUT.
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        CaptureActivity c = capture(intent);
        shoot(c);
        // The shot was written to that path.
        assertTrue(new File(out.getPath()).length() > 0);
        Intent effect = shadowOf(c).getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), effect.getComponent().getClassName());
        // The effect screen is given the same URI.
        assertEquals(out, effect.getData());
        ImageEffectActivity a = Robolectric.buildActivity(ImageEffectActivity.class, effect).setup().get();
        a.findViewById(R.id.pic_effect_upload_button).performClick();
        waitFor(a::isFinishing);
        assertEquals(2, ZalvavikApplication.getInstance().getAppApi().httpsGetImageList("1004").getResult().length);
    }

    @Test
    public void captureFilePickGoesToCropWhenSizeAskedElseToEffects() throws Exception {
        File pic = jpeg(0xff20a040);
        for (int size : new int[] {0, 200}) {
            // capture() closes the previous round's camera, so each round gets a fresh screen; a
            // size of 0 means no crop size is asked for.
            CaptureActivity c = capture(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                    .putExtra("outputX", size).putExtra("outputY", size));
            // The file button opens the gallery from inside the camera screen.
            c.findViewById(R.id.file_camera).performClick();
            Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
            Intent next = shadowOf(c).getNextStartedActivity();
            // A positive outputX/outputY sends the pick to CropImage, otherwise it goes straight
            // to the effect screen; the picked URI is passed on unchanged and the camera screen
            // closes.
            assertEquals((size > 0 ? CropImage.class : ImageEffectActivity.class).getName(),
                    next.getComponent().getClassName());
            assertEquals(Uri.fromFile(pic), next.getData());
            assertTrue(c.isFinishing());
        }
    }

    private static File notAPicture() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Text bytes under a .jpg name, which no image decoder can read.
            out.write("not a picture".getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void undecodablePickFinishesCropAndItsUploadKeepsTheFile() throws Exception {
        File pic = notAPicture();
        Activity crop = Robolectric.buildActivity(CropImage.class, new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .setDataAndType(Uri.fromFile(pic), "image/*").putExtra("outputX", 200).putExtra("outputY", 200)).setup().get();
        // Crop finishes during setup when the picture cannot be decoded.
        assertTrue(crop.isFinishing());
        // the effect screen has no picture to copy, so the picked file itself goes up; it stays
        PersistentUtils.saveUser(RuntimeEnvironment.getApplication(), "dawei", "pw1004", "1004");
        ImageEffectActivity a = Robolectric.buildActivity(ImageEffectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageEffectActivity.class).setData(Uri.fromFile(pic))).setup().get();
        // Seed user 1004 is saved above, so the server accepts the upload.
        a.findViewById(R.id.pic_effect_upload_button).performClick();
        waitFor(a::isFinishing);
        // The upload must not delete the picked file.
        assertTrue(pic.exists());
    }

    @Test
    public void effectKeepsTheExifRotationOfTheShownPicture() throws Exception {
        File pic = jpeg(0xff3060c0); // 40x30, to be shown turned a quarter: 30x40
        ExifInterface exif = new ExifInterface(pic.getPath());
        // Marks the file as needing a quarter turn for display.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ImageEffectActivity a = Robolectric.buildActivity(ImageEffectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageEffectActivity.class).setData(Uri.fromFile(pic))).setup().get();
        ImageView v = (ImageView) a.findViewById(R.id.public_pic_imageview);
        // Shown turned: the width is 30, the file's height.
        assertEquals(30, ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth());
        ((FlatGallery) a.findViewById(R.id.public_pic_gallery)).performItemClick(null, 2, 2);
        waitFor(() -> Color.blue(shownPixel(a)) < 100);
        Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        // The effect result keeps the turned 30x40 shape instead of going back to 40x30.
        assertEquals(40, shown.getHeight());
    }

    @Test
    public void frontRequestOnADeviceWithoutFrontCameraKeepsTheBackCameraAsBack() throws Exception {
        // two back cameras: the switch is offered, but there is no front camera to open
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // A new CameraInfo has facing 0, Camera.CAMERA_FACING_BACK, so both registered cameras are
        // back cameras.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Resets the static support state so CameraManager checks the camera list again instead of
        // reusing what an earlier test found.
        ReflectionHelpers.setStaticField(CameraManager.class, "support_sate", CameraManager.SUPPORT_STATE_UNKOWN);
        try {
            CaptureActivity c = capture(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
            // Two cameras are enough for the switch button to be shown.
            assertEquals(View.VISIBLE, c.findViewById(R.id.switch_camera).getVisibility());
            c.findViewById(R.id.switch_camera).performClick();
            // With no front camera to open, the manager keeps reporting the back camera.
            assertFalse(CameraManager.get().getFaceFront());
        } finally {
            ShadowCamera.clearCameraInfo();
            // Restored so later tests detect their own camera setup.
            ReflectionHelpers.setStaticField(CameraManager.class, "support_sate", CameraManager.SUPPORT_STATE_UNKOWN);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // as above: legacy decodes the camera's empty JPEG
    public void cameraStartedWithoutExtrasSavesTheShotUnderDcim() throws Exception {
        // Started without EXTRA_OUTPUT, so the screen chooses the save path itself.
        CaptureActivity c = capture(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        shoot(c);
        File shot = new File(shadowOf(c).getNextStartedActivity().getData().getPath());
        // The default location is DCIM/Camera on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), shot.getParentFile());
        assertTrue(shot.length() > 0);
    }

    @Test
    public void picviewOpensViewerPagingTheUsersPictures() throws Exception {
        FragmentHomeActivity home = home(0);
        // Puts a detail page in front before the viewer is requested.
        PageBridge.jsCallMethod(home, "{\"action\":\"loadpage\",\"type\":\"detail\",\"title\":\"TA\",\"showback\":true,"
                + "\"url\":\"file:///android_asset/detail.html?i=0\"}");
        // picview asks for user 1001's pictures, and home starts the viewer with that uid.
        PageBridge.jsCallMethod(home, "{\"action\":\"picview\",\"type\":\"held\",\"uid\":\"1001\"}");
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("1001", view.getStringExtra("uid"));

        Activity a = Robolectric.buildActivity(ImageDetailActivity.class, view).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The pager gets its adapter only after the picture list arrives from the server.
        waitFor(() -> pager.getAdapter() != null);
        // User 1001 has two pictures on the server.
        assertEquals(2, pager.getAdapter().getCount());
        // Moving to page 1 keeps both pages as children of the pager.
        pager.setCurrentItem(1);
        // each page is an ImageDetailFragment whose picture arrives from the server
        waitFor(() -> pager.getChildCount() == 2 && loaded(pager.getChildAt(0)) && loaded(pager.getChildAt(1)));
    }

    @Test
    public void viewerStaysOpenAndEmptyOnAnEmptyReply() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // A 200 with response length -1, which HttpServer sends with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            // The app's API requests now go to the empty server.
            UtilLibConstant.HTTP_API_DOMAIN = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
            // AsyncTasks run their background work on the calling thread, so the request has
            // finished once setup and idling return.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Intent view = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("uid", "1001");
            Activity a = Robolectric.buildActivity(ImageDetailActivity.class, view).setup().get();
            idle(0);
            // An empty reply leaves the pager without an adapter, and the screen stays open.
            assertNull(((ViewPager) a.findViewById(R.id.pager)).getAdapter());
            assertFalse(a.isFinishing());
        } finally {
            empty.stop(0);
        }
    }

    private static boolean loaded(View page) {
        // A page counts as loaded once its image view holds any drawable.
        return ((ImageView) page.findViewById(R.id.imageView)).getDrawable() != null;
    }
}
