/*
 * Declares an empty interface, so implementing it adds no methods to a type.
 */
package net.beldavel.speed.neoforge.network;

public interface ServerPayload
{
}
