/*
 * Three-way line merge: it diffs the base text against the edited text and against the current
 * text, and lets changes from both sides through when they touch different base lines. Both diffs
 * yield Edit ranges over base line indices. merge rejects any edited change that overlaps a
 * current change, then splices every surviving edit into the base in start order. A clash throws
 * IllegalArgumentException naming the method and a base line.
 */
package com.cytadex.ponderer.exporter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class SourceLineMerge {

    /**
     * Replaces base lines [start, end) with lines; start == end is a pure insertion and an empty
     * lines list is a pure deletion.
     */
    private record Edit(int start, int end, List<String> lines) {}

    private SourceLineMerge() {
    }

    static String merge(String method, String base, String edited, String current) {
        // lines() strips the line breaks, so the output is rejoined with CRLF when the current
        // text uses it anywhere, otherwise with LF.
        String newline = current.contains("\r\n") ? "\r\n" : "\n";
        List<String> before = base.lines().toList();
        List<String> ours = edited.lines().toList();
        List<String> after = current.lines().toList();
        // There is nothing to apply when the edit changed nothing, or when the current text
        // already matches it.
        if (before.equals(ours) || after.equals(ours))
            return current;
        // The current text never moved away from the base, so the edited lines win wholesale.
        if (before.equals(after))
            return String.join(newline, ours);

        List<Edit> memberEdits = new ArrayList<>();
        List<Edit> externalEdits = diff(before, after);
        for (Edit memberEdit : diff(before, ours)) {
            // A change made identically on both sides is kept once, through the external list.
            if (externalEdits.contains(memberEdit))
                continue;
            for (Edit externalEdit : externalEdits) {
                if (overlap(before, memberEdit, externalEdit) || overlap(before, externalEdit, memberEdit))
                    throw new IllegalArgumentException(method + " (line " + (memberEdit.start + 1) + ")");
            }
            memberEdits.add(memberEdit);
        }

        List<Edit> disjoint = new ArrayList<>(memberEdits);
        disjoint.addAll(externalEdits);
        // The edits no longer overlap, so sorting by start and then end lets one pass splice them
        // in; an insertion at p sorts before a replacement starting at p.
        disjoint.sort(Comparator.comparingInt(Edit::start).thenComparingInt(Edit::end));
        List<String> merged = new ArrayList<>();
        int position = 0;
        for (Edit edit : disjoint) {
            // Copies the untouched base lines between the previous edit and this one, then skips
            // the replaced range.
            merged.addAll(before.subList(position, edit.start));
            merged.addAll(edit.lines);
            position = edit.end;
        }
        merged.addAll(before.subList(position, before.size()));
        return String.join(newline, merged);
    }

    private static boolean overlap(List<String> before, Edit left, Edit right) {
        int leftStart = left.start;
        int leftEnd = left.end;
        // Two insertions at the same base position conflict, since their relative order is
        // unknown.
        if (leftStart == leftEnd && right.start == right.end && leftStart == right.start)
            return true;
        // A deletion is widened over neighbouring lines that repeat the deleted block, because the
        // same deletion could have been reported at any of those shifts. Example: deleting the
        // second x of [a, x, x, b] gives range [2,3), which widens to [1,3), so a change to the
        // first x also conflicts.
        if (left.lines.isEmpty() && leftStart < leftEnd) {
            int width = leftEnd - leftStart;
            while (leftStart > 0 && before.get(leftStart - 1).equals(before.get(leftStart + width - 1))) {
                leftStart--;
            }
            while (leftEnd < before.size() && before.get(leftEnd).equals(before.get(leftEnd - width))) {
                leftEnd++;
            }
        }
        // The half-open ranges intersect; an insertion conflicts only with a range it falls
        // strictly inside.
        return leftStart < right.end && right.start < leftEnd;
    }

    private static List<Edit> diff(List<String> before, List<String> after) {
        int prefix = 0;
        int beforeEnd = before.size();
        int afterEnd = after.size();
        // Common leading and trailing lines are trimmed so only the changed middle is compared.
        while (prefix < beforeEnd && prefix < afterEnd && before.get(prefix).equals(after.get(prefix))) {
            prefix++;
        }
        while (beforeEnd > prefix && afterEnd > prefix && before.get(beforeEnd - 1).equals(after.get(afterEnd - 1))) {
            beforeEnd--;
            afterEnd--;
        }
        int beforeLength = beforeEnd - prefix;
        int afterLength = afterEnd - prefix;
        if (beforeLength == 0 && afterLength == 0)
            return List.of();
        // Pure insertions, pure deletions and middles whose LCS table would exceed a million cells
        // each become one block edit.
        if (beforeLength == 0 || afterLength == 0 || (long) (beforeLength + 1) * (afterLength + 1) > 1_000_000)
            return List.of(new Edit(prefix, beforeEnd, after.subList(prefix, afterEnd)));

        int[][] common = new int[beforeLength + 1][afterLength + 1];
        // common[i][j] holds the longest-common-subsequence length of the middle suffixes that
        // start at i and j.
        for (int i = beforeLength - 1; i >= 0; i--) {
            for (int j = afterLength - 1; j >= 0; j--) {
                common[i][j] = before.get(prefix + i).equals(after.get(prefix + j))
                        ? common[i + 1][j + 1] + 1
                        : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        List<Edit> edits = new ArrayList<>();
        int i = 0;
        int j = 0;
        while (i < beforeLength || j < afterLength) {
            int oldStart = i;
            int newStart = j;
            // Walks past unmatched lines until the next equal pair, consuming a base line when
            // that keeps the LCS as long, otherwise an after line.
            while ((i < beforeLength || j < afterLength) && (i >= beforeLength || j >= afterLength
                    || !before.get(prefix + i).equals(after.get(prefix + j)))) {
                if (j == afterLength || (i < beforeLength && common[i + 1][j] >= common[i][j + 1]))
                    i++;
                else
                    j++;
            }
            // A run of equal length on both sides is split into one-line replacements, so
            // single-line changes can match the other side's edits exactly.
            if (i - oldStart == j - newStart) {
                for (int k = 0; k < i - oldStart; k++)
                    edits.add(new Edit(prefix + oldStart + k, prefix + oldStart + k + 1,
                            List.of(after.get(prefix + newStart + k))));
            } else {
                edits.add(new Edit(prefix + oldStart, prefix + i, after.subList(prefix + newStart, prefix + j)));
            }
            // Steps over the equal pair that ended the run.
            if (i < beforeLength && j < afterLength) {
                i++;
                j++;
            }
        }
        return edits;
    }
}
