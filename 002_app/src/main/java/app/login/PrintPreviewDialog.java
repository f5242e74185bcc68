/*
 * Print-preview window with a toolbar (print, previous, next, close and a zoom slider), a
 * scrolling page area and a status line. The constructor picks one of two modes: a JCDocument
 * shown through a DocumentPreviewPanel, or a Printable shown through a PagePreviewPanel. Both
 * constructors call init, which builds the widgets and sizes the window. The preview is added and
 * page 0 is shown only when the window opens (PreviewWindowListener calls onWindowOpened).
 * Navigation always goes through goToPage, zoom changes arrive from ZoomSliderListener, and
 * doClose releases cached images before disposing the window.
 */
package app.login;

import app.login.page.printing.DocumentPreviewPanel;
import page.printing.OffscreenPrinter;
import com.klg.jclass.page.JCDocument;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.FrameStateHelper;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.OrientableSeparator;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.richtext.TaskThread;
import com.dorritix.richtext.ToolbarButton;
import com.dorritix.richtext.ValueSlider;
import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import resources.FileStoreState;

public class PrintPreviewDialog extends FrameStateHelper implements ActionListener {

	private JSlider zoomSlider;
	private JPanel pagesPanel;
	private JButton prevButton;
	private OrientableToolBar toolBar;
	private JLabel zoomLabel;
	private JButton nextButton;
	private JScrollPane scrollPane;
	private JButton closeButton;
	private JButton printButton;
	private Window parentWindow = null;
	private AbstractPrintPanel printPanel;
	private Printable printable;
	private JLabel statusLabel;
	private JPanel statusPanel;
	/**
	 * In Printable mode this is a lower bound, discovered page by page, until pageCountKnown
	 * becomes true.
	 */
	private int pageCount = 0;
	private boolean pageCountKnown = false;
	// Index of the page currently shown
	int pageIndex = -1;
	private ResourceBundle bundle = FileStoreState.BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

	/**
	 * Package-visible because PrintJobTask reads document and pageFormat directly.
	 */
	JCDocument document;

	PageFormat pageFormat;

	// The component doing the preview rendering
	private JComponent previewComponent;

	public PrintPreviewDialog(Frame parentFrame, AbstractPrintPanel printPanel, JCDocument document, PageFormat pageFormat) {

		super(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "UVC_Print_Preview"));

		this.printPanel = printPanel;
		this.document = document;
		this.pageFormat = pageFormat;

		// Document mode requires the document's printer to be an OffscreenPrinter, which the
		// preview panel renders through.
		OffscreenPrinter printer = ((OffscreenPrinter) this.document.getPrinter());

		previewComponent = new DocumentPreviewPanel(printer, new Dimension((int) pageFormat.getWidth(),
				(int) pageFormat.getHeight()));
		((DocumentPreviewPanel) previewComponent).setDocument(this.document);
		init(parentFrame);
	}

	public PrintPreviewDialog(Frame parentFrame, AbstractPrintPanel printPanel, Printable printable,
			PageFormat pageFormat) {

		super(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "UVC_Print_Preview"));

		this.printPanel = printPanel;
		this.printable = printable;
		this.pageFormat = pageFormat;

		previewComponent = new PagePreviewPanel(printable, pageFormat);

		init(parentFrame);

	}

	private void init(Frame parentFrame) {

		bufferMode = 2;

		initialize();

		// The toolbar holds print, prev, next and close at indices 0 to 3, so the glue goes
		// between close and the zoom label. That pushes the zoom controls to the far end.
		toolBar.add(javax.swing.Box.createHorizontalGlue(), 4);

		LafHelper.copyFrameIcon(this, parentFrame);

		// In right-to-left layouts the navigation icons are swapped and shown without text
		boolean isLtr = LocaleUtils.getComponentOrientation().isLeftToRight();
		if (isLtr) {
			prevButton.setIcon(IconRegistry.getIcon("Previous"));
			nextButton.setIcon(IconRegistry.getIcon("Next"));
		} else {
			prevButton.setText("");
			nextButton.setText("");
			prevButton.setIcon(IconRegistry.getIcon("Next"));
			nextButton.setIcon(IconRegistry.getIcon("Previous"));
		}

		printButton.setIcon(new ImageIcon(getClass().getResource("/Icons/print16.gif")));
		closeButton.setIcon(new ImageIcon(getClass().getResource("/Icons/empty16.gif")));
		// After this insert the order is print, separator, prev, next, close. The next insert at
		// index 4 puts a second separator between next and close.
		toolBar.add(new OrientableSeparator(), 1);
		toolBar.add(new OrientableSeparator(), 4);

		// Size the window to fit the preview, limited to the screen size
		int width = previewComponent.getPreferredSize().height + 110;
		int height = previewComponent.getPreferredSize().width + 90;
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (width > dim.height)
			width = dim.height;
		if (height > dim.width)
			height = dim.width;
		setSize(height, width);

		prevButton.addActionListener(this);
		nextButton.addActionListener(this);
		printButton.addActionListener(this);
		closeButton.addActionListener(this);
	}

	private void swapPanels(Container from, Container to) {
		to.setSize(from.getSize());
		to.setLocation(from.getLocation());
		to.setVisible(true);
		from.setVisible(false);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() instanceof JButton) {
			JButton source = (JButton) event.getSource();

			// Next is not bounded here; goToPage disables the button on the last known page.
			if (source == nextButton)
				goToPage(pageIndex + 1);
			else if (source == prevButton) {
				if (pageIndex > 0)
					goToPage(pageIndex - 1);
			} else if (source == printButton) {
				// Printable mode prints through a standard PrinterJob on this thread. Document
				// mode hands printing to a PrintJobTask run by a TaskThread.
				if (previewComponent instanceof PagePreviewPanel) {
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					printerJob.setPrintable(printable, pageFormat);
					// A Pageable that reports a real page count (not -1, the unknown value)
					// replaces the plain Printable, so the job knows its pages.
					if (printable instanceof Pageable && ((Pageable) printable).getNumberOfPages() != -1) {
						printerJob.setPageable((Pageable) printable);
					}

					// On Windows, a job with no print service is reported to the user and
					// abandoned before the print dialog opens.
					boolean failed = SystemUtils.isWindowsOs() && printerJob.getPrintService() == null;
					if (failed) {
						UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING, "getPrintService returned NULL!");
						DialogUtils.showMessage(this, "Printer service failed!", bundle.getString("Error"),
								JOptionPane.ERROR_MESSAGE, true);
						return;
					}

					// printDialog returns false when the user cancels, so nothing is printed.
					if (!printerJob.printDialog()) {
						return; // Abort.
					}

					try {
						printerJob.print();
					} catch (Throwable t) {
						UVCLogger.logException(t, null, true);
					}

				} else {
					new TaskThread(true, new PrintJobTask(this));
				}

			} else if (source == closeButton) {
				doClose(false);
			}
		}
	}

	private void initialize() {
		toolBar = new OrientableToolBar();

		printButton = new ToolbarButton();
		prevButton = new ToolbarButton();
		nextButton = new ToolbarButton();
		closeButton = new ToolbarButton();

		zoomLabel = new JLabel();
		// The slider value is the zoom in percent, limited to 50 through 150 and starting at 100.
		zoomSlider = new ValueSlider(100);
		scrollPane = new JScrollPane();
		pagesPanel = new JPanel();
		statusPanel = new JPanel();
		statusLabel = new JLabel();

		addWindowListener(new PreviewWindowListener(this));

		toolBar.setRollover(true);
		toolBar.setName(bundle.getString("UVC_Preview_ToolBar"));
		printButton.setText(bundle.getString("Print"));
		toolBar.add(printButton);
		prevButton.setText(bundle.getString("Prev_Page"));
		toolBar.add(prevButton);
		nextButton.setText(bundle.getString("Next_Page"));
		toolBar.add(nextButton);
		closeButton.setText(bundle.getString("Close"));
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		toolBar.add(closeButton);
		zoomLabel.setText("100%");
		toolBar.add(zoomLabel);
		zoomSlider.setMajorTickSpacing(50);
		zoomSlider.setMaximum(150);
		zoomSlider.setMinimum(50);
		zoomSlider.setMinorTickSpacing(10);
		zoomSlider.setPaintTicks(true);
		zoomSlider.setValue(100);
		zoomSlider.setFocusable(false);
		zoomSlider.setOpaque(false);
		zoomSlider.addChangeListener(new ZoomSliderListener(this));
		toolBar.add(zoomSlider);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		pagesPanel.setLayout(new BoxLayout(pagesPanel, BoxLayout.Y_AXIS));
		scrollPane.setViewportView(pagesPanel);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		statusPanel.add(statusLabel);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * The preview component is added and page 0 rendered only once the window is open, not in the
	 * constructor.
	 */
	void onWindowOpened(WindowEvent event) {
		installEscapeClose();
		updateDecorations();
	}

	void onWindowClosing(WindowEvent event) {
		if (parentWindow != null)
			swapPanels(this, parentWindow);
		doClose(true);
	}

	void onZoomChanged(ChangeEvent event) {
		int zoom = zoomSlider.getValue();

		// Values one step away from 100 are snapped to exactly 100. That gives a scale of exactly
		// 1.0, which PagePreviewPanel draws unscaled without building a scaled copy.
		if (zoom == 99 || zoom == 101)
			zoom = 100;

		zoomLabel.setText(Integer.toString(zoom) + '%');

		// Example: a slider value of 75 gives a scale of 0.75.
		double scale = zoom / 100.;
		if (previewComponent instanceof DocumentPreviewPanel) {
			((DocumentPreviewPanel) previewComponent).setZoom(scale);
		} else {
			((PagePreviewPanel) previewComponent).setZoom(scale);
		}
		// Invalidating the preview and validating its parent makes the page area and scroll pane
		// pick up the new preferred size.
		previewComponent.invalidate();
		previewComponent.getParent().validate();
		repaint();
	}

	@Override
	public void doClose(boolean bClosing) {
		// Cached page images are released before the window is disposed. previewComponent is then
		// cleared and the page area emptied.
		if (previewComponent instanceof DocumentPreviewPanel) {
			((DocumentPreviewPanel) previewComponent).clearCache();
		} else if (previewComponent instanceof PagePreviewPanel) {
			((PagePreviewPanel) previewComponent).releaseImages();
		}
		previewComponent = null;
		pagesPanel.removeAll();
		dispose();
	}

	private void updateDecorations() {
		pagesPanel.add(previewComponent);
		goToPage(0);
	}

	public void goToPage(int pageIndex) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (previewComponent instanceof PagePreviewPanel) {
			// Setting the index renders the page at once. If the page does not exist,
			// PagePreviewPanel resets its own index to -1, which the probe below checks.
			this.pageIndex = pageIndex;
			((PagePreviewPanel) previewComponent).setPageIndex(pageIndex);

			if (!pageCountKnown) {
				// A Pageable that reports its count settles the total immediately, and no probing
				// is needed.
				if (printable instanceof Pageable && ((Pageable) printable).getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES) {
					pageCount = ((Pageable) printable).getNumberOfPages();
					pageCountKnown = true;
				}
			}

			// Otherwise page pageIndex + 1 is test-printed on a 5 by 5 scratch image to decide
			// whether Next should be enabled. Example: at page 0, pageCount becomes 1; if page 1
			// exists it becomes 2. At page 1, pageCount stays 2, and if page 2 is missing the
			// count becomes known at 2.
			if (!pageCountKnown && pageCount <= pageIndex + 1 && ((PagePreviewPanel) previewComponent).getPageIndex() != -1) {
				pageCount = pageIndex + 1;

				// Test if next page exists
				Graphics testImage = (new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB)).getGraphics();
				try {
				if (printable.print(testImage, pageFormat, pageIndex+1) == Printable.NO_SUCH_PAGE)
					pageCountKnown = true;
				else
					pageCount++;
				} catch(Throwable t) {
					UVCLogger.logException(t, null, true);
				}
				testImage.dispose();
			}
			prevButton.setEnabled(pageIndex > 0);
			nextButton.setEnabled(pageIndex < pageCount - 1);

			// The "of N" part is shown only once the total page count is known.
			String status = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page") + ' ' + String.valueOf(this.pageIndex + 1);
			if (pageCountKnown)
				status += ' ' + bundle.getString("of") + ' ' + pageCount;
			statusLabel.setText(status);
			
			repaint();
			setCursor(null);
		} else {
			// In document mode the count comes from the document's page list, and an index outside
			// 0 to count - 1 throws.
			pageCount = document.getPages().size();
			if (pageIndex >= pageCount || pageIndex < 0)
				throw new RuntimeException("Page index out of range " + pageIndex);
			this.pageIndex = pageIndex;
			if (previewComponent instanceof DocumentPreviewPanel) {
				((DocumentPreviewPanel) previewComponent).setPageIndex(pageIndex);
			}
			statusLabel.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page") + ' ' + String.valueOf(this.pageIndex + 1) + ' '
					+ bundle.getString("of") + ' ' + pageCount);
			prevButton.setEnabled(pageIndex > 0);
			nextButton.setEnabled(pageIndex < pageCount - 1);

			repaint();
			setCursor(null);
		}
	}
}
