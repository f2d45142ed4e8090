package com.intellij.database.dialects.maria.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of MariaDB models; see {@link MissingGeneratedModel}. */
public final class MariaMetaModel {
  /**
   * Built once, at class initialization, from Dbms.MARIA and the MariaModel interface.
   */
  public static final BasicMetaModel<MariaModel> MODEL = MissingGeneratedModel.metaModel(Dbms.MARIA, MariaModel.class);

  private MariaMetaModel() {
  }
}
