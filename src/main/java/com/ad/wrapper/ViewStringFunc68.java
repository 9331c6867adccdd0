/*
 * Stateless Func2 that passes its first argument as a View and its second as a String to
 * Banner.viewOnly, returning the result; swapping them throws ClassCastException.
 */
package com.ad.wrapper;

import android.view.View;

import rx.functions.Func2;

final class ViewStringFunc68 implements Func2
{
    private static final ViewStringFunc68 instance = new ViewStringFunc68();

    private ViewStringFunc68()
    {
    }

    public static Func2 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0, Object arg1)
    {
        return Banner.viewOnly((View) arg0, (String) arg1);
    }
}
