/*
 * Collects the relationships that one class has with other classes, for use as diagram edges.
 * compute reads the diagram settings and picks the element to walk. A recursive PSI walk turns
 * each element it reaches into a field, call, simple-name reference or type-reference UAST node
 * and passes that node to the collecting visitor, which classifies it as creation, usage, to-one
 * or to-many. The type visitor descends through generic arguments and array components, setting a
 * flag to mark types found inside a collection. Every candidate passes through one filter against
 * the settings before it is stored.
 */
package com.intellij.uml.java.dependency;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeVisitor;
import com.intellij.psi.util.PsiUtil;
import com.intellij.uml.java.JavaUmlRelationships;
import com.intellij.uml.java.utils.LightElementFacade;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UCallExpression;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UField;
import org.jetbrains.uast.UReferenceExpression;
import org.jetbrains.uast.USimpleNameReferenceExpression;
import org.jetbrains.uast.UTypeReferenceExpression;
import org.jetbrains.uast.UastContextKt;
import org.jetbrains.uast.UastUtils;
import org.jetbrains.uast.visitor.AbstractUastNonRecursiveVisitor;

public final class UastClassDependencyAnalyzer implements RelationshipAnalyzer<PsiClass, RelationshipAnalysisSimpleResult<PsiClass>> {
  @Override
  public @NotNull Collection<RelationshipAnalysisSimpleResult<PsiClass>> compute(final @NotNull PsiClass source) {
    final DependenciesConfiguration conf = DependenciesConfiguration.fromUmlConfiguration(DiagramConfiguration.getInstance());
    // When no source counterpart is returned, the walk runs over the class element itself.
    final PsiElement initial = getPhysicalElement(source);
    final MyDependencyCollectingVisitor uastVisitor = new MyDependencyCollectingVisitor(source, conf);
    // The PSI walker does the descending; each UAST node is only dispatched to one visit method,
    // and its return value does not drive recursion.
    initial.accept(uastVisitor.asPsiVisitor());
    return uastVisitor.getCollectedDependencies();
  }

  private static final class MyDependencyCollectingVisitor extends AbstractUastNonRecursiveVisitor {
    private final @NotNull PsiClass myClass;
    /**
     * Results are kept in visit order with no de-duplication, so a target used several times
     * appears once per use, each with its own navigation element.
     */
    private final @NotNull List<RelationshipAnalysisSimpleResult<PsiClass>> myDependencies = new ArrayList<>();
    private final @NotNull DependenciesConfiguration myConf;

    private MyDependencyCollectingVisitor(final @NotNull PsiClass psiClass, final @NotNull DependenciesConfiguration conf) {
      myClass = psiClass;
      myConf = conf;
    }

    public @NotNull PsiElementVisitor asPsiVisitor() {
      return new PsiRecursiveElementVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          final UElement uElement = UastContextKt.toUElementOfExpectedTypes(element, OUR_EXPECTED_UAST_TYPES);
          // Elements that map to none of the expected kinds give null and are skipped, but
          // super.visitElement still walks their children.
          if (uElement != null) uElement.accept(MyDependencyCollectingVisitor.this);
          super.visitElement(element);
        }
      };
    }

    /**
     * Compares qualified names, so a node in an anonymous class (null name) counts as inner when
     * the analysed class has a name. When the analysed class also has a null name, the two names
     * compare equal and the node is not skipped.
     */
    private boolean isInsideInnerClass(final @NotNull UElement node) {
      final UClass containingUClass = UastUtils.getContainingUClass(node);
      return containingUClass != null && !Objects.equals(myClass.getQualifiedName(), containingUClass.getQualifiedName());
    }

    @Override
    public boolean visitField(@NotNull UField node) {
      // The inner-class check happens inside visitTypeReferenceExpression, so it also applies to
      // field types.
      final UTypeReferenceExpression typeReference = node.getTypeReference();
      if (typeReference != null) {
        visitTypeReferenceExpression(typeReference);
      }
      return false;
    }

    @Override
    public boolean visitCallExpression(@NotNull UCallExpression node) {
      if (isInsideInnerClass(node)) return false;

      // A class reference is present for constructor calls such as new Foo(), giving CREATE. For
      // other calls the resolved method's owner gives DEPENDENCY. Unresolved calls add nothing.
      final UReferenceExpression constructingClassReference = node.getClassReference();
      if (constructingClassReference != null) {
        final PsiElement resolved = constructingClassReference.resolve();
        // For new Runnable() {...} the reference resolves to the anonymous class;
        // findConcreteClass maps it to Runnable.
        final PsiClass psiClass = findConcreteClass(resolved instanceof PsiClass ? (PsiClass)resolved : null);
        if (psiClass != null) add(psiClass, JavaUmlRelationships.CREATE, getNavigatable(node.getSourcePsi()));
      }
      else {
        final PsiMethod resolvedMethod = node.resolve();
        if (resolvedMethod != null) {
          final PsiClass psiClass = resolvedMethod.getContainingClass();
          if (psiClass != null) add(psiClass, JavaUmlRelationships.DEPENDENCY, getNavigatable(node.getSourcePsi()));
        }
      }
      return false;
    }

    @Override
    public boolean visitSimpleNameReferenceExpression(@NotNull USimpleNameReferenceExpression node) {
      if (isInsideInnerClass(node)) return false;

      final PsiElement psiElement = node.resolve();
      // Names that resolve to a variable, method or nothing are ignored; only class names count.
      if (psiElement instanceof PsiClass) {
        add((PsiClass)psiElement, JavaUmlRelationships.DEPENDENCY, getNavigatable(node.getSourcePsi()));
      }
      return false;
    }

    @Override
    public boolean visitTypeReferenceExpression(@NotNull UTypeReferenceExpression node) {
      if (isInsideInnerClass(node)) return false;

      final PsiType type = node.getType();
      type.accept(
        new MyTypeRecursiveVisitor((psiClass, isInsideCollection) -> {
          // Trace for the field List<Foo> items: List is reported with the flag false, giving
          // TO_ONE. List is a collection, so Foo is then visited with the flag true, giving
          // TO_MANY.
          final UField field = UastUtils.getParentOfType(node, UField.class);
          // For an array field such as Foo[] arr, Foo is reported twice, first through the deep
          // component type and then inside the array, and both times as DEPENDENCY.
          if (field != null && !(type instanceof PsiArrayType)) {
            add(psiClass, isInsideCollection ? JavaUmlRelationships.TO_MANY : JavaUmlRelationships.TO_ONE,
                getNavigatable(field.getSourcePsi()));
          }
          else {
            add(psiClass, JavaUmlRelationships.DEPENDENCY, getNavigatable(node.getSourcePsi()));
          }
        })
      );
      return false;
    }

    /**
     * Restricts which UAST conversions are attempted; any PSI element that fits none of these four
     * is never dispatched.
     */
    private static final Class<? extends UElement>[] OUR_EXPECTED_UAST_TYPES =
      new Class[]{
        UField.class,
        UCallExpression.class,
        USimpleNameReferenceExpression.class,
        UTypeReferenceExpression.class
      };

    private @NotNull List<RelationshipAnalysisSimpleResult<PsiClass>> getCollectedDependencies() {
      return myDependencies;
    }

    private void add(final @NotNull PsiClass target,
                     final @NotNull DiagramRelationshipInfo relationshipInfo,
                     final @Nullable NavigatablePsiElement navigatableElement) {
      // A self-reference is dropped whenever cyclic display is off, whatever its relationship
      // kind. Two null qualified names count as a self-reference.
      if (relationshipInfo == JavaUmlRelationships.TO_ONE && !myConf.myShowOneToOne
          || relationshipInfo == JavaUmlRelationships.TO_MANY && !myConf.myShowOneToMany
          || relationshipInfo == JavaUmlRelationships.DEPENDENCY && !myConf.myShowUsages
          || (Objects.equals(myClass.getQualifiedName(), target.getQualifiedName()) && !myConf.myShowCyclic)
          || relationshipInfo == JavaUmlRelationships.CREATE && !myConf.myShowNewExpressions) {
        return;
      }
      // The navigation element may be null; the relationship is still recorded.
      myDependencies.add(new RelationshipAnalysisSimpleResult<>(target, relationshipInfo, navigatableElement));
    }

    private static @Nullable NavigatablePsiElement getNavigatable(final @Nullable PsiElement psiElement) {
      // Non-navigatable or null source elements become null instead of failing the cast.
      return psiElement instanceof NavigatablePsiElement ? (NavigatablePsiElement)psiElement : null;
    }

    @SuppressWarnings("ConstantConditions")
    private static @Nullable PsiClass findConcreteClass(@Nullable PsiClass psiClass) {
      // Loops until a non-anonymous class is reached; an unresolved base type yields null, and
      // then no CREATE edge is added.
      while (psiClass instanceof PsiAnonymousClass) {
        psiClass = PsiUtil.resolveClassInType(((PsiAnonymousClass)psiClass).getBaseClassType());
      }
      return psiClass;
    }
  }

  private static @NotNull PsiElement getPhysicalElement(final @NotNull PsiClass psiClass) {
    final PsiElement anchor = LightElementFacade.asSourcePsi(psiClass);
    return anchor != null ? anchor : psiClass;
  }

  private static final class MyTypeRecursiveVisitor extends PsiTypeVisitor<Object> {
    /**
     * A type counts as a collection when its class, or any interface reached through getInterfaces
     * from it, has one of these names. Superclasses are not walked.
     */
    private static final @NotNull Set<String> OUR_COLLECTIONS =
      ContainerUtil.immutableSet("java.lang.Iterable", "java.util.Map", "java.util.Dictionary",
                       "kotlin.collections.Iterable", "kotlin.collections.Map",
                       "com.google.common.collect.Multimap", "com.google.common.collect.RangeMap", "com.google.common.collect.RangeSet",
                       "com.google.common.collect.Table");
    private final @NotNull BiConsumer<PsiClass, Boolean> myCallback;
    /**
     * Holds whether the current type sits inside a collection; a fresh visitor is made per type
     * reference, so this state never crosses references.
     */
    private boolean myIsInsideCollection;

    private MyTypeRecursiveVisitor(final @NotNull BiConsumer<PsiClass, Boolean> callback) {
      myCallback = callback;
    }

    @Override
    public Object visitType(@NotNull PsiType type) {
      // The deep component type is used, so Foo[][] resolves to Foo.
      final PsiClass psiClass = typeToClass(type);
      if (psiClass instanceof PsiTypeParameter) return null; // type parameters get no relationship
      if (psiClass != null) {
        myCallback.accept(psiClass, myIsInsideCollection);
      }

      // Nested collections like List<List<Foo>> recurse again and restore the previous flag, so it
      // is never reset early; the inner List and Foo are reported as TO_MANY.
      if (isCollection(type)) {
        final boolean wasInsideCollection = myIsInsideCollection;
        myIsInsideCollection = true;
        visitSubComponentsRecursively(type);
        myIsInsideCollection = wasInsideCollection;
      }
      return null;
    }

    private void visitSubComponentsRecursively(final @NotNull PsiType type) {
      // Each type argument is visited in turn; for Map<Integer, String> both Integer and String
      // are reported as inside a collection.
      if (type instanceof PsiClassType) {                       // case of Map<Integer, String>
        for (PsiType typeParameter : ((PsiClassType)type).getParameters()) {
          typeParameter.accept(this);
        }
      }
      else if (type instanceof PsiArrayType) {                  // case of String[]
        // Multi-dimensional arrays skip straight to the element type: String[][] visits String.
        type.getDeepComponentType().accept(this);
      }
    }

    private static boolean isCollection(final @NotNull PsiType type) {
      if (type instanceof PsiArrayType) return true;  // arrays are special

      final PsiClass aClass = typeToClass(type);
      if (aClass == null) return false;

      List<PsiClass> classes = getAllInterfaces(aClass);
      classes.add(aClass);
      return classes.stream().map(PsiClass::getQualifiedName).anyMatch((fqn) -> fqn != null && OUR_COLLECTIONS.contains(fqn));
    }

    /**
     * Interfaces reached along several paths are listed more than once, which does not change
     * anyMatch; the list is mutable so the caller can append the class itself.
     */
    private static @NotNull List<PsiClass> getAllInterfaces(final @NotNull PsiClass psiClass) {
      List<PsiClass> interfaces = new ArrayList<>();
      for (PsiClass inter : psiClass.getInterfaces()) {
        interfaces.add(inter);
        interfaces.addAll(getAllInterfaces(inter));
      }
      return interfaces;
    }
  }

  /**
   * Primitive types and types whose class does not resolve give null, and callers then report
   * nothing for them.
   */
  private static @Nullable PsiClass typeToClass(final @NotNull PsiType psiType) {
    final PsiType unwrapped = psiType.getDeepComponentType();
    if (unwrapped instanceof PsiClassType) {
      final PsiClass psiClass = ((PsiClassType)unwrapped).resolve();
      if (psiClass != null) return psiClass;
    }
    return null;
  }
}
