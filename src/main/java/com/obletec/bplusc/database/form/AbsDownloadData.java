/*
 * Abstract base holding contentID and speed, which DownloadData inherits and compares.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

public abstract class AbsDownloadData implements Serializable, Cloneable {
    private static final long serialVersionUID = 5403890084001663249L;
    public String contentID;
    public String speed;
}
