/*
 * Thread subclass that applies a shared default context class loader to each new thread it
 * creates. It also gives threads with no stated stack size a fixed default size on Windows. Every
 * constructor calls the same helper after the superclass constructor, so all of them behave alike.
 */
package com.dorritix;

import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

public class ContextThread extends Thread
{
    public static ClassLoader defaultContextClassLoader = null;
    public static long defaultStackSize = 128 * 1024;

    public ContextThread()
    {
        super();
        applyContextClassLoader();
    }

    public ContextThread(Runnable target)
    {
        super(target);
        applyContextClassLoader();
    }

    public ContextThread(Runnable target, String name)
    {
        super(target, name);
        applyContextClassLoader();
    }

    public ContextThread(ThreadGroup group, Runnable target, String name, long stacksize)
    {
        // A stack size of 0 means no preference. On Windows it becomes defaultStackSize (128 *
        // 1024 = 131072 bytes); on other systems 0 is passed through unchanged.
        super(group, target, name, stacksize == 0 && SystemUtils.isWindowsOs() ? defaultStackSize : stacksize);
        applyContextClassLoader();
    }

    private void applyContextClassLoader()
    {
        try
        {
            // The loader is left as it is when SystemUtils.restricted is set, when no default
            // loader has been assigned, or when the thread already uses that loader. Any failure,
            // such as a SecurityException from setContextClassLoader, is logged and not thrown.
            if(!SystemUtils.restricted && defaultContextClassLoader != null && defaultContextClassLoader != getContextClassLoader())
                setContextClassLoader(defaultContextClassLoader);
        }
        catch (Throwable t)
        {
            UVCLogger.log(UVCLogger.ERROR_LEVEL, t.toString());
        }
    }
}
