// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/** Walks a token stream and marks the ranges that become the nodes of the tree it builds. */
public interface PsiBuilder {
  IElementType getTokenType();

  String getTokenText();

  void advanceLexer();

  boolean eof();

  /** Starts a node at the current token. */
  Marker mark();

  /** Puts an error element holding the message at the current token. */
  void error(String message);

  /** Gives the current token another type, as parsers do for words that are keywords only in some places. */
  void remapCurrentToken(IElementType type);

  /** The tree of the marked ranges, with the whole token stream under the root of the given type. */
  ASTNode getTreeBuilt();

  interface Marker {
    /** Ends the node at the current token. */
    void done(IElementType type);

    /** Forgets the marker; its tokens stay in the enclosing node. */
    void drop();

    /** Goes back to the marker's token and forgets it and everything marked after it. */
    void rollbackTo();

    /** A new marker started before this one, to wrap it. */
    Marker precede();
  }
}
