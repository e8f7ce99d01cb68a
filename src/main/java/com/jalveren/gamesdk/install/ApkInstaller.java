/*
 * Starts an ACTION_VIEW intent on a file URI built from the path, with the package-archive MIME
 * type, in a new task. startActivity throws if no app can handle it.
 */
package com.jalveren.gamesdk.install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开系统安装界面安装 apk 文件。
 */
public class ApkInstaller {

    public static void install(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
