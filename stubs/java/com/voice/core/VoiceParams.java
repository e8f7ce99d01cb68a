// Stand-in for the voice SDK's record parameters.
package com.voice.core;

public class VoiceParams {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
