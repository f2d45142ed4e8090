/*
 * Token types for DQL: one DqlTokenType per keyword or function name, plus the literal kinds and a
 * single-character kind. Being interface fields, they are created once when DqlTypes is loaded and
 * are compared by identity. Their debug names are what toString shows, as in the "SELECT:Select"
 * and "float:1.5" pairs that DqlTest prints. _DqlLexer produces the literal and character types
 * directly, while DqlLexer turns identifiers into keyword types regardless of case, so "wHere"
 * becomes DQL_WHERE.
 */
package com.jetbrains.php.dql;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.dql.psi.DqlTokenType;

/**
 * The DQL token types. Keyword tokens are named by their keyword, the others by their kind; DQL_CHAR is one operator
 * or punctuation character.
 */
public interface DqlTypes {
  /**
   * The debug name is the upper-case spelling, while the token text keeps the case written in the
   * query.
   */
  IElementType DQL_SELECT = new DqlTokenType("SELECT");
  IElementType DQL_FROM = new DqlTokenType("FROM");
  IElementType DQL_UPDATE = new DqlTokenType("UPDATE");
  IElementType DQL_DELETE = new DqlTokenType("DELETE");
  IElementType DQL_WHERE = new DqlTokenType("WHERE");
  IElementType DQL_INDEX = new DqlTokenType("INDEX");
  IElementType DQL_WHEN = new DqlTokenType("WHEN");
  IElementType DQL_NULLIF = new DqlTokenType("NULLIF");
  IElementType DQL_CASE = new DqlTokenType("CASE");
  IElementType DQL_THEN = new DqlTokenType("THEN");
  IElementType DQL_ELSE = new DqlTokenType("ELSE");
  IElementType DQL_END = new DqlTokenType("END");
  IElementType DQL_AS = new DqlTokenType("AS");
  IElementType DQL_HIDDEN = new DqlTokenType("HIDDEN");
  IElementType DQL_AVG = new DqlTokenType("AVG");
  IElementType DQL_MAX = new DqlTokenType("MAX");
  IElementType DQL_MIN = new DqlTokenType("MIN");
  IElementType DQL_SUM = new DqlTokenType("SUM");
  IElementType DQL_COUNT = new DqlTokenType("COUNT");
  IElementType DQL_DISTINCT = new DqlTokenType("DISTINCT");
  IElementType DQL_JOIN = new DqlTokenType("JOIN");
  IElementType DQL_LEFT = new DqlTokenType("LEFT");
  IElementType DQL_INNER = new DqlTokenType("INNER");
  IElementType DQL_OUTER = new DqlTokenType("OUTER");
  IElementType DQL_PARTIAL = new DqlTokenType("PARTIAL");
  IElementType DQL_SET = new DqlTokenType("SET");
  /**
   * Phrases such as INSTANCE OF, MEMBER OF, IS NOT NULL, ORDER BY and GROUP BY come out as
   * separate tokens, one per word, because the scanner ends each word at whitespace.
   */
  IElementType DQL_INSTANCE = new DqlTokenType("INSTANCE");
  IElementType DQL_MEMBER = new DqlTokenType("MEMBER");
  IElementType DQL_LIKE = new DqlTokenType("LIKE");
  IElementType DQL_ESCAPE = new DqlTokenType("ESCAPE");
  IElementType DQL_OF = new DqlTokenType("OF");
  IElementType DQL_BETWEEN = new DqlTokenType("BETWEEN");
  IElementType DQL_NOT = new DqlTokenType("NOT");
  IElementType DQL_IS = new DqlTokenType("IS");
  IElementType DQL_EMPTY = new DqlTokenType("EMPTY");
  IElementType DQL_EXISTS = new DqlTokenType("EXISTS");
  IElementType DQL_OR = new DqlTokenType("OR");
  IElementType DQL_AND = new DqlTokenType("AND");
  IElementType DQL_IN = new DqlTokenType("IN");
  /**
   * The scanner counts the underscore as an identifier character, so BIT_AND, BIT_OR and DATE_DIFF
   * are each read as one word.
   */
  IElementType DQL_BIT_AND = new DqlTokenType("BIT_AND");
  IElementType DQL_BIT_OR = new DqlTokenType("BIT_OR");
  IElementType DQL_WITH = new DqlTokenType("WITH");
  IElementType DQL_ASC = new DqlTokenType("ASC");
  IElementType DQL_DESC = new DqlTokenType("DESC");
  IElementType DQL_ORDER = new DqlTokenType("ORDER");
  IElementType DQL_GROUP = new DqlTokenType("GROUP");
  IElementType DQL_BY = new DqlTokenType("BY");
  IElementType DQL_HAVING = new DqlTokenType("HAVING");
  IElementType DQL_NULL = new DqlTokenType("NULL");
  IElementType DQL_ALL = new DqlTokenType("ALL");
  IElementType DQL_ANY = new DqlTokenType("ANY");
  IElementType DQL_SOME = new DqlTokenType("SOME");
  IElementType DQL_COALESCE = new DqlTokenType("COALESCE");
  IElementType DQL_LEADING = new DqlTokenType("LEADING");
  IElementType DQL_NEW = new DqlTokenType("NEW");

  /**
   * Function names are tokens of their own as well: "concat(" lexes as CONCAT followed by the char
   * "(".
   */
  IElementType DQL_CONCAT = new DqlTokenType("CONCAT");
  IElementType DQL_SUBSTRING = new DqlTokenType("SUBSTRING");
  IElementType DQL_TRIM = new DqlTokenType("TRIM");
  IElementType DQL_TRAILING = new DqlTokenType("TRAILING");
  IElementType DQL_BOTH = new DqlTokenType("BOTH");
  IElementType DQL_LOWER = new DqlTokenType("LOWER");
  IElementType DQL_UPPER = new DqlTokenType("UPPER");
  IElementType DQL_IDENTITY = new DqlTokenType("IDENTITY");
  IElementType DQL_LENGTH = new DqlTokenType("LENGTH");
  IElementType DQL_SIZE = new DqlTokenType("SIZE");
  IElementType DQL_LOCATE = new DqlTokenType("LOCATE");
  IElementType DQL_ABS = new DqlTokenType("ABS");
  IElementType DQL_SQRT = new DqlTokenType("SQRT");
  IElementType DQL_MOD = new DqlTokenType("MOD");
  IElementType DQL_DATE_DIFF = new DqlTokenType("DATE_DIFF");

  // literals and single characters
  IElementType DQL_STRING = new DqlTokenType("string");
  /**
   * Digits only, e.g. "1"; a dot followed by a digit makes the token DQL_FLOAT instead, as in
   * "1.5".
   */
  IElementType DQL_NUMBER = new DqlTokenType("number");
  IElementType DQL_FLOAT = new DqlTokenType("float");
  /**
   * TRUE or FALSE in any case; the scanner gives this type itself rather than an identifier.
   */
  IElementType DQL_BOOLEAN = new DqlTokenType("boolean");
  /**
   * Exactly one character of any kind not covered above, such as "(", "." or "=".
   */
  IElementType DQL_CHAR = new DqlTokenType("char");
}
