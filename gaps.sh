#!/bin/bash
# Compiles every Java file of src/main/java, in the build or not, with stubs/ and the generated R, and
# writes javac's log to target/gaps.log, for ../shared/gaps/gaps.py and ../shared/gaps/buildset.py.
# (Kotlin files are compiled by the Maven build only; its log names those that fail.)
set -e
cd "$(dirname "$0")"
mvn -q -B generate-sources dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/cp.txt
rm -rf target/gaps && mkdir -p target/gaps
javac -d target/gaps -cp "$(cat target/cp.txt):target/classes" -Xmaxerrs 100000 -encoding UTF-8 -nowarn -proc:none \
  $(find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null) > target/gaps.log 2>&1 || true
grep -c ': error:' target/gaps.log || true
