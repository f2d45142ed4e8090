/*
 * Adapts the generic model helper to Exasol: it sets the display names, the icons and the creation
 * variants, and it fills in example values for new objects. generationVariants lists the choices
 * offered for a kind. fillPropertiesWithExamples then gets the chosen variant and sets fields on
 * the element and template variables in vars. Variants are matched by comparing them with the
 * shared companion instances.
 */
package com.intellij.database.dialects.exasol.model

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.database.dialects.exasol.model.properties.ExaScriptType
import com.intellij.database.model.DasObject
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.ModelHelperCore
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.util.containers.JBIterable
import icons.DatabaseIcons
import org.jetbrains.annotations.Nls
import javax.swing.Icon

class ExaModelHelper : ModelHelper() {
    override fun getName(kind: ObjectKind): @Nls String {
        return when (kind) {
            // External schemas are labelled as virtual schemas, and foreign tables reuse the
            // ordinary table label.
            ObjectKind.EXTERNAL_SCHEMA -> DatabaseBundle.message("ObjectKind.virtual.schema")
            ObjectKind.FOREIGN_TABLE -> super.getName(ObjectKind.TABLE)
            else -> super.getName(kind)
        }
    }

    override fun getIcon(o: DasObject): Icon? {
        // Only scripts whose type is UDF, ADAPTER or SCRIPTING get their own icon. Scripts of any
        // other type, and all other objects, fall through to the base icon.
        if (o is ExaScript) {
            when (o.scriptType) {
                ExaScriptType.UDF -> return DatabaseIcons.Udf_script
                ExaScriptType.ADAPTER -> return DatabaseIcons.Adapter_script
                ExaScriptType.SCRIPTING -> return DatabaseIcons.Scripting_script
                else -> {}
            }
        }
        return super.getIcon(o)
    }

    override fun generationVariants(meta: BasicMetaObject<*>): JBIterable<ModelHelperCore.ObjectKindVariant> {
        return when (meta.kind) {
            ObjectKind.ROUTINE -> JBIterable.of(ModelHelper.FUNCTION)
            // These are the same companion instances that fillPropertiesWithExamples compares
            // against, so the chosen variant can be recognised there.
            ObjectKind.SCRIPT -> JBIterable.of(SCRIPTING_SCRIPT, UDF_SCRIPT, ADAPTER_SCRIPT)
            else -> super.generationVariants(meta)
        }
    }

    override fun fillPropertiesWithExamples(e: BasicModElement, variant: ObjectKindVariant, vars: MutableMap<String, String>) {
        // The base fills first, and the Exasol-specific fields and vars are set afterwards.
        super.fillPropertiesWithExamples(e, variant, vars)
        if (e is ExaUser) {
            e.password = OneTimeString("")
            // The variable holds the two-character text "" with the quotes included, so the
            // generated text shows an empty quoted password.
            vars["password"] = "\"\""
        }
        if (e is ExaScript) {
            if (variant == ADAPTER_SCRIPT) {
                e.scriptType = ExaScriptType.ADAPTER
            }
            else if (variant == UDF_SCRIPT) {
                e.scriptType = ExaScriptType.UDF
                // The UDF return argument is typed varchar, matching the "return" variable set
                // just below.
                val argument = e.createOrGetReturnArgument()
                argument.dataType = DataTypeFactory.of("varchar")
                vars["scalar"] = "scalar"
                vars["return"] = "varchar"
            }
            else {
                e.scriptType = ExaScriptType.SCRIPTING
                vars["args"] = "arg1"
                vars["return"] = "table"
            }
        }
        if (e is ExaVirtualSchema) {
            e.adapterSchema = "MY_SCHEMA"
            e.adapterName = "MY_ADAPTER"
            // The adapter variable joins the two fields set above with a dot.
            vars["adapter"] = "MY_SCHEMA.MY_ADAPTER"
        }
    }

    companion object {
        private val SCRIPTING_SCRIPT: ObjectKindVariant = ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.scripting.script"))
        private val UDF_SCRIPT: ObjectKindVariant = ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.udf.script"))
        private val ADAPTER_SCRIPT: ObjectKindVariant = ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.adapter.script"))
    }
}
