#!/usr/bin/env python3
"""Resource steps of scripts/android-prepare.sh.

filter RES_ROOT ATTRS MAX_API
    Rewrites copies of the AARs' resources (written for aapt2) so that Debian's aapt v1, linked
    against the API-29 framework-res.apk, accepts them: drops -vNN folders newer than MAX_API,
    <id name> -> <item type="id">, expands <macro>s, drops format= on android: attrs, removes
    android: attrs the framework does not make public, @id/ -> @+id/ outside values, and N% dimens
    -> fraction items.
lib-r APP_R_TXT OUT_DIR PKG=LIB_R_TXT...
    Writes one R.java per library package from its AAR's R.txt with the app's final ids (missing
    symbols are 0; android: entries keep their framework ids, so styleable arrays stay complete).
"""
import os, re, shutil, sys


def filter_res(root, attrs_file, max_api):
    known = set(l.strip() for l in open(attrs_file) if l.strip())
    files = []
    for lib in os.listdir(root):
        for d in os.listdir(os.path.join(root, lib)):
            m = re.search(r'-v(\d+)(?:-|$)', d)
            if m and int(m.group(1)) > max_api:
                shutil.rmtree(os.path.join(root, lib, d))
        for dp, _, fns in os.walk(os.path.join(root, lib)):
            files += [os.path.join(dp, f) for f in fns if f.endswith('.xml')]
    macro_re = re.compile(r'[ \t]*<macro\s+name="([^"]+)"\s*>(.*?)</macro>[ \t]*\n?', re.S)
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {n: v.strip() for t in texts.values() for n, v in macro_re.findall(t)}

    def expand(v, depth=0):
        return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: expand(macros[m.group(1)], depth + 1)
                      if m.group(1) in macros and depth < 10 else m.group(0), v)

    def drop(m):
        return '' if m.group(1) not in known else m.group(0)

    for f, t in texts.items():
        orig = t
        t = expand(macro_re.sub('', t))
        t = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', t)
        t = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', t)
        t = re.sub(r'[ \t]*<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>[ \t]*\n?', drop, t)
        t = re.sub(r'[ \t]*<item\s+name="android:([A-Za-z0-9_]+)"\s*>[^<]*</item>[ \t]*\n?', drop, t)
        t = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', drop, t)
        t = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%p?)\s*</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        if not os.path.basename(os.path.dirname(f)).startswith('values'):
            t = t.replace('"@id/', '"@+id/')
        if t != orig:
            open(f, 'w', encoding='utf-8').write(t)


def parse(path):
    simple, styleables, cur = {}, {}, None
    for line in open(path, encoding='utf-8'):
        line = line.strip()
        if line.startswith('int[] styleable '):
            m = re.match(r'int\[\] styleable (\S+) \{(.*)\}', line)
            cur = m.group(1)
            styleables[cur] = ([int(x, 16) for x in m.group(2).replace(' ', '').split(',') if x], [])
        elif line:
            _, rtype, name, value = line.split(' ', 3)
            if rtype == 'styleable':
                if cur and name.startswith(cur + '_'):
                    styleables[cur][1].append((name[len(cur) + 1:], int(value, 0)))
            else:
                cur = None
                simple[(rtype, name)] = value
    return simple, styleables


def lib_r(app_r, out, specs):
    app, _ = parse(app_r)
    by_pkg = {}
    for spec in specs:
        pkg, path = spec.split('=', 1)
        by_pkg.setdefault(pkg, []).append(path)
    for pkg, paths in by_pkg.items():
        simple, styleables = {}, {}
        for p in paths:
            s, st = parse(p)
            simple.update(s)
            styleables.update(st)
        classes = {}
        for (rtype, name) in sorted(simple):
            classes.setdefault(rtype, []).append(
                f'    public static final int {name} = {app.get((rtype, name), "0x0")};')
        for sname, (ids, children) in styleables.items():
            resolved = [(ids[i] if child.startswith('android_') and i < len(ids)
                         else int(app.get(('attr', child), '0x0'), 16), child) for child, i in children]
            resolved.sort(key=lambda r: (r[0] & 0xffffffff, r[1]))
            lines = classes.setdefault('styleable', [])
            lines.append(f'    public static final int[] {sname} = {{ '
                         + ', '.join(f'0x{v:08x}' for v, _ in resolved) + ' };')
            lines += [f'    public static final int {sname}_{c} = {i};' for i, (_, c) in enumerate(resolved)]
        d = os.path.join(out, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as f:
            f.write(f'package {pkg};\n\npublic final class R {{\n')
            for rtype, lines in classes.items():
                f.write(f'  public static final class {rtype} {{\n' + '\n'.join(lines) + '\n  }\n')
            f.write('}\n')


if __name__ == '__main__':
    if sys.argv[1] == 'filter':
        filter_res(sys.argv[2], sys.argv[3], int(sys.argv[4]))
    else:
        lib_r(sys.argv[2], sys.argv[3], sys.argv[4:])
