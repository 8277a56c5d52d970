/*
 * Read-only list screen that explains the three Java module export modes and reports the one
 * picked. Header rows show a centered title and an introduction. Each option row shows a section
 * heading with wrapped body paragraphs and can be clicked, activated by key and searched.
 * Selecting an option passes its mode to the callback and then tries to return to the parent
 * screen. All text wrapping goes through wrapText, which splits styled text at locale line-break
 * opportunities, and row heights are computed from the same wrapping.
 */
package com.cytadex.ponderer.application.ui;

import com.mojang.blaze3d.platform.InputConstants;
import com.cytadex.ponderer.application.ui.widgets.AbstractReadonlyDeclarativeListScreen;
import com.cytadex.ponderer.application.ui.widgets.EntryTextSupport;
import com.cytadex.ponderer.application.ui.widgets.SearchableListEntry;
import com.cytadex.ponderer.application.ui.widgets.SectionHeaderRenderer;
import com.cytadex.ponderer.exporter.JavaModuleExportRequest;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.lang.FontHelper;
import net.createmod.catnip.platform.CatnipClientServices;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class ExportModeSelectScreen extends AbstractReadonlyDeclarativeListScreen {
	private static final String HELP_KEY = "ponderer.ui.export_java.mode.help.";
	/**
	 * Height in pixels of the section heading band at the top of each option row.
	 */
	private static final int HEADING_HEIGHT = 24;
	/**
	 * Vertical padding in pixels above and below wrapped text in rows.
	 */
	private static final int TEXT_PADDING = 6;

	private final Consumer<JavaModuleExportRequest.Mode> onSelect;
	/**
	 * Built once per screen; the components are translatable, so their text is resolved when they
	 * are rendered or wrapped.
	 */
	private final List<Option> options = createOptions();
	private final Component introduction = createIntroduction();

	/**
	 * One export mode with its heading and its body paragraphs, each of which is wrapped
	 * separately.
	 */
	private record Option(JavaModuleExportRequest.Mode mode, Component title, List<Component> body) {
	}

	/**
	 * A styled piece of the flattened text covering plain-text offsets from start to end, end
	 * exclusive, kept so slices can reapply the original style.
	 */
	private record StyledRun(int start, int end, String text, Style style) {
	}

	public ExportModeSelectScreen(final JavaModuleExportScreen source, final Consumer<JavaModuleExportRequest.Mode> onSelect) {
		super(source, "ponderer.ui.scope.editor", HELP_KEY + "title", 300);
		this.onSelect = onSelect;
	}

	@Override
	protected void collectHeaderEntries(final List<ConfigScreenList.Entry> entries) {
		entries.add(new ConfigScreenList.LabeledEntry("") {
			@Override
			public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
							   int mouseX, int mouseY, boolean hovered, float partialTicks) {
				super.render(graphics, index, y, x, width, height, mouseX, mouseY, hovered, partialTicks);
				List<FormattedCharSequence> lines = wrapText(Component.translatable(titleKey), textWidth(width));
				// Centers the wrapped title block vertically within the row height.
				int textY = y + (height - lines.size() * lineHeight()) / 2;
				for (FormattedCharSequence line : lines) {
					// Each line is centered horizontally on its own measured width.
					graphics.drawString(font, line, x + (width - font.width(line)) / 2, textY, titleColor(), false);
					textY += lineHeight();
				}
			}

			@Override
			public Component getNarration() {
				return Component.translatable(titleKey);
			}
		});
		entries.add(new ConfigScreenList.Entry() {
			@Override
			public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
							   int mouseX, int mouseY, boolean hovered, float partialTicks) {
				int textY = y + TEXT_PADDING;
				for (FormattedCharSequence line : wrapText(introduction, textWidth(width))) {
					graphics.drawString(font, line, EntryTextSupport.contentLeft(x), textY, textColor(), false);
					textY += lineHeight();
				}
			}

			@Override
			public Component getNarration() {
				return introduction;
			}
		});
	}

	@Override
	protected int getHeaderEntryHeight() {
		// Row width is taken as the list width minus 16 pixels; both header rows share one height,
		// the larger of what the title and the introduction need.
		int rowWidth = currentListWidthValue() - 16;
		// E.g. 3 introduction lines with a 9 px font give 3 * 11 + 12 + 4 = 49.
		int introductionHeight = wrapText(introduction, textWidth(rowWidth)).size()
			* lineHeight() + TEXT_PADDING * 2 + 4;
		return Math.max(titleHeight(rowWidth), introductionHeight);
	}

	private int titleHeight(int rowWidth) {
		// At least 40 pixels; e.g. a one-line title with a 9 px font gives 11 + 12 = 23, so 40 is
		// used.
		return Math.max(40, wrapText(Component.translatable(titleKey), textWidth(rowWidth))
			.size() * lineHeight() + TEXT_PADDING * 2);
	}

	@Override
	protected void collectEntries(final List<ConfigScreenList.Entry> entries) {
		for (Option option : options) entries.add(new OptionEntry(option));
	}

	@Override
	protected int getEntryHeight() {
		int rowWidth = currentListWidthValue() - 16;
		// All option rows share one height, sized for the option with the most wrapped body lines.
		int lines = options.stream().mapToInt(option -> wrappedBody(option, rowWidth).size()).max().orElse(0);
		// E.g. 6 body lines at 11 px give 24 + 6 + 66 + 6 + 4 = 106.
		return HEADING_HEIGHT + TEXT_PADDING + lines * lineHeight() + TEXT_PADDING + 4;
	}

	@Override
	protected int listBottomPadding(final int viewportHeight) {
		int rowWidth = currentListWidthValue() - 16;
		int bodyLines = wrappedBody(options.getLast(), rowWidth).size();
		int lastOptionHeight = HEADING_HEIGHT + TEXT_PADDING + bodyLines * lineHeight() + TEXT_PADDING + 4;
		// Every row has the tallest option's height, so the last row can be taller than its own
		// text; the returned bottom padding is that negative difference, or 0 when the last option
		// is the tallest. E.g. the last option needs 84 px and rows are 106 px, so the padding is
		// -22.
		return Math.min(0, lastOptionHeight - getEntryHeight());
	}

	/**
	 * Each body paragraph is wrapped on its own and the lines are concatenated, so each paragraph
	 * starts on a new line.
	 */
	private List<FormattedCharSequence> wrappedBody(Option option, int rowWidth) {
		return option.body().stream()
			.flatMap(line -> wrapText(line, textWidth(rowWidth)).stream())
			.toList();
	}

	// Wraps styled text at locale line-break opportunities, honouring explicit newlines.
	private List<FormattedCharSequence> wrapText(Component text, int maxWidth) {
		// First flattens the component into plain text, recording each styled part's offsets.
		List<StyledRun> runs = new ArrayList<>();
		StringBuilder plain = new StringBuilder();
		text.visit((style, part) -> {
			int start = plain.length();
			plain.append(part);
			runs.add(new StyledRun(start, plain.length(), part, style));
			return Optional.empty();
		}, Style.EMPTY);
		String value = plain.toString();
		// Line-break opportunities come from the client's current locale.
		BreakIterator breaks = BreakIterator.getLineInstance(CatnipClientServices.CLIENT_HOOKS.getCurrentLocale());
		breaks.setText(value);
		List<FormattedCharSequence> lines = new ArrayList<>();
		int start = 0;
		// Each pass emits one line, taking as much of the current paragraph as fits within
		// maxWidth.
		while (start < value.length()) {
			int newline = value.indexOf('\n', start);
			int paragraphEnd = newline < 0 ? value.length() : newline;
			// headByWidth measures the styled slice, so bold parts count at their wider width; the
			// length of the fitted prefix is added to start.
			int end = start + font.getSplitter().headByWidth(styledSlice(runs, start, paragraphEnd), maxWidth, Style.EMPTY).getString().length();
			if (end < paragraphEnd) {
				// preceding(end + 1) lets a break exactly at end count. If no break lies after
				// start, the fitted width is kept, but the line takes at least one code point so
				// the loop advances even when nothing fits.
				int boundary = breaks.preceding(end + 1);
				end = boundary > start ? boundary : Math.max(end, value.offsetByCodePoints(start, 1));
			}
			// Trailing whitespace is trimmed from what is drawn but still consumed.
			int visibleEnd = end;
			while (visibleEnd > start && Character.isWhitespace(value.codePointBefore(visibleEnd)))
				visibleEnd -= Character.charCount(value.codePointBefore(visibleEnd));
			lines.add(Language.getInstance().getVisualOrder(styledSlice(runs, start, visibleEnd)));
			start = end;
			// A line ending at a newline skips it and starts the next paragraph without trimming;
			// e.g. "a\n\nb" gives the lines a, an empty line, and b.
			if (start == paragraphEnd && newline >= 0) {
				start++;
				continue;
			}
			// Leading whitespace after a soft wrap is dropped so the next line does not begin with
			// a space.
			while (start < paragraphEnd && Character.isWhitespace(value.codePointAt(start)))
				start += Character.charCount(value.codePointAt(start));
		}
		return lines;
	}

	/**
	 * Rebuilds styled text for plain offsets [start, end) by clipping each run that overlaps the
	 * range. E.g. runs [0,5) and [5,12) sliced at [3,8) give characters 3-4 of the first run and
	 * 0-2 of the second.
	 */
	private static FormattedText styledSlice(List<StyledRun> runs, int start, int end) {
		List<FormattedText> parts = new ArrayList<>();
		for (StyledRun run : runs) {
			int from = Math.max(start, run.start());
			int to = Math.min(end, run.end());
			if (from < to) parts.add(FormattedText.of(run.text().substring(from - run.start(), to - run.start()), run.style()));
		}
		return FormattedText.composite(parts);
	}

	private int lineHeight() {
		// Adds two pixels of spacing between lines.
		return font.lineHeight + 2;
	}

	private static int textWidth(int rowWidth) {
		// Clamped to at least 1 so wrapping always has a positive width on very narrow rows.
		return Math.max(1, EntryTextSupport.contentWidth(rowWidth));
	}

	private static int textColor() {
		return UIRenderHelper.COLOR_TEXT.getFirst().getRGB();
	}

	private static int titleColor() {
		return UIRenderHelper.COLOR_TEXT_STRONG_ACCENT.getFirst().getRGB();
	}

	private static Component createIntroduction() {
		// The exclusive warning is highlighted and kept as its own paragraph; wrapText turns the
		// newline into a line break.
		return Component.empty().withStyle(ChatFormatting.WHITE)
			.append(Component.translatable(HELP_KEY + "exclusive_warning")
				.withStyle(FontHelper.Palette.STANDARD_CREATE.highlight())).append("\n")
			.append(Component.translatable(HELP_KEY + "pack_author_advice"));
	}

	private static List<Option> createOptions() {
		Component libDependency = emphasis("lib_dependency");
		// The lib-dependency phrase and the full-export paragraph are shared by the first two
		// options.
		Component fullExport = Component.translatable(HELP_KEY + "full_export", emphasis("full_export.emphasis"));
		return List.of(
			new Option(JavaModuleExportRequest.Mode.JAVA_LIB, Component.translatable(HELP_KEY + "java_lib.title"), List.of(
				Component.translatable(HELP_KEY + "java_lib.output", libDependency),
				fullExport,
				Component.translatable(HELP_KEY + "java_lib.editing"),
				Component.translatable(HELP_KEY + "java_lib.customization", emphasis("java_lib.customization.emphasis"))
			)),
			new Option(JavaModuleExportRequest.Mode.JSON_LIB, Component.literal("JSON + Lib"), List.of(
				Component.translatable(HELP_KEY + "json_lib.output", libDependency),
				fullExport,
				Component.translatable(HELP_KEY + "json_lib.editing"),
				Component.translatable(HELP_KEY + "json_lib.customization")
			)),
			new Option(JavaModuleExportRequest.Mode.JAVA_SUPPORT, Component.literal("Java + Support"), List.of(
				Component.translatable(HELP_KEY + "java_support.output", emphasis("java_support.no_dependency")),
				Component.translatable(HELP_KEY + "java_support.compatibility", emphasis("java_support.compatibility.emphasis")),
				Component.translatable(HELP_KEY + "java_support.editing")
			))
		);
	}

	private static Component emphasis(String key) {
		return Component.translatable(HELP_KEY + key).withStyle(ChatFormatting.BOLD);
	}

	private void select(Option option) {
		// The callback gets the mode first; the screen then tries to return to its parent.
		onSelect.accept(option.mode());
		attemptBackToParent();
	}

	private class OptionEntry extends ConfigScreenList.LabeledEntry implements SearchableListEntry {
		private final Option option;
		private final String searchText;

		private OptionEntry(Option option) {
			super("");
			this.option = option;
			// The search text is the lowercased title plus body, computed once; matchesQuery does
			// no lowercasing of its own.
			searchText = narration().getString().toLowerCase(Locale.ROOT);
		}

		@Override
		public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
						   int mouseX, int mouseY, boolean hovered, float partialTicks) {
			// The LabeledEntry background is drawn only while hovered, while highlighted by
			// search, or during the highlight animation.
			boolean highlighted = annotations.containsKey("highlight");
			if (hovered || highlighted || highlightAnimation.getValue(partialTicks) > 0)
				super.render(graphics, index, y, x, width, height, mouseX, mouseY, hovered, partialTicks);
			int left = EntryTextSupport.contentLeft(x);
			SectionHeaderRenderer.render(graphics, font, option.title().getString(), left,
				EntryTextSupport.contentRight(x, width), y, HEADING_HEIGHT, titleColor());
			int textY = y + HEADING_HEIGHT + TEXT_PADDING;
			// Body lines are re-wrapped on each render using the width passed to this call.
			for (FormattedCharSequence line : wrappedBody(option, width)) {
				graphics.drawString(font, line, left, textY, textColor(), false);
				textY += lineHeight();
			}
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// Only mouse button 0, the primary button, selects.
			if (button != 0) return false;
			select(option);
			return true;
		}

		@Override
		public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
			// Enter, keypad Enter and Space select; any other key gets the default handling.
			if (keyCode != InputConstants.KEY_RETURN && keyCode != InputConstants.KEY_NUMPADENTER
				&& keyCode != InputConstants.KEY_SPACE) return super.keyPressed(keyCode, scanCode, modifiers);
			select(option);
			return true;
		}

		@Override
		public boolean matchesQuery(String query) {
			return searchText.contains(query);
		}

		@Override
		public void highlightEntry() {
			// render only checks whether the highlight key is present.
			annotations.put("highlight", ":)");
		}

		private Component narration() {
			MutableComponent narration = option.title().copy();
			// The narration joins the title and body paragraphs with newlines, and the same text
			// feeds the search string.
			for (Component line : option.body()) narration.append("\n").append(line);
			return narration;
		}

		@Override
		public Component getNarration() {
			return narration();
		}
	}
}
