/*
 * Tracks level progress for each world and saves it as JSON through libGDX's Json.Serializable. A
 * level index is world * 100 + position. unlockedLevelSizes holds how many levels each world has
 * unlocked, indexed by world, and playedItems maps level indices to their LevelState. A new player
 * starts from initLevels, while read rebuilds from saved data and adds any worlds created since
 * that data was saved.
 */
package model;

import app.AppConfig;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LevelProgress implements Json.Serializable{
    /**
     * Each world starts with twelve open levels, at positions 0 to 11.
     */
    private final int levelsPerGroup = 12;
    private ArrayList<Integer> unlockedLevelSizes;
    private HashMap<Integer, LevelState> playedItems;

    public LevelProgress(){
        unlockedLevelSizes = new ArrayList<Integer>();
        playedItems = new HashMap<Integer, LevelState>();
    }

    /**
     * Adds default worlds from startIndex up to the world count. For example, data saved with 6
     * worlds gets worlds 6 to 9 when the world count is 10.
     */
    private void generateLevels(int startIndex){
        for(int i = startIndex; i < AppConfig.getWorldCount(); i++){
            unlockedLevelSizes.add(levelsPerGroup);
            for(int j = 0; j < levelsPerGroup; j++){
                int levelIndex = i*100 + j;
                LevelState state = new LevelState();
                state.setLevelIndex(levelIndex);
                state.setOpen(true);
                state.setFinished(false);
                state.setPercent(0f);
                playedItems.put(levelIndex, state);
            }
        }

    }

    public int getUnlockedSize(int group) {
        // Throws IndexOutOfBoundsException for a world not yet in the list.
        return unlockedLevelSizes.get(group);
    }

    public HashMap<Integer, LevelState> getPlayedItems() {
        return playedItems;
    }

    /**
     * Raises the world's unlocked count by one and opens the level at the new last position: for
     * index 205 with 12 unlocked, the count becomes 13 and level 212 opens. Any state already
     * stored for that level is replaced, and nothing happens once a world holds 100.
     */
    public void unlockNextLevel(int levelIndex){
        int group = levelIndex / 100;
        if(group <= AppConfig.getWorldCount()) {
            int unlockedIndex = unlockedLevelSizes.get(group) + 1;

            if (unlockedIndex <= 100) {

                unlockedLevelSizes.set(group, unlockedIndex);
                levelIndex = group * 100 + unlockedIndex - 1;
                LevelState state = new LevelState();
                state.setLevelIndex(levelIndex);
                state.setPercent(0f);
                state.setFinished(false);
                state.setOpen(true);
                playedItems.put(levelIndex, state);
            }
        }
    }

    /**
     * Appends to the lists without clearing them, so a second call adds a second set of worlds.
     */
    public void initLevels(){
        for(int worldIndex = 0; worldIndex < AppConfig.getWorldCount(); worldIndex++){
            unlockedLevelSizes.add(levelsPerGroup);
            for(int j = 0; j < levelsPerGroup; j++){
                int levelIndex = worldIndex*100 + j;
                LevelState state = new LevelState();
                state.setLevelIndex(levelIndex);
                state.setOpen(true);
                state.setFinished(false);
                state.setPercent(0f);
                playedItems.put(levelIndex, state);
            }
        }
    }

    @Override
    public void read(Json json, JsonValue jsonMap) {
        JsonValue unlockedLevelMaps = jsonMap.get("unlockedLevelSizes");
        // Entries are appended to the lists created by the constructor.
        for(int i = 0; i < unlockedLevelMaps.size; i++){
            unlockedLevelSizes.add(unlockedLevelMaps.get(i).asInt());
        }
        JsonValue playItemMaps = jsonMap.get("playedItem");
        for(int i =0; i < playItemMaps.size; i++){
            LevelState state = json.readValue(LevelState.class, playItemMaps.get(i));
            playedItems.put(state.getLevelIndex(), state);
        }

        // Saved worlds keep their stored sizes, and only the missing higher worlds get defaults.
        if(unlockedLevelMaps.size < AppConfig.getWorldCount()){
            generateLevels(unlockedLevelMaps.size);
        }
    }

    @Override
    public void write(Json json) {
        json.writeArrayStart("unlockedLevelSizes");
        for(int i = 0; i < unlockedLevelSizes.size(); i++){
            json.writeValue(unlockedLevelSizes.get(i), Integer.class);
        }
        json.writeArrayEnd();

        json.writeArrayStart("playedItem");
        // Entries are written in HashMap order, not level order; read keys each one by its own
        // levelIndex, so the order does not matter.
        Iterator<Integer> iter = playedItems.keySet().iterator();
        while (iter.hasNext()) {
            int levelIndex = iter.next();
            json.writeValue(playedItems.get(levelIndex), LevelState.class);
        }
        json.writeArrayEnd();
    }
}
