// Build step (run by maven-antrun-plugin): unpacks the copied AndroidX AARs and jars onto the class paths,
// makes their R classes with Debian's aapt and points Robolectric at the manifest and resources.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Unpack {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target").toAbsolutePath(), gen = target.resolve("gen");
        Files.createDirectories(gen);
        // The aapt call starts with the app's own manifest, args[0] as the -I base to link
        // against, and app.ap_ as the resource package. Each library adds an -S folder below.
        List<String> packages = new ArrayList<>(), command = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
            "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml", "-I", args[0], "-F", target + "/app.ap_", "-J", gen.toString()));
        // Main archives feed target/classes and test ones target/test-classes, so each lands on
        // the class path of its own scope.
        for (String kind : new String[] {"main", "test"}) {
            Path classes = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            // Names ending in .jar are copied entry by entry. Anything else is read as an AAR, a
            // zip holding classes.jar, res/ and AndroidManifest.xml.
            for (File file : target.resolve("aar/" + kind).toFile().listFiles()) {
                Path res = target.resolve("res/" + file.getName());
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        String name = entry.getName();
                        if (file.getName().endsWith(".jar")) write(zip, classes, name);
                        else if (name.equals("classes.jar")) {
                            // The nested classes.jar is read straight from the current outer
                            // entry. It is left unclosed, because closing it would close zip too.
                            ZipInputStream inner = new ZipInputStream(zip);
                            for (ZipEntry e; (e = inner.getNextEntry()) != null; ) write(inner, classes, e.getName());
                        } else if (name.startsWith("res/") && !entry.isDirectory()) {
                            byte[] data = zip.readAllBytes();
                            // aapt v1 knows no <id name="x"/> shorthand of aapt2.
                            if (name.startsWith("res/values")) data = new String(data, "UTF-8").replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>").getBytes("UTF-8");
                            Files.createDirectories(res.resolve(name).getParent());
                            Files.write(res.resolve(name), data);
                        } else if (name.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), "UTF-8"));
                            if (m.find()) packages.add(m.group(1));
                        }
                    }
                }
                if (Files.isDirectory(res.resolve("res"))) { command.add("-S"); command.add(res.resolve("res").toString()); }
            }
        }
        command.add("--extra-packages");
        // Packages join with a colon, e.g. a.b and c.d give "a.b:c.d". aapt then also writes an R
        // class into each library package.
        command.add(String.join(":", packages));
        // A nonzero exit stops the build before javac would compile missing or partial R sources.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", target + "/classes"));
        try (var sources = Files.walk(gen)) { sources.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString())); }
        // The R classes are compiled into the main classes folder, beside the unpacked library
        // classes.
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) throw new IllegalStateException("javac failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
            + "\nandroid_resource_apk=" + target + "/app.ap_\nandroid_custom_package=store.tastyplay.cleanhome\n");
    }

    static void write(InputStream in, Path dir, String name) throws IOException {
        if (name.endsWith("/") || name.endsWith("module-info.class")) return;
        Path path = dir.resolve(name);
        Files.createDirectories(path.getParent());
        // REPLACE_EXISTING lets a later archive overwrite a file of the same name and lets the
        // step run again over old output.
        Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
    }
}
