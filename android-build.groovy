// Runs in generate-sources (gmavenplus; `project` is the MavenProject, test-scope dependencies already resolved).
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def out    = new File(project.build.directory)
def main   = new File(project.basedir, 'src/main')
def genR   = new File(out, 'generated-sources/r')
def apk    = new File(out, 'resources.ap_')
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'

def unzip = { File zip, File dest ->
  new java.util.zip.ZipFile(zip).withCloseable { z ->
    z.entries().each { e ->
      def f = new File(dest, e.name)
      if (e.directory) f.mkdirs() else { f.parentFile.mkdirs(); f.withOutputStream { o -> o << z.getInputStream(e) } }
    }
  }
}
def manifestPackage = { File m -> (m.text =~ /package\s*=\s*"([^"]+)"/)[0][1] }

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.extension = 'jar'; jarHandler.language = 'java'; jarHandler.addedToClasspath = true

def resDirs = [], packages = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
  def dir = new File(out, "aar/${a.groupId}/${a.artifactId}-${a.version}")
  if (!dir.exists()) {
    unzip(a.file, dir)
    // aapt v1 rejects a format="" on an <attr name="android:..."/> reference inside declare-styleable (aapt2 accepts it)
    if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
      if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
        def t = f.text
        def u = t.replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
                 .replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')
        if (u != t) f.text = u
      }
    }
  }
  def pkg = manifestPackage(new File(dir, 'AndroidManifest.xml'))
  // only app-side (compile/runtime) AARs contribute resources
  if (a.scope in ['compile', 'runtime', 'provided']) {
    if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res')
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.isFile() && rtxt.length() > 0) packages << pkg      // library code references <pkg>.R
  }
  a.file = new File(dir, 'classes.jar')          // classes.jar goes on compile/test class path
  a.artifactHandler = jarHandler
}

genR.mkdirs()
// aapt v1 does not accept forward references (@id/x before @+id/x in the same file): pre-declare every @+id as an id resource
def ids = new TreeSet()
([new File(main, 'res')] + resDirs).each { rd -> rd.eachFileRecurse { f -> if (f.name.endsWith('.xml') && !f.parentFile.name.startsWith('values')) (f.text =~ /@\+id\/([A-Za-z0-9_.]+)/).each { ids << it[1] } } }
def idsFile = new File(out, 'generated-res/values/ids.xml'); idsFile.parentFile.mkdirs()
idsFile.text = '<resources>\n' + ids.collect { "  <item type=\"id\" name=\"$it\"/>" }.join('\n') + '\n</resources>\n'
resDirs << idsFile.parentFile.parentFile
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(main, 'AndroidManifest.xml').path,
           '-I', frameworkRes,
           '-S', new File(main, 'res').path] +
          resDirs.collectMany { ['-S', it.path] } +
          ['--extra-packages', packages.unique().join(':'),
           '-J', genR.path, '-F', apk.path]
log.info("aapt: " + cmd.join(' '))
def p = cmd.execute()
def err = new StringBuilder(); p.waitForProcessOutput(System.out, err)
if (p.exitValue() != 0) throw new RuntimeException("aapt failed:\n" + err)
project.addCompileSourceRoot(genR.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)   // stand-ins for unserved libraries

// Robolectric's build-system API (binary resources): com/android/tools/test_config.properties on the test class path
def appPkg = manifestPackage(new File(main, 'AndroidManifest.xml'))
def cfg = new File(out, 'generated-test-resources/android/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${new File(main, 'AndroidManifest.xml').absolutePath}\n" +
           "android_resource_apk=${apk.absolutePath}\n" +
           "android_custom_package=${appPkg}\n"
def r = new org.apache.maven.model.Resource(); r.directory = new File(out, 'generated-test-resources/android').path
project.addTestResource(r)
