package app.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * One puzzle as stored in a file: the grid of cells, the texts and the clues. prepareLayout
 * numbers the grid and splits the clue list into across and down clues.
 */
public class CrosswordData {
    // Indexed [row][col], null for a block.
    private final CellState[][] cells;
    private final String title;
    private final String author;
    private final String copyright;
    private final String notes;
    // All clues in file order: by number, across before down at a shared number.
    private final String[] clues;
    private String[] acrossClues;
    private String[] downClues;
    private Integer[] acrossNumbers;
    private Integer[] downNumbers;

    public CrosswordData(CellState[][] cells, String title, String author, String copyright, String[] clues,
                         String notes) {
        this.cells = cells;
        this.title = title;
        this.author = author;
        this.copyright = copyright;
        this.clues = clues;
        this.notes = notes;
    }

    public CellState[][] getCells() {
        return cells;
    }

    public int getWidth() {
        return cells[0].length;
    }

    public int getHeight() {
        return cells.length;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getNotes() {
        return notes;
    }

    public String[] getClues() {
        return clues;
    }

    public String[] getAcrossClues() {
        return acrossClues;
    }

    public Integer[] getAcrossNumbers() {
        return acrossNumbers;
    }

    public String[] getDownClues() {
        return downClues;
    }

    public Integer[] getDownNumbers() {
        return downNumbers;
    }

    public boolean isSolved() {
        for (CellState[] row : cells) {
            for (CellState cell : row) {
                if (cell != null && cell.getPencilMark() != cell.getLetter()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Percent of white cells holding an entry, 0 to 100.
     */
    public int getPercentComplete() {
        int white = 0;
        int filled = 0;
        for (CellState[] row : cells) {
            for (CellState cell : row) {
                if (cell != null) {
                    white++;
                    if (cell.getPencilMark() != ' ') {
                        filled++;
                    }
                }
            }
        }
        return filled * 100 / white;
    }

    /**
     * Numbers the grid: scanning rows top to bottom, a white cell gets the next number when it
     * starts an across or a down run of at least two cells. The clue list is handed out in that
     * order, across before down, so a missing clue is left null. Only the first run lays out, so a
     * text filled in after it (PlayScreen's "No clue...") stays when CrosswordView runs it again.
     */
    public void prepareLayout() {
        if (acrossNumbers != null) {
            return;
        }
        List<Integer> across = new ArrayList<Integer>();
        List<Integer> down = new ArrayList<Integer>();
        List<String> acrossTexts = new ArrayList<String>();
        List<String> downTexts = new ArrayList<String>();
        int number = 0;
        int clue = 0;
        for (int row = 0; row < getHeight(); row++) {
            for (int col = 0; col < getWidth(); col++) {
                if (cells[row][col] == null) {
                    continue;
                }
                boolean startsAcross = !isWhite(col - 1, row) && isWhite(col + 1, row);
                boolean startsDown = !isWhite(col, row - 1) && isWhite(col, row + 1);
                cells[row][col].setClueIndex(startsAcross || startsDown ? ++number : 0);
                if (startsAcross) {
                    across.add(number);
                    acrossTexts.add(clue < clues.length ? clues[clue++] : null);
                }
                if (startsDown) {
                    down.add(number);
                    downTexts.add(clue < clues.length ? clues[clue++] : null);
                }
            }
        }
        acrossNumbers = across.toArray(new Integer[0]);
        downNumbers = down.toArray(new Integer[0]);
        acrossClues = acrossTexts.toArray(new String[0]);
        downClues = downTexts.toArray(new String[0]);
    }

    private boolean isWhite(int col, int row) {
        return col >= 0 && row >= 0 && col < getWidth() && row < getHeight() && cells[row][col] != null;
    }

    /**
     * One line per row, '.' for a block and the answer letter otherwise.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (CellState[] row : cells) {
            for (CellState cell : row) {
                sb.append(cell == null ? '.' : cell.getLetter());
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
