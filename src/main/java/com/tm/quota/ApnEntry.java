/*
 * Holds a name, a server and an id, set piece by piece, and writes them into a caller's
 * StringBuilder; equals and hashCode use all three fields, so equal entries hash alike.
 */
package com.tm.quota;

/**
 * Helper class to hold APN entry
 */
final class ApnEntry {

    private String name = "";
    private String server = "";
    private int id = 2;

    
   final void setId(int id) {
        this.id = id;
    }

    
    final void setName(String name) {
        this.name = name;
    }

    /**
     * Writes APN, the index and the fields between braces; for example name a, server b, id 2 and
     * index 1 give APN1{a|b|2}.
     */
    final void appendTo(StringBuilder bld, int i) {
    	bld.append("APN" + i + "{" + name + "|" + server + "|" + id + "}");
    }

    final void setServer(String server) {
        this.server = server;
    }

    
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
			return true;
		}
        if (!(o instanceof ApnEntry)) {
			return false;
		}

        ApnEntry e = (ApnEntry) o;

        return name.equals(e.name) && server.equals(e.server) && id == e.id;
    }

    @Override
    public final int hashCode() {
        int result = name.hashCode() + 17;
        result = 31 * result + server.hashCode();
        result = 13 * result + id;
        return result;
    }
}
