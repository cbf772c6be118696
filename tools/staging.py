#!/usr/bin/env python3
"""Staging aid while the first commit does not compile whole: finds the source files that do not
compile (a fixpoint: a file that needs an excluded one is excluded too) and, with --write, puts them
into pom.xml's compiler excludes.

Usage: tools/staging.py [--write] [--out DIR] [--errors]
  --out DIR   where classes and logs go (default target/staging); use your own when others build too
  --errors    print the first pass's errors (all files in) to DIR/errors.txt and the summary
Needs `mvn generate-sources` to have run once (library classes and R.java under target/).
"""
import fcntl
import glob
import os
import re
import subprocess
import sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
args = sys.argv[1:]
out = args[args.index('--out') + 1] if '--out' in args else 'target/staging'


def newest(paths):
    return max((os.path.getmtime(p) for p in paths), default=0)


# resources -> R classes (shared, under a lock)
with open('/tmp/eventtest-res.lock', 'w') as lock:
    fcntl.flock(lock, fcntl.LOCK_EX)
    res = glob.glob('src/main/res/**/*', recursive=True) + ['src/main/AndroidManifest.xml']
    stamp = 'target/aapt/resources.ap_'
    if not os.path.exists(stamp) or newest(res) > os.path.getmtime(stamp):
        r = subprocess.run(['mvn', '-q', 'generate-sources'], capture_output=True, text=True)
        if r.returncode:
            print(r.stdout[-4000:], r.stderr[-2000:])
            sys.exit('aapt failed')
    rjava = glob.glob('target/generated-sources/aapt/**/R.java', recursive=True)
    rstamp = 'target/r-classes/.stamp'
    if not os.path.exists(rstamp) or newest(rjava) > os.path.getmtime(rstamp):
        os.makedirs('target/r-classes', exist_ok=True)
        subprocess.run(['javac', '-nowarn', '-d', 'target/r-classes', '-J-Xmx4g'] + rjava, check=True)
        open(rstamp, 'w').close()

if not os.path.exists('target/staging-cp.txt'):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/staging-cp.txt', '-Dmdep.includeScope=compile'], check=True)
cp = ':'.join(['target/r-classes', 'target/classes-libs', open('target/staging-cp.txt').read().strip()])
if not os.path.isdir('target/classes-libs'):
    # library classes only (target/classes also receives the app's classes from mvn compile)
    subprocess.run(['cp', '-r', 'target/classes', 'target/classes-libs'], check=True)

sources = sorted(glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True))
excluded = {}
first = True
os.makedirs(out, exist_ok=True)
while True:
    files = [f for f in sources if f not in excluded]
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '--release', '17',
                        '-proc:none', '-implicit:none', '-XDshould-stop.ifError=FLOW', '-d', out + '/classes', '-cp', cp, '-J-Xmx4g'] + files,
                       capture_output=True, text=True)
    log = r.stdout + r.stderr
    if first and '--errors' in args:
        open(out + '/errors.txt', 'w').write(log)
    first = False
    bad = {}
    for m in re.finditer(r'^((?:src/main/java|stubs)/\S+\.java):\d+: error: (.*)$', log, re.M):
        bad.setdefault(m.group(1), m.group(2))
    if r.returncode == 0 or not bad:
        if r.returncode:
            print(log[-3000:])
            sys.exit('javac failed without a file error')
        break
    excluded.update(bad)

print('%d of %d files compile; %d excluded' % (len(sources) - len(excluded), len(sources), len(excluded)))
for f in sorted(excluded):
    print('  %s: %s' % (f, excluded[f]))
if '--write' in args:
    pom = open('pom.xml', encoding='utf-8').read()
    lines = ''.join('            <exclude>%s</exclude>\n' % (f.split('/java/', 1)[-1] if f.startswith('src/') else f[len('stubs/'):]) for f in sorted(excluded))
    pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?( *<!-- EXCLUDES-END -->)', lambda m: m.group(1) + lines + m.group(2),
                 pom, flags=re.S)
    open('pom.xml', 'w', encoding='utf-8').write(pom)
