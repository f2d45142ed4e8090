/*
 * Supplies the H2 model facade for the database kind given at construction: a shared static meta
 * model typed for H2 models, and a new H2 model helper built on every call.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class H2ModelFacade extends ModelFacade {
  @SuppressWarnings("UnusedDeclaration")
  public H2ModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public @NotNull BasicMetaModel<H2Model> getMetaModel() {
    return H2MetaModel.MODEL;
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return new H2ModelHelper();
  }
}
