// Stand-in for Forge's RegisterEvent, not the real class: one event fills every registry.
package net.minecraftforge.registries;

public class RegisterEvent {
}
