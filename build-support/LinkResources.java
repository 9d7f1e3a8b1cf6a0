/*
 * Prepares Android resources for tests that run on the plain JVM. It unpacks every AAR in aars,
 * putting jars into classes and res/ under target/aar-res, and puts the jars of every AAR in
 * testAars into test-classes. It then runs aapt once over the app's res plus each AAR's res. aapt
 * writes R sources for the app and for each AAR package into generated-sources/aapt, and the
 * linked table into resources.ap_. Only after aapt succeeds does it write the Robolectric config
 * that points at that table. Unpacking has to come first because it supplies the -S folders and
 * the package names.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (generate-sources) with the JDK alone: puts the classes of the copied
 * AARs on the class paths, links the app's and the AARs' resources with aapt into R classes and a
 * resource package, and tells Robolectric where that package is.
 * Arguments: aars=, testAars=, target=, main= (src/main), frameworkRes= (framework-res.apk).
 */
public class LinkResources {
    /**
     * Takes the first package="…" attribute anywhere in the text, so <manifest package="a.b">
     * gives a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches only the self-closing form, with optional spaces before the slash, so an <id>
     * element that has a body is left unchanged.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    public static void main(String[] args) throws Exception {
        Map<String, String> arg = new HashMap<>();
        for (String a : args) {
            // Splits at the first '=', so a value may itself contain '='; every argument needs
            // one, and a key given twice keeps its last value.
            arg.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        }
        // target, main, aars, testAars and frameworkRes must all be given, because a missing key
        // yields null, which Path.of and List.of reject with a NullPointerException.
        Path target = Path.of(arg.get("target"));
        Path main = Path.of(arg.get("main"));
        Path manifest = main.resolve("AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/aapt");
        Path apk = target.resolve("resources.ap_");

        // The app's res is the first -S, and aapt lets the first folder that holds a resource win,
        // so the app overrides same-named AAR resources; --auto-add-overlay lets later folders add
        // resources the app lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", arg.get("frameworkRes"), "-A", main.resolve("assets").toString(),
                "-S", main.resolve("res").toString()));
        List<String> packages = new ArrayList<>();
        // Sorting by file name keeps the -S order, and so which AAR wins a clash, the same on
        // every build.
        for (Path aar : list(Path.of(arg.get("aars")))) {
            // Each AAR gets its own folder named after its file, so two AARs never overwrite each
            // other's resources.
            Path res = target.resolve("aar-res").resolve(aar.getFileName().toString());
            String pkg = unpack(aar, target.resolve("classes"), res);
            // An AAR without resources adds no -S, yet its package is still listed, so it gets an
            // R class as well.
            if (Files.isDirectory(res.resolve("res"))) {
                command.addAll(List.of("-S", res.resolve("res").toString()));
            }
            packages.add(pkg);
        }
        // Test AARs contribute only classes, because their res is unpacked but never passed to
        // aapt and their package is dropped.
        for (Path aar : list(Path.of(arg.get("testAars")))) {
            unpack(aar, target.resolve("test-classes"), target.resolve("aar-res").resolve(aar.getFileName().toString()));
        }
        Files.createDirectories(gen);
        command.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(), "-F", apk.toString()));
        // waitFor blocks until aapt exits, and a nonzero code stops the build before the config is
        // written.
        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exit != 0) {
            throw new IllegalStateException("aapt failed with exit code " + exit);
        }

        // This classpath resource path is where Robolectric looks for its config, and test-classes
        // is on the test class path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath()
                + "\nandroid_merged_assets=" + main.resolve("assets").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath()
                + "\nandroid_custom_package=" + packageOf(Files.readString(manifest)) + "\n");
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Extracts an AAR's jars into classes and its res/ and manifest into res; returns its package. */
    private static String unpack(Path aar, Path classes, Path res) throws IOException {
        // Stays null when the archive has no AndroidManifest.xml.
        String pkg = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // unjar reads the nested jar from the current entry and never closes its
                    // wrapper, because closing it would close this outer stream and end the loop.
                    unjar(zip, classes);
                } else if (name.equals("AndroidManifest.xml")) {
                    pkg = packageOf(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                } else if (name.startsWith("res/")) {
                    // name keeps its res/ prefix, which gives <res>/res/…, the folder that main
                    // tests for and passes to aapt.
                    Path out = res.resolve(name);
                    Files.createDirectories(out.getParent());
                    // Every values folder qualifies, for example res/values-de/strings.xml, and
                    // each <id name="x"/> becomes the equivalent <item name="x" type="id"/>.
                    if (name.startsWith("res/values") && name.endsWith(".xml")) {
                        String xml = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                        Files.writeString(out, ID_TAG.matcher(xml).replaceAll("<item name=\"$1\" type=\"id\"/>"));
                    } else {
                        // Copies only the current entry's bytes; a file from an earlier AAR with
                        // the same path is replaced.
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return pkg;
    }

    private static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            String name = e.getName();
            // Jar manifests, versioned class trees and module descriptors are skipped; for the
            // rest, a later jar's entry replaces an earlier one with the same name.
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.startsWith("META-INF/versions/")
                    || name.endsWith("module-info.class")) {
                continue;
            }
            Path out = classes.resolve(name);
            Files.createDirectories(out.getParent());
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Both the app's manifest and any AAR manifest must name a package, or the build stops here.
     */
    private static String packageOf(String manifest) {
        Matcher m = PACKAGE.matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("no package in manifest");
        }
        return m.group(1);
    }
}
