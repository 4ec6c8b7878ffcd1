#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes on the class path, links the app's, the stubs' and the libraries' resources
# with Debian's aapt into target/resources.ap_ and writes R.java for the app and each library.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
U=$T/aar-unpacked
GEN=$T/generated-sources/r
mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes"

libres=()
for scope in compile test; do
  [ -d "$T/aars/$scope" ] || continue
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$U/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"; done
      # aapt v1 rejects some newer library XML: rewrite the unpacked copies.
      if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' \( -path '*layout*' -o -path '*xml*' \) -exec sed -i -E \
          -e 's#"@id/#"@+id/#g' {} +
      fi
      touch "$dir/.done"
    fi
    [ "$scope" = compile ] && [ -d "$dir/res" ] && libres+=(-S "$dir/res")
  done
done

stubres=()
[ -d stubs/res ] && stubres=(-S stubs/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${stubres[@]}" \
  "${libres[@]}" -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" --output-text-symbols "$T" > "$T/aapt.log"

# One R class per library package, holding only the symbols that the merged R.txt still has,
# each pointing at the app R's value.
python3 - "$T/R.txt" "$GEN" "$U" <<'PY'
import os, re, sys, zipfile
merged_txt, gen, unpacked = sys.argv[1:]
merged = {}
for line in open(merged_txt):
    p = line.split(None, 3)
    if len(p) == 4:
        merged[(p[1], p[2])] = p[0]
done = {"com.caldaria.calcularfechas"}
for name in sorted(os.listdir(unpacked)):
    d = os.path.join(unpacked, name)
    man, rtxt = os.path.join(d, "AndroidManifest.xml"), os.path.join(d, "R.txt")
    if not (os.path.isfile(man) and os.path.isfile(rtxt)):
        continue
    m = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read())
    if not m or m.group(1) in done:
        continue
    pkg = m.group(1); done.add(pkg)
    by_type = {}
    for line in open(rtxt):
        p = line.split(None, 3)
        if len(p) == 4 and (p[1], p[2]) in merged:
            by_type.setdefault(p[1], []).append((merged[(p[1], p[2])], p[2]))
    out = os.path.join(gen, *pkg.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write("package %s;\npublic final class R {\n" % pkg)
        for t, syms in sorted(by_type.items()):
            f.write("  public static final class %s {\n" % t)
            for kind, s in syms:
                f.write("    public static final %s %s = com.caldaria.calcularfechas.R.%s.%s;\n" % (kind, s, t, s))
            f.write("  }\n")
        f.write("}\n")
PY
