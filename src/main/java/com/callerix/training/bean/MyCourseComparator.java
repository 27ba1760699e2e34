/*
 * Sorts TCourse objects by ascending sort, comparing rather than subtracting so extreme ints can't
 * overflow.
 */
package com.callerix.training.bean;

import java.util.Comparator;

public class MyCourseComparator implements Comparator<TCourse>{
    
    @Override
    public int compare(TCourse s1, TCourse s2) {
        return s1.getSort() > s2.getSort() ? 1 
                     : s1.getSort() < s2.getSort() ? -1
                       : 0;
    }
}
