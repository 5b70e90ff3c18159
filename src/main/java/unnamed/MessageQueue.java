/*
 * Buffers entries read from packets (a long timestamp, a byte kind and a string label) in a shared
 * static vector and hands them out newest first, remembering the last one handed out in
 * lastMessage. removeMessage drops the first queued entry whose timestamp matches a packet's, and
 * clears lastMessage when it matches too; showTip only opens a message box with a packet's string.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.spacetime.control.GameScreen;
import java.util.Vector;

public final class MessageQueue {
	
	public static Vector messages = new Vector();
	public static TimedEntry lastMessage = null;
	
	public static void addMessage(Packet pack) {
		TimedEntry msg = new TimedEntry();
		msg.timestamp = pack.readLong();
		msg.kind = pack.readByte();
		msg.label = pack.readString();
		// only one queued entry of kind 7 is kept
		if (msg.kind == 7) {
			for (int i = 0; i < messages.size(); i++) {
				TimedEntry entry = (TimedEntry)messages.elementAt(i);
				if (entry.kind == msg.kind) {
					messages.removeElementAt(i);
					i--;
				}
			}
		}
		// Trimming before the add caps the vector at 21: at 21 one oldest entry is dropped, then
		// the new one makes 21 again.
		while (messages.size() > 20)
			messages.removeElementAt(0);
		messages.addElement(msg);
	}
	
	public static TimedEntry pollMessage() {
		if (messages.size() > 0) {
			lastMessage = (TimedEntry) messages.elementAt(messages.size() - 1);
			messages.removeElementAt(messages.size() - 1);
			return lastMessage; 
		}
		return null;
	}
	
	public static void removeMessage(Packet pack) {
		long timestamp = pack.readLong();
		if (lastMessage != null && lastMessage.timestamp == timestamp)
			lastMessage = null;
		for (int i = 0; i < messages.size(); i++) {
			TimedEntry ent = (TimedEntry) messages.elementAt(i);
			if (ent.timestamp == timestamp) {
				messages.removeElementAt(i);
				return;
			}
		}
	}

	public static void showTip(Packet pack) {
		GameScreen.getInstance().messageBox.show("Теплые советы", pack.readString(),
			(byte) 19);
	}
}
