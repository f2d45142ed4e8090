// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.util.Processor;

/** Walks a module's dependencies; only module dependencies exist in the stand-in host. */
public final class OrderEnumerator {
  private final Module myModule;

  private OrderEnumerator(Module module) {
    myModule = module;
  }

  public static OrderEnumerator orderEntries(Module module) {
    return new OrderEnumerator(module);
  }

  /**
   * Unlike the real enumerator, drops no SDK entries.
   */
  public OrderEnumerator withoutSdk() {
    return this;
  }

  public OrderEnumerator withoutModuleSourceEntries() {
    return this;
  }

  /** Hands each module the module depends on to the processor until it returns false. */
  public void forEachModule(Processor<? super Module> processor) {
    for (Module module : ModuleRootManager.getInstance(myModule).getDependencies()) {
      if (!processor.process(module)) return;
    }
  }
}
