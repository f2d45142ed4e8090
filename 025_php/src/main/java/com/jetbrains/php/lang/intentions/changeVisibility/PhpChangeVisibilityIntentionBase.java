/*
 * Changes the visibility of a PHP method, field, class constant or promoted constructor parameter
 * to the access level a subclass supplies through getTargetAccess. invoke maps the caret element
 * to a class member and then branches. Methods go through the change-signature processor, with a
 * popup offering the deepest super method when there is one. Promoted parameters get their
 * visibility token swapped. A field that shares a declaration with others makes the user choose
 * between changing that one field or the whole declaration. When the current access is weaker than
 * the target, references and super fields are searched first, and the result of the conflicts
 * check decides whether the edit callback runs.
 */
package com.jetbrains.php.lang.intentions.changeVisibility;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifier.Access;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureHandler;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageSearcher;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class PhpChangeVisibilityIntentionBase extends BaseElementAtCaretIntentionAction {
  /**
   * Popup label for the whole declaration; the chosen option is compared with this exact string,
   * so the label and the list entry must stay identical.
   */
  private static final String ALL_FIELDS_IN_LIST = "All fields";
  /**
   * Compared with the chosen option in the method popup to pick the current method over the super
   * method.
   */
  private static final String CURRENT_METHOD_TEXT = "Current Method only";
  /**
   * Stands in for the field popup in unit-test mode: false changes only the selected field, true
   * changes every field in the declaration.
   */
  private static boolean ourChangeAllFields;

  /**
   * Static, so the value stays for every later test run until it is reset.
   */
  @TestOnly
  public static void setChangeAllFields(boolean changeAllFields) {
    ourChangeAllFields = changeAllFields;
  }

  /**
   * Its toString text goes into generated code, dialog messages and the intention name, so it must
   * be a valid PHP visibility keyword.
   */
  @NotNull
  @NlsSafe
  protected abstract Access getTargetAccess();

  /**
   * Resolves the member the same way isAvailable does and returns silently when none is found, for
   * example when the caret is on a declaration listing several fields.
   */
  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final PhpClassMember targetElement = getTargetElement(element);
    if (targetElement == null) {
      return;
    }
    if (targetElement instanceof Method) {
      changeAccess(project, editor, (Method)targetElement);
    }
    else if (targetElement instanceof PhpPromotedFieldParameterImpl) {
      final Runnable callback =
        () -> {
          // Only a visibility token directly under the parameter is replaced; a parameter without
          // one is left unchanged.
          PsiElement visibility = PhpPsiUtil.getChildOfType(targetElement, PhpTokenTypes.tsVISIBILITY_MODIFIERS);
          if (visibility != null && ReadonlyStatusHandler.ensureFilesWritable(project, visibility.getContainingFile().getVirtualFile())) {

            // The replacement token is taken from a parsed dummy function: for a private target
            // the text is "function a(private $a){}" and its visibility token is pulled out.
            WriteCommandAction.runWriteCommandAction(project, getFamilyName(), null,
                                                     () -> visibility.replace(PhpPsiElementFactory
                                                                                .createFromText(project, PhpTokenTypes.tsVISIBILITY_MODIFIERS,
                                                                                                String.format("function a(%s $a){}",
                                                                                                              getTargetAccess()
                                                                                                                .toString()))));
          }
        };
      // checkConflicts returns true when the search was cancelled or the conflicts dialog was
      // declined, and only then is the edit skipped.
      if (!checkConflicts(project, ((Parameter)targetElement).getPromotedFieldAccess(), Collections.singleton((Field)targetElement),
                          callback)) {
        callback.run();
      }
    }
    else if (targetElement instanceof Field) {
      // A field that is not inside a fields-list declaration is ignored.
      PhpClassFieldsList fieldsList =
        PhpPsiUtil.getParentByCondition(targetElement, PhpClassFieldsList.class::isInstance);
      if (fieldsList == null) return;
      final Collection<Field> allFieldsInList = fieldsList.getFields();
      // For example "public $a, $b;" shows the popup, while "public $a;" is changed directly.
      if (allFieldsInList.size() > 1) changeAccessViaPopup(editor, (Field)targetElement, fieldsList, allFieldsInList);
      else changeAccess((Field)targetElement);
    }
  }

  /**
   * Public single-field entry; with a one-field declaration the whole modifier list is rewritten,
   * not split off.
   */
  public void changeAccess(@NotNull final Field element) {
    PhpClassFieldsList fieldsList =
      PhpPsiUtil.getParentByCondition(element, PhpClassFieldsList.class::isInstance);
    if (fieldsList == null) return;
    final Collection<Field> allFieldsInList = fieldsList.getFields();
    changeAccess(element, fieldsList, allFieldsInList);
  }

  /**
   * Offers the super method only when isAvailable accepts it, meaning it exists, sits in a
   * non-interface class and has a different explicit access than the target.
   */
  public void changeAccess(@NotNull final Project project, @NotNull final Editor editor, @NotNull Method currentMethod) {
    // The second argument is true for constructors, so the super method search is told when it is
    // dealing with one.
    final Method superMethod =
      PhpChangeSignatureUsageSearcher.findDeepestSuperMethod(currentMethod,
                                                             currentMethod.getMethodType(false) == Method.MethodType.CONSTRUCTOR);

    if (isAvailable(superMethod)) {
      final String currentMethodTableText = CURRENT_METHOD_TEXT;
      // Falls back to the file name when the super method has no containing class.
      final String containingName = superMethod.getContainingClass() != null ?
                                    superMethod.getContainingClass().getName() :
                                    superMethod.getContainingFile().getName();
      JBPopupFactory.getInstance().createPopupChooserBuilder(Arrays.asList(currentMethodTableText,
                                                                           "Method in parent " + containingName +
                                                                           " and its descendants")).
        setTitle(PhpBundle.message("target")).
        setMovable(true).
        setResizable(false).
        setRequestFocus(true).
        setItemChosenCallback(option -> {
          // Any option other than the current-method label selects the super method, so the change
          // reaches its descendants through the signature processor.
          doChangeAccess(project, editor, StringUtil.equals(currentMethodTableText, option) ? currentMethod : superMethod);
        }).
        createPopup().
        showInBestPositionFor(editor);
    }
    else {
      doChangeAccess(project, editor, currentMethod);
    }
  }

  /**
   * Changes visibility by running a full change-signature refactoring that keeps the name, return
   * type and parameters and replaces only the access.
   */
  public void doChangeAccess(@NotNull final Project project, @Nullable Editor editor, @NotNull Method method) {
    // A non-empty status text means the method cannot be refactored; it is shown as an error hint
    // and nothing is changed.
    String errorMessage = PhpChangeSignatureHandler.refactorStatus(project, method);
    if (StringUtil.isNotEmpty(errorMessage)) {
      CommonRefactoringUtil.showErrorHint(project, editor, errorMessage, getFamilyName(), null);
      return;
    }
    PhpChangeSignatureProcessor processor =
      new PhpChangeSignatureProcessor(project, new PhpMethodDescriptor(method), getTargetAccess().toString(), method.getName(),
                                      getReturnType(method), getParametersInfo(method), Collections.emptySet(), false, false);
    processor.run();
  }

  /**
   * Each parameter is described with its own index as its position, so the processor sees the
   * parameter list as unchanged.
   */
  private static PhpParameterInfo @NotNull [] getParametersInfo(@NotNull final Method method) {
    final Parameter[] parameters = method.getParameters();
    final PhpParameterInfo[] infos = new PhpParameterInfo[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      infos[i] = new PhpParameterInfo(i, parameters[i]);
    }
    return infos;
  }

  private void changeAccessViaPopup(@NotNull final Editor editor,
                                    @NotNull final Field selectedField,
                                    @NotNull final PhpPsiElement fieldsList,
                                    @NotNull final Collection<Field> allFieldsInList) {
    // Tests cannot answer a popup, so ourChangeAllFields picks the option instead.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      changeAccess(!ourChangeAllFields ? selectedField : null, fieldsList, allFieldsInList);
      return;
    }
    // Shared by the selection callback, which replaces its contents, and the close listener, which
    // disposes of them.
    final List<RangeHighlighter> highlighters = new SmartList<>();
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(Arrays.asList("Only '" + selectedField.getName() + "'", ALL_FIELDS_IN_LIST))
      .setItemSelectedCallback(option -> handleHighlighting(option, editor, selectedField, fieldsList, highlighters))
      .setTitle(PhpBundle.message("expressions"))
      .setMovable(true)
      .setResizable(false)
      .setRequestFocus(true)
      .setItemChosenCallback(option -> changeAccess(!StringUtil.equals(ALL_FIELDS_IN_LIST, option) ? selectedField : null,
                                                    fieldsList, allFieldsInList))
      .addListener(new JBPopupListener() {
        // Runs however the popup closes, chosen or cancelled, so no highlight is left in the
        // editor.
        @Override
        public void onClosed(@NotNull LightweightWindowEvent event) {
          dropHighlighters(highlighters);
        }
      }).createPopup().showInBestPositionFor(editor);
  }

  /**
   * Previews the option under the cursor by highlighting either the whole declaration or just the
   * field; the old highlighters are dropped first so at most one is shown.
   */
  private static void handleHighlighting(String option,
                                         Editor editor,
                                         PhpClassMember targetElement,
                                         PhpPsiElement classFieldsList,
                                         List<RangeHighlighter> highlighters) {
    // A null option arrives when nothing is selected; the current highlight is then kept.
    if (option == null) return;
    dropHighlighters(highlighters);
    if (StringUtil.equals(ALL_FIELDS_IN_LIST, option)) {
      highlighters.add(addRangeHighlighter(editor, classFieldsList));
    }
    else {
      highlighters.add(addRangeHighlighter(editor, targetElement));
    }
  }

  /**
   * Disposes each highlighter and then clears the list so it can be reused for the next selection.
   */
  public static void dropHighlighters(@NotNull List<RangeHighlighter> highlighters) {
    highlighters.forEach(RangeMarker::dispose);
    highlighters.clear();
  }

  @NotNull
  public static RangeHighlighter addRangeHighlighter(Editor editor, PsiElement element) {
    TextRange range = element.getTextRange();
    // The layer one below SELECTION keeps the editor's own selection drawn above this search-style
    // highlight.
    return editor.getMarkupModel().addRangeHighlighter(EditorColors.SEARCH_RESULT_ATTRIBUTES,
                                                       range.getStartOffset(), range.getEndOffset(),
                                                       HighlighterLayer.SELECTION - 1,
                                                       HighlighterTargetArea.EXACT_RANGE);
  }

  /**
   * Rewrites the modifier list shared by every field in the declaration, keeping the abstractness
   * and state of the given modifier and swapping only the access, so "public static $a" becomes
   * for example "private static $a".
   */
  private void changeFieldListAccess(@NotNull PhpPsiElement fieldsList, @NotNull PhpModifier modifier) {
    // Constant declarations may have no modifier list at all, so they go through a path that can
    // insert one.
    if (PhpPsiUtil.isOfType(fieldsList, PhpElementTypes.CLASS_CONSTANTS)) {
      changeConstantListAccess(fieldsList);
      return;
    }
    PsiElement modifierList = PhpPsiUtil.getChildOfType(fieldsList, PhpElementTypes.MODIFIER_LIST);
    // When no modifier list is found nothing is edited.
    if (modifierList instanceof PhpModifierList) {
      final Project project = fieldsList.getProject();
      PhpModifierList changedModifierList =
        PhpPsiElementFactory.createModifierList(project,
                                                PhpModifier.instance(getTargetAccess(), modifier.getAbstractness(), modifier.getState()));
      if (ReadonlyStatusHandler.ensureFilesWritable(modifierList.getProject(), modifierList.getContainingFile().getVirtualFile())) {
        WriteCommandAction.runWriteCommandAction(fieldsList.getProject(), getFamilyName(), null,
                                                 () -> modifierList.replace(changedModifierList));
      }
    }
  }

  /**
   * Builds a modifier list holding only the target access and then either replaces the existing
   * one or inserts it before the const keyword, so "const A = 1;" gains a leading visibility
   * keyword.
   */
  private void changeConstantListAccess(@NotNull PhpPsiElement constantsList) {
    final Project project = constantsList.getProject();
    final PhpModifierList modifierList = PhpPsiElementFactory
      .createModifierList(project,
                          PhpModifier.instance(getTargetAccess(), PhpModifier.Abstractness.IMPLEMENTED, PhpModifier.State.DYNAMIC));
    // Both lookups happen before the write action, so the write lambda only edits.
    PsiElement modifierListChild = PhpPsiUtil.getChildOfType(constantsList, PhpElementTypes.MODIFIER_LIST);
    final PsiElement firstChild = PhpPsiUtil.getChildOfType(constantsList, PhpTokenTypes.kwCONST);
    if (ReadonlyStatusHandler.ensureFilesWritable(project, constantsList.getContainingFile().getVirtualFile())) {
      WriteCommandAction.runWriteCommandAction(project, getFamilyName(), null, () -> {
        if (modifierListChild != null) {
          modifierListChild.replace(modifierList);
        }
        else if (firstChild != null) {
          constantsList.addBefore(modifierList, firstChild);
        }
      });
    }
  }

  /**
   * A null field means the whole declaration. The modifier of the first field stands for the whole
   * list, so the list must not be empty.
   */
  private void changeAccess(@Nullable Field field,
                            @NotNull final PhpPsiElement fieldsList,
                            @NotNull final Collection<Field> allFieldsInList) {
    final PhpModifier modifier = Objects.requireNonNull(ContainerUtil.getFirstItem(allFieldsInList)).getModifier();
    // A field is split into its own declaration only when it shares the list with other fields;
    // for "public $a, $b;" with $a chosen, $a is removed and a new declaration for $a with the
    // target access is added after the list.
    final Runnable callback = field != null && allFieldsInList.size() > 1 ? () -> changeModifierAccess(field, fieldsList) :
                             () -> changeFieldListAccess(fieldsList, modifier);
    Project project = fieldsList.getProject();
    // Only the fields that will actually change are searched for conflicts.
    if (checkConflicts(project, modifier.getAccess(), field != null ? Collections.singleton(field) : allFieldsInList, callback)) return;
    callback.run();
  }

  /**
   * No search runs unless the current access is weaker than the target; otherwise it returns false
   * and the caller applies the change.
   */
  private boolean checkConflicts(Project project,
                                 Access access,
                                 Collection<Field> fields,
                                 Runnable changeCurrentFieldAccessCallback) {
    if (access.isWeakerThan(getTargetAccess())) {
      final MultiMap<PsiElement, String> conflicts = findConflicts(project, fields);
      if (checkConflicts(project, conflicts, changeCurrentFieldAccessCallback)) return true;
    }
    return false;
  }

  /**
   * Returns true when the caller must stop: a null map means the conflict search was cancelled,
   * and a declined dialog also stops. An empty map returns false.
   */
  private static boolean checkConflicts(@NotNull Project project, MultiMap<PsiElement, String> conflicts, Runnable callback) {
    if (conflicts == null) return true;
    if (!conflicts.isEmpty()) {
      // In tests any conflict throws, with an empty message, so that no dialog is opened.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        throw new CommonRefactoringUtil.RefactoringErrorHintException("");
      }
      final ConflictsDialog conflictsDialog = new ConflictsDialog(project, conflicts, callback);
      if (!conflictsDialog.showAndGet()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The replacement declaration is built outside the write action; inside it the field is removed
   * together with its comma and the copy is inserted as the next sibling of the original list.
   */
  private void changeModifierAccess(@NotNull Field field, @NotNull PhpPsiElement fieldsList) {
    PhpPsiElement changedFieldsList = copyFieldAndChangeAccess(field, field.getName(), getDefaultValueText(field));

    if (ReadonlyStatusHandler.ensureFilesWritable(field.getProject(), fieldsList.getContainingFile().getVirtualFile())) {
      WriteCommandAction.runWriteCommandAction(field.getProject(), getFamilyName(), null, () -> {
        PhpCodeEditUtil.removeStatementWithDelivery(field, PhpTokenTypes.opCOMMA);
        fieldsList.getParent().addAfter(changedFieldsList, fieldsList);
      });
    }
  }

  /**
   * Returns null when the field has no initializer, so the copy is created without one.
   */
  @Nullable
  public static String getDefaultValueText(@NotNull Field field) {
    final PsiElement defaultValue = hasDefaultValue(field) ? field.getDefaultValue() : null;
    return defaultValue != null ? defaultValue.getText() : null;
  }

  private static boolean hasDefaultValue(@NotNull Field field) {
    // Detects an initializer by checking that the token before the last child, skipping
    // whitespace, is "="; for "$a = 5" the last child is 5 and the token before it is "=".
    return PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(field.getLastChild(), true), PhpTokenTypes.opASGN);
  }

  @NotNull
  private PhpPsiElement copyFieldAndChangeAccess(final Field field, final String fieldName, @Nullable final String defaultValueText) {
    PhpModifier changedModifier = PhpModifier.instance(getTargetAccess(), field.getModifier().getAbstractness(), field.getModifier().getState());

    PhpPsiElement element = field.isConstant() ? PhpPsiElementFactory.createClassConstant(field.getProject(), changedModifier.getAccess(),
                                                                                          fieldName, StringUtil.notNullize(defaultValueText)) :
                            PhpPsiElementFactory
                              .createClassField(field.getProject(), changedModifier, fieldName, defaultValueText,
                                                PhpChangeFieldTypeToMatchSuperQuickFix
                                                  .getDeclaredTypeString(field.getProject(), field.getDeclaredType(), field));
    return element;
  }

  /**
   * Runs the search under a cancellable modal progress inside a read action, returning null when
   * the user cancels. Conflicts are keyed by the element that would lose access.
   */
  @Nullable
  private MultiMap<PsiElement, String> findConflicts(Project project, Collection<Field> accessChangeCandidates) {
    final MultiMap<PsiElement, String> conflicts = new MultiMap<PsiElement, String>();
    if (!ProgressManager.getInstance()
      .runProcessWithProgressSynchronously(() -> ReadAction.run(() -> {
                                             for (Field field : accessChangeCandidates) {
                                               PhpClass containingClass = field.getContainingClass();
                                               // Members with no containing class cannot be checked
                                               // and are skipped.
                                               if (containingClass == null) continue;
                                               collectConflictsFromSuperMembers(conflicts, field);
                                               collectConflictsFromReferences(conflicts, field, containingClass);
                                             }
                                           }), RefactoringBundle.message("detecting.possible.conflicts"), true, project)) {
      return null;
    }

    return conflicts;
  }

  /**
   * For each member reference, works out the strictest access its location allows; if that is
   * weaker than the target, the reference would no longer reach the field.
   */
  private void collectConflictsFromReferences(MultiMap<PsiElement, String> conflicts, Field field, final PhpClass containingClass) {
    ReferencesSearch.search(field, field.getUseScope()).forEach(candidate -> {
      if (candidate instanceof MemberReference) {
        Collection<PhpClass> current = PhpAnnotatorVisitor.resolveCurrentScope((MemberReference)candidate, getTargetAccess());
        Access accessFromCurrentPlace =
          PhpAnnotatorVisitor.getStrictestAccessibleInContextReferenceAccess((MemberReference)candidate, containingClass, current);
        if (accessFromCurrentPlace.isWeakerThan(getTargetAccess())) {
          putConflict(conflicts, field, candidate.getElement(), ContainerUtil.getFirstItem(current));
        }
      }
      // Returning true keeps the search going over every reference.
      return true;
    });
  }

  /**
   * Walks the super fields and stops at the first one whose access is weaker than the target,
   * recording it as a conflict against its base class.
   */
  private void collectConflictsFromSuperMembers(MultiMap<PsiElement, String> conflicts, Field field) {
    PhpClassHierarchyUtils.processSuperFields(field, (superMember, subClass, baseClass) -> {
      final Field baseField = (Field)superMember;
      if (baseField.getModifier().getAccess().isWeakerThan(getTargetAccess())) {
        putConflict(conflicts, field, baseField, baseClass);
        return false;
      }
      return true;
    });
  }

  /**
   * Messages name the class seen from the usage, or its file when there is none; one usage may
   * collect several messages.
   */
  private void putConflict(MultiMap<PsiElement, String> conflicts, Field field, PsiElement usage, @Nullable PhpClass current) {
    String currentName = current != null ? current.getName() : usage.getContainingFile().getName();
    String conflictMessage = PhpBundle.message("change.signature.visibility.not.accessible",
                                               RefactoringUIUtil.getDescription(field, true),
                                               getTargetAccess(),
                                               currentName);
    conflicts.putValue(usage, conflictMessage);
  }

  /**
   * Returns the declared return type text, or null when none is declared, and passes it on
   * unchanged.
   */
  @Nullable
  private static String getReturnType(@NotNull Function function) {
    PsiElement returnType = function.getTypeDeclaration();
    return returnType != null ? returnType.getText() : null;
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    PhpClassMember targetElement = getTargetElement(element);
    return isAvailable(targetElement);
  }

  /**
   * Available only for members of a class that is not an interface. Constants also need the
   * project language level to support constant visibility. The explicit access must differ from
   * the target, and a member without a visibility keyword has null access, so any target is
   * offered for it.
   */
  @Contract("null->false")
  private boolean isAvailable(@Nullable PhpClassMember targetElement) {
    PhpClass containingClass = targetElement != null ? targetElement.getContainingClass() : null;
    if (containingClass == null || containingClass.isInterface()) {
      return false;
    }
    if (!PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY.isSupported(targetElement.getProject()) &&
        targetElement instanceof Field && ((Field)targetElement).isConstant()) {
      return false;
    }
    return getAccess(targetElement) != getTargetAccess();
  }

  /**
   * For methods the modifier list is a child of the method, for fields it belongs to the parent
   * declaration. Returns null when there is no explicit visibility keyword, even though the
   * member's modifier still reports an access.
   */
  @Nullable
  private static Access getAccess(PhpClassMember targetElement) {
    PhpModifierList modifierList =
      PhpPsiUtil.getChildByCondition(targetElement instanceof Method ? targetElement : targetElement.getParent(),
                                     PhpModifierList.INSTANCEOF);
    return (modifierList != null && PhpPsiUtil.getChildOfType(modifierList, PhpTokenTypes.tsVISIBILITY_MODIFIERS) != null)
           ? targetElement.getModifier().getAccess() : null;
  }


  /**
   * A caret on a modifier keyword is treated as being on the member that owns it. PHPDoc method
   * and property tags are never targets.
   */
  @Nullable
  private static PhpClassMember getTargetElement(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (parent instanceof PhpModifierList) {
      parent = parent.getParent();
    }
    if (parent instanceof PhpDocMethod || parent instanceof PhpDocProperty) {
      return null;
    }

    if (parent instanceof PhpClassFieldsList) {
      // A declaration resolves only when it holds exactly one field; with several, the caret must
      // sit on a field itself.
      return ContainerUtil.getOnlyItem(((PhpClassFieldsList)parent).getFields());
    }
    else if (!(parent instanceof Method || parent instanceof Field)) {
      return null;
    }
    else {
      return ObjectUtils.tryCast(parent, PhpClassMember.class);
    }
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("make.01", getTargetAccess().toString());
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  /**
   * False because popups, the conflicts dialog and the progress search run first, and each edit
   * opens its own write command.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
