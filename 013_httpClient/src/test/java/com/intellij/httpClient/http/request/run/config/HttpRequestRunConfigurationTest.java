/*
 * Runs requests end to end through the registered HTTP request run configuration against local JDK
 * HTTP and HTTPS servers, reading back the console text and the request log. run writes
 * requests.http into the temporary project, builds a configuration from the type's first factory,
 * executes it, waits for its process to end and returns the console text. start records the server
 * so that stopServer shuts it down after each test, passed or failed. The tests cover environment
 * variables with the private env file overriding the public one, a client certificate with an
 * encrypted key, insecure TLS, and how failures are shown or refused.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.console.ConsoleViewWrapperBase;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.httpClient.execution.ssl.TestCertificates;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestRunConfigurationTest {
  private final Path base = Files.createTempDirectory("project");
  private final MockProject project = new MockProject("p", base.toString(), false);
  /**
   * Set by start; stays null when a test starts no server.
   */
  private HttpServer server;

  HttpRequestRunConfigurationTest() throws Exception {
  }

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @AfterEach
  void stopServer() {
    // A stop delay of 0 closes at once, so the bound port and server threads do not outlive the
    // test.
    if (server != null) server.stop(0);
  }

  private int start(HttpServer server, HttpHandler handler) {
    this.server = server;
    // Every path goes to the handler; closing the exchange afterwards completes the response even
    // if the handler wrote nothing.
    server.createContext("/", exchange -> {
      handler.handle(exchange);
      exchange.close();
    });
    server.start();
    // The server was bound to port 0, so the port actually chosen is read back after starting.
    return server.getAddress().getPort();
  }

  /**
   * Sends a 200 with a fixed length equal to the UTF-8 byte count of the body, for example 37 for
   * the echo in the first test.
   */
  private static void answer(HttpExchange exchange, String contentType, String body) throws java.io.IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", contentType);
    exchange.sendResponseHeaders(200, bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  /** Runs the request of the file, as the registered configuration type makes its configurations; gives the console's text. */
  private String run(String fileText, int requestIndex, String environment) throws Exception {
    // Overwrites requests.http on each call, so one test can run several files in turn.
    Path file = Files.writeString(base.resolve("requests.http"), fileText);
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(HttpRequestRunConfigurationType.class::isInstance).findFirst().orElseThrow();
    HttpRequestRunConfiguration configuration =
      (HttpRequestRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
    configuration.setFilePath(file.toString());
    // Zero-based index of the request in the file; an index past the last request is refused, as
    // failuresAreShownOrRefused checks.
    configuration.setRequestIndex(requestIndex);
    configuration.setEnvironmentName(environment);
    Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    // getState can throw ExecutionException, for a missing request or an invalid environment file;
    // run passes it on to the caller.
    ExecutionResult result = configuration.getState(executor, new ExecutionEnvironment(configuration, executor, project, null)).execute(executor, null);
    // Polls every 50 ms, up to 200 times, about 10 seconds; the next assertion fails if the
    // process is still running.
    for (int i = 0; i < 200 && !result.getProcessHandler().isProcessTerminated(); i++) Thread.sleep(50);
    assertTrue(result.getProcessHandler().isProcessTerminated());
    ConsoleViewImpl console = (ConsoleViewImpl)((ConsoleViewWrapperBase)result.getExecutionConsole()).getDelegate();
    // Console output is buffered; flushing moves it into the editor document before it is read.
    console.flushDeferredText();
    return console.getEditor().getDocument().getText();
  }

  @Test
  void requestOfAFileOnDiskRunsInItsEnvironmentAndItsResponseIsShownAndLogged() throws Exception {
    // Echoes method, X-Token header and body back as JSON, so the console shows which variable
    // values were substituted.
    int port = start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), exchange -> answer(
      exchange, "application/json; charset=UTF-8", "{\"got\": \"" + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " " +
                                                   new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\"}"));
    // Both env files define dev.token and the private value must win, while port comes only from
    // the public file.
    Files.writeString(base.resolve("http-client.env.json"), "{\"dev\": {\"port\": " + port + ", \"token\": \"public\"}}");
    Files.writeString(base.resolve("http-client.private.env.json"), "{\"dev\": {\"token\": \"private\"}}");

    // Index 1 selects the POST request, the one after the separator and the "# the second" comment
    // line.
    String console = run("GET http://localhost:{{port}}/first\n\n###\n\n# the second\nPOST http://localhost:{{port}}/echo\n" +
                         "X-Token: {{token}}\n\nhello {{token}}\n", 1, "dev");
    String url = "http://localhost:" + port + "/echo";
    assertTrue(console.startsWith("POST " + url + "\nHTTP/1.1 200\n"), console);
    // The content length counts {"got": "POST private hello private"}, which is 37 bytes.
    assertTrue(console.endsWith("{\"got\": \"POST private hello private\"}\n\nResponse code: 200; Content length: 37 bytes\n"), console);

    String log = Files.readString(base.resolve(".idea/httpRequests/http-requests-log.http"));
    // The log keeps the request with its variables substituted and a "<>" line naming the saved
    // body file, whose name ends in .200.json.
    Matcher saved = Pattern.compile("POST " + Pattern.quote(url) + "\nX-Token: private\n\nhello private\n\n<> (\\S+\\.200\\.json)\n\n###\n\n").matcher(log);
    assertTrue(saved.matches(), log);
    // The stored body file holds exactly the response text.
    assertEquals("{\"got\": \"POST private hello private\"}", Files.readString(base.resolve(".idea/httpRequests").resolve(saved.group(1))));
  }

  @Test
  void clientCertificateWithAnEncryptedKeyIsShownToATlsServer() throws Exception {
    KeyPair keys = TestCertificates.keys();
    X509Certificate certificate = TestCertificates.certificate(keys, "client");
    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    SSLContext serverContext = TestCertificates.serverContext(certificate);
    https.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
      @Override
      public void configure(HttpsParameters params) {
        SSLParameters parameters = serverContext.getDefaultSSLParameters();
        // The server requires a client certificate, so the handshake fails unless the client
        // presents one.
        parameters.setNeedClientAuth(true);
        params.setSSLParameters(parameters);
      }
    });
    // Replies with the name of the client certificate's subject, so a body of "CN=client" proves
    // the certificate was sent.
    int port = start(https, exchange -> answer(exchange, "text/plain", ((HttpsExchange)exchange).getSSLSession().getPeerPrincipal().getName()));
    Files.copy(TestCertificates.pem(certificate), base.resolve("client.crt"));
    // The private key is stored encrypted, and the private env file supplies its passphrase.
    Files.copy(TestCertificates.pem(TestCertificates.encryptedPkcs8(keys.getPrivate(), "pass")), base.resolve("client.key"));
    Files.writeString(base.resolve("http-client.env.json"), "{\"tls\": {\"host\": \"localhost:" + port + "\"}}");
    // insecureSslConnection is set because the server's certificate names client rather than
    // localhost.
    Files.writeString(base.resolve("http-client.private.env.json"), "{\"tls\": {\"SSLConfiguration\": {\"certificate\": \"client.crt\", " +
                                                                    "\"key\": \"client.key\", \"passphrase\": \"pass\", \"insecureSslConnection\": true}}}");

    // Index 0 selects the only request; the host variable comes from the public env file.
    assertTrue(run("GET https://{{host}}/who\n", 0, "tls").contains("\nCN=client\n\nResponse code: 200"));
  }

  @Test
  void insecureRequestTrustsACertificateThatNamesAnotherHost() throws Exception {
    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(TestCertificates.serverContext(TestCertificates.certificate(TestCertificates.keys(), "client"))));
    int port = start(https, exchange -> answer(exchange, "text/plain", "trusted"));
    Files.writeString(base.resolve("http-client.env.json"), "{\"ip\": {\"SSLConfiguration\": {\"insecureSslConnection\": true}}}");

    String console = run("GET https://127.0.0.1:" + port + "/\n", 0, "ip");
    assertTrue(console.contains("\ntrusted\n\nResponse code: 200"), console);
  }

  @Test
  void failuresAreShownOrRefused() throws Exception {
    // Same closed-port trick: a port nothing listens on, so the connection fails.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    // A null environment is allowed; the connection failure appears in the console after the
    // request line instead of being thrown.
    String console = run("GET http://localhost:" + closedPort + "/\n", 0, null);
    assertTrue(console.startsWith("GET http://localhost:" + closedPort + "/\nRequest to http://localhost:" + closedPort + "/ failed: "), console);

    // The .txt extension matches no known certificate format, and that failure too is reported in
    // the console.
    Files.writeString(base.resolve("http-client.env.json"), "{\"dev\": {\"SSLConfiguration\": {\"certificate\": \"client.txt\"}}}");
    assertTrue(run("GET https://localhost:" + closedPort + "/\n", 0, "dev").contains(
      "failed: The format of client.txt cannot be told from its name (.p12, .pkcs12, .pfx -> P12; .pem, .crt -> PEM; .der, .cer -> DER)"));

    // Index 1 in a one-request file is refused with an ExecutionException before anything runs.
    assertEquals("requests.http holds no request to run",
                 assertThrows(ExecutionException.class, () -> run("GET http://localhost/\n", 1, null)).getMessage());
    // Truncated JSON makes the environment file invalid; running is refused with a message naming
    // the file.
    Files.writeString(base.resolve("http-client.env.json"), "{\"dev\": ");
    assertTrue(assertThrows(ExecutionException.class, () -> run("GET http://localhost/\n", 0, "dev")).getMessage()
                 .startsWith("The environment file " + base.resolve("http-client.env.json") + " is invalid: "));
  }
}
