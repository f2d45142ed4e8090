// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * A type evaluated from an element of its source's file, kept as the element's text range so that the type can be
 * written into stubs; the element is found again in the file when the type is evaluated.
 */
public abstract class JSEvaluableTypeBase extends JSTypeBaseImpl implements JSEvaluableType {
  protected final Segment myRange;

  protected JSEvaluableTypeBase(JSTypeSource source, Segment range) {
    super(source);
    myRange = range;
  }

  protected JSEvaluableTypeBase(JSTypeSource source, CharacterIterator inputStream) {
    super(source);
    int start = Integer.parseInt(JSTypeSerializer.readString(inputStream));
    int end = Integer.parseInt(JSTypeSerializer.readString(inputStream));
    myRange = new TextRange(start, end);
  }

  @Override
  public void serialize(StringBuilder outputStream) {
    JSTypeSerializer.writeString(String.valueOf(myRange.getStartOffset()), outputStream);
    JSTypeSerializer.writeString(String.valueOf(myRange.getEndOffset()), outputStream);
  }

  public Segment getSegment() {
    return myRange;
  }

  protected abstract String getPrefix();

  protected abstract String getPostfix();

  /** Whether the element at the range is the one the type is evaluated from. */
  protected boolean isElementAcceptable(PsiElement element) {
    return true;
  }

  /** The acceptable element of the source's file that covers exactly the range, or null. */
  protected PsiElement findElementToProcess(Segment range) {
    PsiFile file = getSource().getScope();
    if (file == null || range == null) return null;
    PsiElement element = file.findElementAt(range.getStartOffset());
    while (element != null && element != file) {
      TextRange elementRange = element.getTextRange();
      if (elementRange.getStartOffset() == range.getStartOffset() && elementRange.getEndOffset() == range.getEndOffset()
          && isElementAcceptable(element)) {
        return element;
      }
      if (elementRange.getEndOffset() > range.getEndOffset() || elementRange.getStartOffset() < range.getStartOffset()) break;
      element = element.getParent();
    }
    return null;
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    JSEvaluableTypeBase other = (JSEvaluableTypeBase)type;
    return Objects.equals(getSource().getScope(), other.getSource().getScope())
           && myRange.getStartOffset() == other.myRange.getStartOffset() && myRange.getEndOffset() == other.myRange.getEndOffset();
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myRange.getStartOffset(), myRange.getEndOffset());
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(getPrefix()).append("(").append(myRange.getStartOffset() + "," + myRange.getEndOffset()).append(")").append(getPostfix());
  }
}
