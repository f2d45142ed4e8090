package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of Apache Derby models. */
public class DerbyDescriptionService extends DescriptionService {
}
