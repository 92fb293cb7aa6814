// Build step run by exec-maven-plugin: unpacks the AARs' classes, links the resources with aapt 1
// into R classes and the resource apk, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Everything runs in main in one pass; the helpers share no state except the paths and collections
 * main passes in, and each output directory is deleted and rebuilt on every run.
 */
public class Tool {
    /**
     * Captures the value of the first package="..." attribute in a manifest text, e.g.
     * package="a.b" gives a.b; appPackage and unpackAar both use it.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * args[0] is the project base directory and args[1] the framework resource file passed to aapt
     * with -I; both are required, as a missing one throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path resRoot = target.resolve("aar-res");
        // Cleared before unpacking so resources of an AAR no longer in the build don't linger as
        // an -S directory.
        deleteTree(resRoot);
        Files.createDirectories(resRoot);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // File names of runtime AARs, so a test AAR with the same name is skipped below and its
        // classes are not written twice.
        Set<String> runtime = new HashSet<>();
        for (Path aar : list(target.resolve("aars"))) {
            runtime.add(aar.getFileName().toString());
            unpackAar(aar, classes, resRoot, resDirs, packages);
        }
        for (Path aar : list(target.resolve("aars-test"))) {
            // Test-only AARs contribute classes only: the null arguments skip their resources,
            // R.txt and package.
            if (!runtime.contains(aar.getFileName().toString())) unpackAar(aar, testClasses, null, null, null);
        }

        Path appRes = target.resolve("app-res");
        deleteTree(appRes);
        Path srcRes = base.resolve("src/main/res");
        if (Files.isDirectory(srcRes)) copyRes(srcRes, appRes);
        else Files.createDirectories(appRes);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // aapt 1 options: -f overwrites existing output, -m makes package directories under the -J
        // folder, and --auto-add-overlay lets AAR directories add resources the app lacks. The
        // app's own resource directory is the first -S, so it wins where a name clashes.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-S", appRes.toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The app package gets its R class from the manifest already; leaving it out keeps it from
        // being listed a second time.
        packages.remove(appPackage(manifest));
        // TreeSet keeps the names sorted, so the joined value is stable between runs, e.g. a.b and
        // c.d give "a.b:c.d".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to the build console through inheritIO, and a non-zero exit stops the
        // build before the properties file is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric looks this file up on the test classpath at com/android/tools; manifest and
        // apk paths are absolute because base was made absolute.
        Path props = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(props, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPackage(manifest) + "\n");
    }

    static String appPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        // An empty string when the manifest has no package attribute.
        return m.find() ? m.group(1) : "";
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory yields no AARs rather than an error; sorting makes the unpack order,
        // and so which jar wins a duplicate class file, the same on every run.
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static void unpackAar(Path aar, Path classes, Path resRoot, List<String> resDirs, Set<String> packages) throws IOException {
        // Only a trailing .aar is stripped, e.g. core.aar unpacks its resources under
        // aar-res/core.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = resRoot == null ? null : resRoot.resolve(name);
        boolean hasRes = false;
        String rtxt = "";
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and any jar under libs/ are expanded into the given classes
                // directory.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unzip(in, classes); }
                } else if (res != null && n.startsWith("res/")) {
                    // n already begins with res/, so files land under <name>/res, the directory
                    // added to resDirs at the end.
                    Path out = res.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.write(out, rewrite(n, in.readAllBytes())); }
                    hasRes = true;
                } else if (packages != null && n.equals("R.txt")) {
                    try (InputStream in = zip.getInputStream(e)) { rtxt = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                }
            }
            // Only AARs whose R.txt is non-blank get their package added, so an AAR with no
            // resource symbols gets no extra R class.
            if (packages != null && !rtxt.isBlank()) {
                ZipEntry m = zip.getEntry("AndroidManifest.xml");
                try (InputStream in = zip.getInputStream(m)) {
                    Matcher pm = PACKAGE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if (pm.find()) packages.add(pm.group(1));
                }
            }
        }
        // hasRes is set only when res is non-null, so resDirs is never touched for test AARs.
        if (hasRes) resDirs.add(res.resolve("res").toString());
    }

    static void unzip(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // && binds tighter than ||: directories are skipped, and META-INF entries are skipped
            // except META-INF/services, so service loader files survive.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services/")) continue;
            Path f = out.resolve(e.getName());
            Files.createDirectories(f.getParent());
            // A later jar overwrites a file an earlier one wrote at the same path.
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyRes(Path from, Path to) throws IOException {
        try (var s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                // Separators are normalised to '/' so rewrite's res/values pattern matches on any
                // platform.
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                Path out = to.resolve(rel);
                Files.createDirectories(out.getParent());
                Files.write(out, rewrite("res/" + rel, Files.readAllBytes(f)));
            }
        }
    }

    /** The three aapt2-era forms aapt 1 rejects. */
    static byte[] rewrite(String name, byte[] data) {
        // Non-XML files, such as images, come back as the same array.
        if (!name.endsWith(".xml")) return data;
        String s = new String(data, StandardCharsets.UTF_8);
        // In values folders, <id name="x"/> and <id name="x"></id> become <item type="id"
        // name="x"/>, and format is dropped from android: attr entries in either attribute order,
        // e.g. <attr name="android:textColor" format="color"/> becomes <attr
        // name="android:textColor"/>.
        if (name.matches("res/values[^/]*/.*")) {
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                 .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                 .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                 .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        } else {
            // In layouts and other XML, every quoted @id/ reference becomes @+id/, e.g.
            // "@id/title" becomes "@+id/title", so the id is declared where it is used.
            s = s.replace("\"@id/", "\"@+id/");
        }
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            // Reverse order lists children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }
}
