#!/usr/bin/env python3
"""Android library classes and resources for a plain Maven build (run by exec-maven-plugin in
generate-sources, after maven-dependency-plugin copied the AARs to target/aar-files/ and the
test-only ones to target/aar-test-files/).

  1. unzips each AAR to target/aar/<artifactId>/ and puts the classes of its classes.jar and
     libs/*.jar into target/classes (test-only AARs: into target/test-classes)
  2. rewrites each AAR's res/ with prep-res.py so that Debian's aapt (v1) can read it
  3. runs aapt: R.java for the app and for every library package that has resources
     (target/generated-sources/aapt) and the binary resources target/aapt/resources.ap_
  4. adds R.styleable.ColorStateListItem_android_lStar, which library code reads

Usage: build-res.py BASEDIR TARGET   (env: AAPT, FRAMEWORK_RES)
Needs Python 3 (standard library only) and aapt.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

basedir, target = sys.argv[1], sys.argv[2]
aapt = os.environ.get('AAPT') or 'aapt'
framework_res = os.environ.get('FRAMEWORK_RES') or '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
app_res = os.path.join(basedir, 'src', 'main', 'res')
app_assets = os.path.join(basedir, 'src', 'main', 'assets')
prep = os.path.join(basedir, 'tools', 'prep-res.py')
aars = os.path.join(target, 'aar')
work = os.path.join(target, 'aapt')
gen = os.path.join(target, 'generated-sources', 'aapt')

for d in (aars, os.path.join(target, 'aar-test'), work, gen):
    shutil.rmtree(d, ignore_errors=True)


def extract_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for e in z.infolist():
            if not e.is_dir() and e.filename != 'META-INF/MANIFEST.MF':
                z.extract(e, out)


def unpack(aar, dest, classes_out):
    """AAR -> dest/{classes.jar,libs/,res/,AndroidManifest.xml,R.txt}; its classes -> classes_out."""
    with zipfile.ZipFile(aar) as z:
        for e in z.infolist():
            n = e.filename
            if n in ('classes.jar', 'AndroidManifest.xml', 'R.txt') or n.startswith('res/') \
                    or (n.startswith('libs/') and n.endswith('.jar')):
                z.extract(e, dest)
    for jar in [os.path.join(dest, 'classes.jar')] + sorted(glob.glob(os.path.join(dest, 'libs', '*.jar'))):
        if os.path.isfile(jar):
            extract_classes(jar, classes_out)


# 1. classes
for aar in sorted(glob.glob(os.path.join(target, 'aar-files', '*.aar'))):
    unpack(aar, os.path.join(aars, os.path.basename(aar)[:-4]), os.path.join(target, 'classes'))
for aar in sorted(glob.glob(os.path.join(target, 'aar-test-files', '*.aar'))):
    unpack(aar, os.path.join(target, 'aar-test', os.path.basename(aar)[:-4]), os.path.join(target, 'test-classes'))

# 2. resources. aapt v1: with several -S the first one wins, so the app's res comes first.
#    (Among these libraries no resource is defined twice; the one shared declare-styleable,
#    SearchView of appcompat and material, is merged by aapt.)
res_args = ['-S', app_res] if os.path.isdir(app_res) else []
packages = []
for lib in sorted(os.listdir(aars)):
    d = os.path.join(aars, lib)
    rtxt = os.path.join(d, 'R.txt')
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:  # library code reads <its package>.R
        with open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8') as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
        out = os.path.join(work, 'res', lib)
        subprocess.run([sys.executable, prep, os.path.join(d, 'res'), out], check=True)
        res_args += ['-S', out]

# 3. aapt
os.makedirs(gen, exist_ok=True)
cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest] + res_args
if os.path.isdir(app_assets):
    cmd += ['-A', app_assets]
cmd += ['-I', framework_res, '--extra-packages', ':'.join(packages),
        '-J', gen, '--output-text-symbols', work, '-F', os.path.join(work, 'resources.ap_')]
subprocess.run(cmd, check=True)

# 4. prep-res.py turned <attr name="android:lStar"/> (API 31, not in the API 29 framework-res) into
#    the library's own lStar attr; give library code the field name it was compiled against.
lstar = re.compile(r'^( *)public static (final )?int ColorStateListItem_lStar *= *(\w+);$', re.M)
count = 0
for path in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
    with open(path, encoding='utf-8') as f:
        src = f.read()
    src, n = lstar.subn(lambda m: m.group(0) + '\n%spublic static %sint ColorStateListItem_android_lStar=%s;'
                        % (m.group(1), m.group(2) or '', m.group(3)), src)
    if n:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(src)
    count += 1
print('build-res: %d R.java files, %d res dirs, resources.ap_ %d KiB'
      % (count, len(res_args) // 2, os.path.getsize(os.path.join(work, 'resources.ap_')) // 1024))
