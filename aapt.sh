#!/bin/bash
# Run by the build: unpacks each AAR, puts its classes in target/classes, makes R.java and the
# resource apk with Debian's aapt, and points Robolectric at them.
set -e
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar gen classes test-classes/com/android/tools
res=() pkgs=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "../../$a")
    [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
    if [ -d "$d/res" ]; then
        # aapt v1 does not know the <id name="..."/> shorthand.
        find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
m=$PWD/../src/main
pkgs=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M "$m/AndroidManifest.xml" -S "$m/res" "${res[@]}" \
    -A "$m/assets" -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lorveren.farm\n' \
    "$m/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
