/*
 * Runs a find/replace dialog over the text of a TextPaneListener target. The four buttons send
 * action commands, and actionPerformed routes them to the find, replace, replace-all or close
 * handlers. Each search action goes through findText, which reads the pattern from the find field
 * and searches forward from the target's caret. It may wrap once to the document start, and it
 * selects or replaces the hit through the listener. replaceAll calls findText repeatedly from
 * caret 0 and uses the shared wrapDisabled flag to stop wrapping. Within this file the search uses
 * only WORD_SEPARATORS and isWordSeparator; soundex, containsDigit and capitalize stand apart.
 */
package com.dorritix.dialogs;

import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.MaxLengthDocument;
import com.dorritix.utils.LocaleUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Find and replace over the document of a TextPaneListener. Searching starts at the caret and runs
 * to the end, then wraps once to the start of the document. A hit is selected in the target.
 */
public class FindReplaceDialog extends CancelableDialog implements ActionListener {
    /**
     * Supplies the searched document, the editor pane whose caret sets the search start, and the
     * select call used to show each hit.
     */
    private TextPaneListener searchTarget;
    /**
     * Taken from the two fields in setup; findText reads the pattern and the replacement through
     * these.
     */
    private Document findDocument, replaceDocument;
    /**
     * Rebuilt on each findText call: the first holds the text from the caret to the end, the
     * second the whole document; both are lower-cased when Match case is off.
     */
    private String textAfterCaret, textBeforeCaret;
    /**
     * Set only by replaceAll while its loop runs; while true, findText returns 0 at the end of the
     * document instead of wrapping to the start.
     */
    private boolean wrapDisabled;
    private JButton closeButton;
    private JButton findNextButton;
    private JTextField findField;
    private JLabel findLabel;
    private JLabel replaceLabel;
    private JCheckBox matchCaseBox;
    private JPanel optionsPanel;
    private JPanel buttonPanel;
    private JButton replaceAllButton;
    private JButton replaceButton;
    private JTextField replaceField;
    private JCheckBox wholeWordBox;

    public FindReplaceDialog(Dialog owner, boolean modal, TextPaneListener ls, boolean showReplace) {
        super(owner, modal);
        // initComponents must run before setup, which reads the components and documents it creates.
        initComponents();
        setup(ls, showReplace);
    }

    public FindReplaceDialog(Frame owner, boolean modal, TextPaneListener ls, boolean showReplace) {
        super(owner, modal);
        initComponents();
        setup(ls, showReplace);
    }

    private void setup(TextPaneListener ls, boolean showReplace) {
        this.searchTarget = ls;

        // Taken after initComponents installed the MaxLengthDocument instances, so these are the
        // documents the fields actually edit.
        findDocument = findField.getDocument();
        replaceDocument = replaceField.getDocument();

        // These literals are what actionPerformed compares against, so a change here needs the
        // matching change there.
        findNextButton.setActionCommand("FindButtonAction");
        replaceButton.setActionCommand("ReplaceAction");
        replaceAllButton.setActionCommand("ReplaceAllAction");
        closeButton.setActionCommand("CloseAction");

        findNextButton.addActionListener(this);
        replaceButton.addActionListener(this);
        replaceAllButton.addActionListener(this);
        closeButton.addActionListener(this);

        // Each mnemonic is looked up through LocaleUtils with the command key and the ".MNEMONIC"
        // suffix.
        wholeWordBox.setMnemonic(LocaleUtils.getInt("WholeWordAction", ".MNEMONIC"));
        matchCaseBox.setMnemonic(LocaleUtils.getInt("MatchCaseAction", ".MNEMONIC"));
        replaceButton.setMnemonic(LocaleUtils.getInt("ReplaceAction", ".MNEMONIC"));
        replaceAllButton.setMnemonic(LocaleUtils.getInt("ReplaceAllAction", ".MNEMONIC"));
        findNextButton.setMnemonic(LocaleUtils.getInt("FindButtonAction", ".MNEMONIC"));

        // Find-only mode drops the two replace buttons from the panel and hides the replace row;
        // the panel keeps its four-row grid, so the remaining buttons fill the top rows.
        if (!showReplace) {
            buttonPanel.remove(replaceButton);
            buttonPanel.remove(replaceAllButton);
            replaceLabel.setVisible(false);
            replaceField.setVisible(false);
        }

        setEscapeEnabled(true);
        LafHelper.positionWindow(this, true, true);
    }

    private void initComponents() {
        findLabel = new JLabel();
        findField = new LimitedTextField();
        optionsPanel = new JPanel();
        wholeWordBox = new JCheckBox();
        matchCaseBox = new JCheckBox();
        replaceLabel = new JLabel();
        replaceField = new LimitedTextField();
        buttonPanel = new JPanel();
        findNextButton = new JButton();
        replaceButton = new JButton();
        replaceAllButton = new JButton();
        closeButton = new JButton();

        setTitle(LocaleUtils.getStringForKey("Find"));
        this.addWindowListener(new DefaultButtonWindowListener(this));
        // Layout: row 0 holds the find label and field, row 1 the replace label and field, row 2
        // the options panel across both columns, and column 2 the button panel down every row.
        getContentPane().setLayout(new GridBagLayout());

        findLabel.setLabelFor(findField);
        findLabel.setText(LocaleUtils.getStringForKey("Find_what:"));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 10,0,0);
        getContentPane().add(findLabel, constraints);

        findField.setColumns(20);
        // The default document is swapped for a MaxLengthDocument, so the field's document must be
        // read after this point, as setup does.
        findField.setDocument(new MaxLengthDocument(255, false));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10,5,0,0);
        getContentPane().add(findField, constraints);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(LocaleUtils.getStringForKey("Options")));

        wholeWordBox.setText(LocaleUtils.getStringForKey("Whole_words_only"));
        optionsPanel.add(wholeWordBox);

        matchCaseBox.setText(LocaleUtils.getStringForKey("Match_case"));
        optionsPanel.add(matchCaseBox);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        // Row 2 is added before the replace row; GridBagLayout places components by gridy, not by
        // the order they are added.
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 10, 10, 0);
        getContentPane().add(optionsPanel, constraints);

        replaceLabel.setLabelFor(replaceField);
        replaceLabel.setText(LocaleUtils.getStringForKey("Replace:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10,10,0,0);
        getContentPane().add(replaceLabel, constraints);

        replaceField.setColumns(20);
        replaceField.setDocument( new MaxLengthDocument(255, false) );
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10,5,0,0);
        getContentPane().add(replaceField, constraints);

        buttonPanel.setLayout(new GridLayout(4,1, 0, 5));

        findNextButton.setText(LocaleUtils.getStringForKey("Find_Next"));
        buttonPanel.add(findNextButton);

        replaceButton.setText(LocaleUtils.getStringForKey("Replace"));
        buttonPanel.add(replaceButton);

        replaceAllButton.setText(LocaleUtils.getStringForKey("Replace_All"));
        buttonPanel.add(replaceAllButton);

        closeButton.setText(LocaleUtils.getStringForKey("Close"));
        buttonPanel.add(closeButton);

        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.FIRST_LINE_END;
        constraints.insets = new Insets(10,10,10,10);
        getContentPane().add(buttonPanel, constraints);
    }

    // called by DefaultButtonWindowListener
    void setDefaultButtonOnActivate(WindowEvent e) {
        // Runs on each activation, so Enter triggers Find Next whenever the dialog becomes active
        // again; the event itself is not used.
        this.getRootPane().setDefaultButton(findNextButton);
    }

    private void replaceAll(ActionEvent event) {
        // Replaces every hit from the document start to its end. With the caret at 0 and wrapping
        // disabled, each findText call starts from the caret where the previous replacement's
        // select left it, and returns 0 at the end. Passing msg=false suppresses the per-call
        // not-found warning, so only the count is shown; e.g. "a a a" with pattern "a" reports 3.
        int n = 0;
        searchTarget.getEditorPane().setCaretPosition(0);
        wrapDisabled = true;
        while (true) {
            int ret = findText(true, false);
            // Reset on both exit paths, so a later Find Next or Replace wraps again.
            if (ret <= 0)
                wrapDisabled = false;
            // -1 means findText has already shown its own warning, so no count is shown.
            if (ret < 0) //error
                return;

            if (ret == 0) { //not found
                DialogUtils.showMessage(this, n + " " +
                        LocaleUtils.getStringForKey("replacement(s)_have_been_done"),
                        LocaleUtils.getStringForKey("Info"),
                        JOptionPane.INFORMATION_MESSAGE, true);
                return;
            }
            // Counts only calls that returned 1, each of which made one replacement.
            n++;
        }
    }


    private void replace(ActionEvent event) {
        // Replaces the next hit at or after the caret, wrapping if needed, rather than the current
        // selection, then selects the inserted text.
        findText(true, true);
    }

    private void findNext(ActionEvent event) {
        findText(false, true);
    }

    public void actionPerformed(ActionEvent event) {

        String actionCommand = event.getActionCommand();

        // Matches by reference against the literals assigned in setup; any other command does
        // nothing.
        if( actionCommand == "FindButtonAction" )
            findNext(event);
        else if( actionCommand == "ReplaceAction" )
            replace(event);
        else if( actionCommand == "ReplaceAllAction" )
            replaceAll(event);
        else if( actionCommand == "CloseAction" )  // Close Button
            closeDialog();
    }

    /**
     * @return 1 - success
     * 0 - not found
     * -1 - error
     */
    public int findText(boolean replace, boolean msg) {
        // The caret is read fresh on each call, so moving it between calls changes where the next
        // search starts.
        JEditorPane textPane = searchTarget.getEditorPane();
        String textToBeSearched = "";
        // The caret splits the document: the text after it is searched first, the whole text
        // only on wraparound.
        int atPosition = textPane.getCaretPosition();
        // A BadLocationException from either read is shown as a warning and returns -1.
        try {
            Document doc = searchTarget.getDocument();
            textAfterCaret = doc.getText(atPosition, doc.getLength() - atPosition);
            textBeforeCaret = doc.getText(0, doc.getLength());
        }
        catch (BadLocationException e) {
            showWarning(e.toString());
            return -1;
        }
        // startPosition keeps the original caret; atPosition serves as the scan cursor below, kept
        // in document coordinates.
        int startPosition = atPosition;
        int foundPosition, afterPosition;
        String searchString;

        try {
            // On an exception the pattern stays empty, and the empty check below reports it.
            textToBeSearched = findDocument.getText(0, findDocument.getLength());
        }
        catch (BadLocationException e) {
        }

        if (textToBeSearched.length() == 0) {
            showWarning(LocaleUtils.getStringForKey("Please_enter_the_target_to_search"));
            return -1;
        }

        // Case-insensitive mode lower-cases the pattern and both texts, so indexOf compares them
        // without regard to case.
        if (!matchCaseBox.isSelected()) {
            textAfterCaret = textAfterCaret.toLowerCase();
            textBeforeCaret = textBeforeCaret.toLowerCase();
            textToBeSearched = textToBeSearched.toLowerCase();
        }

        // A pattern containing a separator can never match as a whole word, so it is rejected with
        // -1; e.g. "new york" fails on the space.
        if (wholeWordBox.isSelected()) {
            for (int i=0; i < WORD_SEPARATORS.length; i++) {
                int j = textToBeSearched.indexOf(WORD_SEPARATORS[i]);
                if( j < 0 ) continue;
                showWarning(LocaleUtils.getStringForKey("The_text_target_contains_an_illegal")
                        + ' ' + LocaleUtils.getStringForKey("character") + " '"
                        + WORD_SEPARATORS[i]+"'");
                return -1;
            }
        }

        String replaceString = "";

        // The replacement is read only when replacing; an empty field replaces the hit with
        // nothing and so deletes it.
        if(replace) {
            try {
                replaceString = replaceDocument.getText(0, replaceDocument.getLength());
            }
            catch (BadLocationException e) {
            }
        }

        foundPosition = -1;
        afterPosition = -1;
        // While true, the after-caret text is being scanned, and its indices are offset from
        // document positions by startPosition; after the wrap it is false and indices are document
        // positions.
        boolean isAfterBefore = true;
        searchString = textAfterCaret;
        do {
            // The reference check tells which text is being scanned; atPosition - startPosition
            // converts the document cursor to an index in the after-caret text, which is 0 on the
            // first pass.
            if (searchString == textAfterCaret)
                foundPosition = searchString.indexOf(textToBeSearched, (atPosition - startPosition));
            else
                foundPosition = searchString.indexOf(textToBeSearched, atPosition);

            // On a miss the search wraps once to the whole text; a second miss returns
            // 0.
            if (foundPosition < 0) {
                if (isAfterBefore && !wrapDisabled) {
                    searchString = textBeforeCaret;
                    atPosition = 0;
                    isAfterBefore = false;
                    continue;
                }
                else {
                    if (msg) showWarning(LocaleUtils.getStringForKey("Text_not_found"));
                    return 0;
                }
            }

            // Example: caret 10 and pattern "cat" found at index 4 of the after-caret text give
            // foundPosition 4, afterPosition 7 and document range 14..17.
            afterPosition = foundPosition + textToBeSearched.length();
            if (wholeWordBox.isSelected()) {
                // True when the character just before the match is not a separator, meaning the
                // match starts inside a word. The start of the document counts as a boundary.
                int docFound = isAfterBefore ? foundPosition + startPosition : foundPosition;
                boolean hasPreviousSeparator = (docFound > 0) && !isWordSeparator(textBeforeCaret.charAt(docFound - 1));

                // Like hasPreviousSeparator, hasNextSeparator is true when the neighbour is not a
                // separator, so the hit runs into a word; the end of the scanned text counts as a
                // boundary.
                boolean hasNextChar = afterPosition < searchString.length();
                boolean hasNextSeparator = hasNextChar && !isWordSeparator(searchString.charAt(afterPosition));

                if (hasPreviousSeparator || hasNextSeparator) {
                    // A rejected hit resumes the scan just after it, stored in document
                    // coordinates. Example: caret 10 and a rejected hit ending at index 7 give
                    // atPosition 17, so the next pass searches from index 17 - 10 = 7.
                    if (hasNextChar) {
                        atPosition = afterPosition;
                        if (isAfterBefore)
                            atPosition += startPosition;
                    }
                    else {
                        // A rejected hit at the very end leaves nothing after it to try, so the
                        // scan either wraps once or returns 0.
                        if (isAfterBefore && !wrapDisabled) {
                            searchString = textBeforeCaret;
                            atPosition = 0;
                            isAfterBefore = false;
                        }
                        else {
                            if (msg) showWarning(LocaleUtils.getStringForKey("Text_not_found"));
                            return 0;
                        }
                    }
                }
                else
                    break;
            }
            else
                break;
        }
        while (true);

        // Converts the hit to document positions when it was found in the after-caret text.
        if (isAfterBefore) {
            foundPosition += startPosition;
            afterPosition += startPosition;
        }

        // replaceSelection changes the length, so the new selection is built from the hit start
        // with the replacement's length; e.g. replacing "cat" with "lion" at 14 selects 14..18.
        if (replace) {
            searchTarget.select(foundPosition, afterPosition, false);
            textPane.replaceSelection(replaceString);
            searchTarget.select(foundPosition, foundPosition + replaceString.length(), false);
        }
        else
            searchTarget.select(foundPosition, afterPosition, false);

        return 1;
    }

    protected void showWarning(String msg) {
        // Every warning and not-found notice from findText is shown here, under the localized
        // "Warning" title.
        DialogUtils.showMessage(this, msg,
                LocaleUtils.getStringForKey("Warning"),
                                      JOptionPane.INFORMATION_MESSAGE, true);
    }

    /**
     * Tells whether a character is one of the {@link #WORD_SEPARATORS}.
     * Note that if a character is not a {@link #isWordSeparator
     * word separator} it does not mean it is a letter.
     * @param ch A character to test.
     * @return <code>true</code> if ch is a word separator
     */
    public static boolean isWordSeparator(char ch) {
        // Linear scan of WORD_SEPARATORS; any other character, such as letters, digits or '!',
        // counts as part of a word.
        for (int i=0; i < WORD_SEPARATORS.length; i++) {
            if (ch == WORD_SEPARATORS[i]) return true;
        }
        return false;
    }

    /**
     * Returns soundex of a word
     * @param lowcaseWord a lower-case word
     * @return A word's soundex code
     */
    public static String soundex(String lowcaseWord) {
        // The first character is kept as given, and up to three digit codes follow it; unused
        // slots stay '0', so "ab" gives "a100". An empty word throws from charAt(0).
        char[] soundex = new char[4];
        soundex[0] = lowcaseWord.charAt(0);
        char ch;
        char letterScore = '*';
        int n = 1;
        soundex[3] = soundex[2] = soundex[1] = '0';
        char previousLetterScore = letterScore;

        for (int i = 1; i < lowcaseWord.length(); i++) {
            ch = lowcaseWord.charAt(i);
            // Characters outside the coded groups score '*' and are dropped: the vowels, h, w, y
            // and any character that is not lower-case.
            switch (ch) {
            case 'b':
            case 'f':
            case 'p':
            case 'v':
                letterScore = '1';
                break;
            case 'c':
            case 'g':
            case 'j':
            case 'k':
            case 'q':
            case 's':
            case 'x':
            case 'z':
                letterScore = '2';
                break;
            case 'd':
            case 't':
                letterScore = '3';
                break;
            case 'l':
                letterScore = '4';
                break;
            case 'm':
            case 'n':
                letterScore = '5';
                break;
            case 'r':
                letterScore = '6';
                break;
            default:
                letterScore = '*';
                break;
            }

            // A code equal to the previous one is dropped. Because '*' is then stored as the
            // previous code, a third repeat counts again: "abbb" gives "a110". The first
            // character's own code is never compared.
            if (letterScore == previousLetterScore) {
                letterScore = '*';
            }

            previousLetterScore = letterScore;

            if (letterScore != '*') {
                soundex[n++] = letterScore;
            }
            // Stops once all four slots are filled. Worked example: "robert" keeps r, then b→1,
            // r→6 and t→3, giving "r163".
            if (n > 3)  break;
        }

        return new String(soundex);
    }

    /** Returns true if there is a digit in the string range [1, n>.
    */
    public static boolean containsDigit(String lowcaseWord) {
        char c;
        // Index 0 is skipped, so "1ab" returns false while "a1b" returns true.
        for (int i=1;  i < lowcaseWord.length(); i++) {
            c = lowcaseWord.charAt(i);
            if (Character.isDigit(c))
                return true;
        }
        return false;
    }

    /** Returns a new string with the first character capitalized. */
    public static String capitalize(String word) {
        // Only the first character changes, e.g. "hello" gives "Hello"; an empty word throws from
        // charAt(0).
        return Character.toUpperCase( word.charAt(0) ) + word.substring(1);
    }

    /** Contains potential word separators
     */
    public static final char[] WORD_SEPARATORS = {
        ' ', '\t', '\n', '\r', '\f', // whitespace
        '.', ',', ':', '-',
        '(', ')', '[', ']', '{', '}',
        '<', '>',
        '/', '|', '\\', '\'', '"'
    };

}
