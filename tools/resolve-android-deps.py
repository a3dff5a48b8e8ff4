#!/usr/bin/env python3
"""Maintenance-time helper: flatten the dependency closure of Android (AAR) libraries for Maven.

Why: androidx POMs often name an AAR-only artifact without <type>aar</type> (Maven then looks
for a .jar that does not exist), pin exact versions with hard ranges like [1.9.3] that clash,
and rely on Gradle's highest-version-wins plus constraints (their POM <dependencyManagement>)
where Maven uses nearest-wins.  This script runs `mvn dependency:tree -Dverbose` (graph
*collection* only: POMs, no artifact files) on a throw-away pom in target/aar-resolve, pins
every groupId:artifactId to the highest version seen (also honouring the libraries' own
<dependencyManagement> as constraints), repeats until nothing changes, and prints a flat
<dependency> list to paste into pom.xml: every entry carries a *:* exclusion and
<type>aar</type> where the artifact's POM says <packaging>aar</packaging>.

usage: python3 tools/resolve-android-deps.py android-deps.txt > target/android-deps.xml
android-deps.txt: one `group:artifact:version[:test]` a line, # starts a comment.
"""
import os, re, subprocess, sys

M2 = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
SKIP = {("org.jetbrains.kotlin", "kotlin-stdlib-common"), ("org.jetbrains.kotlin", "kotlin-test-common"),
        ("org.jetbrains.kotlin", "kotlin-test-annotations-common")}
NODE = re.compile(r"([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):([a-z\-]+):(?:([A-Za-z0-9_.\-]+):)?([^:\s()]+):(compile|runtime|test|provided|system)")
CONFLICT = re.compile(r"omitted for (?:conflict|duplicate) with ([^\s)]+)")


def vkey(v):
    out = []
    for p in re.split(r"[.\-]", v):
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            q = p.lower()
            rank = {"alpha": -4, "beta": -3, "rc": -2, "cr": -2}.get(re.sub(r"\d+$", "", q), -1)
            n = re.findall(r"\d+$", q)
            out.append((rank, int(n[0]) if n else 0, q))
    return out + [(1, 0, "")]  # 1.0 > 1.0-rc01


def higher(a, b):
    return a if b is None or vkey(a) > vkey(b) else b


def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def read_pom(g, a, v):
    try:
        return open(pom_path(g, a, v), encoding="utf-8").read()
    except OSError:
        return ""


def packaging(g, a, v):
    txt = re.sub(r"<(parent|dependencies|dependencyManagement|build|profiles)>.*?</\1>", "", read_pom(g, a, v), flags=re.S)
    m = re.search(r"<packaging>\s*([^<\s]+)\s*</packaging>", txt)
    return m.group(1) if m else "jar"


def constraints(g, a, v):
    """a library POM's <dependencyManagement> = its Gradle constraints (aligns e.g. all lifecycle-*)"""
    m = re.search(r"<dependencyManagement>(.*?)</dependencyManagement>", read_pom(g, a, v), re.S)
    for d in re.findall(r"<dependency>(.*?)</dependency>", m.group(1) if m else "", re.S):
        f = {k: (re.search(rf"<{k}>\s*([^<]*?)\s*</{k}>", d) or [None, ""])[1] for k in ("groupId", "artifactId", "version", "scope")}
        if f["scope"] != "import" and f["version"] and "$" not in f["version"] + f["groupId"]:
            yield f["groupId"], f["artifactId"], f["version"].strip("[]")


def dep_xml(g, a, v, typ="jar", scope="compile", excl=False, indent="    "):
    s = f"{indent}<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
    s += f"<type>{typ}</type>" if typ != "jar" else ""
    s += f"<scope>{scope}</scope>" if scope != "compile" else ""
    s += "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>" if excl else ""
    return s + "</dependency>"


def tree(roots, pins, work):
    deps = "\n".join(dep_xml(g, a, v, packaging(g, a, v)) for g, a, v, _ in roots)
    dm = "\n".join(dep_xml(g, a, v, t, indent="      ") for (g, a), v in sorted(pins.items()) for t in ("jar", "aar"))
    open(os.path.join(work, "pom.xml"), "w").write(f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
  <groupId>tmp</groupId><artifactId>resolve</artifactId><version>1</version><packaging>pom</packaging>
  <dependencyManagement><dependencies>
{dm}
  </dependencies></dependencyManagement>
  <dependencies>
{deps}
  </dependencies></project>
""")
    out = os.path.join(work, "tree.txt")
    r = subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(work, "pom.xml"),
                        "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-Dverbose", "-DoutputFile=" + out],
                       capture_output=True, text=True)
    if r.returncode:
        # clashing hard ranges ([2.8.3,2.8.3] vs [2.8.7,2.8.7]) make Maven give up: pin the highest, retry
        m = re.search(r"Could not resolve version conflict among \[(.*)\] ->", r.stdout + r.stderr)
        if not m:
            sys.exit(r.stdout + r.stderr)
        vers = {}
        for chain in re.split(r",\s(?=[^\s\[]+:[^\s]+:[a-z]+:)", m.group(1)):
            g, a, t, v = chain.split(" -> ")[-1].strip().split(":", 3)
            v = [x for x in v.strip("[]()").split(",") if x][-1]
            vers[(g, a)] = higher(v, vers.get((g, a)))
        print(f"  hard-range conflict, pinning {vers}", file=sys.stderr)
        pins.update(vers)
        return tree(roots, pins, work)
    return open(out).read().splitlines()


def parse(lines):
    """(depth, g, a, version, conflict-winner-version) per tree line; depth 1 = a root"""
    for ln in lines[1:]:
        m = NODE.search(ln)
        if m:
            c = CONFLICT.search(ln)
            yield m.start() // 3, m.group(1), m.group(2), m.group(5), (c.group(1) if c else None)


def main():
    roots = []
    for ln in open(sys.argv[1]):
        p = ln.split("#")[0].strip().split(":")
        if len(p) >= 3:
            roots.append((p[0], p[1], p[2], "test" if p[3:] == ["test"] else "compile"))
    for g, a, v, _ in roots:  # root POMs must be local for packaging()
        if not read_pom(g, a, v):
            subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"], check=True, stdout=subprocess.DEVNULL)
    pins = {(g, a): v for g, a, v, _ in roots}
    work = os.path.join(os.getcwd(), "target", "aar-resolve")
    os.makedirs(work, exist_ok=True)
    for it in range(30):
        lines = tree(roots, pins, work)
        seen = {}
        for _, g, a, v, w in parse(lines):
            for ver in (v, w):
                if ver and not ver.startswith(("[", "(")):
                    seen[(g, a)] = higher(ver, seen.get((g, a)))
        for (g, a), v in list(seen.items()):
            for cg, ca, cv in constraints(g, a, v):
                if (cg, ca) in seen:
                    seen[(cg, ca)] = higher(cv, seen[(cg, ca)])
        changed = {k: v for k, v in seen.items() if k not in pins or vkey(v) > vkey(pins[k])}
        print(f"iteration {it}: {len(seen)} artifacts, {len(changed)} re-pinned", file=sys.stderr)
        pins.update(changed)
        if not changed:
            break
    # scope: compile if reachable from a compile root over the tree's g:a edges, else test
    edges, path = {}, []
    for depth, g, a, v, w in parse(lines):
        del path[depth - 1:]
        edges.setdefault(path[-1] if path else None, set()).add((g, a))
        path.append((g, a))

    def reach(starts):
        done, todo = set(), list(starts)
        while todo:
            k = todo.pop()
            if k not in done:
                done.add(k)
                todo.extend(edges.get(k, ()))
        return done
    main_ = reach((g, a) for g, a, v, sc in roots if sc == "compile")
    all_ = reach((g, a) for g, a, v, sc in roots)
    out = []
    for k in sorted(all_ - SKIP, key=lambda k: (k not in main_, k)):
        g, a = k
        v = pins[k]
        out.append(dep_xml(g, a, v, "aar" if packaging(g, a, v) == "aar" else "jar",
                           "compile" if k in main_ else "test", excl=True))
    print(f"    <!-- generated by tools/resolve-android-deps.py from android-deps.txt: {len(out)} artifacts -->")
    print("\n".join(out))


main()
