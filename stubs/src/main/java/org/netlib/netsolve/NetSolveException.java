/*
 * Stand-in for the NetSolve client library's NetSolveException (NetSolve is not served by any
 * package registry). Written for the ReST monitor from its callers; not NetSolve's code.
 */
package org.netlib.netsolve;

/**
 * An error of the NetSolve client library, such as an agent that cannot be reached.
 */
public class NetSolveException extends Exception {

    public NetSolveException(String message) {
        super(message);
    }
}
