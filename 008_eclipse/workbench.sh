#!/usr/bin/env bash
# Builds the plug-in and starts it in an Eclipse 4.38 IDE workbench made of the jars Maven copies to
# target/workbench/jars (README: Eclipse plug-in (008)). Needs an X display (e.g. xvfb-run) and GTK 3.
# Jars given as arguments join the workbench (the tests' driver); NOBUILD=1 leaves out the build;
# WORKSPACE is the workspace folder (default target/workbench/workspace).
set -euo pipefail
cd "$(dirname "$0")/.."
dpkg -s libgtk-3-0 unzip >/dev/null 2>&1 || { apt-get update && apt-get install -y libgtk-3-0 unzip; }
[ -n "${NOBUILD:-}" ] || mvn -q -B -ntp -DskipTests package
w=$PWD/target/workbench
mkdir -p "$w/wrapped"
# batik's CSS parser and what it needs are plain jars: given OSGi headers, exporting every package
for j in "$w"/jars/{batik-*,xmlgraphics-commons-*,xml-apis-ext-*}.jar; do
	f=$(basename "$j" .jar); n=${f%-*}; v=${f##*-}
	[ "$n" = batik-css ] && s=org.apache.batik.css || s=org.apache.${n//-/.}
	p=$(unzip -Z1 "$j" | sed -n 's|/[^/]*\.class$||p' | sort -u | tr / . | sed "s/\$/;version=$v/" | paste -sd,)
	{ printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nDynamicImport-Package: *\n' "$s" "$v"
	  [ -z "$p" ] || echo "Export-Package: $p" | fold -w 70 | sed '1!s/^/ /'; } > "$w/wrapped/MANIFEST.MF"
	cp "$j" "$w/wrapped/$f.jar" && jar ufm "$w/wrapped/$f.jar" "$w/wrapped/MANIFEST.MF" 2>/dev/null
done
# every OSGi bundle among the jars (not the framework), the wrapped ones, the plug-in and the arguments
b=""
for j in "$w"/jars/*.jar "$w"/wrapped/*.jar "$PWD"/target/palcom-*-browserplugin.jar "$@"; do
	j=$(realpath "$j")
	case $(basename "$j") in
	org.eclipse.osgi-[0-9]*) continue ;;
	org.apache.felix.scr-* | org.eclipse.equinox.common-* | org.eclipse.equinox.event-*) m='@2\:start' ;;
	org.eclipse.core.runtime-*) m='@start' ;;
	*) m='' ;;
	esac
	unzip -p "$j" META-INF/MANIFEST.MF | grep '^Bundle-SymbolicName' >/dev/null && b="$b,reference\\:file\\:$j$m"
done
mkdir -p "$w/configuration"
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\neclipse.ignoreApp=false\n' \
	"${b#,}" > "$w/configuration/config.ini"
exec java -Dpalcom.loopback=true -cp "$(echo "$w"/jars/org.eclipse.osgi-[0-9]*.jar)" 008_eclipse/Workbench.java -configuration "$w/configuration" -clean \
	-consoleLog -data "${WORKSPACE:-$w/workspace}"
