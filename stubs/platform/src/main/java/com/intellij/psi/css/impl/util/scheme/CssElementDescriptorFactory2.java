// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css.impl.util.scheme;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

/** Makes CSS value descriptors. */
public class CssElementDescriptorFactory2 {
  private static final CssElementDescriptorFactory2 INSTANCE = new CssElementDescriptorFactory2();

  public static CssElementDescriptorFactory2 getInstance() {
    return INSTANCE;
  }

  /** A string value, any string when value is null, occurring minOccur to maxOccur times. */
  public CssValueDescriptor createStringValueDescriptor(String value, int minOccur, int maxOccur, CssValueDescriptor parent) {
    return new CssValueDescriptor() {
      @Override
      public int getMinOccur() {
        return minOccur;
      }

      @Override
      public int getMaxOccur() {
        return maxOccur;
      }

      @Override
      public CssValueDescriptor getParent() {
        return parent;
      }

      @Override
      public String toString() {
        return "string" + (value == null ? "" : " " + value) + " {" + minOccur + "," + maxOccur + "}";
      }
    };
  }
}
