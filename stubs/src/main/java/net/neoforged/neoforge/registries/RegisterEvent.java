// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent: posted on the mod bus so
// deferred registers fill the vanilla registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/**
 * Carries no registry key or register helpers, unlike NeoForge's, which is posted once per
 * registry.
 */
public class RegisterEvent extends Event {
}
