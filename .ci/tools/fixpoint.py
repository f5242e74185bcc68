#!/usr/bin/env python3
"""Fixed-point build check of the repository (the exclude list of pom.xml).
usage: fixpoint.py [--write-pom] [--show PATH_PREFIX ...]
Builds every .java under 001_com, 002_app, stubs; leaves out:
  - files listed in other/*.txt beside this script (first field = repo path: other versions / can't compile, with reason),
  - the 002 copy of a same-path pair unless its 001 copy is listed there,
  - then, repeatedly, every file javac reports an error in.
Prints the errors of files under the --show prefixes (from the first round they appear in), and the final counts.
--write-pom rewrites the <excludes> of pom.xml (lead only)."""
import subprocess,re,sys,os,glob,tempfile
TOOLS=os.path.dirname(os.path.abspath(__file__))
os.chdir(os.environ.get('ROOT',os.path.join(TOOLS,'..','..')))
args=sys.argv[1:]
write='--write-pom' in args
pomout=None
if '--pom-out' in args:
    i=args.index('--pom-out'); pomout=args[i+1]; del args[i:i+2]
show=[a for a in args if not a.startswith('--')]
inpom=set(re.findall(r'<exclude>([^<]+)</exclude>',open('pom.xml').read()))
allf=subprocess.run("find 001_com 002_app stubs -name '*.java' 2>/dev/null",shell=True,capture_output=True,text=True).stdout.split()
other={}
for fn in glob.glob(os.path.join(TOOLS,'other','*.txt')):
    for line in open(fn):
        line=line.strip()
        if not line or line.startswith('#'): continue
        p=line.split('|')[0].strip()
        if ' yet' in line.split('|',1)[-1]: continue
        other[p]=line.split('|',1)[1].strip() if '|' in line else ''
excluded=set(p for p in other if os.path.exists(p))
rel={}
for f in allf:
    if '/src/main/java/' in f: rel.setdefault(f.split('/src/main/java/',1)[1],[]).append(f)
dup=set()
for r,fs in rel.items():
    if len(fs)>1 and not any(f in excluded for f in fs):
        for f in fs:
            if f.startswith('002_app'): dup.add(f)
excluded|=dup
failing=set(); shown=set(); reasons={}
tmp=tempfile.mkdtemp(prefix='fp')
it=0
while True:
    it+=1
    inc=[f for f in allf if f not in excluded]
    open(tmp+'/inc.txt','w').write('\n'.join(inc)+'\n')
    out=subprocess.run([os.path.join(TOOLS,'jc.sh'),tmp+'/inc.txt',tmp+'/out'],capture_output=True,text=True).stdout
    bad=set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error',out,re.M))
    ol=out.splitlines()
    for i,line in enumerate(ol):
        m=re.match(r'^(\S+\.java):\d+: error: (.*)',line)
        if m and m.group(1) not in reasons:
            r=m.group(2)
            for j in range(i+1,min(i+5,len(ol))):
                if ol[j].strip().startswith('symbol:'): r+=' ('+ol[j].strip()+')'; break
            reasons[m.group(1)]=r
    if show:
        cur=None
        for line in out.splitlines():
            m=re.match(r'^(\S+\.java):\d+: error',line)
            if m: cur=m.group(1)
            elif re.match(r'^\d+ errors?$',line): cur=None
            if cur and cur not in shown and any(cur.startswith(s) for s in show): print(line)
        shown|=set(b for b in bad if any(b.startswith(s) for s in show))
    print(f'# round {it}: {len(inc)} files, {len(bad)} with errors',file=sys.stderr,flush=True)
    if not bad: break
    failing|=bad; excluded|=bad
subprocess.run(['rm','-rf',tmp])
built=[f for f in allf if f not in excluded]
print(f'# built {len(built)}, other versions/out {len(other)}, 002 dup copies {len(dup)}, not compiling {len(failing)}',file=sys.stderr)
if show:
    for s in show:
        b=len([f for f in built if f.startswith(s)]); a=len([f for f in allf if f.startswith(s)])
        print(f'# {s}: {b}/{a} built',file=sys.stderr)
reg=[f for f in failing if f not in inpom]
if reg:
    print('# REGRESSION: these files are built by pom.xml now but no longer compile (fix before you commit):',file=sys.stderr)
    for f in sorted(reg): print('#   '+f,file=sys.stderr)
if write or pomout:
    pom=open('pom.xml').read()
    lines=[]
    for f in sorted(excluded):
        lines.append(f'            <exclude>{f}</exclude>')
    body='<!--EXCLUDES-->\n'+'\n'.join(lines)+'\n<!--/EXCLUDES-->'
    pom=re.sub(r'<!--EXCLUDES-->.*?(<!--/EXCLUDES-->|(?=\n\s*</excludes>))',lambda m:body,pom,flags=re.S)
    open(pomout or 'pom.xml','w').write(pom)
if write:
    open(os.path.join(TOOLS,'failing.txt'),'w').write(''.join(f+' | '+reasons.get(f,'')+'\n' for f in sorted(failing)))
    open(os.path.join(TOOLS,'dup.txt'),'w').write('\n'.join(sorted(dup))+'\n')
