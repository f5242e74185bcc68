/*
 * Paints a status strip with a gradient background, one centred text line, a "Snd / Rcv" activity
 * indicator and connection or warning icons. Callers mark work through numbered slots with
 * setActivity and setSlotText, which keep nested busy counts. They post messages with showMessage
 * and clearSlot, and the text of a busy slot wins over the current message. Messages are tracked
 * as a queue of slots, newest last, and dismissing the current one promotes the newest remaining.
 * A 100 ms Swing timer runs only while something animates. It drives scrolling, blinking, the
 * arrow sweep and a periodic reset of stale busy counts.
 */
package app.calendar;

import com.dorritix.border.SideLineBorder;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class StatusBar extends OpaquePanel implements ActionListener, MouseListener {
    /**
     * Gradient and accent colours. applyTheme recomputes them at the end of the constructor and on
     * each updateUI.
     */
    private Color topColor = new Color(235, 247, 223);
    private Color bottomColor = new Color(214, 219, 191);
    private Color accentColor = new Color(214, 219, 191);
    private final Color alertTop = new Color(255, 223, 191);
    private final Color alertBottom = new Color(223, 192, 160);
    private final Color textColor = new Color(80, 80, 80);
    private final Color alertRed = new Color(200, 32, 32);
    private final Color alertMuted = new Color(216, 186, 156);
    private final Color darkText = new Color(86, 88, 72);
    private final Color shadowTranslucent = new Color(86, 88, 72, 100);
    private final Color shadowFaint = new Color(86, 88, 72, 50);
    private final Color idleGray = new Color(225, 224, 224);
    /**
     * Fires every 100 ms into actionPerformed. Only updateTimer starts it, and updateTimer and
     * setVisible stop it.
     */
    private final Timer timer;
    /**
     * Holds the ActivitySlot objects whose message is pending, oldest first. A slot appears at
     * most once, because showMessage removes it before re-adding it.
     */
    private final LinkedList messageQueue;
    private StatusMessage currentMessage;
    private Font font;
    private Font smallFont;
    /**
     * ticks counts toward the stale-count check every 600 ticks. animTick drives the scroll, blink
     * and arrow frames, and both new messages and the scroll wrap-around reset it.
     */
    private int ticks;
    private int animTick;
    private boolean textOverflow;
    /**
     * Fixed at 58 entries, and slotIndex maps caller slot numbers onto them.
     */
    private final ActivitySlot[] slots;
    /**
     * Recomputed on every paint and used both for tooltip hit-testing and to limit the busy-arrow
     * repaint.
     */
    private Rectangle2D sndRcvBounds;
    private final ToolButton clearLabel;
    private final ImageIcon warnIcon;
    private final ImageIcon logoIcon;
    private ImageIcon connectedIcon;
    private ImageIcon disconnectedIcon;
    private boolean disconnected;
    /**
     * Bounds of the icon drawn last. It stays an empty rectangle until an icon is painted.
     */
    private Rectangle2D iconBounds;

    public StatusBar() {
        super(false);
        this.messageQueue = new LinkedList();
        this.currentMessage = null;
        this.ticks = 0;
        this.animTick = 0;
        this.textOverflow = false;
        this.slots = new ActivitySlot[58];
        this.sndRcvBounds = new Rectangle2D.Double();
        this.disconnected = false;
        this.iconBounds = new Rectangle2D.Double();
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new ActivitySlot();
        }
        setLayout(null);
        addMouseListener(this);
        this.warnIcon = new ImageIcon(getClass().getResource("/Icons/Warn16.png"));
        this.clearLabel = new ToolButton(ButtonStyle.FIXEDFONT, 0);
        this.clearLabel.setAction(LocalizedAction.createAction("Resources/MainPackage/LocaleInfo", "Clear", "CloseAction", this));
        this.clearLabel.setIcon(new ImageIcon(getClass().getResource("/Icons/error_co.gif")));
        this.logoIcon = new ImageIcon(getClass().getResource("/Icons/UVCLogoFaded32x32.png"));
        this.disconnectedIcon = new ImageIcon(getClass().getResource("/Icons/UVCStatusBarDisconnected.png"));
        this.clearLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.clearLabel.setFont(new Font("Dialog", Font.PLAIN, 8));
        // The clear button sits in the top strip, the area above y 10 where getToolTipText returns
        // null.
        this.clearLabel.setBounds(10, 2, this.clearLabel.getPreferredSize().width, 10);
        this.clearLabel.setVisible(false);
        add(this.clearLabel);
        this.timer = new Timer(100, this);
        // An empty tooltip text registers the bar with the tooltip manager, so
        // getToolTipText(MouseEvent) is consulted for each position.
        setToolTipText("");
        // Needed again here because updateUI may run from the superclass constructor, and the
        // colour field initializers that run after it replace the colours it computed.
        applyTheme();
    }

    /**
     * The timer runs while any slot is busy, while text overflows and must scroll, or while the
     * current message has priority above 7 and blinks. Otherwise it is stopped so the idle bar
     * does not repaint.
     */
    private void updateTimer() {
        boolean run = false;
        if (isBusy() || this.textOverflow || (this.currentMessage != null && this.currentMessage.priority > 7)) {
            run = true;
        }
        if (run && !this.timer.isRunning()) {
            this.timer.start();
        } else if (!run && this.timer.isRunning()) {
            this.timer.stop();
        }
    }

    public synchronized void setDisconnected(boolean disconnected) {
        if (this.disconnected == disconnected) {
            return;
        }
        this.disconnected = disconnected;
        repaint();
    }

    /**
     * Always empties the message queue. With clearAll, every slot is reset and dismissCurrent then
     * finds no queued slot, so the current message becomes null. Without it, the current message
     * stays shown, but nothing remains to promote after it is dismissed.
     */
    public synchronized void reset(boolean clearAll) {
        this.messageQueue.clear();
        if (clearAll) {
            ActivitySlot[] activitySlotArr = this.slots;
            for (ActivitySlot slot : activitySlotArr) {
                slot.reset();
            }
            dismissCurrent();
        } else {
            updateTimer();
        }
    }

    /**
     * Null or empty text clears the slot instead. Any new message becomes current at once,
     * whatever its priority, and replaces the slot's earlier message.
     */
    public synchronized void showMessage(int slot, String msg, int priority, ActionListener a) {
        if (msg == null || msg.length() == 0) {
            clearSlot(slot);
            return;
        }
        int i = slotIndex(slot);
        // A listener adds a localized click-for-details hint to the text. mouseClicked later runs
        // that listener.
        if (a != null) {
            msg = msg + ". " + LocaleUtils.localize("Click_here_for_details") + "...";
        }
        this.currentMessage = new StatusMessage(i, msg, Calendar.getInstance().getTime(), priority, a);
        this.clearLabel.setVisible(true);
        this.slots[i].message = this.currentMessage;
        // Restarts the scroll and blink phase for the new text.
        this.animTick = 0;
        // Moves the slot to the newest end. Once more than 20 slots are queued the oldest is
        // dropped first, so at most 21 stay queued.
        this.messageQueue.remove(this.slots[i]);
        if (this.messageQueue.size() > 20) {
            this.messageQueue.removeFirst();
        }
        this.messageQueue.add(this.slots[i]);
        updateTimer();
        repaint();
    }

    public boolean isBusy() {
        ActivitySlot[] activitySlotArr = this.slots;
        for (ActivitySlot slot : activitySlotArr) {
            if (slot.count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the current message's slot from the queue and clears its message. It then promotes
     * the message of the newest remaining slot, or sets null when the queue is empty.
     */
    public synchronized void dismissCurrent() {
        if (this.currentMessage != null) {
            this.messageQueue.remove(this.slots[this.currentMessage.slot]);
            this.slots[this.currentMessage.slot].message = null;
            if (!this.messageQueue.isEmpty()) {
                this.currentMessage = ((ActivitySlot) this.messageQueue.getLast()).message;
            } else {
                this.currentMessage = null;
            }
        }
        // Button visibility and repaint are posted to the event dispatch thread. The lambda reads
        // currentMessage when it runs, not when dismissCurrent was called.
        SwingUtilities.invokeLater(() -> {
            this.clearLabel.setVisible(this.currentMessage != null);
            repaint();
        });
    }

    /**
     * If the slot holds the current message, it is dismissed so the next queued message is
     * promoted. Otherwise the slot just leaves the queue.
     */
    public synchronized void clearSlot(int slot) {
        int i = slotIndex(slot);
        this.slots[i].message = null;
        if (this.currentMessage == null || this.currentMessage.slot != i) {
            this.messageQueue.remove(this.slots[i]);
        } else {
            dismissCurrent();
        }
        updateTimer();
    }

    /**
     * Numbers of 100 or more are shifted down by 60, and anything past the last index is clamped
     * to 57. Examples: 3 gives 3, 105 gives 45, and both 70 and 130 give 57.
     */
    private int slotIndex(int slot) {
        if (slot >= 100) {
            slot -= 60;
        }
        return slot >= this.slots.length ? this.slots.length - 1 : slot;
    }

    /**
     * Updates a slot's text. When the count is exactly 1 it also refreshes lastActivity, which
     * keeps decayCounters from forcing the slot idle.
     */
    public synchronized void setSlotText(int slot, String t) {
        int i = slotIndex(slot);
        this.slots[i].statusText = t;
        if (this.slots[i].count == 1) {
            this.slots[i].lastActivity = System.currentTimeMillis();
        }
        repaint();
    }

    /**
     * Activity calls nest. Each active call increments count and replaces the text and listener,
     * and each inactive call decrements it. Inactive calls on an idle slot are ignored, so count
     * never goes negative.
     */
    public synchronized void setActivity(int slot, boolean active, String t, ActionListener a) {
        int i = slotIndex(slot);
        if (active) {
            // On the first activation the activity timestamp starts, and any pending message for
            // that slot is cleared.
            if (this.slots[i].count == 0) {
                this.slots[i].lastActivity = System.currentTimeMillis();
                clearSlot(slot);
            }
            this.slots[i].startTime = System.currentTimeMillis();
            this.slots[i].count++;
            this.slots[i].statusText = t;
            this.slots[i].listener = a;
        } else if (this.slots[i].count > 0) {
            this.slots[i].count--;
            // At zero the slot goes idle: its text becomes t, even null, and its timestamp and
            // listener are cleared. At deeper levels only a non-empty t replaces the text.
            if (this.slots[i].count == 0) {
                this.slots[i].statusText = t;
                this.slots[i].lastActivity = 0L;
                this.slots[i].listener = null;
            } else if (t != null && t.length() > 0) {
                this.slots[i].statusText = t;
            }
        }
        repaint();
        updateTimer();
    }

    /**
     * Hiding stops the timer outright, and showing re-evaluates whether the timer is needed.
     */
    @Override // java.awt.Component
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag) {
            updateTimer();
        } else {
            this.timer.stop();
        }
    }

    /**
     * Called from paintComponent on each paint. A hidden bar only records the flag and leaves the
     * timer alone.
     */
    private void setTextOverflow(boolean value) {
        this.textOverflow = value;
        if (!isVisible()) {
            return;
        }
        updateTimer();
    }

    /**
     * For the looks LookUtils reports as Vista, Windows 7, XP or Mac, a fixed grey base is used,
     * with the top and accent scaled by 1.12 and 0.9. Other looks take only the hue of
     * activeCaption, or of the panel background if that is null. They use saturation 0.25 and
     * brightness 0.95, 0.85 and 0.75.
     */
    private void applyTheme() {
        Color bg;
        setBorder(new SideLineBorder(false, true, true, true, null));
        boolean calc = true;
        Color bg2 = UIManager.getColor("activeCaption");
        if (LookUtils.isVistaLook() || LookUtils.isWindows7Look() || LookUtils.isWindowsXpLook()) {
            bg = new Color(198, 204, 202);
            calc = false;
        } else if (LookUtils.isMacLook()) {
            bg = new Color(198, 204, 202);
            calc = false;
        } else {
            bg = bg2;
        }
        if (bg == null) {
            bg = getBackground();
        }
        if (calc) {
            float[] hsb = Color.RGBtoHSB(bg.getRed(), bg.getGreen(), bg.getBlue(), null);
            this.topColor = Color.getHSBColor(hsb[0], 0.25f, 0.95f);
            this.bottomColor = Color.getHSBColor(hsb[0], 0.25f, 0.85f);
            this.accentColor = Color.getHSBColor(hsb[0], 0.25f, 0.75f);
        } else {
            this.topColor = SwingHelper.scaleBrightness(bg, 1.12f);
            this.bottomColor = bg;
            this.accentColor = SwingHelper.scaleBrightness(bg, 0.9f);
        }
        // clearLabel is still null when this runs from updateUI during the superclass constructor.
        if (this.clearLabel != null) {
            this.clearLabel.setForeground(this.accentColor);
        }
    }

    /**
     * Always installs a BasicPanelUI, whatever UI is passed in.
     */
    @Override // javax.swing.JPanel
    public void setUI(PanelUI ui) {
        super.setUI(new BasicPanelUI());
    }

    /**
     * Recreates the text fonts and theme colours on each look-and-feel change.
     */
    @Override // javax.swing.JPanel, javax.swing.JComponent
    public void updateUI() {
        super.updateUI();
        this.font = new Font("Dialog", Font.PLAIN, 11);
        this.smallFont = new Font("Dialog", Font.PLAIN, 8);
        applyTheme();
    }

    /**
     * Returns 90% of the parent width, with the width capped at 600 before scaling, so at most
     * 540. Example: an 800-wide parent gives 540 and a 400-wide one gives 360. Without a parent it
     * reports 300 by 30.
     */
    @Override // java.awt.Component
    public Dimension getPreferredSize() {
        if (getParent() == null) {
            return new Dimension(300, 30);
        }
        int preferredWidth = getParent().getWidth();
        if (preferredWidth > 600) {
            preferredWidth = 600;
        }
        return new Dimension((int) (preferredWidth * 0.9f), 30);
    }

    @Override // java.awt.Component
    public Dimension getMinimumSize() {
        return new Dimension(150, 30);
    }

    /**
     * Paints in order: background, clipped message text, the Snd / Rcv label with its six-line
     * arrow, then the connection icon, and for priority above 5 the warning icon in the same spot.
     */
    @Override // javax.swing.JComponent
    public void paintComponent(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        Object textAntialiasHint = SwingHelper.enableTextAntialias(graphics, false);
        Insets insets = getInsets();
        int w = getWidth() - (insets.left + insets.right);
        int h = getHeight() - (insets.top + insets.bottom);
        int fontHeight = 8;
        int x2 = insets.left;
        Shape clip = graphics.getClip();
        Color fillTop = this.topColor;
        Color fillBottom = this.bottomColor;
        // Priority 5 or more switches the background to the alert gradient.
        if (this.currentMessage != null && this.currentMessage.priority >= 5) {
            fillTop = this.alertTop;
            fillBottom = this.alertBottom;
        }
        g2.setPaint(new GradientPaint(x2, insets.top, fillTop, x2, insets.top + h, fillBottom));
        g2.fillRect(x2, insets.top, w, h);
        String s = currentText();
        // Text is clipped to leave 22 pixels on the left for icons and 40 on the right for the Snd
        // / Rcv area.
        g2.clipRect(x2 + 22, insets.top, w - 62, h);
        if (s != null && s.length() != 0) {
            g2.setFont(this.font);
            Rectangle2D stringBounds = getFontMetrics(this.font).getStringBounds(s, g2);
            int x = x2 + ((w - ((int) stringBounds.getWidth())) / 2);
            // Overflow is judged against w minus 50 and recomputed on each paint, which may start
            // or stop the timer.
            setTextOverflow(stringBounds.getWidth() > ((double) (w - 50)));
            if (this.textOverflow) {
                // scroll the text that does not fit back and forth
                int textWidth = (int) stringBounds.getWidth();
                int visibleWidth = w - 50;
                int scrollable = textWidth - visibleWidth;
                // The scroll offset is 2 pixels per tick minus a 10-pixel pause, clamped at 0 and
                // at scrollable plus 15. Once the raw value passes scrollable plus 50, animTick
                // restarts. Example: w 400 and a text 450 wide give scrollable 100. The text
                // starts at its left edge, moves from tick 6, stops near tick 63 and restarts
                // after tick 80.
                int scrollOffset = this.animTick * 2;
                int scrollOffset2 = scrollOffset - 10;
                if (scrollOffset2 < 0) {
                    scrollOffset2 = 0;
                } else if (scrollOffset2 > scrollable + 15) {
                    if (scrollOffset2 > scrollable + 50) {
                        this.animTick = 0;
                    }
                    scrollOffset2 = scrollable + 15;
                }
                x = x + (scrollable / 2) - scrollOffset2;
            }
            // Priority above 7 blinks between red and a muted colour every 10 ticks, which is one
            // second at the 100 ms timer rate.
            if (this.currentMessage != null && this.currentMessage.priority > 7) {
                g2.setColor(this.animTick / 10 % 2 == 0 ? this.alertRed : this.alertMuted);
            } else {
                g2.setColor(this.textColor);
            }
            g2.drawString(s, x - 2, (h + ((int) stringBounds.getHeight())) / 2);
        }
        g2.setClip(clip);
        g2.setFont(this.smallFont);
        String s2 = "Snd / Rcv";
        this.sndRcvBounds = getFontMetrics(this.smallFont).getStringBounds("Snd / Rcv", g2);
        int labelHeight = (int) this.sndRcvBounds.getHeight();
        // The Snd / Rcv area is the label's width, placed 10 pixels from the right edge, and spans
        // the full inner height so a partial repaint covers the arrow below the label.
        this.sndRcvBounds.setRect((x2 + w) - 10 - this.sndRcvBounds.getWidth(), insets.top, this.sndRcvBounds.getWidth(), h);
        boolean isBusy = isBusy();
        int arrowX = (int) (this.sndRcvBounds.getX() + (this.sndRcvBounds.getWidth() / 2.0d));
        int arrowBaseY = (int) (this.sndRcvBounds.getY() + labelHeight + 4.0d);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int animOffset = isBusy ? this.animTick : 0;
        int arrowY = arrowBaseY + 5;
        int i = 0;
        while (i < 6) {
            g2.setColor((isBusy && animOffset % 8 >= i) ? Color.black : this.accentColor);
            g2.drawLine((arrowX - 6) + (i * 2), arrowY - i, (arrowX - 6) + (i * 2), arrowY + i);
            i++;
        }
        g2.setColor(isBusy ? Color.red : this.accentColor);
        g2.drawString(s2, (int) this.sndRcvBounds.getX(), ((int) this.sndRcvBounds.getY()) + labelHeight);
        if (!this.disconnected && this.connectedIcon != null) {
            this.iconBounds = new Rectangle2D.Double(x2 + 5, (insets.top + h) - (this.connectedIcon.getIconHeight() + 2), this.connectedIcon.getIconWidth(), this.connectedIcon.getIconHeight());
            g2.drawImage(this.connectedIcon.getImage(), (int) this.iconBounds.getX(), (int) this.iconBounds.getY(), null);
        } else if (this.disconnected && this.disconnectedIcon != null) {
            this.iconBounds = new Rectangle2D.Double(x2 + 5, (insets.top + h) - (this.disconnectedIcon.getIconHeight() + 2), this.disconnectedIcon.getIconWidth(), this.disconnectedIcon.getIconHeight());
            g2.drawImage(this.disconnectedIcon.getImage(), (int) this.iconBounds.getX(), (int) this.iconBounds.getY(), null);
        }
        // Drawn after the connection icon in the same place, so iconBounds then refers to the
        // warning icon.
        if (this.warnIcon != null && this.currentMessage != null && this.currentMessage.priority > 5) {
            this.iconBounds = new Rectangle2D.Double(x2 + 5, (insets.top + h) - (this.warnIcon.getIconHeight() + 2), this.warnIcon.getIconWidth(), this.warnIcon.getIconHeight());
            g2.drawImage(this.warnIcon.getImage(), (int) this.iconBounds.getX(), (int) this.iconBounds.getY(), null);
        }
        SwingHelper.restoreTextAntialias(graphics, textAntialiasHint);
    }

    /**
     * An event from the clear button dismisses the current message, and every other event is
     * treated as a timer tick.
     */
    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == this.clearLabel) {
            dismissCurrent();
            return;
        }
        this.ticks++;
        this.animTick++;
        // About once a minute (600 ticks of 100 ms), stale busy counts are checked.
        if (this.ticks > 600) {
            this.ticks = 0;
            decayCounters();
        }
        // Repaints only what changes: the whole bar while text scrolls, the whole bar on each 10th
        // tick for a blinking message, otherwise just the Snd / Rcv area on odd ticks while busy.
        if (this.textOverflow) {
            repaint();
        } else if (this.currentMessage != null && this.currentMessage.priority > 7 && this.animTick % 10 == 0) {
            repaint();
        } else if (isBusy() && this.animTick % 2 > 0) {
            repaint(this.sndRcvBounds.getBounds());
        }
    }

    /**
     * A busy slot whose lastActivity is more than 10 minutes old is forced idle and logged.
     * setActivity's first activation and setSlotText at count 1 refresh that timestamp.
     */
    private synchronized void decayCounters() {
        long currentTime = System.currentTimeMillis();
        ActivitySlot[] activitySlotArr = this.slots;
        for (ActivitySlot slot : activitySlotArr) {
            if (slot.count > 0 && currentTime - slot.lastActivity > 600000) {
                slot.count = 0;
                slot.lastActivity = 0L;
                UVCLogger.logInfo("Reseting Snd/Recv tick counter...");
            }
        }
    }

    /**
     * The text of the first busy slot that has text wins. Otherwise it returns the current
     * message's text, or null.
     */
    private String currentText() {
        String s = null;
        ActivitySlot active = findActiveSlot(true);
        if (active != null) {
            s = active.statusText;
        }
        if (s == null || s.length() == 0) {
            s = this.currentMessage != null ? this.currentMessage.text : null;
        }
        return s;
    }

    /**
     * Returns the first slot in index order with a positive count, which must also have non-empty
     * text when requireText is set, or null if there is none.
     */
    private ActivitySlot findActiveSlot(boolean requireText) {
        ActivitySlot[] activitySlotArr = this.slots;
        for (ActivitySlot slot : activitySlotArr) {
            if (slot.count > 0 && !requireText) {
                return slot;
            }
            if (slot.count > 0 && requireText && slot.statusText != null && slot.statusText.length() > 0) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Chooses the tooltip by region. The Snd / Rcv area shows busy slot text or a busy or idle
     * note, and the last painted icon shows the connection state. Below y 10 the current text is
     * repeated, and the top strip with the clear button gets none.
     */
    @Override // javax.swing.JComponent
    public String getToolTipText(MouseEvent ev) {
        if (this.sndRcvBounds.contains(ev.getPoint())) {
            ActivitySlot active = findActiveSlot(true);
            if (active != null) {
                return active.statusText;
            }
            if (isBusy()) {
                return LocaleUtils.localize("Busy._Waiting_for_data...");
            }
            return LocaleUtils.localize("Idle._Ready");
        } else if (this.iconBounds.contains(ev.getPoint())) {
            if (this.disconnected) {
                return LocaleUtils.localize("Disconnected.");
            }
            return LocaleUtils.localize("Idle._Ready");
        } else if (ev.getPoint().getY() > 10.0d) {
            return currentText();
        } else {
            return null;
        }
    }

    /**
     * A click anywhere runs the listener of the busy slot that has text, otherwise the current
     * message's listener. It passes an ActionEvent with the command "Click".
     */
    @Override // java.awt.event.MouseListener
    public void mouseClicked(MouseEvent ev) {
        ActionListener listener = null;
        ActivitySlot active = findActiveSlot(true);
        if (active != null && active.statusText != null && active.statusText.length() != 0) {
            listener = active.listener;
        } else if (this.currentMessage != null && this.currentMessage.text.length() > 0) {
            listener = this.currentMessage.listener;
        }
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, 0, "Click"));
        }
    }

    @Override // java.awt.event.MouseListener
    public void mousePressed(MouseEvent ev) {
    }

    @Override // java.awt.event.MouseListener
    public void mouseReleased(MouseEvent ev) {
    }

    @Override // java.awt.event.MouseListener
    public void mouseEntered(MouseEvent ev) {
    }

    @Override // java.awt.event.MouseListener
    public void mouseExited(MouseEvent ev) {
    }
}
