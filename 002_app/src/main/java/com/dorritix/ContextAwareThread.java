/*
 * Thread subclass that, in every constructor, replaces its context class loader with a shared
 * static default when one is set. The four-argument constructor also swaps a requested stack size
 * of 0 for defaultStackSize on Windows.
 */
package com.dorritix;

import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

public class ContextAwareThread extends Thread {

    /**
     * Shared by every instance; while null, threads keep the loader they inherit.
     */
    public static ClassLoader defaultContextClassLoader = null;
    /**
     * 128 * 1024 = 131072 bytes.
     */
    public static long defaultStackSize = 128 * 1024;

    public ContextAwareThread() {
        super();
        applyContextClassLoader();
    }

    public ContextAwareThread(Runnable target) {
        super(target);
        applyContextClassLoader();
    }

    public ContextAwareThread(Runnable target, String name) {
        super(target, name);
        applyContextClassLoader();
    }

    public ContextAwareThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        // Example: stackSize 0 on Windows passes 131072; on other systems 0 is passed through,
        // leaving the size to the JVM.
        super(group, target, name, stackSize==0&&SystemUtils.isWindowsOs()?defaultStackSize:stackSize);
        applyContextClassLoader();
    }
    
    private void applyContextClassLoader() {
        
        try {
            // Skips the swap when xpStyleDisabled is set, when no default exists, or when the
            // loader already matches.
            if (SystemUtils.xpStyleDisabled || defaultContextClassLoader == null || defaultContextClassLoader == this.getContextClassLoader())
                return;
            this.setContextClassLoader(defaultContextClassLoader);
        }
        catch (Throwable t) {
            // A failure is logged and construction still completes.
            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, t.toString()); 
        }
    }
}
