"""Writes aapt2's --stable-ids file from R2.java, or (--check) verifies the linked ids against it.

Every R2 field assigned in a static block (the numbers the code reads at run time) is pinned to its
value. Each other resource type gets one pinned entry, so that no unpinned type takes a type id
that a pinned one holds (aapt2 then writes a corrupt table).
"""
import os, re, sys

KINDS = {'Id': 'id', 'Drawable2': 'drawable', 'String': 'string', 'Layout': 'layout', 'Style': 'style'}
FIXED = {'attr': 0x04, 'dimen': 0x07, 'drawable': 0x08, 'id': 0x0a, 'layout': 0x0d, 'string': 0x11, 'style': 0x12}
PKG = 'co.com.fentator.best'


def r2_pins(path):
    pins, kind, in_static = {}, None, False
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind, in_static = KINDS.get(m.group(1)), False
            continue
        if re.match(r'\s*static \{', line):
            in_static = True
            continue
        m = re.match(r'\s*(\w+) = (\d+);', line)
        if in_static and kind and m:
            pins[(kind, m.group(1))] = int(m.group(2))
    return pins


def symbols(path):
    out = {}
    for line in open(path):
        parts = line.split()
        if len(parts) >= 4 and parts[0] == 'int' and parts[1] != 'styleable':
            out[(parts[1], parts[2])] = int(parts[3], 16)
    return out


def write(r2, rtxt):
    pins, syms = r2_pins(r2), symbols(rtxt)
    types = sorted({t for t, _ in syms})
    free = (i for i in range(1, 0x40) if i not in FIXED.values())
    for (t, n), v in sorted(pins.items()):
        if (t, n) in syms:
            print('%s:%s/%s = 0x%08x' % (PKG, t, n, v))
    for t in types:
        if t in FIXED and any(k == t for k, _ in pins) and t not in ('attr', 'dimen'):
            continue
        tid = FIXED.get(t) or next(free)
        first = min(n for k, n in syms if k == t)
        print('%s:%s/%s = 0x7f%02x0000' % (PKG, t, first, tid))


def check(r2, rtxt, src):
    pins, syms = r2_pins(r2), symbols(rtxt)
    errors = []
    used = set()
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith('.java') and f != 'R2.java':
                used |= set(re.findall(r'\bR2\.(\w+)\.(\w+)', open(os.path.join(root, f), encoding='utf-8').read()))
    for cls, name in sorted(used):
        key = (KINDS[cls], name)
        if key not in pins:
            errors.append('R2.%s.%s is not pinned' % (cls, name))
        elif syms.get(key) != pins[key]:
            errors.append('%s/%s is 0x%08x, R2 says 0x%08x' % (key[0], name, syms.get(key, 0), pins[key]))
    owner = {}
    for (t, _), v in syms.items():
        tid = (v >> 16) & 0xff
        if owner.setdefault(tid, t) != t:
            errors.append('types %s and %s share type id 0x%02x' % (owner[tid], t, tid))
    if errors:
        sys.exit('resource ids wrong:\n  ' + '\n  '.join(sorted(set(errors))))


if __name__ == '__main__':
    if sys.argv[1] == '--check':
        check(*sys.argv[2:5])
    else:
        write(*sys.argv[1:3])
