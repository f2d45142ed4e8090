package com.jetbrains.php.refactoring.importReferences;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the class references of code that moves: what each name (the first part of a qualified one) stands for where the
 * code stood, as the extractor reports them, so that where it goes the names are imported that are not imported there yet.
 */
public class PhpClassReferenceResolver extends PhpClassReferenceExtractor {
  private final Map<String, String> myFqnByName = new LinkedHashMap<>();

  /** Whether {@code parent} references are kept too; they are by default. */
  public void setProcessKwParent(boolean processKwParent) {
    // Sets the extractor's flag that the extractor reads.
    myProcessKwParent = processKwParent;
  }

  /** Records the classes the references in the element (and its doc comments) stand for. */
  public void processElement(PsiElement element) {
    processElement(element, true);
  }

  public void processElements(Collection<? extends PsiElement> elements) {
    processElements(elements, true);
  }

  @Override
  protected void processReference(String alias, String fqn, PsiElement element) {
    // Special class names and classes of the global namespace are not recorded, so they are never
    // imported.
    if (PhpLangUtil.isClassNameSpecial(alias) || PhpLangUtil.isGlobalNamespaceFQN(PhpLangUtil.getParentNamespaceFQN(fqn))) return;
    // The first class recorded for a name wins; later ones are ignored.
    myFqnByName.putIfAbsent(alias, fqn);
  }

  public void importReferences(PhpPsiElement scopeHolder, PsiElement movedElement) {
    importReferences(scopeHolder, List.of(movedElement));
  }

  /** Imports, in the scope of the moved elements, the recorded classes that they use and the scope does not import. */
  public void importReferences(PhpPsiElement scopeHolder, Collection<? extends PsiElement> movedElements) {
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(scopeHolder);
    // With no scope that takes a use statement, nothing is imported.
    if (scope == null) return;
    for (Map.Entry<String, String> entry : myFqnByName.entrySet()) {
      // Only names the moved code uses, and that the scope does not import yet, get a use
      // statement.
      if (!usesName(movedElements, entry.getKey()) || isImported(scope, entry.getValue())) continue;
      PhpAliasImporter.insertUseStatementWithKeyword(null, entry.getValue(), null, scope);
    }
  }

  /** Whether a reference in the elements is written with the name as its first part, unqualified. */
  private static boolean usesName(Collection<? extends PsiElement> elements, String name) {
    for (PsiElement element : elements) {
      for (PhpReference reference : PsiTreeUtil.findChildrenOfType(element, PhpReference.class)) {
        String text = reference.getText();
        // "Foo" and "Foo\Bar" use name "Foo"; "FooBar" and "\Foo" do not.
        if (text.equals(name) || text.startsWith(name + "\\")) return true;
      }
    }
    return false;
  }

  private static boolean isImported(PhpPsiElement scope, String fqn) {
    for (PhpUseList list : PsiTreeUtil.getChildrenOfTypeAsList(scope, PhpUseList.class)) {
      // Class names are compared ignoring case, as PHP resolves them.
      for (PhpUse use : list.getDeclarations()) if (fqn.equalsIgnoreCase(use.getFQN())) return true;
    }
    return false;
  }
}
