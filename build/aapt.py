#!/usr/bin/env python3
"""Packages src/main/AndroidManifest.xml and src/main/res with Debian's aapt.

Every resource that the committed R.java names and res/ defines keeps R.java's id through a
public.xml written here; ids made only by "@+id/" are declared in the generated values too.
aapt -J writes the R that is compiled; Robolectric finds the apk through test_config.properties.
Usage: aapt.py BUILD_DIR
"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.abspath(sys.argv[1])
res = os.path.join(root, "src/main/res")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
r_java = os.path.join(root, "src/main/java/com/norsaza/luckmomdoctor/R.java")
gen_res = os.path.join(out, "generated-res")
gen_src = os.path.join(out, "generated-sources/aapt")
apk = os.path.join(out, "resources.apk")

pinned, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        pinned[(kind, m.group(1))] = int(m.group(2))

defined, plus_ids, value_ids, xml_names = set(), set(), set(), {}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
              "integer": "integer", "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "plurals": "plurals", "drawable": "drawable"}
for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    base = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if base == "values":
            text = open(path, encoding="utf-8").read()
            for tag, n in re.findall(r"<([\w-]+)\s[^>]*?\bname=\"([\w.]+)\"", text):
                if tag == "item":
                    continue
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], n.replace(".", "_")))
                    xml_names[(VALUE_TAGS[tag], n.replace(".", "_"))] = n
            for attrs in re.findall(r"<item\s([^>]*)>", text):
                t = re.search(r"type=\"(\w+)\"", attrs)
                n = re.search(r"name=\"([\w.]+)\"", attrs)
                if t and n:
                    defined.add((t.group(1), n.group(1)))
                    if t.group(1) == "id":
                        value_ids.add(n.group(1))
        else:
            defined.add((base, name.split(".")[0]))
            if name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                plus_ids.update(re.findall(r"@\+id/(\w+)", text))
defined.update(("id", i) for i in plus_ids)

os.makedirs(os.path.join(gen_res, "values"), exist_ok=True)
with open(os.path.join(gen_res, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for (t, n), v in sorted(pinned.items(), key=lambda e: e[1]):
        if (t, n) in defined:
            f.write("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (t, xml_names.get((t, n), n), v))
    f.write("</resources>\n")
with open(os.path.join(gen_res, "values/ids.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for i in sorted(plus_ids - value_ids):
        f.write("  <item type=\"id\" name=\"%s\"/>\n" % i)
    f.write("</resources>\n")

os.makedirs(gen_src, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", gen_res, "-S", res,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen_src, "-F", apk], check=True)
config = os.path.join(out, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % apk)
    # the manifest too, so that Robolectric registers its receivers (service.JPushService)
    f.write("android_merged_manifest=%s\n" % manifest)
