// Stand-in for the XXPermissions library (not served): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** granted: the permissions held; isAll: whether that is every one asked for. */
    void hasPermission(List<String> granted, boolean isAll);

    /** denied: the permissions refused; quick: some of them are refused for good (don't ask again). */
    void noPermission(List<String> denied, boolean quick);
}
