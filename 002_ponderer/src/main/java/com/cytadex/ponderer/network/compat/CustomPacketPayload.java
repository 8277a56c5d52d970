/*
 * Payload contract whose type() returns a Type record wrapping a class_2960 id.
 */
package com.cytadex.ponderer.network.compat;

import net.minecraft.class_2960;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(class_2960 id) {}
}
