package com.intellij.database.dialects.mongo.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.model.MissingGeneratedModel;
import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of MongoDB models; see {@link MissingGeneratedModel}. */
public final class MongoMetaModel {
  /**
   * The single meta model shared by every MongoDB model, built by MissingGeneratedModel for
   * Dbms.MONGO.
   */
  public static final BasicMetaModel<MongoModel> MODEL = MissingGeneratedModel.metaModel(Dbms.MONGO, MongoModel.class);

  private MongoMetaModel() {
  }
}
