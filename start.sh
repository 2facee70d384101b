#!/usr/bin/env bash
# Starts the program under Robolectric, its host here (see RobolectricHost):
#   ./start.sh [component] [key=value ...]     then one static call per line on standard input
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor/classes.jar" \
  com.tencent.KiHan.RobolectricHost "$@"
