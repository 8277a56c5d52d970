// Build step of the mod (run by the JDK's source launcher from pom.xml, generate-sources phase).
// Copies one copy of each class of the numbered folders into the output folder, leaving out the files
// that left-out.txt names, and turns the game's intermediary names into the Mojang-style names that
// stubs/intermediary.map gives. The project's own files keep their text; only the copies are remapped.
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class GenerateSources {
    private static final Pattern TOKEN = Pattern.compile(
            "\\b(?:net\\.minecraft\\.)?class_\\d+(?:\\.class_\\d+)?\\b|\\b(?:method|field|comp)_\\d+\\b");

    public static void main(String[] args) throws IOException {
        Path root = Path.of(args[0]);
        Path out = Path.of(args[1]);
        Set<String> leftOut = new HashSet<>();
        for (String line : Files.readAllLines(root.resolve("left-out.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) leftOut.add(line.trim().split("\\s+", 2)[0]);
        }
        Map<String, String> names = new HashMap<>();
        for (String line : Files.readAllLines(root.resolve("stubs/intermediary.map"))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !line.startsWith("#")) names.put(parts[0], parts[1]);
        }
        if (Files.exists(out)) {
            try (Stream<Path> old = Files.walk(out)) {
                for (Path p : old.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        Map<String, Path> sources = new HashMap<>();
        List<String> problems = new ArrayList<>();
        Set<String> unmapped = new TreeSet<>();
        Set<String> seenLeftOut = new HashSet<>();
        List<Path> folders;
        try (Stream<Path> list = Files.list(root)) {
            folders = list.filter(p -> p.getFileName().toString().matches("\\d{3}_.*")).sorted().toList();
        }
        for (Path folder : folders) {
            Path java = folder.resolve("src/main/java");
            if (!Files.isDirectory(java)) continue;
            List<Path> files;
            try (Stream<Path> walk = Files.walk(java)) {
                files = walk.filter(p -> p.toString().endsWith(".java")).sorted().toList();
            }
            for (Path file : files) {
                String path = root.relativize(file).toString().replace('\\', '/');
                if (leftOut.contains(path)) { seenLeftOut.add(path); continue; }
                String relative = java.relativize(file).toString();
                Path previous = sources.put(relative, file);
                if (previous != null) problems.add("two copies of " + relative + ": " + previous + " and " + path);
                String text = Files.readString(file);
                Matcher m = TOKEN.matcher(text);
                StringBuilder result = new StringBuilder();
                while (m.find()) {
                    String replacement = remap(m.group(), names);
                    if (replacement == null) { unmapped.add(m.group() + " in " + path); replacement = m.group(); }
                    m.appendReplacement(result, Matcher.quoteReplacement(replacement));
                }
                m.appendTail(result);
                Path target = out.resolve(relative);
                Files.createDirectories(target.getParent());
                Files.writeString(target, result);
            }
        }
        for (String path : leftOut) if (!seenLeftOut.contains(path)) problems.add("left-out.txt names a missing file: " + path);
        unmapped.forEach(u -> problems.add("no mapping for " + u));
        if (!problems.isEmpty()) {
            problems.forEach(System.err::println);
            System.exit(1);
        }
        System.out.println("GenerateSources: " + sources.size() + " classes copied to " + out);
    }

    /** Returns the Mojang-style text for one intermediary token, or null if the mapping lacks a name. */
    private static String remap(String token, Map<String, String> names) {
        boolean qualified = token.startsWith("net.minecraft.");
        String bare = qualified ? token.substring("net.minecraft.".length()) : token;
        String[] parts = bare.split("\\.");
        String name = names.get(parts[parts.length - 1]);
        if (name == null) return null;
        if (!bare.startsWith("class_")) return name;
        String full = name.replace('$', '.');
        if (qualified) return full;
        // A bare name keeps as many of its outer classes as the source wrote: class_A.class_B -> Outer.Inner.
        String[] segments = name.substring(name.lastIndexOf('.') + 1).split("\\$");
        return String.join(".", List.of(segments).subList(segments.length - parts.length, segments.length));
    }
}
