// Stand-in for NeoForge's IModBusEvent (NeoForge is not served): marks the events that go on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
