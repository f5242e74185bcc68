#!/bin/bash
# usage: jc.sh filelist outdir: one javac run over the listed files with the project's compile class path
D=$(cd "$(dirname "$0")" && pwd)
cd "${ROOT:-$D/../..}"
[ -s "$D/cp.txt" ] || mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -DincludeScope=compile -Dmdep.outputFile="$D/cp.txt" >/dev/null
rm -rf "$2"; mkdir -p "$2"
javac -J-Xss8m -J-Xmx2g -source 17 -target 17 -encoding UTF-8 -nowarn -Xmaxerrs 100000 -implicit:none \
 --add-exports java.desktop/sun.awt=ALL-UNNAMED --add-exports java.desktop/sun.awt.dnd=ALL-UNNAMED --add-exports java.desktop/sun.awt.shell=ALL-UNNAMED --add-exports java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED \
 $JFLAGS -cp "$(cat "$D/cp.txt")" -sourcepath /nonexistent -d "$2" @"$1" 2>&1
