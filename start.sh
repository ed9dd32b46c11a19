#!/usr/bin/env bash
# Starts the core services on this machine: MariaDB, Redis and SMTP (.ci/services.sh), the Mongo
# stand-in (stubs/), then the program (com.meltatia.boot.CoreServicesMain), which runs until stopped.
set -eu
cd "$(dirname "$0")"
bash .ci/services.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java_run="java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED -cp target/classes:$(cat target/classpath.txt)"
if ! (exec 3<>/dev/tcp/127.0.0.1/27017) 2>/dev/null; then
  $java_run com.meltatia.stubs.MongoStandIn &
  sleep 3
fi
exec $java_run com.meltatia.boot.CoreServicesMain
