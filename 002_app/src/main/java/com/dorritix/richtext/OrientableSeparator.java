/*
 * A toolbar separator whose orientation OrientableToolBar sets, perpendicular to the toolbar, when
 * it is added.
 */
package com.dorritix.richtext;

import javax.swing.JToolBar;

@SuppressWarnings("serial")
public class OrientableSeparator extends JToolBar.Separator
{
}
