#!/usr/bin/env bash
# Run by Maven (generate-sources). Android's build steps, done with plain tools:
#  1. the app's sources that compile (src/main/java less the paths in build/excluded.txt) into target/app-sources,
#  2. every AAR's classes.jar and libs/*.jar onto the class path (target/classes),
#  3. aapt: R for the app's packages and each AAR's, and target/resources.ap_,
#  4. the Robolectric config that points the tests at the manifest and the resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
cd "$base"

rm -rf "$target/app-sources"
mkdir -p "$target/app-sources" "$target/classes"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
  | grep -vxFf <(grep -v '^#' "$base/build/excluded.txt" | sed '/^$/d') \
  | while read -r f; do mkdir -p "$target/app-sources/$(dirname "$f")"; cp "$f" "$target/app-sources/$f"; done)

res_args=()
packages=(com.melnotia.maimai com.melnotia.maimai.login com.melnotia.maimai.pk com.melnotia.maimai.lottery
  com.melnotia.maimai.roulette com.melnotia.maimai.tarot com.melnotia.maimai.wallet tv.master.common
  tv.master.module.im com.melnotia.kito.singlechat com.melnotia.kito.share com.mosa.mask com.facebook)
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  # AndroidX (utilcode's own dependencies) only at run time: on the compile class path its Fragment would
  # take the Kotlin Android Extensions' synthetic views from the support library's
  dest=$target/classes
  case "$aar" in */androidx.core.core) ;; */androidx.*) dest=$target/test-classes ;; esac
  mkdir -p "$dest"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }  # 11: nothing but META-INF
  done
  case "$aar" in */androidx.*) continue ;; esac  # classes only: their res clashes with the support library 28
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dallevex.keke
CONF
