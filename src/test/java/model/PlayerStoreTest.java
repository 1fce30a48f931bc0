/*
 * Tests the player store against the game's real saved preferences, with each case run inside the
 * started game through the harness. onSavedStore snapshots the player preferences and puts them
 * back afterwards, so the cases can save freely. loaded builds a store from what is saved.
 * Reloading shows which changes reached storage. The cases cover coin payouts and unlocks on first
 * finish, hint costs and cheat mode, topping up older six-world data, and the pack progress
 * counts.
 */
package model;

import app.AppConfig;
import app.crossword.PackProgress;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

/** The player store on the game's own preferences, put back as they were after each test. */
class PlayerStoreTest {

    /** A pack no other test plays. */
    private static final int PACK = 9;

    @BeforeAll
    static void startGame() {
        start();
    }

    /**
     * The snapshot is a copy of every entry, taken before steps run. The finally block clears the
     * file, puts the snapshot back and flushes it, even when an assert fails, so a test's saves
     * never reach the next test. Checked exceptions are wrapped so the runnable given to run can
     * rethrow them.
     */
    private static void onSavedStore(Callable<Void> steps) {
        run(() -> {
            Preferences prefs = Gdx.app.getPreferences("crosswordeasy-player");
            Map<String, ?> kept = new HashMap<String, Object>(prefs.get());
            try {
                steps.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                prefs.clear();
                prefs.put(kept);
                prefs.flush();
            }
        });
    }

    private static PlayerStore loaded() {
        PlayerStore store = new PlayerStore();
        store.load();
        return store;
    }

    @Test
    void firstFinishPaysAndUnlocksTheNextLevelAReplayDoesNeitherAndALoadSeesIt() {
        onSavedStore(() -> {
            PlayerStore store = loaded();
            int coins = store.getCoins();
            int open = store.getUnlockedSize(PACK);
            // Level ids are pack times 100 plus position, so position 3 of pack 9 is 903.
            int level = PACK * 100 + 3;
            store.finishLevel(level);
            assertEquals(coins + 20, store.getCoins());
            assertEquals(open + 1, store.getUnlockedSize(PACK));
            store.finishLevel(level);
            assertEquals(coins + 20, store.getCoins());
            assertEquals(open + 1, store.getUnlockedSize(PACK));
            store.setLevelPercent(level + 1, 0.25f);

            // A second store read from preferences proves that finishLevel and setLevelPercent
            // saved their changes, not just kept them in memory.
            PlayerStore again = loaded();
            assertEquals(coins + 20, again.getCoins());
            assertEquals(open + 1, again.getUnlockedSize(PACK));
            assertTrue(again.isLevelFinished(level));
            assertEquals(1f, again.getLevelPercent(level));
            assertEquals(0.25f, again.getLevelPercent(level + 1));
            assertFalse(again.isLevelFinished(PACK * 100 + open));
            return null;
        });
    }

    @Test
    void hintsAreRefusedWithoutCoinsAndFreeInCheatMode() {
        onSavedStore(() -> {
            PlayerStore store = loaded();
            // useHint both checks the price and pays it, so the loop has no body and stops at the
            // first refusal.
            while (store.useHint(PlayerStore.HintType.REVEAL_WORD)) {
            }
            int left = store.getCoins();
            assertTrue(left >= 0 && left < PlayerStore.getRevealWordCost());
            assertFalse(store.canUseHint(PlayerStore.HintType.REVEAL_ALL));
            assertEquals(left, loaded().getCoins());
            // The flag is reset in finally so a failing assert cannot leave cheat mode on for
            // later tests.
            AppConfig.cheatEnabled = true;
            try {
                assertTrue(store.useHint(PlayerStore.HintType.REVEAL_ALL));
                assertEquals(left, store.getCoins());
            } finally {
                AppConfig.cheatEnabled = false;
            }
            return null;
        });
    }

    @Test
    void dataSavedWithSixWorldsIsToppedUpToTen() {
        run(() -> {
            LevelProgress six = new LevelProgress();
            // Data is built with large off to get the six-world layout, then large is turned back
            // on before reading.
            AppConfig.large = false;
            try {
                six.initLevels();
                six.unlockNextLevel(512);
            } finally {
                AppConfig.large = true;
            }
            LevelProgress read = new Json().fromJson(LevelProgress.class, new Json().toJson(six, LevelProgress.class));
            // World 5 keeps the extra unlock from 512, and world 9 is filled in while the data is
            // read.
            assertEquals(13, read.getUnlockedSize(5));
            assertEquals(12, read.getUnlockedSize(9));
            assertTrue(read.getPlayedItems().containsKey(911));
            assertTrue(read.getPlayedItems().containsKey(512));
        });
    }

    @Test
    void packProgressCountsSolvedLevelsAndFindsTheFirstUnsolved() {
        onSavedStore(() -> {
            // PackProgress reads AppConfig.playerStore, so a freshly loaded store is swapped in
            // and the game's own store is put back in finally.
            PlayerStore game = AppConfig.playerStore;
            AppConfig.playerStore = loaded();
            try {
                int all = PackProgress.countAllCompleted();
                for (int position : new int[]{0, 1, 3}) AppConfig.playerStore.finishLevel(PACK * 100 + position);
                assertEquals(3, PackProgress.countCompleted(PACK));
                assertEquals(all + 3, PackProgress.countAllCompleted());
                assertEquals(PACK * 100 + 2, PackProgress.firstUnsolvedInPack(PACK));
                // Three solved out of 20 percent means this pack holds 15 levels: 3 / 15 = 0.2.
                assertEquals(20f, PackProgress.percentComplete(PACK));
                // Level 1 stays unsolved in every test.
                assertEquals(0, PackProgress.findFirstUnsolved());
            } finally {
                AppConfig.playerStore = game;
            }
            return null;
        });
    }
}
