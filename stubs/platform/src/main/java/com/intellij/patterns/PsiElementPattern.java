// Stand-in of the host's API, written from this project's callers.
package com.intellij.patterns;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.function.BiPredicate;

/** Patterns over PSI elements: their type, text, language and ancestors. */
public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass, List<BiPredicate<Object, ProcessingContext>> conditions) {
    super(aClass, conditions);
  }

  private static PsiElement ancestor(Object o, int level) {
    PsiElement element = (PsiElement)o;
    for (int i = 0; i < level && element != null; i++) element = element instanceof PsiFile ? null : element.getParent();
    return element;
  }

  public Self withParent(Class<? extends PsiElement> aClass) {
    return withSuperParent(1, aClass);
  }

  public Self withParent(ElementPattern<?> pattern) {
    return withSuperParent(1, pattern);
  }

  public Self withSuperParent(int level, Class<? extends PsiElement> aClass) {
    return with((o, context) -> aClass.isInstance(ancestor(o, level)));
  }

  public Self withSuperParent(int level, ElementPattern<?> pattern) {
    return with((o, context) -> {
      PsiElement ancestor = ancestor(o, level);
      return ancestor != null && pattern.accepts(ancestor, context);
    });
  }

  public Self inside(Class<? extends PsiElement> aClass) {
    return with((o, context) -> {
      for (PsiElement element = (PsiElement)o; element != null; element = element.getParent()) {
        if (aClass.isInstance(element)) return true;
      }
      return false;
    });
  }

  /** An element with an ancestor the pattern accepts; when not strict, the element itself counts as well. */
  public Self inside(boolean strict, ElementPattern<?> pattern) {
    return with((o, context) -> {
      for (PsiElement element = strict ? ((PsiElement)o).getParent() : (PsiElement)o; element != null; element = element.getParent()) {
        if (pattern.accepts(element, context)) return true;
        if (element instanceof PsiFile) break;
      }
      return false;
    });
  }

  /** An element after a sibling the pattern accepts: its nearest previous sibling that is not whitespace. */
  public Self afterSibling(ElementPattern<?> pattern) {
    return with((o, context) -> {
      // Blank siblings are stepped over here; the platform's afterSibling tests only the directly
      // previous sibling.
      PsiElement prev = ((PsiElement)o).getPrevSibling();
      while (prev != null && prev.getText().isBlank()) prev = prev.getPrevSibling();
      return prev != null && pattern.accepts(prev, context);
    });
  }

  /**
   * An element whose previous leaf in the file, leaves that the skip pattern or whitespace accepts left out, the
   * pattern accepts.
   */
  public Self afterLeafSkipping(ElementPattern<?> skip, ElementPattern<?> pattern) {
    return with((o, context) -> {
      // Blank leaves are always skipped here; the platform skips only empty leaves and those the
      // skip pattern accepts.
      PsiElement leaf = com.intellij.psi.util.PsiTreeUtil.prevLeaf((PsiElement)o);
      while (leaf != null && (leaf.getText().isBlank() || skip.accepts(leaf, context))) leaf = com.intellij.psi.util.PsiTreeUtil.prevLeaf(leaf);
      return leaf != null && pattern.accepts(leaf, context);
    });
  }

  /** An element whose type the pattern accepts. */
  public Self withElementType(ElementPattern<IElementType> pattern) {
    return with((o, context) -> ((PsiElement)o).getNode() != null && pattern.accepts(((PsiElement)o).getNode().getElementType(), context));
  }

  public Self withLanguage(Language language) {
    return with((o, context) -> ((PsiElement)o).getLanguage() == language);
  }

  public Self withElementType(IElementType type) {
    return with((o, context) -> {
      ASTNode node = ((PsiElement)o).getNode();
      return node != null && node.getElementType() == type;
    });
  }

  public Self withElementType(TokenSet types) {
    return with((o, context) -> {
      ASTNode node = ((PsiElement)o).getNode();
      return node != null && types.contains(node.getElementType());
    });
  }

  /** A named element (an XML attribute, say) whose name the pattern accepts. */
  public Self withName(ElementPattern<String> name) {
    return with((o, context) -> o instanceof com.intellij.psi.PsiNamedElement && name.accepts(((com.intellij.psi.PsiNamedElement)o).getName(), context));
  }

  public Self withText(String text) {
    return with((o, context) -> text.equals(((PsiElement)o).getText()));
  }

  public static final class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      this(aClass, List.of());
    }

    private Capture(Class<T> aClass, List<BiPredicate<Object, ProcessingContext>> conditions) {
      super(aClass, conditions);
    }

    @Override
    protected Capture<T> create(List<BiPredicate<Object, ProcessingContext>> conditions) {
      return new Capture<>(myAcceptedClass, conditions);
    }
  }
}
