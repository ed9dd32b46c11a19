#!/usr/bin/env bash
# Installs (if missing) and starts what the program and its tests need on this machine:
# MariaDB (MySQL's place) with the database and user that src/main/resources/core.properties
# names, Redis, and an SMTP server (Debian's aiosmtpd). The Mongo stand-in starts inside the JVM.
set -eu
missing=()
command -v mariadbd >/dev/null || missing+=(mariadb-server)
command -v redis-server >/dev/null || missing+=(redis-server)
/usr/bin/python3 -c 'import aiosmtpd' 2>/dev/null || missing+=(python3-aiosmtpd)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe --user=mysql >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS meltatia CHARACTER SET utf8;
  CREATE USER IF NOT EXISTS 'meltatia'@'localhost' IDENTIFIED BY 'meltatia';
  CREATE USER IF NOT EXISTS 'meltatia'@'127.0.0.1' IDENTIFIED BY 'meltatia';
  GRANT ALL ON meltatia.* TO 'meltatia'@'localhost'; GRANT ALL ON meltatia.* TO 'meltatia'@'127.0.0.1';"
mariadb meltatia < "$(dirname "$0")/../src/main/resources/schema-extra.sql"
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --save "" --dir /tmp >/dev/null
if ! (exec 3<>/dev/tcp/127.0.0.1/2525) 2>/dev/null; then
  (nohup /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:2525 >/dev/null 2>&1 &)
fi
