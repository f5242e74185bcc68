/*
 * Shows download progress as a list of finished and current items, a per-file bar fed through
 * FileTransferFeedback, and an overall bar. updateProgress and onTransferProgress may be called
 * from the download thread, and each passes its UI change to the Swing event thread with
 * invokeLater. setTotals must come before the first updateProgress, which uses maxModules as the
 * overall maximum. close disposes through the same queue, after earlier updates.
 */
package com.dorritix.autoupdate;

import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.widgets.CheckBoxList;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.utils.FileUtils.FileTransferFeedback;

import resources.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class UpdateProgressDialog extends SheetDialog implements FileTransferFeedback
{
	private final ResourceBundle bundle;
	/**
	 * Subtitle of the item in progress, or null before the first updateProgress.
	 */
	private String lastTitle;
	private final ArrayList listItems;
	private int maxModules;
	private long totalBytes;
	private int updateCount;

	/**
	 * Creates new form UpdateProgressDialog
	 */
	public UpdateProgressDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		
		bundle = Messages.getBundle("Resources/MainPackage/LocaleInfo");
		lastTitle = null;
		listItems = new ArrayList();
		maxModules = 0;
		totalBytes = 0;
		updateCount = 0;
		initComponents();
		fileProgress.setVisible(false);
		((CheckBoxList)itemList).setRendererOpaque(false);
		((CheckBoxList)itemList).setRendererBorderVisible(false);
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The size is fixed at 550 by 400 after pack. The dialog is placed horizontally using a
		// 400-pixel width, and vertically 30 pixels below the parent's top or below the
		// screen-centred point.
		setSize(new Dimension(550, 400));
		Point pos;
		if (parent != null && parent.isVisible())
			pos = parent.getLocationOnScreen();
		else
			pos = new Point((screenSize.width-400)/2, screenSize.height/2-200);
		setLocation((screenSize.width-400)/2, pos.y+30);
	}

	public void setTotals(int maxModules, long totalBytes)
	{
		this.maxModules = maxModules;
		this.totalBytes = totalBytes;
	}

	public void updateProgress(final String title, final String subTitle, final int index, final long fileSize)
	{
		SwingUtilities.invokeLater(() ->
	    {
	    	if (title != null)
	    	{
	    		statusLabel.setText(title);
	    		// On the first call, the initializing text takes the place of the previous item in
	    		// the first "Done" row.
	    		if (lastTitle == null)
	    		{
	    			lastTitle = bundle.getString("Initializing_and_starting_auto-update");
	    			overallProgress.setMaximum(maxModules);
	    			fileProgress.setVisible(true);
	    		}
	    		else listItems.remove(listItems.size()-1);
	    		fileProgress.setValue(0);
	    		// An unknown size of 0 uses a maximum of 1000000, so the bar keeps a non-zero
	    		// range.
	    		fileProgress.setMaximum((fileSize == 0 ? 1000000 : (int)fileSize));
	    		SelectableItem item = new SelectableItem(lastTitle+" - "+bundle.getString("Done"), true);
	    		item.setColor(Color.red);
	    		listItems.add(item);
	    		listItems.add(new SelectableItem(subTitle+" - "+bundle.getString("Downloading")+"...", false));
	    		itemList.setListData(listItems.toArray());
	    		itemList.ensureIndexIsVisible(listItems.size()-1);
	    		lastTitle = subTitle;
	    		// Rows minus one equals the number of items started so far.
	    		overallProgress.setValue(listItems.size()-1);
	    	}
	    	else dispose();
	    });
	}

	@Override
	public void close()
	{
		// A null title makes the queued task dispose the dialog.
		updateProgress(null, null, 0, 0);
	}

	@Override
	public void onTransferProgress(final long count)
	{
		// Only every tenth callback schedules a bar update, which limits the tasks sent to the
		// event queue.
		updateCount++;
		if (updateCount % 10 != 0)
			return;
		SwingUtilities.invokeLater(() ->
		{
			fileProgress.setValue((int)count);
		});
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{

		mainPanel = new JPanel();
		listScroll = new JScrollPane();
		itemList = new CheckBoxList(false);
		statusPanel = new JPanel();
		statusLabel = new JLabel();
		fileProgress = new JProgressBar();
		overallProgress = new JProgressBar();

		setTitle(bundle.getString("UVC_Download_Manager"));
		getContentPane().setLayout(new java.awt.CardLayout());

		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		mainPanel.setLayout(new java.awt.BorderLayout());

		itemList.setEnabled(false);
		listScroll.setViewportView(itemList);

		mainPanel.add(listScroll, "Center");

		statusPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		statusPanel.setLayout(new java.awt.BorderLayout(0, 2));

		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setText(bundle.getString("Downloading_Module_0/0"));
		statusPanel.add(statusLabel, "North");

		statusPanel.add(fileProgress, "Center");

		statusPanel.add(overallProgress, "South");

		mainPanel.add(statusPanel, "North");

		getContentPane().add(mainPanel, "jPanel1");

	}


	private javax.swing.JProgressBar overallProgress;
	private javax.swing.JProgressBar fileProgress;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JList itemList;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel statusPanel;
	private javax.swing.JScrollPane listScroll;

}
