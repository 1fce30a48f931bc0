/*
 * Defines four cursor-movement policies as shared singletons with no fields of their own. Each one
 * reads the selected word and the cursor position from the Crossword it is given, changes them
 * through Crossword's move, select and setPosition calls, and reads them back to decide the next
 * step. advanceSkipping passes updateClue on to the Crossword skip methods and to acceptsCursor.
 * STOP_ON_END, NEXT_CLUE and PARALLEL_WORD capture the selection before moving and return that
 * earlier selection, and they hand in-word steps to NEXT_ON_AXIS, which returns whatever Crossword
 * returns.
 */
package app.grid;

import app.grid.Crossword.Position;
import app.grid.Crossword.Selection;

import java.util.Arrays;

public interface MoveStrategy {
    public Selection advance(Crossword crossword);
    public Selection advanceSkipping(Crossword crossword, boolean updateClue);
    /**
     * Advance on the same column/row as the current selection.
     */
    public static MoveStrategy NEXT_ON_AXIS = new MoveStrategy() {

        @Override
        public Selection advance(Crossword crossword) {
            // Branches on the crossword's own direction flag, not on the selection's across field
            // that the other strategies test.
            if (crossword.isAcross()) {
                return crossword.moveRightAndSelect();
            } else {
                return crossword.nextSelection(false);
            }
        }

        @Override
        public Selection advanceSkipping(Crossword crossword, boolean updateClue) {
            if (crossword.isAcross()) {
                return crossword.nextAcrossSkipping(updateClue);
            } else {
                return crossword.nextDownSkipping(updateClue);
            }
        }

        public String toString() {
            return "MOVE_NEXT_ON_AXIS";
        }
    };
    public static MoveStrategy STOP_ON_END = new MoveStrategy() {

        @Override
        public Selection advance(Crossword crossword) {
            Selection selection = crossword.getSelection();
            // Moves only when the cursor is off the word's start cell, so a cursor on the start
            // cell stays put.
            if (!crossword.getPosition().equals(selection.start)) {
                MoveStrategy.NEXT_ON_AXIS.advance(crossword);
            }
            return selection;
        }

        @Override
        public Selection advanceSkipping(Crossword crossword, boolean updateClue) {
            Position p = crossword.getPosition();
            Selection selection = crossword.getSelection();
            // Tests for the word's last cell: an across word starting at column 3 with length 5
            // ends at column 7, so a cursor there does not move.
            if ((selection.across && p.col == selection.start.col + selection.length - 1)
                    || (!selection.across && p.row == selection.start.row + selection.length - 1)) {
                return selection;
            }
            MoveStrategy.NEXT_ON_AXIS.advanceSkipping(crossword, updateClue);
            Selection newSelection = crossword.getSelection();
            // If the skipping step ended in a different word, the position is put back to p.
            if (!newSelection.equals(selection)) {
                crossword.setPosition(p);
            }
            return selection;
        }

        public String toString() {
            return "STOP_ON_END";
        }
    };
    /**
     * Advance to first empty cell in the word. If no more empty cells, advance
     * to first empty cell in next word.
     */
    public static MoveStrategy NEXT_CLUE = new MoveStrategy() {

        // Scans the selected word from p to its last cell and moves the cursor to the first cell
        // for which acceptsCursor returns false, returning true; it returns false when no such
        // cell remains. Word cells are indexed by offset from the word start, so an across word
        // starting at column 2 and scanned from column 4 begins at states[2].
        private boolean moveToEmptyCell(Crossword crossword, Position p, boolean updateClue) {
            Selection selection = crossword.getSelection();
            CellState[] states = crossword.getWordCells();
            if (selection.across) {
                for (int col = p.col; col < selection.start.col + selection.length; col++) {
                    if (!crossword.acceptsCursor(states[col - selection.start.col], updateClue)) {
                        crossword.setPosition(new Position(col, p.row));
                        return true;
                    }
                }
            } else {
                for (int row = p.row; row < selection.start.row + selection.length; row++) {
                    if (!crossword.acceptsCursor(states[row - selection.start.row], updateClue)) {
                        crossword.setPosition(new Position(p.col, row));
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean advanceToNextClue(Crossword crossword, boolean updateClue) {
            Selection selection = crossword.getSelection();
            CellState[][] states = crossword.getGrid();
            // The clue number is read from the word's first cell, and a null cell falls back to
            // the first number in the list.
            CellState state = states[selection.start.row][selection.start.col];
            CrosswordData data = crossword.getData();
            Integer[] indices = selection.across ? data.getAcrossNumbers() : data.getDownNumbers();
            int clueIndex;
            if (state == null) {
                clueIndex = indices[0];
            } else {
                clueIndex = state.getClueIndex();
            }
            int idx;
            boolean across;
            // After the last clue of one direction the search wraps to the first clue of the
            // other. With across numbers [1, 4, 7], clue 4 selects index 2 (clue 7), while clue 7
            // switches to down index 0. binarySearch needs the list sorted ascending and
            // containing clueIndex.
            if (clueIndex == indices[indices.length - 1]) {
                idx = 0;
                across = !selection.across;
            } else {
                idx = Arrays.binarySearch(indices, clueIndex);
                idx++;
                across = selection.across;
            }

            crossword.selectWordIndex(idx, across);

            // Returns true when acceptsCursor rejects the new cursor cell, the same test
            // moveToEmptyCell uses to pick a stopping cell, so callers end their search there.
            return !crossword.acceptsCursor(crossword.getCursorCell(), updateClue);
        }

        // Selects the previous clue in the same direction and puts the cursor on that word's last
        // cell; it does nothing when the current word is the first clue. With across numbers [1,
        // 4, 7] and clue 4, index 0 (clue 1) is selected, and if that word starts at column 0 with
        // length 3 the cursor lands on column 2.
        private void moveToClueStart(Crossword crossword) {
            Selection selection = crossword.getSelection();
            CellState[][] states = crossword.getGrid();
            CellState state = states[selection.start.row][selection.start.col];
            CrosswordData data = crossword.getData();
            Integer[] indices = selection.across ? data.getAcrossNumbers() : data.getDownNumbers();
            int clueIndex;
            if (state == null) {
                clueIndex = indices[0];
            } else {
                clueIndex = state.getClueIndex();
            }
            if (clueIndex == indices[0]) {
                return;
            }
            int idx = Arrays.binarySearch(indices, clueIndex);
            idx--;
            boolean across = selection.across;

            crossword.selectWordIndex(idx, across);
            Selection newSelection = crossword.getSelection();
            crossword.setPosition(newSelection.across ? new Position(newSelection.start.col + newSelection.length - 1,
                    newSelection.start.row) : new Position(newSelection.start.col, newSelection.start.row
                    + newSelection.length - 1));
        }

        @Override
        public Selection advance(Crossword crossword) {
            Position p = crossword.getPosition();
            Selection selection = crossword.getSelection();
            // On the word's first cell the cursor goes to the last cell of the preceding clue
            // instead of stepping within the word.
            if ((selection.across && p.col == selection.start.col) || (!selection.across && p.row == selection.start.row)) {
                moveToClueStart(crossword);
                return selection;
            }
            MoveStrategy.NEXT_ON_AXIS.advance(crossword);
            return selection;
        }

        @Override
        public Selection advanceSkipping(Crossword crossword, boolean updateClue) {
            Position p = crossword.getPosition();
            Selection selection = crossword.getSelection();
            // Nothing moves once the puzzle is solved, or when the data reports 100 percent while
            // the crossword is not complete.
            if ((!crossword.isComplete() && crossword.getData().getPercentComplete() == 100)
                    || crossword.getData().isSolved()) {
                return selection;
            }
            // From the word's last cell it jumps to the next clue and stops if that clue's cursor
            // cell qualifies; otherwise the scan below starts from wherever selectWordIndex put
            // the cursor. From any other cell the scan starts at the next cell along the word.
            if ((selection.across && p.col == selection.start.col + selection.length - 1)
                    || (!selection.across && p.row == selection.start.row + selection.length - 1)) {
                if (advanceToNextClue(crossword, updateClue)) {
                    return selection;
                }
                p = crossword.getPosition();
            } else {
                if (selection.across) {
                    p = new Position(p.col + 1, p.row);
                } else {
                    p = new Position(p.col, p.row + 1);
                }
            }
            // safety check cannot be more moves than puzzle size
            int maxSize = crossword.getData().getWidth() * crossword.getData().getHeight();
            int move = 0;
            // Each round scans the current word from p and, failing that, selects the next clue,
            // which wraps around. The width-times-height cap (225 rounds on a 15 by 15 grid) ends
            // the loop when no cell in any word qualifies.
            while (!moveToEmptyCell(crossword, p, updateClue) && move < maxSize) {
                move++;
                if (advanceToNextClue(crossword, updateClue)) {
                    break;
                }
                p = crossword.getPosition();
            }

            return selection;

        }

        public String toString() {
            return "MOVE_NEXT_CLUE";
        }
    };

    /**
     * At the word's boundary cell it looks for another word with moveDown or moveRight (plain or
     * selecting variants) while keeping the old direction; inside a word it steps along the axis.
     */
    public static MoveStrategy PARALLEL_WORD = new MoveStrategy() {

        @Override
        public Selection advance(Crossword crossword) {
            Selection selection = crossword.getSelection();
            Position position = crossword.getPosition();
            if ((selection.across && position.col == selection.start.col)
                    || (!selection.across && position.row == selection.start.row)) {
                if (selection.across) {
                    Position previous = null;
                    crossword.moveDownAndSelect();
                    // Keeps moving while the peeked selection has no start cell. The loop stops
                    // when a call leaves the position unchanged or the row reaches the grid
                    // height, and if no word was found, fallbackSelection is called.
                    while (!(crossword.getPosition().equals(previous)) && crossword.peekSelection().start == null
                           && crossword.getPosition().row < crossword.getGrid().length) {
                        previous = crossword.getPosition();
                        crossword.moveDownAndSelect();
                    }
                    if (crossword.peekSelection().start == null) {
                        crossword.fallbackSelection();
                    }
                    Selection newSelection = crossword.getSelection();
                    if (!newSelection.equals(selection)) {
                        // When a different word is now selected, the cursor goes to its last cell
                        // and the direction is reset to the old word's. An across word at column 4
                        // with length 6 puts the cursor on column 9.
                        crossword.setPosition(new Position(newSelection.start.col + (newSelection.across ? newSelection.length - 1 : 0),
                                newSelection.start.row + (!newSelection.across ? newSelection.length - 1 : 0)));
                        crossword.setAcross(selection.across);
                    }
                } else {
                    Position previous = null;
                    crossword.moveRightAndSelect();
                    while (!crossword.getPosition().equals(previous) && crossword.peekSelection().start == null
                           && crossword.getPosition().col < crossword.getGrid()[0].length) {
                        previous = crossword.getPosition();
                        crossword.moveRightAndSelect();
                    }
                    if (crossword.peekSelection().start == null) {
                        crossword.fallbackSelection();
                    }
                    Selection newSelection = crossword.getSelection();
                    if (!newSelection.equals(selection)) {
                        crossword.setPosition(new Position(newSelection.start.col + (newSelection.across ? newSelection.length - 1 : 0),
                                newSelection.start.row + (!newSelection.across ? newSelection.length - 1 : 0)));
                        crossword.setAcross(selection.across);
                    }
                }
            } else {
                // Inside a word it steps along the axis, and if that left the word, it puts the
                // cursor on the new word's start cell.
                Selection newSelection = MoveStrategy.NEXT_ON_AXIS.advance(crossword);
                if (!newSelection.equals(selection)) {
                    crossword.setPosition(newSelection.start);
                }
            }
            return selection;
        }

        @Override
        public Selection advanceSkipping(Crossword crossword, boolean updateClue) {
            Selection selection = crossword.getSelection();
            Position position = crossword.getPosition();
            // At the word's last cell it looks for another word using moveDown or moveRight
            // without selecting. Unlike advance, these loops have no unchanged-position check and
            // end only on a found start or the grid bound.
            if ((selection.across && position.col == selection.start.col + selection.length - 1)
                    || (!selection.across && position.row == selection.start.row + selection.length - 1)) {
                if (selection.across) {
                    crossword.moveDown();
                    while (crossword.peekSelection().start == null
                           && crossword.getPosition().row < crossword.getGrid().length) {
                        crossword.moveDown();
                    }
                    if (crossword.peekSelection().start == null) {
                        crossword.fallbackSelection();
                    }
                    Selection newSelection = crossword.getSelection();
                    if (!newSelection.equals(selection)) {
                        // The cursor lands on the found word's start cell, and the previous
                        // direction is kept.
                        crossword.setPosition(newSelection.start);
                        crossword.setAcross(selection.across);
                    }

                } else {
                    crossword.moveRight();
                    while (crossword.peekSelection().start == null
                           && crossword.getPosition().col < crossword.getGrid()[0].length) {
                        crossword.moveRight();
                    }
                    if (crossword.peekSelection().start == null) {
                        crossword.fallbackSelection();
                    }
                    Selection newSelection = crossword.getSelection();
                    if (!newSelection.equals(selection)) {
                        crossword.setPosition(newSelection.start);
                        crossword.setAcross(selection.across);
                    }
                }
            } else {
                MoveStrategy.NEXT_ON_AXIS.advanceSkipping(crossword, updateClue);
                // If the in-word skip left the word, the cursor is reset to the old word's last
                // cell and this method runs again from there.
                if (!crossword.getSelection().equals(selection)) {
                    crossword.setPosition(new Position(selection.start.col + (selection.across ? selection.length - 1 : 0),
                            selection.start.row + (!selection.across ? selection.length - 1 : 0)));
                    MoveStrategy.PARALLEL_WORD.advanceSkipping(crossword, updateClue);
                }
            }
            return selection;
        }

        public String toString() {
            return "MOVE_PARALLEL_WORD";
        }
    };
}
