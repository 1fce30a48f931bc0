package host;

import app.GameListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone host that runs the game on a device (vibration, the share sheet, the
 * store page, exiting the app). A desktop has none of these, so each hook is logged and kept in
 * received, in the order it came.
 */
public class DesktopHost implements GameListener {

    public final List<String> received = new ArrayList<String>();

    private void log(String hook) {
        received.add(hook);
        Gdx.app.log("host", hook);
    }

    @Override
    public void onStop() {
        log("vibrate");
    }

    @Override
    public void onFileOpened(FileHandle file) {
        log("share " + file.path());
    }

    @Override
    public void onStart() {
        log("exit");
    }

    @Override
    public void onTime(long length) {
        log("level count " + length);
    }

    @Override
    public void onMessage(String message) {
        log("message " + message);
    }

    @Override
    public void onCallback(Callback callback) {
        log("callback");
    }

    @Override
    public void onReset() {
        log("reset");
    }

    @Override
    public void onPause() {
        log("store page");
    }
}
