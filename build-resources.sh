#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs listed in target/aars.txt (their classes onto
# the class path), compiles the app's and the AARs' resources with aapt into R.java and
# target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() packages=com.google.android.gms
for line in $(grep -o '[^ ]*:aar:[^ ]*' "$T/aars.txt"); do
    IFS=: read -r group artifact type version scope file <<<"$line"
    dir=$T/aar/$group.$artifact
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
    classes=$T/classes
    [ "$scope" = test ] && classes=$T/test-aar-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqn "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ "$scope" != test ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat >"$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=tube.video.downloader.rapido
EOF
