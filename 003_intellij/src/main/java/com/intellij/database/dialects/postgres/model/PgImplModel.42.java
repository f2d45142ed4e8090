package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * PostgreSQL model whose META builds new instances from a text storage.
 */
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * The raw BasicMetaModel constructor passes the factory an untyped storage, hence the cast to
   * ModelTextStorage.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(
    Dbms.POSTGRES, LightRoot.META, PgModel.class, textStorage -> new PgImplModel((ModelTextStorage) textStorage)
  );

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    /**
     * Parallel to _DEFAULTS: the default at each index belongs to the property at that index, so
     * add, remove or reorder both together.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * The root declares no references, so this is left null rather than an empty array.
     */
    static final BasicMetaReference<PgRoot,?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase,?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightForeignDataWrapper extends LightBaseRegularElement implements PgForeignDataWrapper {
        static final Object[] _DEFAULTS = {null, false, null, null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, 0L, null, null};
        static final BasicMetaReference<PgForeignDataWrapper,?>[] _REFERENCES = {HANDLER_REF_REF, VALIDATOR_REF_REF};

        @Override
        @NotNull
        public BasicMetaObject<PgForeignDataWrapper> getMetaObject() {
          return META;
        }

        static final class LightForeignServer extends LightBaseRegularElement implements PgForeignServer {
          @Override
          @NotNull
          public BasicMetaObject<PgForeignServer> getMetaObject() {
            return META;
          }
        }

        /**
         * Built from this class's constructor, importer, properties, references and defaults, with
         * LightForeignServer.META as its only nested meta object.
         */
        static BasicMetaObject<PgForeignDataWrapper> META = new BasicMetaObject(ObjectKind.FOREIGN_DATA_WRAPPER, PgForeignDataWrapper.class, LightForeignDataWrapper::new, LightForeignDataWrapper::importProperties, (BasicMetaProperty[]) _PROPERTIES, (BasicMetaReference[]) _REFERENCES, _DEFAULTS, 8276L, new BasicMetaObject[]{
          LightForeignServer.META
        });
      }
    }
  }
}
