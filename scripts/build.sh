#!/usr/bin/env bash
# Builds the app the way the Android toolchain would, with what Maven and Debian give:
# AARs unpacked, R made by Debian's aapt, Kotlin (with the android-extensions plugin for synthetic views)
# and Java compiled together. Maven runs it in the compile phase; it also runs alone:
#   BUILD_DIR=target-x bash scripts/build.sh        (MODE=java compiles only the Java conferencing part;
#   a plain run compiles every source, Maven leaves out the pom's excluded.sources)
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
B=${BUILD_DIR:-$ROOT/target}; mkdir -p "$B"; B=$(cd "$B" && pwd)
MODE=${MODE:-all}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
LOGS=$B/logs; mkdir -p "$LOGS"

if [ ! -d "$B/deps" ] || [ ! -d "$B/kotlinc" ]; then
  mvn -q -B -f "$ROOT/pom.xml" generate-sources -Dbuild.dir="$B"
fi

# 1. AARs: unpack once, mend the values files this aapt can't read, gather classes and jars.
if [ ! -f "$B/aar/.done" ]; then
  rm -rf "$B/aar" "$B/aarclasses"; mkdir -p "$B/aar" "$B/aarclasses"
  for a in "$B"/deps/*.aar; do
    n=$(basename "$a" .aar); d=$B/aar/$n; mkdir -p "$d"; (cd "$d" && unzip -qo "$a")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$B/aarclasses" && unzip -qo "$j"); done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
      find "$d/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
  done
  touch "$B/aar/.done"
fi

# 2. Resources: R for the app, for com.branevia.conference.phone and for every AAR package.
pkgs=com.branevia.conference.phone
resargs=(-S "$ROOT/src/main/res")
for d in "$B"/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
done
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
rm -rf "$B/generated/r"; mkdir -p "$B/generated/r"
if ! aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$pkgs" \
     -M "$ROOT/src/main/AndroidManifest.xml" "${resargs[@]}" "${assets[@]}" -I "$FRAMEWORK" \
     -J "$B/generated/r" -F "$B/resources.ap_" > "$LOGS/aapt.log" 2>&1; then
  cat "$LOGS/aapt.log" >&2; echo "aapt failed" >&2; exit 1
fi

# 3. Sources, less the exclusion list in pom.xml (Maven sets USE_EXCLUDES=1; a plain run builds all).
excl=""
[ "${USE_EXCLUDES:-0}" = 1 ] && excl=$(sed -n '/<excluded.sources>/,/<\/excluded.sources>/p' "$ROOT/pom.xml" | sed -e 's/<[^>]*>//g' -e 's/^[[:space:]]*//;s/[[:space:]]*$//' | grep -v '^$' || true)
list() { (cd "$ROOT/src/main/java" && find . -name '*.kt' -o -name '*.java' | sed 's#^\./##' | sort) ; }
: > "$B/sources.txt"
while read -r f; do
  skip=0
  while read -r e; do [ -n "$e" ] && [[ "$f" == $e ]] && { skip=1; break; }; done <<< "$excl"
  [ $skip = 0 ] && echo "$ROOT/src/main/java/$f" >> "$B/sources.txt"
done < <(list)
[ -d "$ROOT/stubs" ] && find "$ROOT/stubs" -name '*.java' -o -name '*.kt' | sort >> "$B/sources.txt"
find "$B/generated/r" -name '*.java' >> "$B/sources.txt"
if [ "$MODE" = java ]; then
  grep -v -e '\.kt$' -e '/src/main/java/com/selretro/' "$B/sources.txt" > "$B/sources.java.txt" || true
  mv "$B/sources.java.txt" "$B/sources.txt"
fi

jars=$(find "$B/deps" -name '*.jar' | sort | tr '\n' ':')
rm -rf "$B/kotlin-classes" "$B/classes"; mkdir -p "$B/kotlin-classes" "$B/classes"

# 4. Kotlin (sees the Java sources too), then Java.
if [ "$MODE" != java ] && grep -q '\.kt$' "$B/sources.txt"; then
  kcp=$(find "$B/kotlinc" -name '*.jar' ! -name 'kotlin-android-extensions-*' | tr '\n' ':')
  {
    echo "-no-stdlib"; echo "-no-reflect"; echo "-jvm-target"; echo "1.8"; echo "-Xskip-metadata-version-check"
    # android-all carries the platform's @android.annotation.Nullable in its classes; the SDK's android.jar,
    # which apps compile against, marks these as "recently nullable" (warnings only). Treat them the same.
    echo "-Xnullability-annotations=@android.annotation:warn"
    echo "-Xplugin=$(ls "$B"/kotlinc/kotlin-android-extensions-*.jar)"
    echo "-P"; echo "plugin:org.jetbrains.kotlin.android:package=com.selretro.yingdai,plugin:org.jetbrains.kotlin.android:variant=main;$ROOT/src/main/res"
    echo "-classpath"; echo "$B/aarclasses:$jars"
    echo "-d"; echo "$B/kotlin-classes"
    grep -e '\.kt$' -e '\.java$' "$B/sources.txt"
  } > "$B/kotlinc.args"
  if ! java -Xmx4g -Xss8m -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "@$B/kotlinc.args" > "$LOGS/kotlinc.log" 2>&1; then
    grep -E '^(error|e):|error:' "$LOGS/kotlinc.log" | head -400 >&2 || tail -50 "$LOGS/kotlinc.log" >&2
    echo "kotlinc failed ($(grep -cE '^(error|e):|: error:' "$LOGS/kotlinc.log") errors; $LOGS/kotlinc.log)" >&2; exit 1
  fi
fi
cp -r "$B/aarclasses/." "$B/classes/"
cp -r "$B/kotlin-classes/." "$B/classes/"
grep '\.java$' "$B/sources.txt" > "$B/javac.sources" || true
if [ -s "$B/javac.sources" ]; then
  if ! javac -encoding UTF-8 -nowarn -Xmaxerrs 100000 -proc:none --release 11 -parameters \
       -cp "$B/kotlin-classes:$B/aarclasses:$jars" -d "$B/classes" "@$B/javac.sources" > "$LOGS/javac.log" 2>&1; then
    grep -E 'error:' "$LOGS/javac.log" | head -400 >&2
    echo "javac failed ($(grep -c ' error:' "$LOGS/javac.log") errors; $LOGS/javac.log)" >&2; exit 1
  fi
fi
# Resources of the Kotlin stdlib and libraries that Robolectric reads from the class path.
mkdir -p "$B/classes/com/android/tools"
cat > "$B/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.selretro.yingdai
PROPS
echo "build ok: $(wc -l < "$B/sources.txt") sources"
