/*
 * Kinds of entity a runtime can stand for: mobs or players.
 */
package net.beldavel.speed.server.runtime.types;

public enum EntityType {

    MOB,
    PLAYER
}
