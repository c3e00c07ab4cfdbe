// Stand-in for playeranimator's PlayerAnimationFactory: keeps each layer factory, and builds the layers for a
// player, highest priority first.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationFactory {
    public static final PlayerAnimationFactory ANIMATION_DATA_FACTORY = new PlayerAnimationFactory();
    private final List<Registered> factories = new ArrayList<>();

    public void registerFactory(ResourceLocation id, int priority, Function<AbstractClientPlayer, IAnimation> factory) {
        this.factories.add(new Registered(priority, factory));
        this.factories.sort(Comparator.comparingInt(Registered::priority).reversed());
    }

    public List<IAnimation> build(AbstractClientPlayer player) {
        return this.factories.stream().map(registered -> registered.factory().apply(player)).toList();
    }

    private record Registered(int priority, Function<AbstractClientPlayer, IAnimation> factory) {
    }
}
