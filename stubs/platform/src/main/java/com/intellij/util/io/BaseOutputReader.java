// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.io;

/** Reads the output of a process; its options say how the text is waited for and cut. */
public abstract class BaseOutputReader extends BaseDataReader {
  public static class Options {
    public static final Options BLOCKING = withPolicy(SleepingPolicy.BLOCKING);
    public static final Options NON_BLOCKING = withPolicy(SleepingPolicy.NON_BLOCKING);

    public SleepingPolicy policy() {
      return SleepingPolicy.NON_BLOCKING;
    }

    public boolean splitToLines() {
      return true;
    }

    public boolean withSeparators() {
      return true;
    }

    /** For processes that print little: waiting blocks instead of polling. */
    public static Options forMostlySilentProcess() {
      return BLOCKING;
    }

    private static Options withPolicy(SleepingPolicy policy) {
      return new Options() {
        @Override
        public SleepingPolicy policy() {
          return policy;
        }
      };
    }
  }
}
