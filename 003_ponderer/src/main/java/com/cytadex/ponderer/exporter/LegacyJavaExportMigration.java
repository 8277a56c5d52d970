/*
 * Migrates scene classes written against an older storyboard-style Java export into classes that
 * embed a scene document and a runtime. It also rewrites any other sources that still use the old
 * generated support class. detected reports whether there is anything to migrate. prepare builds a
 * Plan of files to write or delete, replacement manifest entries and the prior text of every file
 * it touches, without writing anything to disk. For each scene, convert parses the class with
 * JavaParser and collects the storyboard methods named in register. convertBody then turns each
 * storyboard's statements into DSL steps through knownStep, and moves statements it cannot map
 * into generated helper methods through addFragment. Those calls share a callbacks builder, a
 * helper list and a one-element fragment counter, all passed as parameters.
 */
package com.cytadex.ponderer.exporter;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.MethodReferenceExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.SimpleName;
import com.github.javaparser.ast.expr.UnaryExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.Statement;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.printer.lexicalpreservation.LexicalPreservingPrinter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneRuntimeRequirements;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class LegacyJavaExportMigration {
    /**
     * Fully qualified runtime actions class. It replaces the support class in imports and
     * qualified references, and it types the context parameter of fragment helpers.
     */
    private static final String ACTIONS = "com.cytadex.ponderer.runtime.api.PonderActions";
    /**
     * Simple name of the old support class. Sources are matched against it both as plain text and
     * by AST name.
     */
    private static final String SUPPORT = "GeneratedPonderSupport";
    /**
     * Shared Gson instance. prepare uses it to deep-copy manifest entries through a JSON round
     * trip, and quote uses it to produce escaped double-quoted string literals for generated
     * source.
     */
    private static final Gson GSON = new Gson();

    /**
     * writes maps a relative path to its new source, and deletions holds relative paths to remove.
     * scenes maps an old scene key to its rebuilt manifest entry, and oldSceneKeys holds every
     * legacy key seen. acceptedSources keeps the pre-migration text of each file that is rewritten
     * or deleted. notes lists readable messages about statements kept as Java fragments.
     */
    record Plan(Map<String, String> writes, Set<String> deletions, Map<String, JavaModuleExportManifest.SceneEntry> scenes,
                Set<String> oldSceneKeys, Map<String, String> acceptedSources, List<String> notes) {
    }

    /**
     * One legacy scene file. source is null only when the manifest lists a file that no longer
     * exists and the manifest mode is JAVA_SUPPORT.
     */
    private record Legacy(String key, JavaModuleExportManifest.SceneEntry entry, String path, String source) {
    }

    /**
     * One storyboard method referenced from addStoryBoard. structure is the resource ID from the
     * call's first argument. titlePath is the literal path of the method's leading title call, or
     * null.
     */
    private record Board(MethodDeclaration method, String structure, String titlePath) {
    }

    private LegacyJavaExportMigration() {
    }

    /**
     * Needs only one of two signs: the support file at its generated path, or at least one legacy
     * scene. legacyScenes reads files and may throw IOException.
     */
    static boolean detected(JavaModuleScanResult.TargetProject target, JavaModuleExportManifest manifest) throws IOException {
        return Files.isRegularFile(target.targetRoot.resolve(supportPath(target))) || !legacyScenes(target, manifest).isEmpty();
    }

    /**
     * With DISCARD, legacy scene files and their listed resource files go into deletions.
     * Otherwise each legacy scene is converted in place and its manifest entry is rebuilt. After
     * the scene loop, the support file is scheduled for deletion and remaining references to it
     * elsewhere are rewritten.
     */
    static Plan prepare(JavaModuleScanResult.TargetProject target, JavaModuleExportManifest manifest,
                        JavaModuleExportRequest.LegacyAction action) throws IOException {
        Map<String, String> writes = new LinkedHashMap<>();
        Set<String> deletions = new LinkedHashSet<>();
        Map<String, JavaModuleExportManifest.SceneEntry> scenes = new LinkedHashMap<>();
        Set<String> oldKeys = new LinkedHashSet<>();
        Map<String, String> accepted = new LinkedHashMap<>();
        List<String> notes = new ArrayList<>();
        for (Legacy legacy : legacyScenes(target, manifest)) {
            oldKeys.add(legacy.key);
            // Captured even when discarding, so the caller holds the text of every file it is
            // about to replace or remove.
            if (legacy.source != null) {
                accepted.put(legacy.path, legacy.source);
            }
            if (action == JavaModuleExportRequest.LegacyAction.DISCARD) {
                deletions.add(legacy.path);
                if (legacy.entry.resourceFiles != null) {
                    deletions.addAll(legacy.entry.resourceFiles);
                }
                continue;
            }
            // A listed file that is missing cannot be converted, so one missing file aborts the
            // whole migration plan.
            if (legacy.source == null) {
                throw new IOException("Missing legacy Java source: " + legacy.path);
            }
            try {
                Converted converted = convert(target, legacy, notes);
                writes.put(legacy.path, converted.source);
                // The JSON round trip gives an independent copy, so fields not reset below carry
                // over from the old entry without mutating the manifest's own object.
                JavaModuleExportManifest.SceneEntry entry = GSON.fromJson(
                        GSON.toJson(legacy.entry), JavaModuleExportManifest.SceneEntry.class);
                entry.sceneId = converted.document.id;
                // Entries found by the directory scan already have sceneKey set to their sceneId.
                // The fallback to the map key therefore only matters for manifest entries without
                // a key.
                entry.sceneKey = legacy.entry.sceneKey == null ? legacy.key : legacy.entry.sceneKey;
                entry.className = converted.className;
                entry.javaFiles = new ArrayList<>(List.of(legacy.path));
                entry.resourceId = null;
                entry.contentHash = null;
                // convert adds prepare and close when the class lacks them, so a converted class
                // always has both.
                entry.hasPrepare = true;
                entry.hasClose = true;
                entry.sourceApiResolved = true;
                // Sorted so the manifest lists features in a stable order regardless of the set's
                // iteration order.
                entry.runtimeFeatures = SceneRuntimeRequirements.features(converted.document).stream().sorted().toList();
                entry.status = SceneExportOutcome.Status.COMPLETE.name();
                scenes.put(legacy.key, entry);
            } catch (RuntimeException error) {
                throw new IOException("Cannot migrate " + legacy.path + ": " + error.getMessage(), error);
            }
        }
        String support = supportPath(target);
        // The support file's text is recorded before it is scheduled for deletion, like every
        // other removed file.
        if (Files.isRegularFile(target.targetRoot.resolve(support))) {
            accepted.put(support, Files.readString(target.targetRoot.resolve(support)));
            deletions.add(support);
        }
        // Rewrite any other source that still refers to the old support class.
        try (Stream<Path> paths = Files.walk(target.javaRoot)) {
            // Walks the whole Java root, not just the scene package, because any class may still
            // use the support class.
            for (Path path : paths.filter(p -> p.toString().endsWith(".java")).toList()) {
                String relative = relative(target, path);
                // Scene files already rewritten or deleted by the loop above are not processed a
                // second time.
                if (deletions.contains(relative) || writes.containsKey(relative)) {
                    continue;
                }
                String source = Files.readString(path);
                // A cheap text check before parsing. The AST check that follows drops hits such as
                // the name appearing only inside comments or string literals.
                if (!source.contains(SUPPORT)) {
                    continue;
                }
                CompilationUnit unit = parse(source);
                boolean references = unit.getImports().stream()
                        .anyMatch(i -> i.getNameAsString().contains(SUPPORT))
                        || unit.findAll(ClassOrInterfaceType.class).stream().anyMatch(t -> t.getNameAsString().equals(SUPPORT))
                        || unit.findAll(NameExpr.class).stream().anyMatch(n -> n.getNameAsString().equals(SUPPORT));
                if (!references) {
                    continue;
                }
                // Discarding leaves nothing to replace the deleted support class with, so a
                // dependent file makes the whole plan fail.
                if (action == JavaModuleExportRequest.LegacyAction.DISCARD) {
                    throw new IOException("Cannot discard Support: remaining Java source depends on it: " + relative);
                }
                // Lexical preservation must be set up before edits so the printed result keeps the
                // untouched formatting and comments.
                LexicalPreservingPrinter.setup(unit);
                replaceSupport(unit, target);
                writes.put(relative, LexicalPreservingPrinter.print(unit));
                accepted.put(relative, source);
            }
        }
        return new Plan(writes, deletions, scenes, oldKeys, accepted, notes);
    }

    /**
     * Gathers legacy scenes from the manifest's javaFiles first, then from a scan of the scene
     * package for legacy-looking files not already found. Results are keyed by relative path, so a
     * file listed in the manifest is not added again by the scan. Manifest order comes before the
     * sorted scan order.
     */
    private static List<Legacy> legacyScenes(JavaModuleScanResult.TargetProject target, JavaModuleExportManifest manifest) throws IOException {
        Map<String, Legacy> found = new LinkedHashMap<>();
        if (manifest.scenes != null) {
            for (var item : manifest.scenes.entrySet()) {
                JavaModuleExportManifest.SceneEntry entry = item.getValue();
                if (entry.javaFiles == null) {
                    continue;
                }
                for (String relative : entry.javaFiles) {
                    // inside throws IOException for paths that normalize outside targetRoot or are
                    // symbolic links.
                    Path path = inside(target, relative);
                    if (!Files.isRegularFile(path)) {
                        // Only JAVA_SUPPORT manifests record missing files, and they do so with a
                        // null source. In other modes a missing file is skipped.
                        if (JavaModuleExportRequest.Mode.JAVA_SUPPORT.name().equals(manifest.mode)) {
                            found.put(relative, new Legacy(item.getKey(), entry, relative, null));
                        }
                        continue;
                    }
                    String source = Files.readString(path);
                    // Existing files that no longer look legacy, such as already migrated classes,
                    // are left out.
                    if (isLegacy(source)) {
                        found.put(relative, new Legacy(item.getKey(), entry, relative, source));
                    }
                }
            }
        }
        Path directory = target.javaRoot.resolve(target.scenePackage.replace('.', '/'));
        if (Files.isDirectory(directory)) {
            try (Stream<Path> paths = Files.walk(directory)) {
                // Sorted so discovery order, and with it plan order, is the same on every run.
                for (Path path : paths.filter(p -> p.toString().endsWith(".java")).sorted().toList()) {
                    String relative = relative(target, path);
                    if (found.containsKey(relative)) {
                        continue;
                    }
                    String source = Files.readString(path);
                    if (!isLegacy(source)) {
                        continue;
                    }
                    JavaModuleExportManifest.SceneEntry entry = new JavaModuleExportManifest.SceneEntry();
                    String name = path.getFileName().toString().replaceFirst("\\.java$", "");
                    // For example, modId "demo" and file BasinScene.java give the scene ID
                    // "demo:legacy/basinscene". The same string also serves as key and sceneKey.
                    entry.sceneId = target.modId + ":legacy/" + name.toLowerCase(Locale.ROOT);
                    entry.sceneKey = entry.sceneId;
                    entry.javaFiles.add(relative);
                    found.put(relative, new Legacy(entry.sceneId, entry, relative, source));
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Text must contain both "addStoryBoard" and "SceneBuilder". Without "EditableScenes" the file
     * counts as legacy at once. Otherwise it counts as legacy unless it calls register on a scope
     * ending in EditableScenes. Unparsable source is treated as legacy, so the later conversion
     * reports the parse problem.
     */
    private static boolean isLegacy(String source) {
        if (!source.contains("addStoryBoard") || !source.contains("SceneBuilder")) {
            return false;
        }
        if (!source.contains("EditableScenes")) {
            return true;
        }
        try {
            return parse(source).findAll(MethodCallExpr.class).stream().noneMatch(call ->
                    call.getNameAsString().equals("register")
                            && call.getScope().map(Object::toString).orElse("").endsWith("EditableScenes"));
        } catch (IllegalArgumentException invalidSource) {
            return true;
        }
    }

    /**
     * Carries the rewritten class text, the fully qualified class name and the scene document for
     * the manifest entry.
     */
    private record Converted(String source, String className, DslScene document) {
    }

    private static Converted convert(JavaModuleScanResult.TargetProject target, Legacy legacy, List<String> notes) {
        CompilationUnit unit = parse(legacy.source);
        LexicalPreservingPrinter.setup(unit);
        // Uses the primary type, the one matching the file name, or else the first declared type.
        // asClassOrInterfaceDeclaration throws when that type is, for example, an enum or record.
        ClassOrInterfaceDeclaration type = unit.getPrimaryType().orElseGet(() -> unit.getType(0)).asClassOrInterfaceDeclaration();
        String className = type.getNameAsString();
        // These names are used by the members the migration generates. A class already declaring
        // any of them is refused rather than given duplicates.
        if (!type.getMethodsByName("loadDocument").isEmpty()
                || type.getFields().stream().flatMap(f -> f.getVariables().stream())
                .anyMatch(v -> Set.of("RUNTIME", "SOURCE", "DOCUMENT").contains(v.getNameAsString()))) {
            throw new IllegalArgumentException("Legacy source already declares reserved Java + Lib members");
        }
        // method throws unless there is exactly one register method.
        MethodDeclaration register = method(type, "register");
        List<Board> boards = new ArrayList<>();
        // In source order: the walk meets the outer call of a chain first, so calls are ordered by their name.
        for (MethodCallExpr call : register.findAll(MethodCallExpr.class).stream()
                .sorted(java.util.Comparator.comparing(call -> call.getName().getBegin().orElseThrow())).toList()) {
            if (!call.getNameAsString().equals("addStoryBoard")) {
                continue;
            }
            // The first argument supplies the structure resource ID. The second must be a method
            // reference so the storyboard body can be located and rewritten.
            if (call.getArguments().size() < 2 || !call.getArgument(1).isMethodReferenceExpr()) {
                throw new IllegalArgumentException("Expected an exported storyboard method reference at " + call.getBegin().orElseThrow());
            }
            MethodReferenceExpr reference = call.getArgument(1).asMethodReferenceExpr();
            // The scope must be the class's simple or package-qualified name. orElseThrow makes a
            // missing package declaration fail the conversion.
            if (!Set.of(className, unit.getPackageDeclaration().orElseThrow().getNameAsString() + "." + className)
                    .contains(reference.getScope().toString())) {
                throw new IllegalArgumentException("External storyboard reference requires manual migration: " + reference);
            }
            MethodDeclaration body = method(type, reference.getIdentifier());
            // The method must be static with exactly two parameters, scene and util, and must have
            // a body, because that body is converted and then replaced.
            if (!body.isStatic() || body.getParameters().size() != 2 || body.getBody().isEmpty()) {
                throw new IllegalArgumentException("Unsupported storyboard signature: " + body.getNameAsString());
            }
            // Compared by identity. One method registered twice cannot be bound to two storyboard
            // indices, since its body is replaced only once.
            if (boards.stream().anyMatch(b -> b.method == body)) {
                throw new IllegalArgumentException("Repeated storyboard method requires manual migration: " + body.getNameAsString());
            }
            boards.add(new Board(body, resourceId(call.getArgument(0)), titlePath(body)));
        }
        if (boards.isEmpty()) {
            throw new IllegalArgumentException("No exported storyboards found");
        }
        // A decodable VARIANT field seeds the document, so earlier IDs, titles and segment IDs
        // survive. Otherwise the document starts empty.
        DslScene document = embeddedDocument(type);
        if (document == null) {
            document = new DslScene();
        }
        String originalId = document.id == null ? legacy.key : document.id;
        // Only the namespace is replaced. With modId "demo", key "old:basin" becomes "demo:basin".
        // A key without a colon is kept whole, because indexOf gives -1 and the substring starts
        // at 0.
        document.id = target.modId + ":" + originalId.substring(originalId.indexOf(':') + 1);
        // A single storyboard's title path overrides the ID. For example, title path "basin_intro"
        // gives "demo:basin_intro".
        if (boards.size() == 1 && boards.getFirst().titlePath != null) {
            document.id = target.modId + ":" + boards.getFirst().titlePath;
        }
        document.internalId = document.internalId == null ? legacy.key : document.internalId;
        document.runtimeSource = document.id;
        document.exported = true;
        document.editable = true;
        document.pack = null;
        document.requiredCapabilities = List.of("pondererlib:core", "pondererlib:text", "pondererlib:view");
        List<String> items = new ArrayList<>();
        // Item IDs come from fromNamespaceAndPath or parse calls inside register's single-argument
        // forComponents calls. Duplicates are dropped while first-seen order is kept.
        for (MethodCallExpr call : register.findAll(MethodCallExpr.class)) {
            if (call.getNameAsString().equals("forComponents") && call.getArguments().size() == 1) {
                for (MethodCallExpr id : call.getArgument(0).findAll(MethodCallExpr.class)) {
                    if (id.getNameAsString().equals("fromNamespaceAndPath") || id.getNameAsString().equals("parse")) {
                        items.add(resourceId(id));
                    }
                }
            }
        }
        if (!items.isEmpty()) {
            document.items = List.copyOf(new LinkedHashSet<>(items));
        }
        // Fails when neither register nor the embedded document names any item.
        if (document.items == null || document.items.isEmpty()) {
            throw new IllegalArgumentException("Cannot recover carrier items");
        }

        List<DslScene.SceneSegment> oldSegments = document.scenes;
        List<DslScene.SceneSegment> segments = new ArrayList<>();
        // Accumulates the source of installLegacySteps. Each addFragment call appends one
        // registerJava line, and the method is closed after all boards are processed.
        StringBuilder callbacks = new StringBuilder("private static void installLegacySteps(com.cytadex.ponderer.runtime.api.RuntimeEngine engine) {\n");
        List<MethodDeclaration> helpers = new ArrayList<>();
        // A one-element array so addFragment can advance the counter across all boards. This keeps
        // helper names and fragment IDs unique within the class.
        int[] fragmentIndex = new int[]{0};

        for (int index = 0; index < boards.size(); index++) {
            Board board = boards.get(index);
            DslScene.SceneSegment segment = new DslScene.SceneSegment();
            // Takes the segment ID at the same position in the embedded document when one exists,
            // otherwise "part1", "part2" and so on.
            segment.id = oldSegments != null && index < oldSegments.size() && oldSegments.get(index).id != null
                    ? oldSegments.get(index).id : "part" + (index + 1);
            // With several boards, the title path minus the document prefix becomes the segment
            // ID. For example, document "demo:basin" and title path "basin_mixing" give the
            // segment ID "mixing".
            String prefix = document.id.substring(document.id.indexOf(':') + 1) + "_";
            if (boards.size() > 1 && board.titlePath != null && board.titlePath.startsWith(prefix)) {
                segment.id = board.titlePath.substring(prefix.length());
            }
            segment.title = oldSegments != null && index < oldSegments.size() ? oldSegments.get(index).title : null;
            segment.explicitInitialization = true;
            segment.structure = board.structure;
            segment.steps = new ArrayList<>();
            // Must run before the body is replaced below, because it reads the storyboard's
            // original statements.
            convertBody(target, legacy, document, segment, board, boards.size(), callbacks, helpers, fragmentIndex, notes);
            segments.add(segment);
            String scene = board.method.getParameter(0).getNameAsString();
            String util = board.method.getParameter(1).getNameAsString();
            // The storyboard now delegates to the runtime storyboard at this index. The index
            // equals the segment's position in document.scenes.
            board.method.setBody(parseBlock("{ RUNTIME.storyboard(com.cytadex.ponderer.scene.SceneSnapshot.of(DOCUMENT), "
                    + index + ").program(" + scene + ", " + util + "); }"));
        }
        callbacks.append("}\n");
        document.scenes = segments;
        // Lists each structure once, in first-seen board order. The single structure field is
        // cleared in favour of this list.
        document.structures = boards.stream().map(Board::structure).distinct().toList();
        document.structure = null;
        if (document.title == null) {
            document.title = segments.getFirst().title;
        }
        // Rewrites support references in the class itself. Helpers are not attached yet, so each
        // one is rewritten separately before it is added.
        replaceSupport(unit, target);
        for (String imported : List.of("com.cytadex.ponderer.runtime.api.JavaScene",
                "com.cytadex.ponderer.runtime.api.EditableScenes", "com.cytadex.ponderer.runtime.api.RuntimeEngine",
                "com.cytadex.ponderer.runtime.spi.AssetStructureSource", "com.cytadex.ponderer.runtime.spi.IngredientResolver",
                "com.cytadex.ponderer.runtime.spi.RegistrationContribution", "com.cytadex.ponderer.scene.DslScene",
                "com.cytadex.ponderer.scene.LocalizedText", "com.google.gson.JsonParser", "com.google.gson.JsonObject",
                "java.util.List", "java.util.Arrays", "java.util.Map")) {
            unit.addImport(imported);
        }
        JavaModuleScanResult.ScenePlan plan = new JavaModuleScanResult.ScenePlan();
        plan.className = className;
        // The generated members are expected to contain the literal "return engine;". A call to
        // installLegacySteps is spliced in just before it so fragment steps are registered on the
        // engine.
        String members = LibExportSources.members(target, plan, document)
                .replace("return engine;", "installLegacySteps(engine);\n        return engine;");
        // Parsed inside a throwaway class to obtain member declarations. Generated prepare and
        // close are skipped because they are merged into the class below.
        for (BodyDeclaration<?> member : parse("class Members {\n" + members + callbacks + "\n}")
                .getClassByName("Members").orElseThrow().getMembers()) {
            if (member.isMethodDeclaration()
                    && Set.of("prepare", "close").contains(member.asMethodDeclaration().getNameAsString())) {
                continue;
            }
            // Any other generated method whose name the legacy class already uses would clash, so
            // conversion stops.
            if (member.isMethodDeclaration()
                    && !type.getMethodsByName(member.asMethodDeclaration().getNameAsString()).isEmpty()) {
                throw new IllegalArgumentException("Reserved Java + Lib method already exists: "
                        + member.asMethodDeclaration().getNameAsString());
            }
            type.addMember(member.clone());
        }
        for (MethodDeclaration helper : helpers) {
            replaceSupport(helper, target);
            addMethod(type, helper.toString());
        }
        // reload() becomes the first statement of prepare, and any existing body runs after it.
        if (type.getMethodsByName("prepare").isEmpty()) {
            addMethod(type, "public static void prepare() { reload(); }");
        } else {
            method(type, "prepare").getBody().orElseThrow().addStatement(0, statement("reload();"));
        }
        // An existing active method gets a new body that checks the catalog for active scenes. No
        // active method is added when absent.
        if (!type.getMethodsByName("active").isEmpty()) {
            method(type, "active").setBody(parseBlock("{ return !RUNTIME.catalog().getActiveScenes().isEmpty(); }"));
        }
        if (type.getMethodsByName("close").isEmpty()) {
            addMethod(type, "public static void close() { RUNTIME.close(); }");
        } else {
            method(type, "close").getBody().orElseThrow().addStatement(0, statement("RUNTIME.close();"));
        }
        // Statement 0 returns early when reload fails or no scene is active. Statement 1 clears
        // the ID mapping, and statements 2 onward register one mapping per segment. All of this
        // runs before register's original code.
        register.getBody().orElseThrow().addStatement(0, statement("if (!reload() || RUNTIME.catalog().getActiveScenes().isEmpty()) return;"));
        if (!type.getMethodsByName("registerTags").isEmpty()) {
            method(type, "registerTags").getBody().orElseThrow().addStatement(0,
                    statement("if (DOCUMENT == null && !reload() || RUNTIME.catalog().getActiveScenes().isEmpty()) return;"));
        }
        register.getBody().orElseThrow().addStatement(1, statement("RUNTIME.catalog().clearPonderIdMapping();"));
        for (int i = 0; i < segments.size(); i++) {
            // Without a title path, the ID is the document ID plus a segment suffix when there are
            // several segments. For example, "demo:basin" with segment "part2" gives
            // "demo:basin_part2". With a title path "basin_x" it is "demo:basin_x".
            String id = boards.get(i).titlePath == null
                    ? document.id + (segments.size() > 1 ? "_" + segments.get(i).id : "")
                    : target.modId + ":" + boards.get(i).titlePath;
            register.getBody().orElseThrow().addStatement(i + 2,
                    statement("RUNTIME.catalog().registerPonderIdMapping(" + quote(id) + ", DOCUMENT.sceneKey(), " + i + ");"));
        }
        String source = LexicalPreservingPrinter.print(unit);
        // Reads the printed source back with JavaSceneSource. Any runtime exception there
        // propagates and fails this scene's migration.
        JavaSceneSource.read(source, document.id);
        return new Converted(source, unit.getPackageDeclaration().orElseThrow().getNameAsString() + "." + className, document);
    }

    /**
     * Walks one storyboard's statements in order. Recognized scene and support calls become DSL
     * steps on the segment, and runs of everything else become Java fragments. Keyframe and text
     * numbering state is carried between statements.
     */
    private static void convertBody(JavaModuleScanResult.TargetProject target, Legacy legacy, DslScene document,
                                    DslScene.SceneSegment segment, Board board, int boardCount,
                                    StringBuilder callbacks, List<MethodDeclaration> helpers, int[] fragmentIndex, List<String> notes) {
        String scene = board.method.getParameter(0).getNameAsString();
        String context = "legacyActions";
        List<Statement> statements = new ArrayList<>(board.method.getBody().orElseThrow().getStatements());
        Set<String> identifiers = new HashSet<>();
        // Every simple name in the method is collected so the generated context parameter cannot
        // shadow or collide with one.
        board.method.findAll(SimpleName.class).forEach(name -> identifiers.add(name.asString()));
        // Pick a context name that does not clash with any identifier in the storyboard.
        while (identifiers.contains(context)) {
            context += "_";
        }
        // More than one support context cannot be reduced to the single context parameter a helper
        // has, so the whole body is kept as one fragment.
        if (statements.stream().filter(LegacyJavaExportMigration::contextDeclaration).count() > 1) {
            addFragment(target, legacy, segment, board, context, statements, callbacks, helpers, fragmentIndex, notes);
            return;
        }
        // With exactly one declaration, its variable name becomes the context, so knownStep can
        // drop it from support call arguments.
        for (Statement statement : statements) {
            if (contextDeclaration(statement)) {
                context = statement.asExpressionStmt().getExpression().asVariableDeclarationExpr().getVariable(0).getNameAsString();
            }
        }

        boolean tail = false;
        boolean keyframe = false;
        boolean uncertainTextIndex = false;
        int textIndex = 0;
        // For example, document "demo:basin" with two boards and segment "mixing" expects
        // "basin_mixing". With one board it expects "basin".
        String expectedTitlePath = document.id.substring(document.id.indexOf(':') + 1)
                + (boardCount > 1 ? "_" + segment.id : "");
        String titlePath = board.titlePath == null ? expectedTitlePath : board.titlePath;
        List<Statement> nativeStatements = new ArrayList<>();

        for (int i = 0; i < statements.size(); i++) {
            Statement current = statements.get(i);
            if (contextDeclaration(current)) {
                continue;
            }
            MethodCallExpr call = current.isExpressionStmt() && current.asExpressionStmt().getExpression().isMethodCallExpr()
                    ? current.asExpressionStmt().getExpression().asMethodCallExpr() : null;
            if (call != null && call.getScope().map(Object::toString).orElse("").equals(scene)) {
                // Only a first-statement title with a literal second argument sets the segment
                // title. The statement is dropped only when its path matches the expected one.
                // Otherwise it falls through, knownStep rejects it, and it is kept as native Java.
                if (call.getNameAsString().equals("title") && i == 0 && call.getArguments().size() == 2
                        && call.getArgument(1).isStringLiteralExpr()) {
                    segment.title = LocalizedText.of(call.getArgument(1).asStringLiteralExpr().asString());
                    if (call.getArgument(0).isStringLiteralExpr()) {
                        titlePath = call.getArgument(0).asStringLiteralExpr().asString();
                        // Overlays translations for the "header" key under this title path onto
                        // the literal title.
                        segment.title = translated(target, titlePath, "header", segment.title);
                    }
                    if (titlePath.equals(expectedTitlePath)) {
                        continue;
                    }
                }
                // A bare addKeyframe before the tail is not emitted itself. It marks the next
                // mapped step, or is re-emitted in front of the next native statement.
                if (!tail && call.getNameAsString().equals("addKeyframe") && call.getArguments().isEmpty()) {
                    keyframe = true;
                    continue;
                }
            }

            // Once local state appears, every following statement stays native Java.
            tail |= !current.findAll(VariableDeclarationExpr.class).isEmpty()
                    || !current.findAll(ReturnStmt.class).isEmpty()
                    || current.isLocalClassDeclarationStmt() || current.isLocalRecordDeclarationStmt()
                    || !current.findAll(AssignExpr.class).isEmpty()
                    || current.findAll(UnaryExpr.class).stream().anyMatch(u -> Set.of(UnaryExpr.Operator.POSTFIX_INCREMENT,
                    UnaryExpr.Operator.POSTFIX_DECREMENT, UnaryExpr.Operator.PREFIX_INCREMENT,
                    UnaryExpr.Operator.PREFIX_DECREMENT).contains(u.getOperator()));
            // From the tail onward nothing is mapped, because steps replayed out of their Java
            // context could depend on local state.
            DslScene.DslStep known = !tail && call != null ? knownStep(call, scene, context, board.structure) : null;
            // Text steps are counted from 1 to match translation keys such as
            // "demo.ponder.basin.text_1". After a native statement other than preScanBounds, the
            // count may not match the legacy keys, so later text calls stay native.
            if (known != null && "text".equals(known.type)) {
                textIndex++;
                if (uncertainTextIndex) {
                    known = null;
                } else {
                    known.text = translated(target, titlePath, "text_" + textIndex, known.text);
                }
            }
            if (known != null) {
                // Pending native statements are flushed first so the fragment precedes this step,
                // preserving the original order.
                if (!nativeStatements.isEmpty()) {
                    addFragment(target, legacy, segment, board, context, nativeStatements, callbacks, helpers, fragmentIndex, notes);
                    nativeStatements.clear();
                }
                known.attachKeyFrame = keyframe ? true : null;
                // Step IDs come from the step's position in the segment: "migrated_0",
                // "migrated_1" and so on. Fragments share this numbering.
                known.id = "migrated_" + segment.steps.size();
                segment.steps.add(known);
                keyframe = false;
            } else {
                // A pending keyframe is written back as a Java call, so it is kept when the next
                // statement is not mapped.
                if (keyframe) {
                    nativeStatements.add(statement(scene + ".addKeyframe();"));
                    keyframe = false;
                }
                nativeStatements.add(current.clone());
                // preScanBounds is the only native call that leaves text numbering trusted. Any
                // other native statement makes the numbering uncertain.
                if (call == null || !call.getNameAsString().equals("preScanBounds")) {
                    uncertainTextIndex = true;
                }
            }
        }
        // A keyframe with nothing after it is kept at the end of a final fragment.
        if (keyframe) {
            nativeStatements.add(statement(scene + ".addKeyframe();"));
        }
        if (!nativeStatements.isEmpty()) {
            addFragment(target, legacy, segment, board, context, nativeStatements, callbacks, helpers, fragmentIndex, notes);
        }
    }

    /**
     * Creates a helper method legacyFragment$N taking the storyboard's two parameters plus a
     * context of the actions type, and copies the given statements into it. One registerJava line
     * is appended to the callbacks, and a placeholder step whose type is the fragment ID is added
     * to the segment. For example, modId "demo", class BasinScene and fragment 0 give
     * "demo:legacy/basinscene/0".
     */
    private static void addFragment(JavaModuleScanResult.TargetProject target, Legacy legacy, DslScene.SceneSegment segment,
                                    Board board, String context, List<Statement> statements, StringBuilder callbacks,
                                    List<MethodDeclaration> helpers, int[] fragmentIndex, List<String> notes) {
        int index = fragmentIndex[0]++;
        String helperName = "legacyFragment$" + index;
        String id = target.modId + ":legacy/"
                + board.method.findAncestor(ClassOrInterfaceDeclaration.class).orElseThrow().getNameAsString().toLowerCase(Locale.ROOT)
                + "/" + index;
        // The original parameters are printed verbatim so names and types match the copied
        // statements.
        MethodDeclaration helper = parse("class Fragment { private static void " + helperName + "("
                + board.method.getParameter(0) + ", " + board.method.getParameter(1) + ", " + ACTIONS + ".Context " + context
                + ") {} }").getClassByName("Fragment").orElseThrow().getMethods().getFirst();
        for (Statement item : statements) {
            helper.getBody().orElseThrow().addStatement(item.clone());
        }
        helpers.add(helper);
        // The label numbers fragments from 1, for example "Java: basin #1". The call runs inside
        // withNativeText on the builder's scene and passes builder, util and actions to the helper
        // in its parameter order.
        callbacks.append("    engine.steps().registerJava(").append(quote(id)).append(", ")
                .append(quote("Java: " + board.method.getNameAsString() + " #" + (index + 1))).append(", legacyContext -> ")
                .append("com.cytadex.ponderer.runtime.api.SceneTexts.withNativeText(legacyContext.builder().getScene(), () -> ")
                .append(helperName).append("(legacyContext.builder(), legacyContext.util(), legacyContext.actions())));\n");
        DslScene.DslStep step = new DslScene.DslStep();
        step.id = "migrated_" + segment.steps.size();
        step.type = id;
        // The placeholder step has no parameters of its own. Its type alone points to the
        // registered Java step.
        step.parameters = new JsonObject();
        segment.steps.add(step);
        notes.add(legacy.path + ": " + board.method.getNameAsString() + " preserved as " + id);
    }

    // Replays a single legacy call through JavaScene to obtain its DSL step; null when it cannot be mapped.
    private static DslScene.DslStep knownStep(MethodCallExpr call, String scene, String context, String structure) {
        try {
            String scope = call.getScope().map(Object::toString).orElse("");
            List<String> args = call.getArguments().stream().map(Object::toString).collect(Collectors.toCollection(ArrayList::new));
            String name = call.getNameAsString();
            // Direct scene calls map only for idle with one argument.
            if (scope.equals(scene)) {
                if (!name.equals("idle") || args.size() != 1) {
                    return null;
                }
            } else if (scope.equals(SUPPORT) || scope.endsWith("." + SUPPORT)) {
                if (args.isEmpty() || !args.removeFirst().equals(scene)) {
                    return null;
                }
                if (!args.isEmpty() && args.getFirst().equals(context)) {
                    args.removeFirst();
                }
                // These two support calls have no DSL equivalent and stay native.
                if (name.equals("preScanBounds") || name.equals("createPlayer")) {
                    return null;
                }
                if (name.equals("showStructure")) {
                    // Support showStructure gets the storyboard's structure ID inserted as its
                    // first argument.
                    args.addFirst(quote(structure));
                }
                if (name.equals("showText")) {
                    args.set(0, "LocalizedText.of(" + args.getFirst() + ")");
                }
                // The two-argument form gets 0.0f inserted as the second argument.
                if (name.equals("rotateCameraY") && args.size() == 2) {
                    args.add(1, "0.0f");
                }
                // Only assets under ponder/ ending in .nbt map. For example,
                // "demo:ponder/extra/tank.nbt" becomes "demo:extra/tank", because the substring
                // skips "ponder/" (7 characters) and drops ".nbt".
                if (name.equals("showExtraStructure")) {
                    String asset = resourceId(call.getArgument(2));
                    int colon = asset.indexOf(':');
                    String path = asset.substring(colon + 1);
                    if (!path.startsWith("ponder/") || !path.endsWith(".nbt")) {
                        return null;
                    }
                    args.set(0, quote(asset.substring(0, colon + 1) + path.substring(7, path.length() - 4)));
                }
            } else {
                return null;
            }
            // Builds a tiny class that makes the same call on a JavaScene and builds one segment.
            // It is read back through JavaSceneSource, and the first step of that segment is the
            // result. Any runtime exception along the way yields null, so the statement stays
            // native.
            String source = "class Known { private static DslScene loadDocument() { var document = new DslScene(); document.id = \"migration:known\"; document.scenes = List.of(segment()); return document; } private static DslScene.SceneSegment segment() { var scene = new JavaScene(\"known\", null); scene."
                    + name + "(" + String.join(", ", args) + "); return scene.build(); } }";
            return JavaSceneSource.read(source, "migration:known").scenes.getFirst().steps.getFirst();
        } catch (RuntimeException uncertain) {
            return null;
        }
    }

    /**
     * Matches a single-variable declaration whose initializer is a no-argument construction of a
     * type ending in GeneratedPonderSupport.Context.
     */
    private static boolean contextDeclaration(Statement statement) {
        if (!statement.isExpressionStmt() || !statement.asExpressionStmt().getExpression().isVariableDeclarationExpr()) {
            return false;
        }
        NodeList<VariableDeclarator> variables = statement.asExpressionStmt().getExpression().asVariableDeclarationExpr().getVariables();
        if (variables.size() != 1) {
            return false;
        }
        return variables.get(0).getInitializer().filter(Expression::isObjectCreationExpr)
                .map(Expression::asObjectCreationExpr)
                .filter(c -> c.getArguments().isEmpty())
                .map(c -> c.getType().toString().endsWith(SUPPORT + ".Context")).orElse(false);
    }

    /**
     * Returns the literal first argument of a leading two-argument title call, or null when the
     * body does not start that way.
     */
    private static String titlePath(MethodDeclaration method) {
        NodeList<Statement> statements = method.getBody().orElseThrow().getStatements();
        if (statements.isEmpty() || !statements.get(0).isExpressionStmt()
                || !statements.get(0).asExpressionStmt().getExpression().isMethodCallExpr()) {
            return null;
        }
        MethodCallExpr call = statements.get(0).asExpressionStmt().getExpression().asMethodCallExpr();
        return call.getNameAsString().equals("title") && call.getArguments().size() == 2
                && call.getArgument(0).isStringLiteralExpr()
                ? call.getArgument(0).asStringLiteralExpr().asString() : null;
    }

    /**
     * Starts from the fallback's translations. For each JSON file in assets/<modId>/lang that
     * holds a primitive value under "<modId>.ponder.<title>.<key>", it overlays that value under
     * the file name minus ".json" as the locale. Read failures become IllegalArgumentException.
     */
    private static LocalizedText translated(JavaModuleScanResult.TargetProject target, String title, String key, LocalizedText fallback) {
        Map<String, String> values = new TreeMap<>(fallback.getAllTranslations());
        Path directory = target.resourcesRoot.resolve("assets/" + target.modId + "/lang");
        String translationKey = target.modId + ".ponder." + title + "." + key;
        if (Files.isDirectory(directory)) {
            try (Stream<Path> paths = Files.list(directory)) {
                for (Path path : paths.filter(p -> p.toString().endsWith(".json")).toList()) {
                    try (BufferedReader reader = Files.newBufferedReader(path)) {
                        JsonObject entries = JsonParser.parseReader(reader).getAsJsonObject();
                        if (entries.has(translationKey) && entries.get(translationKey).isJsonPrimitive()) {
                            values.put(path.getFileName().toString().replaceFirst("\\.json$", ""),
                                    entries.get(translationKey).getAsString());
                        }
                    }
                }
            } catch (IOException error) {
                throw new IllegalArgumentException("Cannot read legacy translations", error);
            }
        }
        return LocalizedText.ofMap(values);
    }

    /**
     * Only the first VARIANT field with an initializer is tried. A value that is not a literal
     * string or does not decode gives null, and convert then starts from an empty document.
     */
    private static DslScene embeddedDocument(ClassOrInterfaceDeclaration type) {
        for (VariableDeclarator variable : type.getFields().stream().flatMap(f -> f.getVariables().stream()).toList()) {
            if (variable.getNameAsString().equals("VARIANT") && variable.getInitializer().isPresent()) {
                try {
                    return SceneCodec.decode(stringValue(variable.getInitializer().orElseThrow()));
                } catch (RuntimeException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Folds compile-time string expressions made of literals, parentheses, + and String.join. For
     * example, "a" + ("b") gives "ab", and String.join("/", "x", "y") gives "x/y". Anything else
     * throws.
     */
    private static String stringValue(Expression expression) {
        if (expression.isStringLiteralExpr()) {
            return expression.asStringLiteralExpr().asString();
        }
        if (expression.isEnclosedExpr()) {
            return stringValue(expression.asEnclosedExpr().getInner());
        }
        if (expression.isBinaryExpr() && expression.asBinaryExpr().getOperator() == BinaryExpr.Operator.PLUS) {
            return stringValue(expression.asBinaryExpr().getLeft()) + stringValue(expression.asBinaryExpr().getRight());
        }
        if (expression.isMethodCallExpr()) {
            MethodCallExpr call = expression.asMethodCallExpr();
            if (call.getScope().map(Object::toString).orElse("").equals("String") && call.getNameAsString().equals("join")) {
                List<String> values = call.getArguments().stream().map(LegacyJavaExportMigration::stringValue).toList();
                return String.join(values.getFirst(), values.subList(1, values.size()));
            }
        }
        throw new IllegalArgumentException("Expected literal string: " + expression);
    }

    /**
     * Accepts a string literal, or a call or constructor with one or two string arguments. For
     * example, fromNamespaceAndPath("demo", "basin") gives "demo:basin".
     */
    private static String resourceId(Expression expression) {
        if (expression.isStringLiteralExpr()) {
            return stringValue(expression);
        }
        NodeList<Expression> arguments;
        if (expression.isMethodCallExpr()) {
            arguments = expression.asMethodCallExpr().getArguments();
        } else if (expression.isObjectCreationExpr()) {
            arguments = expression.asObjectCreationExpr().getArguments();
        } else {
            throw new IllegalArgumentException("Expected literal resource ID: " + expression);
        }
        if (arguments.size() == 1) {
            return stringValue(arguments.get(0));
        }
        if (arguments.size() == 2) {
            return stringValue(arguments.get(0)) + ":" + stringValue(arguments.get(1));
        }
        throw new IllegalArgumentException("Expected literal resource ID: " + expression);
    }

    /**
     * On a compilation unit, imports of the old support class or its nested types are renamed to
     * the actions class with the same suffix, and the actions class is imported. Bare names, type
     * names and field accesses named like the support class are renamed to PonderActions.
     * Qualified ones are re-scoped to the runtime API package.
     */
    private static void replaceSupport(Node node, JavaModuleScanResult.TargetProject target) {
        if (node instanceof CompilationUnit unit) {
            for (ImportDeclaration imported : unit.getImports()) {
                String name = imported.getNameAsString();
                String old = target.generatedPackage + "." + SUPPORT;
                if (!name.equals(old) && !name.startsWith(old + ".")) {
                    continue;
                }
                imported.setName(ACTIONS + name.substring(old.length()));
            }
            unit.addImport(ACTIONS);
        }
        for (NameExpr name : node.findAll(NameExpr.class)) {
            if (name.getNameAsString().equals(SUPPORT)) {
                name.setName("PonderActions");
            }
        }
        for (ClassOrInterfaceType type : node.findAll(ClassOrInterfaceType.class)) {
            if (type.getNameAsString().equals(SUPPORT)) {
                if (type.getScope().isPresent()) {
                    type.setScope(parser().parseClassOrInterfaceType("com.cytadex.ponderer.runtime.api").getResult().orElseThrow());
                }
                type.setName("PonderActions");
            }
        }
        for (FieldAccessExpr field : node.findAll(FieldAccessExpr.class)) {
            if (field.getNameAsString().equals(SUPPORT)) {
                field.setScope(parser().parseExpression("com.cytadex.ponderer.runtime.api").getResult().orElseThrow());
                field.setName("PonderActions");
            }
        }
    }

    /**
     * Throws for overloaded or missing names, so callers can rely on a single match.
     */
    private static MethodDeclaration method(ClassOrInterfaceDeclaration type, String name) {
        List<MethodDeclaration> methods = type.getMethodsByName(name);
        if (methods.size() != 1) {
            throw new IllegalArgumentException("Expected one method: " + name);
        }
        return methods.getFirst();
    }

    /**
     * Parses the method inside a throwaway class and attaches a detached clone to the target type.
     */
    private static void addMethod(ClassOrInterfaceDeclaration type, String source) {
        type.addMember(parse("class Added { " + source + " }").getClassByName("Added").orElseThrow()
                .getMethods().getFirst().clone());
    }

    /**
     * Parse failures are turned into IllegalArgumentException listing the reported problems. That
     * is the exception isLegacy catches.
     */
    private static CompilationUnit parse(String source) {
        ParseResult<CompilationUnit> result = parser().parse(source);
        if (!result.isSuccessful()) {
            throw new IllegalArgumentException(result.getProblems().toString());
        }
        return result.getResult().orElseThrow();
    }

    /**
     * A new parser is created for each call, set to the Java 21 language level so newer syntax
     * such as records parses.
     */
    private static JavaParser parser() {
        return new JavaParser(new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_21));
    }

    /**
     * A block that cannot be parsed surfaces as NoSuchElementException from orElseThrow.
     */
    private static BlockStmt parseBlock(String source) {
        return parser().parseBlock(source).getResult().orElseThrow();
    }

    private static Statement statement(String source) {
        return parser().parseStatement(source).getResult().orElseThrow();
    }

    /**
     * The support class's fixed source location, relative to targetRoot, under the generated
     * package.
     */
    private static String supportPath(JavaModuleScanResult.TargetProject target) {
        return "src/main/java/" + target.generatedPackage.replace('.', '/') + "/" + SUPPORT + ".java";
    }

    /**
     * Normalizing first makes the prefix check also catch relative segments such as "..".
     */
    private static Path inside(JavaModuleScanResult.TargetProject target, String relative) throws IOException {
        Path path = target.targetRoot.resolve(relative).normalize();
        if (!path.startsWith(target.targetRoot) || Files.isSymbolicLink(path)) {
            throw new IOException("Unsafe legacy export path: " + path);
        }
        return path;
    }

    /**
     * Uses forward slashes so keys match manifest paths on every platform.
     */
    private static String relative(JavaModuleScanResult.TargetProject target, Path path) {
        return target.targetRoot.relativize(path).toString().replace('\\', '/');
    }

    /**
     * Gson's JSON string form doubles as a Java string literal for generated code.
     */
    private static String quote(String value) {
        return GSON.toJson(value);
    }
}
