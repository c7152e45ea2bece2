/*
 * Sorts a list of strings in place by natural String order, ascending or descending as the flag
 * picks.
 */
package com.rendara.sdk.base.tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VSortUtils {

    public static void sort(List<String> list, final boolean ascending) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareStrings((String) lhs, (String) rhs);
            }

            public int compareStrings(String o1, String o2)
            {
                // Descending only swaps the sign of each result, e.g. "a" against "b" gives -1
                // ascending and 1 descending; equal strings give 0 either way.
                int result = o1.compareTo(o2);
                if (result > 0) {
                    return ascending ? 1 : -1;
                }
                if (o1.compareTo(o2) < 0) {
                    return ascending ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
    }

}
