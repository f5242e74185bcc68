/*
 * A bar with a quick-links button and an info button that cycles through banner items. The
 * quick-links button opens an InfoBarPopup on click or after a 400 ms hover. start hands a
 * BannerLoader to the application's thread pool for users without the GOLD1 subscription; the
 * loader fills count, items, currentIndex and elapsed, which refreshButton and openLink read. mode
 * 3 switches to the mini tooltip, icons and URLs of each item. Until items exist the status panel
 * occupies the info button's grid cell.
 */
package app.login;

import com.dorritix.core.AbstractApplication;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.GradientPanel;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.UVCLogger;

import app.calendar.FadeEdgePanel;
import app.calendar.StatusBar;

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

public class InfoBarPanel extends GradientPanel implements ActionListener
{
    private final AbstractApplication application;
    private InfoBarPopup popup;

    /**
     * Only SIGNEDOUT is tested anywhere: leaving it restores the item icons, entering it clears
     * them.
     */
    private StatusBarInterface.Status status = StatusBarInterface.Status.BUSY;
    /**
     * Only the value 3 changes behaviour: it selects the mini variants of each item and the
     * "Links" label.
     */
    private int mode = 0;

    int count = 0;
    String path;
    /**
     * Written only by BannerLoader, which loads items when this reaches 1.
     */
    int tickCount = 0;

    InfoBarItem[] items;

    private String fallbackUrl;

    /**
     * -1 means no item has been chosen yet; refreshButton does nothing in that state, and openLink
     * uses fallbackUrl.
     */
    int currentIndex = -1;
    /**
     * Runs of BannerLoader since the current item was chosen.
     */
    int elapsed = 0;

    static Random random = new Random();
    /**
     * Handle for the scheduled BannerLoader; start cancels any previous one first, so at most one
     * loader is scheduled per panel.
     */
    private ScheduledFuture refreshTask = null;
    /**
     * Created lazily on the first hover and reused afterwards.
     */
    private Timer hoverTimer = null;

    private JButton infoButton;

    JButton quickLinksButton;
    private JPanel centerPanel;
    private JPanel westPanel;
    private JPanel quickLinksPanel;
    private JPanel statusPanel;

    public InfoBarPanel(AbstractApplication application, FadeEdgePanel edgePanel)
    {
        super(new Color(255, 255, 255, 0), new Color(255, 255, 255, 160), 0, 30, false, false);
        initComponents();

        this.application = application;

        quickLinksButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Quick_Links", "QuickHelpAction", this));
        quickLinksButton.setIcon(new ImageIcon(getClass().getResource("/Icons/QuickLinksFull.gif")));
        infoButton.addActionListener(this);

        if (edgePanel != null)
        {
            // popup stays null when no edgePanel is given; hidePopup, updateUI and
            // applyComponentOrientation check for that.
            popup = new InfoBarPopup(this, edgePanel);
            quickLinksButton.setBorderPainted(true);
            quickLinksButton.setBorder(new LinkButtonBorder(1));
            setBorder(new com.dorritix.border.SideLineBorder(true, false, false, false, null));

        }
        else
        {
            quickLinksButton.setVisible(false);
        }
    }

    /**
     * Closes the quick-links popup, if the bar has one.
     */
    public void hidePopup()
    {
        if (popup != null)
            popup.hide();
    }

    void showInfoButton(boolean showInfoButton)
    {
        infoButton.setVisible(showInfoButton);
        statusPanel.setVisible(!showInfoButton);
    }

    public void start(Window parent, String url, String fallbackUrl)
    {
        // Stored before anything else so openLink has a target even when no loader is scheduled or
        // no items have loaded.
        this.fallbackUrl = fallbackUrl;

        if (refreshTask != null)
        {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // The status panel shows until BannerLoader has loaded at least one item.
        showInfoButton(false);

        // Subscribers get no loader, so count stays 0 and the info button stays hidden.
        boolean isPaidUser = application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null);
        if (!isPaidUser)
        {
            refreshTask = application.getThreadPool().scheduleTimer(new BannerLoader(this, parent, url), 90000L, 60000L, true, true);
        }
    }

    public void stop()
    {
        if (refreshTask != null)
        {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    final void refreshButton()
    {
        // Nothing to show until BannerLoader has picked an index.
        if (currentIndex == -1)
        {
            return;
        }

        try
        {
            // Mode 3 takes the mini tooltip; every other mode takes the full one.
            if (mode == 3)
            {
                infoButton.setToolTipText(items[currentIndex].toolTipMini);
            }
            else
            {
                infoButton.setToolTipText(items[currentIndex].toolTip);
            }

            ImageIcon icon = null;
            if ((mode == 3) && (items[currentIndex].miniIconUrl != null))
            {
                icon = new ImageIcon(new URL(items[currentIndex].miniIconUrl));
            }
            else if ((mode != 3) && (items[currentIndex].iconUrl != null))
            {
                icon = new ImageIcon(new URL(items[currentIndex].iconUrl));
            }

            infoButton.setIcon(icon);

            // icon is not reset first, so when no pressed URL exists the pressed icon reuses the
            // normal icon chosen above.
            if ((mode == 3) && (items[currentIndex].miniPressedIconUrl != null))
            {
                icon = new ImageIcon(new URL(items[currentIndex].miniPressedIconUrl));
            }
            else if ((mode != 3) && (items[currentIndex].pressedIconUrl != null))
            {
                icon = new ImageIcon(new URL(items[currentIndex].pressedIconUrl));
            }
            infoButton.setPressedIcon(icon);

            // Reset here, so a missing rollover URL leaves icon null and rollover is switched off
            // below.
            icon = null;
            if ((mode == 3) && (items[currentIndex].miniRolloverIconUrl != null))
            {
                icon = new ImageIcon(new URL(items[currentIndex].miniRolloverIconUrl));
            }
            else if ((mode != 3) && (items[currentIndex].rolloverIconUrl != null))
            {
                icon = new ImageIcon(new URL(items[currentIndex].rolloverIconUrl));
            }
            infoButton.setRolloverIcon(icon);

            if (icon == null)
            {
                infoButton.setRolloverEnabled(false);
            }
        }
        catch (Throwable e)
        {
            // A malformed icon URL, or any other error, is logged and not rethrown.
            UVCLogger.logException(e, "updateInfoBarButton: ", true);
        }
    }

    public void onPreferencesChanged(Properties properties, boolean isDefault)
    {
        // Re-applies the current status; for SIGNEDOUT that refreshes the tooltip and then clears
        // the icons again, and for other states nothing changes.
        setStatus(status);
    }

    public void setMode(int mode)
    {
        this.mode = mode;

        // The button label switches between the "Links" and "Quick_Links" keys of the same bundle.
        if (this.mode == 3)
        {
            ((LocalizedAction) quickLinksButton.getAction()).setBundleName("Resources/MainPackage/LocaleInfo", "Links");
        }
        else
        {
            ((LocalizedAction) quickLinksButton.getAction()).setBundleName("Resources/MainPackage/LocaleInfo", "Quick_Links");
        }

        boolean isPaidUser = application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null);
        if (!isPaidUser)
        {
            // Only non-subscribers have items, so only they need the button rebuilt for the new
            // mode.
            refreshButton();
        }
    }

    public StatusBar getStatusPanel()
    {
        // statusPanel is only ever assigned a StatusBar, in initComponents, so this cast holds.
        return (StatusBar) statusPanel;
    }

    public void setStatus(StatusBarInterface.Status status)
    {
        // The old status is checked before the assignment below: moving out of SIGNEDOUT rebuilds
        // the button from the current item.
        if (this.status == StatusBarInterface.Status.SIGNEDOUT)
        {
            refreshButton();
        }

        if (status == StatusBarInterface.Status.SIGNEDOUT)
        {
            // Entering SIGNEDOUT clears all three icons while the tooltip stays as it was.
            infoButton.setIcon(null);
            infoButton.setRolloverIcon(null);
            infoButton.setPressedIcon(null);
        }
        this.status = status;
    }

    @Override
    public void updateUI()
    {
        super.updateUI();

        // The JPanel constructor calls updateUI before popup is assigned, hence the null check;
        // popup is not a child of this panel, so a look-and-feel change reaches it only through
        // this call.
        if (popup != null)
        {
            SwingUtilities.updateComponentTreeUI(popup);
        }
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o)
    {
        super.applyComponentOrientation(o);

        if (popup != null)
        {
            // popup is not in this panel's component tree, so orientation changes must be passed
            // on by hand.
            popup.applyComponentOrientation(o);
        }
    }


    //
    // GUI
    //
    private void initComponents()//GEN-BEGIN:initComponents
    {
        centerPanel = new OpaquePanel();
        statusPanel = new StatusBar();
        infoButton = new ToolButton();
        westPanel = new OpaquePanel();
        quickLinksPanel = new GradientPanel(java.awt.Color.white, new java.awt.Color(255, 255, 255, 0), 0, 20, false, false);
        quickLinksButton = new ToolButton(ButtonStyle.NORMAL, 32);

        setLayout(new BorderLayout());

        centerPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
        // statusPanel and infoButton share grid cell (0, 0); showInfoButton makes exactly one of
        // them visible.
        centerPanel.add(statusPanel, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(2, 0, 2, 10);
        centerPanel.add(infoButton, gridBagConstraints2);

        add(centerPanel, BorderLayout.CENTER);

        westPanel.setLayout(new BorderLayout());

        quickLinksPanel.setLayout(new BorderLayout());

        quickLinksButton.setBackground(new java.awt.Color(255, 255, 255));
        quickLinksButton.setForeground(new java.awt.Color(102, 102, 255));
        // The listener drives the hover timer through startHover and stopHover.
        quickLinksButton.addMouseListener(new InfoBarMouseListener(this));
        quickLinksPanel.add(quickLinksButton, BorderLayout.NORTH);

        westPanel.add(quickLinksPanel, BorderLayout.NORTH);

        add(westPanel, BorderLayout.WEST);

    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A click on the quick-links button and the hover timer's single firing both open the
        // popup, but only if it is not already showing.
        if (e.getSource() == quickLinksButton || e.getSource() == hoverTimer)
        {
            if (!popup.isVisible())
            {
                popup.show();
            }
        }
        else if (e.getSource() == infoButton)
        {
            openLink(e);
        }
    }

    void stopHover(MouseEvent e)
    {
        if ((hoverTimer != null) && hoverTimer.isRunning())
        {
            // Leaving the button within the 400 ms delay stops the timer, so no popup appears.
            hoverTimer.stop();
        }
    }

    void startHover(MouseEvent e)
    {
        if ((hoverTimer != null) && hoverTimer.isRunning())
        {
            hoverTimer.stop();
        }

        // No timer is needed when the popup is already showing.
        if (popup.isVisible())
        {
            return;
        }

        if (hoverTimer == null)
        {
            // One-shot timer: it fires once, 400 ms after restart, with this panel as its
            // listener.
            hoverTimer = new Timer(0, this);
            hoverTimer.setInitialDelay(400);
            hoverTimer.setRepeats(false);
        }
        // restart also resets the delay, so re-entering the button waits the full 400 ms again.
        hoverTimer.restart();
    }

    private void openLink(ActionEvent event)
    {
        try
        {
            String u;
            // An item URL is used only when items exist and one has been chosen; mode 3 takes the
            // mini URL.
            if ((count > 0) && (currentIndex != -1))
            {
                if (mode == 3)
                {
                    u = items[currentIndex].actionUrlMini;
                }
                else
                {
                    u = items[currentIndex].actionUrl;
                }
            }
            else
            {
                u = fallbackUrl;
            }

            // A malformed URL is dropped without opening anything.
            application.getBrowserHandler().showDocument(new URL(u), null);
        }
        catch (MalformedURLException e)
        {
            // ignore
        }
    }
}
