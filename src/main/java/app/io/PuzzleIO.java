/*
 * Converts between the .puz byte layout and CrosswordData. read checks the magic bytes, takes the
 * size and clue count from the header, reads both grids and the strings, then builds the cell grid
 * and runs prepareLayout so the clue numbers are ready. save does the reverse. It fills the header
 * fields first, then computes the checksums over the same bytes it writes, and buffers the whole
 * file in memory before opening the target file.
 */
package app.io;

import app.grid.CellState;
import app.grid.CrosswordData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads and writes puzzles in the Across Lite .puz layout: a 0x34-byte little-endian header, the
 * solution grid, the player grid, then NUL-terminated ISO-8859-1 strings (title, author,
 * copyright, the clues, notes). Sections after the notes are ignored.
 */
public class PuzzleIO {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final int HEADER_SIZE = 0x34;
    private static final byte[] MAGIC = "ACROSS&DOWN\0".getBytes(LATIN1);

    public static CrosswordData read(DataInputStream in) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        in.readFully(header);
        // The magic is twelve bytes, its trailing NUL included, at offsets 0x02 to 0x0D.
        if (!Arrays.equals(Arrays.copyOfRange(header, 0x02, 0x0E), MAGIC)) {
            throw new IOException("not a puzzle file");
        }
        // Width and height are single unsigned bytes, so 0 to 255, while the clue count is a
        // 16-bit value.
        int width = header[0x2C] & 0xFF;
        int height = header[0x2D] & 0xFF;
        int clueCount = u16(header, 0x2E);
        byte[] solution = new byte[width * height];
        byte[] entries = new byte[width * height];
        in.readFully(solution);
        in.readFully(entries);
        String title = readString(in);
        String author = readString(in);
        String copyright = readString(in);
        String[] clues = new String[clueCount];
        for (int i = 0; i < clueCount; i++) {
            clues[i] = readString(in);
        }
        String notes = readString(in);

        CellState[][] cells = new CellState[height][width];
        // Index i maps to row i / width, col i % width; with width 15, i = 17 is row 1, col 2.
        for (int i = 0; i < solution.length; i++) {
            // A '.' in the solution is a block and stays null; a '-' entry becomes a space, which
            // the model treats as empty.
            if (solution[i] != '.') {
                CellState cell = new CellState();
                cell.setLetter((char) (solution[i] & 0xFF));
                cell.setPencilMark(entries[i] == '-' ? ' ' : (char) (entries[i] & 0xFF));
                cells[i / width][i % width] = cell;
            }
        }
        CrosswordData data = new CrosswordData(cells, title, author, copyright, clues, notes);
        data.prepareLayout();
        return data;
    }

    /**
     * Writes the puzzle with the player's entries and every checksum.
     */
    public static void save(CrosswordData data, File file) throws IOException {
        int width = data.getWidth();
        int height = data.getHeight();
        byte[] solution = new byte[width * height];
        byte[] entries = new byte[width * height];
        for (int i = 0; i < solution.length; i++) {
            CellState cell = data.getCells()[i / width][i % width];
            solution[i] = (byte) (cell == null ? '.' : cell.getLetter());
            // The byte cast keeps the low 8 bits of each char; blocks are '.' in both grids and
            // empty entries are '-'.
            entries[i] = (byte) (cell == null ? '.' : cell.getPencilMark() == ' ' ? '-' : cell.getPencilMark());
        }
        byte[] header = new byte[HEADER_SIZE];
        System.arraycopy(MAGIC, 0, header, 0x02, MAGIC.length);
        // writeChecksums reads this version back to decide whether notes count, so it must be
        // written first.
        System.arraycopy("1.3\0".getBytes(LATIN1), 0, header, 0x18, 4);
        header[0x2C] = (byte) width;
        header[0x2D] = (byte) height;
        putU16(header, 0x2E, data.getClues().length);
        putU16(header, 0x30, 1);
        // The CIB checksum covers header bytes 0x2C to 0x33, so width, height and the counts must
        // already be in place.
        writeChecksums(header, solution, entries, data);

        // Building everything in memory means the file is opened only once all bytes exist.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        out.write(solution);
        out.write(entries);
        writeString(out, data.getTitle());
        writeString(out, data.getAuthor());
        writeString(out, data.getCopyright());
        for (String clue : data.getClues()) {
            writeString(out, clue);
        }
        writeString(out, data.getNotes());
        FileOutputStream fileOut = new FileOutputStream(file);
        try {
            out.writeTo(fileOut);
        } finally {
            fileOut.close();
        }
    }

    // Fills the overall (0x00), CIB (0x0E) and masked (0x10-0x17) checksums of the header.
    private static void writeChecksums(byte[] header, byte[] solution, byte[] entries, CrosswordData data) {
        int cib = checksum(header, 0x2C, 8, 0);
        int sol = checksum(solution, 0, solution.length, 0);
        int grid = checksum(entries, 0, entries.length, 0);
        // The version is compared as text; with "1.3" written by save this is true, so the notes
        // always count.
        boolean withNotes = new String(header, 0x18, 3, LATIN1).compareTo("1.3") >= 0;
        int text = textChecksum(data, withNotes, 0);
        // The overall sum is one chain: seeded with CIB, then solution, then entries, then the
        // text.
        int overall = textChecksum(data, withNotes, checksum(entries, 0, entries.length,
                checksum(solution, 0, solution.length, cib)));
        putU16(header, 0x00, overall);
        putU16(header, 0x0E, cib);
        int[] parts = {cib, sol, grid, text};
        byte[] mask = "ICHEATED".getBytes(LATIN1);
        // Each 16-bit part is split: the low byte XOR mask[i] goes to 0x10+i, the high byte XOR
        // mask[4+i] to 0x14+i; for cib 0x1234, 0x10 gets mask[0]^0x34 and 0x14 gets mask[4]^0x12.
        for (int i = 0; i < 4; i++) {
            header[0x10 + i] = (byte) (mask[i] ^ parts[i]);
            header[0x14 + i] = (byte) (mask[4 + i] ^ (parts[i] >> 8));
        }
    }

    // Title, author, copyright and notes count with their NUL when not empty; clues without it.
    private static int textChecksum(CrosswordData data, boolean withNotes, int c) {
        c = stringChecksum(data.getTitle(), true, c);
        c = stringChecksum(data.getAuthor(), true, c);
        c = stringChecksum(data.getCopyright(), true, c);
        for (String clue : data.getClues()) {
            c = stringChecksum(clue, false, c);
        }
        return withNotes ? stringChecksum(data.getNotes(), true, c) : c;
    }

    private static int stringChecksum(String s, boolean withNul, int c) {
        // An empty string adds nothing, not even its NUL.
        if (s.isEmpty()) return c;
        byte[] bytes = (withNul ? s + "\0" : s).getBytes(LATIN1);
        return checksum(bytes, 0, bytes.length, c);
    }

    // The format's 16-bit checksum: rotate right by one, then add the next byte.
    private static int checksum(byte[] bytes, int offset, int length, int c) {
        for (int i = offset; i < offset + length; i++) {
            // For c = 1 and byte 0x41, the rotate gives 0x8000 and the sum 0x8041.
            c = ((c >> 1) | ((c & 1) << 15)) + (bytes[i] & 0xFF);
            c &= 0xFFFF;
        }
        return c;
    }

    private static String readString(DataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        // Reads up to the NUL, which is dropped; -1 means the stream ended inside a string.
        while ((b = in.read()) != 0) {
            if (b < 0) throw new EOFException();
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), LATIN1);
    }

    private static void writeString(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(LATIN1));
        out.write(0);
    }

    private static int u16(byte[] b, int offset) {
        // Little-endian: bytes 0x4E, 0x01 give 0x014E, which is 334.
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    private static void putU16(byte[] b, int offset, int value) {
        // Only the low 16 bits are stored; higher bits of value are dropped.
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }
}
