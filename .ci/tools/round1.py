#!/usr/bin/env python3
# Round-1 errors (all candidate files compiled together): counts per folder
import subprocess,re,os,glob,collections,sys
TOOLS=os.path.dirname(os.path.abspath(__file__))
os.chdir(os.environ.get('ROOT',os.path.join(TOOLS,'..','..')))
allf=subprocess.run("find 001_com 002_app stubs -name '*.java'",shell=True,capture_output=True,text=True).stdout.split()
ex=set(); 
for fn in glob.glob(os.path.join(TOOLS,'other','*.txt')):
    for l in open(fn):
        l=l.strip()
        if l and not l.startswith('#') and ' yet' not in l.split('|',1)[-1]: ex.add(l.split('|')[0].strip())
ex|=set(l.strip() for l in open(os.path.join(TOOLS,'dup.txt')) if l.strip())
inc=[f for f in allf if f not in ex]
import tempfile; T=tempfile.mkdtemp(prefix='r1'); open(T+'/r1.txt','w').write('\n'.join(inc)+'\n')
out=subprocess.run([os.path.join(TOOLS,'jc.sh'),T+'/r1.txt',T+'/out'],capture_output=True,text=True).stdout
open(T+'/r1.log','w').write(out); subprocess.run(['rm','-rf',T+'/out'])
print('full javac output:',T+'/r1.log')
c=collections.Counter(); fc=collections.Counter()
for m in re.finditer(r'^(\S+\.java):\d+: error',out,re.M):
    f=m.group(1); fc[f]+=1; c[os.path.dirname(f)]+=1
print(len(inc),'files', sum(fc.values()),'errors in',len(fc),'files')
for d,n in c.most_common(int(sys.argv[1]) if len(sys.argv)>1 else 40): print(n,d)
