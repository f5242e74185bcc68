/*
 * Holds one banner entry as given to the constructor: a tooltip and action URL for the normal and
 * the mini display, normal, rollover and pressed icon URLs for each display, a delay, and the
 * panel that owns the entry.
 */
package app.login;

/**
 * One banner entry for the InfoBarPanel: tooltip, action url and icon urls,
 * with different settings for the mini app.
 */
class InfoBarItem
{
	String toolTip ;
	String actionUrl ;
	String toolTipMini ;
	String actionUrlMini ;
	String iconUrl ;
	String rolloverIconUrl ;
	String pressedIconUrl ;
	String miniIconUrl ;
	String miniRolloverIconUrl ;
	String miniPressedIconUrl ;

	/**
	 * Stored exactly as passed in, with no range check; null is accepted for every string field.
	 */
	int delay ;

	final InfoBarPanel owner ;

	InfoBarItem(InfoBarPanel owner, String tooltip, String actionUrl, String miniTooltip, String miniActionUrl,
					String iconUrl, String rolloverIconUrl, String pressedIconUrl,
					String miniIconUrl, String miniRolloverIconUrl, String miniPressedIconUrl, int delay )
	{
		this.owner = owner ;
		this.toolTip = tooltip ;
		this.actionUrl = actionUrl ;
		this.toolTipMini = miniTooltip ;
		this.actionUrlMini = miniActionUrl ;
		this.iconUrl = iconUrl ;
		this.rolloverIconUrl = rolloverIconUrl ;
		this.pressedIconUrl = pressedIconUrl ;
		this.miniIconUrl = miniIconUrl ;
		this.miniRolloverIconUrl = miniRolloverIconUrl ;
		this.miniPressedIconUrl = miniPressedIconUrl ;
		this.delay = delay ;
	}
}
