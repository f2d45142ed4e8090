package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.basic.BasicModMixinSourceAware;

/**
 * Shared by views and materialized views: a table-like object defined by its query, the source text.
 */
public interface BigQueryLikeView extends BigQueryLikeTable, BasicModMixinSourceAware {
}
