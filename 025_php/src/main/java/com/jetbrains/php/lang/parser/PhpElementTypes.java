/*
 * Creates, once, the element types of the PHP tree's composite nodes, and groups some of them into
 * token sets that code can test a node's type against. Each type is an IElementType bound to the
 * PHP language and named for debug output; a node is matched by the instance, not by that name.
 * Interface fields are implicitly public static final, and VARIABLE, used by ASSIGNABLE, comes
 * from PhpStubElementTypes.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLanguage;

/** The types of the PHP tree's composite nodes. */
public interface PhpElementTypes extends PhpStubElementTypes {
  /**
   * Each constructor call here registers a new type with the platform, so a type must be declared
   * once and shared; making one per use would give instances that no set or check matches.
   */
  IElementType ARRAY_CREATION_EXPRESSION = new IElementType("ARRAY_CREATION_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType ARRAY_KEY = new IElementType("ARRAY_KEY", PhpLanguage.INSTANCE);
  IElementType ARRAY_VALUE = new IElementType("ARRAY_VALUE", PhpLanguage.INSTANCE);
  IElementType ARRAY_ACCESS_EXPRESSION = new IElementType("ARRAY_ACCESS_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType ASSIGNMENT_EXPRESSION = new IElementType("ASSIGNMENT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType CAST_EXPRESSION = new IElementType("CAST_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType CLASS_CONSTANTS = new IElementType("CLASS_CONSTANTS", PhpLanguage.INSTANCE);
  IElementType CLASS_FIELDS = new IElementType("CLASS_FIELDS", PhpLanguage.INSTANCE);
  IElementType CLASS_CONSTANT_REFERENCE = new IElementType("CLASS_CONSTANT_REFERENCE", PhpLanguage.INSTANCE);
  IElementType CLASS_REFERENCE = new IElementType("CLASS_REFERENCE", PhpLanguage.INSTANCE);
  IElementType CLONE_EXPRESSION = new IElementType("CLONE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType CLOSURE = new IElementType("CLOSURE", PhpLanguage.INSTANCE);
  IElementType COALESCE_EXPRESSION = new IElementType("COALESCE_EXPRESSION", PhpLanguage.INSTANCE);
  /**
   * One of the five types in SCALARS, along with NUMBER, STRING, HEREDOC and STATIC_SCALAR
   * declared below.
   */
  IElementType COMMON_SCALAR = new IElementType("COMMON_SCALAR", PhpLanguage.INSTANCE);
  IElementType CONCATENATION_EXPRESSION = new IElementType("CONCATENATION_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType CONSTANTS = new IElementType("CONSTANTS", PhpLanguage.INSTANCE);
  IElementType CONSTANT_REF = new IElementType("CONSTANT_REF", PhpLanguage.INSTANCE);
  IElementType DECLARE = new IElementType("DECLARE", PhpLanguage.INSTANCE);
  IElementType DECLARE_DIRECTIVE = new IElementType("DECLARE_DIRECTIVE", PhpLanguage.INSTANCE);
  /**
   * A type of its own, apart from MATCH_ARM, so the default arm of a match can be told from the
   * other arms by node type alone.
   */
  IElementType DEFAULT_MATCH_ARM = new IElementType("DEFAULT_MATCH_ARM", PhpLanguage.INSTANCE);
  IElementType DO_WHILE = new IElementType("DO_WHILE", PhpLanguage.INSTANCE);
  IElementType EXPRESSION = new IElementType("EXPRESSION", PhpLanguage.INSTANCE);
  IElementType FIELD_REFERENCE = new IElementType("FIELD_REFERENCE", PhpLanguage.INSTANCE);
  IElementType FOR = new IElementType("FOR", PhpLanguage.INSTANCE);
  IElementType FOREACH = new IElementType("FOREACH", PhpLanguage.INSTANCE);
  IElementType FUNCTION_CALL = new IElementType("FUNCTION_CALL", PhpLanguage.INSTANCE);
  IElementType GROUP_STATEMENT = new IElementType("GROUP_STATEMENT", PhpLanguage.INSTANCE);
  IElementType HASH_ARRAY_ELEMENT = new IElementType("HASH_ARRAY_ELEMENT", PhpLanguage.INSTANCE);
  IElementType HEREDOC = new IElementType("HEREDOC", PhpLanguage.INSTANCE);
  IElementType HTML = new IElementType("HTML", PhpLanguage.INSTANCE);
  IElementType IF = new IElementType("IF", PhpLanguage.INSTANCE);
  /**
   * Neither this type nor INFIX_WRITE_EXPRESSION is in BINARY_EXPRESSIONS, so a test against that
   * set does not match them.
   */
  IElementType INFIX_EXPRESSION = new IElementType("INFIX_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType INFIX_WRITE_EXPRESSION = new IElementType("INFIX_WRITE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType INSTANCEOF_EXPRESSION = new IElementType("INSTANCEOF_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType LITERAL_LOGICAL_EXPRESSION = new IElementType("LITERAL_LOGICAL_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType MATCH_ARM = new IElementType("MATCH_ARM", PhpLanguage.INSTANCE);
  IElementType MATCH_EXPRESSION = new IElementType("MATCH_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType METHOD_REFERENCE = new IElementType("METHOD_REFERENCE", PhpLanguage.INSTANCE);
  IElementType MODIFIER_LIST = new IElementType("MODIFIER_LIST", PhpLanguage.INSTANCE);
  /**
   * One of the four ASSIGNABLE types, along with VARIABLE, FIELD_REFERENCE and
   * ARRAY_ACCESS_EXPRESSION.
   */
  IElementType MULTIASSIGNMENT_EXPRESSION = new IElementType("MULTIASSIGNMENT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType NEW_EXPRESSION = new IElementType("NEW_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType NS_REFERENCE = new IElementType("NS_REFERENCE", PhpLanguage.INSTANCE);
  IElementType NUMBER = new IElementType("NUMBER", PhpLanguage.INSTANCE);
  IElementType PARAMETER_DEFAULT_VALUE = new IElementType("PARAMETER_DEFAULT_VALUE", PhpLanguage.INSTANCE);
  IElementType PARAMETER_LIST = new IElementType("PARAMETER_LIST", PhpLanguage.INSTANCE);
  IElementType PARENTHESIZED_EXPRESSION = new IElementType("PARENTHESIZED_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType PHP_OUTER_TYPE = new IElementType("PHP_OUTER_TYPE", PhpLanguage.INSTANCE);
  /**
   * The postfix, prefix and unary types belong to no set here, so code must name each of them to
   * test for it.
   */
  IElementType POSTFIX_EXPRESSION = new IElementType("POSTFIX_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType PREFIX_EXPRESSION = new IElementType("PREFIX_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType UNARY_EXPRESSION = new IElementType("UNARY_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType RETURN = new IElementType("RETURN", PhpLanguage.INSTANCE);
  IElementType SHELL_COMMAND = new IElementType("SHELL_COMMAND", PhpLanguage.INSTANCE);
  IElementType STATEMENT = new IElementType("STATEMENT", PhpLanguage.INSTANCE);
  IElementType STATIC_SCALAR = new IElementType("STATIC_SCALAR", PhpLanguage.INSTANCE);
  IElementType STATIC_STATEMENT = new IElementType("STATIC_STATEMENT", PhpLanguage.INSTANCE);
  IElementType STRING = new IElementType("STRING", PhpLanguage.INSTANCE);
  IElementType WHILE = new IElementType("WHILE", PhpLanguage.INSTANCE);
  IElementType SWITCH = new IElementType("SWITCH", PhpLanguage.INSTANCE);
  IElementType TRY = new IElementType("TRY", PhpLanguage.INSTANCE);
  /**
   * This type and the six after it, through LOGICAL_EXPRESSION, are all in BINARY_EXPRESSIONS.
   */
  IElementType ADDITIVE_EXPRESSION = new IElementType("ADDITIVE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType MULTIPLICATIVE_EXPRESSION = new IElementType("MULTIPLICATIVE_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType BIT_EXPRESSION = new IElementType("BIT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType SHIFT_EXPRESSION = new IElementType("SHIFT_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType EQUALITY_EXPRESSION = new IElementType("EQUALITY_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType RELATIONAL_EXPRESSION = new IElementType("RELATIONAL_EXPRESSION", PhpLanguage.INSTANCE);
  IElementType LOGICAL_EXPRESSION = new IElementType("LOGICAL_EXPRESSION", PhpLanguage.INSTANCE);
  /**
   * Not in BINARY_EXPRESSIONS, so a test against that set does not match a ternary.
   */
  IElementType TERNARY_EXPRESSION = new IElementType("TERNARY_EXPRESSION", PhpLanguage.INSTANCE);

  /** Nothing was parsed. */
  IElementType EMPTY_INPUT = new IElementType("EMPTY_INPUT", PhpLanguage.INSTANCE);

  /**
   * A set of one, for callers that take a TokenSet; contains gives the same answer as comparing
   * with GROUP_STATEMENT.
   */
  TokenSet ANY_GROUP_STATEMENT = TokenSet.create(GROUP_STATEMENT);
  /**
   * Lets a check for a literal value test one set instead of five separate types.
   */
  TokenSet SCALARS = TokenSet.create(NUMBER, STRING, HEREDOC, COMMON_SCALAR, STATIC_SCALAR);
  /**
   * Eleven types: the seven declared just before TERNARY_EXPRESSION, plus concatenation, coalesce,
   * instanceof and LITERAL_LOGICAL_EXPRESSION. A node of any of them counts as binary for a caller
   * that tests this set.
   */
  TokenSet BINARY_EXPRESSIONS = TokenSet.create(ADDITIVE_EXPRESSION, MULTIPLICATIVE_EXPRESSION, BIT_EXPRESSION, SHIFT_EXPRESSION,
                                                EQUALITY_EXPRESSION, RELATIONAL_EXPRESSION, LOGICAL_EXPRESSION, CONCATENATION_EXPRESSION,
                                                COALESCE_EXPRESSION, INSTANCEOF_EXPRESSION, LITERAL_LOGICAL_EXPRESSION);
  /** Expressions that can be written to. */
  TokenSet ASSIGNABLE = TokenSet.create(VARIABLE, FIELD_REFERENCE, ARRAY_ACCESS_EXPRESSION, MULTIASSIGNMENT_EXPRESSION);
  /**
   * Five types: array creation and array access, plus ARRAY_KEY, ARRAY_VALUE and
   * HASH_ARRAY_ELEMENT.
   */
  TokenSet tsARRAY_EXPRESSIONS = TokenSet.create(ARRAY_CREATION_EXPRESSION, ARRAY_ACCESS_EXPRESSION, ARRAY_KEY, ARRAY_VALUE, HASH_ARRAY_ELEMENT);
}
