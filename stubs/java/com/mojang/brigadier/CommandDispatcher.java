// Stand-in for brigadier's CommandDispatcher: holds the command tree and parses and runs input lines against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses the input (without a leading slash) and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Match<S> match = parse(roots, new StringReader(input), source, new HashMap<>(), null);
        if (match.command == null) {
            throw match.error;
        }
        // The matched command runs once with a context holding only source, input and arguments,
        // whereas brigadier's dispatcher also follows redirects and forks and reports results to a
        // result consumer.
        return match.command.run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    /** Depth-first over the children: literals before arguments, the first full match wins. */
    private Match<S> parse(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
                           Map<String, Object> arguments, ArgumentBuilder<S, ?> node) {
        if (!reader.canRead()) {
            return node != null && node.getCommand() != null
                    ? new Match<>(node.getCommand(), arguments, null)
                    : new Match<>(null, arguments, UNKNOWN_COMMAND.createWithContext(reader));
        }
        if (node != null) {
            if (reader.peek() != ' ') {
                return new Match<>(null, arguments, UNKNOWN_ARGUMENT.createWithContext(reader));
            }
            reader.skip();
        }
        CommandSyntaxException error = null;
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>();
        // If a literal's branch fails, this stub goes on to try the argument children at the same
        // position, unlike brigadier, which considers only the matching literal when one matches
        // the input.
        children.stream().filter(c -> c instanceof LiteralArgumentBuilder).forEach(ordered::add);
        children.stream().filter(c -> c instanceof RequiredArgumentBuilder).forEach(ordered::add);
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : ordered) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            StringReader attempt = new StringReader(reader);
            Map<String, Object> parsed = new HashMap<>(arguments);
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                String word = literal.getLiteral();
                if (!attempt.getRemaining().startsWith(word)) {
                    continue;
                }
                attempt.setCursor(start + word.length());
                if (attempt.canRead() && attempt.peek() != ' ') {
                    continue;
                }
            } else {
                RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) child;
                try {
                    parsed.put(argument.getName(), argument.getType().parse(attempt));
                } catch (CommandSyntaxException e) {
                    error = e;
                    continue;
                }
            }
            Match<S> match = parse(child.getArguments(), attempt, source, parsed, child);
            if (match.command != null) {
                return match;
            }
            error = match.error;
        }
        return new Match<>(null, arguments, error != null ? error : UNKNOWN_COMMAND.createWithContext(reader));
    }
}
