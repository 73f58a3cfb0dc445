/*
 * Declares the callbacks a ServerComponent reports through and that ServerListener extends.
 * ServerComponent calls onPropertyChanged with its display name and the setting name after each
 * changed setting, and the other callbacks carry connection, data, log, report and transfer
 * details as their parameters name.
 */
package LansaRen;

/**
 * Events of a ServerComponent.
 */
public interface ServerEvents {
    void onConnectionRequest(String remoteHost, String remotePort, int localPort, String localHost);

    void onRedirect(String remoteHost, String localHost, String localPort);

    void onReady();

    void onDataReceived(String plugin, String data, int tstamp, String objuid);

    void onError(int logLevel, String subject);

    void onPropertyChanged(String componentName, String property);

    void onDisconnected(String remoteHost, String remotePort, String localHost, String localPort);

    void onStatus(String remoteHost, String localHost, String localPort);

    void onConnected(String remoteHost, String localHost, String localPort);

    void onLog(String plugin);

    void onReport(String objid, String listid, String reportid, String tstamp);

    void onTransfer(int connID, String peerName, int term, String duration, String elapsed, String objuid, String ln, int listID);
}
