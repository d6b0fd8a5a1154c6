#!/usr/bin/env bash
# Does for Maven what Android's Gradle plugin would: unpacks the AARs that the dependency plugin
# copied to target/aar, puts their classes on the class path (target/classes, or target/test-classes
# for test-only ones), links the app's and the AARs' resources with Debian's aapt into R.java for
# every package and target/resources.ap_, and writes the test config Robolectric reads.
set -euo pipefail
base=$1
t=$base/target
res=()
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    case $aar in
        */test/*) [ -e "$t/aar/main/$name.aar" ] && continue; out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    dir=$t/aar-unpacked/$name
    rm -rf "$dir"
    mkdir -p "$dir" "$out"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
    done
    [ "$out" = "$t/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # Debian's aapt does not read <id name="x"/>
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

mkdir -p "$t/test-config/com/android/tools"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=de.fensatra.bookjournal
PROPERTIES
