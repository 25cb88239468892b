/*
 * Logs a debug line when an instance is created and an error-level line when the garbage collector
 * finalizes it. Both lines carry the given name and the object's toString, so a name with a
 * creation line but no matching destroy line points to an instance not yet collected.
 */
package com.melnotia.maimai.base;

import com.melnotia.log.Logger;

public class MemoryLeakTracker {

    private static final String TAG = "ou.Master.MenoryLeakObserver";

    private String mInstanceName;

    public MemoryLeakTracker(String name) {
        this.mInstanceName = name;
        Logger.tag(TAG).d("MenoryLeakObserver new instance@ "+name+" "+ toString());
    }

    @Override
    protected void finalize() throws Throwable {
        // Logging failures are swallowed so super.finalize always runs.
        try {
            Logger.tag(TAG).error("MenoryLeakObserver destroy instance@ "+mInstanceName+" "+ toString());

        } catch (Exception e){

        } finally {
            super.finalize();
        }
    }
}
