/*
 * Mutable per-cell record for the puzzle grid that holds the entered letter, a pencil mark, a clue
 * index and four display flags, with equals and hashCode both computed over all seven fields.
 */
package app.grid;

public class CellState {
    private char letter;
    /**
     * A new cell starts with a space as its pencil mark but char zero as its letter, and both
     * values take part in equality.
     */
    private char pencilMark = ' ';
    private boolean highlighted;
    private boolean marked;

    private boolean incorrect;
    private boolean revealed;

    private int clueIndex;

    public int getClueIndex() {
        return clueIndex;
    }

    public char getPencilMark() {
        return pencilMark;
    }

    public char getLetter() {
        return letter;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isMarked() {
        return marked;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null) return false;
        if (getClass() != object.getClass()) return false;
        CellState state = (CellState) object;

        if (isHighlighted() != state.isHighlighted()) return false;
        if (isMarked() != state.isMarked()) return false;
        if (getClueIndex() != state.getClueIndex()) return false;

        if (isIncorrect() != state.isIncorrect()) return false;
        if (isRevealed() != state.isRevealed()) return false;
        if (getPencilMark() != (state.getPencilMark())) return false;
        return getLetter() == (state.getLetter());
    }

    public boolean isRevealed() {
        return revealed;
    }

    public boolean isIncorrect() {
        return incorrect;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields as equals with the multiplier 31, mapping booleans to 1231
        // or 1237. Every field has a setter, so a cell changed while it is a key in a hash-based
        // collection can no longer be found there.
        int result = 1;
        result = 31 * result + (isHighlighted() ? 1231 : 1237);
        result = 31 * result + (isMarked() ? 1231 : 1237);
        result = 31 * result + getClueIndex();
        result = 31 * result + (isIncorrect() ? 1231 : 1237);
        result = 31 * result + (isRevealed() ? 1231 : 1237);
        result = 31 * result + getPencilMark();
        result = 31 * result + getLetter();
        return result;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    public void setClueIndex(int clueIndex) {
        this.clueIndex = clueIndex;
    }

    public void setIncorrect(boolean incorrect) {
        this.incorrect = incorrect;
    }

    public void setPencilMark(char pencilMark) {
        this.pencilMark = pencilMark;
    }

    public void setLetter(char letter) {
        this.letter = letter;
    }

    @Override
    public String toString() {

        // Prints only the clue index and the letter plus a trailing space: clue 5 with letter A
        // gives 5,A followed by a space.
        return getClueIndex() + "," + getLetter() + " ";

    }

}
