#!/usr/bin/env bash
# The Android steps that Maven has no plugin for (called by pom.xml):
#   resources LOG_TO_FILE URL_SERVER URL_IG  unpack the AARs, make R with aapt, write BuildConfig
#   main                                     compile src/main/java, the generated sources and stubs/
#   test                                     compile src/test/java and stubs/servers, write Robolectric's test config
#   servers                                  run the stand-in servers (after mvn test-compile)
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

kotlinc() {
  java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -jvm-target 1.8 -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:ignore \
    -nowarn "$@"
}

case "$1" in
resources)
  rm -rf "$T/aar-x" "$GEN" && mkdir -p "$T/aar-x" "$T/aar-classes" "$GEN/mod/ons"
  res=() packages=()
  for aar in "$T"/aar/*.aar; do
    x=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$T/aar-classes"
    [ -d "$x/res" ] && res+=(-S "$x/res")
    if [ -s "$x/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I "$FRAMEWORK" -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J "$GEN" -F "$T/resources.ap_"
  cat > "$GEN/mod/ons/BuildConfig.java" <<EOF
package mod.ons;

public final class BuildConfig {
    public static final boolean VIEW000_LOG_TO_FILE = $2;
    public static final String VIEW000_URL_SERVER = "$3";
    public static final String VIEW000_URL_IG = "$4";
}
EOF
  ;;
main)
  rm -rf "$T/classes" && mkdir -p "$T/classes"
  cp=$(cat "$T/classpath-main.txt"):$T/aar-classes
  kotlinc -d "$T/classes" -classpath "$cp" \
    -Xplugin="$T/kotlinc/kotlin-android-extensions-1.7.21.jar" \
    -P plugin:org.jetbrains.kotlin.android:package=mod.ons \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    -P plugin:org.jetbrains.kotlin.android:features=views \
    src/main/java "$GEN" stubs/billing
  javac -nowarn -source 8 -target 8 -Xlint:-options -encoding UTF-8 -d "$T/classes" -cp "$T/classes:$cp" \
    $(find src/main/java "$GEN" stubs/billing -name '*.java')
  ;;
test)
  rm -rf "$T/test-classes/mod" "$T/test-classes/standin" && mkdir -p "$T/test-classes/com/android/tools"
  kotlinc -d "$T/test-classes" -classpath "$(cat "$T/classpath-test.txt"):$T/aar-classes:$T/classes" \
    src/test/java stubs/servers
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=mod.ons
EOF
  ;;
servers)
  exec java -cp "$T/test-classes:$(cat "$T/classpath-test.txt")" standin.StandInServersKt
  ;;
esac
