package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.Metric;

/** A metric that merges later metrics of its kind into itself before it is sent. */
public abstract class AggregatedMetric<T extends AggregatedMetric<T>> extends Metric {

    protected AggregatedMetric(String name, String code) {
        super(name, code);
    }

    public abstract boolean addEntry(T entry);

    /** The number of records held. */
    public abstract int size();
}
