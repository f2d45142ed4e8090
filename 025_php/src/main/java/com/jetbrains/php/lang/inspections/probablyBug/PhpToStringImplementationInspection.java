/*
 * Reports elements handed to checkImplementation whose resolved type offers no string conversion.
 * The visitor resolves each element's type globally and passes it to checkType. checkType looks
 * each class name up in the PHP index, and hasToStringImplementation searches the classes found
 * for a __toString method. STRICT_MODE changes the rule from "at least one type must convert" to
 * "every type must convert". OptionsPanel binds that flag to a checkbox, which reads it when built
 * and writes it back on each change.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.awt.Insets;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpToStringImplementationInspection extends PhpInspection {
  /**
   * Read by checkType on every check and changed live by the options checkbox.
   */
  @SuppressWarnings("PublicField")
  public boolean STRICT_MODE = false;

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpToStringImplementationVisitor() {
      @Override
      protected void checkImplementation(@Nullable PsiElement element) {
        if (element == null) {
          return;
        }
        final Project project = holder.getProject();
        // Resolves the element's type against the project and drops null, so a nullable value is
        // judged only by its non-null types.
        @SuppressWarnings("deprecation") PhpType completedType = new PhpType().add(element).global(project).filterNull();
        // checkType returns true when there is nothing to report.
        if (!PhpToStringImplementationInspection.this.checkType(completedType, PhpIndex.getInstance(project))) {
          holder.registerProblem(element, PhpBundle.message("inspection.method.to.string.is.not.implemented", completedType));
        }
      }
    };
  }

  private boolean checkType(@NotNull PhpType phpType, @NotNull PhpIndex index) {
    // When the type is ambiguous or not fully resolved, the element is accepted rather than
    // reported.
    if (phpType.isAmbiguous() || !phpType.isComplete()) {
      return true;
    }
    for (String type : phpType.getTypes()) {
      // Unresolved names and primitive types are counted as convertible, so only resolved class
      // types can fail.
      boolean canBeConverted = PhpType.isUnresolved(type) || PhpType.isPrimitiveType(type) ||
                               hasToStringImplementation(index.getAnyByFQN(type));
      // Non-strict: one convertible type settles it. For types {string, \Foo} where Foo lacks
      // __toString, string passes at once and returns true; in strict mode string passes, then Foo
      // returns false.
      if (canBeConverted && !STRICT_MODE) {
        return true;
      }
      if (!canBeConverted && STRICT_MODE) {
        return false;
      }
    }
    // Reaching here means every type converted in strict mode, or none did in non-strict mode.
    return STRICT_MODE;
  }

  private static boolean hasToStringImplementation(Collection<PhpClass> classes) {
    // A name with no class in the index is given the benefit of the doubt.
    if (classes.isEmpty()) {
      return true;
    }
    for (PhpClass clazz : classes) {
      // Because && binds tighter than ||, the subclass search runs only for an abstract class with
      // no __toString of its own. It passes if any subclass defines one.
      if (clazz.findMethodByName("__toString") != null ||
          clazz.isAbstract() && childWithToStringExists(clazz)) {
        return true;
      }
    }
    return false;
  }

  private static boolean childWithToStringExists(PhpClass clazz) {
    return ContainerUtil.exists(PhpClassHierarchyUtils.getAllSubclasses(clazz),
                                subclass -> subclass.findMethodByName("__toString") != null);
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myStrictModeCheckBox;

    public OptionsPanel() {
      setupUI();
      // Starts the checkbox from the current flag. The listener then copies each model change
      // straight into STRICT_MODE.
      myStrictModeCheckBox.setSelected(STRICT_MODE);
      myStrictModeCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          STRICT_MODE = myStrictModeCheckBox.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    private void setupUI() {
      myOptionsPanel = new JPanel();
      // A 2x2 grid. The checkbox sits in cell (0,0). Spacers fill the bottom row and the right
      // column, which pins the checkbox to the top-left.
      myOptionsPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      myStrictModeCheckBox = new JCheckBox();
      loadButtonText(myStrictModeCheckBox,
                     DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                       .getString("inspection.method.to.string.is.not.implemented.strict.mode"));
      myOptionsPanel.add(myStrictModeCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
      myOptionsPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 2, 0, 2, 1, 6, null, null, null));
      myOptionsPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
    }

    // '&' marks the mnemonic character of the text, "&&" stands for a literal '&'
    private void loadButtonText(AbstractButton button, String text) {
      StringBuilder buffer = new StringBuilder();
      boolean hasMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          // A trailing lone '&' is dropped and ends the scan.
          if (i == text.length()) {
            break;
          }
          // Only the first '&x' sets the mnemonic; later ones just lose their '&'. For "Strict
          // &mode" the text becomes "Strict mode", with mnemonic 'm' at index 7. For "A&&B" the
          // text is "A&B" and there is no mnemonic.
          if (!hasMnemonic && text.charAt(i) != '&') {
            hasMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = buffer.length();
          }
        }
        buffer.append(text.charAt(i));
      }
      button.setText(buffer.toString());
      if (hasMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
