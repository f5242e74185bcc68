/*
 * A progress window for the download phase that also acts as FileUtils.FileTransferFeedback for
 * each transfer. DownloadTask calls setTotals, then startModule per file; DownloadTask and the
 * transfers call onProgress. startModule and onProgress only queue StartModuleTask and
 * ProgressTask on the Swing event thread, and those tasks change the label, the checked list and
 * the two bars. closeDialog sends a null status, which makes StartModuleTask dispose the window
 * after any updates already queued.
 */
package com.dorritix.update;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.ui.color.CheckList;
import com.dorritix.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import resources.FileStoreState;

public class DownloadDialog extends CancelableDialog implements FileUtils.FileTransferFeedback {

	/**
	 * Localized strings used here and by StartModuleTask for titles and list items.
	 */
	ResourceBundle bundle = FileStoreState.BundleRegistry.getBundle ("Resources/MainPackage/LocaleInfo");
    
	/**
	 * Null until the first module starts; StartModuleTask uses it to detect its first run and to
	 * title the next "Done" entry.
	 */
	String currentTitle = null;
	/**
	 * List entries shown in moduleList; the last entry is always the file being downloaded, and it
	 * is replaced on the next start.
	 */
	ArrayList messages = new ArrayList ();
	/**
	 * Read by the first StartModuleTask as the maximum of overallProgress, so setTotals must come
	 * before the first startModule.
	 */
	int moduleCount = 0;
	private long totalSize = 0;
	/**
	 * Counts every progress callback so that only some of them reach the event thread.
	 */
	private int feedbackCount = 0;

	public DownloadDialog (final Frame parent, final boolean modal) {
        super (parent, modal);
        
        initComponents ();

        // Hidden until the first StartModuleTask has a module size to show.
        moduleProgress.setVisible (false);

        ((CheckList)moduleList).setRendererOption (false);
        ((CheckList)moduleList).setRendererFlag (false);
        
		// pack lays out the components, then the fixed 400x300 size replaces the packed size.
		pack ();
		
		final Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
		setSize (new Dimension (400, 300));
        Point parentLocation;
        // The parent only sets the vertical position; x is always centered on the screen. On a
        // 1920x1080 screen with no visible parent, this gives x=760 and y=540-200+30=370.
        if (parent != null && parent.isVisible ()) {
            parentLocation = parent.getLocationOnScreen ();
        }
        else {
            parentLocation = new Point ((screenSize.width - 400) / 2, (screenSize.height / 2) - 200);
        }

        setLocation ((screenSize.width - 400) / 2, parentLocation.y + 30);
	}

	public void setTotals (int modules, long totalBytes) {
		moduleCount = modules;
		totalSize = totalBytes;
	}

	/**
	 * Called from the download thread, so the UI change is queued; the moduleIndex argument is not
	 * used.
	 */
	public void startModule (String message, String moduleName, int moduleIndex, long moduleSize) {
		SwingUtilities.invokeLater (new StartModuleTask (this, message, moduleSize, moduleName));
	}

	/**
	 * Only every tenth callback queues a repaint (calls 10, 20, 30 and so on), so a fast transfer
	 * does not flood the event queue; bytes is taken as the position within the current module.
	 */
	public void onProgress (long bytes) {
		feedbackCount++;
		if ((feedbackCount % 10) != 0) {
			return;
		}
		SwingUtilities.invokeLater (new ProgressTask (this, bytes));
	}

	private void initComponents () {
        this.mainPanel = new JPanel ();
        this.listScroll = new JScrollPane ();
        this.moduleList = new CheckList (false);
        this.progressPanel = new JPanel ();
        this.statusLabel = new JLabel ();
        this.moduleProgress = new JProgressBar ();
        this.overallProgress = new JProgressBar ();

        setTitle (this.bundle.getString ("UVC_Download_Manager"));

		// A CardLayout holding the single card "jPanel1".
		getContentPane ().setLayout (new CardLayout ());

        this.mainPanel.setBorder (BorderFactory.createEmptyBorder (5, 10, 10, 10));
        this.mainPanel.setLayout (new BorderLayout ());

        // Disabled because the list only displays progress.
        this.moduleList.setEnabled (false);
        this.listScroll.setViewportView (this.moduleList);

        this.mainPanel.add (this.listScroll, BorderLayout.CENTER);

        this.progressPanel.setBorder (BorderFactory.createEmptyBorder (0, 0, 5, 0));
        this.progressPanel.setLayout (new BorderLayout (0, 2));

        this.statusLabel.setHorizontalAlignment (SwingConstants.CENTER);
        this.statusLabel.setText (this.bundle.getString ("Downloading_Module_0/0"));
        this.progressPanel.add (this.statusLabel, BorderLayout.NORTH);

        this.progressPanel.add (this.moduleProgress, BorderLayout.CENTER);
        this.progressPanel.add (this.overallProgress, BorderLayout.SOUTH);

        this.mainPanel.add (this.progressPanel, BorderLayout.NORTH);

		getContentPane ().add (this.mainPanel, "jPanel1");
	}

	/**
	 * A null status is the dispose signal for StartModuleTask; because it is queued, earlier
	 * progress updates still run first.
	 */
	@Override
	public void closeDialog () {
		startModule (null, null, 0, 0);
	}

    // Variables declaration - do not modify
	JProgressBar overallProgress;
	JProgressBar moduleProgress;
	JLabel statusLabel;
	JList moduleList;
    private JPanel mainPanel;
    private JPanel progressPanel;
    private JScrollPane listScroll;
    // End of variables declaration

}
