/*
 * Stand-in for the ReST makers' own addition to jsch (served nowhere): a
 * UserInfo that hands passwords over as char[] so that they can be purged.
 * Only the members that ReST's code and ReSTSSH's session adapter call.
 */
package com.jcraft.jsch;

public interface UserInfo2 {
	char[] getPassphrase();
	char[] getPassword();
	boolean promptPassword(String message);
	boolean promptPassphrase(String message);
	boolean promptYesNo(String message);
	void showMessage(String message);
}
