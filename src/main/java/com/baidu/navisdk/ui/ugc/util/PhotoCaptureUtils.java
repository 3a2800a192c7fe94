package com.baidu.navisdk.ui.ugc.util;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.baidu.navisdk.util.common.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Takes a photo with the camera app and compresses it for the report. */
public class PhotoCaptureUtils {
    private static final String TAG = "PhotoCaptureUtils";
    /** The authority of CaptureFileProvider, through which the camera app writes the photo. */
    public static final String CAPTURE_AUTHORITY = "com.baidu.navisdk.ugc.capture";
    /** The file in the cache folder that the camera app writes the photo into. */
    public static final String CAPTURE_FILE_NAME = "ugc_capture.jpg";
    private static final int MAX_SIDE = 800;
    /** The compressed photo that is sent; set by goToCapture. */
    public static String CAMERA_COMPRESS_TEMP_FILE_PATH = null;
    private static final PhotoCaptureUtils sInstance = new PhotoCaptureUtils();
    private Bitmap mBitmapCompressed = null;

    public static PhotoCaptureUtils getInstance() {
        return sInstance;
    }

    /** Starts the camera app for a photo into the capture file; its result comes with requestCode. */
    public void goToCapture(Activity activity, int requestCode) {
        CAMERA_COMPRESS_TEMP_FILE_PATH = new File(activity.getCacheDir(), "ugc_capture_compress.jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://" + CAPTURE_AUTHORITY + "/" + CAPTURE_FILE_NAME));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Compresses the captured photo into the compress path off the main thread, then shows it. */
    public void startCompressedBitmap(final Activity activity, final ImageView imageView) {
        final File captured = new File(activity.getCacheDir(), CAPTURE_FILE_NAME);
        final String compressPath = CAMERA_COMPRESS_TEMP_FILE_PATH;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(captured.getAbsolutePath(), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(captured.getAbsolutePath(), options);
                if (bitmap == null) {
                    LogUtil.e(TAG, "no photo in " + captured);
                    return;
                }
                writeJpeg(bitmap, compressPath, 70);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mBitmapCompressed = bitmap;
                        imageView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                    }
                });
            }
        }).start();
    }

    /** Writes the bitmap into a JPEG file; false when it cannot. */
    public static boolean writeJpeg(Bitmap bitmap, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot write " + path + ": " + e);
            return false;
        }
    }

    public Bitmap getBitmapCompressed() {
        return mBitmapCompressed;
    }

    /** Lets the camera app write the photo into the SDK's capture file. */
    public static class CaptureFileProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), CAPTURE_FILE_NAME),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
