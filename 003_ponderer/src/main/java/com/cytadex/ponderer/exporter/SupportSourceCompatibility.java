/*
 * Upgrades an installed GeneratedPonderSupport source so it works with a newer generated version
 * without rewriting what it already has. extend parses both sources and rewrites legacy NBT calls
 * in the installed class in place. It then adds the latest class's public static methods whose
 * scope-free signatures are absent. Each addition is either a cloned whitelisted method or an
 * InputStream structure loader stitched from both versions, with imported names fully qualified so
 * the installed file needs no new imports. The lexical preserving printer keeps the installed
 * formatting, and a final structural check rejects any result in which an existing member no
 * longer appears unchanged.
 */
package com.cytadex.ponderer.exporter;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.SimpleName;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.printer.lexicalpreservation.LexicalPreservingPrinter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class SupportSourceCompatibility {
    private SupportSourceCompatibility() {
    }

    /**
     * Returns the installed source with legacy calls adapted and missing public static methods
     * appended. Throws IllegalArgumentException when a missing method has no supported way to be
     * added or an existing member would change. Both sources must declare a top-level
     * GeneratedPonderSupport class, otherwise orElseThrow fails.
     */
    static String extend(String existing, String latest) {
        CompilationUnit installed = parse(existing);
        CompilationUnit current = parse(latest);
        var target = installed.getClassByName("GeneratedPonderSupport").orElseThrow();
        var source = current.getClassByName("GeneratedPonderSupport").orElseThrow();
        // Setup must come before every edit so that printing keeps untouched text exactly as
        // written and renders only the changed nodes.
        LexicalPreservingPrinter.setup(installed);
        adaptLegacyMinecraftCalls(target);
        // Snapshot of the adapted source, used both as the early result and as the baseline for
        // the final member check.
        var compatible = LexicalPreservingPrinter.print(installed);
        // Signatures drop type scopes, so an installed method taking java.io.InputStream counts as
        // present for a latest one taking InputStream.
        var signatures = target.getMethods().stream()
                .map(SupportSourceCompatibility::signature)
                .collect(Collectors.toSet());
        // Only public static methods are candidates; non-public or instance methods of the latest
        // class are never carried over.
        var missing = source.getMethods().stream()
                .filter(MethodDeclaration::isPublic)
                .filter(MethodDeclaration::isStatic)
                .filter(method -> !signatures.contains(signature(method)))
                .toList();
        if (missing.isEmpty()) {
            return compatible;
        }
        // Maps each simple name to its qualified name from the latest file's single-type imports,
        // e.g. ItemStack to net.minecraft.world.item.ItemStack; static and wildcard imports are
        // left out.
        var imports = new LinkedHashMap<String, String>();
        for (var imported : current.getImports()) {
            if (!imported.isStatic() && !imported.isAsterisk()) {
                var name = imported.getNameAsString();
                imports.put(name.substring(name.lastIndexOf('.') + 1), name);
            }
        }
        for (var method : missing) {
            MethodDeclaration addition;
            // An InputStream structure loader is rebuilt around the installed ResourceLocation
            // loader, while createPlayer and spawnParticles are copied as they are; any other
            // missing method aborts the whole update.
            if (isStreamStructure(method)) {
                addition = streamStructure(target, method);
            } else if (Set.of("createPlayer", "spawnParticles").contains(method.getNameAsString())) {
                addition = method.clone();
            } else {
                throw new IllegalArgumentException(
                        "Cannot extend existing Support without changing its implementation: "
                                + signature(method));
            }
            // Qualifying before insertion lets the method compile against the installed file's own
            // imports.
            qualifyImports(addition, imports);
            // Re-parse the addition so it carries no ties to the latest compilation unit
            target.addMember(parse("class Addition { " + addition + " }")
                    .getClassByName("Addition").orElseThrow()
                    .getMethods().getFirst()
                    .clone());
        }
        var result = LexicalPreservingPrinter.print(installed);
        // Every member of the compatible source must survive unchanged in the extended source
        var extended = parse(result).getClassByName("GeneratedPonderSupport").orElseThrow();
        // Both sides are re-parsed from printed text, so the comparison is purely structural.
        // Member order may differ, since each original member only needs an equal match somewhere.
        for (var member : parse(compatible).getClassByName("GeneratedPonderSupport")
                .orElseThrow().getMembers()) {
            if (extended.getMembers().stream().noneMatch(candidate -> candidate.equals(member))) {
                throw new IllegalArgumentException(
                        "Support compatibility update would alter an existing member");
            }
        }
        return result;
    }

    // Rewrites pre-data-component NBT calls into their current Minecraft equivalents
    private static void adaptLegacyMinecraftCalls(ClassOrInterfaceDeclaration installed) {
        // Replaces a one-argument NbtAccounter constructor call with the fully qualified create
        // factory, keeping the argument's source text; other arities are left alone.
        for (var creation : installed.findAll(ObjectCreationExpr.class)) {
            if (creation.getType().getNameAsString().equals("NbtAccounter")
                    && creation.getArguments().size() == 1) {
                creation.replace(parser()
                        .parseExpression("net.minecraft.nbt.NbtAccounter.create("
                                + creation.getArgument(0) + ")").getResult().orElseThrow());
            }
        }
        // The ItemStack tag rewrites apply only inside these two method names.
        for (var method : installed.getMethods()) {
            if (!Set.of("parseItemStackSpec", "applyPatchToItemStack")
                    .contains(method.getNameAsString())) {
                continue;
            }
            for (var call : method.findAll(MethodCallExpr.class)) {
                // setTag(x) on a local ItemStack becomes a block that stores x in a fresh local,
                // then removes CUSTOM_DATA when it is null and sets CustomData.of(it) otherwise.
                if (call.getNameAsString().equals("setTag") && call.getArguments().size() == 1
                        && call.getScope().filter(scope -> isItemStackLocal(method, scope))
                                .isPresent()) {
                    var parent = call.getParentNode().orElseThrow();
                    // The replacement is a block, so only a call that forms a whole expression
                    // statement can be swapped; a setTag inside a larger expression stops the
                    // update.
                    if (!(parent instanceof ExpressionStmt)) {
                        throw new IllegalArgumentException(
                                "Unsupported legacy ItemStack NBT assignment");
                    }
                    // The scope and the argument are spliced back as printed source text.
                    var stack = call.getScope().orElseThrow().toString();
                    var tag = freeName(method, "ponderer$legacyTag");
                    parent.replace(parser().parseBlock(
                            "{ net.minecraft.nbt.CompoundTag " + tag + " = "
                                    + call.getArgument(0) + "; if (" + tag + " == null) " + stack
                                    + ".remove(net.minecraft.core.component.DataComponents.CUSTOM_DATA); else "
                                    + stack
                                    + ".set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of("
                                    + tag + ")); }").getResult().orElseThrow());
                } else if (call.getNameAsString().equals("merge")
                        && call.getArguments().size() == 1
                        && call.getScope().filter(Expression::isMethodCallExpr).isPresent()) {
                    // Handles stack.getOrCreateTag().merge(x): the getter must take no arguments
                    // and be called on a local ItemStack, otherwise the call stays unchanged.
                    var getter = call.getScope().orElseThrow().asMethodCallExpr();
                    if (!getter.getNameAsString().equals("getOrCreateTag")
                            || !getter.getArguments().isEmpty()
                            || getter.getScope()
                                    .filter(scope -> isItemStackLocal(method, scope)).isEmpty()) {
                        continue;
                    }
                    var parent = call.getParentNode().orElseThrow();
                    if (!(parent instanceof ExpressionStmt)) {
                        throw new IllegalArgumentException(
                                "Unsupported legacy ItemStack NBT merge");
                    }
                    var stack = getter.getScope().orElseThrow().toString();
                    var tag = freeName(method, "ponderer$legacyTag");
                    // Reads CUSTOM_DATA (or CustomData.EMPTY when absent) through copyTag, merges
                    // x into that tag and stores the result back as CUSTOM_DATA.
                    parent.replace(parser().parseBlock(
                            "{ net.minecraft.nbt.CompoundTag " + tag + " = " + stack
                                    + ".getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag(); "
                                    + tag + ".merge(" + call.getArgument(0) + "); " + stack
                                    + ".set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of("
                                    + tag + ")); }").getResult().orElseThrow());
                }
            }
        }
    }

    /**
     * True only when scope is a bare name declared by some variable declarator in the method whose
     * type text ends in ItemStack; the lookup ignores nesting, so a declaration anywhere in the
     * method counts.
     */
    private static boolean isItemStackLocal(MethodDeclaration method, Expression scope) {
        return scope.isNameExpr() && method.findAll(VariableDeclarator.class).stream()
                .anyMatch(variable -> variable.getNameAsString()
                        .equals(scope.asNameExpr().getNameAsString())
                        && variable.getType().asString().endsWith("ItemStack"));
    }

    /**
     * Appends underscores until the name matches no simple name in the method, e.g.
     * ponderer$legacyTag, then ponderer$legacyTag_. Names are read on each call, so a second
     * rewrite in the same method sees the first block's local and gets the next variant.
     */
    private static String freeName(MethodDeclaration method, String prefix) {
        var name = prefix;
        var names = method.findAll(SimpleName.class).stream()
                .map(Object::toString)
                .toList();
        while (names.contains(name)) {
            name += "_";
        }
        return name;
    }

    // Builds an InputStream overload from the new method's loading prefix and the installed
    // ResourceLocation overload's code after its structure-loading try block
    private static MethodDeclaration streamStructure(
            ClassOrInterfaceDeclaration installed,
            MethodDeclaration stream) {
        // Finds the installed public static showExtraStructure with the same parameter count and a
        // ResourceLocation third parameter. The count filter runs first, and isStreamStructure
        // guarantees more than two parameters, so getParameter(2) is in range.
        var resource = installed.getMethodsByName("showExtraStructure").stream()
                .filter(MethodDeclaration::isPublic)
                .filter(MethodDeclaration::isStatic)
                .filter(method -> method.getParameters().size() == stream.getParameters().size())
                .filter(method -> method.getParameter(2).getType().asString()
                        .endsWith("ResourceLocation"))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Existing Support has no resource structure loader"));
        var statements = resource.getBody().orElseThrow().getStatements();
        var loaded = -1;
        // Locates the first try statement that assigns to root; the statements after it are the
        // installed post-loading code to reuse.
        for (var index = 0; index < statements.size(); index++) {
            if (statements.get(index).isTryStmt() && statements.get(index).findAll(AssignExpr.class)
                    .stream().anyMatch(assignment -> assignment.getTarget().toString().equals("root"))) {
                loaded = index;
                break;
            }
        }
        if (loaded < 0) {
            throw new IllegalArgumentException(
                    "Cannot identify the existing Support structure loader; original source preserved");
        }
        // The copy keeps the installed method's name, modifiers and parameter names, retypes only
        // the third parameter and takes the new method's throws clause.
        var result = resource.clone();
        result.removeComment();
        result.getParameter(2).setType("java.io.InputStream");
        result.getThrownExceptions().clear();
        stream.getThrownExceptions().forEach(exception -> result.addThrownException(exception.clone()));
        // The new method's body minus its final statement supplies the stream-loading prefix; an
        // empty body would make the removal index -1 and fail.
        var body = stream.getBody().orElseThrow().clone();
        body.getStatements().remove(body.getStatements().size() - 1);
        // Pairs parameters by position, e.g. a new parameter named stream and an installed one
        // named location make every stream reference read location; only name expressions are
        // renamed.
        var parameters = new LinkedHashMap<String, String>();
        for (var i = 0; i < stream.getParameters().size(); i++) {
            parameters.put(stream.getParameter(i).getNameAsString(),
                    resource.getParameter(i).getNameAsString());
        }
        for (var name : body.findAll(NameExpr.class)) {
            if (parameters.containsKey(name.getNameAsString())) {
                name.setName(parameters.get(name.getNameAsString()));
            }
        }
        // Appends the installed statements that follow the try block after the prefix.
        for (var index = loaded + 1; index < statements.size(); index++) {
            body.addStatement(statements.get(index).clone());
        }
        result.setBody(body);
        return result;
    }

    /**
     * Recognises the new loader by its name, more than two parameters and a third parameter type
     * ending in InputStream.
     */
    private static boolean isStreamStructure(MethodDeclaration method) {
        return method.getNameAsString().equals("showExtraStructure")
                && method.getParameters().size() > 2
                && method.getParameter(2).getType().asString().endsWith("InputStream");
    }

    /**
     * Builds a name(types) key with no spaces or parameter names; a varargs parameter gets a
     * trailing ..., so String... differs from String[].
     */
    private static String signature(MethodDeclaration method) {
        return method.getNameAsString() + "("
                + method.getParameters().stream()
                        .map(parameter -> typeName(parameter.getType())
                                + (parameter.isVarArgs() ? "..." : ""))
                        .collect(Collectors.joining(","))
                + ")";
    }

    /**
     * Strips scopes from every class type nested in a copy, type arguments included, so
     * java.util.List<java.util.UUID> yields List<UUID>; the parameter itself is not modified.
     */
    private static String typeName(Type type) {
        var copy = type.clone();
        copy.findAll(ClassOrInterfaceType.class).forEach(ClassOrInterfaceType::removeScope);
        return copy.asString();
    }

    /**
     * Scoped types are skipped, and an unscoped imported type gets its package as scope. The type
     * list is collected before edits, so scopes added here are not visited. Bare names matching an
     * import, such as a static call's receiver, become the qualified name.
     */
    private static void qualifyImports(MethodDeclaration method, Map<String, String> imports) {
        for (var type : method.findAll(ClassOrInterfaceType.class)) {
            if (type.getScope().isPresent()) {
                continue;
            }
            var name = imports.get(type.getNameAsString());
            if (name != null) {
                type.setScope(parser().parseClassOrInterfaceType(
                        name.substring(0, name.lastIndexOf('.'))).getResult().orElseThrow());
            }
        }
        for (var name : method.findAll(NameExpr.class)) {
            var qualified = imports.get(name.getNameAsString());
            if (qualified != null) {
                name.replace(parser().parseExpression(qualified).getResult().orElseThrow());
            }
        }
    }

    /**
     * Parses with Java 21 syntax and turns any parse problem into an IllegalArgumentException that
     * lists the problems.
     */
    private static CompilationUnit parse(String source) {
        var result = parser().parse(source);
        if (!result.isSuccessful()) {
            throw new IllegalArgumentException(
                    "Cannot inspect Support source: " + result.getProblems());
        }
        return result.getResult().orElseThrow();
    }

    /**
     * Builds a fresh parser on every call, configured for Java 21 syntax.
     */
    private static JavaParser parser() {
        return new JavaParser(new ParserConfiguration()
                .setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_21));
    }
}
