/*
 * Declares the 55 reserved words of MongoDB SQL as keyword token types, one constant for each
 * word, in alphabetical order. Alongside the usual query words the list has FLATTEN, UNWIND and
 * MISSING. ROW and ROWS are separate tokens, and so are VALUE and VALUES. Interface fields are
 * implicitly public static final. MongoSqlTokens extends this interface, so code that implements
 * it can use these constants without qualifying them.
 */
package com.intellij.sql.dialects.mongo;

import com.intellij.sql.psi.SqlKeywordTokenType;

/** The reserved keywords of MongoDB SQL. */
public interface MongoSqlReservedKeywords {
  /**
   * A single declaration holds every constant. Each one passes its word in lower case and is named
   * with the word in upper case after a MONGO_ prefix, so "unwind" becomes MONGO_UNWIND. A new
   * reserved word needs its own constant here.
   */
  SqlKeywordTokenType
    MONGO_ALL = new SqlKeywordTokenType("all"), MONGO_AND = new SqlKeywordTokenType("and"),
    MONGO_ANY = new SqlKeywordTokenType("any"), MONGO_AS = new SqlKeywordTokenType("as"),
    MONGO_ASC = new SqlKeywordTokenType("asc"), MONGO_BETWEEN = new SqlKeywordTokenType("between"),
    MONGO_BY = new SqlKeywordTokenType("by"), MONGO_CASE = new SqlKeywordTokenType("case"),
    MONGO_CAST = new SqlKeywordTokenType("cast"), MONGO_CROSS = new SqlKeywordTokenType("cross"),
    MONGO_DESC = new SqlKeywordTokenType("desc"), MONGO_DISTINCT = new SqlKeywordTokenType("distinct"),
    MONGO_ELSE = new SqlKeywordTokenType("else"), MONGO_END = new SqlKeywordTokenType("end"),
    MONGO_EXISTS = new SqlKeywordTokenType("exists"), MONGO_FALSE = new SqlKeywordTokenType("false"),
    MONGO_FETCH = new SqlKeywordTokenType("fetch"), MONGO_FIRST = new SqlKeywordTokenType("first"),
    MONGO_FLATTEN = new SqlKeywordTokenType("flatten"), MONGO_FROM = new SqlKeywordTokenType("from"),
    MONGO_FULL = new SqlKeywordTokenType("full"), MONGO_GROUP = new SqlKeywordTokenType("group"),
    MONGO_HAVING = new SqlKeywordTokenType("having"), MONGO_IN = new SqlKeywordTokenType("in"),
    MONGO_INNER = new SqlKeywordTokenType("inner"), MONGO_IS = new SqlKeywordTokenType("is"),
    MONGO_JOIN = new SqlKeywordTokenType("join"), MONGO_LEFT = new SqlKeywordTokenType("left"),
    MONGO_LIKE = new SqlKeywordTokenType("like"), MONGO_LIMIT = new SqlKeywordTokenType("limit"),
    MONGO_MISSING = new SqlKeywordTokenType("missing"), MONGO_NATURAL = new SqlKeywordTokenType("natural"),
    MONGO_NEXT = new SqlKeywordTokenType("next"), MONGO_NOT = new SqlKeywordTokenType("not"),
    MONGO_NULL = new SqlKeywordTokenType("null"), MONGO_OFFSET = new SqlKeywordTokenType("offset"),
    MONGO_ON = new SqlKeywordTokenType("on"), MONGO_ONLY = new SqlKeywordTokenType("only"),
    MONGO_OR = new SqlKeywordTokenType("or"), MONGO_ORDER = new SqlKeywordTokenType("order"),
    MONGO_OUTER = new SqlKeywordTokenType("outer"), MONGO_RIGHT = new SqlKeywordTokenType("right"),
    MONGO_ROW = new SqlKeywordTokenType("row"), MONGO_ROWS = new SqlKeywordTokenType("rows"),
    MONGO_SELECT = new SqlKeywordTokenType("select"), MONGO_SOME = new SqlKeywordTokenType("some"),
    MONGO_THEN = new SqlKeywordTokenType("then"), MONGO_TRUE = new SqlKeywordTokenType("true"),
    MONGO_UNION = new SqlKeywordTokenType("union"), MONGO_UNWIND = new SqlKeywordTokenType("unwind"),
    MONGO_VALUE = new SqlKeywordTokenType("value"), MONGO_VALUES = new SqlKeywordTokenType("values"),
    MONGO_WHEN = new SqlKeywordTokenType("when"), MONGO_WHERE = new SqlKeywordTokenType("where"),
    MONGO_WITH = new SqlKeywordTokenType("with");
}
