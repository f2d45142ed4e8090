--- RetrieveTablespaces
select T.oid as id, T.spcname as name, T.xmin::text::bigint as state_number,
       pg_catalog.pg_get_userbyid(T.spcowner) as owner, pg_catalog.pg_tablespace_location(T.oid) as location,
       T.spcoptions as options, pg_catalog.shobj_description(T.oid, 'pg_tablespace') as comment
from pg_catalog.pg_tablespace T
order by T.spcname

--- RetrieveIndices
select T.oid as table_id, T.relkind as table_kind, I.relname as index_name, I.oid as index_id,
       I.xmin::text::bigint as state_number, X.indisunique as is_unique, X.indisprimary as is_primary,
       pg_catalog.pg_get_expr(X.indpred, X.indrelid) as condition, I.relam as access_method_id,
       I.reltablespace as tablespace_id
from pg_catalog.pg_index X
  join pg_catalog.pg_class I on I.oid = X.indexrelid
  join pg_catalog.pg_class T on T.oid = X.indrelid
where T.relnamespace = ?::oid
order by T.oid, I.relname

--- RetrieveIndexColumns
select X.indexrelid as index_id, K.n <= X.indnkeyatts as in_key, X.indkey[K.n - 1] as column_position,
       X.indoption[K.n - 1] as column_options, pg_catalog.pg_get_indexdef(X.indexrelid, K.n, true) as expression,
       X.indcollation[K.n - 1] as collation, X.indclass[K.n - 1] as opclass
from pg_catalog.pg_index X
  join pg_catalog.pg_class I on I.oid = X.indexrelid
  cross join pg_catalog.generate_series(1, X.indnatts) as K(n)
where I.relnamespace = ?::oid
order by X.indexrelid, K.n
