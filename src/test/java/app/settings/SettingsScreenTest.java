/*
 * Flips the sound and vibration boxes on the settings screen. It checks that the choice is stored,
 * by building a new GameSettings that reads it back, and that it shows again when the screen
 * reopens. With sound off, FeedbackManager is disposed and every feedback event is triggered while
 * spyAudio is active, and audioLog must stay empty. Turning sound back on must log the click. The
 * finally block restores real audio and turns both settings back on for the tests that share this
 * game.
 */
package app.settings;

import app.crossword.FeedbackManager;
import app.crossword.FeedbackManager.FeedbackEvent;
import app.screens.SettingsScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class SettingsScreenTest {

    @BeforeAll
    static void startGame() {
        start();
    }

    private static boolean checked(String text) {
        // The actor found for the label text is cast to CheckBox to read its state.
        return call(() -> ((CheckBox) byText(text)).isChecked());
    }

    @Test
    void switchesAreKeptAcrossARestartAndSoundOffSilencesEverySound() {
        run(() -> {
            // Both start on, so one tap turns each off.
            GameSettings.getInstance().setSoundEnabled(true);
            GameSettings.getInstance().setVibrationEnabled(true);
        });
        home();
        tapIcon("settings-small");
        assertTrue(screen() instanceof SettingsScreen);
        assertTrue(checked("Sound Effects") && checked("Vibration"));
        try {
            tap("Sound Effects");
            tap("Vibration");
            // A new GameSettings reads the stored values, as a restart would.
            GameSettings restarted = call(GameSettings::new);
            assertFalse(restarted.isSoundEnabled());
            assertFalse(restarted.isVibrationEnabled());
            tapIcon("navi-left");
            tapIcon("settings-small");
            assertFalse(checked("Sound Effects") || checked("Vibration"));

            // Nothing is loaded or played while the sound is off, not even after a dispose.
            run(() -> {
                // After the dispose, any sound would have to be loaded again, and the load would
                // appear in the log.
                FeedbackManager.getInstance().dispose();
                spyAudio();
                // Every event value is triggered once.
                for (FeedbackEvent event : FeedbackEvent.values()) FeedbackManager.getInstance().trigger(event);
            });
            assertEquals(Arrays.asList(), new ArrayList<String>(audioLog));
            // Switched on, the box plays its click.
            tap("Sound Effects");
            assertTrue(call(() -> new GameSettings().isSoundEnabled()));
            // contains, not equals, since the log may hold other entries besides the click.
            assertTrue(audioLog.contains("play tap.mp3"), audioLog.toString());
            tap("Vibration");
            assertTrue(call(() -> new GameSettings().isVibrationEnabled()));
        } finally {
            run(() -> {
                restoreAudio();
                FeedbackManager.getInstance().dispose();
                GameSettings.getInstance().setSoundEnabled(true);
                GameSettings.getInstance().setVibrationEnabled(true);
            });
        }
    }
}
