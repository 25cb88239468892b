// Stand-in for the CC component bus library (com.billy.android:cc, package com.billy.cc.core.component),
// which Maven Central does not serve. A component registered with CC.registerComponent receives the
// calls made to its name.
package com.billy.cc.core.component;

public interface IComponent {

    /**
     * The name callers pass to CC.obtainBuilder to reach this component.
     */
    String getName();

    /**
     * Handles one call. The component replies through CC.sendCCResult(cc.getCallId(), result).
     * Returns true when the reply may come later (after onCall has returned), false when it was
     * sent before returning.
     */
    boolean onCall(CC cc);
}
