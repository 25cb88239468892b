// Stand-in for AndroidAutoSize (JessYanCoding, me.jessyan.autosize): internal.CancelAdapt.
package me.jessyan.autosize.internal;

/** Marks an activity or fragment that keeps the system density (no AutoSize adaptation). */
public interface CancelAdapt {
}
