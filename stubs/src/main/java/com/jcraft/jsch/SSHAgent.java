/*
 * Stand-in for the ReST makers' own addition to jsch (served nowhere): the
 * remote interface of the ReSTAgent that ReSTSSH looks up over RMI at
 * //localhost/ReSTAgent. No agent runs here, so the lookup fails and ReSTSSH
 * loads the SSH keys itself.
 */
package com.jcraft.jsch;

public interface SSHAgent extends java.rmi.Remote {
}
