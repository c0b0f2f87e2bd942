#!/usr/bin/env bash
# Runs the command that it is given beside a throwaway PostgreSQL and a throwaway MariaDB server on
# 127.0.0.1, each with database, user and password "wf". The command finds them through DB_HOST,
# PG_PORT, MARIADB_PORT, DB_NAME, DB_USER and DB_PASSWORD. Both servers stop afterwards, and the
# command's exit code is passed on.
set -eu
export PATH=$PATH:/usr/sbin DB_HOST=127.0.0.1 PG_PORT=${PG_PORT:-55432} MARIADB_PORT=${MARIADB_PORT:-53306}
export DB_NAME=wf DB_USER=wf DB_PASSWORD=wf
pg_bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
if [ -z "$pg_bin" ] || ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql mariadb-server >/dev/null
    pg_bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
dir=$(mktemp -d)
chmod 755 "$dir"
mkdir "$dir/pg" "$dir/my"
# PostgreSQL refuses to run as root, so root runs it as the postgres user.
as_pg() { if [ "$(id -u)" = 0 ]; then chown postgres "$dir/pg"; runuser -u postgres -- "$@"; else "$@"; fi; }
stop() {
    as_pg "$pg_bin/pg_ctl" -D "$dir/pg" -m fast stop >/dev/null 2>&1 || true
    [ -f "$dir/my.pid" ] && kill "$(cat "$dir/my.pid")" && while [ -f "$dir/my.pid" ]; do sleep 0.2; done
    rm -rf "$dir"
}
trap stop EXIT

as_pg "$pg_bin/initdb" -D "$dir/pg" -U postgres --auth-local=trust --auth-host=scram-sha-256 >/dev/null
as_pg "$pg_bin/pg_ctl" -D "$dir/pg" -l "$dir/pg/server.log" -w \
    -o "-p $PG_PORT -k $dir/pg -c listen_addresses=$DB_HOST" start >/dev/null
as_pg "$pg_bin/psql" -q -h "$dir/pg" -p "$PG_PORT" -U postgres \
    -c "CREATE USER $DB_USER PASSWORD '$DB_PASSWORD'" -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"

my=(--no-defaults --datadir="$dir/my" --user="$(id -un)")
mariadb-install-db "${my[@]}" --auth-root-authentication-method=normal >/dev/null
mariadbd "${my[@]}" --port="$MARIADB_PORT" --bind-address="$DB_HOST" --socket="$dir/my.sock" \
    --pid-file="$dir/my.pid" --log-error="$dir/my.log" 2>/dev/null &
until mariadb-admin --socket="$dir/my.sock" -uroot ping >/dev/null 2>&1; do kill -0 $! && sleep 0.2; done
# mariadb-install-db adds anonymous users for localhost, which would shadow the user made for '%'.
mariadb --socket="$dir/my.sock" -uroot -e "DROP USER IF EXISTS ''@'localhost', ''@'$(hostname)';
    CREATE DATABASE $DB_NAME; CREATE USER '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
    GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'%';"

set +e
"$@"

