// Stand-in for Apple eIO (com.apple.eio): not available on other systems; the project reaches it only on macOS.
// Only the members the project calls.
package com.apple.eio;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/** Opens files and URLs with the program the desktop gives them. */
public class FileManager {

    public static void openURL(String url) throws IOException {
        if (url.contains("://") || url.startsWith("mailto:"))
            Desktop.getDesktop().browse(URI.create(url));
        else
            Desktop.getDesktop().open(new File(url));
    }
}
