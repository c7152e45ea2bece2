package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (no registry serves 1.x): the type
 * its listeners are handed. The served 2.x kernel does the work (see SmartRefreshLayout).
 */
public interface RefreshLayout {
}
