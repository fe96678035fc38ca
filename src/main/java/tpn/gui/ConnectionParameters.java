package tpn.gui;

import java.io.Serializable;

/** Structure class to plug in a Smart Monkey Hunt connection configuration.
 */
class ConnectionParameters implements Serializable {
	/**
	 * Defaults that pre-fill ConnectionDialog; OK overwrites all four in place.
	 */
	public String mongoDBAddress = "10.1.1.176:27017";
	public String dbName = "smh";
	public String chatServerIP = "127.0.0.1";
	public String processID = "211";
}
