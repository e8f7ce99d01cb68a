/*
 * Mutable bean of a gameId, a sourceId and a list of version strings; BaseInfo.desc holds a list
 * of these. setVersion keeps the list it is given, so later changes to that list show through
 * getVersion.
 */
package com.jalveren.gamesdk.model;

import java.util.List;

import com.jalveren.gamesdk.proguard.NotProguard;

public class DescBean implements NotProguard {
    private String gameId;
    private String sourceId;
    private List<String> version;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public List<String> getVersion() {
        return version;
    }

    public void setVersion(List<String> version) {
        this.version = version;
    }
}
