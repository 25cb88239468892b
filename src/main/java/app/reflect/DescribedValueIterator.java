/*
 * Adapts an iterator of plain values into an iterator of Hamcrest SelfDescribing objects. Each
 * element is wrapped in a new DescribedValue only when next() is called, while hasNext and remove
 * go straight to the wrapped iterator.
 */
package app.reflect;

import org.hamcrest.SelfDescribing;

import java.util.Iterator;

public class DescribedValueIterator<T> implements Iterator<SelfDescribing> {
    private Iterator<T> iterator;

    public DescribedValueIterator(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public SelfDescribing next() {
        return new DescribedValue<T>(this.iterator.next());
    }

    @Override
    public void remove() {
        this.iterator.remove();
    }
}
