/*
 * Builds PHP syntax trees by hand for the flow tests: assignments, array appends, empty(), field
 * and method access, new, throw and try/catch. Each builder passes node a constructor, an element
 * type and the children in source order, so the tree's text reads like the PHP in its doc comment.
 * The constructor is one of the small classes at the end, which only hand the node to their base
 * class and add a PHP PSI interface such as AssignmentExpression or Try. Statements, parameter
 * lists, class references and leaves come from PhpTrees; the builders here only combine them.
 */
package com.jetbrains.php;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;

/** The PHP trees of assignments, objects and exceptions that the control- and data-flow tests build by hand. */
public final class PhpFlowTrees {
  private PhpFlowTrees() {
  }

  /**
   * Made here, not taken from PhpElementTypes: nodes for throw, catch, empty() and an array index
   * carry these four types, while their PSI classes below supply the interfaces.
   */
  public static final IElementType THROW = new IElementType("THROW", PhpLanguage.INSTANCE);
  public static final IElementType CATCH = new IElementType("CATCH", PhpLanguage.INSTANCE);
  public static final IElementType EMPTY = new IElementType("EMPTY", PhpLanguage.INSTANCE);
  public static final IElementType INDEX = new IElementType("ARRAY_INDEX", PhpLanguage.INSTANCE);

  /** {@code variable = value} */
  public static Assignment assign(PsiElement variable, PsiElement value) {
    return node(Assignment::new, PhpElementTypes.ASSIGNMENT_EXPRESSION, variable, ws(), leaf(PhpTokenTypes.opASGN, "="), ws(), value);
  }

  /** {@code array[]}, an element appended to by a write: its index is there, and empty */
  public static Access appendTo(PsiElement array) {
    // The Index node gets no children, so an index element sits between the brackets but holds
    // nothing, which is what makes this an append rather than a keyed access.
    return node(Access::new, PhpElementTypes.ARRAY_ACCESS_EXPRESSION, array, leaf(PhpTokenTypes.chLBRACKET, "["),
                node(Index::new, INDEX), leaf(PhpTokenTypes.chRBRACKET, "]"));
  }

  /** {@code empty(value)} */
  public static Empty emptyOf(PsiElement value) {
    return node(Empty::new, EMPTY, leaf(PhpTokenTypes.kwEMPTY, "empty"), leaf(PhpTokenTypes.chLPAREN, "("), value, leaf(PhpTokenTypes.chRPAREN, ")"));
  }

  /** {@code object->name} */
  public static FieldReferenceImpl field(PsiElement object, String name) {
    return node(FieldReferenceImpl::new, PhpElementTypes.FIELD_REFERENCE, object, leaf(PhpTokenTypes.ARROW, "->"), leaf(PhpTokenTypes.IDENTIFIER, name));
  }

  /** {@code object->name()} */
  public static MethodReferenceImpl methodCall(PsiElement object, String name) {
    // The argument list is an empty parameter list between the parentheses, so the call passes
    // nothing.
    return node(MethodReferenceImpl::new, PhpElementTypes.METHOD_REFERENCE, object, leaf(PhpTokenTypes.ARROW, "->"), leaf(PhpTokenTypes.IDENTIFIER, name),
                leaf(PhpTokenTypes.chLPAREN, "("), parameterList(List.of()), leaf(PhpTokenTypes.chRPAREN, ")"));
  }

  /** {@code new Name()} */
  public static New newOf(String className) {
    // Same empty parameter list as methodCall: the constructor call has no arguments.
    return node(New::new, PhpElementTypes.NEW_EXPRESSION, leaf(PhpTokenTypes.kwNEW, "new"), ws(), classReference(className),
                leaf(PhpTokenTypes.chLPAREN, "("), parameterList(List.of()), leaf(PhpTokenTypes.chRPAREN, ")"));
  }

  /** {@code throw value;} */
  public static StatementImpl throwOf(PsiElement value) {
    // Wrapping the throw expression in a statement lets it stand in a group among other
    // statements.
    return statement(node(Throw::new, THROW, leaf(PhpTokenTypes.kwTHROW, "throw"), ws(), value));
  }

  /** {@code try { statements } catch (Type $variable) { handler }} */
  public static TryStatement tryCatch(GroupStatementImpl body, String type, VariableImpl variable, GroupStatementImpl handler) {
    // The catch clause is a child of the try node, placed after the body: catch keyword, the
    // caught class reference, the variable, then the handler group. Each call builds exactly one
    // catch, so code with nested handlers needs nested tryCatch calls.
    return node(TryStatement::new, PhpElementTypes.TRY, leaf(PhpTokenTypes.kwTRY, "try"), ws(), body, ws(),
                node(CatchClause::new, CATCH, leaf(PhpTokenTypes.kwCATCH, "catch"), ws(), leaf(PhpTokenTypes.chLPAREN, "("), classReference(type),
                     ws(), variable, leaf(PhpTokenTypes.chRPAREN, ")"), ws(), handler));
  }

  /**
   * Each class below only passes its node up, so its text and children are exactly those the
   * builder gave; the interface it implements is what marks the node as an assignment, access,
   * empty(), new, throw, try or catch.
   */
  public static final class Assignment extends PhpExpressionImpl implements AssignmentExpression {
    public Assignment(ASTNode node) {
      super(node);
    }
  }

  public static final class Access extends PhpExpressionImpl implements ArrayAccessExpression {
    public Access(ASTNode node) {
      super(node);
    }
  }

  /**
   * Index, TryStatement and CatchClause extend PhpPsiElementImpl with a raw StubElement parameter,
   * not PhpExpressionImpl as the other five do.
   */
  public static final class Index extends PhpPsiElementImpl<StubElement> implements ArrayIndex {
    public Index(ASTNode node) {
      super(node);
    }
  }

  public static final class Empty extends PhpExpressionImpl implements PhpEmpty {
    public Empty(ASTNode node) {
      super(node);
    }
  }

  public static final class New extends PhpExpressionImpl implements NewExpression {
    public New(ASTNode node) {
      super(node);
    }
  }

  public static final class Throw extends PhpExpressionImpl implements PhpThrowExpression {
    public Throw(ASTNode node) {
      super(node);
    }
  }

  public static final class TryStatement extends PhpPsiElementImpl<StubElement> implements Try {
    public TryStatement(ASTNode node) {
      super(node);
    }
  }

  public static final class CatchClause extends PhpPsiElementImpl<StubElement> implements Catch {
    public CatchClause(ASTNode node) {
      super(node);
    }
  }
}
