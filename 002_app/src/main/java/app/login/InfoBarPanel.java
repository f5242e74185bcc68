/*
 * Builds the info bar: a banner button that shares one grid cell with a placeholder panel, and a
 * quick links button that opens a popup, either on action or after a short hover. start()
 * schedules a BannerLoader, which writes bannerItems, bannerCount, selectedIndex and the tick
 * counters held here, then calls updateInfoBarButton() and setButtonVisible(). Mode 3 switches
 * tooltips, icons and links to their mini variants. Status SIGNEDOUT clears the banner icons until
 * another status is set.
 */
package app.login;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.GradientPanel2;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.UVCLogger;
import app.ui.EdgeFadePanel;
import app.ui.StatusPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Panel for the controls on the InfoBar: the rotating banner button and the quick links button.
 */
public class InfoBarPanel extends GradientPanel2 implements ActionListener
{
	// values for status
	private ImageIcon idleIcon ;
	private ImageIcon activeIcon ;
	private ImageIcon disconnectedIcon ;
	private AbstractApplication app ;

	// class for popup...
	private InfoBarPopup popupMenu ;
	// values for status
	private StatusBarInterface.Status status = StatusBarInterface. Status.BUSY ;
	// display mode, 3 when the infobar is shown in the mini app
	private int mode = 0 ;
	// for infobar
	int bannerCount = 0 ;
	String settingsPath ;
	// ticks for refreshing the info bar
	int refreshTicks = 0 ;
	// array of all banner items on the server
	BannerItem bannerItems[] ;

	/**
	 * This link is opened by the banner button when no item is selected or none was loaded.
	 */
	private String fallbackUrl ;
	// index of banner item currently shown
	int selectedIndex = - 1 ;
	// number of ticks since last banner update
	int elapsedTicks = 0 ;
	// random generator
	static Random random = new Random( ) ;
	// future to cancel
	private ScheduledFuture refreshFuture = null ;
	// hover timer to open the hover window
	private Timer hoverTimer = null ;

	// Component declarations
	private JButton infoButton ;
	JButton quickLinksButton ;
	private JPanel centerPanel ;
	private JPanel westPanel ;
	private JPanel northPanel ;
	private JPanel placeholderPanel ;
	/**
	 * Creates the panel; without menu content the quick links button is hidden.
	 */
	public InfoBarPanel( AbstractApplication app, EdgeFadePanel menuContent )
	{
		super( new Color( 255, 255, 255, 0 ), new Color( 255, 255, 255, 160 ), 0
				, 30, false, false ) ;
		initComponents( ) ;

		this.app = app ;

		quickLinksButton.setAction( ActionFactory.getOrCreate(
				"Resources/MainPackage/LocaleInfo", "Quick_Links", "QuickHelpAction", this ) ) ;
		quickLinksButton.setIcon( new ImageIcon( this.getClass( ).getResource( "/Icons/QuickLinksFull.gif" ) ) ) ;

		// prepare the icon button
		infoButton.addActionListener( this ) ;
		// prapare popup
		
		if ( menuContent != null )
		{
			// The popup and the bordered quick links button exist only when menu content is given;
			// otherwise the button is hidden.
			popupMenu = new InfoBarPopup( this, menuContent ) ;
			quickLinksButton.setBorderPainted( true ) ;
			quickLinksButton.setBorder( new GrayLineBorder( 1 ) ) ;
			setBorder( new com.dorritix.border.EdgeBorder( true, false, false, false, null ) ) ;
		}
		else
		{
			quickLinksButton.setVisible( false ) ;
		}
	}

	/**
	 * The button and the placeholder sit in the same grid cell, so exactly one is shown: the
	 * banner when show is true, the placeholder otherwise.
	 */
	void setButtonVisible( boolean show )
	{
		infoButton.setVisible( show ) ;
		placeholderPanel.setVisible( ! show ) ;
	}


	public void start( Window window, String url, String fallbackUrl )
	{
		this.fallbackUrl = fallbackUrl ;

		// Cancel any earlier schedule first, so repeated calls never leave two loaders updating
		// the same counters.
		if ( refreshFuture != null )
		{
			refreshFuture.cancel( true ) ;
			refreshFuture = null ;
		}

		// The banner stays hidden until a loader run finds at least one item.
		setButtonVisible( false ) ;

		// Users reported as GOLD1 get no loader, so their placeholder stays visible. Other users
		// get a timer with 90000 and 60000 passed as its two timing arguments.
		if ( ! app.getUserPreferenceData( ).isGoldUser( "GOLD1", false, null, null ) )
		{			
			refreshFuture = app.getThreadPool( ).scheduleTimer(
						new BannerLoader(this, window, url),
						1000 * 90,
						1000 * 60, true, true );
		}
	}

	/**
	 * This only stops the banner schedule; the button, the items and the selection keep their
	 * current state.
	 */
	public void updateOpaque()
	{
		if ( refreshFuture != null )
		{
			refreshFuture.cancel( true ) ;
			refreshFuture = null ;
		}
	}

	/**
	 * With no selection, the bundled server icons are shown, chosen by mode. Otherwise the
	 * selected item's tooltip and icon URLs are applied, using the mini fields in mode 3 and the
	 * normal fields in other modes. A failure such as a malformed URL is logged and leaves any
	 * icons already set in place.
	 */
	final void updateInfoBarButton( )
	{
		if ( selectedIndex == - 1 )
		{
			if ( mode == 3 )
			{
				infoButton.setIcon( new ImageIcon( this.getClass( ).getResource( "/Icons/Banner/UVCMiniAppServer.gif" ) ) ) ;
				infoButton.setRolloverIcon( new ImageIcon( this.getClass( ).getResource( "/Icons/Banner/UVCMiniAppServer_f2.gif" ) ) ) ;
				infoButton.setPressedIcon( new ImageIcon( this.getClass( ).getResource( "/Icons/Banner/UVCMiniAppServer_f2.gif" ) ) ) ;
			} else {
				infoButton.setIcon( new ImageIcon( this.getClass( ).getResource( "/Icons/Banner/UVCAppServer.gif" ) ) ) ;
				infoButton.setRolloverIcon( new ImageIcon( this.getClass( ).getResource( "/Icons/Banner/UVCAppServer_f2.gif" ) ) ) ;
				infoButton.setPressedIcon( new ImageIcon( this.getClass( ).getResource( "/Icons/Banner/UVCAppServer_f2.gif" ) ) ) ;
			}
		} else
		{
			try
			{
				if ( mode == 3 )
				{
					infoButton.setToolTipText( bannerItems[ selectedIndex ].miniTooltip ) ;
				} else
				{
					infoButton.setToolTipText( bannerItems[ selectedIndex ].tooltip ) ;
				}

				ImageIcon icon = null;

				// A missing URL leaves icon null, which clears the button's normal icon.
				if ( mode == 3 && bannerItems[ selectedIndex ].miniIconUrl != null )
				{
					icon = new ImageIcon(new URL( bannerItems[ selectedIndex ].miniIconUrl ) ) ;
				}
				else if ( mode != 3 && bannerItems[ selectedIndex ].iconUrl != null )
				{
					icon = new ImageIcon( new URL( bannerItems[ selectedIndex ].iconUrl ));
				}

				infoButton.setIcon( icon );

				// icon is not reset before this step, so without a pressed URL the pressed icon
				// reuses the normal icon just set, or null.
				if ( mode == 3 && bannerItems[ selectedIndex ].miniPressedIconUrl != null )
				{
					icon = new ImageIcon(new URL( bannerItems[ selectedIndex ].miniPressedIconUrl ) ) ;
				}
				else if ( mode != 3 && bannerItems[ selectedIndex ].pressedIconUrl != null )
				{
					icon = new ImageIcon( new URL( bannerItems[ selectedIndex ].pressedIconUrl ) ) ;
				}

				infoButton.setPressedIcon( icon );

				// Reset here so the rollover icon never inherits the normal or pressed image.
				icon = null ;
				if ( mode == 3 && bannerItems[ selectedIndex ].miniRolloverIconUrl != null )
				{
					icon = new ImageIcon(new URL( bannerItems[ selectedIndex ].miniRolloverIconUrl ) ) ;
				}
				else if ( mode != 3 && bannerItems[ selectedIndex ].rolloverIconUrl != null )
				{
					icon = new ImageIcon( new URL( bannerItems[ selectedIndex ].rolloverIconUrl ) ) ;
				}

				infoButton.setRolloverIcon( icon );
				// With no rollover image, rollover effects are turned off for the button.
				if (icon == null) {
					infoButton.setRolloverEnabled(false);
				}
			}
			catch ( Throwable e )
			{
				UVCLogger.logException( e, "updateInfoBarButton: ", true ) ;
			}
		}
	}

	/**
	 * Resolves the three status icons from their property keys, then applies the current status
	 * again.
	 */
	public void loadIcons(Properties prop, boolean isJar)
	{
		idleIcon = new ImageIcon( NetworkUtils.getResourceUrl(isJar, prop.getProperty("InfoBarIconIdle"), getClass() ) ) ;
		disconnectedIcon = new ImageIcon( NetworkUtils.getResourceUrl(isJar, prop.getProperty("InfoBarIconDisconnected"), getClass() ) ) ;
		activeIcon = new ImageIcon( NetworkUtils.getResourceUrl(isJar, prop.getProperty("InfoBarIconActive"), getClass() ) ) ;

		setStatus(status);
	}

	/**
	 * Mode 3 labels the quick links action with the Links key, and any other mode uses
	 * Quick_Links. Non-gold users also get the banner redrawn with the icons for the new mode.
	 */
	public void setMode( int mode )
	{
		this.mode = mode;
		if ( this.mode == 3 )
		{
			( ( ActionFactory ) quickLinksButton.getAction( ) ).setBundle(
					"Resources/MainPackage/LocaleInfo", "Links" );

		}
		else
		{
			( ( ActionFactory ) quickLinksButton.getAction( ) ).setBundle(
					"Resources/MainPackage/LocaleInfo", "Quick_Links" );
		}
		if ( ! app.getUserPreferenceData( ).isGoldUser( "GOLD1", false, null, null ) )
		{
			updateInfoBarButton( ) ;
		}
	}

	public StatusPanel getPlaceholderPanel()
	{
		return ( StatusPanel ) placeholderPanel;
	}

	/**
	 * The old status is checked before the new one is stored: leaving SIGNEDOUT redraws the
	 * banner, and entering it clears all three icons. For example, going from SIGNEDOUT to BUSY
	 * restores the banner icons. Setting SIGNEDOUT twice redraws the banner, then clears it again.
	 */
	public void setStatus(StatusBarInterface.Status status)
	{
		if ( this.status == StatusBarInterface.Status.SIGNEDOUT )
		{
			updateInfoBarButton( ) ;
		}

		if ( status == StatusBarInterface.Status.SIGNEDOUT )
		{
		    infoButton.setIcon( null );
			infoButton.setRolloverIcon( null );
			infoButton.setPressedIcon( null );
		}
		this.status = status ;
	}

	@Override
	public void updateUI( )
	{
		// popupMenu is not added to this panel's hierarchy, so look-and-feel changes must be
		// passed to it directly.
		super.updateUI( ) ;
		if ( popupMenu != null )
		{
			SwingUtilities.updateComponentTreeUI( popupMenu ) ;
		}
	}

	@Override
	public void applyComponentOrientation( ComponentOrientation o )
	{
		super.applyComponentOrientation( o ) ;
		if ( popupMenu != null )
		{
			popupMenu.applyComponentOrientation( o ) ;
		}
	}

	/**
	 * Method called from this class's constructor to initialize the GUI elements and layout
	 */
	private void initComponents( )
	{
		centerPanel = new LayoutPanel( ) ;
		placeholderPanel = new StatusPanel( ) ;
		infoButton = new StyledButton( ) ;
		westPanel = new LayoutPanel( ) ;
		northPanel = new GradientPanel2( Color.white, new Color( 255, 255, 255, 0 ),
								 0, 20, false, false ) ;
		quickLinksButton = new StyledButton( ButtonStyle.NORMAL, 32 ) ;

		//======== this ========
		this.setBackground( Color.white ) ;
		this.setLayout( new BorderLayout( ) ) ;

		//======== centerPanel ========
		{
			centerPanel.setLayout( new GridBagLayout( ) ) ;

			// The placeholder stretches vertically at the top of the cell, while the button takes
			// all the horizontal weight and stays centred at its preferred size.
			centerPanel.add( placeholderPanel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
					 GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
					 new Insets( 0, 5, 5, 5 ), 0, 0 ) ) ;
			centerPanel.add( infoButton , new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0,
					 GridBagConstraints.CENTER, GridBagConstraints.NONE,
					 new Insets( 2, 0, 2, 10 ), 0, 0 ) ) ;
		}
		this.add( centerPanel, BorderLayout.CENTER ) ;

		//======== westPanel ========
		{
			westPanel.setLayout( new BorderLayout( ) ) ;

			//======== northPanel ========
			{
				northPanel.setLayout( new BorderLayout( ) ) ;

				//---- quickLinksButton ----
				quickLinksButton.setBackground( new Color( 255, 255, 255 ) ) ;
				quickLinksButton.setForeground( new Color( 102, 102, 255 ) ) ;
				quickLinksButton.setRolloverIcon( new ImageIcon( getClass( ).getResource( "/Icons/QuickLinksFull_f2.gif" ) ) ) ;
				// Entering the button starts the hover timer and leaving it stops the timer, so
				// the popup opens only after the pointer rests on the button.
				quickLinksButton.addMouseListener( new InfoBarMouseListener( this ) ) ;
				northPanel.add( quickLinksButton, BorderLayout.NORTH ) ;
			}
			westPanel.add( northPanel, BorderLayout.NORTH ) ;
		}
		this.add( westPanel, BorderLayout.WEST ) ;
	}

	/**
	 * The hover timer reports to this listener too, so its single firing opens the popup the same
	 * way the quick links button does. A popup that is already visible is left alone.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if ( e.getSource( ) == this.quickLinksButton || e.getSource( ) == hoverTimer )
		{
			if ( ! popupMenu.isVisible( ) )
			{
				popupMenu.show( ) ;
			}
		} else if ( e.getSource( ) == this.infoButton )
		{
			openLink( e ) ;
		}
	}

	void stopHoverTimer( MouseEvent e )
	{
		if ( hoverTimer != null && hoverTimer.isRunning( ) )
		{
			hoverTimer.stop( ) ;
		}
	}

	/**
	 * The timer is created once and fires once after 400 ms; restart() begins that wait again on
	 * each entry. Nothing starts while the popup is already visible.
	 */
	void startHoverTimer( MouseEvent e )
	{
		if ( hoverTimer != null && hoverTimer.isRunning( ) )
		{
			hoverTimer.stop( ) ;
		}

		if ( popupMenu.isVisible( ) )
		{
			return ;
		}

		if ( hoverTimer == null )
		{
			hoverTimer = new Timer( 0, this ) ;
			hoverTimer.setInitialDelay( 400 ) ;
			hoverTimer.setRepeats( false ) ;
		}
		hoverTimer.restart( ) ;
	}

	/**
	 * Mode 3 uses the item's mini link and other modes the normal link; with no loaded item or no
	 * selection, the fallback URL from start() is opened. A malformed URL is ignored, and nothing
	 * opens.
	 */
	private void openLink( ActionEvent e )
	{
		try
		{
			String s ;
			if ( bannerCount > 0 && selectedIndex != - 1 )
			{
				if ( mode == 3 )
				{
					s = bannerItems[ selectedIndex ].miniActionUrl ;
				}
				else
				{
					s = bannerItems[ selectedIndex ].actionUrl ;
				}
			} else
			{
				s = fallbackUrl ;
			}
			app.getBrowserInterface( ).showDocument( new URL( s ), null ) ;
		}
		catch ( MalformedURLException ex )
		{}
	}
}
