// Stand-in for Minecraft's EntityDataAccessor, not the real class: each one is its own key.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
}
