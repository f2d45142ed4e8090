package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Navigation over request files. */
public final class HttpRequestPsiUtils {
  private HttpRequestPsiUtils() {
  }

  public static HttpRequestBlock @NotNull [] getRequestBlocks(@NotNull PsiFile file) {
    // Only direct children of the file, in file order; the white space between blocks is left out.
    return PsiTreeUtil.getChildrenOfTypeAsList(file, HttpRequestBlock.class).toArray(new HttpRequestBlock[0]);
  }

  public static @Nullable HttpRequest getFirstRequest(@NotNull PsiFile file) {
    HttpRequestBlock[] blocks = getRequestBlocks(file);
    // Null for a file with no blocks.
    return blocks.length == 0 ? null : blocks[0].getRequest();
  }

  /** From the start of the first block to the end of the last one. */
  public static @NotNull TextRange getRequestsRange(@NotNull HttpRequestBlock first, @NotNull HttpRequestBlock last) {
    // first must not start after last ends, and the range takes in everything between the two
    // blocks.
    return new TextRange(first.getTextRange().getStartOffset(), last.getTextRange().getEndOffset());
  }

  /** The next sibling that is not white space (nor, with {@code skipComments}, a comment). */
  public static @Nullable PsiElement getNextSiblingIgnoreWhitespace(@NotNull PsiElement element, boolean skipComments) {
    PsiElement next = element.getNextSibling();
    while (next instanceof PsiWhiteSpace || skipComments && next instanceof PsiComment) next = next.getNextSibling();
    return next;
  }
}
