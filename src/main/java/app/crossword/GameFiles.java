/*
 * Picks the writable storage root for the platform and returns data files from it. The first time
 * a file is asked for, it is seeded from the bundled internal asset of the same name.
 */
package app.crossword;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public abstract class GameFiles {

  public static FileHandle resolveStorage(String path) {
    // Android uses app-local storage; every other platform uses external storage.
    if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
      return Gdx.files.local(path);
    }
    return Gdx.files.external(path);
  }

  public static FileHandle getDataFile(String name) {
    FileHandle file = resolveStorage("crosswordeasy/data" + File.separator + name);
    if (!file.exists()) { // Copy the bundled default on first use
      if (!file.parent().exists()) file.parent().mkdirs();
      FileHandle defFile = Gdx.files.internal(name);
      defFile.copyTo(file);
    }
    return file;
  }
}
