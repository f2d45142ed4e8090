/*
 * Parses the bundled knownDirectives.xml into a map from directive name to DirectiveEntry and
 * answers lookups against it. The parse runs lazily on the first call to resolve, getAllDirectives
 * or getModules, since getModules derives its set from the same map. Each directive child of a
 * module element passes through create, which drops incomplete ones. Callers reach the instance as
 * an application service through shared.
 */
package com.intellij.lang.apacheConfig.psi.schema;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NotNullLazyValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;

public final class ACDirectiveIndex {

  /**
   * Plain holder for one directive's schema data, filled through its setters by create.
   */
  public static class DirectiveEntry {
    private String myName;
    private boolean isSection;
    private String myModule;
    private String myDescription;
    private List<String> myContext;
    private String mySyntax;
    private String myStatus;

    public String getStatus() {
      return myStatus;
    }

    public String getName() {return myName;}

    public boolean isSection() {return isSection;}

    public String getModule() {return myModule;}

    public String getDescription() { return myDescription; }

    public List<String> getContext() { return myContext; }

    public String getSyntax() { return mySyntax; }

    public void setName(String name) {
      myName = name;
    }

    public void setSection(boolean section) {
      isSection = section;
    }

    public void setModule(String module) {
      myModule = module;
    }

    public void setDescription(String description) {
      myDescription = description;
    }

    /**
     * Trims each part: "server config, .htaccess" split on commas becomes ["server config",
     * ".htaccess"].
     */
    public void setContext(String[] context) {
      myContext = new ArrayList<String>();
      for (String s : context) {
        myContext.add(s.trim());
      }
    }

    public void setSyntax(String syntax) {
      mySyntax = syntax;
    }

    public void setStatus(String status) {
      myStatus = status;
    }

    @Nullable
    public static DirectiveEntry create(Element directive, String moduleName) {
      String name = directive.getAttributeValue("name");
      if (name != null) {
        String syntax = valueForKey(directive, "Syntax");
        String context = valueForKey(directive, "Context");
        String override = valueForKey(directive, "Override");
        String desc = valueForKey(directive, "Description");
        String status = valueForKey(directive, "Status");
        // Override must be present for the entry to be accepted, but it is not stored.
        if (syntax != null && context != null && override != null && desc != null) {
          DirectiveEntry res = new DirectiveEntry();
          res.setName(name);
          // Only the presence of an isSection child counts; its text is ignored.
          res.setSection(valueForKey(directive, "isSection") != null);
          res.setModule(moduleName);
          res.setDescription(desc);
          res.setContext(context.split(","));
          res.setStatus(status);
          res.setSyntax(syntax);
          return res;
        }
      }
      return null;
    }
    @Nullable
    private static String valueForKey(Element directive, String key) {
      Element child = directive.getChild(key);
      if (child != null) {
        return child.getText();
      }
      return null;
    }
  }

  private static List<String> modules = null;

  private static Map<String, DirectiveEntry> parseKnownDirectives() {
    HashMap<String, DirectiveEntry> result = new HashMap<String, DirectiveEntry>();
    InputStream inputStream = ACDirectiveIndex.class.getResourceAsStream("knownDirectives.xml");
    SAXBuilder parser = new SAXBuilder();
    try {
      Document doc = parser.build(inputStream);
      boolean buildModules = modules == null;
      modules = new ArrayList<String>();
      for (Element module : doc.getRootElement().getChildren()) {
        // Only root children named module are read; any others are skipped.
        if (module.getName().equals("module")) {
          String moduleName = module.getAttributeValue("name");
          if (moduleName != null && buildModules) {
            modules.add(moduleName);
          }
          for (Element directive : module.getChildren()) {
            DirectiveEntry directiveEntry = DirectiveEntry.create(directive, moduleName);
            if (directiveEntry != null) {
              // Keyed by name, so a directive listed twice, even under different modules, keeps
              // its last occurrence.
              result.put(directiveEntry.getName(), directiveEntry);
            }
          }
        }
      }
      return result;
    }
    catch (JDOMException ignore) {
      return Collections.emptyMap();
    }
    catch (IOException ignore) {
      return Collections.emptyMap();
    }
  }


  private final NotNullLazyValue<Map<String, DirectiveEntry>> myDirectives = NotNullLazyValue.lazy(ACDirectiveIndex::parseKnownDirectives);

  /**
   * A module element without a name gives entries whose module is null, so this set can contain
   * null.
   */
  private final NotNullLazyValue<Set<String>> myModules = NotNullLazyValue.lazy(() -> {
    Set<String> result = new HashSet<String>();
    for (DirectiveEntry directiveEntry : getAllDirectives().values()) {
      result.add(directiveEntry.getModule());
    }
    return result;
  });

  public static ACDirectiveIndex shared() {
    return ApplicationManager.getApplication().getService(ACDirectiveIndex.class);
  }

  /**
   * Exact, case-sensitive map lookup; returns null for unknown names.
   */
  public DirectiveEntry resolve(String name) {
    return myDirectives.getValue().get(name);
  }

  public Map<String, DirectiveEntry> getAllDirectives() {
    return myDirectives.getValue();
  }

  public Set<String> getModules() {
    return myModules.getValue();
  }
}
