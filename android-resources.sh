#!/usr/bin/env bash
# Run by the build (pom.xml) before compiling: unpacks the AARs that Maven copied, puts their classes
# into target/classes (test AARs into target/test-libs), links the app's and the AARs' resources with
# Debian's aapt into R classes and target/resources.ap_, and writes the config that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-libs/com/android/tools" "$target/generated-sources/r"
resources=(-S "$base/src/main/res")
packages=
for aar in $(find "$target/aars" "$target/test-aars" -name '*.aar' | sort); do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case $aar in
        "$target/test-aars/"*) (cd "$target/test-libs" && jar xf "$dir/classes.jar"); continue ;;
        *) (cd "$target/classes" && jar xf "$dir/classes.jar") ;;
    esac
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages=${packages:+$packages:}$package
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-libs/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.selroza.etisalatdialer
EOF
