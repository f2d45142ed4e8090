/*
 * Offers PHP keyword completions through many small providers, each bound in the constructor to
 * one or more PSI patterns and each inspecting the caret's ancestors and siblings to decide which
 * keywords fit there. fillCompletionVariants drops completion right after a number literal, then
 * wraps the result set with PHP sorting and lets the base class run every provider whose pattern
 * matches. Several providers call stopHere, which ends the run for providers registered after them
 * and for later contributors. beforeCompletion can append a semicolon to the dummy identifier so
 * that the reparsed copy ends a statement before a namespace separator. Lookup items are built by
 * the e and k factories, which take keyword text from token names and attach bold styling and an
 * insert handler.
 */
package com.jetbrains.php.completion;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.completion.insert.PhpKeywordInsertHandler;
import com.jetbrains.php.completion.insert.PhpReturnKeywordInsertHandler;
import com.jetbrains.php.completion.insert.PhpSymbolInsertHandler;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.elementType;
import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.or;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.*;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.*;

/**
 * Being DumbAware, these providers also run while indexes are being built. All registrations
 * happen in the constructor, so the set of recognised spots is fixed per instance.
 */
public class PhpKeywordsCompletionContributor extends CompletionContributor implements DumbAware {

  /**
   * Matches a leaf whose parent is a ClassReference inside a type declaration that follows a
   * modifier list, such as the type slot in "private Foo $x". It is public and is also reused
   * below for the class-level provider.
   */
  public static final ElementPattern<PsiElement> IN_FIELD_TYPE = psiElement()
    .withParent(psiElement(ClassReference.class)
                  .withParent(psiElement(PhpTypeDeclaration.class)
                                .afterSibling(psiElement(PhpModifierList.class))));

  /**
   * Matches when the leaf just before the caret is a number token. Passing alwaysFalse as the skip
   * pattern means no leaf is skipped, so "12|" matches while "12 |" does not, because the
   * whitespace leaf breaks the match.
   */
  private static final ElementPattern<PsiElement> AFTER_NUMBER_LITERAL = psiElement()
    .afterLeafSkipping(StandardPatterns.alwaysFalse(), psiElement().withElementType(elementType().oneOf(PhpTokenTypes.tsNUMBERS.getTypes())));

  /**
   * getString strips this from a token's toString text, so a token printing as "if keyword" yields
   * the lookup string "if".
   */
  private static final String KEYWORD_SUFFIX = " keyword";

  /**
   * The trait use provider checks for these to tell whether an as or insteadof clause has already
   * been written.
   */
  private static final TokenSet AS_INSTEADOF = TokenSet.create(kwAS, kwINSTEADOF);

  /**
   * Package-visible pair that is offered after "use" to switch the statement to a const or
   * function import. The namespace provider also uses it to check that neither has been typed yet.
   */
  static final TokenSet CONST_FUNCTION = TokenSet.create(kwCONST, kwFUNCTION);

  /**
   * This and the next two strings are whole lookup items rather than token names, so
   * isReturnCompletionItem compares against them literally.
   */
  private static final String RETURN_TRUE_ITEM = "return true";

  private static final String RETURN_FALSE_ITEM = "return false";

  private static final String RETURN_NULL_ITEM = "return null";

  /**
   * Returned by getSupportedDeclareDirectives when the language level has scalar type hints. It is
   * immutable, so callers share it without being able to change it.
   */
  public static final List<String> ALL_DIRECTIVES = ContainerUtil.immutableList("ticks", "encoding", "strict_types");

  /**
   * This fixed-size list leaves out strict_types and is returned for language levels without
   * scalar type hints.
   */
  private static final List<String> DIRECTIVES_WITHOUT_SCALARS = Arrays.asList("ticks", "encoding");

  @NotNull
  private static List<LookupElementBuilder> getStatementKeywords(@NotNull Project project) {
    List<LookupElementBuilder> keywords = new ArrayList<>(Arrays.asList(
      k(kwIF),
      k(kwSWITCH),
      k(kwWHILE),
      k(kwFOR),
      k(kwFOREACH),
      e(kwDECLARE, ParenthesesInsertHandler.WITH_PARAMETERS),
      e(kwDO, null),
      e(kwRETURN, PhpReturnKeywordInsertHandler.getInstance()),
      e(kwTRY, PhpGroupStatementBodyInsertHandler.TRY_INSTANCE),
      e(kwFUNCTION, null),
      e(kwTHROW),
      e(kwCONST),
      e(kwCLASS),
      e(kwINTERFACE),
      e(kwTRAIT),
      e(kwGOTO),
      e(kwGLOBAL),
      e(kwABSTRACT),
      e(kwFINAL),
      e(kwECHO)
    ));

    // fn is added only when the project's language level supports arrow functions. Otherwise the
    // list holds just the fixed entries.
    if (PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(project)) {
      keywords.add(k(kwFN));
    }

    return keywords;
  }

  @NotNull
  private static List<LookupElementBuilder> getExpressionKeywords(@NotNull Project project) {
    List<LookupElementBuilder> keywords = new ArrayList<>(Arrays.asList(
      e(kwCLONE),
      e(kwNEW),
      e(kwINCLUDE),
      e(kwINCLUDE_ONCE),
      e(kwREQUIRE),
      e(kwREQUIRE_ONCE),
      e(kwPRINT)
    ));
    if (PhpLanguageFeature.MATCH_EXPRESSION.isSupported(project)) {
      keywords.add(k(kwMATCH));
    }
    return keywords;
  }

  @NotNull
  private static List<LookupElementBuilder> getClassKeywords() {
    return Arrays.asList(
      e(kwABSTRACT), e(kwFINAL), e(kwPRIVATE), e(kwPROTECTED), e(kwUSE), e(kwVAR)
    );
  }

  @NotNull
  private static List<LookupElementBuilder> getInterfaceKeywords() {
    return Arrays.asList(
      e(kwFUNCTION), e(kwPUBLIC), e(kwSTATIC)
    );
  }

  /**
   * Registration order matters: the base contributor runs matching providers in the order
   * registered and stops once the result set is stopped. The class declaration provider comes
   * first, so its stopHere in a class header keeps every later provider quiet. Providers
   * registered at several withSuperParent depths fire however many wrapper nodes lie between the
   * leaf and the statement they look for.
   */
  public PhpKeywordsCompletionContributor() {

    // One instance covers three spots: a leaf directly under a class, or two levels below
    // something that follows a class or any statement. The last two reach an anonymous class found
    // through getPhpClass.
    PhpClassDeclarationCompletionProvider classDeclarationCompletionProvider = new PhpClassDeclarationCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withParent(psiElement(PhpClass.class)),
           classDeclarationCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(PhpClass.class))),
           classDeclarationCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(Statement.class))),
           classDeclarationCompletionProvider);

    // The statement holding the caret must directly follow a try statement, which the provider
    // then reads as its previous sibling.
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(Try.class))),
           new PhpCatchFinallyCompletionProvider());
    // One instance serves six patterns: call arguments, assignments, return and yield values, and
    // statements that follow a function or any statement, where a closure header may sit.
    PhpAnonymousFunctionCompletionProvider anonymousFunctionCompletionProvider = new PhpAnonymousFunctionCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, ParameterList.class),
           anonymousFunctionCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, AssignmentExpression.class),
           anonymousFunctionCompletionProvider);

    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, PhpReturn.class),
           anonymousFunctionCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, PhpYield.class),
           anonymousFunctionCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(Function.class))),
           anonymousFunctionCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(Statement.class))),
           anonymousFunctionCompletionProvider);

    // Fires with the leaf directly under a class, or in a field's type slot after modifiers.
    extend(CompletionType.BASIC,
           or(psiElement()
                .withParent(PhpClass.class),
              IN_FIELD_TYPE),
           new PhpClassLevelCompletionProvider());
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, DoWhile.class),
           new PhpDoWhileLevelCompletionProvider());
    // The foreach provider is registered at depths three to five below the foreach so it fires
    // both inside the parenthesised header and in deeper nodes.
    PhpForeachLevelCompletionProvider foreachLevelCompletionProvider = new PhpForeachLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, ForeachStatement.class),
           foreachLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, ForeachStatement.class),
           foreachLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, ForeachStatement.class),
           foreachLevelCompletionProvider);
    // One instance covers loop and if conditions, the statement after a do-while or any statement,
    // and anything inside a case. It offers and, or, xor and instanceof where an operand has just
    // ended.
    PhpLogicalOperatorCompletionProvider logicalOperatorCompletionProvider = new PhpLogicalOperatorCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, For.class),
           logicalOperatorCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, For.class),
           logicalOperatorCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, If.class),
           logicalOperatorCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, ElseIf.class),
           logicalOperatorCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, While.class),
           logicalOperatorCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(DoWhile.class))),
           logicalOperatorCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(Statement.class))),
           logicalOperatorCompletionProvider);
    // inside(true, ...) also accepts the leaf when it is itself the case node, not only when it is
    // a descendant.
    extend(CompletionType.BASIC,
           psiElement().inside(true, psiElement(PhpCase.class)),
           logicalOperatorCompletionProvider);

    // Namespace-level keywords are checked three to six levels below either a namespace or the
    // file, so top-level code outside any namespace is covered too.
    PhpNamespaceLevelCompletionProvider namespaceLevelCompletionProvider = new PhpNamespaceLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, PhpNamespace.class),
           namespaceLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, PhpNamespace.class),
           namespaceLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(6, PhpNamespace.class),
           namespaceLevelCompletionProvider);

    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, PhpFile.class),
           namespaceLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, PhpFile.class),
           namespaceLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(6, PhpFile.class),
           namespaceLevelCompletionProvider);

    // A bare identifier at the caret is parsed as a constant reference, so this is the main entry
    // point for statement and expression keywords.
    extend(CompletionType.BASIC,
           psiElement().withParent(ConstantReference.class),
           new PhpBasicKeywordsCompletionProvider());

    // Two levels under a new expression, so "new |" can complete to an anonymous class.
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, NewExpression.class),
           new PhpAnonymousClassCompletionProvider());

    extend(CompletionType.BASIC,
           psiElement().withParent(PhpTraitUseRule.class),
           new PhpUseClauseCompletionProvider());

    // Registered on the statement after an if and at depths three to six inside one, covering both
    // "} else" and the alternative colon syntax.
    PhpIfLevelCompletionProvider ifLevelCompletionProvider = new PhpIfLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, psiElement().afterSibling(psiElement(If.class))),
           ifLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, If.class),
           ifLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, If.class),
           ifLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, If.class),
           ifLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(6, If.class),
           ifLevelCompletionProvider);

    // Depth one is the switch itself; depths four to six reach case bodies.
    PhpSwitchLevelCompletionProvider switchLevelCompletionProvider = new PhpSwitchLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withParent(PhpSwitch.class),
           switchLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, PhpSwitch.class),
           switchLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, PhpSwitch.class),
           switchLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(6, PhpSwitch.class),
           switchLevelCompletionProvider);

    PhpWhileLevelCompletionProvider whileLevelCompletionProvider = new PhpWhileLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, While.class),
           whileLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, While.class),
           whileLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, While.class),
           whileLevelCompletionProvider);

    PhpForLevelCompletionProvider forLevelCompletionProvider = new PhpForLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, For.class),
           forLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, For.class),
           forLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, For.class),
           forLevelCompletionProvider);

    // Depths two to five cover both the directive inside the parentheses and the body of a
    // colon-form declare.
    PhpDeclareLevelCompletionProvider declareLevelCompletionProvider = new PhpDeclareLevelCompletionProvider();
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, Declare.class),
           declareLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(3, Declare.class),
           declareLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(4, Declare.class),
           declareLevelCompletionProvider);
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(5, Declare.class),
           declareLevelCompletionProvider);

    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, PhpMatchArm.class),
           new PhpMatchExpressionLevelCompletionProvider());

    // Fires in a parameter's type slot, where constructor promotion modifiers can be written.
    extend(CompletionType.BASIC,
           psiElement().withSuperParent(2, PhpParameterType.class),
           new PhpPromotedFieldParametersKeyword());
  }

  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    PsiFile file = context.getFile();
    PsiElement currentElement = file.findElementAt(context.getStartOffset());
    if (currentElement instanceof PsiWhiteSpace) {
      PsiElement nextElement = file.findElementAt(currentElement.getTextRange().getEndOffset());
      if (isOfType(nextElement, PhpTokenTypes.NAMESPACE_RESOLUTION)) {
        if (currentElement.getText().contains("\n")) {
          context.setDummyIdentifier(context.getDummyIdentifier() + ";");
        }
      }
    }
  }

  @Override
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull final CompletionResultSet result) {
    // Stopping here also keeps every other contributor from offering items while a number is being
    // typed.
    if (AFTER_NUMBER_LITERAL.accepts(parameters.getOriginalPosition())) {
      result.stopHere();
      return;
    }
    // The sorting wrapper is passed down, so every provider's items are ordered by PHP sorting.
    super.fillCompletionVariants(parameters, PhpCompletionSorting.addPhpSorting(parameters, result));
  }

  /**
   * Compares literally against plain "return" and the three prebuilt return items.
   */
  public static boolean isReturnCompletionItem(@NotNull String object) {
    return object.equals("return") || object.equals(RETURN_TRUE_ITEM) || object.equals(RETURN_FALSE_ITEM) || object.equals(RETURN_NULL_ITEM);
  }


  /**
   * Offers keywords that may follow an existing member modifier list, leaving out modifiers
   * already present. It returns with nothing if no enclosing class is found or the list contains
   * var. Tracing "public |" in a plain class: function and static are added, visibility is skipped
   * because public exists, abstract and final are added, and const is added when class constant
   * visibility is supported, since public is present and static, abstract and final are not.
   */
  private static void addKeywordsModifierListAware(@NotNull CompletionResultSet result, @Nullable PhpModifierList modifierList) {
    PhpClass clazz = (PhpClass)getParentByCondition(modifierList, PhpClass.INSTANCEOF);
    if (clazz == null) {
      return;
    }
    if (getChildOfType(modifierList, kwVAR) != null) {
      return;
    }
    result.addElement(e(kwFUNCTION));
    if (!modifierList.hasStatic()) {
      result.addElement(e(kwSTATIC));
    }
    // With no visibility yet, public is offered. protected and private are offered only outside
    // interfaces.
    if (!modifierList.hasPublic() && !modifierList.hasProtected() && !modifierList.hasPrivate()) {
      result.addElement(e(kwPUBLIC));
      if (!clazz.isInterface()) {
        result.addAllElements(Arrays.asList(e(kwPROTECTED), e(kwPRIVATE)));
      }
    }
    if (!clazz.isInterface() && !modifierList.hasAbstract() && !modifierList.hasFinal()) {
      result.addAllElements(Arrays.asList(e(kwABSTRACT), e(kwFINAL)));
    }
    // const needs language support and is never offered in traits or after static, abstract or
    // final. It also needs an explicit visibility: public anywhere, or protected or private
    // outside interfaces.
    if (PhpLanguageFeature.CLASS_CONSTANT_VISIBILITY.isSupported(modifierList.getProject()) && !clazz.isTrait() &&
        !modifierList.hasStatic() && !modifierList.hasAbstract() && !modifierList.hasFinal() &&
        (modifierList.hasPublic() || (!clazz.isInterface() && (modifierList.hasProtected() || modifierList.hasPrivate())))) {
      result.addElement(e(kwCONST));
    }
  }

  /**
   * Offers extends and implements in a class header, including an anonymous class header after
   * new. It stops the run even when nothing was added, so no other keywords appear in a header.
   */
  private static class PhpClassDeclarationCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      // String contents never receive keywords.
      if (parent instanceof StringLiteralExpression) {
        return;
      }
      PsiElement grandParent = parent.getParent();
      // The class is either the caret's parent or, when the caret sits in the statement after a
      // class, the class getPhpClass finds before that statement.
      PhpClass phpClass = (parent instanceof PhpClass) ? (PhpClass)parent : getPhpClass(grandParent);
      // A class found through the preceding statement that already ends with a closing brace is
      // complete, so the caret lies after it and is not in its header.
      if (phpClass == null || (parent instanceof PhpClass ? false : isOfType(phpClass.getLastChild(), chRBRACE))) {
        return;
      }
      PsiElement nextBrace = PhpPsiUtil.findNextSiblingOfAnyType(position, chLBRACE, chRBRACE);
      PsiElement prevBrace = PhpPsiUtil.findPrevSiblingOfAnyType(position, chLBRACE, chRBRACE);
      // Directly inside a class, the next brace is the class's opening brace only while the caret
      // is in the header. Otherwise the caret is in or after the body, and it returns if any brace
      // surrounds it. A class with no braces yet leaves both lookups null and continues.
      if (parent instanceof PhpClass && nextBrace != getChildOfType(phpClass, chLBRACE)) {
        if (nextBrace != null || prevBrace != null) {
          return;
        }
      }
      // Right after class, interface, trait, final or abstract a name is expected, so nothing is
      // offered. The exception is "new class |", where the grandparent is a NewExpression and an
      // anonymous class can still take extends or implements.
      PsiElement sibling = getPrevSibling(position, PSI_WHITE_SPACE_INSTANCEOF, PSI_ERROR_ELEMENT_INSTANCEOF);
      if (isOfType(sibling, kwFINAL, kwABSTRACT,
                   kwCLASS, kwINTERFACE, kwTRAIT) && !(grandParent instanceof NewExpression)) {
        return;
      }
      // Traits take neither clause, so only the stop applies.
      if (!phpClass.isTrait()) {
        ImplementsList implementsList = phpClass.getImplementsList();
        ExtendsList extendsList = phpClass.getExtendsList();
        // implements is offered when absent and the class is not an interface, unless the caret
        // sits directly before an existing extends list. implements cannot go ahead of extends.
        if (!isOfType(implementsList.getFirstChild(), kwIMPLEMENTS)) {
          if (!phpClass.isInterface() && (!isOfType(extendsList.getFirstChild(), kwEXTENDS) ||
                                                      getNextSiblingIgnoreWhitespace(position, true) != extendsList)) {
            result.addElement(e(kwIMPLEMENTS));
          }
        }
        // The extends list node exists even when empty. extends is offered only when it has no
        // keyword yet and is the next non-whitespace sibling, so the caret is before any
        // implements clause.
        if (!isOfType(extendsList.getFirstChild(), kwEXTENDS) &&
            getNextSiblingIgnoreWhitespace(position, true) == extendsList) {
          result.addElement(e(kwEXTENDS));
        }
      }
      result.stopHere();
    }

    @Nullable
    private static PhpClass getPhpClass(@NotNull PsiElement statement) {
      if (!(statement instanceof Statement)) {
        return null;
      }
      PhpPsiElement sibling = ((Statement)statement).getPrevPsiSibling();
      if (sibling instanceof PhpClass) {
        return (PhpClass)sibling;
      }
      if (sibling instanceof Statement) {
        PsiElement child = sibling.getFirstChild();
        if (child instanceof AssignmentExpression) {
          child = ((AssignmentExpression)child).getValue();
        }
        // For a throw statement the first child is the keyword token, so the first PSI child is
        // taken instead to reach the new expression.
        if (isOfType(child, kwTHROW)) {
          child = sibling.getFirstPsiChild();
        }
        if (child instanceof NewExpression) {
          PhpPsiElement element = ((NewExpression)child).getFirstPsiChild();
          if (element instanceof PhpClass) {
            return (PhpClass)element;
          }
        }
      }
      return null;
    }
  }

  /**
   * After a try that has no finally block, offers catch and finally. If there are no catch clauses
   * yet, the run is stopped, because a bare try must be followed by one of the two.
   */
  private static class PhpCatchFinallyCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      if (position.getParent() instanceof StringLiteralExpression) {
        return;
      }
      // The caret's statement is two levels up, matching the registration pattern that requires it
      // to follow a try.
      PsiElement parent = position.getParent().getParent();
      if (parent instanceof Statement) {
        Try tryStatement = (Try)((Statement)parent).getPrevPsiSibling();
        if (tryStatement != null && tryStatement.getFinallyBlock() == null) {
          result.addAllElements(Arrays.asList(k(kwCATCH),
                                              e(kwFINALLY, PhpGroupStatementBodyInsertHandler.FINALLY_INSTANCE)));
          if (tryStatement.getCatchClauses().length == 0) {
            result.stopHere();
          }
        }
      }
    }
  }

  /**
   * Handles three spots. First, an identifier that is the whole constant reference in an argument,
   * return or yield gets function and, if supported, fn. Second, the first token of an
   * assignment's value that is not a heredoc gets the same pair. Third, the statement after a
   * closure with no body yet gets use when the closure has no use list, and the run is stopped.
   */
  private static class PhpAnonymousFunctionCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      PsiElement grandParent = parent.getParent();
      if ((grandParent instanceof ParameterList || grandParent instanceof PhpReturn ||
           grandParent instanceof PhpYield) && parent instanceof ConstantReference && parent.getFirstChild() == position) {
        result.addElement(k(kwFUNCTION));
        if (PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(position.getProject())) {
          result.addElement(k(kwFN));
        }
      }
      else if (grandParent instanceof AssignmentExpression) {
        PhpPsiElement value = ((AssignmentExpression)grandParent).getValue();
        if (value != null && value.getFirstChild() == position &&
            !isOfType(value, PhpElementTypes.HEREDOC) ) {
          result.addElement(k(kwFUNCTION));
          if (PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(position.getProject())) {
            result.addElement(k(kwFN));
          }
        }
      }
      else if (grandParent instanceof Statement) {
        Function function = getFunction((Statement)grandParent);
        // Arrow functions and closures whose body has already been written are skipped, since use
        // can only come between the parameter list and the body.
        if (function != null && function.isClosure() && !FunctionImpl.isShortArrowFunction(function) &&
            !(function.getLastChild() instanceof GroupStatement)) {
          if (getChildByCondition(function, PhpUseList.INSTANCEOF) == null) {
            result.addElement(k(kwUSE));
          }
          result.stopHere();
        }
      }
    }


    @Nullable
    private static Function getFunction(@NotNull Statement statement) {
      PsiElement sibling = statement.getPrevPsiSibling();
      if (sibling instanceof Function) {
        return (Function)sibling;
      }
      if (sibling instanceof Statement) {
        PsiElement expression = getChildByCondition(sibling, PhpExpression.INSTANCEOF);
        if (expression instanceof AssignmentExpression) {
          expression = ((AssignmentExpression)expression).getValue();
        }
        if (expression instanceof FunctionReference) {
          PsiElement[] parameters = ((FunctionReference)expression).getParameters();
          // ArrayUtil.getLastElement returns null for an empty argument array, and isOfType then
          // fails, so calls without arguments keep the call expression.
          PsiElement lastParameter = (PsiElement)ArrayUtil.getLastElement(parameters);
          if (isOfType(lastParameter, PhpElementTypes.CLOSURE)) {
            expression = lastParameter;
          }
        }
        if (expression instanceof PhpExpression) {
          PsiElement child = expression.getFirstChild();
          if (child instanceof Function) {
            return (Function)child;
          }
        }
      }
      return null;
    }
  }

  /**
   * Covers the leaf directly in a class node and the field type slot matched by IN_FIELD_TYPE.
   */
  private static class PhpClassLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      if (parent instanceof PhpClass) {
        PhpClass phpClass = (PhpClass)parent;
        boolean notInterface = !phpClass.isInterface();
        boolean notTrait = !phpClass.isTrait();
        // A non-interface, non-trait class node with no class keyword child gets only class, and
        // the run is stopped.
        if (notInterface && notTrait && getChildOfType(phpClass, kwCLASS) == null) {
          result.addElement(e(kwCLASS));
          result.stopHere();
        }
        else {
          // Inside the body, a preceding modifier list gets the modifier-aware keywords. Otherwise
          // member-start keywords are offered unless the previous sibling is a field declaration
          // not yet ended by a semicolon. const is withheld in traits.
          if (isInsideBraces(position)) {
            PsiElement sibling = getPrevSibling(position, PSI_WHITE_SPACE_INSTANCEOF, PSI_ERROR_ELEMENT_INSTANCEOF);
            if (sibling instanceof PhpModifierList) {
              addKeywordsModifierListAware(result, (PhpModifierList)sibling);
            }
            else if (!isOfType(sibling, PhpElementTypes.CLASS_FIELDS) ||
                     isOfType(sibling.getLastChild(), opSEMICOLON)) {
              result.addAllElements(getInterfaceKeywords());
              if (notInterface) {
                result.addAllElements(getClassKeywords());
              }
              if (notTrait) {
                result.addElement(e(kwCONST));
              }
            }
          }
        }
      }
      else if ((parent instanceof ClassReference)
               && !PhpCompletionContributor.isNamespace(position.getPrevSibling())
               && getPrevSiblingByCondition(parent, element -> isOfType(element, opQUEST)) == null) {
        // The modifier list is a sibling of the type declaration rather than of the class
        // reference, so the search starts one level up.
        if (parent.getParent() instanceof PhpTypeDeclaration) {
          parent = parent.getParent();
        }
        addKeywordsModifierListAware(result, (PhpModifierList)getPrevSiblingByCondition(parent, PhpModifierList.INSTANCEOF));
      }
    }
  }

  /**
   * Compares the nearest brace among the previous siblings: "{" means the caret is inside an open
   * body at this level, while "}" or no brace means it is not.
   */
  private static boolean isInsideBraces(PsiElement parent) {
    PsiElement sibling = PhpPsiUtil.findPrevSiblingOfAnyType(parent, chLBRACE, chRBRACE);
    return isOfType(sibling, chLBRACE);
  }

  /**
   * At statement start, a use list not yet ended by a semicolon gets as (if not already there) and
   * the run is stopped. In a block outside a global statement, use is offered. Inside a use import
   * with no namespace prefix, outside any class, const and function are offered while neither is
   * present.
   */
  private static class PhpNamespaceLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      PsiElement grandParent = parent.getParent();
      // The parser may wrap the identifier in a type declaration, so one more level is climbed to
      // reach the statement.
      if (grandParent instanceof PhpTypeDeclaration)
        grandParent = grandParent.getParent();
      if (parent instanceof ConstantReference && grandParent instanceof Statement &&
          grandParent.getFirstChild() == parent && parent.getFirstChild() == position) {
        PhpPsiElement sibling = ((Statement)grandParent).getPrevPsiSibling();
        if (sibling instanceof PhpUseList && !isOfType(sibling.getLastChild(), opSEMICOLON)) {
          if (getChildOfType(sibling, kwAS) == null) {
            result.addElement(e(kwAS));
          }
          result.stopHere();
        }
        else if (grandParent.getParent() instanceof GroupStatement && !PhpCompletionContributor.isGlobal(position)) {
          result.addElement(e(kwUSE));
        }
      }
      else if (parent instanceof ClassReference) {
        if (getChildByCondition(parent, PhpNamespaceReference.INSTANCEOF) == null &&
            grandParent instanceof PhpUse) {
          if (getChildOfType(grandParent.getParent(), CONST_FUNCTION) == null && getParentByCondition(position, PhpClass.INSTANCEOF) == null) {
            addAllElements(result, CONST_FUNCTION);
          }
        }
      }
    }
  }

  /**
   * Inside a do-while that has no while keyword yet, the loop must be closed, so while is the only
   * offer and the run is stopped.
   */
  private static class PhpDoWhileLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent().getParent();
      if (getChildOfType(parent, kwWHILE) == null) {
        result.addElement(e(kwWHILE, null));
        result.stopHere();
      }
    }
  }

  /**
   * Finds the foreach child that contains the caret. Inside the parentheses, away from the array
   * expression, and with no as yet, as is offered and the run is stopped. In a colon-form foreach,
   * endforeach is offered with a semicolon handler.
   */
  private static class PhpForeachLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = getParentByCondition(position, element -> element.getParent() instanceof ForeachStatement);
      if (parent != null) {
        ForeachStatement foreachStatement = (ForeachStatement)parent.getParent();
        if (PhpCompletionContributor.isInsideParentheses(parent) && foreachStatement.getArray() != parent &&
            getChildOfType(foreachStatement, kwAS) == null) {
          result.addElement(e(kwAS));
          result.stopHere();
        }
        else if (getChildOfType(foreachStatement, opCOLON) != null) {
          result.addElement(e(kwENDFOREACH, PhpSymbolInsertHandler.SEMICOLON));
        }
      }
    }
  }

  private static class PhpLogicalOperatorCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // The node whose previous sibling is examined starts as the caret's grandparent. If that is
      // the for itself, the caret's parent is used instead.
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent().getParent();
      if (parent instanceof For) {
        parent = position.getParent();
      }
      // Inside a case before any enclosing switch is reached, the node becomes the lowest ancestor
      // below the case that has a previous sibling, and that sibling is the operand checked next.
      if (getParentByCondition(position, false, PhpCase.INSTANCEOF, PhpSwitch.INSTANCEOF) != null) {
        parent = getParentByCondition(position, false, element -> element.getPrevSibling() != null, PhpCase.INSTANCEOF);
      }
      if (parent == null) return;
      PsiElement prevSibling = getPrevSibling(parent, PSI_WHITE_SPACE_INSTANCEOF, PSI_ERROR_ELEMENT_INSTANCEOF);
      // An unterminated statement qualifies when it is a do-while, or starts with a reference, new
      // expression, logical literal, instanceof, assignment, echo or return. For "$a = $b |" the
      // statement starts with an assignment and has no semicolon, so the operators are offered.
      if (prevSibling instanceof Statement && !isOfType(prevSibling.getLastChild(), opSEMICOLON)) {
        PsiElement cousin = prevSibling.getFirstChild();
        if (prevSibling instanceof DoWhile ||
            cousin instanceof PhpReference ||
            cousin instanceof NewExpression ||
            isOfType(cousin, PhpElementTypes.LITERAL_LOGICAL_EXPRESSION,
                     PhpElementTypes.INSTANCEOF_EXPRESSION, PhpElementTypes.ASSIGNMENT_EXPRESSION,
                     kwECHO, kwRETURN)) {
          addKeywords(parameters, result);
        }
      }
      else if (prevSibling instanceof PhpExpression) {
        PsiElement grandParent = parent.getParent();
        boolean isInParenthesisedCondition =
          (grandParent instanceof If || grandParent instanceof ElseIf ||
           grandParent instanceof While || grandParent instanceof For) && PhpCompletionContributor.isInsideParentheses(parent);
        if (isInParenthesisedCondition || grandParent instanceof PhpCase) {
          addKeywords(parameters, result);
        }
      }
    }

    /**
     * Operators are added only when the element before the caret is whitespace, so "$a |" gets
     * them and "$a|" does not. The run is stopped in both cases, so no other keywords are mixed in
     * at an operand boundary.
     */
    private static void addKeywords(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
      PsiElement prev = PhpCompletionContributor.findPrevElement(parameters, result);
      if (prev instanceof PsiWhiteSpace) {
        result.addAllElements(Arrays.asList(e(kwINSTANCEOF), e(opLIT_AND), e(opLIT_OR), e(opLIT_XOR)));
      }
      result.stopHere();
    }
  }

  /**
   * Main provider for identifiers parsed as constant references. After throw only new is offered.
   * Elsewhere the caret must be the first token of its reference and not inside list(), a foreach
   * key or value, a use list, isset or unset, global, break, continue or an attribute.
   */
  private static class PhpBasicKeywordsCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      final PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      PsiElement grandParent = parent.getParent();
      if (parent instanceof PhpThrowExpression) {
        result.addElement(e(kwNEW));
      }
      else if (parent.getFirstChild() == position && !isList(position) &&
               !PhpCompletionContributor.isForeachKeyOrValue(position) && !isUseList(position) &&
               !PhpCompletionContributor.isIssetOrUnset(position) &&
               !PhpCompletionContributor.isGlobal(position) &&
               !(grandParent instanceof PhpBreak) &&
               !(grandParent instanceof PhpContinue) &&
               !PhpCompletionContributor.inAttribute(grandParent)) {
        result.addAllElements(getExpressionKeywords(position.getProject()));
        boolean insideParentheses = PhpCompletionContributor.isInsideParentheses(parent) ||
                                    PhpCompletionContributor.isInsideParentheses(grandParent);
        // Statement keywords need a statement position. They are withheld inside parentheses and
        // where the grandparent is an assignment, return, yield, argument list or constant.
        if (!insideParentheses && !(grandParent instanceof AssignmentExpression) && !(grandParent instanceof PhpReturn) &&
            !(grandParent instanceof PhpYield) && !(grandParent instanceof ParameterList) &&
            !(grandParent instanceof Constant)) {
          result.addAllElements(getStatementKeywords(position.getProject()));
          // declare(strict_types=1); is one whole item. It is offered only when scalar type hints
          // are supported and the annotator accepts the spot as a valid place for that statement.
          if (PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(position.getProject())) {
            if (PhpAnnotatorVisitor.allowedPlaceForStrictTypesDeclareStatement(grandParent)) {
              result.addElement(LookupElementBuilder.create("declare(strict_types=1);"));
            }
          }

          // The nearest enclosing function, with the search stopping at a namespace. Its declared
          // and doc types are merged. For "?bool", filterNull leaves bool, which adds return true
          // and return false, and nullability adds return null.
          Function function = (Function)getParentByCondition(position, true, Function.INSTANCEOF, PhpNamespace.INSTANCEOF);
          if (function != null) {
            PhpType functionType = new PhpType().add(function.getDeclaredType()).add(function.getDocType());
            if (functionType.filterNull().isBoolean()) {
              result.addElement(e(RETURN_TRUE_ITEM, PhpSymbolInsertHandler.SEMICOLON));
              result.addElement(e(RETURN_FALSE_ITEM, PhpSymbolInsertHandler.SEMICOLON));
            }
            if (functionType.isNullable()) {
              result.addElement(e(RETURN_NULL_ITEM, PhpSymbolInsertHandler.SEMICOLON));
            }
          }

          // namespace is offered when the statement sits directly in the block of the file or of
          // an unbraced namespace.
          if (grandParent instanceof Statement && grandParent.getParent() != null) {
            PsiElement ancestor = grandParent.getParent().getParent();
            if (ancestor instanceof PhpFile || ancestor instanceof PhpNamespace && !((PhpNamespace)ancestor).isBraced()) {
              result.addElement(e(kwNAMESPACE));
            }
          }
        }
        // Runs whether or not statement keywords were added; insideParentheses only limits which
        // context items are offered.
        addContextSensitiveKeywords(position, result, insideParentheses);
      }
    }

    /**
     * True when a multi-assignment is met among the ancestors before any block, meaning the caret
     * is inside list() or a destructuring target.
     */
    private static boolean isList(PsiElement position) {
      return getParentByCondition(position, true, MultiassignmentExpression.INSTANCEOF, GroupStatement.INSTANCEOF) != null;
    }

    /**
     * Walks from the caret up to the root. Each time a block is the direct child of a loop or
     * case, continue and break are added unless inside parentheses. A function body adds static
     * (outside parentheses) and yield. A loop inside a function therefore gets all four.
     */
    private static void addContextSensitiveKeywords(@NotNull PsiElement position, @NotNull CompletionResultSet result,
                                                    boolean insideParentheses) {
      PsiElement child = position;
      PsiElement parent = position.getParent();
      while (parent != null) {
        if (child instanceof GroupStatement) {
          if (parent instanceof For || parent instanceof ForeachStatement || parent instanceof While ||
              parent instanceof DoWhile || parent instanceof PhpCase) {
            if (!insideParentheses) {
              result.addElement(e(kwCONTINUE, null));
              result.addElement(e(kwBREAK, null));
            }
          }
          else if (parent instanceof Function) {
            if (!insideParentheses) {
              result.addElement(e(kwSTATIC));
            }
            result.addElement(e(kwYIELD, null));
          }
        }
        child = parent;
        parent = parent.getParent();
      }
    }
  }

  /**
   * True when a use list is met among the ancestors before any block.
   */
  private static boolean isUseList(PsiElement position) {
    return getParentByCondition(position, true, PhpUseList.INSTANCEOF, GroupStatement.INSTANCEOF) != null;
  }

  private static class PhpAnonymousClassCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      PsiElement parent = position.getParent();
      PsiElement sibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parent, true);
      // The caret's parent must directly follow new, and a namespace prefix such as "new Foo\|"
      // disables the offer, because a class name is being typed there.
      if (isOfType(sibling, kwNEW) && !PhpCompletionContributor.isNamespace(position.getPrevSibling())) {
        result.addElement(e(kwCLASS, null));
      }
    }
  }

  private static class PhpUseClauseCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // The parent is the trait use rule itself, according to the registration pattern.
      PsiElement parent = parameters.getPosition().getOriginalElement().getParent();
      // After "as" with no visibility yet, the visibility modifiers are offered with no insert
      // handler. Before any as or insteadof, as is offered, plus insteadof when the rule names a
      // trait method such as "A::foo |".
      if (getChildOfType(parent, kwAS) != null && getChildOfType(parent, PhpTokenTypes.tsVISIBILITY_MODIFIERS) == null) {
        addAllElements(result, PhpTokenTypes.tsVISIBILITY_MODIFIERS, null);
      }
      else if (getChildOfType(parent, AS_INSTEADOF) == null) {
        result.addElement(e(kwAS));
        if (PhpCompletionContributor.getTraitReference((PhpTraitUseRule)parent) != null) {
          result.addElement(e(kwINSTEADOF));
        }
      }
    }
  }

  private static class PhpIfLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      if (position.getParent() instanceof StringLiteralExpression) {
        return;
      }
      // The statement containing the caret drives both branches. Its first-child check keeps
      // offers to the statement's opening word.
      Statement parent = (Statement)getParentByCondition(position, Statement.INSTANCEOF);
      if (parent != null) {
        PhpPsiElement sibling = parent.getPrevPsiSibling();
        boolean positionIsFirstChild = position.getParent().getFirstChild() == position;
        // A statement right after an if that has no else gets else and elseif, as in "} |".
        if (sibling instanceof If && getChildByCondition(sibling, Else.INSTANCEOF) == null && positionIsFirstChild) {
          result.addAllElements(Arrays.asList(e(kwELSE, null), k(kwELSEIF)));
        }
        else {
          // Inside a colon-form if, else (with a colon handler and only if none exists yet),
          // elseif and endif are offered.
          If ifStatement = (If)getParentByCondition(position, If.INSTANCEOF);
          if (ifStatement != null && getChildOfType(ifStatement, opCOLON) != null && positionIsFirstChild) {
            if (getChildByCondition(ifStatement, Else.INSTANCEOF) == null) {
              result.addAllElements(Arrays.asList(e(kwELSE, PhpSymbolInsertHandler.COLON), k(kwELSEIF)));
            }
            result.addElement(e(kwENDIF, PhpSymbolInsertHandler.SEMICOLON));
          }
        }
      }
    }
  }

  private static class PhpSwitchLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      // Inside a switch, default is offered if none exists and endswitch for the colon form. case
      // is offered every time.
      PhpSwitch switchStatement = (PhpSwitch)getParentByCondition(position, PhpSwitch.INSTANCEOF);
      if (switchStatement != null) {
        if (switchStatement.getDefaultCase() == null) {
          result.addElement(e(kwDEFAULT, null));
        }
        if (getChildOfType(switchStatement, opCOLON) != null) {
          result.addElement(e(kwENDSWITCH, PhpSymbolInsertHandler.SEMICOLON));
        }
        result.addElement(e(kwCASE));
      }
    }
  }

  private static class PhpMatchExpressionLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      // default is offered only while the match has no default arm, the current arm has a single
      // condition (the word being typed), and no "=>" precedes it.
      PhpMatchExpression matchExpression = (PhpMatchExpression)getParentByCondition(position, PhpMatchExpression.class::isInstance);
      if (matchExpression != null && matchExpression.getDefaultMatchArm() == null) {
        PhpMatchArm currentArm = (PhpMatchArm)getParentByCondition(position, PhpMatchArm.class::isInstance);
        if (currentArm != null && currentArm.getConditions().size() == 1 &&
            getPrevSiblingByCondition(position.getParent(), element -> isOfType(element, opHASH_ARRAY)) == null) {
          result.addElement(e(kwDEFAULT, null));
        }
      }
    }
  }

  private static class PhpWhileLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      While whileStatement = (While)getParentByCondition(position, While.INSTANCEOF);
      // endwhile is offered only for the colon form, detected by a colon child of the while.
      if (whileStatement != null && getChildOfType(whileStatement, opCOLON) != null) {
        result.addElement(e(kwENDWHILE, PhpSymbolInsertHandler.SEMICOLON));
      }
    }
  }

  private static class PhpForLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      For forStatement = (For)getParentByCondition(position, For.INSTANCEOF);
      // endfor is offered only for the colon form, detected by a colon child of the for.
      if (forStatement != null && getChildOfType(forStatement, opCOLON) != null) {
        result.addElement(e(kwENDFOR, PhpSymbolInsertHandler.SEMICOLON));
      }
    }
  }

  private static class PhpPromotedFieldParametersKeyword extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Uses the copy's position rather than the original element, so the parameter and function
      // are looked up in the completion copy.
      PsiElement position = parameters.getPosition();
      if (PhpLanguageFeature.PROPERTY_PROMOTION.isSupported(position.getProject())) {
        Parameter parameter = (Parameter)PhpPsiUtil.getParentByCondition(position, false, Parameter.class::isInstance);
        // Inside a constructor parameter that is not yet a promoted field, the three visibility
        // modifiers are offered, provided the language level supports property promotion.
        if (parameter != null && !parameter.isPromotedField()) {
          Function function = (Function)PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
          if (function instanceof Method && ((Method)function).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
            result.addElement(e(kwPRIVATE));
            result.addElement(e(kwPROTECTED));
            result.addElement(e(kwPUBLIC));
          }
        }
      }
    }
  }

  private static class PhpDeclareLevelCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition().getOriginalElement();
      // Inside a declare directive, the supported directive names are offered. The insert handler
      // follows the code style setting for spaces around "=", and the method returns before the
      // enddeclare check.
      if (isOfType(position.getParent(), PhpElementTypes.DECLARE_DIRECTIVE)) {
        Project project = position.getProject();
        PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(parameters.getOriginalFile(), PhpCodeStyleSettings.class);
        PhpSymbolInsertHandler insertHandler = settings.SPACE_AROUND_ASSIGNMENT_IN_DECLARE ? PhpSymbolInsertHandler.SPACE : null;
        for (String directive : getSupportedDeclareDirectives(project)) {
          result.addElement(LookupElementBuilder.create(directive).withInsertHandler(insertHandler));
        }
        return;
      }
      // Outside the directive, enddeclare is offered only for the colon form.
      Declare declareStatement = (Declare)getParentByCondition(position, Declare.INSTANCEOF);
      if (declareStatement != null && getChildOfType(declareStatement, opCOLON) != null) {
        result.addElement(e(kwENDDECLARE, PhpSymbolInsertHandler.SEMICOLON));
      }
    }
  }

  /**
   * The choice depends only on scalar type hint support, which decides whether strict_types is
   * included.
   */
  public static Collection<String> getSupportedDeclareDirectives(Project project) {
    if (PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(project)) {
      return ALL_DIRECTIVES;
    } else {
      return DIRECTIVES_WITHOUT_SCALARS;
    }
  }

  /**
   * Adds one item per token in set order. Each gets e's default SPACE handler.
   */
  private static void addAllElements(@NotNull CompletionResultSet result, @NotNull TokenSet tokenSet) {
    for (IElementType type : tokenSet.getTypes()) {
      result.addElement(e(type));
    }
  }

  /**
   * Same as the two-argument form, but every item gets the given handler, which may be null.
   */
  private static void addAllElements(@NotNull CompletionResultSet result, @NotNull TokenSet tokenSet,
                                     @Nullable InsertHandler<LookupElement> insertHandler) {
    for (IElementType type : tokenSet.getTypes()) {
      result.addElement(e(type, insertHandler));
    }
  }

  @NotNull
  private static LookupElementBuilder e(@NotNull IElementType token) {
    return e(getString(token));
  }

  @NotNull
  private static LookupElementBuilder k(@NotNull IElementType token) {
    return e(getString(token), new PhpKeywordInsertHandler(token));
  }

  @NotNull
  private static LookupElementBuilder e(@NotNull IElementType token, @Nullable InsertHandler<LookupElement> insertHandler) {
    return e(getString(token), insertHandler);
  }

  @NotNull
  private static LookupElementBuilder e(@NotNull String keyword) {
    return e(keyword, PhpSymbolInsertHandler.SPACE);
  }

  @NotNull
  private static LookupElementBuilder e(@NotNull String keyword, @Nullable InsertHandler<LookupElement> insertHandler) {
    LookupElementBuilder builder = LookupElementBuilder.create(keyword).
      withBoldness(true).
      withInsertHandler(insertHandler);
    return builder;
  }

  @NotNull
  static String getString(@NotNull IElementType token) {
    String text = token.toString();
    String result = text.endsWith(KEYWORD_SUFFIX) ? text.substring(0, text.length() - KEYWORD_SUFFIX.length()) : text;
    return result;
  }

}
