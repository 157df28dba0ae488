// Stand-in for the GalleryFinal library (not served). There is no camera or system gallery here:
// - openCamera "takes" a photo: it writes a 640x480 solid grey JPEG named IMG<time>.jpg into the
//   take-photo folder (CoreConfig's, else the app's external pictures folder) and hands it to the
//   callback, as the camera would on its return.
// - openGallerySingle starts PhotoSelectActivity, a plain list of the .jpg/.jpeg/.png files in that
//   same folder (newest first); a tap hands the chosen file to the callback, Back calls nothing.
//   With no such file, or before init, onHanlderFailure gets a message instead.
// Results arrive on the main looper after the call returns, as from the real picker's activity.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryFinal {
    private static CoreConfig sCoreConfig;
    private static int sRequestCode;
    private static OnHanlderResultCallback sCallback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        openCamera(requestCode, null, callback);
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (sCoreConfig == null) {
            fail(requestCode, "请先初始化GalleryFinal", callback);
            return;
        }
        File folder = photoFolder();
        folder.mkdirs();
        File photo = new File(folder, "IMG" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            fail(requestCode, "拍照失败", callback);
            return;
        } finally {
            bitmap.recycle();
        }
        succeed(requestCode, photo, callback);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        openGallerySingle(requestCode, null, callback);
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (sCoreConfig == null) {
            fail(requestCode, "请先初始化GalleryFinal", callback);
            return;
        }
        if (listPhotos(photoFolder()).isEmpty()) {
            fail(requestCode, "没有可选择的图片", callback);
            return;
        }
        sRequestCode = requestCode;
        sCallback = callback;
        Intent intent = new Intent(sCoreConfig.context, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.EXTRA_FOLDER, photoFolder().getAbsolutePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sCoreConfig.context.startActivity(intent);
    }

    /** The picture files in folder, newest first. */
    static List<File> listPhotos(File folder) {
        List<File> files = new ArrayList<>();
        File[] found = folder.listFiles();
        if (found != null) {
            for (File f : found) {
                String n = f.getName().toLowerCase();
                if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        return files;
    }

    /** Called by PhotoSelectActivity with the file tapped. */
    static void onPicked(File photo) {
        if (sCallback != null) {
            succeed(sRequestCode, photo, sCallback);
            sCallback = null;
        }
    }

    private static File photoFolder() {
        if (sCoreConfig.takePhotoFolder != null) {
            return sCoreConfig.takePhotoFolder;
        }
        Context context = sCoreConfig.context;
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return pictures != null ? pictures : new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
    }

    private static void succeed(final int requestCode, File photo, final OnHanlderResultCallback callback) {
        final PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(photo.getAbsolutePath());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PhotoInfo> list = new ArrayList<>();
                list.add(info);
                callback.onHanlderSuccess(requestCode, list);
            }
        });
    }

    private static void fail(final int requestCode, final String message, final OnHanlderResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onHanlderFailure(requestCode, message);
            }
        });
    }
}
