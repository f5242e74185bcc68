package app.login;

import com.dorritix.border.SideLineBorder;
import com.dorritix.services.BrowserInterface;
import com.dorritix.ui.HtmlPane;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import resources.AppResources;

//--------------------------------------------------------------------------
// Dialog for displaying upgrade and licence warning pages
//--------------------------------------------------------------------------

public class UpgradeDialog extends SheetDialog
{
   private BrowserInterface browser;
   
   
   // constants for the various pages we show
   //
   public static final String UPGRADE_GOLD_PAGE                = "/HTMLPages/UpgradeGold/UpgradeGold";
   /**
    * Resource paths without extension; ".htm" is appended when the page is loaded.
    */
   public static final String UPGRADE_FILE_SERVER_PAGE         = "/HTMLPages/FileServer/UpgradeFileServer";
   public static final String  EXPIRING_GOLD_PAGE              = "/HTMLPages/UpgradeGold/ExpiringGold";
   public static final String LICENSE_EXPIRED_PAGE             = "/HTMLPages/UpgradeGold/LicenseExpired";
   public static final String UPGRADE_HEAD_OFFICE_PAGE         = "/HTMLPages/FileServer/UpgradeHeadOfficeFileServer";
   
   // various components we refer to
   //
   private JEditorPane    htmlPane;
   private JLabel         titleLabel;
   private JScrollPane    scrollPane;
   
    
   /**
    * Constructor
    */
    
   public UpgradeDialog(Frame parentFrame, boolean isModal, BrowserInterface browser, String html, String title, String user)
      {
      // All setup happens in populate, which both constructors share.
      super(parentFrame, isModal);
      populate(browser, html, title, user);
      }
     
   
   public UpgradeDialog(Dialog parentDialog, boolean isModal, BrowserInterface browser, String html, String title, String user)
      {
      super(parentDialog, isModal);
      populate(browser, html, title, user);
      }
     
      
   private void populate(BrowserInterface browser, String html, String title, String user)
      {
      init();
      this.browser = browser;
      
      // add the link listener to load documentation as necessary
      //
      htmlPane.addHyperlinkListener(
         (HyperlinkEvent e) -> 
            {
            openLink(e);  
            });
      
      // Draws a single side line on the scroll pane instead of a full border.
      scrollPane.setBorder(new SideLineBorder(true, false, false, false, null));
      
      // set window title and message title
      //
      if (html.equals(UPGRADE_GOLD_PAGE))
         {
         setTitle(LocaleUtils.getLocalizedString("Resources/LocaleInfo", "UVC_Upgrade_Required"));
         }
      else
         {
         setTitle(LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning"));
         }
      // Plain titles get the bold small-title style and centering. Titles containing "<html>" keep
      // their own markup and layout.
      if (!title.contains("<html>"))
         {
         ((StyledLabel)titleLabel).setStyle(LabelStyle.SMALLTITLEBOLD);
         titleLabel.setHorizontalAlignment(JLabel.CENTER);
         }
      titleLabel.setText(title);
      
      // set the HTML page for this dialog
      //
      try
         {         
         URL pageUrl = AppResources.Messages.getResourceUrl(getClass(), html, ".htm");
         // Makes CSS length units in the page follow W3C sizes.
         htmlPane.putClientProperty("JEditorPane.w3cLengthUnits", true);
         htmlPane.setEditorKit(new HtmlViewKit());
         // Any failure to find or load the page is logged, leaving the pane empty and the default
         // size below in use.
         htmlPane.setPage(pageUrl);
         }
      catch (Throwable ex)
         {
         UVCLogger.logException(ex, null, true);
         }
      
      // every time we set html in the editor, make sure we do any substitutions we may need to make
      //
      htmlPane.addPropertyChangeListener(
         (PropertyChangeEvent e) -> 
            {
            if (!"page".equals(e.getPropertyName())) 
               {
               return;
               }

            // if the page contains the user ID placeholder, we substitute the user ID
            //
            String text = htmlPane.getText();
            // Only the first "<~UserID~>" is replaced, URL-encoded as UTF-8. If encoding throws,
            // the unreplaced text is set back.
            if (text.indexOf("<~UserID~>") != -1)
               {
               try
                  {
                  text = text.replaceFirst("<~UserID~>", URLEncoder.encode(user, "UTF-8"));
                  }
               catch (Throwable ex)
                  {
                  UVCLogger.logException(ex, null, true);
                  }
               htmlPane.setText(text);
               }
                  
            // resize the dialog to fit the html we set
            //
            Dimension preferredSize = htmlPane.getPreferredSize();
            // The extra 20 pixels each way leave room around the content. For example, a 400x300
            // page gives a 420x320 scroll area.
            preferredSize.width += 20;
            preferredSize.height += 20;
            scrollPane.setPreferredSize(preferredSize);
            // Recentres after resizing so the dialog stays in place relative to its parent.
            SwingHelper.centerWindow(this, true, true);
            });
      
      // if the HTML pane has no useful size yet, use a default one
      //
      Dimension preferredSize = htmlPane.getPreferredSize();
      // A height under 100 means the page has not been laid out yet, so a fixed 460x400 is used.
      if (preferredSize.height < 100)
         {
         preferredSize = new Dimension(460, 400);
         }
      else
         {
         preferredSize.width += 20;
         preferredSize.height += 20;
         }
      
      scrollPane.setPreferredSize(preferredSize);
      SwingHelper.centerWindow(this, true, true);
      }

   
   /**
    * Perform the usual component initialization stuff
    */
    
   private void init()
      {
      titleLabel = new StyledLabel();
      scrollPane = new JScrollPane();
      htmlPane = new HtmlPane();
      
      // set up the title label
      //
      titleLabel.setBackground(new Color(240, 240, 255));
      titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
      titleLabel.setOpaque(true);
      getContentPane().add(titleLabel, BorderLayout.NORTH);
      
      // this is where we show the HTML
      //
      htmlPane.setEditable(false);
      htmlPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      scrollPane.setViewportView(htmlPane);
      getContentPane().add(scrollPane, BorderLayout.CENTER);
      }
   
   
   /**
    * A link was clicked
    */
    
   private void openLink(HyperlinkEvent evt)
      {
      if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;  // not a normal select
      
      // it was an activation event -- see if we need to do anything about the document
      //
      String desc = evt.getDescription();
      // Empty descriptions and bare "#" anchors are treated as no-ops rather than being opened in
      // the browser.
      if ((desc.length() > 0) && !desc.equals("#"))
         {
         browser.showDocument(evt.getURL(), null);
         }
      }   
   
   

   }
