package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.meta.BasicMetaModel;

/** The meta model of BigQuery models: what their elements are and how a model is made. */
public final class BigQueryMetaModel {
  /**
   * Gives the generated model's META a public name; both refer to one object.
   */
  public static final BasicMetaModel<BigQueryModel> MODEL = BigQueryImplModel.META;

  private BigQueryMetaModel() {
  }
}
