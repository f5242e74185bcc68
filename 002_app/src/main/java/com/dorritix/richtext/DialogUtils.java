/*
 * JOptionPane subclass that builds its own owner-attached dialog and reports the answer either as
 * a return value or through an OptionPaneCallback keyed by a request id. create builds the pane,
 * maps the message type to a root-pane decoration style, and wraps the pane in an
 * OptionPaneDialog. That dialog's OptionPaneListener disposes it and calls the callback once a
 * value is set. A pseudo option type, SAVE_DONT_SAVE_TYPE, becomes a yes/no/cancel pane labelled
 * Save, Don't Save and Cancel in an order that follows the Aqua look; the listener and showConfirm
 * map label positions back to the standard YES, NO and CANCEL codes.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DialogUtils extends JOptionPane {
    /**
     * Passed back unchanged to the callback so the caller can tell its dialogs apart.
     */
    int requestId;
    /**
     * OptionPaneListener clears this once it has been consulted, so a callback runs at most once
     * per pane.
     */
    OptionPaneCallback callback;

    private DialogUtils(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue, int requestId, OptionPaneCallback callback) {
        // SAVE_DONT_SAVE_TYPE is not a JOptionPane option type, so the parent receives
        // YES_NO_CANCEL_OPTION, and the save labels replace any options given.
        super(message, messageType, optionType == SAVE_DONT_SAVE_TYPE ? YES_NO_CANCEL_OPTION : optionType, icon, optionType == SAVE_DONT_SAVE_TYPE ? createSaveOptions() : options, initialValue);
        if (optionType == SAVE_DONT_SAVE_TYPE) {
            // Marker read by OptionPaneListener and showConfirm to reorder answers on Aqua.
            putClientProperty("SaveDontSaveOptionType", true);
        }
        this.requestId = requestId;
        this.callback = callback;
    }

    private static Object[] createSaveOptions() {
        // Mac
        if (LookUtils.isAqua())
        {
            // Aqua order is Save, Cancel, Don't Save, so label index 1 is Cancel and 2 is Don't
            // Save; elsewhere the order matches YES, NO, CANCEL.
            return new String[]{LocaleUtils.getStringForKey("OptionPaneSave"),
                    LocaleUtils.getStringForKey("OptionPaneCancel"),
                    LocaleUtils.getStringForKey("OptionPaneDontSave")};
        } else {
            return new String[]{LocaleUtils.getStringForKey("OptionPaneSave"),
                    LocaleUtils.getStringForKey("OptionPaneDontSave"),
                    LocaleUtils.getStringForKey("OptionPaneCancel")};
        }
    }

    /**
     * Pseudo option type accepted by create and the show methods, and translated in the
     * constructor.
     */
    public static final int SAVE_DONT_SAVE_TYPE = 20;

    public static DialogUtils create(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, int requestId, OptionPaneCallback callback) {
        DialogUtils pane = new DialogUtils(message, messageType, optionType, icon, options, initialValue, requestId, callback);
        pane.setInitialValue(initialValue);
        Component cont = parentComponent == null ? getRootFrame() : parentComponent;
        pane.setComponentOrientation(cont.getComponentOrientation());

        // Message types other than the four named ones fall back to the plain dialog style.
        int style = toMessageType(messageType);

        // The title is prefixed with the application title, e.g. "UVC - Save changes".
        pane.dialog = pane.createDialog(parentComponent,
                LafHelper.lastName + " - " + title,
                style);

        // Called after createDialog, so the initial value is selected inside the finished dialog.
        pane.selectInitialValue();

        // On Aqua the first button of the save dialog, Save, becomes the root pane's default
        // button, so Enter chooses it.
        if (optionType == SAVE_DONT_SAVE_TYPE && LookUtils.isAqua()) {
            JPanel buttonArea = findButtonArea(pane.dialog.getContentPane());
            if (buttonArea != null) {
                if (buttonArea.getComponentCount() > 0 && buttonArea.getComponent(0) instanceof JButton) {
                    pane.dialog.getRootPane().setDefaultButton((JButton) buttonArea.getComponent(0));
                }
            }
        }
        return pane;
    }

    /**
     * Depth-first search below the content pane for the component named "OptionPane.buttonArea";
     * returns null when no descendant has that name.
     */
    private static JPanel findButtonArea(Container parent) {

        Component[] comps = parent.getComponents();


        for (int i = 0; i < comps.length; i++) {
            if ("OptionPane.buttonArea".equals(comps[i].getName())) {
                return (JPanel) comps[i];
            } else if (comps[i] instanceof Container) {
                JPanel buttonArea = findButtonArea((Container) comps[i]);
                if (buttonArea != null) {
                    return buttonArea;
                }
            }
        }

        return null;
    }

    /**
     * Set by create and cleared by OptionPaneDialog when the window starts closing.
     */
    OptionPaneDialog dialog;

    public CancelableDialog getDialog() {
        return dialog;
    }

    /**
     * Blocking confirm dialog. On the document-modal path it returns the chosen Integer or the
     * index of the chosen option label, or CANCEL_OPTION for any other value, including null from
     * closing the window. The fallback path does not pass messageType on.
     */
    public static int showConfirm(Component parentComponent, Object message, String title, int optionType, int messageType) {
        if (SystemUtils.getJavaVersionCode() >= 160 && SystemUtils.getSpecialInterface() != null) {
            DialogUtils eop = create(parentComponent, message, title, optionType, messageType, null, null, null, 0, null);
            CancelableDialog d = eop.getDialog();
            // On Mac a hidden owner is made visible first, so the dialog has a showing window to
            // attach to.
            if (d.getOwner() != null && SystemUtils.isMac() && !d.getOwner().isShowing()) {
                d.getOwner().setVisible(true);
            }
            LafHelper.packWindow(d);
            d.setLocationRelativeTo(parentComponent);

            // When the special interface declines to show the dialog document-modally, it is shown
            // as an ordinary modal dialog instead.
            if (!SystemUtils.getSpecialInterface().showDocumentModalDialog(d, SwingUtilities.getRootPane(parentComponent), null, getOwnerWindow(parentComponent) instanceof Frame)) {
                d.setModal(true);
                d.setVisible(true);
            }
            Object value = eop.getValue();
            if (value instanceof Integer) {
                return ((Integer) value).intValue();
            }
            Object[] options = eop.getOptions();
            if (value != null && options != null) {
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals(value)) {
                        // Aqua labels put Cancel at 1 and Don't Save at 2, so those two are swapped.
                        if (eop.getClientProperty("SaveDontSaveOptionType") != null && LookUtils.isAqua() && i > 0) {
                            // Worked example: i = 1 (Cancel label) returns 2, CANCEL_OPTION; i = 2
                            // (Don't Save) returns 1, NO_OPTION; Save at index 0 returns 0 through
                            // the line below.
                            return 3 - i;
                        }
                        return i;
                    }
                }
            }
            return CANCEL_OPTION;
        } else {
            return showConfirmDialog(parentComponent, message, title, optionType);
        }
    }

    public static void showMessage(Component parentComponent, Object message, String title, int messageType, boolean modalSheet) {
        // -1 is JOptionPane.DEFAULT_OPTION; with no callback the message is only shown.
        showWithCallback(parentComponent, message, title, -1, messageType, 0, null, modalSheet);
    }

    public static void showWithCallback(Component parentComponent, Object message, String title, int optionType, int messageType, int requestId, OptionPaneCallback callback, boolean modalSheet) {
        showFull(parentComponent, message, title, optionType, messageType, null, null, null, requestId, callback, modalSheet);
    }

    public static void showFull(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue, int requestId, OptionPaneCallback callback, boolean modalSheet) {
        DialogUtils eop = create(parentComponent, message, title, optionType, messageType, icon, options, initialValue, requestId, callback);

        CancelableDialog d = eop.getDialog();
        if (d.getOwner() != null && SystemUtils.isMac() && !d.getOwner().isShowing()) {
            d.getOwner().setVisible(true);
        }
        // Dialogs that are not sheets are packed and centred on the parent; with no parent they
        // are also brought to the front.
        if (!modalSheet) {
            d.pack();
            d.setLocationRelativeTo(parentComponent);

            d.setVisible(true);
            if (parentComponent == null) {
                d.toFront();
            }
        } else {
            LafHelper.packWindow(d);
            d.setLocationRelativeTo(parentComponent);
            // Sheets are packed through LafHelper and attached to the parent's root pane; the flag
            // tells whether the owner is a Frame.
            d.showSheet(SwingUtilities.getRootPane(parentComponent), getOwnerWindow(parentComponent) instanceof Frame);
        }
    }

    /**
     * Walks up the parent chain to the nearest Frame or Dialog; a null parent, or a chain that
     * ends without one, yields the shared root frame.
     */
    public static Window getOwnerWindow(Component parent) {
        if (parent == null) {
            return getRootFrame();
        } else if (parent instanceof Frame || parent instanceof Dialog) {
            return (Window) parent;
        } else {
            return getOwnerWindow((Component) parent.getParent());
        }
    }

    private static int toMessageType(int type) {
        switch (type) {
            case ERROR_MESSAGE:
                return JRootPane.ERROR_DIALOG;
            case WARNING_MESSAGE:
                return JRootPane.WARNING_DIALOG;
            case QUESTION_MESSAGE:
                return JRootPane.QUESTION_DIALOG;
            case INFORMATION_MESSAGE:
                return JRootPane.INFORMATION_DIALOG;
            case PLAIN_MESSAGE:
            default:
                return JRootPane.PLAIN_DIALOG;
        }
    }

    private OptionPaneDialog createDialog(Component parentComponent, String title, int style) {
        final OptionPaneDialog dialog;

        Window window = getOwnerWindow(parentComponent);

        // getOwnerWindow returns only a Frame or a Dialog, so the cast in the else branch holds.
        if (window instanceof Frame) {
            dialog = new OptionPaneDialog(this, (Frame) window, false);
        } else {
            dialog = new OptionPaneDialog(this, (Dialog) window, false);
        }
        dialog.setTitle(title);
        dialog.setComponentOrientation(this.getComponentOrientation());
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);
        dialog.setResizable(false);
        // Under a decorated look and feel the native frame is removed, and the root pane draws a
        // decoration matching the message style.
        if (OptionPaneDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsWindowDecorations) {
                dialog.setUndecorated(true);
                getRootPane().setWindowDecorationStyle(style);
            }
        }
        // This listener closes the dialog and reports the answer once the pane's value changes.
        this.addPropertyChangeListener(new OptionPaneListener(this, dialog));
        return dialog;
    }
}
