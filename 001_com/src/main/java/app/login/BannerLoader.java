/*
 * Loads banner items for InfoBarPanel from a downloaded properties file and rotates which one the
 * panel shows. run advances the panel's counters and, on its first call and every 61st call after
 * that, downloads and parses the file into panel.items. runSwingUpdate then uses panel.count,
 * elapsed and currentIndex to pick a random item once the current one's delay has passed. Both
 * methods do nothing while the window is hidden, and all shared state lives in package fields of
 * the one panel.
 */
package app.login;

import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.UVCLogger;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

class BannerLoader implements SwingUpdateTask
{
    final Window window;
    final String url;
    final InfoBarPanel panel;

    BannerLoader(InfoBarPanel panel, Window window, String url)
    {
        this.panel = panel;
        this.window = window;
        this.url = url;
    }

    @Override
    public void run()
    {
        if (!window.isVisible())
        {
            return;
        }

        // Both counters count runs of this task, not clock time: tickCount cycles up to 60 and
        // wraps to 0, and elapsed is compared with an item's delay in runSwingUpdate.
        panel.tickCount++;
        panel.elapsed++;

        // Resetting after 60 makes the load below happen on runs 1, 62, 123 and so on, because
        // tickCount returns to 1 one run after being set to 0.
        if (panel.tickCount > 60)
        {
            panel.tickCount = 0;
        }

        try
        {
            // load
            if (panel.tickCount == 1)
            {
                File tempFile = FileUtils.downloadFile(new URL(url), null, null, null);

                PreferenceProperties properties = new PreferenceProperties();
                try (FileInputStream fis = new FileInputStream(tempFile))
                {
                    properties.load(fis);
                }
                // The Settings section gives the item count, and a missing count yields 0 and an
                // empty items array; each item then lives in its own section named InfoBarItem0,
                // InfoBarItem1 and so on.
                panel.count = properties.getInt("Settings", "InfoBarCount", 0);
                panel.path = properties.getString("Settings", "Path");

                panel.items = new InfoBarItem[panel.count];
                for (int i = 0; i < panel.count; i++)
                {
                    String section = "InfoBarItem" + Integer.toString(i);
                    String toolTip = properties.getString(section, "toolTip");
                    // This local url shadows the field url for the rest of the loop body.
                    String url = properties.getString(section, "actionUrl");
                    // Only the mini tooltip and mini action URL fall back to the full-size values;
                    // the mini bitmap URLs have no fallback.
                    String toolTipMini = properties.getString(section, "toolTipMini", toolTip);
                    String urlMini = properties.getString(section, "actionUrlMini", url);
                    String disabled = properties.getString(section, "bitmapUrl1");
                    String pressed = properties.getString(section, "bitmapUrl2");
                    String enabled = properties.getString(section, "bitmapUrl3");
                    String disabledMini = properties.getString(section, "bitmapUrlMini1");
                    String pressedMini = properties.getString(section, "bitmapUrlMini2");
                    String enabledMini = properties.getString(section, "bitmapUrlMini3");
                    // The delay is counted in runs of this task, so 5 means the item stays until
                    // elapsed reaches 5.
                    int delay = properties.getInt(section, "delay", 5);

                    panel.items[i] = new InfoBarItem(panel, toolTip, url, toolTipMini, urlMini, disabled, pressed, enabled,
                                                     disabledMini, pressedMini, enabledMini, delay);
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure, including download or parse errors, is logged here and not rethrown;
            // the next load attempt comes on the next tick where tickCount is 1.
            UVCLogger.logException(e, "InitializeBanner: ", true);
        }
    }

    @Override
    public void runSwingUpdate()
    {
        if (!window.isVisible())
        {
            return;
        }

        //...now the GUI part
        if (panel.count > 0)
        {
            //...if no item is shown yet or the current item's delay has elapsed
            if ((panel.currentIndex == -1) || (panel.currentIndex >= panel.items.length)
                || (panel.items[panel.currentIndex].delay <= panel.elapsed))
            {
                // Example: with delay 5 the item changes once elapsed reaches 5, and elapsed
                // restarts at 0. The index test also catches a reload that left fewer items than
                // the old index.
                panel.elapsed = 0;
                //...randomly pick the index of a banner/link to display
                panel.currentIndex = InfoBarPanel.random.nextInt(panel.count);
                panel.refreshButton();
            }
        }

        // The info button takes the status panel's place only once at least one item exists.
        panel.showInfoButton(panel.count > 0);
    }
}
