/*
 * Finds URLs and email addresses in a JTextPane's styled document, underlines them in blue, and
 * lets the user open, copy or act on them by clicking or through a popup menu. Each document edit
 * reaches onDocumentChanged, which queues replaceUrls on the event thread. replaceUrls rescans the
 * whole text for every prefix, styles each match and records it as a SortableEntry in the links
 * list. The mouse handlers use linkAt to find a recorded link or an HTML anchor under the pointer,
 * then openLink either hands a URL to the browser handler or composes a mail. The updating flag
 * drops document events while these passes edit the document, and propertyChange moves the
 * document listener to any new document the pane gets.
 */
package com.dorritix.ui;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.EmailInfoData.EmailInfoType;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.net.HtmlEscaper;
import com.dorritix.editor.html.HtmlUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class LinkHighlighter implements ActionListener, MouseListener, MouseMotionListener, PropertyChangeListener, DocumentListener
{
	private final JTextPane pane;
	/**
	 * Shared by every instance and built once by initStyles: an HTML COMMENT marker plus underline
	 * and blue foreground. Link runs are recognised by containsAttributes against this whole set.
	 */
	private static MutableAttributeSet linkAttributes;
	private static MutableAttributeSet emptyAttributes;
	/**
	 * Raw list of SortableEntry; rank and index are used as a link's start and end document
	 * offsets. replaceUrls rebuilds it and sorts it when links were added; linkAt, isInsideLink
	 * and applyLinkAttributes read it.
	 */
	private final ArrayList links = new ArrayList();
	private final AbstractApplication app;
	private boolean enabled = true;
	/**
	 * URL_PREFIXES, scanBackward and emailStyle are parallel arrays indexed by the prefix
	 * position. Only the last entry, "@", scans backward from the match and uses the stricter
	 * email separators.
	 */
	static final String [] URL_PREFIXES = new String [] {"HTTP://", "HTTPS://", "http://", "https://", "ftp://", "file://", "WWW.", "www.", "@"};
	static final boolean [] scanBackward = new boolean [] {false, false, false, false, false, false, false, false, true};
	static final boolean [] emailStyle =   new boolean [] {false, false, false, false, false, false, false, false, true};
	private StyledDocument document;
	/**
	 * Starts at construction time, so clicks in the first 500 ms are ignored as well as clicks
	 * within 500 ms of a successful open.
	 */
	private long lastClickTime = System.currentTimeMillis();
	private boolean hoverLink = false;
	/**
	 * Set by showPopupMenu and read by actionPerformed when a menu item fires.
	 */
	private Point popupPoint = null;
	private SortableEntry popupLink = null;
	/**
	 * True while a queued scan or applyLinkAttributes is changing the document, so that the events
	 * those changes fire are not fed back into another scan.
	 */
	private boolean updating = false;

	
	/**
	 * Registers for mouse, motion and property events on the pane and for document events on its
	 * current document. initStyles returns at once after its first run.
	 */
	public LinkHighlighter(JTextPane pane, AbstractApplication application)
	{
		this.pane = pane;
		this.app = application;
		pane.addMouseListener(this);
	    pane.addMouseMotionListener(this);
	    pane.addPropertyChangeListener(this);
	    this.document = pane.getStyledDocument();
	    document.addDocumentListener(this);
	    initStyles();
	}
	
	public static AttributeSet getLinkAttributes()
	{
		return linkAttributes;
	}

    private static void initStyles()
    {
    	if (linkAttributes != null)
    		return;
    	linkAttributes = new SimpleAttributeSet();
        linkAttributes.addAttribute(HTML.Attribute.COMMENT, "URLHandler");
        StyleConstants.setUnderline(linkAttributes, true);
        StyleConstants.setForeground(linkAttributes, Color.blue);
        emptyAttributes = new SimpleAttributeSet();
    }
    
    public void setEnabled(boolean yes)
    {
    	enabled = yes;
    }
    
    public boolean isEnabled()
    {
    	return enabled;
    }
    
    public static boolean resetLinkAtCaret(JTextPane editorPane)
    {
    	try
    	{
    		int caret = editorPane.getCaretPosition();
    		if (caret > 0)
    			caret--;
    		StyledDocument document = editorPane.getStyledDocument();
    		AttributeSet linkAttributes = getLinkAttributes();
    		AttributeSet charAttrs = document.getCharacterElement(caret).getAttributes();
    		if (!charAttrs.containsAttributes(linkAttributes))
				return false;
    		
    		MutableAttributeSet inputAttrs = editorPane.getInputAttributes();
			
			int start = caret;
			// The assignment in the condition leaves charAttrs holding the attributes of the first
			// non-link character reached, which becomes the style to restore.
			while (start > 0 && (charAttrs = document.getCharacterElement(start).getAttributes()).containsAttributes(linkAttributes))
				start--;
			// don't include the paragraph boundry
			if (start > 0)
				start++;
			// When the run begins a paragraph, the character before it is the paragraph break, so
			// its style is not used.
			if (document.getParagraphElement(start).getStartOffset() == start)
				charAttrs = null;
			int end = caret + 1;
			while (end < document.getLength() && document.getCharacterElement(end).getAttributes().containsAttributes(linkAttributes))
				end++;
			
			if (charAttrs == null)
			{
				if (!inputAttrs.containsAttributes(linkAttributes))
					charAttrs = inputAttrs;
				else
				{
					SimpleAttributeSet temp = new SimpleAttributeSet(inputAttrs);
					temp.removeAttributes(linkAttributes);
					if (editorPane.getEditorKit() instanceof HTMLEditorKit)
					{
						temp.removeAttribute(CSS.Attribute.COLOR);
						temp.removeAttribute(CSS.Attribute.TEXT_DECORATION);
					}
					charAttrs = temp;
				}
			}
			
			// replace=true overwrites the whole set, which drops the link attributes rather than
			// merging with them.
			document.setCharacterAttributes(start, end - start, charAttrs, true);
			return true;
    	}
		catch (Throwable e)
		{
    	    UVCLogger.logException(e, "resetURLOverCaret: " + e, false);
		}
    	return false;
    }
	
	/**
	 * Keeps the pane's input attributes in step with whether the character before the caret is a
	 * link. Entering a link adds the link set; leaving one empties the input attributes and copies
	 * that character's attributes in. A RichTextEditor is then told through caretUpdate(null).
	 */
	private void updateInputAttributes()
	{
		AttributeSet linkAttributes = getLinkAttributes();
		MutableAttributeSet inputAttributes = pane.getInputAttributes();
		int caret = pane.getCaretPosition();
		if (caret > 0)
			caret--;
    	AttributeSet attrs = pane.getStyledDocument().getCharacterElement(caret).getAttributes();
    	
        boolean hasLink = attrs.containsAttributes(linkAttributes);
        boolean hadLink = inputAttributes.containsAttributes(linkAttributes);
        
    	if (hasLink ^ hadLink)
    	{
    		if (hasLink)
    			inputAttributes.addAttributes(linkAttributes);
    		else
    		{
    			inputAttributes.removeAttributes(inputAttributes);
    			inputAttributes.addAttributes(attrs);
    		}
			if (pane instanceof RichTextEditor)
				((RichTextEditor)pane).caretUpdate(null);
    	}
	}

	
	/**
	 * Whitespace, quotes, angle brackets and parentheses always end a match; for email matches
	 * ',', ';', ':', '[' and ']' end it too. '@' and '.' never do, so the backward email scan can
	 * start on the '@' itself.
	 */
	static boolean isSeparator(char i, boolean email)
	{
		boolean result = Character.isWhitespace(i) || Character.isSpaceChar(i) || i == '\"' || i == '\'' || i == '<' || i == '>' || i == '(' || i == ')';
		if ( ! result && email)
			result = i == ',' || i == ';' || i == ':' || i == '[' || i == ']';
		return result;
	}
	
    public static String unwrapAnchors(String html)
    {
    	int pos = 0;
		while ((pos = HtmlUtils.findTag(html, pos, false, false, new HTML.Tag[] { HTML.Tag.A })) != -1)
    	{
			String openingTag = HtmlUtils.readTagText(html, pos);
    		int endTag = HtmlUtils.findTag(html, pos + openingTag.length(), true, false, new HTML.Tag[] { HTML.Tag.A });
    		if (endTag == -1)
    			break;
    		boolean replace = false;
    		String text = html.substring(pos + openingTag.length(), endTag);
			if (openingTag.contains(text) || HtmlEscaper.INSTANCE.escapeHtml(openingTag).contains(text))
				replace = true;
			else
			{
				int index = openingTag.indexOf("href");
				if (index != -1)
				{
					// Takes everything after "href" except the tag's last character, then strips
					// '=', a leading and a trailing quote, trimming each time.
					String url = openingTag.substring(index + 4, openingTag.length() - 1).trim();
					if (url.startsWith("="))
						url = url.substring(1).trim();
					if (url.startsWith("\""))
						url = url.substring(1).trim();
					if (url.endsWith("\""))
						url = url.substring(0, url.length() - 1).trim();
					url = url.replaceFirst("http://", "").replaceFirst("https://", "");
					if (text.contains(url) || text.contains(HtmlEscaper.INSTANCE.escapeHtml(url)))
						replace = true;
				}
			}
			
			if (replace)
			{
				html = html.substring(0, pos) + text + html.substring(endTag + HtmlUtils.readTagText(html, endTag).length());
				// Continues after the inserted text, because the removed tags have shifted every
				// later position.
				pos += text.length();
			}
			else
				pos = endTag;
    	}
    	return html;
    }

	/**
	 * Finds HTML anchor runs whose text is contained in their own href and replaces their
	 * attributes with those of the last non-anchor character seen before them. Because
	 * replace=true is used, this also removes the anchor tag from the run.
	 */
	public void resetLinks()
	{
		try
    	{
    		// give anchors whose text is part of their own href the style of the text before them
			AttributeSet attrs = null;
    		for (int o = 0; o < document.getLength(); o++)
    		{
    			AttributeSet charAttrs = document.getCharacterElement(o).getAttributes();
    			AttributeSet ha = (AttributeSet)charAttrs.getAttribute(HTML.Tag.A);
    			String url = null;
    			if (ha != null)
    				url = (String)ha.getAttribute(HTML.Attribute.HREF);
    			if (attrs == null || url == null)
    				attrs = charAttrs;
    			else
    			{
    				// start
    				int start = o;
    				while (start > 0 && document.getCharacterElement(start).getAttributes().getAttribute(HTML.Tag.A) != null)
    					start--;
    				// don't include the paragraph boundry
    				if (start > 0)
    					start++;
    				// end
    				int end = o + 1;
    				while (end < document.getLength() && document.getCharacterElement(end).getAttributes().getAttribute(HTML.Tag.A) != null)
    					end++;
        			
        			if (url.contains(document.getText(start, end - start)))
        				document.setCharacterAttributes(start, end - start, attrs, true);
        			
        			// Moves the scan past the run just handled so that it is not matched again.
        			o = end;
    			}
    		}
    	}
		catch (Throwable e)
		{
    	    UVCLogger.logException(e, "resetURLOverCaret: " + e, false);
		}
	}
	
	public void applyLinkAttributes()
	{
		updating = true;
		for (Iterator iter = links.iterator(); iter.hasNext();)
		{
			SortableEntry link = (SortableEntry)iter.next();
			int start = link.rank;
			int end = link.index;
			try
			{
				HTMLDocument doc = (HTMLDocument)document;
				Element e = doc.getCharacterElement(start);
				if (e != null)
				{
					AttributeSet elementAttrs = e.getAttributes();
					AttributeSet ha = (AttributeSet)elementAttrs.getAttribute(HTML.Tag.A);
					if (ha != null)
						continue;
				}
				String url = link.label;
				if ( ! emailStyle[link.weight])
				{
					if ( ! url.contains("://"))
						url = "http://" + url;
				}
				else
					url = "mailto:" + url;
				
				SimpleAttributeSet htmlAttrs = new SimpleAttributeSet();
				htmlAttrs.addAttribute(HTML.Attribute.HREF, url);
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				attrs.addAttribute(HTML.Tag.A, htmlAttrs);
				doc.setCharacterAttributes(start, end - start, attrs, false);
			}
			catch (Throwable e)
			{
	    	    UVCLogger.logException(e, null, true);
			}
		}
		updating = false;
	}
	
	/**
	 * Rescans the document for links and restyles them; fromChange is the offset of the edit that
	 * caused the scan. Undo is switched off around the first styled link, and redo after the scan,
	 * on a RichTextEditor. Any exception in the scan is logged, and the list is still sorted
	 * afterwards if links were added.
	 */
	public void replaceUrls(int fromChange)
	{
		boolean redo = false;
		boolean linkInserted = false;
		boolean undoRecordingEnabled = false;
		// Set only when the RichTextEditor had nothing to undo before the scan; the last step then
		// turns undo recording off if the scan's edits made undo possible.
		if (pane instanceof RichTextEditor && ! ((RichTextEditor)pane).canUndo())
			undoRecordingEnabled = true;
		
		try
    	{
			MutableAttributeSet styleA = linkAttributes;
			// Clears the styling of the link at the caret first, so that a link being typed or
			// edited is restyled from this scan's result; a true result also forces the input
			// attributes to be resynced.
			boolean updateInputAttributes = resetLinkAtCaret(pane);
			// With offset 0 the whole text is scanned and the links list is rebuilt from scratch,
			// so text positions and document offsets coincide.
			int offset = 0;
    		if (offset == 0)
    		{
    			links.clear();
    			resetCursor();
    		}
    		else
    		{
    			for (int j = 0; j < links.size(); j++)
    			{
    				SortableEntry entry = (SortableEntry)links.get(j);
    				if (entry.rank >= offset)
    				{
    					links.remove(j);
    					j--;
    				}
    			}
    		}
			
			String text = pane.getText(offset, document.getLength() - offset);
			for (int i = 0; i < URL_PREFIXES.length; i++)
			{
				int pos = -1;
				while (true)
				{
					pos = text.indexOf(URL_PREFIXES[i], pos + 1);
					
					if (pos == -1)
						break;
					
					// Positions holding an embedded component or icon are not text and are
					// skipped.
					Object component = StyleConstants.getComponent(document.getCharacterElement(pos).getAttributes());
					if (component == null)
						component = StyleConstants.getIcon(document.getCharacterElement(pos).getAttributes());
					// An "@" at the start of the text, or right after ':', '-' or '(', is not
					// treated as an email address.
					if (component != null || URL_PREFIXES[i].charAt(0) == '@' && (pos == 0 || text.charAt(pos - 1) == ':' || text.charAt(pos - 1) == '-' || text.charAt(pos - 1) == '('))
						continue;

					int start = pos;
					if (scanBackward[i])
					{
						start = pos;
						while (start >= 0 && ! isSeparator(text.charAt(start), emailStyle[i]))
							start--;
						start++;
					}
					
					int end = pos + 1;
					while (end < text.length() && ! isSeparator(text.charAt(end), emailStyle[i]))
						end++;
					
					String url = text.substring(start, end);
					if (url.endsWith(".") || url.endsWith(",") || url.endsWith(";") || url.endsWith(":"))
					{
						end--;
						url = text.substring(start, end);
					}
					
					// The whole match must contain a dot: "a@b" is skipped, while "a.b@c" is kept
					// because its dot is in the local part.
					if (URL_PREFIXES[i].charAt(0) == '@' && url.indexOf('.') == -1)
						continue;
					
					if (document instanceof HTMLDocument)
					{
						HTMLDocument doc = (HTMLDocument)document;
						Element e = doc.getCharacterElement(offset + start);
						if (e != null)
						{
							AttributeSet elementAttrs = e.getAttributes();
							AttributeSet ha = (AttributeSet)elementAttrs.getAttribute(HTML.Tag.A);
							if (ha != null)
								continue;
						}
					}

					if (isInsideLink(offset + start))
						continue;
					
					if (pane instanceof RichTextEditor && ! redo)
					{
						((RichTextEditor)pane).setUndoEnabled(false);
						redo = true;
					}

					// A link that ends the text gets a space appended after it, with the caret
					// restored. When the scan runs through scheduleReplace, the insert event finds
					// updating set and is ignored.
					if (end == text.length())
					{
						int caret = pane.getCaretPosition();
						document.insertString(offset + end, " ", null);
						pane.setCaretPosition(caret);
					}
					
					// Styles the range only when the edit offset falls inside it or its last
					// character is not yet styled, so links that were left untouched keep their
					// current attributes.
					if (fromChange >= start && fromChange <= end || ! document.getCharacterElement(end - 1).getAttributes().containsAttributes(LinkHighlighter.linkAttributes))
						document.setCharacterAttributes(offset + start, end - start, styleA, false);
					SortableEntry link = new SortableEntry(this, offset + start, offset + end, url, url, i, false);
					links.add(link);
					linkInserted = true;
					updateInputAttributes = true;
				}
			}
    	
			// Input attributes are only maintained for editable panes.
			if (updateInputAttributes && pane.isEditable())
				updateInputAttributes();
    	}
		catch (Throwable e)
		{
    	    UVCLogger.logException(e, "replaceURL: " + e, false);
		}
		
		if (linkInserted)
		{
			Collections.sort(links);
		}
		
		if (pane instanceof RichTextEditor && redo)
		{
			((RichTextEditor)pane).setRedoEnabled(false);
		}
		
		// undoRecordingEnabled is only set for a RichTextEditor, so the cast matches.
		if (undoRecordingEnabled && ((RichTextEditor)pane).canUndo())
			((RichTextEditor)pane).setUndoRecording(false);

	}
	
	/**
	 * Both ends are inclusive, so the position just after a link's end also counts as inside it.
	 */
	private boolean isInsideLink(int pos)
	{
		boolean inside = false;
		for (Iterator iterator = links.iterator(); iterator.hasNext();)
		{
			SortableEntry e = (SortableEntry)iterator.next();
			if ((pos >= e.rank) & (pos <= e.index))
			{
				inside = true;
				break;
			}
		}
		return inside;
	}
    
    /**
     * Ignores clicks within 500 ms of the last successful open, and clicks with any button other
     * than the left one. In editable panes a link only opens with Command held on macOS or Control
     * held elsewhere, so that plain clicks still place the caret.
     */
    public void mouseClicked(MouseEvent event)
    {
    	if (System.currentTimeMillis() < lastClickTime + 500)
    		return;
		if ( ! SwingUtilities.isLeftMouseButton(event))
			return;
		if (pane.isEditable())
		{
			if (SystemUtils.isMacOs() && ! event.isMetaDown())
				return;
			else if ( ! SystemUtils.isMacOs() && ! event.isControlDown())
				return;
		}
		if (openLink(linkAt(event.getPoint())))
			lastClickTime = System.currentTimeMillis();
    }
    
	/**
	 * Returns false only for a null entry; every other path reports true, even when the browser
	 * handler call fails.
	 */
	private boolean openLink(SortableEntry entry)
	{
    	if (entry == null)
    		return false;
    	String link = entry.label;
    	boolean sendMail = false;
    	
    	// Recorded matches are not visible and anchors from linkAt are; the visible test comes
    	// first, so an anchor's weight of -1 is never used as an array index.
    	if ( ! entry.visible && emailStyle[entry.weight])
    		sendMail = true;
    	if (entry.visible && link.startsWith("mailto:"))
    		sendMail = true;
    	
		if ( ! sendMail)
        {
            if ( ! link.contains("://"))
            	link = "http://" + link;

            try
			{
				// The pane is passed as the second argument unless the entry's tooltip equals the
				// link ignoring case, in which case null is passed. A malformed URL is silently
				// ignored.
				app.getBrowserHandler().showDocument(new URL(link), entry.tooltip.equalsIgnoreCase(link) ? null : this.pane);
			}
			catch (Throwable e)
			{
			}
        }
        else
        {
        	if ( ! entry.visible)
        		app.getBrowserHandler().sendMail(null, new EmailInfoData(0, 0, 0, 0, link, link, link, EmailInfoType.EMAIL, true, false), "", "", true, false);
        	else
        	{
	        	String subject = "";
	        	link = link.substring("mailto:".length());
	            if (link.contains("?"))
	            {
		        	try
					{
						// A mailto with a query is parsed into parameters, and the To address, cc
						// and bcc recipients, subject and body all come from it. If parsing fails,
						// control falls through to the plain subject handling below.
						Map params = NetworkUtils.parseMailtoParameters(new URL("mailto:" + link));
						java.util.List recipients = new ArrayList(3);
						String to = entry.tooltip;
						int i = link.indexOf('?');
						link = link.substring(0, i);
						// A tooltip that still carries the query is replaced by the bare address.
						if (to.contains("?"))
							to = link;
						recipients.add(new MessageRecipientData(5, new EmailInfoData(0, 0, 0, 0, to, to, link, EmailInfoType.EMAIL, true, false)));
						List value = (List)params.get("cc");
						if (value != null)
							for (Iterator iter = value.iterator(); iter.hasNext();)
								recipients.add(new MessageRecipientData(6, 0, 0, (String)iter.next()));
						value = (List)params.get("bcc");
						if (value != null)
							for (Iterator iter = value.iterator(); iter.hasNext();)
								recipients.add(new MessageRecipientData(7, 0, 0, (String)iter.next()));
						value = (List)params.get("subject");
						if (value != null)
							subject = (String)value.get(0);
						String body = "";
						value = (List)params.get("body");
						if (value != null)
							body = (String)value.get(0);
						app.getBrowserHandler().sendMail(null, recipients, subject, body, null, true, false);
						return true;
					}
					catch (Throwable e)
					{
					}
	            }
	            // Reached for mailto links without '?', or after parsing failed; only a
	            // case-insensitive "?subject=" is honoured, and everything after it becomes the
	            // subject.
	            int i = link.toLowerCase().indexOf("?subject=");
	            if (i != -1)
	            {
	            	subject = link.substring(i + "?subject=".length());
	            	link = link.substring(0, i);
	            }
        		app.getBrowserHandler().sendMail(null, new EmailInfoData(0, 0, 0, 0, entry.tooltip, entry.tooltip, link, EmailInfoType.EMAIL, true, false), subject, "", true, false);
        	}
        }
		return true;
	}
    
    /**
     * Returns the link under a point, or null. A recorded link covering the model position wins,
     * the last match in list order being kept. Otherwise the HTML anchor at that position is
     * expanded to its full run and wrapped in a new visible entry with weight -1, whose label is
     * the run's text or, if that is blank, the href.
     */
    private SortableEntry linkAt(Point point)
    {
		int position = pane.viewToModel(point);

		if (position == -1)
		{
			return null;
		}
		
		SortableEntry entry = null;
		for (Iterator iter = links.iterator(); iter.hasNext();)
		{
			SortableEntry e = (SortableEntry)iter.next();
			if ((position >= e.rank) & (position <= e.index))
			{
				entry = e;
			}
		}
		if (entry == null)
		{
			Element element = document.getCharacterElement(position);
			AttributeSet attributes = element.getAttributes();
			AttributeSet aa = (AttributeSet)attributes.getAttribute(HTML.Tag.A);
			if (aa != null)
			{
				String link = (String)aa.getAttribute(HTML.Attribute.HREF);
				String label = link;
				int start = position;
				while (start > 0 && document.getCharacterElement(start).getAttributes().getAttribute(HTML.Tag.A) != null)
					start--;
				// don't include the paragraph boundry
				if (start > 0)
					start++;
				// end
				int end = position + 1;
				while (end < document.getLength() && document.getCharacterElement(end).getAttributes().getAttribute(HTML.Tag.A) != null)
					end++;
				
				try
				{
					label = document.getText(start, end - start);
				}
				catch (BadLocationException e)
				{
				}
				if (link == null)
					return null;
				// turn U+2329 back into the "&lang" text
				link = link.replace("\u2329", "&lang");
				if (label.trim().length() == 0)
					label = link;
				
				entry = new SortableEntry(this, start, end, link, label, -1, true);
			}
		}
		
		// Rejects points that map to the nearest character without lying over it, such as clicks
		// past the end of a line. For positions above 1 the box is stretched toward the
		// neighbouring character: for example, with the character at x=100, the pointer at x=104
		// and the next character at x=108 on the same line, the box spans 100 to 113.
		try
		{
			Rectangle p0 = pane.modelToView(position);
			Rectangle p1 = p0;
			if (position > 1)
			{
				// widen the hit box up to the neighbouring character
				if (p0.x <= point.x)
					p1 = pane.modelToView(position + 1);
				else
					p0 = pane.modelToView(position - 1);
				p0.height++;
				if (p1.y == p0.y)
					p0.width = (p1.x + 5) - p0.x;
				else
					p0.width = 20;
			}
			if ( ! p0.contains(point))
				return null;
		}
		catch (Throwable t)
		{
			return null;
		}
		
		return entry;
    }

	/**
	 * While over a link, shows the hand cursor and a tooltip. Anchors show their escaped text,
	 * with the click-modifier hint in editable panes; recorded matches get only the hint, and only
	 * in editable panes. hoverLink makes the cursor and tooltip reset happen once on leaving.
	 */
	public void mouseMoved(MouseEvent event)
	{
		boolean over = false;
		SortableEntry link = linkAt(event.getPoint());
		if (link != null)
		{
		   	pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		   	over = true;
		   	hoverLink = true;
		   	String useCommandKey = SystemUtils.isMacOs() ? 
		   			LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "UseCommandClickToFollowLink") :
		   			LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "UseCtrlClickToFollowLink");
		   	if (link.visible)
		   	{
		   		if (pane.isEditable())
		   			pane.setToolTipText("<html><b>" + useCommandKey + "</b><br>" + HtmlEscaper.INSTANCE.escapeHtml(link.toString()) + "</html>");
		   		else
		   			pane.setToolTipText("<html>" + HtmlEscaper.INSTANCE.escapeHtml(link.toString()) + "</html>");
		   	}
		   	else
		   	{
		   		if (pane.isEditable())
		   			pane.setToolTipText("<html><b>" + useCommandKey + "</b></html>");
		   	}
		}
		if ( ! over && hoverLink)
		{
			resetCursor();
			hoverLink = false;
		}
	}
	
    private void resetCursor()
	{
    	// A null cursor makes a read-only pane use its parent's cursor.
    	pane.setCursor(pane.isEditable() ? Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR) : null);
        pane.setToolTipText(null);
	}

	/**
	 * The popup trigger comes on press on some platforms and on release on others, so both
	 * handlers check it.
	 */
	public void mousePressed(MouseEvent event)
    {
    	showPopupMenu(event);
    }
	
	public void mouseReleased(MouseEvent event)
	{
    	showPopupMenu(event);
	}
	
	/**
	 * Builds the context menu for the link under the pointer and stores it in popupLink for
	 * actionPerformed. The first item opens the link or starts a new message; address-book and
	 * message-history items are added only for email links and only when those modules are
	 * present.
	 */
	private void showPopupMenu(MouseEvent event)
	{
		if (event.isPopupTrigger())
		{
			boolean sendMail = false;
			popupPoint = event.getPoint();
			popupLink = linkAt(event.getPoint());
			if (popupLink == null)
				return;

			if ( ! popupLink.visible && emailStyle[popupLink.weight])
				sendMail = true;
			if (popupLink.visible && popupLink.label.startsWith("mailto:"))
				sendMail = true;
			CustomPopupMenu pop = new CustomPopupMenu();
			ActionMenuItem action;
			
			if ( ! sendMail)
			{
				action = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "Open_Link", "Open_Link", "OpenAction", this));
			}
			else
			{
				action = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "New_Message", "New_Message", "OpenAction", this));
			}
			pop.add(action);
			pop.add(new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "Copy_Link", "Copy_Link", "CopyAction", this)));
			if (sendMail && app.getAddressBookModule() != null)
			{
				pop.add(new PopupSeparator());
				pop.add(new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip(
						"Resources/LocaleInfo", "Add_to_Address_Book...", "Add_to_Address_Book...", "AddEmailToAddressBookAction", this)));
			}
			if (sendMail && app.getMessengerModule() != null)
			{
				pop.add(new ActionMenuItem(LocalizedAction.createSharedAction("Resources/Messenger/LocaleInfo", "View_Message_History...", "HistoryAction", this), "..."));
			}
			pop.applyComponentOrientation(pane.getComponentOrientation());
			SwingHelper.showPopupMenu(pop, event.getComponent(), event.getPoint());
		}
	}
	
	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}

	public void mouseDragged(MouseEvent event)
	{
	}

	/**
	 * Dispatches on the command strings given in showPopupMenu; each branch acts on popupLink as
	 * it was when the menu opened.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand() == "OpenAction")
		{
			openLink(popupLink);
		}
		else if (event.getActionCommand() == "CopyAction")
		{
			this.pane.getToolkit().getSystemClipboard().setContents(new StringSelection(popupLink.toString()), null);
		}
		else if (event.getActionCommand() == "AddEmailToAddressBookAction")
		{
			String email = stripMailtoSubject(popupLink.toString());
			app.getAddressBookModule().createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, popupLink.tooltip, popupLink.tooltip, email, EmailInfoType.EMAIL, true, false), true);
		}
		else if (event.getActionCommand() == "HistoryAction")
		{
			app.getMessengerModule().showMessageHistoryForRecipient(0, stripMailtoSubject(popupLink.toString()));
		}
	}
	
	private String stripMailtoSubject(String recipient)
	{
		if (recipient.startsWith("mailto:"))
		{
			recipient = recipient.substring("mailto:".length());
			int i = recipient.toLowerCase().indexOf("?subject=");
			if (i != -1)
				recipient = recipient.substring(0, i);
		}
		return recipient;
	}

	public void changedUpdate(DocumentEvent event)
	{
		onDocumentChanged(event);
	}

	public void insertUpdate(DocumentEvent event)
	{
		onDocumentChanged(event);
	}

	public void removeUpdate(DocumentEvent event)
	{
		onDocumentChanged(event);
	}

	/**
	 * Ignores events while a scan is pending or running, while highlighting is disabled, and while
	 * a RichTextEditor has redo available. An empty document just clears the list.
	 */
	private void onDocumentChanged(DocumentEvent event)
	{
		if (updating || ! enabled)
			return;
		if (pane instanceof RichTextEditor && ((RichTextEditor)pane).canRedo())
			return;
		if (event.getDocument().getLength() == 0)
		{
			links.clear();
			return;
		}
		
		scheduleReplace(event.getOffset());
	}
	
	/**
	 * Sets updating at once, so further edits before the queued run are dropped; the run rescans
	 * the whole document, so it covers them too. updating is cleared only after replaceUrls
	 * returns.
	 */
	public void scheduleReplace(final int offset)
	{
		updating = true;
		SwingUtilities.invokeLater(() ->
		{
			replaceUrls(offset);
			updating = false;
		});
	}

	public boolean isUpdating()
	{
		return updating;
	}

	/**
	 * When the pane is given a new document, the listener moves from the old document to the new
	 * one and later scans use it.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		if ("document".equals(event.getPropertyName()))
		{
			document.removeDocumentListener(this);
			document = pane.getStyledDocument();
			document.addDocumentListener(this);
		}
	}
	
}
