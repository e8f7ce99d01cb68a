/*
 * Starts or stops a voice recording according to the "action" field of the JSON param and answers
 * the script's "record" callback. Start stores new VoiceParams in FYJavaJsBridge.gvVoiceParams,
 * aimed at record.amr in the cache directory. Stop asks VoiceRecord for the recorded path.
 */
package com.jalveren.gamesdk.bridge;

import com.alibaba.fastjson.JSON;
import com.jalveren.gamesdk.model.ResultBase;
import com.voice.core.VoiceParams;
import com.voice.core.VoiceRecord;

/**
 * 录音：param 为 {"action":"start"} 或 {"action":"stop"}；停止时把录音文件路径交给脚本。
 */
public class RecordTask implements Runnable {
    private final String param;

    public RecordTask(String param) {
        this.param = param;
    }

    @Override
    public void run() {
        try {
            String action = JSON.parseObject(param).getString("action");
            if ("start".equals(action)) {
                FYJavaJsBridge.gvVoiceParams = new VoiceParams();
                FYJavaJsBridge.gvVoiceParams.setFilePath(FYJavaJsBridge.mainActivity.getCacheDir() + "/record.amr");
                boolean started = VoiceRecord.getInstance().start(FYJavaJsBridge.gvVoiceParams);
                FYJavaJsBridge.callJs("record", FYJavaJsBridge.buildResult(new ResultBase(started ? 0 : 1, started ? "record start" : "record failed")));
            } else {
                String path = VoiceRecord.getInstance().stop();
                // A null path is reported as code 1 "not recording"; otherwise the path itself is
                // the message of a code-0 result.
                FYJavaJsBridge.callJs("record", FYJavaJsBridge.buildResult(new ResultBase(path != null ? 0 : 1, path != null ? path : "not recording")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FYJavaJsBridge.callJs("record", FYJavaJsBridge.buildResult(new ResultBase(1, "record parse req param json failed")));
        }
    }
}
