// Stand-in for Fabric Loader's Version (Fabric is not served): a mod version, compared as dot-separated numbers
// (a pre-release after '-' sorts before its release; build metadata after '+' is ignored).
package net.fabricmc.loader.api;

import java.util.Arrays;

public final class Version implements Comparable<Version> {
    private final String friendly;
    private final int[] numbers;
    private final String preRelease;

    private Version(String friendly, int[] numbers, String preRelease) {
        this.friendly = friendly;
        this.numbers = numbers;
        this.preRelease = preRelease;
    }

    public static Version parse(String text) {
        String core = text.split("\\+", 2)[0];
        String[] parts = core.split("-", 2);
        int[] numbers = Arrays.stream(parts[0].split("\\.")).mapToInt(Integer::parseInt).toArray();
        return new Version(text, numbers, parts.length > 1 ? parts[1] : "");
    }

    public String getFriendlyString() {
        return friendly;
    }

    /** The number at that position, 0 past the end. */
    private int number(int index) {
        return index < numbers.length ? numbers[index] : 0;
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int compared = Integer.compare(number(i), other.number(i));
            if (compared != 0) {
                return compared;
            }
        }
        if (preRelease.isEmpty() != other.preRelease.isEmpty()) {
            return preRelease.isEmpty() ? 1 : -1;
        }
        return preRelease.compareTo(other.preRelease);
    }

    @Override
    public String toString() {
        return friendly;
    }
}
