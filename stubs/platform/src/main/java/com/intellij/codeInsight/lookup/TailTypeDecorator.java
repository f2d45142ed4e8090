// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;

import java.util.Set;

/** A lookup element that shows as its delegate and adds a tail (such as a space) when inserted. */
public class TailTypeDecorator<T extends LookupElement> extends LookupElement {
  /**
   * The tail is only stored here; the platform types it after inserting the delegate.
   */
  private final T myDelegate;
  private final TailType myTailType;

  protected TailTypeDecorator(T delegate, TailType tailType) {
    myDelegate = delegate;
    myTailType = tailType;
  }

  public static <T extends LookupElement> TailTypeDecorator<T> withTail(T element, TailType type) {
    return new TailTypeDecorator<>(element, type);
  }

  public T getDelegate() {
    return myDelegate;
  }

  public TailType getTailType() {
    return myTailType;
  }

  @Override
  public String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public Set<String> getAllLookupStrings() {
    return myDelegate.getAllLookupStrings();
  }

  @Override
  public Object getObject() {
    return myDelegate.getObject();
  }

  @Override
  public boolean isCaseSensitive() {
    return myDelegate.isCaseSensitive();
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    myDelegate.renderElement(presentation);
  }
}
