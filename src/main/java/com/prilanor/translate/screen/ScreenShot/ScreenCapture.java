/*
 * Takes one screenshot through a MediaProjection and posts a cropped Bitmap on the EventBus. The
 * constructor starts a looper thread for virtual-display callbacks and reads the real screen size.
 * Each setCropRegion call stores the crop rectangle and starts a fresh projection, whose virtual
 * display draws into a one-image ImageReader. After 300 ms the latest frame is copied into a
 * bitmap, cropped, posted as a BitmapHolder, and the projection is stopped. The projection field
 * is static, so every instance shares it, and each new capture stops the one before.
 */
package com.prilanor.translate.screen.ScreenShot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.model.BitmapHolder;
import com.translate.onscreen.transphotos.R;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;

public class ScreenCapture {

    private Context context;
    private int screenDensity;
    private static MediaProjection mediaProjection;
    private Handler handler;
    private ImageReader imageReader;
    private WindowManager windowManager;
    private int screenWidth, screenHeight;
    /**
     * Crop edges are in pixels of the captured frame. Width is right minus left and height is
     * bottom minus top. If the rectangle falls outside the frame, createBitmap throws and
     * captureImage shows the failure toast.
     */
    private int cropLeft,cropRight,cropTop,cropBottom;

    public ScreenCapture(Context context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
        this.initialize();
    }

    /**
     * The crop must be stored before the projection starts, because the delayed capture reads
     * these fields when it runs.
     */
    public void setCropRegion(int cropLeft,int cropTop,int cropRight,int cropBottom){
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        this.cropRight = cropRight;
        this.cropBottom = cropBottom;
        startProjection();
    }

    public void initialize() {
        // Background looper thread that receives the virtual display callbacks
        Thread thread = new Thread() {
            public void run() {
                Looper.prepare();
                // This is assigned on the new thread, so handler stays null until that thread
                // reaches this line; createVirtualDisplay and stopProjection both use it.
                handler = new Handler();
                Looper.loop();
            }
        };
        thread.start();

        screenDensity = context.getResources().getDisplayMetrics().densityDpi;

        // Returning here leaves the screen size at 0, and startProjection then takes no picture.
        if (windowManager == null) {
            Toast.makeText(context, "Failed, Please try again!!", Toast.LENGTH_SHORT).show();
            ScreenUtils.logNullWindowManager("null windownmanager");
            return;
        } else {

            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            // getRealSize gives the full physical display, system bars included, so the crop
            // coordinates are measured from the true screen corner.
            display.getRealSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        Log.e("enn", "onActivityResult Screenshot");
    }

    private void startProjection() {
        if (screenWidth == 0 || screenHeight == 0) {
            Toast.makeText(context, context.getResources().getString(R.string.failed_please_try_again), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new reader for every capture, the previous one closed. maxImages 1 keeps only the
        // latest frame.
        if (imageReader != null) imageReader.close();
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        Log.e("abcg", "......smedia:" + mediaProjection);
        // A projection left from an earlier capture is stopped before a new one is made from the
        // permission result saved in ScreenUtils.
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        try {
            // If the saved result is missing and this yields null, the NullPointerException from
            // the next line lands in the catch below. That catch logs the saved permission state
            // and screen values before showing the toast.
            mediaProjection = ScreenUtils.projectionManager.getMediaProjection(ScreenUtils.resultCode, ScreenUtils.projectionIntent);
            mediaProjection.createVirtualDisplay("screencap", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, handler);
            scheduleCapture();
        } catch (NullPointerException nullPointerException) {
            Crashlytics.log("AppUtil.resultCode:" + ScreenUtils.resultCode + " AppUtil.data:" + ScreenUtils.projectionIntent
                    + " sMediaProjection: " + mediaProjection + " mWidth:" + screenWidth + " mHeight" + screenHeight
                    + " mDensity:" + screenDensity + "mImageReader:" + imageReader.getSurface() + " mHandler:" + handler);
            Crashlytics.logException(nullPointerException);
            Toast.makeText(context, context.getResources().getString(R.string.failed_please_try_again), Toast.LENGTH_SHORT).show();
        }
        Log.e("enn", "createVirtualDisplay Screenshot");
    }

    private void scheduleCapture() {
        // new Handler() binds to the calling thread's looper, so setCropRegion must be called on a
        // looper thread. If no frame has arrived after 300 ms, acquireLatestImage returns null and
        // nothing is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureImage();
            }
        }, 300);
    }

    private void stopProjection() {
        // The stop runs on the looper thread that receives the display callbacks, not on the
        // thread that finished the capture.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaProjection != null) {
                    mediaProjection.stop();
                    Log.e("abch", "media:" + mediaProjection);
                }
            }
        });
    }

    private void captureImage() {
        Image image = null;
        Bitmap bitmap = null;
        try {
            image = imageReader.acquireLatestImage();
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows may be wider than the image. For example, width 1080 with pixelStride 4 and
                // rowStride 4352 gives 4352 - 4320 = 32 bytes of padding, so the bitmap below is
                // 1080 + 8 = 1088 pixels wide and copyPixelsFromBuffer fills it row for row.
                int rowPadding = rowStride - pixelStride * screenWidth;

                bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                Log.e("view", "bitmap: w"+bitmap.getWidth() + " h:"+ bitmap.getHeight()+" x1:"+cropLeft+" x2:"+cropRight+" y1:"+cropTop+" y2:"+cropBottom);
                // The crop is taken from the padded bitmap, so the extra padding columns on the
                // right are left out as long as cropRight stays within the screen width.
                Bitmap resultBitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, (cropRight-cropLeft), (cropBottom-cropTop));
                EventBus.getDefault().post(new BitmapHolder(resultBitmap));
                stopProjection();
                Log.e("enn", "start resultActivity...");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e("enn", "Exception " + e.getMessage());
            try {
                // The toast is posted to the main looper so it can be shown whichever thread is
                // running this capture.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getResources().getString(R.string.failed_please_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception exception) {
                Crashlytics.logException(exception);
            }
            stopProjection();
        } finally {
            // The image is closed here to return it to the reader; with maxImages 1, the reader
            // can hand out no further frame until this is done.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (image != null) {
                image.close();
            }
        }
    }
}
