/*
 * Paints a status bar with a rounded gradient background, the current message or a faded logo in
 * the middle, and a "Snd / Rcv" activity antenna on the right. State lives in 58 channel slots.
 * setActivity counts nested start and stop calls per channel, and setMessage sets a channel's
 * title. showMessage posts an entry that joins the activeEntries history and becomes currentEntry.
 * A 100 ms Swing timer runs only while a channel is busy or the message scrolls; each tick
 * advances scrollPosition, which drives both the scroll offset and the antenna animation.
 */
package app.ui;

import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.PanelUI;

/**
 * A status bar with unique design.
 *
 */
public class StatusPanel extends LayoutPanel
    implements ActionListener, java.awt.event.MouseListener {

    /**
     * These three colours are recomputed by applyTheme from the constructor and on each updateUI;
     * the darker tones below stay fixed and draw the border and shadows.
     */
    private Color topColor = new Color(235, 247, 223);
    private Color bottomColor = new Color(214, 219, 191);
    private Color textColor  = new Color(214, 219, 191);
    private Color darkColor = new Color(86, 88, 72);
    private Color translucentShadow = new Color(86, 88, 72, 100);
    private Color faintShadow = new Color(86, 88, 72, 50);
    private Color lightLine = new Color(225, 224, 224);

    private javax.swing.Timer refreshTimer;

    /**
     * ActionState slots holding posted messages, oldest first and never more than 21; when the
     * current entry is dismissed, the newest remaining slot's action takes over.
     */
    private LinkedList activeEntries = new LinkedList();

    /**
     * Shown when no busy channel has a title; StatusPanelUpdater reads it to decide whether the
     * clear button is visible.
     */
    ScheduledAction currentEntry = null;
    private Font messageFont;
    private Font smallFont;
    /**
     * Timer ticks since the last stale-counter check, which runs every 600 ticks, about once a
     * minute at 100 ms.
     */
    private int ticks = 0;
    /**
     * Advanced once per tick; paintComponent uses it as the scroll offset and, modulo 6, as the
     * antenna frame, and showMessage resets it to 0.
     */
    private int scrollPosition = 0;
    private boolean scrolling = false;
    /**
     * Slots 0 to 57, all filled in the constructor, so any index from channelIndex finds a
     * non-null entry.
     */
    private ActionState[] channels = new ActionState[58];
    /**
     * Area of the "Snd / Rcv" label, recomputed on each paint and used by the tooltip and the
     * partial repaint in actionPerformed; it is empty until the first paint.
     */
    private Rectangle2D labelBounds = new Rectangle2D.Double();
    StyledButton clearButton;
    private ImageIcon overlayIcon;
    private ImageIcon logoIcon;
    private ImageIcon sendIcon;
    private ImageIcon disconnectedIcon;

    private boolean disconnected = false;

    /**
     * Area of the last icon drawn at the lower left, tested by getToolTipText.
     */
    private Rectangle2D iconBounds = new Rectangle2D.Double();

    public StatusPanel() {
        super(false);

        for (int i = 0; i < channels.length; i++) {
            channels[i] = new ActionState();
        }
        // With no layout manager, the clear button keeps the fixed bounds set below, at the top
        // left of the bar.
        setLayout(null);
        addMouseListener(this);

        clearButton = new StyledButton(ButtonStyle.FIXEDFONT, 0);
        clearButton.setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "Clear", "CloseAction",this));
        clearButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/error_co.gif")));
        logoIcon = new ImageIcon(this.getClass().getResource("/Icons/UVCLogoFaded32x32.png"));
        disconnectedIcon = new ImageIcon(this.getClass().getResource("/Icons/UVCStatusBarDisconnected.png"));
        clearButton.setHorizontalAlignment(SwingConstants.LEADING);
        clearButton.setFont(new Font("Dialog", Font.PLAIN, 8));
        clearButton.setBounds(10, 2, clearButton.getPreferredSize().width, 10);
        clearButton.setVisible(false);
        add(clearButton);
        // Created stopped; updateTimer starts it only when something needs animating.
        refreshTimer = new javax.swing.Timer(100, this);

        // A non-null tooltip text registers the panel with the tooltip manager, so
        // getToolTipText(MouseEvent) below is consulted.
        setToolTipText("");
        applyTheme();
    }

    private void updateTimer() {
        // The timer runs while a channel is busy (antenna animation) or the message is wider than
        // the bar (scrolling), and is stopped otherwise.
        boolean enable = isBusy() || scrolling;
        if (enable && !refreshTimer.isRunning()) {
            refreshTimer.start();
        }
        else if (!enable && refreshTimer.isRunning()) {
            refreshTimer.stop();
        }
    }

    synchronized public void setDisconnected(boolean value) {
      if (disconnected == value) return;
      disconnected = value;
      repaint();
    }

    synchronized public void reset(boolean clearAll) {
        // The history is emptied first, so with clearAll the following dismissCurrent finds
        // nothing to promote and sets currentEntry to null; without clearAll, currentEntry stays
        // on screen.
        activeEntries.clear();
        if (clearAll) {
            for (int i = 0; i < channels.length; i++) {
                channels[i].reset();
            }
            dismissCurrent();
        }
        updateTimer();
    }

    synchronized public void showMessage(
        int channel, String msg, int priority, ActionListener listener) {
        // A null or empty message clears the channel instead of posting one.
        if (msg == null || msg.length() == 0) {
            clearChannel(channel);
            return;
        }

        int c = channelIndex(channel);
        currentEntry = new ScheduledAction(c, msg, Calendar.getInstance().getTime(), priority, listener);
        clearButton.setVisible(true);
        channels[c].action = currentEntry;
        scrollPosition = 0;
        // Removing and then re-adding the slot moves a re-posted channel to the newest end instead
        // of listing it twice; trimming before the add caps the history at 21.
        activeEntries.remove(channels[c]);

        if (activeEntries.size() > 20)
            activeEntries.removeFirst();

        activeEntries.add(channels[c]);

        repaint();
    }

    public boolean isBusy() {
        for (int i = 0; i < channels.length; i++) {
            if (channels[i].status > 0)
                return true;
        }
        return false;
    }

    synchronized public void dismissCurrent() {
        if (currentEntry != null) {
            // The dismissed entry's channel leaves the history and loses its action, and the
            // newest remaining slot's action becomes current.
            activeEntries.remove(channels[currentEntry.id]);

            channels[currentEntry.id].action = null;
            if (!activeEntries.isEmpty()) {
                currentEntry = ((ActionState)activeEntries.getLast()).action;
            } else {
                currentEntry = null;
            }
        }

        // Posted even when nothing was current, so clear-button visibility and painting are
        // brought up to date on the event thread.
        SwingUtilities.invokeLater(new StatusPanelUpdater(this));
    }

    synchronized public void clearChannel(int channel) {
        int c = channelIndex(channel);
        channels[c].action = null;
        // Clearing the channel that owns the current entry promotes the next one; any other
        // channel is only dropped from the history.
        if ((currentEntry != null) && (currentEntry.id == c)) {
            dismissCurrent();
        }
        else {
            activeEntries.remove(channels[c]);
        }
    }

    // Ids from 100 upwards are shifted down by 60; the result is clamped to the last channel
    private int channelIndex(int channel) {
        // For example, 5 stays 5, 105 becomes 45, and 130 becomes 70 and is clamped to 57; ids 58
        // to 99 also land in slot 57.
        int c = channel;
        if (channel >= 100)
            c -= 60;
        if (c >= channels.length)
            c = channels.length - 1;
        return c;
    }

    synchronized public void setMessage(int channel, String msg) {
        int c = channelIndex(channel);
        channels[c].title = msg;
        // The stale-reset clock is refreshed only while the channel has exactly one activity
        // running.
        if (channels[c].status == 1)
            channels[c].timestamp = System.currentTimeMillis();
        repaint();
    }

    synchronized public void setActivity(
        int channel, boolean started, String msg, ActionListener listener) {
        int c = channelIndex(channel);
        // Starts and stops are counted, so two starts need two stops before the channel is idle
        // again; the first start stamps the time and clears any message posted on that channel.
        if (started) {

            if (channels[c].status == 0) {
                channels[c].timestamp = System.currentTimeMillis();
                clearChannel(channel);
            }

            channels[c].elapsed = System.currentTimeMillis();
            channels[c].status++;
            channels[c].title = msg;
            channels[c].listener = listener;
        }
        else {
            if (channels[c].status > 0) {
                channels[c].status--;
                if (channels[c].status == 0){
                    // When the last activity stops, the title becomes msg even if msg is empty,
                    // and the listener is dropped; earlier stops change the title only for a
                    // non-empty msg.
                    channels[c].title = msg;
                    channels[c].timestamp = 0;
                    channels[c].listener = null;
                }
                else if (msg != null && msg.length() > 0) {
                    channels[c].title = msg;
                }
            }
        }
        repaint();
        updateTimer();
    }

    public void setVisible(boolean value) {
        super.setVisible(value);
        if (value) {
            updateTimer();
        }
        else {
            refreshTimer.stop();
        }
    }

    private void setScrolling(boolean value) {
        scrolling = value;
        // The flag is always stored, but the timer is left alone while the panel is hidden;
        // setVisible(true) re-evaluates it.
        if (!isVisible())
            return;
        updateTimer();
    }

    private void applyTheme() {
        boolean useSystemColor = false;
        Color color = UIManager.getColor("activeCaption");
        // Windows, Substance, Nimbus and Aqua get a fixed grey base; other looks take the
        // activeCaption colour, or the background colour when that is undefined.
        if (LookUtils.isWindows() || LookUtils.isSubstance() || LookUtils.isNimbus()) {
            color = new Color(198, 204, 202);
        } else if (LookUtils.isAqua()) {
            color = new Color(198, 204, 202);
        } else {             // Assume to use system defined color for others
            useSystemColor = true;
        }

        if (color == null) {
            color = getBackground();
        }

        if (useSystemColor) {
          // Only the hue is kept; saturation is fixed at 0.25, and brightness steps down from 0.95
          // (top) to 0.85 (bottom) to 0.75 (text).
          float[] hsbVals = Color.RGBtoHSB(
              color.getRed(), color.getGreen(), color.getBlue(), null);
          topColor    = Color.getHSBColor(hsbVals[0], 0.25f, 0.95f);
          bottomColor = Color.getHSBColor(hsbVals[0], 0.25f, 0.85f);
          textColor   = Color.getHSBColor(hsbVals[0], 0.25f, 0.75f);
        }
        else {
          topColor    = LafHelper.scaleColor(color, 1.12f);
          bottomColor = color;
          textColor   = LafHelper.scaleColor(color, 0.9f);
        }
        if (clearButton != null) {
          clearButton.setForeground(textColor);
        }
    }

    public void setUI(PanelUI ui) {
        // Whatever delegate is requested, a BasicPanelUI is installed; all custom drawing happens
        // in paintComponent.
        super.setUI(new javax.swing.plaf.basic.BasicPanelUI());
    }

    public void updateUI() {
        super.updateUI();
        // The fonts are created only here, so painting relies on updateUI having run at least
        // once.
        messageFont = new Font("Dialog", Font.PLAIN, 11);
        smallFont = new Font("Dialog", Font.PLAIN, 8);
        applyTheme();
    }

    public Dimension getPreferredSize() {
        if (getParent() == null) {
            return new Dimension(300, 34);
        }
        // Ninety percent of the parent's width, capped at 600 first: a 400 px parent gives 360,
        // and anything over 600 gives 540; the height is always 34.
        int w = getParent().getWidth();
        if (w > 600) {
          w = 600;
        }
        return new Dimension((int)(w * 0.9f), 34);
    }

    public Dimension getMinimumSize() {
        return new Dimension(150, 30);
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        LafHelper.enableTextAntialias(g, false);
        Insets insets = getInsets();

        int w = getWidth() - (insets.left + insets.right);
        int h = getHeight() - (insets.top + insets.bottom);
        int x = insets.left;
        int y = insets.top;
        final int arcRadius = 8;

        // The fill shape starts 3 px above the panel, so its top corners are clipped away and only
        // the bottom corners look rounded.
        java.awt.geom.RoundRectangle2D.Double rr =
            new java.awt.geom.RoundRectangle2D.Double(x, y - 3, w , h + 3, arcRadius, arcRadius);

        Shape oldClip = g.getClip();
        g2.clip(rr);
        g2.setPaint(new GradientPaint(x, y, topColor, x, y + h, bottomColor));
        g2.fillRect(x, y, w, h);
        g2.setClip(oldClip);

        g2.setPaint(new GradientPaint(x, y, darkColor, x, y + h, lightLine));
        g2.drawRoundRect(x, y - 5, w , h + 5, arcRadius, arcRadius);

        // The inner shadow is clipped short of the bottom corner radius; a fainter outline is then
        // drawn unclipped one pixel inside.
        g2.clipRect(x, y, w + 1, h -arcRadius / 4);
        g2.setColor(translucentShadow);
        g2.drawRoundRect(x, y - 4, w , h + 3, arcRadius, arcRadius - 1);

        g2.setClip(oldClip);
        g2.setColor(faintShadow);
        g2.drawRoundRect(x + 1, y - 3, w - 2, h + 2, arcRadius, arcRadius - 2);

        String message = currentMessage();

        // Text and logo are clipped so 22 px stay free on the left for the icon and 40 px on the
        // right for the activity label.
        g2.clipRect(x + 22, y, w - 62, h);

        if (message != null && message.length() != 0) {
          g2.setFont(messageFont);

          FontMetrics fm = getFontMetrics(messageFont);

          Rectangle2D messageBounds = fm.getStringBounds(message, g2);

          int xx = x + (w - (int)messageBounds.getWidth()) / 2;

          // Scrolling starts when the text is wider than the bar minus 50 px; setScrolling also
          // starts or stops the timer.
          setScrolling(messageBounds.getWidth() > w - 50);

          if (scrolling) {
              int diff = (int)messageBounds.getWidth() - (w - 50);

              // The text moves two pixels per tick after a 5-tick pause. For a 420 px message in a
              // 400 px bar, diff is 70, so index rises to 85 and holds. Once index would pass 120
              // (scrollPosition 66), scrollPosition wraps to 0 and the pass repeats.
              int index = scrollPosition * 2;
              index -= 10;

              if (index < 0) {
                index = 0;
              }
              else if (index > diff + 15) {
                if (index > diff + 50) scrollPosition = 0;
                index = diff + 15;
              }
              xx = xx + diff / 2 - index;
          }
          // The white copy, one pixel right of and below the dark grey one, gives the text an
          // embossed look.
          g2.setColor(Color.white); 
          g2.drawString(
              message, xx - 1, 1 + (h + (int)messageBounds.getHeight()) / 2);
          g2.setColor(Color.darkGray);
          g2.drawString(
              message, xx - 2, (h + (int)messageBounds.getHeight()) / 2);
        }
        else {
          g2.drawImage(logoIcon.getImage(), x + (w - logoIcon.getIconWidth()) / 2, y + 2, null);
        }

        g2.setClip(oldClip);
        g2.setFont(smallFont);

        String label = "Snd / Rcv";
        FontMetrics fm = getFontMetrics(smallFont);
        labelBounds = fm.getStringBounds(label, g2);

        int yy = (int)labelBounds.getHeight();

        // The label is right-aligned 10 px from the edge and spans the full height, so its tooltip
        // and partial repaint also cover the antenna drawn below it.
        labelBounds.setRect(
            x + w - 10 - labelBounds.getWidth(),
            y,
            labelBounds.getWidth(),
            h);
        boolean isBusy = isBusy();
        int cx = (int)(labelBounds.getX() + labelBounds.getWidth() / 2);
        int cy = (int)(labelBounds.getY() + yy + 4);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The antenna mast and base are black, and the label red, while any channel is busy.
        g2.setColor(isBusy ? Color.black : textColor);
        g2.drawLine(cx, cy + 3, cx, cy + 10);
        g2.drawLine(cx, cy + 10, cx - 5, cy + 15);
        g2.drawLine(cx - 5, cy + 15, cx + 5, cy + 15);
        g2.drawLine(cx + 5, cy + 15, cx, cy + 10);

        g2.setColor(textColor);
        // When idle, all three wave pairs show, since 5 % 6 is 5; when busy, scrollPosition % 6 of
        // 0-1 gives one pair, 2-3 two pairs, and 4-5 three.
        int cCount = 5;
        if (isBusy) {
          cCount = scrollPosition;
        }
        cy += 2;
        g2.drawLine(cx - 2, cy - 1, cx - 2, cy + 2);
        g2.drawLine(cx + 2, cy - 1, cx + 2, cy + 2);
        if (cCount % 6 >= 2) {
            g2.drawLine(cx - 4, cy - 2, cx - 4, cy + 4);
            g2.drawLine(cx + 4, cy - 2, cx + 4, cy + 4);
        }

        if (cCount % 6 >= 4) {
          g2.drawLine(cx - 6, cy - 3, cx - 6, cy + 6);
          g2.drawLine(cx + 6, cy - 3, cx + 6, cy + 6);
        }

        g2.setColor(isBusy ? Color.red : textColor);
        g2.drawString(label, (int)labelBounds.getX(), (int)labelBounds.getY() + yy);
        if (!disconnected && sendIcon != null) {
            iconBounds = new Rectangle2D.Double(x + 5, 
                y + h - sendIcon.getIconHeight() - 3, sendIcon.getIconWidth(),
                sendIcon.getIconHeight());
            g2.drawImage(sendIcon.getImage(),
                (int)iconBounds.getX(), (int)iconBounds.getY(), null);
        }
        else if (disconnected && disconnectedIcon != null) {
          iconBounds = new Rectangle2D.Double(x + 5, 
              y + h - disconnectedIcon.getIconHeight() - 3, disconnectedIcon.getIconWidth(),
              disconnectedIcon.getIconHeight());
          g2.drawImage(disconnectedIcon.getImage(),
              (int)iconBounds.getX(), (int)iconBounds.getY(), null);
        }
        if (overlayIcon != null && currentEntry != null && currentEntry.priority > 5) {
          iconBounds = new Rectangle2D.Double(x + 5, 
              y + h - overlayIcon.getIconHeight() - 3, overlayIcon.getIconWidth(),
              overlayIcon.getIconHeight());
          g2.drawImage(overlayIcon.getImage(),
              (int)iconBounds.getX(), (int)iconBounds.getY(), null);
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // Events from the clear button dismiss the current entry; any other event is handled as a
        // timer tick.
        if (evt.getSource() == clearButton) {
            dismissCurrent();
            return;
        }
        ticks++;
        scrollPosition++;
        if (ticks > 600) {
            ticks = 0;
            resetStaleCounters();
        }
        if (scrolling) {
            repaint();
        } else if (isBusy() && (scrollPosition % 2) > 0) {
            repaint(labelBounds.getBounds());
        }
    }

    synchronized private void resetStaleCounters() {
        long current = System.currentTimeMillis();
        for (int i = 0; i < channels.length; i++) {
            // A channel still busy more than ten minutes after its timestamp is forced idle,
            // whatever its count of pending stops.
            if (channels[i].status > 0 && current - channels[i].timestamp > 10 * 60 * 1000) {
              channels[i].status = 0;
              channels[i].timestamp = 0;
              UVCLogger.log("Reseting Snd/Recv tick counter...");
            }
        }
    }

    private String currentMessage() {
        String msg = null;
        // A busy channel's non-empty title wins over the posted entry, and among busy channels the
        // lowest index wins.
        ActionState channel = findActiveChannel(true);
        if (channel != null) {
          msg = channel.title;
        }
        if (msg == null || msg.length() == 0) {
          msg = (currentEntry != null)? currentEntry.name : null;
        }
        return msg;
    }

    private ActionState findActiveChannel(boolean loadText) {
        for (int i = 0; i < channels.length; i++) {
          // With loadText false, the first busy channel is returned; with true, it must also have
          // a non-empty title.
          if ((channels[i].status > 0) && !loadText) {
            return channels[i];
          }
          if ((channels[i].status > 0) && loadText &&
              (channels[i].title != null) &&
              (channels[i].title.length() > 0)) {
            return channels[i];
          }
        }
        return null;
    }

    public String getToolTipText(MouseEvent evt) {
        // The label area shows the busy channel's title or a busy or idle text, and the icon area
        // shows the connection state. Below y 10 the current message is shown; the top 10 px,
        // where the clear button sits, gets no tooltip.
        if (labelBounds.contains(evt.getPoint())) {
            ActionState channel = findActiveChannel(true);
            if (channel != null) {
                return channel.title;
            }
            if (isBusy()) {
                return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Busy._Waiting_for_data...");
            }
            else {
                return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Idle._Ready");
            }
        }
        if (iconBounds.contains(evt.getPoint())) {
          if (disconnected) {
            return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Disconnected.");
          }
          else {
            return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Idle._Ready");
          }
        }
        if (evt.getPoint().getY() > 10) {
            return currentMessage();
        }

        return null;
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
        ActionListener listener = null;
        ActionState channel = findActiveChannel(true);
        // The click goes to the source whose text is shown: the busy channel's listener, or else
        // the current entry's.
        if (channel!= null && channel.title != null && channel.title.length() != 0) {
          listener = channel.listener;
        } else if (currentEntry != null && currentEntry.name.length() > 0) {
          listener = currentEntry.listener;
        }
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, 0, "Click"));
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }
}
