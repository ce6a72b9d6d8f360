package com.norvetia.muma.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list as the server sends it: the items in list, and isLastPage set on the
 * final page. Java, so Kotlin callers can read isLastPage both as a property and as isLastPage().
 */
public class Pages<T> implements Serializable {

    private List<T> list;

    private boolean isLastPage;

    public List<T> getList() {
        return list;
    }

    public boolean isLastPage() {
        return isLastPage;
    }
}
