/*
 * Checks clue numbering, selection, cursor movement, reveals and the solve check on a 3 by 3 grid
 * with one black cell. sample() is public so other tests can reuse the same small puzzle, and
 * every test builds a fresh Crossword over it.
 */
package app.grid;

import app.grid.Crossword.Position;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class CrosswordTest {

    /**
     * Rows ABC, D.E, FGH: 1 and 3 across, 1 and 2 down, no entries.
     */
    public static CrosswordData sample() {
        // A '.' leaves the cell null, making it black; each other character becomes the cell's
        // answer letter.
        String[] rows = {"ABC", "D.E", "FGH"};
        CellState[][] cells = new CellState[3][3];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                if (rows[row].charAt(col) != '.') {
                    cells[row][col] = new CellState();
                    cells[row][col].setLetter(rows[row].charAt(col));
                }
            }
        }
        // Clues are given in number order, mixing across and down; prepareLayout splits them into
        // the two lists.
        CrosswordData data = new CrosswordData(cells, "Sample", "Author", "Copyright",
                new String[]{"a1", "d1", "d2", "a3"}, "Notes");
        data.prepareLayout();
        return data;
    }

    private static Crossword crossword() {
        return new Crossword(sample(), 1L, MoveStrategy.NEXT_CLUE);
    }

    @Test
    void numbersTheGridAndSplitsTheClues() {
        CrosswordData data = sample();
        // A second run, as CrosswordView does, must not change anything.
        data.prepareLayout();
        StringBuilder numbers = new StringBuilder();
        for (CellState[] row : data.getCells()) {
            for (CellState cell : row) {
                numbers.append(cell == null ? "." : "" + cell.getClueIndex());
            }
        }
        // Read row by row: A opens 1 across and 1 down, C opens 2 down, F opens 3 across, and
        // other cells are 0; B starts no down word because the cell below it is black.
        assertEquals("102" + "0.0" + "300", numbers.toString());
        assertArrayEquals(new Integer[]{1, 3}, data.getAcrossNumbers());
        assertArrayEquals(new Integer[]{1, 2}, data.getDownNumbers());
        assertArrayEquals(new String[]{"a1", "a3"}, data.getAcrossClues());
        assertArrayEquals(new String[]{"d1", "d2"}, data.getDownClues());
    }

    @Test
    void selectingACellTwiceTurnsToTheDownWord() {
        Crossword cw = crossword();
        // Position(1, 0) is B and Position(0, 0) is A, as the assertions bear out.
        cw.selectCell(new Position(1, 0));
        cw.selectCell(new Position(0, 0));
        assertEquals("ABC", cw.getSelection().word);
        assertEquals("a1", cw.getSelectedClue().text);
        cw.selectCell(new Position(0, 0));
        assertFalse(cw.isAcross());
        assertEquals("ADF", cw.getSelection().word);
        assertEquals("d1", cw.getSelectedClue().text);
        // D has no across word, so a tap selects its down word.
        cw.selectCell(new Position(0, 1));
        assertFalse(cw.isAcross());
        assertEquals(1, cw.getSelectedClue().number);
    }

    @Test
    void nextClueMovesToTheNextWordWithAnEmptyCell() {
        Crossword cw = crossword();
        // Position(0, 2) is F: filling it first means 3 across already has a letter when the
        // cursor reaches that word.
        cw.selectCell(new Position(0, 2));
        cw.typeLetter('f');
        cw.selectCell(new Position(0, 0));
        cw.typeLetter('a');
        cw.typeLetter('b');
        cw.typeLetter('c');
        // After typing the last letter, the cursor stays on C, the end of the word.
        assertEquals(new Position(2, 0), cw.getPosition());
        // From 1 across to 3 across, past the filled F.
        cw.moveRight();
        assertEquals(new Position(1, 2), cw.getPosition());
        assertTrue(cw.isAcross());
        cw.typeLetter('g');
        cw.typeLetter('h');
        // From the last across word to the first down word, past the filled A.
        cw.moveRight();
        assertEquals(new Position(0, 1), cw.getPosition());
        assertFalse(cw.isAcross());
        assertEquals("d1", cw.getSelectedClue().text);
    }

    @Test
    void revealsALetterAndThePuzzle() {
        Crossword cw = crossword();
        // Position(2, 1) is E, whose revealed letter goes into its pencil mark and marks it
        // revealed.
        cw.selectCell(new Position(2, 1));
        cw.revealSelectedLetter();
        assertEquals('E', cw.getCursorCell().getPencilMark());
        assertTrue(cw.getCursorCell().isRevealed());
        // One letter out of eight cells: 100 * 1 / 8 = 12.5, cut to 12.
        assertEquals(12, cw.getData().getPercentComplete());
        assertFalse(cw.isComplete());
        cw.revealPuzzle();
        assertTrue(cw.isComplete());
        assertTrue(cw.getGrid()[0][0].isRevealed());
    }

    @Test
    void wrongEntriesAreFoundAndBlockTheSolve() {
        Crossword cw = crossword();
        for (CellState[] row : cw.getGrid()) {
            for (CellState cell : row) {
                if (cell != null) cell.setPencilMark(cell.getLetter());
            }
        }
        // getGrid() is indexed row then column, so [0][1] is B and shows up as Position(1, 0)
        // below.
        cw.getGrid()[0][1].setPencilMark('X');
        // A blank cell is unfinished but not wrong, so only the X is listed.
        cw.getGrid()[2][2].setPencilMark(' ');
        assertArrayEquals(new Position[]{new Position(1, 0)}, cw.getWrongCells());
        assertFalse(cw.isComplete());
        cw.getGrid()[2][2].setPencilMark('H');
        // Every cell holds a letter again, so the puzzle is 100 percent filled, yet the wrong X
        // still blocks the solve.
        assertEquals(100, cw.getData().getPercentComplete());
        assertFalse(cw.isComplete());
        cw.getGrid()[0][1].setPencilMark('B');
        assertEquals(0, cw.getWrongCells().length);
        assertTrue(cw.isComplete());
    }
}
