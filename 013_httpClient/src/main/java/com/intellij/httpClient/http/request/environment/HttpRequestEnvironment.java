/*
 * Loads a named environment from JSON files into a variable map and an optional SSL configuration,
 * then rewrites request text with it. load reads the files, keeps primitive values as strings
 * along with the last SSLConfiguration object seen, and turns that object into a configuration
 * through readSslConfiguration. substitute is then called for each piece of request text.
 */
package com.intellij.httpClient.http.request.environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.CertificateFormat;
import com.intellij.httpClient.execution.ssl.SslCertificate;
import com.intellij.httpClient.execution.ssl.SslCertificatePrivateKey;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.execution.ssl.SslConfigurationContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An environment of the request files in one directory, read from the public and then the private environment file
 * there (the private file's values win): its variables, used in requests as {{name}}, and its SSL configuration, the
 * object "SSLConfiguration" with the file paths "certificate" and "key" (relative to the directory), "passphrase" and
 * "insecureSslConnection".
 */
public final class HttpRequestEnvironment {
  /**
   * Used when no environment is chosen: it has no variables, so substitute leaves text as it is,
   * and it has no SSL configuration.
   */
  public static final HttpRequestEnvironment EMPTY = new HttpRequestEnvironment(Map.of(), null);
  /**
   * Matches a name in double braces, with optional spaces inside the braces. Group 1 is the name,
   * which can hold no brace or white space, so "{{ host }}" yields host while "{{a b}}" does not
   * match.
   */
  private static final Pattern VARIABLE = Pattern.compile("\\{\\{\\s*([^{}\\s]+)\\s*}}");
  private static final String SSL_CONFIGURATION = "SSLConfiguration";

  private final Map<String, String> myVariables;
  private final @Nullable SslConfiguration mySslConfiguration;

  private HttpRequestEnvironment(@NotNull Map<String, String> variables, @Nullable SslConfiguration sslConfiguration) {
    myVariables = variables;
    mySslConfiguration = sslConfiguration;
  }

  /** The environment {@code name} of the files in {@code directory}; an environment no file names is empty. */
  public static @NotNull HttpRequestEnvironment load(@NotNull Path directory, @Nullable String name) throws IOException {
    if (name == null) return EMPTY;
    Map<String, String> variables = new HashMap<>();
    JsonObject ssl = null;
    // Only the first name of each array is read, the public file before the private one, so a
    // private value put later replaces a public value with the same key.
    for (String fileName : new String[]{HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES[0], HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES[0]}) {
      Path file = directory.resolve(fileName);
      if (!Files.isRegularFile(file)) continue;
      JsonElement environment;
      try {
        // A root that is not a JSON object makes getAsJsonObject throw IllegalStateException. That
        // is caught with parse errors and rethrown as an IOException naming the file. A failure to
        // read the file passes on as an IOException unchanged.
        environment = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get(name);
      }
      catch (JsonParseException | IllegalStateException e) {
        throw new IOException(RestClientBundle.message("http.request.environment.file.invalid", file, e.getMessage()), e);
      }
      if (environment == null || !environment.isJsonObject()) continue;
      for (Map.Entry<String, JsonElement> variable : environment.getAsJsonObject().entrySet()) {
        // Numbers and booleans are stored in their string form. Arrays and objects other than
        // SSLConfiguration are ignored, and a later SSLConfiguration replaces an earlier one whole
        // rather than merging with it.
        if (variable.getValue().isJsonPrimitive()) variables.put(variable.getKey(), variable.getValue().getAsString());
        else if (SSL_CONFIGURATION.equals(variable.getKey()) && variable.getValue().isJsonObject()) ssl = variable.getValue().getAsJsonObject();
      }
    }
    return new HttpRequestEnvironment(variables, ssl == null ? null : readSslConfiguration(directory, ssl));
  }

  private static @NotNull SslConfiguration readSslConfiguration(@NotNull Path directory, @NotNull JsonObject ssl) {
    Path certificate = ssl.has("certificate") ? directory.resolve(ssl.get("certificate").getAsString()) : null;
    CertificateFormat format = certificate == null ? null : CertificateFormat.guessFormat(certificate);
    // An unrecognised certificate format becomes an Error configuration instead of an exception,
    // so load still returns an environment, carrying the message.
    if (certificate != null && format == null) {
      return new SslConfiguration.Error(RestClientBundle.message("http.request.ssl.unknown.format.error", certificate.getFileName(),
                                                                 CertificateFormat.Companion.getGuessExplanation()));
    }
    // Keys that are absent give null, and insecureSslConnection defaults to false. The key path is
    // resolved against the directory, as the certificate path is.
    return new SslConfiguration.Configured(
      certificate == null ? null : new SslCertificate(certificate, format),
      ssl.has("key") ? new SslCertificatePrivateKey(directory.resolve(ssl.get("key").getAsString())) : null,
      ssl.has("insecureSslConnection") && ssl.get("insecureSslConnection").getAsBoolean(),
      ssl.has("passphrase") ? ssl.get("passphrase").getAsString() : null,
      SslConfigurationContext.Default.INSTANCE);
  }

  public @Nullable SslConfiguration getSslConfiguration() {
    return mySslConfiguration;
  }

  /** The text with each {{name}} of a variable of this environment replaced by its value; other names stay. */
  public @NotNull String substitute(@NotNull String text) {
    Matcher matcher = VARIABLE.matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String value = myVariables.get(matcher.group(1));
      // quoteReplacement keeps any $ and \ in a value literal. An unknown name puts back the whole
      // match, so "{{ x }}" stays as written, spaces included.
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    return matcher.appendTail(result).toString();
  }
}
