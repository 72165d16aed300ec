#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root, after the AARs are copied to
# target/aar/main (the app's) and target/aar/all (with the test ones).
# 1. Unpacks each AAR's classes.jar: the app's into target/classes, test-only ones into target/test-classes.
# 2. Links the app's res with core's, coordinatorlayout's and appcompat's through Debian's aapt2 into
#    target/resources.apk, keeping the ids that src/main/java/androidx/core/R.java gives, and writes
#    R for the app and for androidx.appcompat into target/generated-sources/r.
set -euo pipefail
t=target
rm -rf "$t/aar/unpacked" "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar/unpacked" "$t/flat" "$t/generated-sources/r"
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$t/test-classes"
    [ -e "$t/aar/main/$name.aar" ] && dest="$t/classes"
    unzip -qo "$aar" -d "$t/aar/unpacked/$name"
    unzip -qqo "$t/aar/unpacked/$name/classes.jar" -d "$dest"
done

# "public static final int NAME = VALUE;" under "class TYPE" becomes "PACKAGE:TYPE/NAME = 0x...".
awk '/static final class/ { type = $5 }
     /static final int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
         name = $5; if (type == "style") gsub("_", ".", name)
         printf "com.brilezo.gallegoFalcon.JD:%s/%s = 0x%08x\n", type, name, $7 + 0 }' \
    src/main/java/androidx/core/R.java > "$t/stable-ids.txt"

for lib in core coordinatorlayout appcompat; do
    aapt2 compile --dir "$t"/aar/unpacked/$lib-1.*/res -o "$t/flat/$lib.zip"
done
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -o "$t/resources.apk" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --stable-ids "$t/stable-ids.txt" --auto-add-overlay \
    "$t/flat/core.zip" -R "$t/flat/coordinatorlayout.zip" -R "$t/flat/appcompat.zip" -R "$t/flat/app.zip" \
    --java "$t/generated-sources/r" --extra-packages androidx.appcompat
