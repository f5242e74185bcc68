/*
 * Edits per-panel page layout and stores it in a shared Properties under keys made from the panel
 * name plus a suffix. The layout covers paper size, orientation, four margins in inches and a
 * header text. The constructor fills the Swing fields from those properties and saveSettings
 * writes them back; every computation reads the live fields, not the properties. getPaperSize
 * picks a base rectangle from the combo index, and applyMargins cuts the margins out of it.
 * applyToPageFormat turns that into a java.awt.print Paper and orientation, and the two template
 * builders turn it into JClass page-template XML with a page named "MyPage" and frames named
 * "header", "body" and "footer".
 */
package app.pagesetup;

import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.StyledRadioButton;
import com.dorritix.utils.NumberUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import resources.BundleRegistry;

/**
 * Panel that allows setting paper type, margins and other page layout.
 * It also contains methods to adjust the page format and to adjust
 * the document template.
 */
public class PageSetupPanel extends LayoutPanel
{
    /**
     * Resource bundle used to access translated strings from textual resources.
     */
    private ResourceBundle bundle = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

    /** Settings store. */
    private Properties properties;

    /** Key prefix used to access the settings. */
    private String name;

    /**
     * This margin is in inches. applyMargins uses it when a margin field does not parse and
     * multiplies it by 72 when working in points.
     */
    static final double DEFAULT_MARGIN = 0.5;

    /** Localized paper size names. */
    private String[] paperSizeNames = {
        bundle.getString("Letter"), 
        bundle.getString("Legal"), 
        bundle.getString("Executive"), 
        bundle.getString("A4"), 
        bundle.getString("A3")
       };

    /**
     * Paper sizes are in points, as the 8.5 x 11 comment on LETTER shows with 612 / 72 = 8.5, and
     * portrait-oriented. getPaperSize returns copies or converted rectangles, so these shared
     * constants are never handed out for mutation.
     */
    static final Rectangle2D.Double LETTER = new Rectangle2D.Double(0, 0, 612, 792); //8.5 x 11
    static final Rectangle2D.Double LEGAL = new Rectangle2D.Double(0, 0, 612, 1008); //8.5 x 14
    static final Rectangle2D.Double EXECUTIVE = new Rectangle2D.Double(0, 0, 522, 756); //7.25 x 10.5
    static final Rectangle2D.Double A4 = new Rectangle2D.Double(0, 0, 595.3, 841.9);
    static final Rectangle2D.Double A3 = new Rectangle2D.Double(0, 0, 841.9, 1190.6);
    static final Rectangle2D.Double TABLOID = new Rectangle2D.Double(0, 0, 792, 1224);


    /**
     * Creates new form PageSetupPanel.
     */
    public PageSetupPanel(Properties properties, String name, boolean showHeader)
    {
        // The fields must exist before the borders and stored values below are applied to them.
        initComponents();
        orientationPanel.setBorder(new CompoundBorder(new TitledBorder(bundle.getString("Orientation")),
                                                      new EmptyBorder(new Insets(0, 10, 5, 5))));
        marginsPanel.setBorder(new CompoundBorder(new TitledBorder(bundle.getString("Margins_(inches)")),
                                                  new EmptyBorder(new Insets(5, 10, 5, 10))));

        this.name = name;
        this.properties = properties;
        //Fill the paper size choices
        paperSizeCombo.setModel(new ComboBoxModel(paperSizeNames, true));

        // Hiding the header row does not change the saving path: saveSettings still stores
        // headerField's text.
        if (!showHeader)
        {
            headerLabel.setVisible(false);
            headerField.setVisible(false);
        }

        String prop = this.properties.getProperty(this.name + ".Header");
        if (prop != null)
            headerField.setText(prop);

        // The orientation is only ever switched to landscape here. Portrait is already selected by
        // initComponents.
        prop = this.properties.getProperty(this.name + ".Landscape");
        if ((prop != null) && (prop.equalsIgnoreCase("true")))
            landscapeButton.setSelected(true);

        // saveSettings stores the combo's display text, so restoring passes that same text back as
        // the selected item.
        prop = this.properties.getProperty(this.name + ".PaperSize");
        if (prop != null)
            paperSizeCombo.setSelectedItem(prop);

        // The default argument means getProperty never returns null here, so an absent margin
        // shows DEFAULT_MARGIN as text.
        prop = this.properties.getProperty(this.name + ".MarginLeft", "" + DEFAULT_MARGIN);
        if (prop != null)
            leftMarginField.setText(prop);

        prop = this.properties.getProperty(this.name + ".MarginRight", "" + DEFAULT_MARGIN);
        if (prop != null)
            rightMarginField.setText(prop);

        prop = this.properties.getProperty(this.name + ".MarginTop", "" + DEFAULT_MARGIN);
        if (prop != null)
            topMarginField.setText(prop);

        prop = this.properties.getProperty(this.name + ".MarginBottom", "" + DEFAULT_MARGIN);
        if (prop != null)
            bottomMarginField.setText(prop);
    }


    /**
     * Saves the current settings.
     */
    public void saveSettings()
    {
        properties.setProperty(name + ".Header", headerField.getText());
        // Both orientations are written explicitly, unlike initPageSetup, which writes only
        // "true".
        properties.setProperty(name + ".Landscape", (landscapeButton.isSelected() ? "true" : "false"));
        // A selected item is required here; a null selection would throw before the margins are
        // saved.
        properties.setProperty(name + ".PaperSize", paperSizeCombo.getSelectedItem().toString());
        properties.setProperty(name + ".MarginLeft", leftMarginField.getText());
        properties.setProperty(name + ".MarginRight", rightMarginField.getText());
        properties.setProperty(name + ".MarginTop", topMarginField.getText());
        properties.setProperty(name + ".MarginBottom", bottomMarginField.getText());
    }


    /**
     * Returns the current header value.
     *
     * @return the current header value.
     */
    public String getHeader()
    {
        return headerField.getText();
    }


    /**
     * Assuming that the given bounds have been set via the getPaperSize method, this method
     * adjust the bounds by applying the margins with the current paper size and the margin values
     * as specified by this panel's margin settings.
     *
     * @param pageBounds the rectagle with the current bounds.
     * @param inches     indicates if inches or points should used.
     * @return the {@link Rectangle2D.Double} with the bounds computed
     * by applying the margins for the given bounds for the current settings.
     */
    public Rectangle2D.Double applyMargins(Rectangle2D.Double pageBounds, boolean inches)
    {
        try
        {
            // Works on a clone, so the caller's rectangle, often a shared paper constant copy, is
            // left unchanged.
            pageBounds = (Rectangle2D.Double) pageBounds.clone();

            float defaultValue = (float) DEFAULT_MARGIN;
            // Margin text that does not parse falls back to DEFAULT_MARGIN, so "abc" in the left
            // field acts as 0.5 inch.
            double mLeft = NumberUtils.parseFloatOrDefault(leftMarginField.getText(), defaultValue);
            double mTop = NumberUtils.parseFloatOrDefault(topMarginField.getText(), defaultValue);
            double mRight = NumberUtils.parseFloatOrDefault(rightMarginField.getText(), defaultValue);
            double mBot = NumberUtils.parseFloatOrDefault(bottomMarginField.getText(), defaultValue);

            // Landscape raises the left and right margins to at least 0.25. Portrait raises only
            // the bottom margin. In both cases the comparison is in inches, before any conversion.
            if (landscapeButton.isSelected())
            {
                if (mLeft < 0.25)
                    mLeft = 0.25;
                if (mRight < 0.25)
                    mRight = 0.25;
            }
            else
                if (mBot < 0.25)
                    mBot = 0.25;

            // Margins are typed in inches. For point bounds, every margin and the fallback are
            // multiplied by 72, so 0.5 becomes 36.
            if (!inches)
                //go from inches to points
            {
                mLeft *= 72;
                mTop *= 72;
                mRight *= 72;
                mBot *= 72;
                defaultValue *= 72;
            }

            // If the side margins leave less than 1 unit of width (1 inch, or 1 point when working
            // in points), both are reset to the default. The vertical pair below is checked the
            // same way.
            if ((mLeft + mRight + 1) >= pageBounds.width)
                mLeft = mRight = defaultValue;

            if ((mTop + mBot + 1) >= pageBounds.height)
                mTop = mBot = defaultValue;

            //new bounds...
            pageBounds.x = mLeft;
            pageBounds.y = mTop;
            // The origin becomes the left/top margin, not an offset from the old x/y; this relies
            // on paper rectangles starting at 0,0. Example: 8.5 x 11 inches with 0.5 margins gives
            // x 0.5, y 0.5, width 7.5, height 10. An exception anywhere above is swallowed and the
            // clone is returned as far as it got.
            pageBounds.width -= (mLeft + mRight);
            pageBounds.height -= (mTop + mBot);
        } catch (Throwable t)
        {
        }
        return pageBounds;
    }


    /**
     * Returns a {@link Rectangle2D.Double}
     * with the dimensions for the current paper size and orientation.
     *
     * @param inches if true, the size is returned in inches and oriented; otherwise in points.
     * @return the {@link Rectangle2D.Double} with the dimensions
     * for the current paper size and orientation.
     */
    public Rectangle2D.Double getPaperSize(boolean inches)
    {
        // LETTER is the fallback for index 0 and for no selection (-1).
        Rectangle2D.Double rectangle = LETTER;

        int index = paperSizeCombo.getSelectedIndex();
        if (index == 1)
            rectangle = LEGAL;
        else if (index == 2)
            rectangle = EXECUTIVE;

        if (index == 3)
            rectangle = A4;
        if (index == 4)
            rectangle = A3;

        // The inch result is a new rectangle, swapped to width-by-height for landscape: Letter
        // becomes 11 x 8.5. The point result is never swapped, because applyToPageFormat rotates
        // through PageFormat orientation instead.
        if (inches)
        {
            if (landscapeButton.isSelected())
            {
                rectangle = new Rectangle2D.Double(0, 0, rectangle.height / 72.0,
                                                   rectangle.width / 72.0);
            }
            else
                rectangle = new Rectangle2D.Double(0, 0, rectangle.width / 72.0,
                                                   rectangle.height / 72.0);
            return rectangle;
        }
        return (Rectangle2D.Double) rectangle.clone();
    }


    /**
     * This method applies the current settings of this print panel to the given page format.
     *
     * @param pageFormat a {@link PageFormat} object to apply the <b>page setup changes</b> to.
     * @param useMargins whether the margins limit the imageable area.
     */
    public void applyToPageFormat(PageFormat pageFormat, boolean useMargins)
    {
        // Works in points on the unrotated paper. In landscape, the PageFormat orientation does
        // the rotation rather than swapped paper dimensions.
        Rectangle2D.Double bounds = getPaperSize(false);
        Paper paper = new Paper();
        paper.setSize(bounds.getWidth(), bounds.getHeight());
        // Without margins, the imageable area is the whole sheet and only the orientation differs
        // between the two branches. The composed-document panel uses this path because its
        // templates carry the margins.
        if (!useMargins)
        {
            if (!landscapeButton.isSelected())
                paper.setImageableArea(bounds.getX(), bounds.getY(), bounds.getWidth(),
                                       bounds.getHeight());
            else
            {
                paper.setImageableArea(bounds.getX(), bounds.getY(), bounds.getWidth(),
                                       bounds.getHeight());
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
            }
        }
        else
        {
            // With margins, the imageable area is the paper minus the margins in points. The
            // native print panel passes true to get this.
            bounds = applyMargins(bounds, false);
            paper.setImageableArea(bounds.getX(), bounds.getY(), bounds.getWidth(),
                                   bounds.getHeight());
            if (landscapeButton.isSelected())
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
        }
        pageFormat.setPaper(paper);
    }


    /**
     * Builds a <b>document template text</b> to be passed to build the JCPage
     * with frames for the header, the body and the footer.
     *
     * @return a <b>document template text</b> to be passed to build the JCPage
     * with frames for the header, the body and the footer.
     */
    public String buildHeaderTemplate(double headerHeight)
    {
        //Get the size in inches
        Rectangle2D.Double paper = getPaperSize(true);
        //Get the bounds in inches
        Rectangle2D.Double bounds = applyMargins(paper, true);
        // Both the template page and its frames use the oriented inch values from
        // getPaperSize(true) and applyMargins.
        String landscapeOption = "";
        if (landscapeButton.isSelected())
            landscapeOption = "ORIENTATION=\"landscape\" ";

        StringBuilder content = new StringBuilder("<?xml version=\"1.0\"?>");
        content.append("<!DOCTYPE JCPAGETEMPLATE SYSTEM \"JCPageTemplate.dtd\">\n");

        content.append("<JCPAGETEMPLATE TITLE=\"MyPage\">\n");

        content.append("    <PAGE NAME=\"MyPage\" ").append(landscapeOption).append("UNIT=\"inches\">");

        content.append("        <LOCATION X=\"0\" Y=\"0\"/>");
        // The page size is the full oriented sheet. The frames below are placed inside it at the
        // margin bounds.
        content.append("        <SIZE WIDTH=\"").append(paper.width).append("\"  HEIGHT=\"").append(paper.height).append(
                "\"/>");

        // The header frame starts at the top margin and is headerHeight tall. A height of 0 leaves
        // an empty frame that still exists, so createDocument can look it up by name.
        content.append("        <FRAME NAME=\"header\" UNIT=\"inches\">");
        content.append("            <LOCATION X=\"").append(bounds.x).append("\" Y=\"").append(bounds.y).append(
                "\"/>");
        content.append("            <SIZE WIDTH=\"").append(bounds.width).append("\"  HEIGHT=\"").append(
                headerHeight).append("\"/>");
        content.append("        </FRAME>");

        content.append("        <FRAME NAME=\"body\" UNIT=\"inches\">");
        // The body starts below the header and shrinks by the same amount. With Letter portrait,
        // 0.5 margins and a 0.35 header, the body is at y 0.85 with height 9.65.
        content.append("            <LOCATION X=\"").append(bounds.x).append("\" Y=\"").append(
                bounds.y + headerHeight).append("\"/>");
        content.append("            <SIZE WIDTH=\"").append(bounds.width).append("\"  HEIGHT=\"").append(
                bounds.height - headerHeight).append("\"/>");
        content.append("        </FRAME>");

        content.append("        <FRAME NAME=\"footer\" UNIT=\"inches\">");
        // The footer sits just below the margin box, inside the bottom margin, with a fixed
        // 0.35-inch height. In the Letter example it occupies y 10.5 to 10.85.
        content.append("            <LOCATION X=\"").append(bounds.x).append("\" Y=\"").append(
                bounds.y + bounds.height).append("\"/>");
        content.append("            <SIZE WIDTH=\"").append(bounds.width).append("\"  HEIGHT=\"").append(
                0.35).append("\"/>");
        content.append("        </FRAME>");

        // Content flows only into the frame named "body", and page overflow repeats the "MyPage"
        // template.
        content.append("        <FLOWFRAME NAME=\"body\"/>");
        content.append("        <FLOWPAGE NAME=\"MyPage\"/>");
        content.append("        <FLOWSECTION NAME=\"MyPage\"/>");

        content.append("    </PAGE>");
        content.append("</JCPAGETEMPLATE>\n");
        return content.toString();
    }


    /**
     * Builds a <b>document template text</b> to be passed to build the JCPage
     * with a single frame for the body.
     *
     * @return a <b>document template text</b> to be passed to build the JCPage
     * with a single frame for the body.
     */
    public String buildBodyTemplate()
    {
        //Get the size in inches
        Rectangle2D.Double paper = getPaperSize(true);
        //Get the bounds in inches
        Rectangle2D.Double bounds = applyMargins(paper, true);
        // This is the same page as the header template, with a single body frame that fills the
        // whole margin box and no header or footer frames.
        String landscapeOption = "";
        if (landscapeButton.isSelected())
            landscapeOption = "ORIENTATION=\"landscape\" ";

        StringBuilder content = new StringBuilder("<?xml version=\"1.0\"?>");
        content.append("<!DOCTYPE JCPAGETEMPLATE SYSTEM \"JCPageTemplate.dtd\">\n");

        content.append("<JCPAGETEMPLATE TITLE=\"MyPage\">\n");

        content.append("    <PAGE NAME=\"MyPage\" ").append(landscapeOption).append("UNIT=\"inches\">");

        content.append("        <LOCATION X=\"0\" Y=\"0\"/>");
        content.append("        <SIZE WIDTH=\"").append(paper.width).append("\"  HEIGHT=\"").append(paper.height).append(
                "\"/>");

        content.append("        <FRAME NAME=\"body\" UNIT=\"inches\">");
        content.append("            <LOCATION X=\"").append(bounds.x).append("\" Y=\"").append(bounds.y).append(
                "\"/>");
        content.append("            <SIZE WIDTH=\"").append(bounds.width).append("\"  HEIGHT=\"").append(
                bounds.height).append("\"/>");
        content.append("        </FRAME>");

        content.append("        <FLOWFRAME NAME=\"body\"/>");
        content.append("        <FLOWPAGE NAME=\"MyPage\"/>");
        content.append("        <FLOWSECTION NAME=\"MyPage\"/>");

        content.append("    </PAGE>");
        content.append("</JCPAGETEMPLATE>\n");
        return content.toString();
    }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Putting both radio buttons in one ButtonGroup keeps portrait and landscape mutually
        // exclusive.
        orientationGroup = new javax.swing.ButtonGroup();
        orientationPanel = new LayoutPanel();
        portraitButton = new StyledRadioButton();
        landscapeButton = new StyledRadioButton();
        paperSizeLabel = new javax.swing.JLabel();
        paperSizeCombo = new FontSizeComboBox();
        marginsPanel = new LayoutPanel();
        leftLabel = new javax.swing.JLabel();
        leftMarginField = new javax.swing.JTextField();
        topLabel = new javax.swing.JLabel();
        topMarginField = new javax.swing.JTextField();
        rightLabel = new javax.swing.JLabel();
        rightMarginField = new javax.swing.JTextField();
        bottomLabel = new javax.swing.JLabel();
        bottomMarginField = new javax.swing.JTextField();
        headerLabel = new javax.swing.JLabel();
        headerField = new javax.swing.JTextField();
        fillerPanel = new LayoutPanel();

        GridBagConstraints gridBagConstraints1;

        // The grid puts the paper size at row 0, with orientation on the left and margins on the
        // right of row 2. The header is at row 6, and a filler below takes the extra vertical
        // space.
        setLayout(new GridBagLayout());

        orientationPanel.setLayout(new GridLayout(2, 1, 0, 5));

        orientationGroup.add(portraitButton);
        // Portrait is the default. The constructor switches to landscape only when the stored
        // value is "true".
        portraitButton.setSelected(true);
        portraitButton.setText(bundle.getString("Portrait"));
        orientationPanel.add(portraitButton);

        orientationGroup.add(landscapeButton);
        landscapeButton.setText(bundle.getString("Landscape"));
        orientationPanel.add(landscapeButton);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        add(orientationPanel, gridBagConstraints1);

        paperSizeLabel.setLabelFor(paperSizeCombo);
        paperSizeLabel.setText(bundle.getString("Paper_Size:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(20, 10, 0, 0);
        add(paperSizeLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(20, 20, 0, 10);
        add(paperSizeCombo, gridBagConstraints1);

        // The 2 x 4 grid fills row by row: left label and field, top label and field, then right
        // and bottom.
        marginsPanel.setLayout(new GridLayout(2, 4, 10, 5));

        leftLabel.setLabelFor(leftMarginField);
        leftLabel.setText(bundle.getString("Left:"));
        marginsPanel.add(leftLabel);

        leftMarginField.setColumns(5);
        marginsPanel.add(leftMarginField);

        topLabel.setLabelFor(topMarginField);
        topLabel.setText(bundle.getString("Top:"));
        marginsPanel.add(topLabel);

        topMarginField.setColumns(5);
        marginsPanel.add(topMarginField);

        rightLabel.setLabelFor(rightMarginField);
        rightLabel.setText(bundle.getString("Right:"));
        marginsPanel.add(rightLabel);

        rightMarginField.setColumns(5);
        marginsPanel.add(rightMarginField);

        bottomLabel.setLabelFor(bottomMarginField);
        bottomLabel.setText(bundle.getString("Bottom:"));
        marginsPanel.add(bottomLabel);

        bottomMarginField.setColumns(5);
        marginsPanel.add(bottomMarginField);


        // The margins panel gets all extra horizontal weight, so it widens with the panel while
        // the orientation column keeps its size.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(10, 5, 0, 10);
        add(marginsPanel, gridBagConstraints1);

        headerLabel.setLabelFor(headerField);
        headerLabel.setText(bundle.getString("Header:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        add(headerLabel, gridBagConstraints1);

        headerField.setColumns(25);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(10, 20, 0, 10);
        add(headerField, gridBagConstraints1);


        // With no grid position set, the filler goes after the last added component. Its weighty
        // keeps the other rows packed at the top.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weighty = 1.0;
        add(fillerPanel, gridBagConstraints1);

    }


    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JTextField bottomMarginField;
    private javax.swing.JLabel headerLabel;
    private javax.swing.JTextField headerField;
    private javax.swing.JLabel paperSizeLabel;
    private javax.swing.JLabel leftLabel;
    private javax.swing.JLabel topLabel;
    private javax.swing.JLabel rightLabel;
    private javax.swing.JLabel bottomLabel;
    /**
     * Every size, margin and template computation checks this button's state, not the stored
     * Landscape property.
     */
    private javax.swing.JRadioButton landscapeButton;
    private javax.swing.JTextField leftMarginField;
    private javax.swing.JPanel orientationPanel;
    private javax.swing.JPanel marginsPanel;
    private javax.swing.JPanel fillerPanel;
    private javax.swing.JRadioButton portraitButton;
    private javax.swing.JTextField rightMarginField;
    /**
     * The selected index, not the localized text, decides the paper rectangle in getPaperSize.
     */
    private javax.swing.JComboBox paperSizeCombo;
    private javax.swing.JTextField topMarginField;

}
