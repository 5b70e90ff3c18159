/*
 * Holds one server entry's id, host, port, player counts, ping, status and text.
 */
package unnamed;

public final class ServerInfo
{
	long   sessionTime;
	short  serverId;
	String host;
	byte   region;
	byte   status;
	short  port;
	short  maxPlayers;
	short  playerCount;
	short  ping;
	byte   flags;
	boolean   online;
	byte mode;
	String motd;
}
