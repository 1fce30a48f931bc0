package app.desktop;

import app.CrosswordGame;
import host.DesktopHost;
import host.DesktopStore;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a desktop window, with the app store and the phone host played by their
 * desktop stand-ins.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        CrosswordGame game = new CrosswordGame();
        game.purchases = new DesktopStore();
        CrosswordGame.listener = new DesktopHost();

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Easy Crossword");
        // Portrait, in the 768x1280 proportion of the screens' stage.
        config.setWindowedMode(576, 960);
        config.setForegroundFPS(60);
        new Lwjgl3Application(game, config);
    }
}
