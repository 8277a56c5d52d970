/*
 * Exports workspace scenes into a mod project on disk. scan resolves the target (its mod id and
 * base package), reads the export manifest the target keeps, and plans each selected scene with a
 * unique class name and the structure files it uses. export runs scan again and then, in order,
 * settles a legacy export (or returns early on PROMPT), removes files left by an export in another
 * mode, writes each scene as JSON or as Java (merging hand edits against a stored baseline),
 * writes the content manifest or the extension class, writes the support source in JAVA_SUPPORT
 * mode, and writes the manifest last. A scene that fails is recorded as a FAILED outcome, and the
 * other scenes still go ahead.
 */
package com.cytadex.ponderer.exporter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.cytadex.ponderer.product.catalog.CustomPonderTags;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.ResourceContentManifest;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneRuntimeRequirements;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.cytadex.ponderer.scene.SceneTextBundle;
import com.cytadex.ponderer.scene.StructureReferences;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Exports workspace scenes into a mod project: as JSON content the runtime library loads
 * (JSON_LIB), as Java scene classes built on the runtime library (JAVA_LIB), or as Java scene
 * classes with the support sources written into the project (JAVA_SUPPORT).
 */
public final class JavaModuleExportService {
    /** The export's own record in the target project, beside the baselines of its Java scenes. */
    static final String MANIFEST = ".ponderer/export.json";
    /**
     * Each Java scene gets ClassName.json here, holding the scene as its last generated source
     * reads back; it is the common ancestor for merging hand edits.
     */
    private static final String BASELINES = ".ponderer/baselines/";
    /**
     * A classpath resource that is copied into JAVA_SUPPORT projects under a renamed package and
     * class.
     */
    private static final String SUPPORT_SOURCE = "/ponderer/export/PonderActions.java";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Multiline mode, so it matches a line like modId = "my_mod" anywhere in the file; group 1 is
     * the id, limited to lowercase letters, digits, _, . and -.
     */
    private static final Pattern MODS_TOML_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([a-z0-9_.-]+)\"");
    private static final Pattern MOD_ANNOTATION = Pattern.compile("@(?:[\\w.]+\\.)?Mod\\s*\\(");
    /**
     * Group 1 is the name from the first package declaration in the file.
     */
    private static final Pattern PACKAGE = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)\\s*;");

    private final StructureResourceSource structures;

    public JavaModuleExportService(StructureResourceSource structures) {
        this.structures = structures;
    }

    /** legacyPending: nothing was written because the target holds an older export and the request left the choice open. */
    public record Result(JavaModuleScanResult scan, List<SceneExportOutcome> outcomes, List<String> notes, boolean legacyPending) {
    }

    /** Reads the target project and plans the selected scenes. A folder that is not a mod project is refused. */
    public JavaModuleScanResult scan(JavaModuleExportRequest request) throws IOException {
        // Throws before anything else is read when the folder is not a mod project.
        JavaModuleScanResult.TargetProject target = target(request.targetRoot(), request.mode());
        List<DslScene> documents = request.scenes().stream().map(SceneSnapshot::document).toList();
        // An empty manifest when the target has never been exported to.
        JavaModuleExportManifest manifest = readManifest(target);
        List<JavaModuleScanResult.ScenePlan> plans = new ArrayList<>();
        // Simple class names already taken; add returns false on a clash, which drives the
        // numbering loop below.
        Set<String> classNames = new HashSet<>();
        // Classes of scenes exported earlier and not exported now keep their names.
        manifest.scenes.forEach((key, entry) -> {
            if (entry.className != null && !request.selectedSceneKeys().contains(key)) {
                // The simple name is what follows the last dot; a name with no dot gives
                // lastIndexOf -1, so the whole string is kept.
                classNames.add(entry.className.substring(entry.className.lastIndexOf('.') + 1));
            }
        });
        for (DslScene scene : documents) {
            // Documents outside the selection are still passed to CustomPonderTags below, but they
            // get no plan.
            if (!request.selectedSceneKeys().contains(scene.sceneKey())) continue;
            JavaModuleScanResult.ScenePlan plan = new JavaModuleScanResult.ScenePlan();
            plan.sourceScene = scene;
            JavaModuleExportManifest.SceneEntry previous = manifest.scenes.get(scene.sceneKey());
            // A scene keeps the class name of its earlier export, so a re-export finds its file.
            String name = previous != null && previous.className != null
                    ? previous.className.substring(previous.className.lastIndexOf('.') + 1) : className(scene.id);
            String unique = name;
            // Numbering starts at 2: when GearsScene is taken, GearsScene2 is tried, then
            // GearsScene3, and so on until add succeeds.
            for (int n = 2; !classNames.add(unique); n++) unique = name + n;
            plan.className = unique;
            if (scene.tags != null) plan.tags.addAll(scene.tags);
            plan.customTags.putAll(CustomPonderTags.forScene(scene, documents));
            Set<String> references = new LinkedHashSet<>();
            StructureReferences.collect(scene, references);
            for (String reference : references) {
                // A reference with no namespace gets ponderer:, so gears/base becomes
                // ponderer:gears/base; one tryParse rejects is skipped silently.
                ResourceLocation id = ResourceLocation.tryParse(reference.contains(":") ? reference : "ponderer:" + reference);
                if (id == null) continue;
                JavaModuleScanResult.StructureAsset asset = new JavaModuleScanResult.StructureAsset();
                asset.sourceId = id.toString();
                // The structure keeps its path under the target mod's namespace:
                // ponderer:gears/base becomes my_mod:gears/base.
                asset.targetResourceId = target.modId + ":" + id.getPath();
                // May be null; entry() then fails this scene with "Missing structure".
                asset.file = structures.find(id, scene.pack);
                plan.structures.add(asset);
            }
            plans.add(plan);
        }
        // Legacy detection is asked only for modes that use the runtime library.
        boolean legacy = LibExportSources.usesLib(target) && LegacyJavaExportMigration.detected(target, manifest);
        return new JavaModuleScanResult(target, plans, legacy);
    }

    /**
     * Writes the selected scenes. An older export found in a target the request writes with the
     * library is converted or discarded as the request says; when it says PROMPT nothing is written.
     */
    public Result export(JavaModuleExportRequest request) throws IOException {
        JavaModuleScanResult scan = scan(request);
        JavaModuleScanResult.TargetProject target = scan.target;
        // The manifest is read again here because scan does not return its copy, and migration and
        // per-scene writes change this instance.
        JavaModuleExportManifest manifest = readManifest(target);
        List<String> notes = new ArrayList<>();
        // A project takes one mode: exporting in another one removes what the last export wrote
        // (a scene the migration below converts is kept).
        List<JavaModuleExportManifest.SceneEntry> lastExport = manifest.mode != null
                && !manifest.mode.equals(target.mode.name()) ? new ArrayList<>(manifest.scenes.values()) : null;
        if (scan.legacyDetected) {
            if (request.legacyAction() == JavaModuleExportRequest.LegacyAction.PROMPT) {
                // Returns before any file is touched, with legacyPending set, so the caller can
                // ask and then repeat the export.
                return new Result(scan, List.of(), List.of(), true);
            }
            // Runs outside the per-scene try, so a migration failure aborts the whole export
            // before any scene is written.
            migrate(target, manifest, request.legacyAction(), notes);
        }
        if (lastExport != null) {
            // An explicit iterator lets entries be removed from the map while it is being walked.
            for (var scenes = manifest.scenes.values().iterator(); scenes.hasNext(); ) {
                JavaModuleExportManifest.SceneEntry entry = scenes.next();
                if (!lastExport.contains(entry)) continue;
                for (String file : entry.javaFiles) Files.deleteIfExists(target.targetRoot.resolve(file));
                for (String file : entry.resourceFiles) Files.deleteIfExists(target.targetRoot.resolve(file));
                // The baseline file is named by the simple class name, matching exportJava.
                if (entry.className != null) Files.deleteIfExists(target.targetRoot.resolve(BASELINES
                        + entry.className.substring(entry.className.lastIndexOf('.') + 1) + ".json"));
                scenes.remove();
            }
            // Removed because the previous mode's list no longer applies; in JSON_LIB mode it is
            // written again after the scenes.
            Files.deleteIfExists(target.resourcesRoot.resolve("assets/" + target.modId + "/ponderer/content/exported.json"));
        }
        List<SceneExportOutcome> outcomes = new ArrayList<>();
        for (JavaModuleScanResult.ScenePlan plan : scan.scenes) {
            String key = plan.sourceScene.sceneKey();
            try {
                JavaModuleExportManifest.SceneEntry entry = target.mode == JavaModuleExportRequest.Mode.JSON_LIB
                        ? exportJson(target, plan) : exportJava(target, plan, manifest.scenes.get(key));
                // The new entry replaces the old one under the same key, so the file lists
                // describe only this export.
                manifest.scenes.put(key, entry);
                outcomes.add(new SceneExportOutcome(key, SceneExportOutcome.Status.valueOf(entry.status), null));
            } catch (IllegalArgumentException | IOException error) {
                outcomes.add(new SceneExportOutcome(key, SceneExportOutcome.Status.FAILED, error.getMessage()));
            }
        }
        // The mode is recorded only after the scenes, so the next export compares against this
        // one.
        manifest.mode = target.mode.name();
        if (target.mode == JavaModuleExportRequest.Mode.JSON_LIB) {
            writeContentManifest(target, manifest);
        } else {
            writeExtension(target);
        }
        if (target.mode == JavaModuleExportRequest.Mode.JAVA_SUPPORT) {
            writeSupport(target, notes);
        }
        // The manifest is written last; when an earlier step throws, the manifest on disk still
        // describes the previous export.
        write(target.targetRoot.resolve(MANIFEST), GSON.toJson(manifest));
        return new Result(scan, outcomes, notes, false);
    }

    /**
     * A mod project has src/main/java with a class annotated @Mod, and its mod id in
     * gradle.properties (mod_id) or src/main/resources/META-INF/neoforge.mods.toml.
     */
    static JavaModuleScanResult.TargetProject target(Path root, JavaModuleExportRequest.Mode mode) throws IOException {
        // Null and non-directory paths are refused before toRealPath, which would itself fail on a
        // missing path.
        if (root == null || !Files.isDirectory(root)) {
            throw new IOException("Target folder does not exist: " + root);
        }
        JavaModuleScanResult.TargetProject target = new JavaModuleScanResult.TargetProject();
        // toRealPath resolves symlinks and relative parts, so every path built from the root below
        // is absolute and canonical.
        target.targetRoot = root.toRealPath();
        target.javaRoot = target.targetRoot.resolve("src/main/java");
        target.resourcesRoot = target.targetRoot.resolve("src/main/resources");
        target.mode = mode;
        target.modId = modId(target);
        target.basePackage = modPackage(target.javaRoot);
        if (target.modId == null || target.basePackage == null) {
            throw new IOException("Not a mod project (no src/main/java with an @Mod class and a mod id): " + root);
        }
        // A base package com.example.my_mod gives com.example.my_mod.ponder for generated support
        // and com.example.my_mod.ponder.scenes for scene classes.
        target.generatedPackage = target.basePackage + ".ponder";
        target.scenePackage = target.generatedPackage + ".scenes";
        return target;
    }

    private static String modId(JavaModuleScanResult.TargetProject target) throws IOException {
        // gradle.properties wins; a missing or blank mod_id falls through to the TOML file.
        Path properties = target.targetRoot.resolve("gradle.properties");
        if (Files.isRegularFile(properties)) {
            java.util.Properties values = new java.util.Properties();
            try (var reader = Files.newBufferedReader(properties)) {
                values.load(reader);
            }
            String id = values.getProperty("mod_id");
            if (id != null && !id.isBlank()) return id.trim();
        }
        Path toml = target.resourcesRoot.resolve("META-INF/neoforge.mods.toml");
        if (Files.isRegularFile(toml)) {
            Matcher matcher = MODS_TOML_ID.matcher(Files.readString(toml));
            // Only the first modId line in the TOML counts.
            if (matcher.find()) return matcher.group(1);
        }
        return null;
    }

    private static String modPackage(Path javaRoot) throws IOException {
        // With no Java root the package is null, and target() then refuses the folder.
        if (!Files.isDirectory(javaRoot)) return null;
        try (Stream<Path> files = Files.walk(javaRoot)) {
            // Files are sorted by path, so when several sources carry @Mod the first in that order
            // always wins.
            for (Path file : files.filter(path -> path.toString().endsWith(".java")).sorted().toList()) {
                String source = Files.readString(file);
                Matcher packageName = PACKAGE.matcher(source);
                // Both checks are plain text searches over the whole source; a file counts only
                // when it has the annotation and a package declaration.
                if (MOD_ANNOTATION.matcher(source).find() && packageName.find()) return packageName.group(1);
            }
        }
        return null;
    }

    /** "ponderer:gears/basic_setup" gives GearsBasicSetupScene. */
    static String className(String id) {
        StringBuilder name = new StringBuilder();
        // Only what follows the first colon is used; an id with no colon gives indexOf -1 and
        // keeps the whole string. Runs of non-alphanumerics split the parts, and each part gets an
        // uppercase first letter.
        for (String part : id.substring(id.indexOf(':') + 1).split("[^A-Za-z0-9]+")) {
            if (!part.isEmpty()) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // A name starting with a digit, such as x:3d_view giving 3dView, gets a prefix:
        // Scene3dView, then Scene3dViewScene. An empty id gives SceneScene.
        if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) name.insert(0, "Scene");
        return name + "Scene";
    }

    private JavaModuleExportManifest.SceneEntry exportJson(JavaModuleScanResult.TargetProject target,
                                                           JavaModuleScanResult.ScenePlan plan) throws IOException {
        // The content loader moves the scene into the mod's namespace, so its texts are keyed there.
        DslScene exported = LibExportSources.document(target, plan);
        // The id is moved into the mod namespace only while the texts are extracted and the entry
        // is built, so the text files and entry.sceneId use my_mod:path; the written document gets
        // the original id back.
        String id = exported.id;
        exported.id = target.modId + ":" + id.substring(id.indexOf(':') + 1);
        SceneTextBundle bundle = SceneTextBundle.extract(exported);
        DslScene document = bundle.document();
        JavaModuleExportManifest.SceneEntry entry = entry(target, plan, bundle);
        document.id = id;
        // jsonPath is appended to src/main/resources directly, so it has to begin with a slash.
        String scene = "src/main/resources" + LibExportSources.jsonPath(target, plan);
        write(target.targetRoot.resolve(scene), SceneCodec.pretty(document));
        entry.resourceFiles.add(scene);
        entry.className = plan.className;
        entry.resourceId = target.modId + ":" + LibExportSources.jsonPath(target, plan)
                .substring(("/assets/" + target.modId + "/").length());
        // JSON scenes are always rewritten whole, so they are never MERGED.
        entry.status = SceneExportOutcome.Status.COMPLETE.name();
        return entry;
    }

    private JavaModuleExportManifest.SceneEntry exportJava(JavaModuleScanResult.TargetProject target, JavaModuleScanResult.ScenePlan plan,
                                                           JavaModuleExportManifest.SceneEntry previous) throws IOException {
        SceneTextBundle bundle = SceneTextBundle.extract(LibExportSources.document(target, plan));
        DslScene document = bundle.document();
        JavaModuleExportManifest.SceneEntry entry = entry(target, plan, bundle);
        String relative = "src/main/java/" + target.scenePackage.replace('.', '/') + "/" + plan.className + ".java";
        Path file = target.targetRoot.resolve(relative);
        Path baselineFile = target.targetRoot.resolve(BASELINES + plan.className + ".json");
        // The freshly generated source; source starts equal to it and is replaced only by a merge.
        String generated = javaSource(target, plan, document);
        String source = generated;
        SceneExportOutcome.Status status = SceneExportOutcome.Status.COMPLETE;
        if (Files.exists(file)) {
            String current = Files.readString(file);
            // A file already there that the previous entry does not list is refused, so an export
            // never overwrites a class it did not write; the throw becomes a FAILED outcome.
            if (previous == null || !previous.javaFiles.contains(relative)) {
                throw new IOException(relative + " exists and was not written by an export");
            }
            // A file changed since the last export keeps its edits: the scene's changes are merged
            // into it. An unchanged file is simply rewritten.
            if (!hash(current).equals(previous.contentHash)) {
                if (!Files.isRegularFile(baselineFile)) {
                    throw new IOException(relative + " was edited and its export baseline is missing");
                }
                DslScene baseline = SceneCodec.decode(Files.readString(baselineFile));
                // A three-way merge: the file on disk, the baseline as the common ancestor, and
                // the new generation read back as a scene.
                JavaSceneSource.Merged merged = JavaSceneSource.merge(current, baseline,
                        JavaSceneSource.read(generated, document.id));
                source = merged.source();
                // A merge that takes in none of the disk edits still counts as COMPLETE.
                if (merged.includesDiskEdits()) status = SceneExportOutcome.Status.MERGED;
            }
        }
        write(file, source);
        // The baseline is taken from the new generated source, not the merged one, so the next
        // merge compares against what the export itself produced.
        write(baselineFile, SceneCodec.pretty(JavaSceneSource.read(generated, document.id)));
        entry.javaFiles.add(relative);
        entry.className = target.scenePackage + "." + plan.className;
        // The hash covers the generated text; when the merge kept disk edits, the written file
        // differs from it and the next export goes through the merge again.
        entry.contentHash = hash(generated);
        entry.hasPrepare = true;
        entry.hasClose = true;
        entry.sourceApiResolved = true;
        entry.status = status.name();
        return entry;
    }

    /** The entry both forms share, with the scene's texts and structures written into the resources. */
    private JavaModuleExportManifest.SceneEntry entry(JavaModuleScanResult.TargetProject target, JavaModuleScanResult.ScenePlan plan,
                                                      SceneTextBundle bundle) throws IOException {
        DslScene document = bundle.document();
        JavaModuleExportManifest.SceneEntry entry = new JavaModuleExportManifest.SceneEntry();
        entry.sceneId = document.id;
        entry.sceneKey = plan.sourceScene.sceneKey();
        entry.runtimeFeatures = SceneRuntimeRequirements.features(document).stream().sorted().toList();
        for (JavaModuleScanResult.StructureAsset asset : plan.structures) {
            if (asset.file == null) throw new IOException("Missing structure " + asset.sourceId);
            ResourceLocation id = ResourceLocation.parse(asset.targetResourceId);
            // my_mod:gears/base is copied to
            // src/main/resources/assets/my_mod/ponder/gears/base.nbt, replacing any file already
            // there.
            String path = "src/main/resources/assets/" + id.getNamespace() + "/ponder/" + id.getPath() + ".nbt";
            Files.createDirectories(target.targetRoot.resolve(path).getParent());
            Files.copy(asset.file, target.targetRoot.resolve(path), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            entry.resourceFiles.add(path);
        }
        // Texts are read by SceneTexts from <namespace>:ponderer/texts/<scene path>/<locale>.json.
        ResourceLocation id = ResourceLocation.parse(document.id);
        for (Map.Entry<String, Map<String, String>> locale : bundle.locales().entrySet()) {
            // Scene my_mod:gears/base with locale en_us gives
            // assets/my_mod/ponderer/texts/gears/base/en_us.json.
            String path = "src/main/resources/assets/" + id.getNamespace() + "/ponderer/texts/" + id.getPath()
                    + "/" + locale.getKey() + ".json";
            write(target.targetRoot.resolve(path), GSON.toJson(locale.getValue()));
            entry.resourceFiles.add(path);
        }
        return entry;
    }

    private static String javaSource(JavaModuleScanResult.TargetProject target, JavaModuleScanResult.ScenePlan plan, DslScene document) {
        // The class is the shared notice, then the package, the fixed imports, a private
        // constructor, the members LibExportSources builds for this scene, and the two register
        // methods; the register methods use reload() and RUNTIME, which have to come from those
        // members.
        return JavaSceneSource.NOTICE + "package " + target.scenePackage + ";\n\n"
                + """
                import com.cytadex.ponderer.runtime.api.EditableScenes;
                import com.cytadex.ponderer.runtime.api.JavaScene;
                import com.cytadex.ponderer.runtime.api.RuntimeEngine;
                import com.cytadex.ponderer.runtime.spi.AssetStructureSource;
                import com.cytadex.ponderer.runtime.spi.IngredientResolver;
                import com.cytadex.ponderer.runtime.spi.RegistrationContribution;
                import com.cytadex.ponderer.scene.DslScene;
                import com.cytadex.ponderer.scene.LocalizedText;
                import com.google.gson.JsonObject;
                import com.google.gson.JsonParser;

                import java.util.Arrays;
                import java.util.List;
                import java.util.Map;

                import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
                import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
                import net.minecraft.core.BlockPos;
                import net.minecraft.resources.ResourceLocation;
                import net.minecraft.world.phys.Vec3;

                """
                + "public final class " + plan.className + " {\n"
                + "    private " + plan.className + "() {\n    }\n\n"
                + LibExportSources.members(target, plan, document)
                + """
                    /** Registers the scene with Ponder; the mod's Ponder plugin calls it. */
                    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
                        if (reload()) RUNTIME.plugin().registerScenes(helper);
                    }

                    public static void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
                        RUNTIME.plugin().registerTags(helper);
                    }
                }
                """;
    }

    /** The content manifest lists every scene the JSON exports of this project wrote. */
    private static void writeContentManifest(JavaModuleScanResult.TargetProject target, JavaModuleExportManifest manifest) throws IOException {
        ResourceContentManifest content = new ResourceContentManifest();
        content.formatVersion = 1;
        // Java entries have no resourceId and drop out; sorting keeps the file stable between
        // exports.
        content.scenes = manifest.scenes.values().stream().map(entry -> entry.resourceId)
                .filter(java.util.Objects::nonNull).sorted().toList();
        content.extensions = List.of();
        content.attribution = true;
        write(target.resourcesRoot.resolve("assets/" + target.modId + "/ponderer/content/exported.json"), GSON.toJson(content));
    }

    /** The handwritten extension point is created once and never overwritten. */
    private static void writeExtension(JavaModuleScanResult.TargetProject target) throws IOException {
        Path file = target.javaRoot.resolve(LibExportSources.extensionPackage(target).replace('.', '/') + "/PonderExtensions.java");
        // An existing file is left alone, so edits made to it by hand survive every export.
        if (!Files.exists(file)) write(file, LibExportSources.extension(target));
    }

    /**
     * The support source is the runtime's scene actions as the project's own class. An installed
     * copy only gains the methods it lacks; one that cannot take them unchanged is kept as it is.
     */
    private static void writeSupport(JavaModuleScanResult.TargetProject target, List<String> notes) throws IOException {
        String latest;
        try (InputStream input = JavaModuleExportService.class.getResourceAsStream(SUPPORT_SOURCE)) {
            if (input == null) throw new IOException("Missing support source " + SUPPORT_SOURCE);
            // The package is moved into the project's generated package and the class is renamed
            // on word boundaries; PonderText.mark is fully qualified because it no longer resolves
            // once the package has changed.
            latest = new String(input.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("package com.cytadex.ponderer.runtime.api;", "package " + target.generatedPackage + ";")
                    .replaceAll("\\bPonderActions\\b", "GeneratedPonderSupport")
                    .replace("PonderText.mark(", "com.cytadex.ponderer.runtime.api.PonderText.mark(");
        }
        Path file = target.javaRoot.resolve(target.generatedPackage.replace('.', '/') + "/GeneratedPonderSupport.java");
        if (Files.exists(file)) {
            try {
                // An installed copy is extended with what it lacks rather than replaced.
                latest = SupportSourceCompatibility.extend(Files.readString(file), latest);
            } catch (IllegalArgumentException error) {
                // An installed copy that cannot be extended is kept, the reason goes into the
                // notes, and the export still succeeds.
                notes.add("GeneratedPonderSupport kept as installed: " + error.getMessage());
                return;
            }
        }
        write(file, latest);
    }

    /** Applies the migration plan, first checking that no file changed since the plan read it. */
    private static void migrate(JavaModuleScanResult.TargetProject target, JavaModuleExportManifest manifest,
                                JavaModuleExportRequest.LegacyAction action, List<String> notes) throws IOException {
        LegacyJavaExportMigration.Plan plan = LegacyJavaExportMigration.prepare(target, manifest, action);
        // Every accepted source is checked before any write, so a file changed after the plan read
        // it stops the migration with nothing written.
        for (Map.Entry<String, String> accepted : plan.acceptedSources().entrySet()) {
            Path file = target.targetRoot.resolve(accepted.getKey());
            if (Files.exists(file) && !Files.readString(file).equals(accepted.getValue())) {
                throw new IOException("Changed during migration: " + accepted.getKey());
            }
        }
        for (Map.Entry<String, String> write : plan.writes().entrySet()) {
            write(target.targetRoot.resolve(write.getKey()), write.getValue());
        }
        for (String deletion : plan.deletions()) {
            Files.deleteIfExists(target.targetRoot.resolve(deletion));
        }
        // Old keys are removed before the converted entries go in, so a converted scene that
        // reuses a key ends up with its new entry.
        plan.oldSceneKeys().forEach(manifest.scenes::remove);
        for (Map.Entry<String, JavaModuleExportManifest.SceneEntry> scene : plan.scenes().entrySet()) {
            JavaModuleExportManifest.SceneEntry entry = scene.getValue();
            // The hash is taken from the text written for the entry's first Java file, so the next
            // export sees that file as unedited.
            entry.contentHash = hash(plan.writes().get(entry.javaFiles.getFirst()));
            manifest.scenes.put(scene.getKey(), entry);
        }
        // The extension class is needed only when the migration wrote new sources.
        if (!plan.writes().isEmpty()) writeExtension(target);
        notes.addAll(plan.notes());
        notes.add((action == JavaModuleExportRequest.LegacyAction.DISCARD ? "Discarded " : "Converted ")
                + plan.oldSceneKeys().size() + " older Java scenes");
    }

    static JavaModuleExportManifest readManifest(JavaModuleScanResult.TargetProject target) throws IOException {
        Path file = target.targetRoot.resolve(MANIFEST);
        if (!Files.isRegularFile(file)) return new JavaModuleExportManifest();
        try {
            JavaModuleExportManifest manifest = GSON.fromJson(Files.readString(file), JavaModuleExportManifest.class);
            // An empty or null JSON document makes Gson return null, which is turned into an empty
            // manifest.
            return Optional.ofNullable(manifest).orElseGet(JavaModuleExportManifest::new);
        } catch (JsonParseException error) {
            // Malformed JSON is reported as an IOException naming the file, so the export stops
            // instead of working from an empty manifest.
            throw new IOException("Unreadable export manifest " + file + ": " + error.getMessage(), error);
        }
    }

    private static void write(Path file, String text) throws IOException {
        // Parent folders are created first, so writes into new package or asset folders work.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(text.replace("\r\n", "\n").getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform has to provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(impossible);
        }
    }
}
