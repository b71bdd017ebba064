#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, makes R with Debian's aapt from the app's and the
# libraries' resources, and writes the test config through which Robolectric finds them.
set -euo pipefail
target=$1
base=$(pwd)
cd "$target"
mkdir -p classes test-classes generated-sources/r aar test-classes/com/android/tools
res=(-S "$base/src/main/res")
for scope in compile runtime provided test; do
    [ -d "aars/$scope" ] || continue
    out=classes
    [ "$scope" = test ] && out=test-classes
    for f in aars/$scope/*.aar; do
        d=aar/$scope-$(basename "$f" .aar)
        rm -rf "$d"
        unzip -qo "$f" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
        if [ -d "$d/res" ] && [ "$scope" != test ]; then
            # aapt v1 does not know the <id name="x"/> shorthand, and API 29's framework has no android:lStar
            find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            find "$d/res" -name '*.xml' -exec sed -i -e 's/ android:lStar="[^"]*"//g' -e '\|<item name="android:lStar">|d' -e '\|<attr name="android:lStar"|d' {} +
            res+=(-S "$d/res")
        fi
    done
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" \
    "${res[@]}" "${assets[@]}" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:com.bumptech.glide \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.welmevan.popmusic.collections
PROPS
