/*
 * Stand-in for the ReST makers' own addition to jsch (served nowhere): the
 * keyboard-interactive prompt of UserInfo2, answering with char[] responses.
 */
package com.jcraft.jsch;

public interface UIKeyboardInteractive2 {
	char[][] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo);
}
