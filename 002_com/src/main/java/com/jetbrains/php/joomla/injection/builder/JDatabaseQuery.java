package com.jetbrains.php.joomla.injection.builder;

/**
 * Model of a Joomla query built through JDatabaseQuery calls; the SQL caches keep one per PSI element.
 */
public class JDatabaseQuery {
}
