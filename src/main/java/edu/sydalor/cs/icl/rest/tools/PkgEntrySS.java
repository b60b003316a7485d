/*
 * Mutable holder for an entry name with signed and checksum-valid flags; note the constructor
 * takes signed before checksumValid.
 */
package edu.sydalor.cs.icl.rest.tools;

class PkgEntrySS {
    public String name = null;
    public boolean checksumValid = false;
    public boolean signed = false;
    public PkgEntrySS(String name, boolean signed, boolean checksumValid) {
        this.name = name;
        this.signed = signed;
        this.checksumValid = checksumValid;
    }
}
