// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.TokenType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * A builder over a list of tokens (a lexer's output, or one made by hand); {@link #getTreeBuilt} turns the markers that
 * were done into a tree of {@link CompositePsiElement}s over {@link LeafPsiElement} tokens.
 */
public class PsiBuilderImpl implements PsiBuilder {
  private final IElementType myRootType;
  private final List<IElementType> myTypes;
  private final List<String> myTexts;
  private final List<MarkerImpl> myMarkers = new ArrayList<>();
  private int myPosition;

  public PsiBuilderImpl(IElementType rootType, List<IElementType> types, List<String> texts) {
    myRootType = rootType;
    myTypes = new ArrayList<>(types);
    myTexts = texts;
  }

  /**
   * Every token in the list counts here, whitespace and comments too, whereas the host's builder
   * skips such tokens so the parser never sees them.
   */
  @Override
  public IElementType getTokenType() {
    return eof() ? null : myTypes.get(myPosition);
  }

  @Override
  public String getTokenText() {
    return eof() ? null : myTexts.get(myPosition);
  }

  @Override
  public void advanceLexer() {
    if (!eof()) myPosition++;
  }

  @Override
  public boolean eof() {
    return myPosition >= myTypes.size();
  }

  @Override
  public Marker mark() {
    MarkerImpl marker = new MarkerImpl(myPosition);
    myMarkers.add(marker);
    return marker;
  }

  @Override
  public void error(String message) {
    MarkerImpl marker = (MarkerImpl)mark();
    marker.myErrorMessage = message;
    marker.done(TokenType.ERROR_ELEMENT);
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    if (!eof()) myTypes.set(myPosition, type);
  }

  /**
   * Markers that were never done are dropped here without error, and the root comes from the
   * constructor; the host instead needs the parser to finish one root marker and reports undone or
   * unbalanced markers.
   */
  @Override
  public ASTNode getTreeBuilt() {
    CompositePsiElement root = new CompositePsiElement(myRootType);
    List<MarkerImpl> done = new ArrayList<>();
    for (MarkerImpl marker : myMarkers) if (marker.myType != null) done.add(marker);
    // Outer nodes first: by start, then by the end furthest away, then by the order of marking.
    done.sort(Comparator.<MarkerImpl>comparingInt(m -> m.myStart).thenComparing(m -> -m.myEnd)
                .thenComparingInt(myMarkers::indexOf));
    Deque<CompositePsiElement> open = new ArrayDeque<>();
    Deque<Integer> ends = new ArrayDeque<>();
    open.push(root);
    ends.push(Integer.MAX_VALUE);
    int next = 0;
    for (int token = 0; token <= myTypes.size(); token++) {
      while (ends.peek() <= token) {
        open.pop();
        ends.pop();
      }
      while (next < done.size() && done.get(next).myStart == token) {
        MarkerImpl marker = done.get(next++);
        while (ends.peek() < marker.myEnd) {
          open.pop();
          ends.pop();
        }
        CompositePsiElement node = marker.myErrorMessage != null ? new ErrorElement(marker.myErrorMessage) : new CompositePsiElement(marker.myType);
        open.peek().addChildren(node);
        open.push(node);
        ends.push(marker.myEnd);
      }
      while (ends.peek() <= token) {
        open.pop();
        ends.pop();
      }
      if (token < myTypes.size()) open.peek().addChildren(new LeafPsiElement(myTypes.get(token), myTexts.get(token)));
    }
    return root.getNode();
  }

  /** An error found while parsing, with its message. */
  public static final class ErrorElement extends CompositePsiElement implements com.intellij.psi.PsiErrorElement {
    private final String myMessage;

    ErrorElement(String message) {
      super(TokenType.ERROR_ELEMENT);
      myMessage = message;
    }

    @Override
    public String getErrorDescription() {
      return myMessage;
    }
  }

  private final class MarkerImpl implements Marker {
    private final int myStart;
    private int myEnd;
    private IElementType myType;
    private String myErrorMessage;

    MarkerImpl(int start) {
      myStart = start;
    }

    @Override
    public void done(IElementType type) {
      myType = type;
      myEnd = myPosition;
    }

    @Override
    public void drop() {
      myMarkers.remove(this);
    }

    @Override
    public void rollbackTo() {
      myPosition = myStart;
      int index = myMarkers.indexOf(this);
      if (index >= 0) myMarkers.subList(index, myMarkers.size()).clear();
    }

    @Override
    public Marker precede() {
      MarkerImpl marker = new MarkerImpl(myStart);
      myMarkers.add(myMarkers.indexOf(this), marker);
      return marker;
    }
  }
}
