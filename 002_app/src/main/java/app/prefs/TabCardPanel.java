/*
 * Switches between stacked card panels with tab buttons, animating the container's height and,
 * while fadeEnabled2 is true, cross-fading the old card into the new one. setupTabs must run
 * before anything else, since every other method reads the card arrays. A tab click reaches
 * selectTab, which records the previous and new index and starts a height animation; each
 * setProgress frame paints both cards into an offscreen image that paint draws over the content,
 * and onAnimationEnd drops the image, shows only the new card and focuses its target.
 */
package app.prefs;

import com.dorritix.richtext.LayoutPanel;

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

import com.dorritix.ui.color.AnimatedPanel;

public class TabCardPanel extends AnimatedPanel implements ActionListener
{
	private JPanel contentPanel;
	/**
	 * Parallel arrays indexed by tab: card i, its focus target, which may be null, and button i.
	 */
	private JPanel[] cardPanels;
	private JComponent[] focusTargets;
	private int currentIndex = 0;
	private int previousIndex = 0;
	private AbstractButton[] tabButtons;
	private JPanel tabBar;
	/**
	 * When false a switch shows the new card at once and only the height animates.
	 */
	private boolean fadeEnabled2 = true;
	private BufferedImage fadeImage = null;
	
	public TabCardPanel()
	{
		super(false, true);
		initialize();
	}
	
	public void setupTabs(JPanel contentPanel, JPanel[] cardPanels, JComponent[] focusTargets, AbstractButton[] tabButtons)
	{
		this.cardPanels = cardPanels;
		this.contentPanel = contentPanel;
		this.focusTargets = focusTargets;
		this.tabButtons = tabButtons;
		
		// One button group keeps a single tab selected; the button whose card is already visible
		// starts selected, so cardPanels needs at least as many entries as tabButtons.
		if (tabButtons != null)
		{
			tabBar = new LayoutPanel();
			tabBar.setLayout(new FlowLayout(FlowLayout.LEADING));
			add(tabBar, BorderLayout.NORTH);
			
			ButtonGroup bg = new ButtonGroup();
			for (int i = 0; i<tabButtons.length; i++)
			{
				tabBar.add(tabButtons[i]);
				bg.add(tabButtons[i]);
				tabButtons[i].addActionListener(this);
				if (cardPanels[i].isVisible())
					tabButtons[i].setSelected(true);
			}
		}
	}
	
	/**
	 * Shows or hides the whole panel, at once or through the animated expand; showing first
	 * resizes to the current card and afterwards focuses it.
	 */
	public void show(boolean show, boolean instant)
	{
		if (show)
			updatePreferredSize();
		if (instant)
			setVisible(show);
		else
			setExpanded(show);
			
		if (show)
			focusCurrentTab();
	}
	
	public int getCurrentIndex()
	{
		return currentIndex;
	}
	
	private void initialize()
	{
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (tabButtons != null)
		{
			for (int i = 0; i<tabButtons.length; i++)
			{
				if (e.getSource() == tabButtons[i])
				{
					selectTab(i);
					return;
				}
			}
		}
	}
	
	/**
	 * Preferred height is the current card's plus the tab bar, insets and 5 pixels, so 200 + 30 +
	 * 2 + 2 + 5 gives 239.
	 */
	public void updatePreferredSize()
	{
		Dimension size = cardPanels[currentIndex].getPreferredSize();
		if (tabBar != null)
			size.height += tabBar.getHeight();
		size.height += getInsets().top+getInsets().bottom+5;
		setPreferredSize(size);
	}

	private void focusCurrentTab() 
	{
		if (focusTargets != null)
		{
			if (focusTargets[currentIndex] != null)
				focusTargets[currentIndex].requestFocus();
		}
	}
	
	private void selectTab(int index)
	{
		// Cleared so setProgress renders fade frames until onAnimationEnd sets it back.
		fadeEnabled = false;
		// Taken before the preferred size changes so the animation starts from the height on
		// screen.
		int currentHeight = getHeight();
		
		if (!fadeEnabled2)
		{
			showPanel(index);
			focusCurrentTab();
		}
		
		previousIndex = currentIndex;
		currentIndex = index;
		
		updatePreferredSize();
		animateToHeight(currentHeight);
	}

	private void showPanel(int index) 
	{
		for (JPanel panel : cardPanels)
			panel.setVisible(false);
		cardPanels[index].setVisible(true);
	}
	
	@Override
	public void paint(Graphics gr)
	{
		super.paint(gr);
		if (fadeEnabled2)
		{
			if (fadeImage != null)
			{
				Insets insets = getInsets();
				gr.drawImage(fadeImage, insets.left, tabBar.getHeight()+insets.top, null);
			}
		}
	}
	
	// Cross-fades the previous card out and the current card in
	private void renderFade(float amount)
	{
		Dimension size = contentPanel.getSize();
		// The image is created once per switch at the larger of the two heights and reused for
		// every frame until onAnimationEnd clears it.
		size.height = Math.max(fullHeight, startHeight);
		
		if (fadeImage == null)
			fadeImage = new BufferedImage((int)size.getWidth(), (int)size.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		
        Graphics2D gr = fadeImage.createGraphics();
        
        // The old card fades 1.5 times as fast: at progress 0.4 it is drawn at alpha 0.4, and from
        // about 0.67 on it is not drawn at all.
        float removeAmount = 1-(amount*1.5f);
        if (removeAmount > 0)
        {
	        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC, removeAmount);
		    gr.setComposite (composite);
		    cardPanels[previousIndex].paint(gr);
        }
     
        // The new card is laid over the old with progress as its alpha.
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, amount);
	    gr.setComposite (composite);
	    cardPanels[currentIndex].paint(gr);
	    
	    gr.dispose();
	}
	
	@Override
	public void setProgress(float progress)
	{
		// Fade frames are rendered only inside a tab switch, not while show expands the panel.
		if (fadeEnabled2)
		{
			if (!fadeEnabled)
				renderFade(progress);
		}
		super.setProgress(progress);
	}
	
	@Override
	protected void onAnimationEnd()
	{
		super.onAnimationEnd();
		fadeEnabled = true;
		if (fadeEnabled2)
		{
			fadeImage = null;
			showPanel(currentIndex);
			focusCurrentTab();
		}
	}
}
