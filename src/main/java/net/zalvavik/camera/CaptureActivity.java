/*
 * Runs a camera capture screen. The preview surface is registered through a handler message, and
 * the shutter button or camera key requests autofocus. The JPEG handed to JpegPictureCallback,
 * which is registered with CameraManager.openDriver, is decoded on a worker thread. There it is
 * rotated by the last device orientation, cropped and scaled to the requested outputX/outputY, and
 * stored. The worker reports back through mHandler, which either opens ImageEffectActivity with
 * the stored image or restarts the preview. A gallery pick goes to CropImage when an output size
 * was requested, otherwise straight to the effect screen. The flags inFocus and inSave block keys
 * and clicks while a shot is in progress.
 */
package net.zalvavik.camera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.android.lib.util.picture.PicUtils;

public final class CaptureActivity extends Activity implements
        SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Restart the preview after a failed save
     */
    private static final int MSG_RESTART_PREVIEW = 1;

    /**
     * Attach the button click listeners
     */
    private static final int MSG_ATTACH_LISTENERS = 2;

    /**
     * Register the surface callback
     */
    private static final int MSG_CREATE_SURFACE = 3;
    
    /**
     * check store pic
     */
    private static final int MSG_BITMAP_SAVED = 4;
    
    /**
     * Open the effect screen with the saved picture
     */
    private static final int MSG_FINISH = 5;
    
    /**
     * Request code for the gallery pick started by the file button; matched in onActivityResult.
     */
    private static final int REQUEST_FILE = 1;


    /**
     * Holder of the preview SurfaceView, taken once in onCreate and reused by every initCamera
     * call.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * True from surfaceCreated until surfaceDestroyed; onResume opens the camera directly while it
     * is set, otherwise it waits for surfaceCreated.
     */
    private boolean attachHolder;

    /**
     * Set by the first MSG_CREATE_SURFACE, so the front-camera check there runs once per activity
     * instance.
     */
    private boolean initCameraManager;

    /**
     * Requested output width from the outputX extra; 0 when absent, which skips sampling and
     * cropping and sends gallery picks past CropImage.
     */
    private int pictureWidth;

    private int pictureHeight;

    /**
     * Not used here beyond being forwarded to CropImage.
     */
    private boolean faceDetect;

    /**
     * Only the value face is acted on, by passing it on to the next screen.
     */
    private String type;

    private OrientationEventListener mOrientation = null;

    /**
     * Last known device angle in degrees; unknown readings are dropped, so the previous value
     * survives. Read by SnapSaveThread on its own thread.
     */
    private int mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    
    /**
     * Selects the lens opened by initCamera; flipped by the switch button.
     */
    private boolean facingFront=false;
    
    /**
     * Set when autofocus is requested and cleared in onPictureTaken; while set, keys and clicks
     * are swallowed.
     */
    private boolean inFocus = false;

    private boolean inSave = false;

    /**
     * EXTRA_OUTPUT of the intent. Without it (or without any extras) it defaults to a
     * timestamped file under DCIM/Camera.
     */
    private Uri mSaveUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture);
        ZalvavikApplication.getInstance().addActivity(this);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view))
                .getHolder();
        Intent intent = getIntent();
        Bundle myExtras = intent.getExtras();
        // Without extras the output size stays 0 and type stays null.
        if (myExtras != null) {
            type = myExtras.getString("type");
            mSaveUri = myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            pictureWidth = myExtras.getInt("outputX");
            pictureHeight = myExtras.getInt("outputY");
            faceDetect = myExtras.getBoolean("faceDetect", false);
        }
        // Default target is a file under DCIM/Camera, named from the current local time in that
        // pattern plus .jpg.
        if(mSaveUri==null){
            String saveDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
            String saveName = DateFormat
                    .format("yyyy-MM-dd kk.mm.ss",
                            System.currentTimeMillis()).toString() + ".jpg";
            mSaveUri = Uri.fromFile(new File(saveDir, saveName));
        }
        
        mOrientation = new OrientationEventListener(CaptureActivity.this) {
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    mLastOrientation = orientation;
                }
            }
        };
        
        // Initialised here, before any CameraManager.get() in onResume or the handler.
        CameraManager.init(getApplication());   
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientation.enable();
        // A surface that still exists can be used at once; otherwise callback registration is
        // deferred to the handler, and the camera is opened later from surfaceCreated.
        if (attachHolder) {
            initCamera(surfaceHolder,facingFront);
        } else {
            mHandler.sendEmptyMessage(MSG_CREATE_SURFACE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientation.disable();
        // The camera is released on every pause and reopened on resume.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog!= null) {
            dialog.dismiss();
            dialog = null;
        }
        System.gc();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        // While focusing or saving, every key, back included, is consumed, so a capture cannot be
        // interrupted.
        if(inFocus || inSave){
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();            
        }else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            // the focus key is consumed without action
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Same path as the shutter button.
            inFocus = true;
            CameraManager.get().requestAutoFocus();
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored during a capture in the same way as keys.
        if(inFocus || inSave){
            return;
        }
        switch (v.getId()) {
        case R.id.cancel_camera:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.switch_camera:
            // Flips the facing and reopens the driver with the other lens.
            facingFront = !facingFront ? true :false;
            initCamera(surfaceHolder,facingFront);
            break;
        case R.id.takeshot_camera:
            inFocus = true;
            CameraManager.get().requestAutoFocus();
            break;
        case R.id.file_camera:
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pick, REQUEST_FILE);
            break;
        default:
            break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard means repeated surfaceCreated calls open the camera only once.
        if (!attachHolder) {
            attachHolder = true;
            initCamera(holder,facingFront);
            // Buttons get their listeners 200 ms after the camera was opened, so earlier clicks do
            // nothing.
            mHandler.sendEmptyMessageDelayed(MSG_ATTACH_LISTENERS, 200);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then goes through MSG_CREATE_SURFACE again.
        attachHolder = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        View view = findViewById(R.id.preview_view);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Gives the preview view the surface size, calling setLayoutParams only when a dimension
        // differs.
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder,boolean faceFront) {
        // Any failure while opening the driver shows a toast and finishes the screen, without
        // starting the preview.
        try {
            CameraManager.get().openDriver(surfaceHolder, null, new JpegPictureCallback(), faceFront, pictureWidth,pictureHeight);
        } catch (Exception e) {
            Toast.makeText(CaptureActivity.this, "开启照相程序失败，请关闭其他照相程序",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Hides the switch button when the device reports no front camera.
        checkCameraFacing();
        CameraManager.get().startPreview();
    }

    private void checkCameraFacing(){
        if (CameraManager.get().getSupportFacingFrontState() == CameraManager.SUPPORT_STATE_NO){
            findViewById(R.id.switch_camera).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_FILE:
                // A cancelled pick or empty data leaves the capture screen as it is.
                if (resultCode == RESULT_OK) {
                    Uri target = intent.getData();
                    if (target != null) {
                        // With a requested size, the picked image goes to CropImage with the same
                        // size, the face flags and this screen's launch intent, which CropImage
                        // restarts on back.
                        if (pictureWidth > 0 && pictureHeight > 0) {
                            Intent intentRet = new Intent();
                            intentRet.setClassName(CaptureActivity.this,
                                    "net.zalvavik.camera.CropImage");
                            intentRet.setDataAndType(target, "image/*");
                            intentRet.putExtra("outputX", pictureWidth);
                            intentRet.putExtra("outputY", pictureHeight);
                            intentRet.putExtra("faceDetect", faceDetect);
                            if ("face".equals(type))
                                intentRet.putExtra("type",
                                        "face");
                            intentRet.putExtra("launchintent", getIntent());
                            startActivity(intentRet);
                            finish();
                        } else {
                            // Without a requested size, the picked image is used unchanged.
                            startEffectPic(target);
                        }
                    }
                }
                break;
        }
    }


    private final class JpegPictureCallback implements Camera.PictureCallback {

        public JpegPictureCallback() {
        }

        public void onPictureTaken(byte[] jpegData, Camera camera) {
            // This runs on the main thread. inSave stays set until MSG_FINISH opens the effect
            // screen or MSG_RESTART_PREVIEW restarts the preview.
            inSave = true;
            // Clearing inFocus alone keeps input blocked, because inSave is now set.
            inFocus = false; 
            // The progress dialog stays up until MSG_BITMAP_SAVED dismisses it.
            dialog = new ProgressDialog(CaptureActivity.this);
            ((ProgressDialog)dialog).setMessage("正在处理...");
            dialog.show();
            // The JPEG array is handed to the thread; decoding, rotation and storing happen off
            // the main thread.
            new SnapSaveThread(jpegData).start(); 
        }
    }

    /**
     * Shared by the picture callback, the handler and onDestroy, all of which run on the main
     * thread.
     */
    Dialog dialog = null;

    /**
     * Worker that turns one JPEG into a stored image and ends by posting MSG_BITMAP_SAVED,
     * carrying the stored Uri or no Uri when rotation returned null.
     */
    private final class SnapSaveThread extends Thread {
        byte[] mJpegData;

        public SnapSaveThread(byte[] jpeg) {
            mJpegData = jpeg;
        }

        @Override
        public void run() {
            // Read once, so turning the device during processing does not change the result.
            // Adding 90 turns the device angle into the picture rotation, and the front camera
            // adds 180 more. Examples: device at 0 with the back camera gives 90, and with the
            // front camera 270.
            int orientation = mLastOrientation;
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                orientation += 90;
            }
            if(CameraManager.get().getFaceFront()){
                orientation += 180;
            }
            orientation = CaptureActivity.roundOrientation(orientation);
            BitmapFactory.Options options = null;
            // The first pass only reads the bounds. The sample size keeps the decoded image at
            // least as large as the target, with the target sides swapped for a 90 or 270
            // rotation. Example: 3264x2448 for a 480x640 target at 90 gives min(3264/640,
            // 2448/480) = min(5, 5) = 5, which the decoder may round down to a power of two.
            if (pictureWidth > 0 && pictureHeight > 0) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(mJpegData, 0,
                        mJpegData.length, options);
                int w = options.outWidth;
                int h = options.outHeight;
                int sampleSize = 1;
                if (orientation == 90 || orientation == 270) {
                    sampleSize = Math
                            .min(w / pictureHeight, h / pictureWidth);
                } else {
                    sampleSize = Math.min(w / pictureWidth, h / pictureHeight);
                }
                // A picture smaller than the target gives a quotient of 0, so it is decoded at
                // full size.
                if (sampleSize < 1)
                    sampleSize = 1;
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
            }
            System.gc();
            // With no requested size, options is null and the JPEG is decoded at full resolution.
            Bitmap rawBitmap = BitmapFactory.decodeByteArray(mJpegData, 0,
                    mJpegData.length, options);
            // Dropping the array lets it be collected before the rotated copy is allocated.
            mJpegData = null;
            System.gc();
            // PicUtils.createBitmap gets the rounded angle and the front-camera flag; a null
            // result is reported as a failed save.
            Bitmap result = PicUtils.createBitmap(rawBitmap,
                    orientation, CameraManager.get().getFaceFront());
            if (result == null) {
                rawBitmap.recycle();
                Message msg = mHandler.obtainMessage(MSG_BITMAP_SAVED);
                mHandler.sendMessage(msg);
            } else {
                // Centre-crops to the target aspect ratio and scales so the height equals
                // pictureHeight. Example: 1000x1000 for a 480x640 target gives ratio 1 < 1.333, so
                // tw = round(1000 / 1.333) = 750. The crop starts at x = 125 and is scaled by 640
                // / 1000 = 0.64 to 480x640.
                if (pictureWidth > 0 && pictureHeight > 0
                        && (pictureWidth != result.getWidth() || pictureHeight != result
                                .getHeight())) {
                    float targetRatio = (float) pictureHeight / pictureWidth;
                    int w = result.getWidth();
                    int h = result.getHeight();
                    float ratio = (float) h / w;
                    int tw = w;
                    int th = h;
                    if (ratio < targetRatio) {
                        tw = Math.round(h / targetRatio);
                    } else if (ratio > targetRatio) {
                        th = Math.round(w * targetRatio);
                    }
                    float scaleRatio = (float) pictureHeight / th;
                    Matrix m = new Matrix();
                    m.setScale(scaleRatio, scaleRatio);
                    // The shifts halve the leftover width and height, so the crop is centred.
                    Bitmap newResult = Bitmap.createBitmap(result, (result
                            .getWidth() - tw) >> 1, (result.getHeight() - th) >> 1,
                            tw, th, m, false);
                    result.recycle();
                    result = newResult;
                    System.gc();
                }
                rawBitmap.recycle();
                // Stores the result under the file name and path of mSaveUri; the handler treats a
                // null Uri as a failed save.
                Uri uri = PicUtils.addImage(getContentResolver(),
                        mSaveUri.getLastPathSegment(), mSaveUri.getPath(), result, null);
                result.recycle();
                System.gc();
                Message msg = mHandler.obtainMessage(MSG_BITMAP_SAVED);
                msg.obj = uri;
                mHandler.sendMessage(msg);
            }

        }
    }
    
    /**
     * Opens ImageEffectActivity on the image, passing the face type and this screen's launch
     * intent, then closes this screen.
     */
    public void startEffectPic(Uri uri) {
        Intent intent = new Intent();
        intent.setClass(this, ImageEffectActivity.class);
        intent.setData(uri);
        if ("face".equals(type)) {
            intent.putExtra("type", "face");
        }
        
        intent.putExtra("launchintent", getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * Main-thread handler that orders surface setup, listener attachment and the end of a capture;
     * SnapSaveThread posts to it from its worker thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESTART_PREVIEW:
                CameraManager.get().startPreview();
                // inSave is cleared only once the preview is running again, so the buttons stay
                // blocked until then.
                inSave = false;
                break;
            case MSG_ATTACH_LISTENERS:
                findViewById(R.id.takeshot_camera).setOnClickListener(
                        CaptureActivity.this);
                findViewById(R.id.switch_camera).setOnClickListener(
                        CaptureActivity.this);
                findViewById(R.id.cancel_camera).setOnClickListener(
                        CaptureActivity.this);
                findViewById(R.id.file_camera).setOnClickListener(
                        CaptureActivity.this);
                break;
            case MSG_CREATE_SURFACE:
                if (!initCameraManager) {
                    CameraManager.get().getSupportFacingFrontState();
                    checkCameraFacing();
                    initCameraManager = true;
                }
                surfaceHolder.addCallback(CaptureActivity.this);
                // Push buffers are the surface type that camera previews on older platform
                // versions require.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                break;
            case MSG_BITMAP_SAVED:
                final Uri image = (Uri)msg.obj;
                if (dialog!=null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // On success the effect screen opens 200 ms later. On failure a toast is shown and
                // the preview restarts after one second, which also clears inSave.
                if (image != null) {
                    Message message = mHandler.obtainMessage(MSG_FINISH);
                    message.obj = image;
                    mHandler.sendMessageDelayed(message, 200);
                } else {
                    Toast.makeText(CaptureActivity.this, "照片保存失败，请重新拍照",
                            Toast.LENGTH_SHORT).show();
                    Message message = mHandler.obtainMessage(MSG_RESTART_PREVIEW);
                    mHandler.sendMessageDelayed(message, 1 * 1000);
                }
                break;
            case MSG_FINISH:
                final Uri resultData = (Uri)msg.obj;
                if (resultData != null) {
                    startEffectPic(resultData);
                    // Cleared after startEffectPic, which has already called finish.
                    inSave = false;
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 圖片翻轉有四個方向，所以要介於事件差值則要歸整至有效範圍.
     */
    public static int roundOrientation(int orientationInput) {
        int orientation = orientationInput;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            orientation = 0;
        // Snaps to the nearest multiple of 90, with 315 and above wrapping to 0. Examples: 100
        // gives 90, 200 gives 180, 340 gives 0. Values from SnapSaveThread reach up to 629, and
        // the modulo brings them back below 360.
        orientation = orientation % 360;
        int retVal = 0;
        // find nearest 90 degree
        if (orientation < 45) {
            retVal = 0;
        } else if (orientation < 135) {
            retVal = 90;
        } else if (orientation < 225) {
            retVal = 180;
        } else if (orientation < 315) {
            retVal = 270;
        } else {
            retVal = 0;
        }

        return retVal;
    }
}
