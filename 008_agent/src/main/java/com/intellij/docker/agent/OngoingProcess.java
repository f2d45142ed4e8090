package com.intellij.docker.agent;

/**
 * A long agent operation, such as an image push, that runs on after the call returns.
 */
public interface OngoingProcess {
}
