package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of BigQuery models. */
public class BigQueryDescriptionService extends DescriptionService {
}
