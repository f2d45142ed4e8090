// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.io;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * A map kept in a file as a log of (key, value) records: opening replays the log, each put appends a record, and
 * compaction on close rewrites the file with one record per key. A readonly map refuses puts and never writes.
 */
public class PersistentMapImpl<Key, Value> implements Closeable {
  private final Object myLock = new Object();
  private final Path myFile;
  private final KeyDescriptor<Key> myKeyDescriptor;
  private final DataExternalizer<Value> myValueExternalizer;
  private final boolean myReadonly;
  private final boolean myCompactOnClose;
  private final Map<Key, Value> myMap = new HashMap<>();
  private DataOutputStream myLog;

  public PersistentMapImpl(PersistentMapBuilder<Key, Value> builder) throws IOException {
    myFile = builder.getFile();
    myKeyDescriptor = builder.getKeyDescriptor();
    myValueExternalizer = builder.getValueExternalizer();
    myReadonly = builder.isReadonly();
    myCompactOnClose = builder.isCompactOnClose();
    if (Files.exists(myFile)) {
      ByteArrayInputStream bytes = new ByteArrayInputStream(Files.readAllBytes(myFile));
      DataInputStream in = new DataInputStream(bytes);
      while (bytes.available() > 0) {
        Key key = myKeyDescriptor.read(in);
        myMap.put(key, myValueExternalizer.read(in));
      }
    }
  }

  public Object getDataAccessLock() {
    return myLock;
  }

  public Value get(Key key) throws IOException {
    synchronized (myLock) {
      return myMap.get(key);
    }
  }

  public void put(Key key, Value value) throws IOException {
    synchronized (myLock) {
      if (myReadonly) throw new IOException("Map " + myFile + " is readonly");
      if (myLog == null) {
        if (myFile.getParent() != null) Files.createDirectories(myFile.getParent());
        myLog = new DataOutputStream(new BufferedOutputStream(
          Files.newOutputStream(myFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND)));
      }
      myKeyDescriptor.save(myLog, key);
      myValueExternalizer.save(myLog, value);
      myMap.put(key, value);
    }
  }

  @Override
  public void close() throws IOException {
    synchronized (myLock) {
      if (myLog != null) {
        myLog.close();
        myLog = null;
      }
      if (myReadonly || !myCompactOnClose || !Files.exists(myFile)) return;
      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(myFile)))) {
        for (Map.Entry<Key, Value> entry : myMap.entrySet()) {
          myKeyDescriptor.save(out, entry.getKey());
          myValueExternalizer.save(out, entry.getValue());
        }
      }
    }
  }
}
