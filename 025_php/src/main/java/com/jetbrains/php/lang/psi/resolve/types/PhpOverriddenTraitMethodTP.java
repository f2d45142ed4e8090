/*
 * Gives method calls on $this or parent inside a trait a deferred signature, then completes it to
 * the classes using that trait or, for parent, their superclasses. getType wraps the trait FQN,
 * signed with this provider's key, plus "." plus the method name in a METHOD signature. For
 * parent, "&" is appended to the FQN first. complete drops the two-character prefix and hands the
 * rest to usingClasses, which strips "&", finds the trait by FQN and lists its usages from the
 * index. getBySignature always returns an empty set.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provide appropriate parent/$this type for calls with parent/$this references within traits
 * ($this resolves to the classes that use the trait, parent resolves to the superclasses of those classes).
 */
public class PhpOverriddenTraitMethodTP implements PhpTypeProvider4 {

  private static final PhpCharBasedTypeKey KEY = new PhpCharBasedTypeKey() {
    @Override
    public char getKey() {
      return 'T';
    }
  };
  private static final String PARENT_SYMBOL = "&";

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement psiElement) {
    if (psiElement instanceof MethodReference) {
      PhpExpression classReference = ((MethodReference)psiElement).getClassReference();
      // $this is handled only when its type string equals the trait's own FQN, that is, when it
      // was typed as the trait itself.
      if (classReference instanceof Variable && PhpLangUtil.isThisReference(classReference)) {
        PhpClass containingClass = getContainingTrait(psiElement);
        if (containingClass != null &&
            PhpLangUtil.equalsClassNames(containingClass.getFQN(), classReference.getType().toString())) {
          return new PhpType().add(composeTraitSignature((MethodReference)psiElement, containingClass.getFQN()));
        }
      }
      else if (classReference instanceof ClassReference && PhpLangUtil.isParentReference(classReference)) {
        PhpClass containingClass = getContainingTrait(psiElement);
        if (containingClass != null) {
          // Example: parent::foo() inside trait \A\T yields the inner signature \A\T& before key
          // signing, then ".foo" and METHOD signing.
          String traitSignature = containingClass.getFQN() + PARENT_SYMBOL;
          return new PhpType().add(composeTraitSignature((MethodReference)psiElement, traitSignature));
        }
      }
    }
    return null;
  }

  @Nullable
  private static PhpClass getContainingTrait(PsiElement position) {
    // Takes the nearest enclosing PhpClass and returns it only if it is a trait, so calls inside
    // ordinary classes get null.
    PhpClass containingTrait = (PhpClass)PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
    return containingTrait != null && containingTrait.isTrait() ? containingTrait : null;
  }

  private static String composeTraitSignature(MethodReference methodName, @NotNull String traitSignature) {
    return PhpTypeSignatureKey.METHOD.sign(KEY.sign(traitSignature) + "." + methodName.getName());
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    PhpType type = new PhpType();
    // Every class produced by usingClasses is added, so an unused trait completes to an empty
    // type.
    usingClasses(project, expression.substring(2)).forEach(type::add);
    return type;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String s, Set<String> set, int i, Project project) {
    return Collections.emptySet();
  }

  @NotNull
  public StreamEx<PhpClass> usingClasses(Project project, String traitSignature) {
    // The trailing "&" marks a parent call; it is removed before the FQN lookup.
    boolean parent = traitSignature.endsWith(PARENT_SYMBOL);
    if (parent) {
      traitSignature = traitSignature.substring(0, traitSignature.length() - 1);
    }

    PhpIndex index = PhpIndex.getInstance(project);

    // getAnyByFQN may return non-class elements, so select keeps only PhpClass before the index's
    // usages of each trait are expanded.
    StreamEx<PhpClass> traitUsages = StreamEx.of(index.getAnyByFQN(traitSignature)).select(PhpClass.class)
      .flatMap(trait -> index.getTraitUsages(trait).stream());
    // For parent calls, each using class is replaced by its superclasses, and duplicates are not
    // removed.
    StreamEx<PhpClass> result = parent ? traitUsages.flatMap(phpClass -> phpClass.getSuperClasses().stream()) : traitUsages;
    return result;
  }
}
