/*
 * Supplies each project's Phing schema, parsed from a bundled XML resource on first request and
 * then cached. getInstance fetches the project service, and getSchema calls loadSchema only while
 * no schema is cached.
 */
package com.jetbrains.php.phing.dom.schema;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;

public final class PhingSchemaService {

    private static final Logger LOG = Logger.getInstance(PhingSchemaService.class);
    /**
     * Stays null until a load succeeds.
     */
    private PhingSchema mySchema;

    public static PhingSchemaService getInstance(Project project) {
        return ServiceManager.getService(project, PhingSchemaService.class);
    }

    @NotNull
    public PhingSchema getSchema() {
        // A failed load leaves the field null, so the next call tries loading again.
        if (mySchema == null) {
            try {
                mySchema = loadSchema();
            } catch (IOException e) {
                LOG.error("Failed to load schema for Phing", e);
            } catch (JDOMException e) {
                LOG.error("Failed to load schema for Phing", e);
            }
        }
        return mySchema;
    }

    @NotNull
    private static PhingSchema loadSchema() throws IOException, JDOMException {
        final InputStream stream =
                PhingSchemaService.class.getClassLoader().getResourceAsStream("schemas/schema_test.xml");
        // A missing resource is logged here, and then requireNonNull below throws
        // NullPointerException.
        if (stream == null) {
            LOG.error("Schema is lost.");
        }

        return PhingSchema.read(JDOMUtil.load(Objects.requireNonNull(stream)));
    }
}
