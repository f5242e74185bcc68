/*
 * Callbacks through which WizardButtonPanel asks a wizard for page order and enablement, and
 * reports Help, Cancel and Finish.
 */
package com.dorritix.dialogs;

public interface WizardPages {

    int getPageCount();

    int getNextPage(int currentPage);

    int getPreviousPage(int currentPage);

    boolean isPageEnabled(int currentPage);

    void onHelp();

    void onCancel();

    boolean onFinish();
}
