/*
 * Plays a level of the running game to check the hint dialog: both the search icon and the
 * keyboard's menu key open it, a letter hint costs coins and fills one cell, and hints are refused
 * without enough coins. It also checks the printable page, its clue list, its exported picture
 * handed to the host, and how it lays out very long clues.
 */
package app.hints;

import app.AppConfig;
import app.grid.CellState;
import app.grid.CrosswordData;
import app.grid.CrosswordTest;
import app.screens.PlayScreen;
import app.screens.ResultScreen;
import app.screens2.MainMenuScreen;
import model.PlayerStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class HintDialogTest {

    /** Past the first half of its pack, so the letter hint is offered. */
    private static final int LEVEL = 50;

    @BeforeAll
    static void startGame() {
        start();
    }

    private static void openLevel() {
        // Opens the level from a fresh menu so each test starts from the same screen.
        MainMenuScreen menu = home();
        run(() -> PlayScreen.open(menu, LEVEL));
        frames(2);
    }

    private static boolean dialogShown() {
        return call(() -> !all(HintDialog.class).isEmpty());
    }

    private static void openDialog(String icon) {
        tapIcon(icon);
        assertTrue(dialogShown());
        // The dialog is given a little over a second before its buttons are tapped.
        pass(1.1);
    }

    /** The letters the grid's cells show, in order. */
    private static String grid() {
        return call(() -> {
            StringBuilder sb = new StringBuilder();
            // Only named TextButtons, the grid's cells, are read, so the board's letter tiles are
            // left out.
            for (TextButton b : all(TextButton.class)) if (b.getName() != null) sb.append(b.getText());
            return sb.toString();
        });
    }

    /** Taps a button of the hint dialog (the board has letter tiles of the same texts). */
    private static void tapHint(String text) {
        // The match must lie inside the first shown dialog; the first actor with the text could be
        // a board tile.
        tap(() -> actors().stream().filter(a -> text.equals(text(a)) && a.isDescendantOf(all(HintDialog.class).get(0)))
                .findFirst().get());
    }

    private static int coins() {
        return call(() -> AppConfig.playerStore.getCoins());
    }

    @Test
    void helpButtonAndMenuKeyOpenTheHintsWhichArePaidAndRefusedWithoutCoins() {
        openLevel();
        openDialog("navi-search");
        assertTrue(call(() -> texts().containsAll(Arrays.asList("Letter -50", "Solve -200", "Board", "Print", "X"))));
        assertTrue(call(() -> texts().stream().anyMatch(t -> t.startsWith("Help me with this crossword\nWord:"))));
        tapHint("X");
        assertFalse(dialogShown());

        openDialog("keyboard-menu");
        int coins = coins();
        String grid = grid();
        // Empty cells show a space, so removing spaces counts the filled cells.
        int filled = grid.replace(" ", "").length();
        tapHint("Letter -" + PlayerStore.getRevealLetterCost());
        assertFalse(dialogShown());
        assertEquals(coins - PlayerStore.getRevealLetterCost(), coins());
        String revealed = grid();
        assertEquals(filled + 1, revealed.replace(" ", "").length());
        // The coin counter on screen shows the new total.
        assertTrue(shows("" + coins()));

        // Spent down through the store until a letter is more than the player has.
        run(() -> {
            // Each successful use spends letter costs until useHint refuses, leaving fewer coins
            // than one letter.
            while (AppConfig.playerStore.useHint(PlayerStore.HintType.REVEAL_LETTER)) {
            }
        });
        int left = coins();
        assertTrue(left < PlayerStore.getRevealLetterCost() && left >= 0);
        openDialog("navi-search");
        for (String hint : new String[]{"Letter -" + PlayerStore.getRevealLetterCost(), "Solve -" + PlayerStore.getRevealAllCost()}) {
            // A refused hint keeps the dialog open with a message, and neither coins nor grid
            // change.
            tapHint(hint);
            assertTrue(dialogShown());
            assertTrue(shows("Not enough coins for this hint."));
        }
        assertEquals(left, coins());
        assertEquals(revealed, grid());
        tapHint("X");
    }

    @Test
    void printablePageShowsTitleCluesAndGridAndItsShareHandsAPngToTheHost() throws Exception {
        openLevel();
        openDialog("navi-search");
        tapHint("Print");
        assertTrue(screen() instanceof ResultScreen);
        // answerKey reads a bundled file, so it runs on the render thread.
        CrosswordData key = call(() -> answerKey(LEVEL));
        List<String> texts = call(() -> texts());
        assertTrue(texts.contains(key.getTitle()), texts.toString());
        // Besides the title, the note by the QR code, the buttons and the cell numbers, the page
        // holds the clue list in order, split over its columns.
        StringBuilder clues = new StringBuilder("Across");
        for (int i = 0; i < key.getAcrossClues().length; i++) clues.append("\n").append(key.getAcrossNumbers()[i]).append(". ").append(key.getAcrossClues()[i]);
        clues.append("\nDown");
        for (int i = 0; i < key.getDownClues().length; i++) clues.append("\n").append(key.getDownNumbers()[i]).append(". ").append(key.getDownClues()[i]);
        // Removing the title, the QR note, button labels and bare cell numbers leaves exactly the
        // clue lines, joined in traversal order.
        assertEquals(clues.toString(), texts.stream().filter(t -> !t.equals(key.getTitle()) && !t.contains("QR code")
                && !t.matches("\\d+|Share|Back")).collect(java.util.stream.Collectors.joining("\n")));
        long numbered = 0;
        // Numbered cells in the answer key must match the number labels drawn on the page.
        for (CellState[] row : key.getCells()) for (CellState c : row) if (c != null && c.getClueIndex() > 0) numbered++;
        assertEquals(numbered, (long) call(() -> texts().stream().filter(t -> t.matches("\\d+")).count()));

        int hooks = hooks().size();
        tap("Share");
        // The first hook added by this tap; the path after "share " is taken relative to the test
        // home.
        String hook = hooks().get(hooks);
        assertTrue(hook.startsWith("share "), hook);
        File png = new File(System.getProperty("user.home"), hook.substring("share ".length()));
        assertEquals(new File(AppConfig.tempPath), png.getParentFile());
        BufferedImage image = ImageIO.read(png);
        assertEquals(1190, image.getWidth());
        assertEquals(1684, image.getHeight());
        int black = 0, white = 0;
        // Every fourth pixel is sampled: the page must have real black ink on a mostly white
        // background.
        for (int y = 0; y < image.getHeight(); y += 4) {
            for (int x = 0; x < image.getWidth(); x += 4) {
                int rgb = image.getRGB(x, y) & 0xFFFFFF;
                if (rgb == 0) black++;
                if (rgb == 0xFFFFFF) white++;
            }
        }
        assertTrue(black > 100 && white > black, black + " black, " + white + " white");
        // The page keeps its buttons after the capture.
        assertTrue(shows("Share"));
        tap("Back");
        assertTrue(screen() instanceof PlayScreen);
    }

    @Test
    void aClueListLongerThanThePageKeepsEveryLineInItsLastColumn() {
        // The 3 by 3 sample has two clues in each list; each gets the same clue of 60 repeated
        // phrases.
        CrosswordData data = CrosswordTest.sample();
        StringBuilder clue = new StringBuilder("A long clue");
        for (int i = 0; i < 60; i++) clue.append(" of many words");
        for (String[] clues : Arrays.asList(data.getAcrossClues(), data.getDownClues())) Arrays.fill(clues, clue.toString());
        run(() -> game().setScreen(new ResultScreen(game(), data)));
        // Even clues far too long for the page must appear whole and in order, so no line is
        // dropped from the last column.
        assertEquals("Across\n1. " + clue + "\n3. " + clue + "\nDown\n1. " + clue + "\n2. " + clue, call(() -> texts().stream()
                .filter(t -> !t.equals("Sample") && !t.contains("QR code") && !t.matches("\\d+|Share|Back"))
                .collect(java.util.stream.Collectors.joining("\n"))));
    }
}
