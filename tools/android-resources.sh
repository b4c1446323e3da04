#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aar, puts their classes on the class path,
# links the app's resources with theirs through aapt (R for every package) and writes
# BuildConfig as an Android build would.
set -euo pipefail
base="$1"
target="$base/target"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages="com.sylatix.mcbp.demo"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    for lib in "$dir"/libs/*.jar; do [ -e "$lib" ] && (cd "$target/classes" && jar xf "$lib"); done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
mkdir -p "$gen/com/ralvavio/hce"
flavor="${BUILD_FLAVOR:-DEV}"
cat > "$gen/com/ralvavio/hce/BuildConfig.java" <<JAVA
/** Automatically generated file. DO NOT MODIFY */
package com.ralvavio.hce;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.ralvavio.hce";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "${flavor,,}";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.2.27";
  public static final String BUILD_FLAVOR = "$flavor";
  public static final com.sylatix.mcbp.init.DefaultMcbpInitializer.RemoteProtocol remoteProtocolMode = com.sylatix.mcbp.init.DefaultMcbpInitializer.RemoteProtocol.Mdes;
}
JAVA
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralvavio.hce
PROPS
