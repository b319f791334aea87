#!/usr/bin/env bash
# Starts the stand-in backend on 127.0.0.1:$PORT (unless it is already up), then runs the app
# from its launcher activity under Robolectric against it (see AppLauncher). Arguments are texts
# to tap in turn; the screen reached is printed and written to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8089}
[ -f target/test-classes/com/dramenix/manager/AppLauncher.class ] || mvn -B -q test-compile
if ! (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
  nohup java -cp "target/classes:$(cat target/jar-classpath.txt)" com.dramenix.stubserver.StubServerKt "$PORT" > target/server.log 2>&1 &
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.2; done
  echo "stand-in server on http://127.0.0.1:$PORT (console: target/server.log)"
fi
clicks=$(IFS=,; echo "$*")
mvn -B -q surefire:test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Ddramenix.baseUrl="http://127.0.0.1:$PORT/" -Dlaunch.clicks="$clicks" > target/launch.log 2>&1 || { cat target/launch.log; exit 1; }
cat target/screen.txt
echo "picture: target/screen.png"
