package com.dorritix.ui.imaging;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 *  This class can be used to assist in debugging threading errors.
 *  It reports updates to components made from a non-EDT thread,
 *  either always or only after the component is showing.
 *  Updates coming from repaint() are not reported.
 */
public
class EdtRepaintChecker extends RepaintManager
{
    /**
     * Controls whether the check is done for all access to the component
     * or just after the component is valid/visible
     */
    private boolean checkEnabled = true;

    public
    EdtRepaintChecker()
    {
    }


/*  Provide ability to turn check on/off programatically
 */
    /**
     * Is the check for EDT access enabled?
     *
     * @return true - EDT check made all the time,
     *         false - EDT is used only after component is visible
     */
    public boolean isCheckEnabled()
    {
        return checkEnabled;
    }

    /**
     * Change the status of the check to be done it is done for all updates
     * or only for visible components
     *
     * @param isEnabled - true for EDT check all the time,
     *                    false for EDT check after components are visible
     */
    public void setCheckEnabled( boolean isEnabled )
    {
        checkEnabled = isEnabled;
    }


    /**
     * Check that each component that needs repainting is
     * being called from the EDT
     *
     * @param c - the component to check
     */
    public synchronized void addInvalidComponent(JComponent c)
    {
        checkThread( c );
        super.addInvalidComponent( c );
    }

    /**
     * Check that the request to dirty a region is
     * being called from the EDT
     *
     * @param c - the component to check
     */
    public void addDirtyRegion( JComponent c, int a, int b, int d, int e )
    {
        checkThread( c );
        super.addDirtyRegion( c, a, b, d, e );
    }


    /**
     * Print a stack trace when the EDT is not used,
     * but don't report it if we are calling repaint() 
     *
     * @param component - the component to check
     */
    private void checkThread( JComponent component )
    {
        // Off the EDT, report always when checking is enabled, otherwise only once the component
        // is showing.
        if (! SwingUtilities.isEventDispatchThread()
            &&  (checkEnabled || component.isShowing()) )
        {
            // Created only for its stack trace; it is never thrown.
            Exception exception = new Exception();
            boolean error = false;
            boolean rootHelp = false;
            StackTraceElement[] stackTrace = exception.getStackTrace();

            //  Detect swing, but exclude reporting for repaint

            for (int i = 0; i < stackTrace.length; i++)
            {
                StackTraceElement element = stackTrace[i];
                // A frame for a method named repaint anywhere on the stack suppresses the report,
                // because repaint() may be called from any thread.
                if (rootHelp && element.getClassName().startsWith("javax.swing."))
                    error = true;

                if ("repaint".equals(element.getMethodName()))
                    rootHelp = true;
            }

            if (rootHelp)
                return;

            exception.printStackTrace();
        }
    }
}
