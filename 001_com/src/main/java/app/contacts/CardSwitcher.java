/*
 * Shows one of several cards inside a collapsible panel, with a row of grouped toggle buttons that
 * pick the card. A button click goes through actionPerformed to selectTab, which records the old
 * and new index, recomputes the preferred height from the new card and starts the parent's
 * expansion from the current height. While that runs, updateTransition cross-fades the old card
 * into the new one in an offscreen image that paint draws over the children. onAnimationEnd then
 * drops the image, leaves only the new card visible and focuses it. setTabs must run before any
 * selection, since cards, buttons and focus targets are parallel arrays read by index.
 */
package app.contacts;

import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.widgets.CollapsiblePanel;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

/*
 * CardSwitcher: an expanding tabbed card pane
 */
public class CardSwitcher extends CollapsiblePanel implements ActionListener {
    // Tab widgets
    private JPanel[] cards;         // For inner animation
    /**
     * Its size gives the width of the offscreen transition image.
     */
    private JPanel container;       // For position calculation
    /**
     * Holds, for each card, the component that gets focus when that card is selected; the array or
     * single entries may be null.
     */
    private JComponent[] focusTargets;
    private int selectedIndex = 0;
    /**
     * Index of the card being faded out during a transition.
     */
    private int previousIndex = 0;
    private boolean animate = true;

    // Animation members
    private BufferedImage snapshot = null;
    private AbstractButton[] tabButtons;
    private JPanel buttonBar;

    public CardSwitcher() {
        super(false, true);
        initialize();
    }

    /**
     * Puts the buttons in a leading-aligned bar above the cards and joins them in one ButtonGroup
     * so only one stays selected; cards must have at least as many entries as buttons, because
     * cards[i] is read for each button.
     */
    public void setTabs(JPanel container, JPanel[] cards, JComponent[] focusTargets, AbstractButton[] buttons) {
        this.cards = cards;
        this.container = container;
        this.focusTargets = focusTargets;
        this.tabButtons = buttons;

        if (buttons != null) {
            buttonBar = new OpaquePanel();
            buttonBar.setLayout(new FlowLayout(FlowLayout.LEADING));
            add(buttonBar, BorderLayout.NORTH);

            ButtonGroup btnGroup = new ButtonGroup();
            for (int i = 0; i < buttons.length; i++) {
                buttonBar.add(buttons[i]);
                btnGroup.add(buttons[i]);
                buttons[i].addActionListener(this);

                // Select the button of the visible card
                if (cards[i].isVisible()) {
                    buttons[i].setSelected(true);
                }
            }
        }
    }

    /**
     * When showing, the preferred size is set before the panel appears or expands so it opens at
     * the selected card's height, and focus is requested afterwards; isVisibility picks plain
     * visibility over expanding or collapsing.
     */
    public void setShown(boolean isShown, boolean isVisibility) {
        if (isShown) {
            updatePreferredSize();
        }

        if (isVisibility) {
            setVisible(isShown);
        } else {
            setExpanded(isShown);
        }

        if (isShown) {
            focusSelected();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void initialize() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (tabButtons == null) {
            return;
        }

        // Check which button emitted the event and transfer the event to different cards.
        for (int i = 0; i < tabButtons.length; i++) {
            // Buttons are matched by identity, so the clicked button's index is the card index.
            if (e.getSource() == tabButtons[i]) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * Height is the selected card's preferred height plus the button bar, the top and bottom
     * insets and 5 pixels; for example a 200 pixel card, a 30 pixel bar and 2 pixel insets give
     * 239.
     */
    public void updatePreferredSize() {
        Dimension prefSize = cards[selectedIndex].getPreferredSize();
        if (buttonBar != null) {
            prefSize.height += buttonBar.getHeight(); // For tab buttons
        }
        prefSize.height += getInsets().top + getInsets().bottom + 5;

        setPreferredSize(prefSize);
    }

    private void focusSelected() {
        if (focusTargets == null) {
            return;
        } else if (focusTargets[selectedIndex] != null) {
            focusTargets[selectedIndex].requestFocus();
        }
    }

    private void selectTab(int newIndex) {
        // Clearing this lets updateTransition render frames until onAnimationEnd sets it again.
        transitionPending = false;

        // Read before the preferred size changes so the animation starts from the current height.
        int oldHeight = this.getHeight();
        if (!animate) {
            showOnlyCard(newIndex);
            focusSelected();
        }

        previousIndex = this.selectedIndex;
        this.selectedIndex = newIndex;

        // Prepare layout for animation
        updatePreferredSize();

        // Animate!
        expandTo(oldHeight);
    }

    private void showOnlyCard(int newIndex) {
        // Flip the visibility
        for (JPanel panel : cards) {
            panel.setVisible(false);
        }
        cards[newIndex].setVisible(true);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (animate) {
            if (snapshot != null) {
                Insets insets = getInsets();
                // The image sits below the button bar, inside the insets, on top of the normally
                // painted cards.
                g.drawImage(snapshot, insets.left, insets.top + buttonBar.getHeight(), null);
            }
        }
    }

    /**
     * The image spans the container width and the larger of the start and expanded heights, and is
     * created once per transition.
     */
    private void renderTransition(float val) {
        Dimension target = container.getSize();
        target.height = Math.max(expandedHeight, startHeight);
        if (snapshot == null) {
            snapshot = new BufferedImage((int)target.getWidth(),
                                         (int)target.getHeight(),
                                         BufferedImage.TYPE_INT_ARGB_PRE);
        }
        Graphics2D g2d = snapshot.createGraphics();

        // First create a snapshot of the old tab
        float alpha = 1f - val * 1.5f;
        if (alpha > 0f) {
            // SRC replaces the previous frame's pixels instead of blending onto them.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, alpha));
            cards[previousIndex].paint(g2d);
        }

        // Then create a snapshot of the new tab
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, val));
        cards[selectedIndex].paint(g2d);

        g2d.dispose();
    }

    @Override
    public void updateTransition(float val) {
        if (animate && !transitionPending) {
            renderTransition(val);
        }
        super.updateTransition(val);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // Set before the cleanup so later transition frames draw nothing until the next selection.
        transitionPending = true;
        if (animate) {
            // Live update
            snapshot = null;
            showOnlyCard(selectedIndex);
            focusSelected();
        }
    }
}
