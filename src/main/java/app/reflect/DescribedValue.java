package app.reflect;

import app.describing.Describable;
import app.describing.DescriptionBuilder;

/**
 * Wraps a single value so it is described as an appended value.
 */
public class DescribedValue<T> implements Describable {
    private T value;

    public DescribedValue(T value) {
        this.value = value;
    }

    @Override
    public void describeTo(DescriptionBuilder description) {
        description.appendValue(this.value);
    }
}
