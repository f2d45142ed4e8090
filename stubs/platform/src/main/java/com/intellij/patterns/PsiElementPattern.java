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
