package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelHelper;

/** What Apache Derby models need beside their generated code; the host's plain model helper serves them. */
public class DerbyModelHelper extends ModelHelper {
}
