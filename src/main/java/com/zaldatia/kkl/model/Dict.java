package com.zaldatia.kkl.model;

/**
 * An id and a display name, e.g. one open photo slot of a product.
 */
public class Dict {

    private String id;
    private String name;

    public Dict() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
