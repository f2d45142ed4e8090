// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.Collection;
import java.util.List;

/** {@code from "m"}: the module text and what it resolves to. */
public class ES6FromClauseImpl extends JSStubElementImpl<StubElement> implements ES6FromClause {
  public ES6FromClauseImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getReferenceText() {
    // In this stub the path lookup of JSFileReferencesUtil below is the only way a module gets
    // resolved, with no tsconfig path mappings.
    PsiElement literal = findChildByType(JSTokenTypes.STRING_LITERAL);
    return literal == null ? null : literal.getText();
  }

  @Override
  public Collection<PsiElement> resolveReferencedElements() {
    String text = getReferenceText();
    return text == null ? List.of() : JSFileReferencesUtil.resolveModuleReference(this, StringUtil.unquoteString(text));
  }
}
