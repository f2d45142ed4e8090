package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.Statement;

/** A run of statements to extract, from the first statement (or the comment before it) to the last (or the comment after it). */
public class PhpExtractMethodBlockCodeFragment extends PhpExtractMethodCodeFragment {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;
  private final Statement myStartStatement;
  private final Statement myEndStatement;

  public PhpExtractMethodBlockCodeFragment(PsiFile file, PhpScopeHolder scopeHolder, PsiElement startElement, PsiElement endElement,
                                           Statement startStatement, Statement endStatement) {
    super(file, scopeHolder);
    myStartElement = startElement;
    myEndElement = endElement;
    myStartStatement = startStatement;
    myEndStatement = endStatement;
  }

  public PsiElement getStartElement() {
    return myStartElement;
  }

  public PsiElement getEndElement() {
    return myEndElement;
  }

  @Override
  public Statement getStartStatement() {
    return myStartStatement;
  }

  @Override
  public Statement getEndStatement() {
    return myEndStatement;
  }

  @Override
  public int getStartOffset() {
    // The start and end elements may be comments around the statements, so this range can be wider
    // than the statements'.
    return myStartElement.getTextRange().getStartOffset();
  }

  @Override
  public int getEndOffset() {
    return myEndElement.getTextRange().getEndOffset();
  }

  /** The text of the block; an empty one when its range is not in the file. */
  @Override
  public String generateCodeText() {
    // Any non-null result of validate() gives empty text rather than an extract.
    return validate() == null ? extractText() : "";
  }
}
