#!/usr/bin/env python3
"""Runs in Maven's generate-sources phase (exec-maven-plugin).

Maven has no AAR archiver and no Android resource step, so this script
1. unpacks each AAR that maven-dependency-plugin copied to target/aars/{main,test} and puts its classes.jar and
   libs/*.jar into target/classes (target/test-classes for the test AARs), leaving out R classes and signatures;
2. runs Debian's aapt over src/main/res (first, so it wins) and the AARs' res and assets: the app's R, R.txt and
   target/resources.ap_ that Robolectric loads;
3. writes an R class for each library package, with the symbols of its R.txt and the values of the app's R.txt;
4. writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
SKIP = re.compile(r'(^|/)(R|R\$[^/]*)\.class$|^META-INF/.*\.(SF|RSA|DSA)$|(^|/)module-info\.class$')


def unpack(kind, classes):
    dirs = []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', kind, '*.aar'))):
        out = os.path.join(T, 'aar', os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not SKIP.search(n)])
            fix_res(os.path.join(out, 'res'))
        dirs.append(out)
    return dirs


def fix_res(res):
    """aapt v1 rejects three things that newer AARs hold; the unpacked copies are edited."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', new)
        else:
            new = text.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def read_symbols(path):
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def library_r(aar, app_symbols, packages):
    r_txt = os.path.join(aar, 'R.txt')
    if not os.path.isfile(r_txt) or os.path.getsize(r_txt) == 0:
        return
    package = re.search(r'package="([^"]+)"', open(os.path.join(aar, 'AndroidManifest.xml')).read()).group(1)
    classes = packages.setdefault(package, {})
    for (kind, name), (jtype, value) in read_symbols(r_txt).items():
        jtype, value = app_symbols.get((kind, name), (jtype, value))
        classes.setdefault(kind, {})[name] = f'        public static {jtype} {name} = {value};'


def write_r(package, classes):
    body = ''.join(f'    public static final class {kind} {{\n' + '\n'.join(sorted(lines.values())) + '\n    }\n'
                   for kind, lines in sorted(classes.items()))
    out = os.path.join(T, 'generated-sources', 'r', *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n{body}}}\n')


def main():
    aars = unpack('main', os.path.join(T, 'classes'))
    unpack('test', os.path.join(T, 'test-classes'))
    gen = os.path.join(T, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST, '-I', FRAMEWORK,
           '-S', os.path.join(BASE, 'src/main/res')]
    for aar in aars:
        if os.path.isdir(os.path.join(aar, 'res')) and os.listdir(os.path.join(aar, 'res')):
            cmd += ['-S', os.path.join(aar, 'res')]
    for aar in aars:
        if os.path.isdir(os.path.join(aar, 'assets')):
            cmd += ['-A', os.path.join(aar, 'assets')]
    cmd += ['-m', '-J', gen, '--output-text-symbols', T, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    app_symbols = read_symbols(os.path.join(T, 'R.txt'))
    packages = {}
    for aar in aars:
        library_r(aar, app_symbols, packages)
    for package, classes in packages.items():
        write_r(package, classes)
    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={T}/resources.ap_\n'
                'android_custom_package=com.zenratro.meter\n')


if __name__ == '__main__':
    sys.exit(main())
