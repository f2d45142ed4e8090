package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;

import org.jetbrains.annotations.NotNull;

/**
 * BigQuery model. META ties the dialect, the root meta object and the constructor used to create
 * model instances.
 */
final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  /**
   * Building META loads LightRoot, whose META pulls in the nested database and schema meta
   * objects, so the whole tree exists once this field is set.
   */
  public static final BasicMetaModel<BigQueryModel> META =
    new BasicMetaModel<>(Dbms.BIGQUERY, LightRoot.META, BigQueryModel.class, BigQueryImplModel::new);

  static final class LightRoot extends LightBaseRoot implements BigQueryRoot {
    /**
     * Entries pair by index with _DEFAULTS, so both arrays must keep the same order and length:
     * DBMS is Dbms.BIGQUERY, OUTDATED is false and SERVER_VERSION is null.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DBMS, OUTDATED, SERVER_VERSION};
    static final Object[] _DEFAULTS = {
      Dbms.BIGQUERY, false, null};
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements BigQueryDatabase {
      /**
       * Paired by index with _DEFAULTS: CURRENT is false, NAME is ModelConsts.NO_NAME, and the
       * remaining flags are false.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = {
        CURRENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};
      static final Object[] _DEFAULTS = {
        false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends LightBaseRegularElement implements BigQuerySchema {
        static final Object[] _DEFAULTS = {
          false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightRoutine extends LightBaseRegularElement implements BigQueryRoutine {
        }

        /**
         * The last array lists the kinds a schema may hold as children.
         */
        static BasicMetaObject<BigQuerySchema> META = new BasicMetaObject<>(
          ObjectKind.SCHEMA, BigQuerySchema.class, LightSchema::new, LightSchema::importProperties,
          _PROPERTIES, _REFERENCES, _DEFAULTS, 195L, new BasicMetaObject[]{LightTable.META, LightView.META, LightMatView.META, LightRoutine.META}
        );

        @Override
        @NotNull
        public BasicMetaObject<BigQuerySchema> getMetaObject() {
          return META;
        }
      }

      /**
       * A database holds only schemas.
       */
      static BasicMetaObject<BigQueryDatabase> META = new BasicMetaObject<>(
        ObjectKind.DATABASE, BigQueryDatabase.class, LightDatabase::new, LightDatabase::importProperties,
        _PROPERTIES, _REFERENCES, _DEFAULTS, 67L, new BasicMetaObject[]{LightSchema.META}
      );

      @Override
      @NotNull
      public BasicMetaObject<BigQueryDatabase> getMetaObject() {
        return META;
      }
    }

    /**
     * A root holds only databases.
     */
    static BasicMetaObject<BigQueryRoot> META = new BasicMetaObject<>(
      ObjectKind.ROOT, BigQueryRoot.class, LightRoot::new, LightRoot::importProperties,
      _PROPERTIES, _REFERENCES, _DEFAULTS, 7L, new BasicMetaObject[]{LightDatabase.META}
    );

    @Override
    @NotNull
    public BasicMetaObject<BigQueryRoot> getMetaObject() {
      return META;
    }
  }
}
