/*
 * Supplies the sort keys for feeding plans: the selector built with index 0 yields the hour and
 * the one with index 1 yields the minute. FeedPlanAdapter combines the two shared instances into
 * an hour-then-minute comparator.
 */
package app.device.ui;

import cn.welsania.tklive.p2p.bean.FeedPlanData;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * FeedPlanData排序取值选择器
 */
public final class FeedPlanKeySelector extends Lambda<Comparable<?>> implements Function1<FeedPlanData, Comparable<?>> {

    public final int index;

    public static final FeedPlanKeySelector hourSelector = new FeedPlanKeySelector(0);
    public static final FeedPlanKeySelector minuteSelector = new FeedPlanKeySelector(1);

    public FeedPlanKeySelector(int index) {
        // Arity 1, for the single FeedPlanData argument.
        super(1);
        this.index = index;
    }

    @Override
    public final Comparable<?> invoke(FeedPlanData data) {
        switch (index) {
            case 0:
                return data.getHour();
            case 1:
                return data.getMinute();
            default:
                // Any other index throws a NullPointerException.
                throw null;
        }
    }
}
