package app.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Play model of one puzzle: the cursor, the direction it types in and the word through it.
 * Forward moves go through the MoveStrategy the crossword was built with.
 */
public class Crossword {
    private final CrosswordData data;
    private final MoveStrategy strategy;
    private Position position = new Position(0, 0);
    private boolean across = true;
    private int gridStyle;
    private int clueStyle;

    /**
     * The time argument is not used by the model.
     */
    public Crossword(CrosswordData data, long time, MoveStrategy strategy) {
        this.data = data;
        this.strategy = strategy;
    }

    public static class Position {
        public final int col;
        public final int row;

        public Position(int col, int row) {
            this.col = col;
            this.row = row;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Position)) return false;
            Position p = (Position) object;
            return col == p.col && row == p.row;
        }

        @Override
        public int hashCode() {
            return 31 * col + row;
        }

        @Override
        public String toString() {
            return "(" + col + "," + row + ")";
        }
    }

    /**
     * A word in the grid. start is null and word is null when there is no word.
     */
    public static class Selection {
        public Position start;
        public int length;
        public boolean across;
        public String word;

        private Selection(Position start, int length, boolean across, String word) {
            this.start = start;
            this.length = length;
            this.across = across;
            this.word = word;
        }

        public boolean contains(int col, int row) {
            if (start == null) return false;
            if (across) return row == start.row && col >= start.col && col < start.col + length;
            return col == start.col && row >= start.row && row < start.row + length;
        }

        // The word text is left out: it follows from start, length and direction.
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Selection)) return false;
            Selection s = (Selection) object;
            return (start == null ? s.start == null : start.equals(s.start)) && length == s.length
                    && across == s.across;
        }

        @Override
        public int hashCode() {
            return 31 * (31 * (start == null ? 0 : start.hashCode()) + length) + (across ? 1 : 0);
        }
    }

    public static class Clue {
        public int number;
        public String text;

        private Clue(int number, String text) {
            this.number = number;
            this.text = text;
        }
    }

    public CrosswordData getData() {
        return data;
    }

    public CellState[][] getGrid() {
        return data.getCells();
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public boolean isAcross() {
        return across;
    }

    public void setAcross(boolean across) {
        this.across = across;
    }

    public int getRowCount() {
        return data.getHeight();
    }

    public int getColumnCount() {
        return data.getWidth();
    }

    // The cell at col, row, or null for a block or a place outside the grid.
    private CellState cellAt(int col, int row) {
        if (col < 0 || row < 0 || col >= getColumnCount() || row >= getRowCount()) return null;
        return data.getCells()[row][col];
    }

    // The run of at least two white cells through p in the given direction, or the empty
    // selection.
    private Selection wordAt(Position p, boolean across) {
        int dc = across ? 1 : 0;
        int dr = across ? 0 : 1;
        if (cellAt(p.col, p.row) == null) return new Selection(null, 0, across, null);
        int col = p.col;
        int row = p.row;
        while (cellAt(col - dc, row - dr) != null) {
            col -= dc;
            row -= dr;
        }
        StringBuilder word = new StringBuilder();
        for (int c = col, r = row; cellAt(c, r) != null; c += dc, r += dr) {
            word.append(cellAt(c, r).getLetter());
        }
        if (word.length() < 2) return new Selection(null, 0, across, null);
        return new Selection(new Position(col, row), word.length(), across, word.toString());
    }

    /**
     * The word through the cursor in the current direction, without falling back.
     */
    public Selection peekSelection() {
        return wordAt(position, across);
    }

    /**
     * The word through the cursor in the current direction; where there is none, the direction
     * turns to the other one when that has a word.
     */
    public Selection getSelection() {
        if (peekSelection().start == null && wordAt(position, !across).start != null) {
            across = !across;
        }
        return peekSelection();
    }

    /**
     * Called where the current direction has no word: getSelection turns to the other direction
     * when that has one, else the first word is selected.
     */
    public void fallbackSelection() {
        ensureSelection();
    }

    public void ensureSelection() {
        if (getSelection().word == null) {
            selectFirstWord();
        }
    }

    public CellState[] getWordCells() {
        Position[] words = getWords();
        CellState[] cells = new CellState[words.length];
        for (int i = 0; i < words.length; i++) {
            cells[i] = cellAt(words[i].col, words[i].row);
        }
        return cells;
    }

    /**
     * The positions of the selected word's cells, in order.
     */
    public Position[] getWords() {
        Selection s = getSelection();
        Position[] positions = new Position[s.length];
        for (int i = 0; i < s.length; i++) {
            positions[i] = s.across ? new Position(s.start.col + i, s.start.row) : new Position(s.start.col, s.start.row + i);
        }
        return positions;
    }

    public CellState getCursorCell() {
        return cellAt(position.col, position.row);
    }

    public Clue getSelectedClue() {
        Selection s = getSelection();
        if (s.start == null) return new Clue(0, null);
        int number = cellAt(s.start.col, s.start.row).getClueIndex();
        Integer[] numbers = s.across ? data.getAcrossNumbers() : data.getDownNumbers();
        String[] texts = s.across ? data.getAcrossClues() : data.getDownClues();
        return new Clue(number, texts[Arrays.binarySearch(numbers, number)]);
    }

    /**
     * A tap on a cell. A new cell takes the cursor with its across word when it has one; the
     * cursor cell tapped again turns to the other direction when that one has a word.
     */
    public void selectCell(Position p) {
        if (cellAt(p.col, p.row) == null) return;
        if (p.equals(position)) {
            if (wordAt(position, !across).start != null) across = !across;
        } else {
            position = p;
            across = wordAt(p, true).start != null;
        }
    }

    /**
     * Selects the idx-th word of the direction in number order, cursor on its first cell.
     */
    public void selectWordIndex(int idx, boolean across) {
        int number = (across ? data.getAcrossNumbers() : data.getDownNumbers())[idx];
        this.across = across;
        for (int row = 0; row < getRowCount(); row++) {
            for (int col = 0; col < getColumnCount(); col++) {
                CellState cell = cellAt(col, row);
                if (cell != null && cell.getClueIndex() == number) {
                    position = new Position(col, row);
                    return;
                }
            }
        }
    }

    public void selectFirstWord() {
        selectWordIndex(0, data.getAcrossNumbers().length > 0);
    }

    public void nextWord() {
        stepWord(1);
    }

    public void previousWord() {
        stepWord(-1);
    }

    // Steps through the words in clue order, all across words then all down words, wrapping
    // around.
    private void stepWord(int step) {
        Selection s = getSelection();
        if (s.start == null) {
            selectFirstWord();
            return;
        }
        int acrossCount = data.getAcrossNumbers().length;
        int total = acrossCount + data.getDownNumbers().length;
        int number = cellAt(s.start.col, s.start.row).getClueIndex();
        int k = s.across ? Arrays.binarySearch(data.getAcrossNumbers(), number)
                : acrossCount + Arrays.binarySearch(data.getDownNumbers(), number);
        k = (k + step + total) % total;
        selectWordIndex(k < acrossCount ? k : k - acrossCount, k < acrossCount);
    }

    /**
     * The cursor passes over cells it accepts: filled cells, when skipping filled ones.
     */
    public boolean acceptsCursor(CellState cell, boolean skipFilled) {
        return skipFilled && cell.getPencilMark() != ' ';
    }

    public void moveRight() {
        strategy.advanceSkipping(this, true);
    }

    public void moveLeft() {
        skip(across ? -1 : 0, across ? 0 : -1, false);
    }

    public void moveDown() {
        if (position.row + 1 < getRowCount()) {
            position = new Position(position.col, position.row + 1);
        }
    }

    public Selection moveDownAndSelect() {
        skip(0, 1, false);
        return getSelection();
    }

    public Selection moveRightAndSelect() {
        skip(1, 0, false);
        return getSelection();
    }

    public Selection nextSelection(boolean skipFilled) {
        skip(0, 1, skipFilled);
        return getSelection();
    }

    public Selection nextAcrossSkipping(boolean skipFilled) {
        Selection selection = getSelection();
        skip(1, 0, skipFilled);
        return selection;
    }

    public Selection nextDownSkipping(boolean skipFilled) {
        Selection selection = getSelection();
        skip(0, 1, skipFilled);
        return selection;
    }

    // Moves the cursor to the next white cell in direction dc, dr that acceptsCursor rejects,
    // passing blocks. Stays put when the row or column ends first.
    private void skip(int dc, int dr, boolean skipFilled) {
        for (int col = position.col + dc, row = position.row + dr;
             col >= 0 && row >= 0 && col < getColumnCount() && row < getRowCount(); col += dc, row += dr) {
            CellState cell = cellAt(col, row);
            if (cell != null && !acceptsCursor(cell, skipFilled)) {
                position = new Position(col, row);
                return;
            }
        }
    }

    /**
     * Enters ch in the cursor cell, then steps one cell on inside the word.
     */
    public void typeLetter(char ch) {
        getCursorCell().setPencilMark(Character.toUpperCase(ch));
        Selection s = getSelection();
        Position last = s.across ? new Position(s.start.col + s.length - 1, s.start.row)
                : new Position(s.start.col, s.start.row + s.length - 1);
        if (!position.equals(last)) {
            position = s.across ? new Position(position.col + 1, position.row) : new Position(position.col, position.row + 1);
        }
    }

    /**
     * On an empty cell, first steps one cell back inside the word; then clears the cursor cell.
     */
    public void deleteLetter() {
        Selection s = getSelection();
        if (getCursorCell().getPencilMark() == ' ' && !position.equals(s.start)) {
            position = s.across ? new Position(position.col - 1, position.row) : new Position(position.col, position.row - 1);
        }
        getCursorCell().setPencilMark(' ');
    }

    public void revealSelectedLetter() {
        reveal(getCursorCell());
    }

    public void revealPuzzle() {
        for (CellState[] row : data.getCells()) {
            for (CellState cell : row) {
                if (cell != null) reveal(cell);
            }
        }
    }

    private static void reveal(CellState cell) {
        cell.setPencilMark(cell.getLetter());
        cell.setRevealed(true);
    }

    /**
     * Cells holding an entry that differs from the answer. Empty cells are not wrong.
     */
    public Position[] getWrongCells() {
        List<Position> wrong = new ArrayList<Position>();
        for (int row = 0; row < getRowCount(); row++) {
            for (int col = 0; col < getColumnCount(); col++) {
                CellState cell = cellAt(col, row);
                if (cell != null && cell.getPencilMark() != ' ' && cell.getPencilMark() != cell.getLetter()) {
                    wrong.add(new Position(col, row));
                }
            }
        }
        return wrong.toArray(new Position[0]);
    }

    public boolean isComplete() {
        return data.isSolved();
    }

    public void setGridStyle(int gridStyle) {
        this.gridStyle = gridStyle;
    }

    public void setClueStyle(int clueStyle) {
        this.clueStyle = clueStyle;
    }

    /**
     * Wrong entries are marked for every grid style but the plain one, 0.
     */
    public boolean isCheckingEnabled() {
        return gridStyle != 0;
    }
}
