package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ParameterList;

import java.util.ArrayList;
import java.util.List;

/** The arguments of a call; named arguments ({@code f(name: 1)}) carry their name and colon before the value. */
public class ParameterListImpl extends PhpASTElementImpl implements ParameterList {
  public ParameterListImpl(ASTNode node) {
    super(node);
  }

  /** The name of a named argument, the identifier before its colon; null for a positional argument. */
  public static PsiElement getNameIdentifier(PsiElement argument) {
    // Walks back from the value, skipping whitespace: a colon must come before it and an
    // identifier before that. `f(name: 1)` gives name.
    PsiElement colon = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(argument, true);
    if (!PhpPsiUtil.isOfType(colon, PhpTokenTypes.opCOLON)) return null;
    PsiElement name = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(colon, true);
    // A colon with no identifier before it gives null, so the argument counts as positional.
    return PhpPsiUtil.isOfType(name, PhpTokenTypes.IDENTIFIER) ? name : null;
  }

  /** The names and colons of the named arguments, in order. */
  public List<PhpNamedArgumentPart> getNamedArgumentsParts() {
    List<PhpNamedArgumentPart> parts = new ArrayList<>();
    for (PsiElement argument : getParameters()) {
      PsiElement name = getNameIdentifier(argument);
      // The colon is the next non-whitespace sibling of the name, the same colon getNameIdentifier
      // stepped over.
      if (name != null) parts.add(new PhpNamedArgumentPart(name, PhpPsiUtil.getNextSiblingIgnoreWhitespace(name, true)));
    }
    return parts;
  }

  /** The part of a named argument before its value. */
  public static final class PhpNamedArgumentPart {
    private final PsiElement myNameIdentifier;
    private final PsiElement myColon;

    PhpNamedArgumentPart(PsiElement nameIdentifier, PsiElement colon) {
      myNameIdentifier = nameIdentifier;
      myColon = colon;
    }

    public PsiElement getNameIdentifier() {
      return myNameIdentifier;
    }

    public PsiElement getColon() {
      return myColon;
    }
  }
}
