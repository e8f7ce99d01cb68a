/*
 * Shows a download confirmation screen for a game passed in by intent, switching between a
 * confirm/cancel button row and a progress frame. onCreate reads the "type", "downloadType",
 * "gameinfo" and "downloadUrl" extras into gameName and downloadUrl, and shows gameName as the
 * dialog text. Confirming resets the cancelled flag and progress and submits downloadTask through
 * ThreadUtils; cancelling the download sets cancelled and brings the button row back. installApk
 * passes tempApkPath to ApkInstaller.
 */
package com.jalveren.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveren.gamesdk.R;
import com.jalveren.gamesdk.install.ApkInstaller;
import com.jalveren.gamesdk.model.GameInfo;
import com.jalveren.gamesdk.util.DownloadPathUtil;
import com.jalveren.gamesdk.util.ThreadUtils;

public class FYApkDownloadActivity extends Activity implements View.OnClickListener{

    public static final String downloadDir = DownloadPathUtil.getDownloadDir();
    /**
     * The name is fixed, so every download started here writes to the same file inside
     * downloadDir.
     */
    public static  final String tempApkPath = downloadDir  +"download_temp.apk";

    TextView descriptionView;
    LinearLayout buttonLayout;
    ImageButton confirmButton;
    ImageButton cancelButton;
    RelativeLayout downloadFrame;
    TextView progressText;
    ImageButton downloadCancelButton;

    public  String gameName;
    public String downloadUrl;
    /**
     * Written on the UI thread in onClick; volatile makes each write visible to reads on other
     * threads.
     */
    volatile boolean cancelled = false;
    int progress = 0;

    // 安装下载的临时 apk
    static void installApk(FYApkDownloadActivity activity) {
        ApkInstaller.install(tempApkPath, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_download);

        descriptionView = this.findViewById(R.id.dialog_content);
        buttonLayout = this.findViewById(R.id.download_btn_layout);
        downloadFrame = this.findViewById(R.id.download_frame);
        progressText = this.findViewById(R.id.download_pb);


        cancelButton = this.findViewById(R.id.dialog_cancel);
        confirmButton = this.findViewById(R.id.dialog_confirm);
        downloadCancelButton = this.findViewById(R.id.download_cancel);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        downloadCancelButton.setOnClickListener(this);

        int type = getIntent().getIntExtra("type", -1);
        int downloadType = getIntent().getIntExtra("downloadType", -1);
        GameInfo gameinfo = getIntent().getParcelableExtra("gameinfo");
        // Fields are set only when type is 1 and a GameInfo is present. Otherwise gameName and
        // downloadUrl stay null, and the description shows no text.
        if(type == 1 && gameinfo != null) {
            if(downloadType == 1){
                gameName = gameinfo.getPackageName();
            }else if (downloadType == 2){
                gameName = gameinfo.getPackageName();
            }
            downloadUrl = getIntent().getStringExtra("downloadUrl");
        }

        descriptionView.setText(gameName);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) finishes the activity; repeats from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.dialog_cancel){
            //游戏取消
            finish();
        }else if(id == R.id.dialog_confirm){
            buttonLayout.setVisibility(View.GONE);
            downloadFrame.setVisibility(View.VISIBLE);

            // Reset before submitting so that a download started after an earlier cancel does not
            // begin already cancelled, and the shown progress restarts at 0%.
            cancelled = false;
            progressText.setText("正在下载... 0%");
            progress = 0;

            ThreadUtils.submit(downloadTask);
        }else if(id == R.id.download_cancel){
            // 取消下载
            buttonLayout.setVisibility(View.VISIBLE);
            downloadFrame.setVisibility(View.GONE);
            cancelled = true;
            progress = 4;
        }
    }

    /**
     * Both fields are built with this activity when it is constructed, before onCreate runs.
     */
    Handler handler = new DownloadHandler(this);

    private Runnable downloadTask = new DownloadTask(this);
}
