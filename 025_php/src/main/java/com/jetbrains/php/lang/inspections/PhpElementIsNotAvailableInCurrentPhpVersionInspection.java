/*
 * Reports references whose every resolved target is documented, through @since or @removed doc
 * tags, as unavailable at the project's PHP language level, unless data-flow analysis shows the
 * target is defined at that point. The visitor sends each reference kind to check and passes a
 * lazily evaluated supplier built from the reachability analysis of the matching undefined-element
 * inspection. check resolves the reference, tests all targets first against @since and then
 * against @removed, and registers at most one problem. The static helpers read the first matching
 * doc tag and ask each PhpDeprecationProvider for the element how that version compares with the
 * current level.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpDeprecationProvider;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpElementIsNotAvailableInCurrentPhpVersionInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      // Whether the language level is synchronized with composer.json
      private final boolean syncWithComposer = ComposerDataService.getInstance(holder.getProject()).syncLanguageLevel();

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // Method references use the reachability verdict directly, and only DEFINED suppresses the
        // warning.
        check(reference, () -> {
          return PhpUndefinedMethodInspection.findDfaReachability(reference) == PhpUndefinedMethodInspection.Reachability.DEFINED;
        });
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // The reachability analysis is wrapped in a supplier so that it runs only after check has
        // found every target unavailable.
        Supplier<@Nullable Boolean> dfaReachableSupplier = createDfaReachableSupplier((canBeDefined, canBeUndefined) -> {
          PhpUndefinedFunctionInspection.processDfaReachability(reference, canBeDefined, canBeUndefined);
        });
        check(reference, dfaReachableSupplier);
      }

      @Override
      public void visitPhpClassReference(ClassReference reference) {
        Supplier<@Nullable Boolean> dfaReachableSupplier = createDfaReachableSupplier((canBeDefined, canBeUndefined) -> {
          PhpUndefinedClassInspection.processDfaReachability(reference, canBeDefined, canBeUndefined);
        });

        check(reference, dfaReachableSupplier);
      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference reference) {
        Supplier<@Nullable Boolean> dfaReachableSupplier = createDfaReachableSupplier((canBeDefined, canBeUndefined) -> {
          PhpExpression classReference = reference.getClassReference();
          // Without a plain ClassReference qualifier the consumer leaves both flags false, so the
          // supplier yields false and the warning is not suppressed.
          if (classReference instanceof ClassReference) {
            PhpUndefinedClassConstantInspection.performDfaReachability(reference, (ClassReference)classReference, canBeDefined, canBeUndefined);
          }
        });

        check(reference, dfaReachableSupplier);
      }

      @Override
      public void visitPhpFieldReference(FieldReference reference) {
        Supplier<@Nullable Boolean> dfaReachableSupplier = createDfaReachableSupplier((canBeDefined, canBeUndefined) -> {
          PhpUndefinedFieldInspection.processDfaReachability(reference, canBeDefined, canBeUndefined);
        });

        check(reference, dfaReachableSupplier);
      }

      @Override
      public void visitPhpConstantReference(ConstantReference reference) {
        Supplier<@Nullable Boolean> dfaReachableSupplier = createDfaReachableSupplier((canBeDefined, canBeUndefined) -> {
          PhpUndefinedConstantInspection.processDfaReachability(reference, canBeDefined, canBeUndefined);
        });

        check(reference, dfaReachableSupplier);
      }

      // Turns an analysis that fills two flags into one verdict that is true only when the element
      // can be defined and can never be undefined. For example, defined=true with undefined=false
      // gives true, while both true gives false.
      private Supplier<@Nullable Boolean> createDfaReachableSupplier(BiConsumer<Ref<Boolean>, Ref<Boolean>> consumer) {
        return () -> {
          Ref<Boolean> canBeUndefined = new Ref<>(false);
          Ref<Boolean> canBeDefined = new Ref<>(false);
          consumer.accept(canBeDefined, canBeUndefined);
          return canBeDefined.get() && !canBeUndefined.get();
        };
      }

      // The two tests run in order, so a reference whose targets are all too new is reported as
      // too new even if they are also removed. The removal test runs only when the since test
      // fails, and an empty resolve result is skipped.
      private void check(PhpReference reference, @NotNull Supplier<@Nullable Boolean> dfaReachable) {
        Collection<? extends PsiElement> elements = PhpDeprecationInspection.multiResolve(reference);
        if (elements.isEmpty()) {
          return;
        }

        // notAvailableBySinceTag returns true for targets that are not named elements, so they
        // never block this test. A result set with no named targets passes it, and the version
        // then falls back to DEFAULT.
        if (ContainerUtil.all(elements, element -> notAvailableBySinceTag(element))) {
          // The comparison is against Boolean.TRUE, so a null verdict counts as not proven
          // defined.
          if (dfaReachable.get() == Boolean.TRUE) {
            return;
          }

          // Takes the highest @since among the candidates, the level at which every target is
          // available; for example, 7.4 and 8.0 give 8.0. The quick fix offers a switch to that
          // level.
          PhpLanguageLevel version = versions(elements, "@since").max(Comparator.naturalOrder()).orElse(PhpLanguageLevel.DEFAULT);
          LocalQuickFix fix = PhpLanguageLevelInspection.getSwitchLanguageLevelQuickFix(holder.getProject(), version, syncWithComposer, isOnTheFly);
          holder.registerProblem(reference, PhpBundle.message("php.element.is.available.starting.with.php.version",
                                                              reference.getName(), version.getPresentableName()), fix);
        }
        else if (ContainerUtil.all(elements, element -> notAvailableByRemovedTag(element))) {
          if (dfaReachable.get() == Boolean.TRUE) {
            return;
          }
          // Takes the lowest @removed version, the earliest level at which a target disappears;
          // for example, 8.0 and 8.1 give 8.0. No quick fix is offered for removals.
          PhpLanguageLevel removedVersion = versions(elements, "@removed").min(Comparator.naturalOrder()).orElse(PhpLanguageLevel.DEFAULT);
          holder.registerProblem(reference, PhpBundle.message("php.element.was.removed.in.php.version",
                                                              reference.getName(), removedVersion.getPresentableName()));
        }
      }
    };
  }

  public static boolean notAvailableByRemovedTag(PsiElement element) {
    if (element instanceof PhpNamedElement) {
      String removedVersion = getVersion(((PhpNamedElement)element), "@removed");
      return removedVersion != null & isRemovedInCurrentPhpVersion(((PhpNamedElement)element), removedVersion);
    }
    return false;
  }

  public static boolean notAvailableBySinceTag(PsiElement element) {
    if (element instanceof PhpNamedElement) {
      String version = getVersion(((PhpNamedElement)element), "@since");
      return version != null && !isAvailableInCurrentPhpVersion((PhpNamedElement)element, version);
    }
    return true;
  }

  /**
   * Elements that are not a PhpNamedElement are skipped. Unparsable version strings map to DEFAULT
   * rather than being dropped.
   */
  private static @NotNull Stream<@Nullable PhpLanguageLevel> versions(Collection<? extends PsiElement> elements, String tag) {
    return elements
      .stream()
      .filter(e -> e instanceof PhpNamedElement)
      .map(e -> getVersion(((PhpNamedElement)e), tag))
      .filter(Objects::nonNull)
      .map(versionString -> ObjectUtils.notNull(PhpLanguageLevel.parse(versionString), PhpLanguageLevel.DEFAULT));
  }

  public static boolean isAvailableInCurrentPhpVersion(@NotNull PhpNamedElement element) {
    return isAvailableInCurrentPhpVersion(element, getVersion(element, "@since")) && !isRemovedInCurrentPhpVersion(element);
  }

  private static boolean isRemovedInCurrentPhpVersion(@NotNull PhpNamedElement element) {
    return isRemovedInCurrentPhpVersion(element, getVersion(element, "@removed"));
  }

  /**
   * Needs at least one provider and agreement from all of them, so with no providers the element
   * is never considered removed.
   */
  public static boolean isRemovedInCurrentPhpVersion(@NotNull PhpNamedElement element, String removedVersion) {
    if (removedVersion == null) {
      return false;
    }

    List<PhpDeprecationProvider> providers = PhpDeprecationProvider.getProvidersForElement(element);
    return !providers.isEmpty() && providers.stream().allMatch(provider -> provider.isDeprecated(element, removedVersion));
  }

  /**
   * Unlike the removal check, one provider reporting the element unavailable is enough, and with
   * no providers the element is available.
   */
  private static boolean isAvailableInCurrentPhpVersion(@NotNull PhpNamedElement element, @Nullable String version) {
    if (version == null) {
      return true;
    }

    return PhpDeprecationProvider.getProvidersForElement(element)
      .stream()
      .noneMatch(provider -> provider.isNotAvailable(element, version));
  }

  /**
   * Returns the version text of only the first tag with the given name, or null when there is no
   * doc comment or no such tag.
   */
  private static String getVersion(PhpNamedElement element, String tagName) {
    if (element instanceof PhpClassAlias) {
      // class aliases are not checked
      return null;
    }
    PhpDocComment comment = element.getDocComment();
    PhpDocTag sinceTag = comment != null ? ArrayUtil.getFirstElement(comment.getTagElementsByName(tagName)) : null;
    return sinceTag == null ? null : PhpNamedElementImpl.getVersionString(sinceTag);
  }
}
