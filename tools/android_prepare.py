#!/usr/bin/env python3
"""Android build step for Maven (no Android SDK, no Gradle): AARs + aapt1.

maven-dependency-plugin:copy-dependencies puts the AAR files in a folder with
useRepositoryLayout=true (<group path>/<artifactId>/<version>/<a>-<v>.aar); its
unpack goals cannot open AARs ("No such archiver: 'aar'"), so this script:

  1. unzips every AAR of --aar-files into --aars/<group path>/<artifactId>/<version>/
     and rewrites the few aapt2-only constructs of their values XML that aapt1
     rejects (see sanitize_values)
  2. unzips each AAR's classes.jar and libs/*.jar into --classes-out
     (target/classes for main AARs, target/test-classes for test AARs)
  3. if --manifest is given: runs Debian's aapt (aapt1) once over the app res/ and
     every AAR res/ (app first, then dependents before their dependencies: with
     aapt1 the first -S wins), --auto-add-overlay, -I framework-res.apk, giving
       --gen/<app package path>/R.java  (aapt -J)
       --out/resources.ap_              (aapt -F; Robolectric's android_resource_apk)
       --out/R.txt                      (aapt --output-text-symbols)
     and then writes --gen/<library package path>/R.java for every AAR package
     from that AAR's R.txt names with the app's ids (write_library_r_classes).
"""
import argparse
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

POM_NS = '{http://maven.apache.org/POM/4.0.0}'


def manifest_package(path):
    return ET.parse(path).getroot().get('package')


def find_aar_files(root):
    found = []
    for dirpath, _, filenames in os.walk(root):
        for name in filenames:
            if name.endswith('.aar'):
                path = os.path.join(dirpath, name)
                rel = os.path.relpath(dirpath, root).split(os.sep)
                if len(rel) >= 3:
                    group, artifact, version = '.'.join(rel[:-2]), rel[-2], rel[-1]
                else:  # not repository layout: fall back to the file name
                    group, artifact, version = '', name[:-4], ''
                found.append({'file': path, 'group': group, 'artifact': artifact,
                              'version': version, 'ga': group + ':' + artifact})
    return sorted(found, key=lambda l: l['ga'])


def unzip_aar(lib, aars_dir):
    dest = os.path.join(aars_dir, lib['group'].replace('.', os.sep), lib['artifact'], lib['version'])
    stamp = os.path.join(dest, '.unzipped')
    if not (os.path.isfile(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(lib['file'])):
        shutil.rmtree(dest, ignore_errors=True)
        os.makedirs(dest)
        with zipfile.ZipFile(lib['file']) as z:
            z.extractall(dest)
        if sanitize_values(os.path.join(dest, 'res')):
            print('[android_prepare] rewrote aapt2-only resource syntax in %s' % lib['ga'])
        open(stamp, 'w').close()
    lib['dir'] = dest
    manifest = os.path.join(dest, 'AndroidManifest.xml')
    lib['package'] = manifest_package(manifest) if os.path.isfile(manifest) else None


# aapt2-only syntax found in AAR values XML that aapt1 rejects, rewritten the way
# the Android Gradle plugin's resource merger would have written it:
#  - <id name="x"/> (lifecycle 2.3.x, savedstate 1.1.x) -> <item type="id" name="x"/>
#    (aapt1: "Found tag id where item is expected")
#  - a format on an android: attr inside declare-styleable (constraintlayout 2.x)
#    -> dropped (aapt1: 'Attribute "android:alpha" has already been defined')
#  - a forward reference "@id/x" in a layout whose "@+id/x" comes later in the file
#    (material 1.4.0 time picker) -> "@+id/x" in every non-values XML of an AAR
#    (aapt1: "No resource found that matches the given name ... '@id/x'")
ID_TAG = re.compile(r'<id(\s[^>]*?)\s*(/>|>\s*</id>)')
ANDROID_ATTR = re.compile(r'<attr\b[^>]*\bname="android:[^"]*"[^>]*>')
FORMAT = re.compile(r'\s+format="[^"]*"')
ID_REF = re.compile(r'"@id/')


def sanitize_values(res_dir):
    changed = 0
    if not os.path.isdir(res_dir):
        return 0
    for sub in sorted(os.listdir(res_dir)):
        if not os.path.isdir(os.path.join(res_dir, sub)):
            continue
        values = sub == 'values' or sub.startswith('values-')
        for name in os.listdir(os.path.join(res_dir, sub)):
            if not name.endswith('.xml'):
                continue
            path = os.path.join(res_dir, sub, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if values:
                new = ID_TAG.sub(lambda m: '<item type="id"%s/>' % m.group(1), text)
                new = ANDROID_ATTR.sub(lambda m: FORMAT.sub('', m.group(0)), new)
            else:
                new = ID_REF.sub('"@+id/', text)
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)
                changed += 1
    return changed


def extract_classes(lib, classes_out):
    jars = [os.path.join(lib['dir'], 'classes.jar')]
    libs_dir = os.path.join(lib['dir'], 'libs')
    if os.path.isdir(libs_dir):
        jars += [os.path.join(libs_dir, n) for n in sorted(os.listdir(libs_dir)) if n.endswith('.jar')]
    for jar in jars:
        if not os.path.isfile(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for info in z.infolist():
                if info.is_dir() or info.filename.upper() == 'META-INF/MANIFEST.MF':
                    continue
                z.extract(info, classes_out)


def pom_dependencies(m2, lib):
    if not m2 or not lib['group']:
        return []
    pom = os.path.join(m2, lib['group'].replace('.', os.sep), lib['artifact'], lib['version'],
                       '%s-%s.pom' % (lib['artifact'], lib['version']))
    if not os.path.isfile(pom):
        return []
    deps = ET.parse(pom).getroot().find(POM_NS + 'dependencies')
    out = []
    if deps is not None:
        for d in deps.findall(POM_NS + 'dependency'):
            g, a = d.find(POM_NS + 'groupId'), d.find(POM_NS + 'artifactId')
            if g is not None and a is not None:
                out.append(g.text.strip() + ':' + a.text.strip())
    return out


def priority_order(libs, m2):
    """Dependents before their dependencies (by the AARs' POMs), else by name."""
    by_ga = {l['ga']: l for l in libs}
    edges = {ga: sorted(d for d in pom_dependencies(m2, l) if d in by_ga and d != ga)
             for ga, l in by_ga.items()}
    post, seen = [], set()

    def visit(ga, stack):
        if ga in seen or ga in stack:
            return
        stack.add(ga)
        for d in edges[ga]:
            visit(d, stack)
        stack.discard(ga)
        seen.add(ga)
        post.append(ga)

    for ga in sorted(by_ga):
        visit(ga, set())
    return [by_ga[ga] for ga in reversed(post)]


def has_files(d):
    return bool(d) and os.path.isdir(d) and any(files for _, _, files in os.walk(d))


def run_aapt(a, libs):
    app_package = manifest_package(a.manifest)
    os.makedirs(a.gen, exist_ok=True)
    os.makedirs(a.out, exist_ok=True)
    cmd = [a.aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', a.manifest, '-I', a.framework]
    if has_files(a.res):
        cmd += ['-S', a.res]
    for lib in priority_order(libs, a.m2):
        if lib['ga'] in a.classes_only.split(','):
            continue
        res = os.path.join(lib['dir'], 'res')
        if has_files(res):
            cmd += ['-S', res]
    if a.extra_packages:
        cmd += ['--extra-packages', a.extra_packages]
    cmd += ['-J', a.gen, '-F', os.path.join(a.out, 'resources.ap_'),
            '--output-text-symbols', a.out]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.stderr.write('aapt failed (exit %d)\n' % r.returncode)
        return r.returncode
    write_library_r_classes(a, libs, app_package)
    return 0


def read_r_txt(path):
    """R.txt lines: 'int attr foo 0x7f010000' / 'int[] styleable Bar { 0x.., 0x.. }'."""
    symbols = {}
    if not os.path.isfile(path):
        return symbols
    with open(path, encoding='utf-8') as f:
        for line in f:
            parts = line.strip().split(' ', 3)
            if len(parts) == 4:
                kind, rtype, name, value = parts
                symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r_classes(a, libs, app_package):
    """One R.java per library package, holding the symbols of that AAR's R.txt
    (its own and its dependencies' resources, as the library was compiled against)
    with the ids that aapt gave them in the app (the values of the app's R.txt).
    This is what the Android Gradle plugin generated for aapt1; aapt's own
    --extra-packages would write the app's whole R (here ~2 MB) once per package."""
    app = read_r_txt(os.path.join(a.out, 'R.txt'))
    by_package = {}
    for lib in libs:
        pkg = lib.get('package')
        if not pkg or pkg == app_package:
            continue
        names = by_package.setdefault(pkg, set())
        names.update(read_r_txt(os.path.join(lib['dir'], 'R.txt')).keys())
    written, missing = 0, {}
    for pkg, names in sorted(by_package.items()):
        if not names:
            continue
        by_type = {}
        for rtype, name in sorted(names):
            if (rtype, name) not in app:
                missing.setdefault(pkg, []).append('%s/%s' % (rtype, name))
                continue
            kind, value = app[(rtype, name)]
            by_type.setdefault(rtype, []).append((kind, name, value))
        path = os.path.join(a.gen, pkg.replace('.', os.sep), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w', encoding='utf-8') as f:
            f.write('/* Generated by android_prepare.py from the AAR R.txt, ids of the app. */\n')
            f.write('package %s;\n\npublic final class R {\n    private R() {}\n' % pkg)
            for rtype in sorted(by_type):
                f.write('\n    public static final class %s {\n        private %s() {}\n' % (rtype, rtype))
                for kind, name, value in by_type[rtype]:
                    f.write('        public static final %s %s = %s;\n' % (kind, name, value))
                f.write('    }\n')
            f.write('}\n')
        written += 1
    print('[android_prepare] R.java for %d library packages' % written)
    for pkg, names in sorted(missing.items()):
        print('[android_prepare] WARNING %s: %d symbols of its R.txt are not in the app (left out): %s'
              % (pkg, len(names), ' '.join(names[:12]) + (' ...' if len(names) > 12 else '')))


def main():
    p = argparse.ArgumentParser()
    p.add_argument('--aar-files', required=True, help='AARs copied by maven-dependency-plugin (repository layout)')
    p.add_argument('--aars', required=True, help='where to unzip each AAR')
    p.add_argument('--classes-out', required=True, help='where to unzip classes.jar + libs/*.jar')
    p.add_argument('--classes-only', default='', help='comma-separated group:artifact whose res is left out')
    p.add_argument('--extra-packages', default='', help='colon-separated packages that get the app R too')
    p.add_argument('--m2', help='local Maven repository (AAR POMs give the res priority order)')
    p.add_argument('--aapt', default='aapt')
    p.add_argument('--framework', default='/usr/share/android-framework-res/framework-res.apk')
    p.add_argument('--manifest', help='app AndroidManifest.xml; without it aapt is not run')
    p.add_argument('--res')
    p.add_argument('--gen', help='R.java output root')
    p.add_argument('--out', help='resources.ap_ and R.txt output folder')
    a = p.parse_args()

    libs = find_aar_files(a.aar_files) if os.path.isdir(a.aar_files) else []
    os.makedirs(a.classes_out, exist_ok=True)
    for lib in libs:
        unzip_aar(lib, a.aars)
        extract_classes(lib, a.classes_out)
    if a.manifest:
        return run_aapt(a, libs)
    return 0


if __name__ == '__main__':
    sys.exit(main())
