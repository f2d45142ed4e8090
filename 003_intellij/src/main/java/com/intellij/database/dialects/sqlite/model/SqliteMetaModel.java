package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of SQLite models; see {@link MissingGeneratedModel}. */
public final class SqliteMetaModel {
  /**
   * Built once at class load by MissingGeneratedModel from the SqliteModel interface.
   */
  public static final BasicMetaModel<SqliteModel> MODEL = MissingGeneratedModel.metaModel(Dbms.SQLITE, SqliteModel.class);

  private SqliteMetaModel() {
  }
}
