# PostgreSQL and MariaDB for the JDBC tests of 003_intellij (sourced by .ci/run; see the README).
# start_db_servers installs what is missing (Debian packages), starts both servers on loopback with their data under
# target/db, and exports DEVTOOLS_PG_URL and DEVTOOLS_MARIADB_URL; stop_db_servers stops them.
DB_DIR="$PWD/target/db"

free_port() {
  python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])'
}

# runs a command as the postgres user when root (initdb and pg_ctl refuse root)
as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

start_db_servers() {
  local pg_bin maria_bin
  pg_bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1 || true)
  command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || maria_bin=missing
  if [ -z "$pg_bin" ] || [ -n "${maria_bin:-}" ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql mariadb-server >/dev/null
    pg_bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
  fi
  rm -rf "$DB_DIR" && mkdir -p "$DB_DIR/pgdata" "$DB_DIR/mariadb"
  if [ "$(id -u)" = 0 ]; then
    chown postgres "$DB_DIR" "$DB_DIR/pgdata"
    # a checkout the postgres user cannot reach (e.g. under /root): PostgreSQL's files go to a folder it owns, linked here
    if ! runuser -u postgres -- test -w "$DB_DIR/pgdata"; then
      rmdir "$DB_DIR/pgdata" && ln -s "$(mktemp -d /tmp/devtools-pg.XXXXXX)" "$DB_DIR/pgdata"
      chown postgres "$(readlink "$DB_DIR/pgdata")"
    fi
  fi

  local pg_port maria_port
  pg_port=$(free_port)
  as_pg "$pg_bin/initdb" -D "$DB_DIR/pgdata" -U postgres --auth=trust >/dev/null
  as_pg "$pg_bin/pg_ctl" -D "$DB_DIR/pgdata" -l "$DB_DIR/pg.log" -w \
    -o "-h 127.0.0.1 -p $pg_port -k $DB_DIR/pgdata" start >/dev/null
  export DEVTOOLS_PG_URL="jdbc:postgresql://127.0.0.1:$pg_port/postgres?user=postgres"

  maria_port=$(free_port)
  mariadb-install-db --no-defaults --datadir="$DB_DIR/mariadb" --user="$(id -un)" \
    --auth-root-authentication-method=normal >/dev/null
  /usr/sbin/mariadbd --no-defaults --datadir="$DB_DIR/mariadb" --user="$(id -un)" --bind-address=127.0.0.1 \
    --port="$maria_port" --socket="$DB_DIR/mariadb.sock" --pid-file="$DB_DIR/mariadb.pid" \
    --log-error="$DB_DIR/mariadb.log" &
  for _ in $(seq 60); do mariadb-admin --no-defaults --socket="$DB_DIR/mariadb.sock" -uroot ping >/dev/null 2>&1 && break; sleep 1; done
  mariadb --no-defaults --socket="$DB_DIR/mariadb.sock" -uroot -e "
    CREATE DATABASE devtools; CREATE USER 'devtools'@'127.0.0.1' IDENTIFIED BY 'devtools';
    GRANT ALL ON devtools.* TO 'devtools'@'127.0.0.1';"
  export DEVTOOLS_MARIADB_URL="jdbc:mariadb://127.0.0.1:$maria_port/devtools?user=devtools&password=devtools"
}

stop_db_servers() {
  local pg_bin
  pg_bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1 || true)
  [ -f "$DB_DIR/pgdata/postmaster.pid" ] && as_pg "$pg_bin/pg_ctl" -D "$DB_DIR/pgdata" -m fast -w stop >/dev/null
  [ -S "$DB_DIR/mariadb.sock" ] && mariadb-admin --no-defaults --socket="$DB_DIR/mariadb.sock" -uroot shutdown
  return 0
}
