/*
 * Holds app-wide static settings and shared objects: the world count, which follows the large
 * flag, the storage folders under crosswordeasy, and the skins, atlas and PlayerStore that other
 * code fills in. Only initDirs sets tempPath and dataPath, so it must run before either is read.
 */
package app;

import app.crossword.GameFiles;
import model.PlayerStore;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class AppConfig {
    public static boolean large = true;

    public static int getWorldCount() {
        return large ? 10 : 6;
    }

    /**
     * This is computed once when the class loads, so with large true it is 10 * 100 = 1000, and
     * changing large later does not update it.
     */
    public static final int totalLevels = getWorldCount() * 100;

    public static boolean cheatEnabled = false;

    public static String tempPath;
    public static String dataPath;

    static FileHandle tempDir;
    static FileHandle dataDir;

    public static Skin skin;
    public static TextureAtlas atlas;
    public static Skin buttonSkin;
    public static Skin labelSkin;
    public static PlayerStore playerStore;

    /**
     * Generates new temp file
     */
    public static FileHandle createTempImageFile(){

        // The name has one-second resolution, so two calls within the same second give the same
        // path.
        String name = getTimestamp() + ".png";
        File image = new File("crosswordeasy/temp", name);
        String path = image.getPath();
        return GameFiles.resolveStorage(path);
    }

    public static void initDirs(){
        tempDir = GameFiles.resolveStorage("crosswordeasy/temp");
        if(!tempDir.exists()){
            tempDir.mkdirs();
        }
        tempPath = tempDir.file().getAbsolutePath();

        dataDir = GameFiles.resolveStorage("crosswordeasy/data");
        if(!dataDir.exists()){
            dataDir.mkdirs();
        }
        dataPath = dataDir.file().getAbsolutePath();
    }

    /**
     *
     * @param levelIndex level index in the world
     * @return true if level is in first half of the world
     */
    public static boolean isFirstHalf(int levelIndex){
        // A level index is world * 100 + position, so 349 gives 49 and is in the first half, while
        // 350 gives 50 and is not.
        int pos = levelIndex % 100;
        return pos < 50;
    }

    public static String getTimestamp(){
        return new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
    }
}
