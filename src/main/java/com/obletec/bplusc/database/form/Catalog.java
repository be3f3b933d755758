/*
 * Plain field holder for one catalog entry, with id, parent, url, image and ordering values.
 */
package com.obletec.bplusc.database.form;

public class Catalog {
    public String name;
    public String id;
    public String parent;
    public String url;
    public int recommend;
    public String image;
    public int has_child;
    public int order_id;
    public int type;
    public String paper_catalog_type;
    
}
