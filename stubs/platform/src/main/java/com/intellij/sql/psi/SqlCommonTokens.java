// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.psi.tree.TokenSet;

/** Operators and punctuation of SQL text; the token's name is its text. */
public interface SqlCommonTokens {
  /** A plain or quoted name. */
  SqlTokenType SQL_IDENT = new SqlTokenType("SQL_IDENT");
  /**
   * Token types whose debug name is their own text, each registered with SqlTokenRegistry when
   * created; this stub declares only these few, unlike the real interface.
   */
  SqlTokenType SQL_SEMICOLON = new SqlTokenType(";");
  SqlTokenType SQL_DOT = new SqlTokenType(".");
  SqlTokenType SQL_DOUBLE_COLON = new SqlTokenType("::");
  SqlTokenType SQL_LEFT_BRACKET = new SqlTokenType("[");
  SqlTokenType SQL_OP_PLUS = new SqlTokenType("+");
  SqlTokenType SQL_OP_MINUS = new SqlTokenType("-");
  SqlTokenType SQL_OP_MUL = new SqlTokenType("*");
  SqlTokenType SQL_OP_DIV = new SqlTokenType("/");
  SqlTokenType SQL_OP_MODULO = new SqlTokenType("%");
  SqlTokenType SQL_OP_EQ = new SqlTokenType("=");
  SqlTokenType SQL_OP_EQEQ = new SqlTokenType("==");
  SqlTokenType SQL_OP_NEQ = new SqlTokenType("<>");
  SqlTokenType SQL_OP_NEQ2 = new SqlTokenType("!=");
  SqlTokenType SQL_OP_LT = new SqlTokenType("<");
  SqlTokenType SQL_OP_LE = new SqlTokenType("<=");
  SqlTokenType SQL_OP_GT = new SqlTokenType(">");
  SqlTokenType SQL_OP_GE = new SqlTokenType(">=");
  SqlTokenType SQL_OP_NOT_LT = new SqlTokenType("!<");
  SqlTokenType SQL_OP_NOT_GT = new SqlTokenType("!>");
  SqlTokenType SQL_OP_ASSIGN = new SqlTokenType(":=");
  SqlTokenType SQL_OP_LOGICAL_AND = new SqlTokenType("&&");
  SqlTokenType SQL_OP_LOGICAL_OR = new SqlTokenType("||");
  SqlTokenType SQL_OP_BITWISE_AND = new SqlTokenType("&");
  SqlTokenType SQL_OP_BITWISE_OR = new SqlTokenType("|");
  SqlTokenType SQL_OP_BITWISE_XOR = new SqlTokenType("^");
  SqlTokenType SQL_OP_BITWISE_NOT = new SqlTokenType("~");
  SqlTokenType SQL_OP_PLUS_EQ = new SqlTokenType("+=");
  SqlTokenType SQL_OP_MINUS_EQ = new SqlTokenType("-=");
  SqlTokenType SQL_OP_MUL_EQ = new SqlTokenType("*=");
  SqlTokenType SQL_OP_DIV_EQ = new SqlTokenType("/=");
  SqlTokenType SQL_OP_MODULO_EQ = new SqlTokenType("%=");
  SqlTokenType SQL_OP_BITWISE_AND_EQ = new SqlTokenType("&=");
  SqlTokenType SQL_OP_BITWISE_OR_EQ = new SqlTokenType("|=");
  SqlTokenType SQL_OP_BITWISE_XOR_EQ = new SqlTokenType("^=");

  /** The tokens that end a statement. */
  TokenSet STATEMENT_SEPARATORS = TokenSet.create(SQL_SEMICOLON);
}
