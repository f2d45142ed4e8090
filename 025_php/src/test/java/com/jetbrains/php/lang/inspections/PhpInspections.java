package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The inspections as the loaded plugin.xml registers them, run on hand-built trees; and the trees PhpTrees has no PSI for. */
final class PhpInspections {
  private PhpInspections() {
  }

  /** The registered local inspection of the short name, made as the host makes it. */
  static LocalInspectionTool inspection(String shortName) {
    // Loading the plugins fills the extension point. A non-empty failure list means plugin.xml did
    // not load as expected.
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    // orElseThrow fails the test when no local inspection has this short name.
    LocalInspectionEP ep = new ExtensionPointName<LocalInspectionEP>("com.intellij.localInspection").getExtensionList().stream()
      .filter(e -> shortName.equals(e.shortName)).findFirst().orElseThrow();
    // Every inspection under test must be registered for PHP.
    assertEquals("PHP", ep.language);
    return ep.instantiateTool();
  }

  /** The problems the inspection finds in the file, on the fly, visiting every element as the host does. */
  static List<ProblemDescriptor> inspect(LocalInspectionTool inspection, PsiFile file) {
    // On the fly, matching the true passed to buildVisitor.
    ProblemsHolder holder = new ProblemsHolder(file, true);
    // An inspection not available for the file yields an empty list, not a failure.
    if (inspection.isAvailableForFile(file)) visit(file, inspection.buildVisitor(holder, true));
    return holder.getResults();
  }

  /** The messages of the problems found, in order. */
  static List<String> messages(LocalInspectionTool inspection, PsiFile file) {
    return messages(inspect(inspection, file));
  }

  /** The messages of the problems, in order. */
  static List<String> messages(List<ProblemDescriptor> problems) {
    // The description template of each problem, in the order the holder received them.
    return problems.stream().map(ProblemDescriptor::getDescriptionTemplate).toList();
  }

  /**
   * Pre-order: a node before its children, and the children in document order. This sets the order
   * of the problems the tests compare.
   */
  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }

  /** {@code left op right} */
  static Binary binary(PsiElement left, IElementType operation, String text, PsiElement right) {
    // Every operator, assignment included, gets LOGICAL_EXPRESSION, with whitespace on each side
    // of the operator.
    return node(Binary::new, PhpElementTypes.LOGICAL_EXPRESSION, left, ws(), leaf(operation, text), ws(), right);
  }

  /** A prefix operator, such as {@code (bool)$a} or {@code !$a}. */
  static Unary unary(IElementType operation, String text, PsiElement value) {
    return node(Unary::new, PhpElementTypes.UNARY_EXPRESSION, leaf(operation, text), value);
  }

  /** {@code key => value} */
  static HashElement hash(PsiElement key, PsiElement value) {
    return node(HashElement::new, PhpElementTypes.HASH_ARRAY_ELEMENT, key, ws(), leaf(PhpTokenTypes.opHASH_ARRAY, "=>"), ws(), value);
  }

  /**
   * Bare PSI for element types that PhpTrees has no class for. The interface is what the
   * inspections test for, and node needs the ASTNode constructor.
   */
  static final class Binary extends PhpPsiElementImpl<StubElement> implements BinaryExpression {
    Binary(ASTNode node) {
      super(node);
    }
  }

  static final class Unary extends PhpPsiElementImpl<StubElement> implements UnaryExpression {
    Unary(ASTNode node) {
      super(node);
    }
  }

  static final class HashElement extends PhpPsiElementImpl<StubElement> implements ArrayHashElement {
    HashElement(ASTNode node) {
      super(node);
    }
  }
}
