/*
 * Sorts customers by zero flag, highest flag first.
 */
package com.zenvilio.followme;

import com.zenvilio.followme.data.TBCustomer;

import java.util.Comparator;

/**
 * 自定义TbCustomer类的比较方法
 */
public class ZeroComparator implements Comparator<TBCustomer> {
    @Override
    public int compare(TBCustomer lhs, TBCustomer rhs) {
        // For lhs flag 0 and rhs flag 1 this returns 1, so rhs sorts first.
        return rhs.getIsZeroFlag() - lhs.getIsZeroFlag();
    }
}
