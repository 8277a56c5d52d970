/*
 * Renders a scrolling transcript of AI output and status messages inside a bordered panel, with a
 * button and keys that jump back to the newest text. The nested State holds the entries, the
 * status line, the scroll offset and the follow flag. Its revision counter rises on each content
 * change, and layoutText rewraps entries into cached lines only when the revision or the width
 * differs from the last layout. Each render lays out the text first, then pins or clamps the
 * scroll, and draws the clipped body, the scroll thumb, the status band and the follow button.
 * Wheel and key scrolling both go through scrollBy, which turns following back on once the offset
 * reaches the bottom.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ai.AiOutputUpdate;
import com.cytadex.ponderer.ui.catnip.EntryTextSupport;
import com.cytadex.ponderer.ui.catnip.FormBoxWidget;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;
import net.minecraft.class_6382;

final class AiOutputPanel extends class_339 {
    private static final int TEXT = UIRenderHelper.COLOR_TEXT.getFirst().getRGB();
    private static final int MUTED = UIRenderHelper.COLOR_TEXT.getSecond().getRGB();
    private static final int ACCENT = UIRenderHelper.COLOR_TEXT_STRONG_ACCENT.getFirst().getRGB();
    private static final int ERROR = AbstractSimiWidget.COLOR_FAIL.getFirst().getRGB();
    private static final int INSET = 10;

    private final State state;
    private final BoxElement background = new BoxElement()
            .withBackground(BoxElement.COLOR_BACKGROUND_TRANSPARENT)
            .gradientBorder(AbstractSimiWidget.COLOR_DISABLED)
            .withBorderOffset(-2);
    private final BoxElement scrollThumb = new BoxElement()
            .withBackground(BoxElement.COLOR_BACKGROUND_TRANSPARENT)
            .gradientBorder(AbstractSimiWidget.COLOR_IDLE)
            .withBorderOffset(-2);
    private final FormBoxWidget followButton;

    /**
     * Both start at -1 so the first layoutText call never matches the cache, because
     * State.revision starts at 0.
     */
    private int renderedRevision = -1;
    private int renderedWidth = -1;
    /**
     * Wrapped visual lines from the last layout; only layoutText rebuilds this list.
     */
    private final List<Line> lines = new ArrayList<>();

    AiOutputPanel(int x, int y, int width, int height, State state) {
        super(x, y, width, height, class_2561.method_43471("ponderer.ui.ai_generate.output.title"));
        this.state = state;
        // The button sits 24 px above the panel bottom, and its width is clamped to at least 1 so
        // a very narrow panel cannot give it a zero or negative width.
        this.followButton = (FormBoxWidget) new FormBoxWidget(x + INSET, getBottom() - 24, Math.max(1, width - INSET * 2), 20)
                .withCallback(this::followLatest);
    }

    void tick() {
        followButton.tick();
    }

    /**
     * While follow is set, render keeps scroll pinned to maxScroll, so new output stays in view.
     */
    private void followLatest() {
        state.follow = true;
        state.scroll = maxScroll();
    }

    private int bodyTop() { return method_46427() + 28; }
    private int getBottom() { return method_46427() + method_25364(); }
    private int getRight() { return method_46426() + method_25368(); }
    /**
     * The bottom 56 px are reserved for the status band and the button; the max keeps the body
     * height from going negative on short panels.
     */
    private int bodyBottom() { return Math.max(bodyTop(), getBottom() - 56); }
    private int lineHeight() {
        var font = net.minecraft.class_310.method_1551().field_1772;
        return font.field_2000 + 3;
    }

    /**
     * Content height minus visible body height, floored at 0; e.g. 30 lines at 12 px is 360, and
     * with a 150 px body the maximum offset is 210.
     */
    private int maxScroll() {
        return Math.max(0, lines.size() * lineHeight() - (bodyBottom() - bodyTop()));
    }

    private void layoutText() {
        if (renderedRevision == state.revision && renderedWidth == field_22758) {
            return;
        }
        lines.clear();
        var font = net.minecraft.class_310.method_1551().field_1772;
        for (State.Entry entry : state.entries) {
            // A blank separator goes between entries but never before the first one.
            if (!lines.isEmpty()) {
                lines.add(new Line(class_5481.field_26385, MUTED));
            }
            if (entry.assistant()) {
                lines.add(new Line(class_2561.method_43470("AI").method_30937(), ACCENT));
            }
            // Subtracting 5 px beyond the insets keeps wrapped text clear of the 4 px scroll thumb
            // drawn at the right inset.
            int wrapWidth = Math.max(1, field_22758 - INSET * 2 - 5);
            for (var wrapped : font.method_1728(class_2561.method_43470(entry.text()), wrapWidth)) {
                lines.add(new Line(wrapped, entry.error() ? ERROR : (entry.assistant() ? TEXT : MUTED)));
            }
        }
        renderedRevision = state.revision;
        renderedWidth = field_22758;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        layoutText();
        // Clamping covers content that shrank, for example after clear or after the oldest entries
        // are trimmed.
        state.scroll = state.follow ? maxScroll() : Math.min(state.scroll, maxScroll());
        var font = net.minecraft.class_310.method_1551().field_1772;
        background.at(method_46426(), method_46427()).withBounds(field_22758 - 4, field_22759).render(graphics);
        graphics.method_27535(font, method_25369(), method_46426() + INSET, method_46427() + INSET, ACCENT);

        graphics.method_44379(method_46426(), bodyTop(), getRight() - 6, bodyBottom());
        try {
            int y = bodyTop();
            // When empty, only the placeholder is drawn; the loop below then does nothing because
            // there are no lines.
            if (lines.isEmpty()) {
                for (var line : font.method_1728(class_2561.method_43471("ponderer.ui.ai_generate.output.empty"), Math.max(1, field_22758 - INSET * 2))) {
                    graphics.method_35720(font, line, method_46426() + INSET, y, MUTED);
                    y += lineHeight();
                }
            }
            // Skips lines fully above the view; e.g. scroll 50 with 12 px lines starts at index 4,
            // drawn at bodyTop minus 2 so it is partly clipped.
            int first = Math.max(0, (int) state.scroll / lineHeight());
            for (int i = first; i < lines.size(); i++) {
                y = bodyTop() + i * lineHeight() - (int) state.scroll;
                if (y >= bodyBottom()) break;
                Line line = lines.get(i);
                graphics.method_35720(font, line.text(), method_46426() + INSET, y, line.color());
            }
        } finally {
            graphics.method_44380();
        }
        if (maxScroll() > 0) {
            int track = bodyBottom() - bodyTop();
            // Thumb length is track squared over content height, at least 12 and at most the
            // track; e.g. track 150 and content 360 give 62. Content is never zero here because
            // maxScroll is above 0.
            int thumb = Math.min(track, Math.max(12, track * track / (lines.size() * lineHeight())));
            // The scroll fraction maps onto the free track; with scroll 105 of 210 and 88 px free,
            // the thumb top is 44 px down.
            int top = bodyTop() + (int) ((track - thumb) * state.scroll / maxScroll());
            scrollThumb.at(getRight() - INSET, top).withBounds(4, thumb).render(graphics);
        }

        // The status gets a 22 px band between the body and the button; wrapped lines beyond it
        // are clipped.
        graphics.method_44379(method_46426() + INSET, getBottom() - 50, getRight() - INSET, getBottom() - 28);
        try {
            int y = getBottom() - 50;
            for (var line : font.method_1728(class_2561.method_43470(state.status), Math.max(1, field_22758 - INSET * 2))) {
                graphics.method_35720(font, line, method_46426() + INSET, y, state.error ? ERROR : MUTED);
                y += font.field_2000 + 1;
            }
        } finally {
            graphics.method_44380();
        }

        // The button is active only while not following, so clicking it is the way to resume
        // following.
        followButton.field_22763 = !state.follow;
        followButton.method_25365(method_25370() && !state.follow);
        followButton.updateGradientFromState();
        followButton.method_25394(graphics, mouseX, mouseY, partialTicks);
        EntryTextSupport.drawButtonLabel(graphics, followButton,
            UIText.of(state.follow ? "ponderer.ui.ai_generate.output.following" : "ponderer.ui.ai_generate.output.latest"),
                state.follow ? MUTED : TEXT);
    }

    /**
     * Layout runs first so maxScroll reflects the current content; reaching the bottom, or having
     * nothing to scroll, sets follow again.
     */
    private void scrollBy(double amount) {
        layoutText();
        state.scroll = Math.max(0, Math.min(maxScroll(), state.scroll + amount));
        state.follow = state.scroll >= maxScroll();
    }

    @Override
    public boolean method_25401(double x, double y, double vertical) {
        if (!method_25405(x, y)) return false;
        // A positive wheel value scrolls up, by three lines per notch.
        scrollBy(-vertical * lineHeight() * 3);
        return true;
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // Any left click inside the panel is consumed even when it misses the button.
        if (button != 0 || !method_25405(x, y)) return false;
        followButton.method_25402(x, y, button);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // Keys are handled only while the panel has focus.
        if (!method_25370()) return false;
        // GLFW key codes: space/enter, down, up, page up, page down, home, end
        switch (key) {
            case 32, 257 -> followLatest();
            case 264 -> scrollBy(lineHeight());
            case 265 -> scrollBy(-lineHeight());
            case 266 -> scrollBy(-(bodyBottom() - bodyTop()));
            case 267 -> scrollBy(bodyBottom() - bodyTop());
            // Scrolling by the whole maxScroll always clamps to the top or the bottom; End also
            // restores following.
            case 268 -> scrollBy(-maxScroll());
            case 269 -> scrollBy(maxScroll());
            default -> { return false; }
        }
        return true;
    }

    @Override
    protected void method_47399(class_6382 output) {
        // Narration reads the title and the current status.
        output.method_37034(net.minecraft.class_6381.field_33788, method_25369());
        output.method_37033(net.minecraft.class_6381.field_33791, state.status);
    }

    /**
     * Holds the transcript and the view position that the panel reads and writes; revision is the
     * only change signal the layout cache checks.
     */
    static final class State {
        private final java.util.List<Entry> entries = new java.util.ArrayList<>();
        private String status = "";
        private boolean error;
        private int revision;
        private double scroll;
        private boolean follow = true;

        /**
         * Revision is bumped so the cached lines are dropped even though the entry list is now
         * empty.
         */
        void clear() {
            entries.clear();
            status = "";
            error = false;
            scroll = 0;
            follow = true;
            revision++;
        }

        void output(AiOutputUpdate update) {
            // Blank updates are ignored, so they neither add an entry nor wipe existing text.
            if (update.text().isBlank()) {
                return;
            }
            // The key is turn and attempt, e.g. "3:2"; status entries use "", which never contains
            // the colon, so they never collide.
            String id = update.turn() + ":" + update.attempt();
            String text = update.text();
            // Text is cut to 12,000 characters plus an ellipsis, which bounds layout cost.
            if (text.length() > 12_000) {
                text = text.substring(0, 12_000) + "…";
            }
            Entry replacement = new Entry(id, text, true, false);
            // An entry for the same turn and attempt is updated in place
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (id.equals(entries.get(i).id())) {
                    if (!replacement.equals(entries.get(i))) {
                        entries.set(i, replacement);
                        revision++;
                    }
                    return;
                }
            }
            append(replacement);
        }

        void status(String message, boolean error, boolean retain) {
            status = message == null ? "" : message;
            this.error = error;
            // With retain set, the status is also logged as a non-assistant entry unless it
            // repeats the last entry's text.
            if (retain && !status.isBlank()) {
                Entry previous = entries.isEmpty() ? null : entries.get(entries.size() - 1);
                if (previous == null || previous.assistant() || !previous.text().equals(status)) {
                    append(new Entry("", status, false, error));
                }
            }
        }

        private void append(Entry entry) {
            entries.add(entry);
            // Capped at 128 entries by dropping the oldest.
            if (entries.size() > 128) {
                entries.remove(0);
            }
            revision++;
        }

        /**
         * Record equality compares all four fields, which the in-place replacement check relies
         * on.
         */
        private record Entry(String id, String text, boolean assistant, boolean error) {
        }
    }

    /**
     * One wrapped visual line with the colour chosen from its entry's flags.
     */
    private record Line(class_5481 text, int color) {
    }
}
