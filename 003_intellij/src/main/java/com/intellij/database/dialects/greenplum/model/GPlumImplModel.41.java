package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class GPlumImplModel extends BaseModel implements GPlumModel {
    public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
            Dbms.GREENPLUM,
            LightRoot.META,
            GPlumModel.class,
            GPlumImplModel::new);


    static final class LightRoot extends LightBaseRoot implements GPlumRoot {

        static final BasicMetaProperty<?>[] _PROPERTIES = {
                DATE_STYLE,
                DBMS,
                GRANTS,
                OUTDATED,
                SERVER_VERSION,
                STARTUP_TIME,
                TIME_ZONES,
        };

        /**
         * Defaults line up by position with _PROPERTIES, so this array must keep the same length
         * and order. DBMS defaults to Dbms.GREENPLUM, the same value this model's META is built
         * with.
         */
        static final Object[] _DEFAULTS = {
                null,
                Dbms.GREENPLUM,
                PgObjectGrantController.INSTANCE.getNoGrants(),
                false,
                null,
                0L,
                Collections.emptyMap(),
        };

        /**
         * Null here means the root declares no references.
         */
        static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

        static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {

            /**
             * Positional defaults for the database's property list. Order and count must match it
             * entry for entry.
             */
            static final Object[] _DEFAULTS = {
                    null,
                    false,
                    false,
                    PgObjectGrantController.INSTANCE.getNoGrants(),
                    0L,
                    ModelConsts.NO_NAME,
                    false,
                    false,
                    false,
                    Long.MIN_VALUE,
                    false,
                    null,
                    Collections.emptySet(),
                    false,
                    Long.MIN_VALUE
            };

            static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {
                    TABLESPACE_REF
            };

            static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
                /**
                 * Positional defaults for the schema's property list. A property added there needs
                 * its default at the same index here.
                 */
                static final Object[] _DEFAULTS = {
                        null,
                        false,
                        false,
                        PgObjectGrantController.INSTANCE.getNoGrants(),
                        0L,
                        null,
                        0,
                        ModelConsts.NO_NAME,
                        false,
                        false,
                        false,
                        Long.MIN_VALUE,
                        false,
                        null,
                        0L,
                        false
                };

                /**
                 * Null here means the schema declares no references.
                 */
                static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

                static final class LightOperatorClass extends LightBaseRegularElement implements GPlumOperatorClass {
                    /**
                     * Kept in alphabetical order. Adding a property means inserting its default at
                     * the same index in _DEFAULTS. Both arrays hold 19 entries here.
                     */
                    static final BasicMetaProperty<?>[] _PROPERTIES = {
                            ACCESS_METHOD_ID,
                            ACCESS_METHOD_NAME,
                            AM_OPS,
                            AM_PROCS,
                            COMMENT,
                            DEFAULT_CLASS,
                            FACELESS,
                            IN_TYPE,
                            KEY_TYPE,
                            NAME,
                            NAME_QUOTED,
                            NAME_SCRIPTED,
                            NAME_SURROGATE,
                            OBJECT_ID,
                            OPERATOR_FAMILY_ID,
                            OPERATOR_FAMILY_NAME,
                            OUTDATED,
                            OWNER,
                            STATE_NUMBER
                    };

                    /**
                     * Entries pair up by position with _PROPERTIES. For example, ACCESS_METHOD_ID
                     * and the three id fields take Long.MIN_VALUE, while STATE_NUMBER alone starts
                     * at 0L.
                     */
                    static final Object[] _DEFAULTS = {
                            Long.MIN_VALUE,
                            null,
                            Collections.emptyList(),
                            Collections.emptyList(),
                            null,
                            false,
                            false,
                            DataType.UNKNOWN,
                            DataType.UNKNOWN,
                            ModelConsts.NO_NAME,
                            false,
                            false,
                            false,
                            Long.MIN_VALUE,
                            Long.MIN_VALUE,
                            null,
                            false,
                            null,
                            0L
                    };

                    static final long _INTERNAL = 266293L;

                    /**
                     * These references sit alongside the ACCESS_METHOD_ID/NAME and
                     * OPERATOR_FAMILY_ID/NAME properties listed above.
                     */
                    static final BasicMetaReference<GPlumOperatorClass, ?>[] _REFERENCES = {
                            ACCESS_METHOD_REF,
                            OPERATOR_FAMILY_REF
                    };

                    static BasicMetaObject<GPlumOperatorClass> META = new BasicMetaObject<>(
                            ObjectKind.OPERATOR_CLASS,
                            GPlumOperatorClass.class,
                            LightOperatorClass::new,
                            LightOperatorClass::importProperties,
                            _PROPERTIES,
                            _REFERENCES,
                            _DEFAULTS,
                            _INTERNAL,
                            (BasicMetaObject<?>[]) null);

                    @Override
                    public @NotNull BasicMetaObject<GPlumOperatorClass> getMetaObject() {
                        return META;
                    }
                }

                static BasicMetaObject<GPlumSchema> META = new BasicMetaObject<>(
                        ObjectKind.SCHEMA,
                        GPlumSchema.class,
                        LightSchema::new,
                        LightSchema::importProperties,
                        _PROPERTIES,
                        _REFERENCES,
                        _DEFAULTS,
                        32283L,
                        new BasicMetaObject<?>[]{
                                LightSequence.META,
                                LightDefType.META,
                                LightLocalTable.META,
                                LightExternalTable.META,
                                LightForeignTable.META,
                                LightView.META,
                                LightMatView.META,
                                LightRoutine.META,
                                LightAggregate.META,
                                LightOperator.META,
                                LightCollation.META,
                                LightOperatorFamily.META,
                                LightOperatorClass.META
                        }
                );

                @Override
                public @NotNull BasicMetaObject<GPlumSchema> getMetaObject() {
                    return META;
                }
            }
        }
    }

}
