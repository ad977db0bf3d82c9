# Build step run by Maven (exec-maven-plugin): has Maven copy the AndroidX .aar files below into target/aar
# (plain Maven resolves neither their Gradle POMs nor .aar files), puts each one's classes.jar into
# target/classes and its res/ beside it; then one aapt run compiles the app's and their resources into
# target/resources.ap_ (read by Robolectric) and the R classes (javac into target/classes).
import glob, io, os, re, subprocess, zipfile

AARS = """androidx.compose.animation:1.7.6 animation-android animation-core-android
androidx.compose.foundation:1.7.6 foundation-android foundation-layout-android
androidx.compose.material:1.7.6 material-icons-core-android material-icons-extended-android material-ripple-android
androidx.compose.material3:1.3.1 material3-android
androidx.compose.runtime:1.7.6 runtime-android runtime-saveable-android
androidx.compose.ui:1.7.6 ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android
androidx.compose.ui:1.7.6 ui-util-android ui-test-android ui-test-junit4-android
androidx.activity:1.9.3 activity activity-compose activity-ktx
androidx.annotation:1.4.1 annotation-experimental
androidx.arch.core:2.2.0 core-runtime
androidx.autofill:1.0.0 autofill
androidx.core:1.13.1 core core-ktx
androidx.customview:1.0.0 customview-poolingcontainer
androidx.emoji2:1.3.0 emoji2
androidx.graphics:1.0.1 graphics-path
androidx.interpolator:1.0.0 interpolator
androidx.lifecycle:2.8.7 lifecycle-livedata-core lifecycle-process lifecycle-runtime-android lifecycle-runtime-compose-android
androidx.lifecycle:2.8.7 lifecycle-runtime-ktx-android lifecycle-viewmodel-android lifecycle-viewmodel-ktx lifecycle-viewmodel-savedstate
androidx.profileinstaller:1.3.1 profileinstaller
androidx.savedstate:1.2.1 savedstate savedstate-ktx
androidx.startup:1.1.1 startup-runtime
androidx.tracing:1.0.0 tracing
androidx.versionedparcelable:1.1.1 versionedparcelable
androidx.test:1.7.0 core runner
androidx.test:1.8.0 monitor
androidx.test:1.0.1 annotation
androidx.test.ext:1.3.0 junit
androidx.test.espresso:3.7.0 espresso-core espresso-idling-resource
androidx.test.services:1.6.0 storage"""
POM = """<project><modelVersion>4.0.0</modelVersion><groupId>aar</groupId><artifactId>aar</artifactId><version>1</version>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>
<version>3.8.1</version><configuration><outputDirectory>aar</outputDirectory><prependGroupId>true</prependGroupId>
<artifactItems>%s</artifactItems></configuration></plugin></plugins></build></project>"""

T = 'target'
if not os.path.isdir(T + '/aar'):
    items = ''
    for line in AARS.split('\n'):
        group, *artifacts = line.split()
        group, version = group.split(':')
        for a in artifacts:
            items += '<artifactItem><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>' \
                     '<type>aar</type></artifactItem>' % (group, a, version)
    os.makedirs(T, exist_ok=True)
    open(T + '/aar-pom.xml', 'w').write(POM % items)
    subprocess.run(['mvn', '-B', '-q', '-f', T + '/aar-pom.xml', 'dependency:copy'], check=True)
res, packages = ['src/main/res'], []
for aar in sorted(glob.glob(T + '/aar/*.aar')):
    z = zipfile.ZipFile(aar)
    names = z.namelist()
    if 'classes.jar' in names:
        zipfile.ZipFile(io.BytesIO(z.read('classes.jar'))).extractall(T + '/classes')
    out = T + '/aar-res/' + os.path.basename(aar)[:-4]
    for n in names:
        if n.startswith('res/') and not n.endswith('/'):
            data = z.read(n)
            if n.startswith('res/values'):  # aapt of API 29 reads neither of these
                text = re.sub(r'<id name=', '<item type="id" name=', data.decode())
                data = '\n'.join(l for l in text.split('\n') if 'android:lStar' not in l).encode()
            os.makedirs(os.path.dirname(out + '/' + n), exist_ok=True)
            open(out + '/' + n, 'wb').write(data)
    if os.path.isdir(out + '/res'):
        res.append(out + '/res')
        packages.append(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))

os.makedirs(T + '/r', exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
       '-I', '/usr/share/android-framework-res/framework-res.apk', '--extra-packages', ':'.join(packages),
       '-J', T + '/r', '-F', T + '/resources.ap_']
for r in res:
    cmd += ['-S', r]
subprocess.run(cmd, check=True)
subprocess.run(['javac', '-nowarn', '-d', T + '/classes'] + glob.glob(T + '/r/**/R.java', recursive=True), check=True)
