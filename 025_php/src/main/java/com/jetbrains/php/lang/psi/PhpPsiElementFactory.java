/*
 * Builds PHP PSI elements from source text. Most factory methods wrap the requested fragment in a
 * small PHP snippet, parse it as an in-memory file through createDummyFile, and pull the wanted
 * node out of the resulting tree. The node is found in one of four ways: by Java class, by element
 * type, by token set, or by a fixed child path. Visitors that record a match and keep descending
 * return the last match in walk order. Visitors that stop at a match never look inside it, though
 * later siblings can still replace it. The class holds no mutable state; every method is static.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocParamTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.util.PhpContractUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpPsiElementFactory {
  /**
   * Used for the assertTrue checks that guard caller input, such as a variable name with a leading
   * dollar or a group use with two keywords.
   */
  private static final Logger LOG = Logger.getInstance(PhpPsiElementFactory.class);
  /**
   * Prefix of every assertion message in the lookup helpers; each message is followed by the full
   * parsed text, including the added opening tag.
   */
  private static final String CANNOT_CREATE_ELEMENT_FROM_TEXT = "cannot create element from text:\n";

  /**
   * Private so the class is used only through its static factory methods.
   */
  private PhpPsiElementFactory() {
  }

  public static PsiElement createExtendsList(Project project, String fqnList) {
    // Wraps the list in an interface header so it parses as an extends list; for example, "\B, \C"
    // becomes "interface A extends \B, \C {}".
    return createPhpPsiFromText(project, ExtendsList.class, "interface A extends " + fqnList + " {}");
  }

  public static PsiElement createImplementsList(Project project, String fqnList) {
    // Same approach as createExtendsList, but with a class header, because only classes take an
    // implements clause.
    return createPhpPsiFromText(project, ImplementsList.class, "class A implements " + fqnList + " {}");
  }

  public static @NotNull Method createClassEmptyConstructor(final @NotNull Project project) {
    // Delegates to createMethod, which supplies the enclosing class A that a method needs in order
    // to parse.
    return createMethod(project, "public function __construct(){ }");
  }

  public static @NotNull ConstantReference createConstantReference(final Project project, final @NotNull String constantName) {
    // The bare name is parsed as file content, and the class-based text search returns the last
    // ConstantReference it reaches. It returns null if the name does not parse as a constant,
    // which is what the assertion below guards against.
    ConstantReference element = createFromText(project, ConstantReference.class, constantName);
    assert element != null : "createConstantReference failed for '" + constantName + "'";
    return element;
  }


  public static @NotNull ClassConstantReference createClassConstantReferenceUsingSelf(final Project project, final @NotNull String constantName) {
    // The reference is placed inside a method of class A so that self:: has a class context; for
    // example, "X" gives the statement "self::X;".
    String exprBuilder = "class A{\npublic function f(){\n" +
      "self::" + constantName + ";\n" +
      "}\n" +
      "}";
    ClassConstantReference element = createFromText(project, ClassConstantReference.class, exprBuilder);
    assert element != null : "createClassConstantReferenceUsingSelf failed for '" + constantName + "'";
    return element;
  }

  public static @NotNull FieldReference createFieldReferenceUsingSelf(final Project project, final @NotNull String fieldName) {
    // The text has no semicolon; the newline before the closing braces ends the expression line.
    // For a name "x", this yields "self::$x" inside method f.
    String exprBuilder = "class A{\n" +
      "public function f(){\n" +
      "self::$" + fieldName +
      "\n}}";
    FieldReference element = createFromText(project, FieldReference.class, exprBuilder);
    assert element != null : "createFieldReferenceUsingSelf failed for '" + fieldName + "'";
    return element;
  }

  public static @NotNull FieldReference createFieldReferenceUsingThis(final Project project, final @NotNull String fieldName) {
    // The dollar sign belongs to $this, so fieldName is passed without one; for example, "x" gives
    // "$this->x".
    String exprBuilder = "class A{\n" +
      "public function f(){\n" +
      "$this->" + fieldName +
      "\n}}";
    FieldReference element = createFromText(project, FieldReference.class, exprBuilder);
    assert element != null : "createFieldReferenceUsingThis failed for '" + fieldName + "'";
    return element;
  }

  public static @NotNull FieldReference createFieldReference(final Project project, final @NotNull String objectParam,
                                                             final @NotNull String fieldName) {
    // objectParam is a bare variable name that gets its dollar sign here; for example, objectParam
    // "o" and fieldName "x" give "$o->x".
    String exprBuilder = "class A{\n" +
      "public function f(){\n" +
      "$" + objectParam + "->" + fieldName +
      "\n}}";
    FieldReference element = createFromText(project, FieldReference.class, exprBuilder);
    assert element != null : "createFieldReferenceUsingThis failed for '" + fieldName + "'";
    return element;
  }

  public static @NotNull Parameter createParameter(final Project project, final @NotNull String parameterName) {
    // Adds the dollar sign itself, so parameterName must not already carry one; for example, "x"
    // parses as "function foo($x){}".
    return createComplexParameter(project, "$" + parameterName);
  }

  public static @NotNull Parameter createComplexParameter(final Project project, final @NotNull String parameterText) {
    // parameterText may include a type, a default value or other modifiers, because it is inserted
    // verbatim between the parentheses of foo.
    String builder = "function foo(" + parameterText + "){}";
    return createPhpPsiFromText(project, Parameter.class, builder);
  }

  public static @NotNull Variable createVariable(final @NotNull Project project, final @NotNull String variableName, boolean dollarPrefix) {
    // The dollar sign is supplied below, so a name that already has one fails this check.
    LOG.assertTrue(!variableName.startsWith("$"));

    String text;

    // With the prefix, "x" becomes the statement "$x;". Without it, "x" becomes "\"${x}\";", where
    // the variable sits inside ${} interpolation in a double-quoted string.
    if (dollarPrefix) {
      text = "$" + variableName + ";";
    } else {
      text = "\"${" + variableName + "}\";";
    }

    return createPhpPsiFromText(project, Variable.class, text);
  }

  private static @NotNull PsiFile createDummyFile(final Project project, final String fileText) {
    // Prepends "<?php\n" so callers pass bare PHP code. The file gets a PHP-extension name, the
    // current time as its modification stamp, and a false final flag that turns off PSI events for
    // it.
    final PsiFile file =
      PsiFileFactory.getInstance(project)
        .createFileFromText("DUMMY__." + PhpFileType.INSTANCE.getDefaultExtension(), PhpFileType.INSTANCE, "<?php\n" + fileText,
                            System.currentTimeMillis(), false);
    return file;
  }

  public static @NotNull Statement createStatement(final @NotNull Project project, final @NotNull String statementText) {
    // The path {0, 2} is traced as the file's first child, then that node's first child, then two
    // next siblings, which lands on the third child. Whatever sits there must be a Statement, or
    // the assertion in createFromText fails.
    return createFromText(project, Statement.class, statementText, new int[]{0, 2});
  }

  public static @NotNull ClassReference createClassReference(final @NotNull Project project, final @NotNull String qualifiedName) {
    // The name is placed in a return type position of a body-less function, and the first
    // ClassReference found there is returned.
    return createPhpPsiFromText(project, ClassReference.class, "function f() : " + qualifiedName);
  }

  public static @NotNull PhpReturnType createReturnType(final @NotNull Project project, final @NotNull String returnType) {
    // Uses the same text as createClassReference, but returns the whole return type node, so union
    // or nullable types like "?int" keep all their parts.
    return createPhpPsiFromText(project, PhpReturnType.class, "function f() : " + returnType);
  }

  public static @NotNull PhpParameterType createParameterType(final @NotNull Project project, final @NotNull String type) {
    // The type is given a dummy parameter $a so that it sits where a parameter type is expected.
    return createPhpPsiFromText(project, PhpParameterType.class, "function f(" + type + " $a) {}");
  }

  /**
   * A null argument yields "return;", while an argument "1" yields "return 1;".
   */
  public static @NotNull PhpReturn createReturnStatement(final @NotNull Project project, final @Nullable String argument) {
    StringBuilder statementTextBuilder = new StringBuilder();

    statementTextBuilder.append("return");

    if (argument != null) {
      statementTextBuilder.append(" ").append(argument);
    }

    statementTextBuilder.append(";");

    return createPhpPsiFromText(project, PhpReturn.class, statementTextBuilder.toString());
  }

  public static @NotNull Function createFunction(final @NotNull Project project, final @NotNull String text) {
    // The text is parsed verbatim, so it must be a complete function declaration.
    return createPhpPsiFromText(project, Function.class, text);
  }

  public static @NotNull FunctionReference createFunctionReference(final @NotNull Project project, final @NotNull String text) {
    // A semicolon is appended so that a call such as "f($a)" forms a complete statement.
    return createPhpPsiFromText(project, FunctionReference.class, text + ";");
  }

  public static @NotNull Method createMethod(final @NotNull Project project, final @NotNull String text) {
    // The method text is wrapped in class A, because a method only parses inside a class body.
    String dummyFileTextBuilder = "class A{" + text + "}";

    return createPhpPsiFromText(project, Method.class, dummyFileTextBuilder);
  }


  public static @NotNull PhpPsiElement createClassField(final @NotNull Project project,
                                                        final @NotNull PhpModifier modifier,
                                                        final @NotNull String name,
                                                        final @Nullable String defaultValue,
                                                        final @Nullable String declaredType) {
    // Each optional part contributes either an empty string or a leading separator. For example,
    // name "x", default "1" and type "int" give "class A{ <modifier> int $x = 1;}".
    final String initializer = defaultValue != null ? " = " + defaultValue : "";
    final String formattedTypeString = declaredType != null ? " " + declaredType : "";
    // A name that already starts with a dollar sign is kept as is, so both "x" and "$x" give "$x".
    final String fieldName = name.startsWith("$") ? name : "$" + name;
    String dummyFileTextBuilder = "class A{ " + modifier + formattedTypeString + " " + fieldName + initializer + ";}";

    // Returns the element whose node type is in the CLASS_FIELDS set, not a single field.
    return createPhpPsiFromText(project, PhpElementTypes.CLASS_FIELDS, dummyFileTextBuilder);
  }

  public static @NotNull PhpPsiElement createClassConstant(final @NotNull Project project,
                                                           final @Nullable PhpModifier.Access modifier,
                                                           final @NotNull String name,
                                                           final @NotNull String defaultValue) {
    // A null modifier contributes nothing. For example, null, "A" and "1" give "class A{  const A
    // = 1;}", with two spaces before const.
    String dummyFileTextBuilder = "class A{ " + (modifier != null ? modifier.toString() : "") + " const " +
      name + " = " +
      defaultValue + ";}";

    return createPhpPsiFromText(project, PhpElementTypes.CLASS_CONSTANTS, dummyFileTextBuilder);
  }

  public static @NotNull PhpModifierList createModifierList(Project project, PhpModifier modifier) {
    // The modifier is attached to a dummy method f, and that method's modifier list is returned.
    return createPhpPsiFromText(project, PhpModifierList.class, "class A {\n" + modifier + " function f() {}}");
  }

  public static @NotNull ParameterList createParameterList(final @NotNull Project project, final @NotNull String text) {
    // There is no function body; the ParameterList inside the parentheses is all that is taken.
    return createPhpPsiFromText(project, ParameterList.class, "function f(" + text + ")");
  }

  public static @NotNull ParameterList createArgumentList(final @NotNull Project project, final @NotNull String text) {
    // The text is parsed as the arguments of a call to f. The call's argument list is found under
    // the ParameterList class here.
    return createPhpPsiFromText(project, ParameterList.class, "f(" + text + ")");
  }

  public static @NotNull MethodReference createMethodReference(final @NotNull Project project, final @NotNull String text) {
    // A semicolon is appended for the same reason as in createFunctionReference.
    return createPhpPsiFromText(project, MethodReference.class, text + ";");
  }

  public static @Nullable PhpPsiElement createPhpPsiFromText(@Nullable Project project, final TokenSet set, final @NotNull String text) {
    // A one-element array lets the anonymous visitor write back its result.
    final PhpPsiElement[] ret = new PhpPsiElement[]{null};

    createDummyFile(project, text).accept(new PhpElementVisitor() {
      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        ASTNode node = element.getNode();

        // A match is recorded and not descended into, so nested matches never replace it. Sibling
        // branches are still walked, though, so a later match elsewhere does replace it. If
        // nothing matches, null is returned.
        if (node != null && set.contains(node.getElementType())) {
          ret[0] = element;
        } else {
          element.acceptChildren(this);
        }
      }

      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Non-PHP nodes, such as the file itself, only pass the walk down to their children.
        element.acceptChildren(this);
      }
    });

    return ret[0];
  }

  public static @NotNull PhpPsiElement createPhpPsiFromText(final @Nullable Project project,
                                                     final IElementType elementType,
                                                     final @NotNull String text) {
    // Same search as the token-set variant, but compares a single element type by identity and
    // asserts that a match was found.
    final Ref<PhpPsiElement> ret = new Ref<>();
    PsiFile dummyFile = createDummyFile(project, text);

    dummyFile.accept(new PhpElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        element.acceptChildren(this);
      }

      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        final ASTNode node = element.getNode();
        if (node != null && node.getElementType() == elementType) {
          ret.set(element);
        } else {
          element.acceptChildren(this);
        }
      }
    });

    assert !ret.isNull() : CANNOT_CREATE_ELEMENT_FROM_TEXT + dummyFile.getText();

    return ret.get();
  }

  public static @NotNull <T extends PhpPsiElement> T createPhpPsiFromText(final @NotNull Project project,
                                                                          final Class<T> aClass,
                                                                          final @NotNull String text) {
    final Ref<PhpPsiElement> ret = new Ref<>();
    PsiFile dummyFile = createDummyFile(project, text);

    // The recursive visitor descends through non-PHP nodes. Here only PHP elements are tested
    // against aClass, and a match stops descent into that match.
    dummyFile.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpElement(final PhpPsiElement element) {
        if (aClass.isInstance(element)) {
          ret.set(element);
        } else {
          element.acceptChildren(this);
        }
      }
    });

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    T element = (T)ret.get();

    // Fails with the parsed text when no element of the class was found, for example when the
    // wrapper text does not parse as intended.
    assert aClass.isInstance(element) : CANNOT_CREATE_ELEMENT_FROM_TEXT + dummyFile.getText();

    return element;
  }

  /**
   * @param path is used to find target element AND all of it's parents. If path = {1, 2}, and PsiFile is always root, this method is equivalent to
   *             root.getFirstChild().getNextSibling().getFirstChild().getNextSibling().getNextSibling(). Note numeration: first child is 0.
   */
  public static @NotNull <T extends PsiElement> T createFromText(final @NotNull Project project,
                                                                 final Class<T> aClass,
                                                                 final String text,
                                                                 final int[] path) {
    // The walk starts at the file itself, so path[0] picks among the file's top-level children.
    PsiFile dummyFile = createDummyFile(project, text);
    PsiElement ret = dummyFile;

    // For each index, the walk first steps to the current node's first child and then moves right
    // skip times. A null at any step fails the assertion, since the path is longer than the tree.
    for (int skip : path) {
      assert ret != null : CANNOT_CREATE_ELEMENT_FROM_TEXT + dummyFile.getText();

      ret = ret.getFirstChild();

      for (int i = 0; i < skip; ++i) {
        assert ret != null : CANNOT_CREATE_ELEMENT_FROM_TEXT + dummyFile.getText();
        ret = ret.getNextSibling();
      }
    }

    assert aClass.isInstance(ret) : CANNOT_CREATE_ELEMENT_FROM_TEXT + dummyFile.getText();

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    T element = (T)ret;

    return element;
  }

  public static @Nullable <T extends PsiElement> T createFromText(final @NotNull Project project,
                                                                  final Class<T> aClass,
                                                                  final String text) {
    final PsiElement[] ret = new PsiElement[1];
    // Each element that is an instance is recorded, and descent continues even after a match. The
    // last match in walk order is therefore returned, or null if none is found.
    createDummyFile(project, text).accept(new PhpElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (aClass.isInstance(element)) {
          ret[0] = element;
        }

        element.acceptChildren(this);
      }
    });

    @SuppressWarnings({"unchecked"})
    T element = (T)ret[0];
    return element;
  }

  public static PsiWhiteSpace createWhiteSpace(Project project) {
    // The file is built directly rather than through createDummyFile, which would add "\n" after
    // the opening tag. This keeps the text as "<?php " with a single trailing space.
    PsiFile psiFile = PsiFileFactory.getInstance(project)
      .createFileFromText("DUMMY__." + PhpFileType.INSTANCE.getDefaultExtension(), PhpFileType.INSTANCE, "<?php ", System.currentTimeMillis(),
                          false);
    // Takes the file's second child, and the cast requires that child to be whitespace.
    return (PsiWhiteSpace)psiFile.getChildren()[1];
  }

  public static PsiWhiteSpace createNewLine(Project project) {
    // Same as createWhiteSpace, except that the text after the opening tag is a newline.
    PsiFile psiFile = PsiFileFactory.getInstance(project)
      .createFileFromText("DUMMY__." + PhpFileType.INSTANCE.getDefaultExtension(), PhpFileType.INSTANCE, "<?php\n", System.currentTimeMillis(),
                          false);
    return (PsiWhiteSpace)psiFile.getChildren()[1];
  }

  public static @Nullable <T extends PsiElement> T createFirstFromText(final @NotNull Project project,
                                                                       final Class<T> aClass,
                                                                       final String text) {
    final PsiElement[] ret = new PsiElement[1];
    // Does not descend into a match, so an enclosing element wins over elements nested in it. A
    // match in a later sibling branch still replaces an earlier one.
    createDummyFile(project, text).accept(new PhpElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (aClass.isInstance(element)) {
          ret[0] = element;
        } else {
          element.acceptChildren(this);
        }
      }
    });
    @SuppressWarnings({"unchecked"}) T t = (T)ret[0];
    return t;
  }

  public static PsiElement createFromText(final Project project,
                                          final IElementType elementType,
                                          final String text) {
    final PsiElement[] ret = new PsiElement[1];
    // Records every node with this exact element type and keeps descending, so the last one in
    // walk order is returned, or null if none is found.
    createDummyFile(project, text).accept(new PhpElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        ASTNode node = element.getNode();
        if (node != null && node.getElementType() == elementType) {
          ret[0] = element;
        }

        element.acceptChildren(this);
      }
    });
    return ret[0];
  }

  public static PsiElement createFromText(final Project project,
                                          final TokenSet elementType,
                                          final String text) {
    final PsiElement[] ret = new PsiElement[1];

    // Like the element-type variant, but any type contained in the set counts as a match.
    createDummyFile(project, text).accept(new PhpElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        ASTNode node = element.getNode();
        if (node != null && elementType.contains(node.getElementType())) {
          ret[0] = element;
        }

        element.acceptChildren(this);
      }
    });

    return ret[0];
  }


  public static PsiFile createPsiFileFromText(final Project project, final String text) {
    // The returned file's text begins with the "<?php\n" that createDummyFile adds.
    return createDummyFile(project, text);
  }

  public static @NotNull PhpExpressionCodeFragment createExpressionCodeFragment(final @NotNull Project project,
                                                                                final @NotNull CharSequence text,
                                                                                final @Nullable PsiElement context,
                                                                                final boolean isPhysical) {
    // Only the extension matters for the fragment name. The context and physical flag are passed
    // straight to the fragment.
    @NonNls String name = "fragment." + PhpFileType.INSTANCE.getDefaultExtension();
    return new PhpExpressionCodeFragmentImpl(project, name, text, context, isPhysical);
  }

  public static @NotNull PhpTypeCodeFragment createTypeCodeFragment(final @NotNull Project project,
                                                                    final @NotNull CharSequence text,
                                                                    final @Nullable PsiElement context,
                                                                    final boolean isPhysical) {
    @NonNls String name = "fragment." + PhpFileType.INSTANCE.getDefaultExtension();
    // Builds a type fragment with the same naming as the expression fragment above.
    return new PhpTypeCodeFragment(project, name, text, context, isPhysical);
  }

  public static @NotNull PsiElement createOpConcat(final @NotNull Project project) {
    // Each token creator below parses a tiny snippet that contains the token once and returns that
    // token. Here the snippet is a concatenation of two string literals.
    return createFromText(project, PhpTokenTypes.opCONCAT, "'1'.'1';");
  }

  public static @NotNull PsiElement createOpConcatAsgn(final @NotNull Project project) {
    // Used for the concatenating assignment ".=".
    return createFromText(project, PhpTokenTypes.opCONCAT_ASGN, "$a.='1';");
  }

  public static @NotNull PsiElement createArrow(final @NotNull Project project) {
    // The arrow comes from a property access on $a.
    return createFromText(project, PhpTokenTypes.ARROW, "$a->b;");
  }

  public static @NotNull PsiElement createScopeResolution(final @NotNull Project project) {
    // The scope resolution token comes from "$a::b".
    return createFromText(project, PhpTokenTypes.SCOPE_RESOLUTION, "$a::b;");
  }

  public static PsiElement createQuest(final @NotNull Project project) {
    // The question mark comes from a nullable return type.
    return createFromText(project, PhpTokenTypes.opQUEST, "function f():?string");
  }

  public static PsiElement createColon(final @NotNull Project project) {
    // The colon comes from the return type separator of a function.
    return createFromText(project, PhpTokenTypes.opCOLON, "function f():string");
  }

  public static @NotNull PsiElement createComma(final @NotNull Project project) {
    // The comma comes from between the two parameters of foo.
    return createFromText(project, PhpTokenTypes.opCOMMA, "function foo($a,$b){}");
  }

  public static @NotNull PhpUseList createUseStatement(@NotNull Project project, @NotNull String fqn, @Nullable String alias) {
    // A plain use without a keyword; the keyword is passed as null.
    return createUseStatementWithKeyword(project, null, fqn, alias);
  }


  public static @NotNull PhpUseList createUseStatementWithKeyword(@NotNull Project project,
                                                                  @Nullable String keyword,
                                                                  @NotNull String fqn,
                                                                  @Nullable String alias) {
    // fqn must be fully qualified and the alias must have no namespace part, as checked by
    // PhpContractUtil.
    PhpContractUtil.assertFqn(fqn);
    PhpContractUtil.assertNoQualifier(alias);

    StringBuilder builder = new StringBuilder("<?php\nuse ");

    if (StringUtil.isNotEmpty(keyword)) {
      builder.append(keyword).append(" ");
    }

    // The leading backslash is dropped for use syntax. For example, keyword "function", fqn
    // "\Foo\bar" and alias "b" give "use function Foo\bar as b;".
    builder.append(StringUtil.trimStart(fqn, "\\"));

    if (StringUtil.isNotEmpty(alias)) {
      builder.append(" as ").append(alias);
    }

    builder.append(";\n");

    // The last PhpUseList in the parsed text is returned.
    PhpUseList list = PhpPsiElementFactory.createFromText(project, PhpUseList.class, builder.toString());

    return list;
  }

  public static @NotNull PhpUseList createTraitClassImport(@NotNull Project project, @NotNull String fqn) {
    // A use inside a class body is a trait import. Unlike the namespace use statements, fqn is
    // inserted without trimming its leading backslash.
    PhpUseList list = createFromText(project, PhpUseList.class, "<?php\n class ClassA {\n" +
                                                                "use " + fqn + ";\n" +
                                                                "}\n");

    return list;
  }

  public static @NotNull PhpUseList createGroupUseStatementWithKeyword(@NotNull Project project,
                                                                       @Nullable String keyword,
                                                                       @NotNull String fqn,
                                                                       @NotNull Collection<? extends PhpGroupUseElement> uses) {
    // Same as createGroupUseStatement, with no trailing comma.
    return createGroupUseStatement(project, keyword, fqn, uses, false);
  }

  public static @NotNull PhpUseList createGroupUseStatement(@NotNull Project project,
                                                            @Nullable String keyword,
                                                            @NotNull String fqn,
                                                            @NotNull Collection<? extends PhpGroupUseElement> uses,
                                                            boolean trailingComma) {
    // The group is built as prefix, then '{', then comma-separated elements, then "};". No
    // separator is added between the trimmed prefix and '{'.
    PhpContractUtil.assertFqn(fqn);

    StringBuilder builder = new StringBuilder("<?php\nuse ");

    if (StringUtil.isNotEmpty(keyword)) {
      builder.append(keyword).append(" ");
    }

    builder.append(StringUtil.trimStart(fqn, "\\"));
    builder.append('{');
    // Tracks the first element so that commas go only between elements, not before the first one.
    boolean first = true;


    for (PhpGroupUseElement use : uses) {
      if (!first) {
        builder.append(',');
      } else {
        first = false;
      }

      // A keyword may sit on the list or on an element, but not on both. An element keyword
      // combined with a list keyword fails the assertion.
      if (StringUtil.isNotEmpty(use.keyword)) {
        LOG.assertTrue(StringUtil.isEmpty(keyword), "Either a PhpUseList or PhpUse level keyword must be provided, not both");
        builder.append(use.keyword).append(" ");
      }

      builder.append(use.name);

      if (StringUtil.isNotEmpty(use.alias)) {
        PhpContractUtil.assertNoQualifier(use.alias);
        builder.append(" as ").append(use.alias);
      }
    }

    // For an empty collection no trailing comma is added, which gives "{}". For example, prefix
    // "A\" with B and C aliased D, and trailingComma set, gives "use A\{B,C as D,};".
    if (trailingComma && !uses.isEmpty()) {
      builder.append(',');
    }

    builder.append("};\n");

    PhpUseList list = PhpPsiElementFactory.createFromText(project, PhpUseList.class, builder.toString());

    return list;
  }

  /**
   * @param phpDoc - true for create in 'var' doc tag.
   */
  public static @NotNull PhpNamespaceReference createNamespaceReference(@NotNull Project project,
                                                                        @NotNull String namespaceReference,
                                                                        boolean phpDoc) {
    // An extra last segment ("\Bar" or "\A") is appended below, so the input must be non-empty and
    // must not already end in a backslash. Otherwise the result would contain an empty segment.
    LOG.assertTrue(!StringUtil.endsWith(namespaceReference, "\\"));
    LOG.assertTrue(!StringUtil.isEmpty(namespaceReference));

    // With phpDoc, the name is placed in a @var tag. Otherwise it is the qualifier of a class in a
    // new expression; for example, "Foo" gives "new Foo\A();".
    if (phpDoc) {
      //noinspection ConstantConditions
      return createFromText(project, PhpNamespaceReference.class, "<?php\n/** @var " + namespaceReference + "\\Bar */\n");
    }

    //noinspection ConstantConditions
    return createFromText(project, PhpNamespaceReference.class, "<?php\n" +
                                                                "new " + namespaceReference + "\\A();\n");
  }

  public static @NotNull PhpDocType createPhpDocType(final @NotNull Project project, final @NotNull String qualifiedName) {
    // The type is written into a @var tag of a standalone doc comment, and the first PhpDocType
    // found is returned.
    return createPhpPsiFromText(project, PhpDocType.class, "/** @var " + qualifiedName + "  */\n");
  }

  public static @NotNull Collection<PhpDocType> createPhpDocTypes(final @NotNull Project project, final @NotNull String typePresentation) {
    // The @var tag is looked up through the PhpDocParamTagImpl class. Only its direct PhpDocType
    // children are collected, not types nested deeper.
    PhpDocParamTagImpl docTag =
      createPhpPsiFromText(project, PhpDocParamTagImpl.class, "/** @var " + typePresentation + "  */\n");

    List<PhpDocType> childrenOfTypeAsList = PsiTreeUtil.getChildrenOfTypeAsList(docTag, PhpDocType.class);
    return childrenOfTypeAsList;
  }

  public static @NotNull PhpDocRef createPhpDocRef(@NotNull Project project, final @NotNull String name) {
    // The name is taken from an @see tag, where it parses as a doc reference.
    return createPhpPsiFromText(project, PhpDocRef.class, "/** @see " + name + "  */\n");
  }

  public static @NotNull StringLiteralExpression createStringLiteralExpression(@NotNull Project project, final @NotNull String content,
                                                                               boolean singleQuote) {
    String quote = singleQuote ? "'" : "\"";
    // The content is inserted unescaped between the quotes, so it must already be escaped for the
    // chosen quote style. For example, "a" with single quotes gives "'a'".
    return createPhpPsiFromText(project, StringLiteralExpression.class, quote + content + quote);
  }

  public static @NotNull PhpDocTag createPhpDocTag(Project project, String docTagContent) {
    // The doc comment is followed by a function declaration a, and the first PhpDocTag inside it
    // is returned.
    return createPhpPsiFromText(project, PhpDocTag.class, "/** " + docTagContent + "  */\nfunction a() {}");
  }

  public static PsiElement createNamedArgumentNameIdentifier(Project project, String name) {
    // Every IDENTIFIER token is recorded and the last one is kept, so the earlier call name f is
    // replaced by the tokens that follow it.
    return createFromText(project, PhpTokenTypes.IDENTIFIER, "f(" + name + ": $a);");
  }

  public static @NotNull PhpAttributesList createAttributesList(Project project, String attributeText) {
    // The attribute text is wrapped in "#[...]" and attached to a dummy class a so that it parses
    // as an attribute list.
    return createPhpPsiFromText(project, PhpAttributesList.class, "#[" + attributeText + "] class a{}");
  }
}
