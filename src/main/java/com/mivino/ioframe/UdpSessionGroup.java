/*
 * Groups several UDP sessions under one session id and tracks which RudpSession connectors run
 * over each of them. The constructor tags each UDP session with the group id under the attribute
 * "SessionID" and sets its notice length to 1. addConnector records a connector under a UDP
 * session only when its key string is new, and removeConnector undoes that. getLocalPort uses the
 * UDP session carrying the fewest connectors. onClosed acts once: it schedules every connector to
 * close and removes each UDP session from its service.
 */
package com.mivino.ioframe;

import com.mivino.util.Assert;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class UdpSessionGroup extends SessionBase {

	private final HashMap<IOSession, SessionGroup> sessionGroups = new HashMap<IOSession, SessionGroup>();
	/**
	 * Used as a set across the whole group, so a key string can be registered by only one
	 * connector at a time, whichever UDP session carries it.
	 */
	private final HashMap<String, Object> keyStrings = new HashMap<String, Object>();
	
	public UdpSessionGroup(IoService service, int idSession, IoHandler handler, IOSession[] udpSessions) {
		super(service, idSession, handler);
		for (int i = 0; i < udpSessions.length; ++i) {
			IOSession udpSession = udpSessions[i];
			SessionGroup group = new SessionGroup();
			sessionGroups.put(udpSession, group);
			udpSession.setAttribute("SessionID", new Integer(idSession));
			udpSession.setNoticeLength(1);
		}
	}
	
	class SessionGroup {
		HashMap<Integer, RudpSession> connectors = new HashMap<Integer, RudpSession>();
	}	
	
	int getLocalPort() {
		return ((InetSocketAddress)selectLeastLoadedSession().getLocalAddress()).getPort();
	}
	
	boolean addConnector(RudpSession connectorSession, IOSession udpSession, String keyString) {
		// A duplicate key returns false and leaves both maps unchanged.
		if (!keyStrings.containsKey(keyString)) {
			keyStrings.put(keyString, keyString);
			
			// udpSession must be one passed to the constructor; for any other session the lookup
			// returns null.
			SessionGroup group = sessionGroups.get(udpSession);
			group.connectors.put(connectorSession.getId(), connectorSession);
		} else {
			return false;
		}
		
		return true;
	}
	
	void removeConnector(RudpSession connectorSession, IOSession udpSession) {
		// Removes by connectorSession.sessionKey, so that must equal the key string given to
		// addConnector; an unknown udpSession skips the map removal.
		keyStrings.remove(connectorSession.sessionKey);
		
		SessionGroup group = sessionGroups.get(udpSession);
		if (group != null)
			group.connectors.remove(connectorSession.getId());
	}
	
	@Override
	boolean sendPacket(AddressedPacket packet)
	{
		return true;
	}
	
	@Override
	boolean isActive() { return true;}
	
	@Override
	boolean isConnected() { return true;}
	
	@Override
	void onClosed()
	{
		// state -1 marks the group as closed, so a second call returns at once.
		if (state == -1)
			return;
		
		state = -1;
		keyStrings.clear();
		
		Set<Map.Entry<IOSession, SessionGroup>> entries = sessionGroups.entrySet();
		Iterator<Map.Entry<IOSession, SessionGroup>> iter = entries.iterator();
		while (iter.hasNext()) {
			Map.Entry<IOSession, SessionGroup> entry = iter.next();
			SessionGroup group = entry.getValue();
			IOSession session = entry.getKey();
			Set<Map.Entry<Integer, RudpSession>> entries2 = group.connectors.entrySet();
			Iterator<Map.Entry<Integer, RudpSession>> iter2 = entries2.iterator();
			
			while (iter2.hasNext()) {
				Map.Entry<Integer, RudpSession> entry2 = iter2.next();
				RudpSession connectorSession = entry2.getValue();
				getSelf().scheduleClose(connectorSession);
			}
			
			// Each UDP session is detached through its own service after its connectors are
			// scheduled to close.
			group.connectors.clear();
			((AbstractSession)session).getService().removeSession(session);
		}
		sessionGroups.clear();
	}
	
	@Override
	public SocketAddress getLocalAddress()
	{
		// Returns the address of the first UDP session in HashMap iteration order, which is
		// unspecified, or null when the group has none.
		SocketAddress address = null;;
		
		Set<Map.Entry<IOSession, SessionGroup>> entries = sessionGroups.entrySet();
		Iterator<Map.Entry<IOSession, SessionGroup>> iter = entries.iterator();
		if (iter.hasNext()) {
			Map.Entry<IOSession, SessionGroup> entry = iter.next();
			IOSession session = entry.getKey();
			address = session.getLocalAddress();
		}
		
		return address;
	}
	
	private IOSession selectLeastLoadedSession() {
		synchronized (sessionGroups) {
			int max = Integer.MAX_VALUE;
			IOSession appropriateSession = null;
			Set<Map.Entry<IOSession, SessionGroup>> entries = sessionGroups.entrySet();
			Iterator<Map.Entry<IOSession, SessionGroup>> iter = entries.iterator();
			
			while (iter.hasNext()) {
				Map.Entry<IOSession, SessionGroup> entry = iter.next();
				SessionGroup group = entry.getValue();
				IOSession session = entry.getKey();
				int size = group.connectors.size();
				// An idle session with no connectors is taken at once; otherwise the smallest
				// count wins, and ties follow HashMap iteration order. Example: counts 3, 1, 2
				// select the session with 1.
				if (size == 0) {
					appropriateSession = session;
					break;
				} else if (size < max) {
					max = size;
					appropriateSession = session;
				}
				
			}
			
			// A group with no UDP sessions fails this assertion.
			Assert.assertTrue(appropriateSession != null);
			return appropriateSession;
		}
	}
}
