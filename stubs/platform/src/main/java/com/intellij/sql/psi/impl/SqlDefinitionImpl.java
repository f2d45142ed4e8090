// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlReferenceExpression;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

/** A definition of a named object: its kind is its node type's, its name the first reference or identifier in it. */
public class SqlDefinitionImpl extends SqlCompositeElementImpl implements SqlDefinition {
  public SqlDefinitionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable PsiElement getNameElement() {
    for (PsiElement child : getChildren()) {
      if (child instanceof SqlReferenceExpression || child instanceof SqlIdentifier) return child;
    }
    return null;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return getElementType() instanceof SqlCompositeElementType type ? type.getObjectKind() : ObjectKind.NONE;
  }
}
