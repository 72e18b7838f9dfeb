#!/usr/bin/env bash
# Developer check without Maven: makes R (aapt) and compiles the given sources (files or
# folders) with whatever they use from src/main/java and stubs/libs, into OUT.
# Usage: build/check.sh OUT path...   (needs one `mvn -B initialize generate-sources` first)
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd)
OUT=$1; shift
mkdir -p "$OUT"
( flock 9; bash "$B/build/android.sh" "$B/target" >/dev/null ) 9>"$B/target/.android.lock"
FILES=$(find "$@" "$B/target/generated-sources/r" -name '*.java')
javac -nowarn -encoding UTF-8 -Xmaxerrs 2000 -proc:none -d "$OUT" \
  -cp "$(cat "$B/target/cp.txt"):$B/target/classes" \
  -sourcepath "$B/src/main/java:$B/stubs/libs:$B/src/test/java:$B/stubs/backend" $FILES
