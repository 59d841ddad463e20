// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes (no data fixes are ever applied here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
