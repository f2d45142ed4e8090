// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.openapi.components.Service;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

/**
 * Tells where a new member goes among a class's members. The stand-in keeps members of a kind together: the new member
 * goes after the last child of the same class as it; with none, the caller picks the place.
 */
@Service(Service.Level.APP)
public class MemberOrderService {
  public PsiElement getAnchor(PsiElement member, CommonCodeStyleSettings settings, PsiElement context) {
    PsiElement anchor = null;
    for (PsiElement child : context.getChildren()) if (child.getClass() == member.getClass()) anchor = child;
    return anchor;
  }
}
