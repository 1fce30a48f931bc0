/*
 * Checks the rate prompt in two ways. One opens fresh main menus, as new launches do, until the
 * rate screen opens by itself; the other drives RateReminder directly against a separate
 * preferences store. The two ordered tests share the game's own settings, so Later must run before
 * Rate, because after Rate the menu never asks again. The third test clears its own preferences at
 * the start and the end, so its launch counts and dates start from nothing.
 */
package app.screens;

import app.screens2.MainMenuScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import rating.RateReminder;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RateScreenTest {

    /**
     * Three times twelve hours, 36 hours in milliseconds: the wait after the first launch that the
     * test below checks.
     */
    private static final long INTERVAL = 3 * 12 * 60 * 60 * 1000L;

    @BeforeAll
    static void startGame() {
        start();
    }

    /** Opens new main menus, as new launches do, until one opens the rate screen by itself. */
    private static boolean menuAsksToRate(int launches) {
        for (int i = 0; i < launches; i++) {
            // Each new menu counts as one launch; the loop gives up after the given number.
            showNewMenu();
            if (screen() instanceof RateScreen) {
                pass(1.1);
                return true;
            }
        }
        return false;
    }

    @Test
    @Order(1)
    void laterPostponesTheRating() {
        assertTrue(menuAsksToRate(4));
        tap("Later");
        assertTrue(screen() instanceof MainMenuScreen);
        // Later records one decline in the game's own settings.
        assertEquals(1, (int) call(() -> Gdx.app.getPreferences("crosswordeasy-settings").getInteger("declinedCount")));
    }

    @Test
    @Order(2)
    void rateOpensTheStorePageAndTheMenuNeverAsksAgain() {
        assertTrue(menuAsksToRate(4));
        int hooks = hooks().size();
        tap("Rate");
        // The first hook after Rate must be the store page.
        assertEquals("store page", hooks().get(hooks));
        assertTrue(screen() instanceof MainMenuScreen);
        // Five more launches, more than enough to prompt before, now never prompt.
        assertFalse(menuAsksToRate(5));
    }

    @Test
    void reminderAsksAfterTheIntervalOrTheFourthLaunchResetsAfterTwoDeclinesAndNeverAfterRating() {
        run(() -> {
            Preferences prefs = Gdx.app.getPreferences("crosswordeasy-test-rate");
            prefs.clear();
            RateReminder reminder = new RateReminder(prefs);
            // Three launches pass quietly and the fourth call prompts.
            for (int launch = 1; launch < 4; launch++) assertFalse(reminder.shouldPrompt(), "launch " + launch);
            assertTrue(reminder.shouldPrompt());

            prefs.clear();
            // A first launch one minute short of the interval gives no prompt; one second past it
            // does.
            prefs.putLong("dateFirstLaunch", System.currentTimeMillis() - INTERVAL + 60000);
            assertFalse(new RateReminder(prefs).shouldPrompt());
            prefs.putLong("dateFirstLaunch", System.currentTimeMillis() - INTERVAL - 1000);
            reminder = new RateReminder(prefs);
            assertTrue(reminder.shouldPrompt());

            // Two declines start everything over, the wait included, so the same run is not asked
            // again at once, nor the next launches.
            reminder.onDeclined();
            reminder.onDeclined();
            assertFalse(reminder.shouldPrompt());
            assertFalse(reminder.shouldPrompt());
            reminder = new RateReminder(prefs);
            for (int launch = 2; launch < 4; launch++) assertFalse(reminder.shouldPrompt(), "launch " + launch);
            assertTrue(reminder.shouldPrompt());

            prefs.putLong("dateFirstLaunch", System.currentTimeMillis() - INTERVAL - 1000);
            reminder = new RateReminder(prefs);
            reminder.onRated();
            // After onRated, five fresh reminders never prompt, even with the first launch past
            // the interval.
            for (int launch = 0; launch < 5; launch++) assertFalse(new RateReminder(prefs).shouldPrompt());
            // Cleared and flushed so the stored state is empty for the next run.
            prefs.clear();
            prefs.flush();
        });
    }
}
