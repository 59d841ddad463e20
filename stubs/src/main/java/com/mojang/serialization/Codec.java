// Stand-in for DataFixerUpper's com.mojang.serialization.Codec, bound to NBT tags only.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/**
 * {@code decode}/{@code encode} are this stand-in's own plain names (the real codec works on any
 * DynamicOps and returns DataResults); here a failure is simply a thrown RuntimeException.
 */
public interface Codec<A> {
    A decode(Tag tag);

    Tag encode(A value);

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public B decode(Tag tag) {
                return to.apply(self.decode(tag));
            }

            @Override
            public Tag encode(B value) {
                return self.encode(from.apply(value));
            }
        };
    }
}
