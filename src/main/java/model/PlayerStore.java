/*
 * Keeps the player's coins and level progress and saves them in the libGDX preferences file
 * crosswordeasy-player, under the keys coin and levelModel. Level progress is held in a
 * LevelProgress and saved as JSON. Hints cost coins unless cheats are enabled in GameSettings, and
 * finishing a level for the first time pays coins and unlocks the next level in its world. Most
 * changes call save at once, which rewrites both keys, while saveCoins writes only the coin count.
 */
package model;

import app.settings.GameSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;

public class PlayerStore {

    public enum HintType {
        REVEAL_LETTER,
        REVEAL_WORD,
        REVEAL_ALL
    }

    /**
     * This is the starting balance and also the default load uses when no coins are stored.
     */
    private int coins = 400;
    private LevelProgress levelData;
    private int currentLevel;
    private PlayerListener listener;

    private Json json;
    private Preferences prefs;

    public static int getRevealWordCost() {
        return 100;
    }

    public static int getRevealAllCost() {
        return 200;
    }

    public static int getRevealLetterCost() { return 50; }

    public static int getNextLevelBonus() {
        return 100;
    }

    public static int getHintsPerLevel() {
        return 5;
    }

    //region CONSTRUCTOR

    public PlayerStore(){
        this.levelData = new LevelProgress();
        this.currentLevel = 0;
        json = new Json();
        prefs = Gdx.app.getPreferences("crosswordeasy-player");
    }

    //endregion

    //region private methods

    private LevelState getOrCreateProgress(int levelIndex) {
        HashMap<Integer, LevelState> playedItems = levelData.getPlayedItems();
        if(playedItems.containsKey(levelIndex)){
            return playedItems.get(levelIndex);
        } else {
            LevelState newState = new LevelState();
            newState.setLevelIndex(levelIndex);
            playedItems.put(levelIndex, newState);
            return newState;
        }
    }

    //endregion


    //region INTERNAL EVENTS

    public void onFileRemoved(FileHandle handle){

        save();
    }

    //endregion

    public void addBonusCoins() {
        coins = coins + 5;
        save();
    }

    public void onFileChanged(FileHandle handle){

        save();
    }

    //region PROPERTIES

    public int getCoins() {
        return coins;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getWorldIndex(){
        return currentLevel / 100;
    }

    public String getLevelTitle(){
        int worldIndex = getWorldIndex();
        // Both parts are shown counting from 1: current level 213 is in world 2 at position 13,
        // giving "LEVEL 3-14".
        return "LEVEL " + (worldIndex+1) + "-" + (currentLevel-worldIndex*100+1);
    }

    public int getUnlockedSize(int group) {
        return levelData.getUnlockedSize(group);
    }

    public float getLevelPercent(int levelIndex) {
        LevelState state = getOrCreateProgress(levelIndex);
        return state.getPercent();
    }

    /**
     * Check and deduct user coin to use the hint
     * @param hint hint enum
     * @return true when the hint can be used, false otherwise
     */
    public boolean useHint(HintType hint) {
        if(!canUseHint(hint)){
            return false;
        }

        // In cheat mode the hint is allowed without taking any coins.
        if(GameSettings.getInstance().isCheatEnabled()) return true;

        switch (hint) {
            case REVEAL_LETTER:
                coins -= getRevealLetterCost();
                break;
            case REVEAL_WORD:
                coins -= getRevealWordCost();
                break;
            case REVEAL_ALL:
                coins -= getRevealAllCost();
                break;
        }

        // Only the coin key is written here, since the level data has not changed.
        saveCoins();

        return true;
    }

    public boolean canUseHint(HintType hint) {
        if(GameSettings.getInstance().isCheatEnabled()) return true;

        switch (hint) {
            case REVEAL_LETTER:
                return coins >= getRevealLetterCost();
            case REVEAL_WORD:
                return coins >= getRevealWordCost();
            case REVEAL_ALL:
                return coins >= getRevealAllCost();
        }
        return false;
    }

    public boolean isLevelFinished(int levelIndex) {
        LevelState state = getOrCreateProgress(levelIndex);
        return state.isFinished();
    }

    //endregion


    //region PERSIST DATA

    public void load() {
        // With nothing stored, a new set of default worlds is created. Otherwise the saved JSON
        // replaces levelData, and LevelProgress.read adds any worlds missing from it.
        coins = prefs.getInteger("coin", 400);
        String levelModel = prefs.getString("levelModel", "");
        if(levelModel.isEmpty()){
            levelData.initLevels();
        }else{
            // The saved JSON is printed to the error log before it is parsed.
            Gdx.app.error("load", levelModel);
            levelData = json.fromJson(LevelProgress.class, levelModel);
        }

    }

    public void save(){
        prefs.putInteger("coin", coins);
        // The whole progress is serialized on every save, not just the level that changed.
        prefs.putString("levelModel", json.toJson(levelData, LevelProgress.class));
        prefs.flush();
    }

    public void saveCoins(){
        prefs.putInteger("coin", coins);
        prefs.flush();
    }

    //endregion

    public void setCurrentLevel(int levelIndex) {
        this.currentLevel = levelIndex;
    }


    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setCurrentPercent(float percent) {
        setLevelPercent(currentLevel, percent);
    }

    public void setLevelPercent(int levelIndex, float percent) {
        LevelState state = getOrCreateProgress(levelIndex);
        state.setPercent(percent);
        save();
    }

    public void rewardCoins() {
        coins += 100;
        save();
    }

    public void finishCurrentLevel(){
        finishLevel(currentLevel);
    }

    /**
     * For example, finishing level 205 for the first time with 12 levels unlocked in world 2 adds
     * 20 coins and opens level 212.
     */
    public void finishLevel(int levelIndex){
        LevelState state = getOrCreateProgress(levelIndex);
        // The 20-coin reward is paid, and the world's next level unlocked, only on the first
        // completion; a replay of a finished level does neither.
        if(!state.isFinished()) {
            coins += 20;
            levelData.unlockNextLevel(levelIndex);
        }
        // This runs on every completion, so a replay still marks the level finished at 1 and
        // saves.
        state.setPercent(1f);

        state.setFinished(true);

        save();
    }


    public interface PlayerListener {

    }
}
