package com.intellij.database.dialects.hive.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of Apache Hive models; see {@link MissingGeneratedModel}. */
public final class HiveMetaModel {
  /**
   * Built once, at class initialization, from Dbms.HIVE and the HiveModel interface.
   */
  public static final BasicMetaModel<HiveModel> MODEL = MissingGeneratedModel.metaModel(Dbms.HIVE, HiveModel.class);

  private HiveMetaModel() {
  }
}
