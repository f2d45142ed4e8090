package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of Oracle models. */
public class OraDescriptionService extends DescriptionService {
}
