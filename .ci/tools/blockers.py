#!/usr/bin/env python3
"""Which files with round-1 errors lie in the reference closure of a target file (default WebDev).
usage: blockers.py R1LOG [target ...]"""
import re,os,sys,glob,subprocess,collections
TOOLS=os.path.dirname(os.path.abspath(__file__))
os.chdir(os.environ.get('ROOT',os.path.join(TOOLS,'..','..')))
log=sys.argv[1]; targets=sys.argv[2:] or ['001_com/src/main/java/com/dorritix/WebDev.java']
allf=subprocess.run("find 001_com 002_app stubs -name '*.java'",shell=True,capture_output=True,text=True).stdout.split()
ex=set()
for fn in glob.glob(os.path.join(TOOLS,'other','*.txt')):
    for l in open(fn):
        l=l.strip()
        if l and not l.startswith('#') and ' yet' not in l.split('|',1)[-1]: ex.add(l.split('|')[0].strip())
ex|=set(l.strip() for l in open(os.path.join(TOOLS,'dup.txt')) if l.strip())
cand=[f for f in allf if f not in ex]
info={}
byfq={}
for f in cand:
    s=open(f,errors='replace').read()
    pk=re.search(r'^\s*package\s+([\w.]+)\s*;',s,re.M); pk=pk.group(1) if pk else ''
    name=os.path.basename(f)[:-5]
    imps=re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+?)(\.\*)?\s*;',s,re.M)
    toks=set(re.findall(r'\b[A-Z]\w*\b',s))
    info[f]=(pk,name,imps,toks)
    byfq[pk+'.'+name]=f
bypk=collections.defaultdict(list)
for f,(pk,name,_,_) in info.items(): bypk[pk].append(f)
def deps(f):
    pk,name,imps,toks=info[f]; d=set()
    for g in bypk[pk]:
        if info[g][1] in toks: d.add(g)
    for imp,star in imps:
        if star:
            for g in bypk.get(imp,[]):
                if info[g][1] in toks: d.add(g)
            if imp in byfq: d.add(byfq[imp])
        else:
            if imp in byfq: d.add(byfq[imp])
            else:
                p=imp
                while '.' in p:
                    p=p.rsplit('.',1)[0]
                    if p in byfq: d.add(byfq[p]); break
    d.discard(f); return d
bad=collections.Counter(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error',open(log).read(),re.M))
seen=set(targets); st=list(targets)
while st:
    f=st.pop()
    if f not in info: continue
    for g in deps(f):
        if g not in seen: seen.add(g); st.append(g)
bl=[(bad[f],f) for f in seen if bad[f]]
print(len(seen),'files in the closure;',len(bl),'of them with',sum(n for n,_ in bl),'round-1 errors')
c=collections.Counter()
for n,f in bl: c[os.path.dirname(f)]+=n
for d,n in c.most_common(): print(n,d)
if '-v' in os.environ.get('V',''):
    for n,f in sorted(bl,reverse=True): print(n,f)
