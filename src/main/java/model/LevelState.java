/*
 * Holds one level's saved state: its index, whether it is finished and open, and its completion
 * percent, where the shown callers use 0 for a fresh level and 1 for a finished one. Its JSON form
 * uses the keys isFinished, isOpen, percent and levelIndex.
 */
package model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class LevelState implements Json.Serializable {
    private int levelIndex;
    private boolean finished;
    private boolean open;
    private float percent;

    public int getLevelIndex() {
        return levelIndex;
    }

    public float getPercent() {
        return percent;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setLevelIndex(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // These key names must match the ones write uses, or saved progress will not load back.
        this.finished = jsonData.getBoolean("isFinished");
        this.open = jsonData.getBoolean("isOpen");
        this.percent = jsonData.getFloat("percent");
        this.levelIndex = jsonData.getInt("levelIndex");
    }

    @Override
    public void write(Json json) {
        json.writeValue("isFinished", finished);
        json.writeValue("isOpen", open);
        json.writeValue("percent", percent);
        json.writeValue("levelIndex", levelIndex);
    }


}
