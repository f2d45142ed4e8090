package com.intellij.plugins.watcher.config;

import com.intellij.openapi.options.Configurable;

/** The File Watchers page of the project settings; the trust notification's "review" action opens it. */
public final class WatchersConfigurable implements Configurable {
}
