/*
 * A fixed-size find dialog for one syntax text area, centred over its parent frame. Find Next and
 * Find Previous build a search context from the text field and the three option check boxes, then
 * pass it to the library search engine. Close only hides the dialog, so the same instance and its
 * entered text can be shown again.
 */
package wellania;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

public class FindDialog extends javax.swing.JDialog {
    /**
     * This is the target of every search. It is set once in the constructor and never replaced
     * here.
     */
    private RSyntaxTextArea textArea;
    
    /**
     * Creates new form FindDialog
     */
    public FindDialog(java.awt.Frame parent, boolean modal, RSyntaxTextArea textArea) {
        super(parent, modal);
        
        // This must run first, because it creates the buttons and fields that the listeners below
        // are attached to. The pack() inside it is then overridden by the fixed size set next.
        initComponents(); 
        // The size is fixed before centring because getSize() is read below to offset the dialog
        // by half its width and height.
        setSize(338, 152);
        // The parent must be non-null, since its location and size are read here.
        final Point parentLocation = parent.getLocation();
        final Dimension parentSize = parent.getSize();
        final Point parentCenter = new Point(parentLocation.x + (parentSize.width / 2), parentLocation.y + (parentSize.height / 2));
        final Dimension size = getSize();
        // As an example, a parent at (100, 50) sized 800x600 has its centre at (500, 350). The
        // 338x152 dialog is then placed at (500-169, 350-76) = (331, 274).
        setLocation(parentCenter.x - (size.width / 2), parentCenter.y - (size.height / 2));
        setResizable(false);
        setTitle("Find"); 
        
        this.textArea = textArea;

        findNextButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                find(true);
            }
        });
        findPrevButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                find(false);
            }
        });
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
    }
            
    public void closeWindow() {
        setVisible(false);
    }
    
    /**
     * Each call builds a fresh context, so the search always uses the check boxes' current state.
     * An empty search field makes the call do nothing. The forward flag chooses the direction,
     * which is how the two buttons share this method.
     */
    public void find(boolean forward) {
        SearchContext context = new SearchContext();
        String searchText = searchTextField.getText();
        if (!searchText.isEmpty()) {
            context.setSearchFor(searchText);
            context.setMatchCase(matchCaseCheckBox.isSelected());
            context.setRegularExpression(regexCheckBox.isSelected());
            context.setSearchForward(forward);
            context.setWholeWord(wholeWordCheckBox.isSelected());
            SearchEngine.find(textArea, context);
        }
    }

    /**
     * Creates the controls and lays them out with GroupLayout. The label and text field form the
     * top row, the check boxes stack beneath them, and the buttons form a right-hand column. That
     * column's group is not resizable and its buttons may grow, so all three share the widest
     * button's width.
     */
    private void initComponents() {

        findWhatLabel = new javax.swing.JLabel();
        searchTextField = new javax.swing.JTextField();
        findNextButton = new javax.swing.JButton();
        findPrevButton = new javax.swing.JButton();
        wholeWordCheckBox = new javax.swing.JCheckBox();
        matchCaseCheckBox = new javax.swing.JCheckBox();
        regexCheckBox = new javax.swing.JCheckBox();
        closeButton = new javax.swing.JButton();

        findWhatLabel.setText("Find what:");

        findNextButton.setText("Find Next");

        findPrevButton.setText("Find Previous");

        wholeWordCheckBox.setText("Match whole word only");

        matchCaseCheckBox.setText("Match case");

        regexCheckBox.setText("Regular expression");

        closeButton.setText("Close");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(findWhatLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(searchTextField))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(wholeWordCheckBox)
                            .addComponent(regexCheckBox)
                            .addComponent(matchCaseCheckBox))
                        .addGap(0, 80, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(findPrevButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(findNextButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(closeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, Find Next shares a baseline with the search field, Find Previous sits beside
        // the whole-word box, and Close lines up with the regex box. The trailing container gap
        // takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(findWhatLabel)
                    .addComponent(searchTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(findNextButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(findPrevButton)
                    .addComponent(wholeWordCheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(matchCaseCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(regexCheckBox)
                    .addComponent(closeButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * These controls are created in initComponents and stay null until it has run.
     */
    private javax.swing.JButton closeButton;
    private javax.swing.JButton findNextButton;
    private javax.swing.JButton findPrevButton;
    private javax.swing.JLabel findWhatLabel;
    private javax.swing.JCheckBox matchCaseCheckBox;
    private javax.swing.JCheckBox regexCheckBox;
    private javax.swing.JTextField searchTextField;
    private javax.swing.JCheckBox wholeWordCheckBox;
}
