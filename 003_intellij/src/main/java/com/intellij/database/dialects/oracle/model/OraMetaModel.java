package com.intellij.database.dialects.oracle.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of Oracle models; see {@link MissingGeneratedModel}. */
public final class OraMetaModel {
  /**
   * One meta model, shared by every Oracle model.
   */
  public static final BasicMetaModel<OraModel> MODEL = MissingGeneratedModel.metaModel(Dbms.ORACLE, OraModel.class);

  /**
   * Only a holder of MODEL.
   */
  private OraMetaModel() {
  }
}
