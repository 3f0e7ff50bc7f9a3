/*
 * Wraps the device camera as a lazily created singleton: init stores one instance and get returns
 * it. openDriver opens a back or front camera, fits preview and picture sizes to the surface, and
 * binds the preview display. Front-camera support is detected once by reflecting on the camera
 * count, then cached in a static field and in the private "settings" preferences. Callers open the
 * driver, start the preview, then request autofocus, and the focus callback takes the picture with
 * the shutter and JPEG callbacks given to openDriver.
 */
package net.zalvavik.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class CameraManager
{

	private static final String TAG = CameraManager.class.getSimpleName();

	public static final int SUPPORT_STATE_UNKOWN = 0;

	public static final int SUPPORT_STATE_YES = 1;

	public static final int SUPPORT_STATE_NO = 480;

	/**
	 * Platform API level parsed from Build.VERSION.SDK; an unparsable value becomes 10000, so
	 * every SDK_INT >= 9 check below treats the device as supporting several cameras.
	 */
	static final int SDK_INT;

	static
	{
		int sdkInt;
		try
		{
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe)
		{
			sdkInt = 10000;
		}
		SDK_INT = sdkInt;
	}

	/**
	 * Single shared instance; stays null until init is called, so get returns null before that.
	 */
	private static CameraManager cameraManager;

	/**
	 * Static cache of front-camera support; 0 (SUPPORT_STATE_UNKOWN) means it has not yet been
	 * read from preferences or detected.
	 */
	private static int support_sate;

	private Camera camera;

	/**
	 * True between startPreview and stopPreview; stopPreview and requestAutoFocus do nothing while
	 * it is false.
	 */
	private boolean previewing;

	private ShutterCallback mShutterCallback;

	private PictureCallback mPictureCallbackJpg;

	private final AutoFocusCallback autoFocusCallback;

	/**
	 * Facing actually opened, not merely requested; openDriver compares it with its argument to
	 * decide whether to reopen.
	 */
	private boolean faceFront;

	private final Context context;

	public static void init(Context context)
	{
		// Only the first call creates the instance; later calls ignore their context.
		if (cameraManager == null)
		{
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get()
	{
		return cameraManager;
	}

	private CameraManager(Context context)
	{
		this.context = context;
		this.autoFocusCallback = new AutoFocusCallback();
	}

	/**
	 * Checks the static cache first, then the SUPPORT_STATE preference ("yes" or "no"), then
	 * detects by camera count and caches and persists the result through setSupportSate. Any other
	 * stored string, including none, leads to detection.
	 */
	public int getSupportFacingFrontState()
	{
		int support_sate;

		if (CameraManager.support_sate != SUPPORT_STATE_UNKOWN)
		{
			support_sate = CameraManager.support_sate;
		} else
		{
			SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
			String supportSetting = settings.getString("SUPPORT_STATE", "");

			if ("yes".equals(supportSetting))
			{
				CameraManager.support_sate = SUPPORT_STATE_YES;
				support_sate = CameraManager.support_sate;
			} else if ("no".equals(supportSetting))
			{
				CameraManager.support_sate = SUPPORT_STATE_NO;
				support_sate = CameraManager.support_sate;
			} else
			{
				if (SDK_INT >= 9)
				{

					// getNumberOfCameras()
					Method getNumberOfCameras = ReflectManager.maybeGetMethod(Camera.class, "getNumberOfCameras");
					Object ret = ReflectManager.invoke(getNumberOfCameras, null);
					int num = 0;
					// A null result leaves num at 0, which records no support.
					if (ret != null)
						num = (Integer) ret;

					// More than one camera counts as front support, so a device with exactly one
					// camera is recorded as NO whichever way it faces.
					if (num > 1)
						setSupportSate(SUPPORT_STATE_YES);
					else
						setSupportSate(SUPPORT_STATE_NO);
				} else
				{
					setSupportSate(SUPPORT_STATE_NO);
				}
				support_sate = CameraManager.support_sate;
			}
		}
		return support_sate;
	}

	private void setSupportSate(int newstate)
	{
		CameraManager.support_sate = newstate;
		SharedPreferences setting = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		Editor editor = setting.edit();
		// Any value other than YES or NO is stored as an empty string, which
		// getSupportFacingFrontState treats as unknown on its next read from preferences.
		editor.putString("SUPPORT_STATE", newstate == SUPPORT_STATE_YES ? "yes" : newstate == SUPPORT_STATE_NO ? "no" : "");
		editor.commit();
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 * 
	 * @param holder
	 *            The surface object which the camera will draw preview frames into.
	 * @param shutterCallback
	 * @param pictureCallbackJpg
	 * @param faceFront
	 * @param pictureWidth
	 * @param pictureHeight
	 * @throws IOException
	 *             Indicates the camera driver failed to open.
	 */
	public void openDriver(SurfaceHolder holder, ShutterCallback shutterCallback, PictureCallback pictureCallbackJpg,
			boolean faceFront, int pictureWidth, int pictureHeight) throws IOException
	{
		// Reopens only when no camera is held or the requested facing differs; otherwise the open
		// camera, its parameters and the earlier callbacks are kept.
		if (camera == null || this.faceFront != faceFront)
		{
			if (faceFront)
			{
				try
				{
					// Reads the static cache directly; if getSupportFacingFrontState was never
					// called it is still unknown and a front camera is searched for.
					if (support_sate == SUPPORT_STATE_NO)
					{
						faceFront = false;
					} else
					{
						// Stays false unless a front camera is opened below, so a back camera left
						// open is not recorded as front-facing.
						faceFront = false;

						if (SDK_INT >= 9)
						{
							// getNumberOfCameras()
							Method getNumberOfCameras = ReflectManager.maybeGetMethod(Camera.class, "getNumberOfCameras");
							Object ret = ReflectManager.invoke(getNumberOfCameras, null);

							int num = 0;
							if (ret != null)
								num = (Integer) ret;

							// getCameraInfo(int, Camera.CameraInfo)
							for (int i = 0; i < num; i++)
							{
								// Opens the first index whose facing field equals
								// CAMERA_FACING_FRONT; with no match the loop ends and camera
								// keeps whatever it held before.
								Class<?> cls = Camera.class;
								// static class CameraInfo
								Class<?> infoCls = Class.forName("android.hardware.Camera$CameraInfo", true, Camera.class
										.getClassLoader());

								Method getCameraInfo = ReflectManager.maybeGetMethod(cls, "getCameraInfo", int.class,
										infoCls);

								Object info = infoCls.newInstance();
								ReflectManager.invoke(getCameraInfo, null, i, info);

								Integer facing = (Integer) ReflectManager.maybeGetFieldValue(infoCls, info, "facing");
								if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
								{
									if (camera != null)
									{
										// The held camera is stopped and released first so the
										// hardware is free for the next open.
										stopPreview();
										closeDriver();
									}
									Method open = ReflectManager.maybeGetMethod(Camera.class, "open", int.class);
									camera = (Camera) ReflectManager.invoke(open, null, i);
									faceFront = true;
									break;
								}
							}
						}
					}
				} catch (Exception e)
				{
					// Any reflection or open failure drops the held camera, so the fallback below
					// opens the default camera.
					if (camera != null)
					{
						stopPreview();
						closeDriver();
					}
					camera = null;
					Log.e(TAG, "openDriver", e);
					Log.e(TAG, "openDriver", e.getCause());
				}
			} else
			{
				// A back-camera request always releases the current camera, which may be the front
				// one.
				if (camera != null)
				{
					stopPreview();
					closeDriver();
				}
				camera = null;
			}
			// Covers the back-camera request and a front request that opened nothing: the default
			// camera is opened and the facing recorded as back.
			if (camera == null)
			{
				faceFront = false;
				camera = Camera.open();
			}
			this.faceFront = faceFront;

			if (camera == null)
			{
				throw new IOException();
			}

			// Parameters are fitted before the preview display is bound; the callbacks are
			// replaced only on this reopen path.
			this.setDesiredCameraParameters(camera, holder);
			camera.setPreviewDisplay(holder);
			this.mShutterCallback = shutterCallback;
			this.mPictureCallbackJpg = pictureCallbackJpg;
		}
	}

	public boolean getFaceFront()
	{
		return this.faceFront;
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public void closeDriver()
	{
		if (camera != null)
		{
			camera.release();
			// Clearing the reference lets a later openDriver open the hardware again.
			camera = null;
		}
	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 */
	public void startPreview()
	{
		if (camera != null)
		{
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Tells the camera to stop drawing preview frames.
	 */
	public void stopPreview()
	{
		if (camera != null && previewing)
		{
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Asks the camera hardware to perform an autofocus.
	 */
	public void requestAutoFocus()
	{
		if (camera != null && previewing)
		{
			// The focus callback takes a picture when focusing ends, so this request also triggers
			// the capture.
			camera.autoFocus(autoFocusCallback);
		}
	}

	private void setDesiredCameraParameters(Camera theCamera, SurfaceHolder surfaceHolder)
	{
		Camera.Parameters parameters = theCamera.getParameters();

		// 获取当前屏幕尺寸
		Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
		int Surface_w = surfaceFrame.right - surfaceFrame.left;
		int Surface_h = surfaceFrame.bottom - surfaceFrame.top;
		// Makes Surface_w the longer side, matching camera sizes given in landscape; a 480x800
		// surface becomes 800x480.
		if (Surface_w < Surface_h)
		{
			int tmp = Surface_w;
			Surface_w = Surface_h;
			Surface_h = tmp;
		}

		// 原图片大小
		Size pictureSize = parameters.getPictureSize();
		if (pictureSize.width < 150 || pictureSize.height < 150)
		{
			pictureSize.width *= 2;
			pictureSize.height *= 2;
		}
		// Shrinks the target by 4/5 until both sides are at most 800; 2048x1536 passes through
		// 1638x1228, 1310x982, 1048x785 and 838x628 to end at 670x502.
		while (pictureSize.width > 800 || pictureSize.height > 800)
		{
			pictureSize.width = pictureSize.width * 4 / 5;
			pictureSize.height = pictureSize.height * 4 / 5;
		}

		double screen_ratio = 4.0 / 3.0;
		List<Size> desiredPreviewSizes = getSupportedSizes(parameters, "preview-size-values");
		// 预览可支持照片尺寸(质量),去掉过小的,去掉比例不符合的
		for (int i = desiredPreviewSizes.size() - 1; i >= 0; i--)
		{
			Camera.Size curr = desiredPreviewSizes.get(i);
			// Keeps sizes wider than 600, at least 480 high and within 0.05 of the target ratio;
			// 800x600 (1.333) stays, 1280x720 (1.778) goes.
			if (curr.width <= 600 || curr.height < 480)
			{
				desiredPreviewSizes.remove(i);
			} else
			{
				double item_ratio = (double) curr.width / (double) curr.height;
				if ((screen_ratio - item_ratio) < -0.05 || (screen_ratio - item_ratio) > 0.05)
				{
					desiredPreviewSizes.remove(i);
				}
			}
		}
		// No 4:3 size left: group all sizes by ratio and use the largest group
		if (desiredPreviewSizes.size() == 0)
		{
			// Re-reads the supported sizes because the filter above emptied the list.
			desiredPreviewSizes = getSupportedSizes(parameters, "preview-size-values");
			List<Double> ratio = new ArrayList<Double>();
			List<List<Size>> ratio_items = new ArrayList<List<Size>>();
			for (int i = 0; i < desiredPreviewSizes.size(); i++)
			{
				Camera.Size curr = desiredPreviewSizes.get(i);
				double item_ratio = (double) curr.width / (double) curr.height;
				boolean found = false;
				// A size joins every existing group within 0.05 of its ratio, so it can sit in
				// several groups; only a size matching none starts a new group keyed by its own
				// ratio.
				for (int j = ratio.size() - 1; j >= 0; j--)
				{
					double groupRatio = ratio.get(j);
					if ((groupRatio - item_ratio) > -0.05 && (groupRatio - item_ratio) < 0.05)
					{
						found = true;
						ratio_items.get(j).add(curr);
					}
				}
				if (!found)
				{
					ratio.add(item_ratio);
					List<Size> item = new ArrayList<Size>();
					item.add(curr);
					ratio_items.add(item);
				}
			}
			int bestCount = 0;
			int bestGroup = 0;
			// Scanning from the last group with a strict comparison gives ties to the group
			// created later; that group's ratio then replaces 4:3 for the picture-size filter.
			for (int i = ratio_items.size() - 1; i >= 0; i--)
			{
				if (ratio_items.get(i).size() > bestCount)
				{
					desiredPreviewSizes = ratio_items.get(i);
					bestGroup = i;
					bestCount = desiredPreviewSizes.size();
				}
			}
			screen_ratio = ratio.get(bestGroup);
		}

		// 预览支持的最佳尺寸(质量)
		Point bestPreviewSize = getCameraResolution(parameters, Surface_w, Surface_h, desiredPreviewSizes);
		if (bestPreviewSize != null)
		{
			parameters.setPreviewSize(bestPreviewSize.x, bestPreviewSize.y);
		}

		// Picture sizes pass the same size and ratio filter, then the one closest to the shrunken
		// target from above is chosen.
		List<Size> desiredPictureSizes = getSupportedSizes(parameters, "picture-size-values");

		for (int i = desiredPictureSizes.size() - 1; i >= 0; i--)
		{
			Camera.Size curr = desiredPictureSizes.get(i);
			if (curr.width <= 600 || curr.height < 480)
			{
				desiredPictureSizes.remove(i);
			} else
			{
				double item_ratio = (double) curr.width / (double) curr.height;
				if ((screen_ratio - item_ratio) < -0.05 || (screen_ratio - item_ratio) > 0.05)
				{
					desiredPictureSizes.remove(i);
				}
			}
		}

		Point bestPictureSize = getPictureResolution(parameters, pictureSize.width, pictureSize.height, desiredPictureSizes);
		if (bestPictureSize != null)
		{
			parameters.setPictureSize(bestPictureSize.x, bestPictureSize.y);
		}

		theCamera.setParameters(parameters);

		Size previewSize = parameters.getPreviewSize();
		pictureSize = parameters.getPictureSize();

		// Scales the preview to the surface height keeping its ratio: a 960x720 preview on an
		// 800x480 surface gives 960*480/720 = 640, so the surface is fixed at 640x480.
		if (previewSize.height != Surface_h)
		{
			previewSize.width = (int) (((double) previewSize.width) * Surface_h / previewSize.height);
			previewSize.height = Surface_h;
			surfaceHolder.setFixedSize(previewSize.width, previewSize.height);
		} else if (previewSize.width != Surface_w)
		{
			surfaceHolder.setFixedSize(previewSize.width, previewSize.height);
		}
	}

	private static Point getCameraResolution(Camera.Parameters parameters, int Surface_w, int Surface_h,
			List<Size> desiredPreviewSizes)
	{
		Point bestSize = null;
		if (desiredPreviewSizes != null)
		{
			bestSize = findBestPreviewSizeValue(desiredPreviewSizes, Surface_w, Surface_h);
		}
		return bestSize;
	}

	private static Point getPictureResolution(Camera.Parameters parameters, int pictureWidth, int pictureHeight,
			List<Size> desiredPictureSizes)
	{
		Point bestSize = null;
		if (desiredPictureSizes != null)
		{
			bestSize = findBestPreviewSizeValue(desiredPictureSizes, pictureWidth, pictureHeight);
		}
		return bestSize;
	}

	
	/**
	 * Scores each size by its distance from the target, counting a pixel over as 1 and a pixel
	 * short as 5. For 800x480, 960x720 scores 160+240 = 400 and beats 640x480 at 160*5 = 800. An
	 * exact match stops the scan, and ties keep the earlier size.
	 */
	private static Point findBestPreviewSizeValue(List<Size> desiredPreviewSizes, int Surface_w, int Surface_h)
	{
		int bestX = 0;
		int bestY = 0;
		int diff = Integer.MAX_VALUE;
		for (Camera.Size item : desiredPreviewSizes)
		{
			int newX = item.width;
			int newY = item.height;
			int newDiff = (newX > Surface_w ? (newX - Surface_w) : ((Surface_w - newX) * 5))
					+ (newY > Surface_h ? (newY - Surface_h) : ((Surface_h - newY) * 5));
			if (newDiff == 0)
			{
				bestX = newX;
				bestY = newY;
				break;
			} else if (newDiff < diff)
			{
				bestX = newX;
				bestY = newY;
				diff = newDiff;
			}
		}
		// Null when the list is empty or holds no positive size; the caller then leaves the
		// camera's current size unchanged.
		if (bestX > 0 && bestY > 0)
		{
			return new Point(bestX, bestY);
		}
		return null;
	}

	/**
	 * Only the two keys used in this class map to a list; any other key returns null.
	 */
	private final static List<Size> getSupportedSizes(Parameters cameraParameters, String key_name)
	{
		List<Size> desiredPreviewSizes = null;
		if ("preview-size-values".equals(key_name))
		{
			desiredPreviewSizes = cameraParameters.getSupportedPreviewSizes();
		} else if ("picture-size-values".equals(key_name))
		{
			desiredPreviewSizes = cameraParameters.getSupportedPictureSizes();
		}
		return desiredPreviewSizes;
	}

	final class AutoFocusCallback implements Camera.AutoFocusCallback
	{

		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			// Runs after every autofocus, successful or not, and shoots on the camera passed in
			// using the callbacks stored by openDriver.
			if (camera != null)
			{
				camera.takePicture(mShutterCallback, null, mPictureCallbackJpg);
			}
		}
	}

}
