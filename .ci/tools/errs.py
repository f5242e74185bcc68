#!/usr/bin/env python3
"""usage: errs.py JAVAC_LOG [path prefix ...]: one line per error: file:line message | symbol | location"""
import re,sys
t=open(sys.argv[1]).read().split('\n'); pre=sys.argv[2:]
for i,l in enumerate(t):
    m=re.match(r'^(\S+\.java):(\d+): error: (.*)',l)
    if not m or (pre and not any(m.group(1).startswith(p) for p in pre)): continue
    extra=[]
    for k in range(i+1,min(i+8,len(t))):
        s=t[k].strip()
        if re.match(r'^\S+\.java:\d+: ',t[k]): break
        if s.startswith(('symbol:','location:','required:','found:','reason:')): extra.append(s)
    print(m.group(1)+':'+m.group(2),m.group(3),'|',' | '.join(extra))
