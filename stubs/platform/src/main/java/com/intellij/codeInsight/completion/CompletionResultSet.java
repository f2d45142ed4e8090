// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects the lookup elements that match its prefix matcher; result sets made from one share the collected list. */
public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final List<LookupElement> myElements;
  private final boolean[] myStopped;

  public CompletionResultSet(PrefixMatcher prefixMatcher) {
    this(prefixMatcher, new ArrayList<>(), new boolean[1]);
  }

  private CompletionResultSet(PrefixMatcher prefixMatcher, List<LookupElement> elements, boolean[] stopped) {
    myPrefixMatcher = prefixMatcher;
    myElements = elements;
    myStopped = stopped;
  }

  public void addElement(LookupElement element) {
    if (myPrefixMatcher.prefixMatches(element)) myElements.add(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public PrefixMatcher getPrefixMatcher() {
    return myPrefixMatcher;
  }

  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, myElements, myStopped);
  }

  public CompletionResultSet withPrefixMatcher(String prefix) {
    return withPrefixMatcher(myPrefixMatcher.cloneWithPrefix(prefix));
  }

  public CompletionResultSet caseInsensitive() {
    // Returns this same set with its matcher unchanged; the host returns one whose matcher ignores
    // case.
    return this;
  }

  public void stopHere() {
    myStopped[0] = true;
  }

  public boolean isStopped() {
    return myStopped[0];
  }

  /** What was added so far, in order. */
  public List<LookupElement> getElements() {
    return Collections.unmodifiableList(myElements);
  }
}
