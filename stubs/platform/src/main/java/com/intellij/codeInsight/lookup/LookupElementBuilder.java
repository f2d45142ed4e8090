// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;

import javax.swing.Icon;
import java.util.LinkedHashSet;
import java.util.Set;

/** An immutable lookup element: each {@code with...} call returns a changed copy. */
public final class LookupElementBuilder extends LookupElement implements Cloneable {
  private final String myLookupString;
  private final Object myObject;
  private Set<String> myAllLookupStrings;
  private Icon myIcon;
  private String myTypeText;
  private Icon myTypeIcon;
  private String myTailText;
  private String myPresentableText;
  private boolean myBold;
  private boolean myCaseSensitive = true;
  private InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(String lookupString, Object object) {
    myLookupString = lookupString;
    myObject = object;
    myAllLookupStrings = Set.of(lookupString);
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  public static LookupElementBuilder create(Object lookupObject) {
    return new LookupElementBuilder(lookupObject.toString(), lookupObject);
  }

  public static LookupElementBuilder create(Object lookupObject, String lookupString) {
    return new LookupElementBuilder(lookupString, lookupObject);
  }

  private LookupElementBuilder copy() {
    try {
      return (LookupElementBuilder)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public LookupElementBuilder withIcon(Icon icon) {
    LookupElementBuilder copy = copy();
    copy.myIcon = icon;
    return copy;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return withTypeText(typeText, false);
  }

  public LookupElementBuilder withTypeText(String typeText, boolean grayed) {
    return withTypeText(typeText, null, grayed);
  }

  /**
   * The grayed flag is dropped here, and the typeIcon is passed on to the presentation, unlike the
   * platform's builder, which keeps the flag and shows the type text grayed.
   */
  public LookupElementBuilder withTypeText(String typeText, Icon typeIcon, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTypeText = typeText;
    copy.myTypeIcon = typeIcon;
    return copy;
  }

  public LookupElementBuilder withTailText(String tailText) {
    return withTailText(tailText, false);
  }

  /**
   * The grayed flag is ignored in this stub, while the platform's builder keeps it and renders the
   * tail text grayed.
   */
  public LookupElementBuilder withTailText(String tailText, boolean grayed) {
    LookupElementBuilder copy = copy();
    copy.myTailText = tailText;
    return copy;
  }

  public LookupElementBuilder withPresentableText(String presentableText) {
    LookupElementBuilder copy = copy();
    copy.myPresentableText = presentableText;
    return copy;
  }

  public LookupElementBuilder bold() {
    return withBoldness(true);
  }

  public LookupElementBuilder withBoldness(boolean bold) {
    LookupElementBuilder copy = copy();
    copy.myBold = bold;
    return copy;
  }

  public LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
    LookupElementBuilder copy = copy();
    copy.myCaseSensitive = caseSensitive;
    return copy;
  }

  public LookupElementBuilder withLookupString(String another) {
    LookupElementBuilder copy = copy();
    Set<String> all = new LinkedHashSet<>(myAllLookupStrings);
    all.add(another);
    copy.myAllLookupStrings = all;
    return copy;
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElementBuilder> insertHandler) {
    LookupElementBuilder copy = copy();
    copy.myInsertHandler = (InsertHandler<LookupElement>)insertHandler;
    return copy;
  }

  public InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public Set<String> getAllLookupStrings() {
    return myAllLookupStrings;
  }

  @Override
  public Object getObject() {
    return myObject;
  }

  @Override
  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(myPresentableText == null ? myLookupString : myPresentableText);
    presentation.setIcon(myIcon);
    presentation.setTypeText(myTypeText, myTypeIcon);
    presentation.setTailText(myTailText);
    presentation.setItemTextBold(myBold);
  }
}
