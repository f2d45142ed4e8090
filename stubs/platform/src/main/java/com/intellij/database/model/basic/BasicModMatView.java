// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A materialized view: a view whose rows are stored. */
public interface BasicModMatView extends BasicModTableOrView, BasicModMixinSourceAware {
}
