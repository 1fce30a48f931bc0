package app.crossword;

/**
 * Array sizes for SparseObjectMap: the smallest power of two, at least 4, that holds the need.
 */
public abstract class CapacityHelper {

	public static int idealSize( int need ) {
		int size = 4;
		while( size < need ) {
			size <<= 1;
		}
		return size;
	}
}
