/*
 * Wraps one value so it can be passed where Hamcrest expects a SelfDescribing, rendering it
 * through Description.appendValue.
 */
package app.reflect;

import org.hamcrest.Description;
import org.hamcrest.SelfDescribing;

public class DescribedValue<T> implements SelfDescribing {
    private T value;

    public DescribedValue(T value) {
        this.value = value;
    }

    @Override
    public void describeTo(Description description) {
        description.appendValue(this.value);
    }
}
