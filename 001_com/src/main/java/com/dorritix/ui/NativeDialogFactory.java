/*
 * Supplies a FileChooserFacade for a parent component and starting directory.
 */
package com.dorritix.ui;

import java.awt.Component;

public interface NativeDialogFactory {
   FileChooserFacade getInstance(Component parent, String directory);
}
