package app.settings;

import app.AppConfig;
import rating.RateReminder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Player settings, persisted in the "crosswordeasy-settings" preferences. The rate prompt keeps
 * its counters in the same preferences through RateReminder.
 */
public class GameSettings {

    private static GameSettings instance;

    private final Preferences prefs;
    private final RateReminder rateReminder;

    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    /**
     * Needs Gdx.app, so settings can only be read once the application is running.
     */
    GameSettings() {
        prefs = Gdx.app.getPreferences("crosswordeasy-settings");
        rateReminder = new RateReminder(prefs);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.putBoolean("sound", enabled);
        prefs.flush();
    }

    public boolean isVibrationEnabled() {
        return prefs.getBoolean("vibration", true);
    }

    public void setVibrationEnabled(boolean enabled) {
        prefs.putBoolean("vibration", enabled);
        prefs.flush();
    }

    public boolean isCheatEnabled() {
        return AppConfig.cheatEnabled;
    }

    /**
     * True once the super user purchase was made or restored.
     */
    public boolean isEnabled() {
        return prefs.getBoolean("superUser", false);
    }

    public void setSuperUser(boolean superUser) {
        prefs.putBoolean("superUser", superUser);
        prefs.flush();
    }

    public int getGridStyle() {
        return prefs.getInteger("gridStyle", 0);
    }

    public int getClueStyle() {
        return prefs.getInteger("clueStyle", 0);
    }

    public boolean isAnimated() {
        return prefs.getBoolean("animated", true);
    }

    public boolean shouldRate() {
        return rateReminder.shouldPrompt();
    }

    public void markRated() {
        rateReminder.onRated();
    }

    public void postponeRating() {
        rateReminder.onDeclined();
    }
}
