#!/usr/bin/env python3
"""Rewrites copies of library resources that Debian's aapt (API 29) rejects (called by resources.sh).
fixres.py RESDIR...  rewrites the XML under each folder; fixres.py --r R.java... mends the generated R."""
import os, re, sys

def fix_r(path):
    s = open(path).read()
    m = re.search(r'int ColorStateListItem_lStar\s*=\s*(\d+);', s)
    if m and 'ColorStateListItem_android_lStar' not in s:
        s = s.replace(m.group(0), m.group(0) + ' public static final int ColorStateListItem_android_lStar=%s;' % m.group(1))
        open(path, 'w').write(s)

def styleable(m):
    seen, out = set(), []
    for a in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)|<!--.*?-->', m.group(2), re.S):
        t = a.group(0)
        n = re.search(r'name="([^"]+)"', t)
        if n:
            if n.group(1) in seen or n.group(1) == 'android:lStar':
                continue
            seen.add(n.group(1))
            if n.group(1).startswith('android:'):
                t = re.sub(r'\s+format="[^"]*"', '', t)
        out.append(t)
    return m.group(1) + '\n'.join(out) + m.group(3)

def fix(files):
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for s in texts.values():
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', s):
            macros[m.group(1)] = m.group(2)
    for f, s in texts.items():
        o = s
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', styleable, s, flags=re.S)
        s = s.replace('"@id/', '"@+id/')
        s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', s)
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)

if sys.argv[1] == '--r':
    for p in sys.argv[2:]:
        fix_r(p)
else:
    fix([os.path.join(r, n) for d in sys.argv[1:] for r, _, ns in os.walk(d) for n in ns if n.endswith('.xml')])
