package com.jetbrains.php.phing.dom.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * The Phing tasks known to the build-file support, each with the names of its attributes.
 */
public final class PhingSchema {

    private final Map<String, List<String>> myTasks;

    private PhingSchema(Map<String, List<String>> tasks) {
        myTasks = tasks;
    }

    /** Reads {@code <task name="..."><attribute name="..."/></task>} children of the schema root. */
    @NotNull
    public static PhingSchema read(@NotNull Element root) {
        // LinkedHashMap keeps the tasks in schema order. A repeated task name replaces the earlier
        // attribute list but keeps its place, and a task without a name is kept under the null
        // key.
        Map<String, List<String>> tasks = new LinkedHashMap<>();
        for (Element task : root.getChildren("task")) {
            List<String> attributes = new ArrayList<>();
            for (Element attribute : task.getChildren("attribute")) {
                attributes.add(attribute.getAttributeValue("name"));
            }
            tasks.put(task.getAttributeValue("name"), Collections.unmodifiableList(attributes));
        }
        // Both the map and its lists are read-only, so callers of getTasks cannot change the
        // schema.
        return new PhingSchema(Collections.unmodifiableMap(tasks));
    }

    @NotNull
    public Map<String, List<String>> getTasks() {
        return myTasks;
    }
}
