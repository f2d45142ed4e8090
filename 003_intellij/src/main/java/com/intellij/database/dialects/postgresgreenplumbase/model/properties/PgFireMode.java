package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

/** When a trigger or rule fires in replication (pg_trigger.tgenabled). */
public enum PgFireMode { ORIGIN, ALWAYS, REPLICA, DISABLED }
