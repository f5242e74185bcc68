/*
 * Runs as a repeating task in two steps that share counters and banner data through the owning
 * panel. run() counts ticks and, once per cycle, downloads a properties file and rebuilds the
 * panel's banner list. runSwingUpdate() then picks a random item once the current item's delay has
 * passed, and shows or hides the banner button. Both steps return at once while the window is
 * hidden, so no ticks build up in that time.
 */
package app.login;

import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.UVCLogger;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

/**
 * Periodic task that reloads the banner settings and rotates the banner item shown on the InfoBarPanel.
 */
class BannerLoader implements SwingTask {

	final Window window;
	final String url;
	final InfoBarPanel owner;

	BannerLoader(InfoBarPanel owner, Window window, String url){
		this.owner = owner;
		this.window = window;
		this.url = url;
	}
	
	public void run() {
		if ( !window.isVisible() ) {
			return;
		}
		
		// Both counters live on the panel: refreshTicks paces the reload, and elapsedTicks is the
		// age of the shown item, reset by runSwingUpdate.
		owner.refreshTicks++ ;
		owner.elapsedTicks++ ;
		
		// Values run 1..60 and then wrap to 0, so the reload on value 1 happens on runs 1, 62, 123
		// and so on, once every 61 runs.
		if ( owner.refreshTicks > 60 )
		{
			owner.refreshTicks = 0 ;
		}
		try
		{
			// reload the banner settings once per cycle of the refresh ticks
			if ( owner.refreshTicks == 1 )
			{
				File tmpFile = com.dorritix.utils.FileUtils.downloadFile( new URL( url ), null, null, null ) ;

				PreferenceProperties properties = new PreferenceProperties();

				FileInputStream fis = new FileInputStream( tmpFile );
				properties.load( fis );
				fis.close( ) ;

				// Get Number of items in the info bar
				int count = 	properties.getIntProperty("Settings", "InfoBarCount", 0);
				owner.settingsPath = properties.getPrefixedProperty("Settings", "Path");
				BannerItem[] items = new BannerItem[count];

				for (int i = 0; i < count; i++)
				{
					// Sections are read by index, so a count of 3 reads InfoBarItem0, InfoBarItem1
					// and InfoBarItem2.
					String sectionName = "InfoBarItem" + Integer.toString(i);
					String toolTip = properties.getPrefixedProperty(sectionName,"toolTip");
					String actionUrl = properties.getPrefixedProperty(sectionName,"actionUrl");

					// If no mini tooltip or mini link is set, the normal value is used.
					String miniToolTip = properties.getPrefixedProperty(sectionName,"toolTipMini", toolTip);
					String miniActionUrl = properties.getPrefixedProperty(sectionName,"actionUrlMini", actionUrl);

					String iconUrl = properties.getPrefixedProperty(sectionName, "bitmapUrl1" );
					String rolloverIconUrl = properties.getPrefixedProperty(sectionName, "bitmapUrl2" );
					String pressedIconUrl = properties.getPrefixedProperty(sectionName, "bitmapUrl3" );

					String miniIconUrl = properties.getPrefixedProperty(sectionName ,"bitmapUrlMini1");
					String miniRolloverIconUrl = properties.getPrefixedProperty(sectionName,"bitmapUrlMini2" );
					String miniPressedIconUrl = properties.getPrefixedProperty(sectionName,"bitmapUrlMini3");

					// An item without a delay stays shown for 5 ticks.
					int delay = properties.getIntProperty(sectionName, "delay", 5);
					items[i] = new BannerItem(owner,toolTip, actionUrl, miniToolTip, miniActionUrl, iconUrl, rolloverIconUrl, pressedIconUrl, miniIconUrl, miniRolloverIconUrl, miniPressedIconUrl, delay);
				}
				// The new array is built in full before it is stored, so a failure part way
				// through keeps the previous items in place.
				owner.bannerItems = items;
				owner.bannerCount = count;
			}
		}
		catch ( Throwable e )
		{
			// Any failure in download, parse or build is only logged; the task keeps running on
			// later ticks.
			UVCLogger.logException( e, "InitializeBanner: ", true ) ;
		}
	}

	public void runSwingUpdate()
	{
		if ( !window.isVisible() )
		{
			return;
		}
		BannerItem[] items = owner.bannerItems;
		// Switch when items exist and there is no selection, when the index lies past a shorter
		// reloaded array, or when the item's delay has run out. For example, with selectedIndex 2
		// and delay 5, the switch happens on the run where elapsedTicks reaches 5. The random pick
		// may choose the same item again.
		if ( owner.bannerCount > 0 && items.length > 0 && (owner.selectedIndex == -1 || owner.selectedIndex >= items.length || items[owner.selectedIndex].delay <= owner.elapsedTicks ) )
		{
			// Process only items with actual valid banner settings information
			owner.elapsedTicks = 0;
			owner.selectedIndex = InfoBarPanel.random.nextInt( items.length );
			owner.updateInfoBarButton(); // set new bitmaps, url, etc.
		}
		// With no items the placeholder shows instead of the banner button.
		owner.setButtonVisible(owner.bannerCount > 0);
	}
}
