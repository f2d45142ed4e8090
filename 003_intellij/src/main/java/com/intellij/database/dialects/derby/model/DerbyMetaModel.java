package com.intellij.database.dialects.derby.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of Apache Derby models; see {@link MissingGeneratedModel}. */
public final class DerbyMetaModel {
  public static final BasicMetaModel<DerbyModel> MODEL = MissingGeneratedModel.metaModel(Dbms.DERBY, DerbyModel.class);

  private DerbyMetaModel() {
  }
}
