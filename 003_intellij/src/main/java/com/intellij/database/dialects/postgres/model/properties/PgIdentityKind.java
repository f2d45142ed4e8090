package com.intellij.database.dialects.postgres.model.properties;

/** How an identity column makes its values (pg_attribute.attidentity). */
public enum PgIdentityKind { ALWAYS, BY_DEFAULT }
