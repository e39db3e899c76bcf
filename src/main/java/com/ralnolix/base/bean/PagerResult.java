package com.ralnolix.base.bean;

import java.util.List;

/**
 * One page of a paged list: the rows and whether a later page exists.
 */
public class PagerResult<T> {
    private List<T> list;
    private boolean hasNextPage;

    public List<T> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
