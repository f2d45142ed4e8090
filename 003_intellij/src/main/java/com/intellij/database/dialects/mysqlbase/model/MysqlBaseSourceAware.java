package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModMixinSourceAware;

/** An object defined by its source: a routine, a view, a trigger, an event. */
public interface MysqlBaseSourceAware extends BasicModMixinSourceAware {
}
