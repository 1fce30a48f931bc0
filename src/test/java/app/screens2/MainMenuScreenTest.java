/*
 * Checks what start leaves behind: the temp and data folders under ~/crosswordeasy, the player
 * store, the skins and atlas, and the order of screens shown. It then checks that the main menu's
 * counter and buttons respond. firstMenuTexts is expected to still read 0 solved even though other
 * tests finish levels, so it holds the texts of the first menu shown.
 */
package app.screens2;

import app.AppConfig;
import app.screens.CollectionScreen;
import app.screens.PurchaseScreen;
import app.screens.RateScreen;
import app.screens.SettingsScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class MainMenuScreenTest {

    @BeforeAll
    static void startGame() {
        start();
    }

    @Test
    void startMakesTheFoldersAndStoreLoadsTheSkinsThenOpensTheMenu() {
        File home = new File(System.getProperty("user.home"), "crosswordeasy");
        assertTrue(new File(home, "temp").isDirectory());
        assertTrue(new File(home, "data").isDirectory());
        assertEquals(new File(home, "temp").getAbsolutePath(), AppConfig.tempPath);
        assertNotNull(AppConfig.playerStore);
        // The loading screen comes first and the menu last.
        assertEquals("LoadingScreen", screensSeen.get(0));
        assertEquals("MainMenuScreen", screensSeen.get(screensSeen.size() - 1));
        assertNotNull(AppConfig.skin);
        assertNotNull(AppConfig.atlas.findRegion("home"));
        assertNotNull(AppConfig.buttonSkin);
        assertNotNull(AppConfig.labelSkin);
        assertTrue(firstMenuTexts.contains("0 / 1000 puzzles complete"), firstMenuTexts.toString());
        assertTrue(firstMenuTexts.contains("Continue · Level 1"), firstMenuTexts.toString());
        assertTrue(firstMenuTexts.contains("Browse Collections"));
    }

    @Test
    void menuCountsSolvedPuzzlesAndItsButtonsLeadOn() {
        home();
        String before = call(() -> texts().stream().filter(t -> t.endsWith(" / 1000 puzzles complete")).findFirst().get());
        // The count is the text before the first space, so "12 / 1000 puzzles complete" gives 12.
        int solved = Integer.parseInt(before.substring(0, before.indexOf(' ')));
        // Solving one more level must raise the count by one when the menu is rebuilt.
        run(() -> AppConfig.playerStore.finishLevel(601));
        home();
        assertTrue(shows((solved + 1) + " / 1000 puzzles complete"));
        // Level 1 is left unsolved by every test.
        assertTrue(shows("Continue · Level 1"));

        tap("Browse Collections");
        assertTrue(screen() instanceof CollectionScreen);
        // Each screen's navi-left returns to the menu, where the next icon is tapped.
        tapIcon("navi-left");
        tapIcon("settings-small");
        assertTrue(screen() instanceof SettingsScreen);
        tapIcon("navi-left");
        tapIcon("like-small");
        assertTrue(screen() instanceof RateScreen);
        tapIcon("navi-left");
        tapIcon("shop-small");
        assertTrue(screen() instanceof PurchaseScreen);
        tapIcon("navi-left");
        assertTrue(screen() instanceof MainMenuScreen);
        int hooks = hooks().size();
        tapIcon("share-small");
        // The first hook after the share icon must be "exit".
        assertEquals("exit", hooks().get(hooks));
    }
}
