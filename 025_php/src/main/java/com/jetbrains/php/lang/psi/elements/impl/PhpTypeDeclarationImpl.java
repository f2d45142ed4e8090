/*
 * Models a PHP type declaration (a `|`-separated list of class references, optionally prefixed by
 * `?`) and rewrites it together with the matching phpdoc tag. getType() builds a PhpType from the
 * child references. update(PhpType) first reads the doc tag and the old global type. It then runs
 * the shared updateElementsFromNewType helper on the declaration with `|` separators, passes the
 * doc tag to the static update with doc pipes, and afterwards reconciles the `?T` and `T|null`
 * forms. The static update ends with reorderDocType, which sorts the doc types using the code
 * style settings of the tag's owner.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.google.common.collect.Iterables;
import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply getDocTag(), the phpdoc tag that describes the same element; the update
 * methods use it to keep the declaration and the doc in sync.
 */
public abstract class PhpTypeDeclarationImpl extends PhpASTElementImpl implements PhpTypeDeclaration {
  public PhpTypeDeclarationImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull Collection<ClassReference> getClassReferences() {
    // Direct children only; separator tokens and the `?` prefix are skipped by the instance
    // filter.
    final List<ClassReference> children = PhpPsiUtil.getChildren(this, ClassReference.class::isInstance);
    assert children != null;
    return children;
  }

  @Override
  public boolean isNullable() {
    // True only for the prefix form `?Foo`; a declaration written as `Foo|null` has no `?` first
    // child and returns false here.
    return PhpPsiUtil.isOfType(getFirstChild(), PhpTokenTypes.opQUEST);
  }

  @Override
  public @NotNull PhpType getType() {
    // With no references the shared empty type is returned. Otherwise each reference's local type
    // is merged, NULL is added when the `?` prefix is present, and an immutable copy is returned.
    Collection<ClassReference> types = getClassReferences();
    if (types.isEmpty()) {
      return PhpType.EMPTY;
    }

    PhpType result = new PhpType();
    for (ClassReference child : types) {
      result.add(child.resolveLocalType());
    }
    if (isNullable()) {
      result.add(PhpType.NULL);
    }

    return result.createImmutableType();
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpTypeDeclaration(this);
  }

  public ClassReference findNullReference() {
    // Exact, case-sensitive text match against the literal `null`.
    return ContainerUtil.find(getClassReferences(), reference -> reference.textMatches("null"));
  }

  public void addTypeReference(@NotNull String typeReferenceText) {
    final PsiElement lastChild = getLastChild();
    String textToAdd = createTextToAdd(this, typeReferenceText);
    // If the declaration ends in a dangling `?` or `|`, the reference is appended directly.
    // Otherwise a `|` token is first taken from a parsed dummy function, so `int` plus `Foo`
    // becomes `int|Foo`.
    if (PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.opQUEST) || PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.opBIT_OR)) {
      addAfter(PhpPsiElementFactory.createClassReference(getProject(), textToAdd), lastChild);
    }
    else {
      final PsiElement pipe = addAfter(PhpPsiElementFactory.createFromText(getProject(), PhpTokenTypes.opBIT_OR,
                                                                           "function f():string|int {}"), lastChild);
      addAfter(PhpPsiElementFactory.createClassReference(getProject(), textToAdd), pipe);
    }
  }

  /**
   * @return text that should be added to the file
   */
  private static @NotNull String createTextToAdd(PsiElement point, @NotNull String typeReferenceText) {
    // Qualifies the name against the scope of the enclosing function when there is one, else the
    // element's own scope; the raw text is kept when no scope holder is found.
    PsiElement anchor = ObjectUtils.notNull(PhpPsiUtil.getParentByCondition(point, Function.class::isInstance), point);
    PhpScopeHolder scope = PhpPsiUtil.getScopeHolder(anchor);
    if (scope == null) return typeReferenceText;
    return PhpCodeInsightUtil.createQualifiedName(scope, PhpLangUtil.toFQN(typeReferenceText));
  }

  private static void updateElementsFromNewType(final PhpType newType,
                                                final PhpType oldType,
                                                final List<? extends PhpTypedElement> elementsToUpdate,
                                                final BiFunction<PhpType, Boolean, PsiElement> elementCreator,
                                                IElementType separatorType) {
    // Existing items whose global type shares nothing with the new type are removed; arrays match
    // arrays and any boolean matches any boolean (see intersects).
    final List<? extends PhpTypedElement> elementsToRemove =
      ContainerUtil.filter(elementsToUpdate, it -> !intersects(it.getType().global(it.getProject()), newType));

    // Each single type of the new type not already covered by the old type is added.
    final List<PhpType> toAdd = newType
      .getTypes()
      .stream()
      .map(type -> new PhpType().add(type))
      .filter(type -> !intersects(oldType, type))
      .collect(Collectors.toList());

    // Counts the final members. Old `int|string` and new `int|float` give one kept item plus one
    // added, so the count is 2, which is a union. The creator uses this flag to decide whether
    // `false` stays `false` or becomes `bool`.
    boolean isUnionType = (toAdd.size() + (elementsToUpdate.size() - elementsToRemove.size())) > 1;

    PsiElement lastItem = ContainerUtil.getLastItem(elementsToUpdate);
    // With nothing to anchor on, no insertions or removals happen.
    if (lastItem == null) return;

    Collection<String> added = new HashSet<>();
    for (PhpType typeToAdd: toAdd) {
      final PsiElement element = elementCreator.apply(typeToAdd, isUnionType);
      if (added.add(element.getText())) {
        // skip elements whose text has already been added
        PsiElement separator =
          PhpPsiUtil.isOfType(lastItem.getNextSibling(), separatorType)
          ? lastItem.getNextSibling()
          : lastItem.getParent().addAfter(createPipe(lastItem.getProject(), separatorType), lastItem);

        // Each new item becomes the anchor for the next, so additions keep their order at the end
        // of the list.
        lastItem = separator.getParent().addAfter(element, separator);
      }
    }

    // Removal runs after all insertions, so the original last item is still in the tree while it
    // serves as the first anchor.
    for (PhpTypedElement elementToRemove: elementsToRemove) {
      PhpCodeEditUtil.removeStatementWithDelivery(elementToRemove, separatorType);
    }
  }

  public static String createTypeToAdd(final PsiElement point, final boolean isUnionType, final PhpType typeToAdd) {

    // `true` is always written as `bool`, and `false` is written as `bool` when it is the only
    // type. `null` is written literally. Anything else uses the declared-type string, or an empty
    // string when that is null.
    if (typeToAdd.equals(PhpType.TRUE) || (!isUnionType && typeToAdd.equals(PhpType.FALSE))) {
      return getTypePresentation(point, PhpType.BOOLEAN);
    }
    else if (typeToAdd.equals(PhpType.NULL)) {
      return "null";
    }
    else {
      return getTypePresentation(point, typeToAdd);
    }
  }

  private static @NotNull String getTypePresentation(PsiElement point, PhpType typeToAdd) {
    return StringUtil.notNullize(PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(point.getProject(), typeToAdd, point));
  }

  /**
   * Returns tag that is extracted from php doc.
   */
  public abstract @Nullable PhpDocTag getDocTag();

  public void update() {
    // Syncs only the doc tag with the declaration's current global type; the declaration itself is
    // left untouched.
    update(getDocTag(), getType().global(getProject()));
  }

  /**
   * Updates type declaration and phpdoc
   */
  @Override
  @ApiStatus.Experimental
  public void update(@NotNull PhpType newType) {
    // Globalised so comparisons with the globalised old type match; a type of only null is
    // rejected by the assertion.
    newType = newType.global(getProject());
    assert !newType.equals(PhpType.NULL);
    // extract this first
    final PhpDocTag docTag = getDocTag();
    PhpType oldType = getType().global(getProject());

    // The `X|null` form: exactly two references, one of them `null`. This keeps that form from
    // being collapsed into `?X` below.
    boolean oldDeclarationUsesFullNullabilityForm = getClassReferences().size() == 2 && findNullReference() != null;

    // A snapshot copy of the references is passed, because the helper inserts into and removes
    // from the tree while iterating.
    updateElementsFromNewType(newType, oldType,
                              new ArrayList<>(getClassReferences()),
                              (type, isUnionType) -> {
                                return PhpPsiElementFactory.createClassReference(getProject(),
                                                                                 createTypeToAdd(this, isUnionType, type));
                              }, PhpTokenTypes.opBIT_OR);

    update(docTag, newType);
    // The type is no longer nullable but the `?` prefix remains, so the prefix (the first child)
    // is dropped.
    if (oldType.isNullable() && !newType.isNullable() && isNullable()) {
      getFirstChild().delete();
    }
    else if (!oldDeclarationUsesFullNullabilityForm && newType.isNullable() && !isNullable()) {
      if (findNullReference() != null) {
        Collection<ClassReference> references = getClassReferences();
        if (references.size() == 2) {
          ClassReference item = ContainerUtil.getFirstItem(references);
          assert item != null;
          item.getParent().addBefore(PhpPsiElementFactory.createQuest(getProject()), item);
          PhpCodeEditUtil.removeStatementWithDelivery(findNullReference(),
                                                      PhpTokenTypes.opBIT_OR);
        }
      }
    }
    // When more than two types remain, for example `?int` updated to `int|string|null`, the `?` is
    // replaced by a trailing `|null`.
    if (isNullable() && newType.size() > 2) {
      getFirstChild().delete();
      final PsiElement lastChild = getLastChild();
      final PsiElement pipe = lastChild.getParent().addAfter(createPipe(getProject(), PhpTokenTypes.opBIT_OR), lastChild);
      lastChild.getParent().addAfter(PhpPsiElementFactory.createClassReference(getProject(), PhpType.NULL.toString()), pipe);
    }
  }

  /**
   * Does nothing without a tag. If the tag has no doc types, the new type's types are inserted
   * after the tag name, unless the new type is empty. Otherwise the shared helper edits the
   * existing doc types using doc pipes. In both cases the doc types are then reordered.
   */
  public static void update(final @Nullable PhpDocTag docTag, @NotNull PhpType newType) {
    if (docTag == null) {
      return;
    }
    List<PhpDocType> docTypes = PsiTreeUtil.getChildrenOfTypeAsList(docTag, PhpDocType.class);
    newType = newType.global(docTag.getProject());

    if (docTypes.isEmpty()) {
      if (newType.isEmpty()) return;
      createNewDocType(docTag, newType);
    }
    else {
      // For a variadic `@param` the tag type is unpluralized before comparison, so `int[]` is
      // compared as `int`.
      boolean isVariadic = docTag instanceof PhpDocParamTag && ((PhpDocParamTag)docTag).isVariadic();
      PhpType docType = docTag.getType().global(docTag.getProject());
      updateElementsFromNewType(newType, isVariadic ? docType.unpluralize() : docType, docTypes,
                                ((type, isUnionType) -> createDocType(docTag, type)), PhpDocTokenTypes.DOC_PIPE);
    }
    reorderDocType(docTag);
  }

  private static void createNewDocType(@NotNull PhpDocTag docTag, PhpType newType) {
    PsiElement docTagName = PhpPsiUtil.getChildOfType(docTag, PhpDocTokenTypes.DOC_TAG_NAME);

    // The tag name token is the insertion anchor; without it nothing is added.
    if (docTagName == null) return;

    Collection<PhpDocType> newDocTypes = createDocTypes(docTag, newType);

    PhpDocType first = Iterables.getFirst(newDocTypes, null);

    if (first == null) return;

    // The inserted range starts at the element preceding the first parsed type and ends at the
    // last type, so their separators come along.
    docTag.addRangeAfter(first.getPrevSibling(), Iterables.getLast(newDocTypes), docTagName);
  }

  private static @NotNull PhpDocType createDocType(PsiElement point, PhpType t) {
    // A single doc type, rendered relative to the scope holder of the given element.
    return PhpPsiElementFactory.createPhpDocType(point.getProject(),
                                                 PhpDocUtil.getTypePresentation(point.getProject(), t, PhpPsiUtil.getScopeHolder(point)));
  }

  private static @NotNull Collection<PhpDocType> createDocTypes(PsiElement point, PhpType t) {
    // The whole type is parsed at once, so a union yields several doc types with their pipes.
    return PhpPsiElementFactory.createPhpDocTypes(point.getProject(),
                                                  PhpDocUtil.getTypePresentation(point.getProject(), t, PhpPsiUtil.getScopeHolder(point)));
  }

  private static PsiElement createPipe(Project project, IElementType separator) {
    // The snippet contains a `|` both in the phpdoc and in the field type, so one helper yields
    // either separator kind.
    return PhpPsiElementFactory
      .createFromText(project, separator, "class a {/** @var int|float */ private int|float $a; }");
  }

  private static boolean intersects(PhpType type, PhpType docType) {
    // Example: `bool` and `false` intersect through the boolean rule even though their type
    // strings differ.
    return PhpType.isArray(type) && PhpType.isArray(docType) ||
           type.isBoolean() && docType.isBoolean() ||
           ContainerUtil.intersects(type.getTypes(), docType.getTypes());
  }

  private static Comparator<PhpDocType> phpDocTypeComparator(@Nullable PhpTypeDeclaration phpTypeDeclaration,
                                                             @Nullable PhpCodeStyleSettings settings) {
    Comparator<@NotNull String> docTypesComparator = PhpDocUtil.docTypesComparator(phpTypeDeclaration, settings);
    // Compares only the first type string of each doc type, ordered by the doc-type comparator for
    // the owner declaration and code style.
    return (o1, o2) -> docTypesComparator.compare(extractSingleType(o1), extractSingleType(o2));
  }

  /**
   * Warning! Takes only the first type, so it can work wrong on union types, intersection types and DNF types
   */
  private static @NotNull String extractSingleType(@NotNull PhpDocType o1) {
    // Relies on the doc type having at least one global type, since next() on an empty iterator
    // throws.
    return o1.getGlobalType().getTypes().iterator().next();
  }

  /**
   * @return owner of php type declaration.
   */
  public static @Nullable PhpTypeDeclarationOwner<?> getTagOwner(@NotNull PhpDocTag tag) {
    // Returns null when the tag is outside a doc comment.
    PhpDocComment docComment = (PhpDocComment)PhpPsiUtil.getParentByCondition(tag, PhpDocComment.INSTANCEOF);
    if (docComment == null) return null;
    PsiElement commentOwner = docComment.getOwner();

    PhpDocParamTag phpDocParamTag = ObjectUtils.tryCast(tag, PhpDocParamTag.class);
    if (phpDocParamTag != null) {
      Function function = ObjectUtils.tryCast(commentOwner, Function.class);
      if (function != null) {
        // For `@param` on a function, the owner is the parameter whose doc tag is this exact
        // instance. If no parameter matches, null is returned without falling through.
        return ContainerUtil.find(function.getParameters(), it -> it.getDocTag() == phpDocParamTag);
      }
    }
    return ObjectUtils.tryCast(commentOwner, PhpTypeDeclarationOwner.class);
  }

  private static void reorderDocType(PhpDocTag docTag) {
    PhpTypeDeclaration ownerTypeDeclaration = Optional
      .ofNullable(getTagOwner(docTag))
      .map(PhpTypeDeclarationOwner::getTypeDeclaration)
      .orElse(null);
    PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(docTag.getContainingFile(), PhpCodeStyleSettings.class);
    Comparator<PhpDocType> comparator = phpDocTypeComparator(ownerTypeDeclaration, settings);
    // Sorts the doc types of a detached copy, so replacing live elements does not disturb the
    // source being read.
    List<PhpDocType> children = PsiTreeUtil.getChildrenOfTypeAsList(docTag.copy(), PhpDocType.class);
    List<PhpDocType> sortedChildren = ContainerUtil.sorted(children, comparator);
    // The i-th live doc type is replaced by the i-th sorted copy. The live children are re-queried
    // on each step because every replace swaps a tree element.
    EntryStream.of(sortedChildren)
      .mapToKey((i, u) -> PsiTreeUtil.getChildrenOfTypeAsList(docTag, PhpDocType.class).get(i))
      .forKeyValue((dt1, dt2) -> dt1.replace(dt2));
  }
}
