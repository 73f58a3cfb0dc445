/*
 * Owns a ServerComponent and acts as its event sink: the component reports connections, data,
 * errors, logs, reports and transfers through the ServerEvents methods, and each is forwarded
 * unchanged to the optional ServerListener given at construction. With no listener the events are
 * dropped. Apart from setup, the only call into the component is getConfigValue, which turns a
 * ProtocolException into WrappedException.
 */
package LansaRen;

public class ForwardingListener implements ServerEvents {
	private ServerComponent server = null;
	private ServerListener listener = null;

	public ForwardingListener() {
        this(null);
    }

	public ForwardingListener(ServerListener listener) {
        this(listener, null);
    }

	/**
	 * The component is created with this object as its event sink and, when logOwner is null, as
	 * its log owner too.
	 */
	public ForwardingListener(ServerListener listener, Object logOwner) {
		this.listener = listener;
		try {
			server = new ServerComponent(this,
                    logOwner == null ? this : logOwner);
			// Defaults are applied while initializing is set; the flag is reset after the try, so
			// it is cleared even when a setter throws, and such failures are swallowed.
			server.initializing = true;
			server.setActive(false);
			server.setStrict(false);
			server.setMode(0);
			server.setValidate(false);
		} catch (ProtocolException e) {
			// failures while applying the defaults are ignored
		}
		server.initializing = false;
	}

	/**
	 * A ProtocolException from the component's config lookup reaches the caller as the unchecked
	 * WrappedException.
	 */
	public String getConfigValue(String aConfig)
	{
		try {
			return this.server.config(aConfig);
		}
		catch (ProtocolException e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * Each handler checks the listener first, since the no-argument constructor leaves it null.
	 */
	@Override
	public void onConnectionRequest(String remoteHost, String remotePort, int localPort, String localHost) {
		if (this.listener != null)
			this.listener.onConnectionRequest(remoteHost, remotePort, localPort, localHost);
	}

	@Override
	public void onRedirect(String remoteHost, String localHost, String localPort) {
		if (this.listener != null)
			this.listener.onRedirect(remoteHost, localHost, localPort);
	}

	@Override
	public void onReady() {
		if (this.listener != null)
			this.listener.onReady();
	}

	@Override
	public void onDataReceived(String plugin, String data, int tstamp, String objuid) {
		if (this.listener != null)
			this.listener.onDataReceived(plugin, data, tstamp, objuid);
	}

	@Override
	public void onError(int logLevel, String subject) {
		if (this.listener != null)
			this.listener.onError(logLevel, subject);
	}

	@Override
	public void onPropertyChanged(String componentName, String property) {
		if (this.listener != null)
			this.listener.onPropertyChanged(componentName, property);
	}

	@Override
	public void onDisconnected(String remoteHost, String remotePort, String localHost, String localPort) {
		if (this.listener != null)
			this.listener.onDisconnected(remoteHost, remotePort, localHost, localPort);
	}

	@Override
	public void onStatus(String remoteHost, String localHost, String localPort) {
		if (this.listener != null)
			this.listener.onStatus(remoteHost, localHost, localPort);
	}

	@Override
	public void onConnected(String remoteHost, String localHost, String localPort) {
		if (this.listener != null)
			this.listener.onConnected(remoteHost, localHost, localPort);
	}

	@Override
	public void onLog(String plugin) {
		if (this.listener != null)
			this.listener.onLog(plugin);
	}

	@Override
	public void onReport(String objid, String listid, String reportid, String tstamp) {
		if (this.listener != null)
			this.listener.onReport(objid, listid, reportid, tstamp);
	}

	@Override
	public void onTransfer(int connID, String peerName, int term, String duration, String elapsed, String objuid, String ln, int listID) {
		if (this.listener != null)
			this.listener.onTransfer(connID, peerName, term, duration, elapsed, objuid, ln, listID);
	}
}
