package com.intellij.httpClient.execution;

import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** A request to send: method, URL, headers, body, and how its response is kept. */
public class RestClientRequest {
  /**
   * A new request is a GET with an empty URL; textToSend stays null when there is no body.
   */
  public String httpMethod = "GET";
  public String url = "";
  /**
   * Name and value pairs in file order; a name may appear more than once.
   */
  public final List<Pair<String, String>> headers = new ArrayList<>();
  public String textToSend;
  public final Config config = new Config();

  public static class Config {
    private boolean myLogResponse = true;

    /** Whether the request and its response go to the request history. */
    public boolean isLogResponse() {
      return myLogResponse;
    }

    public void setLogResponse(boolean logResponse) {
      myLogResponse = logResponse;
    }
  }
}
