package app.crossword;

/**
 * Int-keyed map kept as two parallel arrays sorted by key and searched by binary search. Slots
 * holding DELETED count as absent and are squeezed out by compact, so mSize may include them.
 */
public class SparseObjectMap {
	private static final Object DELETED = new Object();
	private boolean garbage = false;
	private int[] mKeys;
	private Object[] mValues;
	private int mSize;

	/**
	 * Creates a new map containing no mappings.
	 */
	public SparseObjectMap() {
		this(10);
	}

	/**
	 * Returns the index of value within array[offset, offset+size), or the bitwise complement of
	 * its insertion point when absent, which is always negative.
	 */
	private static int binarySearch(int[] array, int offset, int size, int value) {
        int lo = offset - 1;
        int hi = offset + size;

        while( hi - lo > 1 ) {
            int mid = ( hi + lo ) / 2;
            if( array[mid] < value ) {
                lo = mid;
            } else {
                hi = mid;
            }
        }

        if( hi == offset + size )
            return ~( offset + size ); // not found; would be inserted at the end
        else if( array[hi] == value )
            return hi; // found
        else
            return ~hi; // not found; would be inserted at position 'hi'
	}

	/**
	 * Slides live entries down in order, keeping keys sorted, and shrinks mSize to the live count.
	 */
	private void compact() {
		final int n = mSize;
		final int[] keys = mKeys;
		final Object[] values = mValues;

		int o = 0; // next free slot
		for( int i = 0; i < n; i++ ) {
			Object val = values[i];
			if( val != DELETED ) {
				if( i != o ) {
					// move it back to corresponding array slot
					keys[o] = keys[i];
					values[o] = val;
				}
				o++;
			}
		}
		garbage = false;
		mSize = o;
	}

	public Object get( int key ) {
		return get( key, null );
	}

	public Object get( int key, Object valueIfKeyNotFound ) {
		int i = binarySearch( mKeys, 0, mSize, key );

		if( i < 0 || mValues[i] == DELETED ) {
			return valueIfKeyNotFound;
		} else {
			return mValues[i];
		}
	}

	public void put( int key, Object value ) {
		int i = binarySearch( mKeys, 0, mSize, key );

		if( i >= 0 ) {
			mValues[i] = value;
		} else {
			i = ~i;

			// Reuses a deleted slot sitting exactly at the insertion point, which keeps keys
			// sorted without shifting.
			if( i < mSize && mValues[i] == DELETED ) {
				mKeys[i] = key;
				mValues[i] = value;
				return;
			}

			// Compacting first may free room and avoid growing the arrays.
			if( garbage && mSize >= mKeys.length ) {
				compact();

				// Search again because indices may have changed.
				i = ~binarySearch( mKeys, 0, mSize, key );
			}

			if( mSize >= mKeys.length ) {
				int n = CapacityHelper.idealSize( mSize + 1 );

				int[] nkeys = new int[n];
				final Object[] nvalues = new Object[n];

				System.arraycopy( mKeys, 0, nkeys, 0, mKeys.length );
				System.arraycopy( mValues, 0, nvalues, 0, mValues.length );

				mKeys = nkeys;
				mValues = nvalues;
			}

			// Shifts the tail right by one slot to open position i.
			if( mSize - i != 0 ) {
				System.arraycopy( mKeys, i, mKeys, i + 1, mSize - i );
				System.arraycopy( mValues, i, mValues, i + 1, mSize - i );
			}

			mKeys[i] = key;
			mValues[i] = value;
			mSize++;
		}
	}

	/**
	 * Creates a new map containing no mappings that will not require any additional memory allocation to store
	 * the specified number of mappings.
	 */
	public SparseObjectMap( int initialCapacity ) {
		initialCapacity = CapacityHelper.idealSize( initialCapacity );

		mKeys = new int[initialCapacity];
		mValues = new Object[initialCapacity];
		mSize = 0;
	}

}
