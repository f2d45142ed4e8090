/*
 * Ties an HSQL model facade to the Dbms it is given; getMetaModel hands back the one static HSQL
 * meta model.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class HsqlModelFacade extends ModelFacade {
  public HsqlModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @NotNull
  public BasicMetaModel<HsqlModel> getMetaModel() {
    return HsqlMetaModel.MODEL;
  }
}
