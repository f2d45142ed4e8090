/*
 * Reports PHP class names that do not resolve, both in code class references and in PHPDoc types,
 * and leaves the reporting itself to the abstract checkClassResolveResult. The visitor first drops
 * every name that must not be checked: variable class names, primitive and keyword types that the
 * surrounding type declaration or doc comment accepts, and `use` statements that name an existing
 * namespace. Only then does it multi-resolve the reference and pass the results on. The public
 * DONT_INSPECT_DOCS flag is shared with the inner OptionsPanel, whose checkbox writes it and whose
 * value the doc-type visitor reads.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public abstract class PhpUndefinedClassInspectionBase extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean onTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpDocType(final PhpDocType type) {
        // Returns early when DONT_INSPECT_DOCS is set, because isInspectDocs returns that flag as
        // it is; all doc types are then skipped.
        if (isInspectDocs()) return;

        ASTNode nameNode = type.getNameNode();
        if (nameNode == null) return;

        String name = type.getName();
        assert name != null;

        PhpType phpType = type.getGlobalType();
        // An array type that has a nested doc type as its child is not checked at this node.
        if (PhpType.isArray(phpType) && PsiTreeUtil.findChildOfType(type, PhpDocType.class) != null) return;

        // Strips one trailing array suffix, so "Foo[]" is checked as "Foo".
        name = StringUtil.trimEnd(name, "[]");

        // A name starting with '$' is not a class, and a type made only of primitives has nothing
        // to resolve.
        if (StringUtil.startsWithChar(name, '$') || isPrimitiveType(phpType)) return;

        PsiElement anchor = nameNode.getPsi();
        // The cast assumes the doc type's reference is poly-variant; every candidate class comes
        // back so the subclass can judge ambiguity.
        ResolveResult[] resolveResults = ((PsiPolyVariantReference) type.getReference()).multiResolve(false);
        checkClassResolveResult(type, name, anchor, resolveResults, holder, onTheFly);
      }

      @Override
      public void visitPhpClassReference(final ClassReference reference) {
        ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) {
          return;
        }

        final String name = reference.getName();
        assert name != null;
        if (StringUtil.startsWithChar(name, '$')) {
          // variable holds class name, we don't check validity
          return;
        }
        final PsiElement parent = reference.getParent();

        final Project project = reference.getProject();
        // Keyword hints that the declaration's position accepts, such as a parameter type like
        // "int", are valid and not classes.
        if (parent instanceof PhpTypeDeclaration &&
            isSuitableTypeDeclarationForPosition(project, (PhpTypeDeclaration)parent, name) ) {
          return;
        }
        // Other primitive names pass only where the language allows them: void or false/null in a
        // type declaration, or anywhere inside a doc comment.
        if (PhpType.isPrimitiveType(name) && (
          parent instanceof PhpTypeDeclaration &&
          primitiveTypesMightBeInTypeDeclaration((PhpTypeDeclaration)parent, name) ||
          PhpPsiUtil.getParentByCondition(reference, true, PhpDocComment.INSTANCEOF) != null)) {
          return;
        }

        final PsiElement anchor = nameNode.getPsi();
        // A `use` may import a namespace rather than a class, so it is accepted if the name is a
        // namespace or the parent of one.
        if (parent instanceof PhpUse) {
          String fqn = reference.getFQN();
          // The trailing backslash makes the lookup find namespaces nested under the full name,
          // e.g. "\A\B\" for `use A\B`.
          if (PhpIndex.getInstance(project).getChildNamespacesByParentName(fqn + "\\").size() > 0) {
            return;
          }
          if (PhpIndex.getInstance(project).getNamespacesByName(fqn).size() > 0) {
            return;
          }
        }

        ResolveResult[] resolveResults = ((PsiPolyVariantReference) reference.getReference()).multiResolve(false);

        checkClassResolveResult(reference, name, anchor, resolveResults, holder, onTheFly);
      }
    };
  }

  protected abstract void checkClassResolveResult(PhpReference reference, String name, PsiElement anchor,
                                                  ResolveResult[] resolveResults, @NotNull ProblemsHolder holder, boolean onTheFly);

  private static boolean isPrimitiveType(PhpType phpType) {
    // True only for a non-empty type whose every element, after unpluralize, is primitive; an
    // empty type returns false, so it is still resolved.
    return !phpType.isEmpty() && phpType.filterOut(element -> PhpType.isPrimitiveType(PhpType.unpluralize(element))).isEmpty();
  }

  private static boolean primitiveTypesMightBeInTypeDeclaration(PhpTypeDeclaration typeDeclaration, String name) {
    PhpType type = new PhpType().add(name);
    // "void" is allowed only when the project's language level supports void return types.
    if (PhpType.VOID.equals(type) && PhpLanguageFeature.RETURN_VOID.isSupported(typeDeclaration.getProject())){
      return true;
    }
    if (isFalseOrNullCanBeUsedInTypeDeclaration(typeDeclaration, name)) {
      return true;
    }
    return false;
  }

  public static boolean isFalseOrNullCanBeUsedInTypeDeclaration(@NotNull PhpTypeDeclaration typeDeclaration, @NotNull String name) {
    PhpType type = new PhpType().add(name);
    if (PhpType.FALSE.equals(type) || PhpType.NULL.equals(type)) {
      // false or null pass when the declaration lists more than one type, as in a union with a
      // class, or when union types are supported.
      return typeDeclaration.getClassReferences().size() > 1 ||
             PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject());
    }
    return false;
  }

  /**
   * Parameter positions take any parameter hint; return positions take return hints, but "static"
   * only inside a class; field positions use isFieldTypeHint.
   */
  public static boolean isSuitableTypeDeclarationForPosition(Project project, @NotNull PhpTypeDeclaration position, String typeDecl) {
    return position instanceof PhpParameterType && PhpLangUtil.isParameterTypeHint(typeDecl, project) ||
           position instanceof PhpReturnType &&
           PhpLangUtil.isReturnTypeHint(typeDecl, project) &&
           (!"static".equalsIgnoreCase(typeDecl) || PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF) != null) ||
           position instanceof PhpFieldType && isFieldTypeHint(project, typeDecl);
  }

  /**
   * Public and mutable, so that the options checkbox can write it directly.
   */
  public boolean DONT_INSPECT_DOCS = false;

  public boolean isInspectDocs() {
    return DONT_INSPECT_DOCS;
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  private static boolean isFieldTypeHint(@NotNull final Project project, @NotNull String name) {
    // Property types accept the parameter hints except callable.
    return !PhpType.isCallableType(PhpLangUtil.toFQN(name)) && PhpLangUtil.isParameterTypeHint(name, project);
  }

  /**
   * Inner, not static, so the checkbox listener can write the outer inspection's
   * DONT_INSPECT_DOCS.
   */
  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myDontInspectDocs;

    public OptionsPanel() {
      $$$setupUI$$$();
      // Must follow the setup call, which creates the checkbox with false; this then shows the
      // stored setting.
      myDontInspectDocs.setSelected(DONT_INSPECT_DOCS);

      final ChangeListener listener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_INSPECT_DOCS = myDontInspectDocs.isSelected();
        }
      };
      // Listens on the button model, so every change of the checkbox is copied to the flag at
      // once.
      myDontInspectDocs.getModel().addChangeListener(listener);
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    private void $$$setupUI$$$() {
      JPanel panel = new JPanel();
      myOptionsPanel = panel;
      // Two rows in one column: the checkbox sits in row 0, and the spacer in row 1 takes the
      // spare height.
      panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      panel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
      JCheckBox box = new JCheckBox();
      myDontInspectDocs = box;
      box.setSelected(false);
      $$$loadButtonText$$$(box, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.undefined.class.ignore.phpdoc"));
      panel.add(box, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    // Sets the button text; the first single '&' marks the mnemonic character.
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
      StringBuffer buffer = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int index = 0; index < text.length(); index++) {
        if (text.charAt(index) == '&') {
          // Skips the '&' itself; a lone '&' at the end is dropped by the break below.
          index++;
          if (index == text.length()) {
            break;
          }
          // A doubled "&&" adds one literal '&'; e.g. "&&Save &As" becomes "&Save As" with
          // mnemonic 'A' at index 6.
          if (!haveMnemonic && text.charAt(index) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(index);
            mnemonicIndex = buffer.length();
          }
        }
        buffer.append(text.charAt(index));
      }
      button.setText(buffer.toString());
      if (haveMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
