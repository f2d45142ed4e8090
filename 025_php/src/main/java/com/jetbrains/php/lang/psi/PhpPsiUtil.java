/*
 * Static helpers for the PHP PSI tree: climbing parents by predicate with an optional stop
 * condition, scanning children and siblings while skipping whitespace or other matches, testing
 * element types of PSI elements and AST nodes, finding classes and doc comments, and searching
 * references. Most parent lookups end in the four-argument getParentByCondition, which climbs
 * through stub-or-PSI parents and never goes above the file. Stub data is read first where a green
 * stub exists, and the parsed tree is used otherwise. The class holds no mutable state; it has
 * only static members and a private constructor.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.stubs.PhpAttributeStub;
import com.jetbrains.php.lang.psi.stubs.PhpClassStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStubBase;
import com.jetbrains.php.lang.psi.stubs.PhpNamespaceStub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpPsiUtil {

  /**
   * Ready-made predicates for the ignored varargs of getNextSibling and getPrevSibling; for
   * example, passing the comment and whitespace predicates together skips both kinds of node.
   */
  public static final Condition<PsiElement> PSI_COMMENT_INSTANCEOF = e -> e instanceof PsiComment;
  public static final Condition<PsiElement> PSI_WHITE_SPACE_INSTANCEOF = e -> e instanceof PsiWhiteSpace;
  public static final Condition<PsiElement> PSI_ERROR_ELEMENT_INSTANCEOF = e -> e instanceof PsiErrorElement;

  private PhpPsiUtil() {
  }

  /** The nearest strict parent of the class, up to the file. */
  @Nullable
  public static <T extends PsiElement> T getParentOfClass(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    // Strict search, so the element itself is never returned. The cast cannot fail because the
    // condition is aClass.isInstance.
    return aClass.cast(getParentByCondition(element, true, aClass::isInstance, null));
  }

  /**
   * Strict search with no stop condition: testing starts at the parent.
   */
  @Nullable
  @Contract(value = "null, _ -> null", pure = true)
  public static <T extends PsiElement> T getParentByCondition(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    return getParentByCondition(element, true, condition, null);
  }

  @Nullable
  @Contract(value = "null, _, _ -> null", pure = true)
  public static <T extends PsiElement> T getParentByCondition(@Nullable PsiElement element, boolean strict, @NotNull Condition<? super PsiElement> condition) {
    return getParentByCondition(element, strict, condition, null);
  }

  /**
   * Core parent walk. When strict is true testing starts at the parent; otherwise the element
   * itself is tested first. For each element stopAt is checked before condition, so an element
   * matching both gives null. getStubOrPsiParent lets the walk climb stub trees as well as parsed
   * trees.
   */
  @Nullable
  @Contract(value = "null, _, _, _ -> null", pure = true)
  public static <T extends PsiElement> T getParentByCondition(@Nullable PsiElement element, boolean strict, @NotNull Condition<? super PsiElement> condition, @Nullable Condition<? super PsiElement> stopAt) {
    PsiElement curElement = strict ? PsiTreeUtil.getStubOrPsiParent(element) : element;

    while (curElement != null) {
      if (stopAt != null && stopAt.value(curElement)) {
        return null;
      }
      if (condition.value(curElement)) return (T)curElement;
      // A file is still tested against stopAt and condition, but its parent is never visited, so
      // the result always lies inside the element's file.
      if (curElement instanceof PsiFile) return null;

      curElement = PsiTreeUtil.getStubOrPsiParent(curElement);
    }

    return null;
  }

  @Contract(pure = true)
  @NotNull
  public static <T extends PsiElement> List<T> getChildren(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    if (element == null) return Collections.emptyList();

    List<T> result = null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() instanceof CompositeElement && condition.value(child)) {
        // The list is created on the first match only, so a search with no match allocates
        // nothing.
        if (result == null) result = new SmartList<>();
        //noinspection unchecked
        result.add((T)child);
      }
    }

    return result != null ? result : Collections.emptyList();
  }

  @Contract(value = "null, _ -> null", pure = true)
  @Nullable
  public static <T extends PsiElement> T getChildByCondition(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    if (element == null) return null;


    // Same composite-only filter as getChildren, but stops at the first match in document order.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() instanceof CompositeElement && condition.value(child)) {
        //noinspection unchecked
        return (T)child;
      }
    }

    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getChildOfType(@NotNull PsiElement element, @NotNull IElementType type) {
    final ASTNode elementNode = element.getNode();
    if (elementNode != null) {
      final ASTNode childNode = elementNode.findChildByType(type);
      if (childNode != null) {
        return childNode.getPsi();
      }
    }
    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getChildOfType(@NotNull PsiElement element, @NotNull TokenSet typesSet) {
    final ASTNode elementNode = element.getNode();
    if (elementNode != null) {
      final ASTNode childNode = elementNode.findChildByType(typesSet);
      if (childNode != null) {
        return childNode.getPsi();
      }
    }
    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getChildOfType(@NotNull PsiElement element, @NotNull IElementType type, @NotNull PsiElement anchor) {
    final ASTNode elementNode = element.getNode();
    ASTNode anchorNode = anchor.getNode();
    if (anchorNode != null) {
      anchorNode = anchorNode.getTreeNext();

      if (elementNode != null && anchorNode != null) {
        final ASTNode childNode = elementNode.findChildByType(TokenSet.create(type), anchorNode);
        if (childNode != null) {
          return childNode.getPsi();
        }
      }
    }
    return null;
  }

  @Contract(pure = true)
  public static PhpPsiElement @NotNull [] getPhpPsiElementsInRange(@NotNull PsiElement beginRange, @NotNull PsiElement endRange) {
    List<PhpPsiElement> elements = new ArrayList<>();

    // Both bounds are exclusive: only PhpPsiElement siblings strictly between them are collected.
    // If endRange is not a later sibling of beginRange, the loop runs to the last sibling.
    if (beginRange == endRange) return PhpPsiElement.EMPTY_ARRAY;

    for (PsiElement curChild = beginRange.getNextSibling(); curChild != null && curChild != endRange; curChild = curChild.getNextSibling()) {
      if (curChild instanceof PhpPsiElement) {
        elements.add((PhpPsiElement)curChild);
      }
    }

    if (elements.size() == 0) return PhpPsiElement.EMPTY_ARRAY;

    return elements.toArray(PhpPsiElement.EMPTY_ARRAY);
  }

  @Contract(pure = true)
  @Nullable
  public static PhpScopeHolder getScopeHolder(@NotNull PsiElement variable) {
    PsiElement parent = variable.getParent();
    if (parent instanceof PhpUseList) {
      PsiElement parentParent = parent.getParent();
      if (parentParent instanceof Function) {
        PsiElement parentParentParent = parentParent.getParent();
        if (parentParentParent != null) {
          PhpScopeHolder parentOfType = getParentByCondition(parentParentParent, PhpScopeHolder.INSTANCE_OF);
          return parentOfType instanceof PhpDocMethod ? null : parentOfType;
        }
      }
    }
    PhpScopeHolder parentOfType = getParentByCondition(variable, PhpScopeHolder.INSTANCE_OF);
    return parentOfType instanceof PhpDocMethod ? null : parentOfType;
  }

  @Contract(pure = true)
  @NotNull
  public static Collection<Variable> getUsedVariables(@NotNull Function function) {
    // Only composite Variable children of the first use list are returned. With no use list or no
    // variables an immutable empty set comes back, so callers must not change the result.
    PhpUseList useList = getChildByCondition(function, PhpUseList.INSTANCEOF);
    if (useList != null) {
      List<Variable> children = getChildren(useList, Variable.INSTANCEOF);
      if (!children.isEmpty()) return children;
    }

    return Collections.emptySet();
  }

  @Contract(pure = true)
  @Nullable
  public static Statement getLoopStatement(@NotNull PhpPsiElement element, int argument) {
    // argument is a nesting depth counted from the innermost loop, and values below 1 are treated
    // as 1.
    if (argument < 1) argument = 1;

    // Each lookup is strict and stops at a PhpScopeHolder, so the count never crosses into an
    // enclosing scope holder.
    Statement loopStatement = getParentByCondition(element, true, PhpCodeInsightUtil.LOOP_STATEMENTS, PhpScopeHolder.INSTANCE_OF);

    // Pre-decrement means depth 1 does no extra lookup. For example, with argument 2 inside the
    // inner of two nested loops, the first lookup finds the inner loop, argument drops to 1, the
    // second lookup finds the outer loop, and argument drops to 0, which ends the loop. If the
    // loops run out before the count does, the result is null.
    while (loopStatement != null && --argument > 0) {
      loopStatement = getParentByCondition(loopStatement, true, PhpCodeInsightUtil.LOOP_STATEMENTS, PhpScopeHolder.INSTANCE_OF);
    }

    return loopStatement;
  }

  @Contract(value = "null, _ -> null", pure = true)
  @Nullable
  public static PsiElement getPrevSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean strict) {
    if (element == null) return null;

    // When strict is false, the element itself is returned unless it is whitespace. Only
    // PsiWhiteSpace is skipped; comments are returned.
    PsiElement prevSibling =  strict ? element.getPrevSibling() : element;
    while(prevSibling instanceof PsiWhiteSpace) prevSibling = prevSibling.getPrevSibling();

    return prevSibling;
  }

  @Contract(value = "null, _ -> null", pure = true)
  @Nullable
  public static PsiElement getNextSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean strict) {
    if (element == null) return null;

    // Mirror of getPrevSiblingIgnoreWhitespace, moving forward: the same strict rule applies, and
    // only PsiWhiteSpace is skipped.
    PsiElement nextSibling =  strict ? element.getNextSibling() : element;
    while(nextSibling instanceof PsiWhiteSpace) nextSibling = nextSibling.getNextSibling();

    return nextSibling;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getNextSibling(@NotNull PsiElement element, @NotNull Condition<PsiElement> @NotNull ... ignored) {
    // Skips every sibling that matches any of the ignored conditions. With no conditions the
    // result is simply the next sibling, and it is null when all later siblings are ignored.
    PsiElement nextSibling = element.getNextSibling();
    while(nextSibling != null && appliesAtLeastOne(nextSibling, ignored)) nextSibling = nextSibling.getNextSibling();
    return nextSibling;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement getPrevSibling(@Nullable PsiElement element, @NotNull Condition<PsiElement> @NotNull ... ignored) {
    if (element == null) return null;

    // Mirror of getNextSibling, moving backward, except that a null element is accepted and gives
    // null.
    PsiElement prevSibling = element.getPrevSibling();
    while(prevSibling != null && appliesAtLeastOne(prevSibling, ignored)) prevSibling = prevSibling.getPrevSibling();
    return prevSibling;
  }

  /**
   * Returns false for an empty conditions array, which is why getNextSibling and getPrevSibling
   * skip nothing when given no conditions.
   */
  @Contract(pure = true)
  public static boolean appliesAtLeastOne(@NotNull PsiElement child, @NotNull Condition<PsiElement> @NotNull ... conditions) {
    for(Condition<PsiElement> condition : conditions) {
      if (condition.value(child)) {
        return true;
      }
    }
    return false;
  }

  @Contract(pure = true)
  @Nullable
  public static <T extends PsiElement> T getNextSiblingByCondition(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    PsiElement nextSibling = element.getNextSibling();
    while(nextSibling != null) {
      if (condition.value(nextSibling)) {
        //noinspection unchecked
        return (T)nextSibling;
      }

      nextSibling = nextSibling.getNextSibling();
    }

    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static <T extends PsiElement> T getPrevSiblingByCondition(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> condition) {
    PsiElement prevSibling = element.getPrevSibling();
    while(prevSibling != null) {
      if (condition.value(prevSibling)) {
        //noinspection unchecked
        return (T)prevSibling;
      }

      prevSibling = prevSibling.getPrevSibling();
    }

    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement findNextSiblingOfAnyType(@NotNull PsiElement element, IElementType @NotNull ... types) {
    ASTNode elementNode = element.getNode();
    if (elementNode == null) return null;

    ASTNode curNext = elementNode.getTreeNext();

    while(curNext != null) {
      IElementType curType = curNext.getElementType();

      for(IElementType type : types) {
        if (curType.equals(type)) return curNext.getPsi();
      }

      curNext = curNext.getTreeNext();
    }

    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PsiElement findPrevSiblingOfAnyType(@NotNull PsiElement element, IElementType... types) {
    ASTNode elementNode = element.getNode();
    if (elementNode == null) return null;

    ASTNode curPrev = elementNode.getTreePrev();

    while(curPrev != null) {
      IElementType curType = curPrev.getElementType();

      for(IElementType type : types) {
        if (curType.equals(type)) return curPrev.getPsi();
      }

      curPrev = curPrev.getTreePrev();
    }

    return null;
  }

  @Contract(value = "null, _ -> false", pure = true)
  public static boolean isOfType(@Nullable PsiElement element, IElementType @NotNull ... aType) {
    // A null element has a null element type, which gives false through the null check rather than
    // through ArrayUtil.contains.
    IElementType elementType = PsiUtilCore.getElementType(element);
    return elementType != null && ArrayUtil.contains(elementType, aType);
  }

  @Contract(value = "null, _ -> false", pure = true)
  public static boolean isOfType(@Nullable ASTNode node, IElementType @NotNull ... aType) {
    IElementType elementType = PsiUtilCore.getElementType(node);
    return elementType != null && ArrayUtil.contains(elementType, aType);
  }

  @Contract(value = "null, _ -> false", pure = true)
  public static boolean isOfType(@Nullable PsiElement element, @NotNull IElementType type) {
    // Single-type overloads compare element types with ==. Because type is not null, a null
    // element gives false.
    return PsiUtilCore.getElementType(element) == type;
  }

  @Contract(value = "null, _ -> false", pure = true)
  public static boolean isOfType(@Nullable ASTNode node, @NotNull IElementType type) {
    return PsiUtilCore.getElementType(node) == type;
  }

  @Contract(value = "null, _ -> false", pure = true)
  public static boolean isOfType(@Nullable PsiElement element, @NotNull TokenSet types) {
    // TokenSet overloads pass the possibly null element type straight to contains; the contract
    // declares false for a null element.
    return types.contains(PsiUtilCore.getElementType(element));
  }

  @Contract(value = "null, _ -> false", pure = true)
  public static boolean isOfType(@Nullable ASTNode node, @NotNull TokenSet types) {
    return types.contains(PsiUtilCore.getElementType(node));
  }

  @Contract(pure = true)
  @NotNull
  public static <T extends PsiElement> T getOuterParentOfType(@NotNull T element, @NotNull Class<T> parentType) {
    //noinspection unchecked
    return (T)getParentByCondition(element, false, e -> !parentType.isInstance(e.getParent()));
  }

  @Contract(pure = true)
  public static boolean hasReferences(@NotNull Project project, @NotNull PsiElement psiElement) {
    // Searches only the project scope, and FindFirstProcessor stops the search after the first
    // hit. Its cost is therefore bounded by how soon a reference is found, not by how many exist.
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);

    ReferencesSearch.SearchParameters parameters = new ReferencesSearch.SearchParameters(psiElement, scope, false);

    CommonProcessors.FindProcessor<PsiReference> finder = new CommonProcessors.FindFirstProcessor<>();
    ReferencesSearch.search(parameters).forEach(finder);

    return finder.isFound();
  }

  @Contract(pure = true)
  public static boolean hasReferencesInSearchScope(@NotNull SearchScope scope, @NotNull PsiElement psiElement, @NotNull CommonProcessors.FindProcessor<? super PsiReference> finder) {
    // Here the SearchParameters flag is true, unlike in hasReferences. The finder comes from the
    // caller, so one that has already found a reference makes the method return true.
    ReferencesSearch.SearchParameters parameters = new ReferencesSearch.SearchParameters(psiElement, scope, true);
    ReferencesSearch.search(parameters).forEach(finder);
    return finder.isFound();
  }

  @Contract(pure = true)
  @Nullable
  public static <T extends PsiElement> T findElementOfClassAtRange(@NotNull PsiFile file, int startOffset, int endOffset, @NotNull Class<T> clazz, boolean first, boolean strictEnd) {
    FileViewProvider viewProvider = file.getViewProvider();
    T result = null;

    for (Language lang : viewProvider.getLanguages()) {
      PsiElement elementAt = viewProvider.findElementAt(startOffset, lang);
      T run = PsiTreeUtil.getParentOfType(elementAt, clazz, false);
      T prev = run;

      while (run != null && run.getTextRange().getStartOffset() == startOffset && run.getTextRange().getEndOffset() <= endOffset) {
        prev = run;
        // With first alone, the innermost element is taken. With first and strictEnd, the climb
        // stops only at an element ending exactly at endOffset. Without first, it climbs as far as
        // the bounds allow.
        if (strictEnd ? run.getTextRange().getEndOffset() == endOffset && first : first) {
          break;
        }

        run = PsiTreeUtil.getParentOfType(run, clazz);
      }

      // strictEnd drops any candidate that does not end exactly at endOffset.
      if (prev == null || strictEnd && prev.getTextRange().getEndOffset() != endOffset) {
        continue;
      }

      int elementStartOffset = prev.getTextRange().getStartOffset();
      int elementEndOffset = prev.getTextRange().getEndOffset();

      // Checked again because prev starts as the innermost element, which may have failed the
      // loop's bounds and never been replaced.
      if (elementStartOffset == startOffset && elementEndOffset <= endOffset) {
        if (result == null || result.getTextRange().getEndOffset() < elementEndOffset) {
          result = prev;
        }
      }
    }

    return result;
  }

  @Contract(pure = true)
  @Nullable
  public static PhpClass findClass(@NotNull PhpFile file, @NotNull Condition<? super PhpClass> condition) {
    // findClasses returns a HashSet, so when several classes match, which one comes first is not
    // specified.
    return ContainerUtil.getFirstItem(findClasses(file, condition));
  }

  @Contract(pure = true)
  @NotNull
  public static Collection<PhpClass> findClasses(@NotNull PhpFile file, @NotNull Condition<? super PhpClass> condition) {
    Set<PhpClass> classes = new HashSet<>();
    StubElement fileStub = file instanceof PhpFileImpl ? ((PhpFileImpl)file).getGreenStub() : null;
    if (fileStub != null) {
      for (Object fileChildStub : fileStub.getChildrenStubs()) {
        if (fileChildStub instanceof PhpClassStub) {
          PhpClass phpClass = (PhpClass)((PhpClassStub)fileChildStub).getPsi();
          if (condition.value(phpClass)) {
            classes.add(phpClass);
          }
        }
        else if (fileChildStub instanceof PhpNamespaceStub) {
          // Only direct children of a namespace stub are tested; stubs nested deeper are not
          // visited.
          for (StubElement namespaceChildStub : ((PhpNamespaceStub)fileChildStub).getChildrenStubs()) {
            if (namespaceChildStub instanceof PhpClassStub) {
              PhpClass phpClass = (PhpClass)((PhpClassStub)namespaceChildStub).getPsi();
              if (condition.value(phpClass)) {
                classes.add(phpClass);
              }
            }
          }
        }
      }
    }
    else {
      for (PhpNamedElement element : file.getTopLevelDefs().values()) {
        if (element instanceof PhpClass && condition.value((PhpClass)element)) {
          classes.add((PhpClass)element);
        }
      }
    }

    return classes.size() > 0 ? classes : Collections.emptySet();
  }

  @Contract(pure = true)
  @NotNull
  public static Collection<PhpClass> findAllClasses(@NotNull PhpFile file) {
    return findClasses(file, Conditions.alwaysTrue());
  }

  @Contract(pure = true)
  @NotNull
  public static Collection<PhpClass> findAllClasses(@NotNull PsiFile file) {
    // A file that is not a PhpFile gives an empty list, not null.
    return file instanceof PhpFile ? findAllClasses((PhpFile)file) : Collections.emptyList();
  }

  @Contract(value = "null -> null", pure = true)
  @Nullable
  public static PhpReference getClassReferenceAt(@Nullable PsiElement element) {
    // Non-strict, so the element itself may be the reference. Only the nearest PhpReference is
    // checked; if it has no PhpNamespaceReference descendant, null is returned and no outer
    // reference is tried.
    if (element == null) return null;

    PhpReference classReference = getParentByCondition(element, false, PhpReference.INSTANCEOF);
    if (classReference != null && PsiTreeUtil.findChildOfType(classReference, PhpNamespaceReference.class, true) != null) {
      return classReference;
    }

    return null;
  }

  @Contract(pure = true)
  @Nullable
  public static PhpDocComment getDocCommentFor(@NotNull PhpPsiElement element) {
    // Identity extractor: the doc comment is looked for around the element itself.
    return getDocCommentFor(element, e -> e);
  }

  @Contract(pure = true)
  @Nullable
  public static PhpDocComment getDocCommentFor(@NotNull PhpPsiElement element, @NotNull NullableFunction<? super PhpPsiElement, ? extends PhpPsiElement> docHolderExtractor) {
    if (element instanceof StubBasedPsiElementBase) {
      StubElement<?> elementStub = ((StubBasedPsiElementBase<?>)element).getGreenStub();
      if (elementStub != null) {
        if (elementStub instanceof PhpNamedStubBase && !((PhpNamedStubBase<?>)elementStub).hasDocComment()) {
          return null;
        }
        StubElement<?> parent = elementStub.getParentStub();
        if (parent != null) {
          List<StubElement> children = parent.getChildrenStubs();
          int i = children.indexOf(elementStub);
          // An index of 0, or -1 if the stub is absent from the list, means there is no earlier
          // sibling stub to check.
          PhpDocComment comment = i > 0 ? ObjectUtils.tryCast(children.get(i - 1).getPsi(), PhpDocComment.class) : null;
          if (comment != null) {
            return comment;
          }
        }

        // The comment isn't located before the stub in its parent,
        // so it may be placed after attributes among the stub's children.
        List<StubElement> childrenStubs = elementStub.getChildrenStubs();
        if (ContainerUtil.exists(childrenStubs, PhpAttributeStub.class::isInstance)) {
          StubElement<?> docCommentStub = ContainerUtil.find(childrenStubs, PhpDocCommentStub.class::isInstance);
          if (docCommentStub != null) {
            return ObjectUtils.tryCast(docCommentStub.getPsi(), PhpDocComment.class);
          }
        }

        return null;
      }
    }

    // The extractor may return null. The helper then gives null, the attributes check below fails,
    // and the method returns null.
    PhpPsiElement docHolder = docHolderExtractor.fun(element);
    PhpDocComment comment = getPrevPsiSiblingSkippingCommentsWithOnlyNoInspectionTag(docHolder);
    if (comment != null) {
      return comment;
    }

    // Handle the case where the doc comment is placed after attributes
    if (docHolder instanceof PhpAttributesOwner && !((PhpAttributesOwner)docHolder).getAttributes().isEmpty()) {
      // The scan for a doc comment placed after attributes starts at the sibling after the
      // holder's first child, skipping whitespace and attribute lists. The first child itself is
      // never examined.
      return ObjectUtils.tryCast(getNextSibling(docHolder.getFirstChild(), e -> e instanceof PsiWhiteSpace || e instanceof PhpAttributesList), PhpDocComment.class);
    }
    return null;
  }

  @Nullable
  private static PhpDocComment getPrevPsiSiblingSkippingCommentsWithOnlyNoInspectionTag(@Nullable PsiElement searchFrom) {
    if (searchFrom == null) {
      return null;
    }

    // Walks back over attribute lists and over doc comments for which
    // PhpDocUtil.hasOnlyNoInspectionTag is true. Such comments therefore do not hide an earlier
    // doc comment; anything else that is not a doc comment ends the search with null.
    PhpPsiElement prevPsiSibling = PhpPsiElementImpl.findPrevPhpPsiElement(searchFrom.getPrevSibling());
    while (prevPsiSibling instanceof PhpAttributesList
           || (prevPsiSibling instanceof PhpDocComment && PhpDocUtil.hasOnlyNoInspectionTag((PhpDocComment)prevPsiSibling))) {
      prevPsiSibling = prevPsiSibling.getPrevPsiSibling();
    }

    return ObjectUtils.tryCast(prevPsiSibling, PhpDocComment.class);
  }

  @NotNull
  public static String getLiteralText(@NotNull PsiElement element) {
    // For NUMBER elements every run of underscores is removed, so 1_000_000 becomes 1000000. All
    // other elements return their text unchanged.
    return isOfType(element, PhpElementTypes.NUMBER) ? element.getText().replaceAll("_+", "") : element.getText();
  }

  @Contract("!null -> !null; null -> null")
  @Nullable
  public static PsiElement unparenthesize(@Nullable PsiElement element) {
    // Only a ParenthesizedExpression is passed to its own unparenthesize; any other element, or
    // null, is returned as is.
    return element instanceof ParenthesizedExpression ? ((ParenthesizedExpression)element).unparenthesize() : element;
  }

  @Nullable
  public static <T extends PsiElement> T getNthChildOfClass(@Nullable PsiElement element, int index, Class<? extends T> aClass) {
    // index is zero-based among children that are instances of aClass, and a negative index gives
    // null.
    if (index < 0) {
      return null;
    }

    if (element == null) return null;

    int counter = 0;
    for (PsiElement cur = element.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
      // All PSI children are counted, leaves included, unlike the composite-only filter of
      // getChildren. The && means the counter advances only on class matches. For example, with
      // index 1 and children A, whitespace, A: the first A sees 0, the whitespace is skipped, and
      // the second A sees 1 and is returned.
      if (aClass.isInstance(cur) && counter++ == index) {
        return aClass.cast(cur);
      }
    }
    return null;
  }

  public static boolean classConstantReferenceViaVariable(@Nullable FieldReference fieldReference) {
    // True only for a static reference whose name does not start with '$': a name BAR gives true
    // and $bar gives false. A null reference or a missing name node gives false.
    ASTNode nameNode = fieldReference != null ? fieldReference.getNameNode() : null;
    return nameNode != null &&
           fieldReference.isStatic() &&
           !StringUtil.startsWithChar(nameNode.getText(), '$');

  }

  public static boolean isArgumentUnpacking(@Nullable PsiElement argument) {
    // Only the immediate previous sibling is checked, with no whitespace skipping, so whitespace
    // between the variadic token and the argument gives false.
    return argument != null && isOfType(argument.getPrevSibling(), PhpTokenTypes.opVARIADIC);
  }

  @Nullable
  public static ASTNode getLastChildByType(@NotNull ASTNode astNode, IElementType type) {
    // Scans direct children from the last one backward and compares types with ==, so the result
    // is the last child of that type.
    for (ASTNode element = astNode.getLastChildNode(); element != null; element = element.getTreePrev()) {
      if (element.getElementType() == type) {
        return element;
      }
    }
    return null;
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findChildrenNonStrict(PsiElement element, Class<? extends T> aClass) {
    // Same as findChildrenOfType, but the element itself is added when it is an instance of
    // aClass.
    Collection<T> children = PsiTreeUtil.findChildrenOfType(element, aClass);
    return aClass.isInstance(element) ? ContainerUtil.union(Collections.singleton(aClass.cast(element)), children) : children;
  }
}
