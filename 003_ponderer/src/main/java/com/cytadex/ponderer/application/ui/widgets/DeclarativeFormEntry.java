/*
 * Form entry contract: each entry builds itself into a declarative form screen and takes part in
 * snapshots.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.application.ui.SnapshotParticipant;

public interface DeclarativeFormEntry extends SnapshotParticipant {
    void build(AbstractDeclarativeFormScreen screen);
}
