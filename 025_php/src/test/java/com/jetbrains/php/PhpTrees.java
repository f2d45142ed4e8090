/*
 * Builds PHP PSI trees for tests by nesting hand-made leaves and composite nodes, so that text,
 * offsets and parent links all follow from the nesting. Every builder ends in node(), which
 * attaches the children to a plain CompositePsiElement of the requested element type and then
 * wraps that composite's AST node in the PSI class the caller passes as a constructor reference.
 * Larger builders such as method, phpClass and switchOf compose smaller ones and insert one-space
 * whitespace and punctuation leaves, so that getText reads like source, e.g. "abstract final
 * function run();". file() comes last: it puts the finished top-level elements under a PhpFileImpl
 * made for the given project.
 */
package com.jetbrains.php;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.ForeachImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassFieldsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * PHP trees made by hand, as the parser would make them (there is no PHP parser here): the 025 PSI classes where the
 * part has them, and small PSI classes of the statements it has none for.
 */
public final class PhpTrees {
  /**
   * Only static builders; the class is never instantiated.
   */
  private PhpTrees() {
  }

  /**
   * The text is stored exactly as given, so every later sibling's offset moves by its length; the
   * type alone decides how the code under test classifies the token, e.g. IDENTIFIER "match"
   * versus a keyword.
   */
  public static LeafPsiElement leaf(IElementType type, String text) {
    return new LeafPsiElement(type, text);
  }

  /**
   * Every builder uses this single space as its separator, so getText has exactly one space
   * wherever ws() appears and none elsewhere.
   */
  public static PsiWhiteSpaceImpl ws() {
    return new PsiWhiteSpaceImpl(" ");
  }

  /** The PSI the constructor makes of a node of the type with the children. */
  public static <T extends PsiElement> T node(Function<ASTNode, T> psi, IElementType type, PsiElement... children) {
    // The scaffold carries the requested element type and the children in the given order; the PSI
    // returned wraps the scaffold's node, so its element type is type and its children are exactly
    // those passed.
    CompositePsiElement scaffold = new CompositePsiElement(type);
    scaffold.addChildren(children);
    return psi.apply(scaffold.getNode());
  }

  public static PhpFileImpl file(Project project, PsiElement... children) {
    // The file name is always "test.php", and the file's text is the concatenation of the
    // children's texts in the order given.
    PhpFileImpl file = new PhpFileImpl("test.php", project);
    file.addChildren(children);
    return file;
  }

  /**
   * These types are created once and kept in static fields, because each IElementType construction
   * yields a new, distinct type that equality checks would not match against a second one made
   * later.
   */
  public static final IElementType EXTENDS_LIST = new IElementType("EXTENDS_LIST", com.jetbrains.php.lang.PhpLanguage.INSTANCE);
  public static final IElementType IMPLEMENTS_LIST = new IElementType("IMPLEMENTS_LIST", com.jetbrains.php.lang.PhpLanguage.INSTANCE);

  /** {@code class Name { members }}, with its empty extends and implements lists */
  public static PhpClassImpl phpClass(String name, PsiElement... members) {
    // A null super name selects the empty extends list, so the header reads "class Name {".
    return phpClass(name, null, members);
  }

  /** {@code class Name extends Super { members }}, with an empty extends list for a null super name */
  public static PhpClassImpl phpClass(String name, String superName, PsiElement... members) {
    // A non-empty extends list carries its own leading space, so phpClass("C", "B", ...) reads
    // "class C extends B {", while a null super name yields "class C {" because the empty list
    // adds no text.
    Extends extendsList = superName == null ? node(Extends::new, EXTENDS_LIST)
                                            : node(Extends::new, EXTENDS_LIST, ws(), leaf(PhpTokenTypes.kwEXTENDS, "extends"), ws(), classReference(superName));
    return classLike(leaf(PhpTokenTypes.kwCLASS, "class"), name, extendsList, members);
  }

  /** {@code trait Name { members }} */
  public static PhpClassImpl trait(String name, PsiElement... members) {
    // Same layout as a class except for the keyword and an always-empty extends list, e.g. "trait
    // A {" followed directly by the members.
    return classLike(leaf(PhpTokenTypes.kwTRAIT, "trait"), name, node(Extends::new, EXTENDS_LIST), members);
  }

  private static PhpClassImpl classLike(LeafPsiElement keyword, String name, Extends extendsList, PsiElement... members) {
    // No whitespace is added around the members: phpClass("Job", method) reads "class Job
    // {abstract final function run();}", since the members follow "{" directly and "}" follows the
    // last member.
    List<PsiElement> children = new ArrayList<>(List.of(keyword, ws(), leaf(PhpTokenTypes.IDENTIFIER, name),
                                                        extendsList, node(Implements::new, IMPLEMENTS_LIST), ws(),
                                                        leaf(PhpTokenTypes.chLBRACE, "{")));
    children.addAll(List.of(members));
    children.add(leaf(PhpTokenTypes.chRBRACE, "}"));
    // Classes and traits both get the stub CLASS type; only the keyword leaf tells them apart.
    return node(PhpClassImpl::new, PhpStubElementTypes.CLASS, children.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code modifiers function name(parameters) body}; a null body ends the method with ";". */
  public static MethodImpl method(PhpModifierList modifiers, String name, List<Parameter> parameters, GroupStatement body) {
    List<PsiElement> children = new ArrayList<>();
    // With null modifiers the text starts at "function"; otherwise the modifiers come first,
    // followed by one space.
    if (modifiers != null) children.addAll(List.of(modifiers, ws()));
    children.addAll(List.of(leaf(PhpTokenTypes.kwFUNCTION, "function"), ws(), leaf(PhpTokenTypes.IDENTIFIER, name),
                            leaf(PhpTokenTypes.chLPAREN, "("), parameterList(parameters), leaf(PhpTokenTypes.chRPAREN, ")")));
    // The body or ";" follows ")" with no space, so method(null, "foo", List.of(), group()) reads
    // "function foo(){ }".
    children.add(body != null ? body : leaf(PhpTokenTypes.opSEMICOLON, ";"));
    return node(MethodImpl::new, PhpStubElementTypes.CLASS_METHOD, children.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** The modifier keywords, e.g. {@code modifiers(kwPUBLIC, "public")}. */
  public static Modifiers modifiers(Object... typesAndTexts) {
    List<PsiElement> children = new ArrayList<>();
    // The arguments must alternate element type and text; an odd count fails with an index error
    // on the last pair, and a misplaced value fails the casts. For example (kwABSTRACT,
    // "abstract", kwFINAL, "final") gives "abstract final".
    for (int i = 0; i < typesAndTexts.length; i += 2) {
      if (!children.isEmpty()) children.add(ws());
      children.add(leaf((IElementType)typesAndTexts[i], (String)typesAndTexts[i + 1]));
    }
    return node(Modifiers::new, PhpElementTypes.MODIFIER_LIST, children.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code modifiers $name = value;} */
  public static PhpClassFieldsListImpl field(PhpModifierList modifiers, String name, PsiElement value) {
    // The "$" is added here, so callers pass a bare name; a null value leaves just "$count",
    // without "= ...".
    List<PsiElement> field = new ArrayList<>(List.of(leaf(PhpTokenTypes.VARIABLE, "$" + name)));
    if (value != null) field.addAll(List.of(ws(), leaf(PhpTokenTypes.opASGN, "="), ws(), value));
    // Layout is modifiers, space, field, ";", e.g. "private abstract $count = 1;".
    return node(PhpClassFieldsListImpl::new, PhpElementTypes.CLASS_FIELDS, modifiers, ws(),
                node(FieldImpl::new, PhpStubElementTypes.CLASS_FIELD, field.toArray(PsiElement.EMPTY_ARRAY)),
                leaf(PhpTokenTypes.opSEMICOLON, ";"));
  }

  /** The parameters or arguments, separated by commas. */
  public static ParameterListImpl parameterList(List<? extends PsiElement> elements) {
    // Commas are placed between elements only, with no spaces: two parameters read "$a,$b", and an
    // empty list gives a node with empty text.
    List<PsiElement> list = new ArrayList<>();
    for (PsiElement element : elements) {
      if (!list.isEmpty()) list.add(leaf(PhpTokenTypes.opCOMMA, ","));
      list.add(element);
    }
    return node(ParameterListImpl::new, PhpElementTypes.PARAMETER_LIST, list.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code function name(parameters) { statements }} */
  public static FunctionImpl function(String name, List<? extends PsiElement> parameters, PsiElement... statements) {
    // Unlike method(), a space separates ")" from the body, so function("greet", List.of()) reads
    // "function greet() { }".
    return node(FunctionImpl::new, PhpStubElementTypes.FUNCTION, leaf(PhpTokenTypes.kwFUNCTION, "function"), ws(), leaf(PhpTokenTypes.IDENTIFIER, name),
                leaf(PhpTokenTypes.chLPAREN, "("), parameterList(parameters), leaf(PhpTokenTypes.chRPAREN, ")"), ws(), group(statements));
  }

  /** {@code function name(&$parameter) {}} */
  public static FunctionImpl functionTakingByReference(String name, String parameter) {
    // The "&" sits directly before the variable, as in "function name(&$x) { }".
    return function(name, List.of(node(ParameterImpl::new, PhpStubElementTypes.NOT_PROMOTED_PARAMETER, leaf(PhpTokenTypes.opBIT_AND, "&"),
                                       leaf(PhpTokenTypes.VARIABLE, "$" + parameter))));
  }

  /** {@code name(arguments)} */
  public static FunctionReferenceImpl call(String name, PsiElement... arguments) {
    // No whitespace anywhere: call("greet") reads "greet()".
    return node(FunctionReferenceImpl::new, PhpElementTypes.FUNCTION_CALL, leaf(PhpTokenTypes.IDENTIFIER, name), leaf(PhpTokenTypes.chLPAREN, "("),
                parameterList(List.of(arguments)), leaf(PhpTokenTypes.chRPAREN, ")"));
  }

  public static ParameterImpl parameter(String name) {
    // The "$" prefix is added here; pass the bare name.
    return node(ParameterImpl::new, PhpStubElementTypes.NOT_PROMOTED_PARAMETER, leaf(PhpTokenTypes.VARIABLE, "$" + name));
  }

  public static VariableImpl variable(String name) {
    // The variable node gets the stub VARIABLE type, and its text is "$" plus the name.
    return node(VariableImpl::new, PhpStubElementTypes.VARIABLE, leaf(PhpTokenTypes.VARIABLE, "$" + name));
  }

  public static PhpExpressionImpl number(String text) {
    // The literal kind is chosen only by the presence of a dot: "1" becomes INTEGER_LITERAL and
    // "1.5" becomes FLOAT_LITERAL.
    return node(PhpExpressionImpl::new, PhpElementTypes.NUMBER,
                leaf(text.contains(".") ? PhpTokenTypes.FLOAT_LITERAL : PhpTokenTypes.INTEGER_LITERAL, text));
  }

  public static ClassReferenceImpl classReference(String name) {
    // A single identifier leaf, so the reference text is the name exactly as passed.
    return node(ClassReferenceImpl::new, PhpElementTypes.CLASS_REFERENCE, leaf(PhpTokenTypes.IDENTIFIER, name));
  }

  /** {@code { statements }} */
  public static GroupStatementImpl group(PsiElement... statements) {
    List<PsiElement> children = new ArrayList<>(List.of(leaf(PhpTokenTypes.chLBRACE, "{")));
    // A space goes before each statement and before "}", so group(statement(variable("a"))) reads
    // "{ $a; }" and an empty group reads "{ }".
    for (PsiElement statement : statements) children.addAll(List.of(ws(), statement));
    children.addAll(List.of(ws(), leaf(PhpTokenTypes.chRBRACE, "}")));
    return node(GroupStatementImpl::new, PhpElementTypes.GROUP_STATEMENT, children.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code return value;} */
  public static Return ret(PsiElement value) {
    // A null value gives "return;" with no space; otherwise the result is "return value;".
    return value == null ? node(Return::new, PhpElementTypes.RETURN, leaf(PhpTokenTypes.kwRETURN, "return"), leaf(PhpTokenTypes.opSEMICOLON, ";"))
                         : node(Return::new, PhpElementTypes.RETURN, leaf(PhpTokenTypes.kwRETURN, "return"), ws(), value,
                                leaf(PhpTokenTypes.opSEMICOLON, ";"));
  }

  /** {@code if (condition) then} */
  public static IfStatement ifThen(PsiElement condition, Statement then) {
    // There is no else branch; the text is "if (condition) then", with one space after "if" and
    // after ")".
    return node(IfStatement::new, PhpElementTypes.IF, leaf(PhpTokenTypes.kwIF, "if"), ws(), leaf(PhpTokenTypes.chLPAREN, "("), condition,
                leaf(PhpTokenTypes.chRPAREN, ")"), ws(), then);
  }

  /** {@code while (condition) body} */
  public static WhileStatement whileLoop(PsiElement condition, Statement body) {
    return node(WhileStatement::new, PhpElementTypes.WHILE, leaf(PhpTokenTypes.kwWHILE, "while"), ws(), leaf(PhpTokenTypes.chLPAREN, "("),
                condition, leaf(PhpTokenTypes.chRPAREN, ")"), ws(), body);
  }

  public static final IElementType CASE = new IElementType("CASE", com.jetbrains.php.lang.PhpLanguage.INSTANCE);

  /** {@code switch (argument) { cases }} */
  public static SwitchStatement switchOf(PsiElement argument, CaseStatement... cases) {
    // Each case is preceded by a space, and so is the closing brace, as in group().
    List<PsiElement> children = new ArrayList<>(List.of(leaf(PhpTokenTypes.kwSWITCH, "switch"), ws(), leaf(PhpTokenTypes.chLPAREN, "("), argument,
                                                        leaf(PhpTokenTypes.chRPAREN, ")"), ws(), leaf(PhpTokenTypes.chLBRACE, "{")));
    for (CaseStatement aCase : cases) children.addAll(List.of(ws(), aCase));
    children.addAll(List.of(ws(), leaf(PhpTokenTypes.chRBRACE, "}")));
    return node(SwitchStatement::new, PhpElementTypes.SWITCH, children.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code case value: statements}, or {@code default: statements} for a null value. */
  public static CaseStatement caseOf(PsiElement value, PsiElement... statements) {
    List<PsiElement> children = new ArrayList<>();
    // A null value produces "default" in place of "case value", and either form is followed by ":"
    // with no space.
    if (value == null) children.add(leaf(PhpTokenTypes.kwDEFAULT, "default"));
    else children.addAll(List.of(leaf(PhpTokenTypes.kwCASE, "case"), ws(), value));
    children.add(leaf(PhpTokenTypes.opCOLON, ":"));
    List<PsiElement> body = new ArrayList<>();
    for (PsiElement statement : statements) body.addAll(List.of(ws(), statement));
    // The case body is a GROUP_STATEMENT with no braces, holding each statement after a space;
    // with no statements it is empty and adds no text.
    children.add(node(GroupStatementImpl::new, PhpElementTypes.GROUP_STATEMENT, body.toArray(PsiElement.EMPTY_ARRAY)));
    return node(CaseStatement::new, CASE, children.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code [values]}, each value in its array-value element */
  public static ArrayCreationExpressionImpl array(PsiElement... values) {
    List<PsiElement> elements = new ArrayList<>();
    // Each value is wrapped in its own ARRAY_VALUE node before the elements are joined, so
    // array(number("1")) yields a node tree that differs from arrayOf(number("1")) even though the
    // text "[1]" is the same.
    for (PsiElement value : values) elements.add(node(PhpPsiElementImpl::new, PhpElementTypes.ARRAY_VALUE, value));
    return arrayOf(elements.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code [elements]}, the elements as they are (values or key-value pairs) */
  public static ArrayCreationExpressionImpl arrayOf(PsiElement... elements) {
    List<PsiElement> children = new ArrayList<>(List.of(leaf(PhpTokenTypes.chLBRACKET, "[")));
    for (PsiElement element : elements) {
      // Size above one means an element already follows "[", so ", " goes only between elements:
      // two numbers read "[1, 2]".
      if (children.size() > 1) children.addAll(List.of(leaf(PhpTokenTypes.opCOMMA, ","), ws()));
      children.add(element);
    }
    children.add(leaf(PhpTokenTypes.chRBRACKET, "]"));
    return node(ArrayCreationExpressionImpl::new, PhpElementTypes.ARRAY_CREATION_EXPRESSION, children.toArray(PsiElement.EMPTY_ARRAY));
  }

  /** {@code foreach (array as $value) body} */
  public static ForeachImpl foreach(PsiElement array, VariableImpl value, Statement body) {
    // Only the value form is built here, with no key; the text reads "foreach (array as $value)
    // body".
    return node(ForeachImpl::new, PhpElementTypes.FOREACH, leaf(PhpTokenTypes.kwFOREACH, "foreach"), ws(), leaf(PhpTokenTypes.chLPAREN, "("),
                array, ws(), leaf(PhpTokenTypes.kwAS, "as"), ws(), value, leaf(PhpTokenTypes.chRPAREN, ")"), ws(), body);
  }

  /** {@code expression;} */
  public static StatementImpl statement(PsiElement expression) {
    // The ";" follows the expression directly, e.g. "$a;".
    return node(StatementImpl::new, PhpElementTypes.STATEMENT, expression, leaf(PhpTokenTypes.opSEMICOLON, ";"));
  }

  /**
   * This class and the ones below add no behaviour to PhpPsiElementImpl; the interface each one
   * declares is what lets instanceof checks and PsiTreeUtil type lookups find the hand-built
   * nodes.
   */
  public static final class Modifiers extends PhpPsiElementImpl<StubElement> implements PhpModifierList {
    public Modifiers(ASTNode node) {
      super(node);
    }
  }

  /**
   * classLike always includes one extends list and one implements list, which are empty when there
   * is nothing to list.
   */
  public static final class Extends extends PhpPsiElementImpl<StubElement> implements com.jetbrains.php.lang.psi.elements.ExtendsList {
    public Extends(ASTNode node) {
      super(node);
    }
  }

  public static final class Implements extends PhpPsiElementImpl<StubElement> implements com.jetbrains.php.lang.psi.elements.ImplementsList {
    public Implements(ASTNode node) {
      super(node);
    }
  }

  public static final class Return extends PhpPsiElementImpl<StubElement> implements PhpReturn {
    public Return(ASTNode node) {
      super(node);
    }
  }

  public static final class IfStatement extends PhpPsiElementImpl<StubElement> implements If {
    public IfStatement(ASTNode node) {
      super(node);
    }
  }

  public static final class WhileStatement extends PhpPsiElementImpl<StubElement> implements While {
    public WhileStatement(ASTNode node) {
      super(node);
    }
  }

  public static final class SwitchStatement extends PhpPsiElementImpl<StubElement> implements com.jetbrains.php.lang.psi.elements.PhpSwitch {
    public SwitchStatement(ASTNode node) {
      super(node);
    }
  }

  public static final class CaseStatement extends PhpPsiElementImpl<StubElement> implements com.jetbrains.php.lang.psi.elements.PhpCase {
    public CaseStatement(ASTNode node) {
      super(node);
    }
  }
}
