/*
 * Plays levels on the running game through GameHarness: forming words on the letter board, tapping
 * grid cells and keys, and reading back coins, hooks, the clue bar and the level files that
 * PuzzleIO writes under the user's home folder. Steps that touch the game run on its thread
 * through run or call. waitUntil and pass let frames go by before results are read. The tests
 * cover payment for a word, the shake and vibration for a wrong word, and the save, payment and
 * unlock for a full level. They also cover the saved entries and percent of a partly played level,
 * the clue bar's starting cell, and level files that have no clues or bad bytes.
 */
package app.screens;

import app.AppConfig;
import app.GameHarness.Word;
import app.grid.CellState;
import app.grid.Crossword;
import app.grid.CrosswordData;
import app.grid.CrosswordTest;
import app.grid.MoveStrategy;
import app.hints.CrosswordView;
import app.hints.RevealMode;
import app.hints.WordBoard;
import app.io.PuzzleIO;
import app.screens2.MainMenuScreen;
import app.settings.GameSettings;
import model.PlayerStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class PlayScreenTest {

    @BeforeAll
    static void startGame() {
        start();
    }

    private static File dataFile(int level) {
        // Level files are read from ~/crosswordeasy/data/pack/easy-<level>.puz, so level 3 is
        // easy-3.puz.
        return new File(System.getProperty("user.home"), "crosswordeasy/data/pack/easy-" + level + ".puz");
    }

    private static CrosswordData saved(int level) throws Exception {
        // try-with-resources closes the stream even when read throws.
        try (DataInputStream in = new DataInputStream(new FileInputStream(dataFile(level)))) {
            return PuzzleIO.read(in);
        }
    }

    private static void open(int level) {
        MainMenuScreen menu = home();
        // Opened on the game thread; two frames pass before the test reads the new screen.
        run(() -> PlayScreen.open(menu, level));
        frames(2);
    }

    private static int coins() {
        return call(() -> AppConfig.playerStore.getCoins());
    }

    /** The coin count beside the star in the top bar. */
    private static String coinLabel() {
        // The label is taken as the second child of the star icon's parent.
        return call(() -> ((Label) icons("navi-star").get(0).getParent().getChildren().get(1)).getText().toString());
    }

    private static boolean entered(Word word) {
        // A word counts as entered when missing reports no gap in it.
        return call(() -> missing(word).isEmpty());
    }

    @Test
    void continueOpensLevelOneAndAWordFormedOnTheBoardEntersTheGridAndPays() throws Exception {
        home();
        tap("Continue · Level 1");
        assertTrue(screen() instanceof PlayScreen);
        // The button's "Level 1" is level id 0.
        assertEquals(0, (int) call(() -> AppConfig.playerStore.getCurrentLevel()));
        assertTrue(dataFile(0).isFile());
        CrosswordData key = call(() -> answerKey(0));
        int white = 0;
        // Null cells are blocks; each other cell must have a grid button named row_col, such as
        // "2_0".
        for (CellState[] row : key.getCells()) for (CellState c : row) if (c != null) white++;
        int cells = white;
        assertEquals(cells, (long) call(() -> all(TextButton.class).stream()
                .filter(b -> b.getName() != null && b.getName().matches("\\d+_\\d+")).count()));

        // A tap on the first down word's first cell (twice when it starts an across word too)
        // picks that word in the clue bar.
        Integer first = key.getDownNumbers()[0];
        Crossword.Position start = null;
        // Rows are scanned before columns and only the first match is kept, so start is the
        // topmost, then leftmost, cell that carries the first down number.
        for (int r = 0; r < key.getHeight(); r++)
            for (int c = 0; c < key.getWidth(); c++)
                if (start == null && key.getCells()[r][c] != null && key.getCells()[r][c].getClueIndex() == first) start = new Crossword.Position(c, r);
        String down = "(Down) " + first + ". " + key.getDownClues()[0];
        String name = start.row + "_" + start.col;
        // A first tap may select the across word that starts on the same cell, so the loop taps at
        // most twice and stops once the clue bar shows the down clue.
        for (int i = 0; i < 2 && !call(() -> clueText()).equals(down); i++) tap(() -> stage().getRoot().findActor(name));
        assertEquals(down, call(() -> clueText()));

        int before = coins();
        Word word = call(() -> {
            Word formed = formWord();
            // A tile taken out of the solved word and put back before the next word loads pays
            // no more.
            TextButton placed = all(TextButton.class).stream()
                    .filter(b -> b.isDescendantOf(all(WordBoard.class).get(0)) && b.isChecked()).findFirst().get();
            touch(placed);
            touch(placed);
            return formed;
        });
        // Only the one payment for the word, PlayerStore.getHintsPerLevel() coins.
        assertEquals(before + PlayerStore.getHintsPerLevel(), coins());
        waitUntil(() -> missing(word).isEmpty(), 5, "the word in the grid");
        // The label updates on a later frame, so it is polled rather than read at once.
        waitUntil(() -> coinLabel().equals("" + AppConfig.playerStore.getCoins()), 5, "the coin label");
    }

    @Test
    void aWrongWordShakesVibratesOnlyWithVibrationOnAndDeleteTakesTheLastTileBack() throws Exception {
        // Past the first half of its pack, so no tile is dimmed and some stay free on a full board.
        open(60);
        // A word with two different missing letters, so a wrong order exists among its tiles.
        for (int i = 0; i < 20 && call(() -> missing(selectedWord()).stream()
                .map(k -> selectedWord().answer.charAt(k)).distinct().count() < 2); i++) {
            tapIcon("next-orange");
        }
        Word word = call(() -> selectedWord());
        List<Integer> gaps = call(() -> missing(word));
        StringBuilder right = new StringBuilder();
        for (int k : gaps) right.append(word.answer.charAt(k));
        // Rotating the missing letters gives an order unlike the right one, so missing A, B become
        // BA; the loop below rotates further only while the result still matches.
        String wrong = right.substring(1) + right.charAt(0);
        for (int r = 1; wrong.equals(right.toString()); r++) wrong = right.substring(r) + right.substring(0, r);
        String wrongWord = wrong;
        int coins = coins();
        try {
            for (boolean vibration : new boolean[]{true, false}) {
                run(() -> GameSettings.getInstance().setVibrationEnabled(vibration));
                // Hooks recorded so far, so only this round's vibrate entries are counted.
                int hooks = hooks().size();
                List<TextButton> placed = call(() -> tapTiles(wrongWord));
                // A tile tapped on the full board stays home, and the board is not judged again.
                TextButton other = call(() -> freeTiles().get(0));
                // The board is full after the wrong word, so this touch must leave the tile
                // unplaced.
                run(() -> touch(other));
                assertFalse(other.isChecked());
                // The wrong word is judged once, and a vibrate hook appears only while vibration
                // is on.
                assertEquals(vibration ? 1 : 0, hooks().subList(hooks, hooks().size()).stream().filter("vibrate"::equals).count());
                // The delete key takes the last tile back; tapped again it fills the word again.
                tapIcon("keyboard-delete");
                // 0.6 seconds of frames run before the tile is touched again.
                pass(0.6);
                run(() -> touch(placed.get(placed.size() - 1)));
                // Refilled, the word is judged wrong a second time, so there are two vibrates in
                // all with vibration on.
                assertEquals(vibration ? 2 : 0, hooks().subList(hooks, hooks().size()).stream().filter("vibrate"::equals).count());
                // One delete per tile empties the word for the next round.
                for (int i = 0; i < wrongWord.length(); i++) tapIcon("keyboard-delete");
                pass(0.6);
            }
        } finally {
            // Runs even if an assertion fails, so the tests that follow start with vibration on.
            run(() -> GameSettings.getInstance().setVibrationEnabled(true));
        }
        assertFalse(entered(word));
        // Wrong words pay nothing.
        assertEquals(coins, coins());
        run(() -> tapTiles(right.toString()));
        waitUntil(() -> missing(word).isEmpty(), 5, "the right word in the grid");
    }

    @Test
    void aLevelPlayedToTheEndIsSavedPaidUnlocksTheNextAndShowsTheCompleteDialog() throws Exception {
        // Level 800 is the first of pack 8 (800 / 100), which the dialog below names LEVEL 9-1.
        int level = 800;
        int unlocked = call(() -> AppConfig.playerStore.getUnlockedSize(8));
        int coins = coins();
        open(level);
        int words = 0;
        // The board becomes untouchable once the last word is in, which ends the loop.
        while (call(() -> all(WordBoard.class).get(0).getTouchable() != Touchable.disabled)) {
            String clue = call(() -> clueText());
            call(() -> formWord());
            words++;
            // Waits for the clue bar to move on, or for the board to lock after the last word.
            waitUntil(() -> !clueText().equals(clue) || all(WordBoard.class).get(0).getTouchable() == Touchable.disabled, 10, "the next word");
        }
        waitUntil(() -> texts().contains("Next Level"), 15, "the level-complete dialog");
        assertNotNull(call(() -> stage().getRoot().findActor("win-effect-overlay")));
        assertTrue(call(() -> texts().containsAll(java.util.Arrays.asList("Congratulations!", "LEVEL 9-1 completed!",
                "+20 coins earned", "Next Level", "Back to Map", "Share"))));
        assertTrue(saved(level).isSolved());
        // Each word pays 5 and finishing pays 20, so four words give 5 * 4 + 20 = 40 more coins.
        assertEquals(coins + 5 * words + 20, coins());
        assertEquals(unlocked + 1, (int) call(() -> AppConfig.playerStore.getUnlockedSize(8)));
        assertTrue(hooks().contains("level count " + level));

        // A restart reads the same progress back.
        PlayerStore restarted = call(() -> {
            // A fresh PlayerStore that loads from storage must see the same progress as the live
            // one.
            PlayerStore s = new PlayerStore();
            s.load();
            return s;
        });
        assertTrue(restarted.isLevelFinished(level));
        assertEquals(coins(), restarted.getCoins());
        assertEquals(unlocked + 1, restarted.getUnlockedSize(8));

        tap("Next Level");
        assertTrue(screen() instanceof PlayScreen);
        assertEquals(level + 1, (int) call(() -> AppConfig.playerStore.getCurrentLevel()));
    }

    @Test
    void leavingAPartlyPlayedLevelSavesItsEntriesAndPercent() throws Exception {
        int level = 3;
        open(level);
        Word word = call(() -> formWord());
        waitUntil(() -> missing(word).isEmpty(), 5, "the word in the grid");
        pass(1);
        tapIcon("navi-left");
        assertTrue(screen() instanceof MainMenuScreen);

        CrosswordData file = saved(level);
        for (int i = 0; i < word.answer.length(); i++) {
            Crossword.Position p = word.cells.get(i);
            // Entries are saved as pencil marks, one per cell of the word in answer order.
            assertEquals(word.answer.charAt(i), file.getCells()[p.row][p.col].getPencilMark());
        }
        assertFalse(file.isSolved());
        // The file keeps a percent from 0 to 100 and the store keeps a fraction, so 40 in the file
        // must be 0.4 in the store.
        float percent = file.getPercentComplete() / 100f;
        assertTrue(percent > 0);
        assertEquals(percent, call(() -> AppConfig.playerStore.getLevelPercent(level)));
        assertEquals(percent, call(() -> {
            PlayerStore s = new PlayerStore();
            s.load();
            return s.getLevelPercent(level);
        }));
        open(level);
        // Reopening loads the saved entries back into the grid.
        assertTrue(entered(word));
    }

    @Test
    void theClueBarStartsOnTheFirstCellWhoseWordHasAClue() {
        // Only 1 down has a clue (clues in number order: 1A, 1D, 2D, 3A); the cells scanned after
        // it have none.
        CrosswordData sample = CrosswordTest.sample();
        CrosswordData data = new CrosswordData(sample.getCells(), "Sample", "Author", "Copyright",
                new String[]{null, "d1", null, null}, "Notes");
        data.prepareLayout();
        Crossword crossword = new Crossword(data, 1L, MoveStrategy.NEXT_CLUE);
        // The view is built on the game thread, and the selected clue is read after it.
        run(() -> new CrosswordView(crossword, AppConfig.skin, RevealMode.REVEAL_UNLIMITED));
        assertEquals("d1", crossword.getSelectedClue().text);
    }

    @Test
    void aLevelFileWithoutCluesShowsTheNoCluePlaceholder() throws Exception {
        int level = 71;
        File file = dataFile(level);
        // Creates the pack folder if it does not exist yet, so save can write the file.
        file.getParentFile().mkdirs();
        CrosswordData sample = CrosswordTest.sample();
        // An empty clue array leaves every word's clue null.
        PuzzleIO.save(new CrosswordData(sample.getCells(), "Sample", "Author", "Copyright", new String[0], "Notes"), file);
        try {
            open(level);
            assertTrue(shows("(Across) 1. No clue..."));
        } finally {
            // The file is deleted whether or not the checks pass, so it does not outlast the test.
            file.delete();
        }
    }

    @Test
    void aCorruptLevelFileShowsItsMessageAndABackButton() throws Exception {
        int level = 70;
        File file = dataFile(level);
        file.getParentFile().mkdirs();
        // A few ASCII bytes that PuzzleIO.read must reject.
        Files.write(file.toPath(), "not a puzzle".getBytes("US-ASCII"));
        try {
            open(level);
            assertTrue(call(() -> texts().stream().anyMatch(t -> t.startsWith("It's awkward! This puzzle is corrupt."))));
            tap("Back");
            assertTrue(screen() instanceof MainMenuScreen);
        } finally {
            file.delete();
        }
    }
}
