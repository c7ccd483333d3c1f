// Stand-in for Forge's RegistryObject, not the real class.
package net.minecraftforge.registries;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> {
    private final IForgeRegistry<? super T> registry;
    private final ResourceLocation id;

    RegistryObject(IForgeRegistry<? super T> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        // Looks up the registry on each call, whereas Forge's caches the bound value.
        return (T) Objects.requireNonNull(this.registry.getValue(this.id), () -> "Registry Object not present: " + this.id);
    }
}
