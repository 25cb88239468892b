/*
 * Iterates over any Java array, primitive arrays included, through reflection, boxing each element
 * as an Object. The constructor rejects non-arrays, and next() reads one element by index per
 * call.
 */
package app.reflect;

import java.lang.reflect.Array;
import java.util.Iterator;

public class ArrayIterator
implements Iterator<Object> {
    private final Object array;
    private int position = 0;

    public ArrayIterator(Object array) {
        // A null argument fails here with NullPointerException from getClass().
        if (!array.getClass().isArray()) {
            throw new IllegalArgumentException("not an array");
        }
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return this.position < Array.getLength(this.array);
    }

    @Override
    public Object next() {
        // Calling next() past the end makes Array.get throw ArrayIndexOutOfBoundsException.
        return Array.get(this.array, this.position++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("cannot remove items from an array");
    }
}
