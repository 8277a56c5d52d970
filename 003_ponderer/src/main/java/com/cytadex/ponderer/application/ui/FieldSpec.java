package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;

/**
 * A field schema entry, rendered as a {@link DeclarativeFormEntry}.
 */
public interface FieldSpec extends DeclarativeFormEntry {}
