/*
 * Events the game sends to the hosting platform; Callback carries back a single success flag.
 */
package app;

import com.badlogic.gdx.files.FileHandle;

public interface GameListener {
    void onStop();

    void onFileOpened(FileHandle file);
    
    void onStart();

    void onTime(long length);

    void onMessage(String message);

    void onCallback(Callback callback);
    
    void onReset();

    void onPause();

    interface Callback {

        void onResult(boolean success);
    }
}
