package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of Cassandra models; see {@link MissingGeneratedModel}. */
public final class CassMetaModel {
  /**
   * Made when the class loads. Reading MODEL works, but making a Cassandra model from it throws
   * UnsupportedOperationException.
   */
  public static final BasicMetaModel<CassModel> MODEL = MissingGeneratedModel.metaModel(Dbms.CASSANDRA, CassModel.class);

  private CassMetaModel() {
  }
}
