#!/bin/bash
# aar.sh — run by Maven (maven-antrun-plugin, phase generate-sources) after maven-dependency-plugin has
#   * copied every AAR dependency to target/aar-files/<groupId>.<artifactId>-<version>.aar and
#   * written them, in resolution order, to target/aars.list.
# It
#   1. unzips each AAR to target/aars/<groupId>.<artifactId>/ (its classes.jar and libs/*.jar are put on
#      the class paths by the gmavenplus execution in pom.xml),
#   2. rewrites the few AAPT2-only resource constructs that Debian's aapt v1 rejects,
#   3. runs aapt once: the app's R.java (all merged resources) and the resource APK that Robolectric
#      loads (target/app-resources.ap_); then writes each library's R.java from its R.txt with the app's ids.
# Needs: Debian packages aapt and android-framework-res; bash, unzip, GNU sed/awk/find.
set -eu
cd "$(dirname "$0")"
T=target
APP_PKG=${APP_PKG:-cloud.talrolor.sstream}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aar.sh: aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aar.sh: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p $T/aars

res_args=(); rlibs=()
while read -r coord; do
  IFS=: read -r g a type v scope <<<"$coord"
  [ "$type" = aar ] || continue
  d=$T/aars/$g.$a; f=$T/aar-files/$g.$a-$v.aar
  if [ ! -f $d/.stamp ] || [ "$f" -nt $d/.stamp ] || [ "$(cat $d/.stamp)" != "$v" ]; then
    rm -rf $d; mkdir -p $d; unzip -qo "$f" -d $d
    if [ -d $d/res ]; then
      # resource dirs for API 30+ only use attributes API 29's framework-res does not have
      find $d/res -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
      find $d/res -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
      # <macro name="m">v</macro> (AAPT2 only, Material >= 1.7): write v wherever @macro/m is used, drop the macros
      if grep -qs '<macro ' $d/res/values/values.xml; then
        sed -nE 's#^[[:space:]]*<macro name="([^"]+)">([^<]*)</macro>[[:space:]]*$#s|@macro/\1([<"])|\2\\1|g#p' $d/res/values/values.xml > $d/macros.sed
        grep -rlZ '@macro/' $d/res | xargs -0 -r sed -i -E -f $d/macros.sed
        sed -i -E '/^[[:space:]]*<macro name=/d' $d/res/values/values.xml
      fi
      # aapt v1 does not see "@+id/x" declared later in an overlay's XML when "@id/x" comes first: declare them all
      ids=$( { grep -rhoE '@\+id/[A-Za-z0-9_]+' $d/res || true; } | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#')
      if [ -n "$ids" ]; then mkdir -p $d/res/values; printf '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' "$ids" > $d/res/values/zz_aar_ids.xml; fi
    fi
    echo "$v" > $d/.stamp
  fi
  [ -d $d/res ] && res_args+=(-S $d/res)
  # a library whose R.txt is not empty was compiled against its own R class: it gets one below
  [ -s $d/R.txt ] && rlibs+=("$d")
done < <(grep -E '^ +[^ ]+:[^ ]+:aar:' $T/aars.list | sed 's/^ *//; s/ .*//')

# nothing to do when neither the AARs, this script nor the app's res/manifest/assets changed
inputs=$( { cat $T/aars.list "$0"; { find src/main/res src/main/AndroidManifest.xml src/main/assets -type f -printf '%p %T@\n' 2>/dev/null || true; } | sort; } | md5sum)
if [ -f $T/app-resources.ap_ ] && [ -d $T/generated-sources/r/${APP_PKG//.//} ] && [ "$(cat $T/aapt.inputs 2>/dev/null)" = "$inputs" ]; then echo "aar.sh: resources up to date"; exit 0; fi

# aapt v1 knows no res/navigation: compile nav graphs as res/xml and give R a "navigation" class with their ids
rm -rf $T/app-res; cp -r src/main/res $T/app-res
navs=()
for nd in $T/app-res/navigation*; do
  [ -d "$nd" ] || continue
  x=$T/app-res/xml${nd##*/navigation}; mkdir -p $x
  for f in $nd/*.xml; do n=${f##*/}; navs+=("${n%.xml}"); mv "$f" $x/; done
  rmdir $nd
done
grep -rl '@navigation/' $T/app-res | xargs -r sed -i 's#@navigation/#@xml/#g'

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r $T/r-txt
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S $T/app-res "${res_args[@]}" "${assets[@]}" \
  --extra-packages com.dorroro.ads -J $T/generated-sources/r --output-text-symbols $T/r-txt -F $T/app-resources.ap_
if [ ${#navs[@]} -gt 0 ]; then
  appr=$T/generated-sources/r/${APP_PKG//.//}/R.java
  cls="  public static final class navigation {"
  for n in $(printf '%s\n' "${navs[@]}" | sort -u); do
    cls="$cls\n    public static final int $n = $(awk -v n=$n '$2 == "xml" && $3 == n {print $4}' $T/r-txt/R.txt);"
  done
  sed -i '$d' $appr; printf '%b\n  }\n}\n' "$cls" >> $appr
fi

# R classes of the libraries: the symbols of each AAR's R.txt, with the ids aapt gave them above (what AGP does)
for d in "${rlibs[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -z "$p" ] || [ "$p" = "$APP_PKG" ] && continue
  mkdir -p $T/generated-sources/r/${p//.//}
  awk -v pkg="$p" -v lib="$d" '
    FNR == NR { if ($1 == "int[]") { a = $0; sub(/^[^{]*/, "", a); arr[$3] = a } else val[$2 " " $3] = $4; next }
    $1 == "int[]" { if ($3 in arr) body["styleable"] = body["styleable"] "    public static final int[] " $3 " = " arr[$3] ";\n"; else { nmiss++; if (nmiss <= 3) miss = miss " styleable/" $3 }; next }
    NF >= 4 { k = $2 " " $3; if (k in val) body[$2] = body[$2] "    public static final int " $3 " = " val[k] ";\n"; else { nmiss++; if (nmiss <= 3) miss = miss " " $2 "/" $3 } }
    END {
      if (nmiss) print "aar.sh: " lib ": " nmiss " symbols of its R.txt are not in the app resources (left out of its R), e.g." miss > "/dev/stderr"
      print "package " pkg ";\npublic final class R {\n  private R() {}"
      for (t in body) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t]
      print "}"
    }' $T/r-txt/R.txt $d/R.txt > $T/generated-sources/r/${p//.//}/R.java
done
echo "$inputs" > $T/aapt.inputs
