/*
 * Moves a collection of top-level PHP functions into a target class as public static methods and
 * rewrites every reference to them. findUsages gathers references to the functions across the
 * project's all-scope. performMainRefactoring first rewrites matching calls to fully qualified
 * names, then copies each function into the class, searches the target class's file again for
 * references, and rewrites each reference to class-member form. Use statements that import the
 * functions are deleted, the original functions are removed, and the set of files that held usages
 * is passed to optimizeImports.
 */
package com.jetbrains.php.refactoring.move.function;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureUsageProcessor;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;
import com.jetbrains.php.refactoring.makeStatic.PhpMakeStaticProcessor;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveFunctionProcessor extends PhpBaseRefactoringProcessor {
  /**
   * Template for a callable array: the first %s gets the target class FQN and the second the
   * function name, so class \ns\Util and function foo give array('\ns\Util', 'foo').
   */
  private static final String ARRAY = "array('%s', '%s')";

  @NotNull private final Collection<Function> myFunctions;
  private final PhpClass myTargetClass;

  /**
   * targetClass must be non-null, because its project is read before any field is set.
   */
  public PhpMoveFunctionProcessor(@NotNull Collection<Function> functions, PhpClass targetClass) {
    super(targetClass.getProject());
    myFunctions = functions;
    myTargetClass = targetClass;
  }

  @Override
  @NotNull
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    // The descriptor lists no elements and supplies only a header title.
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return PsiElement.EMPTY_ARRAY;
      }

      @Override
      public String getProcessedElementsHeader() {
        return PhpBundle.message("refactoring.move.function.title");
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    return usages(GlobalSearchScope.allScope(myTargetClass.getProject())).toArray(UsageInfo.class);
  }

  @NotNull
  private StreamEx<UsageInfo> usages(SearchScope scope) {
    // Produces one UsageInfo for each reference found to each moved function in the given scope.
    return StreamEx.of(myFunctions)
        .flatMap(f -> ReferencesSearch.search(f, scope).findAll().stream())
      .map(UsageInfo::new);
  }

  @Override
  protected void performMainRefactoring(UsageInfo @NotNull [] usages) {
    moveFunctionsAsMethodsToClass(usages);
  }

  public void moveFunctionsAsMethodsToClass(UsageInfo @NotNull [] usages) {
    // The usages are held in a set so the references found later in the target file can be merged
    // into them.
    final Collection<UsageInfo> usagesCollection = ContainerUtil.newHashSet(usages);
    final Set<PsiFile> affectedFiles = new THashSet<>();

    // Calls are rewritten to fully qualified names before the copy, while these references still
    // resolve to the original functions.
    for (UsageInfo usageInfo : usages) {
      affectedFiles.add(usageInfo.getFile());
      PsiElement usageInfoElement = usageInfo.getElement();
      qualifyFunctionReferencesWithFqn(usageInfoElement);
    }

    for (Function function : myFunctions) {
      copyFunctionToTargetClassAsMethod(function);
    }

    Collection<UsageInfo> possibleReferencesToMovedFunctions = new SmartList<>();

    // The target file now holds the copied bodies, which may call other moved functions, so it is
    // searched again for references that still point at the originals.
    usages(new LocalSearchScope(myTargetClass.getContainingFile()))
      .forEach(possibleReferencesToMovedFunctions::add);

    usagesCollection.addAll(possibleReferencesToMovedFunctions);

    // Each function's references are rewritten before the function is removed, because
    // isReferenceToFunction needs the original function to test against.
    for (Function function : myFunctions) {
      replaceUsagesWithMethodReference(usagesCollection, function);
      PhpMoveClassMemberBase.removeFunctionWithPhpDoc(function);
    }

    optimizeImports(affectedFiles);
  }

  private void qualifyFunctionReferencesWithFqn(PsiElement usageInfoElement) {
    if (usageInfoElement instanceof FunctionReference) {
      FunctionReference functionReference = (FunctionReference)usageInfoElement;
      PsiElement function = functionReference.resolve();
      if (function instanceof Function) {
        // References inside a use statement are left alone here; replaceUsagesWithMethodReference
        // deletes those statements later.
        PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(functionReference, PhpUse.INSTANCEOF);
        // Only calls that resolve to one of the moved functions and have a known FQN are
        // qualified.
        if (use == null && myFunctions.contains(function) && functionReference.getFQN() != null) {
          FunctionReference newFunctionReference = createFunctionCall(myProject, functionReference.getFQN(), functionReference, true);
          if (newFunctionReference != null) {
            functionReference.replace(newFunctionReference);
          }
        }
      }
    }
  }

  private void copyFunctionToTargetClassAsMethod(Function function) {
    // Class references are imported while the original function still exists. The copy is then
    // swapped for a static version and made public.
    Method method = PhpMoveClassMemberBase.PhpMoveClassMember.copyAsMethodToTargetClass(function, null, null, myTargetClass, Collections.emptyList());
    importClassReferences(function, method);
    // replace returns the element now in the tree, so the variable is reassigned and the
    // visibility change applies to the inserted method.
    method = (Method)method.replace(PhpMakeStaticProcessor.makeStaticMethod(myProject, method));

    PhpChangeSignatureUsageProcessor.updateMethodVisibility(method, PhpModifier.Access.PUBLIC.toString());
  }

  /**
   * Collects the class references used in the original function and imports them into the target
   * class's use scope for the copied method. If no such scope is found, nothing is imported.
   */
  private void importClassReferences(Function movedFunction, Method copiedMethod) {
    PhpClassReferenceResolver referenceResolver = new PhpClassReferenceResolver();
    referenceResolver.processElement(movedFunction);

    PhpPsiElement operator = PhpCodeInsightUtil.findScopeForUseOperator(myTargetClass);
    if (operator != null) {
      referenceResolver.importReferences(operator, Collections.singletonList(copiedMethod));
    }
  }

  private void replaceUsagesWithMethodReference(@NotNull Collection<UsageInfo> usages, Function function) {
    String functionName = function.getName();
    Collection<PhpUse> usesToDelete = new SmartList<>();
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      if (isReferenceToFunction(element, function)) {
        // A reference inside a use statement is collected rather than rewritten. All collected
        // statements are deleted only after the loop has finished.
        PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(element, PhpUse.INSTANCEOF);
        if (use != null) {
          usesToDelete.add(use);
        }
        else {
          // Imports the target class where the usage is and returns the name to write there. That
          // name can be "self", which is checked below.
          String className = PhpMoveMemberProcessor.importClassAndGetName((PhpPsiElement)element, Collections.emptyList(), myTargetClass.getFQN());
          if (element instanceof PhpDocRef) {
            PsiElement identifier = PhpPsiUtil.getChildOfType(element, PhpDocTokenTypes.DOC_IDENTIFIER);
            if (identifier != null) {
              // A doc reference cannot use "self". For target class Util and function foo, "self"
              // becomes "Util::foo".
              String functionReferenceName = (className.equals("self") ? myTargetClass.getName() : className) + "::" + functionName;
              // The doc text is replaced up to the end of the identifier token.
              PhpMoveMemberProcessor.replaceDocReferenceToOffset(myProject, (PhpDocRef)element, functionReferenceName,
                                          identifier.getStartOffsetInParent() + identifier.getTextLength());
            }
          }
          else if (element instanceof FunctionReference) {
            // The false flag builds a method reference. For example, \ns\foo($x) becomes
            // Util::foo($x).
            FunctionReference newFunctionReference = createFunctionCall(myProject, className + "::" + functionName, (FunctionReference)element, false);
            if (newFunctionReference != null) {
              element.replace(newFunctionReference);
            }
          }
          else if (element instanceof StringLiteralExpression) {
            // A string callback such as 'foo' becomes an array callback naming the target class
            // and the function.
            refactorCallbackReference(function, (StringLiteralExpression)element);
          }
        }
      }
    }

    usesToDelete.forEach(PhpCodeEditUtil::deleteUse);
  }

  private void refactorCallbackReference(Function function, StringLiteralExpression callbackReference) {
    callbackReference
      .replace(PhpPsiElementFactory.createPhpPsiFromText(myProject, ArrayCreationExpression.class,
                                                         String.format(ARRAY, myTargetClass.getFQN(), function.getName())));
  }

  private static boolean isReferenceToFunction(PsiElement element, Function function) {
    // Doc references and string literals carry their references through getReferences, so the
    // element matches if any of them points at the function.
    if (element instanceof PhpDocRef || element instanceof StringLiteralExpression) {
      return ContainerUtil.exists(element.getReferences(), reference -> reference.isReferenceTo(function));
    }
    return element instanceof PhpReference && ((PhpReference)element).isReferenceTo(function);
  }

  @Nullable
  public static FunctionReference createFunctionCall(@NotNull Project project,
                                                     @NotNull String replacingIdentifierText,
                                                     @NotNull FunctionReference functionCall,
                                                     boolean createFunctionCall) {
    // Without a name node the call cannot be rebuilt, and callers skip a null result.
    ASTNode nameNode = functionCall.getNameNode();
    if (nameNode == null) {
      return null;
    }

    // The text after the name is kept as it was. For call text foo($a) starting at offset 100, the
    // name ends at 103, so the suffix is substring(3) = "($a)", and replacing text Util::foo gives
    // Util::foo($a).
    int endOffset = nameNode.getTextRange().getEndOffset();
    String newReferenceText = replacingIdentifierText
                              + functionCall.getText().substring(endOffset - functionCall.getTextRange().getStartOffset());

    // The flag chooses the factory: true parses a plain function call (used for FQN qualification)
    // and false parses a method reference (used for the Class::name form).
    if (createFunctionCall) {
      return PhpPsiElementFactory.createFunctionReference(project, newReferenceText);
    }
    else {
      return PhpPsiElementFactory.createMethodReference(project, newReferenceText);
    }
  }

  @Override
  protected boolean forceOptimizeImports() {
    return true;
  }

  @Override
  @NotNull
  protected String getCommandName() {
    return PhpMoveFunctionDelegate.getRefactoringNameText();
  }
}
