package com.intellij.database.dialects.h2.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of H2 models; see {@link MissingGeneratedModel}. */
public final class H2MetaModel {
  /**
   * Built once, at class initialization, from Dbms.H2 and the H2Model interface.
   */
  public static final BasicMetaModel<H2Model> MODEL = MissingGeneratedModel.metaModel(Dbms.H2, H2Model.class);

  private H2MetaModel() {
  }
}
