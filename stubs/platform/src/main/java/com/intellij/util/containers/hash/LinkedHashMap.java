// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers.hash;

/** A map that keeps its keys in the order they were put. */
public class LinkedHashMap<K, V> extends java.util.LinkedHashMap<K, V> {
}
