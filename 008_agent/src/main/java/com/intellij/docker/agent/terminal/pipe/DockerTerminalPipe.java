package com.intellij.docker.agent.terminal.pipe;

import com.intellij.docker.agent.DockerAgentLogProvider;
import com.intellij.docker.agent.progress.TtySink;
import com.intellij.docker.agent.terminal.communicator.TerminalCommunicator;
import com.intellij.remoteServer.impl.runtime.log.TtyResizeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins a container's streams to an IDE terminal: what Docker prints is read from
 * {@link #getTerminalOutput()} and {@link #getTerminalErrorOutput()}; what the user types goes to
 * {@link #getTerminalInput()} and is read on the Docker side from {@link #getContainerInput()}.
 */
public class DockerTerminalPipe implements DockerBasePipe {
  private final ByteChannel myOutput = new ByteChannel();
  private final ByteChannel myErrorOutput = new ByteChannel();
  /**
   * Carries what the user types: written through getTerminalInput, read through getContainerInput.
   */
  private final ByteChannel myInput = new ByteChannel();
  /**
   * Its monitor also guards myClosed, so a callback is either queued before close or run at once
   * by setOnClose, never lost and never run twice.
   */
  private final List<Runnable> myOnClose = new ArrayList<>();
  /**
   * Read once in close without a lock; volatile makes an attach from another thread visible there.
   */
  private volatile TerminalCommunicator myCommunicator;
  private volatile boolean myClosed;
  private volatile TtyResizeHandler myTtyResizeHandler;

  public @NotNull InputStream getTerminalOutput() {
    return myOutput.in;
  }

  public @NotNull InputStream getTerminalErrorOutput() {
    return myErrorOutput.in;
  }

  public @NotNull OutputStream getTerminalInput() {
    return myInput.out;
  }

  public @NotNull InputStream getContainerInput() {
    return myInput.in;
  }

  /**
   * The handler the terminal calls when its size changes; set by the Docker side of a TTY.
   */
  public @Nullable TtyResizeHandler getTtyResizeHandler() {
    return myTtyResizeHandler;
  }

  public void setTtyResizeHandler(@Nullable TtyResizeHandler handler) {
    myTtyResizeHandler = handler;
  }

  public void attachCommunicator(@NotNull TerminalCommunicator communicator) {
    myCommunicator = communicator;
  }

  /**
   * Runs the callback once the pipe closes, at once if it is closed already.
   */
  public @NotNull DockerTerminalPipe setOnClose(@NotNull Runnable onClose) {
    boolean runNow;
    synchronized (myOnClose) {
      runNow = myClosed;
      if (!runNow) myOnClose.add(onClose);
    }
    // Runs outside the lock, so the callback may call back into the pipe.
    if (runNow) onClose.run();
    return this;
  }

  public void print(@NotNull String text) {
    myOutput.write(text);
  }

  public void printError(@NotNull String text) {
    myErrorOutput.write(text);
  }

  public void printlnError(@NotNull String text) {
    printError(text + "\n");
  }

  public void printlnSystem(@NotNull String text) {
    print(text + "\n");
  }

  @Override
  public boolean isClosed() {
    return myClosed;
  }

  /**
   * Ends both output streams, so readers see their end, then closes the terminal and runs the close
   * callbacks.
   */
  @Override
  public void close() {
    List<Runnable> callbacks;
    synchronized (myOnClose) {
      // Only the first close goes on; later calls return before touching the streams or the
      // callbacks.
      if (myClosed) return;
      myClosed = true;
      // Copied so the callbacks can run after the lock is released.
      callbacks = new ArrayList<>(myOnClose);
      myOnClose.clear();
    }
    // Closing a channel wakes its blocked readers; they still get the bytes already queued, then
    // -1.
    myOutput.close();
    myErrorOutput.close();
    // Ends the container's input too; anything typed after this is dropped.
    myInput.close();
    TerminalCommunicator communicator = myCommunicator;
    if (communicator != null) communicator.close();
    // Callbacks run last, after the terminal itself is closed.
    callbacks.forEach(Runnable::run);
  }

  /**
   * A pipe for a TTY: one stream carries both output and errors, as a terminal shows them.
   */
  public static class WithTty extends DockerTerminalPipe {
    private final String myName;
    private final DockerAgentLogProvider myLogger;
    private boolean myUseBufferedWriter;
    private boolean myShowCursor = true;

    public WithTty(@NotNull String name, @NotNull DockerAgentLogProvider logger) {
      myName = name;
      myLogger = logger;
    }

    public @NotNull WithTty setUseBufferedWriter(boolean useBufferedWriter) {
      myUseBufferedWriter = useBufferedWriter;
      return this;
    }

    public @NotNull WithTty setShowCursor(boolean showCursor) {
      myShowCursor = showCursor;
      return this;
    }

    public boolean isShowCursor() {
      return myShowCursor;
    }

    @Override
    public void printError(@NotNull String text) {
      // With a TTY the error stream stays empty: errors go into the single output stream.
      print(text);
    }

    @Override
    public void print(@NotNull String text) {
      // Text printed after close is traced rather than dropped without a trace by the channel.
      if (isClosed()) {
        myLogger.trace(myName + ": dropped after close: " + text);
        return;
      }
      super.print(text);
    }

    /**
     * Every chunk the sink gets goes through print, so after close it is traced and dropped.
     */
    public @NotNull TtySink asTtySink() {
      return this::print;
    }

    @Override
    public String toString() {
      // Buffered pipes are marked in their name, e.g. "build [buffered]".
      return myName + (myUseBufferedWriter ? " [buffered]" : "");
    }
  }

  /**
   * An in-memory stream: bytes written to {@link #out} are read from {@link #in} in order; reads
   * block until bytes come or the channel closes.
   */
  private static final class ByteChannel {
    /**
     * Chunks in write order; myHeadPos is how far the first chunk has been read.
     */
    private final java.util.ArrayDeque<byte[]> myChunks = new java.util.ArrayDeque<>();
    private int myHeadPos;
    private boolean myClosed;

    final InputStream in = new InputStream() {
      @Override
      public int read() throws IOException {
        byte[] one = new byte[1];
        // The mask turns the byte -1 (0xFF) into 255, so that data byte is not taken for end of
        // stream.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
      }

      @Override
      public int read(byte @NotNull [] b, int off, int len) throws IOException {
        synchronized (ByteChannel.this) {
          // The loop covers spurious wakeups; wait releases the monitor so writers can append.
          while (myChunks.isEmpty() && !myClosed) {
            try {
              ByteChannel.this.wait();
            }
            catch (InterruptedException e) {
              // Restores the interrupt flag before turning it into the IOException the stream
              // contract allows.
              Thread.currentThread().interrupt();
              throw new IOException(e);
            }
          }
          byte[] head = myChunks.peekFirst();
          // The queue is empty here only when the channel is closed and drained.
          if (head == null) return -1;
          // A read returns at most the rest of the head chunk: chunks of 3 and 5 bytes and len 8
          // give 3, then 5.
          int n = Math.min(len, head.length - myHeadPos);
          System.arraycopy(head, myHeadPos, b, off, n);
          myHeadPos += n;
          if (myHeadPos == head.length) {
            myChunks.removeFirst();
            myHeadPos = 0;
          }
          return n;
        }
      }
    };

    final OutputStream out = new OutputStream() {
      @Override
      public void write(int b) {
        // The cast keeps the low 8 bits of b, as OutputStream.write(int) requires.
        write(new byte[]{(byte)b}, 0, 1);
      }

      @Override
      public void write(byte @NotNull [] b, int off, int len) {
        append(b, off, len);
      }

      @Override
      public void close() {
        ByteChannel.this.close();
      }
    };

    void write(String text) {
      byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
      append(bytes, 0, bytes.length);
    }

    synchronized void append(byte[] b, int off, int len) {
      // Writes after close are dropped; a zero-length chunk would make read return 0 for a
      // non-empty request.
      if (myClosed || len == 0) return;
      // Copied so a caller reusing its buffer cannot change bytes already queued.
      myChunks.addLast(java.util.Arrays.copyOfRange(b, off, off + len));
      notifyAll();
    }

    synchronized void close() {
      myClosed = true;
      // Wakes every reader blocked in read so it can see the end.
      notifyAll();
    }
  }
}
