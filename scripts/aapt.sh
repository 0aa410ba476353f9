#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aar into the
# class folders, then runs Debian's aapt over the app's and the AARs' resources. It writes R.java
# to target/generated-sources/aapt and the resource package that Robolectric loads.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-res" "$target/generated-sources/aapt"
mkdir -p "$target/aar-res" "$target/generated-sources/aapt" "$target/aapt" "$target/classes" "$target/test-classes"

resources=(-S src/main/res)
packages=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        work="$target/aar-res/$name"
        mkdir -p "$work"
        unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$work" 2>/dev/null || true
        for jar in "$work/classes.jar" "$work"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$classes"
        done
        if [ "$scope" = main ] && [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
            # aapt v1 knows no <id name="x"/> shorthand
            find "$work/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
            resources+=(-S "$work/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
    -I "$framework" -J "$target/generated-sources/aapt" "${extra[@]}" -F "$target/aapt/resources.apk"
