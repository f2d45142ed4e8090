package com.intellij.database.dialects.postgresbase.model.properties;

/** The order a date is read in (the DateStyle setting): month, day, year and the like. */
public enum PgDateInputStyle { MDY, DMY, YMD }
