// Stand-in for Fabric Loader's ModDependency (Fabric is not served): a mod id with the version ranges that satisfy it.
// A range is terms that must all hold: ">=1.2", "<2", "=1.0.4", "~1.2.3" (same minor), "^1.2.3" (same major),
// "1.0.x" (any in that prefix), "*" (any); a dependency holds when one of its ranges does.
package net.fabricmc.loader.api.metadata;

import java.util.List;

import net.fabricmc.loader.api.Version;

/**
 * Dependencies here have no kind, so a required, recommended, conflicting or breaking mod all look
 * the same; Fabric Loader's ModDependency reports its kind.
 */
public final class ModDependency {
    private final String modId;
    private final List<String> ranges;

    public ModDependency(String modId, List<String> ranges) {
        this.modId = modId;
        this.ranges = List.copyOf(ranges);
    }

    public String getModId() {
        return modId;
    }

    public boolean matches(Version version) {
        return ranges.stream().anyMatch(range -> {
            for (String term : range.trim().split("\\s+")) {
                if (!term.isEmpty() && !termMatches(term, version)) {
                    return false;
                }
            }
            return true;
        });
    }

    private static boolean termMatches(String term, Version version) {
        if (term.equals("*")) {
            return true;
        }
        for (String operator : List.of(">=", "<=", ">", "<", "=", "~", "^")) {
            if (term.startsWith(operator)) {
                Version bound = Version.parse(term.substring(operator.length()));
                // Versions with the same numbers are compared through this stub's Version, which
                // orders pre-release tags as whole strings, so beta.10 sorts before beta.2; Fabric
                // Loader compares dot-separated numeric parts as numbers.
                int compared = version.compareTo(bound);
                return switch (operator) {
                    case ">=" -> compared >= 0;
                    case "<=" -> compared <= 0;
                    case ">" -> compared > 0;
                    case "<" -> compared < 0;
                    case "=" -> compared == 0;
                    case "~" -> compared >= 0 && samePrefix(version, bound, 2);
                    default -> compared >= 0 && samePrefix(version, bound, 1);
                };
            }
        }
        if (term.endsWith(".x") || term.endsWith(".*")) {
            Version prefix = Version.parse(term.substring(0, term.length() - 2));
            return samePrefix(version, prefix, prefix.getFriendlyString().split("\\.").length);
        }
        return version.compareTo(Version.parse(term)) == 0;
    }

    private static boolean samePrefix(Version version, Version bound, int count) {
        for (int i = 0; i < count; i++) {
            if (numberAt(version, i) != numberAt(bound, i)) {
                return false;
            }
        }
        return true;
    }

    private static int numberAt(Version version, int index) {
        String[] numbers = version.getFriendlyString().split("[+-]", 2)[0].split("\\.");
        return index < numbers.length ? Integer.parseInt(numbers[index]) : 0;
    }

    @Override
    public String toString() {
        return modId + " " + String.join(" || ", ranges);
    }
}
