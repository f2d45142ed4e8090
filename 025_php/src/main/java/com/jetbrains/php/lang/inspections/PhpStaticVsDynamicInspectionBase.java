/*
 * Holds the shared options of static-versus-dynamic inspections: the SHOW_FOR_MAGIC flag and a
 * severity kept by name in MAGIC_HIGHLIGHT_LEVEL_NAME. The name is resolved back to a
 * HighlightSeverity through the profile's severity registrar, then mapped to a
 * ProblemHighlightType for reporting. The nested OptionsPanel builds a settings form whose
 * checkbox and severity chooser write straight back into these two fields as the user changes
 * them.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.profile.codeInspection.ui.LevelChooserAction;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class PhpStaticVsDynamicInspectionBase extends PhpInspection {
    public boolean SHOW_FOR_MAGIC = true;
    public String MAGIC_HIGHLIGHT_LEVEL_NAME = HighlightSeverity.WEAK_WARNING.myName;

    public boolean isShowForMagic() {
        return SHOW_FOR_MAGIC;
    }

    HighlightSeverity getMagicLevel() {
        // Looks the stored name up in the application's severity registrar, so the result depends
        // on which severities that registrar knows.
        return InspectionProfileManager.getInstance().getSeverityRegistrar().getSeverity(MAGIC_HIGHLIGHT_LEVEL_NAME);
    }

    ProblemHighlightType getMagicHighlightType() {
        HighlightSeverity level = getMagicLevel();
        return getProblemHighlightType(level);
    }

    /**
     * Compares by identity against four built-in severities; any other instance, such as a
     * user-defined level, falls through to INFORMATION. For example WARNING gives
     * ProblemHighlightType.WARNING.
     */
    public static ProblemHighlightType getProblemHighlightType(HighlightSeverity level) {
        if (level == HighlightSeverity.ERROR) return ProblemHighlightType.GENERIC_ERROR;
        if (level == HighlightSeverity.WARNING) return ProblemHighlightType.WARNING;
        if (level == HighlightSeverity.WEAK_WARNING) return ProblemHighlightType.WEAK_WARNING;
        if (level == HighlightSeverity.INFORMATION) return ProblemHighlightType.INFORMATION;
        return ProblemHighlightType.INFORMATION;
    }

    void setMagicLevel(HighlightDisplayLevel level) {
        // Only the severity's name is kept; getMagicLevel resolves it again when needed.
        MAGIC_HIGHLIGHT_LEVEL_NAME = level.getSeverity().myName;
    }

    @Override
    public JComponent createOptionsPanel() {
        return new OptionsPanel(this).getComponent();
    }


    /**
     * Inner class, so the unqualified SHOW_FOR_MAGIC below is the enclosing inspection's field;
     * createOptionsPanel passes that same instance as inspection.
     */
    public class OptionsPanel {
        private LevelChooserAction mySeverityLevelChooser;
        private JPanel myOptionsPanel;
        private JCheckBox myDowngradeSeverity;
        private JPanel mySeverityPanel;
        private final PhpStaticVsDynamicInspectionBase myInspection;

        public OptionsPanel(PhpStaticVsDynamicInspectionBase inspection) {
            myInspection = inspection;
            setupUi();

            // Replaces the unchecked default set during layout with the stored flag, before the
            // listener is attached.
            myDowngradeSeverity.setSelected(SHOW_FOR_MAGIC);
            myDowngradeSeverity.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    SHOW_FOR_MAGIC = myDowngradeSeverity.isSelected();
                }
            });

            // Shows the stored severity; later picks come back through onChosen.
            mySeverityLevelChooser.setChosen(myInspection.getMagicLevel());
        }

        /**
         * setupUi calls this before building the grid, because mySeverityPanel must exist when it
         * is added there.
         */
        private void createUIComponents() {
            mySeverityPanel = new JPanel();
            mySeverityPanel.setLayout(new BorderLayout());
            mySeverityLevelChooser = new LevelChooserAction(InspectionProfileManager.getInstance().getSeverityRegistrar()) {
                protected void onChosen(final HighlightSeverity severity) {
                    // Converts the picked severity to a display level and stores its name, so the
                    // choice applies to the inspection at once.
                    myInspection.setMagicLevel(HighlightDisplayLevel.find(severity));
                }
            };
            mySeverityPanel.add(mySeverityLevelChooser.createCustomComponent(mySeverityLevelChooser.getTemplatePresentation(), "unknown"));
        }

        public JPanel getComponent() {
            return myOptionsPanel;
        }

        private void setupUi() {
            createUIComponents();
            final JPanel panel1 = new JPanel();
            myOptionsPanel = panel1;
            // Two rows by three columns: row 0 holds the checkbox, the chooser and a growing
            // spacer that keeps both to the left; row 1 holds a vertical spacer that takes extra
            // height.
            panel1.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
            final JCheckBox checkBox1 = new JCheckBox();
            myDowngradeSeverity = checkBox1;
            checkBox1.setSelected(false);
            loadButtonText(checkBox1, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.severity.with.magic"));
            panel1.add(checkBox1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final Spacer spacer1 = new Spacer();
            panel1.add(spacer1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
            panel1.add(mySeverityPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
            final Spacer spacer2 = new Spacer();
            panel1.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        }

        /**
         * @noinspection ALL
         */
        public JComponent $$$getRootComponent$$$() {
            return myOptionsPanel;
        }

        /**
         * Treats the first '&' followed by another character as the mnemonic marker and removes
         * it; '&&' becomes a literal '&' and a trailing '&' is dropped. For example "Show &magic"
         * gives text "Show magic" with mnemonic 'm' at index 5, and "A&&B" gives "A&B" with no
         * mnemonic.
         */
        private void loadButtonText(AbstractButton button, String text) {
            StringBuffer result = new StringBuffer();
            boolean haveMnemonic = false;
            char mnemonic = '\0';
            int mnemonicIndex = -1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '&') {
                    i++;
                    if (i == text.length()) break;
                    if (!haveMnemonic && text.charAt(i) != '&') {
                        haveMnemonic = true;
                        mnemonic = text.charAt(i);
                        // Taken before appending, so the index points at the mnemonic character in
                        // the cleaned text.
                        mnemonicIndex = result.length();
                    }
                }
                result.append(text.charAt(i));
            }
            button.setText(result.toString());
            if (haveMnemonic) {
                button.setMnemonic(mnemonic);
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
    }
}
