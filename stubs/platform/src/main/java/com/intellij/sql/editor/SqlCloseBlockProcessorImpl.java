// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.editor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Closes blocks by descriptors: the first descriptor that recognizes the opener before the caret, in a block that is
 * not closed, gives the text: its prefix goes at the caret, its suffix on the next line.
 */
public class SqlCloseBlockProcessorImpl implements SqlCloseBlockProcessor {
  private final SubstitutionDescriptor[] myDescriptors;

  public SqlCloseBlockProcessorImpl(@NotNull SubstitutionDescriptor... descriptors) {
    myDescriptors = descriptors;
  }

  @Override
  public boolean closeBlock(@NotNull PsiFile file, @NotNull Editor editor) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement opener = offset == 0 ? null : file.findElementAt(offset - 1);
    while (opener != null && isBlank(opener)) opener = PsiTreeUtil.prevLeaf(opener);
    if (opener == null) return false;
    for (SubstitutionDescriptor descriptor : myDescriptors) {
      PsiElement block = descriptor.getBlock(opener);
      if (block == null || descriptor.isClosed(block)) continue;
      Document document = editor.getDocument();
      String prefix = descriptor.getPrefix();
      document.insertString(offset, prefix + "\n" + descriptor.getSuffix(file, offset));
      editor.getCaretModel().moveToOffset(offset + prefix.length());
      return true;
    }
    return false;
  }

  static boolean isBlank(@NotNull PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment || PsiUtilCore.getElementType(element) == TokenType.WHITE_SPACE;
  }

  /** How one kind of block is recognized from its opener and closed. */
  public interface SubstitutionDescriptor {
    /** The block that the opener token opens, null when the token opens no such block. */
    @Nullable PsiElement getBlock(@NotNull PsiElement opener);

    /** Whether the block already ends with its closing tokens. */
    boolean isClosed(@NotNull PsiElement block);

    /** The text that goes at the caret. */
    @NotNull String getPrefix();

    /** The closing text that goes on the line after the caret. */
    @NotNull String getSuffix(@NotNull PsiFile file, int offset);
  }
}
