package com.intellij.database.dialects.hsql.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of HSQLDB models; see {@link MissingGeneratedModel}. */
public final class HsqlMetaModel {
  /**
   * Built once, at class initialization, from Dbms.HSQL and the HsqlModel interface.
   */
  public static final BasicMetaModel<HsqlModel> MODEL = MissingGeneratedModel.metaModel(Dbms.HSQL, HsqlModel.class);

  private HsqlMetaModel() {
  }
}
