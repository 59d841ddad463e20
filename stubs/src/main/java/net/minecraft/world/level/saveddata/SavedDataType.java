// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType (how to make, read and write one data).
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(
        Identifier id,
        Supplier<T> constructor,
        Codec<T> codec,
        DataFixTypes dataFixType
) {
}
