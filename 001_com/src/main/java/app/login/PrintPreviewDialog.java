/*
 * Shows a print preview window for either a page document, displayed by PagePreview, or a
 * Printable, displayed by PagePanel; the constructor used decides which, and many methods branch
 * on the preview component's type. The constructors build the toolbar, size the window and show
 * it, but the preview is only added, and page 0 shown, when the window-opened event arrives.
 * Navigation buttons call showPage and the zoom slider rescales the component. Print either runs a
 * PrinterJob or hands the work to PrintJobTask, which reads the package-private document,
 * printPanel and pageFormat fields and closes the dialog afterwards.
 */
package app.login;

import com.klg.jclass.page.JCDocument;
import com.dorritix.ui.BaseWindow;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.PaddedButton;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateRunner;
import com.dorritix.ui.ToolBarSeparator;
import com.dorritix.ui.ValueSlider;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import resources.Messages;
import app.print.layout.BufferPrinter;
import app.print.layout.PagePreview;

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

import javax.swing.Box;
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

public class PrintPreviewDialog extends BaseWindow implements ActionListener {


    private final ResourceBundle resourceBundle = Messages.instance.getBundle("Resources/MainPackage/LocaleInfo");


    // Page currently in preview

    int pageIndex = -1;
    /**
     * Package-private so PrintJobTask can replace it with the document it prepares for printing.
     */
    JCDocument document;
    private JComponent previewComponent;
    private Printable printable;

    final PageFormat pageFormat;

    // Caching of document parameters from initial preview

    private int pageCount = 0;
    /**
     * Used only for Printable previews: while false, pageCount is a guess one page ahead of the
     * viewed page and the label omits the total.
     */
    private boolean pageCountKnown = false;
    private final Window ownerWindow = null;
    AbstractPrintPanel printPanel;


    public PrintPreviewDialog(Frame owner, AbstractPrintPanel panel, JCDocument doc, PageFormat pageFormat) {
        // Construct the preview Window from a JClassLIB document

        super(LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "UVC_Print_Preview"));
        this.printPanel = panel;

        document = doc;
        this.pageFormat = pageFormat;
        // A document preview requires the document's printer to be a BufferPrinter; PagePreview
        // draws from it at the page's point size.
        BufferPrinter target = (BufferPrinter) document.getPrinter();
        previewComponent = new PagePreview(target, new Dimension((int)pageFormat.getWidth(), (int)pageFormat.getHeight()));
        ((PagePreview)previewComponent).setDocument(document);
        initialize(owner);
    }


    public PrintPreviewDialog(Frame owner, AbstractPrintPanel panel, Printable print, PageFormat pageFormat) {
        // Construct the preview Window from a Java Printable object

        super(LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "UVC_Print_Preview"));
        this.printPanel = panel;

        this.printable = print;
        this.pageFormat = pageFormat;
        // The Printable variant renders pages itself through PagePanel, so it needs no printer
        // from a document.
        previewComponent = new app.login.PagePanel(print, pageFormat);
        initialize(owner);
    }

    private void initialize(Frame owner) {

        // Must be set before createComponents and setVisibleSafely run.
        memoryMode = 2;

        createComponents();
        // After createComponents the toolbar reads print, prev, next, close, zoom label, slider;
        // inserting glue at 4 and then separators at 1 and 4 gives print, separator, prev, next,
        // separator, close, glue, zoom label, slider, pushing the zoom controls to the far end.
        toolBar.add(Box.createHorizontalGlue(), 4);


        SwingHelper.copyFrameIcon(this, owner);
        // In right-to-left locales the two arrow icons are swapped and the button text is cleared,
        // leaving icon-only buttons.
        if (LocaleUtils.getCurrentLocale().isLeftToRight()) {
            prevButton.setIcon(IconLoader.load("Previous"));
            nextButton.setIcon(IconLoader.load("Next"));
        } else {
            prevButton.setText("");
            nextButton.setText("");
            prevButton.setIcon(IconLoader.load("Next"));
            nextButton.setIcon(IconLoader.load("Previous"));
        }

        printButton.setIcon(new ImageIcon(getClass().getResource("/Icons/print16.gif")));
        closeButton.setIcon(new ImageIcon(getClass().getResource("/Icons/empty16.gif")));
        toolBar.add(new ToolBarSeparator(), 1);
        toolBar.add(new ToolBarSeparator(), 4);

        // The window is the preview's preferred size plus 90 by 110 pixels, capped to the screen;
        // for example, a 938 x 1208 PagePanel asks for 1028 x 1318, which a 1920 x 1080 screen
        // clamps to 1028 x 1080.
        int height = previewComponent.getPreferredSize().height + 110;
        int width = previewComponent.getPreferredSize().width + 90;
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        if (height > scr.height)
            height = scr.height;
        if (width > scr.width)
            width = scr.width;
        setSize(width, height);

        setVisibleSafely(true);

        // Button listeners are attached after setVisibleSafely, so no button action can run before the
        // window is shown.
        prevButton.addActionListener(this);
        nextButton.addActionListener(this);
        printButton.addActionListener(this);
        closeButton.addActionListener(this);
    }

    /**
     * Gives c2 the bounds of c1, then shows c2 before hiding c1.
     */
    private void switchPanels(Container c1, Container c2) {
        c2.setSize(c1.getSize());
        c2.setLocation(c1.getLocation());
        c2.setVisible(true);
        c1.setVisible(false);
    }


    public void actionPerformed(ActionEvent evt) {

        if (evt.getSource() instanceof JButton) {
            JButton button = (JButton) evt.getSource();

            if (button == nextButton) {
                // No upper bound check here: showPage disables Next on the last known page, and a
                // document preview throws for an index past the end.
                showPage(pageIndex + 1);
            } else if (button == prevButton) {
                // Clicks on the first page are ignored.
                if (pageIndex > 0)
                    showPage(pageIndex - 1);
            } else if (button == printButton) {

                if (previewComponent instanceof app.login.PagePanel) {
                    // Print a preview created from a java.awt.print.Printable object

                    PrinterJob job = PrinterJob.getPrinterJob();
                    job.setPrintable(printable, pageFormat);
                    // When the Printable also reports a definite page count, it is set as a
                    // Pageable, replacing the Printable set just above.
                    if (printable instanceof Pageable && ((Pageable) printable).getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES)
                        job.setPageable((Pageable) printable);

                    // On Windows a job without a print service stops with an error dialog before
                    // the print dialog is opened.
                    if (SystemUtils.isWindowsOs() && job.getPrintService() == null) {
                        UVCLogger.log(UVCLogger.WARNING_LEVEL, "getPrintService returned NULL!");
                        OptionDialogPane.showDialogSimple(this, "Printer service failed!", resourceBundle.getString("Error"), JOptionPane.ERROR_MESSAGE, true);
                        return;
                    }

                    // Cancelling the print dialog leaves the preview open and prints nothing.
                    if (!job.printDialog())
                        return;

                    try {
                        job.print();
                    } catch (Throwable e) {
                        UVCLogger.logException(e, null, true);
                    }

                } else {
                    // Use JClass LIB processing to print an Application Framework print panel

                    new SwingUpdateRunner(true, new PrintJobTask(this));
                    // PrintJobTask builds the printer, prints and then closes this dialog.
                    return;
                }
            } else if (button == closeButton) {
                doClose(false);
            }
        }
    }


    private JButton closeButton;
    private JPanel previewHolder;
    private JButton nextButton;
    private JLabel pageLabel;
    private JPanel statusPanel;
    private JButton prevButton;
    private JButton printButton;
    private JScrollPane scrollPane;
    private JSlider zoomSlider;
    private JLabel zoomLabel;
    private CustomToolBar toolBar;


    private void createComponents() {

        toolBar = new CustomToolBar();
        printButton = new PaddedButton();
        prevButton = new PaddedButton();
        nextButton = new PaddedButton();
        closeButton = new PaddedButton();
        zoomLabel = new JLabel();
        zoomSlider = new ValueSlider(100);
        scrollPane = new JScrollPane();
        previewHolder = new JPanel();
        statusPanel = new JPanel();
        pageLabel = new JLabel();

        addWindowListener(new PreviewWindowListener(this));

        toolBar.setRollover(true);
        toolBar.setName(resourceBundle.getString("UVC_Preview_ToolBar"));
        printButton.setText(resourceBundle.getString("Print"));
        toolBar.add(printButton);

        prevButton.setText(resourceBundle.getString("Prev_Page"));
        toolBar.add(prevButton);

        nextButton.setText(resourceBundle.getString("Next_Page"));
        toolBar.add(nextButton);

        closeButton.setText(resourceBundle.getString("Close"));
        closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        toolBar.add(closeButton);
        zoomLabel.setText("100%");
        toolBar.add(zoomLabel);

        // The slider runs from 50 to 150 percent, starting at 100, so the preview scale ranges
        // from 0.5 to 1.5.
        zoomSlider.setMajorTickSpacing(50);
        zoomSlider.setMaximum(150);
        zoomSlider.setMinimum(50);
        zoomSlider.setMinorTickSpacing(10);
        zoomSlider.setPaintTicks(true);
        zoomSlider.setValue(100);

        zoomSlider.setFocusable(false);
        zoomSlider.setOpaque(false);
        zoomSlider.addChangeListener(new PreviewZoomListener(this));
        toolBar.add(zoomSlider);

        getContentPane().add(toolBar, BorderLayout.NORTH);

        previewHolder.setLayout(new BoxLayout(previewHolder, BoxLayout.Y_AXIS));

        // The preview component is added to previewHolder later, in showPreview, after the window
        // has opened.
        scrollPane.setViewportView(previewHolder);

        getContentPane().add(scrollPane, BorderLayout.CENTER);

        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        statusPanel.add(pageLabel);

        getContentPane().add(statusPanel, BorderLayout.SOUTH);

        pack();
    }


    /**
     * Escape handling is installed and page 0 rendered only once the window is open.
     */
    void onWindowOpened(WindowEvent evt) {
        installEscapeClose();
        showPreview();
    }


    void onWindowClosing(WindowEvent evt) {
        if (ownerWindow != null)
            switchPanels(PrintPreviewDialog.this, ownerWindow);

        doClose(true);
    }


    /**
     * Respond to zoom slider changes.
     */
    void onZoomChanged(ChangeEvent evt) {
        int zoom = zoomSlider.getValue();

        if (zoom == 99 || zoom == 101) {
            // Snap values next to 100 to exactly 100

            zoom = 100;
        }

        zoomLabel.setText(Integer.toString(zoom) + "%");
        // For example, 101 has already become 100 here and gives scale 1.0, while 125 gives 1.25.
        double scale = (double) zoom / 100;

        if (previewComponent instanceof PagePreview) {
            ((PagePreview) previewComponent).setZoom(scale);
        } else {
            ((PagePanel) previewComponent).setScale(scale);
        }

        // Invalidating the component and revalidating its parent lets the holder pick up the new
        // preferred size so the scroll pane adjusts.
        previewComponent.invalidate();
        previewComponent.getParent().validate();
        repaint();
    }

    @Override
    public void doClose(boolean wasFromSetWindowVisible) {
        // Releases the preview's image or buffer, drops references to the document, Printable and
        // print panel, empties the holder and disposes the window; the dialog cannot be reused
        // after this.
        if (previewComponent instanceof PagePreview) {
            ((PagePreview) previewComponent).reset();
        } else if (previewComponent instanceof app.login.PagePanel) {
            ((app.login.PagePanel) previewComponent).flushImage();
        }

        previewComponent = null;
        document = null;
        printable = null;
        printPanel = null;

        previewHolder.removeAll();
        dispose();
    }

    private void showPreview() {
        previewHolder.add(previewComponent);
        showPage(0);
    }

    public void showPage(int page) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if (previewComponent instanceof app.login.PagePanel) {
            // Print from a java.awt.print.Printable object

            pageIndex = page;
            ((app.login.PagePanel) previewComponent).setPageIndex(page);

            if (!pageCountKnown && printable instanceof Pageable && ((Pageable) printable).getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES) {
                pageCount = ((Pageable) printable).getNumberOfPages();
                pageCountKnown = true;
            }

            // When the total is unknown and the viewed page has reached the guessed count, the
            // guess becomes page + 1 and page + 1 is test-printed on a throwaway 5 x 5 image.
            // Example: showPage(0) probes page 1, and if it exists the count becomes 2 and Next
            // stays enabled; showPage(1) then probes page 2, gets NO_SUCH_PAGE and fixes the total
            // at 2.
            if (!pageCountKnown && pageCount <= page + 1 && ((app.login.PagePanel) previewComponent).getPageIndex() != -1) {
                // Attempt to predict if the current page is the last page

                pageCount = page + 1;
                Graphics g = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB).getGraphics();

                try {
                    if (printable.print(g, pageFormat, page + 1) == Printable.NO_SUCH_PAGE)
                        pageCountKnown = true;
                    else
                        pageCount++;
                } catch (Throwable th) {
                    UVCLogger.logException(th, null, true);
                }

                g.dispose();
            }

            prevButton.setEnabled(page > 0);
            // Next is enabled only while a later page is known or guessed to exist.
            nextButton.setEnabled(page < pageCount - 1);

            String msg = LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Page") + " " + String.valueOf(pageIndex + 1);
            if (pageCountKnown)
                msg += (' ' + resourceBundle.getString("of") + ' ' + pageCount);

            pageLabel.setText(msg);

            repaint();
            setCursor(null);
        } else {
            // Print an JClassLIB page document

            pageCount = document.getPages().size();
            // Document pages are counted fresh from the document on each call, and an index
            // outside 0 to pageCount - 1 throws.
            if (page < pageCount && page >= 0) {
                pageIndex = page;

                if (previewComponent instanceof PagePreview) {
                    ((PagePreview) previewComponent).setPageIndex(page);
                }

                pageLabel.setText(LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Page") + " " + String.valueOf(pageIndex + 1) + ' ' + resourceBundle.getString("of") + ' ' + pageCount);
                prevButton.setEnabled(page > 0);
                nextButton.setEnabled(page < pageCount - 1);
                repaint();
                setCursor(null);
            } else {
                throw new RuntimeException("Page index out of range " + page);
            }
        }
    }

}
