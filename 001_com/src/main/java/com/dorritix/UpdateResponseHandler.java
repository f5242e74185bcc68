/*
 * Acts on the answer to update-related option dialogs: the code passed to onChoice selects the
 * action and iid is the button chosen. CODE_OPEN_URL opens the stored URL on Yes,
 * CODE_DOWNLOAD_MEDIA opens a fixed download page on Yes, and CODE_RESTART restarts the
 * application on Yes or CODE_RESTART_ALT. On macOS a restart only requests exit; elsewhere it
 * launches the executable with -restart, plus -thumbdrive when the WebDev.thumbdrive system
 * property is set, and then requests exit.
 */
package com.dorritix;

import com.dorritix.ui.SelectionListener;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.Utils;

import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

class UpdateResponseHandler implements SelectionListener {

    static final int CODE_RESTART = 0;
    static final int CODE_DOWNLOAD_MEDIA = 1;
    static final int CODE_OPEN_URL = 2;
    static final int CODE_RESTART_ALT = 100;
    /**
     * Set only by the two-argument constructor, so CODE_OPEN_URL needs that constructor; the
     * one-argument form leaves it null.
     */
    private URL url;
    final WebDev owner;

    UpdateResponseHandler(WebDev owner, URL url) {
        this.owner = owner;
        this.url = url;
    }

    UpdateResponseHandler(WebDev owner) {
        this.owner = owner;
    }

    @Override
    public void onChoice(int code, int iid) {
        if (code == CODE_OPEN_URL) {
            if (iid == JOptionPane.YES_OPTION) {
                owner.mainFrame.openUrl(url);
            }
        }
        else if (code == CODE_DOWNLOAD_MEDIA) {
            if (iid == JOptionPane.YES_OPTION) {
                // Open page in browser
                try {
                    // Any failure to open the page is ignored.
                    owner.mainFrame.showDocument(new URL("http://java.sun.com/products/java-media/jmf/2.1.1/download.html"), null); //$NON-NLS-1$ //NON-NLS
                }
                catch (Throwable t) {
                    // Ignore
                }
            }
        }
        else if (code == CODE_RESTART) {
            // Restart UVC
            if (iid == JOptionPane.YES_OPTION || iid == CODE_RESTART_ALT) {
                // A thumbdrive version is re-launched with the thumbdrive flag
                if (SystemUtils.isMacOs()) {
                    owner.requestExit();
                }
                else {
                    // If building the path or launching the process fails, the exception is
                    // ignored and exit is still requested.
                    try {
                        String exeInvoke;
                        if (SystemUtils.isWindowsOs()) {    // windows
                            exeInvoke = Utils.getSiblingPath("UVC.exe"); //NON-NLS
                        }
                        else {  // osx, linux
                            // Resolves UVC against the working directory and keeps its parent; for
                            // working directory /opt/app this gives /opt/app, which becomes
                            // /opt/app/UVC.
                            exeInvoke = new File((new File("UVC").getAbsolutePath())).getParent(); //NON-NLS
                            // A root parent such as / already ends in the separator, so none is
                            // added twice.
                            if (exeInvoke.charAt(exeInvoke.length() - 1) != File.separatorChar) {
                                exeInvoke = exeInvoke + File.separatorChar;
                            }
                            exeInvoke = exeInvoke + "UVC"; //NON-NLS
                        }
                        if (System.getProperty("WebDev.thumbdrive") != null) {   //$NON-NLS-1$
                            Runtime.getRuntime().exec(new String[]{exeInvoke, "-thumbdrive", "-restart"}); //$NON-NLS-1$    //NON-NLS-2$ //NON-NLS
                        }
                        else {
                            Runtime.getRuntime().exec(new String[]{exeInvoke, "-restart"}); //NON-NLS
                        }
                    }
                    catch (Throwable t) {
                        // Ignore
                    }
                    owner.requestExit();
                }
            }
        }
    }
}
