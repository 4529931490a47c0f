/*
 * Serializable holder of a list tagged with an int type, which defaults to 0, plus a free object
 * slot that no constructor sets.
 */
package com.garlavo.collegesports.bean.collection;

import java.io.Serializable;
import java.util.List;

public class TypedGroup<Data> implements Serializable {

    private static final long serialVersionUID = 4500188233802610175L;
    public int type;
    public List<Data> list;

    public Object object;

    public TypedGroup() {
        this(null);
    }

    public TypedGroup(List<Data> l) {
        this(l, 0);
    }

    public TypedGroup(int t) {
        this(null, t);
    }

    public TypedGroup(List<Data> l, int t) {
        type = t;
        list = l;
    }
}
