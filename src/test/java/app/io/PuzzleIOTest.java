/*
 * Round-trips crossword data through PuzzleIO's save and read. Files are written to a JUnit
 * temporary folder and read back from memory. One test works out both stored checksums from the
 * raw bytes with its own copy of the sum, so a wrong sum shows even if the reader makes the same
 * error. The other tests check that every cut-short file and a non-puzzle file throw IOException,
 * and that a clue list shorter than the grid's word count loads with null for the last word.
 */
package app.io;

import app.grid.CellState;
import app.grid.CrosswordData;
import app.grid.CrosswordTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class PuzzleIOTest {
    @TempDir
    File dir;

    private byte[] saved(CrosswordData data) throws IOException {
        File file = new File(dir, "p.puz");
        PuzzleIO.save(data, file);
        return Files.readAllBytes(file.toPath());
    }

    private static CrosswordData read(byte[] bytes) throws IOException {
        return PuzzleIO.read(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    // The format's checksum over bytes[from..to), recomputed here independently of PuzzleIO.
    private static int checksum(byte[] bytes, int from, int to, int c) {
        // Each step rotates the 16-bit sum right by one bit, adds the unsigned byte and masks back
        // to 16 bits. For example, from c = 1 and byte 0x41, (0 | 0x8000) + 0x41 gives 0x8041.
        // Passing the result in as c chains the sum across ranges.
        for (int i = from; i < to; i++) {
            c = (((c >> 1) | (c & 1) << 15) + (bytes[i] & 0xFF)) & 0xFFFF;
        }
        return c;
    }

    private static int u16(byte[] bytes, int offset) {
        // Little-endian: bytes 0x34 then 0x12 read as 0x1234.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    @Test
    void savedPuzzleReadsBackWithValidChecksums() throws IOException {
        CrosswordData data = CrosswordTest.sample();
        // Two pencil marks give the entry grid letters to carry, not just blanks; null cells are
        // skipped in the comparison below.
        data.getCells()[0][0].setPencilMark('A');
        data.getCells()[1][2].setPencilMark('X');
        byte[] bytes = saved(data);
        CrosswordData back = read(bytes);
        assertEquals(data.toString(), back.toString());
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                CellState cell = data.getCells()[row][col];
                if (cell != null) {
                    assertEquals(cell.getPencilMark(), back.getCells()[row][col].getPencilMark());
                    assertEquals(cell.getClueIndex(), back.getCells()[row][col].getClueIndex());
                }
            }
        }
        assertArrayEquals(data.getClues(), back.getClues());
        assertArrayEquals(data.getAcrossClues(), back.getAcrossClues());
        assertArrayEquals(data.getDownNumbers(), back.getDownNumbers());
        assertEquals(Arrays.asList("Sample", "Author", "Copyright", "Notes"),
                Arrays.asList(back.getTitle(), back.getAuthor(), back.getCopyright(), back.getNotes()));

        // CIB checksum, then the overall one: CIB, both grids, the texts with their NUL except
        // for the clues (strings 3 to 6).
        int c = checksum(bytes, 0x2C, 0x34, 0);
        // The sum over bytes 0x2C up to 0x34 must match the value stored at 0x0E, and it then
        // seeds the overall sum.
        assertEquals(c, u16(bytes, 0x0E));
        // The sample grid is 3 by 3, so its two grids take 2 * 9 bytes after 0x34.
        int pos = 0x34 + 2 * 9;
        c = checksum(bytes, 0x34, pos, c);
        // end scans to each string's NUL and pos steps past it, so the walk relies on the file
        // ending right after a NUL; k counts strings from 0.
        for (int k = 0, end; pos < bytes.length; k++, pos = end + 1) {
            for (end = pos; bytes[end] != 0; end++) {
            }
            c = checksum(bytes, pos, k >= 3 && k < 7 ? end : end + 1, c);
        }
        // The overall sum is stored at offset 0.
        assertEquals(c, u16(bytes, 0x00));
    }

    @Test
    void truncatedOrForeignFilesAreRejected() throws IOException {
        byte[] bytes = saved(CrosswordTest.sample());
        // Every proper prefix, from the empty file up to one byte short, must throw rather than
        // return partial data.
        for (int length = 0; length < bytes.length; length++) {
            byte[] cut = Arrays.copyOf(bytes, length);
            assertThrows(IOException.class, () -> read(cut));
        }
        // The text is padded with zero bytes to 200, longer than the 0x34-byte header range summed
        // above, so a rejection must come from the content and not from the length.
        byte[] foreign = Arrays.copyOf("<html><body>no puzzle</body></html>".getBytes("ISO-8859-1"), 200);
        assertThrows(IOException.class, () -> read(foreign));
    }

    @Test
    void aFileWithAClueMissingLoadsWithThatClueNull() throws IOException {
        // Three clues for a grid with four words.
        CrosswordData shortClues = new CrosswordData(CrosswordTest.sample().getCells(), "t", "a", "c",
                new String[]{"a1", "d1", "d2"}, "");
        CrosswordData back = read(saved(shortClues));
        // Clues are assigned in number order 1A, 1D, 2D, 3A, so a1, d1 and d2 fill the first three
        // and 3A reads back null.
        assertArrayEquals(new String[]{"a1", null}, back.getAcrossClues());
        assertArrayEquals(new String[]{"d1", "d2"}, back.getDownClues());
    }
}
