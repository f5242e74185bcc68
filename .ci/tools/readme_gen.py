#!/usr/bin/env python3
"""Rewrites the 'Files left out of the build' part of README.md from other/*.txt, dup.txt and failing.txt beside this script."""
import glob,os,re
TOOLS=os.path.dirname(os.path.abspath(__file__))
os.chdir(os.environ.get('ROOT',os.path.join(TOOLS,'..','..')))
other=[]
for fn in sorted(glob.glob(os.path.join(TOOLS,'other','*.txt'))):
    for line in open(fn):
        line=line.strip()
        if line and not line.startswith('#') and os.path.exists(line.split('|')[0].strip()):
            p,_,r=line.partition('|')
            if ' yet' not in r: other.append((p.strip(),r.strip()))
for line in open(os.path.join(TOOLS,'dup.txt')):
    p=line.strip()
    if p and os.path.exists(p):
        other.append((p,'other version of the class at the same path, built from '+p.replace('002_app/','001_com/',1)))
fail=[]
for line in open(os.path.join(TOOLS,'failing.txt')):
    if line.strip():
        p,_,r=line.strip().partition('|'); fail.append((p.strip(),r.strip()))
def fmt(rows): return ''.join(f'- `{p}`: {r}\n' for p,r in sorted(rows))
cant=[(p,r) for p,r in other if not r.lower().startswith('other version')]
ov=[(p,r) for p,r in other if r.lower().startswith('other version')]
sec=('## Files left out of the build\n\nEach path below is in the repository but not compiled (the `<excludes>` of `pom.xml`).\n\n'
     '### Other versions of a built class\n\n'+fmt(ov)+'\n### Left out: cannot be made to compile, or nothing calls it\n\n'+fmt(cant)+
     ('\n### Not compiling yet\n\nThe first javac error of each file (a missing class is often one of the files above, not built yet).\n\n'+fmt(fail) if fail else ''))
r=open('README.md').read()
r=re.sub(r'## Files left out of the build\n.*',lambda m:sec,r,flags=re.S)
open('README.md','w').write(r)
print(len(ov),len(cant),len(fail))
