/*
 * Launches the camera or the image picker and answers the script's "photo" callback when the
 * result arrives. On the first run, one static listener is registered with Cocos2dxHelper. It
 * sends results carrying FYActivity.TAKE_PHOTO_REQUEST_CODE to onPhoto. onPhoto turns the result
 * into a path string. That is the returned URI when there is one; otherwise it is a JPEG of the
 * thumbnail bitmap written to the cache directory.
 */
package com.jalveren.gamesdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.jalveren.gamesdk.activity.FYActivity;
import com.jalveren.gamesdk.model.PhotoParams;
import com.jalveren.gamesdk.model.ResultBase;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照（type 1）或从相册选图；结果在 onActivityResult 中交给脚本：图片地址，或失败。
 */
public class PhotoTask implements Runnable {
    /**
     * Set on the first run and never cleared, so the result listener is added only once per
     * process.
     */
    private static boolean listening = false;
    private final PhotoParams params;

    public PhotoTask(PhotoParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        if (!listening) {
            listening = true;
            Cocos2dxHelper.addOnActivityResultListener(new PreferenceManager.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Results with any other request code are declined with false and left
                    // unhandled here.
                    if (requestCode != FYActivity.TAKE_PHOTO_REQUEST_CODE) {
                        return false;
                    }
                    onPhoto(resultCode, data);
                    return true;
                }
            });
        }
        Intent intent;
        if (params.getType() == 1) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        }
        try {
            // If no app handles the intent, startActivityForResult throws, and the failure is
            // reported at once rather than through onPhoto.
            FYJavaJsBridge.mainActivity.startActivityForResult(intent, FYActivity.TAKE_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("photo", FYJavaJsBridge.buildResult(new ResultBase(1, "photo start failed")));
        }
    }

    static void onPhoto(int resultCode, Intent data) {
        try {
            // A cancel, or RESULT_OK with no data, is reported as code 1 "photo cancelled".
            if (resultCode != Activity.RESULT_OK || data == null) {
                FYJavaJsBridge.callJs("photo", FYJavaJsBridge.buildResult(new ResultBase(1, "photo cancelled")));
                return;
            }
            String path;
            if (data.getData() != null) {
                path = data.getData().toString();
            } else {
                // 相机未指定输出文件时只返回缩略图，存为缓存文件
                Bitmap bitmap = data.getParcelableExtra("data");
                // Always the same file name, so each thumbnail replaces the previous one; JPEG
                // quality is 90 out of 100.
                File file = new File(FYJavaJsBridge.mainActivity.getCacheDir(), "photo.jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                path = file.getAbsolutePath();
            }
            FYJavaJsBridge.callJs("photo", FYJavaJsBridge.buildResult(new ResultBase(0, path)));
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("photo", FYJavaJsBridge.buildResult(new ResultBase(1, "photo failed")));
        }
    }
}
