package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.codeInsight.PhpScopeHolder;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a code fragment from which a method can be extracted.
 */
public abstract class PhpExtractMethodCodeFragment implements Segment {
  private final @NotNull PsiFile myFile;
  private final @NotNull PhpScopeHolder myScopeHolder;

  protected PhpExtractMethodCodeFragment(@NotNull PsiFile file, @NotNull PhpScopeHolder scopeHolder) {
    myFile = file;
    myScopeHolder = scopeHolder;
  }

  public final @NotNull PsiFile getFile() {
    return myFile;
  }

  public final @NotNull PhpScopeHolder getScopeHolder() {
    return myScopeHolder;
  }

  @Override
  public abstract int getStartOffset();

  @Override
  public abstract int getEndOffset();

  public abstract String generateCodeText();

  /**
   * Returns null when the offsets form a usable range inside the file, otherwise a message naming
   * the bad range; extractText relies on this check, since substring would throw on a negative,
   * reversed or too-long range.
   */
  protected @Nullable String validate() {
    int startOffset = getStartOffset();
    int endOffset = getEndOffset();
    if (startOffset < 0 || endOffset < startOffset) {
      return "Fail to calculate text range for extracted method: ["
             + startOffset + ", " + endOffset + "]";
    }
    int textLength = getFile().getTextLength();
    // An end equal to the text length is allowed, because the end offset is exclusive.
    if (textLength < endOffset) {
      return "Fail to calculate text range for extracted method: ["
             + startOffset + ", " + endOffset + "], text length: " + textLength;
    }
    return null;
  }

  /**
   * Returns whether this code fragment contains the specified text range.
   *
   * @param textRange a text range to check.
   * @return {@code true} if this code fragment contains the whole range,
   * {@code false} otherwise.
   */
  public final boolean contains(@NotNull TextRange textRange) {
    // Both ends are inclusive comparisons, so a range equal to this fragment, or an empty range at
    // either edge, counts as contained.
    return textRange.getStartOffset() >= getStartOffset() &&
           textRange.getEndOffset() <= getEndOffset();
  }

  protected final @NotNull String extractText() {
    int start = getStartOffset();
    int end = getEndOffset();
    PsiFile file = getFile();
    // Offsets are used as-is, so callers should run validate first; for an empty fragment (start
    // == end) this yields an empty string.
    return file.getText().substring(start, end);
  }

  /**
   * Returns the first statement/expression from this code fragment.
   *
   * @return the first {@link PsiElement} from this code fragment.
   */
  public abstract PsiElement getStartStatement();

  /**
   * Returns the last statement/expression from this code fragment.
   *
   * @return the last statement/expression from this code fragment.
   */
  public abstract PsiElement getEndStatement();

  @Override
  public String toString() {
    return "(" + getStartOffset() + ", " + getEndOffset() + ')';
  }

  /**
   * By default no names are suggested; subclasses that can derive names override this.
   */
  @SuppressWarnings({"MethodDoesntCallSuperMethod", "RedundantSuppression"})
  public @NotNull Collection<String> suggestMethodNames() {
    return Collections.emptyList();
  }
}
