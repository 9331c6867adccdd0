/*
 * Stateless Func1 that casts each emitted item to an RxJava GroupedObservable and returns
 * Banner.makeUpIfSubstrateElsewhere for that group; create returns one shared instance.
 */
package com.ad.wrapper;

import rx.functions.Func1;
import rx.observables.GroupedObservable;

final class GroupedFirstFunc implements Func1
{
    private static final GroupedFirstFunc instance = new GroupedFirstFunc();

    private GroupedFirstFunc()
    {
    }

    public static Func1 create()
    {
        return instance;
    }

    @Override
    public Object call(Object arg0)
    {
        return Banner.makeUpIfSubstrateElsewhere((GroupedObservable) arg0);
    }
}
