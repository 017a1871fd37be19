#!/usr/bin/env bash
# Turns the app's fixed R.java into res values that pin every id for aapt1:
#   OUT/values/public.xml  (<public type= name= id=>)   and   OUT/values/ids.xml (<item type="id">)
# Only resources that RES defines get a <public> entry (aapt fails on a public symbol it lacks;
# R.java also declares many dimens and strings that no code reads), plus every id.
# Field names whose resource name has dots (R.style.AppTheme_Dialog <- "AppTheme.Dialog") are mapped
# back using the names found in RES/values*/*.xml. Ids of type 0x7f01 are skipped: aapt1 aborts
# ("First type is not attr!") unless type 0x01 is attr (aapt2 put anim there).
# Usage: r2public.sh R.java RESDIR OUTDIR
set -euo pipefail
RJAVA=$1; RES=$2; OUT=$3
mkdir -p "$OUT/values"
names=$(cat "$RES"/values*/*.xml 2>/dev/null | grep -o 'name="[^"]*\.[^"]*"' | cut -d'"' -f2 | sort -u || true)
# type/name of every resource RES defines: <string name=..> etc. in values, and files in the other folders
defined=$( { cat "$RES"/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -o '<[a-z-]* name="[^"]*"' | sed -E 's#<([a-z-]*) name="([^"]*)"#\1/\2#; s#^string-array/#array/#; s#^integer-array/#array/#' | tr '.' '_' || true
             for f in "$RES"/*/*; do [ -f "$f" ] || continue; d=$(basename "$(dirname "$f")"); case "$d" in values*) continue;; esac
               n=$(basename "$f"); echo "${d%%-*}/${n%%.*}"; done; } | sort -u)
awk -v names="$names" -v defined="$defined" '
  BEGIN { n = split(names, a, "\n"); for (i = 1; i <= n; i++) { k = a[i]; gsub(/\./, "_", k); real[k] = a[i] }
          n = split(defined, d, "\n"); for (i = 1; i <= n; i++) have[d[i]] = 1 }
  /static final class [a-z]+/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
  type != "" && type != "styleable" && /static final int [A-Za-z0-9_]+ *= *0x7f[0-9a-fA-F]+/ {
    match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
    match($0, /0x7f[0-9a-fA-F]+/); id = substr($0, RSTART, RLENGTH)
    if (type != "id" && !((type "/" name) in have)) next
    if (name in real) name = real[name]
    if (id ~ /^0x7f01/) { print "r2public: not pinned (aapt1 needs type 0x01 = attr): " type "/" name " " id > "/dev/stderr"; next }
    pub = pub sprintf("    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", type, name, id)
    if (type == "id") ids = ids sprintf("    <item type=\"id\" name=\"%s\" />\n", name)
  }
  END {
    printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s</resources>\n", pub > OUTP
    printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s</resources>\n", ids > OUTI
  }' OUTP="$OUT/values/public.xml" OUTI="$OUT/values/ids.xml" "$RJAVA"
