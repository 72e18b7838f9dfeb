#!/usr/bin/env bash
# Developer run of Robolectric tests without Maven (Maven's run is `mvn -B test`).
# Usage: build/test.sh OUT TestClassName...   (test sources under src/test/java)
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd)
OUT=$1; shift
FILES=()
for t in "$@"; do FILES+=("$(find "$B/src/test/java" -name "${t##*.}.java" | head -1)"); done
"$B/build/check.sh" "$OUT" "${FILES[@]}" "$B/src/main/java" "$B/stubs/libs"
mkdir -p "$B/target/native"
java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Djava.library.path="$B/target/native" \
  -cp "$OUT:$B/src/test/resources:$B/target/test-classes:$B/target/classes:$(cat "$B/target/cp.txt")" \
  org.junit.runner.JUnitCore "$@"
