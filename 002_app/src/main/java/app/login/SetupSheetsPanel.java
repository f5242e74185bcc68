/*
 * A panel with a button along the bottom that asks its owner to show the setup sheets. addSheets
 * places a split pane built from the given sheets in the center. The button's action comes from
 * ActionFactory, with this panel passed as the ActionListener, and actionPerformed forwards to the
 * owner.
 */
package app.login;

import com.dorritix.WebDev;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.swingext.SwingPluggableExtensions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SetupSheetsPanel extends JPanel implements ActionListener {

    private WebDev owner;
    private JPanel buttonPanel;
    private JButton setupButton;

    /**
     * initComponents creates setupButton, so it must run before setAction is called on it.
     */
    public SetupSheetsPanel(WebDev owner) {
        initComponents();
        this.owner= owner;
        
        Action action= ActionFactory.getOrCreate( "Resources/MainPackage/LocaleInfo", 
            "Options", "SetupSheetsAction", this );
        setupButton.setAction(action);
    }

    /**
     * BorderLayout lays out only the last component added to CENTER, so each call replaces the
     * visible sheets rather than adding more.
     */
    public void addSheets(JPanel[] sheets) 
    {
        add(SwingPluggableExtensions.createSplitPane( 0,
            sheets, null ), BorderLayout.CENTER);
    }

    // Declare GUI components
    private void initComponents() 
    {
        buttonPanel= new JPanel();
        // The button is blue and uses the NORMAL style, and FlowLayout.LEADING keeps it at the
        // leading edge.
        setupButton= new StyledButton( ButtonStyle.NORMAL, 16 );

        // establish layout
        setLayout(new BorderLayout());
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        setupButton.setForeground(new Color(0,0,255));

        // add contents
        buttonPanel.add(setupButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e) 
    {
        // Always passes true, so this handler only ever asks for the sheets to be shown.
        owner.showSetupSheets( true );
    }
}
