#!/bin/bash
# Compiles every Java file of src/main/java, in the build or not, with stubs/ and the generated R, and
# writes javac's log to target/gaps.log, for ../shared/gaps/gaps.py and ../shared/gaps/buildset.py.
# Kotlin files are compiled first, with kotlinc (its errors are the log's 'e: ' lines).
set -e
cd "$(dirname "$0")"
mvn -q -B generate-sources dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/cp.txt
rm -rf target/gaps target/gaps-kt && mkdir -p target/gaps target/gaps-kt
# Kotlin first (the compiler that the Maven build fetched), so that javac sees the Kotlin classes
m=~/.m2/repository/org/jetbrains
kc=$(ls $m/kotlin/kotlin-compiler-embeddable/2.2.10/*.jar $m/kotlin/kotlin-stdlib/2.2.10/kotlin-stdlib-2.2.10.jar \
  $m/kotlin/kotlin-script-runtime/2.2.10/*.jar $m/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar \
  $m/kotlin/kotlin-daemon-embeddable/2.2.10/*.jar $m/intellij/deps/trove4j/*/*.jar \
  $m/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar $m/annotations/13.0/*.jar 2>/dev/null | tr '\n' ':')
kts=$(find src/main/java -name '*.kt'); : > target/gaps-kt.log
for pass in 1 2 3 4; do  # kotlinc writes nothing when a file fails: drop the failing ones and go again
  [ -n "$kts" ] || break
  rm -rf target/gaps-kt && mkdir -p target/gaps-kt
  java -cp "$kc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d target/gaps-kt -no-stdlib -no-reflect -jvm-target 17 \
    -cp "$(cat target/cp.txt):target/classes" -Xjava-source-roots=src/main/java,stubs,target/generated-sources/r \
    $kts 2>&1 | grep -E '\.kt:[0-9]+:[0-9]+: error:' > target/gaps-kt.pass || true
  [ -s target/gaps-kt.pass ] || break
  cat target/gaps-kt.pass >> target/gaps-kt.log
  kts=$(echo "$kts" | grep -vxF -f <(cut -d: -f1 target/gaps-kt.pass | sort -u) || true)
done
javac -d target/gaps -cp "$(cat target/cp.txt):target/classes:target/gaps-kt" -Xmaxerrs 100000 -encoding UTF-8 -nowarn -proc:none \
  $(find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null) > target/gaps.log 2>&1 || true
cat target/gaps-kt.log >> target/gaps.log
grep -c ': error:' target/gaps.log || true
