// Stand-in for Minecraft's ClientLevel: the level that the client is in.
package net.minecraft.client.multiplayer;

public class ClientLevel {}
