#!/usr/bin/env python3
"""Builds the resource table with Debian's aapt so that every resource keeps the id that the
committed R.java gives it.

Usage: resources.py <project dir> <framework-res.apk> [<library res dir> ...]

1. A first aapt pass lists the resources that res/ (and the libraries' res/) define.
2. public.xml pins each of them to its id in the committed R.java; a resource that R.java lacks
   gets an id above R.java's highest of its type (a type that R.java lacks, a type id above its).
3. The second pass writes target/aapt/resources.apk (with assets) and R classes; the libraries'
   R classes are compiled, the app's is only compared with the committed one: drift fails.
"""
import os, re, subprocess, sys

base, framework, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
out = os.path.join(base, "target", "aapt")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
res = os.path.join(base, "src", "main", "res")
assets = os.path.join(base, "src", "main", "assets")
committed = os.path.join(base, "src", "main", "java", "com", "jalsalio", "lloyd", "fittests", "run", "R.java")
extra = ["info.hoang8f.android.segmented", "com.davemorrissey.labs.subscaleview"]
FIELD = re.compile(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);")


def r_ids(path):
    """type -> {name: id} of the int fields of an R.java (styleable indexes left out)."""
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = FIELD.search(line)
        if m and kind != "styleable":
            ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 16)
    return ids


def aapt(*args):
    cmd = ["aapt", "package", "-f", "-M", manifest, "-I", framework, "--auto-add-overlay"]
    for d in [res] + libs:
        cmd += ["-S", d]
    subprocess.run(cmd + list(args), check=True)


os.makedirs(os.path.join(out, "pinned", "values"), exist_ok=True)
ids = r_ids(committed)

# 1. what res/ defines
listed = os.path.join(out, "defined.xml")
aapt("-F", os.path.join(out, "pass1.apk"), "-P", listed)
defined = re.findall(r'<public type="(\w+)" name="([\w.]+)" id="0x[0-9a-f]+"', open(listed).read())

# 2. pins
type_ids = {k: (min(v.values()) >> 16) & 0xff for k, v in ids.items() if v}
next_type = max(type_ids.values()) + 1
next_entry = {k: (max(v.values()) & 0xffff) + 1 for k, v in ids.items() if v}
pins = []
for kind, name in defined:
    if kind not in type_ids:
        type_ids[kind], next_type = next_type, next_type + 1
        next_entry[kind] = 0
    rid = ids.get(kind, {}).get(name)
    if rid is None:
        rid = 0x7f000000 | (type_ids[kind] << 16) | next_entry[kind]
        next_entry[kind] += 1
    pins.append((kind, name, rid))
with open(os.path.join(out, "pinned", "values", "public.xml"), "w") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind, name, rid in pins:
        if kind == "id":
            f.write('  <item type="id" name="%s"/>\n' % name)
        f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, rid))
    f.write("</resources>\n")

# 3. the resource table, and the R classes
gen = os.path.join(out, "gen")
os.makedirs(gen, exist_ok=True)
args = ["-m", "-J", gen, "--extra-packages", ":".join(extra), "-S", os.path.join(out, "pinned"),
        "-F", os.path.join(out, "resources.apk")]
if os.path.isdir(assets):
    args += ["-A", assets]
aapt(*args)

made = r_ids(os.path.join(gen, "com", "jalsalio", "lloyd", "fittests", "run", "R.java"))
drift = ["%s.%s: 0x%08x, R.java 0x%08x" % (k, n, i, ids[k][n])
         for k, v in made.items() for n, i in v.items() if n in ids.get(k, {}) and ids[k][n] != i]
if drift:
    sys.exit("resource ids drift from the committed R.java:\n  " + "\n  ".join(drift))

src = os.path.join(base, "target", "generated-sources", "aapt")
for pkg in extra:
    rel = os.path.join(*pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(os.path.join(src, rel)), exist_ok=True)
    with open(os.path.join(gen, rel)) as f, open(os.path.join(src, rel), "w") as g:
        g.write(f.read())
