import os,re,sys,shutil
src,dst=sys.argv[1],sys.argv[2]
macros={}
for root,ds,fs in os.walk(src):
    for f in fs:
        if f.endswith('.xml'):
            s=open(os.path.join(root,f),encoding='utf-8').read()
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>',s): macros[m.group(1)]=m.group(2)
for d in os.listdir(src):
    if re.search(r'-v(3[0-9])\b',d): continue
    os.makedirs(os.path.join(dst,d),exist_ok=True)
    for f in os.listdir(os.path.join(src,d)):
        p=os.path.join(src,d,f)
        if f.endswith('.xml'):
            s=open(p,encoding='utf-8').read()
            s=re.sub(r'<id name="([^"]+)"\s*/>',r'<item type="id" name="\1"/>',s)
            s=re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>','',s)
            for _ in range(3):
                s=re.sub(r'@macro/([\w.]+)',lambda m:macros[m.group(1)],s)
            s=re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"/>',r'<attr name="\1"/>',s)
            s=re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',r'<item name="\1" type="dimen" format="fraction">\2</item>',s)
            s=s.replace('<attr name="android:lStar"/>','<attr name="lStar"/>')
            if d.startswith('layout'): s=s.replace('"@id/','"@+id/')
            def dedupe(m):
                seen=set();out=[]
                for line in m.group(0).split('\n'):
                    k=re.search(r'<attr name="([^"]+)"',line)
                    if k and k.group(1) in seen and line.strip().endswith('/>'): continue
                    if k: seen.add(k.group(1))
                    out.append(line)
                return '\n'.join(out)
            s=re.sub(r'<declare-styleable.*?</declare-styleable>',dedupe,s,flags=re.S)
            open(os.path.join(dst,d,f),'w',encoding='utf-8').write(s)
        else: shutil.copy(p,os.path.join(dst,d,f))
